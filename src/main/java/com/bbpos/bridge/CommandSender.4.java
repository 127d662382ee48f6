package com.bbpos.bridge;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Every operation returns at once and does its work on a new thread, reporting only through
 * callback. Each one checks in the same order: a null link gives COMM_LINK_UNINITIALIZED, a
 * callback that is not ready gives onNotReady, an audio link may be woken, a delegate takes over
 * if present, and otherwise a payload is built and sent. All state lives in static fields shared
 * by every instance.
 */
final class CommandSender {
    /**
     * Replaced on every send, so it holds only the most recent command.
     */
    private static ApduCommand lastCommand;
    private static CommandChannel link;
    /**
     * startMultiCardCheck and startCardListCheck replace this with a fresh empty list before
     * sending, so entries from an earlier check are not carried over.
     */
    private static List<String> responseList;
    private static PaymentHandler callback;
    protected static String primaryText = "";
    protected static String secondaryText = "";
    /**
     * Both flags are cleared or set only by the device info requests. deviceInfoAlternate records
     * whether the last request came from getDeviceInfoAlternate.
     */
    protected static boolean deviceInfoReady = false;
    protected static boolean deviceInfoAlternate = false;
    private static boolean commandPending = false;
    /**
     * Set true by startSound and startSwipeCheck, and false by stopSound. The sound methods change
     * it before sending, while startSwipeCheck changes it after sending.
     */
    private static boolean soundActive = false;

