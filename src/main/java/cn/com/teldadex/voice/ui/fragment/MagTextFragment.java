/*
 * Shows one magazine article next to the audio track that reads it. The AudioInfo parcel from the
 * arguments fills the title, duration and source block. A network call fetches the article URL for
 * the web view, and a second call, made on tapping the issue block, opens that issue. The fragment
 * listens to the player from onCreate to onDestroy and turns the player's auto-play off for that
 * span. Player callbacks draw this track's state only while the player's current audio equals
 * audioInfo; the play button toggles, replays from the player's playlist, or asks the catalog
 * fragment to build one.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.jsbridge.BridgeWebView;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.ArticleLinkModel;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerCallback;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.ToolbarCommonActivity;
import cn.com.teldadex.voice.util.StringHelper;

import java.util.List;

import events.MagazineCatalogEvent;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//文本
public class MagTextFragment extends BookanVoiceBaseFragment implements PlayerCallback {
    /**
     * Read in parseArguments under "voice_moedl", the same key the catalog rows put the audio
     * under when they open the text page; initData does nothing while it is null.
     */
    private AudioInfo audioInfo;
    private TextView titleText;
    private ImageView playButton;
    private SeekBar progressSeekBar;
    private TextView playTimeText;
    private TextView totalTimeText;
    private TextView contentText;
    /**
     * Carries the article text; initData hides the plain contentText view, so only this web view
     * shows content.
     */
    private BridgeWebView contentWebView;
    private TextView sourceText;
    private RelativeLayout issueLayout;
    private ImageView coverImage;
    private TextView contextText;
    private TextView issueNameText;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mag_text;
    }

    /**
     * The bundle goes through setArguments so parseArguments can read the audio parcel back from
     * it.
     */
    public static MagTextFragment newInstance(Bundle bundle) {
        MagTextFragment fragment = new MagTextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        titleText = (TextView) findView(R.id.paper_reader_title);
        playButton = (ImageView) findView(R.id.iv_bookan_voice_playbtn);
        progressSeekBar = (SeekBar) findView(R.id.sb_voice_text);
        playTimeText = (TextView) findView(R.id.tv_voice_play_time);
        totalTimeText = (TextView) findView(R.id.tv_voice_play_totaltime);
        contentText = (TextView) findView(R.id.tv_bookan_voice_text);
        contentWebView = (BridgeWebView) findView(R.id.tv_bookan_voice_text_web);
        sourceText = (TextView) findView(R.id.tv_bookan_voice_from);
        issueLayout = (RelativeLayout) findView(R.id.item_issue_rl);
        coverImage = (ImageView) findView(R.id.item_year_cover);
        contextText = (TextView) findView(R.id.item_year_context);
        issueNameText = (TextView) findView(R.id.item_year_issuename);
    }

    @Override
    public void initData() {
        // Without an audio parcel, every view keeps its layout default and no request is made.
        if (audioInfo != null) {
            titleText.setText(Html.fromHtml(audioInfo.getTitle()));
            if (getActivity() != null && getActivity() instanceof ToolbarCommonActivity) {
                ((ToolbarCommonActivity) getActivity()).setToolbarTitle(audioInfo.getTitle());
            }
            // The bar's max is the raw duration, the same value formatSeconds prints for the
            // total, so bar position and labels share one scale; only seekTo multiplies by 1000.
            progressSeekBar.setMax(audioInfo.getDuration());
            totalTimeText.setText(StringHelper.formatSeconds(audioInfo.getDuration()));
            // The article id from the refer block keys the content request; the subscription is
            // handed to the host activity, so the host must be a BaseActivity for the cast to
            // hold.
            int articleId = audioInfo.getRefer().getArticle_id();
            contentText.setVisibility(View.GONE);

            ((BaseActivity) getActivity()).addSubscription(RetrofitManager.getService()
                    .getArticleContent("resource/articleContentV2", 1, articleId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<ArticleLinkModel>>() {

                        // Only a URL that StringHelper.isHttpUrl accepts is loaded; any other
                        // value, like a failure reported through showMessage, ends in the same
                        // failure toast.
                        @Override
                        protected void onSuccess(BaseResponse<ArticleLinkModel> response) {
                            String url = response.data.getTextUrl();
                            if (StringHelper.isHttpUrl(url)) {
                                contentWebView.loadUrl(url);
                            } else {
                                showToast("文章获取失败");
                            }
                        }

                        @Override
                        protected void showMessage(String message, int code) {
                            showToast("文章获取失败");
                        }
                    }));

            if (audioInfo != null) {
                sourceText.setText("本文选自《" + audioInfo.getExtra().getResource_name() + "》");
                GlideHelper.with(AppUtils.context).load(audioInfo.getExtra().getCover()).placeholder(R.drawable.bookan_voice).into(coverImage);
                contextText.setText(audioInfo.getExtra().getResource_name());
                // A tap shows a wait dialog, then requests the issue list by the refer block's
                // resource type and issue id. Both outcomes call logout(). On success only the
                // first list entry is opened, with hasHtml deciding the flag passed to
                // openInBookanApp.
                issueLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMessageDialog("请稍后");
                        RetrofitManager.getService().getIssueInfoByIssId("resource/issueInfoList",
                                audioInfo.getRefer().getResource_type(),
                                audioInfo.getRefer().getIssue_id()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseSubscriber<BaseResponse<List<IssueInfo>>>() {
                                    @Override
                                    protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                                        logout();
                                        boolean isSub = SessionHelper.hasHtml(response.data.get(0));
                                        AppUtils.openInBookanApp(getActivity(), response.data.get(0), isSub);
                                    }

                                    @Override
                                    protected void showMessage(String message, int code) {
                                        logout();
                                    }
                                });
                    }
                });
            }
        }
    }

    @Override
    public void initListener() {
        // If the player's current audio equals this one, playback toggles. If the player's
        // playlist already holds it, it plays from there with flag false. Otherwise a
        // MagazineCatalogEvent is posted, and MagazineCatalogFragment answers it by installing its
        // list as the playlist and playing this audio. A PlayerException leaves currentAudio null,
        // which falls through to the last two cases.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioInfo currentAudio = null;
                try {
                    currentAudio = BookanVoicePlayer.getInstance().getCurrentAudio();
                } catch (PlayerException e) {
                    e.printStackTrace();
                }
                if (audioInfo.equals(currentAudio)) {
                    BookanVoicePlayer.getInstance().togglePlayPause();
                } else {
                    if (BookanVoicePlayer.getInstance().getPlaylist().contains(audioInfo)) {
                        BookanVoicePlayer.getInstance().playAudioWithFlag(audioInfo, false);
                    } else {
                        MagazineCatalogEvent magazineCatalogEvent = new MagazineCatalogEvent();
                        magazineCatalogEvent.audioInfo = audioInfo;
                        EventBus.getDefault().post(magazineCatalogEvent);
                    }
                }
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress calls made in onProgress don't loop
                // back into the player; bar value 90 seeks to 90 * 1000 = 90000.
                if (fromUser) {
                    BookanVoicePlayer.getInstance().seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The first icon follows the player's global playing state only, not whether the playing track
     * is this article's.
     */
    @Override
    public void initAdapters() {
        //是否在播放
        if (BookanVoicePlayer.getInstance().isPlayingState()) {
            playButton.setImageResource(R.drawable.btn_listener_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_listener_play);
        }
    }

    @Override
    public void onPlayerStop() {
        // Clears any loading spin that onAudioChanged started before the icon is set.
        playButton.clearAnimation();
        playButton.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    public void onPlayerStart() {
        playButton.clearAnimation();
        // While another track plays, this button keeps the play icon.
        if (!isCurrentAudio()) {
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        playButton.setImageResource(R.drawable.btn_listener_pause);
    }

    @Override
    public void onProgress(long current) {
        // Progress ticks for another track reset the bar to 0 and keep the play icon.
        if (!isCurrentAudio()) {
            progressSeekBar.setProgress(0);
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        // current is cast to int and used for both the bar position and the time label; for
        // example, 75 places the thumb at 75 against the duration max and passes 75 to
        // formatSeconds.
        progressSeekBar.setProgress((int) current);
        playTimeText.setText(StringHelper.formatSeconds((int) current));
    }

    @Override
    public void onPlayerPause() {
        playButton.clearAnimation();
        if (!isCurrentAudio()) {
            playButton.setImageResource(R.drawable.btn_listener_play);
            return;
        }
        playButton.setImageResource(R.drawable.btn_listener_play);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The listener is added before super.onCreate. Auto-play stays off while this fragment
        // exists, and onDestroy restores it to true.
        BookanVoicePlayer.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
        BookanVoicePlayer.getInstance().setAutoPlay(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate, so a destroyed fragment stops receiving player
        // callbacks.
        BookanVoicePlayer.getInstance().removeListener(this);
        BookanVoicePlayer.getInstance().setAutoPlay(true);
    }

    /**
     * True only when the player reports this fragment's audio as current by equals; a
     * PlayerException counts as false.
     */
    private boolean isCurrentAudio() {
        try {
            if (audioInfo.equals(BookanVoicePlayer.getInstance().getCurrentAudio())) {
                return true;
            }
        } catch (PlayerException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        this.audioInfo = bundle.getParcelable("voice_moedl");
    }

    @Override
    public void onAudioChanged(AudioInfo audioInfo) {
        // When the player switches to this fragment's track, the button shows a rotating loading
        // image until onPlayerStart, onPlayerPause or onPlayerStop clears the animation.
        if (audioInfo != null && audioInfo.equals(this.audioInfo)) {
            playButton.setImageResource(R.drawable.loading_cir);
            Animation rotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.loading_round);
            playButton.startAnimation(rotate);
        }
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onBufferingUpdate(int i) {

    }

    @Override
    public boolean onError(int i, String s) {
        // Only error code 3000 shows the message as a toast; false is returned for every code.
        if (i == 3000) {
            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onCompletion() {

    }

}
