/*
 * Reports listening progress once a minute while subscribed. logV4Voice starts a 60-second RxJava
 * interval. On each tick, the subscriber builds a play record from the current state of the
 * BookanVoicePlayer singleton, sends it through AliLogV5.logPlayer, and then restarts the player's
 * own timing fields. The interval observable is created once and reused. Each call to logV4Voice
 * first drops the previous subscription, so calling it again restarts the timer instead of adding
 * a second one, and unSubscribe stops reporting.
 */
package com.aliyun;

import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerException;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.PlayerRemark;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TaskReadTimeManager {
    private Subscription logSubscribe;
    private Observable<Long> logObservable;

    /* Emits every 60 seconds */
    private Observable<Long> taskReadObservable() {
        // The first tick comes 60 s after subscribing, not at once, and later ticks follow every
        // 60 s on a background scheduler rather than the caller's thread.
        return Observable.interval(60, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Unsubscribing first means the countdown restarts from 60 s on every call, because each
     * subscription to the interval starts its own timer.
     */
    public void logV4Voice() {
        unSubscribe();
        if (logObservable == null) {
            synchronized (this) {
                if (logObservable == null) {
                    logObservable = taskReadObservable();
                }
            }
        }
        logSubscribe = logObservable.subscribe(getVoiceSubscriber());
    }

    public void unSubscribe() {
        if (logSubscribe != null && !logSubscribe.isUnsubscribed()) {
            logSubscribe.unsubscribe();

        }

    }

    private Subscriber<Long> getVoiceSubscriber() {
        return new Subscriber<Long>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Long aLong) {
                try {

                    // The fixed 1 and 60 are passed as given. The flag is 1 only when the album
                    // type is 5: type 5 gives 1 and type 3 gives 0.
                    PlayerRemark playerRemark = new PlayerRemark(SessionHelper.getOrgId(), SessionHelper.getUserId(), 1, 60,
                            String.valueOf(BookanVoicePlayer.getInstance().getSpeed()), BookanVoicePlayer.getInstance().getResourceType(),
                            BookanVoicePlayer.getInstance().getResourceId(), BookanVoicePlayer.getInstance().getIssueId(), BookanVoicePlayer.getInstance().getArticleId(), BookanVoicePlayer.getInstance().getAnnouncerType(),
                            5 == BookanVoicePlayer.getInstance().getAlbumType() ? 1 : 0, BookanVoicePlayer.getInstance().getAlbumType());
                    // Page id 0. The player's getId2, getTrackId and getAlbumIdForLog fill
                    // logPlayer's issue, detail and resource id slots in that order.
                    AliLogV5.getInstance().logPlayer(0, BookanVoicePlayer.getInstance().getId2(), BookanVoicePlayer.getInstance().getTrackId(), BookanVoicePlayer.getInstance().getAlbumIdForLog(), playerRemark);
                } catch (PlayerException e) {
                    e.printStackTrace();
                }
                // Runs even when building the record throws PlayerException, so the player's start
                // time and elapsed seconds restart on each tick either way.
                BookanVoicePlayer.getInstance().startTime = System.currentTimeMillis();
                BookanVoicePlayer.getInstance().elapsedSeconds = 0;
            }
        };
    }

}
