/*
 * Shows a three-tab pager of collection or record lists. Each tab is a
 * CollectionAndRecordSubFragment built with the same recordType and its own tab code. recordType
 * comes from the arguments set by newInstance, and if it is still -1 when data is set up, the host
 * activity is finished.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.com.teldadex.voice.R;

import com.flyco.tablayout.SlidingTabLayout;

public class CollectionAndRecordFragment extends BookanVoiceBaseFragment {


    private String titles[] = new String[]{"期刊", "图书", "专辑"};

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private int recordType = -1;

    public static CollectionAndRecordFragment newInstance(int recordType) {
        CollectionAndRecordFragment fragment = new CollectionAndRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("recordType", recordType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        tabLayout = findView(R.id.stl_tabs);
        viewPager = findView(R.id.vp_res);
    }

    @Override
    public void initData() {
        // recordType is still -1 when -1 was passed in, or when parseArguments never ran.
        if (recordType == -1) {
            getActivity().finish();
        }
    }

    @Override
    public void initAdapters() {
        CollectionAndRecordPagerAdapter adapter = new CollectionAndRecordPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void parseArguments(Bundle bundle) {
        recordType = bundle.getInt("recordType");
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_collection_and_record;
    }

    private class CollectionAndRecordPagerAdapter extends FragmentPagerAdapter {

        public CollectionAndRecordPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Skips the call to super, so pages that scroll off are not detached and each tab's
         * fragment stays in place.
         */
        @Override
        public void destroyItem(ViewGroup container, final int position, final Object object) {
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Tabs map to codes 9, 10 and 99 in title order. The -1 fallback cannot be reached
            // while getCount returns three.
            int tabType = -1;
            switch (position) {
                case 0:
                    tabType = 9;
                    break;
                case 1:
                    tabType = 10;
                    break;
                case 2:
                    tabType = 99;
                    break;
                default:
                    break;
            }
            return CollectionAndRecordSubFragment.newInstance(recordType, tabType);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
