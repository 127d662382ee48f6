/*
 * Base Rx observer for string responses: each callback first closes the shared dialog, and onNext
 * parses the JSON with Gson into the subclass's type argument and passes a non-null result to
 * onParse. Null results, parse errors and exceptions thrown by onParse all go to onError. A helper
 * sends a local timeout broadcast.
 */
package com.zenvito.okhttp.retrofit;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.zenvito.servicecentre.A;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.http.facade.WSError;
import com.zenvito.servicecentre.utils.Tools;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observer;

public abstract class SimpleObserver<T> implements Observer<String> {
    private static final String TAG = "SimpleObserver";

    @Override
    public void onCompleted() {
        Tools.closeDialog();
    }

    @Override
    public void onError(Throwable e) {
        Tools.closeDialog();
    }

    @Override
    public void onNext(String s) {
        A.i(s);
        Tools.closeDialog();
        try {
            T t = null;
            // 获取类参数泛型对象 "Type"
            Type superclass = getClass().getGenericSuperclass();
            // This needs getClass() to extend SimpleObserver directly with a concrete type
            // argument, as in new SimpleObserver<User>(){}. A raw subclass makes this cast throw
            // ClassCastException, which the catch below sends to onError.
            Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            Gson gson = new Gson();
            t = gson.fromJson(s, type);
            if(t == null) {
                onError(new WSError(1024,"Response is null"));
            }else{
                onParse(t);
            }
        } catch (Exception e) {
            Log.d(TAG, "onNext: " + e.getMessage());
            onError(e);
        }
    }

    /**
     * 发送广播
     */
    protected void sentTimeoutBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.appContext);
        Intent intent = new Intent("com.zenvito.servicecentre.timeout_broadcast");
        localBroadcastManager.sendBroadcast(intent);
    }

    public abstract void onParse(T t);

}
