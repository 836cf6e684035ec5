/*
 * Base fragment that decides whether audio may be played or downloaded, builds the empty and
 * network-error views, and opens other pages by Intent. The play checks read login type, remaining
 * time, pay type and trial count from SessionHelper, and may open the login dialog, the VIP page
 * or the expiry dialog as a side effect. onActivityCreated runs initViews, initAdapters,
 * initListener and initData in that order, so later hooks can use the views found by the first.
 * setUserVisibleHint turns visibility changes into first-visible, first-hidden, visible and
 * invisible callbacks once the view exists. Subclasses must supply initViews and initData.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.v2.AudioInfo;

/**
 * fragment基类
 */
public abstract class BookanVoiceBaseFragment extends ProgressFragment {
    /**
     * Set in onActivityCreated; until then setUserVisibleHint ignores every hint, and an early
     * hint is dropped rather than replayed later.
     */
    private boolean isViewCreated = false;
    /**
     * Each of these first-time flags flips once, so onFirstVisible and onFirstHidden run at most
     * once per instance; later changes go to onUserVisible and onUserInvisible.
     */
    private boolean isFirstVisible = true;
    private boolean isFirstHidden = true;

    public void onUserVisible() {
    }

    public void onUserInvisible() {
    }

    /**
     * 判断文章的试听次数是否能通过
     */
    public boolean checkAudioAccess(AudioInfo pageInfo, boolean isAccessed, int position){
        // Starts true, so a null pageInfo or any album type other than 1, 2 or 4 passes with no
        // check and no prompt. Example: album type 3 returns true even when isAccessed is false.
        // For types 1, 2 and 4, isAccessed is passed on as isFree.
        boolean canPass = true;
        if (pageInfo != null){
            if ( pageInfo.getAlbum_type() == 1 || pageInfo.getAlbum_type() == 2 || pageInfo.getAlbum_type() == 4 ) {
                canPass = checkPlayAccess(isAccessed, position, SessionHelper.getPayType());
            }
            return canPass;
        } else {
            return canPass;
        }
    }

    /**
     * 判断是否能做某种操作比如播放，下载等
     * @param isFree
     * @param position
     * @return
     */
    public boolean checkPlayAccess(boolean isFree, int position, int payType){
        // Uses an empty tip, which is what the expiry dialog receives when time has run out.
        return checkPlayAccessWithTip(isFree, position, payType, "");
    }

