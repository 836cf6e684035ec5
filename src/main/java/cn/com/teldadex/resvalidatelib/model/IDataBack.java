/*
 * Receives one load's outcome, either onBack with parsed data or error with a message, each called
 * on the main thread.
 */
package cn.com.teldadex.resvalidatelib.model;

public interface IDataBack<T> {

    void onBack(T data);

    void error(String msg);
}
