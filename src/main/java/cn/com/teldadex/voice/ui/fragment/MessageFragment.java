/*
 * Shows the user's messages in two tabs, notices and recommendations, each held by its own child
 * fragment. initAdapters builds those fragments and the pager adapter; initData then shows the
 * messages from MessageCache, requests the list from the server and shows that instead.
 * showMessages is the path into the tabs: it empties both tab lists, refills them by type, and
 * refreshes them and the tab titles, so initAdapters must have run before it. Deleted messages are
 * left out both when the cache is split and when the tabs are filled.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.MessageCache;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import ui.adapter.MessageTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BookanVoiceBaseFragment {

    private ViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Holds the non-deleted cached messages, type 2 first and then type 1; loadMessages rebuilds
     * it on each call.
     */
    private ArrayList<MessageModel> allMessages = new ArrayList<>();
    private ArrayList<MessageModel> typeOneMessages = new ArrayList<>();
    private ArrayList<MessageModel> typeTwoMessages = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    private MessageNoticeFragment noticeFragment;
    private MessageRecommendFragment recommendFragment;
    private MessageTabAdapter tabAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initViews() {
        viewPager = findView(R.id.vp_message);
        tabLayout = findView(R.id.tl_message);
    }


    private void setupListeners() {

    }


    /**
     * Example: a cache of [A type 1, B type 2 deleted, C type 2] gives typeOneMessages [A],
     * typeTwoMessages [C] and allMessages [C, A]; messages of any other type go nowhere. When the
     * cache is null or empty the two type lists keep their earlier contents and allMessages is
     * rebuilt from them.
     */
    public void loadMessages() {
        List<MessageModel> models = MessageCache.loadMessages();
        if (models != null && models.size() > 0) {
            typeOneMessages.clear();
            typeTwoMessages.clear();
            for (MessageModel model : models) {
                if (model.isDelete == 0 && model.type == 1) {
                    typeOneMessages.add(model);
                } else if (model.isDelete == 0 && model.type == 2) {
                    typeTwoMessages.add(model);
                }
            }
        }
        allMessages.clear();
        allMessages.addAll(typeTwoMessages);
        allMessages.addAll(typeOneMessages);
    }


    @Override
    public void initData() {
        // The cached messages first, then the server's list replaces them.
        loadMessages();
        showMessages(allMessages);
        fetchMessages();
    }

    @Override
    public void initAdapters() {
        // The notice tab comes first; titles are added in the same order as the fragments they
        // label.
        noticeFragment = new MessageNoticeFragment();
        recommendFragment = new MessageRecommendFragment();
        fragments.add(noticeFragment);
        fragments.add(recommendFragment);
        titles.add(getString(R.string.message_tab_notice));
        titles.add(getString(R.string.message_tab_recommend));
        tabAdapter = new MessageTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /** Type 1 messages to the notices tab, type 2 to the recommendations tab; deleted ones to neither. */
    private void showMessages(List<MessageModel> models) {
        // Clearing first makes each call replace what the tabs showed, so the server result
        // overwrites the cached one; a null list leaves both tabs empty.
        noticeFragment.noticeMessages.clear();
        recommendFragment.recommendMessages.clear();
        if (models != null) {
            for (MessageModel model : models) {
                if (model.isDelete == 0 && model.type == 1) {
                    noticeFragment.noticeMessages.add(model);
                } else if (model.isDelete == 0 && model.type == 2) {
                    recommendFragment.recommendMessages.add(model);
                }
            }
        }
        noticeFragment.refresh();
        recommendFragment.refresh();
        updateTitles();
    }

    /** The tab titles carry the message counts. */
    void updateTitles() {
        // With setupWithViewPager, TabLayout listens for adapter changes and rebuilds its tabs
        // from the adapter's page titles.
        tabAdapter.notifyDataSetChanged();
    }

    private void fetchMessages() {
        // The request runs on an io thread and its result arrives on the main thread, where
        // showMessages changes the tab fragments.
        addSubscription(RetrofitManager.getService()
                .getMessageList("uc/messageList", MessageListFragment.PRODUCT_ID, SessionHelper.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<MessageModel>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<MessageModel>> response) {
                        // The fresh list goes to MessageListFragment.saveAndPublishUnread before
                        // the tabs are refilled from it.
                        MessageListFragment.saveAndPublishUnread(response.data);
                        showMessages(response.data);
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        // Only error code 1 shows its message as a toast; other failures pass
                        // silently and the cached messages stay on screen.
                        if (code == 1) {
                            showToast(msg);
                        }
                    }
                }));
    }
}
