/*
 * Small static helpers: the device's ANDROID_ID, creating a folder, copying a file, and encoding a
 * Bitmap as PNG bytes.
 */
package com.seltedor.simplesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Util {

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 目录已存在或创建成功时返回 true
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first, because mkdirs returns false for a folder that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void copyFile(String from, String to) {
        // Both streams close in reverse order when the block ends, also after an error.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // An IOException is printed and not rethrown.
            e.printStackTrace();
        }
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect for this format.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // After recycle the bitmap can no longer be drawn, so pass true only when the caller
            // is done with it.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
