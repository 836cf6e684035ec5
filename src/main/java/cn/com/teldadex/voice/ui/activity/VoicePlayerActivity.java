/*
 * Full-screen player page that mirrors the shared BookanVoicePlayer singleton and sends the user's
 * commands to it. It registers itself as a PlayerCallback in initListener and unregisters in
 * onDestroy. In between, player events such as track change, progress, start, pause and loading
 * update the title, seek bar, time labels, play button and a rotating cover disc. initView must
 * run before initData and afterInitData, because both use the view fields it fills. The first
 * layout pass sizes and centres the cover, the disc and the radio labels. Buttons call the player,
 * open bottom-sheet dialogs, move to a detail page chosen by album type, or send subscribe and
 * unsubscribe requests whose record ids are kept in PrefsCache.
 */
package cn.com.teldadex.voice.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.ActivityStackManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.event.ShiftUiModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.SubscribeResult;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.presenter.RecordPresenter;
import cn.com.teldadex.voice.util.GsonUtil;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.PrefsCache;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.util.ShareHelper;
import cn.com.teldadex.voice.widget.ClockBottomDialogFragment;
import cn.com.teldadex.voice.widget.PlayerSeekBar;
import cn.com.teldadex.voice.widget.PlayerSpeedBottomDialogFragment;
import cn.com.teldadex.voice.widget.VoiceListBottomDialogFragment;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.SubscribeRemark;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Stack;

import events.BrowseDownloadsEvent;
import jp.wasabeef.glide.transformations.BlurTransformation;
import cn.com.teldadex.voice.util.NetworkUtil;
import org.greenrobot.eventbus.EventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player screen that reacts to BookanVoicePlayer callbacks. Its only state beyond view references
 * is discAnimator, which turns the round cover while playback runs.
 */
public class VoicePlayerActivity extends BookanVoiceBaseActivity implements PlayerCallback {

    /**
     * Root container whose background is replaced by the blurred cover bitmap that loadBackground
     * produces.
     */
    private FrameLayout rootView2;
    private LinearLayout topArea;
    private ImageView downButton;
    private TextView issueName;
    private ImageView detailButton;
    private TextView radioIssueName;
    private TextView radioSourceFrom;

    private TextView clockView;
    private TextView speedView;
    private TextView catalogView;
    private TextView playedTime;
    private PlayerSeekBar seekBar;
    private TextView totalTime;
    private ImageView coverView;
    private ImageView coverBgView;
    /**
     * Spins coverView through 360 degrees in 36 seconds and repeats forever. Only updatePlayState
     * starts and cancels it.
     */
    private ObjectAnimator discAnimator;
    private LinearLayout actionLayout;
    private TextView shareView;
    private TextView subscribeView;

