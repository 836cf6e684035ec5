/*
 * Shows two child pages in a ViewPager under a segmented tab bar: a latest-articles list and an
 * all-issues list, both built from the library model passed in through the arguments. The model
 * must be read by parseArguments before initData builds the children, and initViews must run
 * before initAdapters wires the adapter and listeners. Tab taps move the pager and log an
 * analytics event, and pager swipes move the tab back. Visibility callbacks go to whichever child
 * page is current.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.model.instance.LibraryModelV2;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ClickTabRemark;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class BookanVoiceMagazineNativeFragment extends BookanVoiceBaseFragment {


    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * The array order fixes the page order: index 0 is latestFragment and index 1 is allFragment.
     * getCount uses its length, and the analytics event uses its entries as category names.
     */
    private static String[] tabTitles = {"最新文章", "所有期刊"};

    /**
     * Stays null if the arguments lack the key, which is why onTabSelect checks it before copying
     * type and name.
     */
    private LibraryModelV2 libModel;

    private MagazinePagerAdapter pagerAdapter;

    /**
     * Created in initData, then swapped in instantiateItem for the instance the FragmentManager
     * actually attached. This keeps the forwarded visibility calls aimed at the live page.
     */
    private BookanVoiceMagazineLatestNativeFragment latestFragment;
    private BookanVoiceMagazineAllNativeFragment allFragment;


    /**
     * The model goes into the arguments under "type_libModel", the key parseArguments reads.
     * Fragment arguments are restored with the fragment, so the model outlives recreation.
     */
    public static BookanVoiceMagazineNativeFragment newInstance(LibraryModelV2 libraryModel) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("type_libModel", libraryModel);
        BookanVoiceMagazineNativeFragment fragment = new BookanVoiceMagazineNativeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        tabLayout = (SegmentTabLayout) findView(R.id.magazine_tabs);
        viewPager = (ViewPager) findView(R.id.vp_magazine);
    }

    @Override
    public void initData() {
        // getItem hands out these fields, so they must exist before the pager first asks for a
        // page.
        latestFragment = BookanVoiceMagazineLatestNativeFragment.newInstance(libModel);
        allFragment = BookanVoiceMagazineAllNativeFragment.newInstance(libModel);
    }

    @Override
    public void onFirstHidden() {
        super.onFirstHidden();
        // viewPager is null before initViews. Only the current page is told; the other page gets
        // no call.
        if (null != viewPager) {
            if (viewPager.getCurrentItem() == 0) {
                latestFragment.onFirstHidden();
            } else if (viewPager.getCurrentItem() == 1) {
                allFragment.onFirstHidden();
            }
        }
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        if (null != viewPager) {
            if (viewPager.getCurrentItem() == 0) {
                latestFragment.onFirstVisible();
            } else if (viewPager.getCurrentItem() == 1) {
                allFragment.onFirstVisible();
            }
        }
    }


    @Override
    public void onUserInvisible() {
        // Only page 0 is forwarded user-visibility changes; the all-issues page receives none from
        // here.
        super.onUserInvisible();
        if (null != viewPager) {
            if (viewPager.getCurrentItem() == 0) {
                latestFragment.onUserInvisible();
            }
        }
        Log.e("TAGReal", "BookanVoiceMagazineNativeFragment onRealHide");
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        if (null != viewPager) {
            if (viewPager.getCurrentItem() == 0) {
                latestFragment.onUserVisible();
            }
        }
        Log.e("TAGReal", "BookanVoiceMagazineNativeFragment onRealVisible");
    }

    @Override
    public void initAdapters() {
        // The child fragment manager nests the pages under this fragment's lifecycle.
        pagerAdapter = new MagazinePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);

                // Logged with event code 6001 and one category entry: level 1, cate 0, and the
                // tapped tab's title as its name.
                ClickTabRemark clickTabRemark = new ClickTabRemark();
                if (null != libModel) {
                    clickTabRemark.setLibraryType(libModel.getType());
                    clickTabRemark.setLibraryName(libModel.getName());
                }
                ArrayList<ClickTabRemark.CateInfo> cateList = new ArrayList<>();
                ClickTabRemark.CateInfo cateInfo = new ClickTabRemark.CateInfo();
                cateInfo.setLevel(1).setCate(0).setName(tabTitles[position]);
                cateList.add(cateInfo);
                clickTabRemark.setCateList(cateList);
                AliLogV5.getInstance().logClickTab(6001, clickTabRemark);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes rather than taps.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on the latest page, index 0.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void parseArguments(Bundle bundle) {
        libModel = bundle.getParcelable("type_libModel");
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    private class MagazinePagerAdapter extends FragmentPagerAdapter {
        MagazinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return latestFragment;
                case 1:
                    return allFragment;
            }
            // Only reached for a position above 1, which getCount excludes while tabTitles has two
            // entries.
            return new Fragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, such as one restored
            // after recreation, rather than the one from getItem.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof BookanVoiceMagazineLatestNativeFragment) {
                latestFragment = (BookanVoiceMagazineLatestNativeFragment) item;
            } else if (position == 1 && item instanceof BookanVoiceMagazineAllNativeFragment) {
                allFragment = (BookanVoiceMagazineAllNativeFragment) item;
            }
            return item;
        }

        /**
         * A no-op, so neither page is detached when swiped away and both children stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_magazine_native;
    }
}
