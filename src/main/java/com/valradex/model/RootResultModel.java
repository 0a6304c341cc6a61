package com.valradex.model;

/**
 * Only the "result" flag every reply carries.
 */
public class RootResultModel {
	private boolean result;

	public boolean isResult() {
		return result;
	}
}
