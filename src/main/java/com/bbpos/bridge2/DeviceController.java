/*
 * Drives a card reader either over the controller's own audio transport or through a
 * PaymentHandler SDK instance, chosen by the static sdkMode flag. Request methods check their
 * input on the caller's thread, then start a worker thread that calls waitForSession() and, once a
 * session key exists, either forwards the call to sdk or builds a byte payload and passes it to
 * sendCommand(). Replies come back through onFrameReceived() and handleIncoming() into the
 * transport and CommandTracker, and results reach the PosListener through notify methods that post
 * to a Handler. Nearly all state is static and shared by every instance and thread, with lock as
 * the monitor that links waitForSession() to the code that stores a session key or reports a
 * communication error.
 */
package com.bbpos.bridge2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bridge.PaymentHandler;
import com.bbpos.bridge.PaymentHandler.AudioPath;
import com.bbpos.bridge.PaymentHandler.CardEntryMode;
import com.bbpos.bridge.PaymentHandler.SdkEmvOption;
import com.bbpos.bridge.PaymentHandler.SdkTransactionType;
import com.bbpos.bridge2.PosTypes.ApprovalResult;
import com.bbpos.bridge2.PosTypes.BatteryLevel;
import com.bbpos.bridge2.PosTypes.CardData;
import com.bbpos.bridge2.PosTypes.CheckCardMode;
import com.bbpos.bridge2.PosTypes.DisplayMessage;
import com.bbpos.bridge2.PosTypes.EmvOption;
import com.bbpos.bridge2.PosTypes.EncryptionMethod;
import com.bbpos.bridge2.PosTypes.ErrorCode;
import com.bbpos.bridge2.PosTypes.KeySource;
import com.bbpos.bridge2.PosTypes.KeyUsage;
import com.bbpos.bridge2.PosTypes.PaddingMethod;
import com.bbpos.bridge2.PosTypes.PosListener;
import com.bbpos.bridge2.PosTypes.PromptType;
import com.bbpos.bridge2.PosTypes.StatusCode;
import com.bbpos.bridge2.PosTypes.TransactionType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The constructor reassigns every static field, so creating a second controller replaces the
 * transport, audio link, tracker, handler and listener for all code that uses this class.
 */
final class DeviceController {

	/**
	 * Frame-level link to the reader: sendCommand() hands commands to it, and onFrameReceived(),
	 * handleIncoming(), onError() and pauseSession() reset it or pass frames on to it.
	 */
	private static Transport transport;
	private static Context context;
	/**
	 * Cleared before most raw-mode sends; handleIncoming() passes each incoming command to it
	 * after deciding whether the transport must be reset first.
	 */
	private static CommandTracker tracker;
	/**
	 * True from the runnable posted by startSdkSession() until closeSession() or a headset unplug;
	 * while true, requests go to sdk and the headset-connected check is skipped.
	 */
	protected static boolean sdkMode;
	/**
	 * Set only through setHeadsetPlugged(); HeadsetReceiver reports a plug to the listener, or
	 * shuts down OTA on unplug, only while it is true.
	 */
	private static boolean headsetPlugged;
	/**
	 * Created in the constructor, so it posts to the Looper of the thread that built the
	 * controller; every listener callback and the volume retries run on that thread.
	 */
	private static Handler handler;
	protected static PosListener listener;
	private static HeadsetReceiver headsetReceiver;
	private static AudioLink audio;
	/**
	 * Set to null at the start of startSdkSession(), which then spins until the posted runnable
	 * assigns the new instance.
	 */
	protected static PaymentHandler sdk;
	/**
	 * Monitor that waitForSession() sleeps on. onFrameReceived(), setSessionKey() and
	 * onError(COMM_ERROR) call notifyAll() on it to wake every waiter.
	 */
	protected final static Object lock = new Object();	// to synchronize
	
	/**
	 * Null until a session exists. waitForSession() sends the session request only while it is
	 * null, and startTransaction() compares its bytes against thresholds to choose the payload
	 * layout. A headset unplug clears it, forcing a new session request on the next call.
	 */
	protected static byte[] sessionKey;
	protected static boolean busy;
	/**
	 * True only while the runnable posted by startSdkSession() calls prepareAudio(), which makes
	 * that call skip its OTA reset.
	 */
	protected static boolean setupActive;
	/**
	 * Music stream volume read in the constructor; closeSession() restores it after the reader has
	 * been driven at its own level.
	 */
	private static int currentVolume;
	/**
	 * Set by pauseSession(); while true, onFrameReceived() and handleIncoming() drop everything.
	 * sendCommand() clears it, so frame handling resumes with the next send.
	 */
	private static boolean aborted;
	/**
	 * Number of labels last passed to notifyLabels(); selectItem() accepts only 0..itemCount-1, so
	 * with the initial -1 every index is rejected.
	 */
	private static int itemCount = -1;
	/**
	 * The amount, cashback, currency and type below are written by startTransaction() and read by
	 * buildTransactionData(); each send that consumes them resets them to "0", "0", "" and null.
	 */
	static String amount = "0";
	static String cashbackAmount = "0";
	static String currencyCode = "";
	static TransactionType transactionType;
	/**
	 * Count of 240-byte blocks already sent. The same counter serves both pendingData and
	 * otherData; setBatchData() and setOtherData() reset it to 0.
	 */
	private static int blockIndex;
	protected static boolean apduPending;
	/**
	 * Set when a frame with length byte -16 arrives; sendCommand() and every onFrameReceived()
	 * call clear it first.
	 */
	protected static boolean ackReceived;
	/**
	 * Decoded batch data from setBatchData(), sent one 240-byte block per sendDataChunk() call.
	 */
	private static byte[] pendingData;
	
	protected static byte[] prefixBytes = {0x43, 0x42, 0x2F, 0x4E, 0x6F, 0x50, 0x61};	// "CB/NoPa"
	
	// command sequence state
	protected static String[] extraCommands;
	private static int extraCommandsKey;	// the key of the code-15 entry whose extra commands these are
	/**
	 * One concatenated string per command-table entry, in ascending key order; commandIndex points
	 * at the entry currently being sent.
	 */
	private static String[] commandData;
	private static int commandIndex;
	/**
	 * Next index into extraCommands; sendNextExtra() post-increments it on its worker thread.
	 */
	private static int dataIndex;
	/**
	 * Reply string per table key, filled by onResponse() and onExtraResponse() and handed to the
	 * listener through notifyResponses().
	 */
	private static Hashtable<Integer, String> responses;
	/**
	 * Changed by enableMaskPan() and disableMaskPan() only after a successful raw send; when true,
	 * notifyMaskedPan() reduces the result to the masked PAN.
	 */
	private static boolean maskPan;
	/**
	 * Table keys in the same sorted order as commandData, so sequenceKeys[i] is the key of
	 * commandData[i].
	 */
	private static int[] sequenceKeys;
	
	/**
	 * The table last passed to setCommandTable(), stored even when it is then rejected; SDK mode
	 * forwards it whole instead of entry by entry.
	 */
	protected static Hashtable<Integer, String[]> commandTable;
	protected static final byte[] markerBytes = {(byte)0xe2, (byte)0x98, (byte)0xe2, (byte)0x31};
	
	static void setDataEmpty(boolean empty) {
	}
	
	private static byte[] otherData;	// what the device fetches with command 0x68
	
