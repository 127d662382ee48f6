package com.bbpos.bridge2;

/**
 * A frame header from the reader in local mode: the command it answers and its length byte, which
 * holds a status code when negative (-16 ACK, -15 session start or not available, -14 resend,
 * -13 timeout, -12 ignore, -11 battery low, -10 battery critically low).
 */
final class ResponseFrame {
	/**
	 * The command byte names the command answered; Transport ends the command in flight only when
	 * this matches it.
	 */
	private final byte command;
	private final byte lengthByte;

	ResponseFrame(byte command, byte lengthByte) {
		this.command = command;
		this.lengthByte = lengthByte;
	}

	byte getCommand() {
		return command;
	}

	byte getLengthByte() {
		return lengthByte;
	}
}
