package com.bbpos.bridge;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bridge.PaymentHandler.CardEntryMode;
import com.bbpos.bridge.PaymentHandler.CardType;
import com.bbpos.bridge.PaymentHandler.DisplayMessage;
import com.bbpos.bridge.PaymentHandler.ErrorCode;
import com.bbpos.bridge.PaymentHandler.PhoneEntryStatus;
import com.bbpos.bridge.PaymentHandler.PinEntrySource;
import com.bbpos.bridge.PaymentHandler.PinResult;
import com.bbpos.bridge.PaymentHandler.PrintStatus;
import com.bbpos.bridge.PaymentHandler.TagStatus;
import com.bbpos.bridge.PaymentHandler.TestItem;
import com.bbpos.bridge.PaymentHandler.TestResult;
import com.bbpos.bridge.PaymentHandler.TransactionOutcome;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

final class CommandSender {
	private static PaymentHandler callback;
	private static CommandChannel link;				// the link to send packet
	private static ApduCommand lastCommand;			// the packet lastly sent
	private static int pendingCommandId;

	private static boolean active = false;			// true while key exchange responses are collected into messageTable
	private static boolean awaitingAmount = false;  // when true, card results report only the PAN
	private static boolean deferralEnabled = false; // set when the deferral notice arrives and no deferred data is waiting
	private static String deferredData = "";		// the data sent when the deferral notice arrives

	private static int codeTable[];					// the keys under which key exchange responses are stored, by keyIndex
	private static String commandNames[];			// the key exchange commands
	private static int keyIndex;					// the index of the current key exchange step
	private static Hashtable<Integer, String> messageTable;	// the responses collected during key exchange
	protected static boolean authenticated = false;	// when true, device information goes to the OTA controller
	protected static String firmwareVersion = "";	// the firmware version of the device in use
	private static List<String> applicationList;	// the entries collected from list responses

