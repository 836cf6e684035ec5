/*
 * Plays a list handed over from a web page. initData copies the shared list from
 * BundleKeys.currentWebPlayModel into audioList, finds the item passed in the extras and starts it
 * unless it is already playing. Row taps go to playOrPause, which either toggles the current item
 * or gives the player a copy of the whole list. Playback and download events redraw every row.
 * Each row works out its icon, color and progress at bind time by comparing itself with the
 * player's current audio.
 */
package cn.com.teldadex.voice.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.config.BundleKeys;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.player.BookanVoicePlayer;
import cn.com.teldadex.voice.player.PlayerException;
import cn.com.teldadex.voice.util.StringHelper;
import events.AudioChangedEvent;
import events.CollectionChangedEvent;

/**
 * 网页传来的播放列表（JS play，from 为 sxt）：列表取自 BundleKeys.currentWebPlayModel，
 * extra "voice_moedl" 是网页选中的一条，打开时从它开始播放。点一行播放或暂停该条。
 */
public class VoiceListActivity extends BookanVoiceBaseActivity {

    private RecyclerView recyclerView;
    /**
     * The one list behind the adapter. It is only filled in initData, so positions captured by
     * rows and passed to playOrPause stay valid.
     */
    private final List<AudioInfo> audioList = new ArrayList<>();
    private VoiceAdapter adapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_voice_list;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void initView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.voice_list_title));
        }
        recyclerView = findView(R.id.rv_voice_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceAdapter(this, audioList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // With no shared model or no list, the screen stays empty and nothing starts playing.
        if (BundleKeys.currentWebPlayModel != null && BundleKeys.currentWebPlayModel.list != null) {
            audioList.addAll(BundleKeys.currentWebPlayModel.list);
        }
        adapter.notifyDataSetChanged();
        // An intent without extras means no selection; index becomes -1 and nothing is started.
        AudioInfo selected = getIntent().getExtras() == null ? null
                : (AudioInfo) getIntent().getExtras().getParcelable("voice_moedl");
        // indexOf matches with AudioInfo.equals, not identity, so the parcelled copy finds its
        // entry. An item not in the list gives -1.
        int index = selected == null ? -1 : audioList.indexOf(selected);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
            // The only case skipped is the selected item already being current and playing. If it
            // is current but paused, playOrPause toggles it back on. If another item is current,
            // the list is started at this index.
            if (!audioList.get(index).equals(currentAudio()) || !BookanVoicePlayer.getInstance().isPlayingState()) {
                playOrPause(index);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A PlayerException becomes null, so callers treat it as no current audio.
     */
    private AudioInfo currentAudio() {
        try {
            return BookanVoicePlayer.getInstance().getCurrentAudio();
        } catch (PlayerException e) {
            return null;
        }
    }

    /**
     * 正在播放的就是这一条时切换播放和暂停，否则以整个列表为播放列表从这一条开始播放
     */
    private void playOrPause(int position) {
        AudioInfo item = audioList.get(position);
        if (item.equals(currentAudio())) {
            BookanVoicePlayer.getInstance().togglePlayPause();
        } else {
            // The player receives a copy of audioList, so its playlist is a separate list object.
            // Both lists have the same order, so position means the same entry in each.
            BookanVoicePlayer.getInstance().setPlaylistNoPage(new ArrayList<>(audioList)).start(position);
        }
        // All rows are redrawn right away, so the tapped row's icon changes without waiting for a
        // playback event.
        adapter.notifyDataSetChanged();
    }

    /** 播放状态变化（1 开始播放，2 暂停或出错）：刷新各行的播放图标 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CollectionChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /** 下载进度变化：刷新列表 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds rows straight from audioList. Nothing per row is cached, because every bind asks the
     * player again for the current audio, its state and its position.
     */
    private class VoiceAdapter extends SuperAdapter<AudioInfo> {

        VoiceAdapter(Context context, List<AudioInfo> items) {
            super(context, items, R.layout.item_bookan_voice_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int position, AudioInfo item) {
            TextView title = holder.getView(R.id.tv_bookan_voice_title);
            TextView length = holder.getView(R.id.tv_bookan_voice_lenght);
            TextView from = holder.getView(R.id.tv_bookan_voice_from);
            ImageView playButton = holder.getView(R.id.iv_bookan_voice_play_btn);
            ProgressBar progressBar = holder.getView(R.id.pb_bookan_voice);
            // This list has no text-view or extra-action buttons, so both views are hidden on
            // every bind.
            holder.getView(R.id.iv_bookan_voice_go_text).setVisibility(View.GONE);
            holder.getView(R.id.iv_bookan_voice_oper).setVisibility(View.GONE);

            // A null title shows nothing. Otherwise the title is parsed as HTML, so markup from
            // the page is rendered rather than shown as text.
            title.setText(item.getTitle() == null ? "" : Html.fromHtml(item.getTitle()));
            length.setText("时长" + StringHelper.formatSeconds(item.getDuration()));
            if (item.getExtra() != null && item.getExtra().getResource_name() != null) {
                from.setText("[" + item.getExtra().getResource_name() + "]");
            } else {
                from.setText("");
            }
            // The maximum is the duration times 1000; a 90 s item gives 90000. The current
            // position set below is measured on that scale.
            progressBar.setMax(item.getDuration() * 1000);
            boolean current = item.equals(currentAudio());
            // There are three looks: the current item while playing shows the pause icon, the
            // current item when stopped shows the highlighted play icon, and every other row shows
            // the plain play icon.
            if (current && BookanVoicePlayer.getInstance().isPlayingState()) {
                playButton.setImageResource(R.drawable.bookan_voice_pause_p);
            } else {
                playButton.setImageResource(current ? R.drawable.bookan_voice_play_p : R.drawable.bookan_voice_play);
            }
            title.setTextColor(getResources().getColor(current ? R.color.colorPrimary : R.color.color_494949));
            // Only the current row shows progress; other rows are reset to 0 so recycled views do
            // not keep old progress. The long position is narrowed to int.
            progressBar.setProgress(current ? (int) BookanVoicePlayer.getInstance().getCurrentPosition() : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, which stays correct because
                    // audioList is never changed after initData.
                    playOrPause(position);
                }
            });
        }
    }
}
