/*
 * Loads Bitmaps on App.poolExecutor and reports each result to a caller's Handler as a Message
 * whose what is one of the four codes and whose obj is the bitmap or null. A shared static memory
 * cache, keyed by path plus name, holds SoftReferences, so the garbage collector may clear an
 * entry and find then reports a miss. On a miss, LoadImageTask asks ImageManager for the image,
 * retries once, and caches any bitmap it gets.
 */
package com.utils.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class DataDelayLoadManager implements Closeable {
    public static DataDelayLoadManager getInstance(Context context) {
        // Lazy singleton created under the class lock in syninit.
        if (mInstance == null) {
            syninit();
        }
        return mInstance;
    }

    private static synchronized void syninit() {
        if (mInstance == null) {
            mInstance = new DataDelayLoadManager();
        }
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        // The new limit is only checked on the next add; a cache that already holds more entries
        // is not trimmed.
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * 异步加载图片，结果通过handler回调
     *
     * @param urlPath    本地目录（"AD"表示不查内存缓存）
     * @param name       文件名或图片url
     * @param isDownload 是否从本地下载目录加载
     * @param handler    回调
     */
    public void loadImage(String urlPath, String name, boolean isDownload, Handler handler) {
        // An empty name with a handler fails at once with URL_ERROR; an empty name with a null
        // handler still goes to the pool.
        if (Utils.isEmpty(name) && handler != null) {
            handler.sendEmptyMessage(URL_ERROR);
        } else {

            try {
                // Any exception from submitting the task is printed, and then no message is sent.
                App.poolExecutor.execute(new LoadImageTask(urlPath, name, isDownload, handler));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Synchronized because pool threads call add and find at the same time.
     */
    public synchronized void add(String name, Bitmap bmp) {
        int size = imageCache.size();
        if (size >= maxCacheSize) {
            // 缓存已满时移除一半条目
            Iterator<String> it = imageCache.keySet().iterator();
            // HashMap iteration order is not insertion order, so the half that is dropped is an
            // arbitrary set; e.g. with the limit at 50 and 50 entries, 25 are removed, leaving 26
            // after the put.
            for (int i = 0; i < maxCacheSize / 2 && it.hasNext(); i++) {
                it.next();
                it.remove();
            }
        }
        imageCache.put(name, new SoftReference<Bitmap>(bmp));
    }

    private synchronized Bitmap find(String name) {
        if (!Utils.isEmpty(name) && imageCache.containsKey(name)) {
            // A SoftReference cleared by the garbage collector returns null here, which the caller
            // treats as a miss.
            return imageCache.get(name).get();
        }
        return null;
    }

    public static final int INTERNET_ERROR = 0;
    public static final int LOAD_ERROR = 1;
    public static final int URL_ERROR = 2;
    public static final int LOAD_SUCCESS = 3;
    private static DataDelayLoadManager mInstance;

    private int maxCacheSize = 50;
    private static HashMap<String, SoftReference<Bitmap>> imageCache;

    static {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
    }

    @Override
    public void close() throws IOException {
        // Only clears the singleton reference; the static cache survives, and the next getInstance
        // builds a new manager that shares it.
        mInstance = null;
    }

    private final class LoadImageTask implements Runnable {
        public LoadImageTask(String path, String fileName, boolean isDown, Handler hdl) {
            this.path = path;
            this.name = fileName;
            this.isDown = isDown;
            this.handler = hdl;
        }

        /**
         * 发消息通知UI加载成功 否则加载失败
         */
        private void notifyHandler(int what, Object obj) {
            if (handler == null) {
                // Without a caller handler the result goes to a main-looper Handler that has no
                // callback, so the message is delivered and ignored.
                handler = new Handler(Looper.getMainLooper());
            }
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }

        @Override
        public void run() {
            // Lowers this pool thread's priority below normal, and the thread keeps that priority
            // for later tasks.
            Thread.currentThread().setPriority(3);
            String key = path + name;
            // The "AD" path skips the memory lookup and passes a null path to ImageManager, but
            // the key stays "AD" plus name and the result is still cached under it.
            if (!Utils.isEmpty(path) && path.equals("AD")) {
                path = null;
            } else {
                Bitmap imgRet = find(key);
                if (imgRet != null) {
                    notifyHandler(LOAD_SUCCESS, imgRet);
                    return;
                }
            }
            //去本地缓存和网络加载
            Bitmap imgNet = ImageManager.getInstance().loadImage(path, name, isDown);
            if (imgNet != null) {
                notifyHandler(LOAD_SUCCESS, imgNet);
                // The handler is notified before the cache is updated, so it may handle the bitmap
                // before find can see it.
                add(key, imgNet);
            } else {
                //以防上次没加载出来 这次再试一下
                Bitmap imgTwo = ImageManager.getInstance().loadImage(path, name, isDown);
                if (imgTwo != null) {
                    notifyHandler(LOAD_SUCCESS, imgTwo);
                    add(key, imgTwo);
                } else {
                    notifyHandler(LOAD_ERROR, null);
                }
            }
        }

        private boolean isDown;
        private String name;
        private String path;
        private Handler handler;
    }
}
