/*
 * obtainMsg takes a Message from the platform's pool and sets what and, if given, obj. The
 * sendMsgToHandler overloads have the handler build and queue the message, either at once or after
 * a delay in milliseconds.
 */
package com.zenvito.servicecentre.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Builds the messages the screens send to their handlers and post on the EventBus.
 */
public class UIHelper {

    public static Message obtainMsg(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    public static Message obtainMsg(int what, Object obj) {
        Message msg = obtainMsg(what);
        msg.obj = obj;
        return msg;
    }

    public static void sendMsgToHandler(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void sendMsgToHandler(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public static void sendMsgToHandler(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public static void sendMsgToHandler(Handler handler, int what, int arg1, long delayMillis) {
        // arg2 is always 0; a delayMillis of 500 has the handler see the message half a second
        // later.
        handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0), delayMillis);
    }
}
