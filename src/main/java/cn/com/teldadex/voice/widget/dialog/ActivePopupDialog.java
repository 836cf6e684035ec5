/*
 * Promotional popup that shows a preloaded bitmap in a centred window 70 percent of the screen
 * wide. What a tap does depends on the model's type: type 1 opens the model's URL in a web page
 * screen, and type 0 fetches the album by id and opens its detail screen. The dialog is cancelled
 * right after the tap. The album request runs on the io scheduler, returns on the main thread and
 * is registered with the host activity's subscriptions, so it can finish after the dialog is gone.
 * The context must be an Activity, and a BaseActivity for the tap actions.
 */
package cn.com.teldadex.voice.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.model.PopupModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.ui.activity.BaseActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MagazineInfoActivity;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.util.StringHelper;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivePopupDialog extends BaseDialog {
    private PopupModel model;
    private Activity activity;
    /**
     * Drawn as given, and must be non-null because onCreate reads its width and height.
     */
    private Bitmap image;

    public ActivePopupDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, PopupModel popupModel,
                             Bitmap image) {
        super(context, cancelable, cancelListener);
        this.model = popupModel;
        // Casting here means a context that is not an Activity fails at construction rather than
        // on first use.
        activity = (Activity) context;
        this.image = image;
    }

    private void openAlbumDetail(PopupModel.PopupInfo info) {
        BaseActivity baseActivity = (BaseActivity) activity;

        // album_id must be a decimal integer string, otherwise Integer.parseInt throws before any
        // request is sent.
        baseActivity.addSubscription(RetrofitManager.getService().getCollectionInfo("voice/album/info",
                Integer.parseInt(info.getAlbum_id()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CollectionInfo>>() {
                    @Override
                    protected void onSuccess(BaseResponse<CollectionInfo> collectionInfoBaseResponse) {
                        // Any exception while copying fields, such as a null data or extra, is
                        // printed, and no screen opens.
                        try {
                            CollectionInfo collectionInfo = collectionInfoBaseResponse.data;
                            AudioInfo audioInfo = new AudioInfo();
                            audioInfo.setAlbum_type(collectionInfo.getAlbum_type());
                            audioInfo.setRefer(collectionInfo.getRefer());
                            // The extra is given the album's own id and cover before it is
                            // attached to audioInfo and passed on in the bundle.
                            collectionInfo.getExtra().setAlbum_id(collectionInfo.getId());
                            collectionInfo.getExtra().setCover(collectionInfo.getCover());
                            // Album type 1 stores the name as the issue name and opens
                            // MagazineInfoActivity. Every other type stores it as the resource
                            // name and opens IssueInfoActivity.
                            if (1 == collectionInfo.getAlbum_type()) {
                                collectionInfo.getExtra().setIssue_name(collectionInfo.getName());
                            } else {
                                collectionInfo.getExtra().setResource_name(collectionInfo.getName());
                            }
                            audioInfo.setExtra(collectionInfo.getExtra());
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("catalog_detail_issueinfo_moedl", audioInfo);
                            if (1 == collectionInfo.getAlbum_type()) {
                                baseActivity.startActivityWithExtras(MagazineInfoActivity.class, bundle);
                            } else {
                                baseActivity.startActivityWithExtras(IssueInfoActivity.class, bundle);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void showMessage(String message, int code) {
                    }
                }));
    }

    private void openWebPage(String url) {
        Bundle b = new Bundle();
        b.putString("url_web", url);
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.startActivityWithExtras(IssueInfoCommonActivity.class, b);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base Dialog cancels on back only when cancelable. This explicit cancel closes the
        // popup on back in every case.
        cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_active_pop);
        ImageView iv_active = findViewById(R.id.iv_active);
        ImageButton ib_close = findViewById(R.id.ib_close);
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.color_00000000);
            window.setGravity(Gravity.CENTER);
            // On a screen 1080 pixels wide the window is 756 pixels wide, and its height follows
            // the content.
            window.setLayout((int) (DensityUtils.getScreenWidth(activity) * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        GlideHelper.with(activity)
                .load(image)
                .override(image.getWidth(), image.getHeight())
                .into(iv_active);

        iv_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1 打开网页，0 打开专辑详情
                if (model.getType() == 1) {
                    // A URL that fails the isHttpUrl check opens nothing, but the popup still
                    // closes below.
                    if (model.getInfo() != null && StringHelper.isHttpUrl(model.getInfo().getUrl())) {
                        openWebPage(model.getInfo().getUrl());
                    }
                } else if (model.getType() == 0) {
                    if (model.getInfo() != null) {
                        openAlbumDetail(model.getInfo());
                    }
                }
                // Runs for every type, including unknown ones, so any tap on the image closes the
                // popup.
                cancel();
            }
        });
    }
}
