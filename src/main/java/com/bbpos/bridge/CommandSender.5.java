package com.bbpos.bridge;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.regex.Pattern;

// Holds the shared state for sending commands and the methods that queue each command
// on a background thread.
final class CommandSender {
	/**
	 * All state is static, so every instance and every worker thread shares the same callback,
	 * link and last command.
	 */
	private static PaymentHandler callback = null;
	private static CommandChannel link = null;
	/**
	 * Replaced by every native send, so it always holds the most recently sent command.
	 */
	private static ApduCommand lastCommand;
	private static byte[] firmwareData;
	protected static String statusMessage = "";
	private static boolean busy = false;
	private static String deferredData = "";
	private static boolean deferralEnabled = false;

	protected final void sendStatusRequest() {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					// On the audio path the channel is woken first; give up if it is still not ready
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					// When a delegate is set, it takes the request in place of the link, and none
					// of the native encoding below runs.
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.requestStatus();
					} else {
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.STATUS, (byte) 0, (byte) 0, null);
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * The delegate is cancelled on the caller's thread, while the session reset runs on its own
	 * thread.
	 */
	protected final void abort() {
		if (PaymentHandler.delegate != null) {
			PaymentHandler.delegate.cancel();
		}
		new Thread(new Runnable() {
			@Override
			public final void run() {
				SessionControl.reset(true);
			}
		}).start();
	}

