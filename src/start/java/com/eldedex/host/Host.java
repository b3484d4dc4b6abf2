/*
 * Drives the app under Robolectric as a session steered by text lines. launch builds the launcher
 * activity. line turns each input into a game message or a user action and then calls settle,
 * which runs the main looper until things are quiet. followActivities plays the system's role: it
 * turns recorded activity starts into controllers on a stack, removes finished activities, hands
 * their results to whoever started them and announces permission requests for allow or deny.
 * screen, find and click walk the visible view trees front to back (popup, dialog, then top
 * activity), and every report goes to the given stream.
 */
package com.eldedex.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.eldedex.ksdk.internal.view.LoadingView;

import org.cocos2dx.easyndk.AndroidNDKHelper;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run inside Robolectric: launches AppActivity as the launcher would, hands the
 * game's messages to the engine stand-in, plays the person's touches and the system's part for
 * activities (start, finish, results, permission answers). Used by the start and by the tests.
 */
public class Host {
    /** Messages the Java side sent to the game, as "method json". */
    public final List<String> toGame = new ArrayList<>();
    /**
     * Live activities in start order; the last entry is the top that takes input, and when it
     * finishes the one below it is resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Request code each started activity was launched with, keyed by identity; a negative code
     * means no result is delivered.
     */
    private final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
    /**
     * The activity that gets onActivityResult when the keyed activity finishes.
     */
    private final Map<Activity, Activity> starters = new IdentityHashMap<>();
    /**
     * Last permission request already announced for each activity, so the same request object is
     * never reported twice.
     */
    private final Map<Activity, ShadowActivity.PermissionsRequest> seenRequests = new IdentityHashMap<>();
    /**
     * Same for intent sender requests, so a sender's launch is matched to its request only once.
     */
    private final Map<Activity, ShadowActivity.IntentSenderRequest> seenSenders = new IdentityHashMap<>();
    /**
     * The request that allow or deny will answer; only the most recently announced one is kept.
     */
    private ShadowActivity.PermissionsRequest pending;
    private Activity pendingActivity;
    private final PrintStream out;
    /**
     * Toasts at index toastsSeen and beyond in the shown list have not been printed yet.
     */
    private int toastsSeen;
    /**
     * Notifications already printed, compared by identity.
     */
    private final Map<Notification, Boolean> notificationsSeen = new IdentityHashMap<>();
    /**
     * Attributes object of the last vibration printed; a different object marks a new vibration.
     */
    private Object lastVibration;
    /**
     * Wall-clock time the looper clock was last advanced to, so each settle pass moves the clock
     * by the real time elapsed.
     */
    private long lastSettle = System.currentTimeMillis();

    public Host(PrintStream out) {
        this.out = out;
        // Set alarms fire automatically as the looper clock passes them, so settle and advance can
        // trigger scheduled notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        soft_world.mycard.paymentapp.PaymentAppServer.start(app());
        // Every message the Java side sends to the native side is recorded in toGame and echoed.
        AndroidNDKHelper.setNativeSide((method, params) -> {
            toGame.add(method + " " + params);
            out.println("to game: " + method + " " + params);
        });
        // Binding the billing service now lets the app find the store from its first bind; tests
        // may call installStore with a different BillingStore.
        installStore(new BillingStore(app()));
    }

