/*
 * Tests ObbHelper on Robolectric storage: whether the main expansion file counts as delivered,
 * unzipping it, and the download path. Each test builds a fresh helper on a new Activity, passing
 * an ObbInfo whose main file size comes from a mutable field. The listener records each callback,
 * and result() pumps the main looper until something has been recorded.
 */
package com.mellario.obbdownloader;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ObbHelperTest {
    /**
     * Holds the callbacks in order; result() returns only the first.
     */
    private final List<String> results = new ArrayList<>();
    private final ObbHelperListener listener = new ObbHelperListener() {
        @Override
        public void onSuccess() {
            // Records whether onSuccess ran on the main looper, so a success delivered from a
            // worker thread shows up as a different string.
            results.add(Looper.myLooper() == Looper.getMainLooper() ? "success" : "success off main");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };
    private Activity activity;
    /**
     * Read each time getMainObbFileSize is called, so a test can set it after the helper has been
     * built.
     */
    private long size;
    private ObbHelper helper;
    private File obb;

    @Before
    public void setUp() {
        // Adds an external storage directory, which the test relies on for the Activity's OBB
        // folder.
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new ObbHelper(activity, new ObbInfo() {
            public String getPublicKey() { return "key"; }
            public int getMainObbVersion() { return 7; }
            public long getMainObbFileSize() { return size; }
            public int getPatchObbVersion() { return 1; }
        });
        // Robolectric keeps the external storage folder from test to test.
        for (File old : activity.getObbDir().listFiles()) {
            old.delete();
        }
        // The main file name for version 7, main.7.<package>.obb, in the OBB folder.
        obb = new File(activity.getObbDir(), "main.7." + activity.getPackageName() + ".obb");
    }

    /**
     * Polls at most 500 times, sleeping 10 ms and idling the main looper each time (about 5 s in
     * all), and returns the first result or "none".
     */
    private String result() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.isEmpty() ? "none" : results.get(0);
    }

    @Test
    public void deliveredOnlyWhenTheFileOfThatVersionAndSizeIsThere() throws Exception {
        // The helper sees a file as delivered only when the name carries version 7 and the length
        // equals size: a 5-byte main.6 file fails, a 4-byte main.7 file fails, and a 5-byte main.7
        // file passes.
        size = 5;
        assertFalse(helper.expansionFilesDelivered());
        Files.write(new File(activity.getObbDir(), "main.6." + activity.getPackageName() + ".obb").toPath(),
                "12345".getBytes());
        assertFalse(helper.expansionFilesDelivered());
        Files.write(obb.toPath(), "1234".getBytes());
        assertFalse(helper.expansionFilesDelivered());
        Files.write(obb.toPath(), "12345".getBytes());
        assertTrue(helper.expansionFilesDelivered());
    }

    @Test
    public void unzipExtractsIntoTheFolderAndAnswersOnTheMainThread() throws Exception {
        // Writes a real zip with a directory entry and a file entry as the main OBB.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/"));
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("asset".getBytes());
        }
        File folder = new File(activity.getFilesDir(), "out");
        helper.unzipMainobbToFolder(folder.getPath(), listener);
        // Expects the plain "success", so the callback must run on the main looper, and res/a.txt
        // must be extracted under the target folder.
        assertEquals("success", result());
        assertEquals("asset", new String(Files.readAllBytes(new File(folder, "res/a.txt").toPath())));
    }

    @Test
    public void corruptFileFailsTheUnzip() throws Exception {
        // Bytes that are not a zip must give onFailed rather than success or no answer.
        Files.write(obb.toPath(), "not a zip".getBytes());
        helper.unzipMainobbToFolder(activity.getFilesDir().getPath(), listener);
        assertEquals("failed", result());
    }

    @Test
    public void downloadIsRefusedByTheLicenceCheck() throws Exception {
        // Starts the download and then connects; the test expects a failure callback and no OBB
        // file written.
        helper.downloadExpansionFiles(activity, listener);
        helper.connect();
        assertEquals("failed", result());
        assertFalse(obb.exists());
    }
}
