/*
 * Downloads a URL into a file on a background AsyncTask while holding a partial wake lock, then
 * reports to the sound listener of the SoundPlayer passed in as listener. onPreExecute takes the
 * lock, and doInBackground turns every failure into a DownloadResult instead of throwing.
 * onPostExecute, on the UI thread, calls onDownloaded or onError and then releases the lock.
 */
package app.sound;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import app.core.SoundManager;
import app.core.SoundPlayer;

import com.mivaren.context.Diag;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *
 * Simple async download mechanism
 *
 */
public class SoundDownloader {

    public DownloadTask task;
    public boolean started = false;

    /** Observer interface for downloads **/
    public interface DownloadListener {
    }

    /** prepares the download task **/
    public SoundDownloader(Context context, final String url, final String filePath, final DownloadListener listener) {
        // Only builds the task and its wake lock. The caller starts it through task.execute(); the
        // started flag is never changed here.
        task = new DownloadTask(context, url, filePath, listener);
    }

    /** internal result object **/
    public static class DownloadResult {

        /**
         * Successful results carry an empty message; failures carry the reason text shown to
         * onError.
         */
        public DownloadResult(boolean success, String message) {

            this.success = success;
            this.message = message;
        }

        public boolean success;
        public String message;
    }

    /**
     *
     * Async task that downloads a file from (String) url and saves it as (String) path
     * The last parameter is the observer result listener that will be aware of download state
     * See onPostExecute for more details
     *
     */
    public static class DownloadTask extends AsyncTask<Void, Integer, DownloadResult> {

        /**
         * Created in the constructor, acquired in onPreExecute and released in onPostExecute, so
         * the CPU keeps running for the download while the screen is off.
         */
        public PowerManager.WakeLock wakeLock;

        public String url;
        public String path;
        public DownloadListener listener;

        /**
         * Milliseconds: 30000 is 30 seconds for connecting and 30 seconds for each wait on a read.
         */
        public static final int HTTP_CONNECT_TIMEOUT = 30000;
        public static final int HTTP_READ_TIMEOUT = 30000;

        public DownloadTask(Context context, String url, String filePath, DownloadListener listener) {

            this.url = url;
            this.path = filePath;
            this.listener = listener;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadTask.class.getName());
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // 10*60*1000 = 600000 ms; a lock taken with a timeout frees itself after ten minutes
            // even if onPostExecute never runs, as with a cancelled task, which gets onCancelled
            // instead.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        }

        @Override
        public DownloadResult doInBackground(Void... v) {
            
            final File file = new File(path);
            // An existing file is never overwritten; the download fails instead.
            if(file.exists()) {
                return new DownloadResult(false, "File already exists: " + path);
            }
            
            // The parent directory must already exist, since it is not created here.
            if(!file.getParentFile().exists()) {
                return new DownloadResult(false, "Parent folder doesn't exists: " + file.getParentFile().getPath());
            }

            URL u;
            try {
                u = new URL(url);
            }
            catch(MalformedURLException e) {
                return new DownloadResult(false, e.getMessage());
            }

            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(HTTP_READ_TIMEOUT);
                // HttpURLConnection follows redirects only within the same protocol, so a redirect
                // between http and https ends in a non-200 code.
                connection.setInstanceFollowRedirects(true);

                connection.connect();

                int responseCode = connection.getResponseCode();

                // Only 200 counts as success; any other code, including other 2xx codes, fails.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return new DownloadResult(false, "Http error code " + responseCode);
                }

                // getContentLength is -1 when the server sends no length, for example with a
                // chunked response, and such downloads take the failure branch below.
                int fileLength = connection.getContentLength();

                if(fileLength > 0) {

                    InputStream input = null;
                    OutputStream output = null;
                    long total = 0;
                    try {
                        input = new BufferedInputStream(connection.getInputStream());
                        output = new FileOutputStream(path);
                        byte[] data = new byte[4096];
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                            // total is a long, so total * 100 does not overflow before the
                            // division; 8192 bytes of 16384 publishes 50.
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.flush();
                    }
                    finally {
                        // Nested finally blocks close the output, then the input, then disconnect,
                        // and each one still runs if an earlier close throws.
                        try {
                            if(output != null) output.close();
                        }
                        finally {
                            try {
                                if(input != null) input.close();
                            }
                            finally {
                                connection.disconnect();
                            }
                        }
                    }

                    // Success needs the byte count to equal the announced length exactly.
                    return (total == fileLength) ? new DownloadResult(true, "") : new DownloadResult(false, "Download size mismatch");
                }
                else {
                    connection.disconnect();
                    return new DownloadResult(false, "No file length to download");
                }
            }
            catch(IOException e) {

                // Any IOException from connecting, reading or writing becomes a failure carrying
                // its message.
                return new DownloadResult(false, e.getMessage());
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Progress is only logged; the listener has no progress callback.
            if(listener != null) {
                int progress = values[0];
                Diag.d("SoundNotificationHelper", "Download onUpdate: " + progress + "%");
            }
        }

        @Override
        public void onPostExecute(DownloadResult result) {

            // With a null listener, nothing is reported but the wake lock is still released.
            if(listener != null) {
                // Any listener passed in must be a SoundPlayer, or this cast throws.
                SoundPlayer soundListener = (SoundPlayer) listener;
                if(result.success) {
                    Diag.d("SoundNotificationHelper", "Download onComplete");
                    if(soundListener.soundListener != null) {
                        // the downloaded sound is only usable once it resolves to a uri
                        if(soundListener.soundFile.getUri(soundListener.context) != null) {
                            soundListener.soundListener.onDownloaded(soundListener.soundFile);
                        }
                        else {
                            soundListener.soundListener.onError("Can't get the file uri on the device");
                        }
                    }
                }
                else {
                    String message = result.message;
                    Diag.d("SoundNotificationHelper", "Download onError: " + message);
                    SoundManager.SoundListener callback = soundListener.soundListener;
                    if(callback != null) {
                        callback.onError("Download onError: " + message);
                    }
                }
            }

            // Every path of doInBackground returns a result, so this runs after each success or
            // failure that reaches onPostExecute.
            wakeLock.release();
        }
    }

}
