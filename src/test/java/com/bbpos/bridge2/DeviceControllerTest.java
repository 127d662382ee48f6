/*
 * Drives DeviceController through a CardReader in the audio jack, with a PosListener made as a
 * dynamic proxy that queues every callback's name and arguments. await then runs the main looper
 * and takes those events off the queue, in order, until it reaches the one asked for. Most tests
 * check a job after connect in local mode, then call switchToSdk on the same controller and repeat
 * it, often comparing the SDK answers with the local ones. The reader is plugged in before each
 * test, and after it the session is closed and the reader unplugged.
 */
package com.bbpos.bridge2;

import static com.bbpos.bridge.PaymentHandlerTest.CARD;
import static com.bbpos.bridge.PaymentHandlerTest.params;
import static com.bbpos.bridge.PaymentHandlerTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bbpos.bridge.CardReader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DeviceController's jobs against the reader stand-in in the audio jack, each first in local mode
 * (its own byte commands) and then, where the job has both, in SDK mode (through PaymentHandler).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerTest {
	/**
	 * Every listener call as {method name, arguments}, added from whatever thread the controller
	 * calls back on. The queue is thread-safe, so await can drain it on the test thread.
	 */
	final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	/**
	 * Names of all events await has taken off the queue in this test, in order, including skipped
	 * ones; used in failure messages and in the no-error check.
	 */
	final List<String> seen = new ArrayList<String>();
	final CardReader reader = new CardReader();
	DeviceController controller;

	@Before
	public void create() {
		reader.plugIn();
		controller = new DeviceController(RuntimeEnvironment.getApplication(), (PosTypes.PosListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {PosTypes.PosListener.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// A call without arguments gets an empty array, so await can cast event[1]
						// to Object[] without a null check.
						events.add(new Object[] {method.getName(), args == null ? new Object[0] : args});
						return null;
					}
				}));
	}

	@After
	public void close() {
		controller.closeSession();
		reader.unplug();
	}

	/** Runs the main looper until the listener method named is called, and gives its arguments. */
	Object[] await(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Idling before polling lets callbacks posted to the main looper reach the listener
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			Object[] event = events.poll();
			if (event == null) {
				Thread.sleep(5);
			} else {
				seen.add((String) event[0]);
				// Events with other names are consumed and dropped, so a test must await events in
				// the order they come; awaiting an earlier one after a later one times out.
				if (event[0].equals(name)) {
					return (Object[]) event[1];
				}
			}
		}
		throw new AssertionError("no " + name + " after " + seen);
	}

	void plug(int state) {
		// Per the platform's headset broadcast, state 1 means plugged and 0 unplugged; microphone
		// 1 marks a headset with a microphone.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", state).putExtra("microphone", 1));
	}

	/** The reader is plugged in and the local link runs; a status request opens the session. */
	void connect() throws Exception {
		// Sets the plugged flag directly and also sends the broadcast, whose receiver raises
		// onDevicePlugged before the link is started.
		controller.setHeadsetPlugged(true);
		plug(1);
		await("onDevicePlugged");
		controller.startAudioPath();
		controller.requestStatus();
		await("onText");
	}

	/** Switches to SDK mode (from a worker thread, as startSdkSession must) and starts its link. */
	void switchToSdk() throws Exception {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				controller.startSdkSession(new Hashtable<String, String>());
			}
		});
		worker.start();
		// The main looper is idled while the worker runs, so anything startSdkSession posts there
		// can run and the worker can end.
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// sdkMode is a static field of DeviceController, so it is read on the class.
		assertTrue(DeviceController.sdkMode);
		controller.startAudioPath();
		// No callback marks the SDK link as ready, so a short pause gives it time before the next
		// request.
		Thread.sleep(100);
	}

	@Test
	public void plugBroadcastStartAndStop() throws Exception {
		// The broadcast below still reports a plugged headset, but with no reader behind it
		// startAudioPath fails with FAIL_TO_START_AUDIO.
		reader.unplug();
		controller.setHeadsetPlugged(true);
		plug(1);
		await("onDevicePlugged");
		controller.startAudioPath();
		assertEquals(PosTypes.ErrorCode.FAIL_TO_START_AUDIO, await("onError")[0]);

		reader.plugIn();
		controller.startAudioPath();
		controller.requestStatus();
		assertEquals("00", await("onText")[0]);
		// After prepareAudio, a status request is refused with DEVICE_BUSY instead of being
		// answered.
		controller.prepareAudio();
		controller.requestStatus();
		assertEquals(PosTypes.ErrorCode.DEVICE_BUSY, await("onError")[0]);

		plug(0);
		// Idled so the unplug broadcast is handled before the status request is made.
		shadowOf(Looper.getMainLooper()).idle();
		controller.requestStatus();
		await("onDeviceNotConnected");
	}

	@Test
	public void statusInBothModes() throws Exception {
		connect();
		// settings the reader takes without an answer
		controller.setDisplayFlag(true);
		controller.sendApprovalResult(PosTypes.ApprovalResult.APPROVED);
		// Neither setting raises a callback, so a pause lets both reach the reader before the card
		// check starts.
		Thread.sleep(200);
		controller.startCheckCard(params("checkCardTimeout", "30"));
		await("onCardMode");
		controller.requestStatus();
		// Status reads "01" once a card check is running, against "00" right after connect.
		assertEquals("01", await("onText")[0]);
		controller.requestStatusInfo();
		assertEquals("01", await("onText")[0]);
		// seen holds every event taken since connect, so this checks that none of the commands
		// above raised onError.
		assertFalse(seen.toString(), seen.contains("onError"));

		switchToSdk();
		controller.requestStatus();
		assertEquals("01", await("onText")[0]);
	}

	@Test
	public void deviceAndKeyInfoAndBatteryInBothModes() throws Exception {
		connect();
		controller.requestInfo();
		// In local mode requestInfo raises onBooleanResult before onResult.
		await("onBooleanResult");
		Hashtable<String, String> info = table(await("onResult")[0]);
		assertEquals("1.0.5", info.get("firmwareVersion"));
		assertEquals("3.90", info.get("batteryLevel"));
		controller.requestKeyInfo();
		Hashtable<String, String> keys = table(await("onResult")[0]);
		assertTrue(keys.get("pinKsn").startsWith("FFFF0102030405"));
		assertTrue(keys.get("trackKsn").startsWith("FFFF0102030407"));
		// At 3.45 volts the reader reports a LOW battery level.
		reader.setBatteryVolts(3.45);
		controller.requestInfo();
		assertEquals(PosTypes.BatteryLevel.LOW, await("onBatteryLevel")[0]);

		switchToSdk();
		controller.requestInfo();
		// In SDK mode onBatteryLevel also comes before onResult, and the result reports the
		// voltage "3.45" with batteryPercentage "1".
		assertEquals(PosTypes.BatteryLevel.LOW, await("onBatteryLevel")[0]);
		info = table(await("onResult")[0]);
		assertEquals("3.45", info.get("batteryLevel"));
		assertEquals("1", info.get("batteryPercentage"));
		controller.requestKeyInfo();
		info = table(await("onResult")[0]);
		// The key serial numbers read in SDK mode must equal the ones read locally.
		assertEquals(keys.get("pinKsn"), info.get("pinKsn"));
		assertEquals(keys.get("trackKsn"), info.get("trackKsn"));
	}

	@Test
	public void checkCardSwipeAndInsertWithPanMaskedOrNotInBothModes() throws Exception {
		connect();
		controller.startCheckCard(params("checkCardTimeout", "30", "orderID", "0102", "randomNumber", "0A0B0C0D"));
		// With no checkCardMode given, the check waits for SWIPE_OR_INSERT; the randomNumber comes
		// back on the swipe event under CA.
		assertEquals(PosTypes.CheckCardMode.SWIPE_OR_INSERT, await("onCardMode")[0]);
		reader.swipeCard(CARD);
		Object[] event = await("onEvent");
		assertEquals(PosTypes.EventCode.MCR, event[0]);
		// Locally the swipe event masks the PAN with F, while the card result carries the full PAN
		// under DF03.
		assertEquals("476173FFFFFF0010", table(event[1]).get("maskedPAN"));
		assertEquals("0A0B0C0D", table(event[1]).get("CA"));
		assertEquals("4761739001010010", DataParser.parse((String) await("onCardResult")[1]).get("DF03"));
		controller.enableMaskPan();
		assertEquals(true, await("onToggle")[0]);
		controller.startCheckCard(params("checkCardTimeout", "30"));
		await("onCardMode");
		reader.swipeCard(CARD);
		// With masking enabled, a local swipe raises onMaskedPan, which masks with X.
		assertEquals("476173XXXXXX0010", await("onMaskedPan")[0]);
		controller.disableMaskPan();
		await("onToggle");
		controller.startCheckCard(params("checkCardTimeout", "30", "checkCardMode", "INSERT"));
		await("onCardMode");
		reader.insertCard(CARD);
		assertEquals(PosTypes.EventCode.ICC, await("onEvent")[0]);
		reader.removeCard();

		switchToSdk();
		// The mode is passed here as the enum and below as the string "SWIPE"; both are accepted.
		controller.startCheckCard(params("checkCardTimeout", "30", "checkCardMode", PosTypes.CheckCardMode.SWIPE));
		// SDK mode raises no onCardMode; its first onEvent names the mode it waits in, and a
		// second one reports the card.
		assertEquals(PosTypes.EventCode.MCR, await("onEvent")[0]);	// the mode it waits in
		reader.swipeCard(CARD);
		event = await("onEvent");
		assertEquals("476173XXXXXX0010", table(event[1]).get("maskedPAN"));
		assertEquals("4761739001010010", DataParser.parse((String) await("onCardResult")[1]).get("5A"));
		controller.enableMaskPan();
		assertEquals(true, await("onToggle")[0]);
		controller.startCheckCard(params("checkCardTimeout", "30", "checkCardMode", "SWIPE"));
		await("onEvent");
		reader.swipeCard(CARD);
		Hashtable<String, String> masked = DataParser.parse((String) await("onCardResult")[1]);
		assertEquals("476173FFFFFF0010", masked.get("maskedPAN"));
		// With masking enabled in SDK mode, the card result has the F-masked PAN and no 5A entry.
		assertEquals(null, masked.get("5A"));
		// Nothing is awaited between starting the check and inserting the card, so both ICC events
		// are awaited afterwards.
		controller.startCheckCard(params("checkCardTimeout", "30", "checkCardMode", "INSERT"));
		reader.insertCard(CARD);
		assertEquals(PosTypes.EventCode.ICC, await("onEvent")[0]);	// the mode
		assertEquals(PosTypes.EventCode.ICC, await("onEvent")[0]);	// the card
	}

	/** From the start through the amount, the application, the PIN and the online request to approval. */
	Hashtable<String, String> pay(Hashtable<String, Object> start) throws Exception {
		// The card is in the slot before the transaction starts.
		reader.insertCard(CARD);
		controller.startTransaction(start);
		assertEquals(Arrays.asList("CREDIT", "DEBIT"), await("onLabels")[0]);
		// pay answers the label list by choosing entry 1 and then waits for onAwaitCard.
		controller.selectItem(1);
		await("onAwaitCard");
		controller.sendPin("1234");
		Hashtable<String, String> request = DataParser.parse((String) await("onRequestOnlineProcess")[0]);
		assertEquals("4761739001010010", request.get("5A"));
		// The amount "12.50" arrives as 9F02 "000000001250" and the currency code "156" as 5F2A
		// "0156".
		assertEquals("000000001250", request.get("9F02"));
		assertEquals("0156", request.get("5F2A"));
		assertEquals("A0000003330102", request.get("4F"));
		// The online answer's 8A value "3030" is expected back in the batch data.
		controller.sendScriptData("8A023030");
		assertEquals("9000", await("onOnlineResult")[0]);
		assertEquals("3030", DataParser.parse((String) await("onReturnBatchData")[0]).get("8A"));
		assertEquals(PosTypes.CardData.APPROVED, await("onCardData")[0]);
		reader.removeCard();
		return request;
	}

	static Hashtable<String, Object> sale() {
		return params("amount", "12.50", "cashbackAmount", "", "currencyCode", "156",
				"transactionType", PosTypes.TransactionType.GOODS, "terminalTime", "261212093000");
	}

	@Test
	public void emvTransactionInBothModes() throws Exception {
		connect();
		// the reader asks for the amount, which CardResetTask sends, and fetches the terminal time
		assertEquals("261212", pay(sale()).get("9A"));

		switchToSdk();
		pay(sale());
	}

	@Test
	public void keyExchangeByCommandTableInBothModes() throws Exception {
		Hashtable<Integer, String[]> table = new Hashtable<Integer, String[]>();
		table.put(1, new String[] {"01", "00000000000001", "00A4"});
		table.put(2, new String[] {"15", "00000000000002", "00A4040008A000000333010101", "00840000"});
		Hashtable<Integer, String> answers = new Hashtable<Integer, String>();
		answers.put(1, "6700");
		// Entry 2's answer is that of its extra command "00840000": 0x00 ^ 0x84 ^ 0x00 ^ 0x00 =
		// 0x84, so "849000".
		answers.put(2, String.format("%02X", 0x00 ^ 0x84 ^ 0x00 ^ 0x00) + "9000");

		connect();
		controller.setCommandTable(table);
		assertEquals(answers, await("onResponses")[0]);

		// the extra command's answer goes under its own entry, and a later table has no extras
		Hashtable<Integer, String[]> extraFirst = new Hashtable<Integer, String[]>();
		extraFirst.put(1, table.get(2));
		// The XOR of this command's bytes 00 A4 04 00 08 A0 00 00 03 33 01 01 01 is 0x39, giving
		// the "399000" expected below.
		extraFirst.put(2, new String[] {"01", "00000000000002", table.get(2)[2]});
		Hashtable<Integer, String> extraFirstAnswers = new Hashtable<Integer, String>();
		extraFirstAnswers.put(1, answers.get(2));
		extraFirstAnswers.put(2, "399000");	// the stand-in answers with the XOR of the command's bytes
		Hashtable<Integer, String[]> noExtra = new Hashtable<Integer, String[]>();
		noExtra.put(1, extraFirst.get(2));
		Hashtable<Integer, String> noExtraAnswers = new Hashtable<Integer, String>();
		noExtraAnswers.put(1, "399000");
		controller.setCommandTable(extraFirst);
		assertEquals(extraFirstAnswers, await("onResponses")[0]);
		controller.setCommandTable(noExtra);
		assertEquals(noExtraAnswers, await("onResponses")[0]);

		switchToSdk();
		// The same three tables must give the same answers in SDK mode.
		controller.setCommandTable(table);
		assertEquals(answers, await("onResponses")[0]);
		controller.setCommandTable(extraFirst);
		assertEquals(extraFirstAnswers, await("onResponses")[0]);
		controller.setCommandTable(noExtra);
		assertEquals(noExtraAnswers, await("onResponses")[0]);
	}

	@Test
	public void encryptDataInBlocksInBothModes() throws Exception {
		StringBuilder data = new StringBuilder();
		// 304 bytes, 00 to FF and then 00 to 2F as i & 0xFF wraps, make 608 hex digits.
		for (int i = 0; i < 304; i++) {
			data.append(String.format("%02X", i & 0xFF));
		}
		connect();
		controller.setBatchData(data.toString());
		Object[] local = await("onFlagTags");
		assertEquals(true, local[0]);
		String encrypted = table(local[1]).get("encData");
		// The encrypted data has the same 608-digit length as the input.
		assertEquals(608, encrypted.length());

		switchToSdk();
		controller.setBatchData(data.toString());
		Object[] sdk = await("onFlagTags");
		assertEquals(true, sdk[0]);
		assertEquals(encrypted, table(sdk[1]).get("encData"));
	}

	@Test
	public void apduInBothModes() throws Exception {
		connect();
		reader.insertCard(CARD);
		controller.sendApdu("00A4040007A0000003330102", 12);
		Object[] local = await("onStatus");
		// The command's 24 hex digits make the 12 passed above, and the 22-digit answer comes with
		// 11.
		assertEquals(Arrays.asList(true, "8407A00000033301029000", 11), Arrays.asList(local));

		switchToSdk();
		controller.sendApdu("00A4040007A0000003330102", 12);
		assertEquals(Arrays.asList(local), Arrays.asList(await("onStatus")));
	}

	@Test
	public void cancelACardCheckInBothModes() throws Exception {
		connect();
		controller.startCheckCard(params("checkCardTimeout", "30"));
		await("onCardMode");
		controller.sendAbort();
		await("onRequestCancelled");

		switchToSdk();
		controller.startCheckCard(params("checkCardTimeout", "30"));
		// In SDK mode the running check is signalled by onEvent, not onCardMode.
		await("onEvent");
		controller.sendAbort();
		await("onRequestCancelled");
	}

	@Test
	public void inputChecks() throws Exception {
		connect();
		// With no transaction started, selectItem(0) is refused with INPUT_OUT_OF_RANGE.
		controller.selectItem(0);
		assertEquals(PosTypes.ErrorCode.INPUT_OUT_OF_RANGE, await("onError")[0]);
		Hashtable<String, Object> start = sale();
		// Ten digits instead of the twelve that sale gives.
		start.put("terminalTime", "2612120930");
		controller.startTransaction(start);
		assertEquals(PosTypes.ErrorCode.INPUT_INVALID_FORMAT, await("onError")[0]);
		start = sale();
		// Three decimal places instead of two.
		start.put("amount", "12.505");
		controller.startTransaction(start);
		assertEquals(PosTypes.ErrorCode.INPUT_INVALID_FORMAT, await("onError")[0]);
		// A two-digit PIN is refused, where pay sends four.
		controller.sendPin("12");
		assertEquals(PosTypes.ErrorCode.INPUT_INVALID_FORMAT, await("onError")[0]);
	}
}
