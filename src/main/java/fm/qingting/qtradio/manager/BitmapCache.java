/*
 * Holds a bitmap together with its URL and a retain counter starting at zero.
 */
package fm.qingting.qtradio.manager;

import android.graphics.Bitmap;

class BitmapCache {
    public BitmapCache(Bitmap bmp,String url){
        this.cache = bmp;
        this.url = url;
    }
    public String url;
    public Bitmap cache;
    public int retain = 0;
}
