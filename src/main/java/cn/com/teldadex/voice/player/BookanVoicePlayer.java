/*
 * Runs a single app-wide audio player that keeps a paged playlist, drives a bound PlayService and
 * fans playback events out to registered PlayerCallback listeners. Calls such as
 * playAudioWithFlag, start, pause, next and previous update the current audio, then reach the
 * service directly when it is bound. When it is not bound, they bind it on a background thread
 * that waits for the connection. The service reports back through the IPlayerBase.Listener
 * methods: onPrepared starts playback at the saved position, and onCompletion advances to the next
 * item, loading the next page from the server when the list runs out. Along the way each action is
 * logged with its elapsed listening time, and the play position is saved every half second for
 * later resume.
 */
package cn.com.teldadex.voice.player;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.PlayerRecordManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.BookanVoicePageInfoModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;
import cn.com.teldadex.voice.notification.PlayerNotificationManager;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.util.PrefsCache;

import com.aliyun.TaskReadTimeManager;
import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.PlayerRemark;
import com.aliyun.v5.model.remark.SpeedRemark;
import com.aliyun.v5.model.remark.TimingRemark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import events.CollectionChangedEvent;

import rx.Subscriber;
import rx.Subscription;

public class BookanVoicePlayer extends ContextWrapper implements PlayerControl, com.jcodeing.kmedia.IPlayerBase.Listener {

    /**
     * Single worker thread for playTask, so only one bind-and-wait runs at a time and the blocking
     * wait never happens on the caller's thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards playCondition; waitForService waits on it and signalService wakes it when the
     * connection comes up or goes away.
     */
    private static final ReentrantLock playLock = new ReentrantLock();
    private static final Condition playCondition = playLock.newCondition();
    /**
     * Set once by init(); getInstance() throws until then.
     */
    private static BookanVoicePlayer instance;
    /**
     * Posts the sleep-timer pause; setClockMinutes and stopAndClean clear every pending callback
     * on it.
     */
    private static Handler handler = new Handler();
    /**
     * Static like playService: true between onServiceConnected and an unbind or disconnect, and
     * read by playAudioWithFlag and start() to choose between calling the service and binding it
     * first.
     */
    private static boolean serviceBound = false;

    private static PlayService playService;
    /**
     * Registered in the constructor for ACTION_AUDIO_BECOMING_NOISY and unregistered in release().
     */
    private AudioStreamReceiver noisyReceiver = new AudioStreamReceiver();
    /**
     * Wall-clock milliseconds of the last remark report; reportPlayerRemark measures
     * elapsedSeconds from it and then resets it.
     */
    public long startTime;
    public int elapsedSeconds;
    /**
     * Copy-on-write, so the main-thread progress timer and playback callbacks can iterate it while
     * setPlaylist replaces its contents.
     */
    private List<AudioInfo> playlist = new CopyOnWriteArrayList<>();
    private ArrayList<PlayerCallback> listeners = new ArrayList<>();
    /**
     * Paging state of the playlist: limit holds the current page number and pageCount the last
     * page, both written from the server response in loadPageAudios. May be null when
     * setPlaylistNoPage was used.
     */
    private BookanVoicePageInfoModel pageInfo;
    private AudioInfo currentAudio;
    /**
     * Counts 500 ms progress ticks; at 120 (about 60 seconds) the position is also saved through
     * RecordPresenter, and cancelProgressTimer resets it.
     */
    private int tickCount;
    /**
     * Set from playWhenReady on each playAudioWithFlag call; onCompletion moves to the next item
     * only while it is true.
     */
    private boolean autoPlay = true;
    /**
     * Only pause, complete and error are read, in reportPlayerRemark, to decide whether time since
     * the last report counts as listening.
     */
    private PlayState state = PlayState.idle;
    private TaskReadTimeManager readTimeManager;
    /**
     * 最近一次上报的播放操作
     */
    private int lastAction;
    private final MediaSessionCompat mediaSession;
    /**
     * Publishes the bound service in static fields and signals the waiting playTask thread; on
     * disconnect it clears them and signals too, so a waiter stops waiting early.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BookanVoicePlayer.playService = ((PlayService.LocalBinder) iBinder).getService();
            serviceBound = true;
            playService.setPlayerListener(BookanVoicePlayer.this);
            signalService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
            playService = null;
            signalService();
        }
    };
    private Subscription pageSubscription;
    /**
     * Runs on the executor thread: binds, blocks up to 10 seconds for the connection, then plays
     * the current audio. If the service is still absent, getService throws and listeners get
     * onError on this background thread.
     */
    private Runnable playTask = new Runnable() {
        @Override
        public void run() {
            try {
                bindPlayService();

                waitForService();//阻塞等待service

                getService().playAudio(getCurrentAudio());
            } catch (PlayerException e) {
                for (PlayerCallback listener : listeners) {
                    listener.onError(e.getCode(), e.getErrorMessage());
                }
            }
        }
    };

