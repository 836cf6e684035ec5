/*
 * Shows an operations sheet for a single audio passed in the arguments under "voice_moedl". Only
 * the download entry is added to the list, though the adapter also handles type 2 (share) and type
 * 3 (complaint). A tap first checks the network, then applies the login, expiry and membership
 * gates. Over a non-Wi-Fi connection it asks for confirmation before downloading. A download is
 * enqueued with AudioDownloadManager and then logged through AliLogV5.
 */
package cn.com.teldadex.voice.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.SettingModel;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.ui.activity.ComplainActivity;
import cn.com.teldadex.voice.util.LogUtil;
import cn.com.teldadex.voice.util.ShareHelper;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ResBaseRemark;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

import events.VoiceListEvent;

import cn.com.teldadex.voice.util.NetworkUtil;

public class VoiceListOperBottomDialogFragment extends BaseDialogFragment {
    /**
     * Read in initArguments. It may be null if the key is missing, which downloadAudio and the
     * share branch handle.
     */
    private AudioInfo audioInfo;
    private OperAdapter operAdapter;

    public static VoiceListOperBottomDialogFragment newInstance(Bundle args) {
        VoiceListOperBottomDialogFragment fragment = new VoiceListOperBottomDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //下载音频
    private void downloadAudio(AudioInfo audioInfo) {
        if (audioInfo == null) {
            LogUtil.logError("download_error: 没有IssueInfo信息，无法下载");
            return;
        }
        AudioDownloadManager.getInstance().enqueueDownload(audioInfo);
        // Needed because downloadAudio can run from the mobile-data dialog after this sheet has
        // already been dismissed, and getResources throws on a detached fragment.
        if (isAdded()) {
            showToast(getResources().getString(R.string.download_tip));
        }

        // The remark is built from the audio's refer ids, announcer type, a fixed 0 and the album
        // type. It is sent with the album id and the audio id, which is passed twice.
        ResBaseRemark baseRemark = new ResBaseRemark(
                audioInfo.getRefer().getResource_type(), audioInfo.getRefer()
                .getResource_id(), audioInfo.getRefer().getIssue_id(), audioInfo.getRefer()
                .getArticle_id(), audioInfo.getAnnouncer_type(), 0
                , audioInfo.getAlbum_type());
        AliLogV5.getInstance().logDownload(120012, audioInfo.getExtra().getAlbum_id(), audioInfo.getId(),
                audioInfo.getId(), baseRemark);
    }

    @Override
    public void initRecyclerView() {
        // Only the type-1 download entry is added, so the share and complaint branches of the
        // adapter are reached only if more entries are added.
        List<SettingModel> operList = new ArrayList<>();
        SettingModel downloadModel = new SettingModel();
        // The type is stored as a float. The adapter casts it to int for the switch and compares
        // it against 1f, 2f and 3f for clicks.
        downloadModel.setType(1f);
        downloadModel.setName(getResources().getString(R.string.app_download));
        operList.add(downloadModel);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        operAdapter = new OperAdapter(getActivity(), operList);
        recyclerView.setAdapter(operAdapter);
    }

    @Override
    public void initViews() {
        // With the close icon hidden, the bottom button is the only dismiss control set up here.
        closeView.setVisibility(View.GONE);

        bottomButton.setText(getResources().getString(R.string.app_close));
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void initArguments(Bundle arguments) {
        // The key must match the one VoiceListBottomDialogFragment puts in the bundle.
        audioInfo = arguments.getParcelable("voice_moedl");
    }

    private class OperAdapter extends SuperAdapter<SettingModel> {

        public OperAdapter(Context context, List<SettingModel> items) {
            super(context, items, R.layout.item_bookan_voice_oper);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final SettingModel item) {
            LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_bookan_voice_item);
            TextView nameTv = (TextView) holder.getView(R.id.tv_bookan_voice_oper_name);
            nameTv.setText(item.getName());
            ImageView operBtn = (ImageView) holder.getView(R.id.iv_bookan_voice_oper_icon);
            // For type 1, the label changes to the download_done string when AudioDownloadManager
            // reports that this audio is downloading.
            switch ((int) item.getType()) {
                case 1:
                    if (AudioDownloadManager.getInstance().isDownloading(audioInfo)) {
                        nameTv.setText(getContext().getResources().getString(R.string.download_done));
                    } else {
                        nameTv.setText(getContext().getResources().getString(R.string.app_download));
                    }
                    operBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.audio_download));
                    break;
                case 2:
                    operBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.share_voice));
                    break;
                case 3:
                    operBtn.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_complain));
                    break;
            }
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every action is refused with a toast when there is no connection.
                    if (!NetworkUtil.isConnected(OperAdapter.this.getContext())) {
                        Toast.makeText(OperAdapter.this.getContext(), OperAdapter.this.getContext().getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (item.getType() == 1f) {
                            //下载
                            if (SessionHelper.loginType == 0) {
                                //登录
                                SessionHelper.showLoginDialog(getActivity());
                                return;
                            } else if (SessionHelper.getRemainingTime() <= 0) {
                                //开通会员
                                SessionHelper.showExpiredDialog(getActivity());
                                return;
                            } else if (SessionHelper.loginType == 2 && SessionHelper.getPayType() == 1) {
                                //会员
                                SessionHelper.gotoVip(getActivity());
                                return;
                            } else {
                                // Off Wi-Fi, the confirmation dialog is opened and this sheet is
                                // dismissed straight away. The download itself then starts from
                                // the dialog's positive button.
                                if (!NetworkUtil.isWifi(OperAdapter.this.getContext())) {
                                    confirmMobileDownload(audioInfo);
                                    dismiss();
                                } else {
                                    downloadAudio(audioInfo);
                                    dismiss();
                                }
                            }
                        } else if (item.getType() == 2f) {
                            //分享
                            if (audioInfo == null) {
                                showToast("分享失败");
                            } else {
                                // The event closes the list sheet before sharing starts. This
                                // sheet is dismissed whether or not sharing happened.
                                EventBus.getDefault().post(new VoiceListEvent());
                                ShareHelper shareHelper = new ShareHelper(audioInfo, getActivity(), audioInfo
                                        .getId());
                                shareHelper.share(6003);
                            }
                            dismiss();
                        } else if (item.getType() == 3f) {
                            //纠错
                            if (SessionHelper.loginType == 0) {
                                //登录
                                SessionHelper.showLoginDialog(getActivity());
                                return;
                            } else if (SessionHelper.getRemainingTime() <= 0) {
                                //开通会员
                                SessionHelper.showExpiredDialog(getActivity());
                                return;
                            } else if (SessionHelper.loginType == 2 && SessionHelper.getPayType() == 1) {
                                //会员
                                SessionHelper.gotoVip(getActivity());
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("voice_moedl", audioInfo);
                            openActivity(ComplainActivity.class, bundle);
                            dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * The positive button starts the download and the negative button does nothing. The dialog is
     * hosted by the activity, so it outlives this sheet.
     */
    private void confirmMobileDownload(AudioInfo audioInfo) {
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getString(R.string.dialog_title_gentle),
                getString(R.string.download_no_wifi_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadAudio(audioInfo);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }
}
