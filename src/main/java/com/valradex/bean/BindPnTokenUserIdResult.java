package com.valradex.bean;

/**
 * Adds no fields; everything it carries comes from ResponseBean.
 */
public class BindPnTokenUserIdResult extends ResponseBean {
}
