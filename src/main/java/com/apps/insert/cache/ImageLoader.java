package com.apps.insert.cache;

import android.content.Context;
import android.graphics.Bitmap;

/**
 *  Image loader manager to download
 */
public class ImageLoader {

	private ImageCache imageCache;
	private Context context;
	
	public ImageLoader(Context context) {
		this.context = context;
	}
	
	/**
     * Get bitmap from cache image
     * 先在缓存中获取图片
     * @param entry  image entry
     * @return cache bitmap
     */
    public Bitmap getBitmap(CacheEntry entry) {
        if (imageCache == null) {
            synchronized (this) {
                if (imageCache == null) {
                    imageCache = new ImageCache(20,context);
                }
            }
        }
        return imageCache.getFromMemory(entry);//缓存
    }
    public String getCachePath(){
    	return imageCache.cachePath;
    }
    /**
     * Load bitmap from local, then from remote
     * 本地加载
     * @return bitmap
     */
    public Bitmap loadBitmap(CacheEntry entry) {

        Bitmap bitmap = imageCache.loadFromDisk(entry);//本地
        if (bitmap == null) {
            bitmap = imageCache.downloadBitmap(entry);//网络
        }
        return bitmap;
    }
}
