/*
 * Drives the voice icon on the toolbar of the shared screens. show makes the item visible, wires
 * its click to open the player page, and syncs the animation with the player's current state.
 * onPlayStateChanged then starts or stops the animation as playback events arrive. Callers pass
 * the menuItem that their onCreateOptionsMenu has just assigned.
 */
package cn.com.teldadex.voice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import cn.com.teldadex.voice.manager.VoiceMenuAnimator;
import cn.com.teldadex.voice.player.BookanVoicePlayer;

/**
 * 工具栏上的播放图标：点击打开播放页；播放时图标动起来，暂停后停下
 * （CollectionChangedEvent.type：1 开始播放，2 暂停或出错）
 */
final class PlayMenuHelper {

    /**
     * The player page is started by class name through setClassName, so a rename of that class is
     * not caught at compile time.
     */
    private static final String PLAYER_ACTIVITY = "cn.com.teldadex.voice.ui.activity.VoicePlayerActivity";

    private PlayMenuHelper() {
    }

    static void show(final Activity activity, MenuItem item) {
        if (item == null) {
            return;
        }
        item.setVisible(true);
        VoiceMenuAnimator.getInstance().showVoiceAnimation(activity, item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent().setClassName(activity, PLAYER_ACTIVITY));
            }
        });
        // Maps the current state onto the event codes: a playing player gives 1 and starts the
        // animation, and any other state gives 2 and stops it.
        onPlayStateChanged(item, BookanVoicePlayer.getInstance().isPlayingState() ? 1 : 2);
    }

    static void onPlayStateChanged(MenuItem item, int type) {
        // A null item or one without an action view is ignored. Any type other than 1, including
        // unknown codes, stops the animation.
        if (item == null || item.getActionView() == null) {
            return;
        }
        if (type == 1) {
            VoiceMenuAnimator.getInstance().startAnimation(item);
        } else {
            VoiceMenuAnimator.getInstance().stopAnimation(item);
        }
    }
}
