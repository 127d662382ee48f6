package com.bbpos.bridge;
import java.util.Hashtable;

import com.bbpos.bridge.PaymentHandler.AudioPath;
import com.bbpos.bridge.PaymentHandler.CardEntryMode;
import com.bbpos.bridge.PaymentHandler.ErrorCode;

/**
 * Drives every outgoing device command through one shared static link. Each send path stores its
 * command in lastCommand and zeroes retryCount so appendByte can resend that exact command.
 */
final class CommandSender {
	private static PaymentHandler paymentHandler;
	private static CommandChannel link;
	/**
	 * The most recent command sent; appendByte resends copies of it, so each new send must replace
	 * it before sending.
	 */
	private static ApduCommand lastCommand;
	/**
	 * Counts resends of lastCommand. Every send path sets it back to 0, so the limit of two
	 * applies to each command separately.
	 */
	private static int retryCount;
	private static String[] keyPartsF;
	private static String[] keyPartsG;
	private static String[] commandNames;
	private static String[] dataParts;
	/**
	 * keyIndex picks matching entries from keyPartsF, keyPartsG and commandNames, so it must be in
	 * range for all three arrays. dataIndex is the next entry of dataParts to send.
	 */
	private static int keyIndex, dataIndex;
	private static Hashtable<Integer, String> messageTable;
	private static byte[] firmwareData;
	protected static String firmwareVersion = "";
	protected static String extraText = "";
	private static boolean awaitingAmount = false;

	private static void sendPacket(byte[] data, byte command, byte[] key) {
		ApduCommand packet = new ApduCommand(data, (byte) 0, command, key);
		link.send(packet);
	}

	private void sendPacket(byte[] data, byte command) {
		sendPacket(data, command, null);
	}

	// Resends a copy of the last command up to twice, then reports the failure.
	private static void appendByte(byte b) {
		// Once two resends have happened, every later call only reports an error until some send
		// path resets the count.
		if (retryCount < 2) {
			// With no command sent yet there is nothing to resend, and the count stays unchanged.
			if (lastCommand != null) {
				retryCount++;
				ApduCommand newCommand = lastCommand.copy();
				// The byte goes onto the copy rather than onto lastCommand itself.
				newCommand.append(b);
				link.send(newCommand);
			}
		} else {
			// Bytes 0 and 15 are reported as CRC_ERROR; every other byte is reported as
			// COMM_ERROR.
			if (b == 0 || b == 15) {
				paymentHandler.reportError(ErrorCode.CRC_ERROR, "");
			} else {
				paymentHandler.reportError(ErrorCode.COMM_ERROR, "");
			}
		}

	}

	protected static void sendKeyParts() {
		if (link == null) {
			paymentHandler.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!paymentHandler.isReady()) {
			paymentHandler.notifyNotReady();
		} else {
			// keyIndex is only read here, never advanced, so repeated calls send the same key
			// parts.
			String F = keyPartsF[keyIndex];
			String G = keyPartsG[keyIndex];
			String H = commandNames[keyIndex];
			String command = "";
			// Each field is tag, then byte length, then value. The length is the hex-character
			// count halved, so 32 hex characters give a length of 16. An odd count drops the last
			// half byte from the length.
			command += "DF2E" + HexUtil.toHex(F.length() / 2) + F;
			command += "DF4F" + HexUtil.toHex(G.length() / 2) + G;
			command += "DF2B" + HexUtil.toHex(H.length() / 2) + H;

			retryCount = 0;
			lastCommand = new ApduCommand(CommandCode.SEND_DATA, (byte) 0,
					(byte) 0, HexUtil.toBytes(command));
			link.send(lastCommand);
		}
	}

	private static void sendNextDataPart() {
		// With no parts left, or none set, the collected messageTable goes to the handler instead
		// of another send. This check comes before the link check, so finishing does not need a
		// live link.
		if (dataParts == null || dataIndex >= dataParts.length) {
			paymentHandler.handleResponse(messageTable);
		} else if (link == null) {
			paymentHandler.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
		} else if (!paymentHandler.isReady()) {
			paymentHandler.notifyNotReady();
		} else {
			String commandData = dataParts[dataIndex];
			String sendData = "";
			sendData += "DF2B" + HexUtil.toHex(commandData.length() / 2)
					+ commandData;
			// The index moves on before the send, so the next call picks the following part even
			// if this one is resent through appendByte.
			dataIndex++;

			retryCount = 0;
			lastCommand = new ApduCommand(CommandCode.SEND_DATA, (byte) 0,
					(byte) 0, HexUtil.toBytes(sendData));
			link.send(lastCommand);
		}
	}

