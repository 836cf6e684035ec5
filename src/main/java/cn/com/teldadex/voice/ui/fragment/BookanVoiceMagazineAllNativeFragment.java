/*
 * Magazine catalogue page with horizontal category tabs above a three-column grid of issues, with
 * pull-to-refresh and load-more paging. Loading starts on first visibility, a refresh, a tab click
 * or the retry button, and all of these end in loadMagazines. loadMagazines requests one page of
 * 30 issues; while no categories are held and a library model is present, it first fetches the
 * category list and chains the issue request after it. The two lists are shared by reference with
 * their adapters, so results are written into them in place and the adapters are notified.
 * currentPage, lastPage and selectedCategory are shared by the listeners and the response handler.
 * A failure or missing network shows the error container and hides both lists.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.CategoryModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import cn.com.teldadex.voice.ui.activity.IssueInfoCommonActivity;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ClickResRemark;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;
import java.util.List;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import cn.com.teldadex.voice.util.NetworkUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 描述：期刊所有列表界面
 *
 */
public class BookanVoiceMagazineAllNativeFragment extends BookanVoiceBaseFragment {
    /**
     * One-based page number; after each successful response it is replaced by the page number the
     * server reports.
     */
    private int currentPage = 1;

    private RecyclerView categoryList;
    private RecyclerView issueList;
    private Button netErrorButton;
    private ImageView emptyImage;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout netErrorContainer;

    private CategoryAdapter categoryAdapter;
    private IssueAdapter issueAdapter;

    /**
     * Both lists are handed to the adapters by reference, so they are cleared and refilled in
     * place, never reassigned.
     */
    private List<CategoryModel> categories = new ArrayList<>();
    private List<CollectionInfo> issues = new ArrayList<>();

    /**
     * Stays 0 until the first successful response, so load-more before that always takes the "no
     * data" branch (1 < 0 is false).
     */
    private int lastPage;
    /**
     * Null until a tab is clicked; loadMagazines then uses a temporary category with id "0", the
     * same id as the "全部" tab.
     */
    private CategoryModel selectedCategory;

    /**
     * Read from the arguments; when null, categories are never fetched and click logs carry no
     * library type or name.
     */
    private LibraryModelV2 libraryModel;

