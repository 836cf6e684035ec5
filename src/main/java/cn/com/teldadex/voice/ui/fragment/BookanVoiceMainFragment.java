/*
 * Home screen fragment: a top bar with a logo or title, scan and search controls, above a tab
 * strip whose pages come from a library list fetched for the current instance. updateLibraries
 * filters that list, puts a local entry of type 100 first, and exposes it through
 * LibraryPagerAdapter, which picks a native, web or blank page by type. While the first tab is
 * selected, ChangeUiModel events set the top bar colors; other tabs get a fixed white bar, and
 * ShiftUiModel events jump to a tab by library type. Camera and microphone actions go through
 * MainPermissionHelper, and onActivityResult routes returns by request code.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.event.ChangeUiModel;
import cn.com.teldadex.voice.model.event.ShiftUiModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;
import cn.com.teldadex.voice.ui.activity.IatSearchActivity;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;
import cn.com.teldadex.voice.ui.activity.MipcaCaptureActivity;
import cn.com.teldadex.voice.util.BitmapUtils;
import app.ui.util.DensityUtils;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.widget.UnscrollableViewPager;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.aliyun.v5.model.remark.SearchRemark;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callback.Cancelable;
import app.callback.PermissionDenied;
import app.callback.PermissionGranted;
import app.callback.PermissionMaxSdk;
import app.callback.PermissionNeeded;
import app.callback.TypeMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
@TypeMarker
public class BookanVoiceMainFragment extends BookanVoiceBaseFragment {

    private ImageView                       titleImage;
    private TextView                        titleText;
    private AppCompatImageView              scanButton;
    private EditText                        searchInput;
    private ImageView                       searchButton;
    private TabLayout                       tabLayout;
    private UnscrollableViewPager           contentPager;
    private ImageView                       searchVoiceButton;
    private LibraryPagerAdapter             pagerAdapter;
    /**
     * Tab order and pager positions both follow this list. LibraryPagerAdapter and the tab
     * listeners index into it directly, so it must only change inside updateLibraries, before the
     * adapter is notified.
     */
    List<LibraryModelV2>                    libraries = new ArrayList<>();
    // tablayout选中的页面index
    private int                             selectedTabIndex = 0;
    /**
     * The name reads inverted. True means the next onPageSelected is logged. shiftUi sets it to
     * false so that only the page change it causes goes unlogged, and onPageSelected then sets it
     * back to true.
     */
    private boolean                         skipPageSelectEvent = true;
    private LinearLayout                    topBar;
    private RelativeLayout topContainer;
    private RelativeLayout searchLayout;
    /**
     * Holds the theme color from the last ChangeUiModel that carried one. When a newer color
     * arrives, the old value becomes the start color of the fade in changeUi.
     */
    private ChangeUiModel.Rgb themeRgb = new ChangeUiModel.Rgb("46","157","253");//蓝色
    /**
     * Holds the scroll offset last reported by a ChangeUiModel. The value -1 means none has
     * arrived yet; applyThemeColors then leaves alphaValue unchanged and uses the white,
     * unscrolled style.
     */
    private int pageScrollOffset = -1;
    /**
     * The alpha for the themed top bar. It keeps its last value whenever the offset is negative,
     * so the first reset with no offset uses full opacity.
     */
    private int alphaValue = 255;
    /**
     * Records whether the first tab is selected. When it is false, changeUi still stores the
     * incoming color and offset but does not repaint.
     */
    private boolean homeTabSelected = true;

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    public int getLayoutResId() {
        // Registers for options menu callbacks as a side effect of supplying the layout.
        setHasOptionsMenu(true);
        return R.layout.fragment_main;
    }

    @Override
    public void initViews() {
        topBar = (LinearLayout) findView(R.id.ll_top);
        topContainer = (RelativeLayout) findView(R.id.top_container);
        searchLayout = (RelativeLayout) findView(R.id.rl_search);
        titleImage = (ImageView) findView(R.id.iv_title_img);
        titleText = (TextView) findView(R.id.tv_title_tv);
        scanButton = (AppCompatImageView) findView(R.id.iv_scan);
        searchInput = (EditText) findView(R.id.et_search);
        searchVoiceButton = (ImageView) findView(R.id.iv_search_voice);
        searchButton = (ImageView) findView(R.id.iv_search);
        tabLayout = (TabLayout) findView(R.id.book_pager_tabs);
        contentPager = (UnscrollableViewPager) findView(R.id.vp_book);


    }

    private void refreshTitleImage() {
        // With no logo URL, the title text is shown: the instance title when loginType is
        // non-zero, otherwise the app name string.
        if(TextUtils.isEmpty(SessionHelper.getLogoUrl())) {
            titleImage.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            if(SessionHelper.loginType != 0) {
                titleText.setText(SessionHelper.getInstanceTitle());
            } else {
                titleText.setText(getString(R.string.bookanvoice));
            }
        } else {
            titleText.setVisibility(View.GONE);
            // Loads the remote logo without disk caching and keeps its own copy on disk instead.
            // The copy is written on success and read back on failure.
            GlideHelper
                    .with(getActivity())
                    .asBitmap()
                    .load(SessionHelper.getLogoUrl())
                    .placeholder(R.drawable.splash_bookan)
                    .error(R.drawable.splash_bookan)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Falls back to the copy saved by saveLogo. Returning true marks the
                            // failure as handled, so Glide does not replace the local bitmap with
                            // the error drawable. Returning false lets Glide show that drawable.
                            Bitmap bitmap = getLocalLogo();
                            if(bitmap != null) {
                                titleImage.setImageBitmap(bitmap);
                                return true;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Saves each successful load for later offline use. Returning false
                            // lets Glide still set the bitmap into titleImage.
                            saveLogo(resource);
                            return false;
                        }
                    })
                    .into(titleImage);

        }
    }

    /**
     * 加载本地缓存logo
     */
    private Bitmap getLocalLogo(){
        // The file name is the instance id, so each instance keeps its own logo under the logo
        // directory.
        return BitmapUtils.loadBitmap(new File(AppUtils.getLogoDir() + File.separator + SessionHelper.getInstanceId()));
    }

    /**
     * 缓存logo
     */
    private void saveLogo(Bitmap bitmap) {
        BitmapUtils.saveBitmap(bitmap, AppUtils.getLogoDir() + File.separator + SessionHelper.getInstanceId(), Bitmap.CompressFormat.PNG);
    }

    private void showScanResultDialog(String msg) {
        // An empty or null message falls back to the generic QR failure text.
        DialogManager.getInstance().showCenterMessage(
                getActivity(),
                getResources().getString(R.string.dialog_title_gentle),
                TextUtils.isEmpty(msg) ? getResources().getString(R.string.qrcode_fail) : msg);
    }

    private void setTabTypeface(TabLayout.Tab tab, boolean bold) {
        // Creates a bare TextView on first use so that the typeface can be set on a custom view.
        if(tab.getCustomView() == null) {
            tab.setCustomView(new TextView(getActivity()));
        }
        ((TextView) tab.getCustomView()).setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /**
     * 改变顶部文字颜色和图标颜色
     */
    @SuppressLint("RestrictedApi")
    private void setTopColors(int textColor, int iconColor){
        titleText.setTextColor(textColor);//title
        tabLayout.setTabTextColors(textColor, textColor);//tab
        tabLayout.setSelectedTabIndicatorColor(iconColor);//tab下面的下划线
        // A single empty state set matches every view state, so the scan icon gets the same tint
        // whether pressed, focused or idle.
        int[] colors = {iconColor};
        int[][] states = new int[1][0];
        states[0] = new int[0];
        ColorStateList colorList = new ColorStateList(states, colors);
        scanButton.setSupportImageTintList(colorList);
    }

    /**
     * 不滚动后top颜色为深蓝色##2E9DFD
     * 滚动后根据传进来的rgb值改变top颜色
     */
    private void applyThemeColors(int r, int g, int b) {
        // Alpha fades linearly over offsets 0 to 110. For example, offset 55 gives 255 -
        // 55/110*255 = 127.5, which truncates to 127; offset 0 gives 255; any offset above 110
        // gives 0.
        int temp = pageScrollOffset;
        if (temp >= 0 && temp <= 110) {
            alphaValue = (int) ((255 - (double)temp/110*255));
        } else if (temp > 110) {
            alphaValue = 0;
        }
        // At offsets up to 55, and while no offset has arrived (-1), the text, icons and search
        // box are white over the colored bar. Beyond 55 they switch to dark text on a gray search
        // box.
        if(temp <= 55) {
            setTopColors(getResources().getColor(R.color.color_ffffff), getResources().getColor(R.color.color_ffffff));
            searchLayout.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_white_75));
        } else {
            setTopColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.color_top_main));
            searchLayout.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_gray_75));
        }

        if (pageScrollOffset <= 110) {
            // A start color of all zeros means there is no previous theme, so animateTopBarColor
            // sets the target color at once instead of fading.
            if (r == 0 && g == 0 && b == 0) {
                animateTopBarColor(0, Color.argb(alphaValue, themeRgb.getR(), themeRgb.getG(), themeRgb.getB()));
            } else {
                animateTopBarColor(Color.argb(alphaValue, r, g, b),Color.argb(alphaValue, themeRgb.getR(), themeRgb.getG(), themeRgb.getB()));
            }
        } else {
            // Past offset 110 the themed bar is fully transparent, so the bar is set to solid
            // white instead.
            animateTopBarColor(0, Color.rgb(255,255,255));
        }
    }

    /**
     * 动态改变topbar颜色
     */
    private void animateTopBarColor(int fromColor, int toColor) {
        // A zero start color skips the animation and sets the target color directly.
        if(fromColor == 0) {//直接设置颜色
            topBar.setBackgroundColor(toColor);
        } else {
            // Animates the backgroundColor property through ARGB interpolation over 200 ms, from
            // the previous theme color to the new one.
            ObjectAnimator animator = ObjectAnimator.ofObject(topBar, "backgroundColor", new ArgbEvaluator(), fromColor, toColor);
            animator.setDuration(200L);
            animator.start();
        }
    }

    /**
     * Requires pagerAdapter to exist, since it is created in initAdapters. The incoming list must
     * be non-null or the loop throws.
     */
    private void updateLibraries(List<LibraryModelV2> libraryModels) {
        libraries.clear();
        for (LibraryModelV2 library : libraryModels) {
            // Only these type codes, plus type 0 when its gotoType is 5, become tabs. Among them,
            // only entries with a non-negative id are kept.
            if(library.getType() == 12 ||
                    (library.getType() == 0 && library.getGotoType() == 5) ||
                    library.getType() == 5 ||
                    library.getType() == 24 ||
                    library.getType() == 15 ||
                    library.getType() == 16 ||
                    library.getType() == 17 ||
                    library.getType() == 18 ||
                    library.getType() == 19) {
                if(library.getId() >=0) {
                    libraries.add(library);
                }
            }
        }
        //首页，推荐
        LibraryModelV2 defaultLibrary = new LibraryModelV2();
        // A fixed group name for the locally added type 100 entry, which LibraryPagerAdapter turns
        // into a web page.
        defaultLibrary.setGroupname("\u63a8\u8350");
        defaultLibrary.setType(100);
        // Inserting at index 0 makes this local entry the first tab, which the rest of the code
        // treats as the home tab.
        libraries.add(0,defaultLibrary);
        if(libraries.size() > 0) {
            pagerAdapter.notifyDataSetChanged();
            // Keeps every page alive, matching the empty destroyItem in LibraryPagerAdapter.
            contentPager.setOffscreenPageLimit(pagerAdapter.getCount());
            try {
                // The tab can be null if the TabLayout has not been rebuilt yet. Catching the
                // resulting exception keeps startup from crashing.
                tabLayout.getTabAt(0).select();//tablayout默认选择推荐
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initData() {

        // Fetches the menu list for the current instance on the IO scheduler and delivers it on
        // the main thread. Failures show nothing because showMessage is empty.
        RetrofitManager
                .getService()
                .getVoiceLibraryList("menus/queryByInstanceId", SessionHelper.getInstanceId())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<LibraryModelV2>>>() {
                    @Override
                    protected void showMessage(String msg, int code) {

                    }

                    @Override
                    protected void onSuccess(BaseResponse<List<LibraryModelV2>> response) {
                        updateLibraries(response.data);
                    }
                });
    }

    @Override
    public void initAdapters() {
        //top下移状态栏的高度
        int stateHeight = AppUtils.getStatusBarHeight(getActivity());
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) topContainer.getLayoutParams();
        // Pushes the top content below the status bar by exactly its height.
        lp.topMargin = stateHeight;
        topContainer.setLayoutParams(lp);


        scanButton.setOnClickListener(v -> {
            // Without camera permission, an explanation dialog is shown first, and its button
            // starts the request. With the permission already granted, the request call is made at
            // once.
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                DialogManager.getInstance().showCenterDialog(getActivity(),
                        getResources().getString(R.string.dialog_title_gentle),
                        getResources().getString(R.string.str_camera_reason),
                        (dialog, which) -> MainPermissionHelper.requestCameraPermission(BookanVoiceMainFragment.this));
            } else {
                MainPermissionHelper.requestCameraPermission(this);
            }
        });

        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title or logo reloads it, which retries a logo that failed to load.
                refreshTitleImage();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTitleImage();
            }
        });

        searchVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Follows the same flow as scanning: explain first when the microphone permission
                // is missing, otherwise request directly.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    DialogManager.getInstance().showCenterDialog(getActivity(),
                            getResources().getString(R.string.dialog_title_gentle),
                            getResources().getString(R.string.str_audio_reason),
                            (dialog, which) -> MainPermissionHelper.requestAudioPermission(BookanVoiceMainFragment.this));
                } else {
                    MainPermissionHelper.requestAudioPermission(BookanVoiceMainFragment.this);
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the query, then opens the server search page for the same text in the
                // shared web activity under the "url_web" key.
                AliLogV5.getInstance().logSearch(new SearchRemark(searchInput.getText().toString()));
                Bundle bundle = new Bundle();
                String searchUrl = ApiUrls.searchPageUrl(searchInput.getText().toString());
                bundle.putString("url_web", searchUrl);//搜索
                openPageWithBundle(IssueInfoCommonActivity.class,bundle);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the voice button and hides the search button; any text swaps
                // them, so only one is visible at a time.
                if (TextUtils.isEmpty(s.toString())) {
                    searchVoiceButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    searchVoiceButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        refreshTitleImage();

        // The adapter starts empty and fills when updateLibraries notifies it.
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving the home tab forces dark text and a white bar. Returning to it reapplies
                // the stored theme with no fade via resetThemeColors.
                if (tab.getPosition() != 0) {//第一个首页
                    homeTabSelected = false;
                    setTopColors(getResources().getColor(R.color.color_333333), getResources().getColor(R.color.color_top_main));
                    searchLayout.setBackground(getResources().getDrawable(R.drawable.btn_round_shape_gray_75));
                    animateTopBarColor(0, Color.rgb(255,255,255));
                } else {
                    homeTabSelected = true;
                    resetThemeColors();
                }
                if (tab.getPosition() < libraries.size() && tab.getPosition() >= 0) {
                    LibraryModelV2 libraryModel = libraries.get(tab.getPosition());
                    if (libraryModel == null) {
                        return;
                    }
                    // Tabs of type 0 and 5 have blank pages and instead open a web page for result
                    // (codes 40 and 44). When it returns, onActivityResult reselects the tab that
                    // was active before.
                    if (libraryModel.getType() == 0) {
                        String url = ApiUrls.instancePageUrl(SessionHelper.getInstanceId(), "topic/" + libraryModel.getGotoResourceId());
                        Bundle bundle = new Bundle();
                        bundle.putString("url_web", url);
                        openPageForResultWithBundle(IssueInfoCommonActivity.class, 40, bundle);
                    } else if (libraryModel.getType() == 5) {
                        String url = ApiUrls.instancePageUrl(SessionHelper.getInstanceId(), "topic");
                        Bundle bundle = new Bundle();
                        bundle.putString("url_web", url);
                        openPageForResultWithBundle(IssueInfoCommonActivity.class, 44, bundle);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab being left is recorded here; both the return from a web page and the
                // click log read it as the previous tab.
                selectedTabIndex = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
            }
        });

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When shiftUi has cleared the flag, this selection is not logged and the flag is
                // restored.
                if (!skipPageSelectEvent) {
                    skipPageSelectEvent = true;
                } else {
                    ClickTabRemark tabRemark = new ClickTabRemark();
                    int clickTabType = 6000;
                    if (null != libraries && null != libraries.get(position)) {
                        LibraryModelV2 libraryModels = libraries.get(position);
                        tabRemark.setLibraryType(libraryModels.getType());
                        tabRemark.setLibraryName(libraryModels.getName());
                        // The logged type is 6000 by default and 6001 when the previous tab is not
                        // the type 100 home entry.
                        if (libraries.get(selectedTabIndex).getType() != 100) {
                            clickTabType = 6001;
                        }
                    }
                    AliLogV5.getInstance().logClickTab(clickTabType, tabRemark);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Called last so the tabs are built from the adapter's titles after the listeners are
        // attached.
        tabLayout.setupWithViewPager(contentPager);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeUi(ChangeUiModel changeUiModel){
        int currentR = 0;
        int currentG = 0;
        int currentB = 0;
        // When the event carries a color, the old theme becomes the fade's start color. Without
        // one, the start color stays 0,0,0 and the bar is set without animation.
        if(changeUiModel.getRgb() != null) {
            currentR = themeRgb.getR();
            currentG = themeRgb.getG();
            currentB = themeRgb.getB();
            themeRgb = changeUiModel.getRgb();
        }
        int offset = changeUiModel.getPageScroll();
        // An offset of -1 in the event means no scroll update, so the stored offset is kept.
        if (offset != -1){
            pageScrollOffset = offset;
        }
        // The stored color and offset are still updated, so the next return to the home tab uses
        // them.
        if(!homeTabSelected) {//当前tab不是首页
            return;
        }

        applyThemeColors(currentR, currentG, currentB);
    }


    private void resetThemeColors() {
        // Passing 0,0,0 makes applyThemeColors set the stored theme directly instead of animating.
        applyThemeColors(0, 0, 0);
    }

    @PermissionNeeded(Manifest.permission.RECORD_AUDIO)
    void showAudioSettingsDialog(){
        // Offers the app's system settings page; request code 6 lets onActivityResult start voice
        // search if the permission is granted on return. The other button shows the refusal toast.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getResources().getString(R.string.right_audio),
                getResources().getString(R.string.right_audio_tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 6);
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAudioPermissionDenied();
                    }
                });
    }

    @PermissionDenied(Manifest.permission.RECORD_AUDIO)
    void showAudioRationale(Cancelable cancelable){
        // The confirm button calls onStart on the Cancelable and the other button calls cancel.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getResources().getString(R.string.right_audio),
                getResources().getString(R.string.right_audio_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelable.onStart();
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelable.cancel();
                    }
                });
    }

    @PermissionGranted(Manifest.permission.RECORD_AUDIO)
    void onAudioPermissionDenied(){
        // Shows the microphone tip string as a toast; it is also called from the settings dialog's
        // second button.
        showToast(getResources().getString(R.string.right_audio_tip));
    }

    @PermissionNeeded(Manifest.permission.CAMERA)
    void showCameraSettingsDialog(){
        // Same flow as the audio dialog, with request code 1 leading to startScan in
        // onActivityResult.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getResources().getString(R.string.right_scan),
                getResources().getString(R.string.right_scan_tips),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 1);
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCameraPermissionDenied();
                    }
                });
    }

    @PermissionDenied(Manifest.permission.CAMERA)
    void showCameraRationale(Cancelable cancelable){
        // Same two-button flow as the audio dialog, for the camera.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getResources().getString(R.string.right_scan),
                getResources().getString(R.string.right_scan_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelable.onStart();
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelable.cancel();
                    }
                });
    }

    @PermissionGranted(Manifest.permission.CAMERA)
    void onCameraPermissionDenied(){
        // Shows the scan tip string as a toast; the camera settings dialog's second button also
        // calls it.
        showToast(getResources().getString(R.string.right_scan_tip));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 40 and 44 come back from the web pages opened by tabs of type 0 and 5. Both
        // reselect the tab recorded in selectedTabIndex, so the blank tab is not left showing.
        if (requestCode == 40) {
            if (tabLayout != null) {
                TabLayout.Tab mTab = tabLayout.getTabAt(selectedTabIndex);
                if (mTab != null) {
                    mTab.select();
                }
            }
        } else if (requestCode == 44) {
            if (tabLayout != null) {
                TabLayout.Tab mTab = tabLayout.getTabAt(selectedTabIndex);
                if (mTab != null) {
                    mTab.select();
                }
            }
        }else if (requestCode == 1) {
            // Returning from the settings screen only starts the action if the permission is now
            // granted; otherwise nothing happens.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                startScan();
            }
        } else if (requestCode == 6) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                startVoiceSearch();
            }
        } else if (requestCode == 16) {
            // From the scanner (code 16), only result code 11 shows a dialog, using the "msg"
            // extra or the generic failure text when no data came back.
            if (resultCode == 11) {
                if (data == null) {
                    showScanResultDialog("");
                } else {
                    showScanResultDialog(data.getStringExtra("msg"));
                }
            }
        }

    }

    @Override
    public void onRetry() {
        showContent();
    }

    /**
     * Builds pages from libraries by position, so its count and titles change whenever
     * updateLibraries refills the list.
     */
    private class LibraryPagerAdapter extends FragmentPagerAdapter {

        LibraryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Types 0 and 5 get an empty Fragment because selecting them opens an activity
            // instead. Unknown types fall through to the same blank fragment.
            LibraryModelV2 library = libraries.get(position);
            Fragment fragment = new Fragment();
            switch (library.getType()) {
                case 0:
                case 5:
                    fragment = new Fragment();
                    break;
                case 12:
                    //期刊库，原生
                    fragment = BookanVoiceMagazineNativeFragment.newInstance(library);
                    break;
                case 16:
                    // Type 16 returns a news page that is not given its library entry.
                    return new BookanVoiceNewsNativeFragment();
                case 15:
                case 17:
                case 18:
                case 19:
                case 24:
                case 100:
                    fragment = BookanVoiceWebFragment.newInstance(library);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        /**
         * Left empty so pages are never detached when they leave the offscreen range. Together
         * with the offscreen limit, this keeps each tab's fragment intact.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return libraries.size();
        }


        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return libraries.get(position).getName();
        }
    }

    @PermissionMaxSdk(Manifest.permission.RECORD_AUDIO)
    public void startVoiceSearch() {
        // Opens the voice search screen with no result expected.
        openPage(IatSearchActivity.class);
    }

    @PermissionMaxSdk(Manifest.permission.CAMERA)
    public void startScan() {
        // Request code 16 brings the scanner's result back to onActivityResult.
        openPageForResult(MipcaCaptureActivity.class, 16);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from creation to destruction, so changeUi and shiftUi receive
        // events even while the view is not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to MainPermissionHelper, which was used to start the camera and
        // audio requests.
        MainPermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shiftUi(ShiftUiModel shiftUiModel){
        // Marks the coming page change as internal so onPageSelected skips logging it.
        skipPageSelectEvent = false;
        // Scans from the end, so when several tabs share a type, the last one is selected. A
        // missing tab raises an exception that is caught and printed.
        for (int i = libraries.size() - 1; i >= 0; i--) {
            if (libraries.get(i).getType() == shiftUiModel.getType()) {
                try {
                    tabLayout.getTabAt(i).select();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
