/*
 * Translates the outside reader SDK's card-check and terminal-setting results into this package's
 * enums, with one switch per result type.
 */
package com.bbpos.bridge;

import com.bbpos.wisepad.WisePadController;

/** Converts the outside reader SDK's results into PaymentHandler values; null stays null. */
final class EnumMapper {
	static PaymentHandler.CardType mapCheckCardResult(WisePadController.CheckCardResult result) {
		// Checked before the switch because switching on a null enum throws NullPointerException.
		if (result == null) {
			return null;
		}
		switch (result) {
		case ICC: return PaymentHandler.CardType.ICC;
		case NOT_ICC: case USE_ICC_CARD: return PaymentHandler.CardType.NOT_ICC;
		case BAD_SWIPE: return PaymentHandler.CardType.BAD_SWIPE;
		case MCR: return PaymentHandler.CardType.MCR;
		case MAG_HEAD_FAIL: return PaymentHandler.CardType.MAG_HEAD_FAIL;
		case TAP_CARD_DETECTED: return PaymentHandler.CardType.TAP_CARD_DETECTED;
		// Any result without a case here reports as NO_CARD, so a non-null input never maps to
		// null, and KEY_ERROR is never produced.
		default: return PaymentHandler.CardType.NO_CARD;
		}
	}

	static PaymentHandler.TagStatus mapTerminalSettingStatus(WisePadController.TerminalSettingStatus status) {
		if (status == null) {
			return null;
		}
		switch (status) {
		case SUCCESS: return PaymentHandler.TagStatus.SUCCESS;
		case LENGTH_INCORRECT: return PaymentHandler.TagStatus.LENGTH_INCORRECT;
		case TLV_INCORRECT: return PaymentHandler.TagStatus.TLV_INCORRECT;
		case TAG_NOT_FOUND: return PaymentHandler.TagStatus.TAG_NOT_FOUND;
		case BOOTLOADER_NOT_SUPPORT: return PaymentHandler.TagStatus.BOOTLOADER_NOT_SUPPORT;
		// TAG_INCORRECT has no case of its own; it is what every unlisted status becomes.
		default: return PaymentHandler.TagStatus.TAG_INCORRECT;
		}
	}
}
