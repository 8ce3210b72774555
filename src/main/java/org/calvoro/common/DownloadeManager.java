/*
 * Downloads an APK from a URL into the app cache directory on a background thread, shows a
 * progress dialog with bytes and percent, then launches the package installer. showDownloadDialog
 * builds the dialog and starts the thread. The thread writes progress, apkLength and
 * apkCurrentDownload and signals mHandler with DOWN_UPDATE after each chunk and DOWN_OVER on
 * completion; the handler refreshes the views and, on completion, installs and dismisses the
 * dialog. The cancel button sets interceptFlag, which the thread checks after each chunk. Because
 * the handler uses the views assigned in showDownloadDialog, that method must run before any
 * message arrives.
 */
package org.calvoro.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.calvoro.messenger.R;

public class DownloadeManager {
	
	private final String TAG = "DownloadeManager";
	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler.
	 */
	private int progress;
	private Thread downLoadThread;
	/**
	 * Set by the cancel button and read by the download loop.
	 */
	private boolean interceptFlag;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	
	/**
	 * Full target path, built as savePath + separator + apk name.
	 */
	private String saveFileName;
	private String apkNames;
	private String apkUrl;
	/* 下载包安装路径 */
	private String savePath = "";
	private int apkLength;
	private int apkCurrentDownload;
	private Dialog downloadDialog;
	
	public boolean isdown =false;
	
	private ProgressBar mProgress;
	private TextView updatePercentTextView;
	private TextView updateCurrentTextView;
	private TextView updateTotalTextView;
	private View btnCancel;

	private Dialog noticeDialog;
	private Context mContext;
	
	public DownloadeManager(Context context,String apkName,String url){
		this.mContext = context;
		this.apkNames = apkName;
		this.apkUrl = url;
		savePath = SDCardUtils.getCacheDir(context);
		saveFileName = savePath + File.separator+apkName;
	}
	//封装一下安装代码
	private boolean installNormal(Context context, String Path) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			File file = new File(Path);
			if(file.exists() && file.isFile() && file.length() > 0){
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri= FileProvider.getUriForFile(context.getApplicationContext(), "org.calvoro.messenger.provider", file);
				} else {
					uri = Uri.fromFile(file);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				i.setDataAndType(uri,
						"application/vnd.android.package-archive");

				context.startActivity(i);
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			Uri uri = Uri.parse(apkUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			return false;
		}
	}
	/**
	 * 下载apk的runnable线程
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				// Creates the cache directory if needed and deletes any earlier file, so the
				// output starts empty.
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				if (ApkFile.exists()) {
					ApkFile.delete();
				}
				FileOutputStream fos = new FileOutputStream(ApkFile);

				URL url = new URL(apkUrl);
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setUseCaches(false);
				conn.connect();
				// getContentLength returns -1 when the server sends no length.
				apkLength = conn.getContentLength();
				
				InputStream is = conn.getInputStream();
				
				apkCurrentDownload = 0;
				byte buf[] = new byte[1024];
				
				do {
					int numread = is.read(buf);
					if (numread == -1) {
						// At end of stream, DOWN_OVER is sent here only for an unknown length;
						// with a known length, the equality check below signals completion.
						if (apkLength < 0) {
							mHandler.sendEmptyMessage(DOWN_OVER);
						}
						break;
					}
					apkCurrentDownload +=numread;
					if (apkLength > 0) {
						// For example, 2,621,440 of 10,485,760 bytes gives 25; with an unknown
						// length the last value stays.
						progress = (int) (((float) apkCurrentDownload / apkLength) * 100);
					}
					// The handler reads the shared fields when it runs, which can be after further
					// chunks have arrived.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					
					fos.write(buf, 0, numread);
					if (apkCurrentDownload==apkLength) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					// Cancellation is seen only after the current chunk is written; the partial
					// file is then deleted.
					if (interceptFlag) {
						ApkFile.delete();
						break;
					}
				} while (true);
				fos.close();
				is.close();
				conn.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 显示软件下载对话框
	 */
	
	public void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.download_progress_dialog, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		btnCancel = v.findViewById(R.id.btn_cancel);
		
		updatePercentTextView = (TextView) v.findViewById(R.id.updatePercentTextView);
		updateCurrentTextView = (TextView) v.findViewById(R.id.updateCurrentTextView);
		updateTotalTextView = (TextView) v.findViewById(R.id.updateTotalTextView);
		
		downloadDialog = builder.create();
		
		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadDialog.dismiss();
				interceptFlag = true;
			}
		});
		
		
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();
		downloadDialog.addContentView(v,new WindowManager.LayoutParams());
		
		
		//开始下载
		downloadApk();
	}
	/**
	 * 下载apk
	 */
	private void downloadApk(){
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				
				updatePercentTextView.setText(progress+"%");
				try {
					// Whole megabytes plus two decimal digits. For example, 5,505,024 bytes gives
					// b1 = 5 and b2 = 262,144 × 100 / 1,048,576 = 25, shown as "5.25MB/". A b2 of
					// 5 is padded to "05".
					int b1 = apkCurrentDownload / 1024 / 1024;
					int b2 = apkCurrentDownload % (1024 * 1024) * 100 / (1024 * 1024);
					
					// An unknown length of -1 gives c1 = 0 and c2 = -100 / 1,048,576 = 0, shown as
					// "0.00MB".
					int c1 = apkLength / 1024 / 1024;
					int c2 = apkLength % (1024 * 1024) * 100 / (1024 * 1024);
					
					updateCurrentTextView.setText(b1+"."+(b2 < 10 ? "0" : "")+b2 + "MB/");
					updateTotalTextView.setText(c1+"."+(c2 < 10 ? "0" : "")+c2 + "MB");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DOWN_OVER:
				// Tries to install, toasts when that fails, and dismisses the dialog in both
				// cases.
				boolean success = installNormal(mContext, saveFileName);
				if(!success){
					Toast.makeText(mContext, mContext.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
				}
				downloadDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

}
