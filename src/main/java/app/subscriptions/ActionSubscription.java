/*
 * Wraps a Cancellable so that unsubscribing runs it at most once, clearing the reference
 * atomically. A null reference means unsubscribed, so constructing with null yields a subscription
 * that is already unsubscribed. Errors from cancel are rethrown if fatal and otherwise passed to
 * RxJavaHooks.onError.
 */
package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.functions.Cancellable;

public final class ActionSubscription extends AtomicReference<Cancellable> implements Subscription
{
    private static final long serialVersionUID = 5718521705281392066L;

    public ActionSubscription(Cancellable action) {
        super(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return get() == null;
    }

    @Override
    public void unsubscribe() {
        if (get() != null) {
            // getAndSet lets only one of several racing callers receive the action.
            Cancellable action = getAndSet(null);
            if (action != null) {
                try {
                     action.cancel();
                } catch (Exception ex) {
                     rx.exceptions.Exceptions.throwIfFatal(ex);
                     rx.plugins.RxJavaHooks.onError(ex);
                }
            }
        }
    }

}
