/*
 * Stateless singleton that always reports unsubscribed and whose unsubscribe does nothing.
 */
package app.subscriptions;

import rx.Subscription;

public enum EmptySubscription implements Subscription {
    INSTANCE;

    @Override
    public void unsubscribe() {
    }

    @Override
    public boolean isUnsubscribed() {
        return true;
    }
}
