/*
 * Gates barcode scanning in BookanVoiceWebViewFragment behind the camera permission.
 * scanCodeWithPermissionCheck scans at once when the permission is held, shows a rationale when
 * the system says one is due, and otherwise asks directly. The fragment must forward its
 * permission result here; the grant result then either starts the scan or picks one of two denial
 * messages. The rationale dialog drives the flow through the ScanCodePermissionRequest it is
 * handed.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.Manifest;

import java.lang.ref.WeakReference;

import permission.PermissionUtils;
import permissions.dispatcher.PermissionRequest;

/**
 * 扫码的相机权限（BookanVoiceWebViewFragment 上 @NeedsPermission 等注解的分发）：已授权直接扫码；
 * 需要说明时先显示说明，用户同意后再申请；拒绝且不再询问时引导去设置。
 */
final class BookanVoiceWebViewFragmentPermissionsDispatcher {
    /**
     * Tag for requests made here; onRequestPermissionsResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_SCANCODE = 0;

    private static final String[] PERMISSION_SCANCODE = new String[]{Manifest.permission.CAMERA};

    private BookanVoiceWebViewFragmentPermissionsDispatcher() {
    }

    static void scanCodeWithPermissionCheck(BookanVoiceWebViewFragment target) {
        if (PermissionUtils.hasPermissions(target.getActivity(), PERMISSION_SCANCODE)) {
            target.scanCode();
        } else if (PermissionUtils.shouldShowRationale(target, PERMISSION_SCANCODE)) {
            target.showCameraRationale(new ScanCodePermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SCANCODE, REQUEST_SCANCODE);
        }
    }

    static void onRequestPermissionsResult(BookanVoiceWebViewFragment target, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_SCANCODE) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.scanCode();
        } else if (!PermissionUtils.shouldShowRationale(target, PERMISSION_SCANCODE)) {
            target.showCameraRationaleDenied();
        } else {
            target.showCameraDeniedTip();
        }
    }

    /**
     * Lets the rationale dialog continue (ask again) or give up (show the denial tip) later.
     */
    private static final class ScanCodePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a dialog left open does not keep the fragment alive; if the fragment is
         * gone, proceed and cancel do nothing.
         */
        private final WeakReference<BookanVoiceWebViewFragment> weakTarget;

        private ScanCodePermissionRequest(BookanVoiceWebViewFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            BookanVoiceWebViewFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_SCANCODE, REQUEST_SCANCODE);
        }

        @Override
        public void cancel() {
            BookanVoiceWebViewFragment target = weakTarget.get();
            if (target == null) return;
            target.showCameraDeniedTip();
        }
    }
}