	protected static void sendFirmwareBlock(int packageSeq) {
				if (link == null) {
					paymentHandler.reportError(ErrorCode.COMM_LINK_UNINITIALIZED,
							"");
				} else if (!paymentHandler.isReady()) {
					paymentHandler.notifyNotReady();
				} else {
					// Firmware goes out in 512-byte packages. For 1300 bytes, packageCount is 3,
					// the last package number is 2, and package 2 carries 1300 - 1024 = 276 bytes.
					int packageSize = 512;
					int packageCount = (int) Math
							.ceil((double) firmwareData.length / packageSize);
					String updateLastPackageNumber = HexUtil.toHex(packageCount - 1,
							Integer.class);
					String data = "";
					data += "DF8223"
							+ HexUtil.toHex(updateLastPackageNumber.length() / 2)
							+ updateLastPackageNumber;
					String updateCurrentPackageNumber = HexUtil.toHex(packageSeq,
							Integer.class);
					data += "DF8222"
							+ HexUtil.toHex(updateCurrentPackageNumber.length() / 2)
							+ updateCurrentPackageNumber;
					// packageSeq must be between 0 and packageCount - 1. A larger value makes this
					// size negative, and array creation throws NegativeArraySizeException.
					byte[] singlePackageData = new byte[Math.min(packageSize,
							firmwareData.length - packageSeq * packageSize)];
					System.arraycopy(firmwareData, packageSeq * packageSize,
							singlePackageData, 0, singlePackageData.length);
					String packageData = HexUtil.toHex(singlePackageData, byte[].class);
					data += "DF1C" + HexUtil.toHex(packageData.length() / 2)
							+ packageData;

					retryCount = 0;
					lastCommand = new ApduCommand(CommandCode.UPDATE_FIRMWARE,
							(byte) 0, (byte) 0, HexUtil.toBytes(data));
					link.send(lastCommand);
				}
			}

	protected final void startAudio() {
		// The work runs on a new thread, so the caller returns at once. Errors arrive through
		// paymentHandler, not as exceptions.
		new Thread(new Runnable() {
			public final void run() {
										if (link == null) {
											paymentHandler.reportError(ErrorCode.COMM_LINK_UNINITIALIZED, "");
										} else if (!paymentHandler.isReady()) {
											paymentHandler.notifyNotReady();
										} else {
											// With no delegate and audio not ready, audio is
											// prepared first. If it is still not ready, the
											// request is dropped without reporting an error.
											if (link.getAudioPath() == AudioPath.AUDIO && !link.audioReady && PaymentHandler.delegate == null) {
												link.prepareAudio();
												if (!link.audioReady && PaymentHandler.delegate == null) {
													return;
												}
											}

											// A delegate, when set, takes the request in place of
											// the link.
											if (PaymentHandler.delegate != null) {
												PaymentHandler.delegate.startAudio();
											} else {
									String startAudio = "";
									String command = "";
									command += "DF28"
											+ HexUtil.toHex(startAudio.length() / 2)
											+ startAudio;
				
											retryCount = 0;
											lastCommand = new ApduCommand(CommandCode.AUDIO_START,
													(byte) 0, (byte) 0, HexUtil.toBytes(command));
											link.send(lastCommand);
											}
									}
								}
			
			
		}).start();
	}

	protected final void requestAction() {
		new Thread(new Runnable() {
			public final void run() {
					if (link == null) {
						paymentHandler.reportError(
								ErrorCode.COMM_LINK_UNINITIALIZED, "");
					} else if (!paymentHandler.isReady()) {
						paymentHandler.notifyNotReady();
					} else {
						if (link.getAudioPath() == AudioPath.AUDIO
								&& !link.audioReady
								&& PaymentHandler.delegate == null) {
							link.prepareAudio();
							if (!link.audioReady
									&& PaymentHandler.delegate == null) {
								return;
							}
						}

						if (PaymentHandler.delegate != null) {
							PaymentHandler.delegate.requestAction();
						} else {
							// The requested command code goes inside a DF59 field of a
							// SET_PARAMETER command, not as the command itself. requestDisplay,
							// requestCancel, requestConfirm, requestSelect and cancelTransaction
							// use the same form.
							String actionRequest = HexUtil
									.toHex(CommandCode.CHECK_CARD);
							String command = "";
							command += "DF59"
									+ HexUtil.toHex(actionRequest.length() / 2)
									+ actionRequest;

							retryCount = 0;
							lastCommand = new ApduCommand(
									CommandCode.SET_PARAMETER, (byte) 0,
									(byte) 0, HexUtil.toBytes(command));
							link.send(lastCommand);
						}
					}
				}

		}).start();
	}

