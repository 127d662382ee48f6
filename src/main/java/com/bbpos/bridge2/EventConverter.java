package com.bbpos.bridge2;

import com.bbpos.bridge.DeviceEvent;
import com.bbpos.bridge.PaymentHandler;
import com.bbpos.bridge.PaymentHandler.CardEntryMode;
import com.bbpos.bridge.PaymentHandler.SdkEmvOption;
import com.bbpos.bridge.PaymentHandler.SdkTransactionType;

import java.util.Map;

/** Turns the controller's types into PaymentHandler's and the handler's events into the controller's. */
final class EventConverter {
	/** Decimal places by currency code: the one table both bridges send amounts by. */
	static final Map<String, Integer> currencyDecimals = PaymentHandler.currencyDecimals;

	/** The card a reader waits for: a swipe, a chip, a tap, or either of the first two (NONE). */
	static PosTypes.EventCode fromEntryMode(CardEntryMode mode) {
		// A null mode throws NullPointerException, since switch cannot take null.
		switch (mode) {
		case SWIPE: return PosTypes.EventCode.MCR;
		case INSERT: return PosTypes.EventCode.ICC;
		case TAP: return PosTypes.EventCode.TAP_CARD_DETECTED;
		// Every other entry mode, including a combined one, maps to NONE.
		default: return PosTypes.EventCode.NONE;
		}
	}

	static DataParser fromDeviceEvent(DeviceEvent event) {
		return new DataParser(event.tags);
	}

	static CardEntryMode toSdkCheckCardMode(PosTypes.CheckCardMode mode) {
		// Converts by constant name, so the two enums' names must match. A name missing on the
		// handler's side throws IllegalArgumentException.
		return mode == null ? null : CardEntryMode.valueOf(mode.name());
	}

	static SdkEmvOption toSdkEmvOption(PosTypes.EmvOption option) {
		return option == null ? null : SdkEmvOption.valueOf(option.name());
	}

	static SdkTransactionType toSdkTransactionType(PosTypes.TransactionType type) {
		return type == null ? null : SdkTransactionType.valueOf(type.name());
	}

	// the handler takes these four settings as their numbers
	static Object toSdkEncryptionMethod(PosTypes.EncryptionMethod method) {
		// Only the ordinal is sent, so reordering these enums' constants changes the numbers the
		// handler gets. A null value throws.
		return method.ordinal();
	}

	static Object toSdkKeySource(PosTypes.KeySource source) {
		return source.ordinal();
	}

	static Object toSdkPaddingMethod(PosTypes.PaddingMethod method) {
		return method.ordinal();
	}

	static Object toSdkKeyUsage(PosTypes.KeyUsage usage) {
		return usage.ordinal();
	}
}
