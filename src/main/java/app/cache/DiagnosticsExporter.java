/*
 * Zips a diagnostics file or directory in the background, then reports back on a Looper thread.
 * run writes the archive to zipPath and posts a Runnable that dismisses the settings progress
 * dialog. That Runnable then either opens a mail chooser with a file attached or shows an error
 * toast. The listener must be a SettingsFileListener, whose activity, context and file are used to
 * show the result.
 */
package app.cache;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.BackgroundExecutor;
import app.core.UserSession;

import app.fleet.ui.SettingsFileListener;
import com.fleet.cache.FileListener;

import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.aaafoundation.fleet.R;

public final class DiagnosticsExporter implements BackgroundExecutor.BackgroundTask {
    public final String sourcePath;
    public final String zipPath;
    public final Looper looper;
    public final FileListener listener;

    public DiagnosticsExporter(String sourcePath, String zipPath, Looper looper, FileListener listener) {
        this.sourcePath = sourcePath;
        this.zipPath = zipPath;
        this.looper = looper;
        this.listener = listener;
    }

    @Override
    public void run() {
        DiagnosticsExporter de = this;
        String src = de.sourcePath;
        String zip = de.zipPath;
        File srcFile = new File(src);

        boolean zipped = false;
        try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(zip));
             ZipOutputStream zsw = new ZipOutputStream(dest)) {
            // Entry names are relative: the parent path and its separator are cut, for example 6
            // characters for a source of /data/logs.
            int relativePathIdx = srcFile.getParent().length() + 1;
            // A directory is added together with its contents and a single file on its own; both
            // use the same relative-path cut.
            if (srcFile.isDirectory()) {
                AppUtils o = null;
                o.addDirToZip(zsw, srcFile, relativePathIdx);
            }
            else {
                AppUtils o = null;
                o.addFileToZip(zsw, srcFile, relativePathIdx);
            }
            // Closing here, before zipped is set, makes a failure while finishing the archive
            // count as an error.
            zsw.close();
            zipped = true;
        }
        catch (Exception e) {
        }

        // report the result on the given looper, or the main one
        final boolean success = zipped;
        // A null looper falls back to the main looper, so the UI calls below run on the main
        // thread.
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SettingsFileListener settingsListener = (SettingsFileListener) listener;
                // The progress dialog is dismissed in both outcomes, before the mail chooser or
                // the toast appears.
                settingsListener.settingsActivity.dismissProgress();
                if (success) {
                    // offer the zipped diagnostics to a mail app
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            settingsListener.settingsActivity.getResources().getString(R.string.Diagnostics));
                    intent.putExtra(Intent.EXTRA_TEXT,
                            "ConsumerId: " + UserSession.getInstance(settingsListener.context).getConsumerId());
                    // The message/rfc822 type asks for apps that handle email messages.
                    intent.setType("message/rfc822");
                    String authority = settingsListener.context.getApplicationContext().getPackageName() + ".file_provider";
                    // The authority must match a FileProvider declared as package name +
                    // ".file_provider". The file shared is settingsListener.file, not zipPath.
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(settingsListener.context, authority, settingsListener.file));
                    Activity activity = settingsListener.settingsActivity;
                    // Wrapping the intent in a chooser lets the user pick the mail app each time.
                    activity.startActivity(Intent.createChooser(intent,
                            activity.getResources().getString(R.string.choose_application)));
                }
                else {
                    Toast toast = Toast.makeText(settingsListener.context,
                            settingsListener.settingsActivity.getString(R.string.error), Toast.LENGTH_LONG);
                    // The toast is centred and shifted 100 pixels up from the centre.
                    toast.setGravity(Gravity.CENTER, 0, -100);
                    toast.show();
                }
            }
        });
    }
}