    /** Installs the app store's billing service, as the store would be (the stand-in answers unpaid). */
    public void installStore(BillingStore store) {
        // Maps the billing bind action with that package to the given store, so bindService for it
        // connects to store.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", BillingStore.class.getName()), store);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the account server stand-in, installs the Alipay app and the shared storage, then
     * creates, starts and resumes the launcher activity.
     */
    public AppActivity launch() {
        com.eldedex.server.AccountServer.start(app());
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // A package with this name is registered, so the app's checks for its presence succeed.
        shadowOf(app().getPackageManager()).installPackage(alipay);
        ShadowEnvironment.addExternalDir("sdcard");
        // Uses the launch intent the manifest declares, the same one the launcher sends.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        stack.add(controller);
        // Lets startup work, and any activities it starts, run before the activity is returned.
        settle();
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One line of input: a game message in JSON or one of the person's words. */
    public void line(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty()) {
            return;
        }
        // A JSON line is rewrapped in the envelope the helper reads, with params defaulting to an
        // empty object: {"method":"buy"} becomes
        // {"calling_method_name":"buy","calling_method_params":{}}.
        if (line.startsWith("{")) {
            JSONObject message = new JSONObject(line);
            JSONObject envelope = new JSONObject();
            envelope.put("calling_method_name", message.getString("method"));
            envelope.put("calling_method_params", message.optJSONObject("params") == null
                    ? new JSONObject() : message.getJSONObject("params"));
            AndroidNDKHelper.RecieveCppMessage(envelope.toString());
        } else {
            // Splits at the first space only, so the rest keeps its spaces: "type name John Smith"
            // puts "John Smith" into the field named "name".
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "screen": out.print(screen()); break;
                case "click": click(rest); break;
                case "type": {
                    String[] parts = rest.split(" ", 2);
                    type(parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                }
                case "back": back(); break;
                case "allow": answerPermission(true); break;
                case "deny": answerPermission(false); break;
                case "grant": grant(rest); break;
                case "wait": {
                    // The argument is in seconds and may be fractional: "wait 1.5" loops for 1500
                    // ms of real time, sleeping at most 100 ms per pass and settling after each
                    // sleep so timed work keeps running.
                    long end = System.currentTimeMillis() + Math.round(Double.parseDouble(rest) * 1000);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(Math.min(100, Math.max(0, end - System.currentTimeMillis())));
                        settle();
                    }
                    break;
                }
                default: out.println("unknown input: " + line);
            }
        }
        // Each input ends with a settle, so its effects are printed before the next line is read.
        settle();
    }

    /**
     * Runs the main looper, lets the clock follow real time and plays the system's part; goes on
     * while the SDK's loading dialog shows (a reply is awaited), up to the deadline.
     */
    public void settle() {
        // Caps each call at 3 s of real time, even while the loading dialog stays up.
        long deadline = System.currentTimeMillis() + 3000;
        int quiet = 0;
        // Four quiet passes in a row, about 160 ms of sleeps, end the loop; an activity change,
        // pending looper work or a showing loading dialog resets the count to zero.
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            long now = System.currentTimeMillis();
            // Moves the looper clock by the real time since the last pass, so delayed posts that
            // have come due run now.
            shadowOf(Looper.getMainLooper()).idleFor(Math.max(0, now - lastSettle), TimeUnit.MILLISECONDS);
            lastSettle = now;
            boolean changed = followActivities();
            if (changed || !shadowOf(Looper.getMainLooper()).isIdle() || loading()) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        reportToasts();
        reportNotificationsAndVibrations();
    }

