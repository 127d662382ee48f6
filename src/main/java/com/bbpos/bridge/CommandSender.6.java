package com.bbpos.bridge;

import com.bbpos.device.EmvController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Sends commands to the reader, either through PaymentHandler.delegate when one is set or as
 * ApduCommand frames on the shared CommandChannel. All state is static, so every instance shares
 * it.
 */
final class CommandSender {
	private static PaymentHandler paymentHandler;
	private static CommandChannel channel;
	private static ApduCommand lastCommand;
	private static int[] codeTable;
	private static String[] errorMessages;
	private static String[] keyPartsF;
	private static String[] commandNameTable;
	private static String[] dataParts;
	private static int stateIndex;
	private static Hashtable<Integer, String> messageTable;
	/**
	 * Holds the firmware version string. Starts empty rather than null.
	 */
	protected static String firmwareVersion = "";
	protected static String extraText = "";
	private static boolean stateFlag = false;
	/**
	 * Data kept for the next START_TRANSACTION. It is added only when that call gives neither
	 * amount nor cashbackAmount, and it is cleared whenever a transaction payload is built with or
	 * without amounts.
	 */
	private static String deferredData = "";
	private static boolean active = false;
	
	/**
	 * Starts a transaction on a new thread, so this returns before any check runs. Every outcome,
	 * including bad input, reaches the caller only through paymentHandler. With a delegate, the
	 * caller's params table is rewritten in place before it is handed on.
	 */
	protected final void startTransaction2(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					// On the audio path the channel is resumed once if it is not ready. If it is
					// still not ready, the request is dropped and nothing is reported.
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						try {
							// A value of the wrong type fails this cast. The catch below reports
							// that as INPUT_INVALID.
							PaymentHandler.SdkEmvOption emvOption = (PaymentHandler.SdkEmvOption) params.get("emvOption");
							if (emvOption!=null) {
								EmvController.EmvOption deviceEmvOption;
								switch (emvOption) {
									case START:
										deviceEmvOption = EmvController.EmvOption.START;
										break;
									case START_WITH_FORCE_ONLINE:
										deviceEmvOption = EmvController.EmvOption.START_WITH_FORCE_ONLINE;
										break;
									default:
										// Hashtable rejects null values. An option with no device
										// counterpart therefore makes the put below throw, and
										// that is reported as INPUT_INVALID.
										deviceEmvOption = null;
										break;
								}
								params.put("emvOption", deviceEmvOption);
							}
							
							PaymentHandler.CardEntryMode checkCardMode = (PaymentHandler.CardEntryMode) params.get("checkCardMode");
							if (checkCardMode!=null) {
								params.put("checkCardMode", ParamConverter.toCheckCardMode(checkCardMode));
							}
							
							PaymentHandler.SdkTransactionType transactionType = (PaymentHandler.SdkTransactionType) params.get("transactionType");
							if (transactionType!=null) {
								// Any type not listed stays null. As with emvOption, the put then
								// throws and ends as INPUT_INVALID.
								EmvController.TransactionType deviceTransactionType = null;
								switch (transactionType) {
									case GOODS:
										deviceTransactionType = EmvController.TransactionType.GOODS;
										break;
									case SERVICES:
										deviceTransactionType = EmvController.TransactionType.SERVICES;
										break;
									case CASHBACK:
										deviceTransactionType = EmvController.TransactionType.CASHBACK;
										break;
									case INQUIRY:
										deviceTransactionType = EmvController.TransactionType.INQUIRY;
										break;
									case TRANSFER:
										deviceTransactionType = EmvController.TransactionType.TRANSFER;
										break;
									case PAYMENT:
										deviceTransactionType = EmvController.TransactionType.PAYMENT;
										break;
									case REFUND:
										deviceTransactionType = EmvController.TransactionType.REFUND;
										break;
									default:
										break;
								}
								params.put("transactionType", deviceTransactionType);
							}
							PaymentHandler.delegate.startTransaction(params);
						} catch (Exception e) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						}
					} else {
						// Builds the payload as a hex string of tags, always led by DF39 for the
						// current audio path. The remaining tags follow in the order of the code
						// below, and each appears only when its parameter is present.
						String s1="";
						s1 += HexUtil.encodeTag(CommandChannel.audioPathTags.get(channel.getAudioPath()), "DF39");
						
						try {
							Object data = params.get("emvOption");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF20");
								// A value that encodeTag cannot encode yields null. The whole
								// request is then rejected and nothing is sent. Every tag below
								// follows the same rule.
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("orderID");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF21");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("randomNumber");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "CA");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("checkCardMode");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF0E");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("checkCardTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF60");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("pinEntryTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF61");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("selectApplicationTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF64");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("setAmountTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF65");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("onlineProcessTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF67");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("finalConfirmTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF68");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							String s2=null;
							Object amount = params.get("amount");
							Object cashbackAmount = params.get("cashbackAmount");
							// With no amount and no cashback, any deferredData is added once and
							// then cleared. If either amount is given, both amounts go through
							// encodeAmount with the currency code and transaction type, and
							// deferredData is discarded.
							if (amount==null && cashbackAmount==null) {
								if (deferredData!=null && !deferredData.equals("")) {
									s1 += deferredData;
									deferredData="";
								}
							} else {
								s2 = HexUtil.encodeAmount(amount,
										cashbackAmount,
										params.get("currencyCode"),
										params.get("transactionType"));
								if (s2 == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += s2;
									deferredData="";
								}
							}
							
							data = params.get("terminalTime");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF04");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("currencyCharacters");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF32");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("enableDisplayText");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF22");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encOnlineMessageTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF02");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encBatchDataTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF45");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encReversalDataTags");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DFDF46");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encPinKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8254");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encDataKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8255");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("encMacKey");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF8256");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						// Channel and state are reset only after the whole payload has been built.
						// A rejected request therefore leaves the previous state untouched.
						CommandChannel.reset();
						resetState(0);
						// The command is kept in lastCommand as well as sent.
						lastCommand=new ApduCommand(CommandCode.START_TRANSACTION, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						channel.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Cancels on a new thread. It is not supported when a delegate is set. Unlike starting a
	 * transaction, it resets state but not CommandChannel.
	 */
	protected final void cancelOperation() {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						paymentHandler.reportError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						resetState(0);
						lastCommand=new ApduCommand(CommandCode.CANCEL, (byte)0x0, (byte)0x0, null);
						channel.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends PIN entry parameters (DF61 timeout and CA random number). Both are optional, so an
	 * empty payload is possible.
	 */
	protected final void sendPinEntry(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						paymentHandler.reportError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String s1="";
						try {
							Object data = params.get("pinEntryTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF61");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}

							data = params.get("randomNumber");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "CA");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						resetState(0);
						lastCommand=new ApduCommand(CommandCode.PIN_ENTRY, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						channel.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Requests a receipt reprint. The DF19 count and DF62 timeout are both optional.
	 */
	protected final void reprintReceipt(final Hashtable<String, Object> params) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						paymentHandler.reportError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					} else {
						String s1="";
						try {
							Object data = params.get("numOfReceipt");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF19");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
							
							data = params.get("reprintTimeout");
							if (data!=null) {
								String tmp = HexUtil.encodeTag(data, "DF62");
								if (tmp == null) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else {
									s1 += tmp;
								}
							}
						} catch (Exception e) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						resetState(0);
						lastCommand=new ApduCommand(CommandCode.REPRINT, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(s1));
						channel.send(lastCommand);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Validates a tag table and installs it as parallel arrays ordered by ascending key. Keys must
	 * be Integer, since they are cast when codeTable is filled. With a delegate, the table is
	 * passed on without checks.
	 */
	protected final void loadTagTable(final Hashtable<Integer, String[]> tagTable) {
		final CommandSender sender = this;
		Thread thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						PaymentHandler.delegate.loadTagTable(tagTable);
					} else {
						// A null or empty table is rejected before anything is cleared.
						if (tagTable==null || tagTable.size()==0) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
							return;
						}
						
						List<String> errorCodes = new ArrayList<String>();
						List<String> keyParts = new ArrayList<String>();
						List<String> commandNames = new ArrayList<String>();
						
						// Sorting makes index i refer to the same key in codeTable, errorMessages,
						// keyPartsF and commandNameTable.
						Object[] keys = tagTable.keySet().toArray();
						Arrays.sort(keys);
						for (int i = 0; i < keys.length; i++) {
							String[] data = tagTable.get(keys[i]);
							// Every entry needs at least three fields. Only type "15" may have
							// more, and the type is matched without regard to case.
							if (data==null || data.length<3) {
								paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							} else if (!"15".equalsIgnoreCase(data[0]) && data.length!=3) {
								paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
								return;
							} else {
								for (int j = 0; j < data.length; j++) {
									if (data[j]==null || data[j].length()==0) {
										paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
										return;
									}
								}
								
								// The type must be 2 characters and the second field 14
								// characters. The third field must be hex.
								if (data[0].length()!=2) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else if (data[1].length()!=14) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								} else if (!HexUtil.isHex(data[2])) {
									paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
									return;
								}
								
								errorCodes.add(data[0]);
								keyParts.add(data[1]);
								commandNames.add(data[2]);
								
								// entries of type "15" carry extra hex parts after the first three fields
								if (data[0].equalsIgnoreCase("15")) {
									dataParts = new String[data.length-3];
									
									for (int j = 0; j < dataParts.length; j++) {
										if (HexUtil.isHex(data[j+3])) {
											dataParts[j] = data[j+3];
										} else {
											paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
											return;
										}
									}
								}
							}
						}
						
						// The old tables are cleared only after every entry has passed, so a
						// rejected table leaves them in place.
						clearTagTable(0);
						clearKeyParts(0);
						
						// commandNames holds exactly one element per key here, because any failing
						// entry returned earlier. That keeps codeTable the same length as keys.
						codeTable = new int[commandNames.size()];
						for (int i = 0; i < keys.length; i++) {
							codeTable[i] = (Integer)keys[i];
						}
						
						errorMessages = new String[errorCodes.size()];
						for (int i = 0; i < errorCodes.size(); i++) {
							errorMessages[i] = errorCodes.get(i);
						}
						
						keyPartsF = new String[keyParts.size()];
						for (int i = 0; i < keyParts.size(); i++) {
							keyPartsF[i] = keyParts.get(i);
						}
						
						commandNameTable = new String[commandNames.size()];
						for (int i = 0; i < commandNames.size(); i++) {
							commandNameTable[i] = commandNames.get(i);
						}
						
						// The message table starts empty for each newly loaded tag table.
						messageTable = new Hashtable<Integer, String>();
						
						CommandSender.sendKeyParts();
						// Set only after the key parts are sent. sendOnlineData clears it again.
						active = true;
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Sends host response data. The data must be hex, and it is wrapped in tag DF2B with a length
	 * given in bytes.
	 */
	protected final void sendOnlineData(final String data) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public final void run() {
				if (channel==null) {
					paymentHandler.reportError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
				} else if (!paymentHandler.isConnected()) {
					paymentHandler.showNotConnected();
				} else {
					if (channel.getAudioPath()==PaymentHandler.AudioPath.AUDIO && !channel.ready && PaymentHandler.delegate==null) {
						channel.resume();
						if (!channel.ready && PaymentHandler.delegate==null) {
							return;
						}
					}
					
					if (PaymentHandler.delegate!=null) {
						PaymentHandler.delegate.sendOnlineData(data);
					} else {
						if (!HexUtil.isHex(data)) {
							paymentHandler.reportError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
						} else {
							// The extra parts kept for type "15" entries are dropped before the
							// response goes out.
							dataParts=null;

							String s=data;
							String tmp = "";
							// The length counts bytes, not hex characters. For example, "8A023030"
							// is 8 characters, so 4 is passed to encodeLength.
							tmp += "DF2B"+HexUtil.encodeLength(s.length()/2)+s;
							resetState(0);
							lastCommand=new ApduCommand(CommandCode.ONLINE_DATA, (byte)0x0, (byte)0x0, HexUtil.hexToBytes(tmp));
							channel.send(lastCommand);
							
							active=false;
						}
					}
				}
			}
		});
		thread.start();
	}
}
