/*
 * Player screen that can appear over the lock screen and stays tied to the shared
 * BookanVoicePlayer as a PlayerCallback from onCreate until onDestroy. After the first layout pass
 * it sizes a round cover and a larger disc image to fit the space above the unlock text, then
 * loads them. It also loads a blurred copy of the current cover as the root background. The
 * buttons drive the player directly. Play and pause callbacks swap the play icon and start or stop
 * a looping rotation of the cover, keeping the elapsed time so the rotation resumes at the same
 * angle.
 */
package cn.com.teldadex.voice.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.LogUtil;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.transition.Transition;
import com.hanks.htextview.rainbow.RainbowTextView;

public class LockActivity extends BookanVoiceBaseActivity implements PlayerCallback {
    private FrameLayout rootLayout;
    private ImageView coverView, coverBgView;
    private RainbowTextView unlockText;
    private ImageView rewind15Button, previousButton, playButton, nextButton, forward15Button;
    private ObjectAnimator mRotateAnim;
    private long mSavedPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window flags are added before super.onCreate, so they are in place before the base
        // activity builds the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setupStatusBar();
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the player only calls back into a live
        // activity.
        BookanVoicePlayer.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        BookanVoicePlayer.getInstance().removeListener(this);
        // mRotateAnim is created only in afterInitData, so it can still be null if the activity is
        // destroyed earlier.
        if (mRotateAnim != null) {
            mRotateAnim.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    public void initView() {
        rootLayout = (FrameLayout) findView(R.id.fl_player_rootview);
        coverView = (ImageView) findView(R.id.iv_player_cover);
        coverBgView = (ImageView) findView(R.id.iv_player_cover_bg);
        unlockText = (RainbowTextView) findView(R.id.rtv_lock_unlock);
        rewind15Button = (ImageView) findView(R.id.tv_oper_pre_15);
        previousButton = (ImageView) findView(R.id.tv_oper_pre);
        playButton = (ImageView) findView(R.id.tv_oper_play);
        nextButton = (ImageView) findView(R.id.tv_oper_next);
        forward15Button = (ImageView) findView(R.id.tv_oper_next_15);
    }

    @Override
    public void initData() {
        //根据UI比例缩放图片大小
        coverView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the sizing runs once, on the first layout, when
                // unlockText.getTop() has a real value.
                coverView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // bottom is fixed at 0, so the usable height bottom_top is just the unlock text's
                // top and the margins are measured from the parent's top edge.
                int bottom = 0;
                int top = unlockText.getTop();
                LogUtil.logDebug("imageCoverLp bottom: " + bottom);
                LogUtil.logDebug("imageCoverLp top: " + top);
                int bottom_top = Math.abs(top - bottom);
                LogUtil.logDebug("imageCoverLp bottom_top: " + bottom_top);
                //屏幕宽度
                LogUtil.logDebug("imageCoverLp ScreenWidth: " + DensityUtils.getScreenWidth(LockActivity.this));
                // The cover is half the smaller of the free height and screen width. For example,
                // with top 1200 and width 1080 it is 540, leftM is (1080-540)/2 = 270 and topM is
                // (1200-540)/2 = 330.
                int imageCoverWH = Math.min(bottom_top, DensityUtils.getScreenWidth(LockActivity.this)) / 2;
                LogUtil.logDebug("imageCoverLp imageCoverWH: " + imageCoverWH);

                FrameLayout.LayoutParams imageCoverLp = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                imageCoverLp.width = imageCoverWH;//图片模块的宽度
                imageCoverLp.height = imageCoverWH;//图片模块的高度
                int leftM = (DensityUtils.getScreenWidth(LockActivity.this) - imageCoverWH) / 2;//logo模块居中
                LogUtil.logDebug("imageCoverLp leftM: " + leftM);
                int topM = (bottom_top - imageCoverWH) / 2 + bottom;//logo模块居中
                LogUtil.logDebug("imageCoverLp topM: " + topM);
                imageCoverLp.setMargins(leftM, topM, 0, 0);
                coverView.setLayoutParams(imageCoverLp);
                // The disc is 4/5 of the same minimum and is centred on the same point. With the
                // numbers above it is 864, with margins 108 and 168, so both images centre at x
                // 540, y 600.
                int rotateImageCoverWH = Math.min(bottom_top, DensityUtils.getScreenWidth(LockActivity.this)) * 4 / 5;
                FrameLayout.LayoutParams coverBgLp = (FrameLayout.LayoutParams) coverBgView.getLayoutParams();
                coverBgLp.width = rotateImageCoverWH;
                coverBgLp.height = rotateImageCoverWH;
                coverBgLp.setMargins((DensityUtils.getScreenWidth(LockActivity.this) - rotateImageCoverWH) / 2, (bottom_top - rotateImageCoverWH) / 2 + bottom, 0, 0);
                coverBgView.setLayoutParams(coverBgLp);
                // The images load only after their sizes are set, so they are decoded at the final
                // view size.
                loadCover();
                loadDisc();

                // On API 21 and later the cover gets an oval outline that spans the view's full
                // bounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Create the ViewOutlineProvider to be used
                    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                        }
                    };
                    // Set the defined ViewOutlineProvider
                    coverView.setOutlineProvider(viewOutlineProvider);
                }
            }
        });
        // Unlike the cover and disc, the background and play icon do not depend on the layout
        // sizes, so they are set at once.
        loadBackground();
        updatePlayIcon(BookanVoicePlayer.getInstance().isPlayingState());
    }

    private void refreshArtwork() {
        // Only the cover and background depend on the current audio; the disc is a fixed resource
        // and is not reloaded.
        loadCover();
        loadBackground();
    }

    private void loadDisc() {
        GlideHelper.with(this).load(Integer.valueOf(R.mipmap.play_page_disc2)).placeholder(R.mipmap.play_page_disc2)
                .error(R.mipmap.play_page_disc2).into(coverBgView);
    }

    private void loadCover() {
        if (getCurrentVoice() != null) {
            AudioInfo pl = getCurrentVoice();
            if(pl != null){
                // Audio with no refer, or with resource_type 0, is handled like no audio, so Glide
                // gets a null model and shows the player_cover drawable instead of a remote cover.
                if(pl.getRefer() == null || pl.getRefer().getResource_type() == 0){
                    pl = null;
                }
            }
            GlideHelper.with(this).load(pl == null ? null : pl.getExtra().getCover())
                    .placeholder(R.drawable.player_cover).error(R.drawable.player_cover).circleCrop()
                    .into(coverView);
        }

    }

    private void loadBackground() {
        AudioInfo pl = null;
        // If no audio is current, the method returns early and the existing background stays. If
        // the player instance were null, pl would stay null and a null model would be loaded.
        if (BookanVoicePlayer.getInstance() != null) {
            if (getCurrentVoice() == null) {
                return;
            }
            pl = getCurrentVoice();
        }
        if(pl != null){
            if(pl.getRefer() == null || pl.getRefer().getResource_type() == 0){
                pl = null;
            }
        }

        // The cover is loaded as a bitmap and blurred with radius 90. Only onResourceReady is
        // overridden, so the root background changes only when a bitmap is actually delivered.
        GlideHelper.with(this).asBitmap().load(pl == null ? null : pl.getExtra().getCover())
                .placeholder(R.drawable.player_bg).error(R.drawable.player_bg)
                .transition(BitmapTransitionOptions.withCrossFade())
                .transform(new jp.wasabeef.glide.transformations.BlurTransformation(90))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        BitmapDrawable bd = new BitmapDrawable(resource);
                        rootLayout.setBackground(bd);
                    }
                });
    }

    @Override
    public void initListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookanVoicePlayer.getInstance().togglePlayPause();
            }
        });
        rewind15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player's position is taken as milliseconds, and 15000 is subtracted with no
                // clamping here. At 10000 ms, for example, -5000 is passed to seekTo.
                long pos = BookanVoicePlayer.getInstance().getCurrentPosition();
                pos -= 15000;//后退15秒
                BookanVoicePlayer.getInstance().seekTo(pos);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookanVoicePlayer.getInstance().previous();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookanVoicePlayer.getInstance().next();
            }
        });

        forward15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds 15000 ms with no upper bound here, so the target can pass the end of the
                // track; seekTo receives it as is.
                long pos = BookanVoicePlayer.getInstance().getCurrentPosition();
                pos += 15000;//向前快进15秒
                BookanVoicePlayer.getInstance().seekTo(pos);
            }
        });

    }

    @Override
    public void afterInitData() {
        // The animation turns the cover from 0 to just under 360 degrees over 10 s at a linear
        // rate, forever. Because it stops short of 360, the last frame and the first frame of the
        // next loop do not show the same angle.
        mRotateAnim = ObjectAnimator.ofFloat(coverView, "rotation", 0.0f, 360 - 0.01f);
        mRotateAnim.setDuration(10000);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(ValueAnimator.INFINITE);

        // The animation only starts here if audio is already playing; otherwise onPlayerStart
        // starts it later.
        if (BookanVoicePlayer.getInstance().isPlayingState()) {
            mRotateAnim.start();
        }
        // Adds a horizontal swipe gesture that closes the activity. It needs a quarter of the
        // width or 2400 of velocity, and the black scrim fades from 0.7 to 0 alpha.
        com.r0adkll.slidr.Slidr.attach(LockActivity.this, new com.r0adkll.slidr.model.SlidrConfig.Builder()
                .position(com.r0adkll.slidr.model.SlidrPosition.HORIZONTAL)
                .sensitivity(1.0f)
                .scrimColor(Color.BLACK)
                .scrimStartAlpha(0.7f)
                .scrimEndAlpha(0.0f)
                .velocityThreshold(2400.0f)
                .distanceThreshold(0.25f)
                .build());

    }


    private void updatePlayIcon(final boolean isPlaying) {
        // Posting to the button runs the icon change on the UI thread, whatever thread the player
        // callback came from.
        playButton.post(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    playButton.setImageResource(R.mipmap.player_pause);
                } else {
                    playButton.setImageResource(R.mipmap.player_play);
                }
            }
        });
    }

    @Override
    public void onProgress(long progress) {

    }


    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public boolean onError(int errorCode, String message) {
        // Returns false for every error code.
        return false;
    }

    @Override
    public void onAudioChanged(AudioInfo model) {
        refreshArtwork();
        // A new track resets the saved play time and the cover angle, so its rotation starts again
        // from 0 degrees.
        mSavedPos = 0;
        coverView.setRotation(0);

    }

    public void onDurationChanged(long duration) {

    }

    @Override
    public void onPlayerStart() {
        updatePlayIcon(true);
        // Starting the animation and then seeking to mSavedPos resumes at the paused angle. For
        // example, 2500 ms saved resumes at about 90 degrees.
        mRotateAnim.start();
        mRotateAnim.setCurrentPlayTime(mSavedPos);
    }

    @Override
    public void onPlayerPause() {
        updatePlayIcon(false);
        // The play time has to be read before cancel(), which stops the animation.
        mSavedPos = mRotateAnim.getCurrentPlayTime();
        mRotateAnim.cancel();
    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onStateChanged(int playbackState) {
    }

    @Override
    public void onPlayerStop() {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onLoading() {
    }

    /**
     * 播放器当前的一项，播放列表为空时为null
     */
    private AudioInfo getCurrentVoice() {
        // A PlayerException from the player is turned into null, and every caller reads null as
        // "no current audio".
        try {
            return BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            return null;
        }
    }

}
