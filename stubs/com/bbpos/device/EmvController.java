/*
 * Stand-in for the reader SDK's EMV controller (outside code, not served by any registry): only
 * the two enums that CommandSender hands to a delegate.
 */
package com.bbpos.device;

public class EmvController {
	public enum EmvOption { START, START_WITH_FORCE_ONLINE }
	public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
}
