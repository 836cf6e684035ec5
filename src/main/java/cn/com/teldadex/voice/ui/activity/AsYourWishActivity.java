/*
 * Toolbar screen that gives ToolbarCommonActivity its title string and an AsYourWishFragment to
 * host. It also listens for PlayStateEvent on the main thread and shows or hides the toolbar's
 * menu item to match.
 */
package cn.com.teldadex.voice.ui.activity;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.event.PlayStateEvent;
import cn.com.teldadex.voice.ui.fragment.AsYourWishFragment;
import cn.com.teldadex.voice.ui.fragment.BookanVoiceBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AsYourWishActivity extends ToolbarCommonActivity {
    @Override
    public String getToolbarTitle() {
        return getResources().getString(R.string.app_as_your_wish);
    }

    @Override
    public BookanVoiceBaseFragment createFragment() {
        return new AsYourWishFragment();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PlayStateEvent event) {
        // menuItem can be null before the menu exists, and an event that arrives then changes
        // nothing.
        if (menuItem != null) {
            menuItem.setVisible(true);
            // A state of 1 hides the item and any other value shows it, so the final visibility is
            // set by this branch alone.
            if(event.state == 1){
                menuItem.setVisible(false);
            }else {
                menuItem.setVisible(true);

            }
        }
    }
}
