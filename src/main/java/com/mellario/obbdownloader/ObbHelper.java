/*
 * Locates, checks and unpacks the app's main expansion file. mainObbFile builds its path from
 * ObbInfo's version and the package name, and expansionFilesDelivered checks the file there
 * against the expected size. Downloading takes two calls in order: downloadExpansionFiles only
 * records the listener, and connect then starts the store's download service with it.
 * unzipMainobbToFolder extracts the same file on a worker thread and reports on the main thread.
 */
package com.mellario.obbdownloader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.expansion.ExpansionDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's main expansion file (a zip named main.&lt;version&gt;.&lt;package&gt;.obb in the app's OBB
 * folder): whether the store has delivered it, having the store download it, and unzipping it.
 */
public class ObbHelper {
    private final Activity activity;
    private final ObbInfo info;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ObbHelperListener downloadListener;

    public ObbHelper(Activity activity, ObbInfo info) {
        this.activity = activity;
        this.info = info;
    }

    private File mainObbFile() {
        // For example, version 12 for package com.example.game gives main.12.com.example.game.obb
        // in getObbDir().
        return new File(activity.getObbDir(),
                "main." + info.getMainObbVersion() + "." + activity.getPackageName() + ".obb");
    }

    public boolean expansionFilesDelivered() {
        File file = mainObbFile();
        // A file of any other length, such as a partial download, counts as not delivered, as does
        // a missing file.
        return file.isFile() && file.length() == info.getMainObbFileSize();
    }

    public void downloadExpansionFiles(Activity activity, ObbHelperListener listener) {
        // Only stores the listener; no download starts until connect.
        downloadListener = listener;
    }

    /** Hands the download to the store's service; its answer goes to the download listener. */
    public void connect() {
        // Captured when connect runs, so a later downloadExpansionFiles call does not change who
        // hears this download.
        final ObbHelperListener listener = downloadListener;
        ExpansionDownloadService.download(info.getPublicKey(), mainObbFile(),
                delivered -> {
                    if (delivered) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }
                });
    }

    /** Unzips the main expansion file into folder off the main thread. */
    public void unzipMainobbToFolder(final String folder, final ObbHelperListener listener) {
        new Thread(() -> {
            boolean done;
            try (ZipFile zip = new ZipFile(mainObbFile())) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Creates the parent folders for entries whose directory entry is missing or
                    // comes later in the zip.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                done = true;
            } catch (IOException e) {
                // Any I/O failure fails the whole unzip; files already written stay in the folder.
                done = false;
            }
            final boolean success = done;
            // Reports on the main thread, once per call.
            main.post(() -> {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            });
        }).start();
    }
}
