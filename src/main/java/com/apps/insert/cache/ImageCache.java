/*
 * Keeps up to maxSize recently used bitmaps in memory behind soft references and fetches misses
 * from disk or the network. cacheMap holds the bitmaps while lruQueue orders the same entries by
 * timestamp; put keeps both in step. Files live under cachePath, on external storage when mounted,
 * else in the app cache directory.
 */
package com.apps.insert.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Image cache to hold images recently downloaded.
 */
public class ImageCache {
    /**
     * Static, so each new instance overwrites it; cachePath is fixed per instance at construction.
     */
    private static String cacheDir;
    private int maxSize = 10;

    private ConcurrentHashMap<CacheEntry, SoftReference<Bitmap>> cacheMap = null;
    private PriorityBlockingQueue<CacheEntry> lruQueue = null;

    public String cachePath = ""; //缓存路径

    public ImageCache(int _maxSize,Context context) {
        maxSize = _maxSize;
        cacheMap = new ConcurrentHashMap<CacheEntry, SoftReference<Bitmap>>(maxSize);
        // The comparator sorts ascending by timestamp, so poll returns the entry with the smallest
        // one.
        lruQueue = new PriorityBlockingQueue<CacheEntry>(maxSize, new TimestampComparator(this));
        cacheDir = Environment.getExternalStorageDirectory().getPath();
        if (!isStorageMounted()) {
            cacheDir = context.getCacheDir().getPath();
        }
        cachePath = cacheDir+"/imagecache/";
    }

    /**
     * When the queue holds maxSize entries, the oldest is removed from both queue and map before a
     * new entry is added; with 20 entries, the next new one evicts the oldest. A refresh evicts none.
     */
    private void put(CacheEntry entry,Bitmap bitmap) {
        //Cache is full, remove the least recent used  see  lru->least recently used
        //lru也是最小队列，也就是时间最早的对象，这里其实是删除LRU的
        if (lruQueue.size() >= maxSize && !cacheMap.containsKey(entry)) {
            // Only a key not yet cached evicts, and the polled entry leaves the map too, keeping
            // both sizes equal.
            CacheEntry lruEntry = lruQueue.poll();
            cacheMap.remove(lruEntry);
        }

        if (entry != null) {
            if (!cacheMap.containsKey(entry)) {
                lruQueue.offer(entry);
                cacheMap.put(entry, new SoftReference<Bitmap>(bitmap));
            } else {//如果存在于队列中，则更新时间戳
                // A PriorityBlockingQueue does not reorder an element whose timestamp changes in
                // place, so the match is removed and the entry re-offered with the current time.
                for (CacheEntry qEntry : lruQueue) {
                    if (qEntry.equals(entry)) {
                        lruQueue.remove(qEntry);  //删除旧的然后增加新的
                        entry.setTimestamp(System.currentTimeMillis());
                        lruQueue.offer(entry);
                    }
                }
            }
        }
    }

    /**
     * Io工具类 read stream
     * @param inStream
     * @return
     * @throws java.io.IOException
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        byte[] buffer = null;
        ByteArrayOutputStream outputStream = null;
        try {
            if (inStream != null) {
                outputStream = new ByteArrayOutputStream();
                // Reads 1024-byte chunks until read returns -1; a null stream yields null.
                byte[] tempBuffer = new byte[1024];
                int length = -1;
                while ((length = inStream.read(tempBuffer)) != -1) {
                    outputStream.write(tempBuffer, 0, length);
                }
                buffer = outputStream.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // buffer is only set after the loop ends, so a read error returns null rather than
            // partial data.
            return buffer;
        } finally {
            if(inStream != null){
                inStream.close();
            }
            if(outputStream != null){
                outputStream.close();
            }
        }
        return buffer;
    }

    /**
     * Get the cache file by cacheEntry
     * 本地加载
     * @return bitmap
     */
    public Bitmap loadFromDisk(CacheEntry entry) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            String key = entry.getKey();
            // The file name is the key's last path segment plus "_img": a key ending in "a/b.png"
            // maps to cachePath + "b.png_img".
            String imgPath = key.substring(key.lastIndexOf("/")+1);
            File tempFile = new File(cachePath + imgPath + "_img");
            // A missing file returns null, letting ImageLoader fall back to downloading.
            if( !tempFile.exists()) {
                return bitmap;
            }
            fis = new FileInputStream(tempFile);

            byte[] data = readStream(fis);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                put(entry, bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * Download the cache from cacheEntry
     * 网络加载
     * @return bitmap
     */
    public Bitmap downloadBitmap(CacheEntry entry) {
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            URL imageUrl = new URL(entry.getKey());
            // Any failure is swallowed and yields null. The result only goes to memory; no file is
            // written here.
            if (imageUrl != null) {
                URLConnection conn = imageUrl.openConnection();
                // Only the connect step has a 15-second limit; no read timeout is set.
                conn.setConnectTimeout(15000);
                conn.connect();

                is = conn.getInputStream();
                byte[] data = readStream(is);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (data != null && bitmap != null) {
                    put(entry, bitmap);
                }
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Get the cache file by cacheEntry
     * get from cache
     * @return bitmap
     */
    public Bitmap getFromMemory(CacheEntry entry) {
        Bitmap bitmap = null;
        // Lookup matches on key alone, so a new CacheEntry with any timestamp finds the stored
        // one.
        SoftReference<Bitmap> ref = cacheMap.get(entry);//缓存
        if (ref != null) {
            bitmap = ref.get();
            if (bitmap != null) {
                // A live hit goes through put to refresh its timestamp in the queue.
                put(entry,bitmap);//刷新时间消息
            } else {
                // A cleared soft reference means the bitmap was reclaimed; dropping the stale
                // entry from both structures frees its slot.
                cacheMap.remove(entry);
                lruQueue.remove(entry);
            }
        }
        return bitmap;
    }
}