    @Override

    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupStatusBar();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in initListener. Without this removal the player singleton would
        // keep calling, and keep a reference to, a destroyed activity.
        BookanVoicePlayer.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls return this newest intent
        // rather than the one that first created the activity.
        setIntent(intent);
    }

    /**
     * Transport controls. Their clicks only send commands to the player. The icon and disc change
     * later through onPlayerStart, onPlayerPause and onCompletion.
     */
    private ImageView prev15Button;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView next15Button;

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public int getPageId() {
        // The same page id is passed to ShareHelper and to the subscribe and unsubscribe log calls
        // below.
        return 6006;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_voice_player;
    }

    @Override
    public void initView() {
        rootView2 = findView(R.id.fl_player_rootview);
        topArea = findView(R.id.ll_top_area);
        actionLayout = findView(R.id.ll_player_action);
        downButton = findView(R.id.iv_player_down);
        issueName = findView(R.id.tv_player_issuename);
        detailButton = findView(R.id.iv_player_detail);
        shareView = findView(R.id.tv_player_share);
        subscribeView = findView(R.id.tv_player_subscribe);
        clockView = findView(R.id.tv_player_clock);
        speedView = findView(R.id.tv_player_voice_speed);
        catalogView = findView(R.id.tv_player_catalog);
        playedTime = findView(R.id.tv_player_played_time);
        // Cast to PlayerSeekBar because onLoading and onLoaded call its setLoading method, which a
        // plain SeekBar lacks.
        seekBar = (PlayerSeekBar) findView(R.id.sb_player);
        totalTime = findView(R.id.tv_player_total_time);
        prev15Button = findView(R.id.tv_oper_pre_15);
        prevButton = findView(R.id.tv_oper_pre);
        playButton = findView(R.id.tv_oper_play);
        nextButton = findView(R.id.tv_oper_next);
        next15Button = findView(R.id.tv_oper_next_15);
        coverView = findView(R.id.iv_player_cover);
        coverBgView = findView(R.id.iv_player_cover_bg);
        radioIssueName = findView(R.id.tv_player_radio_issuename);
        radioSourceFrom = findView(R.id.tv_source_radio_from);

    }

    @Override
    public void initData() {
        // The sizes depend on where topArea ends and actionLayout starts, and those positions
        // exist only after layout. The work therefore runs in a global-layout callback instead of
        // directly here.
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the setLayoutParams calls below do not run this sizing
                // again on the layout pass they trigger.
                coverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int top = topArea.getBottom();
                int bottom = actionLayout.getTop();
                // Height of the free band between the bottom of the top bar and the top of the
                // action row. Math.abs keeps it positive if the two edges are reversed.
                int height = Math.abs(bottom - top);
                // Cover side is half of the smaller of band height and screen width. For a 1080 px
                // wide screen and a 1400 px band, wh = 540, left = (1080 - 540) / 2 = 270, and the
                // top margin is top + (1400 - 540) / 2 = top + 430.
                int wh = Math.min(height, DensityUtils.getScreenWidth(VoicePlayerActivity.this)) / 2;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                params.width = wh;
                params.height = wh;
                int left = (DensityUtils.getScreenWidth(VoicePlayerActivity.this) - wh) / 2;
                params.setMargins(left, top + (height - wh) / 2, 0, 0);
                coverView.setLayoutParams(params);

                // The disc behind the cover is four fifths of the same minimum and is centred on
                // the same point. In the example above, wh2 = 864, left2 = 108 and top2 = top +
                // 268, so the cover sits in the middle of the disc.
                int wh2 = Math.min(height, DensityUtils.getScreenWidth(VoicePlayerActivity.this)) * 4 / 5;
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) coverBgView.getLayoutParams();
                params2.width = wh2;
                params2.height = wh2;
                int left2 = (DensityUtils.getScreenWidth(VoicePlayerActivity.this) - wh2) / 2;
                int top2 = top + (height - wh2) / 2;
                params2.setMargins(left2, top2, 0, 0);
                coverBgView.setLayoutParams(params2);

                FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) radioIssueName.getLayoutParams();
                // The radio title goes 10 dp below the disc's bottom edge and the radio source
                // label 35 dp below it. Both depend on top2 + wh2, so they follow any change to
                // the disc size.
                params3.setMargins(0, top2 + wh2 + DensityUtils.dpToPx(VoicePlayerActivity.this, 10f), 0, 0);
                radioIssueName.setLayoutParams(params3);

                FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) radioSourceFrom.getLayoutParams();
                params4.setMargins(0, top2 + wh2 + DensityUtils.dpToPx(VoicePlayerActivity.this, 35f), 0, 0);
                radioSourceFrom.setLayoutParams(params4);

                // On API 21 and later, gives the cover an oval outline that fills its bounds,
                // matching the circle-cropped image that loadCover loads.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                            }
                        }
                    };
                    coverView.setOutlineProvider(viewOutlineProvider);
                }
            }
        });

        // Created here but not started. updatePlayState starts or cancels it, and the linear
        // interpolator keeps the spin speed even.
        discAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0, 360.0f);
        discAnimator.setDuration(36000);
        discAnimator.setInterpolator(new LinearInterpolator());
        discAnimator.setRepeatCount(Animation.INFINITE);

    }

    @Override
    public void afterInitData() {

        // Resolves the current track and closes the player if there is none. Otherwise it checks
        // whether the activity just below this one is already the matching detail page and, if so,
        // simply finishes to return to it. If not, it opens the page for the album type. Every
        // path ends in finish().
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
                    if (audioInfo == null) {
                        finish();
                        return;
                    }
                    Stack<Activity> activityStack = ActivityStackManager.getInstance().getActivityStack();
                    Activity activity = null;
                    boolean stackFlag = false;
                    if (activityStack != null && activityStack.size() > 1) {
                        // size - 2 is the activity directly under this one in the app's stack, and
                        // it is used only if isActivityAlive confirms it.
                        activity = activityStack.get(activityStack.size() - 2);
                        stackFlag = isActivityAlive(activity);
                    }
                    Bundle bundle = new Bundle();
                    // Album type 5 opens a web page built from the audio id in
                    // IssueInfoCommonActivity.
                    if (5 == audioInfo.getAlbum_type()) {
                        if (stackFlag && activity instanceof IssueInfoCommonActivity) {
                            finish();
                            return;
                        }
                        bundle.putString("url_web", ApiUrls.radioPageUrl(String.valueOf(BookanVoicePlayer.getInstance().getCurrentAudio().getId())));
                        startActivityWithExtras(IssueInfoCommonActivity.class, bundle);
                    } else if (6 == audioInfo.getAlbum_type()) {
                        if (stackFlag && activity instanceof ReadingActivitiesActivity) {
                            finish();
                            return;
                        }
                        bundle.putParcelable("catalog_detail_issueinfo_moedl", BookanVoicePlayer.getInstance().getCurrentAudio());
                        startActivityWithExtras(ReadingActivitiesActivity.class, bundle);
                    } else if (3 == audioInfo.getAlbum_type()) {
                        // Type 3 never checks the stack. It posts two EventBus events and opens
                        // MainActivity, leaving the reaction to whatever subscribes to those
                        // events.
                        EventBus.getDefault().post(new BrowseDownloadsEvent());
                        EventBus.getDefault().post(new ShiftUiModel(16));
                        openActivity(MainActivity.class);
                    } else if (1 == audioInfo.getAlbum_type()) {
                        // Types 1 and 2 return to any of the three issue or magazine pages already
                        // under this one. If none is there, they open MagazineInfoActivity or
                        // IssueInfoActivity with the audio as a Parcelable.
                        if (stackFlag && (activity instanceof CourseIssueInfoActivity || activity instanceof IssueInfoActivity || activity instanceof MagazineInfoActivity)) {
                            finish();
                            return;
                        }
                        bundle.putParcelable("catalog_detail_issueinfo_moedl", audioInfo);
                        startActivityWithExtras(MagazineInfoActivity.class, bundle);
                    } else if (2 == audioInfo.getAlbum_type()) {
                        if (stackFlag && (activity instanceof CourseIssueInfoActivity || activity instanceof IssueInfoActivity || activity instanceof MagazineInfoActivity)) {
                            finish();
                            return;
                        }
                        bundle.putParcelable("catalog_detail_issueinfo_moedl", audioInfo);
                        startActivityWithExtras(IssueInfoActivity.class, bundle);
                    }

                    // Also reached by album types the chain does not match, such as 4, which only
                    // close the player.
                    finish();
                } catch (PlayerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
                    // With no current track, nothing is shared and only the failure toast appears.
                    if (audioInfo == null) {
                        showToast("分享失败");
                        return;
                    }
                    ShareHelper shareHelper = new ShareHelper(audioInfo, VoicePlayerActivity.this, audioInfo.getId());
                    // The share is tagged with this page's id.
                    shareHelper.share(6006);

                } catch (PlayerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
                    // Subscribing acts on whatever track is current at the moment of the click,
                    // not on the one shown when the page opened.
                    handleSubscribe(audioInfo);
                } catch (PlayerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockBottomDialogFragment clockBottomDialogFragment = new ClockBottomDialogFragment();
                clockBottomDialogFragment.show(getSupportFragmentManager(), "playerclocksetting");
            }
        });
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        speedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerSpeedBottomDialogFragment playerSpeedBottomDialogFragment = new PlayerSpeedBottomDialogFragment();
                playerSpeedBottomDialogFragment.show(getSupportFragmentManager(), "playerspeedsetting");
            }
        });
        catalogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VoiceListBottomDialogFragment voiceListBottomDialogFragment = new VoiceListBottomDialogFragment();
                voiceListBottomDialogFragment.show(getSupportFragmentManager(), "voicelist");
            }
        });
        // Seeking happens only when the finger lifts, so dragging does not flood the player with
        // seeks. Progress is in seconds, because onAudioChanged sets the max to the duration in
        // seconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts seconds to milliseconds for the player, so a progress of 95 seeks to
                // 95000. The record position is saved in seconds, and a PlayerException there is
                // only logged.
                BookanVoicePlayer.getInstance().seekTo(seekBar.getProgress() * 1000);
                try {
                    new RecordPresenter().saveRecordPosition(BookanVoicePlayer.getInstance().getAlbumType(), BookanVoicePlayer.getInstance().getAlbumId(), BookanVoicePlayer.getInstance().getAudioId(), seekBar.getProgress());
                } catch (PlayerException e) {
                    e.printStackTrace();
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoicePlayer.getInstance().togglePlayPause();
            }
        });
        prev15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoicePlayer.getInstance().rewind15Seconds();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoicePlayer.getInstance().previous();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoicePlayer.getInstance().next();
            }
        });
        next15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookanVoicePlayer.getInstance().forward15Seconds();
            }
        });
    }

    @Override
    public void initListener() {
        // Starts receiving player callbacks. onDestroy removes this listener.
        BookanVoicePlayer.getInstance().addListener(this);
    }

    /**
     * When the track changes, resets the progress display, shows the new title and total time,
     * syncs the play button, reloads the images, applies album-type visibility and refreshes the
     * subscribe label. With a null audio only the images are reloaded, and those loaders look up
     * the current track themselves.
     */
    @Override
    public void onAudioChanged(AudioInfo audio) {
        // 2: buffering
        if (BookanVoicePlayer.getInstance().getPlaybackState() == 2) {
            onLoading();
        }
        if (audio != null) {
            LogUtil.logError("onChange" + GsonUtil.toJson(audio));
            // The title is rendered as HTML so that markup in it is shown as formatting. A null or
            // empty title becomes an empty string.
            issueName.setText(Html.fromHtml(TextUtils.isEmpty(audio.getTitle()) ? "" : audio.getTitle()));
            // The duration is cast to int and used as the bar maximum in seconds, so the bar shows
            // 0 of, for example, 1800 for a 30-minute track.
            seekBar.setMax((int) audio.getDuration());
            seekBar.setProgress(0);
            totalTime.setText(StringHelper.formatSeconds(audio.getDuration()));
            playedTime.setText(StringHelper.formatSeconds(0));
            // Reads the player's live state instead of waiting for a start or pause callback, so
            // the icon and disc are correct even if playback was already running when the track
            // changed.
            updatePlayState(BookanVoicePlayer.getInstance().isPlayingState());
            loadCover();
            loadDiscImage();
            loadBackground();
            updateAlbumTypeViews();
            updateSubscribeState(audio);
        } else {
            loadCover();
            loadDiscImage();
            loadBackground();
        }
    }

    /**
     * Sets views by the current track's album type. Types 3 and 6 hide share and subscribe, and
     * type 4 shows a content-source line. Type 5, which is radio, hides the action row and skip
     * buttons and shows the radio title and source labels placed in initData. Other types change
     * nothing here.
     */
    private void updateAlbumTypeViews() {
        try {
            AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
            if (audioInfo == null) return;
            switch (audioInfo.getAlbum_type()) {
                case 3:
                    shareView.setVisibility(View.GONE);
                    subscribeView.setVisibility(View.GONE);
                    break;
                case 4:
                    TextView sourceView = (TextView) findViewById(R.id.tv_source_from);
                    // The source title is inserted into the fixed Chinese sentence template in
                    // place of %s.
                    sourceView.setText(String.format("内容由%s提供", audioInfo.getExtra().getSource_title()));
                    findViewById(R.id.tv_source_from).setVisibility(View.VISIBLE);
                    break;
                case 5://广播
                    // INVISIBLE rather than GONE keeps these views' space, so the positions
                    // measured from actionLayout in initData stay valid.
                    actionLayout.setVisibility(View.INVISIBLE);
                    prev15Button.setVisibility(View.INVISIBLE);
                    prevButton.setVisibility(View.INVISIBLE);
                    next15Button.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);

                    radioIssueName.setVisibility(View.VISIBLE);
                    radioSourceFrom.setVisibility(View.VISIBLE);
                    radioIssueName.setText(audioInfo.getTitle());
                    radioSourceFrom.setText(audioInfo.getExtra().getSource_title());
                    break;
                case 6:
                    shareView.setVisibility(View.GONE);
                    subscribeView.setVisibility(View.GONE);
                    break;
            }
        } catch (PlayerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The label depends only on SessionHelper.isSubscribed for the track's album id. It is called
     * after each successful subscribe or unsubscribe so the text follows the server result.
     */
    private void updateSubscribeState(final AudioInfo audioInfo) {
        if (SessionHelper.isSubscribed(audioInfo.getExtra().getAlbum_id())) {
            subscribeView.setText(getResources().getString(R.string.app_subscribed));
        } else {
            subscribeView.setText(getResources().getString(R.string.app_subscribe));
        }
    }

    /**
     * Login type 1 continues. Types 0 and 2 open the login dialog, and any other value does
     * nothing. Offline requests stop with a network-error toast. Otherwise the request toggles:
     * subscribed albums are deleted and others are added, and local state changes only in the
     * success callback.
     */
    private void handleSubscribe(final AudioInfo audioInfo) {
        int loginType = SessionHelper.loginType;
        if (loginType == 1) {
            if (!NetworkUtil.isConnected(this)) {
                showToast(getResources().getString(R.string.net_error));
                return;
            }
            if (SessionHelper.isSubscribed(audioInfo.getExtra().getAlbum_id())) {

                // The delete request identifies the subscription by the record id that the add
                // success handler stored in PrefsCache. The two handlers must keep writing and
                // reading the same album-id key.
                addSubscription(RetrofitManager.getService()
                        .deleteResData("uc/browseDel", SessionHelper.getToken(), SessionHelper.getInstanceId(), 12, 1, SessionHelper.mapSourceType(audioInfo.getAlbum_type()), PrefsCache.getSubscribeRecord(audioInfo.getExtra().getAlbum_id()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                            @Override
                            protected void onSuccess(BaseResponse<Object> baseResponse) {
                                // Removing the cached record id is what makes isSubscribed report
                                // false for the label refresh that follows. The unsubscribe log
                                // event is built from the track's refer data.
                                PrefsCache.removeSubscribeRecord(audioInfo.getExtra().getAlbum_id());
                                updateSubscribeState(audioInfo);
                                SubscribeRemark remark = new SubscribeRemark(audioInfo.getRefer().getResource_type(), audioInfo.getRefer().getResource_id(), audioInfo.getRefer().getIssue_id(), audioInfo.getAnnouncer_type(), 1, audioInfo.getAlbum_type());
                                AliLogV5.getInstance().logUnSubscribe(6006, audioInfo.getExtra().getAlbum_id(), remark);
                            }

                            @Override
                            protected void showMessage(String enMsg, int code) {
                                VoicePlayerActivity.this.showToast(enMsg + "");
                            }
                        }));
            } else {
                // The add request sends the resource id, album id and audio id together with the
                // session token.
                addSubscription(RetrofitManager.getService()
                        .addResData("uc/browseAdd", SessionHelper.getInstanceId(), 12, 1, SessionHelper.mapSourceType(audioInfo.getAlbum_type()), audioInfo.getRefer().getResource_id(), audioInfo.getExtra().getAlbum_id(), audioInfo.getId(), SessionHelper.getToken())
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<SubscribeResult>>() {
                            @Override
                            protected void onSuccess(BaseResponse<SubscribeResult> baseResponse) {
                                // Stores the record id returned by the server under the album id,
                                // so a later unsubscribe can send it to the delete endpoint.
                                PrefsCache.putSubscribeRecord(audioInfo.getExtra().getAlbum_id(), baseResponse.data.getRecord_id());
                                updateSubscribeState(audioInfo);
                                SubscribeRemark remark = new SubscribeRemark(audioInfo.getRefer().getResource_type(), audioInfo.getRefer().getResource_id(), audioInfo.getRefer().getIssue_id(), audioInfo.getAnnouncer_type(), 1, audioInfo.getAlbum_type());
                                AliLogV5.getInstance().logSubscribe(6006, audioInfo.getExtra().getAlbum_id(), remark);
                            }

                            @Override
                            protected void showMessage(String enMsg, int code) {
                                VoicePlayerActivity.this.showToast(enMsg + "");
                            }
                        }));
            }
        } else if (loginType == 2) {
            SessionHelper.showLoginDialog(this);
        } else if (loginType == 0) {
            SessionHelper.showLoginDialog(this);
        }

    }

    /**
     * Loads the track's cover as a bitmap, blurs it with radius 90 and sets it as the page
     * background. player_bg is shown while loading and on error. If getCurrentAudio throws, the
     * same pipeline runs on player_bg, so the page always ends with a blurred background.
     */
    private void loadBackground() {
        try {
            AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
            GlideHelper.with(this)
                    .asBitmap()
                    .load(audioInfo.getExtra().getCover())
                    .placeholder(R.drawable.player_bg)
                    .error(R.drawable.player_bg)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .transform(new BlurTransformation(90))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The decoded bitmap is wrapped in a drawable because setBackground
                            // takes a Drawable, not a Bitmap.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                            rootView2.setBackground(bitmapDrawable);
                        }
                    });
        } catch (PlayerException e) {
            e.printStackTrace();

            GlideHelper.with(this)
                    .asBitmap()
                    .load(R.drawable.player_bg)
                    .placeholder(R.drawable.player_bg)
                    .error(R.drawable.player_bg)
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .transform(new BlurTransformation(90))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                            rootView2.setBackground(bitmapDrawable);
                        }
                    });
        }
    }

    /**
     * Loads the cover cropped to a circle. The circle-cropped player_cover thumbnail shows until
     * the real image arrives, and on PlayerException only the bundled image is used.
     */
    private void loadCover() {
        try {
            AudioInfo audioInfo = BookanVoicePlayer.getInstance().getCurrentAudio();
            GlideHelper.with(this)
                    .load(audioInfo.getExtra().getCover())
                    .thumbnail(GlideHelper.with(this).load(R.drawable.player_cover).circleCrop())
                    .circleCrop()

                    .into(coverView);
        } catch (PlayerException e) {
            e.printStackTrace();
            GlideHelper.with(this)
                    .load(R.drawable.player_cover)
                    .thumbnail(GlideHelper.with(this).load(R.drawable.player_cover).circleCrop())
                    .circleCrop()
                    .into(coverView);
        }
    }

    /**
     * The disc image is a fixed bundled resource, so it is the same for every track.
     */
    private void loadDiscImage() {
        GlideHelper.with(this)
                .load(R.mipmap.play_page_disc2)
                .placeholder(R.mipmap.play_page_disc2)
                .error(R.mipmap.play_page_disc2)
                .into(coverBgView);
    }

    /**
     * Only a switch from stopped to running changes the icon to pause and starts the disc, so
     * repeated start callbacks do not restart the rotation. Stopping uses cancel(), so the next
     * start() begins the turn again from 0 degrees.
     */
    private void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            if (!discAnimator.isRunning()) {
                playButton.setImageResource(R.mipmap.player_pause);
                discAnimator.start();
            }
        } else {
            playButton.setImageResource(R.mipmap.player_play);
            discAnimator.cancel();
        }
    }

    @Override
    public void onStateChanged(int playbackState) {
        LogUtil.logError("onStateChanged" + playbackState);
    }

    /**
     * Progress arrives in seconds and drives both the bar and the played-time label, for example
     * 75 shown through formatSeconds.
     */
    @Override
    public void onProgress(long progress) {
        seekBar.setProgress((int) progress);
        playedTime.setText(StringHelper.formatSeconds((int) progress));
    }

    /**
     * At the end of a track the button returns to the play icon and the disc stops.
     */
    @Override
    public void onCompletion() {
        LogUtil.logError("onCompletion");
        updatePlayState(false);
    }

    /**
     * Clears the seek bar's loading indicator set by onLoading. The null check covers callbacks
     * that arrive before initView has found the bar.
     */
    @Override
    public void onLoaded() {
        LogUtil.logError("onLoaded");
        if (seekBar != null) {
            seekBar.setLoading(false);
        }
    }

    /**
     * Shows the player's error text as a toast and returns false.
     */
    @Override
    public boolean onError(int i, String s) {
        LogUtil.logError("onError" + s);
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onBufferingUpdate(int i) {
        LogUtil.logError("onBufferingUpdate" + i);

    }

    /**
     * Also called directly from onAudioChanged when the playback state is 2, so a new track that
     * is still buffering shows the indicator immediately.
     */
    @Override
    public void onLoading() {
        LogUtil.logError("onLoading");
        if (seekBar != null) {
            seekBar.setLoading(true);
        }
    }

    /**
     * Playback start switches the icon to pause and starts the disc through updatePlayState.
     */
    @Override
    public void onPlayerStart() {
        LogUtil.logError("onPlayerStart");
        updatePlayState(true);
    }

    @Override
    public void onPlayerPause() {
        LogUtil.logError("onPlayerPause");
        updatePlayState(false);
    }

    @Override
    public void onPlayerStop() {
        LogUtil.logError("onPlayerStop");
    }
}
