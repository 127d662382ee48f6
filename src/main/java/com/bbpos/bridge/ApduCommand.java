package com.bbpos.bridge;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * One frame of the reader protocol: the 2-byte command id, a status byte (battery status in the
 * high nibble, result code in the low nibble; a command's p1 and p2), the 2-byte big-endian
 * payload length, the payload and a checksum over all of them. A resent command carries one more
 * byte after the checksum.
 */
final class ApduCommand {
	private final byte[] commandId;
	private final int p1, p2;
	private final byte[] data;
	private final ByteArrayOutputStream appended = new ByteArrayOutputStream();

	ApduCommand(byte[] frame) {
		commandId = new byte[] {frame[0], frame[1]};
		// The status byte splits into two nibbles: 0x3A gives p1 3 (battery status) and p2 10
		// (result code).
		p1 = (frame[2] >> 4) & 0x0F;
		p2 = frame[2] & 0x0F;
		// The payload length is big-endian: bytes 0x01 0x02 give 258, so the payload is frame[5]
		// to frame[262].
		int length = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
		data = Arrays.copyOfRange(frame, 5, 5 + length);
	}

	ApduCommand(byte[] commandId, byte p1, byte p2, byte[] data) {
		this.commandId = commandId;
		// Only the low nibble is kept, because p1 and p2 share one byte on the wire and a wider
		// value would spill into the other half.
		this.p1 = p1 & 0x0F;
		this.p2 = p2 & 0x0F;
		this.data = data == null ? new byte[0] : data;
	}

	byte[] getCommandId() {
		return commandId;
	}

	byte[] getData() {
		return data;
	}

	int getBatteryStatus() {
		return p1;
	}

	int getResultCode() {
		return p2;
	}

	ApduCommand copy() {
		ApduCommand copy = new ApduCommand(commandId, (byte) p1, (byte) p2, data);
		byte[] extra = appended.toByteArray();
		// The appended bytes are copied, so the copy and this command can each be extended on
		// their own; the payload array itself is shared.
		copy.appended.write(extra, 0, extra.length);
		return copy;
	}

	void append(byte b) {
		appended.write(b);
	}

	byte[] toBytes() {
		// The frame is a 5-byte header, the payload, 1 checksum byte and any appended bytes: a
		// 3-byte payload with one appended byte makes 10 bytes.
		byte[] frame = new byte[6 + data.length + appended.size()];
		frame[0] = commandId[0];
		frame[1] = commandId[1];
		frame[2] = (byte) ((p1 << 4) | p2);
		frame[3] = (byte) (data.length >> 8);
		frame[4] = (byte) data.length;
		System.arraycopy(data, 0, frame, 5, data.length);
		// The checksum covers only the header and payload; appended bytes come after it and never
		// enter it.
		frame[5 + data.length] = Checksum.compute(Arrays.copyOf(frame, 5 + data.length));
		byte[] extra = appended.toByteArray();
		System.arraycopy(extra, 0, frame, 6 + data.length, extra.length);
		return frame;
	}
}
