/*
 * Helpers that subscribe RxJava requests on the io scheduler and deliver results to a
 * ResultCallback on the Android main thread; the callback may be null in every method.
 * subscribeAll merges streams and forwards each item as it arrives. subscribeResponse unwraps one
 * response. combineAndSubscribe zips streams and asks the callback's combine to build one value
 * per set of items. Lists passed in are emptied when their stream ends, so callers must not reuse
 * them.
 */
package cn.com.teldadex.voice.presenter;

import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.model.instance.BaseResponse;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

/**
 * 用于处理一些请求数据后与view交互
 */
public class RequestPresenter {
    /**
     * merge forwards items from all streams in arrival order, and the first error from any stream
     * ends the whole stream.
     */
    public void subscribeAll(final ArrayList<Observable<?>> observables, final ResultCallback<Object> callback) {
        Observable.merge(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Empties the caller's own list on both completion and error.
                        observables.clear();
                        if (callback != null) callback.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observables.clear();
                        if (callback != null) callback.onError(e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onNext(Object o) {
                        if (callback != null) callback.onNext(o);
                    }
                });
    }

    /**
     * Runs one request and hands only the response's data field to the callback; failures reported
     * by BaseSubscriber arrive through showMessage as onError.
     */
    public <M> void subscribeResponse(Observable<BaseResponse<M>> observable, final ResultCallback<M> callback) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<M>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        if (callback != null) callback.onError(msg);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<M> baseResponse) {
                        if (callback != null) callback.onNext(baseResponse.data);
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }
                });
    }

    /**
     * zip emits once for each set of i-th items, one from every stream, so single-response
     * requests produce one onNext. Unlike subscribeAll, completion here only clears the list.
     */
    public <M,E>  void combineAndSubscribe(final ArrayList<Observable<BaseResponse<M>>> observables, final ResultCallback<E> callback) {
        Observable.zip(observables, new FuncN<E>() {
            @Override
            public E call(Object... args) {
                // args hold one item per observable in list order; with no callback, null is
                // emitted.
                if (callback != null) return callback.combine(args);
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<E>() {
                    @Override
                    public void onCompleted() {
                        observables.clear();
                    }

                    @Override
                    public void onError(Throwable e) {
                        observables.clear();
                        if (callback != null) callback.onError(e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onNext(E o) {
                        if (callback != null) callback.onNext(o);
                    }
                });
    }

    /**
     * Only onError and onNext must be implemented; the other hooks default to doing nothing, and
     * combine returns null unless overridden.
     */
    public static abstract class ResultCallback<M> {
        /**
         * These members are package-private, so a subclass implementing the abstract ones has to
         * be declared in this package.
         */
        void onStart() {
        }

        abstract void onError(String err);

        abstract void onNext(M t);

        void onCompleted() {
        }

        void onIndexed(int order, M m) {

        }

        M combine(Object... args) {
            return null;
        }
    }
}
