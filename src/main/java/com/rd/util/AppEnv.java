/*
 * Static access to the application Context stored by init, from which it derives the device id,
 * the external downloads directory, file paths inside it and a product id. init must run before
 * any getter, because each getter reads the stored context.
 */
package com.rd.util;

import android.content.Context;
import android.os.Environment;

import com.rd.lib.utils.ApkInstaller;

import java.io.File;

/**
 * 应用环境：设备号、下载目录、产品号；上下文由 Application 设置
 */
public final class AppEnv {
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static String getDeviceId() {
        return ApkInstaller.getMachineCode(context);
    }

    public static File getDownloadDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getFilePath(String name, String ext) {
        // For example, name "clip" with ext "mp4" gives the downloads directory plus "/clip.mp4".
        return new File(getDownloadDir(), name + "." + ext).getPath();
    }

    public static int getProductId() {
        // Returns 3 when the process name equals com.rd.kxlp, otherwise 2.
        return context.getApplicationInfo().processName.equals("com.rd.kxlp") ? 3 : 2;
    }
}
