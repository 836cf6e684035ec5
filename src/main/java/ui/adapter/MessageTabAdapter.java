/*
 * Pages a list of message fragments whose titles have each "n" replaced by that fragment's current
 * message count. Position 0 must be a MessageNoticeFragment and position 1 a
 * MessageRecommendFragment, because their lists are read through casts. Any other position gets an
 * empty title.
 */
package ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.com.teldadex.voice.ui.fragment.MessageNoticeFragment;
import cn.com.teldadex.voice.ui.fragment.MessageRecommendFragment;

import java.util.List;

public class MessageTabAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;

    public MessageTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every "n" in the title is replaced. For example, "notice(n)" with 3 notices becomes
        // "notice(3)", and the count is read fresh each time the title is requested.
        if (position == 0)
            return titles.get(position).replace("n", ((MessageNoticeFragment) fragments.get(position)).noticeMessages.size() + "");
        else if (position == 1)
            return titles.get(position).replace("n", ((MessageRecommendFragment) fragments.get(position)).recommendMessages.size() + "");
        else
            return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
