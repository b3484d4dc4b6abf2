/*
 * Stand-in for the app store's expansion-file download service and the licence check (with the
 * app's public key) in front of it. The licence server always refuses, so nothing is downloaded:
 * the expansion file is there only when the store, or the start playing its part, put it there.
 */
package com.android.vending.expansion;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ExpansionDownloadService {
    public interface Callback {
        void onDownloadFinished(boolean delivered);
    }

    public static void download(String publicKey, File target, Callback callback) {
        System.out.println("store: licence refused, not downloaded: " + target.getName());
        new Handler(Looper.getMainLooper()).post(() -> callback.onDownloadFinished(false));
    }
}
