package com.bbpos.bridge;

import java.util.Hashtable;

/** The settings a link is opened with, as PaymentHandler was given them. */
final class Config {
	/**
	 * The table is held, not copied, so later changes to it show here.
	 */
	final Hashtable<String, String> settings;

	Config(Hashtable<String, String> settings) {
		this.settings = settings;
	}
}
