package com.valradex.model;

/**
 * Login reply as JsonUtil.parseLoginFromJson returns it; no caller reads its content.
 */
public class Login {
}
