/*
 * Receives the result of loadData as an Rx subscriber. On failure it shows the message and the
 * error view, undoes a load-more page increment, and closes the refresh or load-more animation. On
 * success with collection info present, the page first goes through RecordPresenter.loadPosition,
 * and PresenterLoadCallback then delivers it. Otherwise the page goes straight to onPageLoaded.
 */
package cn.com.teldadex.voice.ui.fragment;

import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;
import cn.com.teldadex.voice.presenter.RecordPresenter;

class ReadingActivitiesLoadCallback extends BaseSubscriber<BaseResponse<BasePageInfo<AudioInfo>>>
{
    final boolean append;
    final BookanVoiceReadingActivitiesFragment fragment;

    ReadingActivitiesLoadCallback(BookanVoiceReadingActivitiesFragment fragment, boolean append)
    {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    protected void showMessage(String message, int code)
    {
        fragment.showToast(message);
        fragment.showErrorView(true);
        if (append)
        {
            // Load-more increments currentPage before requesting, so the failed page is requested
            // again on the next load-more.
            fragment.currentPage--;
        }
        if (fragment.refreshLayout != null)
        {
            if (append)
            {
                fragment.refreshLayout.finishLoadMore(2000);
            } else
            {
                fragment.refreshLayout.finishRefresh(2000);
            }
        }
    }

    @Override
    protected void onSuccess(BaseResponse<BasePageInfo<AudioInfo>> response)
    {
        // collectionInfo is set in the flatMap before the units request, so it is normally present
        // here.
        if (fragment.collectionInfo != null)
        {
            new RecordPresenter().loadPosition(fragment.collectionInfo.getAlbum_type(), fragment.collectionInfo.getId(), response.data,new PresenterLoadCallback(this,response));
        } else
        {
            fragment.onPageLoaded(append, response.data);
        }
    }


}
