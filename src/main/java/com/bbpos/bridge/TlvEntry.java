package com.bbpos.bridge;

/** One tag-length-value item, each part as upper-case hex; value is null when the tag is absent. */
final class TlvEntry {
	final String tag;
	/**
	 * This holds the length bytes exactly as they were sent, so a long form keeps its prefix byte,
	 * as in "8180".
	 */
	final String length;
	final String value;

	TlvEntry(String tag, String length, String value) {
		this.tag = tag;
		this.length = length;
		this.value = value;
	}
}
