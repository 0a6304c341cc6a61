/*
 * Declares a nested MLog class holding a 1 MiB size constant and an empty getLog.
 */
package com.torlazo.hpe.util;

public class HpnsKiller {
	public static class MLog {
		private final static long HPNS_SYS_LOG_MAX_FILE_SIZE = (1 * 1024 * 1024);

		public static void getLog() {
		}
	}
}
