/*
 * Drives a PaymentHandler against a CardReader and checks the callbacks it makes. The Callback is
 * a dynamic proxy that turns every call into a key, built from the method name and its short
 * parameter type names, and queues the key with the arguments. await takes events off that queue
 * in order until the wanted key appears. Each test plugs in the reader and starts the session
 * through connect, runs one job and asserts on the callback arguments; release ends the handler
 * and unplugs the reader after every test.
 */
package com.bbpos.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** The reader jobs through PaymentHandler's public calls, against the reader stand-in in the audio jack. */
public class PaymentHandlerTest {
	/**
	 * The PIN these tests enter matches its fourth value, "1234", and its last two values come
	 * back as the application list CREDIT, DEBIT.
	 */
	public static final CardReader.Card CARD = new CardReader.Card("4761739001010010", "ZHANG/SAN", "2812", "1234", "CREDIT", "DEBIT");
	/**
	 * Its PIN entry passes with "8888", its fourth value, and fails with "1234"; no test waits for
	 * an application choice with it.
	 */
	static final CardReader.Card ONE_APP_CARD = new CardReader.Card("6222020200112233445", "LI/SI", "2901", "8888");

	final LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	final List<String> seen = new ArrayList<String>();
	final CardReader reader = new CardReader();
	final PaymentHandler handler = new PaymentHandler(null, (PaymentHandler.Callback) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] {PaymentHandler.Callback.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					// The regex strips "class " or "interface " and any package or outer-class
					// prefix, so onReturnCheckCardResult(PaymentHandler.CardType, Hashtable) gives
					// "onReturnCheckCardResult[CardType, Hashtable]"; a primitive name such as
					// boolean is kept.
					String key = method.getName() + Arrays.toString(method.getParameterTypes()).replaceAll("[a-z]+ |[\\w.]+[.$]", "");
					events.add(new Object[] {key, args == null ? new Object[0] : args});
					return null;
				}
			}));

	@After
	public void release() {
		handler.release();
		reader.unplug();
	}

	/** Waits for the callback named (as "onReturnCheckCardResult[CardType, Hashtable]") and gives its arguments. */
	Object[] await(String key) throws InterruptedException {
		// One five-second deadline covers the whole wait, however many events are skipped.
		long end = System.currentTimeMillis() + 5000;
		Object[] event;
		while ((event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			// Every event taken is consumed, matched or not, and its key stays in seen for the
			// failure message. Tests must therefore await callbacks in the order they arrive,
			// since anything before the awaited key is gone.
			seen.add((String) event[0]);
			if (event[0].equals(key)) {
				return (Object[]) event[1];
			}
		}
		throw new AssertionError("no " + key + " after " + seen);
	}

	void connect() throws InterruptedException {
		reader.plugIn();
		handler.setHeadsetPlugged(true);
		handler.startAudioPath();
		await("onSessionStarted[]");
	}

	@SuppressWarnings("unchecked")
	public static Hashtable<String, String> table(Object value) {
		return (Hashtable<String, String>) value;
	}

	public static Hashtable<String, Object> params(Object... pairs) {
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			table.put((String) pairs[i], pairs[i + 1]);
		}
		return table;
	}

	@Test
	public void linkStartsOnlyWithAPluggedReaderAndIsReleased() throws Exception {
		// Before setHeadsetPlugged there is no device. With the headset plugged but the CardReader
		// not plugged in, starting audio fails with FAIL_TO_START_AUDIO.
		handler.startAudioPath();
		await("onNoDeviceDetected[]");
		handler.setHeadsetPlugged(true);
		await("onDevicePlugged[]");
		handler.startAudioPath();
		assertEquals(PaymentHandler.ErrorCode.FAIL_TO_START_AUDIO, await("onError[ErrorCode, String]")[0]);

		connect();
		assertEquals(PaymentHandler.AudioPath.AUDIO, handler.getAudioPath());
		handler.release();
		await("onSessionEnded[]");
		assertEquals(PaymentHandler.AudioPath.NONE, handler.getAudioPath());
	}

	@Test
	public void deviceInfoGivesFirmwareAndBatteryAndWarnsOfALowBattery() throws Exception {
		connect();
		handler.requestInfo();
		Hashtable<String, String> info = table(await("onReturnDeviceInfo[Hashtable]")[0]);
		assertEquals("1.0.5", info.get("firmwareVersion"));
		assertEquals("3.90", info.get("batteryLevel"));
		assertEquals("79", info.get("batteryPercentage"));

		// At 3.90 V the reader reports 79 percent and at 3.45 V only 1 percent. onBatteryLow must
		// come before onReturnDeviceInfo, because awaiting it consumes anything earlier.
		reader.setBatteryVolts(3.45);
		handler.requestInfo();
		assertEquals(PaymentHandler.BatteryLevel.LOW, await("onBatteryLow[BatteryLevel]")[0]);
		assertEquals("1", table(await("onReturnDeviceInfo[Hashtable]")[0]).get("batteryPercentage"));
	}

	@Test
	public void checkCardReadsASwipeAndAChipInsert() throws Exception {
		connect();
		handler.startCheckCard(params("checkCardMode", PaymentHandler.CardEntryMode.SWIPE_OR_INSERT, "randomNumber", "0102030405060708"));
		assertEquals(PaymentHandler.CardEntryMode.SWIPE_OR_INSERT, await("onWaitingForCard[CardEntryMode]")[0]);
		reader.swipeCard(CARD);
		Object[] result = await("onReturnCheckCardResult[CardType, Hashtable]");
		assertEquals(PaymentHandler.CardType.MCR, result[0]);
		Hashtable<String, String> data = table(result[1]);
		// The masked PAN keeps the first six and last four digits with X between: 476173 + XXXXXX
		// + 0010.
		assertEquals("476173XXXXXX0010", data.get("maskedPAN"));
		assertEquals("4761739001010010", data.get("PAN"));
		assertEquals("2812", data.get("expiryDate"));
		assertEquals("24", data.get("track2Length"));
		assertEquals(48, data.get("encTrack2").length());
		Object[] msr = await("onReturnCardData[boolean, String]");
		assertEquals(true, msr[0]);
		assertEquals("4761739001010010", PaymentHandler.parseTlv((String) msr[1]).get("5A"));

		handler.startCheckCard(params("checkCardMode", PaymentHandler.CardEntryMode.INSERT));
		reader.insertCard(CARD);
		assertEquals(PaymentHandler.CardType.ICC, await("onReturnCheckCardResult[CardType, Hashtable]")[0]);
	}

	/** Start, amount asked by the reader, application, PIN, online request, then batch and outcome. */
	void payUpToTheOnlineRequest() throws Exception {
		connect();
		reader.insertCard(CARD);
		// The card is in before the start; with no amount in the parameters, the reader asks for
		// one through onRequestSetAmount.
		handler.startTransaction(params("emvOption", PaymentHandler.SdkEmvOption.START, "checkCardMode", PaymentHandler.CardEntryMode.INSERT));
		await("onRequestSetAmount[]");
		assertTrue(handler.setAmount(params("amount", "12.50", "currencyCode", "156", "transactionType", PaymentHandler.SdkTransactionType.GOODS)));
		assertEquals(Arrays.asList("CREDIT", "DEBIT"), await("onRequestSelectApplication[List]")[0]);
		// Index 1 picks DEBIT, the second label, and the online request then carries 4F =
		// A0000003330102.
		handler.selectItem(1);
		assertEquals(PaymentHandler.PinEntrySource.PHONE, await("onRequestPinEntry[PinEntrySource]")[0]);
		handler.sendPin("1234");
		Object[] pin = await("onReturnPinResult[PinResult, Hashtable]");
		assertEquals(PaymentHandler.PinResult.ENTERED, pin[0]);
		assertEquals(16, table(pin[1]).get("epb").length());
		Hashtable<String, String> request = PaymentHandler.parseTlv((String) await("onRequestOnlineProcess[String]")[0]);
		assertEquals("4761739001010010", request.get("5A"));
		// 12.50 in currency 156 goes out as 1250, padded to twelve digits.
		assertEquals("000000001250", request.get("9F02"));
		assertEquals("A0000003330102", request.get("4F"));
	}

	@Test
	public void emvTransactionIsApprovedOnlineWithBatchData() throws Exception {
		payUpToTheOnlineRequest();
		// Sends tag 8A with value 3030, and the batch data carries the same value back.
		handler.sendScriptData("8A023030");
		assertEquals("9000", await("onReturnKeyExchangeData[String]")[0]);
		assertEquals("3030", PaymentHandler.parseTlv((String) await("onReturnBatchData[String]")[0]).get("8A"));
		assertEquals(PaymentHandler.TransactionOutcome.APPROVED, await("onTransactionResult[TransactionOutcome]")[0]);
	}

	@Test
	public void aCardPulledBeforeTheEndGivesReversalData() throws Exception {
		payUpToTheOnlineRequest();
		// Pulling the card between the online request and its reply gives reversal data carrying
		// the PAN and the outcome ICC_CARD_REMOVED.
		reader.removeCard();
		handler.sendScriptData("8A023030");
		assertEquals("4761739001010010", PaymentHandler.parseTlv((String) await("onReturnReversalData[String]")[0]).get("5A"));
		assertEquals(PaymentHandler.TransactionOutcome.ICC_CARD_REMOVED, await("onTransactionResult[TransactionOutcome]")[0]);
	}

	@Test
	public void aWrongPinDeclines() throws Exception {
		connect();
		reader.insertCard(ONE_APP_CARD);
		handler.startTransaction(params("amount", "1.00", "currencyCode", "156"));
		assertEquals(PaymentHandler.PinEntrySource.PHONE, await("onRequestPinEntry[PinEntrySource]")[0]);
		handler.sendPin("1234");
		assertEquals(PaymentHandler.PinResult.INCORRECT_PIN, await("onReturnPinResult[PinResult, Hashtable]")[0]);
		assertEquals(PaymentHandler.TransactionOutcome.DECLINED, await("onTransactionResult[TransactionOutcome]")[0]);
	}

	@Test
	public void amountsAreSentWithTheDecimalsOfTheirCurrency() throws Exception {
		connect();
		// Each row holds the amount, the currency code and the expected 9F02: 1500 in 392 gives
		// 000000001500, and 12.345 in 48 gives 000000012345, with the point dropped and the digits
		// padded to twelve.
		for (String[] sale : new String[][] {{"1500", "392", "000000001500"}, {"12.345", "48", "000000012345"}}) {
			reader.insertCard(ONE_APP_CARD);
			handler.startTransaction(params("amount", sale[0], "currencyCode", sale[1]));
			await("onRequestPinEntry[PinEntrySource]");
			handler.sendPin("8888");
			assertEquals(sale[2], PaymentHandler.parseTlv((String) await("onRequestOnlineProcess[String]")[0]).get("9F02"));
			// Aborting after the online request ends each sale so the next can start; its outcome
			// is awaited but not checked.
			handler.abort();
			await("onTransactionResult[TransactionOutcome]");
		}
	}

	@Test
	public void keyExchangeByCommandTableAnswersEachCommandAndStopsAtAFailingLastOne() throws Exception {
		connect();
		Hashtable<Integer, String[]> table = new Hashtable<Integer, String[]>();
		// Entry 1, a single 00A4, is answered 6700; entry 2 is answered with the checksum of its
		// last command, 00840000, as two hex digits followed by 9000.
		table.put(1, new String[] {"01", "00000000000001", "00A4"});
		table.put(2, new String[] {"15", "00000000000002", "00A4040008A000000333010101", "00840000"});
		handler.sendCommandTable(table);
		Hashtable<Integer, String> answers = new Hashtable<Integer, String>();
		answers.put(1, "6700");
		// & 0xFF keeps the low eight bits, so %02X gives exactly two digits.
		answers.put(2, String.format("%02X", Checksum.compute(HexUtil.hexToBytes("00840000")) & 0xFF) + "9000");
		assertEquals(answers, await("onKeyExchangeResult[Hashtable]")[0]);

		table.clear();
		// The same last command behind a first 00A4 now gets 6700, and comparing whole tables
		// means no other answer may come back.
		table.put(1, new String[] {"15", "00000000000001", "00A4", "00840000"});
		handler.sendCommandTable(table);
		answers.clear();
		answers.put(1, "6700");
		assertEquals(answers, await("onKeyExchangeResult[Hashtable]")[0]);
	}

	@Test
	public void apduGoesToTheInsertedCard() throws Exception {
		connect();
		reader.insertCard(CARD);
		// apduLength counts bytes: 24 hex characters make 12, and 0084000008 below makes 5. Once
		// the card is removed, the result is false.
		handler.sendApdu(params("apdu", "00A4040007A0000003330102", "apduLength", 12));
		Object[] answer = await("onReturnApduResult[boolean, Hashtable]");
		assertEquals(true, answer[0]);
		assertEquals("8407A00000033301029000", table(answer[1]).get("apdu"));

		reader.removeCard();
		handler.sendApdu(params("apdu", "0084000008", "apduLength", 5));
		assertEquals(false, await("onReturnApduResult[boolean, Hashtable]")[0]);
	}

	@Test
	public void encryptDataTakesWholeBlocksOnly() throws Exception {
		connect();
		// Sixteen bytes come back as 32 hex characters with a KSN; the three bytes below are
		// refused with false.
		handler.sendData(params("data", "00112233445566778899AABBCCDDEEFF", "randomNumber", "0102030405060708"));
		Object[] result = await("onReturnEncryptResult[boolean, Hashtable]");
		assertEquals(true, result[0]);
		assertEquals(32, table(result[1]).get("encData").length());
		assertNotNull(table(result[1]).get("ksn"));

		handler.sendData(params("data", "001122"));
		assertEquals(false, await("onReturnEncryptResult[boolean, Hashtable]")[0]);
	}

	@Test
	public void statusSaysWhatTheReaderIsDoing() throws Exception {
		connect();
		handler.requestStatus();
		// 00 while idle, 01 while a card check waits for a card.
		assertEquals("00", await("onReturnStatus[String]")[0]);
		handler.startCheckCard(params("checkCardMode", PaymentHandler.CardEntryMode.SWIPE));
		await("onWaitingForCard[CardEntryMode]");
		handler.requestStatus();
		assertEquals("01", await("onReturnStatus[String]")[0]);
	}

	@Test
	public void cancelStopsACardCheckAndIsRefusedWhenIdle() throws Exception {
		connect();
		handler.startCheckCard(params("checkCardMode", PaymentHandler.CardEntryMode.SWIPE));
		await("onWaitingForCard[CardEntryMode]");
		// Cancelling a running check gives onCancelled; cancelling again with nothing running
		// gives onCancelRefused, and aborting at PIN entry gives CANCEL.
		handler.cancelCheckCard();
		await("onCancelled[]");
		handler.cancelCheckCard();
		await("onCancelRefused[]");

		reader.insertCard(ONE_APP_CARD);
		handler.startTransaction(params("amount", "1.00"));
		await("onRequestPinEntry[PinEntrySource]");
		handler.abort();
		assertEquals(PaymentHandler.TransactionOutcome.CANCEL, await("onTransactionResult[TransactionOutcome]")[0]);
	}

	@Test
	public void reprintReportsPaper() throws Exception {
		connect();
		handler.reprint(params());
		assertEquals(PaymentHandler.PrintStatus.SUCCESS, await("onPrintResult[PrintStatus]")[0]);
		reader.setPaper(false);
		handler.reprint(params());
		assertEquals(PaymentHandler.PrintStatus.NO_PAPER, await("onPrintResult[PrintStatus]")[0]);
	}

	@Test
	public void firmwareUpdateRunsToTheEnd() throws Exception {
		connect();
		handler.updateFirmware(new byte[1300]);
		int percent = 0;
		Object[] progress;
		do {
			// Progress events are awaited one by one; the percentage may repeat but never drop,
			// and at 100 the flag must be true.
			progress = await("onProgress[int, boolean]");
			assertTrue((Integer) progress[0] >= percent);
			percent = (Integer) progress[0];
		} while (percent < 100);
		assertEquals(true, progress[1]);
		assertEquals("1.0.6", reader.getFirmwareVersion());
	}

	@Test
	public void aBadChecksumIsResentThenReported() throws Exception {
		connect();
		// One corrupted reply is resent and the status still arrives; with three corrupted replies
		// the request ends in CRC_ERROR.
		reader.corruptReplies(1);
		handler.requestStatus();
		assertEquals("00", await("onReturnStatus[String]")[0]);

		reader.corruptReplies(3);
		handler.requestStatus();
		assertEquals(PaymentHandler.ErrorCode.CRC_ERROR, await("onError[ErrorCode, String]")[0]);
	}
}
