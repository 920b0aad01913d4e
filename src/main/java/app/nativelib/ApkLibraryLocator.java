/*
 * Finds a native library inside the app's installed APKs. It gathers the base APK path and, on API
 * 21 and up, any split APK paths, opens each as a zip and checks the entry lib/<abi>/<name> for
 * each given ABI. The first match is returned with its ZipFile still open, and the caller then
 * owns that file; APKs without a match are closed before the next path is tried.
 */
package app.nativelib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Library locator which looks for libraries in APK files.
 */
public class ApkLibraryLocator implements LibraryLocator {

    @Override
    public final LibraryEntry findLibraryEntry(
            Context context,
            String[] abis,
            String name,
            LibraryObserver logger) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final String[] apkPaths;

        // splitSourceDirs exists only from API 21. The base sourceDir always goes first, so the
        // base APK is searched before any split.
        if (Build.VERSION.SDK_INT >= 21 &&
                applicationInfo.splitSourceDirs != null &&
                applicationInfo.splitSourceDirs.length != 0) {
            // concatenate all APK paths
            apkPaths = new String[applicationInfo.splitSourceDirs.length + 1];
            apkPaths[0] = applicationInfo.sourceDir;
            System.arraycopy(
                    applicationInfo.splitSourceDirs, 0,
                    apkPaths, 1, applicationInfo.splitSourceDirs.length);
        } else {
            apkPaths = new String[] { applicationInfo.sourceDir };
        }

        // find the libs directory for each ABI in each APK
        ZipFile apk = null;
        for (String apkPath : apkPaths) {
            // Opening is tried up to five times and stops on the first success; if all five fail,
            // apk stays null and this path is skipped.
            for (int i = 0; i < 5; i++) {
                try {
                    apk = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                    // try again
                }
            }
            if (apk != null) {
                for (int i = 0; i < 5; i++) {
                    // ABIs are tried in the array's order, so the earliest listed ABI with a
                    // matching entry wins.
                    for (String abi : abis) {
                        String source = "lib" + File.separatorChar + abi + File.separatorChar + name;
                        Objects.requireNonNull(logger);
                        // the formatted message is not logged
                        String.format(Locale.US, "Looking for %s in APK %s...", source, apkPath);
                        ZipEntry e = apk.getEntry(source);
                        if (e != null) {
                            return new LibraryEntry(apk, e);
                        }
                    }
                }
                try { apk.close(); } catch (IOException ignored) { }
                // Cleared so that a failed open of the next APK is not taken as success.
                apk = null;
            }
        }

        // ZipEntry not found
        return null;
    }

    public static class LibraryEntry {

        public ZipFile zipFile;
        public ZipEntry zipEntry;

        public LibraryEntry(ZipFile zipFile, ZipEntry zipEntry) {
            this.zipFile = zipFile;
            this.zipEntry = zipEntry;
        }

    }

}
