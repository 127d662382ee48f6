package com.bbpos.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The link to the reader. Each frame travels with a 2-byte big-endian length in front of it, so a
 * resent frame's extra byte does not upset the reassembly. Bluetooth uses the socket's streams,
 * BLE writes the tx characteristic in 20-byte pieces and takes notifications of the rx one; the
 * audio jack and serial paths use the streams they are given. Whole frames go to
 * CommandSender.handleFrame, flagged while the channel is stopped.
 */
final class CommandChannel {
	// the code of each path, sent under DF39
	static final Map<PaymentHandler.AudioPath, Integer> pathTags = new EnumMap<PaymentHandler.AudioPath, Integer>(PaymentHandler.AudioPath.class);
	static {
		// Each path's code is its ordinal, so reordering AudioPath changes the codes sent under
		// DF39.
		for (PaymentHandler.AudioPath path : PaymentHandler.AudioPath.values()) {
			pathTags.put(path, path.ordinal());
		}
	}
	/**
	 * This is static, so every channel shares one reassembly buffer, and each new channel clears
	 * it in its constructor.
	 */
	private static final ByteArrayOutputStream received = new ByteArrayOutputStream();

	boolean ready;
	private final PaymentHandler handler;
	private final CommandSender sender;
	private final PaymentHandler.AudioPath path;
	private BluetoothSocket socket;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic tx;
	private InputStream in;
	private OutputStream out;
	private volatile boolean paused;
	private volatile boolean closed;

	CommandChannel(PaymentHandler handler, CommandSender sender, PaymentHandler.AudioPath path, BluetoothSocket btSocket,
			BluetoothGatt bleGatt, BluetoothGattCharacteristic bleCharRX, Config config, boolean enabled, Object txChar,
			Hashtable<String, String> vk, InputStream is, OutputStream os) {
		this.handler = handler;
		this.sender = sender;
		this.path = path;
		ready = enabled;
		in = is;
		out = os;
		// This drops partial-frame bytes left from an earlier link before this one starts reading.
		reset();
		try {
			if (path == PaymentHandler.AudioPath.BLUETOOTH) {
				socket = btSocket;
				// The socket is connected only when it is not already connected.
				if (!socket.isConnected()) {
					socket.connect();
				}
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} else if (path == PaymentHandler.AudioPath.BLE) {
				gatt = bleGatt;
				tx = (BluetoothGattCharacteristic) txChar;
				gatt.setCharacteristicNotification(bleCharRX, true);
			}
		} catch (IOException e) {
			// If connecting or opening the streams fails, the handler gets FAIL_TO_START_BTV2 and
			// no reader thread starts.
			handler.onError(PaymentHandler.ErrorCode.FAIL_TO_START_BTV2, "");
			return;
		}
		// With no input stream, as on BLE when none is given, no thread starts, and bytes reach
		// received() from the notification side.
		if (in != null) {
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop();
				}
			}, "reader-link");
			// It is a daemon thread, so a read blocked on the link does not keep the process
			// alive.
			reader.setDaemon(true);
			reader.start();
		}
	}

	private void readLoop() {
		byte[] buffer = new byte[1024];
		try {
			int count;
			// End of stream (-1) or an IOException ends the loop.
			while (!closed && (count = in.read(buffer)) >= 0) {
				received(Arrays.copyOf(buffer, count));
			}
		} catch (IOException e) {
		}
		// Only an end not caused by close() is reported as a disconnect.
		if (!closed) {
			handler.onDisconnected();
		}
	}

	/** Takes bytes as they arrive (from the streams, or from a BLE notification). */
	void received(byte[] chunk) {
		List<byte[]> frames = new ArrayList<byte[]>();
		// The lock is taken because the reader thread and BLE notifications can both call in.
		synchronized (received) {
			received.write(chunk, 0, chunk.length);
			byte[] bytes = received.toByteArray();
			int start = 0;
			while (bytes.length - start >= 2) {
				int length = ((bytes[start] & 0xFF) << 8) | (bytes[start + 1] & 0xFF);
				// An incomplete frame stays buffered: a length of 00 05 followed by 3 bytes waits
				// for 2 more.
				if (bytes.length - start - 2 < length) {
					break;
				}
				frames.add(Arrays.copyOfRange(bytes, start + 2, start + 2 + length));
				start += 2 + length;
			}
			// Only the unconsumed tail is kept for the next chunk.
			received.reset();
			received.write(bytes, start, bytes.length - start);
		}
		// Frames are handed on outside the lock, and each takes the paused state read at that
		// moment.
		for (byte[] frame : frames) {
			sender.handleFrame(frame, paused);
		}
	}

	synchronized void send(ApduCommand command) {
		byte[] frame = command.toBytes();
		// The length prefix counts the whole frame, appended byte included, so the other side can
		// find where it ends.
		byte[] wire = new byte[frame.length + 2];
		wire[0] = (byte) (frame.length >> 8);
		wire[1] = (byte) frame.length;
		System.arraycopy(frame, 0, wire, 2, frame.length);
		try {
			if (path == PaymentHandler.AudioPath.BLE) {
				// BLE writes go in 20-byte pieces: a 45-byte wire frame is sent as 20, 20 and 5.
				for (int i = 0; i < wire.length; i += 20) {
					tx.setValue(Arrays.copyOfRange(wire, i, Math.min(wire.length, i + 20)));
					gatt.writeCharacteristic(tx);
				}
			} else {
				out.write(wire);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			handler.onError(PaymentHandler.ErrorCode.COMM_ERROR, "");
		}
	}

	PaymentHandler.AudioPath getSessionType() {
		return path;
	}

	/** Wakes a stopped link. */
	void prepareAudio() {
		// A closed channel cannot be woken again.
		if (!closed) {
			paused = false;
			ready = true;
		}
	}

	/** Stops reporting: frames still arrive and are acknowledged, but raise no events. */
	void stop() {
		// Frames arriving after this are passed on flagged as paused.
		paused = true;
		ready = false;
	}

	void close() {
		// closed is set before the streams close, so the read loop ends without raising a
		// disconnect.
		closed = true;
		ready = false;
		try {
			if (socket != null) {
				socket.close();
			}
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/** Drops bytes of a frame not yet complete. */
	static void reset() {
		synchronized (received) {
			received.reset();
		}
	}
}
