package com.torlazo.hpe.util;

/**
 * Address conversions for the engine.
 */
public class HpnsConverter {

	/**
	 * Dotted IPv4 text to its big-endian value: "192.168.1.1" gives 3232235777. Anything that is
	 * not four numbers of 0..255 (an IPv6 address, say) gives 0.
	 */
	public static long ip2Long(String ip) {
		if (ip == null) {
			return 0;
		}
		String[] parts = ip.split("\\.");
		if (parts.length != 4) {
			return 0;
		}
		long result = 0;
		try {
			for (String part : parts) {
				int b = Integer.parseInt(part);
				if (b < 0 || b > 255) {
					return 0;
				}
				result = (result << 8) | b;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return result;
	}
}
