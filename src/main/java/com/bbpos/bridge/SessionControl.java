package com.bbpos.bridge;

/**
 * The state of the session with the reader: whether its challenge answer was valid (which lets
 * device information go to the update controller) and the message last shown.
 */
final class SessionControl {
	/**
	 * Never null: showMessage stores an empty string for null, and reset clears it to empty.
	 */
	static String message = "";

	static void onChallengeChecked(boolean valid) {
		// Only the reader's challenge answer sets the flag to true; reset always clears it.
		CommandSender.authenticated = valid;
	}

	/** Ends the session state; an abort also drops any reply bytes half received. */
	static void reset(boolean abort) {
		CommandSender.authenticated = false;
		message = "";
		if (abort) {
			// Only an abort drops the partly received reply; a normal reset leaves the channel as
			// it is.
			CommandChannel.reset();
		}
	}

	static void showMessage(String text) {
		message = text == null ? "" : text;
	}
}
