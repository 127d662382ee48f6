package com.bbpos.bridge2;

import com.bbpos.bridge.PaymentHandler;

import java.util.Hashtable;

/**
 * Reads the reader's TLV data into a table by tag, with the masked PAN (tag C4) also under
 * "maskedPAN". An instance is one record the reader lists, such as a card application.
 */
final class DataParser {
	final Hashtable<String, String> tags;

	DataParser(Hashtable<String, String> tags) {
		this.tags = tags;
	}

	static Hashtable<String, String> parse(String tlv) {
		// The table returned here is the one extended below and handed back.
		Hashtable<String, String> tags = PaymentHandler.parseTlv(tlv);
		// The masked PAN is kept under C4 too; "maskedPAN" is an extra key for it.
		if (tags.containsKey("C4")) {
			tags.put("maskedPAN", tags.get("C4"));
		}
		return tags;
	}
}
