/*
 * Collects Rx subscriptions added by subclasses into one CompositeSubscription and cancels them
 * all when the fragment is destroyed.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.support.v4.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment基类：加入的Rx订阅在Fragment销毁时一起取消
 */
public abstract class BaseFragment extends Fragment {

    private CompositeSubscription subscriptions;

    public void addSubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        // A composite that is already unsubscribed would unsubscribe anything added to it at once,
        // so a fresh one is created in that case.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            // Nulled so that an addSubscription after destruction starts a new composite.
            subscriptions = null;
        }
        super.onDestroy();
    }
}
