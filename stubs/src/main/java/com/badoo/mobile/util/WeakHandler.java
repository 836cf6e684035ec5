/*
 * Stand-in for com.badoo.mobile.util.WeakHandler (android-weak-handler), which no registry serves
 * here: a Handler wrapper that holds its callback weakly, so a pending message does not keep a
 * screen alive. Only the members the app calls.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler {

    private final Handler handler;

    /**
     * The callback is held weakly by the handler and strongly by this object, so it lives as long
     * as the WeakHandler's owner does.
     */
    private final Handler.Callback callback;

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        final WeakReference<Handler.Callback> ref = new WeakReference<>(callback);
        this.handler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Handler.Callback target = ref.get();
                return target != null && target.handleMessage(msg);
            }
        });
    }

    public WeakHandler(Looper looper) {
        this.callback = null;
        this.handler = new Handler(looper);
    }

    /**
     * Posts the Runnable itself, so the queue holds it strongly, unlike android-weak-handler,
     * which posts a weak wrapper and keeps the Runnable in the WeakHandler.
     */
    public final boolean post(Runnable r) {
        return handler.post(r);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }
}