    /**
     * 判断是否能做某种操作比如播放，下载等
     * @param isFree 是否是试听的
     * @param position 0：直接通过
     *                 1：未登录时弹出登录框
     *                 2：部分试听，Toast提示
     * @param payParam 后台返回的类型
     * @return true:允许播放，false:提示，不允许播放
     */
    public boolean checkPlayAccessWithTip(boolean isFree, int position, int payParam, String tip){
        // Starts as isFree; only the default branch for an unknown position keeps this value
        // unchanged.
        boolean canPlay = isFree;
        // With a nonzero loginType, position and isFree are ignored: the result depends only on
        // remaining time and, for loginType 2, on payParam.
        if (SessionHelper.loginType != 0){
            if (SessionHelper.getRemainingTime()>0){
                // Example: loginType 2, remaining time 10 and payParam 1 gives false and opens the
                // VIP page; the same case with payParam 0 gives true.
                if (SessionHelper.loginType == 2){
                    // VIP处理
                    if (payParam == 1){
                        // 跳转购买
                        canPlay = false;
                        SessionHelper.gotoVip(getActivity());
                        } else {
                            canPlay = true;
                        }
                } else {
                    canPlay = true;
                }
            } else {
                // 时长用完，弹框提示
                canPlay = false;
                // Remaining time of zero or less refuses every item, free ones included, and shows
                // the expiry dialog with the given tip.
                SessionHelper.showExpiresDialog(getActivity(), tip);
            }
        } else {
            // loginType 0 path. Example: position 2 with isFree false gives false and a toast
            // naming SessionHelper.trialCount; position 1 in the same case opens the login dialog
            // instead.
            switch (position){
                case 0:
                    // 直接通过
                    canPlay = true;
                    break;
                case 1:
                    if (isFree){
                        canPlay = true;
                    } else {
                        canPlay = false;
                        // 未登录时，弹出登录框
                        SessionHelper.showLoginDialog(getActivity());
                    }
                    break;
                case 2:
                    if (isFree){
                        canPlay = true;
                    } else {
                        canPlay = false;
                        // 未登录时，提示只能试听部分
                        Toast.makeText(AppUtils.context, "您暂未登录，只能试听前" + SessionHelper.trialCount + "集！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    // Unknown position values return isFree without any prompt.
                    canPlay = isFree;
            }
        }
        return canPlay;
    }

    /**
     * 替换当前fragment中的fragment
     * @param fragment 替换自身的fragment
     * @param id 替换的位置
     */
    public void replaceChildFragment(Fragment fragment, int id){
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        // Allowing state loss lets the replacement run after the state has been saved, but that
        // change is then not restored with the fragment.
        transaction.commitAllowingStateLoss();
    }
    /**
     * 设置空页面提示文字
     * @param tips 空页面文字提示
     */
    public void showEmptyView(String tips) {
        // Inflated with no parent, then handed to the showEmptyView(View) overload; only the tips
        // text is changed, so icon and button keep the layout defaults.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_base_empty, null);
        TextView tvTips = (TextView) rootView.findViewById(R.id.tv_empty);
        tvTips.setText(tips);
        showEmptyView(rootView);
    }

    /**
     * 没有网络和出错界面
     */
    public void showNetErrorView() {
        // Bails out when detached or finishing, because the inflater and getString both need a
        // live activity.
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing())
            return;
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_base_empty, null);
        TextView tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);
        tv_empty.setText(getString(R.string.error_network_tips));
        Button btnRetry = (Button) rootView.findViewById(R.id.view_custom_empty);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The retry button only calls onRetry, which does nothing unless a subclass
               // overrides it.
               onRetry();
            }
        });
        btnRetry.setText(getString(R.string.operate_retry));
        ImageView ivEmptyIcon = (ImageView) rootView.findViewById(R.id.iv_empty);
        ivEmptyIcon.setImageResource(R.mipmap.empty_no_net);
        showEmptyView(rootView);
    }

    /**
     * 点击网络和出错界面重试情况下执行的操作
     */
    public void onRetry(){}

    /**
     * 显示一个备注提示的Dialog
     *
     * @param message 消息
     */
    public void showMessageDialog(String message){
        if (getActivity() != null){
            // Nothing is shown while the fragment is detached; the call is skipped silently.
            DialogManager.getInstance().showMessage(message, getActivity());
        }
    }

    public void showMessageDialogWithFlag(String message, boolean finished){
        if (getActivity() != null){
            // Same detached check; the finished flag is passed to DialogManager unchanged.
            DialogManager.getInstance().showCancelableMessage(message, getActivity(), finished);
        }
    }

    /**
     * 显示简单的Toast
     *
     * @param toast 消息
     */
    public void showToast(String toast){
        // The toast is dropped while the fragment is detached.
        if (getActivity() != null){
            Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    }

    /**
     * 打开一个新页面
     *
     * @param clazz 页面
     */
    public void openPage(Class<?> clazz){
        openPageWithBundle(clazz, null);
    }

    /**
     * 根据Action打开新页面
     *
     * @param action 跳转的Action
     */
    public void openAction(String action) {
        openActionWithBundle(action, null);
    }

    /**
     * 带参数的open
     *
     * @param clazz  页面
     * @param bundle 参数
     */
    public void openPageWithBundle(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        // Explicit Intent for a class in this app; the bundle extras are added only when not null.
        intent.setClass(getActivity(), clazz);
        if (null != bundle){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 带参数的open
     *
     * @param action 跳转到的Action
     * @param bundle 参数
     */
    public void openActionWithBundle(String action, Bundle bundle) {
        Intent intent = new Intent();
        // Implicit Intent by action; startActivity throws ActivityNotFoundException when no
        // activity handles it.
        intent.setAction(action);
        if (null != bundle){
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 打开一个需要返回值的页面
     * @param clazz
     * @param requestCode
     */
    public void openPageForResult(Class<?> clazz,int requestCode){
        openPageForResultWithBundle(clazz,requestCode,null);
    }

    /**
     * 执行带参数的pageForResult
     *
     * @param clazz       页面
     * @param requestCode 请求码
     * @param bundle      参数
     */
    public void openPageForResultWithBundle(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clazz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutResId() {
        // No layout by default; subclasses return their own resource id.
        return 0;
    }

    @Override
    public  void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 登出
     */
    public void logout() {
        // Logout here only dismisses the dialog DialogManager currently holds.
        DialogManager.getInstance().dismissCurrent();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is set before the hooks run, so a visibility hint arriving during them is
        // already handled; hooks run views first, since adapters and listeners use those views.
        isViewCreated = true;
        initViews();
        initAdapters();
        initListener();
        initData();
    }

    /**
     * 当用户滑动改变fragment是否可见
     * 在viewPager中影响比较大
     *
     * @param isVisibleToUser 当前的fragment是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint received before onActivityCreated is ignored, so onFirstVisible only runs on a
        // visible hint that comes after the view is created.
        if (isViewCreated) {
            if (isVisibleToUser) {
                if (isFirstVisible) {
                    isFirstVisible = false;
                    onFirstVisible();
                } else {
                    onUserVisible();
                }
            } else {
                if (isFirstHidden) {
                    isFirstHidden = false;
                    onFirstHidden();
                } else {
                    onUserInvisible();
                }
            }
        }
    }

    /**
     * 第一次可见时
     */
    public void onFirstVisible() {
    }


    /**
     * 第一次不可见时
     */
    public void onFirstHidden() {

    }

    /**
     * Find views by id.
     *
     * @param id The id res of a widget in layout.
     */
    protected final <E extends View> E findView(int id) {
        try {
            // The cast to E is unchecked, so a wrong widget type fails where the caller assigns
            // the result; getView() is null before the view exists or after it is destroyed.
            return (E) getView().findViewById(id);
        } catch (ClassCastException ex) {
            throw ex;
        }
    }

    public abstract void initViews();

    public int getPageType(){
        // Default page type 0 for subclasses that do not override it.
        return 0;
    }

    /**检查默认播放次数是否可播放*/
    public boolean checkDefaultPlayAccess(boolean pageInfo){
        // Uses position 1, so when loginType is 0 a non-free item opens the login dialog instead
        // of a toast.
        return checkPlayAccess(pageInfo, 1, SessionHelper.getPayType());
    }

    public void initAdapters() {}

    public  void initListener(){}

    public abstract void initData();

    public boolean isCacheEnabled() {
        // Caching is off by default; subclasses may return true.
        return false;
    }
}
