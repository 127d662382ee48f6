package com.bbpos.bridge;

import java.util.Hashtable;

/** One record the reader lists (an application or key entry): its items by tag, values in hex. */
public final class DeviceEvent {
	/**
	 * Filled by HexUtil.toApplicationEntries, which starts a new record when a tag repeats, so
	 * each tag appears at most once per record.
	 */
	public final Hashtable<String, String> tags = new Hashtable<String, String>();
}