    public static BookanVoiceMagazineAllNativeFragment newInstance(LibraryModelV2 libModel){
        BookanVoiceMagazineAllNativeFragment fragment = new BookanVoiceMagazineAllNativeFragment();
        Bundle bundle = new Bundle();
        // The key must match the one parseArguments reads.
        bundle.putParcelable("type_libModel", libModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        // Overrides the base default of 0 with this page's layout.
        return R.layout.fragment_magazine_second_native;
    }

    @Override
    public void parseArguments(Bundle bundle) {
        libraryModel = bundle.getParcelable("type_libModel");
    }

    @Override
    public void initViews() {
        // initViews runs before initAdapters and initListener, so these fields are set before
        // those hooks use them.
        refreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        categoryList = (RecyclerView) findView(R.id.rlv_magazine_category);
        issueList = (RecyclerView) findView(R.id.rlv_magazine_voice);
        netErrorContainer = (LinearLayout) findView(R.id.ll_neterror_container);
        netErrorButton = (Button) findView(R.id.btn_net_error);
        emptyImage = (ImageView) findView(R.id.iv_empty);
    }

    /**
     * Left empty; the first load happens in onFirstVisible instead.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {
        //  空界面的没网icon图标
        emptyImage.setImageResource(R.mipmap.empty_no_net);
        //设置刷新头
        refreshLayout.setRefreshHeader(new MaterialHeader(getActivity()).setColorSchemeColors(Color.BLACK));
        //设置加载尾部
        refreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));

        // Issues are shown three to a row; nested scrolling is turned off for both lists.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        issueList.setLayoutManager(layoutManager);
        issueList.setNestedScrollingEnabled(false);
        issueAdapter = new IssueAdapter(getActivity(), issues);
        issueList.setAdapter(issueAdapter);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryList.setLayoutManager(layoutManager1);
        categoryList.setNestedScrollingEnabled(false);
        categoryAdapter = new CategoryAdapter(getActivity(), categories);
        categoryList.setAdapter(categoryAdapter);
    }

    @Override
    public void initListener() {

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With no network, no request is sent: the error view is shown and the header
                // closes after 1000 ms.
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    setErrorVisible(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }
                // Back to page 1 with append false, so the issue list is replaced on success
                // rather than extended.
                currentPage = 1;
                loadMagazines(false, selectedCategory);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // currentPage is only raised when more pages remain, and a failed request lowers
                // it again, so the same page is requested on the next try.
                if (currentPage < lastPage) {
                    currentPage++;
                    loadMagazines(true, selectedCategory);
                } else {
                    // Example: currentPage 3 and lastPage 3 gives the "no data" toast, and the
                    // footer closes after 1 s with no request.
                    showToast(getResources().getString(R.string.error_no_data_tip));
                    refreshLayout.finishLoadMore(1000);
                }
            }
        });

        netErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    showToast(getResources().getString(R.string.net_error));
                    // Same offline handling as pull-to-refresh.
                    setErrorVisible(true);
                    refreshLayout.finishRefresh(1000);
                    return;
                }
                // The retry resets the page number to 1 and reloads the list from the start.
                currentPage = 1;
                loadMagazines(false, selectedCategory);
            }
        });
    }

    /**
     * 第一次可见时加载数据
     */
    @Override
    public void onFirstVisible() {
        super.onFirstVisible();

        // Offline on first display only shows the error container; the retry button sends the
        // request later.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            setErrorVisible(true);
            return;
        }
        // Plays only the refresh header animation, so the request is started by the direct call
        // below rather than by the refresh listener.
        refreshLayout.autoRefreshAnimationOnly(); //主动加载并刷新
        loadMagazines(false, selectedCategory);
    }

