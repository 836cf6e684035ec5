/*
 * Loads the signed-in user's saved playback positions for one resource type from the server and
 * caches each one locally as a millisecond offset. It then fetches the page that holds the last
 * returned record and reports that record's index within the page to a RecordCallback. It can also
 * push a new position back to the server. Both methods act only when SessionHelper.loginType is 1
 * and the mapped type is 5, 8, 9, 10, 97 or 99. Network work runs on the io scheduler and
 * callbacks on the Android main thread. lastRecord carries the chosen record from the flatMap step
 * to the map step.
 */
package cn.com.teldadex.voice.presenter;

import android.util.Log;

import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.BusinessApiService;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.RecordModel;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BasePageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecordPresenter extends RequestPresenter {
    /**
     * Only onError is abstract; the other hooks are empty by default. onNext gets the record's
     * index within the page plus the page itself.
     */
    public static abstract class RecordCallback<T> {
        public void onStart() {
        }

        public abstract void onError(String msg);

        public void onNext(int position, T t) {
        }

        public void onCompleted() {
        }

        public void onDone(){
        }
    }

    /**
     * Last element of the record list from the most recent successful first request, read by the
     * later map step to find the index.
     */
    private RecordModel lastRecord;

    /**
     * audioId goes through SessionHelper.mapSourceType and the mapped value is sent as the type;
     * page is passed twice to readResRecord. infoPage only supplies the page size for the second
     * request, with 20 used when it is null.
     */
    public void loadPosition(final int audioId, final int page, final BasePageInfo<AudioInfo> infoPage, final RecordCallback<BasePageInfo<AudioInfo>> callback) {
        // Logged-out users get an error message at once and no request is made.
        if (SessionHelper.loginType != 1) {
            if (callback != null) callback.onError("\u672a\u767b\u5f55\u72b6\u6001\u65e0\u9605\u8bfb\u8bb0\u5f55");
            return;
        }

        final int id = SessionHelper.mapSourceType(audioId);
        // Any mapped type outside this set ends with an error message before any network call.
        if (id != 5 && id != 10 && id!=8 && id!=9 && id!=97 && id!=99) {
            if (callback != null) callback.onError("\u975e\u9605\u8bfb\u8bb0\u5f55\u7c7b\u578b");
            return;
        }
        final String url = "uc/readPositionRecord2";
        RetrofitManager
                .getService()
                .readResRecord(url, SessionHelper.getToken(), id, page, page)
                .flatMap(new Func1<BaseResponse<List<RecordModel>>, Observable<BaseResponse<BasePageInfo<AudioInfo>>>>() {
                    @Override
                    public Observable<BaseResponse<BasePageInfo<AudioInfo>>> call(BaseResponse<List<RecordModel>> listBaseResponse) {
                        // A failed response, null data or an empty list all become
                        // Observable.error carrying the server msg, which reaches callback.onError
                        // through the subscriber.
                        if (listBaseResponse.isSuccess() && listBaseResponse.data != null && listBaseResponse.data.size() != 0) {
                            //更新播放记录
                            List<RecordModel> list = listBaseResponse.data;
                            for (RecordModel record : list) {
                                // Cache key joins the argument, the page and the record's audio
                                // id, e.g. 5, 1 and "301" give "5_1_301".
                                final String key = audioId+"_"+page+ "_" + record.getAudioId();
                                long position0 = 0;
                                try {
                                    // Duration is read as seconds and floored; if it cannot be
                                    // parsed, the position stays 0.
                                    position0 = (long) Math.floor(Double.parseDouble(record.getDuration()));
                                } catch (Exception e) {
                                }

                                // Stored rewound by 5 seconds, clamped at zero and converted to
                                // ms: "127.8" gives 127, then 122, then 122000; "3" gives max(0,
                                // -2), so 0.
                                SessionHelper.saveLongPref(key, Math.max(0, position0 - 5) * 1000);
                            }

                            // Only the last record in the list is located in the page.
                            lastRecord = list.get(list.size() - 1);

                            BusinessApiService service = RetrofitManager.getService();
                            return service.getVoicePageIndex
                                    ("voice/unit_belong/paginator", lastRecord.getAudioId(), infoPage == null ? 20 : infoPage.getPer_page());
                        }

                        return Observable.error(new Exception(listBaseResponse.msg));
                    }
                })
                .map(new Func1<BaseResponse<BasePageInfo<AudioInfo>>, Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call(BaseResponse<BasePageInfo<AudioInfo>> listBasePageInfoBaseResponse) {
                        Map<String, Object> map = new HashMap<>();
                        // An unsuccessful response or null data leaves the map empty, which onNext
                        // turns into an error.
                        if (listBasePageInfoBaseResponse.isSuccess()) {
                            if (listBasePageInfoBaseResponse.data != null) {
                                List<AudioInfo> audioInfos = listBasePageInfoBaseResponse.data.getList();
                                if (lastRecord != null) {//定位index
                                    for (int i = 0; i < audioInfos.size(); i++) {
                                        // A non-numeric record audio id makes parseInt throw, and
                                        // RxJava delivers that to onError. If no item matches,
                                        // "position" is never put.
                                        if (Integer.parseInt(lastRecord.getAudioId()) == audioInfos.get(i).getId()) {
                                            map.put("position", i);
                                            break;
                                        }
                                    }
                                }

                                map.put("info", listBasePageInfoBaseResponse.data);
                            }
                        }


                        return map;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Map<String, Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) callback.onError(e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onNext(Map<String, Object> map) {
                        if (callback != null) {
                            // The same error message is used both for an empty map and for a
                            // missing page.
                            if (map.isEmpty()) {
                                callback.onError("\u6ca1\u6709\u9605\u8bfb\u8bb0\u5f55");
                            } else {
                                // When "position" is absent, get returns null and unboxing throws;
                                // the catch leaves 0, so an unmatched record falls back to the
                                // first item.
                                int position = 0;
                                try {
                                    position = (Integer) map.get("position");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                BasePageInfo<AudioInfo> info = null;
                                try {
                                    info = (BasePageInfo<AudioInfo>) map.get("info");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (info == null) {
                                    callback.onError("\u6ca1\u6709\u9605\u8bfb\u8bb0\u5f55");
                                } else {
                                    callback.onNext(position, info);
                                }

                            }


                        }

                    }
                });
    }

    /**
     * Uses the same login and type rules as loadPosition but returns silently. resId is sent
     * twice, and the result is only logged, so callers learn nothing of failure.
     */
    public void saveRecordPosition(int resType, final int resId, int fileId, long progress) {
        if (SessionHelper.loginType != 1) return;

        final int type = SessionHelper.mapSourceType(resType);
        if (type != 5 && type != 10 && type!=8 && type!=9 && type!=97 && type!=99) return;
        final String url = "uc/updatePositionRecord2";
        RetrofitManager
                .getService()
                .updateResRecord(url, SessionHelper.getToken(), SessionHelper.getInstanceId(), 12, 4, type, resId, resId, fileId, progress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Object>>() {
                    @Override
                    protected void showMessage(String msg, int code) {
                        Log.e("TAG", msg);
                    }

                    @Override
                    protected void onSuccess(BaseResponse<Object> objectBaseResponse) {
                        Log.e("TAG", "recordUpdate success");
                    }
                });
    }


}
