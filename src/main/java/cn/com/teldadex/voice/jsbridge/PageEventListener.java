/*
 * Lifecycle callbacks a page receives on start, stop, resume and pause.
 */
package cn.com.teldadex.voice.jsbridge;

public interface PageEventListener {

    void onStart();

    void onStop();

    void onResume();

    void onPause();
}
