/*
 * Declares an operation that can be started and then canceled.
 */
package app.callback;

/**
 * Cancelable, 可以取消的操作
 */
public interface Cancelable {
    void onStart();
    void cancel();
}
