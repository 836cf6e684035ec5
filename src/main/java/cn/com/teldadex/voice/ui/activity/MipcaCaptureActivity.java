/*
 * Runs a scan loop one frame at a time. Once the permission is held and the surface exists,
 * startCamera asks for a single preview frame, which is decoded on a background HandlerThread. If
 * decoding fails, the UI thread requests the next frame; if it succeeds, onDecoded stops the
 * camera and chains a scan lookup and then an album lookup before opening a detail page. The
 * handled, surfaceReady and camera fields are shared by the surface callbacks, the lifecycle
 * methods and the decode results, and every exit ends in finish.
 */
package cn.com.teldadex.voice.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.aliyun.v5.AliLogV5;
import com.aliyun.v5.model.remark.ScanRemark;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.ApiUrls;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.manager.SessionHelper;
import cn.com.teldadex.voice.model.IssueInfo;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.model.v2.AudioInfo;
import cn.com.teldadex.voice.model.v2.BaseExtraInfo;
import cn.com.teldadex.voice.model.v2.CollectionInfo;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 扫一扫：相机预览帧用 ZXing 解码二维码，二维码内容作为 qrcodeId 请求 scan/analyze，
 * 找到的期所属专辑（voice/resource_to_album）按专辑类型打开详情页；
 * 失败时以结果码 11 返回，extra "msg" 是原因（首页弹框显示）。
 */
