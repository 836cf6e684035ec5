/*
 * Shows the messages a subclass supplies and handles read and delete for them. Two lists are
 * involved: the tab's own list from getMessages and the full list in MessageCache, matched by
 * message id. Marking read is optimistic: both lists and the unread count change first, and the
 * server call's outcome is ignored. Deleting goes the other way: the server is asked first, and
 * the lists, cache, badge and parent titles change only on success. saveAndPublishUnread is the
 * single place where the cache is written and the unread count is published.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;
import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.event.UnreadCountEvent;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.manager.DialogManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.MessageModel;
import cn.com.teldadex.voice.model.Result;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.ui.activity.MessageDetailActivity;
import cn.com.teldadex.voice.util.MessageCache;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One tab of the message centre: the messages MessageFragment put in {@link #getMessages()}. A tap
 * marks the message read (cache, badge and uc/messageRead) and opens its detail; a long press
 * offers to delete it (uc/messageDelete, then the cache).
 */
abstract class MessageListFragment extends BookanVoiceBaseFragment {

    /** The product id the message calls send, as PushService does. */
    static final int PRODUCT_ID = 12;

    /**
     * Found in initViews; used in initAdapters.
     */
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Null until initAdapters runs, which refresh checks before touching the views.
     */
    private MessageAdapter adapter;

    /** The list this tab shows; MessageFragment fills it. */
    abstract List<MessageModel> getMessages();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void initViews() {
        recyclerView = findView(R.id.rv_message_list);
        emptyView = findView(R.id.tv_message_empty);
    }

    @Override
    public void initAdapters() {
        // Built on the subclass's list, so changes MessageFragment makes to that list appear after
        // refresh.
        adapter = new MessageAdapter(getActivity(), getMessages());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        refresh();
    }

    /** Shows the list again after MessageFragment or this tab changed it. */
    public void refresh() {
        // Lets MessageFragment call refresh before this tab has built its views; the call is then
        // a no-op, and initData refreshes later.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The empty text follows the tab's list, not the cache.
        emptyView.setVisibility(getMessages().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openMessage(MessageModel message) {
        // Status 1 is unread, the same value saveAndPublishUnread counts. Already-read messages
        // skip straight to opening.
        if (message.status == 1) {
            message.status = 0;
            // The cache holds other objects than the tab's list, so the cached copy is found by id
            // and changed too. If there is no cache, nothing is saved or published, but the tab
            // still shows the message as read.
            List<MessageModel> all = MessageCache.loadMessages();
            if (all != null) {
                for (MessageModel m : all) {
                    if (m.id == message.id) {
                        m.status = 0;
                    }
                }
                saveAndPublishUnread(all);
            }
            // Refreshing before the server call makes the unread dot vanish at once.
            refresh();
            // Both callbacks are empty, so a failed server call leaves the local read state as it
            // is.
            addSubscription(RetrofitManager.getService()
                    .syncReadMessageV2("uc/messageRead", SessionHelper.getToken(), PRODUCT_ID, String.valueOf(message.id))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponse<Result>>() {
                        @Override
                        protected void onSuccess(BaseResponse<Result> response) {
                        }

                        @Override
                        protected void showMessage(String msg, int code) {
                        }
                    }));
        }
        // Every tap opens the detail, read or not.
        Bundle bundle = new Bundle();
        bundle.putParcelable(MessageDetailFragment.MESSAGE_ITEM_KEY, message);
        openPageWithBundle(MessageDetailActivity.class, bundle);
    }

    private void confirmDelete(final MessageModel message) {
        // Only the confirming button deletes; the other button has no listener.
        DialogManager.getInstance().showCenterDialogWithTwoButtons(getActivity(),
                getString(R.string.message_delete_title), getString(R.string.message_delete_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMessage(message);
                    }
                }, null);
    }

    private void deleteMessage(final MessageModel message) {
        // Server first; nothing local changes unless the call succeeds.
        addSubscription(RetrofitManager.getService()
                .syncDeleteMessageV2("uc/messageDelete", SessionHelper.getToken(), PRODUCT_ID, String.valueOf(message.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Result>>() {
                    @Override
                    protected void onSuccess(BaseResponse<Result> response) {
                        // The tab's list loses the object by equality; the cache loses every entry
                        // with the same id.
                        getMessages().remove(message);
                        List<MessageModel> all = MessageCache.loadMessages();
                        if (all != null) {
                            for (Iterator<MessageModel> it = all.iterator(); it.hasNext(); ) {
                                if (it.next().id == message.id) {
                                    it.remove();
                                }
                            }
                            saveAndPublishUnread(all);
                        }
                        refresh();
                        // Titles are only updated when this tab sits inside a MessageFragment.
                        if (getParentFragment() instanceof MessageFragment) {
                            ((MessageFragment) getParentFragment()).updateTitles();
                        }
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        // On failure the server's message is shown and the message stays in every
                        // list.
                        showToast(msg);
                    }
                }));
    }

    /** Stores the messages and publishes their unread count (status 1) to the badge and EventBus. */
    static void saveAndPublishUnread(List<MessageModel> all) {
        // The list is saved before counting. For statuses [1, 0, 1], the badge is set to 2 and an
        // UnreadCountEvent with count 2 is posted. A null list counts as 0 unread.
        MessageCache.saveMessages(all);
        int unread = 0;
        if (all != null) {
            for (MessageModel m : all) {
                if (m.status == 1) {
                    unread++;
                }
            }
        }
        AppUtils.setBadgeCount(unread);
        UnreadCountEvent event = new UnreadCountEvent();
        event.count = unread;
        EventBus.getDefault().post(event);
    }

    /** creatTime in seconds as date and time; a text that is no number is shown as it is. */
    static String formatTime(String creatTime) {
        try {
            // Seconds are multiplied by 1000 to give the milliseconds Date expects, so
            // "1500000000" becomes 1500000000000 ms. Surrounding spaces are trimmed first.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(creatTime.trim()) * 1000));
        } catch (RuntimeException e) {
            // The catch covers both a non-numeric text (NumberFormatException) and null
            // (NullPointerException from trim); null gives "", anything else is returned
            // unchanged.
            return creatTime == null ? "" : creatTime;
        }
    }

    private class MessageAdapter extends SuperAdapter<MessageModel> {
        MessageAdapter(Context context, List<MessageModel> messages) {
            super(context, messages, R.layout.item_message_list);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final MessageModel message) {
            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
            holder.getView(R.id.item_message_unread).setVisibility(message.status == 1 ? View.VISIBLE : View.INVISIBLE);
            TextView content = holder.getView(R.id.item_message_content);
            // HTML content is reduced to plain text and trimmed for the one-line preview; null
            // content shows as empty.
            content.setText(message.content == null ? "" : Html.fromHtml(message.content).toString().trim());
            TextView time = holder.getView(R.id.item_message_time);
            time.setText(formatTime(message.creatTime));
            View root = holder.getView(R.id.item_message_root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessage(message);
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(message);
                    // Returning true consumes the long press, so the tap handler does not also
                    // open the message.
                    return true;
                }
            });
        }
    }
}