	private void handleResponse(ApduCommand command, boolean paused) {
		List<TlvEntry> tlvList = TlvDecoder.decode(HexUtil.bytes2Hex(command.getData()));

		if ((tlvList==null&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_START)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_CONTINUE)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_FINISH)&&!Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_DONE))) { // response could not be decoded
			appendByte((byte) 12);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DEVICE_INFO)) {		// device information
			String productId = TlvDecoder.find(tlvList, "D3").value;
			String formatId = TlvDecoder.find(tlvList, "D4").value;
			String vendorId = TlvDecoder.find(tlvList, "DF25").value;
			String extraVersion = TlvDecoder.find(tlvList, "DF3A").value;
			String isMsrNotificationSupported = TlvDecoder.find(tlvList, "CD").value;
			String hardwareVersion = TlvDecoder.find(tlvList, "DF12").value;

			String extraBootInfo = TlvDecoder.find(tlvList, "D5").value;
			String bootloaderVersion = TlvDecoder.find(tlvList, "D6").value;
			String firmwareVersion = TlvDecoder.find(tlvList, "D7").value;
			String uid = TlvDecoder.find(tlvList, "D8").value;
			String rawBatteryLevel = TlvDecoder.find(tlvList, "D9").value;

			String batteryLevel = TlvDecoder.find(tlvList, "DF8239").value;
			String isCharging = TlvDecoder.find(tlvList, "DA").value;
			String isUsbConnected = TlvDecoder.find(tlvList, "DB").value;
			String pinKsn = TlvDecoder.find(tlvList, "DF05").value;
			String emvKsn = TlvDecoder.find(tlvList, "DF06").value;
			String trackKsn = TlvDecoder.find(tlvList, "DF07").value;
			String extraId = TlvDecoder.find(tlvList, "DF08").value;
			String csn = TlvDecoder.find(tlvList, "DF31").value;

			String tpk = TlvDecoder.find(tlvList, "DF0F").value;
			String tak = TlvDecoder.find(tlvList, "DF10").value;
			String aesSessionKey = TlvDecoder.find(tlvList, "DF11").value;
			String nfcSupport = TlvDecoder.find(tlvList, "DF3F").value;
			String trackSupport = TlvDecoder.find(tlvList, "DF40").value;
			String terminalSettingVersion = TlvDecoder.find(tlvList, "DF5E").value;
			String deviceSettingVersion = TlvDecoder.find(tlvList, "DF5D").value;
			productId = productId==null?"":productId;
			formatId = formatId==null?"":new String(HexUtil.hex2Bytes(formatId));
			vendorId = vendorId==null?"":vendorId;
			String track1Supported = trackSupport==null?"":""+trackSupport.substring(0, 2).equals("01");
			String track2Supported = trackSupport==null?"":""+trackSupport.substring(2, 4).equals("01");
			String track3Supported = trackSupport==null?"":""+trackSupport.substring(4, 6).equals("01");
			String nfcSupported = nfcSupport==null?"":""+nfcSupport.substring(0, 2).equals("01");

			String batteryPercentage = "";
			bootloaderVersion = bootloaderVersion==null?"":new String(HexUtil.hex2Bytes(bootloaderVersion));
			firmwareVersion = firmwareVersion==null?"":new String(HexUtil.hex2Bytes(firmwareVersion));
			isUsbConnected = isUsbConnected==null?"":""+isUsbConnected.substring(0, 2).equals("01");
			isCharging = isCharging==null?"":""+isCharging.substring(0, 2).equals("01");
			batteryLevel = batteryLevel==null?"":new String(HexUtil.hex2Bytes(batteryLevel));
			if (batteryLevel.equals("")) {
				batteryLevel = rawBatteryLevel==null?"":""+(Math.round((double)Integer.parseInt(rawBatteryLevel, 16)/47*69/5*3/4.096)/(double)1000);
			}
			hardwareVersion = hardwareVersion==null?"":new String(HexUtil.hex2Bytes(hardwareVersion));
			pinKsn = pinKsn==null?"":pinKsn;
			trackKsn = trackKsn==null?"":trackKsn;
			emvKsn = emvKsn==null?"":emvKsn;
			csn = csn==null?"":csn;
			uid = uid==null?"":uid;
			terminalSettingVersion = terminalSettingVersion==null?"":new String(HexUtil.hex2Bytes(terminalSettingVersion));
			deviceSettingVersion = deviceSettingVersion==null?"":new String(HexUtil.hex2Bytes(deviceSettingVersion));
			if (!batteryLevel.equals("")) {
				double batLevelDouble = Double.parseDouble(batteryLevel);
				int indexOfLevel = 0;
				for (int i=0; i<batteryVoltageLevels.length && batLevelDouble > batteryVoltageLevels[i]; i++) {
					indexOfLevel = i;
				}
				batteryPercentage = String.valueOf(indexOfLevel);
			}

			Hashtable<String, String> info = new Hashtable<String, String>();
			info.put("productID", productId);
			info.put("productId", productId);
			info.put("formatID", formatId);
			info.put("vendorID", vendorId);
			info.put("isSupportedTrack1", track1Supported);
			info.put("isSupportedTrack2", track2Supported);
			info.put("isSupportedTrack3", track3Supported);
			info.put("isSupportedNfc", nfcSupported);
			info.put("batteryPercentage", batteryPercentage);
			info.put("bootloaderVersion", bootloaderVersion);
			info.put("firmwareVersion", firmwareVersion);
			info.put("isUsbConnected", isUsbConnected);
			info.put("isCharging", isCharging);
			info.put("batteryLevel", batteryLevel);
			info.put("hardwareVersion", hardwareVersion);
			info.put("pinKsn", pinKsn);
			info.put("trackKsn", trackKsn);
			info.put("emvKsn", emvKsn);
			info.put("csn", csn);
			info.put("uid", uid);
			info.put("terminalSettingVersion", terminalSettingVersion);
			info.put("deviceSettingVersion", deviceSettingVersion);

			if (authenticated) {
				try {
					BBDeviceOTAController.getInstance(null, null).internalFunction2(info);
				} catch (Throwable t) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onReturnDeviceInfo(info);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DISCONNECT)) {		// device disconnection
			sendPacket(CommandCode.DISCONNECT_ACK, (byte) 0);

			if (!paused) {callback.onDisconnected();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DISPLAY_TEXT)) {		// text to display
			try {
				String keyCode = TlvDecoder.find(tlvList, "DF0D").value;
				DisplayMessage message;
				switch (Integer.parseInt(keyCode, 16)) {
				case 0x01: message = DisplayMessage.AMOUNT; break;
				case 0x02: message = DisplayMessage.AMOUNT_OK_OR_NOT; break;
				case 0x03: message = DisplayMessage.APPROVED; break;
				case 0x04: message = DisplayMessage.CALL_YOUR_BANK; break;
				case 0x05: message = DisplayMessage.CANCEL_OR_ENTER; break;
				case 0x06: message = DisplayMessage.CARD_ERROR; break;
				case 0x07: message = DisplayMessage.DECLINED; break;
				case 0x08:
					sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
					return;
				case 0x09:
					if (firmwareVersion.equals("010000")) {
						sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);
						return;
					}
					message = DisplayMessage.ENTER_PIN;
					break;
				case 0x0A: message = DisplayMessage.INCORRECT_PIN; break;
				case 0x0B: message = DisplayMessage.INSERT_CARD; break;
				case 0x0C: message = DisplayMessage.NOT_ACCEPTED; break;
				case 0x0D: message = DisplayMessage.PIN_OK; break;
				case 0x0E: message = DisplayMessage.PLEASE_WAIT; break;
				case 0x0F: message = DisplayMessage.PROCESSING_ERROR; break;
				case 0x10: message = DisplayMessage.REMOVE_CARD; break;
				case 0x11: message = DisplayMessage.USE_CHIP_READER; break;
				case 0x12: message = DisplayMessage.USE_MAG_STRIPE; break;
				case 0x13: message = DisplayMessage.TRY_AGAIN; break;
				case 0x14: message = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE; break;
				case 0x15: message = DisplayMessage.TRANSACTION_TERMINATED; break;
				case 0x16: message = DisplayMessage.TRY_ANOTHER_INTERFACE; break;
				case 0x17: message = DisplayMessage.ONLINE_REQUIRED; break;
				case 0x18: message = DisplayMessage.PROCESSING; break;
				case 0x19: message = DisplayMessage.WELCOME; break;
				case 0x1A: message = DisplayMessage.MULTIPLE_CARDS_DETECTED; break;
				case 0x1B: message = DisplayMessage.CAPK_LOADING_FAILED; break;
				case 0x1F: message = DisplayMessage.LAST_PIN_TRY; break;
				case 0x20: message = DisplayMessage.INSERT_OR_TAP_CARD; break;
				case 0x21: message = DisplayMessage.SELECT_ACCOUNT; break;
				case 0x22: message = DisplayMessage.APPROVED_PLEASE_SIGN; break;
				case 0x23: message = DisplayMessage.TAP_CARD_AGAIN; break;
				case 0x24: message = DisplayMessage.REMOVE_CARD; break;
				case 0x25: message = DisplayMessage.AUTHORISING; break;
				case 0x26: message = DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD; break;
				case 0x27: message = DisplayMessage.INSERT_OR_SWIPE_CARD; break;
				case 0x28: message = DisplayMessage.MULTIPLE_CARDS_DETECTED; break;
				default:
					sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 0);

				if (!paused) {callback.onRequestDisplayText(message);}
			} catch (Exception e) {
				sendPacket(CommandCode.DISPLAY_TEXT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.VALUE_NOTIFY)) {
			try {
				String status = TlvDecoder.find(tlvList, "DF8226").value;
				int rapduController = Integer.parseInt(status, 16);

				sendPacket(CommandCode.VALUE_NOTIFY_ACK, (byte) 0);

				if (!paused) {callback.onReturnValue(rapduController);}
			} catch (Exception e) {
				sendPacket(CommandCode.VALUE_NOTIFY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CHECK_CARD_RESPONSE)) {
			String startEmvSupported = TlvDecoder.find(tlvList, "DF35").value;
			String currentCardEntryMode = TlvDecoder.find(tlvList, "DF0E").value;

			if (startEmvSupported != null) {
				try {
					boolean isEmvSupported = false;
					switch (Integer.parseInt(startEmvSupported, 16)) {
					case 0x00: isEmvSupported = true; break;
					case 0x01: isEmvSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onCheckCardStatus(isEmvSupported);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else if (currentCardEntryMode != null) {
				try {
					CardEntryMode cardEntryMode = null;
					switch (Integer.parseInt(currentCardEntryMode, 16)) {
					case 0x01: cardEntryMode = CardEntryMode.SWIPE; break;
					case 0x02: cardEntryMode = CardEntryMode.INSERT; break;
					case 0x03: cardEntryMode = CardEntryMode.SWIPE_OR_INSERT; break;
					case 0x04: cardEntryMode = CardEntryMode.TAP; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onCardEntryMode(cardEntryMode);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_RESULT)) {		// card detection result
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String cardType = TlvDecoder.find(tlvList, "DF50").value;

			String trackFormat = TlvDecoder.find(tlvList, "CD").value;
			String partialTrack = TlvDecoder.find(tlvList, "C4").value;
			String cardNumber = TlvDecoder.find(tlvList, "DF03").value;

			String cardholderName = TlvDecoder.find(tlvList, "5F20").value;
			String serviceCode = TlvDecoder.find(tlvList, "5F30").value;
			String expiryDate = TlvDecoder.find(tlvList, "5F24").value;

			String track1Data = TlvDecoder.find(tlvList, "D0").value;			// length byte followed by encrypted track 1
			String track2Data = TlvDecoder.find(tlvList, "D1").value;			// length byte followed by encrypted track 2
			String track3Data = TlvDecoder.find(tlvList, "D2").value;			// length byte followed by encrypted track 3
			String rawTrackData = TlvDecoder.find(tlvList, "DF00").value;
			String rawTrackInfo = TlvDecoder.find(tlvList, "DF01").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;

			String formatData = TlvDecoder.find(tlvList, "DF41").value;
			String ksn = TlvDecoder.find(tlvList, "DF07").value;

			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			if (status != null) {
				try {
					boolean opSuccess = false;
					switch (Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default: sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12); return;
					}

					sendPacketWithData(CommandCode.CARD_RESULT_ACK, (byte) 0, HexUtil.hex2Bytes("DE0100"));

					if (!paused) {callback.onCheckCardStatus(opSuccess);}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
				}
			}
			else if (cardType != null) {
				try {
					CardType cardTypeEnum = null;
					Hashtable<String, String> decodeData = null;
					switch (Integer.parseInt(cardType, 16)) {
					case 0x00: cardTypeEnum = CardType.NO_CARD; break;
					case 0x01: cardTypeEnum = CardType.ICC; break;
					case 0x02: {
						cardTypeEnum = CardType.MCR;

						if (formatData != null) {
							CardDataParser cardDataParser = new CardDataParser(HexUtil.hex2Bytes(formatData));
							if (cardDataParser.crcError) {
								sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
								callback.onError(ErrorCode.CRC_ERROR, "");
								return;
							}
							decodeData = cardDataParser.getData();

							if (decodeData.get("formatID").equals("61")) {
								if (cardNumber==null || serviceCode==null) {
									sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
									return;
								}
								decodeData.put("maskedPAN", new String(HexUtil.hex2Bytes(cardNumber)));
								decodeData.put("serviceCode", serviceCode.substring(0, 3));
							}
							break;
						}

						if (partialTrack == null) {
							partialTrack = "";
						}
						partialTrack = partialTrack.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
						while (partialTrack.endsWith("X")) {
							partialTrack = partialTrack.substring(0, partialTrack.length()-1);
						}

						if (cardNumber == null) {
							cardNumber = "";
						}
						if (expiryDate == null) {
							expiryDate = "";
						}
						if (cardholderName == null) {
							cardholderName = "";
						}
						if (ksn == null) {
							ksn = "";
						}
						if (serviceCode == null) {
							serviceCode = "";
						}

						String track1Length = track1Data==null?"":""+Integer.parseInt(track1Data.substring(0, 2), 16);
						String track2Length = track2Data==null?"":""+Integer.parseInt(track2Data.substring(0, 2), 16);
						String track3Length = track3Data==null?"":""+Integer.parseInt(track3Data.substring(0, 2), 16);

						String encTrack1 = track1Data==null?"":track1Data.substring(2);
						String encTrack2 = track2Data==null?"":track2Data.substring(2);
						String encTrack3 = track3Data==null?"":track3Data.substring(2);

						String trackEncoding = "";
						if (trackFormat != null) {
							byte[] formatBytes = HexUtil.hex2Bytes(trackFormat);
							trackEncoding = ((formatBytes[1]>>3&0x01)==0x01)?"BCD":"ASCII";
						}

						if (randomNumber == null) {
							randomNumber = "";
						}

						decodeData = new Hashtable<String, String>();
						decodeData.put("formatID", "");
						decodeData.put("maskedPAN", partialTrack);
						decodeData.put("PAN", cardNumber);
						decodeData.put("expiryDate", expiryDate);
						decodeData.put("cardholderName", cardholderName);
						decodeData.put("ksn", ksn);
						decodeData.put("serviceCode", serviceCode);
						decodeData.put("track1Length", track1Length);
						decodeData.put("track2Length", track2Length);
						decodeData.put("track3Length", track3Length);
						decodeData.put("encTracks", "");
						decodeData.put("encTrack1", encTrack1);
						decodeData.put("encTrack2", encTrack2);
						decodeData.put("encTrack3", encTrack3);
						decodeData.put("partialTrack", "");
						decodeData.put("track1Status", "");
						decodeData.put("track2Status", "");
						decodeData.put("track3Status", "");
						decodeData.put("productType", "");
						decodeData.put("trackEncoding", trackEncoding);
						decodeData.put("finalMessage", "");
						decodeData.put("randomNumber", randomNumber);
						decodeData.put("encWorkingKey", "");
					} break;
					case 0x03: cardTypeEnum = CardType.TAP_CARD_DETECTED; break;
					case 0xF9: cardTypeEnum = CardType.KEY_ERROR; break;
					case 0xFA: {
						String errorMessage = HexUtil.decodeText(errorData);

						sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);
						callback.onError(ErrorCode.INPUT_INVALID, errorMessage);
						return;
					}
					case 0xFC: cardTypeEnum = CardType.MAG_HEAD_FAIL; break;
					case 0xFE: cardTypeEnum = CardType.BAD_SWIPE; break;
					case 0xFF: cardTypeEnum = CardType.NOT_ICC; break;
					default:
						sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 0);

					if (awaitingAmount) {
						awaitingAmount = false;

						String pan = "";
						if (cardTypeEnum == CardType.MCR) {
							pan = decodeData.get("PAN");
							String maskedPan = decodeData.get("maskedPAN");
							if (pan==null || pan.equals("")) {
								pan = (maskedPan==null || maskedPan.equals(""))?"":maskedPan;
							}
						}
						if (!paused) {callback.onReturnCardPan(cardTypeEnum, pan);}
					}
					else {
						if (!paused) {callback.onReturnCardResult(cardTypeEnum, decodeData);}
					}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.CARD_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_MODE_NOTIFY)) {
			String currentCardEntryMode = TlvDecoder.find(tlvList, "DF0E").value;

			if (currentCardEntryMode != null) {
				try {
					CardEntryMode cardEntryMode = null;
					switch (Integer.parseInt(currentCardEntryMode, 16)) {
					case 0x01: cardEntryMode = CardEntryMode.SWIPE; break;
					case 0x02: cardEntryMode = CardEntryMode.INSERT; break;
					case 0x03: cardEntryMode = CardEntryMode.SWIPE_OR_INSERT; break;
					case 0x04: cardEntryMode = CardEntryMode.TAP; break;
					default:
						sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 0);

					if (!paused) {callback.onCardEntryMode(cardEntryMode);}
				} catch (Exception e) {
					sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.CARD_MODE_NOTIFY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_ENTRY_RESPONSE)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String isExist = TlvDecoder.find(tlvList, "DF8205").value;

			if (status != null) {
				try {
					boolean opSuccess = false;
					switch (Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (opSuccess) {
						Hashtable<String, String> pinData = new Hashtable<String, String>();
						callback.onReturnPinResult(PinResult.CANCEL, pinData);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else if (cardTrialData != null) {
				try {
					boolean isPinSupported = false;
					switch (Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isPinSupported = true; break;
					case 0x01: isPinSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isPinSupported == false) {
						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
					else {
						if (!paused) {
							PinEntrySource pinEntrySource = PinEntrySource.KEYPAD;
							if (isExist != null) {
								switch (Integer.parseInt(isExist, 16)) {
								case 0x00: pinEntrySource = PinEntrySource.PHONE; break;
								}
							}

							callback.onRequestPinEntry(pinEntrySource);
						}
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_RESULT)) {		// pin entry result
			String encryptionType = TlvDecoder.find(tlvList, "DF51").value;

			String pinTextField = TlvDecoder.find(tlvList, "CE").value;

			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;

			if (encryptionType == null) {
				sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
			}
			else {
				try {
					PinResult pinResult = null;
					switch(Integer.parseInt(encryptionType, 16)) {
					case 0x00: pinResult = PinResult.ENTERED; break;
					case 0x01: pinResult = PinResult.CANCEL; break;
					case 0x02: pinResult = PinResult.TIMEOUT; break;
					case 0x03: pinResult = PinResult.KEY_ERROR; break;
					case 0x04: pinResult = PinResult.BYPASS; break;
					case 0x05: pinResult = PinResult.WRONG_PIN_LENGTH; break;
					case 0x06: pinResult = PinResult.INCORRECT_PIN; break;
					default:
						sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
						return;
					}

					if (pinTextField == null) pinTextField = "";
					if (ksn == null) ksn = "";
					if (randomNumber == null) randomNumber = "";
					if (encWorkingKey == null) encWorkingKey = "";

					Hashtable<String, String> pinData = new Hashtable<String, String>();
					pinData.put("epb", pinTextField);
					pinData.put("ksn", ksn);
					pinData.put("randomNumber", randomNumber);
					pinData.put("encWorkingKey", encWorkingKey);

					sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 0);

					if (!paused) {
						callback.onReturnPinResult(pinResult, pinData);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.PIN_RESULT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_RESULT_EXT)) {
			String encryptionType = TlvDecoder.find(tlvList, "DF51").value;

			String pinTextField = TlvDecoder.find(tlvList, "CE").value;

			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;

			if (encryptionType == null) {
				sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12);
			}
			else {
				try {
					PinResult pinResult = null;
					switch(Integer.parseInt(encryptionType, 16)) {
					case 0x00: pinResult = PinResult.ENTERED; break;
					case 0x01: pinResult = PinResult.CANCEL; break;
					case 0x02: pinResult = PinResult.TIMEOUT; break;
					case 0x03: pinResult = PinResult.KEY_ERROR; break;
					case 0x04: pinResult = PinResult.BYPASS; break;
					case 0x05: pinResult = PinResult.WRONG_PIN_LENGTH; break;
					case 0x06: pinResult = PinResult.INCORRECT_PIN; break;
					default: sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12); return;
					}

					if (pinTextField == null) pinTextField = "";
					if (ksn == null) ksn = "";
					if (randomNumber == null) randomNumber = "";
					if (encWorkingKey == null) encWorkingKey = "";

					Hashtable<String, String> pinData = new Hashtable<String, String>();
					pinData.put("epb", pinTextField);
					pinData.put("ksn", ksn);
					pinData.put("randomNumber", randomNumber);
					pinData.put("encWorkingKey", encWorkingKey);

					sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 0);

					if (!paused) {callback.onReturnPinResult(pinResult, pinData);}
				} catch (Exception e) {
					sendPacket(CommandCode.PIN_RESULT_EXT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENCRYPT_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String isExist = TlvDecoder.find(tlvList, "DF1F").value;
			String selection = TlvDecoder.find(tlvList, "DF06").value;

			try {
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: break;
				case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
				default: callback.onError(ErrorCode.UNKNOWN, ""); break;
				}
			} catch (Exception e) {
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENCRYPT_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String encData = TlvDecoder.find(tlvList, "DF1F").value;

			String ksn = TlvDecoder.find(tlvList, "DF06").value;
			String mac = TlvDecoder.find(tlvList, "DF0B").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;

			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			try {
				boolean isPinSupported = false;
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isPinSupported = true; break;
				case 0x01: isPinSupported = false; break;
				default:
					sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 12);
					return;
				}

				Hashtable<String, String> pinEntryData = new Hashtable<String, String>();
				if (isPinSupported == true) {
					if (encData != null) {
						pinEntryData.put("encData", encData);
					}
					if (ksn != null) {
						pinEntryData.put("ksn", ksn);
					}
					if (mac != null) {
						pinEntryData.put("mac", mac);
					}
					if (randomNumber != null) {
						pinEntryData.put("randomNumber", randomNumber);
					}
				}

				if (errorData != null) {
					pinEntryData.put("errorMessage", HexUtil.decodeText(errorData));
				}

				sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 0);

				if (!paused) {callback.onReturnEncryptResult(isPinSupported, pinEntryData);}
			} catch (Exception e) {
				sendPacket(CommandCode.ENCRYPT_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.EVENT_NOTIFY)) {
			sendPacket(CommandCode.EVENT_NOTIFY_ACK, (byte) 0);

			if (!paused) {callback.onEventNotify();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SILENT_REPORT)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.INPUT_CHECK_RESPONSE)) {
			String isFormatGoodArrived = TlvDecoder.find(tlvList, "DE").value;
			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			if (isFormatGoodArrived != null) {
				try {
					boolean isFormatGood = false;
					switch(Integer.parseInt(isFormatGoodArrived, 16)) {
					case 0x00: isFormatGood = true; break;
					case 0x01: isFormatGood = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isFormatGood == false) {
						String errorMessage = HexUtil.decodeText(errorData);
						callback.onError(ErrorCode.INPUT_INVALID, errorMessage);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.DEFERRAL_NOTIFY)) {	// sends the deferred data if any is waiting
			sendPacket(CommandCode.DEFERRAL_NOTIFY_ACK, (byte) 0);

			if (!deferredData.equals("")) {
				pendingCommandId = 0;
				lastCommand = new ApduCommand(CommandCode.DEFERRED_DATA, (byte)0x00, (byte)0x00, HexUtil.hex2Bytes(deferredData));
				deferredData = "";
				link.send(lastCommand);
			}
			else {
				deferralEnabled = true;
				if (!paused) {callback.onReadyForData();}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.COMMAND_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isDumpSupported = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isDumpSupported = true; break;
					case 0x01: isDumpSupported = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isDumpSupported == false) {
						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.NAME_LIST)) {		// list of names separated by zero bytes
			String bluetoothDeviceName = TlvDecoder.find(tlvList, "DF27").value;
			String scanFinished = TlvDecoder.find(tlvList, "DF3E").value;

			if ((bluetoothDeviceName == null) || (scanFinished == null)) {
				sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12);
			}
			else {
				byte[] bluetoothDeviceNameBytes = HexUtil.hex2Bytes(bluetoothDeviceName);

				List<String> bluetoothDeviceNameList = new ArrayList<String>();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for (int i=0; i<bluetoothDeviceNameBytes.length; i++) {
					if (bluetoothDeviceNameBytes[i] != (byte)0x00) {
						baos.write(bluetoothDeviceNameBytes[i]);
					}
					else { // 0
						if (baos.size() > 0) {
							bluetoothDeviceNameList.add(new String(baos.toByteArray()));
							baos.reset();
						}
					}
				}

				if (bluetoothDeviceNameList.size() == 0) {
					sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12); return;
				}

				boolean isScanningFinished = false;
				try {
					switch (Integer.parseInt(scanFinished, 16)) {
					case 0x00: isScanningFinished = false; break;
					case 0x01: isScanningFinished = true; break;
					default: sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12); return;
					}
				} catch (Exception e) {
					sendPacket(CommandCode.NAME_LIST_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.NAME_LIST_ACK, (byte) 0);

				if (!paused) {callback.onReturnNameList(bluetoothDeviceNameList, isScanningFinished);}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.NAME_LIST_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_SOURCE_NOTIFY)) {
			String pinEntrySource = TlvDecoder.find(tlvList, "DF8205").value;

			sendPacket(CommandCode.PIN_SOURCE_NOTIFY_ACK, (byte) 0);

			if (!paused) {
				PinEntrySource pinEntrySourceEnum = PinEntrySource.PHONE;
				if (pinEntrySource != null) {
					switch (Integer.parseInt(pinEntrySource, 16)) {
					case 0x00: pinEntrySourceEnum = PinEntrySource.PHONE; break;
					default: pinEntrySourceEnum = PinEntrySource.KEYPAD; break;
					}
				}

				callback.onRequestPinEntry(pinEntrySourceEnum);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_SOURCE_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATUS_REPORT)) {
			String status = TlvDecoder.find(tlvList, "DF3B").value;
			String errorMessage = TlvDecoder.find(tlvList, "DF3C").value;
			String batteryStatus = TlvDecoder.find(tlvList, "DF3D").value;

			if (status != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				if (!paused) {callback.onReportStatus(status);}
				else {
					if (Arrays.equals(lastCommand.getCommandId(), CommandCode.STATUS_QUERY)) {
						appendByte((byte)0x00);
					}
				}
			}
			else if (errorMessage != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				if (!paused) {callback.onReportError(errorMessage);}
			}
			else if (batteryStatus != null) {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 0);

				if (!paused) {callback.onReportNotice(batteryStatus);}
			}
			else {
				sendPacket(CommandCode.STATUS_REPORT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATUS_QUERY_RESPONSE)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSACTION_RESULT)) {	// the result of EMV transaction
			String transactionStatus = TlvDecoder.find(tlvList, "DF2A").value;
			String amount = TlvDecoder.find(tlvList, "9F04").value;

			if (transactionStatus != null) {
				try {
					TransactionOutcome transactionStatusEnum = null;
					switch(Integer.parseInt(transactionStatus, 16)) {
					case 0x00: transactionStatusEnum = TransactionOutcome.APPROVED; break;
					case 0x01: transactionStatusEnum = TransactionOutcome.TERMINATED; break;
					case 0x02: transactionStatusEnum = TransactionOutcome.DECLINED; break;
					case 0x03: transactionStatusEnum = TransactionOutcome.CANCEL; break;
					case 0x04: transactionStatusEnum = TransactionOutcome.CAPK_FAIL; break;
					case 0x05: transactionStatusEnum = TransactionOutcome.NOT_ICC; break;
					case 0x06: transactionStatusEnum = TransactionOutcome.CARD_BLOCKED; break;
					case 0x07: transactionStatusEnum = TransactionOutcome.DEVICE_ERROR; break;
					case 0x08: transactionStatusEnum = TransactionOutcome.CARD_NOT_SUPPORTED; break;
					case 0x09: transactionStatusEnum = TransactionOutcome.MISSING_MANDATORY_DATA; break;
					case 0x0A: transactionStatusEnum = TransactionOutcome.NO_EMV_APPS; break;
					case 0x0B: transactionStatusEnum = TransactionOutcome.INVALID_ICC_DATA; break;
					case 0x0C: transactionStatusEnum = TransactionOutcome.CONDITION_NOT_SATISFIED; break;
					case 0x0D: transactionStatusEnum = TransactionOutcome.APPLICATION_BLOCKED; break;
					case 0x0E: transactionStatusEnum = TransactionOutcome.NOT_ACCEPTED; break;
					case 0x14: transactionStatusEnum = TransactionOutcome.ICC_CARD_REMOVED; break;
					default:
						sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 0);

					if (!paused) {callback.onTransactionResult(transactionStatusEnum);}
				} catch (Exception e) {
					sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.TRANSACTION_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_NOTIFY)) {
			sendPacket(CommandCode.CARD_NOTIFY_ACK, (byte) 0);

			if (!paused) {callback.onCardNotify();}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CARD_NOTIFY_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MSR_REQUEST_RESPONSE)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					case 0x00:
						if (awaitingAmount) {
							callback.onReturnPan("");
						}
						else {
							callback.onReturnMsrData(false, "");
						}
						break;
					case 0x01: break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MSR_DATA)) {	// the report of MSR data
			String unencryptedPartialMagStripeTrackData = TlvDecoder.find(tlvList, "DF46").value;

			sendPacket(CommandCode.MSR_DATA_ACK, (byte) 0);

			if (unencryptedPartialMagStripeTrackData != null && unencryptedPartialMagStripeTrackData.length() > 0) {
				if (awaitingAmount) {
					try {
						Hashtable<String, String> tlvData = PaymentHandler.parseTlv(unencryptedPartialMagStripeTrackData);
						String accountNumber = tlvData.get("5A");
						if (accountNumber==null) {
							accountNumber = tlvData.get("C4");
						}
						if (accountNumber == null) {
							accountNumber = "";
						}
						accountNumber = accountNumber.replaceAll("f", "X");
						accountNumber = accountNumber.replaceAll("F", "X");
						while (accountNumber.endsWith("X")) {
							accountNumber = accountNumber.substring(0, accountNumber.length()-1);
						}

						if (!paused) {callback.onReturnPan(accountNumber);}
					} catch (Exception e) {
						if (!paused) {callback.onReturnPan("");}
					}
				}
				else {
					if (!paused) {callback.onReturnMsrData(true, unencryptedPartialMagStripeTrackData);}
				}
			}
			else {
				if (awaitingAmount) {
					if (!paused) {callback.onReturnPan("");}
				}
				else {
					if (!paused) {callback.onReturnMsrData(false, (String)null);}
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.RAW_DATA_REPORT)) {	// passes the whole payload on as hex
			sendPacket(CommandCode.RAW_DATA_REPORT_ACK, (byte) 0);

			if (!paused) {callback.onReturnRawData(HexUtil.bytes2Hex(command.getData()));}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.RAW_DATA_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.KSN_INFO)) {
			String pinKsn = TlvDecoder.find(tlvList, "DF05").value;
			String trackKsn = TlvDecoder.find(tlvList, "DF06").value;
			String emvKsn = TlvDecoder.find(tlvList, "DF07").value;
			String uid = TlvDecoder.find(tlvList, "D8").value;
			String csn = TlvDecoder.find(tlvList, "DF31").value;	// could be null

			if (pinKsn==null || trackKsn==null || emvKsn==null || uid==null) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else {
				csn = csn==null?"":csn;

				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("pinKsn", pinKsn);
				info.put("emvKsn", emvKsn);
				info.put("trackKsn", trackKsn);
				info.put("uid", uid);
				info.put("csn", csn);
				callback.onReturnKsn(info);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ATR_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DE").value;
			String atr = TlvDecoder.find(tlvList, "DF13").value;
			String atrLength = TlvDecoder.find(tlvList, "DF42").value;

			String ksn = TlvDecoder.find(tlvList, "DF06").value;

			try {
				boolean isTransOk = false;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: isTransOk = true; break;
				case 0x01: isTransOk = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				atr = atr==null?"":atr;
				atrLength = atrLength==null?"0":atrLength;
				ksn = ksn==null?"":ksn;

				Hashtable tlvs = new Hashtable<String, String>();
				tlvs.put("atr", atr);
				tlvs.put("atrLength", ""+Integer.parseInt(atrLength, 16));
				tlvs.put("ksn", ksn);
				callback.onReturnAtr(isTransOk, tlvs);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.POWER_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			try {
				boolean isResponseValid = false;
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isResponseValid = true; break;
				case 0x01: isResponseValid = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				callback.onPowerResult(isResponseValid);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.APDU_RESPONSE)) {	// the callback of APDU response
			String transactionStatus = TlvDecoder.find(tlvList, "DE").value;
			String apduResponseLength = TlvDecoder.find(tlvList, "DF43").value;
			String apduResponse = TlvDecoder.find(tlvList, "DF15").value;

			try {
				boolean isTransOk = false;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: isTransOk = true; break;
				case 0x01: isTransOk = false; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				Hashtable<String, String> tlvs = null;
				if (isTransOk) {
					if (apduResponse == null) {
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					tlvs = new Hashtable<String, String>();
					tlvs.put("apdu", apduResponse);
					if (apduResponseLength != null) {
						tlvs.put("apduLength", String.valueOf(Integer.parseInt(apduResponseLength, 16)));
					}
				}

				callback.onReturnApdu(isTransOk, tlvs);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_READ_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DF54").value;

			try {
				TagStatus tagStatusEnum = null;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: tagStatusEnum = TagStatus.SUCCESS; break;
				case 0x01: tagStatusEnum = TagStatus.TAG_NOT_FOUND; break;
				case 0x02: tagStatusEnum = TagStatus.TAG_INCORRECT; break;
				case 0x03: tagStatusEnum = TagStatus.BOOTLOADER_NOT_SUPPORT; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				String tlv = "";
				if (tagStatusEnum == TagStatus.SUCCESS) {
					for (int i=0; i<tlvList.size(); i++) {
						TlvEntry entry = tlvList.get(i);
						if (!entry.tag.equalsIgnoreCase("DF54")) {
							tlv += entry.tag;
							tlv += entry.length;
							tlv += entry.value;
						}
					}
					if (tlv.equals("")) {
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				}

				callback.onReadTagResult(tagStatusEnum, tlv);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_WRITE_RESPONSE)) {
			String transactionStatus = TlvDecoder.find(tlvList, "DF55").value;

			try {
				TagStatus tagStatusEnum = null;
				switch(Integer.parseInt(transactionStatus, 16)) {
				case 0x00: tagStatusEnum = TagStatus.SUCCESS; break;
				case 0x01: tagStatusEnum = TagStatus.TAG_NOT_FOUND; break;
				case 0x02: tagStatusEnum = TagStatus.LENGTH_INCORRECT; break;
				case 0x03: tagStatusEnum = TagStatus.TLV_INCORRECT; break;
				case 0x04: tagStatusEnum = TagStatus.BOOTLOADER_NOT_SUPPORT; break;
				default:
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}

				callback.onWriteTagResult(tagStatusEnum);
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PIN_BLOCK_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String encryptedPassword = TlvDecoder.find(tlvList, "CE").value;
			String ksn = TlvDecoder.find(tlvList, "DF05").value;
			String randomNumber = TlvDecoder.find(tlvList, "CA").value;
			String encWorkingKey = TlvDecoder.find(tlvList, "DF5C").value;
			String errorData = TlvDecoder.find(tlvList, "DF822D").value;

			if (cardTrialData != null) {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01:
						Hashtable<String, String> password = new Hashtable<String, String>();
						if (errorData != null) {
							password.put("errorMessage", HexUtil.decodeText(errorData));
						}
						callback.onReturnPinBlock(password);
						return;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
					return;
				}
			}

			encryptedPassword = (encryptedPassword==null)?"":encryptedPassword;
			ksn = (ksn==null)?"":ksn;
			randomNumber = (randomNumber==null)?"":randomNumber;
			encWorkingKey = (encWorkingKey==null)?"":encWorkingKey;

			Hashtable<String, String> password = new Hashtable<String, String>();
			password.put("epb", encryptedPassword);
			password.put("ksn", ksn);
			password.put("randomNumber", randomNumber);
			password.put("encWorkingKey", encWorkingKey);

			if (errorData != null) {
				password.put("errorMessage", HexUtil.decodeText(errorData));
			}

			callback.onReturnPinBlock(password);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.CHALLENGE_RESPONSE)) {	// valid only when each byte equals its own index
			String signature = TlvDecoder.find(tlvList, "DF45").value;
			if (signature == null) { // missing signature
				SessionControl.onChallengeChecked(false);
				return;
			}

			byte[] byteArray = HexUtil.hex2Bytes(signature);
			for (int i=0; i<byteArray.length; i++) {
				if ((byteArray[i]&0xFF) != (i&0xFF)) {
					SessionControl.onChallengeChecked(false);
					return;
				}
			}

			SessionControl.onChallengeChecked(true);
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SESSION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			try {
				boolean deviceIsClosed = false;
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: deviceIsClosed = true; break;
				case 0x01: deviceIsClosed = false; break;
				default:
					sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 0);

				if (!paused) {callback.onSessionResult(deviceIsClosed);}
			} catch (Exception e) {
				sendPacket(CommandCode.SESSION_RESPONSE_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TOGGLE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String status = TlvDecoder.find(tlvList, "DF35").value;

			try {
				if (status != null) {
					boolean opSuccess = false;
					switch(Integer.parseInt(status, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onToggleResult(opSuccess);
				} else if (cardTrialData != null) {
					boolean opSuccess = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: opSuccess = true; break;
					case 0x01: opSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onToggleAck(opSuccess);
				} else {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.AMOUNT_RESULT)) {
			String amount = TlvDecoder.find(tlvList, "9F02").value;
			String otherAmount = TlvDecoder.find(tlvList, "9F03").value;
			String currencyCodeTlv = TlvDecoder.find(tlvList, "5F2A").value;
			String decimalPointFlag = TlvDecoder.find(tlvList, "5F36").value;
			String transactionType = TlvDecoder.find(tlvList, "9C").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DF53").value;

			if (cardTrialData == null) {
				sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
			} else {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00:
						if (amount==null || currencyCodeTlv==null || decimalPointFlag==null) { // invalid response
							sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
							return;
						}

						int decimalPointPosition = Integer.parseInt(decimalPointFlag, 16);	// number of digits after the decimal point
						if (decimalPointPosition > 0) {
							amount = amount.substring(0, amount.length()-decimalPointPosition) + "." + amount.substring(amount.length()-decimalPointPosition);
						}
						while (amount.startsWith("0") && !amount.startsWith("0.")) { amount = amount.substring(1); }

						Hashtable<String, String> amountData = new Hashtable<String, String>();
						amountData.put("amount", amount);
						amountData.put("currencyCode", currencyCodeTlv);

						sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onReturnAmount(amountData);}
						break;
					case 0x01:
						sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onToggleResult(true);}
						break;
					case 0x02: sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 0); break;
					default: sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12); break;
					}
				} catch (Exception e) {
					sendPacket(CommandCode.AMOUNT_RESULT_ACK, (byte) 12);
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PHONE_ENTRY_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String status = TlvDecoder.find(tlvList, "DF35").value;

			try {
				if (status != null) {
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onPhoneEntryResult(PhoneEntryStatus.CANCEL, ""); break;
					case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} else if (cardTrialData != null) {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: callback.onError(ErrorCode.CMD_NOT_AVAILABLE, ""); break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} else {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			} catch (Exception e) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PHONE_ENTRY_RESULT)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;
			String cardTrialData = TlvDecoder.find(tlvList, "DF56").value;
			String pinTextField = TlvDecoder.find(tlvList, "DF2D").value;

			try {
				if (status != null) {
					switch(Integer.parseInt(status, 16)) {
					case 0x00:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

						if (!paused) {callback.onPhoneEntryResult(PhoneEntryStatus.CANCEL, "");}
						break;
					case 0x01:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

						callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						break;
					default:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
						break;
					}
				} else if (cardTrialData != null) {
					PhoneEntryStatus statusEnum = null;
					switch (Integer.parseInt(cardTrialData, 16)) {
					case 0x00: {
						if (pinTextField == null) {
							sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
							return;
						}
						// each byte is written out as a decimal number
						byte[] accountBytes = HexUtil.hex2Bytes(pinTextField);
						pinTextField = "";
						for (int i=0; i<accountBytes.length; i++) {
							pinTextField += accountBytes[i];
						}
						statusEnum = PhoneEntryStatus.ENTERED;
						break;
					}
					case 0x01: statusEnum = PhoneEntryStatus.TIMEOUT; break;
					case 0x02: statusEnum = PhoneEntryStatus.WRONG_LENGTH; break;
					case 0x03: statusEnum = PhoneEntryStatus.CANCEL; break;
					case 0x04: statusEnum = PhoneEntryStatus.BYPASS; break;
					default:
						sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
						return;
					}

					if (pinTextField == null) {
						pinTextField = "";
					}

					sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 0);

					if (!paused) {callback.onPhoneEntryResult(statusEnum, pinTextField);}
				} else {
					sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
				}
			} catch (Exception e) {
				sendPacket(CommandCode.PHONE_ENTRY_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.COMMAND_STATUS)) {	// result of an earlier command, named in DF59
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String trialID = TlvDecoder.find(tlvList, "DF59").value;

			if (cardTrialData==null || trialID==null || trialID.length()!=4) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else {
				try {
					byte[] trialIDBytes = HexUtil.hex2Bytes(trialID);

					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00:
						if (Arrays.equals(trialIDBytes, CommandCode.CHECK_CARD_COMMAND)) {
							callback.onCheckCardStatus(true);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.INPUT_COMMAND)) {
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_COMMAND)) {
							callback.onReturnPinResult(PinResult.CANCEL, null);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.NAME_LIST_COMMAND)) {
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.DEFERRED_DATA)){
							// nothing to report
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.TOGGLE_COMMAND)){
							callback.onToggleResult(true);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_ENTRY_COMMAND)){
							callback.onReturnPinResult(PinResult.CANCEL, null);
						}
						else {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					case 0x01:
						if (Arrays.equals(trialIDBytes, CommandCode.CHECK_CARD_COMMAND)) {
							callback.onCheckCardStatus(false);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.INPUT_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.NAME_LIST_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.DEFERRED_DATA)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.TOGGLE_COMMAND)) {
							callback.onToggleResult(false);
						}
						else if (Arrays.equals(trialIDBytes, CommandCode.PIN_ENTRY_COMMAND)) {
							callback.onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
						break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.KEY_EXCHANGE_RESPONSE)) {
			String response = TlvDecoder.find(tlvList, "DF2C").value;
			String statusData = TlvDecoder.find(tlvList, "DF2E").value;

			if (response == null) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
			else if (!active) {
				callback.onReturnKeyExchangeData(response);
			}
			else {
				if (keyIndex < commandNames.length) {
					messageTable.put(codeTable[keyIndex], response);
					if (++keyIndex < commandNames.length) {
						sendNextKeyPart();
					}
				}
				if (keyIndex >= commandNames.length) {
					messageTable.put(codeTable[keyIndex-1], response);
					if (!response.endsWith("9000")) {
						callback.onKeyExchangeResult(messageTable);
					}
					else {
						completeKeyExchange();
					}
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.FIRMWARE_RESPONSE)) {
			String returnContent = HexUtil.bytes2Hex(command.getData());

			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(false, returnContent);
			} catch (Throwable t) {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PRINT_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF52").value;

			if (status != null) {
				PrintStatus printStatus = null;
				switch (Integer.parseInt(status,16)) {
				case 0x00: printStatus = PrintStatus.SUCCESS; break;
				case 0x01: printStatus = PrintStatus.NO_PAPER; break;
				case 0x02: printStatus = PrintStatus.WRONG_CMD; break;
				case 0x03: printStatus = PrintStatus.OVERHEAT; break;
				case 0x04: printStatus = PrintStatus.PRINTER_ERROR; break;
				default: return;
				}

				if ((!paused) && printStatus!=PrintStatus.SUCCESS) {
					callback.onPrintResult(printStatus);
					callback.onPrintEnd();
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.UPDATE_PROGRESS)) {
			String mode = TlvDecoder.find(tlvList, "DF1A").value;
			String result = TlvDecoder.find(tlvList, "DF1B").value;
			String lastIndexString = TlvDecoder.find(tlvList, "DF8222").value;
			if (lastIndexString != null) {
				int lastIndex = Integer.parseInt(lastIndexString);
				if (lastIndex != 0) {
					sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 0);
					sendFirmwareBlock(lastIndex);
					return;
				}
			}

			if ((mode == null) || (result == null)) {
				sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 12);
			} else {
				boolean passedVerifying = true;
				if (mode.equalsIgnoreCase("00")) {
					passedVerifying = false;
				}
				int result2 = Integer.parseInt(result, 16);
				sendPacket(CommandCode.UPDATE_PROGRESS_ACK, (byte) 0);
				if (!paused) {callback.onUpdateProgress(result2-1, passedVerifying);}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.UPDATE_STATUS)) {
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PRINT_RESULT)) {
			String status = TlvDecoder.find(tlvList, "DF52").value;

			if (status != null) {
				PrintStatus printStatus = null;
				switch (Integer.parseInt(status,16)) {
				case 0x00: printStatus = PrintStatus.SUCCESS; break;
				case 0x01: printStatus = PrintStatus.NO_PAPER; break;
				case 0x02: printStatus = PrintStatus.WRONG_CMD; break;
				case 0x03: printStatus = PrintStatus.OVERHEAT; break;
				case 0x04: printStatus = PrintStatus.PRINTER_ERROR; break;
				default: sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 12); return;
				}

				sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 0);

				if (!paused) {
					callback.onPrintResult(printStatus);
					callback.onPrintEnd();
				}
			}
			else {
				sendPacket(CommandCode.PRINT_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SWITCH_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DF8216").value;

			if (cardTrialData != null) {
				boolean isInAppSpeakerOn = false;
				switch(Integer.parseInt(cardTrialData, 16)) {
				case 0x00: isInAppSpeakerOn = true; break;
				case 0x01: isInAppSpeakerOn = false; break;
				default:
					sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 12);
					return;
				}

				sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 0);

				if (!paused) {
					if (isInAppSpeakerOn) {
						callback.onSwitchOn();
					}
					else {
						callback.onSwitchOff();
					}
				}
			}
			else {

				sendPacket(CommandCode.SWITCH_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PLUG_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onPlugResult(false, ""); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) { callback.onError(ErrorCode.UNKNOWN, ""); }
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PLUG_RESULT)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String atr = TlvDecoder.find(tlvList, "DF7E").value;

			if (cardTrialData != null) {
				try {
					boolean isAccIn = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isAccIn = true; break;
					case 0x01: isAccIn = false; break;
					default:
						sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 0);

					if (atr == null) {
						atr = "";
					}

					if (!paused) {callback.onPlugResult(isAccIn, atr);}
				} catch (Exception e) {
					sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.PLUG_RESULT_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.LIST_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onReturnList((String[])null); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.LIST_ENTRY)) {	// entries are collected until an empty one arrives
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String str = TlvDecoder.find(tlvList, "DF7F").value;

			if (cardTrialData != null) {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: break;
					default:
						sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 0);

					if (str == null) {
						str = "";
					}

					if (str.equals("")) {	// call back
						String[] applications = new String[applicationList.size()];
						for (int i=0; i<applicationList.size(); i++) {
							applications[i] = applicationList.get(i);
						}
						if (!paused) {callback.onReturnList(applications);}
					}
					else {
						applicationList.add(str);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.LIST_ENTRY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.OTHER_LIST_STATUS)) {
			String status = TlvDecoder.find(tlvList, "DF35").value;

			if (status != null) {
				try {
					switch(Integer.parseInt(status, 16)) {
					case 0x00: callback.onReturnOtherList((String[])null); break;
					case 0x01: break;
					default: callback.onError(ErrorCode.UNKNOWN, ""); break;
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.OTHER_LIST_ENTRY)) {	// entries are collected until an empty one arrives
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String str = TlvDecoder.find(tlvList, "DF7F").value;

			if (cardTrialData != null) {
				try {
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: break;
					case 0x01: break;
					default:
						sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
						return;
					}

					sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 0);

					if (str == null) {
						str = "";
					}

					if (str.equals("")) {	// call back
						String[] applications = new String[applicationList.size()];
						for (int i=0; i<applicationList.size(); i++) {
							applications[i] = applicationList.get(i);
						}
						if (!paused) {callback.onReturnOtherList(applications);}
					}
					else {
						applicationList.add(str);
					}
				} catch (Exception e) {
					sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
				}
			}
			else {
				sendPacket(CommandCode.OTHER_LIST_ENTRY_ACK, (byte) 12);
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.ENTRY_LIST_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						callback.onReturnEntryList(HexUtil.toApplicationEntries(tlvList));
					}
					else {
						callback.onReturnEntryList((List)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.APPLICATION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					List<ApplicationEntry> applicationEntries = HexUtil.toApplicationEntries(tlvList);
					if (isExist && applicationEntries.size()>0) {
						callback.onReturnApplication(applicationEntries.get(0));
					}
					else {
						callback.onReturnApplication((ApplicationEntry)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.VERSION_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;
			String termLibVersion = TlvDecoder.find(tlvList, "DF824A").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						callback.onReturnVersion(termLibVersion);
					}
					else {
						callback.onReturnVersion("");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.MODE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isSuccess = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isSuccess = true; break;
					case 0x01: isSuccess = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isSuccess) {
						callback.onModeResult(true);
					}
					else {
						callback.onModeResult(false);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TAG_TABLE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						callback.onReturnTagTable(HexUtil.toTagTable(tlvList));
					} else {
						callback.onReturnTagTable((Hashtable)null);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TLV_STRING_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (isExist) {
						String retString = "";
						for (int i=0; i<tlvList.size(); i++) {
							TlvEntry entry = tlvList.get(i);
							if (!entry.tag.equalsIgnoreCase("DE")) {
								retString += entry.tag;
								retString += entry.length;
								retString += entry.value;
							}
						}
						callback.onReturnTlvString(retString);
					}
					else {
						callback.onReturnTlvString("");
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_START)) {
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                pendingCommandId = 0;
                lastCommand = new ApduCommand(CommandCode.TRANSFER_START_DATA, (byte)0x00, (byte)0x00, HexUtil.hex2Bytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_CONTINUE)) {
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                pendingCommandId = 0;
                lastCommand = new ApduCommand(CommandCode.TRANSFER_CONTINUE_DATA, (byte)0x00, (byte)0x00, HexUtil.hex2Bytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_FINISH)) {
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
				String dataString = HexUtil.loadPayload(null, byte[].class);
                dataString = dataString==null?"":dataString;
                pendingCommandId = 0;
                lastCommand = new ApduCommand(CommandCode.TRANSFER_FINISH_DATA, (byte)0x00, (byte)0x00, HexUtil.hex2Bytes(dataString));
                link.send(lastCommand);
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.TRANSFER_DONE)) {
			if (command.getData().length==1 && command.getData()[0]==(byte)0x00) {
                callback.onTransferFinished();
            } else {
                callback.onTransferFinished();
            }
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.STATE_RESPONSE)) {
			String cardTrialData = TlvDecoder.find(tlvList, "DE").value;

			if (cardTrialData != null) {
				try {
					boolean isExist = false;
					switch(Integer.parseInt(cardTrialData, 16)) {
					case 0x00: isExist = true; break;
					case 0x01: isExist = false; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					callback.onStateResult(isExist);
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.PING)) {
			if (lastCommand!=null && lastCommand.getCommandId()[1]%2==0) { // resend when the second id byte is even
				link.send(lastCommand);
			}
			else {
				callback.onPingReceived();
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SELF_TEST_REPORT)) {
			String itemID = TlvDecoder.find(tlvList, "DF8231").value;
			String testData = TlvDecoder.find(tlvList, "DF8232").value;
			String resultCode = TlvDecoder.find(tlvList, "DF8234").value;

			if (itemID != null) {
				try {
					TestItem testItem = TestItem.TEST_UID;
					switch(Integer.parseInt(itemID, 16)) {
					case 0x00: testItem = TestItem.TEST_UID; break;
					case 0x01: testItem = TestItem.TEST_BUZZER; break;
					case 0x02: testItem = TestItem.TEST_KEYPAD; break;
					case 0x03: testItem = TestItem.TEST_LCD; break;
					case 0x04: testItem = TestItem.TEST_ICC; break;
					case 0x05: testItem = TestItem.TEST_MAGHEAD; break;
					case 0x06: testItem = TestItem.TEST_LED; break;
					case 0x07: testItem = TestItem.TEST_EXTFLASH; break;
					case 0x08: testItem = TestItem.TEST_NFC; break;
					case 0x09: testItem = TestItem.TEST_BLUETOOTH; break;
					case 0x0A: testItem = TestItem.TEST_TAMPER; break;
					case 0x0B: testItem = TestItem.TEST_SAMCARD; break;
					case 0x0C: testItem = TestItem.TEST_GPIO; break;
					case 0x0D: testItem = TestItem.TEST_NFC_CARRIER; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					if (resultCode != null) {
						try {
							if (Integer.parseInt(resultCode, 16) == 0x00) {
								callback.onSelfTestStatus(testItem, true);
							}
							else {
								callback.onSelfTestStatus(testItem, false);
							}
						} catch (Exception e) {
							callback.onError(ErrorCode.UNKNOWN, "");
						}
					}
					else {
						testData = (testData==null)?"":testData;
						callback.onSelfTestData(testItem, testData);
					}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
			else {
				callback.onError(ErrorCode.UNKNOWN, "");
			}
		}
		else if (Arrays.equals(command.getCommandId(), CommandCode.SELF_TEST_RESULT)) {
			String itemID = TlvDecoder.find(tlvList, "DF8231").value;
			String result = TlvDecoder.find(tlvList, "DF8233").value;
			String testData = TlvDecoder.find(tlvList, "DF8232").value;

			if (itemID != null && result != null) {
				try {
					TestItem testItemItem = TestItem.TEST_UID;
					switch(Integer.parseInt(itemID, 16)) {
					case 0x00: testItemItem = TestItem.TEST_UID; break;
					case 0x01: testItemItem = TestItem.TEST_BUZZER; break;
					case 0x02: testItemItem = TestItem.TEST_KEYPAD; break;
					case 0x03: testItemItem = TestItem.TEST_LCD; break;
					case 0x04: testItemItem = TestItem.TEST_ICC; break;
					case 0x05: testItemItem = TestItem.TEST_MAGHEAD; break;
					case 0x06: testItemItem = TestItem.TEST_LED; break;
					case 0x07: testItemItem = TestItem.TEST_EXTFLASH; break;
					case 0x08: testItemItem = TestItem.TEST_NFC; break;
					case 0x09: testItemItem = TestItem.TEST_BLUETOOTH; break;
					case 0x0A: testItemItem = TestItem.TEST_TAMPER; break;
					case 0x0B: testItemItem = TestItem.TEST_SAMCARD; break;
					case 0x0C: testItemItem = TestItem.TEST_GPIO; break;
					case 0x0D: testItemItem = TestItem.TEST_NFC_CARRIER; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					TestResult testResult = TestResult.SUCCESS;
					switch(Integer.parseInt(result, 16)) {
					case 0x00: testResult = TestResult.SUCCESS; break;
					case 0x01: testResult = TestResult.FAIL; break;
					case 0x02: testResult = TestResult.CANCEL; break;
					case 0x03: testResult = TestResult.TIMEOUT; break;
					case 0x04: testResult = TestResult.NOT_DEFINE; break;
					case 0x05: testResult = TestResult.INVESTIGATE; break;
					default:
						callback.onError(ErrorCode.UNKNOWN, "");
						return;
					}

					sendPacket(CommandCode.SELF_TEST_RESULT_ACK, (byte) 0);

					if (testData == null) {
						testData = "";
					}

					if (!paused) {callback.onSelfTestResult(testItemItem, testResult, testData);}
				} catch (Exception e) {
					callback.onError(ErrorCode.UNKNOWN, "");
				}
			}
		}
	}

}
