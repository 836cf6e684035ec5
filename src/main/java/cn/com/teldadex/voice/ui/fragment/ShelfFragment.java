/*
 * Shows the shelf page: a header with the user's avatar or a name, and entries leading to history,
 * subscriptions, followed anchors, downloads and a preference web page. Entry clicks are gated by
 * SessionHelper.loginType or by checkDefaultPlayAccess before a page opens. refreshTitle runs from
 * initData and again on each header tap. It loads the avatar through Glide, saves every successful
 * bitmap as a PNG in the logo directory, and falls back to that file when loading fails.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.ui.activity.BrowseActivity;
import cn.com.teldadex.voice.ui.activity.DownloadActivity;
import cn.com.teldadex.voice.ui.activity.FollowAnchorActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.SubscribeActivity;
import cn.com.teldadex.voice.util.BitmapUtils;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 书架
 */
public class ShelfFragment extends BookanVoiceBaseFragment {

    /**
     * Its top margin is set to the status-bar height in initAdapters.
     */
    private RelativeLayout topContainer;
    private ImageView titleImage;
    private TextView titleText;
    private RelativeLayout historyLayout;
    private RelativeLayout subscribeLayout;
    private RelativeLayout anchorLayout;
    private RelativeLayout downloadLayout;
    private RelativeLayout preferenceLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_shelf;
    }

    @Override
    public void initViews() {

        topContainer = (RelativeLayout) findView(R.id.top_container);
        titleImage = (ImageView) findView(R.id.iv_title_img);
        titleText = (TextView) findView(R.id.tv_title_tv);
        historyLayout = (RelativeLayout) findView(R.id.rl_mine_history_v1);
        subscribeLayout = (RelativeLayout) findView(R.id.rl_mine_subscribe);
        anchorLayout = (RelativeLayout) findView(R.id.rl_mine_anchor);
        downloadLayout = (RelativeLayout) findView(R.id.rl_mine_download);
        preferenceLayout = (RelativeLayout) findView(R.id.rl_mine_preference);
    }


    @Override
    public void initListener() {
        // loginType 1 opens the page and 2 shows the login dialog; any other value, such as 0,
        // makes the tap do nothing. The subscribe and anchor entries follow the same rule.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHelper.loginType == 1) {
                    openPage(BrowseActivity.class);
                } else if (SessionHelper.loginType == 2) {
                    SessionHelper.showLoginDialog(getActivity());
                }
            }
        });

        subscribeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHelper.loginType == 1) {
                    openPage(SubscribeActivity.class);
                } else if (SessionHelper.loginType == 2) {
                    SessionHelper.showLoginDialog(getActivity());
                }
            }
        });

        anchorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionHelper.loginType == 1) {
                    openPage(FollowAnchorActivity.class);
                } else if (SessionHelper.loginType == 2) {
                    SessionHelper.showLoginDialog(getActivity());
                }
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the entries above, these two are gated by checkDefaultPlayAccess(false)
                // and open only when it returns true.
                if (checkDefaultPlayAccess(false)) {
                    openPage(DownloadActivity.class);
                }
            }
        });

        preferenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkDefaultPlayAccess(false)) {
                    Bundle bundle = new Bundle();
                    // The target activity receives the preference page URL under the "url_web"
                    // key.
                    bundle.putString("url_web", ApiUrls.favsetPageUrl());
                    openPageWithBundle(IssueInfoCommonActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void initData() {
        refreshTitle();
    }

    /**
     * Reads everything from SessionHelper on each call, so repeated calls reflect a changed photo,
     * name or login state.
     */
    private void refreshTitle() {
        // With no photo, the header shows text: the user name when loginType is not 0, otherwise
        // the bookanvoice string resource.
        if (TextUtils.isEmpty(SessionHelper.getPhoto())) {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if (SessionHelper.loginType != 0) {
                titleText.setText(SessionHelper.getUserName());
            } else {
                titleText.setText(getString(R.string.bookanvoice));
            }

        } else {
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.NONE keeps Glide from writing the image to its disk cache. The PNG
            // saved in onResourceReady is therefore the on-disk copy that onLoadFailed reads back.
            GlideHelper.with(getActivity())
                    .asBitmap()
                    .load(SessionHelper.getPhoto())
                    .placeholder(R.drawable.splash_bookan)
                    .error(R.drawable.splash_bookan)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so Glide does not put
                            // the error drawable over the saved bitmap. Returning false, when no
                            // readable file exists, lets the error drawable show.
                            Bitmap bitmap = BitmapUtils.loadBitmap(new File(AppUtils.getLogoDir() + File.separator + SessionHelper.getAvatarFileName()));
                            if (bitmap != null) {
                                titleImage.setImageBitmap(bitmap);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false still lets Glide set the bitmap into titleImage
                            // after it has been saved.
                            BitmapUtils.saveBitmap(resource, AppUtils.getLogoDir() + File.separator + SessionHelper.getAvatarFileName(), Bitmap.CompressFormat.PNG);
                            return false;
                        }
                    })
                    .into(titleImage);
        }
    }

    @Override
    public void initAdapters() {

        // Pushes the header below the status bar; the cast requires topContainer's parent to be a
        // LinearLayout.
        int statusHeight = AppUtils.getStatusBarHeight(getActivity());

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.topMargin = statusHeight;
        topContainer.setLayoutParams(layoutParams);

        // Tapping either header view reloads it, picking up a changed photo or name.
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTitle();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTitle();
            }
        });

        // The preference entry is made visible only for loginType 1; no branch hides it, so
        // otherwise it keeps its layout visibility.
        if (SessionHelper.loginType == 1) {
            preferenceLayout.setVisibility(View.VISIBLE);
        }
    }
}
