/*
 * Plays entries of the public playlist by index through a MediaPlayerController and forwards the
 * player's status callbacks to the registered listeners. Control arrives from bound clients
 * through LocalBinder, from intents handled in onStartCommand, and from the player listener, which
 * calls playNext after a track completes or fails. The methods share currentIndex, currentModel,
 * playSource and playStartTime: pausing or destroying while playing turns playStartTime into
 * PlaybackConfig.playedSeconds, and moving between tracks saves and clears resume records in
 * RecordManager. Users with userType 0 are held to indices below PlaybackConfig.auditionLimit.
 * onCreate must run before any playback call, because the state queries use player without a null
 * check.
 */
package cn.com.teldadex.voice.components;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiCallback;
import cn.com.teldadex.voice.api.service.ApiService;
import cn.com.teldadex.voice.event.PlayStateEvent;
import cn.com.teldadex.voice.player.MediaPlayerController;
import cn.com.teldadex.voice.manager.ActionLogger;
import cn.com.teldadex.voice.manager.AppGlobals;
import cn.com.teldadex.voice.manager.PlaybackConfig;
import cn.com.teldadex.voice.manager.RecordManager;
import cn.com.teldadex.voice.manager.RecordSyncManager;
import cn.com.teldadex.voice.model.BookanVoiceModel;
import cn.com.teldadex.voice.model.RecordVoiceModel;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.ForegroundNotification;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.PrefsUtil;
import cn.com.teldadex.voice.widget.ToastUtil;

import com.analytics.StatsTracker;
import com.eventrelay.core.internal.EventRelay;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import org.greenrobot.eventbus.EventBus;

import reactive.android.schedulers.MainThreadSchedulers;
import reactive.schedulers.BackgroundSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Service that plays the audio playlist and notifies the registered
 * {@link PlaybackListener}s about playback events.
 * <p>
 * {@link LocalBinder} gives bound clients access to this service.
 */
public class AudioService<T extends PlaybackListener> extends Service {
    /**
     * 音频焦点管理器
     */
    private AudioFocusHelper audioFocusHelper;

    /**
     * Created by initPlayer during onCreate and set to null by releasePlayer. isPlaying, isPaused,
     * isPrepared and isRecordable read it directly, so they need a live player.
     */
    private MediaPlayerController player;

    /**
     * Set by playModel. The resource getters below return 0 while it is null.
     */
    private BookanVoiceModel currentModel;

    /**
     * 播放进度
     */
    private PlaybackTracker playbackTracker;

    //纪录每次播放时间
    private long playStartTime;

    /**
     * Started on each play or resume and stopped by a pause, or by onDestroy if playback is still
     * running.
     */
    private StatsTracker statsTracker;

    /**
     * player play source
     */
    private int playSource = 1;

    /**
     * music play list
     */
    public final List<BookanVoiceModel> playlist = new ArrayList<>();

    /**
     * the registered listeners
     */
    private ArrayList<T> listeners = new ArrayList<>();

    /**
     * Handed to PlayerRegistry in onCreate together with the position callback.
     */
    private final EventRelay observers = new EventRelay();

    /**
     * playAt wraps it into range, playPrevious and playNext work out neighbours from it, and
     * playModel stores it through PlaybackConfig.saveIndex.
     */
    private int currentIndex = -1;//-1 means empty


    /**
     * Registered only in startRecording and unregistered in pausePlayback, so a resume receives
     * noisy-output broadcasts but a fresh playModel does not.
     */
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();


    /**
     * Each getter returns 0 until a model has been played.
     */
    public int getResourceId() {
        return currentModel != null ? currentModel.getResourceId() : 0;
    }

    public int getResourceType() {
        return currentModel != null ? currentModel.getResourceType() : 0;
    }

