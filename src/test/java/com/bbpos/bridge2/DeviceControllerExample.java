/*
 * Builds a DeviceController on a Robolectric application, with a PosListener proxy that prints
 * every call with its arguments and queues the method name. It then walks through connect, a swipe
 * and a sale with an inserted card, waiting for one listener call after each step. The calls
 * arrive only because waitFor runs the main looper.
 */
package com.bbpos.bridge2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bbpos.bridge.CardReader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example: drives DeviceController in local mode against the reader stand-in in the audio jack
 * (connect, check card, a sale) and prints each call its PosListener receives.
 * Run with: mvn -q test -Dtest=DeviceControllerExample
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerExample {
	final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

	/** Runs the main looper, where the listener is called, until the call named arrives. */
	void waitFor(String name) throws InterruptedException {
		// Idles the main looper, then takes at most one name; names that do not match are dropped,
		// and an empty queue costs a 5 ms sleep, until five seconds have passed.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			String call = calls.poll();
			if (call == null) {
				Thread.sleep(5);
			} else if (call.equals(name)) {
				return;
			}
		}
		throw new IllegalStateException("no " + name);
	}

	@Test
	public void run() throws Exception {
		CardReader reader = new CardReader();
		CardReader.Card card = new CardReader.Card("6222020200112233445", "LI/SI", "2901", "8888", "CREDIT", "DEBIT");
		reader.plugIn();
		DeviceController controller = new DeviceController(RuntimeEnvironment.getApplication(), (PosTypes.PosListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {PosTypes.PosListener.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						System.out.println("PosListener." + method.getName() + (args == null ? "()" : Arrays.deepToString(args)));
						calls.add(method.getName());
						return null;
					}
				}));

		System.out.println("-- connect");
		controller.setHeadsetPlugged(true);
		// A HEADSET_PLUG broadcast with state 1 and microphone 1 reports a headset with a
		// microphone plugged in, which should lead to onDevicePlugged.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 1).putExtra("microphone", 1));
		waitFor("onDevicePlugged");
		controller.startAudioPath();
		controller.requestInfo();
		// onResult is taken as the reply to requestInfo.
		waitFor("onResult");

		System.out.println("-- check card: a swipe");
		Hashtable<String, Object> check = new Hashtable<String, Object>();
		check.put("checkCardTimeout", "30");
		controller.startCheckCard(check);
		waitFor("onCardMode");
		reader.swipeCard(card);
		waitFor("onCardResult");

		System.out.println("-- a sale of 88.00 CNY");
		Hashtable<String, Object> sale = new Hashtable<String, Object>();
		sale.put("amount", "88.00");
		sale.put("cashbackAmount", "");
		sale.put("currencyCode", "156");
		sale.put("transactionType", PosTypes.TransactionType.GOODS);
		sale.put("terminalTime", "261212093000");
		reader.insertCard(card);
		controller.startTransaction(sale);
		waitFor("onLabels");
		// Index 0 picks CREDIT, the card's first label.
		controller.selectItem(0);
		waitFor("onAwaitCard");
		// 8888 matches the card's fourth value, the one the sale's PIN is checked against.
		controller.sendPin("8888");
		waitFor("onRequestOnlineProcess");
		// The script data answers the online request, and the sale is taken as done once
		// onCardData arrives, after which the session is closed and the reader unplugged.
		controller.sendScriptData("8A023030");
		waitFor("onCardData");
		controller.closeSession();
		reader.unplug();
	}
}
