package com.prireto.utils;

/**
 * Holds the one Cache so that it outlives the screens that use it.
 */
public class RetainCache {

	private static RetainCache sSingleton;

	public Cache mRetainedCache;

	/**
	 * Returns the same holder on every call, creating it on the first.
	 */
	public static RetainCache getOrCreateRetainableCache() {
		if (sSingleton == null) {
			sSingleton = new RetainCache();
		}
		return sSingleton;
	}
}
