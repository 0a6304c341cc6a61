package com.valradex.model;

/**
 * Register reply as JsonUtil.parseRegisterFromJson returns it; no caller reads its content.
 */
public class Register {
}
