/*
 * An abstract fragment that loads one album's audio catalog page by page and lets the user play it
 * or batch-download chosen entries. loadCatalog requests the album info and then, through flatMap
 * into fetchCollectionUnits, the unit list for currentPage. onSuccess copies album names onto
 * every audio, and updateList then refills audioList, the counts and the page spinner. Download
 * mode is toggled by the bottom buttons through refreshDownloadUi, and selectedList holds the
 * picks that downloadAudios enqueues. Subclasses supply the row adapter through createAdapter,
 * which initAdapters and resetAdapter both call.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.AudioDownloadManager;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.util.LogUtil;
import events.CatalogLoadEvent;
import events.CategoryEvent;
import cn.com.teldadex.voice.util.NetworkUtil;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.DropDownPageRemark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public abstract class IssueCatalogFragment extends BookanVoiceBaseFragment {
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    /**
     * Rows of the page now on screen; updateList clears it before every refill, so it never mixes
     * pages.
     */
    protected List<AudioInfo> audioList = new ArrayList<>();
    protected CheckBox selectAllCheckBox;
    protected TextView catalogNumText;
    protected TextView cancelDownloadText;
    protected TextView downloadListText;
    private TextView countText;
    protected TextView playText;
    protected TextView startDownloadText;
    private LinearLayout netErrorContainer;
    private ImageView emptyImage;
    private Button netErrorButton;
    protected Spinner pageSpinner;
    private RelativeLayout sortLayout;

    private ArrayAdapter<String> pageLabelAdapter;
    /**
     * Last page response kept as received, including total, current and last page.
     */
    protected BasePageInfo<AudioInfo> pageInfo;
    //当前加持的音频信息
    protected AudioInfo audioInfo;
    /**
     * When above zero, each successful updateList scrolls the list to the row whose id matches
     * this value.
     */
    protected int selectedAudioId;

    protected SuperAdapter catalogAdapter;

    /**
     * Audios picked for download; refreshDownloadUi clears it on every mode switch, and the
     * no-Wi-Fi dialog's cancel button clears it too.
     */
    protected List<AudioInfo> selectedList = new ArrayList<AudioInfo>();
    /**
     * Spinner labels, built only while empty in updateList; the spinner's ArrayAdapter wraps this
     * same list, so the adapter must be notified after it changes.
     */
    protected List<String> pageLabels = new ArrayList<String>();


    protected boolean downloadMode;

    /**
     * When true, the next non-empty updateList posts one CatalogLoadEvent and resets the flag.
     */
    protected boolean pendingScrollEvent = false;

    /**
     * Set again on each loadCatalog call: 20 per page, or 1000 for album type 1, which also forces
     * page 1.
     */
    private int pageSize;
    /**
     * One-based; the spinner maps position p to page p + 1, and each successful load overwrites it
     * with the server's current_page.
     */
    protected int currentPage = 1;
    protected int totalCount;
    /**
     * Page count reported by the server; it sets how many labels updateList builds.
     */
    protected int lastPage;
    //view创建的时候会默认执行一次selected回调
    private boolean ignoreFirstSelection = true;

    @Override
    public void parseArguments(Bundle argument) {
        // loadCatalog and the spinner listener read audioInfo without checking it, so the
        // arguments must carry this parcelable.
        audioInfo = argument.getParcelable("catalog_detail_issueinfo_moedl");
    }

    @Override
    public void initViews() {
        refreshLayout = findView(R.id.srl_catalog);
        recyclerView = findView(R.id.rv_catalog);
        selectAllCheckBox = findView(R.id.cb_select_all);
        catalogNumText = findView(R.id.tv_catalog_num);
        cancelDownloadText = findView(R.id.tv_catalog_download_cancel);
        downloadListText = findView(R.id.tv_catalog_download_list);
        countText = findView(R.id.tv_count);
        pageSpinner = findView(R.id.sp_num);
        playText = findView(R.id.tv_play);
        startDownloadText = findView(R.id.tv_catalog_download_start);
        sortLayout = findView(R.id.rl_sort);
        netErrorContainer = findView(R.id.ll_neterror_container);
        emptyImage = findView(R.id.iv_empty);
        netErrorButton = findView(R.id.btn_net_error);

    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the page held in currentPage, not page 1.
                loadCatalog();
            }
        });
        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCatalog();
            }
        });
        cancelDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadMode = false;
                refreshDownloadUi();
            }
        });
        downloadListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download mode is entered only when checkDefaultPlayAccess(false) returns true.
                if (!checkDefaultPlayAccess(false)) {
                    return;
                }
                downloadMode = true;
                refreshDownloadUi();
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the sizes are compared: with 20 rows of which 3 are downloading, 17 rows
                // can be selected; with all 17 picked, a tap clears the selection, and with 5
                // picked, a tap selects all 17.
                if (selectedList.size() == getUnselectedAudios().size()) {
                    selectedList.clear();
                    selectAllCheckBox.setChecked(false);
                } else {
                    selectedList.clear();
                    selectedList.addAll(getUnselectedAudios());
                    selectAllCheckBox.setChecked(true);
                }
                if (catalogAdapter != null) {
                    catalogAdapter.notifyDataSetChanged();
                }
            }
        });
        startDownloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, loginType 0, a user id of zero or less, then
                // loginType 2 with no remaining time; each failure shows its prompt and stops
                // before the selection is looked at.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getString(R.string.net_error));
                    return;
                }
                if (SessionHelper.loginType == 0) {//判断是否登录
                    SessionHelper.showLoginDialog(getActivity());
                    return;
                }

                if (SessionHelper.getUserId() <= 0) {
                    SessionHelper.showLoginDialog(getActivity());
                    return;
                }

                if (SessionHelper.loginType == 2 && SessionHelper.getRemainingTime() <= 0) {//判断是否过期
                    SessionHelper.showExpiredDialog(getActivity());
                    return;
                }


                if (selectedList.size() <= 0) {
                    showToast(getString(R.string.download_choice_tip));
                } else {
                    if (!NetworkUtil.isWifi(getActivity())) {
                        // The dialog does not block, so download mode ends and the selection is
                        // cleared right away; confirmNoWifiDownload therefore works on its own
                        // copy of the picks.
                        confirmNoWifiDownload();
                        downloadMode = false;
                        refreshDownloadUi();

                    } else {
                        // The UI is redrawn later, in the onCompleted or onError of
                        // downloadAudios, which then also clears selectedList.
                        downloadMode = false;
                        downloadAudios(selectedList);
                    }

                }
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkDefaultPlayAccess(true)) {
                    return;
                }
                // Playback is started by posting a CatalogLoadEvent on the default EventBus once
                // access is granted.
                CatalogLoadEvent event = new CatalogLoadEvent();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
        pageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the callback that fires when the spinner first gets its adapter, so the
                // initial load is not repeated.
                if (ignoreFirstSelection) {
                    ignoreFirstSelection = false;
                    return;
                }
                // Position 0 maps to page 1; the reload is followed by a drop-down-page log built
                // from the album's refer fields.
                currentPage = position + 1;
                loadCatalog();
                DropDownPageRemark remark = new DropDownPageRemark(audioInfo.getRefer().getResource_type(), audioInfo.getRefer().getResource_id(), audioInfo.getRefer().getIssue_id(), 0, currentPage, audioInfo.getAlbum_type());
                AliLogV5.getInstance().logDropDownPage(audioInfo.getExtra().getAlbum_id(), remark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void initAdapters() {
        // Albums of any type other than 1 show the sort layout and lose pull-to-refresh; type 1
        // keeps swipe refresh.
        if (audioInfo != null && audioInfo.getAlbum_type() != 1) {
            sortLayout.setVisibility(View.VISIBLE);//显示布局
            refreshLayout.setEnabled(false);
        }
        emptyImage.setImageResource(R.mipmap.empty_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        catalogAdapter = createAdapter();
        recyclerView.setAdapter(catalogAdapter);
        pageLabelAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, pageLabels);
        pageSpinner.setAdapter(pageLabelAdapter);
    }

    private void showAudioList(List<AudioInfo> list) {
        setRefreshing(false);
        updateList(list);
    }

    /**
     * Code 1 shows the server's own message and any other code the generic network error; either
     * way updateList(null) shows the error container with a count of 0.
     */
    private void showLoadError(String msg, int code) {
        setRefreshing(false);
        //显示错误内容
        if (code == 1) {
            showToast(msg);
        } else {
            showToast(getActivity().getResources().getString(R.string.net_error));
        }
        updateList(null);
    }

    private void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Album details are copied onto audioInfo only when the info response has code 0 and data; the
     * unit request is made either way. For type 1 the album name becomes the issue name, otherwise
     * it overwrites the resource name set two lines above.
     */
    private Observable<BaseResponse<BasePageInfo<AudioInfo>>> fetchCollectionUnits(BaseResponse<CollectionInfo> response) {
        if (response.code == 0 && response.data != null) {
            audioInfo.getExtra().setCover(response.data.getCover());
            audioInfo.getExtra().setResource_name(response.data.getExtra().getResource_name());
            if (1 == response.data.getAlbum_type()) {
                audioInfo.getExtra().setIssue_name(response.data.getName());
            } else {
                audioInfo.getExtra().setResource_name(response.data.getName());//期刊期数名
            }
        }
        return RetrofitManager.getService().getCollectionAudioList("voice/album/units", audioInfo.getExtra().getAlbum_id(), currentPage, pageSize);
    }

    /**
     * A null or empty list shows the error container and zero counts, leaves the spinner labels as
     * they are and skips the scroll and pending-event steps below.
     */
    public void updateList(List<AudioInfo> list) {
        audioList.clear();
        if (list == null || list.size() <= 0) {
            this.netErrorContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            catalogNumText.setText(String.format(getResources().getString(R.string.catalog_num), "0"));
            countText.setText(String.format(getResources().getString(R.string.catalog_num), "0"));
        } else {
            audioList.addAll(list);
            catalogNumText.setText(String.format(getResources().getString(R.string.catalog_num), String.valueOf(totalCount)));
            countText.setText(String.format(getResources().getString(R.string.catalog_num), String.valueOf(totalCount)));
            recyclerView.setVisibility(View.VISIBLE);
            this.netErrorContainer.setVisibility(View.GONE);
            if (catalogAdapter != null && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout())) {
                catalogAdapter.notifyDataSetChanged();
            }
            // Labels are built once, so loading another page does not rebuild them. For totalCount
            // 45 and lastPage 3: 1-20, 21-40, then the last entry, first set to 41-60, is cut to
            // 45 - 40 + 41 - 1 = 45. For type 1 with 45 items and one page, end is first 46 and is
            // cut to 45.
            if (pageLabels.size() == 0) {
                int begin = 0;
                int end = 0;

                for (int i = 0; i < lastPage; i++) {
                    begin = end + 1;
                    int size = 20;
                    if (pageSize == 1000) {
                        end = totalCount + begin;
                    } else {
                        end = begin + size - 1;
                    }
                    if (i == lastPage - 1) {
                        end = totalCount - (lastPage - 1) * 20 + begin - 1;
                    }
                    pageLabels.add(String.format(getResources().getString(R.string.catalog_page_num), begin, end));
                }
                if (pageLabelAdapter != null) {
                    pageLabelAdapter.notifyDataSetChanged();
                }
            }
            if (selectedAudioId > 0) {
                // Every row is checked, so if two rows share the id, the view ends at the later
                // one.
                for (AudioInfo audioInfo : audioList) {
                    if (audioInfo.getId() == selectedAudioId) {
                        recyclerView.scrollToPosition(audioList.indexOf(audioInfo));
                    }
                }
            }
            // A play request made before the data arrived is completed here, once the rows exist.
            if (pendingScrollEvent) {
                pendingScrollEvent = false;
                CatalogLoadEvent event = new CatalogLoadEvent();
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Swaps in a fresh adapter from createAdapter; recyclerView must already be bound by
     * initViews.
     */
    public void resetAdapter() {
        catalogAdapter = createAdapter();
        recyclerView.setAdapter(catalogAdapter);
    }

    /**
     * Both branches clear selectedList, so any switch between normal and download mode drops the
     * current picks.
     */
    private void refreshDownloadUi() {
        if (downloadMode) {
            cancelDownloadText.setVisibility(View.VISIBLE);
            downloadListText.setVisibility(View.GONE);
            playText.setVisibility(View.GONE);
            startDownloadText.setVisibility(View.VISIBLE);
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectedList.clear();
        } else {
            cancelDownloadText.setVisibility(View.GONE);
            downloadListText.setVisibility(View.VISIBLE);
            playText.setVisibility(View.VISIBLE);
            startDownloadText.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
            selectedList.clear();
        }
        if (catalogAdapter != null && (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE || !recyclerView.isComputingLayout())) {
            catalogAdapter.notifyDataSetChanged();
        }
    }

    private void downloadAudios(List<AudioInfo> audios) {
        // Each audio is handed to AudioDownloadManager on an IO thread, and null entries are
        // logged and skipped. The progress dialog appears on subscribe. On completion the fragment
        // calls logout(), restores the normal UI and shows the toast only while still added. On
        // error it only restores the UI.
        Observable.from(audios).subscribeOn(Schedulers.io()).doOnNext(new Action1<AudioInfo>() {
            @Override
            public void call(AudioInfo audioInfo) {
                if (audioInfo == null) {
                    LogUtil.logError("download_error: 没有IssueInfo信息，无法下载");
                    return;
                }
                AudioDownloadManager.getInstance().enqueueDownload(audioInfo);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showMessageDialog("准备下载中...");
            }
        }).subscribe(new Observer<AudioInfo>() {
            @Override
            public void onCompleted() {
                logout();
                refreshDownloadUi();
                if (isAdded()) {
                    showToast(getResources().getString(R.string.download_tip));
                }
            }

            @Override
            public void onError(Throwable e) {
                refreshDownloadUi();
            }

            @Override
            public void onNext(AudioInfo audioInfo) {

            }
        });

        // The batch log uses the first audio's resource id; an empty list or a null first item
        // throws here, and that exception is caught and printed.
        try {
            AliLogV5.getInstance().logBatchDownload(audios.get(0).getRefer().getResource_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmNoWifiDownload() {
        //弹窗后选中列表会被清空，先复制一份
        final List<AudioInfo> audios = new ArrayList<>(selectedList);
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(), getString(R.string.dialog_title_gentle), getString(R.string.download_no_wifi_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Downloads the copy taken before the dialog, since selectedList is empty
                        // by the time the user confirms.
                        downloadAudios(audios);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedList.clear();
                    }
                }
        );
    }

    @Override
    public void initData() {
        loadCatalog();
    }

    public abstract SuperAdapter createAdapter();

    /**
     * Sets the spinner going first; showAudioList or showLoadError turns it off again when the
     * chained requests finish.
     */
    public void loadCatalog() {

        setRefreshing(true);
        pageSize = 20;
        if (audioInfo.getAlbum_type() == 1) {//专集
            pageSize = 1000;
            currentPage = 1;
        }
        addSubscription(RetrofitManager.getService().getCollectionInfo("voice/album/info", audioInfo.getExtra().getAlbum_id())
                .flatMap(response -> fetchCollectionUnits(response))
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> data) {
                        // Adopts the server's total, current page and last page, so the spinner
                        // position and counts follow the response rather than the request.
                        pageInfo = data.data;
                        totalCount = pageInfo.getTotal();
                        currentPage = data.data.getCurrent_page();
                        lastPage = data.data.getLast_page();
                        Iterator<AudioInfo> iterator = data.data.getList().iterator();
                        List<AudioInfo> realAudios = new ArrayList<>();
                        while (iterator.hasNext()) {
                            AudioInfo audio = iterator.next();
                            // Every audio inherits album id, cover and resource name from the held
                            // audioInfo; for type 1 the issue name is copied too, and otherwise
                            // the resource name is set a second time.
                            audio.getExtra().setAlbum_id(audioInfo.getExtra().getAlbum_id());
                            audio.getExtra().setCover(audioInfo.getExtra().getCover());
                            audio.getExtra().setResource_name(audioInfo.getExtra().getResource_name());
                            if (1 == audioInfo.getAlbum_type()) {
                                audio.getExtra().setIssue_name(audioInfo.getExtra().getIssue_name());
                            } else {
                                audio.getExtra().setResource_name(audioInfo.getExtra().getResource_name());//期刊期数名
                            }
                            realAudios.add(audio);
                        }
                        if (realAudios.size() > 0) {
                            //更新专辑信息
                            audioInfo = realAudios.get(0);
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new CategoryEvent(realAudios.get(0)));
                        }
                        showAudioList(realAudios);
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        showLoadError(msg, code);
                    }
                }));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_issue_catalog;
    }

    /**
     * Returns the rows that AudioDownloadManager does not report as downloading, recomputed on
     * each call, so the select-all count can shrink as downloads start.
     */
    public List<AudioInfo> getUnselectedAudios() {
        List<AudioInfo> unselectedAudios = new ArrayList<>();
        for (AudioInfo audioInfo : audioList) {
            if (!AudioDownloadManager.getInstance().isDownloading(audioInfo)) {
                unselectedAudios.add(audioInfo);
            }
        }
        return unselectedAudios;
    }


}
