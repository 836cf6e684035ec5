/*
 * Turns each RxJava emission into exactly one of two callbacks: onSuccess for a successful
 * response, or showMessage for everything else, including a null item and a thrown error.
 * Subclasses implement only those two, while onStart and onCompleted do nothing.
 */
package cn.com.teldadex.voice.api;

import cn.com.teldadex.voice.model.instance.BaseResponse;

import rx.Subscriber;

/**
 * Subscriber for BusinessApiService responses: a response with code 0 goes to onSuccess, any other
 * code goes to showMessage with the server's msg and code (1 show the text, 5 organisation
 * expired); a failed request goes to showMessage with code 2.
 */
public abstract class BaseSubscriber<T extends BaseResponse<?>> extends Subscriber<T> {

    /** Code passed to showMessage when the request itself failed (no answer, bad answer). */
    public static final int CODE_NET_ERROR = 2;

    public static final String NET_ERROR_MESSAGE = "网络异常，请检查网络后重试";

    protected abstract void showMessage(String msg, int code);

    protected abstract void onSuccess(T t);

    @Override
    public void onStart() {
    }

    @Override
    public void onNext(T t) {
        // A null item is handled like a failed request, so callers get code 2 rather than a
        // NullPointerException.
        if (t == null) {
            showMessage(NET_ERROR_MESSAGE, CODE_NET_ERROR);
        } else if (t.isSuccess()) {
            onSuccess(t);
        } else {
            // The server's own code is passed on unchanged, so a response with code 5 reaches
            // showMessage(msg, 5).
            showMessage(t.msg, t.code);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) e.printStackTrace();
        // Every error, whatever its type, becomes code 2 with the fixed network text.
        showMessage(NET_ERROR_MESSAGE, CODE_NET_ERROR);
    }

    @Override
    public void onCompleted() {
    }
}
