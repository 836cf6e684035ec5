/*
 * Provides a base fragment whose shell layout holds content, progress and empty children under one
 * root, with only one of them visible at a time. onCreateView inflates the shell and caches the
 * empty container. onActivityCreated then inflates the subclass layout into the content area and
 * shows it, so getLayoutResId must return a non-zero layout. showContent, showProgress and the
 * empty-view methods all switch by id through showChildById, which looks up the root lazily.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.teldadex.voice.R;

/**
 * 在内容、进度条和空布局之间切换显示的基础Fragment
 */

public abstract class ProgressFragment extends BaseFragment {

    /**
     * 从这个View形式来看，这里将progressBar和frg_content放在了同一处，主要是为了去切换加载状态
     */
    private View fragmentView;
    /**
     * 用于加载数据为空的布局
     */
    private ViewGroup emptyView;
    /**
     * 用于显示加载状态
     */
    private ViewGroup rootView;


    /**
     * The content is added to frag_content and then shown, so content is the visible state right
     * after creation.
     */
    private void addContentView(View view) {
        ViewGroup frameLayout = (ViewGroup) fragmentView.findViewById(R.id.frag_content);
        frameLayout.addView(view);

        showContent();
    }

    private ViewGroup findRootView() {
        // The root is looked up from getView once and cached; before the view exists this returns
        // null without caching, and onCreateView resets it so a recreated view is looked up again.
        if (rootView == null) {
            if (getView() == null) {
                return null;
            }
            rootView = (ViewGroup) getView().findViewById(R.id.mrootView);
        }
        return rootView;
    }

    /**
     * 通过Id来设置子View的可见性
     */
    private void showChildById(int id) {
        ViewGroup viewGroup = findRootView();
        if (viewGroup == null) {
            return;
        }

        // Only the direct child with the matching id stays visible; showProgress, for example,
        // makes pbar VISIBLE and frag_content and ll_empty GONE.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getId() == id) {
                viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                viewGroup.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public abstract int getLayoutResId();

    public void parseArguments(Bundle mBundle) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        inflateLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            parseArguments(bundle);
        }
        fragmentView = inflater.inflate(R.layout.fragment_progress_layout, container,
                false);
        emptyView = (ViewGroup) fragmentView.findViewById(R.id.ll_empty);
        rootView = null;
        return fragmentView;
    }

    public void inflateLayout() {
        // A subclass that returns 0 fails here with a RuntimeException instead of showing an empty
        // screen.
        int contentResId = getLayoutResId();
        if (contentResId == 0)
            throw new RuntimeException("please set layoutId...");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With attachToRoot true, inflate returns the throwaway FrameLayout itself, so that
        // wrapper, holding the subclass layout, is what goes into frag_content.
        View contentView = inflater.inflate(contentResId, new FrameLayout(getActivity()), true);
        addContentView(contentView);

    }

    /**
     * 显示自定义布局
     */
    public void showEmptyLayout(int id) {
        if (emptyView == null)
            emptyView = (ViewGroup) fragmentView.findViewById(R.id.ll_empty);

        emptyView.setVisibility(View.VISIBLE);
        // Earlier empty content is removed first so only the new layout is shown.
        emptyView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(id, null);
        // The inflated layout must contain view_custom_empty, because the result is used with no
        // null check; its clicks go to onEmptyClick.
        View v = contentView.findViewById(R.id.view_custom_empty);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick(v);
            }
        });
        emptyView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showChildById(R.id.ll_empty);
    }

    public void showEmptyView(View custom) {
        if (emptyView == null)
            emptyView = (ViewGroup) fragmentView.findViewById(R.id.ll_empty);

        emptyView.setVisibility(View.VISIBLE);
        emptyView.removeAllViews();
        View v = custom.findViewById(R.id.view_custom_empty);
        // A listener the caller already set is kept; onEmptyClick is attached only when none
        // exists.
        if (!v.hasOnClickListeners()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEmptyClick(v);
                }
            });
        }

        emptyView.addView(custom, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        showChildById(R.id.ll_empty);
    }

    public void onEmptyClick(View v) {

    }

    /**
     * 显示内容布局
     */
    public void showContent() {
        showChildById(R.id.frag_content);
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        showChildById(R.id.pbar);
    }

    public void hideProgress() {
        // This only hides the progress bar and shows nothing else, so after showProgress no child
        // stays visible until showContent or an empty view is called.
        this.fragmentView.findViewById(R.id.pbar).setVisibility(View.GONE);
    }

}