	/**
	 * Replaces the 0x68 payload and restarts the block counter, so the next sendNextChunk() starts
	 * at offset 0; a null argument is allowed and sendNextChunk() treats it as empty.
	 */
	private static void setOtherData(byte[] data) {
		otherData = data;
		blockIndex = 0;
	}
	
	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the current thread. Every
	 * static field is reset here, so any session or command table from an earlier controller is
	 * discarded.
	 */
	protected DeviceController(Context applicationContext, PosListener posListener) {
		context = applicationContext.getApplicationContext();
		listener = posListener;
		// Runs while audio and transport still hold the previous controller's objects, or null on
		// the first construction, so any reconfiguration here reaches those objects.
		refreshSettings(false);
		ControllerLog.init();
		HexUtil.controller = this;
		handler = new Handler();
		transport = new Transport(this, applicationContext);
		audio = new AudioLink(this);
		tracker = new CommandTracker(this);

		// Clearing the key makes the first request send a fresh session request instead of reusing
		// a session from an earlier controller.
		sessionKey = null;
		sdkMode = false;
		busy = false;
		aborted = false;
		headsetPlugged = false;
		itemCount = -1;
		amount = "";
		cashbackAmount = "";
		currencyCode = "";
		transactionType = null;
		pendingData = null;
		blockIndex = 0;
		apduPending = false;
		ackReceived = false;
		
		commandTable = null;
		extraCommands = null;

		sequenceKeys = null;
		commandData = null;
		commandIndex = 0;
		dataIndex = 0;
		responses = null;
		maskPan = false;
		
		// Publishes this controller and its transport, audio link and context through
		// SharedSettings for code that reads them from there.
		SharedSettings.controller = this;
		SharedSettings.transport = transport;
		SharedSettings.audioLink = audio;
		SharedSettings.context = applicationContext;
		
		// A receiver left registered by an earlier controller is unregistered first; an exception
		// from unregistering, such as one for a receiver that is not registered, is ignored.
		if (headsetReceiver != null) {
			try {
				context.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {}
		}
		
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Saved so closeSession() can put the music volume back after the reader has been driven
		// at its own level.
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// HEADSET_PLUG is a sticky broadcast, so shortly after registering, the receiver is called
		// with the current jack state, which sets headsetConnected before the first request needs
		// it.
		IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		headsetReceiver = new HeadsetReceiver();
		context.registerReceiver(headsetReceiver, filter);
	}
	
	/**
	 * Tracks the headphone jack from the HEADSET_PLUG broadcast. headsetConnected gates every
	 * raw-mode request, and eventSeen records that at least one broadcast arrived, which
	 * setHeadsetPlugged() requires before it adjusts the volume.
	 */
	final class HeadsetReceiver extends BroadcastReceiver {
		private boolean headsetConnected;
		private boolean eventSeen;
		
		private HeadsetReceiver() {
			headsetConnected = false;
			eventSeen = false;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Runs on the thread that dispatches broadcasts to this receiver, the main thread by
			// default, so the sleeps below block that thread.
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				eventSeen = true;
				int headphoneJackStatus = intent.getExtras().getInt("state");
				int microphoneStatus = intent.getExtras().getInt("microphone");
				// Counts as connected only when both the jack state and the microphone extra are
				// nonzero, so headphones without a microphone count as disconnected; getInt()
				// returns 0 for a missing extra.
				headsetConnected = (headphoneJackStatus == 0 || microphoneStatus == 0) ? false : true;

				final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				// On plug: reload settings, report the plug if the app has declared a reader,
				// restart a running audio link on a few listed device models, then set the reader
				// volume.
				if (headsetConnected) {
					refreshSettings(false);
					if (headsetPlugged) {
						notifyDevicePlugged();
					}
					
					// On the listed models a running audio link is stopped and restarted after a
					// 200 ms pause; an exception from the restart is ignored.
					if ((Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2") || Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("ME525+")) && audio.isRunning()) {
						audio.stop();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							audio.start();
						} catch (Exception e) {}
					}
					adjustVolume();
				}
				else {
			    	// Unplug path: shut down OTA if a reader was declared, leave SDK mode, drop
			    	// the session, and mute or set the volume by model.
			    	if (headsetPlugged) {
						shutdownOta();
					}
	    	    	// If SDK mode was using the audio path, sdkMode is cleared before
	    	    	// startAudioPath(), so that call starts the controller's own transport and
	    	    	// audio link rather than the SDK's.
	    	    	boolean needRestoreAudioPath = false;
			    	if (sdkMode) {
			    		if (sdk.getAudioPath() == AudioPath.AUDIO) {
			    			needRestoreAudioPath = true;
			    		}
			    		sdkMode = false;
			    		sdk.prepareAudio();
			    		sdk.release();
			    		if (needRestoreAudioPath) {
			    			startAudioPath();
			    		}
			    	}

			    	// Dropping the key forces the next waitForSession() to request a new session;
			    	// pauseSession() then sets aborted so frames still arriving are discarded
			    	// until the next sendCommand().
			    	sessionKey = null;
			    	pauseSession();
			    	// With delayVolumeChange the mute is done on a separate thread after 300 ms,
			    	// without blocking this callback; one listed model is set to maximum volume
			    	// instead of muted.
			    	if (SharedSettings.delayVolumeChange) {
			    		Thread mThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							}});
			    		mThread.start();
			    	}
			    	else if (Build.MODEL.equalsIgnoreCase("vivo S11t") ) {
			    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			    	}
			    	else {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Reloads SharedSettings, passing stopActive through, then pushes changes only to the parts
	 * they affect: a changed amountFormat reloads the audio link, a changed usePlainKeys updates
	 * the transport. The null checks cover construction, when those objects may not exist yet.
	 */
	private static void refreshSettings(boolean stopActive) {
		int previousAmountFormat = SharedSettings.amountFormat;
		boolean previousUsePlainKeys = SharedSettings.usePlainKeys;
		SharedSettings.reload(stopActive);
		
		// reconfigure audio and transport when the shared settings changed
		if (audio != null) {
			if (previousAmountFormat != SharedSettings.amountFormat) {
				audio.reloadSettings();
			}
		}
		if (transport != null) {
			if (previousUsePlainKeys != SharedSettings.usePlainKeys) {
    			transport.updateSettings();
    		}
		}
	}
	
	/**
	 * Compares unsigned bytes position by position over source's length and returns 1 or -1 at the
	 * first difference, 0 if none. A null source counts as smaller. target must be at least as
	 * long as source. Example: {0x01, 0x05} against {0x01, 0x03} differs at index 1, and 0x05 >
	 * 0x03, so the result is 1.
	 */
	static int compareBytes(byte[] source, byte[] target) {
		if (source != null) {
			for (int i = 0; i < source.length; i++) {
				// The & 0xFF turns Java's signed bytes into 0..255, so 0x80 sorts above 0x7F
				// rather than below it.
				if ((source[i] & 0xFF) > (target[i] & 0xFF)) {
					return 1;
				}
				else if ((source[i] & 0xFF) < (target[i] & 0xFF)) {
					return -1;
				}
			}
		}
		else {
			return -1;
		}
		return 0;
	}
	
	/**
	 * closeSession() nulls headsetReceiver, so this throws IllegalStateException for any raw-mode
	 * call made after the controller was closed.
	 */
	private static void checkSwipeReady() {
		if (headsetReceiver == null) {
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}
	
	/**
	 * Sets the music stream to its maximum minus SharedSettings.volumeOffset, for example 15 - 2 =
	 * 13. If reading the volume back shows another value, one retry is posted with flag 1,
	 * AudioManager.FLAG_SHOW_UI. With delayVolumeChange the first set waits 300 ms on the handler;
	 * one listed model is muted instead.
	 */
	private void adjustVolume() {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// One listed model is muted first, before the branches below set the final level.
		if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    	}
		if (SharedSettings.delayVolumeChange) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset, 0);
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset, 1);
							}
						});
					}
				}
			}, 300);
		}
		else if (Build.MODEL.equalsIgnoreCase("vivo S11t") ) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 1);
					}
				});
			}
		}
		else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset, 0);
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - SharedSettings.volumeOffset, 1);
					}
				});
			}
		}
	}
	
	/**
	 * Switches to SDK mode and blocks the caller until the new PaymentHandler exists and its
	 * callback reports finished, then waits another 500 ms. Must not be called on the handler's
	 * thread: the polling loop waits for a runnable posted there, which could then never run.
	 */
	protected final void startSdkSession(final Hashtable<String, String> settings) {
		// Nulled first so the polling loop waits for the instance the posted runnable creates, not
		// an earlier one.
		sdk = null;

		final CallbackBridge callback = new CallbackBridge(this);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// setupActive makes prepareAudio() skip its OTA reset; while sdkMode is still
				// false, that call stops the controller's own transport and audio link.
				setupActive = true;
				prepareAudio();
				setupActive = false;
				sdkMode = true;

				sdk = new PaymentHandler(context, callback);
				sdk.setHeadsetPlugged(true);
				sdk.setSettings(settings);
				
				// A non-empty stored update string is applied to the new SDK instance right after
				// its settings.
				if (!SharedSettings.updateString.equals("")) {
					sdk.applyUpdate(SharedSettings.updateString);
				}
			}
		});
		// Polls every 10 ms; sdk and callback.finished are written on the handler's thread.
		while (sdk == null || callback.finished == false) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Every outgoing command passes here: it resets the audio retry count, clears ackReceived and
	 * lifts the aborted state before handing the command to the transport. Callers treat a false
	 * result as DEVICE_BUSY.
	 */
	protected static boolean sendCommand(DeviceCommand command) {
		audio.retryCount=0;
		ackReceived = false;
		aborted = false;
		return transport.send(command);
	}
	
	/**
	 * Injects a locally built ResponseFrame into the transport's frame handling, as if it had come
	 * from the reader.
	 */
	protected static void sendPlainFrame(byte packetLength) {
		transport.handleFrame(new ResponseFrame(packetLength, (byte) 0));
	}
	
	protected static void sendSpecialFrame(byte frameByte) {
		transport.handleFrame(new ResponseFrame(frameByte, (byte) -14));
	}

	/**
	 * Dispatches on the frame's length byte: -16 sets ackReceived, -14 makes the transport resend,
	 * -15 either opens the session or is reported as CMD_NOT_AVAILABLE, -13 as TIMEOUT, -12 is
	 * dropped, and -11 and -10 report low and critically low battery. Except for -16, -14, -12, a
	 * session-opening -15 and -11, the frame ends in transport.handleFrame().
	 */
	protected final void onFrameReceived(ResponseFrame responseFrame) {
		// Cleared on every frame, so ackReceived stays true only until the next frame arrives.
		ackReceived = false;
		// After pauseSession() all frames are dropped until sendCommand() clears aborted.
		if (aborted) {
			return;
		}
		if (responseFrame.getLengthByte() == -16) {
			ackReceived = true;
		}
    	else if (responseFrame.getLengthByte() == -14) {
    		transport.resend();
    	}
    	else {
    		if (responseFrame.getLengthByte() == -15) {
	    		// The first -15 frame with no session counts as the session start: the frame goes
	    		// to the transport, a non-null key is stored and every thread blocked in
	    		// waitForSession() is woken, which then sees the key and proceeds.
	    		if (sessionKey == null) {
	    			transport.handleFrame(responseFrame);
		        	sessionKey = HexUtil.toBytes("000000");
		        	synchronized (lock) {			// notify waitForSession() that session has started
						lock.notifyAll();
					}
		        	return;
	    		}
	    		// With a session, a -15 frame is reported only if it names the command currently
	    		// in flight; others are ignored without reaching the transport.
	    		if (transport.currentCommand() != responseFrame.getCommand()) {
	    			return;
	    		}
    			onError(ErrorCode.CMD_NOT_AVAILABLE, "");
	    	}
	    	else if (responseFrame.getLengthByte() == -13) {
	    		onError(ErrorCode.TIMEOUT, "");
	    	}
			else if (responseFrame.getLengthByte() == -12) {
	    		// Frames with length byte -12 are dropped entirely and never reach the transport.
	    		return;
	    	}
	    	else if (responseFrame.getLengthByte() == -11) {
	    		// Low battery is reported, then the frame is handled in full, including the same
	    		// per-command hooks as below, before returning.
	    		notifyBattery(BatteryLevel.LOW);

	    		transport.handleFrame(responseFrame);
	    		if (responseFrame.getCommand() == (byte) 0x7A) {
	    			notifyCardMode(CheckCardMode.SWIPE_OR_INSERT);
	    		}
	        	else if (responseFrame.getCommand() == (byte) 0x7E) {
	        		notifyBoolean(true);
	        	}
	        	else if (responseFrame.getCommand() == (byte) 0x68) {
	        		// A 0x68 frame makes the controller send the next 240-byte block of otherData.
	        		sendNextChunk();
	        	}
	    		return;
	    	}
	    	else if (responseFrame.getLengthByte() == -10) {
	    		// Critically low battery is reported, and the frame then goes to the transport
	    		// without the per-command hooks below.
	    		notifyBattery(BatteryLevel.CRITICALLY_LOW);
	    	}
	    	else if (responseFrame.getCommand() == (byte) 0x7A) {
	    		notifyCardMode(CheckCardMode.SWIPE_OR_INSERT);
	    	}
	    	else if (responseFrame.getCommand() == (byte) 0x7E) {
	    		notifyBoolean(true);
	    	}
	    	else if (responseFrame.getCommand() == (byte) 0x68) {
	    		sendNextChunk();
	    	}

			transport.handleFrame(responseFrame);
    	}
	}

	/**
	 * Builds the transaction record from the static fields: amount and cashback each become 12
	 * digits with the currency's decimals as the last digits, turned by HexUtil.toBytes into 6
	 * bytes at two digits per byte, then the currency bytes, then a one-byte type code. A null or
	 * unmatched type gives an empty array. Example: "12.5" with 2 decimals gives "0000000012" +
	 * "50" = "000000001250", six bytes.
	 */
	protected static byte[] buildTransactionData() {
		String amountStr = amount;
		String cashbackAmountStr = cashbackAmount;
		String currencyCodeStr = currencyCode;
		TransactionType transactionTypeStr = transactionType;
		
		int currencyDecimals;
		// A currency missing from the decimals table is treated as having 2 decimals.
		if (EventConverter.currencyDecimals.containsKey(currencyCodeStr)) {
			currencyDecimals = EventConverter.currencyDecimals.get(currencyCodeStr);
		} else {
			currencyDecimals = 2;
		}
		
		String amountStrBeforeDecimal = "";
		String amountStrAfterDecimal = "";
		int amountPeriodPosition = amountStr.indexOf(".");
		if (amountPeriodPosition != -1) {
			amountStrBeforeDecimal = amountStr.substring(0, amountPeriodPosition);
			amountStrAfterDecimal = amountStr.substring(amountPeriodPosition + 1);
		}
		else {
			amountStrBeforeDecimal = amountStr;
		}
		// Left padding keeps the integer part right-aligned in 12 - decimals digits; an integer
		// part that is already longer is kept, and the result is then longer than 12 digits.
		while (amountStrBeforeDecimal.length() < (12 - currencyDecimals)) {
			amountStrBeforeDecimal = "0" + amountStrBeforeDecimal;
		}
		// Right padding makes "5" with 2 decimals mean 50 minor units, not 5.
		while (amountStrAfterDecimal.length() < currencyDecimals) {
			amountStrAfterDecimal += "0";
		}
		amountStr = amountStrBeforeDecimal + amountStrAfterDecimal;
		byte[] amountBytes = HexUtil.toBytes(amountStr);
		
		String cashbackAmountStrBeforeDecimal = "";
		String cashbackAmountStrAfterDecimal = "";
		int cashbackPeriodPosition = cashbackAmountStr.indexOf(".");
		if (cashbackPeriodPosition != -1) {
			cashbackAmountStrBeforeDecimal = cashbackAmountStr.substring(0, cashbackPeriodPosition);
			cashbackAmountStrAfterDecimal = cashbackAmountStr.substring(cashbackPeriodPosition + 1);
		}
		else {
			cashbackAmountStrBeforeDecimal = cashbackAmountStr;
		}
		while (cashbackAmountStrBeforeDecimal.length() < (12 - currencyDecimals)) {
			cashbackAmountStrBeforeDecimal = "0" + cashbackAmountStrBeforeDecimal;
		}
		while (cashbackAmountStrAfterDecimal.length() < currencyDecimals) {
			cashbackAmountStrAfterDecimal += "0";
		}
		cashbackAmountStr = cashbackAmountStrBeforeDecimal + cashbackAmountStrAfterDecimal;
		byte[] cashbackAmountBytes = HexUtil.toBytes(cashbackAmountStr);

		byte[] currencyCodeBytes = HexUtil.toBytes(currencyCodeStr);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Each type branch writes the same three fields followed by its own code byte; only
		// INQUIRY writes different amounts.
		if (transactionTypeStr == TransactionType.GOODS) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x04);
		}
		else if (transactionTypeStr == TransactionType.SERVICES) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x08);
		}
		else if (transactionTypeStr == TransactionType.CASHBACK) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x02);
		}
		else if (transactionTypeStr == TransactionType.INQUIRY) {
			// INQUIRY writes six zero bytes for each amount and ignores the stored values.
			stream.write(new byte[6], 0, 6);
			stream.write(new byte[6], 0, 6);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x06);
		}
		else if (transactionTypeStr == TransactionType.TRANSFER) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x10);
		}
		else if (transactionTypeStr == TransactionType.PAYMENT) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x12);
		}
		else if (transactionTypeStr == TransactionType.REFUND) {
			stream.write(amountBytes, 0, amountBytes.length);
			stream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			stream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			stream.write(0x14);
		}
		byte[] buffer = stream.toByteArray();
		return buffer;
	}
	
	
	// **************************** sending commands **************************** //
	protected final void sendDataChunk(Hashtable<String, Object> paramsData) {	// used by setBatchData()
		// Sends one 240-byte block of pendingData selected by blockIndex; the next block goes out
		// only on the next call. Example: 500 bytes gives blocks of 240, 240 and 20; with
		// blockIndex 3, blockLength is 500 - 720 = -220 and nothing is sent. In SDK mode the whole
		// pendingData, or the converted paramsData, goes to sdk.sendData() instead.
		int msgLength = pendingData.length;

		final int blockLength;
		if (blockIndex*240+240 > msgLength) {
			blockLength = msgLength-blockIndex*240;
		}
		else {
			blockLength = 240;
		}
		
		if (blockLength > 0) {
			final byte[] msgBlock = new byte[blockLength];
		    System.arraycopy(pendingData, blockIndex*240, msgBlock, 0, blockLength);
		    
		    final DeviceController controller = this;
		    
		    new Thread(new Runnable() {
				@Override
				public void run() {
					if (waitForSession()) {
						if (sdkMode) {
							if (paramsData != null) {
				    			try {
					    			// The controller's enum values are replaced by the SDK's in
					    			// the caller's own table; an exception during conversion or
					    			// sending is reported as INPUT_INVALID.
					    			if (paramsData.containsKey("encryptionMethod")) {
					    				paramsData.put("encryptionMethod", EventConverter.toSdkEncryptionMethod((EncryptionMethod)paramsData.get("encryptionMethod")));
					    			}
					    			if (paramsData.containsKey("encryptionKeySource")) {
					    				paramsData.put("encryptionKeySource", EventConverter.toSdkKeySource((KeySource)paramsData.get("encryptionKeySource")));
					    			}
					    			if (paramsData.containsKey("encryptionPaddingMethod")) {
					    				paramsData.put("encryptionPaddingMethod", EventConverter.toSdkPaddingMethod((PaddingMethod)paramsData.get("encryptionPaddingMethod")));
					    			}
					    			if (paramsData.containsKey("keyUsage")) {
					    				paramsData.put("keyUsage", EventConverter.toSdkKeyUsage((KeyUsage)paramsData.get("keyUsage")));
					    			}
					    			sdk.sendData(paramsData);
				    			}
				    			catch (Exception e) {
				    				e.printStackTrace();
				    				onError(ErrorCode.INPUT_INVALID, "");
				    			}
							}
			    			else {
			    				Hashtable<String, Object> data = new Hashtable<String, Object>();
			    				data.put("data", pendingData);
				    			sdk.sendData(data);
			    			}
						}
						else {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
						    stream.write((byte)SharedSettings.commandPrefix);
						    // Total block count, then the 1-based block number: 500 bytes gives
						    // ceil(500/240.0) = 3 blocks, numbered 1 to 3.
						    stream.write((int) Math.ceil(pendingData.length/240.00));
						    // blockIndex is incremented on the worker thread, so the counter
						    // already points at the next block when the reply arrives.
						    stream.write(++blockIndex);
						    stream.write(msgBlock, 0, blockLength);
						    tracker.clear();
							if (!sendCommand(new DeviceCommand((byte) 0x42, stream.toByteArray()))) {
								controller.onError(ErrorCode.DEVICE_BUSY, "");
							}
						}
					}
				}
		    }).start();
		}
	}
	
	/**
	 * Same block scheme as sendDataChunk(), but over otherData and command 0x68, and driven by
	 * each 0x68 frame in onFrameReceived(). A null otherData counts as empty, and once the counter
	 * passes the end blockLength is zero or negative, so the chain stops. Example: 6 bytes go out
	 * as block 1 of 1 and the next call sends nothing. SDK mode reports CMD_NOT_AVAILABLE.
	 */
	private void sendNextChunk() {		// sends the next block of the transmit data
		final byte[] msgData = otherData == null ? new byte[0] : otherData;
		int msgLength = msgData.length;

		final int blockLength;
		if (blockIndex*240+240 > msgLength) {
			blockLength = msgLength-blockIndex*240;
		}
		else {
			blockLength = 240;
		}
		
		if (blockLength > 0) {
			final byte[] msgBlock = new byte[blockLength];
		    System.arraycopy(msgData, blockIndex*240, msgBlock, 0, blockLength);
		    
		    final DeviceController controller = this;
		    
		    new Thread(new Runnable() {
				@Override
				public void run() {
					if (waitForSession()) {
						if (sdkMode) {
			    			onError(ErrorCode.CMD_NOT_AVAILABLE, "");
						}
						else {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
						    stream.write((byte)SharedSettings.commandPrefix);
						    stream.write((int) Math.ceil(msgData.length/240.00));
						    stream.write(++blockIndex);
						    stream.write(msgBlock, 0, blockLength);
						    tracker.clear();
							if (!sendCommand(new DeviceCommand((byte) 0x68, stream.toByteArray()))) {
								controller.onError(ErrorCode.DEVICE_BUSY, "");
							}
						}
					}
				}
		    }).start();
		}
	}
	
	/**
	 * Sends commandData[commandIndex] as command 0x76 after a fixed header and a two-byte
	 * big-endian length; onResponse() advances commandIndex and calls this again. Example: an
	 * entry that decodes to 10 bytes gets length bytes 0x00 0x0A. SDK mode hands over the whole
	 * commandTable at once.
	 */
	private void sendNextCommand() {	// sends the current entry of the command table
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.sendCommandTable(commandTable);
					}
					else {
						tracker.clear();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						byte[] msgData = HexUtil.toBytes(commandData[commandIndex]);
						stream.write((byte)SharedSettings.commandPrefix);
						stream.write(0x21);
						stream.write(0xFF);
						stream.write(0x00);
						stream.write(0x00);
						stream.write((msgData.length >> 8) & 0xff);
						stream.write(msgData.length & 0xff);
						stream.write(msgData, 0, msgData.length);
						if (!sendCommand(new DeviceCommand((byte) 0x76, stream.toByteArray()))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Sends the code-15 entry's extra commands one per call, each as 0x76 with 0x1B in the header
	 * where table entries have 0x21; onExtraResponse() calls it again after each reply ending in
	 * 9000. With no table, no extra commands, or all of them sent, it delivers the collected
	 * responses instead.
	 */
	private void sendNextExtra() {		// sends the next extra command of the table
		if (commandTable == null || extraCommands == null || (dataIndex >= extraCommands.length)) {
			notifyResponses(responses);
			return;
		}
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					tracker.clear();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// dataIndex advances before the send, so by the time a reply arrives it
					// already points at the next extra command.
					byte[] msgData = HexUtil.toBytes(extraCommands[dataIndex++]);
					stream.write((byte)SharedSettings.commandPrefix);
					stream.write(0x1B);
					stream.write(0xFF);
					stream.write(0x00);
					stream.write(0x00);
					stream.write((msgData.length >> 8) & 0xff);
					stream.write(msgData.length & 0xff);
					stream.write(msgData, 0, msgData.length);
					if (!sendCommand(new DeviceCommand((byte) 0x76, stream.toByteArray()))) {
						controller.onError(ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}
	
	/**
	 * Stores each reply under its table key and sends the next entry; replies before the last are
	 * stored without checking their status. After the last entry, a reply ending in 9000 continues
	 * with the extra commands, any other ending reports what has been collected. Example: keys 1,
	 * 2, 3; the replies for 1 and 2 trigger the next sends, and a 9000 reply for 3 calls
	 * sendNextExtra().
	 */
	protected final void onResponse(String responseString) {
		responses.put(sequenceKeys[commandIndex], responseString);
		commandIndex++;
		if (commandIndex < commandData.length) {
			sendNextCommand();
		}
		else {
			// all table entries sent
			responses.put(sequenceKeys[commandIndex-1], responseString);
			if (!responseString.endsWith("9000")) {
				// command failed, report the collected responses
				notifyResponses(responses);
			}
			else {
				sendNextExtra();
			}
		}
	}
	
	/**
	 * Handles a response to an extra command, which stands under the key of the code-15 entry that
	 * carries it, or to sendScriptData(). sendScriptData() clears
	 * extraCommands before its send, so that reply is delivered as an online result.
	 */
	protected final void onExtraResponse(String responseString) {
		// Every extra reply is stored under the same key, so responses keeps only the latest one
		// for the code-15 entry.
		if (extraCommands != null) {
			responses.put(extraCommandsKey, responseString);
			if (!responseString.endsWith("9000")) {
				// command failed, report the collected responses
				notifyResponses(responses);
			}
			else {
				sendNextExtra();
			}
		}
		else {
			notifyOnlineResult(responseString);
		}
	}

	/**
	 * Blocks the calling worker thread until a session exists. With no key it sends command 0x50
	 * and waits on lock with no timeout; it returns true only if sessionKey is non-null
	 * afterwards, so a COMM_ERROR wake-up or an interrupt yields false. With a key already set it
	 * returns true at once.
	 */
	protected final boolean waitForSession() {
		if (sessionKey == null) {
			byte[] msgData = new byte[3];
			msgData[0] = (byte)SharedSettings.commandPrefix;
		    msgData[2] = (byte)0xFA;
			// The lock is held from the send on, so an answer or error cannot notify before the
			// wait starts.
			synchronized (lock) {	// block until the session key arrives or an error wakes us up
				// If the transport refuses the request, DEVICE_BUSY is reported and false returned
				// without waiting.
				if (!sendCommand(new DeviceCommand((byte) 0x50, msgData))) {	// return error if device busy
					onError(ErrorCode.DEVICE_BUSY, "");
					return false;
				}
				try {
					lock.wait();
				} catch (InterruptedException e) {}
			}
		}
    	if (sessionKey != null) {
    		return true;
    	}
		return false;
	}

	/**
	 * Stores the key from the reader, reloads settings, and wakes every thread in
	 * waitForSession(); they proceed if the key is non-null and return false if it is null.
	 */
	protected final void setSessionKey(byte[] sessionKey) {
		DeviceController.sessionKey = sessionKey;
		refreshSettings(false);
		
		synchronized (lock) {	// notify waitForSession() that session has started
			lock.notifyAll();
		}
	}

	/**
	 * Entry point for commands decoded from the reader; while aborted is set, nothing reaches the
	 * transport or tracker.
	 */
	protected static void handleIncoming(DeviceCommand command) {
		if (aborted) {
			return;
		}
    	// An APDU answer (0x78) is ignored while a transport command is in flight. Otherwise a
    	// change of command, or a zero length byte, resets the transport before the tracker handles
    	// the frame.
    	if (!(command.getCommand() == 0x78 && transport.currentCommand() != -1)) {
			if (tracker.currentCommand() != command.getCommand() || command.getLengthByte() == 0) {
				transport.reset();
			}
			tracker.handle(command);
    	}
	}

	/**
	 * Like every listener call in this class, the callback is posted to handler, so the listener
	 * runs on the thread that built the controller, never on the worker or audio thread that
	 * produced the event.
	 */
	protected final void notifyCardMode(final CheckCardMode cardMode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onCardMode(cardMode);
			}
		});
	}
	
	protected final void notifyReady() {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyFinished() {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyStopped() {
		handler.post(new Runnable() { @Override public void run() { }});
	}

	protected final static void noopStatic() { }

	/**
	 * Forwards with a null tag table.
	 */
	protected final void notifyEventCode(PosTypes.EventCode posEventCode) {
		notifyEventWithTags(posEventCode, null);
	}
	
	protected final void notifyEventWithTags(final PosTypes.EventCode posEventCode,
			final Hashtable<String, String> tags) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEvent(posEventCode, tags);
			}
		});
	}

	protected final void notifyTags(final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onTags(tags); }});
	}
	
	protected final void notifyBooleanTags(final boolean flag, final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onFlagTags(flag, tags); }});
	}
	
	protected final void notifyBoolean(final boolean flag) {
		handler.post(new Runnable() { @Override public void run() { listener.onBooleanResult(flag); }});
	}
	
	protected final void notifyDisplay(DisplayMessage display) {
		notifyDisplayText(display, "");
	}
	
	protected final void notifyDisplayText(final DisplayMessage display, final String text) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyResultTags(final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onResult(tags); }});
	}
	
	protected final void notifyCardAppList(final List<DataParser> cardApps) {
		handler.post(new Runnable() { @Override public void run() { listener.onCardAppList(cardApps); }});
	}
	
	protected final void notifyCardApp(final DataParser cardApp) {
		handler.post(new Runnable() { @Override public void run() { listener.onCardApp(cardApp); }});
	}

	protected final void notifyMessage(final String message) {
		handler.post(new Runnable() { @Override public void run() { listener.onMessage(message); }});
	}
	
	protected final void notifyToggle(final boolean flag) {
		handler.post(new Runnable() { @Override public void run() { listener.onToggle(flag); }});
	}
	
	protected final void notifyTagData(final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onTagData(tags); }});
	}
	
	protected final void notifyText(final String message) {
		handler.post(new Runnable() { @Override public void run() { listener.onText(message); }});
	}

	protected final void notifyCardData(final CardData cardData, final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onCardData(cardData); }});
	}
	
	/**
	 * The log line is written on the calling thread, before the callback is posted.
	 */
	protected final void notifyBatchData(final String batchData) {
		ControllerLog.log("onReturnBatchData: " + batchData);
		handler.post(new Runnable() { @Override public void run() { listener.onReturnBatchData(batchData); }});
	}
	
	protected final void notifyEmptyString(final String dummyString) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyReversalData(final String reversalData) {
		ControllerLog.log("onReturnReversalData: " + reversalData);
		handler.post(new Runnable() { @Override public void run() { listener.onReturnReversalData(reversalData); }});
	}
	
	protected final void notifyPromptDetail(final boolean flag, final String detail1,
			final String detail2, final int detail3) {
		handler.post(new Runnable() { @Override public void run() { listener.onPromptDetail(flag, detail1, detail2, detail3); }});
	}
	
	protected final void notifyFlagOnly(final boolean flag) {
		handler.post(new Runnable() { @Override public void run() { listener.onFlag(flag); }});
	}
	
	protected final void notifyStatus(final boolean flag, final String detail, final int status) {
		handler.post(new Runnable() { @Override public void run() { listener.onStatus(flag, detail, status); }});
	}
	
	protected final void notifyOnlineResult(final String result) {
		handler.post(new Runnable() { @Override public void run() { listener.onOnlineResult(result); }});
	}
	
	protected final void notifyResponses(final Hashtable<Integer, String> result) {
		handler.post(new Runnable() { @Override public void run() { listener.onResponses(result); }});
	}
	
	protected final void notifyMessageFlag(final boolean flag, final String detail) {
		handler.post(new Runnable() { @Override public void run() { listener.onMessageFlag(flag, detail); }});
	}
	
	/**
	 * With maskPan off, the TLV goes to onCardResult() unchanged. With it on, only onMaskedPan()
	 * is called: the maskedPAN tag is parsed out, each f or F becomes X, and trailing X characters
	 * are cut. Example: "12ffff34ff" becomes "12XXXX34XX" and then "12XXXX34". A missing tag or
	 * hasPan false gives an empty string.
	 */
	protected final void notifyMaskedPan(final boolean hasPan, final String tlv) {
		if (maskPan == false) {
			handler.post(new Runnable() { @Override public void run() { listener.onCardResult(hasPan, tlv); }});
		}
		else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (hasPan) {
						Hashtable<String, String> tags = parseTags(tlv);
						String maskedPANData = tags.get("maskedPAN");
						if (maskedPANData == null) {
							maskedPANData = "";
						}
						
						String maskedPANString = maskedPANData.replaceAll("f", "X").replaceAll("F", "X");
						// Only trailing X characters are cut; those inside the number stay.
						while (maskedPANString.endsWith("X")) {
							maskedPANString = maskedPANString.substring(0, maskedPANString.length()-1);
						}
						listener.onMaskedPan(maskedPANString);
					}
					else {
						listener.onMaskedPan("");
					}
				}
			});
		}
	}
	
	protected final void notifyMaskedData(final String tlv) {
		handler.post(new Runnable() { @Override public void run() { listener.onMaskedPan(tlv); }});
	}
	
	protected final void notifyStrings(final String[] strings) {
		handler.post(new Runnable() { @Override public void run() { }});
	}

	protected final void notifyStringsAlt(final String[] strings) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyFlagText(final boolean flag, final String text, final int stage) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyFlag(final boolean flag) {
		handler.post(new Runnable() { @Override public void run() { }});
	}

	protected final void notifyStatusCode(final StatusCode code, final String detail, final int status) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyNoop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	
	
	protected final void notifyDataTags(final Hashtable<String, String> tags) {
		handler.post(new Runnable() { @Override public void run() { listener.onDataTags(tags); }});
	}

	protected final void notifyOutcome(final PosTypes.OnlineOutcome outcome) {
		handler.post(new Runnable() { @Override public void run() { listener.onOutcome(outcome); }});
	}
	
	protected final void notifyOutcomeText(final PosTypes.OnlineOutcome outcome, final String zeroString) {
		handler.post(new Runnable() { @Override public void run() { listener.onOutcomeText(outcome, zeroString); }});
	}
	
	protected final void notifyLabels(final ArrayList<String> labels) {
		// The count is stored before posting, so selectItem() checks against the new list even
		// before the listener has run.
		itemCount = labels.size();
		handler.post(new Runnable() { @Override public void run() { listener.onLabels(labels); }});
	}
	
	/**
	 * With a stored transaction type, sends the stored data on a new thread through CardResetTask,
	 * which then clears it; without one, tells the listener there is no transaction data. Raw mode
	 * first requires a connected headset.
	 */
	protected final void resetTransaction() {
		if (transactionType != null) {
	    	if (!sdkMode && !headsetReceiver.headsetConnected) {
	    		notifyDeviceNotConnected();
	    		return;
	    	}
	    	new Thread(new CardResetTask(this)).start();
	    } else {
	    	handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onNoTransactionData();
				}
			});
	    }
	}

	protected final void notifyAwaitCard() {
		handler.post(new Runnable() { @Override public void run() { listener.onAwaitCard(); }});
	}
	
	protected final void notifyDataString(final String data) {
		handler.post(new Runnable() { @Override public void run() { listener.onDataString(data); }});
	}
	
	protected final void notifyRequestCompleted() {
		handler.post(new Runnable() { @Override public void run() { listener.onRequestCompleted(); }});
	}
	
	protected final void notifyOnlineRequest(final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ControllerLog.log("onRequestOnlineProcess: " + data);
				listener.onRequestOnlineProcess(data);
			}
		});
	}
	
	protected final void notifyRequestCancelled() {
		handler.post(new Runnable() { @Override public void run() { listener.onRequestCancelled(); }});
	}
	
	protected final void notifyPrompt(final PromptType prompt) {
		if (prompt == PromptType.ENTER_AMOUNT || prompt == PromptType.ENTER_PIN) {	// don't get sent to callback
			return;
		}
		handler.post(new Runnable() { @Override public void run() { listener.onPrompt(prompt); }});
	}
	
	protected final void notifyRequestTimeout() {
		handler.post(new Runnable() { @Override public void run() { listener.onRequestTimeout(); }});
	}
	
	protected final void notifyRequestHandled(final String data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestHandled();
			}
		});
	}
	
	protected final void notifyCallbackG(final String data) {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	protected final void notifyRequestFailed() {
		handler.post(new Runnable() { @Override public void run() { listener.onRequestFailed(); }});
	}
	
	protected final void notifyBattery(final BatteryLevel batteryLevel) {
		handler.post(new Runnable() { @Override public void run() { listener.onBatteryLevel(batteryLevel); }});
	}
	
	protected final void notifyDeviceNotConnected() {
		handler.post(new Runnable() { @Override public void run() { listener.onDeviceNotConnected(); }});
	}
	
	protected final void notifyDevicePlugged() {
		handler.post(new Runnable() { @Override public void run() { listener.onDevicePlugged(); }});
	}
	
	/**
	 * Calls the OTA controller with an empty message, ignoring any Throwable it throws, then
	 * resets the transport.
	 */
	protected final void shutdownOta() {
		try {
			BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
		} catch (Throwable t) { }
		transport.reset();
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	/**
	 * Can be called from any thread. COMM_ERROR resets the transport and wakes every
	 * waitForSession() caller, which then returns false unless a key has arrived. COMM_ERROR,
	 * CRC_ERROR, DEVICE_BUSY, INPUT_INVALID and UNKNOWN also notify the OTA controller with an
	 * empty message, CMD_NOT_AVAILABLE and TIMEOUT with a text, and every code ends in
	 * listener.onError() on the handler's thread.
	 */
	protected final void onError(final ErrorCode errorCode, final String errorMessage) {
		if (errorCode == ErrorCode.COMM_ERROR) {
			transport.reset();
			synchronized (lock) {	// wake up a waiting waitForSession()
				lock.notifyAll();
			}
		}
		if (errorCode == ErrorCode.COMM_ERROR || errorCode == ErrorCode.CRC_ERROR || errorCode == ErrorCode.DEVICE_BUSY || errorCode == ErrorCode.INPUT_INVALID ||
				errorCode == ErrorCode.UNKNOWN) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
			} catch (Throwable t) { }
		}
		if (errorCode == ErrorCode.CMD_NOT_AVAILABLE) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
			} catch (Throwable t) { }
		}
		if (errorCode == ErrorCode.TIMEOUT) {
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
			} catch (Throwable t) { }
		}
		
		handler.post(new Runnable() { @Override public void run() { listener.onError(errorCode, errorMessage); }});
	}
	
	protected final void notifyCallbackK() {
		handler.post(new Runnable() { @Override public void run() { }});
	}
	
	// **************************** sending commands **************************** //
	
	protected final void requestStatus() {
		// Pattern shared by most requests below: raw mode first checks that the controller is open
		// and the headset connected, then a new thread waits for a session and either calls the
		// SDK or clears the tracker and sends a one-byte prefix command. A false from
		// sendCommand() is reported as DEVICE_BUSY.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.requestStatus();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x08, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the caller's thread without waiting for a session. Raw mode clears the stored
	 * transaction fields first, so a later resetTransaction() finds no data, then sends 0x04 with
	 * 0xF4.
	 */
	protected final void sendAbort() {
		if (sdkMode) {
			sdk.abort();
		}
		else {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
			
	        amount = "0";
	        cashbackAmount = "0";
	        currencyCode = "";
	        transactionType = null;
	        
			if (!sendCommand(new DeviceCommand((byte) 0x04, new byte[]{(byte)0xF4}))) {
				onError(ErrorCode.DEVICE_BUSY, "");
			}
		}
	}
	
	/**
	 * Takes the card mode as an enum or one of four strings and defaults to SWIPE_OR_INSERT. The
	 * string form here is "SWIPE_INSERT", while startTransaction() expects "SWIPE_OR_INSERT". Raw
	 * mode sends 0x7A with a two-byte timeout and length-prefixed orderID and randomNumber, each a
	 * single zero byte when absent; SDK mode forwards the strings.
	 */
	protected final void startCheckCard(final Hashtable<String, Object> paramsData) {
		final CardEntryMode cardModeStr;
		if (paramsData.containsKey("checkCardMode")) {
			Object o = paramsData.get("checkCardMode");
			if (o instanceof CheckCardMode) {
				cardModeStr = EventConverter.toSdkCheckCardMode((CheckCardMode)o);
				if (cardModeStr == null) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			else if (o instanceof String) {
				if (((String)o).equals("SWIPE")) {
					cardModeStr = CardEntryMode.SWIPE;
				}
				else if (((String)o).equals("INSERT")) {
					cardModeStr = CardEntryMode.INSERT;
				}
				else if (((String)o).equals("TAP")) {
					cardModeStr = CardEntryMode.TAP;
				}
				else if (((String)o).equals("SWIPE_INSERT")) {
					cardModeStr = CardEntryMode.SWIPE_OR_INSERT;
				}
				else {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}
		else {
			cardModeStr = CardEntryMode.SWIPE_OR_INSERT;
		}
		
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		
		// check if params are valid
		String checkCardTimeout;
		String orderID;
		String randomNumber;
		String encPinKey;
		String encDataKey;
		String encMacKey;
		String amount;
		try {
			checkCardTimeout = (String)paramsData.get("checkCardTimeout");
			orderID = (String)paramsData.get("orderID");
			randomNumber = (String)paramsData.get("randomNumber");
			encPinKey = (String)paramsData.get("encPinKey");
			encDataKey = (String)paramsData.get("encDataKey");
			encMacKey = (String)paramsData.get("encMacKey");
			amount = (String)paramsData.get("amount");
			// randomNumber without checkCardTimeout is rejected here; with neither, the parseInt()
			// below throws on null and the catch reports INPUT_INVALID, so a timeout is always
			// required.
			if (randomNumber == null || (checkCardTimeout != null && randomNumber != null)) {
				// a random number needs a timeout
			}
			else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			 
			// Values outside 0..65535 cannot fit the two-byte field and are reported as out of
			// range.
			int timeout = Integer.parseInt(checkCardTimeout);
			if (timeout < 0 || timeout > 0xFFFF) {
				onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
				return;
			}
		} catch (Exception e) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						Hashtable<String, Object> paramsData = new Hashtable<String, Object>();
						if (cardModeStr != null) {
							paramsData.put("checkCardMode", cardModeStr);
						}
						if (checkCardTimeout != null) {
							paramsData.put("checkCardTimeout", checkCardTimeout);
						}
						if (orderID != null) {
							paramsData.put("orderID", orderID);
						}
						if (randomNumber != null) {
							paramsData.put("randomNumber", randomNumber);
						}
						if (encPinKey != null) {
							paramsData.put("encPinKey", encPinKey);
						}
						if (encDataKey != null) {
							paramsData.put("encDataKey", encDataKey);
						}
						if (encMacKey != null) {
							paramsData.put("encMacKey", encMacKey);
						}
						if (amount != null) {
							paramsData.put("amount", amount);
						}
						sdk.startCheckCard(paramsData);
					}
					else {
						tracker.clear();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						stream.write((byte)SharedSettings.commandPrefix);
						int timeout = Integer.parseInt(checkCardTimeout);
						// The timeout goes out big-endian: 300 is 0x012C, sent as 0x01 then 0x2C.
						stream.write((byte)(timeout >> 8));
						stream.write((byte)timeout);
						if (orderID != null) {
							byte[] orderIDBytes = HexUtil.toBytes(orderID);
							stream.write(orderIDBytes.length);
							stream.write(orderIDBytes, 0, orderIDBytes.length);
						}
						else {
							stream.write(0);
						}
						if (randomNumber != null) {
							byte[] randomNumberBytes = HexUtil.toBytes(randomNumber);
							stream.write(randomNumberBytes.length);
							stream.write(randomNumberBytes, 0, randomNumberBytes.length);
						}
						else {
							stream.write(0);
						}
						if (!sendCommand(new DeviceCommand((byte) 0x7A, stream.toByteArray()))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();

	}
	
	protected final void requestInfo() {
		// Raw mode sends 0x7E; that reply makes onFrameReceived() report true to the listener
		// before passing the frame on.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.requestInfo();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x7E, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();

	}
	
	protected final void setBatchData(String batchData) {
		// Accepts text whose length is a multiple of 16 characters, decodes it into pendingData,
		// restarts the block counter and sends the first block. Example: 32 characters decode to
		// 16 bytes, one block.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		if (batchData.length() % 16 != 0) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		pendingData = HexUtil.toBytes(batchData);
		blockIndex = 0;
		sendDataChunk(null);
	}
	
	/**
	 * Checks everything on the caller's thread, then on a worker thread either calls the SDK or
	 * sends a raw 0x86 or 0x87 command whose layout depends on the session key. The amount fields
	 * are read only when all four of amount, cashbackAmount, currencyCode and transactionType are
	 * present; otherwise values stored by an earlier call stay in place.
	 */
	protected final void startTransaction(final Hashtable<String, Object> paramsData) {
		// options
		String terminalTime = (String)paramsData.get("terminalTime");
		String checkCardTimeout = (String)paramsData.get("checkCardTimeout");
		String setAmountTimeout = (String)paramsData.get("setAmountTimeout");
		String selectApplicationTimeout = (String)paramsData.get("selectApplicationTimeout");
		String finalConfirmTimeout = (String)paramsData.get("finalConfirmTimeout");
		String onlineProcessTimeout = (String)paramsData.get("onlineProcessTimeout");
		String pinEntryTimeout = (String)paramsData.get("pinEntryTimeout");
		String orderID = (String)paramsData.get("orderID");
		String randomNumber = (String)paramsData.get("randomNumber");
		try {
			// Values go into the static fields before they are checked; a failed check returns
			// with them still set, and only an exception clears them.
			if (paramsData.containsKey("amount") && paramsData.containsKey("cashbackAmount") && paramsData.containsKey("currencyCode") && paramsData.containsKey("transactionType")) {
				amount = (String)paramsData.get("amount");
				cashbackAmount = (String)paramsData.get("cashbackAmount");
				currencyCode = (String)paramsData.get("currencyCode");
				transactionType = (TransactionType)paramsData.get("transactionType");

		        // validations
				if (amount == null || amount.equals("")) {
					amount = "0";
				}
				if (cashbackAmount == null || cashbackAmount.equals("")) {
					cashbackAmount = "0";
				}
				// Commas become dots, so "12,50" is read as 12.50.
				amount = amount.replaceAll(",", ".");
				cashbackAmount = cashbackAmount.replaceAll(",", ".");
				// Currency codes are left-padded to four characters and must decode to exactly two
				// bytes; "840" becomes "0840".
				while (currencyCode.length() < 4) {
					currencyCode = "0" + currencyCode;
				}
				try {
					byte[] currencyCodeBytes = HexUtil.toBytes(currencyCode);
					if (currencyCodeBytes.length != 2) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				} catch (Exception e) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				if (transactionType == null) {
					onError(ErrorCode.INPUT_INVALID, "");
	        		return;
				}
				
				String amountPattern;
				if (!EventConverter.currencyDecimals.containsKey(currencyCode)) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
				int decimal = EventConverter.currencyDecimals.get(currencyCode);
				if (decimal > 0) {
					// With 2 decimals the pattern is \d{1,10}(\.\d{1,2})?, so at most ten integer
					// digits and two decimals, which fits the 12-digit field of
					// buildTransactionData(); with 0 decimals no point is allowed.
					amountPattern="\\d{1," + (12-decimal) + "}(\\.\\d{1," + decimal + "})?";
				}
				else {
					amountPattern="\\d{1,12}";
				}
				if (!Pattern.matches(amountPattern, amount)) {
					onError(ErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double dAmount = Double.parseDouble(amount);
				
				if (!Pattern.matches(amountPattern, cashbackAmount)) {
					onError(ErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
				double dCashback = Double.parseDouble(cashbackAmount);
				// GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive amount and no
				// cashback, CASHBACK needs both positive, and INQUIRY or any other type passes
				// without amount checks.
				if (transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER ||
						transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND) {
					if (dAmount <= 0) {
		        		onError(ErrorCode.INPUT_INVALID, "");
		        		return;
					}
					if (dCashback > 0) {
						onError(ErrorCode.CASHBACK_NOT_SUPPORTED, "");
						return;
					}
				}
				else if (transactionType == TransactionType.CASHBACK) {
					if (dAmount <= 0 || dCashback <= 0) {
		        		onError(ErrorCode.INPUT_INVALID, "");
		        		return;
					}
				}
			}
		} catch (Exception e) {
			amount = "";
	        cashbackAmount = "";
	        currencyCode = "";
	        transactionType = null;
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		
		EmvOption emvOption;
		// A missing option means START; the strings "" and "START" give START,
		// "START_WITH_FORCE_ONLINE" the forced-online option, anything else INPUT_INVALID.
		if (paramsData.get("emvOption") == null) {
			emvOption = EmvOption.START;
		}
		else if (paramsData.get("emvOption") instanceof EmvOption) {
			emvOption = (EmvOption)paramsData.get("emvOption");
		}
		else if (paramsData.get("emvOption") instanceof String) {
			if (paramsData.get("emvOption").equals("") || paramsData.get("emvOption").equals("START")) {
				emvOption = EmvOption.START;
			}
			else if (paramsData.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
				emvOption = EmvOption.START_WITH_FORCE_ONLINE;
			}
			else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}
		else {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		
		CheckCardMode cardMode;
		// The card mode defaults to INSERT; an empty string gives null. Only the SDK path uses it.
		if (paramsData.get("checkCardMode") == null) {
			cardMode = CheckCardMode.INSERT;
		}
		else if (paramsData.get("checkCardMode") instanceof CheckCardMode) {
			cardMode = (CheckCardMode)paramsData.get("checkCardMode");
		}
		else if (paramsData.get("checkCardMode") instanceof String) {
			if (paramsData.get("checkCardMode").equals("SWIPE")) {
				cardMode = CheckCardMode.SWIPE;
			}
			else if (paramsData.get("checkCardMode").equals("INSERT")) {
				cardMode = CheckCardMode.INSERT;
			}
			else if (paramsData.get("checkCardMode").equals("TAP")) {
				cardMode = CheckCardMode.TAP;
			}
			else if (paramsData.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
				cardMode = CheckCardMode.SWIPE_OR_INSERT;
			}
			else if (paramsData.get("checkCardMode").equals("")) {
				cardMode = null;
			}
			else {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
		}
		else {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		
		Object enableDisplayText = paramsData.get("enableDisplayText");
		
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		
		// A terminal time other than 12 characters is reported as INPUT_INVALID_FORMAT, and
		// nothing is sent because the else branch is skipped.
		if (terminalTime != null && terminalTime.length() != 12) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
		}
		else {
			// -1 marks that no timeouts were given; the raw layouts test amountTimeout2 >= 0 to
			// decide whether to append them.
			int cardTimeout = -1;
			int amountTimeout = -1;
			int selectTimeout = -1;
			int confirmTimeout = -1;
			int onlineTimeout = -1;
			try {
				// The six timeouts are all or nothing: some but not all is INPUT_INVALID, and each
				// must lie in 0..65535. pinEntryTimeout is checked here but only reaches the SDK
				// path.
				if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null || onlineProcessTimeout != null || finalConfirmTimeout != null || pinEntryTimeout != null) {
					if (checkCardTimeout != null && setAmountTimeout != null && selectApplicationTimeout != null && onlineProcessTimeout != null && finalConfirmTimeout != null && pinEntryTimeout != null) {
						cardTimeout = Integer.parseInt(checkCardTimeout);
						amountTimeout = Integer.parseInt(setAmountTimeout);
						selectTimeout = Integer.parseInt(selectApplicationTimeout);
						confirmTimeout = Integer.parseInt(finalConfirmTimeout);
						onlineTimeout = Integer.parseInt(onlineProcessTimeout);
						int pinTimeout = Integer.parseInt(pinEntryTimeout);
						if (cardTimeout < 0 || cardTimeout > 0xFFFF || amountTimeout < 0 || amountTimeout > 0xFFFF || selectTimeout < 0 || selectTimeout > 0xFFFF || confirmTimeout < 0 || confirmTimeout > 0xFFFF || onlineTimeout < 0 || onlineTimeout > 0xFFFF || pinTimeout < 0 || pinTimeout > 0xFFFF) {
							onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
							return;
						}
					}
					else {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
				}
			} catch (Exception e) {
				onError(ErrorCode.INPUT_INVALID_FORMAT, "");
				return;
			}
			
			byte[] terminalTimeBytes = null;
			if (terminalTime != null) {
				try {
					terminalTimeBytes = new byte[terminalTime.length()/2];
					// Each pair of characters is parsed as a decimal number, not hex:
					// "112233445566" gives the byte values 11, 22, 33, 44, 55, 66.
					for (int i=0; i<terminalTime.length()-1; i+=2) {
						terminalTimeBytes[i/2] = (byte)Integer.parseInt(terminalTime.substring(i,i+2));
					}
				} catch (Exception e) {
					onError(ErrorCode.INPUT_INVALID_FORMAT, "");
					return;
				}
			
			}
			final byte[] terminalTimeBytes2 = terminalTimeBytes;
			final int cardTimeout2 = cardTimeout;
			final int amountTimeout2 = amountTimeout;
			final int selectTimeout2 = selectTimeout;
			final int confirmTimeout2 = confirmTimeout;
			final int onlineTimeout2 = onlineTimeout;
			
			final DeviceController controller = this;
			final EmvOption emvOption2 = emvOption;
			final CheckCardMode cardMode2 = cardMode;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (waitForSession()) {
						if (sdkMode) {
							Hashtable<String, Object> sdkParams = new Hashtable<String, Object>();
							SdkEmvOption emvOption3 = EventConverter.toSdkEmvOption(emvOption2);
							if (emvOption3 != null) {
								sdkParams.put("emvOption", emvOption3);
							}
							CardEntryMode cardMode3 = EventConverter.toSdkCheckCardMode(cardMode2);
							if (cardMode3 != null) {
								sdkParams.put("checkCardMode", cardMode3);
							}
							if (terminalTime != null) {
								sdkParams.put("terminalTime", terminalTime);
							}
							if (checkCardTimeout != null) {
								sdkParams.put("checkCardTimeout", checkCardTimeout);
							}
							if (setAmountTimeout != null) {
								sdkParams.put("setAmountTimeout", setAmountTimeout);
							}
							if (selectApplicationTimeout != null) {
								sdkParams.put("selectApplicationTimeout", selectApplicationTimeout);
							}
							if (finalConfirmTimeout != null) {
								sdkParams.put("finalConfirmTimeout", finalConfirmTimeout);
							}
							if (onlineProcessTimeout != null) {
								sdkParams.put("onlineProcessTimeout", onlineProcessTimeout);
							}
							if (pinEntryTimeout != null) {
								sdkParams.put("pinEntryTimeout", pinEntryTimeout);
							}
							if (orderID != null) {
								sdkParams.put("orderID", orderID);
							}
							if (randomNumber != null) {
								sdkParams.put("randomNumber", randomNumber);
							}
							if (enableDisplayText != null) {
								sdkParams.put("enableDisplayText", enableDisplayText);
							}
							// The stored transaction fields are copied into sdkParams and then
							// reset, so each stored transaction is sent once.
							if (transactionType != null) {
					    		SdkTransactionType transactionType2 = EventConverter.toSdkTransactionType(transactionType);
					    		if (transactionType2 == null) {
					    			onError(ErrorCode.INPUT_INVALID, "");
					    			return;
					    		}
								sdkParams.put("transactionType", transactionType2);
								sdkParams.put("currencyCode", currencyCode);
						        sdkParams.put("amount", amount);
						        sdkParams.put("cashbackAmount", cashbackAmount);
						        
						        amount = "0";
						        cashbackAmount = "0";
						        transactionType = null;
						        currencyCode = "";
							}
							if (paramsData.containsKey("encOnlineMessageTags")) {
								sdkParams.put("encOnlineMessageTags", paramsData.get("encOnlineMessageTags"));
							}
							if (paramsData.containsKey("encBatchDataTags")) {
								sdkParams.put("encBatchDataTags", paramsData.get("encBatchDataTags"));
							}
							if (paramsData.containsKey("encReversalDataTags")) {
								sdkParams.put("encReversalDataTags", paramsData.get("encReversalDataTags"));
							}
							if (paramsData.containsKey("encPinKey")) {
								sdkParams.put("encPinKey", paramsData.get("encPinKey"));
							}
							if (paramsData.containsKey("encDataKey")) {
								sdkParams.put("encDataKey", paramsData.get("encDataKey"));
							}
							if (paramsData.containsKey("encMacKey")) {
								sdkParams.put("encMacKey", paramsData.get("encMacKey"));
							}

							sdk.startTransaction(sdkParams);
						}
						else {
							tracker.clear();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							stream.write((byte)SharedSettings.commandPrefix);
							if (emvOption2 == EmvOption.START) {
								stream.write(0);
							}
							else {
								stream.write(1);
							}
							
							// The session key picks one of four layouts by unsigned comparison
							// against three ascending thresholds, with compareBytes() running over
							// the key's length. In the lowest range only the option byte goes out
							// as 0x86, and the terminal time becomes otherData, which is served in
							// blocks whenever the reader sends 0x68.
							boolean sendingResult;
							if (compareBytes(sessionKey, HexUtil.toBytes("070963")) < 0) {
								setOtherData(terminalTimeBytes2);
								sendingResult = sendCommand(new DeviceCommand((byte) 0x86, stream.toByteArray()));
							}
							else if (compareBytes(sessionKey, HexUtil.toBytes("070963")) >= 0 && compareBytes(sessionKey, HexUtil.toBytes("070B61")) < 0) {
								// Second range: without a terminal time, 0x86 with the option
								// byte; with one, 0x87 with the time and a flag byte, 1 followed
								// by buildTransactionData() output when a transaction is stored,
								// else 0.
								if (terminalTimeBytes2 == null) {
									sendingResult = sendCommand(new DeviceCommand((byte) 0x86, stream.toByteArray()));
								}
								else {
									stream.write(terminalTimeBytes2, 0, terminalTimeBytes2.length);
									if (transactionType != null) {
										stream.write(1);
										byte buffer[] = buildTransactionData();
										stream.write(buffer, 0, buffer.length);
										amount = "0";
								        cashbackAmount = "0";
								        transactionType = null;
								        currencyCode = "";
								        setDataEmpty(false);
									}
									else {
										stream.write(0);
									}
									sendingResult = sendCommand(new DeviceCommand((byte) 0x87, stream.toByteArray()));
								}
							}
							else if (compareBytes(sessionKey, HexUtil.toBytes("070B61")) >= 0 && compareBytes(sessionKey, HexUtil.toBytes("070B63")) < 0) {
								// Third range: like the second, plus the five given timeouts as
								// big-endian pairs in the order amount, card, select, confirm,
								// online; setOtherData() with a null time clears otherData.
								if (terminalTimeBytes2 == null) {
									setOtherData(terminalTimeBytes2);
									sendingResult = sendCommand(new DeviceCommand((byte) 0x86, stream.toByteArray()));
								}
								else {
									stream.write(terminalTimeBytes2, 0, terminalTimeBytes2.length);
									if (transactionType != null) {
										stream.write(1);
										byte[] buffer = buildTransactionData();
										stream.write(buffer, 0, buffer.length);
										amount = "0";
								        cashbackAmount = "0";
								        transactionType = null;
								        currencyCode = "";
								        setDataEmpty(false);
									}
									else {
										stream.write(0);
									}
									if (amountTimeout2 >= 0) {
										stream.write((amountTimeout2 >> 8) & 0xff);
										stream.write(amountTimeout2 & 0xff);
										stream.write((cardTimeout2 >> 8) & 0xff);
										stream.write(cardTimeout2 & 0xff);
										stream.write((selectTimeout2 >> 8) & 0xff);
										stream.write(selectTimeout2 & 0xff);
										stream.write((confirmTimeout2 >> 8) & 0xff);
										stream.write(confirmTimeout2 & 0xff);
										stream.write((onlineTimeout2 >> 8) & 0xff);
										stream.write(onlineTimeout2 & 0xff);
									}
									sendingResult = sendCommand(new DeviceCommand((byte) 0x87, stream.toByteArray()));
								}
							}
							else if (compareBytes(sessionKey, HexUtil.toBytes("070B63")) >= 0) {
								// Highest range: without a terminal time, 0x86 carries the
								// timeouts and length-prefixed orderID and randomNumber; with one,
								// 0x87 also carries the time, the transaction flag and data, and
								// one extra zero byte before the timeouts.
								if (terminalTimeBytes2 == null) {
									setOtherData(terminalTimeBytes2);
									if (amountTimeout2 >= 0) {
										stream.write((amountTimeout2 >> 8) & 0xff);
										stream.write(amountTimeout2 & 0xff);
										stream.write((cardTimeout2 >> 8) & 0xff);
										stream.write(cardTimeout2 & 0xff);
										stream.write((selectTimeout2 >> 8) & 0xff);
										stream.write(selectTimeout2 & 0xff);
										stream.write((confirmTimeout2 >> 8) & 0xff);
										stream.write(confirmTimeout2 & 0xff);
										stream.write((onlineTimeout2 >> 8) & 0xff);
										stream.write(onlineTimeout2 & 0xff);
									}
									if (orderID != null) {
										byte[] orderIDBytes = HexUtil.toBytes(orderID);
										stream.write(orderIDBytes.length);
										stream.write(orderIDBytes, 0, orderIDBytes.length);
									}
									else {
										stream.write(0);
									}
									if (randomNumber != null) {
										byte[] numberByte = HexUtil.toBytes(randomNumber);
										stream.write(numberByte.length);
										stream.write(numberByte, 0, numberByte.length);
									}
									else {
										stream.write(0);
									}
									sendingResult = sendCommand(new DeviceCommand((byte) 0x86, stream.toByteArray()));
								}
								else {
									stream.write(terminalTimeBytes2, 0, terminalTimeBytes2.length);
									if (transactionType != null) {
										stream.write(1);
										byte[] buffer = buildTransactionData();
										stream.write(buffer, 0, buffer.length);
										amount = "0";
										cashbackAmount = "0";
										transactionType = null;
										currencyCode = "";
										setDataEmpty(false);
									}
									else {
										stream.write(0);
									}
									stream.write(0);
									if (amountTimeout2 >= 0) {
										stream.write((amountTimeout2 >> 8) & 0xff);
										stream.write(amountTimeout2 & 0xff);
										stream.write((cardTimeout2 >> 8) & 0xff);
										stream.write(cardTimeout2 & 0xff);
										stream.write((selectTimeout2 >> 8) & 0xff);
										stream.write(selectTimeout2 & 0xff);
										stream.write((confirmTimeout2 >> 8) & 0xff);
										stream.write(confirmTimeout2 & 0xff);
										stream.write((onlineTimeout2 >> 8) & 0xff);
										stream.write(onlineTimeout2 & 0xff);
									}
									if (orderID != null) {
										byte[] orderIDBytes = HexUtil.toBytes(orderID);
										stream.write(orderIDBytes.length);
										stream.write(orderIDBytes, 0, orderIDBytes.length);
									}
									else {
										stream.write(0);
									}
									if (randomNumber != null) {
										byte[] byteNumber = HexUtil.toBytes(randomNumber);
										stream.write(byteNumber.length);
										stream.write(byteNumber, 0, byteNumber.length);
									}
									else {
										stream.write(0);
									}
									sendingResult = sendCommand(new DeviceCommand((byte) 0x87, stream.toByteArray()));
								}
							}
							else {
								onError(ErrorCode.UNKNOWN, "");
								return;
							}
							
							if (!sendingResult) {
								controller.onError(ErrorCode.DEVICE_BUSY, "");
							}
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * An index outside the last label list is reported and followed by a cancel. Raw mode sends
	 * 0x06 with the index plus one, so item 0 goes out as 1 and the value 0 stays free for
	 * cancelSelection().
	 */
	protected final void selectItem(final int itemIndex) {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		if (itemIndex < 0 || itemIndex >= itemCount) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			cancelSelection();
			return;
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.selectItem(itemIndex);
					}
					else {
						byte[] buffer = new byte[1];
						buffer[0] = (byte) (itemIndex+1);
						if (!sendCommand(new DeviceCommand((byte) 0x06, buffer))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}

	protected final void cancelSelection() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.cancelSelection();
					}
					else {
						byte[] buffer = new byte[1];
						buffer[0] = (byte) 0x00;
						if (!sendCommand(new DeviceCommand((byte) 0x06, buffer))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}

	/**
	 * The PIN must be 4 to 12 digits; a bad PIN is reported and PIN entry is then ended through
	 * sendPinDone(). Raw mode sends one byte per digit, "1234" as 01 02 03 04; sendPinClear() and
	 * sendPinDone() use the same command with 0xFF and 0xFE, values a digit byte never takes.
	 */
	protected final void sendPin(final String pin) {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		if (!Pattern.matches("\\d{4,12}",pin)) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			sendPinDone();
			return;
		}

		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.sendPin(pin);
					}
					else {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						for (int i = 0; i < pin.length(); i++) {
							stream.write(Integer.parseInt(pin.substring(i, i+1)));
						}
						if (!sendCommand(new DeviceCommand((byte) 0x0A, stream.toByteArray()))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendPinClear() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.clearPin();
					}
					else {
						if (!sendCommand(new DeviceCommand((byte) 0x0A, new byte[]{(byte) 0xFF}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendPinDone() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.finishPin();
					}
					else {
						if (!sendCommand(new DeviceCommand((byte) 0x0A, new byte[]{(byte) 0xFE}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void setOutputMode(final boolean flag) {
		// The byte is inverted: true sends 0 and false sends 1.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.setOutputMode(flag);
					}
					else {
						int outputFlag;
						if (flag) {
							outputFlag = 0;
						}
						else {
							outputFlag = 1;
						}
						if (!sendCommand(new DeviceCommand((byte) 0x44, new byte[]{(byte) outputFlag}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void setDisplayFlag(final boolean flag) {
		// Raw mode sends 0x0C with true as 0 and false as 1; SDK mode has no counterpart and
		// reports CMD_NOT_AVAILABLE.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
					else {
						int displayFlag;
						if (flag) {
							displayFlag = 0;
						}
						else {
							displayFlag = 1;
						}
						if (!sendCommand(new DeviceCommand((byte) 0x0C, new byte[]{(byte) displayFlag}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendWithData(final String dataString) {
		// A null string sends 0x12 with a null payload; otherwise the string is decoded first.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.sendWithData(dataString);
					}
					else {
						boolean sendingResult;
						if (dataString != null) {
							sendingResult = sendCommand(new DeviceCommand((byte) 0x12, HexUtil.toBytes(dataString)));
						}
						else {
							sendingResult = sendCommand(new DeviceCommand((byte) 0x12, null));
						}
						
						if (!sendingResult) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * APPROVED sends 0 and DECLINED 1; any other value also sends 0 because result starts at 0.
	 * SDK mode reports CMD_NOT_AVAILABLE.
	 */
	@Deprecated
	protected final void sendApprovalResult(final ApprovalResult approvalResult) {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						onError(ErrorCode.CMD_NOT_AVAILABLE, "");
					}
					else {
						int result = 0;
						if (approvalResult == ApprovalResult.APPROVED) {
							result = 0;
						}
						else if (approvalResult == ApprovalResult.DECLINED) {
							result = 1;
						}
						if (!sendCommand(new DeviceCommand((byte) 0x1C, new byte[]{(byte) result}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendKeyData(final String keyData) {
		// Requires exactly 12 characters, parsed as six decimal pairs like the terminal time; raw
		// mode sends those six bytes as 0x80, while SDK mode gets the original string.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		if (keyData.length() != 12) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}
		
		final byte[] keyBytes;
		try {
			keyBytes = new byte[keyData.length()/2];
			for (int i=0; i<keyData.length()-1; i+=2) {
				keyBytes[i/2] = (byte)Integer.parseInt(keyData.substring(i,i+2));
			}
		} catch (Exception e) {
			onError(ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}
		
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.sendKeyData(keyData);
					}
					else {
						if (!sendCommand(new DeviceCommand((byte) 0x80, keyBytes))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void setOptionFlag(final boolean flag) {
		// new byte[1] is a single zero byte, so true sends 0 and false sends 1.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.setOptionFlag(flag);
					}
					else {
						boolean sendingResult;
						if (flag) {
							sendingResult = sendCommand(new DeviceCommand((byte) 0x24, new byte[1]));
						}
						else {
							sendingResult = sendCommand(new DeviceCommand((byte) 0x24, new byte[]{0x01}));
						}
						if (!sendingResult) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void requestKeyInfo() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.requestKeyInfo();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x26, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void requestStatusInfo() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.requestStatusInfo();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x28, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * The length must be 1..65535; raw mode sends it as two big-endian bytes ahead of the decoded
	 * APDU in command 0x78. While a transport command is in flight, handleIncoming() ignores
	 * incoming 0x78 commands.
	 */
	protected final void sendApdu(final String apdu, final int length) {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		
		if (!(length > 0 && length < 65536)) {
			onError(ErrorCode.INPUT_OUT_OF_RANGE, "");
			return;
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						Hashtable<String, Object> paramsData = new Hashtable<String, Object>();
						paramsData.put("apdu", apdu);
						paramsData.put("apduLength", length);
						sdk.sendApdu(paramsData);
					}
					else {
						DeviceController.apduPending = false;
						tracker.clear();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						stream.write((byte) (length >> 8));
						stream.write((byte) length);
						byte[] apduBytes = HexUtil.toBytes(apdu);
						stream.write(apduBytes, 0, apduBytes.length);
						if (!sendCommand(new DeviceCommand((byte) 0x78, stream.toByteArray()))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendScriptData(final String emvData) {
		// Clearing extraCommands here also drops any extra commands still pending from a command
		// table, since sendNextExtra() then finds none.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.sendScriptData(emvData);
					}
					else {
						tracker.clear();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						byte[] msgData = HexUtil.toBytes(emvData);
						stream.write((byte)SharedSettings.commandPrefix);
						stream.write(0x1B);
						stream.write(0xFF);
						stream.write(0x00);
						stream.write(0x00);
						stream.write((msgData.length >> 8) & 0xff);
						stream.write(msgData.length & 0xff);
						stream.write(msgData, 0, msgData.length);
						
						// Cleared before the send, since the reply may arrive before the send returns.
						extraCommands = null;
						if (!sendCommand(new DeviceCommand((byte) 0x76, stream.toByteArray()))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Checks every entry before sending anything. Each needs at least three non-empty strings: a
	 * 2-character code, a 14-character header and even-length data. Only code "15" may carry more
	 * strings, which become extraCommands; with several such entries the last in key order wins.
	 * Each entry is concatenated, so {"01", "00112233445566", "AABB"} becomes
	 * "0100112233445566AABB".
	 */
	protected final void setCommandTable(Hashtable<Integer, String[]> commandTable) {
		// Stored before the checks, so a rejected table still replaces the previous one.
		DeviceController.commandTable = commandTable;
		
		if (commandTable == null || commandTable.size() == 0) {
			onError(ErrorCode.INPUT_INVALID, "");
			return;
		}
		
		ArrayList<String> commandList = new ArrayList<String>();
		extraCommands = null;	// a table without a code-15 entry has no extra commands
		
		// Keys are sorted as Integer objects, so entries go out in ascending key order whatever
		// the Hashtable's iteration order.
		Object[] sequences = commandTable.keySet().toArray();
		Arrays.sort(sequences);
		for (int i=0; i<sequences.length; i++) {
			String[] stringCommands = commandTable.get(sequences[i]);
			// make sure each sequence is valid
			if (stringCommands == null || stringCommands.length < 3) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (!stringCommands[0].equalsIgnoreCase("15") && stringCommands.length != 3) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			for (int j=0; j<stringCommands.length; j++) {
				if (stringCommands[j] == null || stringCommands[j].length() == 0) {
					onError(ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			
			if (stringCommands[0].length() != 2) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (stringCommands[1].length() != 14) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (stringCommands[2].length()%2 != 0) {
				onError(ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (stringCommands[0].equalsIgnoreCase("15")) {
				extraCommandsKey = (Integer)sequences[i];
				extraCommands = new String[stringCommands.length-3];
				for (int j=0; j<extraCommands.length; j++) {
					// Extra commands must also have even length; an odd one rejects the whole
					// table.
					if (stringCommands[j+3].length() % 2 != 0) {
						onError(ErrorCode.INPUT_INVALID, "");
						return;
					}
					extraCommands[j] = stringCommands[j+3];
				}
			}
			
			commandList.add(stringCommands[0] + stringCommands[1] + stringCommands[2]);
		}
		
		// The indexes and responses are reset only after the whole table has passed the checks.
		commandIndex = 0;	// current index in commands
		dataIndex = 0;	// current index in extra data to be sent
		sequenceKeys = new int[commandList.size()];
		for (int i=0; i<sequences.length; i++) {
			sequenceKeys[i] = (Integer)sequences[i];
		}
		commandData = new String[commandList.size()];
		for (int i=0; i<commandList.size(); i++) {
			commandData[i] = commandList.get(i);
		}
		responses = new Hashtable<Integer, String>();
		
		// Starts the chain; onResponse() and onExtraResponse() drive the rest.
		sendNextCommand();
	}
	
	protected final void disableMaskPan() {
		// Raw mode sends the same 0x2C command as enableMaskPan(); only the local maskPan flag
		// differs, and it changes only after a successful raw send.
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.disableMaskPan();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x2C, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
						else {
							maskPan = false;
						}
					}
				}
			}
		}).start();
	}

	protected final void enableMaskPan() {
		if (!sdkMode) {
			checkSwipeReady();
			if (!headsetReceiver.headsetConnected) {
				notifyDeviceNotConnected();
				return;
			}
		}
		final DeviceController controller = this;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (waitForSession()) {
					if (sdkMode) {
						sdk.enableMaskPan();
					}
					else {
						tracker.clear();
						if (!sendCommand(new DeviceCommand((byte) 0x2C, new byte[]{(byte)SharedSettings.commandPrefix}))) {
							controller.onError(ErrorCode.DEVICE_BUSY, "");
						}
						else {
							maskPan = true;
						}
					}
				}
			}
		}).start();
	}
	
	protected final void sendUpdate(final String update) {
		// Raw mode only checks that the controller is open; in both modes the update is applied to
		// SharedSettings on a new thread.
		if (sdkMode) {
			sdk.applyUpdate(update);
		}
		else {
			checkSwipeReady();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedSettings.applyUpdate(update);
			}
		}).start();
	}
	
	protected final void resetState() {
		// Clearing the stored update string means a later startSdkSession() applies none; settings
		// are reloaded with stopActive true.
		if (sdkMode) {
			sdk.resetState();
		}
		else {
			checkSwipeReady();
		}
		SharedSettings.updateString = "";
		
		refreshSettings(true);
	}
	
	/**
	 * Stops audio I/O: SDK mode delegates, raw mode stops the transport and the audio link;
	 * startAudioPath() starts them again.
	 */
	protected final void prepareAudio() {
		if (!setupActive) {			// skip the OTA reset while the SDK session is being set up
			try {
				BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
			} catch (Throwable t) { }
		}
		if (sdkMode) {
			sdk.prepareAudio();
		}
		else {
			checkSwipeReady();
			transport.stop();
			audio.stop();
		}
	}
	
	protected final void startAudioPath() {
		// The transport starts before the audio link; if the audio link throws, the transport is
		// stopped again and FAIL_TO_START_AUDIO is reported.
		if (sdkMode) {
			sdk.startAudioPath();
		}
		else {
			checkSwipeReady();
			transport.start();
			try {
				audio.start();
			}
			catch (Exception e) {
				transport.stop();
				onError(ErrorCode.FAIL_TO_START_AUDIO, "");
			}
		}
	}
	
	/**
	 * Starts audio like startAudioPath() in raw mode, then stores cmd as the session key and wakes
	 * waiters, even when the audio link failed to start.
	 */
	protected final void startAudioAndSend(byte[] cmd) {
		
		checkSwipeReady();
		transport.start();
		try {
			audio.start();
		}
		catch (Exception e) {
			transport.stop();
			onError(ErrorCode.FAIL_TO_START_AUDIO, "");
		}
		setSessionKey(cmd);
	}
	
	/**
	 * aborted makes frames and incoming commands be dropped until the next sendCommand(); the
	 * transport is reset as well.
	 */
	protected final void pauseSession() {
		if (!sdkMode) {
			checkSwipeReady();
		}
		aborted = true;
		transport.reset();
	}
	
	/**
	 * Records whether the app has declared a reader. The volume is set only on a change to true
	 * after a headset broadcast has reported a connected jack; a repeat of the current value does
	 * nothing. SDK mode forwards the value.
	 */
	protected final void setHeadsetPlugged(boolean plugged) {
		if (!sdkMode) {
			checkSwipeReady();
			
			if (headsetPlugged == plugged) {
				return;
			}
			
			if (plugged && headsetReceiver.eventSeen && headsetReceiver.headsetConnected) {
				adjustVolume();
			}
			
			headsetPlugged = plugged;
		}
		else {
			sdk.setHeadsetPlugged(plugged);
		}
	}
	
	/**
	 * Releases the SDK if active, stops the transport and audio link, unregisters the headset
	 * receiver and restores the saved volume. If sdk.release() throws, an IllegalStateException is
	 * thrown before anything else is stopped. Nulling headsetReceiver makes later raw-mode calls
	 * throw through checkSwipeReady().
	 */
	protected final void closeSession() {
		if (sdkMode) {
			try {
				sdk.release();
			}
			catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			sdkMode = false;
		}
		else {
			checkSwipeReady();
		}
		
		transport.stop();
		audio.stop();
		try {
			context.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		
		headsetReceiver = null;
	}
	
	/**
	 * Wrapper over DataParser.parse(), used by notifyMaskedPan() to find the maskedPAN tag.
	 */
	protected static Hashtable<String, String> parseTags(String tlv) {
		return DataParser.parse(tlv);
	}
}
