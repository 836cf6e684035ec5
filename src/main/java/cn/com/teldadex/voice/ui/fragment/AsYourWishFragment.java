/*
 * Loads a random set of magazines and books matching the user's preference tags and shows them in
 * a three-column grid of covers and titles. A tap on an item opens its detail page. The same
 * loadIssues request runs on first load, on a tap on the empty view and on retry. Each answer
 * replaces the contents of issueList, which IssueAdapter also reads. initAdapters uses the
 * RecyclerView that initViews finds, so initViews must run first.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.GlideHelper;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.PreferenceIssueInfos;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.IssueInfoActivity;
import cn.com.teldadex.voice.util.IssueInfoConverter;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 随心听：按用户的偏好标签随机推荐的期刊和图书（接口 voice/randByTags），点击打开详情
 */
public class AsYourWishFragment extends BookanVoiceBaseFragment {

    /** 一次推荐的条数 */
    private static final int TOTAL = 9;

    /**
     * Found in initViews and only set up in initAdapters; it is null before initViews runs.
     */
    private RecyclerView issueListView;
    /**
     * IssueAdapter is built with this same instance, so loadIssues clears and refills it in place
     * and then notifies the adapter instead of assigning a new list.
     */
    private final List<IssueInfo> issueList = new ArrayList<>();
    private IssueAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_as_your_wish;
    }

    @Override
    public void initViews() {
        issueListView = findView(R.id.rv_as_your_wish);
    }

    @Override
    public void initAdapters() {
        // Three columns, so a full answer of TOTAL (9) items fills exactly three rows.
        issueListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter needs issueListView from initViews, so this method must not run before
        // initViews.
        adapter = new IssueAdapter(getActivity());
        issueListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Every load goes through loadIssues, which always replaces the whole list.
        loadIssues();
    }

    @Override
    public void onEmptyClick(View v) {
        loadIssues();
    }

    private void loadIssues() {
        showProgress();
        StringBuilder tags = new StringBuilder();
        // Builds a comma-separated id list: a null tag list gives an empty string and null entries
        // are skipped, so ids [3, null, 7] become "3,7" with no stray comma.
        for (Integer tag : SessionHelper.getTagIds() == null ? new ArrayList<Integer>() : SessionHelper.getTagIds()) {
            if (tag != null) {
                if (tags.length() > 0) tags.append(',');
                tags.append(tag);
            }
        }
        // The request runs on the io scheduler and its result arrives on the main thread. It is
        // registered with addSubscription so it is cancelled when the fragment is destroyed.
        addSubscription(RetrofitManager.getService().getIssueInfoByTags("voice/randByTags", SessionHelper.getInstanceId(), tags.toString(), TOTAL)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PreferenceIssueInfos>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        // Every failure reported here shows the network error view; the message
                        // text and code are ignored.
                        showNetErrorView();
                    }

                    @Override
                    protected void onSuccess(BaseResponse<PreferenceIssueInfos> response) {
                        // Clearing first keeps repeated loads from piling up. Magazines are added
                        // before books, so they fill the first cells of the grid.
                        issueList.clear();
                        if (response.data != null) {
                            if (response.data.getMagazines() != null) {
                                issueList.addAll(response.data.getMagazines());
                            }
                            if (response.data.getBooks() != null) {
                                issueList.addAll(response.data.getBooks());
                            }
                        }
                        // A response with no data, or with both lists null or empty, ends in the
                        // empty view rather than an empty grid.
                        adapter.notifyDataSetChanged();
                        if (issueList.isEmpty()) {
                            showEmptyView(getString(R.string.as_your_wish_empty));
                        } else {
                            showContent();
                        }
                    }
                }));
    }

    @Override
    public void onRetry() {
        loadIssues();
    }

    /**
     * Binds each IssueInfo of issueList to item_issueinfo_base and wires its tap to the detail
     * page.
     */
    private class IssueAdapter extends SuperAdapter<IssueInfo> {

        IssueAdapter(Context context) {
            super(context, issueList, R.layout.item_issueinfo_base);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final IssueInfo issue) {
            ImageView cover = holder.getView(R.id.item_shelf_cover);
            TextView title = holder.getView(R.id.item_issueinfo_name);
            TextView subTitle = holder.getView(R.id.item_issueinfo_issue);
            // The cover URL comes from SessionHelper.getCoverUrl. The same drawable is the
            // placeholder while loading and the image shown when loading fails.
            GlideHelper.with(getActivity())
                    .load(SessionHelper.getCoverUrl(issue))
                    .placeholder(R.drawable.bookan_voice)
                    .error(R.drawable.bookan_voice)
                    .into(cover);
            title.setText(issue.getResourceName());
            subTitle.setText(issue.getIssueName());
            // Items whose resource type is 5 show no second line; all other types show the issue
            // name under the title.
            subTitle.setVisibility(issue.getResourceType() == 5 ? View.GONE : View.VISIBLE);
            holder.getView(R.id.item_issue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The item is passed as the AudioInfo built by IssueInfoConverter.convert. The
                    // key is used exactly as spelled, so whatever reads it must use the same
                    // string.
                    bundle.putParcelable("catalog_detail_issueinfo_moedl", IssueInfoConverter.convert(issue));
                    openPageWithBundle(IssueInfoActivity.class, bundle);
                }
            });
        }
    }
}
