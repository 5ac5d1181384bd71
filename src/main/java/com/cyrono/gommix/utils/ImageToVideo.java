/*
 * Converts a still image into a video file of a given size and length, reporting progress and
 * results through the supplied listener.
 */
package com.cyrono.gommix.utils;

import android.util.Size;

import com.daasuu.imagetovideo.EncodeListener;
import com.daasuu.imagetovideo.ImageToVideoConverter;

public class ImageToVideo {

    private final static String TAG = "ImageToVideo";

    public static void handleImage(String imagePath, int rotate, String outputPath, int width, int height, int duration, EncodeListener encodeListener) {

        // A quarter or three-quarter turn swaps the output dimensions, so 1920x1080 with rotate 90
        // becomes 1080x1920.
        if(rotate % 360 == 90 || (rotate % 360) == 270){
            int i = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = i;
        }

        LOG.i(TAG, "handleImage width:"+ width + " height:" + height + " rotate:" + rotate);

        try{
            new ImageToVideoConverter(outputPath, imagePath, encodeListener, new Size(width, height), duration * 1000L).start();
        } catch (Exception e){
            e.printStackTrace();
            encodeListener.onFailed(e);
        }
    }
}