    /**
     * True while any LoadingView dialog among those shown is still showing.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingView && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Advances the clock, for alarms and delayed work. */
    public void advance(long millis) {
        // The jump is added on top of the real time that settle advances, so advance(60000) makes
        // an alarm set one minute ahead fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    private boolean followActivities() {
        boolean changed = false;
        Activity top = top();
        ShadowActivity.IntentForResult started;
        // An intent sender request from the top is remembered so the activity it launches gets the
        // sender's request code instead of the start's.
        ShadowActivity.IntentSenderRequest sent = top == null ? null : shadowOf(top).getLastIntentSenderRequest();
        Intent senderIntent = null;
        if (sent != null && seenSenders.get(top) != sent) {
            // The intent sender's activity (a PendingIntent's) is started for the top's result.
            seenSenders.put(top, sent);
            PendingIntent pending = ((RoboIntentSender) sent.intentSender).getPendingIntent();
            senderIntent = shadowOf(pending).getSavedIntent();
        }
        // Drains each start the top recorded; the new activity becomes top, so starts it makes
        // during setup are drained in the same loop.
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            changed = true;
            Intent intent = started.intent;
            // Intents without a component leave the app; the permission action stays silent
            // because permission requests are reported further down.
            if (intent.getComponent() == null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    out.println("started outside the app: " + intent);
                }
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                // The starter is the activity that started for a result (Activity's own flag), else the top.
                Activity starter = top;
                for (ActivityController<? extends Activity> controller : stack) {
                    // The flag is cleared so the same activity is not credited with a later start;
                    // if several are flagged, the last one in the stack wins.
                    if (ReflectionHelpers.<Boolean>getField(controller.get(), "mStartedActivity")) {
                        starter = controller.get();
                        ReflectionHelpers.setField(starter, "mStartedActivity", false);
                    }
                }
                int requestCode = started.requestCode;
                // A filterEquals match with the sender's saved intent takes the sender's request
                // code and the top as starter, and only once, since senderIntent is then cleared.
                if (senderIntent != null && intent.filterEquals(senderIntent)) {
                    requestCode = sent.requestCode;
                    starter = top;
                    senderIntent = null;
                }
                // The old top is paused before the new one is built and is stopped only if the new
                // one is not already finishing after setup.
                stack.get(stack.size() - 1).pause();
                ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent).setup();
                if (!next.get().isFinishing()) {
                    stack.get(stack.size() - 1).stop();
                }
                stack.add(next);
                // A negative code from a start without a result is kept, but the result step below
                // then skips delivery.
                requestCodes.put(next.get(), requestCode);
                starters.put(next.get(), starter);
                out.println("activity: " + cls.getSimpleName());
                top = next.get();
            } catch (ClassNotFoundException e) {
                out.println("no such activity: " + intent.getComponent().getClassName());
            }
        }
        // Walks from the top down, so removals do not shift indexes still to visit; a finishing or
        // destroyed activity is removed wherever it sits.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Activities already destroyed need no lifecycle calls; others are paused if they were
            // top, then stopped and destroyed.
            if (!activity.isDestroyed()) {
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
            }
            out.println("finished: " + activity.getClass().getSimpleName());
            Activity starter = starters.remove(activity);
            Integer code = requestCodes.remove(activity);
            // A result goes only to a starter that is not finishing and only with a non-negative
            // code, carrying the result code and intent the activity set.
            if (starter != null && code != null && code >= 0 && !starter.isFinishing()) {
                shadowOf(starter).callOnActivityResult(code, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            // When the top leaves, the one below is restarted and resumed to become the new top.
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            if (stack.isEmpty()) {
                out.println("the program ended");
            }
        }
        // Each activity's latest permission request is announced once; a newer one replaces
        // pending, so allow or deny answers the most recent request.
        for (ActivityController<? extends Activity> controller : stack) {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && seenRequests.get(activity) != request) {
                seenRequests.put(activity, request);
                pending = request;
                pendingActivity = activity;
                out.println("permission request: " + String.join(", ", request.requestedPermissions)
                        + " (allow or deny)");
            }
        }
        return changed;
    }

    private void reportToasts() {
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // Prints only the toasts added since the last call; a toast whose view is not a TextView
        // falls back to the latest toast's text.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            View view = toasts.get(toastsSeen).getView();
            String text = view instanceof TextView ? ((TextView) view).getText().toString()
                    : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            out.println("toast: " + text);
        }
    }

    private void reportNotificationsAndVibrations() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            // put returns null only the first time a notification object is seen, so each one is
            // printed once.
            if (notificationsSeen.put(posted.getNotification(), true) == null) {
                Bundle extras = posted.getNotification().extras;
                out.println("notification: " + posted.getId() + " " + extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        Object vibration = vibrator.getVibrationAttributesFromLastVibration();
        // A new attributes object means a new vibration, which is printed with its duration.
        if (vibration != null && vibration != lastVibration) {
            lastVibration = vibration;
            out.println("vibration: " + vibrator.getMilliseconds() + " ms");
        }
    }

    public String lastToast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    private void answerPermission(boolean allow) {
        if (pending == null) {
            out.println("no permission request");
            return;
        }
        // The results array starts as zeros, which equals PERMISSION_GRANTED; deny fills it with
        // PERMISSION_DENIED, while allow also grants the permissions so later checks pass.
        int[] results = new int[pending.requestedPermissions.length];
        if (allow) {
            shadowOf(app()).grantPermissions(pending.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // pending is cleared before the callback, so a second allow or deny reports that there is
        // no request.
        ShadowActivity.PermissionsRequest request = pending;
        pending = null;
        pendingActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public void grant(String permission) {
        shadowOf(app()).grantPermissions(permission);
    }

    public Dialog dialog() {
        // Only the most recent dialog counts, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public PopupWindow popup() {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The view roots the person sees, the front one first. */
    private List<View> roots() {
        // The list order sets priority for find and click: popup, then dialog, then activity.
        List<View> roots = new ArrayList<>();
        if (popup() != null) {
            roots.add(popup().getContentView());
        }
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public String screen() {
        StringBuilder text = new StringBuilder();
        if (top() != null) {
            text.append("activity ").append(top().getClass().getSimpleName()).append('\n');
        }
        if (popup() != null) {
            text.append("popup:\n");
            dump(popup().getContentView(), text, "  ");
        }
        if (dialog() != null) {
            text.append("dialog:\n");
            dump(dialog().getWindow().getDecorView(), text, "  ");
        }
        if (top() != null) {
            dump(top().getWindow().getDecorView(), text, "  ");
        }
        return text.toString();
    }

    /**
     * Writes one line for each view worth naming; children keep the same indent, so the dump is
     * flat under each root.
     */
    private void dump(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        boolean hasText = view instanceof TextView && ((TextView) view).getText().length() > 0;
        boolean container = view instanceof ViewGroup && !view.isClickable();
        boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
        // A view is listed when it has an id and is not a plain container (a clickable group
        // counts), when it shows text, or when it is a leaf without an id. For example, an
        // unclickable LinearLayout with id "row" is skipped, but its children are still visited.
        if (id != null && !container || hasText || id == null && leaf) {
            // Views without an id name print "-".
            text.append(indent).append(id == null ? "-" : id).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView) {
                text.append(" \"").append(((TextView) view).getText()).append('"');
            }
            text.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), text, indent);
            }
        }
    }

    private static String idName(View view) {
        // A view without an id, or with an id that has no resource entry, gives null and can then
        // be matched only by its text.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible view with this id name or text: in the popup or dialog first, else on the activity. */
    public View find(String target) {
        for (View root : roots()) {
            View found = find(root, target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches depth-first and the first match wins; an invisible view hides its whole subtree.
     */
    private View find(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the id name or the full text exactly.
        if (target.equals(idName(view))
                || view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void click(String target) {
        View view = find(target);
        // When the target is not on screen, each root is searched for a RecyclerView row that
        // holds it; if one is scrolled into view, the screen is settled and searched again.
        for (int i = 0; view == null && i < roots().size(); i++) {
            if (scrollTo(roots().get(i), target)) {
                settle();
                view = find(target);
            }
        }
        if (view == null) {
            out.println("nothing to click: " + target);
            return;
        }
        // Climbs to the first view that can take the click. A child of an AdapterView gets an item
        // click at its position, and a view with a click listener, or the root, gets performClick.
        // A listener-less TextView in a ListView row climbs to the row and clicks that item.
        while (true) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners() || !(view.getParent() instanceof View)) {
                view.performClick();
                return;
            }
            view = (View) view.getParent();
        }
    }

    /** Scrolls the list whose row holds the target, out of view, to that row; true when one did. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean scrollTo(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Binds each position into a fresh, unattached holder to test it for the target, then
        // scrolls to the first position that holds it.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter rows = list.getAdapter();
            for (int position = 0; position < rows.getItemCount(); position++) {
                RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(position));
                rows.bindViewHolder(row, position);
                if (find(row.itemView, target) != null) {
                    list.scrollToPosition(position);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollTo(group.getChildAt(i), target)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void type(String id, String value) {
        View view = find(id);
        // Only EditText fields are filled; a matching view that is not editable is reported as "no
        // field".
        if (!(view instanceof EditText)) {
            out.println("no field: " + id);
            return;
        }
        ((EditText) view).setText(value);
    }

    public void back() {
        PopupWindow popup = popup();
        // Back acts on the frontmost layer: an open popup is dismissed directly, otherwise the
        // showing dialog or else the top activity gets a down and up back key pair.
        if (popup != null) {
            popup.dismiss();
            return;
        }
        Dialog dialog = dialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
    }
}
