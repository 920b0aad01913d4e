/*
 * Moves a given file into a FileCache and updates the related download. It trims the cache when
 * the new file would exceed the limit, replaces any entry under the same key, and copies the file
 * into <directory>/<key>/<name>. It then records the entry as JSON in preferences and adds to the
 * running total. When a callback is given, it marks the related download complete, or clears its
 * state on failure.
 */
package app.cache;

import android.content.SharedPreferences;

import app.service.MediaDownloadListener;
import app.service.MediaUploadListener;

import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheStoreTask implements Runnable {
    public final FileCache owner;
    public final File file;
    public final String key;
    public final String name;
    public final FileCache.Callback callback;

    public CacheStoreTask(FileCache ft, File f, String k, String n, FileCache.Callback cb) {
        owner = ft;
        file = f;
        key = k;
        name = n;
        callback = cb;
    }

    @Override
    public void run() {
        final long fileSize = file.length();
        // Example: with maxSize 100 MB, totalSize 95 MB and a new 10 MB file, trimToSize removes
        // the oldest entries until the total is under 80 MB.
        if (owner.totalSize + fileSize > owner.maxSize) {
            // remove least recently accessed so that when we add the next one
            // we get down to 80% usage.
            FileCache.trimToSize(owner, (long)(owner.maxSize * 0.8));
        }

        // Removing the old entry first subtracts its size, so a key that is stored again is not
        // counted twice in totalSize.
        final CacheEntry keyEntry = owner.getEntry(key);
        if (null != keyEntry) {
            owner.removeEntry(keyEntry);
        }

        CacheEntry fce = new CacheEntry(key, name, file.length(), System.currentTimeMillis());
        File targetDir = new File(owner.directory.getPath() + File.separator + fce.key);
        targetDir.mkdirs();
        boolean fileStored = false;
        File targetFile = new File(owner.directory.getPath() + fce.getFilePath());
        try (InputStream fis = new FileInputStream(file);
             OutputStream fos = new FileOutputStream(targetFile)) {
            byte[] copybuf = new byte[1024];
            int bytesRead;
            while ((bytesRead = fis.read(copybuf)) != -1) {
                fos.write(copybuf, 0, bytesRead);
            }
            fis.close();
            fos.flush();
            fos.close();
            // The source is deleted only after the whole copy succeeded; any exception skips this
            // and leaves fileStored false.
            file.delete();
            fileStored = true;
        } catch (Exception ignore) {}

        if (fileStored) {
            // write / update this entry
            SharedPreferences.Editor editor = owner.prefs.edit();
            editor.putString(fce.key, fce.toJson()).apply();
            owner.totalSize += fce.size;
            if (null != callback) {
                // mark the download complete and drop it from the active ones
                MediaUploadListener.CacheCallback cacheCallback = (MediaUploadListener.CacheCallback) callback;
                MediaDownloadListener download = cacheCallback.downloader.owner;
                CacheItemState state = download.config;
                state.bytesDone = state.bytesTotal;
                state.state = CacheItemState.State._complete_;
                download.callbackHolder.postValue(state);
                MediaDownloadListener finished = cacheCallback.downloader.owner;
                finished.owner.userStates.remove(finished.messageId);
            }
        }
        else {
            // On failure the partial directory is removed; the old entry for this key was already
            // dropped above, so nothing stays cached under it.
            AppUtils.deleteRecursive(targetDir);
            if (null != callback) {
                MediaDownloadListener download = ((MediaUploadListener.CacheCallback) callback).downloader.owner;
                download.owner.clearUserState(download.messageId);
            }
        }
    }
}
