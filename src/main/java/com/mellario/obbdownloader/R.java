package com.mellario.obbdownloader;

public final class R {
    public static final class style {
        public static final int ButtonBackground = 2131624104;
        public static final int NotificationText = 2131624125;
        public static final int NotificationTextSecondary = 2131624126;
        public static final int NotificationTextShadow = 2131624127;
        public static final int NotificationTitle = 2131624128;
    }

    public static final class string {
        public static final int kilobytes_per_second = 2131558485;
        public static final int notification_download_complete = 2131558560;
        public static final int notification_download_failed = 2131558561;
        public static final int obb_access_failed = 2131558562;
        public static final int obb_access_message = 2131558563;
        public static final int obb_download_btn_cancel = 2131558564;
        public static final int obb_download_btn_pause = 2131558565;
        public static final int obb_download_btn_resume = 2131558566;
        public static final int obb_download_btn_retry = 2131558567;
        public static final int obb_download_title_complete = 2131558568;
        public static final int obb_download_title_coping = 2131558569;
        public static final int obb_download_title_downloading = 2131558570;
        public static final int obb_download_title_failed = 2131558571;
        public static final int obb_download_title_paused = 2131558572;
        public static final int obb_download_title_unziping = 2131558573;

        public static final int state_idle = 2131558619;
        public static final int state_connecting = 2131558611;
        public static final int state_downloading = 2131558612;
        public static final int state_completed = 2131558610;
        public static final int state_failed_unlicensed = 2131558617;
        public static final int state_failed_fetching_url = 2131558615;
        public static final int state_failed_sdcard_full = 2131558616;
        public static final int state_failed_cancelled = 2131558614;
        public static final int state_failed = 2131558613;
        public static final int state_paused_network_setup_failure = 2131558621;
        public static final int state_paused_by_request = 2131558620;
        public static final int state_paused_wifi_unavailable = 2131558626;
        public static final int state_paused_wifi_disabled = 2131558625;
        public static final int state_paused_roaming = 2131558623;
        public static final int state_paused_network_unavailable = 2131558622;
        public static final int state_fetching_url = 2131558618;
        public static final int state_unknown = 2131558627;
        public static final int state_paused_sdcard_unavailable = 2131558624;

        public static final int time_remaining = 2131558629;
        public static final int time_remaining_notification = 2131558630;
    }

    public static final class layout {
        public static final int status_bar_ongoing_event_progress_bar = 2131361908;
    }

    public static final class id {
        public static final int appIcon = 2131230834;
        public static final int title = 2131231033;
        public static final int notificationLayout = 2131230954;
        public static final int progress_bar = 2131230968;
        public static final int progress_bar_frame = 2131230969;
        public static final int progress_text = 2131230972;
        public static final int description = 2131230882;
        public static final int time_remaining = 2131231031;
    }

    public static final class drawable {
        public static final int notify_panel_notification_icon_bg = 2131165375;
        public static final int obb_downloader_indicator = 2131165376;
    }
}