	protected final void sendInteger(final int i) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendInteger(i);
					} else {
						String s = HexUtil.encodeValue(Integer.valueOf(i), Integer.class);
						// The byte count is half the hex length of the encoded value.
						String data = "" + "DF24" + HexUtil.lengthByte(s.length() / 2) + s;
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.INTEGER_VALUE, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	protected final void sendApdu(final Hashtable<String, Object> hashtable) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						try {
							String apdu = (String) hashtable.get("apdu");
							// On the delegate path "apduLength" is required. A missing key becomes
							// the text "null", and parsing it throws, which reports INPUT_INVALID.
							// A non-String "apdu" fails the cast the same way.
							int length = Integer.parseInt("" + String.valueOf(hashtable.get("apduLength")));
							PaymentHandler.delegate.sendApdu(apdu, length);
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						}
					} else {
						String data;
						try {
							Object apdu = hashtable.get("apdu");
							if (apdu == null) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							}
							// The apdu is required, and a null result from the encoder means the
							// value was rejected.
							String apduTag = HexUtil.encodeTag(apdu, "DF14");
							if (apduTag == null) {
								callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							}
							data = new StringBuilder().append("").append(apduTag).toString();
							// On the native path "apduLength" is optional. When present, its tag
							// follows the apdu tag.
							Object apduLength = hashtable.get("apduLength");
							if (apduLength != null) {
								String lengthTag = HexUtil.encodeTag(apduLength, "DF43");
								if (lengthTag == null) {
									callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								}
								data = new StringBuilder(String.valueOf(data)).append(lengthTag).toString();
							}
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.APDU, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	protected final void setEnabled(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.setEnabled(enabled);
					} else {
						String s;
						if (enabled) {
							// Enabled is sent as "00" and disabled as "01". setOption uses the
							// same encoding under a different command code.
							s = "00";
						} else {
							s = "01";
						}
						String data = "" + "DE" + HexUtil.lengthByte(s.length() / 2) + s;
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.ENABLE, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	protected final void sendHexData(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendHexData(string);
					} else {
						// A null string is treated as empty. Empty input skips the hex check and
						// sends DF3B with a zero length byte.
						String hex = string == null ? "" : string;
						if (!hex.equals("") && !HexUtil.isHex(hex)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							String data = "" + "DF3B" + HexUtil.lengthByte(hex.length() / 2) + hex;
							CommandSender.setCommandState(0);
							lastCommand = new ApduCommand(CommandCode.HEX_DATA, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	protected final void sendCustomCommand(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String hex = string == null ? "" : string;
						if (!hex.equals("") && !HexUtil.isHex(hex)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							// The caller's hex goes after this fixed prefix with no length byte
							// added. A null or empty string sends the prefix alone.
							String data = "DD0400000000" + hex;
							CommandSender.setCommandState(0);
							lastCommand = new ApduCommand(CommandCode.CUSTOM, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	protected final void sendPin(final String string) {
		final CommandSender controller = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendPin(string);
					} else {
						// The PIN must be 4 to 12 decimal digits. Anything else reports
						// INPUT_INVALID and also asks for the session to be cancelled, so a bad
						// PIN ends the exchange rather than waiting for a retry.
						if (!Pattern.matches("\\d{4,12}", string)) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							controller.requestCancel();
						} else {
							// One byte per digit
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							// Each digit becomes one byte holding 0 to 9. For example, "1234"
							// becomes bytes 01 02 03 04, sent under DF28 with the length byte for
							// 4.
							for (int i = 0; i < string.length(); ++i) {
								byteArrayOutputStream.write(Integer.parseInt(string.substring(i, i + 1)));
							}
							String digits = HexUtil.bytesToHex(byteArrayOutputStream.toByteArray());
							String data = "" + "DF28" + HexUtil.lengthByte(digits.length() / 2) + digits;
							CommandSender.setCommandState(0);
							lastCommand = new ApduCommand(CommandCode.PIN, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
							link.send(lastCommand);
						}
					}
				}
			}
		}).start();
	}

	protected final void sendRaw(final byte[] bytes) {
		final CommandSender controller = this;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						// The caller's array is stored by reference, so changing it after this
						// call changes what later blocks carry. Sending starts at block 0.
						firmwareData = bytes;
						controller.sendFirmwareBlock(0);
					}
				}
			}
		}).start();
	}

	protected final void sendSerialNumber(final String string) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.sendSerialNumber(string);
					} else if (string.length() != 12) {
						callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					} else {
						byte[] bytes;
						try {
							bytes = new byte[string.length() / 2];
							// Each two-character pair is parsed as a decimal number, not hex. For
							// example, "123456789012" gives bytes 12, 34, 56, 78, 90, 12, which
							// are hex "0C22384E5A0C". A non-digit pair throws and is reported as
							// INPUT_INVALID.
							for (int i = 0; i < string.length() - 1; i += 2) {
								bytes[i / 2] = (byte) Integer.parseInt(string.substring(i, i + 2));
							}
						} catch (Exception ex) {
							callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						String serial = HexUtil.bytesToHex(bytes);
						String data = "DF04" + HexUtil.lengthByte(serial.length() / 2) + serial;
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.SERIAL_NUMBER, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	protected final void setOption(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!callback.isReady()) {
					callback.onNotReady();
				} else {
					if (link.getPath() == PaymentHandler.AudioPath.AUDIO && !link.ready && PaymentHandler.delegate == null) {
						link.wake();
						if (!link.ready && PaymentHandler.delegate == null) {
							return;
						}
					}
					if (PaymentHandler.delegate != null) {
						PaymentHandler.delegate.setOption(enabled);
					} else {
						String s;
						if (enabled) {
							s = "00";
						} else {
							s = "01";
						}
						String data = "" + "DE" + HexUtil.lengthByte(s.length() / 2) + s;
						CommandSender.setCommandState(0);
						lastCommand = new ApduCommand(CommandCode.OPTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(data));
						link.send(lastCommand);
					}
				}
			}
		}).start();
	}

	/**
	 * Checks and encoding run on the caller's thread, so input errors are reported before this
	 * method returns false. True means the data was accepted, either stored for later or queued
	 * for sending.
	 */
	protected final boolean startTransaction(Hashtable<String, Object> hashtable) {
		if (link == null) {
			callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return false;
		}
		if (!callback.isReady()) {
			callback.onNotReady();
			return false;
		}
		String data;
		try {
			Object amount = hashtable.get("amount");
			Object cashbackAmount = hashtable.get("cashbackAmount");
			// At least one of "amount" or "cashbackAmount" must be present. Currency code and
			// transaction type are handed to the encoder as they are, even when null.
			if (amount == null && cashbackAmount == null) {
				callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
				return false;
			}
			String amountData = HexUtil.encodeAmount(amount, cashbackAmount, hashtable.get("currencyCode"), hashtable.get("transactionType"));
			if (amountData == null) {
				callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
				return false;
			}
			data = new StringBuilder().append(amountData).toString();
			// "currencyCharacters" is optional. When given, it is appended after the amount data.
			Object currencyCharacters = hashtable.get("currencyCharacters");
			if (currencyCharacters != null) {
				String currencyTag = HexUtil.encodeTag(currencyCharacters, "DF32");
				if (currencyTag == null) {
					callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					return false;
				}
				data = new StringBuilder(String.valueOf(data)).append(currencyTag).toString();
			}
		} catch (Exception ex) {
			callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
			return false;
		}
		// On the audio path the data is kept until it can be sent
		if (!deferralEnabled && link.getPath() == PaymentHandler.AudioPath.AUDIO) {
			deferredData = data;
			return true;
		}
		final String pendingData = data;
		new Thread(new Runnable() {
			@Override
			public final void run() {
				if (link == null) {
					callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				}
				if (!callback.isReady()) {
					callback.onNotReady();
				}
				CommandSender.setCommandState(0);
				lastCommand = new ApduCommand(CommandCode.START_TRANSACTION, (byte) 0, (byte) 0, HexUtil.hexToBytes(pendingData));
				CommandSender.setTransactionPending(false);
				link.send(lastCommand);
			}
		}).start();
		return true;
	}

	/**
	 * When a delegate is set, the message goes to both the delegate and the session.
	 */
	protected static void displayMessage(String string) {
		if (PaymentHandler.delegate != null) {
			PaymentHandler.delegate.displayMessage(string);
		}
		SessionControl.showMessage(string);
	}
}
