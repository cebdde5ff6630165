/*
 * Downloads queued APK updates one at a time on a worker thread and reports progress, completion
 * and failure through a status-bar notification, ending with an install prompt for the finished
 * file. onStartCommand queues the item from the intent and calls startDownload, which takes the
 * next item only while a slot is free. The worker thread posts messages to DownloadHandler, which
 * runs on the looper that called startDownload and updates the shared notification fields. On
 * completion or failure the handler frees the slot and either stops the service or starts the next
 * queued item. A byte offset saved in SharedPreferences, keyed by download URL, lets an
 * interrupted download resume.
 */
package com.landerix.kx.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.rd.util.AppEnv;
import com.rd.util.DialogHelper;
import com.rd.util.LogUtil;
import com.rd.model.AppItem;
import com.landerix.kx.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 升级服务，更新APK
 * 
 */
public class UpdateService extends Service {

	/**
	 * Item currently downloading; getBreakPoint, saveBreakPoint and the handler all read it, so it
	 * must be set before the worker thread starts.
	 */
	private AppItem appItem;

	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private RemoteViews notificationView;

	OkHttpClient httpClient;
	DownloadHandler handler;
	File apkFile = null;
	/**
	 * Checked on every read in the worker loop; once true the loop stops and no completion message
	 * is sent.
	 */
	boolean cancelled = false;
	/**
	 * Last percentage sent to the handler; the handler reads this field rather than the message
	 * payload, and resets it to 0 on completion.
	 */
	int progress = 0;
	/**
	 * Each new download after the first increments this, so a finished item's notification stays
	 * while the next one gets its own.
	 */
	private int notificationId = 1234;
	/**
	 * Byte offset written so far, counted from the resumed breakpoint; written by the worker
	 * thread and saved on IOException.
	 */
	int downloadedBytes = 0;
	RandomAccessFile apkOutput = null;