	protected final void requestDisplay() {
		new Thread(new Runnable() {
			public final void run() {
	if (link == null) {
												paymentHandler.reportError(
														ErrorCode.COMM_LINK_UNINITIALIZED, "");
										} else if (!paymentHandler.isReady()) {
												paymentHandler.notifyNotReady();
										} else {
									if (link.getAudioPath() == AudioPath.AUDIO
														&& !link.audioReady
														&& PaymentHandler.delegate == null) {
													link.prepareAudio();
													if (!link.audioReady
															&& PaymentHandler.delegate == null) {
														return;
													}
												}
												// This request has no delegate equivalent, so with a
												// delegate set it is reported as unsupported and
												// nothing is sent.
												if (PaymentHandler.delegate != null) {
													paymentHandler.reportError(
															ErrorCode.CMD_NOT_SUPPORT, "");
												} else {
													String cancelRequest = HexUtil
															.toHex(CommandCode.DISPLAY_REQUEST);
													String command = "";
													command += "DF59"
															+ HexUtil.toHex(cancelRequest
																	.length() / 2)
															+ cancelRequest;
								
													retryCount = 0;
													lastCommand = new ApduCommand(
															CommandCode.SET_PARAMETER,
															(byte) 0, (byte) 0,
															HexUtil.toBytes(command));
													link.send(lastCommand);
												}
											}
			}

		}).start();
	}

