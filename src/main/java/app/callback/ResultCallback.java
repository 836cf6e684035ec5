/*
 * Adds one result notification, carrying no value, to a cancelable operation.
 */
package app.callback;

public interface ResultCallback extends Cancelable {
    void onResult();
}