    /**
     * Registers the noisy-audio receiver, creates and activates a media session for headset and
     * system media keys, and creates the read-time tracker.
     */
    private BookanVoicePlayer(Context context) {
        super(context);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ComponentName eventReceiver = new ComponentName(this, MediaButtonReceiver.class);
        mediaSession = new MediaSessionCompat(this, "bookan", eventReceiver, null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                System.out.println("BkMediaButtonReceiver onMediaButtonEvent");
                // Any well-formed media-button intent is consumed (returns true), including key-up
                // events and key codes not handled below; other intents go to the default
                // handling.
                if (mediaButtonIntent != null && Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonIntent.getAction()) && mediaButtonIntent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                    KeyEvent event = (KeyEvent) mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event == null) {
                        return false;
                    }

                    // Acting only on ACTION_DOWN keeps one button press from firing twice, once
                    // for the down event and once for the up event.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                            BookanVoicePlayer.getInstance().start();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                            BookanVoicePlayer.getInstance().pause();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                            BookanVoicePlayer.getInstance().togglePlayPause();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                            BookanVoicePlayer.getInstance().next();
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                            BookanVoicePlayer.getInstance().previous();
                        }
                    }
                    return true;
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        if (!mediaSession.isActive()) {
            mediaSession.setActive(true);
        }
        readTimeManager = new TaskReadTimeManager();
    }

    /**
     * Blocks album types 1, 2 and 4 for users with loginType 0 once the position reaches the trial
     * count. For example, with trialCount 3, positions 0 to 2 play and position 3 shows the toast
     * and returns false. A position of -1 (audio not in the list) always passes.
     */
    private boolean checkPermission(AudioInfo audio, int position) {
        if ((audio.getAlbum_type() == 1 || audio.getAlbum_type() == 2 || audio.getAlbum_type() == 4) && SessionHelper.loginType == 0 && position >= SessionHelper.trialCount) {
            Toast.makeText(this, "您暂未登录，只能试听前" + SessionHelper.trialCount + "集！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Waits only once and only while playService is null, at most 10 seconds; an interrupt is
     * printed and swallowed. Callers must check the service afterwards, which getService does by
     * throwing.
     */
    private static void waitForService() {
        playLock.lock();
        try {
            if (playService == null) playCondition.await(10, TimeUnit.SECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            playLock.unlock();
        }
    }

    private void bindPlayService() {
        Intent playIntent = new Intent(this, PlayService.class);
        bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called when next or previous runs off either end of the loaded page. It moves one server
     * page using pageInfo's limit as the current page number. For example, on page 2 of 5, next
     * loads page 3 and plays its first item, while previous loads page 1 and plays its last. With
     * no paging info or a zero count, it only shows the end-of-list toast.
     */
    private void playAdjacent(boolean isNext) throws PlayerException {

        if (pageInfo == null || pageInfo.getCount() == 0) {
            if (isNext) {
                // Complete is recorded only when nothing is playing, so reportPlayerRemark then
                // skips the idle time; a call made while audio still plays leaves the state as is.
                if (!isPlayingState()) {
                    state = PlayState.complete;
                }
                Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "已经是第一首了", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        int currentPage = pageInfo.getLimit();
        int pageCount = pageInfo.getPageCount();
        if (isNext) {
            int nextPage = currentPage + 1;
            if (nextPage > pageCount) {
                if (!isPlayingState()) {
                    state = PlayState.complete;
                }
                Toast.makeText(this, "已经是最后一首了", Toast.LENGTH_SHORT).show();
            } else {//加载下一页
                loadPageAudios(true, nextPage);
            }
        } else {
            int previousPage = currentPage - 1;
            if (previousPage <= 0) {
                Toast.makeText(this, "已经是第一首了", Toast.LENGTH_SHORT).show();
            } else {//加载前一页
                loadPageAudios(false, previousPage);
            }
        }

    }

    /**
     * 最近阅读提交，提交规则：用户登录状态时，用户每播放一首音频，提交最近阅读
     */
    private void submitRecentRead() {
        try {
            if (SessionHelper.loginType == 1) {
                RetrofitManager.getService()
                        .addResData("uc/browseAdd", SessionHelper.getInstanceId(), 12, 2, SessionHelper.mapSourceType(getAlbumType()),
                                getResourceId(), getAlbumId(), getAudioId(), SessionHelper.getToken())
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                            @Override
                            protected void onSuccess(BaseResponse<SubscribeResult> response) {
                                Log.e("TAG", "最近阅读提交成功");
                            }

                            @Override
                            protected void showMessage(String msg, int code) {

                            }
                        });
            }
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }

    public static BookanVoicePlayer getInstance() {
        BookanVoicePlayer sLPlayer = instance;
        if (sLPlayer == null) {
            throw new NullPointerException("please call init() before it");
        }
        return sLPlayer;
    }

    /**
     * Fails with code 1000 whenever the service is not connected; most public methods rely on this
     * to turn "unbound" into listener onError calls or default values.
     */
    private PlayService getService() throws PlayerException {
        if (playService != null) {
            return playService;
        } else {
            throw new PlayerException(1000, "当前播放列表为空");
        }
    }

    /**
     * Double-checked creation on the class lock; later calls return the existing instance and
     * ignore the argument.
     */
    public static BookanVoicePlayer init(Application application) {
        if (instance == null) {
            synchronized (BookanVoicePlayer.class) {
                if (instance == null) {
                    instance = new BookanVoicePlayer(application);
                }
            }
        }
        return instance;
    }

    /**
     * Reports one playback action with the seconds listened since the previous report. Callers
     * pass 1 for start, 2 for previous, 3 for next, 4 for pause, 5 for forward and 6 for rewind.
     * Actions 2, 3 and 4 stop the read-time tracker and the others log a read-time tick.
     */
    private void reportPlayerRemark(int action) throws PlayerException {
        if (action == 4 || action == 3 || action == 2) {
            if (null != readTimeManager) {
                readTimeManager.unSubscribe();
            }
        } else {
            if (null != readTimeManager) {
                readTimeManager.logV4Voice();
            }
        }


        // Resetting startTime here makes the elapsed time zero. A start reports no listening, and
        // skip or seek actions taken after a pause, completion or error do not count the time
        // spent idle.
        if (action == 1) {
            //记录播放时间
            startTime = System.currentTimeMillis();
        } else if (action == 3
                || action == 2
                || action == 5
                || action == 6) {
            if (state == PlayState.pause) {
                startTime = System.currentTimeMillis();
            } else if (state == PlayState.complete) {//播放完成
                startTime = System.currentTimeMillis();
            } else if (state == PlayState.error) {//播放异常
                startTime = System.currentTimeMillis();
            }
        }

        // Whole seconds, truncated: a start at t=0 followed by pause at t=95,400 ms reports 95.
        // startTime 0 means no start was seen yet.
        if (startTime == 0) {
            elapsedSeconds = 0;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            elapsedSeconds = (int) ((currentTimeMillis - startTime) / 1000);
        }

        PlayerRemark playerRemark = new PlayerRemark(SessionHelper.getOrgId(), SessionHelper.getUserId(), action,
                elapsedSeconds, getSpeed() + "", getResourceType(), getResourceId(), getIssueId(),
                getArticleId(), getAnnouncerType(), getSpeedFlag(),getAlbumType());
        AliLogV5.getInstance().logPlayer(6006, getId2(), getTrackId(), getAlbumIdForLog(), playerRemark);

        //2 重置时间
        startTime = System.currentTimeMillis();
        elapsedSeconds = 0;
    }

    /**
     * 唤醒等待service的线程
     */
    private static void signalService() {
        playLock.lock();
        try {
            playCondition.signal();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            playLock.unlock();
        }
    }

    /**
     * Restarts the 500 ms progress ticker on the main thread. Album type 5 gets no ticker, so no
     * progress callbacks and no saved position. If there is no current audio, the exception is
     * printed and the ticker still starts.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        try {
            if (5 == getCurrentAudio().getAlbum_type()) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pageSubscription = rx.Observable.interval(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Long progress) {
                        long currentPosition = getCurrentPosition();
                        for (PlayerCallback listener : listeners) {
                            // Listeners get whole seconds rounded up: a position of 12,345 ms is
                            // reported as 13.
                            listener.onProgress((long) Math.ceil(currentPosition / 1000D));
                        }

                        try {
                            // The millisecond position saved here is what start() seeks to on the
                            // next resume.
                            SessionHelper.saveLongPref(positionKey(), currentPosition);

                            tickCount++;
                            if (tickCount == 120) {
                                tickCount = 0;
                                RecordPresenter recordPresenter = new RecordPresenter();
                                recordPresenter.saveRecordPosition(getCurrentAudio().getAlbum_type(), getAlbumId(), getAudioId(), (long) Math.ceil(getCurrentPosition() / 1000D));
                            }
                        } catch (PlayerException e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /** The key under which the current audio's play position is kept: album type, album id, audio id. */
    private String positionKey() throws PlayerException {
        return getCurrentAudio().getAlbum_type() + "_" + getCurrentAudio().getExtra().getAlbum_id() + "_" + getCurrentAudio().getId();
    }

    /**
     * Also resets tickCount, so the 60-second record save counts from zero on every restart.
     */
    private void cancelProgressTimer() {
        tickCount = 0;
        if (pageSubscription != null && !pageSubscription.isUnsubscribed()) {
            pageSubscription.unsubscribe();
        }
    }

    /**
     * Duplicates are ignored, but every registered listener, not only the new one, is told the
     * current audio again; all receive null when nothing has been selected yet.
     */
    public void addListener(PlayerCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        try {
            for (PlayerCallback it : listeners) {
                it.onAudioChanged(getCurrentAudio());
            }
        } catch (PlayerException e) {
            for (PlayerCallback item : listeners) {
                item.onAudioChanged(null);
            }
        }
    }

    /**
     * Album type 5 logs track id 0; every other type logs the audio id.
     */
    public int getTrackId() throws PlayerException {
        return getAlbumType() == 5 ? 0 : getCurrentAudio().getId();
    }

    public BookanVoicePageInfoModel getPageInfo() throws PlayerException {
        if (pageInfo == null) {
            throw new PlayerException(1000, "当前播放列表分页为空");
        }
        return pageInfo;
    }

    public AudioInfo getCurrentAudio() throws PlayerException {
        if (currentAudio == null) {
            throw new PlayerException(1000, "当前播放列表为空");
        }
        return currentAudio;
    }

    @Override
    public void onStateChanged(int percent) {
        for (PlayerCallback listener : listeners) {
            listener.onStateChanged(percent);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        Log.e("TAG", "onBufferingUpdate" + percent);
        for (PlayerCallback item : listeners) {
            item.onBufferingUpdate(percent);
        }
    }

    /**
     * Deletes the saved position so the finished audio starts from zero if played again. next()
     * runs before the listeners' onCompletion, so they are told of completion after the following
     * item has been requested. The return value is always 0.
     */
    @Override
    public int onCompletion() {
        cancelProgressTimer();
        Log.e("TAG", "onCompletion");
        try {
            SessionHelper.removePlayerRecord(positionKey());
        } catch (PlayerException e) {
            e.printStackTrace();
        }

        if (autoPlay) {
            BookanVoicePlayer.getInstance().next();
        }
        for (PlayerCallback item : listeners) {
            item.onCompletion();
        }
        return 0;
    }

    /**
     * Requires pageInfo to be non-null, since it is dereferenced at once. Fetches 20 items for the
     * page, from the latest-magazine endpoint when pageInfo says so and from the album endpoint
     * otherwise. On success it replaces the playlist and plays the first item going forward or the
     * last going back.
     */
    public void loadPageAudios(boolean isNext, int page) throws PlayerException {

        rx.Observable<BaseResponse<BasePageInfo<AudioInfo>>> call = null;
        if (pageInfo.isMagazineLatest()) {
            call = RetrofitManager.getService().getLatestMagazineVoices("voice/magazine/latest/units",
                    SessionHelper.getInstanceId(),
                    pageInfo.getTagIds(),
                    page,
                    20);
        } else {
            call = RetrofitManager.getService().getCollectionAudioList("voice/album/units", getAlbumId(), page, 20);
        }


        call.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response) {
                        try {
                            pageInfo.setCount(response.data.getTotal());
                            pageInfo.setLimit(response.data.getCurrent_page());
                            pageInfo.setPageCount(response.data.getLast_page());
                            pageInfo.setOrder(response.data.getOrder());

                            Iterator<AudioInfo> iterator = response.data.getList().iterator();
                            List<AudioInfo> audioInfos = new ArrayList<AudioInfo>();
                            while (iterator.hasNext()) {
                                AudioInfo audioInfo = iterator.next();
                                // Each fetched item receives the current audio's album id, cover
                                // and resource name, and for album type 1 its issue name, so the
                                // new page matches what is playing. If there is no current audio,
                                // the exception aborts the loop and the playlist stays as it was.
                                audioInfo.getExtra().setAlbum_id(getCurrentAudio().getExtra().getAlbum_id());
                                audioInfo.getExtra().setCover(getCurrentAudio().getExtra().getCover());
                                audioInfo.getExtra().setResource_name(getCurrentAudio().getExtra().getResource_name());
                                if (1 == getCurrentAudio().getAlbum_type()) {
                                    audioInfo.getExtra().setIssue_name(getCurrentAudio().getExtra().getIssue_name());
                                }
                                audioInfos.add(audioInfo);
                            }
                            setPlaylist(audioInfos, pageInfo);
                            if (isNext) {
                                start(0);
                            } else {
                                start(getPlaylist().size() - 1);
                            }
                        } catch (PlayerException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        Toast.makeText(AppUtils.context, "目录获取失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void togglePlayPause() {
        // An unbound service counts as not playing, so the toggle then calls start(), which binds
        // and plays the current audio.
        if (isPlayingState()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void forward15Seconds() {
        try {
            // The remark is reported before the seek, so its elapsed time covers listening up to
            // the jump; the seek goes from the service position, e.g. 40,000 ms to 55,000 ms.
            lastAction = 5;
            reportPlayerRemark(lastAction);
            seekTo(getCurrentPosition() + 15 * 1000);
        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void setRepeatMode(int currentIndex, boolean playWhenReady) {
        try {
            playAudioWithFlag(getPlaylist().get(currentIndex), playWhenReady);
        } catch (Exception ex) {
            ex.printStackTrace();
            for (PlayerCallback listener : listeners) {
                listener.onError(1000, ex.getMessage());
            }
        }
    }

    /**
     * The receiver is unregistered inside a try so a repeat call does not throw; the session is
     * released and playback stopped and unbound, while the singleton instance itself stays set.
     */
    public void release() {
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mediaSession != null) {
            mediaSession.release();
        }
        stopAndClean();
    }

    @Override
    public void setSpeed(float speed) {
        try {
            getService().setPlaybackSpeed(speed);

            SpeedRemark speedRemark = new SpeedRemark(getResourceType(), getResourceId(), getIssueId(),
                    getArticleId(), getAnnouncerType(), getSpeedFlag(), speed + "",getAlbumType());
            AliLogV5.getInstance().logPlaySpeed(getAlbumIdForLog(), getId2(), getTrackId(), speedRemark);

        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }

    }

    /**
     * pause() runs first, so the pause remark and record save happen while the service is still
     * bound. Removing handler callbacks also cancels any sleep timer.
     */
    public void stopAndClean() {
        pause();
        unbindPlayService();
        handler.removeCallbacksAndMessages(null);
        for (PlayerCallback listener : listeners) {
            listener.onPlayerStop();
        }
    }

    @Override
    public float getSpeed() {
        float defaultSpeed = 1;
        try {
            if (getCurrentAudio().getAlbum_type() == 5) {
                return defaultSpeed;
            }
        } catch (PlayerException e) {
            return defaultSpeed;
        }
        return PrefsCache.getFloat("player_speed", 1);
    }

    @Override
    public void rewind15Seconds() {
        try {
            lastAction = 6;
            // Reported before the seek, like forward15Seconds; the target is 15,000 ms before the
            // service position, e.g. 40,000 ms to 25,000 ms.
            reportPlayerRemark(lastAction);
            seekTo(getCurrentPosition() - 15 * 1000);
        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void playAudioWithFlag(AudioInfo audioInfo, boolean playWhenReady) {
        this.autoPlay = playWhenReady;
        if (isPlayingState()) {
            pause();
        }
        cancelProgressTimer();

        // An empty playlist gets this audio as its only item, so the trial check sees position 0
        // rather than -1.
        if (getPlaylist().isEmpty()) {
            playlist.add(audioInfo);
        }


        if (!checkPermission(audioInfo, playlist.indexOf(audioInfo))) {
            return;
        }

        for (PlayerCallback listener : listeners) {
            listener.onLoading();
        }
        saveCurrentAudio(audioInfo);
        try {
            PlayerNotificationManager.getInstance(getApplicationContext()).updateNotification(getInstance().getCurrentAudio());
            for (PlayerCallback listener : listeners) {
                listener.onAudioChanged(getCurrentAudio());
            }

            if (serviceBound) {
                getService().playAudio(getCurrentAudio());
            } else {
                executor.execute(playTask);
            }

            /** 提交最近阅读 **/
            submitRecentRead();

        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    /**
     * Copies the given items into the live list, so the caller's list stays separate, and persists
     * them with the paging info through PlayerRecordManager. Returns this for chaining with
     * playAudio.
     */
    public BookanVoicePlayer setPlaylist(List<AudioInfo> playlist, BookanVoicePageInfoModel pageInfo) {
        this.playlist.clear();
        this.playlist.addAll(playlist);
        this.pageInfo = pageInfo;

        //往本地保存播放记录
        PlayerRecordManager.getInstance().savePlayerList(playlist, pageInfo);
        return this;
    }

    @Override
    public void setClockMinutes(int minutes) {
        handler.removeCallbacksAndMessages(null);
        if (minutes <= 0) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pause();
            }
        }, minutes * 60 * 1000);

        try {
            TimingRemark timingRemark = new TimingRemark(getResourceType(), getResourceId(), getIssueId(),
                    getArticleId(), getAnnouncerType(), 0, minutes,getAlbumType());
            AliLogV5.getInstance().logTiming(getAlbumIdForLog(), getId2(), getTrackId(), timingRemark);
        } catch (PlayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes the audio every getter reads. It is added to the session's read list once, compared
     * with contains, so replaying an item does not add it again.
     */
    public void saveCurrentAudio(AudioInfo item) {
        this.currentAudio = item;
        SessionHelper.savePlayingFileUrl(item);
        if (item != null && !SessionHelper.getReadAudios().contains(item)) {
            SessionHelper.getReadAudios().add(item);
        }
    }

    @Override
    public void next() {
        try {

            lastAction = 3;
            reportPlayerRemark(lastAction);

            int currentIndex = getPlaylist().indexOf(getCurrentAudio()) + 1;
            if (getPlaylist().size() > currentIndex) {
                start(currentIndex);
            } else {
                playAdjacent(true);
            }
        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void onPrepared() {
        for (PlayerCallback listener : listeners) {
            listener.onLoaded();
        }
        start();
    }

    @Override
    public boolean onError(int what, int extra, Exception e) {
        state = PlayState.error;
        cancelProgressTimer();
        for (PlayerCallback listener : listeners) {
            listener.onPlayerPause();
        }
        PlayerNotificationManager.getInstance(getApplicationContext()).updatePlayState(false);
        if (null != readTimeManager) {
            readTimeManager.unSubscribe();
        }
        final CollectionChangedEvent event = new CollectionChangedEvent();
        event.type = 2;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        for (PlayerCallback listener : listeners) {
            listener.onError(what, e == null ? "播放失败" : e.getMessage());
        }
        return false;
    }

    @Override
    public void pause() {
        cancelProgressTimer();
        try {
            getService().pausePlayback();
            state = PlayState.pause;
            for (PlayerCallback listener : listeners) {
                listener.onPlayerPause();
            }
            PlayerNotificationManager.getInstance(getApplicationContext()).updatePlayState(false);
            final CollectionChangedEvent event = new CollectionChangedEvent();
            event.type = 2;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            lastAction = 4;
            reportPlayerRemark(lastAction);

            RecordPresenter recordPresenter = new RecordPresenter();
            // The position is saved in whole seconds rounded up, the same unit the progress ticker
            // uses every 60 seconds.
            recordPresenter.saveRecordPosition(getAlbumType(), getAlbumId(), getAudioId(), (long) Math.ceil(getCurrentPosition() / 1000D));

        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void previous() {
        try {
            lastAction = 2;
            reportPlayerRemark(lastAction);
            int currentIndex = getPlaylist().indexOf(getCurrentAudio()) - 1;
            if (currentIndex >= 0) {
                start(currentIndex);
            } else {
                playAdjacent(false);
            }
        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    /**
     * Only acts while bound. Clearing playService and signalling makes a playTask thread still
     * waiting give up at once, so its getService call throws instead of waiting out the 10
     * seconds.
     */
    public void unbindPlayService() {
        if (serviceConnection != null && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            playService = null;
            signalService();
        }
    }

    @Override
    public void seekTo(long milliseconds) {
        try {
            getService().seekPlayback(milliseconds);
            // start() resumes from the saved position, so a seek made while paused is kept
            SessionHelper.saveLongPref(positionKey(), milliseconds);
        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void start(int currentIndex) {
        setRepeatMode(currentIndex, true);
    }

    @Override
    public void start() {
        try {
            if (!serviceBound) {
                playAudio(getCurrentAudio());
                return;
            }
            if (!getService().isPrepared()) {
                Toast.makeText(this, "正在努力加载中！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (5 != getCurrentAudio().getAlbum_type()) {
                long lastPlayDuration = SessionHelper.getLongPref(positionKey());
                //判断播放记录中的时间戳和当前播放音频的总时长差值是否不超过10S

                if ((getCurrentAudio().getDuration() * 1000 - lastPlayDuration) <= 10 * 1000) {
                    lastPlayDuration = 0;
                }
                // seekTo also saves this position again, so the stored value matches where
                // playback restarts.
                seekTo(lastPlayDuration);
            }

            startProgressTimer();
            getService().startPlayback();
            state = PlayState.start;
            getService().setPlaybackSpeed(getSpeed());

            for (PlayerCallback listener : listeners) {
                listener.onPlayerStart();
            }
            PlayerNotificationManager.getInstance(getApplicationContext()).updatePlayState(true);
            final CollectionChangedEvent event = new CollectionChangedEvent();
            event.type = 1;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            lastAction = 1;
            reportPlayerRemark(lastAction);

        } catch (PlayerException e) {
            for (PlayerCallback listener : listeners) {
                listener.onError(e.getCode(), e.getErrorMessage());
            }
        }
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int ratio, float pixelWidthHeightRatio) {

    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getAlbumId() throws PlayerException {
        return getCurrentAudio().getExtra().getAlbum_id();
    }

    public int getAlbumType() throws PlayerException {
        return getCurrentAudio().getAlbum_type();
    }

    public int getAnnouncerType() throws PlayerException {
        return getCurrentAudio().getAnnouncer_type();
    }

    public int getArticleId() throws PlayerException {
        return getCurrentAudio().getRefer().getArticle_id();
    }

    public int getId2() throws PlayerException {
        return getCurrentAudio().getId();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        return false;
    }

    /**
     * Returns the same album id as getAlbumId(); the log calls use this one.
     */
    public int getAlbumIdForLog() throws PlayerException {
        return getCurrentAudio().getExtra().getAlbum_id();
    }

    public int getAudioId() throws PlayerException {
        return getCurrentAudio().getId();
    }

    public int getIssueId() throws PlayerException {
        return getCurrentAudio().getRefer().getIssue_id();
    }

    /**
     * Returns the live list itself, so changes made by a caller change the player's playlist.
     */
    public List<AudioInfo> getPlaylist() {
        return playlist;
    }

    public int getResourceId() throws PlayerException {
        return getCurrentAudio().getRefer().getResource_id();
    }

    public int getResourceType() throws PlayerException {
        return getCurrentAudio().getRefer().getResource_type();
    }

    public int getSpeedFlag() throws PlayerException {
        // 1 for album type 5, else 0; type 5 also has fixed speed, track id 0 and no progress
        // ticker.
        return getCurrentAudio().getAlbum_type() == 5 ? 1 : 0;
    }

    @Override
    public boolean isPlayingState() {

        try {
            return getService().isPlaying();
        } catch (PlayerException e) {
            return false;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            return getService().getCurrentPosition();
        } catch (PlayerException e) {
            return 0L;
        }
    }

    @Override
    public int getPlaybackState() {

        try {
            return getService().getPlaybackState();
        } catch (PlayerException e) {
            // 1 is returned whenever the service is not bound.
            return 1;
        }
    }

    public void removeListener(PlayerCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Without paging info, next and previous only show the end-of-list toasts when they reach
     * either end.
     */
    public BookanVoicePlayer setPlaylistNoPage(List<AudioInfo> playlist) {
        return setPlaylist(playlist, null);
    }

    @Override
    public void playAudio(AudioInfo audioInfo) {
        playAudioWithFlag(audioInfo, true);
    }

    /**
     * idle is the initial value; start and pause follow playback, complete is set when paging runs
     * out while not playing, and error by onError.
     */
    private enum PlayState {
        start,
        pause,
        complete,
        idle,
        error
    }
}
