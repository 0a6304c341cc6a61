package com.valradex.model;

import java.util.List;

/**
 * Mock-location choices for the debug screen.
 */
public class HidenLocAddrs {
	private List<HidenLocAddrsItem> data;

	public List<HidenLocAddrsItem> getData() {
		return data;
	}
}
