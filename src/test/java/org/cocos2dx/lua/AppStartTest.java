/*
 * Tests what the game Activity does at start and for its native-side messages: statistics, alerts,
 * vibration, notifications, video and BI events. Each test launches the game through Host with
 * System.out redirected into a buffer, so the printed lines from the harness and the app can be
 * searched, and restore puts the stream back.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.widget.FrameLayout;

import com.eldedex.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private Host host;
    private AppActivity activity;

    @Before
    public void start() {
        systemOut = System.out;
        System.setOut(new PrintStream(printed, true));
        host = new Host(System.out);
        // Launching in the before-step means each test starts with the game Activity on top.
        activity = host.launch();
    }

    @After
    public void restore() {
        System.setOut(systemOut);
    }

    @Test
    public void startRecordsTheInitLogInStatisticsAndShowsTheLoadingArt() {
        assertTrue(host.top() instanceof AppActivity);
        // Start records event 20008, and the last content child has a background, which is the
        // loading art.
        assertTrue(printed.toString().contains("\"event_id\":\"20008\""));
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertNotNull(content.getChildAt(content.getChildCount() - 1).getBackground());
        assertTrue(host.screen().contains("- LinearLayout"));
    }

    @Test
    public void pauseFilesTheEventsTheBiServiceCouldNotWriteYet() throws Exception {
        // The recordsdk folder is removed before the BI message and made again after it. The test
        // then expects u-7 in events.log once the pause has happened.
        host.line("{\"method\":\"sdkInit\"}");
        File dir = new File(activity.getFilesDir(), "recordsdk");
        new File(dir, "events.log").delete();
        dir.delete();
        host.line("{\"method\":\"checkUpdateToBi\",\"params\":{\"update_id\":\"u-7\"}}");
        dir.mkdirs();
        // the quit screen opens over the game, which pauses
        host.line("back");
        assertTrue(new String(Files.readAllBytes(new File(dir, "events.log").toPath())).contains("u-7"));
    }

    @Test
    public void showAlertReportsTheButtonAndAddsCancelWhenNoneGiven() throws Exception {
        // With ok and cancel given, clicking Yes reports event ok and closes the dialog.
        host.line("{\"method\":\"showAlert\",\"params\":{\"title\":\"T\",\"message\":\"M\",\"ok\":\"Yes\",\"cancel\":\"No\"}}");
        assertTrue(host.screen().contains("\"M\""));
        host.line("click Yes");
        assertEquals("showAlert {\"event\":\"ok\"}", host.toGame.get(0));
        assertNull(host.dialog());

        // With no buttons given a cancel button is added, and clicking it reports the event
        // spelled cencel, which is the string the game receives.
        host.line("{\"method\":\"showAlert\",\"params\":{\"title\":\"T\",\"message\":\"M\"}}");
        host.line("click cancel");
        assertEquals("showAlert {\"event\":\"cencel\"}", host.toGame.get(1));
    }

    @Test
    public void shakeDeviceVibrates() throws Exception {
        // The time param of 300 goes to the vibrator as 300 ms and is printed.
        host.line("{\"method\":\"shakeDevice\",\"params\":{\"time\":300}}");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        assertTrue(printed.toString().contains("vibration: 300 ms"));
    }

    @Test
    public void notificationFiresWithAppNameAndCanBeRemoved() throws Exception {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Schedules one alarm 60 s ahead. Advancing 61 s fires notification 7, whose title is the
        // app name rather than the given title.
        host.line("{\"method\":\"notificationMsg\",\"params\":{\"id\":7,\"title\":\"t\",\"msg\":\"Energy full\",\"second\":60,\"loop\":false}}");
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        host.advance(61000);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(activity.getApplicationName(), shadowOf(notification).getContentTitle().toString());
        assertEquals("Energy full", shadowOf(notification).getContentText().toString());
        assertTrue(printed.toString().contains("notification: 7 " + activity.getApplicationName() + ": Energy full"));

        host.line("{\"method\":\"notificationMsg\",\"params\":{\"id\":8,\"title\":\"t\",\"msg\":\"later\",\"second\":60,\"loop\":false}}");
        // Removing id 8 before it fires cancels its alarm, so nothing is printed for it after the
        // time has passed.
        host.line("{\"method\":\"removeNotificationById\",\"params\":{\"id\":8}}");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        host.advance(61000);
        assertFalse(printed.toString().contains("notification: 8"));
    }

    @Test
    public void videoShowsForAnExistingFileAndEndsForAMissingOne() throws Exception {
        FrameLayout content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        // Playing a name with no file adds no view.
        host.line("{\"method\":\"moviePlay\",\"params\":{\"name\":\"missing\"}}");
        assertEquals(before, content.getChildCount());
        assertFalse(host.screen().contains("- VideoView"));

        // intro.mp4 in the files folder makes playVideo add a VideoView on top. An ACTION_UP touch
        // with skipFlag set removes it, bringing the child count back.
        new File(activity.getFilesDir(), "intro.mp4").createNewFile();
        host.line("{\"method\":\"playVideo\",\"params\":{\"video\":\"intro\",\"skipFlag\":true}}");
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof android.widget.VideoView);
        assertTrue(host.screen().contains("- VideoView"));
        content.getChildAt(content.getChildCount() - 1).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void biMessagesReachTheStatisticsComponent() throws Exception {
        // Each BI message's id value must show up in the printed statistics output.
        host.line("{\"method\":\"checkUpdateToBi\",\"params\":{\"update_id\":\"u-9\"}}");
        host.line("{\"method\":\"getServiceToBi\",\"params\":{\"sl_server_id\":\"s-3\"}}");
        host.line("{\"method\":\"createRoleToBi\",\"params\":{\"creat_role_state\":\"done-1\"}}");
        String out = printed.toString();
        assertTrue(out.contains("u-9"));
        assertTrue(out.contains("s-3"));
        assertTrue(out.contains("done-1"));
    }
}
