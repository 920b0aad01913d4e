/*
 * Reads an image from a content URI, scales it so neither side exceeds 1280 pixels, rotates it by
 * its EXIF orientation and writes it as a quality-90 JPEG to a file path. The URI is opened twice,
 * once to read EXIF and once to decode pixels, each stream closed in a finally block. The callback
 * then gets true only if the output file exists and is non-empty. Any IOException, or a null
 * context, URI or path, yields false.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.AppUtils;

public final class ImageResizeTask implements BackgroundExecutor.BackgroundTask {

  private static final int IMAGE_MAX_SIZE = 1280;

  public final Context context;

  public final Uri uri;

  public final String path;

  public final BooleanCallback callback;

  public ImageResizeTask(Context context, Uri uri, String path, BooleanCallback callback) {
    this.context = context;
    this.uri = uri;
    this.path = path;
    this.callback = callback;
  }

  @Override
  public void run() {
    boolean result = false;
    if (context != null && uri != null && path != null) {
      try {
        // This first stream is used only to read EXIF data and is closed before decoding.
        InputStream imis = context.getContentResolver().openInputStream(uri);
        androidx.exifinterface.media.ExifInterface exif;
        try {
          exif = new androidx.exifinterface.media.ExifInterface(imis);
        } finally {
          imis.close();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A fresh stream is needed because the EXIF read consumed and closed the first one.
        InputStream is = context.getContentResolver().openInputStream(uri);
        Bitmap originalBitmap;
        try {
          originalBitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
          is.close();
        }
        // The decode fills outWidth and outHeight in the options with the source dimensions.
        int inWidth = options.outWidth;
        int inHeight = options.outHeight;
        int outWidth;
        int outHeight;
        if (inWidth > IMAGE_MAX_SIZE || inHeight > IMAGE_MAX_SIZE) {
          double ratio;
          // The larger side picks the ratio: 4000x3000 gives ratio 3.125, so 1280x960; 3000x4000
          // takes the else branch and gives 960x1280; equal ratios also fall to the else branch.
          if ((double) inWidth / (double) IMAGE_MAX_SIZE >
              (double) inHeight / (double) IMAGE_MAX_SIZE) {
            ratio = (double) inWidth / (double) IMAGE_MAX_SIZE;
            outWidth = IMAGE_MAX_SIZE;
            outHeight = (int) Math.round(inHeight / ratio);
          } else {
            ratio = (double) inHeight / (double) IMAGE_MAX_SIZE;
            outHeight = IMAGE_MAX_SIZE;
            outWidth = (int) Math.round(inWidth / ratio);
          }
        } else {
          outWidth = inWidth;
          outHeight = inHeight;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, outWidth, outHeight, true);
        String orientationAttribute = exif.getAttribute("Orientation");
        int orientation;
        if (orientationAttribute != null) {
          try {
            // A missing or unparsable Orientation tag falls back to 1, which reaches the default
            // case and leaves the bitmap unrotated.
            orientation = Integer.parseInt(orientationAttribute);
          } catch (NumberFormatException ex) {
            orientation = 1;
          }
        } else {
          orientation = 1;
        }
        // EXIF orientation values: 6 = rotate 90, 3 = rotate 180, 8 = rotate 270.
        Bitmap rotatedBitmap;
        switch (orientation) {
          case 6:
            rotatedBitmap = AppUtils.rotateBitmap(scaledBitmap, 90);
            break;
          case 3:
            rotatedBitmap = AppUtils.rotateBitmap(scaledBitmap, 180);
            break;
          case 8:
            rotatedBitmap = AppUtils.rotateBitmap(scaledBitmap, 270);
            break;
          default:
            rotatedBitmap = scaledBitmap;
        }
        File output = new File(path);
        FileOutputStream fos = new FileOutputStream(output);
        try {
          rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } finally {
          fos.close();
        }

        originalBitmap.recycle();
        scaledBitmap.recycle();
        rotatedBitmap.recycle();

        File f = new File(path);
        // Success is judged only by a non-empty output file, not by the compress call's return
        // value.
        if (f.exists() && f.length() > 0) {
          result = true;
        }
      } catch (IOException ex) {
        // Ignore IOException
      }
    }
    // Runs on the task's thread whether or not the resize worked, reporting false on any failure.
    if (callback != null) {
      callback.onResult(result);
    }
  }
}
