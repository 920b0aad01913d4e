package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Bitmap cache in two levels: an in-memory LRU of drawables and, when the params ask for it, one
 * file per entry under the app's cache directory. Keys are stored on disk as their MD5 hex.
 */
public class ImageLoader {

    public static class Params {
        public final File dir;
        public boolean diskCache = false;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        public int compressQuality = 70;
        /** Memory budget in kilobytes: an eighth of the VM heap. */
        public int memoryCacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        /** Disk budget in bytes (10 MB). */
        public long diskCacheSize = 10L * 1024 * 1024;

        public Params(Context context, String dir) {
            this.dir = new File(context.getCacheDir(), dir);
        }
    }

    /**
     * The entries of a disk cache: one file per key. remove, like every disk access, may fail with
     * an IOException.
     */
    public static class DiskCache {
        public final File dir;
        public final long maxSize;

        public DiskCache(File dir, long maxSize) {
            this.dir = dir;
            this.maxSize = maxSize;
            dir.mkdirs();
        }

        public File get(String diskKey) {
            File file = new File(dir, diskKey);
            return file.isFile() ? file : null;
        }

        public void put(String diskKey, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
            File tmp = new File(dir, diskKey + ".tmp");
            OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
            try {
                bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(new File(dir, diskKey))) {
                tmp.delete();
                throw new IOException("Unable to store " + diskKey);
            }
        }

        public void remove(String diskKey) throws IOException {
            File file = new File(dir, diskKey);
            if (file.exists() && !file.delete()) {
                throw new IOException("Unable to delete " + file);
            }
        }

        /** Deletes the oldest files until the directory fits in maxSize. */
        public void trim() {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (int i = 0; i < files.length && total > maxSize; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }

        public void clear() {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    public final Params params;
    public final LruCache<String, BitmapDrawable> memoryCache;
    /** Bitmaps dropped from memory, offered to decoders for reuse (see AppUtils.decodeSampledBitmap). */
    public final Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    public final Object diskCacheLock = new Object();
    public DiskCache diskCache;

    public ImageLoader(Params params) {
        this.params = params;
        this.memoryCache = new LruCache<String, BitmapDrawable>(params.memoryCacheKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                int kb = value.getBitmap().getAllocationByteCount() / 1024;
                return kb == 0 ? 1 : kb;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                if (oldValue.getBitmap().isMutable()) {
                    reusableBitmaps.add(new SoftReference<>(oldValue.getBitmap()));
                }
            }
        };
        if (params.diskCache) {
            this.diskCache = new DiskCache(params.dir, params.diskCacheSize);
        }
    }

    public static String toDiskKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Keeps the drawable in memory and, with a disk cache, writes it to disk unless a file for the
     * key is already there.
     */
    public void put(String key, BitmapDrawable value) {
        if (key == null || value == null) {
            return;
        }
        memoryCache.put(key, value);
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                String diskKey = toDiskKey(key);
                if (diskCache.get(diskKey) == null) {
                    try {
                        diskCache.put(diskKey, value.getBitmap(), params.compressFormat, params.compressQuality);
                    } catch (IOException e) {
                        // The entry stays in memory only.
                    }
                }
            }
        }
    }

    /**
     * Memory first, then disk; a bitmap read from disk is kept in memory as well. Null when the key
     * is in neither.
     */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        BitmapDrawable drawable = memoryCache.get(key);
        if (drawable != null) {
            return drawable.getBitmap();
        }
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                File file = diskCache.get(toDiskKey(key));
                if (file != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null) {
                        memoryCache.put(key, new BitmapDrawable(Resources.getSystem(), bitmap));
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The cached bitmap for the key; an http(s) key that is not cached is downloaded and cached.
     * Null when neither gives an image.
     */
    public Bitmap fetch(String key, Resources resources) {
        Bitmap bitmap = getBitmap(key);
        if (bitmap != null || key == null || !(key.startsWith("http://") || key.startsWith("https://"))) {
            return bitmap;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(key).openConnection();
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (bitmap != null) {
            put(key, new BitmapDrawable(resources, bitmap));
            flush();
        }
        return bitmap;
    }

    /** Brings the disk cache back within its size. */
    public void flush() {
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                diskCache.trim();
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            if (diskCache != null) {
                diskCache.clear();
            }
        }
    }
}
