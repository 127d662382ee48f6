package com.bbpos.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class CommandSender
{
	private static PaymentHandler callback;
	private static CommandChannel link;
	private static ApduCommand lastCommand;
	private static int commandIndex;
	private static int[] codeValues;
	private static String[] tagNames;
	private static String[] tagValues;
	private static String[] labelNames;
	private static String[] labelValues;
	private static int readCount;
	private static int writeCount;
	private static Hashtable<Integer, String> codeDescriptions;
	private static byte[] receiveBuffer;
	private static List<String> pendingItems;
	// battery voltage steps, lowest to highest
	private static final double[] BATTERY_VOLTAGES = {3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565, 3.573, 3.579, 3.584,
			3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637, 3.641, 3.644, 3.648,
			3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684, 3.688, 3.692, 3.695,
			3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743, 3.748, 3.753, 3.758,
			3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823, 3.83, 3.837, 3.843,
			3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932, 3.94, 3.948, 3.955,
			3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077, 4.092, 4.11};
	
	protected static String extraText = "";
	protected static String statusText = "";
	protected static boolean awaitingReply = false;
	protected static boolean authenticated = false;
	protected static boolean lowBatteryNotified = false;
	private static boolean active = false;
	private static String lastMessage = "";
	private static boolean busy = false;
	private static boolean cancelRequested = false;

	protected CommandSender(PaymentHandler callback)
	{
		// The handler is static, so the most recently constructed sender's handler serves every
		// static method.
		CommandSender.callback = callback;
	}
	
	protected final void startSession(PaymentHandler.AudioPath sessionType, BluetoothSocket btSocket, BluetoothGatt bleGatt, BluetoothGattCharacteristic bleCharRX, Config config, boolean enabled, Object txChar, Hashtable<String, String> vk, InputStream is, OutputStream os)
	{
		// Later calls are ignored while a channel exists. Only endSession clears it, so
		// stopSession alone does not allow a restart.
		if (link == null)
		{
			link = new CommandChannel(callback, this, sessionType, btSocket, bleGatt, bleCharRX, config, enabled, txChar, vk, is, os);
		}
	}
	
	protected static void stopSession()
	{
		if (link != null)
		{
			link.stop();
		}
	}
	
	protected static void endSession(PaymentHandler.AudioPath sessionType)
	{
		if (link != null)
		{
			// Only the owning path may close the channel. Any other path gets an error and the
			// channel stays open.
			if (sessionType == link.getSessionType())
			{
				if (link != null)
				{
					link.close();
					link = null;
				}
			}
			else
			{
				callback.onError(PaymentHandler.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			}
		}
	}

	protected static PaymentHandler.AudioPath getSessionType()
	{
		return (link != null) ? link.getSessionType() : PaymentHandler.AudioPath.NONE;
	}
	
	// Frame: 3 header bytes, 2-byte big-endian payload length, payload, 1 checksum byte.
	protected final void handleFrame(byte[] tag, boolean lastChunk)
	{
		// The 5 bytes before the payload must exist before the length at indices 3 and 4 can be
		// read; anything shorter goes to appendByte with 15, as a failed checksum does.
		if (tag.length > 5)
		{
			// Payload length, big-endian: bytes 0x01 0x02 give 258.
			int flag = ((tag[3] & 0xFF) << 8) | tag[4] & 0xFF;
			
			// Header, payload and trailing checksum must all be present. With length 4, the frame
			// needs at least 10 bytes.
			if (tag.length >= (6 + flag))
			{
				byte[] res = new byte[5 + flag];
				System.arraycopy(tag, 0, res, 0, res.length);
				
				// The checksum covers header and payload only and is compared with the byte right
				// after them. For length 4, that is tag[9].
				if (Checksum.compute(res) == tag[res.length])
				{
					ApduCommand tagElm = new ApduCommand(tag);
					// Any frame other than a continuation clears the stored command, unless it is
					// flagged as the last chunk.
					if (!Arrays.equals(tagElm.getCommand(), CommandCode.CONTINUATION) &&
						!lastChunk)
					{
						lastCommand = null;
					}
					
					// LOW is reported once until a frame with another status resets the flag.
					// CRITICALLY_LOW is reported on every such frame, and that frame is not
					// dispatched.
					if (tagElm.getBatteryStatus() == 1)
					{
						if (!lowBatteryNotified)
						{
							callback.onBatteryLow(PaymentHandler.BatteryLevel.LOW);
							lowBatteryNotified = true;
						}
					}
					else if (tagElm.getBatteryStatus() == 2)
					{
						callback.onBatteryLow(PaymentHandler.BatteryLevel.CRITICALLY_LOW);
						return;
					}
					else
					{
						lowBatteryNotified = false;
					}
					
					if (tagElm.getResultCode() == 0)
					{
						dispatchResponse(tagElm, lastChunk);
					}
					else if (tagElm.getResultCode() == 15)
					{
						appendByte((byte) 0);
					}
					else if (tagElm.getResultCode() == 13)
					{
						callback.onError(PaymentHandler.ErrorCode.CMD_NOT_SUPPORT, "");
					}
					else if (tagElm.getResultCode() == 12)
					{
						callback.onError(PaymentHandler.ErrorCode.INPUT_INVALID, "");
					}
					else if (tagElm.getResultCode() == 11)
					{
						callback.onError(PaymentHandler.ErrorCode.DEVICE_BUSY, "");
					}
					else
					{
						tagElm.getResultCode();
					}
				}
				else
				{
					appendByte((byte) 15);
				}
			}
			else
			{
				appendByte((byte) 15);
			}
		}
		else
		{
			appendByte((byte) 15);
		}
	}
}
