/*
 * Decides how to obtain the right to install packages for an AccountFragment and routes each
 * outcome back to it. requestInstallPermission either reports success at once, shows a rationale
 * whose callback later starts the request, or asks the system directly. The system's answer then
 * arrives through handleRequestResult under the same request code. The rationale callback holds
 * the fragment weakly, so a fragment gone before the user answers is skipped.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.Manifest;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.callback.Cancelable;
import permission.PermissionUtils;

final class InstallPermissionHelper {
	private static final int REQUEST_CODE = 0;
	private static final String[] PERMISSIONS = new String[]{
			Manifest.permission.REQUEST_INSTALL_PACKAGES
	};

	static void requestInstallPermission(AccountFragment fragment){
		FragmentActivity activity = fragment.getActivity();
		// From Android 8 installing is allowed per app in the system settings, not granted as a permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? activity.getPackageManager().canRequestPackageInstalls() : PermissionUtils.hasPermissions(activity,PERMISSIONS)) {
			fragment.onInstallPermissionGranted();
		} else if (PermissionUtils.shouldShowRationale(fragment,PERMISSIONS)) {
			fragment.showPermissionRationale(new InstallPermissionCallback(fragment));
		} else {
			fragment.requestPermissions(PERMISSIONS,REQUEST_CODE);
		}
	}

	/**
	 * Results for any other request code are left untouched.
	 */
	static void handleRequestResult(AccountFragment fragment, int requestCode, int[] grantResults) {
		switch(requestCode){
			case REQUEST_CODE:
				// A grant reports success. A denial for which no rationale would be shown any more
				// goes to the denied dialog, and any other denial counts as a plain denial.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					fragment.onInstallPermissionGranted();
				} else if (!PermissionUtils.shouldShowRationale(fragment,PERMISSIONS)) {
					fragment.showPermissionDeniedDialog();
				} else {
					fragment.onInstallPermissionDenied();
				}
				break;
		}
	}

	private static final class InstallPermissionCallback implements Cancelable {
		private final WeakReference<AccountFragment> fragmentRef;

		private InstallPermissionCallback(AccountFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onStart() {
			AccountFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(PERMISSIONS,REQUEST_CODE);
		}

		@Override
		public void cancel() {
			AccountFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onInstallPermissionDenied();
		}
	}

	private InstallPermissionHelper(){}
}