	protected final void requestCancel() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
								if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestCancel();
										} else {
											String cancelRequest = HexUtil
													.toHex(CommandCode.CANCEL_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(cancelRequest
															.length() / 2)
													+ cancelRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.toBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	protected final void requestConfirm() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
									if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestConfirm();
										} else {
											String confirmRequest = HexUtil
													.toHex(CommandCode.CONFIRM_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(confirmRequest
															.length() / 2)
													+ confirmRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.toBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	protected final void requestSelect() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
					if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											PaymentHandler.delegate.requestSelect();
										} else {
											String selectRequest = HexUtil
													.toHex(CommandCode.SELECT_REQUEST);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(selectRequest
															.length() / 2)
													+ selectRequest;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.toBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	protected final void checkCard(final Hashtable<String, Object> data) {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
					if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											// A null data table, or a checkCardMode that is not a
											// CardEntryMode, throws here. The catch turns either
											// into INPUT_INVALID.
											try {
												CardEntryMode checkCardMode = (CardEntryMode) data
														.get("checkCardMode");
												if (checkCardMode != null) {
													// The converted mode replaces the original in the
													// caller's own table before it is passed to the
													// delegate.
													data.put(
															"checkCardMode",
															ParamConverter.convert(
																	checkCardMode));
												}
												PaymentHandler.delegate.checkCard(data);
											} catch (Exception e) {
												paymentHandler.reportError(
														ErrorCode.INPUT_INVALID, "");
											}
										} else {
											// The audio path field always comes first. It is sent
											// even when data is null, which makes every other
											// field optional.
											String path = HexUtil.encodeTagged(
													CommandChannel.pathTags.get(
															link.getAudioPath()),
													"DF39");
									String command = "";
									command += path;

									// Fields are appended in a fixed order: mode, timeout, order
									// ID, random number, PIN key, data key, MAC key, amount. Each
									// one is sent only when its key is present.
									if (data != null) {
										try {
											Object checkCardMode = data
													.get("checkCardMode");
											if (checkCardMode != null) {
												String checkCardModeStr = HexUtil
														.encodeTagged(checkCardMode,
																"DF0E");
												// A value encodeTagged cannot encode ends the
												// request with INPUT_INVALID, and nothing is sent
												// for it. Every other field below follows the same
												// rule.
												if (checkCardModeStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += checkCardModeStr;
											}
											Object timeOut = data
													.get("checkCardTimeout");
											if (timeOut != null) {
												String timeOutData = HexUtil
														.encodeTagged(timeOut,
																"DF60");
												if (timeOutData == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += timeOutData;
											}
											Object orderId = data.get("orderID");
											if (orderId != null) {
												String orderIdStr = HexUtil
														.encodeTagged(orderId,
																"DF21");
												if (orderIdStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += orderIdStr;
											}
											Object randomNumber = data
													.get("randomNumber");
											if (randomNumber != null) {
												String randomNumberStr = HexUtil
														.encodeTagged(randomNumber,
																"CA");
												if (randomNumberStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += randomNumberStr;
											}
											Object encPinKey = data.get("encPinKey");
											if (encPinKey != null) {
												String encPinKeyStr = HexUtil
														.encodeTagged(encPinKey,
																"DF8254");
												if (encPinKeyStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encPinKeyStr;
											}
											Object encDataKey = data
													.get("encDataKey");
											if (encDataKey != null) {
												String encDataKeyStr = HexUtil
														.encodeTagged(encDataKey,
																"DF8255");
												if (encDataKeyStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encDataKeyStr;
											}
											Object encMacKey = data.get("encMacKey");
											if (encMacKey != null) {
												String encMacKeyStr = HexUtil
														.encodeTagged(encMacKey,
																"DF8256");
												if (encMacKeyStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += encMacKeyStr;
											}
											Object amount = data.get("amount");
											if (amount != null) {
												String amountStr = HexUtil
														.encodeTagged(amount, "9F02");
												if (amountStr == null) {
													paymentHandler
															.reportError(
																	ErrorCode.INPUT_INVALID,
																	"");
													return;
												}
												command += amountStr;
											}
										} catch (Exception e) {
											paymentHandler.reportError(
													ErrorCode.INPUT_INVALID, "");
											return;
										}
									}
									// This is cleared only once every field has been encoded and
									// the command is about to be sent.
									awaitingAmount = false;

									retryCount = 0;
									lastCommand = new ApduCommand(
											CommandCode.CHECK_CARD, (byte) 0,
											(byte) 0, HexUtil.toBytes(command));
									link.send(lastCommand);

								}
				}
			}

		}).start();
	}

	protected final void cancelTransaction() {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
									if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									if (PaymentHandler.delegate != null) {
											paymentHandler.reportError(
													ErrorCode.CMD_NOT_SUPPORT, "");
										} else {
											// A SET_AMOUNT code is placed in the DF59 field here.
											String cancelTransaction = HexUtil
													.toHex(CommandCode.SET_AMOUNT);
											String command = "";
											command += "DF59"
													+ HexUtil.toHex(cancelTransaction
															.length() / 2)
													+ cancelTransaction;

											retryCount = 0;
											lastCommand = new ApduCommand(
													CommandCode.SET_PARAMETER,
													(byte) 0, (byte) 0,
													HexUtil.toBytes(command));
											link.send(lastCommand);
										}
									}
			}

		}).start();
	}

	protected final void setAmount(final Hashtable<String, Object> data) {
		new Thread(new Runnable() {
			public final void run() {
									if (link == null) {
										paymentHandler.reportError(
												ErrorCode.COMM_LINK_UNINITIALIZED, "");
								} else if (!paymentHandler.isReady()) {
									paymentHandler.notifyNotReady();
								} else {
									if (link.getAudioPath() == AudioPath.AUDIO
												&& !link.audioReady
												&& PaymentHandler.delegate == null) {
											link.prepareAudio();
											if (!link.audioReady
													&& PaymentHandler.delegate == null) {
												return;
											}
										}
									// Amount entry has no delegate equivalent, so with a delegate
									// set it is reported as unsupported.
									if (PaymentHandler.delegate != null) {
											paymentHandler.reportError(
													ErrorCode.CMD_NOT_SUPPORT, "");
										} else {
											String command = "";
									String currencyCharactersStr;

									// Unlike checkCard, data is read without a null check or a try
									// block. A null table throws on this thread instead of being
									// reported as INPUT_INVALID.
									Object currencyCharacters = data
											.get("currencyCharacters");

									if (currencyCharacters != null) {
										currencyCharactersStr = HexUtil
												.encodeTagged(currencyCharacters,
														"DF32");
										if (currencyCharactersStr == null) {
											paymentHandler.reportError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += currencyCharactersStr;
										}
									}

									Object currencyCode = data
											.get("currencyCode");
									// currencyCode is the only required field. Without it the
									// request ends with INPUT_INVALID even when the other fields
									// are valid.
									if (currencyCode != null) {
										String currencyCodeStr = HexUtil
												.encodeTagged(currencyCode, "5F2A");
										if (currencyCodeStr == null) {
											paymentHandler.reportError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += currencyCodeStr;
										}
									} else {
										paymentHandler.reportError(
												ErrorCode.INPUT_INVALID, "");
										return;
									}

									Object setAmountTimeout = data
											.get("setAmountTimeout");
									if (setAmountTimeout != null) {
										String setAmountTimeoutStr = HexUtil
												.encodeTagged(setAmountTimeout,
														"DF65");
										if (setAmountTimeoutStr == null) {
											paymentHandler.reportError(
													ErrorCode.INPUT_INVALID, "");
											return;
										} else {

											command += setAmountTimeoutStr;
										}
									}

									// The order of the fields is DF32 when present, then 5F2A,
									// then DF65 when present.
									retryCount = 0;
									lastCommand = new ApduCommand(
											CommandCode.SET_AMOUNT, (byte) 0,
											(byte) 0, HexUtil.toBytes(command));
									link.send(lastCommand);

								}
				}
			}

		}).start();
	}
}
