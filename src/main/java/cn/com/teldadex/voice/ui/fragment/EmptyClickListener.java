/*
 * Forwards each click it receives to the given ProgressFragment's onEmptyClick, passing the
 * clicked view along unchanged.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final ProgressFragment fragment;

    EmptyClickListener(ProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.onEmptyClick(v);
    }
}
