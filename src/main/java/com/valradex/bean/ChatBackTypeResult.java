/*
 * Declares no members, so it behaves exactly like ResponseBean under its own type name.
 */
package com.valradex.bean;

public class ChatBackTypeResult extends ResponseBean{

}
