package com.bbpos.bridge2;

/**
 * A local-mode command to the reader, or the reader's data reply: a command byte and its data.
 * On the wire it is command, status byte (0), 2-byte length, data and an XOR checksum.
 */
final class DeviceCommand {
	private final byte command;
	private final byte[] data;

	DeviceCommand(byte command, byte[] data) {
		this.command = command;
		// Null data is sent as an empty frame.
		this.data = data == null ? new byte[0] : data;
	}

	byte getCommand() {
		return command;
	}

	byte getLengthByte() {
		// Only the low byte is kept, so 300 data bytes give 44.
		return (byte) data.length;
	}

	byte[] getData() {
		return data;
	}

	byte[] toBytes() {
		return frame(command, (byte) 0, data);
	}

	/** A wire frame: command, status, length, data, then the XOR of all the bytes before it. */
	static byte[] frame(byte command, byte status, byte[] data) {
		// The frame is 4 header bytes plus 1 checksum byte around the data.
		byte[] frame = new byte[5 + data.length];
		frame[0] = command;
		frame[1] = status;
		// The length is big-endian; anything above 65535 keeps only its low 16 bits.
		frame[2] = (byte) (data.length >> 8);
		frame[3] = (byte) data.length;
		System.arraycopy(data, 0, frame, 4, data.length);
		for (int i = 0; i < frame.length - 1; i++) {
			// The checksum byte starts at 0 in a new array. Command 08 with no data gives 08 00 00
			// 00 08.
			frame[frame.length - 1] ^= frame[i];
		}
		return frame;
	}
}
