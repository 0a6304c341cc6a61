/*
 * Empty public class with no fields or methods.
 */
package com.solvelix.yat;

public class NetworkUtil {
}
