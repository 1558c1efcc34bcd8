/*
 * Converts between image data and Base64 text. One method reads a file from a fixed sdcard
 * directory and encodes its bytes, and the other decodes Base64 into a Bitmap. Both signal failure
 * by returning an empty string or null rather than throwing.
 */
package com.dortalio.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 图片与Base64互相转换 <br>
 */
public class PictureToBase64 {

    /**
     * 将本地图片文件转换为Base64
     * @param filename
     * 图片文件名
     *
     * @return String
     */
    @SuppressLint("NewApi")
    public static String pictureToBase64(String filename) {
        File file = new File("/sdcard/dortalio_picture", filename);
        try {
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The 7 MiB buffer is reused for each read, and the loop appends chunks until read
                // returns -1, so larger files are still collected whole in bos.
                byte[] b = new byte[1024 * 1024 * 7];
                int n;
                while ((n = fis.read(b)) > 0) {
                    bos.write(b, 0, n);
                }
                byte[] bytes = bos.toByteArray();
                return Base64.encodeToString(bytes, Base64.DEFAULT);
                } finally {
                    // Closing in finally releases the stream even if encoding throws; that
                    // exception then reaches the outer catch and yields "".
                    fis.close();
                }

            } else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /**
     * 将base64格式转换成Bitmap
     * @param string
     * String
     * @return Bitmap
     */
    public static Bitmap stringtoBitmap(String string) {
        //将String转换成Bitmap 返回
        Bitmap bitmap = null;
        try {
            //将字符串转换成byte数组，解码
            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // Invalid Base64 throws and is caught, leaving null; bytes that are not a decodable
            // image make decodeByteArray return null as well.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bitmap;
    }
}
