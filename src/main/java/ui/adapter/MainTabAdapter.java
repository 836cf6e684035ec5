/*
 * Supplies the main screen's fragments to a pager and builds the custom views for its bottom tabs.
 * Fragments, titles and icons are parallel arrays indexed by tab position, and the tab count is
 * taken from the fragments array. createTabView inflates one tab, sizes it to a third of the
 * screen width and marks it selected or not. It also attaches the shared badge to the last tab's
 * update icon.
 */
package ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.manager.AppUtils;
import cn.com.teldadex.voice.widget.MyBadgeView;

public class MainTabAdapter extends FragmentPagerAdapter {
    private Context context;
    private Fragment[] fragments;//每个Fragment对应一个Tab
    private String[] titles;
    private int[] icons;
    /**
     * A single badge is shared by all tabs. It is built from AppUtils.context rather than from the
     * context passed to the constructor.
     */
    public MyBadgeView badge = new MyBadgeView(AppUtils.context);

    public MainTabAdapter(FragmentManager fm, Context context, Fragment[] fragments, String[] titles, int[] icons) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches a page view to its fragment by identity, so a fragment whose view has not been
        // created yet matches nothing.
        return view == ((Fragment) o).getView();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    public View createTabView(int position, boolean isSelect) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_home_bottom, null);
        // The width is always a third of the screen, whatever the tab count; for example, a screen
        // 1080 px wide gives each tab 360 px.
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = (ImageView) view.findViewById(R.id.item_home_imageview);
        TextView textView = (TextView) view.findViewById(R.id.item_home_textview);
        imageView.setImageResource(icons[position]);
        textView.setText(titles[position]);

        if (isSelect) {
            imageView.setSelected(true);
            textView.setSelected(true);
        } else {
            imageView.setSelected(false);
            textView.setSelected(false);
        }

        final ImageView update = (ImageView) view.findViewById(R.id.item_home_update);
        // 最后一个Tab显示角标
        if (position == fragments.length - 1) {
            badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            badge.setTargetView(update);
            update.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
