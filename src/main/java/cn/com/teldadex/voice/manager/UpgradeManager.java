/*
 * Checks a server for a newer app version, asks the user whether to upgrade, downloads the APK on
 * a background thread and hands it to the system package installer. checkUpgrade posts the request
 * on an IO scheduler and handles the reply on the main thread. If the server version is higher, it
 * either notifies the callback or shows the upgrade dialog. Confirming opens
 * DownloadProgressDialog, whose onCreate starts a DownloadTask thread. That thread writes the
 * shared progress fields and messages the main-looper handler, which redraws the views and finally
 * calls installApk. All state (context, file paths, dialogs, the cancelled flag) lives in the one
 * shared instance, so only one upgrade flow is meant to run at a time.
 */
package cn.com.teldadex.voice.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.voice.R;
import cn.com.teldadex.voice.api.BaseSubscriber;
import cn.com.teldadex.voice.api.retrofiturlmanager.RetrofitManager;
import cn.com.teldadex.voice.model.UpgradeInfo;
import cn.com.teldadex.voice.model.UpgradeInfoWrapper;
import cn.com.teldadex.voice.model.instance.BaseResponse;
import cn.com.teldadex.voice.util.FileNameUtil;
import app.config.BundleKeys;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public final class UpgradeManager
{
	private Context context;

	/**
	 * Filled in by DownloadTask.run before any file is touched; installApk and the cancel button
	 * read them, so they stay empty until the first download starts.
	 */
	private String		   apkPath = "";
	private String		   tmpPath = "";

	private Dialog dialog;
	private DownloadProgressDialog downloadDialog;

	private ProgressBar	progressBar;
	private TextView	progressText;
	/**
	 * Percentage written by the download thread and read by the handler on the main thread.
	 */
	private int			progress;
	/**
	 * Set by the download dialog's cancel button and polled by the download loop after each chunk;
	 * getInstance resets it.
	 */
	private boolean		cancelled;

	/**
	 * Formatted as two decimals plus "MB", e.g. "3.40MB".
	 */
	private String totalSizeText;
	private String downloadedSizeText;

	private static final String TAG = "MagookUpdateManager";

	private static final int MSG_NO_SDCARD = 0;
	private static final int MSG_PROGRESS  = 1;
	private static final int MSG_FINISH    = 2;

	// the singleton instance
	private static UpgradeManager instance;

	/**
	 * Bound to the main looper so the download thread can reach the UI only through messages sent
	 * here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_NO_SDCARD:
					downloadDialog.dismiss();
					Toast.makeText(context, context.getResources().getString(R.string.update_no_sdcard),
							Toast.LENGTH_SHORT).show();
					break;

				case MSG_PROGRESS:
					progressBar.setProgress(progress);
					// On Android File.separator is "/", so the text reads e.g. "1.25MB/3.40MB".
					progressText.setText(downloadedSizeText + File.separator + totalSizeText);
					break;

				case MSG_FINISH:
					downloadDialog.dismiss();
					// Sent only after the temporary file was renamed to the final APK path.
					installApk();
					break;
			}
			return false;
		}
	});

	/**
	 * Gets the singleton instance.
	 *
	 * @return the instance
	 */
	public static UpgradeManager getInstance()
	{
		// Created lazily on first call; every call clears cancelled so an earlier cancel does not
		// stop a new download at its first chunk.
		if (instance == null)
		{
			instance = new UpgradeManager();
		}
		instance.cancelled = false;
		return instance;
	}

	/**
	 * Start a HTTP based download.
	 *
	 * @param url
	 *            the URL
	 */
	private void startDownload(String url)
	{
		// No reference to the thread is kept, so the cancelled flag is the only way to stop it.
		DownloadTask task = new DownloadTask(url);
		new Thread(task).start();
	}

	private void installApk()
	{
		File apkfile = new File(apkPath);
		// Returns silently if the APK is missing, e.g. when the rename failed.
		if (!apkfile.exists())
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".myprovider", apkfile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		} else{
			// Older releases accept a plain file URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	private class DownloadTask implements Runnable
	{
		private String url;

		/**
		 * Create a download task with the specific URL.
		 *
		 * @param url
		 *            the URL
		 */
		DownloadTask(String url)
		{
			this.url = url;
		}

		public void run()
		{
			try
			{
				File apkFile;
				File temFile;
				{
					// Both names share UPDATE_PREFIX, which lets the cancel button's prefix filter
					// remove them together.
					String apkName = BundleKeys.UPDATE_PREFIX+FileNameUtil.getFileTag()+".apk";
					String tmpName = BundleKeys.UPDATE_PREFIX+FileNameUtil.getFileTag()+".tmp";
					String updateDir = AppUtils.getUpdateDir();
					apkPath = updateDir + apkName;
					tmpPath = updateDir + tmpName;
				}

				apkFile = new File(apkPath);
				// A complete APK from an earlier run is installed directly without downloading
				// again.
				if (apkFile.exists())
				{
					// the file to be downloaded is already existing
					downloadDialog.dismiss();
					installApk();
					return;
				}

				temFile = new File(tmpPath);
				// Opening the temporary file truncates any partial leftover, so every download
				// restarts from byte zero.
				FileOutputStream fos = new FileOutputStream(temFile);

				URL u = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) u.openConnection();
				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
				conn.setRequestProperty("Upgrade-Insecure-Requests", "1");
				// Setting Accept-Encoding explicitly keeps the connection from adding transparent
				// gzip, so the content length matches the bytes read.
				conn.setRequestProperty("Accept-Encoding", "");
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				DecimalFormat df = new DecimalFormat("0.00");
				// E.g. 3565158 bytes / 1024 / 1024 = 3.40MB.
				totalSizeText = df.format(length / 1024f / 1024f) + "MB";

				int count = 0;
				byte[] buf = new byte[1024];

				do
				{
					// read returns -1 at end of stream; Math.max keeps that from lowering count.
					int numRead = is.read(buf);
					count += Math.max(numRead, 0);
					downloadedSizeText = df.format(count / 1024f / 1024f) + "MB";
					// Float division avoids integer truncation: 1048576 of 4194304 bytes gives
					// 0.25 * 100 = 25.
					progress = (int) (((float) count / length) * 100);
					// update progress
					handler.sendEmptyMessage(MSG_PROGRESS);
					// At end of stream the temporary file becomes the APK; installation is
					// triggered only if the rename succeeds, otherwise the loop simply ends.
					if (numRead <= 0)
					{
						if (temFile.renameTo(apkFile))
						{
							handler.sendEmptyMessage(MSG_FINISH);
						}
						break;
					}
					fos.write(buf, 0, numRead);
				}
				while (!cancelled);// click cancel to stop
				fos.close();
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Failure is reported on the main thread; the toast is skipped when the user
				// cancelled.
				handler.post(() -> {
					downloadDialog.dismiss();
					if (!cancelled)
						Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				});
			}
		}
	}
	
	/**
	 * Notice dialog that neither touch outside nor back can close; only its button cancels it.
	 */
	private class NoUpdateDialog extends Dialog
	{
		private TextView titleView;
		private TextView noticeView;
		private TextView cancelView;
		private Context context;

		NoUpdateDialog(Context context)
		{
			this(context, R.style.Translucent_NoTitle);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item_dialog_no_update);
			setCanceledOnTouchOutside(false);
			setOnKeyListener(keyListener);
			setCancelable(false);
			titleView = (TextView) findViewById(R.id.item_dialog_noupdate_title);
			// context is assigned in the private constructor, which runs before onCreate.
			titleView.setText(context.getText(R.string.login_system_notice));
			noticeView = (TextView) findViewById(R.id.item_dialog_noupdate_notice);
			noticeView.setText(context.getText(R.string.no_support_explain));
			cancelView = (TextView) findViewById(R.id.item_dialog_noupdate_cancle);
			cancelView.setText(context.getText(R.string.btn_text_exit));
			cancelView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					NoUpdateDialog.this.cancel();
				}
			});
		}
		private NoUpdateDialog(Context context, int theme)
		{
			super(context, theme);
			this.context = context;
		}
	}

	/**
	 * Showing this dialog is what starts the download: onCreate binds the progress views and then
	 * calls startDownload.
	 */
	private class DownloadProgressDialog extends Dialog
	{
		private String url;

		DownloadProgressDialog(Context context, String url)
		{
			this(context, R.style.Translucent_NoTitle, url);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.item_dialog_download_progress);
			setOnKeyListener(keyListener);
			setCancelable(false);
			progressBar = (ProgressBar) findViewById(R.id.item_dialog_download_progress_pb);
			progressText = (TextView) findViewById(R.id.item_dialog_download_progress_text);
			setCanceledOnTouchOutside(false);
			Button cancel = (Button) findViewById(R.id.item_dialog_download_progress_cancle);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The flag is set before the files are deleted, so the loop stops after its
					// current chunk.
					cancelled = true;
					DownloadProgressDialog.this.dismiss();
					File temFile = new File(tmpPath);

					// Nothing is deleted if no temporary file exists yet.
					if(!temFile.exists() || !temFile.isFile())
						return;
					File folder = temFile.getParentFile();
					if(folder.isDirectory()){
						// Removes every file in the update folder whose name starts with
						// UPDATE_PREFIX, including finished APKs from earlier runs.
						for(File file : folder.listFiles((dir,name) ->{
							if(name.startsWith(BundleKeys.UPDATE_PREFIX)){
								return true;
							}else {
								return false;
							}
						})){
							if(file.exists() && file.isFile()){
								file.delete();
							}
						}
					}else{
						// If the parent is not a directory, only the temporary file is removed.
						temFile.delete();
					}
				}
			});

			// Started only after progressBar and progressText are assigned, so the first
			// MSG_PROGRESS finds them non-null.
			startDownload(url);
		}

		private DownloadProgressDialog(Context context, int theme, String url)
		{
			super(context, theme);
			this.url = url;
		}

	}

	/**
	 * Swallows the first BACK press (repeat count 0) so these dialogs cannot be closed with back;
	 * other keys pass through.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
	{
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
			{
				return true;
			}
			return false;
		}
	};

	private void onUpdateConfirmed(Context context, UpgradeInfo info, DialogInterface dialog, int i){
		// The download dialog opens before this.dialog, the one last stored by checkUpgrade, is
		// dismissed.
		showDownloadDialog(context, info.getUrl());
		if (this.dialog != null)
			this.dialog.dismiss();
	}

	private void onUpdateCancelled(DialogInterface dialog, int i){
		if (this.dialog != null)
			this.dialog.dismiss();
	}

	private void showNoUpdateMessage(Context context){
		if (dialog != null)
			dialog.cancel();
		// Any loading dialog is cancelled first so the message is not shown beneath it.
		DialogManager.getInstance().showCenterMessage(context, "软件版本更新","已经是最新版本不需要升级");
	}

	private void showUpgradeDialog(Context context, UpgradeInfo info){
		// Stored because the handler, installApk and the download dialog all use this context.
		this.context = context;
		DialogManager.getInstance().showCenterDialogFull(context,
				context.getString(R.string.update_title),
				info.getNotes(),
				context.getString(R.string.update_cancel),
				context.getString(R.string.update_confirm),
				false,
				info.getUpgradeFlag() == 1,
				(dialog, i) -> onUpdateConfirmed(context, info, dialog, i),
				(dialog, i) -> onUpdateCancelled(dialog, i));
	}

	private void showDownloadDialog(Context context, String url)
	{
		// Each call makes a new dialog; the handler and the task always use the one stored here
		// last.
		downloadDialog = null;
		downloadDialog = new DownloadProgressDialog(context, url);
		downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		downloadDialog.show();
	}

	public void checkUpgrade(final Context context, final boolean silent, UpgradeCallback callback)
	{
		this.context = context;

		// Silent checks skip the loading dialog and the "no update" message; errors with type 1
		// still show a toast.
		if(!silent)
		{
			dialog = DialogManager.getInstance().createDialog(this.context.getResources().getString(R.string.update_message), this.context);
			dialog.show();
		}

		RetrofitManager.getService()
				.getUpgradeInfo("org/upgradeInfo", SessionHelper.buildDeviceJson(context).toString())
				.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseSubscriber<BaseResponse<UpgradeInfoWrapper>>() {
					@Override
					protected void onSuccess(BaseResponse<UpgradeInfoWrapper> response) {
						// Cancels whatever dialog the field holds, which may come from an earlier
						// non-silent call.
						if(dialog != null)
							dialog.cancel();
						if(response == null || response.data == null || response.data.getUpgradeInfo() == null)
						{
							if(!silent){
								showNoUpdateMessage(context);
							}
							return;
						}
						// E.g. server version 25 against installed 24 offers an upgrade; equal or
						// lower counts as up to date.
						if(response.data.getUpgradeInfo().getVersion() > AppUtils.getVersionCode())
						{
							// A callback replaces the upgrade dialog entirely; the caller decides
							// what to show.
							if (callback != null)
								callback.onUpgradeAvailable();
							else
								showUpgradeDialog(UpgradeManager.this.context, response.data.getUpgradeInfo());
						}
						else
						{
							if(!silent)
								showNoUpdateMessage(context);
						}
					}

					@Override
					protected void showMessage(String message, int type)
					{
						// On failure the dialog is closed through DialogManager's current dialog
						// rather than the dialog field.
						DialogManager.getInstance().dismissCurrent();
						if(type == 1)
							Toast.makeText(context, message , Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Shows the unsupported-version notice; it does not depend on checkUpgrade.
	 */
	public void showNoUpdateDialog(Context context)
	{
		NoUpdateDialog upDialog = new NoUpdateDialog(context);
		upDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		upDialog.show();
	}

	public void checkUpgrade(final Context context, final boolean silent)
	{
		checkUpgrade(context, silent, null);
	}

}
