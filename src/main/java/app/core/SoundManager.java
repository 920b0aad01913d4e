/*
 * A lazily created shared SoundManager, plus a SoundFile type that maps a file name to a path
 * under the app's private sounds directory. SoundFile.getUri turns that path into a FileProvider
 * content URI only if the file exists, and grants the system UI package read access to it. Each
 * step returns null on failure, so callers must handle a null path or URI.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class SoundManager {

  /**
   * The method is synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized SoundManager getInstance() {
    if(instance == null) {
      instance = new SoundManager();
    }
    return instance;
  }

  public static SoundManager instance;

  public interface SoundListener {
    void onDownloaded(SoundFile soundFile);

    void onError(String reason);
  }

  public static class SoundFile {
    public String url;
    public String fileName;
    public SoundFile(final String url, final String fileName) {
      this.url = url;
      this.fileName = fileName;
    }

    public Uri getUri(final Context context) {

      Uri uri = null;
      String path = getLocalPath(context);
      if (path == null)
        return null;
      File file = new File(path);

      if (file.exists()) {
        // The authority must match a FileProvider declared as package name plus ".file_provider";
        // otherwise getUriForFile throws IllegalArgumentException.
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".file_provider", file);
        context.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
      } else {
        return null;
      }
    }

    public String getLocalPath(final Context context) {
      // A null or empty name returns null before any disk access.
      if(fileName == null || fileName.isEmpty())
        return null;

      final File rootPath = new File(context.getFilesDir(), "sounds/");
      // The directory is created on first use. If mkdirs fails, the path is null, and getUri
      // returns null too.
      if (!rootPath.exists()) {
        // create dir
        if (!rootPath.mkdirs()) {
          return null;
        }
      }

      return rootPath.getPath() + "/" + fileName;
    }
  }
}
