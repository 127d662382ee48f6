/*
 * Stand-in for the card reader itself (a device). It speaks the reader protocol of
 * com.bbpos.bridge over a pair of streams: each frame is length-prefixed, each command gets its
 * answer built from the request and the reader's own state: the card a test or run inserts,
 * swipes or taps, its PIN and applications, the amount, the battery voltage and firmware, and the
 * firmware blocks it is sent. One reader can sit in the phone's audio jack (plugIn), which stands
 * in for the jack's audio modem. Over a second pair of streams (jackInput, jackOutput) it speaks
 * com.bbpos.bridge2's local byte protocol: the same jobs, its commands turned into the ones above
 * and its answers sent back as local frames.
 */
package com.bbpos.bridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardReader {
	/** A payment card: its number, holder, expiry (YYMM), PIN and application labels. */
	public static class Card {
		final String pan, holder, expiry, pin;
		final String[] apps;

		public Card(String pan, String holder, String expiry, String pin, String... apps) {
			this.pan = pan;
			this.holder = holder;
			this.expiry = expiry;
			this.pin = pin;
			this.apps = apps.length == 0 ? new String[] {"CREDIT"} : apps;
		}
	}

	private enum State { IDLE, CHECKING, TX_CARD, TX_AMOUNT, TX_SELECT, TX_PIN, TX_ONLINE }

	private static CardReader jack;
	private static final byte[] DATA_KEY = HexUtil.hexToBytes("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");

	private final Pipe toHost = new Pipe();
	private final SecureRandom random = new SecureRandom();
	private double batteryVolts = 3.9;
	private String firmwareVersion = "1.0.5";
	private boolean paper = true;
	private boolean maskPan;
	private int corruptReplies;
	private long ksnCounter;
	private byte[] lastRequest, lastReply;

	// the local protocol: its reply stream, whether the reader last spoke it, and what it is answering
	private final Pipe toJack = new Pipe();
	private boolean viaJack;
	private byte localCommand;
	private String indicator, terminalDate;
	private byte[] lastJackReply = new byte[0];

	private State state = State.IDLE;
	private Card inserted, payer;
	private int checkMode;
	private String amount, currency, randomNumber;
	private int app;
	private boolean pinVerified;
	private final Hashtable<Integer, byte[]> firmwareBlocks = new Hashtable<Integer, byte[]>();

	// ---------------------------------------------------------------- what a test or run does

	public static CardReader inJack() {
		return jack;
	}

	public void plugIn() {
		jack = this;
	}

	public void unplug() {
		if (jack == this) {
			jack = null;
		}
	}

	public synchronized void insertCard(Card card) {
		inserted = card;
		present(card, 2);
		if (state == State.TX_CARD) {
			proceed();
		}
	}

	public synchronized void removeCard() {
		inserted = null;
	}

	public synchronized void swipeCard(Card card) {
		present(card, 1);
	}

	public synchronized void tapCard(Card card) {
		present(card, 4);
	}

	public synchronized void setBatteryVolts(double volts) {
		batteryVolts = volts;
	}

	public synchronized void setPaper(boolean paper) {
		this.paper = paper;
	}

	/** The next replies go out with a wrong checksum. */
	public synchronized void corruptReplies(int count) {
		corruptReplies = count;
	}

	public synchronized String getFirmwareVersion() {
		return firmwareVersion;
	}

	// ---------------------------------------------------------------- the link

	public InputStream hostInput() {
		return toHost;
	}

	public OutputStream hostOutput() {
		return new Inlet(0, 2, 2, false);
	}

	public InputStream jackInput() {
		return toJack;
	}

	public OutputStream jackOutput() {
		return new Inlet(2, 5, 0, true);
	}

	/**
	 * What the host writes, cut into frames by the 2-byte length at lengthAt; a frame is that
	 * length plus overhead bytes, and is handed on less its first skip bytes.
	 */
	private final class Inlet extends OutputStream {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private final int lengthAt, overhead, skip;
		private final boolean jack;

		Inlet(int lengthAt, int overhead, int skip, boolean jack) {
			this.lengthAt = lengthAt;
			this.overhead = overhead;
			this.skip = skip;
			this.jack = jack;
		}

		@Override
		public void write(int b) {
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			synchronized (CardReader.this) {
				buffer.write(b, off, len);
				byte[] bytes = buffer.toByteArray();
				int start = 0;
				while (bytes.length - start >= overhead) {
					int total = overhead + (((bytes[start + lengthAt] & 0xFF) << 8) | (bytes[start + lengthAt + 1] & 0xFF));
					if (bytes.length - start < total) {
						break;
					}
					byte[] frame = Arrays.copyOfRange(bytes, start + skip, start + total);
					if (jack) {
						jack(frame);
					} else {
						received(frame);
					}
					start += total;
				}
				buffer.reset();
				buffer.write(bytes, start, bytes.length - start);
			}
		}

		@Override
		public void close() {
			if (!jack) {
				toHost.close();
			}
		}
	}

	private void received(byte[] frame) {
		int length = frame.length >= 5 ? ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF) : -1;
		if (length < 0 || frame.length < 6 + length
				|| Checksum.compute(Arrays.copyOf(frame, 5 + length)) != frame[5 + length]) {
			send(frame.length >= 2 ? frame : new byte[2], 15, "");
			return;
		}
		byte[] id = {frame[0], frame[1]};
		if (id[0] == 3) {
			return;	// the host's acknowledgement of a report
		}
		byte[] request = Arrays.copyOf(frame, 6 + length);
		if (frame.length > request.length && Arrays.equals(request, lastRequest) && lastReply != null) {
			transmit(lastReply.clone());	// a resend: the host did not get the answer
			return;
		}
		lastRequest = request;
		viaJack = false;
		List<TlvEntry> tlv = TlvDecoder.decode(HexUtil.toHex(Arrays.copyOfRange(frame, 5, 5 + length)));
		if (tlv == null) {
			send(id, 12, "");
		} else {
			command(id, tlv);
		}
	}

	// a local frame: command, status, length, data, XOR checksum; each known command is acknowledged
	private void jack(byte[] frame) {
		byte cmd = frame[0];
		byte[] data = Arrays.copyOfRange(frame, 4, frame.length - 1);
		if (frame[1] == -14) {
			toJack.put(lastJackReply.clone());	// the host did not get the last answer
			return;
		}
		viaJack = true;
		localCommand = cmd;
		if (Checksum.compute(Arrays.copyOf(frame, frame.length - 1)) != frame[frame.length - 1]) {
			jackFrame(cmd, -14, new byte[0]);
			return;
		}
		if ("08 7E 7A 04 86 87 06 0A 76 78 42 2C 68 80 12 24 44 26 28 0C 1C".indexOf(String.format("%02X", cmd)) < 0) {
			jackFrame(cmd, -15, new byte[0]);	// a session start, or a command this reader lacks
			return;
		}
		jackFrame(cmd, -16, new byte[0]);
		switch (cmd & 0xFF) {
		case 0x08: run(CommandCode.STATUS, ""); break;
		case 0x7E: run(CommandCode.GET_DEVICE_INFO, t("DF0A", "D3D7DF8239DF05")); break;
		case 0x7A:
			int random = 5 + (data[3] & 0xFF);	// after the order ID and the random number's length
			String rn = HexUtil.toHex(Arrays.copyOfRange(data, random, random + (data[random - 1] & 0xFF)));
			run(CommandCode.CHECK_CARD, t("DF0E", "03") + (rn.isEmpty() ? "" : t("CA", rn)));
			break;
		case 0x04:
			if (data.length == 1) {
				run(CommandCode.CANCEL, "");	// abort
			} else {
				run(CommandCode.DEFERRED_DATA, t("9F02", HexUtil.toHex(Arrays.copyOf(data, 6))) + t("5F2A", HexUtil.toHex(Arrays.copyOfRange(data, 12, 14))));
			}
			break;
		case 0x86: case 0x87:
			terminalDate = null;
			jackFrame((byte) 0x68, 0, new byte[0]);	// asks for the terminal time
			run(CommandCode.START_TRANSACTION, "");
			break;
		case 0x68: terminalDate = String.format("%02d%02d%02d", data[3], data[4], data[5]); break;
		case 0x06:
			run(data[0] == 0 ? CommandCode.SET_PARAMETER : CommandCode.INTEGER_VALUE,
					data[0] == 0 ? t("DF59", HexUtil.toHex(CommandCode.CANCEL_REQUEST)) : t("DF24", String.format("%02X", data[0] - 1)));
			break;
		case 0x0A:
			if (data[0] == -1) {
				run(CommandCode.PIN_ENTRY, "");
			} else if (data[0] == -2) {
				run(CommandCode.SET_PARAMETER, t("DF59", HexUtil.toHex(CommandCode.CANCEL_REQUEST)));
			} else {
				run(CommandCode.PIN, t("DF28", HexUtil.toHex(data)));
			}
			break;
		case 0x76:
			indicator = String.format("%02X", data[1]);
			byte[] body = Arrays.copyOfRange(data, 7, data.length);
			if (indicator.equals("21")) {
				run(CommandCode.SEND_DATA, t("DF2B", HexUtil.toHex(Arrays.copyOfRange(body, 8, body.length))));	// after type and key
			} else {
				run(state == State.TX_ONLINE ? CommandCode.ONLINE_DATA : CommandCode.SEND_DATA, t("DF2B", HexUtil.toHex(body)));
			}
			break;
		case 0x78: run(CommandCode.APDU, t("DF14", HexUtil.toHex(Arrays.copyOfRange(data, 2, data.length)))); break;
		case 0x42:
			byte[] block = Arrays.copyOfRange(data, 3, data.length);
			String enc = block.length % 8 == 0 ? encrypt(block) : null;
			send(CommandCode.ENCRYPT_RESULT, 0, enc == null ? t("DE", "01") : t("DE", "00") + t("DF1F", enc)
					+ t("DF8222", String.format("%02X", data[2])) + t("DF8223", String.format("%02X", data[1]))
					+ (data[1] == data[2] ? t("DF06", nextKsn()) : ""));
			break;
		case 0x2C: send(CommandCode.TOGGLE_RESPONSE, 0, t("DE", "00")); break;
		case 0x26: jackFrame(cmd, 0, HexUtil.hexToBytes(deviceInfo("DF05DF06DF07"))); break;	// key information: the KSNs
		case 0x28: jackFrame(cmd, 0, HexUtil.hexToBytes(t("DF3B", String.format("%02X", state.ordinal())))); break;
		default: break;	// settings the reader only acknowledges
		}
	}

	private void run(byte[] id, String tlv) {
		command(id, TlvDecoder.decode(tlv));
	}

	// the local command byte of each answer; answers not listed are not sent in the local protocol
	private static final Object[][] JACK_REPLIES = {
			{CommandCode.STATUS_REPORT, 0x08}, {CommandCode.DEVICE_INFO, 0x7E}, {CommandCode.CARD_RESULT, 0x7B},
			{CommandCode.COMMAND_STATUS, 0x04}, {CommandCode.DEFERRAL_NOTIFY, 0x05}, {CommandCode.LIST_ENTRY, 0x06},
			{CommandCode.PIN_SOURCE_NOTIFY, 0x0A}, {CommandCode.TLV_STRING_RESPONSE, 0x1B}, {CommandCode.KEY_EXCHANGE_RESPONSE, 0x76},
			{CommandCode.TRANSACTION_RESULT, 0x86}, {CommandCode.APDU_RESPONSE, 0x78}, {CommandCode.ENCRYPT_RESULT, 0x42},
			{CommandCode.TOGGLE_RESPONSE, 0x2C}};

	private void jackSend(byte[] id, int result, String payload, int battery) {
		if (result != 0) {
			jackFrame(localCommand, -15, new byte[0]);
			return;
		}
		int status = battery == 2 ? -10 : battery == 1 ? -11 : 0;
		if (is(id, CommandCode.CARD_MODE_NOTIFY)) {
			jackFrame((byte) 0x7A, status, new byte[0]);	// waiting for a swipe or a chip
			return;
		}
		for (Object[] reply : JACK_REPLIES) {
			if (is(id, (byte[]) reply[0])) {
				String data = payload.isEmpty() ? t("DE", "00") : payload;
				data += is(id, CommandCode.KEY_EXCHANGE_RESPONSE) ? t("DF2E", indicator == null ? "1B" : indicator) : "";
				jackFrame((byte) (int) (Integer) reply[1], status, HexUtil.hexToBytes(data));
			}
		}
	}

	private void jackFrame(byte cmd, int status, byte[] data) {
		byte[] frame = new byte[5 + data.length];
		frame[0] = cmd;
		frame[1] = (byte) status;
		frame[2] = (byte) (data.length >> 8);
		frame[3] = (byte) data.length;
		System.arraycopy(data, 0, frame, 4, data.length);
		frame[frame.length - 1] = Checksum.compute(Arrays.copyOf(frame, frame.length - 1));
		if (status != -16 && status != -14) {
			lastJackReply = frame.clone();
		}
		if (data.length > 0 && corruptReplies > 0) {
			corruptReplies--;
			frame[frame.length - 1] ^= 0x5A;
		}
		toJack.put(frame);
	}

	private void command(byte[] id, List<TlvEntry> tlv) {
		if (is(id, CommandCode.AUDIO_START)) {
			send(CommandCode.SESSION_RESPONSE, 0, t("DE", "00"));
		} else if (is(id, CommandCode.STATUS)) {
			send(CommandCode.STATUS_REPORT, 0, t("DF3B", String.format("%02X", state.ordinal())));
		} else if (is(id, CommandCode.GET_DEVICE_INFO)) {
			send(CommandCode.DEVICE_INFO, 0, deviceInfo(value(tlv, "DF0A")));
		} else if (is(id, CommandCode.CHECK_CARD)) {
			if (state != State.IDLE && state != State.CHECKING) {
				send(id, 11, "");
				return;
			}
			checkMode = value(tlv, "DF0E") == null ? 3 : Integer.parseInt(value(tlv, "DF0E"), 16);
			randomNumber = value(tlv, "CA");
			state = State.CHECKING;
			send(CommandCode.CARD_MODE_NOTIFY, 0, t("DF0E", String.format("%02X", checkMode)));
			if (inserted != null) {
				present(inserted, 2);
			}
		} else if (is(id, CommandCode.CANCEL_OPERATION) || is(id, CommandCode.CANCEL)) {
			if (state == State.CHECKING) {
				state = State.IDLE;
				send(CommandCode.COMMAND_STATUS, 0, t("DE", "00") + t("DF59", HexUtil.toHex(CommandCode.CHECK_CARD_COMMAND)));
			} else if (state != State.IDLE && is(id, CommandCode.CANCEL)) {
				finish("03");
			} else {
				send(CommandCode.COMMAND_STATUS, 0, t("DE", "01") + t("DF59", HexUtil.toHex(CommandCode.CHECK_CARD_COMMAND)));
			}
		} else if (is(id, CommandCode.START_TRANSACTION) || is(id, CommandCode.DEFERRED_DATA)) {
			if (state == State.IDLE) {
				state = State.TX_CARD;
				amount = null;
				app = -1;
				pinVerified = false;
			} else if (state != State.TX_AMOUNT) {
				send(id, 11, "");
				return;
			}
			if (value(tlv, "9F02") != null) {
				amount = value(tlv, "9F02");
				currency = value(tlv, "5F2A");
			}
			proceed();
		} else if (is(id, CommandCode.INTEGER_VALUE) && state == State.TX_SELECT) {
			app = Integer.parseInt(value(tlv, "DF24"), 16);
			if (app < inserted.apps.length) {
				proceed();
			} else {
				finish("01");
			}
		} else if (is(id, CommandCode.SET_PARAMETER) && HexUtil.toHex(CommandCode.CANCEL_REQUEST).equals(value(tlv, "DF59"))) {
			if (state == State.TX_SELECT || state == State.TX_PIN) {
				byte[] named = state == State.TX_PIN ? CommandCode.PIN_COMMAND : CommandCode.INPUT_COMMAND;
				send(CommandCode.COMMAND_STATUS, 0, t("DE", "00") + t("DF59", HexUtil.toHex(named)));
				finish("03");
			} else {
				send(CommandCode.COMMAND_STATUS, 0, t("DE", "01") + t("DF59", HexUtil.toHex(CommandCode.PIN_COMMAND)));
			}
		} else if (is(id, CommandCode.PIN_ENTRY) && state == State.TX_PIN) {
			send(CommandCode.PIN_SOURCE_NOTIFY, 0, t("DF8205", "00"));
		} else if (is(id, CommandCode.PIN) && state == State.TX_PIN) {
			String digits = "";
			for (byte b : HexUtil.hexToBytes(value(tlv, "DF28"))) {
				digits += b;
			}
			if (digits.equals(inserted.pin)) {
				pinVerified = true;
				send(CommandCode.PIN_RESULT, 0, t("DF51", "00") + t("CE", encrypt(HexUtil.hexToBytes(pinBlock(digits)))) + t("DF05", nextKsn()));
				proceed();
			} else {
				send(CommandCode.PIN_RESULT, 0, t("DF51", "06"));
				finish("02");
			}
		} else if (is(id, CommandCode.ONLINE_DATA)) {
			if (state != State.TX_ONLINE) {
				send(CommandCode.KEY_EXCHANGE_RESPONSE, 0, t("DF2C", "6985"));
				return;
			}
			boolean approved = "3030".equals(PaymentHandler.parseTlv(value(tlv, "DF2B")).get("8A"));
			send(CommandCode.KEY_EXCHANGE_RESPONSE, 0, t("DF2C", "9000"));
			String record = cardData() + t("8A", approved ? "3030" : "3035");
			if (inserted == null) {
				if (approved) {
					send(CommandCode.TLV_STRING_RESPONSE, 0, t("DE", "00") + t("DFDF46", record));
				}
				finish("14");
			} else {
				send(CommandCode.TLV_STRING_RESPONSE, 0, t("DE", "00") + t("DFDF45", record));
				finish(approved ? "00" : "02");
			}
		} else if (is(id, CommandCode.SEND_DATA)) {
			byte[] apdu = HexUtil.hexToBytes(value(tlv, "DF2B"));
			String answer = apdu.length < 4 ? "6700" : String.format("%02X", Checksum.compute(apdu) & 0xFF) + "9000";
			send(CommandCode.KEY_EXCHANGE_RESPONSE, 0, t("DF2C", answer));
		} else if (is(id, CommandCode.APDU)) {
			if (inserted == null) {
				send(CommandCode.APDU_RESPONSE, 0, t("DE", "01"));
			} else {
				String answer = cardApdu(HexUtil.hexToBytes(value(tlv, "DF14")));
				send(CommandCode.APDU_RESPONSE, 0, t("DE", "00") + t("DF15", answer) + t("DF43", String.format("%02X", answer.length() / 2)));
			}
		} else if (is(id, CommandCode.ENCRYPT_DATA)) {
			byte[] data = HexUtil.hexToBytes(value(tlv, "DF1E"));
			if (data.length == 0 || data.length % 8 != 0) {
				send(CommandCode.ENCRYPT_RESULT, 0, t("DE", "01") + t("DF822D", HexUtil.toHex("data length".getBytes())));
			} else {
				String enc = encrypt(data);
				String rn = value(tlv, "CA") == null ? "" : t("CA", value(tlv, "CA"));
				send(CommandCode.ENCRYPT_RESULT, 0, t("DE", "00") + t("DF1F", enc) + t("DF06", nextKsn())
						+ t("DF0B", enc.substring(enc.length() - 16, enc.length() - 8)) + rn);
			}
		} else if (is(id, CommandCode.ENABLE) || is(id, CommandCode.OPTION)) {
			if (is(id, CommandCode.ENABLE)) {
				maskPan = "00".equals(value(tlv, "DE"));
			}
			send(CommandCode.TOGGLE_RESPONSE, 0, t("DE", "00"));
		} else if (is(id, CommandCode.REPRINT)) {
			send(CommandCode.PRINT_RESULT, 0, t("DF52", paper ? "00" : "01"));
		} else if (is(id, CommandCode.UPDATE_FIRMWARE)) {
			int last = Integer.parseInt(value(tlv, "DF8223"), 16);
			int current = Integer.parseInt(value(tlv, "DF8222"), 16);
			if (current == 0) {
				firmwareBlocks.clear();
			}
			firmwareBlocks.put(current, HexUtil.hexToBytes(value(tlv, "DF1C")));
			if (current < last) {
				send(CommandCode.UPDATE_PROGRESS, 0, t("DF1A", "00") + t("DF1B", String.format("%02X", (current + 1) * 100 / (last + 1) + 1)));
				send(CommandCode.UPDATE_PROGRESS, 0, t("DF8222", HexUtil.toHex(current + 1, Integer.class)));
			} else {
				boolean complete = firmwareBlocks.size() == last + 1;
				if (complete) {
					int dot = firmwareVersion.lastIndexOf('.') + 1;
					firmwareVersion = firmwareVersion.substring(0, dot) + (Integer.parseInt(firmwareVersion.substring(dot)) + 1);
				}
				send(CommandCode.UPDATE_PROGRESS, 0, t("DF1A", complete ? "01" : "00") + t("DF1B", String.format("%02X", 101)));
			}
		} else if (is(id, CommandCode.SERIAL_NUMBER) || is(id, CommandCode.HEX_DATA) || is(id, CommandCode.CUSTOM)
				|| is(id, CommandCode.SOUND) || is(id, CommandCode.SET_PARAMETER)) {
			send(CommandCode.COMMAND_RESPONSE, 0, t("DE", "00"));
		} else {
			// a known command that does not fit the reader's state, or an unknown one
			send(id, id[0] == 1 && id[1] >= 1 && id[1] <= 0x21 ? 12 : 13, "");
		}
	}

	// the next step of a transaction: card, amount, application, PIN, then the online request
	private void proceed() {
		payer = inserted == null ? payer : inserted;
		if (inserted == null) {
			state = State.TX_CARD;
			send(CommandCode.DISPLAY_TEXT, 0, t("DF0D", "0B"));
		} else if (amount == null) {
			state = State.TX_AMOUNT;
			send(CommandCode.DEFERRAL_NOTIFY, 0, "");
		} else if (app < 0 && inserted.apps.length > 1) {
			state = State.TX_SELECT;
			for (String label : inserted.apps) {
				send(CommandCode.LIST_ENTRY, 0, t("DE", "00") + t("DF7F", HexUtil.toHex(label.getBytes())));
			}
			send(CommandCode.LIST_ENTRY, 0, t("DE", "00") + t("DF7F", ""));
		} else if (!pinVerified) {
			app = Math.max(app, 0);
			state = State.TX_PIN;
			send(CommandCode.PIN_SOURCE_NOTIFY, 0, t("DF8205", "00"));
		} else {
			state = State.TX_ONLINE;
			send(CommandCode.TLV_STRING_RESPONSE, 0, t("DE", "00") + t("DFDF02", cardData()));
		}
	}

	private void finish(String outcome) {
		state = State.IDLE;
		send(CommandCode.TRANSACTION_RESULT, 0, t("DF2A", outcome));
	}

	// the paying card's part of an online message: PAN, amount, currency, application and its cryptogram
	private String cardData() {
		String data = t("5A", padded(payer.pan)) + t("9F02", amount)
				+ (currency == null ? "" : t("5F2A", currency)) + t("4F", aid(Math.max(app, 0)))
				+ (terminalDate == null ? "" : t("9A", terminalDate));
		String mac = encrypt(Arrays.copyOf(HexUtil.hexToBytes(data), 8 * ((data.length() / 2 + 7) / 8)));
		return data + t("9F26", mac.substring(mac.length() - 16));
	}

	// a card shown to the reader: 1 swiped, 2 inserted, 4 tapped; it answers a pending card check
	private void present(Card card, int kind) {
		if (state != State.CHECKING || (checkMode != kind && !(checkMode == 3 && kind != 4))) {
			return;
		}
		state = State.IDLE;
		if (kind != 1) {
			send(CommandCode.CARD_RESULT, 0, t("DF50", kind == 2 ? "01" : "03"));
			return;
		}
		String pan = padded(card.pan);
		String masked = padded(card.pan.substring(0, 6) + card.pan.substring(6, card.pan.length() - 4).replaceAll(".", "F")
				+ card.pan.substring(card.pan.length() - 4));
		String track2 = card.pan + "=" + card.expiry + "201";
		byte[] track = Arrays.copyOf(track2.getBytes(), 8 * ((track2.length() + 7) / 8));
		send(CommandCode.CARD_RESULT, 0, t("DF50", "02") + t("C4", masked) + t("DF03", pan) + t("5F20", HexUtil.toHex(card.holder.getBytes()))
				+ t("5F24", card.expiry) + t("5F30", "0201") + t("D1", String.format("%02X", track2.length()) + encrypt(track))
				+ t("DF07", nextKsn()) + t("CD", "0008") + (randomNumber == null ? "" : t("CA", randomNumber)));
		send(CommandCode.MSR_DATA, 0, t("DF46", maskPan ? t("C4", masked) : t("5A", pan)));
	}

	private String deviceInfo(String requested) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("D3", "0571");
		info.put("D4", HexUtil.toHex("WP".getBytes()));
		info.put("D6", HexUtil.toHex("1.00".getBytes()));
		info.put("D7", HexUtil.toHex(firmwareVersion.getBytes()));
		info.put("D8", "0102030405060708");
		info.put("D9", String.format("%04X", Math.round(batteryVolts * 1000 * 4.096 / 3 * 5 / 69 * 47)));
		info.put("DF8239", HexUtil.toHex(String.format(Locale.ENGLISH, "%.2f", batteryVolts).getBytes()));
		info.put("DA", "00");
		info.put("DB", "00");
		info.put("DF05", String.format("FFFF0102030405%06X", ksnCounter));
		info.put("DF06", String.format("FFFF0102030406%06X", ksnCounter));
		info.put("DF07", String.format("FFFF0102030407%06X", ksnCounter));
		info.put("DF12", HexUtil.toHex("H1".getBytes()));
		info.put("DF31", "3100000001");
		info.put("DF3F", "01");
		info.put("DF40", "010101");
		info.put("DF5D", HexUtil.toHex("D1".getBytes()));
		info.put("DF5E", HexUtil.toHex("T1".getBytes()));
		info.put("DF25", "0001");
		String answer = "";
		for (String tag : tags(requested == null ? "" : requested)) {
			if (info.containsKey(tag)) {
				answer += t(tag, info.get(tag));
			}
		}
		return answer;
	}

	// the tags of a tag list (tags only, no lengths or values)
	private static List<String> tags(String list) {
		List<String> tags = new ArrayList<String>();
		int i = 0;
		while (i + 2 <= list.length()) {
			int start = i;
			boolean more = (Integer.parseInt(list.substring(i, i + 2), 16) & 0x1F) == 0x1F;
			i += 2;
			while (more && i + 2 <= list.length()) {
				more = (Integer.parseInt(list.substring(i, i + 2), 16) & 0x80) != 0;
				i += 2;
			}
			tags.add(list.substring(start, i));
		}
		return tags;
	}

	// how the inserted card answers an APDU: SELECT of one of its applications, GET CHALLENGE
	private String cardApdu(byte[] apdu) {
		if (apdu.length < 4) {
			return "6700";
		}
		if (apdu[1] == (byte) 0xA4 && apdu.length > 5) {
			String selected = HexUtil.toHex(Arrays.copyOfRange(apdu, 5, apdu.length));
			for (int i = 0; i < inserted.apps.length; i++) {
				if (selected.startsWith(aid(i))) {
					return t("84", aid(i)) + "9000";
				}
			}
			return "6A82";
		}
		if (apdu[1] == (byte) 0x84) {
			byte[] challenge = new byte[8];
			random.nextBytes(challenge);
			return HexUtil.toHex(challenge) + "9000";
		}
		return "6D00";
	}

	private static String aid(int app) {
		return String.format("A00000033301%02X", app + 1);
	}

	private static String pinBlock(String pin) {
		return String.format("%02X", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14);
	}

	private String nextKsn() {
		return String.format("FFFF0102030405%06X", ++ksnCounter);
	}

	private static String encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DATA_KEY, "DESede"));
			return HexUtil.toHex(cipher.doFinal(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String padded(String digits) {
		return digits.length() % 2 == 0 ? digits : digits + "F";
	}

	private static String t(String tag, String hex) {
		return tag + HexUtil.toHex(hex.length() / 2) + hex;
	}

	private static String value(List<TlvEntry> tlv, String tag) {
		return TlvDecoder.find(tlv, tag).value;
	}

	private static boolean is(byte[] id, byte[] code) {
		return Arrays.equals(id, code);
	}

	// a frame: id, battery status and result code, length, payload, checksum
	private void send(byte[] id, int result, String payload) {
		byte[] data = HexUtil.hexToBytes(payload);
		int battery = batteryVolts < 3.4 ? 2 : batteryVolts < 3.5 ? 1 : 0;
		if (viaJack) {
			jackSend(id, result, payload, battery);
			return;
		}
		byte[] frame = new byte[6 + data.length];
		frame[0] = id[0];
		frame[1] = id[1];
		frame[2] = (byte) ((battery << 4) | result);
		frame[3] = (byte) (data.length >> 8);
		frame[4] = (byte) data.length;
		System.arraycopy(data, 0, frame, 5, data.length);
		frame[5 + data.length] = Checksum.compute(Arrays.copyOf(frame, 5 + data.length));
		lastReply = frame.clone();
		transmit(frame);
	}

	private void transmit(byte[] frame) {
		if (corruptReplies > 0) {
			corruptReplies--;
			frame[frame.length - 1] ^= 0x5A;
		}
		byte[] wire = new byte[frame.length + 2];
		wire[0] = (byte) (frame.length >> 8);
		wire[1] = (byte) frame.length;
		System.arraycopy(frame, 0, wire, 2, frame.length);
		toHost.put(wire);
	}

	/** A stream the reader fills and the host reads, blocking until bytes come or it is closed. */
	static final class Pipe extends InputStream {
		private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		private byte[] current = new byte[0];
		private int position;
		private volatile boolean closed;

		void put(byte[] bytes) {
			queue.add(bytes);
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			while (position >= current.length) {
				if (closed) {
					return -1;
				}
				try {
					byte[] next = queue.poll(50, TimeUnit.MILLISECONDS);
					if (next != null) {
						current = next;
						position = 0;
					}
				} catch (InterruptedException e) {
					throw new InterruptedIOException();
				}
			}
			int count = Math.min(len, current.length - position);
			System.arraycopy(current, position, b, off, count);
			position += count;
			return count;
		}

		@Override
		public void close() {
			closed = true;
		}
	}
}
