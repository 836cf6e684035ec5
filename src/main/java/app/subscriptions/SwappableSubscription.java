package app.subscriptions;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Holds one subscription, possibly null; EmptySubscription.INSTANCE in the slot means
 * unsubscribed. Once it is there, no method here replaces it, so any later subscription passed in
 * is unsubscribed instead.
 */
public final class SwappableSubscription extends AtomicReference<Subscription> implements Subscription
{
    private static final long serialVersionUID = 995205034283130269L;

    public SwappableSubscription() {
    }

    public SwappableSubscription(Subscription s) {
        lazySet(s);
    }

    /**
     * Returns the current subscription.
     * @return the current subscription, or a substitute once this has been unsubscribed
     */
    public Subscription getSubscription() {
        Subscription s = super.get();
        // The internal marker is never handed out; callers get Subscriptions.unsubscribed() in its place.
        if (s == EmptySubscription.INSTANCE) {
            return Subscriptions.unsubscribed();
        }
        return s;
    }

    /**
     * Atomically sets the next subscription only if this hasn't been unsubscribed;
     * the previous one is not unsubscribed.
     * @param next the next subscription to set
     * @return the success indicator, true if succeeded
     */
    public boolean replaceIfOpen(Subscription next) {
        // Retries when another thread changed the slot between get() and compareAndSet.
        for (;;) {
            Subscription current = get();
            if (current == EmptySubscription.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            if (compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Tries once to set the next subscription without unsubscribing the previous one.
     * @param next the next subscription to set
     * @return false if this has been unsubscribed (the next one is then unsubscribed),
     * true otherwise, even if a concurrent change kept the next one from being set
     */
    public boolean trySet(Subscription next) {
        Subscription current = get();
        if (current == EmptySubscription.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }
            return false;
        }
        if (compareAndSet(current, next)) {
            return true;
        }

        if (get() == EmptySubscription.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }
            return false;
        }
        return true;
    }

    /**
     * Atomically sets the next subscription and unsubscribes the previous one.
     * @param next the new subscription
     * @return true if succeeded, false if the serial subscription has
     * been unsubscribed
     */
    public boolean replaceAndUnsubscribe(Subscription next) {
        for (;;) {
            Subscription current = get();
            if (current == EmptySubscription.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            if (compareAndSet(current, next)) {
                // Only the thread whose swap removed current unsubscribes it, so each replaced
                // subscription is unsubscribed once.
                if (current != null) {
                    current.unsubscribe();
                }
                return true;
            }
        }
    }

    /**
     * Tries once to set the given subscription. If this has been unsubscribed or a
     * concurrent change wins, the given subscription is unsubscribed.
     * @param first the subscription to set
     * @return true if it was set or if this was unsubscribed during a lost race,
     * false otherwise
     */
    public boolean setOnce(Subscription first) {
        Subscription current = get();
        if (current == EmptySubscription.INSTANCE) {
            if (first != null) {
                first.unsubscribe();
            }
            return false;
        }
        if (compareAndSet(current, first)) {
            return true;
        }
        current = get();
        if (first != null) {
            first.unsubscribe();
        }
        return current == EmptySubscription.INSTANCE;
    }

    @Override
    public boolean isUnsubscribed() {
        return get() == EmptySubscription.INSTANCE;
    }

    @Override
    public void unsubscribe() {
        Subscription current = get();
        if (current != EmptySubscription.INSTANCE) {
            // getAndSet lets exactly one caller take the held subscription; null means nothing was
            // held, and a racing unsubscribe may already have stored the marker.
            current = getAndSet(EmptySubscription.INSTANCE);
            if (current != null && current != EmptySubscription.INSTANCE) {
                current.unsubscribe();
            }
        }
    }
}
