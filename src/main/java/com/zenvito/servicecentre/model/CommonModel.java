package com.zenvito.servicecentre.model;

import com.zenvito.okhttp.retrofit.SimpleObserver;
import com.zenvito.servicecentre.AppContext;
import com.zenvito.servicecentre.api.CommonAPI;
import com.zenvito.servicecentre.utils.TimeOutException;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sends a model's requests: the path is resolved against the API's base URL, the session key
 * travels in the "key-identify" header, the call runs on the IO scheduler and the observer hears
 * back on the main thread. A socket timeout reaches it as a TimeOutException.
 */
public abstract class CommonModel {

    public abstract CommonAPI getCommonApi();

    protected <T> void doPost(String path, Map<String, String> params, SimpleObserver<T> observer) {
        // The path is relative to the API's base URL; the params go as a form body.
        send(getCommonApi().doPost(path, headers(), params), observer);
    }

    protected <T> void doGet(String path, Map<String, String> params, SimpleObserver<T> observer) {
        send(getCommonApi().doGet(path, headers(), params), observer);
    }

    /**
     * A new map for each request, so the key is read again every time and no map is shared between
     * calls.
     */
    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        headers.put("key-identify", AppContext.getIdentifyKey());
        return headers;
    }

    private static void send(Observable<String> call, SimpleObserver<?> observer) {
        call.onErrorResumeNext(new Func1<Throwable, Observable<String>>() {
            @Override
            public Observable<String> call(Throwable e) {
                // Only a socket timeout is rewrapped, with the original kept as its cause; every
                // other error reaches the observer unchanged.
                return Observable.error(e instanceof SocketTimeoutException ? new TimeOutException("请求超时", e) : e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
