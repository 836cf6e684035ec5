/*
 * Inflates the voice-search layout and hands its IatButton's listener to the host activity, which
 * must be an IatSearchActivity or the cast in initAdapters throws.
 */
package cn.com.teldadex.voice.ui.fragment;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.ui.activity.IatSearchActivity;
import cn.com.teldadex.voice.widget.IatButton;

public class IatSearchFragment extends BookanVoiceBaseFragment {

    public IatButton iatButton;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search_iat;
    }

    @Override
    public void initViews() {
        iatButton = (IatButton) findView(R.id.btn_iat_search);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAdapters() {

        iatButton.setListener((IatSearchActivity) getActivity());
    }
}
