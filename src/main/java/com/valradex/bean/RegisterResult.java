package com.valradex.bean;

/**
 * Adds no fields; everything it carries comes from ResponseBean.
 */
public class RegisterResult extends ResponseBean {
}
