package com.bbpos.bridge2;

import com.bbpos.bridge.CardReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The audio-jack link: carries Transport's frames to the reader in the jack and hands the reader's
 * frames back to it. There is no audio modem here, so it is joined to the reader stand-in's streams.
 */
final class AudioLink {
	/** Resends of the current command; the controller zeroes it before each command. */
	int retryCount;
	private final DeviceController controller;
	private volatile Thread thread;
	private OutputStream out;

	AudioLink(DeviceController controller) {
		this.controller = controller;
	}

	/** Throws when no reader is in the jack. */
	void start() throws IOException {
		if (isRunning()) {
			return;
		}
		CardReader reader = CardReader.inJack();
		if (reader == null) {
			throw new IOException("no reader in the audio jack");
		}
		final DataInputStream in = new DataInputStream(reader.jackInput());
		out = reader.jackOutput();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// stop clears the field, so this loop ends at its next check. A restart's new
					// thread never matches the old one.
					while (thread == Thread.currentThread()) {
						byte[] frame = new byte[4];
						// When the stream ends, readFully throws EOFException, an IOException, and
						// the thread ends.
						in.readFully(frame);
						// The data length is big-endian in bytes 2 and 3, and the frame is 4
						// header bytes, the data and 1 checksum byte. Header 08 00 00 03 gives an
						// 8-byte frame.
						frame = Arrays.copyOf(frame, 5 + (((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF)));
						in.readFully(frame, 4, frame.length - 4);
						SharedSettings.transport.received(frame);
					}
				} catch (IOException e) {
					// stopped
				}
			}
		});
		thread.start();
	}

	void stop() {
		Thread running = thread;
		// The field is cleared before the interrupt so the loop's check sees the stop.
		thread = null;
		if (running != null) {
			running.interrupt();
		}
	}

	boolean isRunning() {
		return thread != null;
	}

	/** Restarts a running link so that it takes the new settings. */
	void reloadSettings() {
		if (isRunning()) {
			stop();
			try {
				start();
			} catch (IOException e) {
				// A failed restart is reported to the controller rather than thrown.
				controller.onError(PosTypes.ErrorCode.FAIL_TO_START_AUDIO, "");
			}
		}
	}

	/**
	 * Returns false when the link is stopped or the write throws.
	 */
	boolean write(byte[] frame) {
		if (!isRunning()) {
			return false;
		}
		try {
			out.write(frame);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
