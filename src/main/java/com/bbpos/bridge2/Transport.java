package com.bbpos.bridge2;

import android.content.Context;

/**
 * The local-mode link layer. It frames each DeviceCommand for the audio link and lets the next one
 * go once the reader has acknowledged or answered it; it resends on request, asks the reader to
 * resend a frame that arrived damaged, and hands each frame to the controller: its header and
 * status as a ResponseFrame, its data as a DeviceCommand.
 */
final class Transport {
	/**
	 * Checksum failures and resend requests share the audio link's retry count; once it passes 3,
	 * a CRC error is reported instead of writing again.
	 */
	private static final int MAX_RESENDS = 3;
	private final DeviceController controller;
	private boolean running;
	private DeviceCommand inFlight;	// sent, neither acknowledged nor answered yet
	private byte[] lastFrame;

	Transport(DeviceController controller, Context context) {
		this.controller = controller;
	}

	synchronized void start() {
		running = true;
	}

	synchronized void stop() {
		running = false;
		reset();
	}

	/** Forgets the command in flight. */
	synchronized void reset() {
		inFlight = null;
		notifyAll();
	}

	/** New settings start from a clear link. */
	void updateSettings() {
		reset();
	}

	synchronized int currentCommand() {
		return inFlight == null ? -1 : inFlight.getCommand();
	}

	/** False when the link is stopped, or the command before is still unanswered after a second. */
	synchronized boolean send(DeviceCommand command) {
		long end = System.currentTimeMillis() + 1000;
		// Waits at most one second for the command before to be acknowledged or answered; reset()
		// wakes the wait early. An interrupt ends the wait, and the send fails if the slot is
		// still taken.
		while (running && inFlight != null && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				break;
			}
		}
		if (!running || inFlight != null) {
			return false;
		}
		// SharedSettings.audioLink must be set before the first send.
		inFlight = command;
		lastFrame = command.toBytes();
		if (!SharedSettings.audioLink.write(lastFrame)) {
			// A failed write frees the slot so the next send does not wait out the second.
			inFlight = null;
			return false;
		}
		return true;
	}

	void resend() {
		byte[] frame = lastFrame;
		if (frame == null) {
			return;
		}
		if (++SharedSettings.audioLink.retryCount > MAX_RESENDS) {
			reset();
			controller.onError(PosTypes.ErrorCode.CRC_ERROR, "");
		} else {
			SharedSettings.audioLink.write(frame);
		}
	}

	/** A frame the controller is done with: a resend request resends, an answer ends its command. */
	void handleFrame(ResponseFrame frame) {
		// Status -14 asks for the last frame again, so the frame is not taken as an answer.
		if (frame.getLengthByte() == -14) {
			resend();
			return;
		}
		synchronized (this) {
			if (inFlight != null && inFlight.getCommand() == frame.getCommand()) {
				reset();
			}
		}
	}

	/** A frame from the audio link: command, status, 2-byte length, data, XOR checksum. */
	void received(byte[] frame) {
		byte check = 0;
		// XOR of every byte but the last, which must equal it. Example: 0x01 0x02 0x03 needs
		// checksum 0x00.
		for (int i = 0; i < frame.length - 1; i++) {
			check ^= frame[i];
		}
		if (check != frame[frame.length - 1]) {
			if (++SharedSettings.audioLink.retryCount > MAX_RESENDS) {
				controller.onError(PosTypes.ErrorCode.CRC_ERROR, "");
			} else {
				// Asks the reader to resend: the same command, status -14, no data.
				SharedSettings.audioLink.write(DeviceCommand.frame(frame[0], (byte) -14, new byte[0]));
			}
			return;
		}
		// An ACK (-16) frees the command in flight before the controller sees the frame.
		if (frame[1] == -16) {
			handleFrame(new ResponseFrame(frame[0], (byte) 0));
		}
		controller.onFrameReceived(new ResponseFrame(frame[0], frame[1]));
		// Data lies between the 4-byte header and the checksum, so a 5-byte frame carries none.
		if (frame.length > 5) {
			DeviceController.handleIncoming(new DeviceCommand(frame[0], java.util.Arrays.copyOfRange(frame, 4, frame.length - 1)));
		}
	}
}
