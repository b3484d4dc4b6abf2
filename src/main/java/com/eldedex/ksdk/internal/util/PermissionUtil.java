/*
 * Checks, requests and reacts to Android runtime permissions for an Activity or support Fragment,
 * and shows follow-up dialogs when the user refuses. The Fragment overloads resolve the host
 * activity and delegate to the Activity versions. requestPermissions stores the activity in a
 * static field and asks only for permissions not yet granted. The host must then forward its
 * onRequestPermissionsResult here together with a PermissionConfig, which is stored statically and
 * supplies the dialog texts and theme. Refusals that can be asked again show a dialog that re-runs
 * the request, and permanent refusals show a dialog that opens the app's settings page.
 */
package com.eldedex.ksdk.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.eldedex.ksdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Android权限检测和申请工具类
 */
public class PermissionUtil {
    /**
     * Replaced by each onRequestPermissionsResult call on API 23 and above; both dialog methods
     * read it, so one of those calls must come before a dialog is built.
     */
    private static PermissionConfig permissionConfig;
    /**
     * Activity from the most recent requestPermissions call on API 23 and above;
     * onRequestPermissionsResult uses it for rationale checks and dialogs, so each result must
     * follow a request made through this class.
     */
    private static Activity activity;
    /**
     * Request code passed to startActivityForResult when the app details settings screen is
     * opened, so the host can recognise that return in onActivityResult.
     */
    public static int REQUEST_PERMISSION_SETTING = 9999;