	private Queue<AppItem> pendingApps = new LinkedList<AppItem>();
	/**
	 * Starts at 1, so only one download runs at once; startDownload decrements it and the handler
	 * increments it on message 2 or 4.
	 */
	private int availableSlots = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("UpdateService", "UpdateService begin");
		// A null intent or one without the extra only re-triggers startDownload, which does
		// nothing while a download is running.
		AppItem newItem = intent == null ? null : intent.getParcelableExtra("appItem");
		if (newItem != null) {
			pendingApps.add(newItem);
		}
		startDownload();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true only if an item was dequeued and its download thread started; false when the
	 * queue is empty or the slot is taken.
	 */
	protected final boolean startDownload() {
		Boolean isDownAPK = false;
		if (!pendingApps.isEmpty() && availableSlots > 0) {

			isDownAPK = true;
			appItem = pendingApps.remove();

			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.icon = android.R.drawable.stat_sys_download;
			notification.tickerText = "正在下载" + appItem.getName();
			pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = pendingIntent;
			notification.when = System.currentTimeMillis();
			notification.defaults = Notification.DEFAULT_LIGHTS;

			// 自定义的notification view
			notificationView = new RemoteViews(getPackageName(),
					R.layout.update_notification);
			notificationView.setImageViewResource(R.id.ivLogo,
					appItem.getAppIcon());
			notificationView.setTextViewText(R.id.tvAppname, appItem.getName());

			// 自定义提示框内容
			notification.contentView = notificationView;
			notificationManager.notify(notificationId, notification);

			// Bound to the caller's looper, so the notification updates and the follow-up
			// startDownload calls all run on that thread.
			handler = new DownloadHandler(Looper.myLooper(), this);
			// Message 3 with progress 0 shows the initial progress bar before any bytes arrive.
			Message message = handler.obtainMessage(3, 0);
			handler.sendMessage(message);

			final AppItem item = appItem;
			new Thread() {

				public void run() {
					InputStream is = null;
					BufferedInputStream bis = null;
					httpClient = new OkHttpClient();
					// Resumes only if the saved URL matches this item's URL; otherwise starts from
					// 0.
					downloadedBytes = getBreakPoint();// 用于断点传输和后台下载的
					Log.d("UpdateService", downloadedBytes + "");
					Log.d("UpdateService",
							"downFile-url:" + item.getDownloadUrl());
					Request.Builder requst = new Request.Builder();
					try {
						// A nonzero breakpoint asks the server for the remainder, e.g. 500 saved
						// bytes sends "bytes=500-".
						if (downloadedBytes > 0) {
							requst.addHeader("RANGE",
									"bytes=" + (String.valueOf(downloadedBytes)) + "-");
						}
						Response response = httpClient.newCall(
								requst.url(item.getDownloadUrl()).build())
								.execute();

						if (response.isSuccessful()) {
							// Total size is the remaining body length plus bytes already on disk,
							// e.g. 1500 + 500 = 2000.
							long length = response.body().contentLength()
									+ downloadedBytes;
							is = response.body().byteStream();
							if (is != null) {
								// 自定义文件名称
								apkFile = new File(AppEnv.getFilePath("update", "apk"));
								// 建立一个新文件
								apkFile.createNewFile();
								// 随机访问文件
								apkOutput = new RandomAccessFile(apkFile, "rw");
								// Truncating to the breakpoint discards any bytes past it, so the
								// file holds exactly the resumed prefix before appending.
								apkOutput.setLength(downloadedBytes);
								// 跳到指定位置
								apkOutput.seek(downloadedBytes);
								bis = new BufferedInputStream(is);
								byte[] buff = new byte[2048];
								int len = 0;
								while ((len = bis.read(buff)) != -1) {
									if (cancelled) {
										break;// 关闭下载过程
									}
									downloadedBytes = downloadedBytes + len;
									apkOutput.write(buff, 0, len);
									// With 1000 of 2000 bytes this gives 50; only a rise above the
									// last sent value triggers a handler message.
									int precent = (int) (((double) downloadedBytes / (double) length) * 100);
									Log.d("...while.", precent + ".precent..."
											+ downloadedBytes + ".....length"
											+ length);
									if (precent - progress > 0) {
										LogUtil.log("downloading....", precent
												+ "....%");
										progress = precent;
										Message message = handler.obtainMessage(
												3,
												precent);
										handler.sendMessage(message);
									}
								}
								Log.d("UpdateService", "download byte:"
										+ downloadedBytes);
							}
							// Reached also when the body stream was null; resetting the breakpoint
							// to 0 makes the next download of this URL start from scratch.
							if (!cancelled) {
								saveBreakPoint(0);
								Log.d("UpdateService", "download finish!");
								Message msg = handler.obtainMessage(
										2, apkFile);
								handler.sendMessage(msg);
							}
						} else {
							// A non-success status sends failure without touching the saved
							// breakpoint.
							response.close();
							Message msg = handler.obtainMessage(
									4, "下载失败");
							handler.sendMessage(msg);
						}
					} catch (IOException e) {
						// breakPoint保存断开点
						saveBreakPoint(downloadedBytes);
						// Only I/O failures save the current offset for resuming; other exceptions
						// below leave the breakpoint as it was.
						Log.d("UpdateService", "breakPoint："
								+ downloadedBytes);
						Message msg = handler
								.obtainMessage(4, "下载失败");
						handler.sendMessage(msg);
						Log.d("UpdateService", "IOException");
					} catch (Exception e) {
						Message msg = handler
								.obtainMessage(4, "下载失败");
						handler.sendMessage(msg);
						Log.d("UpdateService", "Exception");
					} finally {
						// Runs on every path, including cancellation, closing the response stream,
						// its buffered wrapper and the output file.
						try {
							if (is != null) {
								is.close();
							}
							if (bis != null) {
								bis.close();
							}
							if (apkOutput != null) {
								apkOutput.close();
							}
						} catch (IOException ie) {
							ie.printStackTrace();
						}
					}
				}
			}.start();
			// Taken after the thread starts; the handler gives it back when it receives message 2
			// or 4.
			availableSlots--;
		}
		return isDownAPK;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stored position counts only when the stored URL equals the current item's URL; a missing URL
	 * entry yields 0.
	 */
	public final int getBreakPoint() {
		SharedPreferences breakPoint = getSharedPreferences("breakPoint", Context.MODE_PRIVATE);
		return appItem.getDownloadUrl().equals(breakPoint.getString("url", null))
				? breakPoint.getInt("position", 0) : 0;
	}

	/**
	 * Negative positions are clamped to 0; commit writes synchronously, so the value is stored
	 * before the failure message is handled.
	 */
	public final void saveBreakPoint(int position) {
		if (position < 0)
			position = 0;
		SharedPreferences.Editor editor = getSharedPreferences("breakPoint",
				Context.MODE_PRIVATE).edit();
		editor.putInt("position", position);
		editor.putString("url", appItem.getDownloadUrl());
		editor.commit();
	}

	/**
	 * 接受Handler传过来的消息
	 * 
	 * 
	 */
	@SuppressLint("HandlerLeak")
	final class DownloadHandler extends Handler {

		private Context context;

		public DownloadHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		/**
		 * Message codes: 0 shows a dialog with msg.obj, 3 updates progress, 2 marks completion, 4
		 * marks failure.
		 */
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg != null) {
				switch (msg.what) {
				case 0:
					DialogHelper.showDialog(context, "温馨提示", msg.obj.toString(), "",
							null, "", null);
					break;

				// Progress comes from the shared progress field, not msg.obj.
				case 3:
					notificationView.setTextViewText(R.id.tvProcess, "已下载"
							+ progress + "%");
					notificationView.setProgressBar(R.id.pbDownload, 100,
							progress, false);
					notificationView.setImageViewResource(R.id.ivLogo,
							appItem.getAppIcon());
					notificationView.setTextViewText(R.id.tvAppname,
							appItem.getName());
					notification.contentView = notificationView;
					notificationManager.notify(notificationId, notification);

					break;

				case 2:

					// View intent typed as an APK archive, so opening the file launches the
					// package installer; NEW_TASK lets it start from a Service context.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 开启新任务，栈的位置因Activity启动模式而异
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					// 安装

					progress = 0;
					// Hides the bar and shows the finished text before the install intent is
					// attached; the second notify below applies the new intent, icon and sound.
					notificationView.setViewVisibility(R.id.pbDownload,
							View.GONE);
					notificationView.setTextViewText(R.id.tvProcess,
							"下载完成 点击安装");
					notificationView.setImageViewResource(R.id.ivLogo,
							appItem.getAppIcon());

					notificationManager.notify(notificationId, notification);

					pendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, intent, 0);
					notification.contentIntent = pendingIntent;

					// 声音
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.icon = R.drawable.ic_launcher;
					notification.tickerText = appItem.getName() + "下载完成";
					notification.defaults = Notification.DEFAULT_SOUND;
					notificationManager.notify(notificationId, notification);
					
					// Frees the slot before startDownload so the next queued item can begin.
					availableSlots++;
					if(pendingApps.isEmpty()){
						stopSelf();
					}else{
						notificationId++;
						startDownload();
					}
					Log.d("UpdateService", "UpdateService end");
					break;

				case 4:

					// The bar stays at the last reported percentage so the user sees how far it
					// got.
					notificationView.setTextViewText(R.id.tvProcess, "下载失败");
					notificationView.setProgressBar(R.id.pbDownload, 100,
							progress, false);
					notification.contentView = notificationView;
					notificationManager.notify(notificationId, notification);

					// Failure also moves on to the next queued item rather than retrying.
					availableSlots++;
					if(pendingApps.isEmpty()){
						stopSelf();
					}else{
						notificationId++;
						startDownload();
					}
					Log.d("UpdateService", "下载失败");
					break;

				}
			}
		}
	}
}
