/*
 * Runs a two-step image flow. start stores the activity, target file path, crop settings and
 * callback, then opens the system picker. The host activity must forward its results to
 * onActivityResult: a pick result launches the crop intent, and a crop result writes the returned
 * bitmap as a PNG to the cache path. The callback gets either the written file or an error
 * message, and each null result along the way goes to onError. The activity is held weakly, so if
 * it has been collected no intent is started.
 */
package cn.com.teldadex.voice.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotoPicker {
    /**
     * The host must pass these request codes through unchanged so onActivityResult can tell the
     * pick result from the crop result.
     */
    private static final int REQUEST_PICK = 998;
    private static final int REQUEST_CROP = 999;
    private WeakReference<Activity> activityRef;
    private String cachePath;
    private CropConfig cropConfig;
    private PickCallback callback;

    private void startCrop(Uri uri) {
        // A null config from start falls back to a 1:1 crop with 300 by 300 output.
        if (null == cropConfig) {
            cropConfig = new CropConfig();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropConfig.aspectX);
        intent.putExtra("aspectY", cropConfig.aspectY);
        intent.putExtra("outputX", cropConfig.outputX);
        intent.putExtra("outputY", cropConfig.outputY);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        // return-data asks the crop activity to put the bitmap in the result extras, which is
        // where onActivityResult reads it.
        intent.putExtra("return-data", true);

        Activity activity = activityRef.get();
        if (null != activity) {
            activity.startActivityForResult(intent, REQUEST_CROP);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Activity activity = activityRef.get();
        if (null != activity) {
            activity.startActivityForResult(intent, REQUEST_PICK);
        }
    }

    private void saveBitmap(Bitmap bm) {
        // The file at cachePath is created or overwritten. If opening or writing fails, onError is
        // reported instead of onSuccess.
        try (FileOutputStream b = new FileOutputStream(new File(cachePath))) {
            // 保存图片
            bm.compress(Bitmap.CompressFormat.PNG, 100, b);
            File f = new File(cachePath);
            if (null != callback) {
                callback.onSuccess(f);
            }
        } catch (IOException e) {
            if (null != callback) {
                callback.onError("获取图片失败");
            }
        }
    }

    /**
     * Only the request code and intent are checked. A cancelled pick with null data reports an
     * error, and any code other than the two constants is ignored with no callback.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == REQUEST_PICK) {
            if (null != data) {
                startCrop(data.getData());
            } else {
                if (null != callback) {
                    callback.onError("获取图片失败");
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            if (null != data) {
                Bundle extras = data.getExtras();
                if (null != extras) {
                    // 裁剪后的图片通过 return-data 放在 Bundle 的 "data" 中
                    Bitmap bm = extras.getParcelable("data");
                    if (null != bm) {
                        saveBitmap(bm);
                    } else {
                        if (null != callback) {
                            callback.onError("获取图片失败");
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onError("获取图片失败");
                    }
                }
            } else {
                if (null != callback) {
                    callback.onError("获取图片失败");
                }
            }
        }
    }

    /**
     * Must run before onActivityResult, which depends on the fields set here. Calling it again
     * replaces the earlier activity, path, config and callback.
     */
    public void start(Activity activity, String cachePath, CropConfig cropConfig, PickCallback callback) {
        activityRef = new WeakReference<>(activity);
        this.cachePath = cachePath;
        this.cropConfig = cropConfig;
        this.callback = callback;
        pickImage();
    }

    public interface PickCallback {
        void onSuccess(File imageFile);

        void onError(String message);
    }

    public static class CropConfig {
        /**
         * startCrop reads these package-private fields directly. The aspect values set the crop
         * box ratio, and the output values set the returned bitmap size in pixels.
         */
        int aspectX;
        int aspectY;
        int outputX;
        int outputY;

        public CropConfig() {
            this(1, 1, 300, 300);
        }

        public CropConfig(int aspectX, int aspectY, int outputX, int outputY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.outputX = outputX;
            this.outputY = outputY;
        }

        public int getAspectX() {
            return aspectX;
        }

        public int getAspectY() {
            return aspectY;
        }

        public int getOutputX() {
            return outputX;
        }

        public int getOutputY() {
            return outputY;
        }
    }
}
