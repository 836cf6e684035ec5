/*
 * Bridges RecordPresenter's result back into the fragment. Both onError and onNext pass the page
 * from the original response to onPageLoaded, so the list is shown whether or not the presenter
 * succeeds, and the data argument of onNext goes unused.
 */
package cn.com.teldadex.voice.ui.fragment;

import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.presenter.RecordPresenter;

class PresenterLoadCallback extends RecordPresenter.RecordCallback<BasePageInfo<AudioInfo>>
{
    final ReadingActivitiesLoadCallback callback;
    final BaseResponse response;
    PresenterLoadCallback(ReadingActivitiesLoadCallback callback, BaseResponse response)
    {
        this.callback = callback;
        // This response is the one whose page gets shown; the presenter received its data for
        // loadPosition.
        this.response = response;
    }

    @Override
    public void onError(String error)
    {
        callback.fragment.onPageLoaded(callback.append, (BasePageInfo<AudioInfo>) response.data);
    }

    @Override
    public void onNext(int code, BasePageInfo<AudioInfo> data)
    {
        callback.fragment.onPageLoaded(callback.append, (BasePageInfo<AudioInfo>) response.data);
    }
}
