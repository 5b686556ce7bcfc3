package com.utils.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.utils.Utils;
import com.weldeno.phone.zgdsb.BaseActivity;
import com.weldeno.phone.zgdsb.data.GlobalData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageManager {
    public static ImageManager mInstance;

    private ImageManager() {

    }

    public static ImageManager getInstance() {
        if (mInstance == null) {
            syninit();
        }
        return mInstance;
    }

    private static synchronized void syninit() {
        if (mInstance == null) {
            mInstance = new ImageManager();
        }
    }

    /**
     * 生成编码后的文件名
     *
     * @param imgName 未编码的文件名
     * @return 编码后的文件名
     */
    public static String getEncodeFileName(String imgName) {
        String encodeFileName = null;
        if (!Utils.isEmpty(imgName)) {
            // The name is the decimal hashCode, which can be negative, e.g. "-123.jpg"; names with
            // equal hash codes, such as "Aa" and "BB" (both 2112), map to the same cache file.
            encodeFileName = imgName.hashCode() + ".jpg";
        }
        return encodeFileName;
    }

    /**
     * 返回图片
     *
     * @param path       本地路径
     * @param name       文件名
     * @param isDownLoad 是否从本地下载目录加载
     */
    public Bitmap loadImage(String path, String name, boolean isDownLoad) {
        Bitmap bmp = loadByte(path, name, isDownLoad);
        if (bmp == null)
            return null;
        // Every non-null result gets the fixed density 91, which Android uses to scale the bitmap
        // when it is drawn.
        bmp.setDensity(91);
        return bmp;
    }

    /**
     * 从本地下载目录、缓存或网络加载图片
     */
    public Bitmap loadByte(String path, String name, boolean isDownLoad) {
        Bitmap data = null;
        // 经过编码的文件名
        String encodeFileName = getEncodeFileName(name);
        if (isDownLoad) {// 去本地加载
            // The download branch never reads or writes the disk cache and never goes to the
            // network.
            data = loadByteByLocal(path, name);
        } else {
            // 检查缓存中是否有
            data = loadByteByCache(encodeFileName);
            if (data == null) {
                // A cache miss while GlobalData reports no network returns null without trying the
                // URL.
                if (GlobalData.getNetState()) {
                    // 去网上加载
                    data = loadByteByNet(name);
                    if (data != null) {
                        // 缓存图片
                        storageImg(encodeFileName, data);
                    }
                }
            }
        }
        return data;
    }

    private void storageImg(String imgName, Bitmap data) {
        File f = new File(BaseActivity.IMGCACHEDIR, imgName);
        BufferedOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file, so a new fetch replaces the cached
            // copy for that name.
            out = new BufferedOutputStream(new FileOutputStream(f));
            data.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.close(out);
        }
    }

    private Bitmap loadByteByLocal(String path, String name) {
        Bitmap data = null;
        // The directory is listed to find an exact name before the file is opened.
        boolean has = hasLocal(path, name);
        if (has) {
            InputStream reader = null;
            try {
                // path is joined to DOWNLOAD_ROOT_CATALOG by plain string concatenation, so any
                // separator has to come from one of the two; a null path is appended as "null".
                File file = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG + path, name);
                reader = new FileInputStream(file);
                // decodeStream returns null for data it cannot decode, and that null is returned
                // as a miss.
                data = BitmapFactory.decodeStream(reader);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError while decoding is swallowed and reported as a miss, with no
                // stack trace.
                return null;
            } finally {
                Utils.close(reader);
            }
        }
        return data;
    }

    private Bitmap loadByteByCache(String imgName) {
        Bitmap data = null;
        boolean has = hasCached(imgName);
        if (has) {
            InputStream reader = null;
            try {
                File file = new File(BaseActivity.IMGCACHEDIR, imgName);
                reader = new FileInputStream(file);
                data = BitmapFactory.decodeStream(reader);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            } finally {
                Utils.close(reader);
            }
        }
        return data;
    }

    private Bitmap loadByteByNet(String path) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            URL cover_url = null;
            URLConnection connection = null;
            if (path.startsWith("http://")) {
                cover_url = new URL(path);
                connection = cover_url.openConnection();
                connection.connect();
                is = connection.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            Utils.close(is);
        }
        return bmp;
    }

    private boolean hasLocal(String path, String imgName) {
        boolean re = false;
        File f = new File(BaseActivity.DOWNLOAD_ROOT_CATALOG + path);
        if (f.exists() && f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs != null && fs.length != 0) {
                for (int i = 0; i < fs.length; i++) {
                    if (fs[i].getName().equals(imgName)) {
                        re = true;
                        break;
                    }
                }
            }
        }
        return re;
    }

    private boolean hasCached(String imgName) {
        boolean re = false;
        File f = BaseActivity.IMGCACHEDIR;
        if (!f.exists()) {
            // Creating the cache directory on the first lookup lets storageImg write into it after
            // a later network fetch.
            f.mkdirs();
        }
        if (f.exists() && f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs != null && fs.length != 0) {
                for (int i = 0; i < fs.length; i++) {
                    // Exact, case-sensitive match on the file name, scanning every entry in the
                    // cache directory.
                    if (fs[i].getName().equals(imgName)) {
                        re = true;
                        break;
                    }
                }
            }
        }
        return re;
    }

}
