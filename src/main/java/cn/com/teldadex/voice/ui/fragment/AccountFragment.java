/*
 * The 我的 tab. The header comes from SessionHelper through refreshAccount, which runs in initData,
 * on every onResume and on four account events, but only while the views exist. Clicks open the
 * login, profile, feedback, about or close-account pages. The update row first goes through
 * InstallPermissionHelper, and the permission outcome comes back through the package-private
 * methods below. The fragment stays on the EventBus from onCreate to onDestroy, which outlives its
 * views, so event handlers check first.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Cancelable;
import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.manager.UpgradeManager;
import cn.com.teldadex.voice.ui.activity.AboutUsActivity;
import cn.com.teldadex.voice.ui.activity.CloseAccountActivity;
import cn.com.teldadex.voice.ui.activity.FeedBackActivity;
import cn.com.teldadex.voice.ui.activity.LoginActivity;
import cn.com.teldadex.voice.ui.activity.UserDataV2Activity;
import events.AccountEvent;
import events.AccountStateEvent;
import events.AvatarEvent;
import events.UserInfoChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面的"我的"标签：用户头部（游客点击去登录，已登录进入个人资料），意见反馈、关于我们、
 * 检查更新（先取得安装权限）和注销帐号
 */
public class AccountFragment extends BookanVoiceBaseFragment implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView versionView;
    /**
     * The close-account row is shown only after a login; refreshAccount hides it for guests.
     */
    private View closeAccountView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_account;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the views, so events can arrive before initViews
        // has run. refreshIfShown guards against that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        avatarView = findView(R.id.iv_account_avatar);
        nameView = findView(R.id.tv_account_name);
        descView = findView(R.id.tv_account_desc);
        versionView = findView(R.id.tv_account_version);
        closeAccountView = findView(R.id.ll_account_close);
    }

    @Override
    public void initListener() {
        findView(R.id.ll_account_header).setOnClickListener(this);
        findView(R.id.ll_account_profile).setOnClickListener(this);
        findView(R.id.ll_account_feedback).setOnClickListener(this);
        findView(R.id.ll_account_about).setOnClickListener(this);
        findView(R.id.ll_account_update).setOnClickListener(this);
        closeAccountView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Shows the version name behind a V prefix, e.g. a version name 2.1 shows as V2.1.
        versionView.setText("V" + AppUtils.getVersionName());
        refreshAccount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can come before initViews has bound the views; nameView is the marker that they
        // exist.
        if (nameView != null) {
            refreshAccount();
        }
    }

    /**
     * 按登录状态刷新头部：游客、个人用户（昵称和手机号）、机构用户（机构名）
     */
    private void refreshAccount() {
        // Login type 0 is a guest: placeholder texts, default avatar and no close-account row,
        // with nothing read from the session.
        if (SessionHelper.loginType == 0) {
            nameView.setText("点击登录");
            descView.setText("登录后可同步收藏和收听记录");
            avatarView.setImageResource(R.drawable.ic_account_avatar);
            closeAccountView.setVisibility(View.GONE);
            return;
        }
        String name = SessionHelper.getUserName();
        if (TextUtils.isEmpty(name)) {
            // With no user name, a type 1 login shows its phone number and any other type shows
            // the institution name.
            name = SessionHelper.loginType == 1 ? SessionHelper.getPhone() : SessionHelper.getInstanceName();
        }
        nameView.setText(name);
        // A type 1 login shows its institution name in the second line; other types show the fixed
        // label 机构帐号.
        descView.setText(SessionHelper.loginType == 1 ? SessionHelper.getInstanceName() : "机构帐号");
        String photo = SessionHelper.getPhoto();
        // An empty or missing photo gives the default avatar; otherwise the URL is loaded into the
        // view through GlideHelper.
        if (TextUtils.isEmpty(photo)) {
            avatarView.setImageResource(R.drawable.ic_account_avatar);
        } else {
            GlideHelper.with(this).load(photo).into(avatarView);
        }
        closeAccountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_account_header || id == R.id.ll_account_profile) {
            // The header and the profile row do the same thing: a guest goes to LoginActivity,
            // anyone logged in goes to the profile page.
            openPage(SessionHelper.loginType == 0 ? LoginActivity.class : UserDataV2Activity.class);
        } else if (id == R.id.ll_account_feedback) {
            openPage(FeedBackActivity.class);
        } else if (id == R.id.ll_account_about) {
            Bundle bundle = new Bundle();
            // AboutUsActivity reads the page address under the key url_web.
            bundle.putString("url_web", ApiUrls.aboutPageUrl);
            openPageWithBundle(AboutUsActivity.class, bundle);
        } else if (id == R.id.ll_account_update) {
            // The update check is not run here; this only starts the install-permission request
            // through InstallPermissionHelper, passing this fragment.
            InstallPermissionHelper.requestInstallPermission(this);
        } else if (id == R.id.ll_account_close) {
            openPage(CloseAccountActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result goes to the helper with this fragment, and the helper matches
        // requestCode itself.
        InstallPermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }

    /** 有安装权限：检查新版本（有新版本时由 UpgradeManager 提示下载安装） */
    void onInstallPermissionGranted() {
        // Skipped when the fragment is no longer attached, since checkUpgrade needs an activity.
        if (getActivity() != null) {
            UpgradeManager.getInstance().checkUpgrade(getActivity(), false);
        }
    }

    /** 先说明为什么要安装权限，用户同意后再申请 */
    void showPermissionRationale(final Cancelable request) {
        // A detached fragment cannot show a dialog, so the pending request is left untouched.
        if (getActivity() == null) {
            return;
        }
        DialogManager.getInstance().showCenterDialogWithCustomButtons(getActivity(),
                getString(R.string.dialog_title_gentle),
                "检查更新需要允许安装应用，以便下载新版本后进行安装",
                getString(R.string.operate_cancel), getString(R.string.operate_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One button resumes the pending permission request with onStart and the
                        // other drops it with cancel, so the rationale decides whether the request
                        // continues.
                        request.onStart();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                });
    }

    /** 权限被拒绝且不再询问：提示去系统设置里打开 */
    void showPermissionDeniedDialog() {
        // Only a message; this fragment does not open the system settings page itself.
        if (getActivity() != null) {
            DialogManager.getInstance().showCenterMessage(getActivity(),
                    getString(R.string.dialog_title_gentle),
                    "安装权限已被禁止，请在系统设置中允许本应用安装应用后再检查更新");
        }
    }

    void onInstallPermissionDenied() {
        // A short toast is the only response when permission is refused; the update check is not
        // run.
        showToast("未允许安装应用，无法更新");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoChangedEvent event) {
        refreshIfShown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AvatarEvent event) {
        refreshIfShown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountEvent event) {
        refreshIfShown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountStateEvent event) {
        refreshIfShown();
    }

    /**
     * All four account events share this guard. A null nameView means the views are not bound yet,
     * and initData will fill them later anyway.
     */
    private void refreshIfShown() {
        if (nameView != null) {
            refreshAccount();
        }
    }
}
