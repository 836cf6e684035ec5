/*
 * Runs two independent runtime-permission flows for BookanVoiceMainFragment: microphone access
 * leads to voice search and camera access leads to scanning. Each request method starts the
 * feature at once, shows a rationale, or asks the system directly. The rationale's Cancelable
 * callback then either asks the system or reports a denial. The system's answer comes back through
 * handleRequestResult, which uses the request code to pick the flow, so the fragment must forward
 * its permission results here.
 */
package cn.com.teldadex.voice.ui.fragment;

import android.Manifest;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.callback.Cancelable;
import permission.PermissionUtils;

final class MainPermissionHelper {
	/**
	 * The two codes must stay distinct, since handleRequestResult tells the flows apart only by
	 * code; any other code is ignored.
	 */
	private static final int AUDIO_REQUEST_CODE = 1;
	private static final int CAMERA_REQUEST_CODE = 2;
	private static final String[] AUDIO_PERMISSIONS = new String[]{
			Manifest.permission.RECORD_AUDIO
	};
	private static final String[] CAMERA_PERMISSIONS = new String[]{
			Manifest.permission.CAMERA
	};

	static void handleRequestResult(BookanVoiceMainFragment fragment, int requestCode, int[] grantResults) {
		switch(requestCode){
			case AUDIO_REQUEST_CODE:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					fragment.startVoiceSearch();
				} else if (!PermissionUtils.shouldShowRationale(fragment,AUDIO_PERMISSIONS)) {
					// When the permission is refused with no rationale due, the audio settings
					// dialog replaces the ordinary denial callback; the camera branch below
					// mirrors this.
					fragment.showAudioSettingsDialog();
				} else {
					fragment.onAudioPermissionDenied();
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					fragment.startScan();
				} else if (!PermissionUtils.shouldShowRationale(fragment,CAMERA_PERMISSIONS)) {
					fragment.showCameraSettingsDialog();
				} else {
					fragment.onCameraPermissionDenied();
				}
				break;
		}
	}

	/**
	 * This uses the same three-way decision as requestCameraPermission: if the permission is
	 * already granted, voice search starts immediately without any system prompt.
	 */
	static void requestAudioPermission(BookanVoiceMainFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if(PermissionUtils.hasPermissions(activity,AUDIO_PERMISSIONS)){
			fragment.startVoiceSearch();
		}else if(PermissionUtils.shouldShowRationale(fragment,AUDIO_PERMISSIONS)){
			fragment.showAudioRationale(new AudioPermissionCallback(fragment));
		}else{
			fragment.requestPermissions(AUDIO_PERMISSIONS,AUDIO_REQUEST_CODE);
		}
	}

	static void requestCameraPermission(BookanVoiceMainFragment fragment) {
		FragmentActivity activity = fragment.getActivity();
		if(PermissionUtils.hasPermissions(activity,CAMERA_PERMISSIONS)){
			fragment.startScan();
		}else if(PermissionUtils.shouldShowRationale(fragment,CAMERA_PERMISSIONS)){
			fragment.showCameraRationale(new CameraPermissionCallback(fragment));
		}else{
			fragment.requestPermissions(CAMERA_PERMISSIONS,CAMERA_REQUEST_CODE);
		}
	}

	/**
	 * This callback holds the fragment only weakly, so a fragment that is gone by the time the
	 * user answers is skipped. onStart issues the camera request and cancel reports the camera
	 * denial.
	 */
	private static final class CameraPermissionCallback implements Cancelable {
		private final WeakReference<BookanVoiceMainFragment> fragmentRef;

		private CameraPermissionCallback(BookanVoiceMainFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onStart() {
			BookanVoiceMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(CAMERA_PERMISSIONS,CAMERA_REQUEST_CODE);
		}

		@Override
		public void cancel() {
			BookanVoiceMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onCameraPermissionDenied();
		}
	}

	/**
	 * This is the audio counterpart of CameraPermissionCallback: onStart asks for RECORD_AUDIO and
	 * cancel reports the audio denial.
	 */
	private static final class AudioPermissionCallback implements Cancelable {
		private final WeakReference<BookanVoiceMainFragment> fragmentRef;

		private AudioPermissionCallback(BookanVoiceMainFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onStart() {
			BookanVoiceMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.requestPermissions(AUDIO_PERMISSIONS,AUDIO_REQUEST_CODE);
		}

		@Override
		public void cancel() {
			BookanVoiceMainFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			fragment.onAudioPermissionDenied();
		}
	}

	private MainPermissionHelper(){}
}