    /**
     * 是否已经授予某些权限.可以一次检查多个
     *
     * @param checkPers 权限列表
     */
    public static boolean hasPermissions(Activity activity, String... checkPers) {
        // Runtime permissions start at API 23 (M); older versions grant at install time, so there
        // the method returns true without touching the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity == null) {
                throw new NullPointerException();
            }
            // Returns false at the first permission not granted; an empty list returns true.
            for (String per : checkPers) {
                int hasPremission = activity.checkSelfPermission(per);
                if (hasPremission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Uses the fragment's host activity; a detached fragment gives null from getActivity(), and
     * the Activity overload then throws NullPointerException on API 23 and above.
     */
    public static boolean hasPermissions(Fragment fragment, String... checkPers) {
        return hasPermissions(fragment.getActivity(), checkPers);
    }

    /**
     * 申请权限
     *
     * @param activity     Activity对象
     * @param requestCode  请求码
     * @param callBacks    回调
     * @param requsetPerms 需求要申请的权限列表
     */
    public static void requestPermissions(Activity activity, int requestCode,
                                          PermissionCallbacks callBacks, String... requsetPerms) {
        // Same API 23 gate as hasPermissions, written as the literal level.
        if (Build.VERSION.SDK_INT >= 23) {
            // Stored so that the later onRequestPermissionsResult can query rationale and show
            // dialogs against this activity.
            PermissionUtil.activity = activity;
            List<String> permissionsRequest = new ArrayList<>();
            int hasPremission = -1;
            // Drops permissions already granted: asking for CAMERA and ACCESS_FINE_LOCATION while
            // CAMERA is granted sends only ACCESS_FINE_LOCATION to the system.
            for (String per : requsetPerms) {
                hasPremission = activity.checkSelfPermission(per);
                if (hasPremission != PackageManager.PERMISSION_GRANTED) {
                    permissionsRequest.add(per);
                }
            }
            String[] pers = ListToArray(permissionsRequest);
            // When nothing is left to ask for, the system prompt is skipped and success is
            // reported at once with request code 0 and a null list rather than the caller's code.
            if (pers.length > 0) {
                // The answer arrives in the activity's onRequestPermissionsResult, which has to
                // pass it on to this class.
                activity.requestPermissions(pers, requestCode);
            } else {
                if (callBacks != null) {
                    callBacks.onPermissionsGranted(0, null);
                }
            }
        } else {
            // Below API 23 the callback fires straight away with code 0 and a null list.
            if (callBacks != null) {
                callBacks.onPermissionsGranted(0, null);
            }
        }

    }

    /**
     * 申请权限
     *
     * @param fragment     Fragment对象
     * @param requestCode  请求码
     * @param callBacks    回調
     * @param requsetPerms 需要申请的权限列表
     */
    public static void requestPermissions(Fragment fragment, int requestCode,
                                          PermissionCallbacks callBacks, String... requsetPerms) {
        // Because the request is made through activity.requestPermissions, the system delivers the
        // result to the host activity's onRequestPermissionsResult and not to the fragment's.
        requestPermissions(fragment.getActivity(), requestCode, callBacks, requsetPerms);
    }

    /**
     * 权限申请结果通知
     * 需要在Activity或Fragment中的onRequestPermissionsResult中调用
     *
     * @param requestCode  请求码
     * @param permissions  申请的权限列表
     * @param grantResults 权限申请结果
     * @param callBacks    回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallbacks callBacks, PermissionConfig permissionConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Set before the loop so that showRequestDialog and showSettingDialog, called further
            // down, read this call's config.
            PermissionUtil.permissionConfig = permissionConfig;
            List<String> permissionsGraned = new ArrayList<>();
            List<String> permissionsDenied = new ArrayList<>();
            List<String> permissionsDeniedForever = new ArrayList<>();
            // grantResults and permissions are parallel arrays. Empty ones mean the request was
            // interrupted, which grants nothing: onPermissionsDenied gets an empty list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGraned.add(permissions[i]);
                } else {
                    // A refusal for which the system still offers a rationale can be asked again;
                    // any other refusal is treated as permanent.
                    if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        permissionsDenied.add(permissions[i]);
                    } else {
                        permissionsDeniedForever.add(permissions[i]);
                    }
                }
            }
            // Re-askable refusals take priority: if there are any, the request dialog is shown and
            // onPermissionsDenied gets only those, without the permanent ones from the same
            // result. The settings dialog appears only when every refusal is permanent, and in
            // that case no callback fires.
            if (permissionsDenied.size() != 0 || permissionsDeniedForever.size() != 0) {
                if (permissionsDenied.size() != 0) {
                    // Passes the full permissions array from the result; requestPermissions
                    // filters it again, so entries already granted are not asked for a second
                    // time.
                    showRequestDialog(activity, requestCode, callBacks, permissions);
                    if (callBacks != null) {
                        callBacks.onPermissionsDenied(requestCode, permissionsDenied);

                    }
                } else if (permissionsDenied.size() == 0 && permissionsDeniedForever.size() != 0) {
                    showSettingDialog(activity);
                }
            } else if (grantResults.length == 0) {
                if (callBacks != null) {
                    callBacks.onPermissionsDenied(requestCode, permissionsDenied);
                }
            } else {
                // Reached only when every entry was granted; the list holds each granted
                // permission and the real request code is passed.
                if (callBacks != null) {
                    callBacks.onPermissionsGranted(requestCode, permissionsGraned);
                }
            }
        }
    }

    /**
     * Copies the arguments into a new list that can be modified, keeping their order.
     */
    private static List<String> ArrayToList(String... array) {
        List<String> list = new ArrayList<>();
        for (String string : array) {
            list.add(string);
        }
        return list;
    }

    /**
     * Copies the list into an array of exactly its size; an empty list gives a zero-length array,
     * which requestPermissions reads as nothing to ask for.
     */
    private static String[] ListToArray(List<String> list) {
        String[] strs = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strs[i] = list.get(i);
        }
        return strs;
    }

    /**
     * Builds a dialog from the request texts and theme in the shared config; back presses cannot
     * dismiss it, and its one button runs requestPermissions again with the same code, callbacks
     * and permissions.
     */
    public static void showRequestDialog(final Activity activity, final int requestCode, final PermissionCallbacks callBacks, final String[] pers) {
        if (activity == null && permissionConfig == null) {
            throw new NullPointerException();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, permissionConfig.getDialogTheme()).
                setTitle(permissionConfig.getRequestDialogTitle()).
                setCancelable(false).
                setMessage(permissionConfig.getRequestDialogMessage()).
                setNegativeButton(permissionConfig.getRequestDialogNegativeText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(activity, requestCode, callBacks, pers);
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Same non-cancelable pattern using the settings texts; the one button opens this app's system
     * details page through toSettingActivity.
     */
    public static void showSettingDialog(final Activity activity) {
        if (activity == null && permissionConfig == null) {
            throw new NullPointerException();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, permissionConfig.getDialogTheme()).
                setTitle(permissionConfig.getSettingDialogTitle()).
                setCancelable(false).
                setMessage(permissionConfig.getSettingDialogMessage()).
                setNegativeButton(permissionConfig.getSettingDialogNegativeText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toSettingActivity(activity);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static String getPackageName(Activity activity) {
        if (activity == null) {
            throw new NullPointerException();
        }
        return activity.getPackageName();
    }

    private static void toSettingActivity(Activity activity) {
        // Opens this app's details screen in the system settings; the data URI has the form
        // package: followed by the package name, e.g. package:com.example.app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName(activity));
        intent.setData(uri);
        // The host sees the return in onActivityResult, with REQUEST_PERMISSION_SETTING as the
        // request code.
        activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

    }

    /**
     * 判定结果回调
     */
    public interface PermissionCallbacks {

        /**
         * Receives the granted permissions and the request code after a result, or code 0 and a
         * null list when nothing needed asking or the device predates runtime permissions.
         */
        void onPermissionsGranted(int requestCode, List<String> perms);


        /**
         * Receives only the refusals that can be asked again, or an empty list when the request
         * was interrupted; permanent refusals are never passed here.
         */
        void onPermissionsDenied(int requestCode, List<String> perms);

    }


    /**
     * Dialog texts and theme that cannot be changed after creation; instances come only from
     * Builder, which fills blank texts from string resources.
     */
    public static class PermissionConfig {

        private String RequestDialogTitle;
        private String RequestDialogMessage;
        private String RequestDialogNegativeText;
        private String SettingDialogTitle;
        private String SettingDialogMessage;
        private String SettingDialogNegativeText;
        /**
         * Style resource id passed as the theme argument of AlertDialog.Builder in both dialogs.
         */
        private int dialogTheme;


        private PermissionConfig(String requestDialogTitle, String requestDialogMessage,
                                 String requestDialogNegativeText, String settingDialogTitle,
                                 String settingDialogMessage, String settingDialogNegativeText, int dialogTheme) {
            RequestDialogTitle = requestDialogTitle;
            RequestDialogMessage = requestDialogMessage;
            RequestDialogNegativeText = requestDialogNegativeText;
            SettingDialogTitle = settingDialogTitle;
            SettingDialogMessage = settingDialogMessage;
            SettingDialogNegativeText = settingDialogNegativeText;
            this.dialogTheme = dialogTheme;
        }


        public String getRequestDialogTitle() {
            return RequestDialogTitle;
        }

        public String getRequestDialogMessage() {
            return RequestDialogMessage;
        }

        public String getRequestDialogNegativeText() {
            return RequestDialogNegativeText;
        }

        public String getSettingDialogTitle() {
            return SettingDialogTitle;
        }

        public String getSettingDialogMessage() {
            return SettingDialogMessage;
        }

        public String getSettingDialogNegativeText() {
            return SettingDialogNegativeText;
        }

        public int getDialogTheme() {
            return dialogTheme;
        }

        public static final class Builder {
            private String RequestDialogTitle;
            private String RequestDialogMessage;
            private String RequestDialogNegativeText;
            private String SettingDialogTitle;
            private String SettingDialogMessage;
            private String SettingDialogNegativeText;
            /**
             * -1 means not set; build() then puts the AppCompat light alert dialog theme in its
             * place.
             */
            private int dialogTheme = -1;
            /**
             * Used only in build(), to resolve the default strings.
             */
            private Context context;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder setRequestDialogTitle(String requestDialogTitle) {
                RequestDialogTitle = requestDialogTitle;
                return this;
            }

            public Builder setRequestDialogMessage(String requestDialogMessage) {
                RequestDialogMessage = requestDialogMessage;
                return this;
            }

            public Builder setRequestDialogNegativeText(String requestDialogNegativeText) {
                RequestDialogNegativeText = requestDialogNegativeText;
                return this;
            }

            public Builder setSettingDialogTitle(String settingDialogTitle) {
                SettingDialogTitle = settingDialogTitle;
                return this;
            }

            public Builder setSettingDialogMessage(String settingDialogMessage) {
                SettingDialogMessage = settingDialogMessage;
                return this;
            }

            public Builder setSettingDialogNegativeText(String settingDialogNegativeText) {
                SettingDialogNegativeText = settingDialogNegativeText;
                return this;
            }

            public Builder setDialogTheme(int dialogTheme) {
                this.dialogTheme = dialogTheme;
                return this;
            }

            /**
             * Each text left null or empty falls back to a bundled string resource, and both
             * titles share the same default. For example, setting only the request message keeps
             * that message and fills the other five texts from resources. A theme of -1 falls back
             * to the default, and any other value, 0 included, is used as given.
             */
            public PermissionConfig build() {
                return new PermissionConfig(TextUtils.isEmpty(RequestDialogTitle) ? context.getResources().getString(R.string.ksdk_permission_dialog_prompt) : RequestDialogTitle,
                        TextUtils.isEmpty(RequestDialogMessage) ? context.getResources().getString(R.string.ksdk_permission_dialog_requ_message) : RequestDialogMessage,
                        TextUtils.isEmpty(RequestDialogNegativeText) ? context.getResources().getString(R.string.ksdk_permission_dialog_sure) : RequestDialogNegativeText,
                        TextUtils.isEmpty(SettingDialogTitle) ? context.getResources().getString(R.string.ksdk_permission_dialog_prompt) : SettingDialogTitle,
                        TextUtils.isEmpty(SettingDialogMessage) ? context.getResources().getString(R.string.ksdk_permission_dialog_setting_message) : SettingDialogMessage,
                        TextUtils.isEmpty(SettingDialogNegativeText) ? context.getResources().getString(R.string.ksdk_permission_dialog_setting) : SettingDialogNegativeText,
                        dialogTheme == -1 ? R.style.Theme_AppCompat_Light_Dialog_Alert : dialogTheme);
            }
        }
    }


}
