/*
 * Opens, installs or downloads the app promoted by a VideoTypeAdvertisItem. onOpenOrDownloadApp
 * launches the package if it is installed, installs a cached APK whose size and MD5 match, and
 * otherwise calls downloadApk. downloadApk may first ask the user to confirm, then streams the
 * file on a TaskRunner thread. The worker reports back only through handler messages (1 progress,
 * 2 success, 3 failure), so listener callbacks and installation run on the main thread. The
 * downloading flag is set before the worker starts and cleared by the success and failure
 * handlers, and it blocks a second download while one is running.
 */
package com.rd.model;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rd.util.AppEnv;
import com.rd.util.DialogHelper;
import com.rd.util.TaskRunner;
import com.rd.image.ImageCache;
import com.rd.lib.utils.ApkInstaller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApkDownloadConfiguration {


    /**
     * Receives progress, success and failure. It must be set before any handler message is
     * processed, because the callbacks call it without a null check.
     */
    private	OnApkDownloadListener	listener;

    public static interface OnApkDownloadListener{
        /**
         * apk下载进度
         * @param progress
         * @param count
         */
        void downloadApkProgress(int progress, int count);

        /**
         * apk下载成功时调用
         * @param apkPath
         */
        void downloadApkSuccess(String apkPath);

        /**
         * apk下载失败时调用
         */
        void downloadApkFailed(String errStr);

    }
    /**
     * Shared instance created on the first getInstance call; later calls return it and ignore
     * their context argument.
     */
    private static ApkDownloadConfiguration instance;
    private	Context context;
    /**
     * Advert from the latest onOpenOrDownloadApp call. It supplies the expected MD5, and the url
     * and size used when a confirmation dialog restarts the download.
     */
    private VideoTypeAdvertisItem advertItem;
    /**
     * True from the moment a worker is started until onDownloadSuccess or onDownloadFailed runs on
     * the main thread.
     */
    private boolean downloading;

    public static ApkDownloadConfiguration getInstance(Context context){
        if(instance ==null){
            instance = new ApkDownloadConfiguration(context);
        }
        return instance;
    }


    public ApkDownloadConfiguration(final Context context){

        this.context = context;
    }

    public void setOnApkDownloadListener(OnApkDownloadListener listener){
        this.listener = listener;
    }

    /**
     * A null advert only shows a failure toast. The item is stored first because downloadApk reads
     * it back for the MD5 and for its dialog callbacks.
     */
    public void onOpenOrDownloadApp(VideoTypeAdvertisItem advertItem){
        this.advertItem = advertItem;
        if(advertItem !=null){
            if(ApkInstaller.isAppInstalled(context,advertItem.getApk_package())){
                ApkInstaller.launchApp(context, advertItem.getApk_package());
            }else{
                File file = getApkFile(advertItem.getFileurl());
                // The cached file is reused only when its length equals the advertised size and
                // its MD5 matches; an empty expected MD5 counts as a match.
                if(file.exists() && file.length() == advertItem.getFilesize()
                        && matchesMd5(file, advertItem.getFilemd5())){
                    ApkInstaller.installApk(context, file.getAbsolutePath());
                }else{
                    // Passing true lets downloadApk ask for confirmation on network types 1 and 2.
                    downloadApk(advertItem.getFileurl(),advertItem.getFilesize(),true);

                }
            }
        }else{

            DialogHelper.showMessage(context,"","该应用下载失败！", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Runs on the main thread through handler message 1, where progress is a percentage and count
     * is 100.
     */
    protected final void updateProgress(int progress, int count) {
        listener.downloadApkProgress(progress,count);

    }

    /**
     * Notifies the listener, hands the APK to the installer, and only then releases the
     * downloading flag.
     */
    protected final void onDownloadSuccess(final String apkPath) {
        listener.downloadApkSuccess(apkPath);
        ApkInstaller.installApk(context, apkPath);
        downloading = false;
    }

    /**
     * Logs and reports the error text, then releases the downloading flag so a new attempt can
     * start.
     */
    protected final void onDownloadFailed(final String errStr) {
        Log.e("AdvertConfiguration", "download apk file failed," + errStr);
        listener.downloadApkFailed(errStr);
        downloading = false;
    }

    /**
     * Dispatches worker results on the main looper. what 1 carries the percent in arg1 and 100 in
     * arg2, what 2 carries the APK path in obj, and what 3 carries the error text in obj; other
     * codes are ignored.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    int progress = msg.arg1;
                    int total = msg.arg2;
                    updateProgress(progress,total);
                    break;
                case 2:
                    String apkPath = String.valueOf(msg.obj);

                    onDownloadSuccess(apkPath);
                    break;
                case 3:
                    String errStr= String.valueOf(msg.obj);
                    onDownloadFailed(errStr);
                    break;
            }

        }
    };

    /**
     * The file name is the url's hash key plus ".0" in the download directory, so a finished
     * download is found again by later calls with the same url.
     */
    private static File getApkFile(final String url) {
        return new File(AppEnv.getDownloadDir(), ImageCache.hashKeyForUrl(url) + ".0");
    }

    /**
     * Null when there is no advert, which matchesMd5 treats as a match.
     */
    private String expectedMd5() {
        return advertItem != null ? advertItem.getFilemd5() : null;
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and compares the hex digest with the trimmed
     * expected value, ignoring case. An empty or null md5 returns true without reading the file.
     * Any exception, such as a missing file, returns false.
     */
    private static boolean matchesMd5(File file, String md5) {
        if (TextUtils.isEmpty(md5)) {
            return true;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff gives 0..255, so each byte becomes exactly two hex digits; for
            // example 0x0a becomes "0a", and the 16-byte digest yields 32 characters.
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(md5.trim());
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * With isDlow true a confirmation dialog may appear, and its yes button calls back with false
     * so the second pass goes straight to downloading. While a download is running, the call only
     * shows a busy toast.
     */
    protected final void downloadApk(final String url, final long size,final boolean isDlow){
        if(downloading){
            DialogHelper.showMessage(context,"","正在下载中请稍后...",Toast.LENGTH_SHORT);
            return;
        }
        File file = getApkFile(url);
        // Captured here so the worker verifies against the advert that was current when the
        // download began.
        final String md5 = expectedMd5();
        if(file.exists() && file.length() == size && matchesMd5(file, md5)){

            // A valid cached file skips the network and goes through the same success path, which
            // also installs it.
            Message msg = handler.obtainMessage(2, file.toString());
            handler.sendMessage(msg);
        }else{
            // A stale or partial file is removed so the worker starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            int netType = ApkInstaller.getNetworkType(context);
            // Network type 1 shows a data-cost warning, and type 2 asks using the advert's big
            // title. Both confirmations restart with the advert's own url and size, not the url
            // argument.
            if (netType == 1 && isDlow) {
                DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadApk(advertItem.getFileurl(), advertItem.getFilesize(), false);

                        DialogHelper.showMessage(context,"","开始下载应用推荐...",Toast.LENGTH_SHORT);

                    }
                };
                DialogHelper.showDialog(context, "应用推荐","您现在使用的是移动数据网络，下载应用需要花费流量，是否继续下载？", "是", listener, "否", null);
            } else if (netType == 2 && isDlow) {
                DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        downloadApk(advertItem.getFileurl(), advertItem.getFilesize(), false);

                        DialogHelper.showMessage(context,"","开始下载应用推荐...",Toast.LENGTH_SHORT);

                    }
                };
                DialogHelper.showDialog(context, "应用推荐", advertItem.getBigTitle()+"\n 是否下载应用程序？", "是", listener, "否", null);
            }else{
                // Any other network type, or isDlow false, reaches here. The flag is set before
                // the worker is queued, so a repeated call is refused at once.
                downloading = true;

                TaskRunner.execute(new Runnable() {
                    private OkHttpClient client;
                    private long downloaded;
                    private RandomAccessFile randomAccessFile;
                    @Override
                    public void run() {
                        File file = getApkFile(url);
                        InputStream is = null;
                        BufferedInputStream inputStream = null;

                        long total = 0;
                        client = new OkHttpClient();
                        int lastProgress = 0;

                        try {
                            Request.Builder builder = new Request.Builder();
                            builder.url(url);
                            // Synchronous call on the worker thread. A non-success response is
                            // closed and leaves is null, which is reported as a failure below.
                            Response response = client.newCall(builder.build()).execute();
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                total = body.contentLength();
                                is = body.byteStream();

                            } else {
                                response.close();
                            }
                            if (is != null) {
                                file.createNewFile();
                                downloaded = 0;
                                randomAccessFile = new RandomAccessFile(file,"rw");
                                // downloaded was just reset to 0, so writing always begins at the
                                // start of the file.
                                randomAccessFile.seek(downloaded);
                                inputStream = new BufferedInputStream(is);
                                byte[] buffer = new byte[8192];
                                int l = -1;
                                while ((l = inputStream.read(buffer)) != -1) {
                                    downloaded += l;
                                    randomAccessFile.write(buffer, 0, l);
                                    // The percent is truncated: with total 2,000,000 and 30,000
                                    // bytes read, 1.5 becomes 1. A message is sent only when the
                                    // percent rises, so about 100 progress messages at most are
                                    // posted. If OkHttp reports an unknown length (-1), the value
                                    // is negative and no progress is sent.
                                    int current = (int) ((double) downloaded / total * 100);
                                    int detalPercent = current - lastProgress;
                                    if (detalPercent > 0) {
                                        lastProgress = current;
                                        Message msg = handler.obtainMessage(1, current, 100);
                                        handler.sendMessage(msg);

                                    }
                                }
                                Log.d("AdvertConfiguration", "download byte:" + downloaded);
                                // A completed transfer still counts as a failure if the MD5
                                // differs, and the bad file is deleted so it is not reused.
                                if (matchesMd5(file, md5)) {
                                    Message msg = handler.obtainMessage(2, file.toString());
                                    handler.sendMessage(msg);
                                } else {
                                    file.delete();
                                    Message msg = handler.obtainMessage(3, "下载失败");
                                    handler.sendMessage(msg);
                                }

                            } else {
                                Message msg = handler.obtainMessage(3, "下载失败");
                                handler.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            // Network or file errors and any other exception all end as message 3
                            // with the same text.
                            Log.d("AdvertConfiguration", "breakPoint："+downloaded);
                            Message msg = handler.obtainMessage(3, "下载失败");
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Message msg = handler.obtainMessage(3, "下载失败");
                            handler.sendMessage(msg);
                            Log.d("AdvertConfiguration", "Exception");
                        }finally{
                            // Streams and the file are closed on every path; a close error is only
                            // printed.
                            try {
                                if(is!=null){
                                    is.close();
                                }
                                if(inputStream!=null){
                                    inputStream.close();
                                }

                                if(randomAccessFile!= null){
                                    randomAccessFile.close();

                                }


                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        }


    }

}