    public int getIssueId() {
        return currentModel != null ? currentModel.getIssueId() : 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above, a service started with startForegroundService (as sendAction does
        // there) must soon call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            startForeground(1, ForegroundNotification.create(this));
        }

        audioFocusHelper = new AudioFocusHelper(this);

        playbackTracker = new PlaybackTracker(this);

        initPlayer();
        // The registry pushes position values, and each one is passed as onPositionChanged to
        // every registered listener.
        PlayerRegistry.getInstance().register(this, observers, new ValueCallback<Long>() {

            @Override
            public void onValue(Long value) {
                if (listeners != null) {
                    for (PlaybackListener listener : listeners) {
                        listener.onPositionChanged(value);
                    }
                }
            }
        });

        statsTracker = new StatsTracker(this);
    }

    /**
     * Stops before releasing. Setting player to null makes a repeated call do nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }


    @Override
    public void onDestroy() {
        // Ends the timing of a running play in the same way as pausePlayback, so destroying the
        // service mid-play still logs the seconds played.
        if (isPlaying()) {
            //记录播放时间
            PlaybackConfig.playedSeconds = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
            // The seconds are truncated, so a 400 ms play gives 0 and is raised to 1. A logged
            // play is therefore never zero seconds.
            if (PlaybackConfig.playedSeconds < 1) PlaybackConfig.playedSeconds = 1;

            //记录播放状态
            ActionLogger.log(currentModel, 4, (int) getCurrentPosition() / 1000, 0, PlaybackConfig.playedSeconds);

            statsTracker.stop();
        }

        // The player is released first, then audio focus, the tracker and the registry entry.
        releasePlayer();
        audioFocusHelper.abandonFocus();
        playbackTracker.release();
        PlayerRegistry.getInstance().unregister();
        super.onDestroy();
    }


    /**
     * play the model selected
     *
     * @param model the model selected
     * @throws NullPointerException if
     *                              <li>the {@link MediaPlayerController} is an null</li> or
     *                              <li>the item of list is an null</li>
     */
    public void playModel(BookanVoiceModel model) throws NullPointerException {
        // Only this NullPointerException reaches the caller. playAt catches it.
        if (player == null) {
            throw new NullPointerException("the mPlay's instance is null");
        } else {
            setCurrentModel(model);

            try {
                // interrupt runs only during playback, but stop always runs, so setModel starts
                // from a stopped player.
                if (isPlaying()) {
                    player.interrupt();
                }
                player.stop();
                try {
                    player.setModel(model);//设置播放路径
                    player.play();
                    // Paired with the stop that pausePlayback logs, as in startRecording.
                    statsTracker.start();
                    playStartTime = System.currentTimeMillis();
                } catch (NullPointerException e) {
                    throw new NullPointerException("the VoiceModel is null");
                }

                // onModelChanged, reportPlayRecord and saveIndex all run inside the loop, once per
                // registered listener. With no listeners, none of them run.
                if (listeners != null) {
                    for (T t : listeners) {
                        t.onModelChanged(model);
                        reportPlayRecord();
                        PlaybackConfig.saveIndex(currentIndex);
                    }
                }
                // The tracker receives the new model only after the listeners have been told.
                playbackTracker.setModel(currentModel);
                playbackTracker.refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initPlayer() {
        try {
            // A previous controller is released before the new one is created. If construction
            // throws, player may stay null, and playModel then throws.
            releasePlayer();
            player = new MediaPlayerController(this);
            player.setStatusListener(playerListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a paused track only when the controller can resume and audio focus is granted.
     * Otherwise nothing happens and no event is posted.
     */
    private void startRecording() {
        if (player.canResume() && audioFocusHelper.requestFocus()) {
            // If RecordManager holds a record for the current model, playback jumps to its stored
            // millisecond position before resuming.
            RecordVoiceModel record = RecordManager.getInstance().find(currentModel);
            if (record != null) {
                player.seekTo(record.getRecordMils());
            }

            player.resume();
            // Matches the unregister in pausePlayback. The try block there tolerates a receiver
            // that was never registered.
            registerReceiver(noisyReceiver, noisyFilter);
            playbackTracker.refresh();
            //action log
            ActionLogger.log(currentModel, playSource, (int) getCurrentPosition() / 1000, 0, 0);

            statsTracker.start();

            //更新状态
            PlayStateEvent event = new PlayStateEvent();
            // The event state is 1 on resume and 2 on pause.
            event.state = 1;
            EventBus.getDefault().post(event);

            // Restarts the clock so the next pause measures only this stretch of playback.
            playStartTime = System.currentTimeMillis();
        }
    }

    public void pausePlayback() {
        // Acts only while playing. Seconds are computed and logged before the player pauses, and
        // the position is saved after the pause.
        if (isPlaying()) {
            //记录播放时间
            PlaybackConfig.playedSeconds = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
            if (PlaybackConfig.playedSeconds < 1) PlaybackConfig.playedSeconds = 1;

            //记录播放状态
            ActionLogger.log(currentModel, 4, (int) getCurrentPosition() / 1000, 0, PlaybackConfig.playedSeconds);

            statsTracker.stop();

            try {
                unregisterReceiver(noisyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.pause();
            playbackTracker.refresh();

            // Saved after pausing, so it is the position where playback stopped.
            PlaybackConfig.savePosition(player.getCurrentPosition());

            //更新状态
            PlayStateEvent event = new PlayStateEvent();
            event.state = 2;
            EventBus.getDefault().post(event);
        }
    }

    public void stopPlayback() {
        // Pauses and stops only when the controller does not report the prepared state. Otherwise
        // it does nothing.
        if (!isPrepared()) {
            pausePlayback();
            player.stop();
        }
    }

    /**
     * The same strings are used by sendAction callers and matched in onStartCommand.
     */
    public interface MediaActions {
        String actionPlayPause = "cn.com.teldadex.voice.ACTION_MEDIA_PLAY_PAUSE";
        String actionNext = "cn.com.teldadex.voice.ACTION_MEDIA_NEXT";
        String actionPrevious = "cn.com.teldadex.voice.ACTION_MEDIA_PREVIOUS";
    }

    /**
     * On API 26 and above, startForegroundService is used, and onCreate then calls
     * startForeground.
     */
    public static void sendAction(Context c, String action) {
        Intent i = new Intent(c, AudioService.class);
        i.setAction(action);
        if (Build.VERSION.SDK_INT >= 26) {
            c.startForegroundService(i);
        } else {
            c.startService(i);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents, intents without an action and unknown actions are ignored.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case MediaActions.actionPlayPause:
                    togglePlayPause();
                    break;
                case MediaActions.actionNext:
                    playNext();
                    break;
                case MediaActions.actionPrevious:
                    playPrevious();
                    break;
            }
        }
        // 如果Service被终止 当资源再次可用时不会自动重启Service
        return Service.START_NOT_STICKY;
    }


    /**
     * @param intent {@link Intent}
     * @return the IBinder for the LocalBinder
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

        /**
         * Return the class self
         *
         * @return {@link AudioService}
         */
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * 添加监听回调
     */
    public void addListener(T listener) {
        // Null and duplicate listeners are rejected, so each listener receives an event only once.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听回调
     */
    public void removeListener(T listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * the VoiceModel inside the list's index
     *
     * @param model is an item of list
     * @return list is empty return -1 or return the index of VoiceModel inside the playlist
     */
    public int indexOfModel(BookanVoiceModel model) {
        // Returns -1 when the list is empty or the model is absent. Matching uses
        // BookanVoiceModel's equals.
        if (playlist.isEmpty()) {
            return -1;
        }
        return playlist.indexOf(model);
    }

    /**
     * the current index
     *
     * @return index of playlist
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * set the current index of {@link #playlist}
     *
     * @param index current index
     */
    public void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * get the current VoiceModel of the service
     *
     * @return {@link BookanVoiceModel}
     */
    public BookanVoiceModel getCurrentModel() {
        return currentModel;
    }

    /**
     * @param model {@link BookanVoiceModel} audio resource
     */
    public void setCurrentModel(BookanVoiceModel model) {
        this.currentModel = model;
    }

    /**
     * @return millisecond
     */
    public long getCurrentPosition() {

        // Returns 0 unless the player is playing or paused.
        return !(isPlaying() || isPaused()) ? 0 : player.getCurrentPosition();
    }

    /**
     * set the progress of playing music
     *
     * @param msec millisecond
     */
    public void seekTo(long msec) {
        // ProgressListener listeners get onSoundSwitch even when the seek below is skipped because
        // nothing is playing or paused.
        if (listeners != null) {
            for (T t : listeners) {
                if (t instanceof ProgressListener) {
                    ((ProgressListener) t).onSoundSwitch();
                }
            }

        }
        if (isPlaying() || isPaused()) {
            // The target is clamped to the model's duration. For example, with a duration of 120 s
            // the max is 120000, so 130000 becomes 120000 and -5 becomes 0. getCurrentModel must
            // be non-null here.
            int max = getCurrentModel().getDuration() * 1000;
            if (msec < 0) {
                msec = 0;
            } else if (msec > max) {
                msec = max;
            }

            player.seekTo(msec);
            playbackTracker.refresh();
        }
    }

    /**
     * @param index of the {@link #playlist}; values outside the list wrap around
     */
    public void playAt(int index) {
        // The limit is checked before wrapping. With userType 0 and auditionLimit 3, indices 0 to
        // 2 play, while 3 or higher only shows a toast.
        if (PlaybackConfig.userType == 0 && index >= PlaybackConfig.auditionLimit) {
            Toast.makeText(this, "您暂未登录，只能试听前" + PlaybackConfig.auditionLimit + "集！", Toast.LENGTH_SHORT).show();
        } else {

            // Resets to 1 unless the value is 2 or 3. Once playPrevious or playNext sets it, later
            // playAt calls keep that value.
            if (playSource != 3 && playSource != 2) {
                playSource = 1;
            }

            //播放新的资源
            pausePlayback();

            if (playlist.isEmpty()) {
                showToast(getResources().getString(R.string.audio_list_null));
            } else {
                // Wraps by only one step. With 5 items, -1 becomes 4 and 5 becomes 0, and any
                // index past the end, such as 12, also becomes 0.
                if (index < 0) {
                    index = playlist.size() - 1;//逆序播放（循环播放）
                } else if (index >= playlist.size()) {
                    index = 0;//顺序播放
                }
                //update current index
                currentIndex = index;
                BookanVoiceModel model = playlist.get(currentIndex);

                try {
                    playModel(model);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Toggles between playing and pausing
     */
    public void togglePlayPause() {
        // Pauses while playing and resumes while paused. In any other state it calls playAt on
        // currentIndex, which turns the initial -1 into the last item.
        if (isPlaying()) {
            pausePlayback();
            saveRecordProgress();
            clearRecordProgress();

        } else if (isPaused()) {

            startRecording();
        } else {
            playAt(getCurrentIndex());
        }
    }

    //保存播放进度
    private void saveRecordProgress() {

        // Saves only when more than one whole second remains. With a duration of 300 s, a position
        // of 298000 ms leaves 2 and is saved, while 299500 ms truncates to 299, leaves 1 and is
        // not saved.
        if (currentModel.getDuration() - getCurrentPosition() / 1000 > 1) {
            RecordVoiceModel m = IssueInfoConverter.toRecord(currentModel, getCurrentPosition());
            RecordManager.getInstance().save(m);
        }
    }

    //清除断点
    private void clearRecordProgress() {
        // The record is built with position -1 and used to identify the model's entry for removal.
        RecordVoiceModel m = IssueInfoConverter.toRecord(currentModel, -1);
        RecordManager.getInstance().remove(m);
    }

    /**
     * Play the previous resource of current resource according to the play mode
     * stored in the preferences.
     */
    public void playPrevious() {
        if (!playlist.isEmpty()) {
            // For userType 0, it stops with a toast at index 0 or when the previous index is at or
            // beyond auditionLimit. This happens before progress is saved or playSource changes.
            if (PlaybackConfig.userType == 0) {
                if (currentIndex == 0) {
                    Toast.makeText(this, "已经是第1集了！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ((currentIndex - 1) >= PlaybackConfig.auditionLimit) {
                    Toast.makeText(this, "您暂未登录，只能试听前" + PlaybackConfig.auditionLimit + "集！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            saveRecordProgress();
            clearRecordProgress();
            playSource = 2;

            //get the play mode
            PlayMode mode = PlayMode.fromValue(PrefsUtil.get("audio_mode", 0));

            switch (mode) {
                case SHUFFLE://random mode
                    // Picks a uniform index in [0, size). playAt still applies the audition check
                    // to it.
                    currentIndex = new Random().nextInt(playlist.size());
                    playAt(currentIndex);
                    break;
                case SINGLE://single mode
                    playAt(currentIndex);
                    break;
                default://list mode

                    // From index 0, -1 is passed and playAt wraps it to the last item. Only users
                    // other than userType 0 reach this, because userType 0 returned earlier.
                    playAt(currentIndex - 1);

                    break;
            }
        }


    }

    /**
     * Play the next resource of current resource according to the play mode
     * stored in the preferences.
     */
    public void playNext() {
        if (!playlist.isEmpty()) {
            if (PlaybackConfig.userType == 0) {
                // For example, with auditionLimit 3 and currentIndex 2, the next index 3 is
                // blocked before any progress is saved.
                if ((currentIndex + 1) >= PlaybackConfig.auditionLimit) {
                    Toast.makeText(this, "您暂未登录，只能试听前" + PlaybackConfig.auditionLimit + "集！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            saveRecordProgress();
            clearRecordProgress();
            playSource = 3;
            //get the play mode
            PlayMode mode = PlayMode.fromValue(PrefsUtil.get("audio_mode", 0));

            switch (mode) {
                case SHUFFLE:
                    currentIndex = new Random().nextInt(playlist.size());
                    playAt(currentIndex);
                    break;
                case SINGLE:
                    playAt(currentIndex);
                    break;
                default:
                    //获取下一首的位置
                    playAt(currentIndex + 1);
                    break;
            }
        }


    }

    public void setSpeed(float speed) {
        // The speed goes straight to the controller, with no range check here.
        player.setSpeed(speed);
    }

    /**
     * shutdown the service
     */
    public void shutdown() {
        // Listeners are removed before stopping, then stopSelf asks the system to end the service.
        clearListeners();
        stopPlayback();
        stopSelf();
    }

    /**
     * @return true is player is playing; false oherwise
     */
    public boolean isPlaying() {
        // Each of these state queries forwards to the controller and needs a non-null player.
        return player.isPlaying();
    }

    /**
     * the pause state
     *
     * @return true if player is pausing; false otherwise
     */
    public boolean isPaused() {
        return player.isPaused();
    }

    /**
     * @return true if state is ready;false otherwise
     */
    public boolean isRecordable() {
        return player.isRecordable();
    }

    /**
     * 当播放器处于已准备状态时
     */
    public boolean isPrepared() {
        return player.isPrepared();
    }

    /**
     * Showing Toast support method
     */
    public void showToast(String msg) {
        ToastUtil.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * the callback
     */
    private IXmPlayerStatusListener playerListener = new IXmPlayerStatusListener() {

        @Override
        public void onPlayStart() {
            // Each callback below forwards to every registered listener, except where noted.
            Log.e("TAG", "onPlayStart");

            if (listeners != null) {
                for (T t : listeners) {
                    t.onStart();
                }
            }

        }

        @Override
        public void onPlayPause() {
            Log.e("TAG", "onPlayPause");
            if (listeners != null) {
                for (T t : listeners) {
                    t.onPause();
                }
            }

        }

        @Override
        public void onPlayStop() {
            // A stop is reported to listeners as onPause.
            Log.e("TAG", "onPlayStop");
            if (listeners != null) {
                for (T t : listeners) {
                    t.onPause();
                }
            }

        }

        @Override
        public void onSoundPlayComplete() {
            Log.e("TAG", "onSoundPlayComplete");
            if (listeners != null) {
                for (T t : listeners) {
                    t.onComplete();
                }
            }
            // The finished track's resume record is dropped. With userType 0, auditionLimit 3 and
            // currentIndex 2, playback stops with a toast rather than advancing.
            RecordManager.getInstance().remove(currentModel);
            if (PlaybackConfig.userType == 0 && (currentIndex + 1) >= PlaybackConfig.auditionLimit) {
                stopPlayback();
                Toast.makeText(AppGlobals.context, "您暂未登录，只能试听前" + PlaybackConfig.auditionLimit + "集！", Toast.LENGTH_SHORT).show();
            } else {
                playNext();
            }


        }

        @Override
        public void onSoundPrepared() {
            Log.e("TAG", "onSoundPrepared");
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            Log.e("TAG", "onSoundSwitch");

            // Shows a toast when the player switches from an audition Track to no model and the
            // SDK player manager reports status 0.
            if (curModel == null && lastModel instanceof Track && ((Track) lastModel).isAudition() && XmPlayerManager.getInstance(getApplicationContext()).getPlayerStatus() == 0) {

                Toast.makeText(AppGlobals.context, "试听结束", Toast.LENGTH_SHORT).show();
            }


            if (listeners != null) {
                for (T t : listeners) {
                    if (t instanceof ProgressListener) {
                        ((ProgressListener) t).onSoundSwitch();
                    }
                }
            }

        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onBufferProgress(int position) {
            if (listeners != null) {
                for (T t : listeners) {
                    t.onBufferProgress(position);
                }
            }

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
            long currPosL = 0L;
            long mDurationOfTrack = 0L;

            if (listeners != null && player != null) {
                // Ignores the callback's arguments and reads whole seconds from the controller.
                // With a 90 s track at 10.4 s, listeners receive 11; at 90 s they receive 90, so
                // the value never passes the duration.
                mDurationOfTrack = player.getDuration() / 1000;
                currPosL = player.getCurrentPosition() / 1000;
                for (T t : listeners) {
                    if (currPosL < mDurationOfTrack) {
                        t.onProgress(currPosL + 1);
                    } else {
                        t.onProgress(currPosL);
                    }
                    if (t instanceof ProgressListener) {
                        ((ProgressListener) t).onTick();
                    }

                }
            }

        }

        @Override
        public boolean onError(XmPlayerException exception) {
            Log.e("TAG", "onError");
            // Every error shows a toast and moves on through playNext. Returning true marks the
            // error as handled, and playNext's audition check may still block the move.
            Toast.makeText(AppGlobals.context, "无法播放，自动为您播放下一集", Toast.LENGTH_SHORT).show();
            playNext();
            return true;
        }
    };

    private void reportPlayRecord() {
        // For userType 1, the play is posted to the backend, and the record syncs only if the
        // result equals 1. For userType 2, the record syncs without a request. Other user types do
        // nothing. The id is placed in one slot for resource type 5, in another for type 1, and is
        // empty otherwise.
        if (PlaybackConfig.userType == 1) {
            //更新后台
            ApiService.getInstance().addUserRecentDatas(
                    "uc/infoAdd",
                    PlaybackConfig.getUserId(),
                    2,
                    "",
                    currentModel.getResourceType() == 5 ? currentModel.getId() + "" : "",
                    "",
                    currentModel.getResourceType() == 1 ? currentModel.getId() + "" : ""
            )
                    .subscribeOn(BackgroundSchedulers.io())
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribe(new ApiCallback<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> data) {
                            if (data.data.getResult() == 1) {
                                RecordSyncManager.getInstance().sync(currentModel);
                            }
                        }

                        // Failures are ignored, so nothing is synced.
                        @Override
                        protected void onFailure(String er, int code) {

                        }
                    });

        } else if (PlaybackConfig.userType == 2) {
            RecordSyncManager.getInstance().sync(currentModel);
        }
    }

}
