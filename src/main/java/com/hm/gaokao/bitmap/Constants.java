/*
 * Package-private settings for the bitmap code: a debug switch, a log tag and a 2000 ms delay.
 */
package com.hm.gaokao.bitmap;

class Constants {

    static boolean DEBUG = false;
    static String LOG_TAG = "BitmapCache";
    static final int UNUSED_DRAWABLE_RECYCLE_DELAY_MS = 2000;
       
}
