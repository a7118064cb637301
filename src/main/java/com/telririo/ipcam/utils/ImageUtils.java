/*
 * Writes a bitmap as a full-quality JPEG, named by the current millisecond time, into a
 * telririo/image folder on external storage, then broadcasts a media-scan request so the gallery
 * lists the file. If writing fails, nothing is broadcast.
 */
package com.telririo.ipcam.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 截图保存到 /telririo/image/ 下，并通知图库扫描
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream below
        // throws and the method returns early.
        File dir = new File(Environment.getExternalStorageDirectory(), "telririo/image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only after the file has been written and closed, so the scanner never sees a
        // partial JPEG.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
