package com.bbpos.bridge;

import com.bbpos.wisepad.WisePadController;

/** Converts PaymentHandler values into the outside reader SDK's, for a delegate. */
final class ParamConverter {
	static WisePadController.CheckCardMode toCheckCardMode(PaymentHandler.CardEntryMode mode) {
		// mode must not be null, since a switch on a null enum throws NullPointerException;
		// SWIPE_OR_INSERT and any unlisted mode take the default.
		switch (mode) {
		case SWIPE: return WisePadController.CheckCardMode.SWIPE;
		case INSERT: return WisePadController.CheckCardMode.INSERT;
		case TAP: return WisePadController.CheckCardMode.TAP;
		default: return WisePadController.CheckCardMode.SWIPE_OR_INSERT;
		}
	}
}
