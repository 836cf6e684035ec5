/*
 * Shows the audio items of one issue as a list, taking the issue's audio info from the fragment
 * arguments and binding each item to a row with its title, update time, duration, optional source
 * name and download state. The fragment is registered with EventBus from onCreate to onDestroy.
 * While registered, an IssueChangedEvent swaps in the new issue's audio info, resets the adapter
 * and reloads the catalog. Each row looks up its download record by a key built from the item. Its
 * operation button opens a bottom dialog for that item.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.event.IssueChangedEvent;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.util.AudioInfoMapper;
import cn.com.teldadex.voice.util.IssueInfoConverter;
import cn.com.teldadex.voice.util.StringHelper;
import cn.com.teldadex.voice.widget.VoiceListOperBottomDialogFragment;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;

import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class BookCatalogFragment extends IssueCatalogFragment {
    /**
     * parseArguments later reads the issue from this bundle, so callers must store it under the
     * key spelled exactly as in parseArguments.
     */
    public static BookCatalogFragment newInstance(Bundle argument) {
        BookCatalogFragment maginzeInfoFragment = new BookCatalogFragment();
        maginzeInfoFragment.setArguments(argument);
        return maginzeInfoFragment;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        // getParcelable returns null when the key is absent, so a misspelled key leaves audioInfo
        // null rather than failing here.
        this.audioInfo = bundle.getParcelable("catalog_detail_issueinfo_moedl");
    }

    @Override
    public SuperAdapter createAdapter() {
        // The adapter wraps the inherited audioList itself, so rows show whatever that list holds
        // when the adapter is notified.
        return new VoiceListAdapter(getActivity(), audioList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is paired with the unregister in onDestroy. Without that call, EventBus would
        // keep a reference to the destroyed fragment and keep delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IssueChangedEvent event) {
        // The new audio info must be set before loadCatalog runs, and the adapter is reset first
        // so rows from the previous issue are not shown. MAIN thread mode lets these UI calls run
        // directly.
        audioInfo = IssueInfoConverter.convert(event.issueInfo);
        resetAdapter();
        loadCatalog();
    }

    private class VoiceListAdapter extends SuperAdapter<AudioInfo> {

        public VoiceListAdapter(Context context, List<AudioInfo> data) {
            super(context, data, R.layout.item_bookan_voice_list);
        }

        @Override
        public void onBind(SuperViewHolder viewHolder, int viewType, int position, AudioInfo voice) {
            TextView tvTitle = (TextView) viewHolder.getView(R.id.tv_bookan_voice_title);
            TextView tvTime = (TextView) viewHolder.getView(R.id.tv_bookan_voice_time);
            TextView tvLenght = (TextView) viewHolder.getView(R.id.tv_bookan_voice_lenght);
            TextView tvFrom = (TextView) viewHolder.getView(R.id.tv_bookan_voice_from);

            // Titles may contain HTML markup, which is rendered as styled text.
            tvTitle.setText(Html.fromHtml(voice.getTitle()));
            tvTime.setText(voice.getUpdated_at());
            // The label text means "duration", and formatSeconds receives the duration in raw
            // seconds.
            tvLenght.setText("时长" + StringHelper.formatSeconds(voice.getDuration()));
            // Rows are recycled, so both branches set visibility; otherwise a reused row could
            // keep a previous item's source label.
            if (voice.getExtra() != null && !TextUtils.isEmpty(voice.getExtra().getResource_name())) {
                tvFrom.setVisibility(View.VISIBLE);
                tvFrom.setText("[" + voice.getExtra().getResource_name() + "]");
            } else {
                tvFrom.setVisibility(View.GONE);
            }

            ImageView playBtn = (ImageView) viewHolder.getView(R.id.iv_bookan_voice_play_btn);
            TextView downloadTip = (TextView) viewHolder.getView(R.id.tv_bookan_voice_download_tip);

            // A null record means the item has never been queued for download, so the tip is
            // hidden.
            Progress task = DownloadManager.getInstance().get(SessionHelper.buildDownloadKey(AudioInfoMapper.toDownloadModel(voice)));
            if (null == task) {
                downloadTip.setVisibility(View.GONE);
            } else {
                downloadTip.setVisibility(View.VISIBLE);
                // status 5 marks a finished download
                if (task.status == 5) {
                    Drawable drawable = BookCatalogFragment.this.getResources().getDrawable(R.drawable.voice_downloaded);
                    // setCompoundDrawables draws nothing unless the drawable has bounds, so its
                    // minimum size is used. The text is cleared so only the icon shows.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    downloadTip.setCompoundDrawables(drawable, null, null, null);
                    downloadTip.setText("");
                } else {
                    // fraction runs from 0 to 1. For example, 0.437 becomes 43.7, and the int cast
                    // truncates it to 43, shown as "43%". The icon is removed so a recycled row
                    // does not keep the finished mark.
                    int percent = (int) (task.fraction * 100.0F);
                    downloadTip.setText(percent + "%");
                    downloadTip.setCompoundDrawables(null, null, null, null);
                }
            }

            viewHolder.getView(R.id.ll_bookan_voice_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //原文按钮
            ImageView tvOriginal = (ImageView) viewHolder.getView(R.id.iv_bookan_voice_go_text);
            tvOriginal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //操作按钮
            ImageView opImage = (ImageView) viewHolder.getView(R.id.iv_bookan_voice_oper);
            opImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives this row's item under the key "voice_moedl". Using the
                    // child fragment manager ties the dialog to this fragment.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("voice_moedl", voice);
                    VoiceListOperBottomDialogFragment.newInstance(bundle)
                            .show(BookCatalogFragment.this.getChildFragmentManager(), "mag_catalog");
                }
            });

            ProgressBar progressBar = (ProgressBar) viewHolder.getView(R.id.pb_bookan_voice);
            // The duration is scaled by 1000, so a 125-second item gives a maximum of 125000.
            progressBar.setMax(voice.getDuration() * 1000);

        }
    }
}