    /**
     * Reads the keys data, randomNumber, encryptionMethod, encryptionKeySource,
     * encryptionPaddingMethod, macLength, encWorkingKey, kcvOfWorkingKey, keyUsage and
     * initialVector, and skips any that are absent. If any encoding returns null, the method
     * reports INPUT_INVALID and sends nothing. The table must not be null.
     */
    protected final void encryptData(Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    // an audio link that is not awake yet is woken before any command goes out
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        // If the wake-up still leaves extraText false and no delegate, the method
                        // returns without calling the callback, so the caller gets neither an
                        // error nor a response.
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    // With a delegate, only the "data" value is passed on, cast to String, and
                    // every other key is ignored. A missing key, a value that is not a String, or
                    // any exception thrown by the delegate all end in INPUT_INVALID.
                    if (PaymentHandler.delegate != null) {
                        if (hashtable.containsKey("data")) {
                            try {
                                PaymentHandler.delegate.encryptData((String) hashtable.get("data"));
                                return;
                            } catch (Exception ex) {
                            }
                        }
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    String capability = "";
                    // The comm-mode code under DF39 always leads the payload. The optional fields
                    // follow in a fixed order: DF1E, CA, the encryption settings block, the
                    // working key, DF5A, DF1D.
                    capability += HexUtil.toTlv(CommandChannel.commModeCodes.get(CommandSender.link.getCommMode()), "DF39");

                    // data
                    Object data = hashtable.get("data");
                    if (data != null) {
                        String newStr = HexUtil.toTlv(data, "DF1E");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // randomNumber
                    Object randomNumber = hashtable.get("randomNumber");
                    if (randomNumber != null) {
                        String newStr = HexUtil.toTlv(randomNumber, "CA");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // encryption settings
                    Object encryptionMethod = hashtable.get("encryptionMethod");
                    Object encryptionKeySource = hashtable.get("encryptionKeySource");
                    Object encryptionPaddingMethod = hashtable.get("encryptionPaddingMethod");
                    Object macLength = hashtable.get("macLength");
                    // The four settings are packed into one block, built once if any of them is
                    // present. Absent ones are passed in as null.
                    if ((encryptionMethod != null) || (encryptionKeySource != null) || (encryptionPaddingMethod != null) || (macLength != null)) {
                        String settings = HexUtil.toEncryptionSettingsTlv(encryptionMethod, encryptionKeySource, encryptionPaddingMethod, macLength);
                        if (settings == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += settings;
                    }

                    // encWorkingKey
                    Object encWorkingKey = hashtable.get("encWorkingKey");
                    // kcvOfWorkingKey is used only together with encWorkingKey. If it is given on
                    // its own, it is ignored.
                    Object kcvOfWorkingKey = hashtable.get("kcvOfWorkingKey");
                    if (encWorkingKey != null) {
                        String newStr = HexUtil.toWorkingKeyTlv(encWorkingKey, kcvOfWorkingKey);
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // keyUsage
                    Object keyUsage = hashtable.get("keyUsage");
                    if (keyUsage != null) {
                        String newStr = HexUtil.toTlv(keyUsage, "DF5A");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    // initialVector
                    Object initialVector = hashtable.get("initialVector");
                    if (initialVector != null) {
                        String newStr = HexUtil.toTlv(initialVector, "DF1D");
                        if (newStr == null) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        capability += newStr;
                    }

                    final String command = capability;

                    // Every method resets the state to 0 before it replaces lastCommand and sends.
                    // Keep this order.
                    CommandSender.setState(0);
                    // P1 and P2 are always zero, and only the data field differs between commands.
                    CommandSender.lastCommand = new ApduCommand(CommandCode.ENCRYPT_DATA, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                    CommandSender.link.send(CommandSender.lastCommand);
                }
            }
        }).start();
    }

    /**
     * Asks for a fixed list of tags wrapped in DF0A, or hands the call to the delegate if one is
     * present.
     */
    protected final void getDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.getDeviceInfo();
                    } else {
                        String capability = "";
                        String tagList = "";
                        // The 19 tags join into 62 hex characters, so the DF0A length is 31 bytes.
                        // The length comes from the joined string, so adding or removing a tag
                        // keeps it correct as long as every tag has an even number of hex digits.
                        String[] tags = {"D3", "DF12", "D7", "D6", "D8", "D9", "DF8239", "DA", "DB", "DF05", "DF06", "DF07", "DF31", "DF3F", "DF40", "D4", "DF5D", "DF5E", "DF25"};
                        int i = 0;
                        while (i < tags.length) {
                            String tag = tags[i];
                            tagList += tag;
                            i += 1;
                        }
                        // DF0A wraps the list of requested tags
                        capability += "DF0A" + HexUtil.toLengthHex(tagList.length() / 2) + tagList;
                        final String command = capability;
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.GET_DEVICE_INFO, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // Both flags are written only after the send, so they describe the request
                        // that went out last. deviceInfoReady starts false again for every
                        // request.
                        CommandSender.deviceInfoReady = false;
                        CommandSender.deviceInfoAlternate = false;
                    }
                }
            }
        }).start();
    }

    protected final void getDeviceInfoAlternate() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        // The delegate path calls the same getDeviceInfo as the standard variant
                        // and leaves both device info flags untouched.
                        PaymentHandler.delegate.getDeviceInfo();
                    } else {
                        String capability = "";
                        String tagList = "";
                        String[] tags = {"D3", "DF12", "D7", "D6", "D8", "D9", "DF8239", "DA", "DB", "DF05", "DF06", "DF07", "DF31", "DF3F", "DF40", "D4", "DF5D", "DF5E", "DF25"};
                        int i = 0;
                        while (i < tags.length) {
                            tagList += tags[i];
                            i += 1;
                        }
                        capability += "DF0A" + HexUtil.toLengthHex(tagList.length() / 2) + tagList;
                        final String command = capability;
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.GET_DEVICE_INFO, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        CommandSender.deviceInfoReady = false;
                        // The payload is identical to getDeviceInfo. This flag being true is the
                        // only thing that tells the two requests apart after they are sent.
                        CommandSender.deviceInfoAlternate = true;
                    }
                }
            }
        }).start();
    }

    /**
     * A null table is accepted and sends an empty payload. Otherwise checkCardTimeout,
     * selectApplicationTimeout and autoSelectApplication are encoded under DF60, DF64 and DF23, in
     * that order, with no DF39 prefix.
     */
    protected final void startCardCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    // Card checks are refused when a delegate is present, and nothing is sent.
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String capability = "";
                        if (hashtable != null) {
                            // Any exception while encoding a value becomes INPUT_INVALID, and the
                            // method stops before the send.
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    capability += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        String param = capability;
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_CARD_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(param));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the same SOUND command with no data as startSound. The two differ only in the value
     * written to soundActive.
     */
    protected final void stopSound() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.stopSound();
                    } else {
                        CommandSender.soundActive = false;
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SOUND, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the SOUND command with no data, after marking soundActive true.
     */
    protected final void startSound() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.startSound();
                    } else {
                        CommandSender.soundActive = true;
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SOUND, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the same payload as startCardCheck but sends START_MULTI_CARD_CHECK, and resets
     * responseList first.
     */
    protected final void startMultiCardCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        if (hashtable != null) {
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        final String command = str;

                        // The list is replaced before the send so it is already empty when the
                        // first response arrives.
                        CommandSender.responseList = new ArrayList<>();
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_MULTI_CARD_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the same payload as startCardCheck but sends START_CARD_LIST_CHECK, and resets
     * responseList first.
     */
    protected final void startCardListCheck(final Hashtable<String, Object> hashtable) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        if (hashtable != null) {
                            try {
                                Object temp = hashtable.get("checkCardTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF60");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("selectApplicationTimeout");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF64");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }

                                temp = hashtable.get("autoSelectApplication");
                                if (temp != null) {
                                    String newStr = HexUtil.toTlv(temp, "DF23");
                                    if (newStr == null) {
                                        CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                        return;
                                    }
                                    str += newStr;
                                }
                            } catch (Exception ex) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                        }
                        final String command = str;

                        CommandSender.responseList = new ArrayList<>();
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.START_CARD_LIST_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

    /**
     * The payload is DF39 with the comm mode, then DF02 with one zero byte, then DF0E with the
     * SWIPE mode. It takes no caller input.
     */
    protected final void startSwipeCheck() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        CommandSender.callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
                    } else {
                        String str = "";
                        // Like encryptData, the swipe payload starts with the comm-mode code. The
                        // card check payloads do not include it.
                        final String capability = str + HexUtil.toTlv(CommandChannel.commModeCodes.get(CommandSender.link.getCommMode()), "DF39");

                        // DF02 carries a single 00 byte, since "00".length() / 2 gives a length of
                        // 1.
                        String temp = capability + "DF02" + HexUtil.toLengthHex("00".length() / 2) + "00";
                        try {
                            String newStr = HexUtil.toTlv(PaymentHandler.CheckCardMode.SWIPE, "DF0E");
                            if (newStr == null) {
                                CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                                return;
                            }
                            temp += newStr;
                        } catch (Exception ex) {
                            CommandSender.callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        final String command = temp;

                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.SWIPE_CHECK, ((byte) 0), ((byte) 0), HexUtil.hexToBytes(command));
                        CommandSender.link.send(CommandSender.lastCommand);
                        // soundActive is set after the send here, whereas startSound sets it
                        // before sending.
                        CommandSender.soundActive = true;
                    }
                }
            }
        }).start();
    }

    /**
     * Sends CANCEL_OPERATION with no data, or hands the call to the delegate if one is present.
     */
    protected final void cancelOperation() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (CommandSender.link == null) {
                    CommandSender.callback.onError(PaymentHandler.ErrorCode.COMM_LINK_UNINITIALIZED, "");
                } else if (!CommandSender.callback.isReady()) {
                    CommandSender.callback.onNotReady();
                } else {
                    if (CommandSender.link.getCommMode() == PaymentHandler.AudioPath.AUDIO && !CommandSender.link.extraText && PaymentHandler.delegate == null) {
                        CommandSender.link.connect();
                        if (!CommandSender.link.extraText && PaymentHandler.delegate == null) {
                            return;
                        }
                    }
                    if (PaymentHandler.delegate != null) {
                        PaymentHandler.delegate.cancelOperation();
                    } else {
                        CommandSender.setState(0);
                        CommandSender.lastCommand = new ApduCommand(CommandCode.CANCEL_OPERATION, ((byte) 0), ((byte) 0), null);
                        CommandSender.link.send(CommandSender.lastCommand);
                    }
                }
            }
        }).start();
    }

}