    /**
     * 调用 API 获取期刊信息
     *
     * @param append false表示下拉刷新，true表示上拉加载下一页
     */
    private void loadMagazines(final boolean append, CategoryModel categoryModel) {
        if (categoryModel == null) {
            categoryModel = new CategoryModel();
            categoryModel.setId("0");
            categoryModel.setName("全部");
        }

        // Page size is fixed at 30; the request does not run until it is subscribed below.
        rx.Observable<BaseResponse<BasePageInfo<CollectionInfo>>> fetchObject =
                RetrofitManager.getService().getLatestMagazineList(
                        "voice/magazines",
                        SessionHelper.getInstanceId(),
                        categoryModel.getId(),
                        currentPage,
                        30);

        rx.Observable<BaseResponse<List<CategoryModel>>> fetchCategory = null;

        if (libraryModel != null) {
            // Categories are requested only while the list is empty, so a failed or null category
            // result leads to another category request on the next load.
            if (categories.size() == 0) {
                fetchCategory = RetrofitManager.getService().getCategoryList("resource/categoryList",
                        SessionHelper.getInstanceId(), libraryModel.getId(), libraryModel.getType(), "1");
            }
        }

        if (fetchCategory != null) {
            final rx.Observable<BaseResponse<BasePageInfo<CollectionInfo>>> fetchMagazines = fetchObject;
            // The issue request is chained after the category request and returned whatever the
            // category result was, so issues still load when the category data is missing or
            // unsuccessful.
            fetchObject = fetchCategory.flatMap(new Func1<BaseResponse<List<CategoryModel>>, rx.Observable<BaseResponse<BasePageInfo<CollectionInfo>>>>() {
                @Override
                public rx.Observable<BaseResponse<BasePageInfo<CollectionInfo>>> call(BaseResponse<List<CategoryModel>> models) {
                    List<CategoryModel> cateModels = models.data;
                    if (models.isSuccess() && cateModels != null) {
                        CategoryModel categoryModel = new CategoryModel();
                        categoryModel.setId("0");
                        categoryModel.setName("全部");
                        // The "全部" tab is put at index 0 with id "0"; CategoryAdapter's
                        // selectedPosition starts at 0, so this tab is highlighted first.
                        cateModels.add(0, categoryModel);
                        categories.clear();
                        categories.addAll(cateModels);
                    }
                    return fetchMagazines;
                }
            });
        }

        //网络请求
        addSubscription(fetchObject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程处理请求到的数据
                .subscribe(new BaseSubscriber<BaseResponse<BasePageInfo<CollectionInfo>>>() {
                    // Runs on the main thread because of observeOn, so the lists and views can be
                    // updated here.
                    @Override
                    protected void onSuccess(BaseResponse<BasePageInfo<CollectionInfo>> response) {
                        BasePageInfo<CollectionInfo> pageInfo = response.data;

                        // The server's page numbers overwrite the local ones. Example:
                        // current_page 2 and last_page 5 allows three more load-more steps.
                        currentPage = pageInfo.getCurrent_page();
                        lastPage = pageInfo.getLast_page();
                        // A refresh replaces the list; load-more appends the new page to the end.
                        if (!append) {
                            issues.clear();
                        }
                        issues.addAll(pageInfo.getList());
                        setErrorVisible(false);
                        refreshIssueAdapter();
                        // The tab adapter is notified too, because the chained category request
                        // may have just filled the categories list.
                        if (categoryAdapter != null) {
                            categoryAdapter.notifyDataSetChanged();
                        }

                        if (refreshLayout != null) {
                            if (append) {
                                // The footer or the header closes after a 2000 ms delay, matching
                                // how the request was started.
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }

                    @Override
                    protected void showMessage(String msg, int errorCode) {
                        // Any failure shows the error container, which hides both lists even when
                        // the failed request was a load-more.
                        BookanVoiceMagazineAllNativeFragment.this.showToast(msg);
                        BookanVoiceMagazineAllNativeFragment.this.setErrorVisible(true);
                        if (append) {
                            currentPage--;
                        }
                        if (refreshLayout != null) {
                            if (append) {
                                refreshLayout.finishLoadMore(2000);
                            } else {
                                refreshLayout.finishRefresh(2000);
                            }
                        }
                    }
                }));
    }

    private void refreshIssueAdapter() {
        if (issueAdapter != null) {
            issueAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    /**
     * Highlights one tab and turns a tab click into a reload plus a click log.
     */
    private class CategoryAdapter extends SuperAdapter<CategoryModel> {
        /**
         * Starts at 0, which is the "全部" tab once categories are loaded.
         */
        private int selectedPosition;

        public CategoryAdapter(Context context, List<CategoryModel> datas) {
            super(context, datas, R.layout.item_category);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int position, final CategoryModel category) {
            TextView categoryName = (TextView) holder.getView(R.id.tv_category_name);
            categoryName.setText(category.getName());

            // The selected tab is marked selected, drawn bold and set to size 16; the others use
            // 14.
            categoryName.setSelected(selectedPosition == position);
            categoryName.getPaint().setFakeBoldText(selectedPosition == position);
            categoryName.setTextSize(selectedPosition == position ? 16 : 14);

            categoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position and category are stored and all tabs redrawn before the network
                    // check, so the highlight moves even when offline.
                    selectedPosition = position;

                    selectedCategory = category;

                    notifyDataSetChanged();

                    // The header animation starts first; the offline branch closes it again after
                    // 1 s.
                    refreshLayout.autoRefreshAnimationOnly();
                    if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                        showToast(getResources().getString(R.string.net_error));
                        setErrorVisible(true);
                        refreshLayout.finishRefresh(1000);
                        return;
                    }

                    // A tab change restarts at page 1 with append false, so the new category's
                    // issues replace the old ones.
                    currentPage = 1;
                    loadMagazines(false, selectedCategory);

                    // The click log lists a level-1 entry "所有期刊" with cate 0, then a level-2 entry
                    // for the chosen category.
                    ClickTabRemark tabRemark = new ClickTabRemark();
                    if (libraryModel != null) {
                        tabRemark.setLibraryType(libraryModel.getType());
                        tabRemark.setLibraryName(libraryModel.getName());
                    }

                    ArrayList<ClickTabRemark.CateInfo> remarkList = new ArrayList<>();

                    ClickTabRemark.CateInfo firstLevel = new ClickTabRemark.CateInfo();
                    firstLevel.setLevel(1).setCate(0).setName("所有期刊");
                    remarkList.add(firstLevel);

                    // The category id is parsed as an int; a non-numeric id throws before the add,
                    // so only the level-1 entry is logged.
                    try {
                        if (selectedCategory != null) {
                            ClickTabRemark.CateInfo secondLevel = new ClickTabRemark.CateInfo();
                            secondLevel.setLevel(2).setCate(Integer.parseInt(selectedCategory.getId())).setName(selectedCategory.getName());
                            remarkList.add(secondLevel);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    tabRemark.setCateList(remarkList);
                    AliLogV5.getInstance().logClickTab(6001, tabRemark);
                }
            });
        }
    }

    /**
     * Binds each issue's name and cover and opens the issue page on tap.
     */
    private class IssueAdapter extends SuperAdapter<CollectionInfo> {

        public IssueAdapter(Context context, List<CollectionInfo> dataList) {
            super(context, dataList, R.layout.item_magazine_issue_info);
        }

        @Override
        public void onBind(SuperViewHolder holder, final int viewType, final int layoutPosition, final CollectionInfo data) {

            ImageView imageView = (ImageView) holder.getView(R.id.iv_cover);
            TextView textView = (TextView) holder.getView(R.id.tv_name);

            textView.setText(data.getName());

            // The placeholder shows until the cover loads.
            GlideHelper.with(getActivity().getApplicationContext()).load(data.getCover()).placeholder(R.drawable.bookan_voice).into(imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The issue page receives a web address built from the refer resource id under
                    // "url_web".
                    bundle.putString("url_web", ApiUrls.magazinePageUrl(String.valueOf(data.getRefer().getResource_id())));
                    openPageWithBundle(IssueInfoCommonActivity.class, bundle);

                    ClickResRemark resRemark = new ClickResRemark();
                    if (libraryModel != null) {
                        resRemark.setLibraryType(libraryModel.getType());
                        resRemark.setLibraryName(libraryModel.getName());
                    }
                    ArrayList<ClickResRemark.CateInfo> remarkCates = new ArrayList<>();

                    // Same two-level breadcrumb as the tab click log, with a non-numeric category
                    // id again leaving out the level-2 entry.
                    ClickResRemark.CateInfo tabInfoRemark = new ClickResRemark.CateInfo();
                    tabInfoRemark.setLevel(1).setCate(0).setName("所有期刊");
                    remarkCates.add(tabInfoRemark);
                    try {
                        if (selectedCategory != null) {
                            ClickResRemark.CateInfo secondTabInfo = new ClickResRemark.CateInfo();
                            secondTabInfo.setLevel(2).setCate(Integer.parseInt(selectedCategory.getId())).setName(selectedCategory.getName());
                            remarkCates.add(secondTabInfo);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    resRemark.setCateList(remarkCates);
                    AliLogV5.getInstance().logMagazineCoverEnterPrevious(resRemark);
                }
            });
        }
    }

    /**
     * Shows either the error container or the two lists, never both; any exception, such as a view
     * field still null, is caught and printed.
     */
    private void setErrorVisible(boolean visible) {
        try {
            if (visible) {
                netErrorContainer.setVisibility(View.VISIBLE);
                issueList.setVisibility(View.GONE);
                categoryList.setVisibility(View.GONE);
            } else {
                netErrorContainer.setVisibility(View.GONE);
                issueList.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