public class MipcaCaptureActivity extends BookanVoiceBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** 失败时的结果码，extra "msg" 是原因 */
    public static final int RESULT_SCAN_FAILED = 11;
    private static final int REQUEST_CAMERA = 17;

    private SurfaceView surfaceView;
    private View progressView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera is started only while it holds,
     * because setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;
    /** 已得到一个结果（正在请求或已结束），之后的预览帧不再解码 */
    private boolean handled;

    /**
     * Recreated on every onResume and quit in onPause; decodeHandler is null while the page is
     * paused, which onPreviewFrame checks before posting.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * decode calls this only from the decode thread, and the reader is reset after every attempt,
     * whether it succeeds or not.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        surfaceView = findView(R.id.sv_capture_preview);
        progressView = findView(R.id.pb_capture);
        findView(R.id.iv_capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView.getHolder().addCallback(this);
        // Limiting formats to QR_CODE keeps other barcode readers from running on each frame, and
        // UTF-8 decides how the payload bytes become text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    public void initData() {
        // When the permission is already held nothing happens here; the camera then starts from
        // onResume or surfaceCreated.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults, as on an interrupted request, counts as a denial and ends the
            // page with the right_scan_tip reason.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                fail(getString(R.string.right_scan_tip));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new thread is made on each resume because onPause quits the previous one, and a quit
        // HandlerThread cannot be restarted.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        startCamera();
    }

    @Override
    protected void onPause() {
        // The camera is released before the decode thread quits, so no further frame is posted to
        // a handler that is shutting down.
        stopCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onPause();
    }

    private void startCamera() {
        // startCamera is called from onResume, surfaceCreated and the permission result. Because
        // of these guards, whichever of those comes last is the call that actually opens the
        // camera.
        if (camera != null || !surfaceReady || handled || !hasCameraPermission()) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null on a device without one,
            // and that case is reported as no camera.
            camera = Camera.open();
            if (camera == null) {
                fail(getString(R.string.scan_no_camera));
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // A one-shot callback delivers exactly one frame; the loop continues only when
            // decoding that frame finds nothing and the callback is armed again.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            stopCamera();
            fail(getString(R.string.scan_no_camera));
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera must be released here because the surface it draws to is going away; the next
        // surfaceCreated reopens it.
        surfaceReady = false;
        stopCamera();
    }

    /** 一帧预览（NV21）：到解码线程上解码，没有二维码时再要下一帧 */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera cam) {
        if (handled || decodeHandler == null || data == null) {
            return;
        }
        // Read here, before posting, so the decode thread never touches the camera, which the UI
        // thread may release at any time.
        final Camera.Size size = cam.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoded text is acted on even if the camera was released meanwhile.
                        // Otherwise the next frame is requested only while a camera exists and no
                        // result is taken, so a paused page stops the loop until startCamera arms
                        // it again.
                        if (text != null) {
                            onDecoded(text);
                        } else if (camera != null && !handled) {
                            camera.setOneShotPreviewCallback(MipcaCaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The whole frame is used as the crop. NV21 begins with a width-by-height luminance
            // plane, which is all this source reads; for a 1280x720 preview that is the first
            // 921600 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // decodeWithState throws when no code is found, and the catch turns that into null,
            // which signals that another frame should be requested.
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 识别出二维码内容：请求 scan/analyze，打开它指向的期；服务端不认识时，网址二维码在网页中打开，其余以结果码11返回
     */
    void onDecoded(final String qrcodeId) {
        // Stops a second decoded frame that arrives before the first is handled. handled then
        // stays true for the rest of the page's life, which also keeps startCamera from reopening
        // the camera.
        if (handled) {
            return;
        }
        handled = true;
        stopCamera();
        progressView.setVisibility(View.VISIBLE);
        addSubscription(RetrofitManager.getService().getScanResult("scan/analyze", qrcodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<IssueInfo>>>() {
                    @Override
                    protected void onSuccess(BaseResponse<List<IssueInfo>> response) {
                        if (response.data == null || response.data.isEmpty()) {
                            // An empty list is routed through showMessage too, so every failure
                            // path ends in fail with RESULT_SCAN_FAILED.
                            showMessage(getString(R.string.scan_failed), 1);
                            return;
                        }
                        // Only the first issue is opened, and the scan time is recorded before the
                        // album lookup, so it is stored even if that lookup fails.
                        SessionHelper.recordQrTime(qrcodeId);
                        openIssue(response.data.get(0));
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        // A blank server message is replaced by scan_failed, so the caller always
                        // gets a non-empty reason.
                        fail(TextUtils.isEmpty(msg) ? getString(R.string.scan_failed) : msg);
                    }
                }));
    }

    /** 期所属的专辑决定打开哪个详情页 */
    private void openIssue(final IssueInfo issue) {
        addSubscription(RetrofitManager.getService()
                .getAlbumByResource(ApiUrls.resourceToAlbumPath, issue.getResourceId(), issue.getIssueId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CollectionInfo>>() {
                    @Override
                    protected void onSuccess(BaseResponse<CollectionInfo> response) {
                        CollectionInfo album = response.data;
                        if (album == null) {
                            showMessage(getString(R.string.scan_failed), 1);
                            return;
                        }
                        AudioInfo audioInfo = new AudioInfo();
                        BaseExtraInfo extra = album.getExtra() == null ? new BaseExtraInfo() : album.getExtra();
                        extra.setAlbum_id(album.getId());
                        extra.setCover(album.getCover());
                        // Type 1 stores the album name as issue_name and every other type stores
                        // it as resource_name; the same type also picks the detail page below.
                        if (album.getAlbum_type() == 1) {
                            extra.setIssue_name(album.getName());
                        } else {
                            extra.setResource_name(album.getName());
                        }
                        audioInfo.setTitle(album.getName());
                        audioInfo.setAlbum_type(album.getAlbum_type());
                        audioInfo.setRefer(album.getRefer());
                        audioInfo.setExtra(extra);

                        AliLogV5.getInstance().logScanQR(0, issue.getResourceId(), issue.getIssueId(), 0,
                                new ScanRemark(SessionHelper.getInstanceId(), issue.getResourceType(), issue.getResourceId(),
                                        issue.getIssueId(), 0, 0));

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("catalog_detail_issueinfo_moedl", audioInfo);
                        if (album.getAlbum_type() == 1) {
                            openActivity(MagazineInfoActivity.class, bundle);
                        } else if (album.getAlbum_type() == 6) {
                            openActivity(ReadingActivitiesActivity.class, bundle);
                        } else {
                            openActivity(IssueInfoActivity.class, bundle);
                        }
                        // RESULT_OK is set before finish so the caller can tell a successful scan
                        // from RESULT_SCAN_FAILED or a plain back press.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void showMessage(String msg, int code) {
                        fail(TextUtils.isEmpty(msg) ? getString(R.string.scan_failed) : msg);
                    }
                }));
    }

    private void fail(String msg) {
        // fail also finishes the page, so nothing should run after it; the reason travels in the
        // "msg" extra.
        setResult(RESULT_SCAN_FAILED, new Intent().putExtra("msg", msg));
        finish();
    }
}
