package com.velvivan.ext;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int umeng_common_action_cancel = 0x7f0c00c9;
        public static final int umeng_common_action_continue = 0x7f0c00ca;
        public static final int umeng_common_action_info_exist = 0x7f0c00cb;
        public static final int umeng_common_action_pause = 0x7f0c00cc;
        public static final int umeng_common_download_failed = 0x7f0c00cd;
        public static final int umeng_common_download_finish = 0x7f0c00ce;
        public static final int umeng_common_download_notification_prefix = 0x7f0c00cf;
        public static final int umeng_common_icon = 0x7f0c00d0;
        public static final int umeng_common_info_interrupt = 0x7f0c00d1;
        public static final int umeng_common_network_break_alert = 0x7f0c00d2;
        public static final int umeng_common_patch_finish = 0x7f0c00d3;
        public static final int umeng_common_pause_notification_prefix = 0x7f0c00d4;
        public static final int umeng_common_silent_download_finish = 0x7f0c00d5;
        public static final int umeng_common_start_download_notification = 0x7f0c00d6;
        public static final int umeng_common_start_patch_notification = 0x7f0c00d7;

    }

    public static final class layout {
        private layout() {}

        public static final int umeng_common_download_notification = 0x7f0a0061;

    }

    public static final class id {
        private id() {}

        public static final int umeng_common_icon_view = 0x7f080103;
        public static final int umeng_common_notification = 0x7f080104;
        public static final int umeng_common_notification_controller = 0x7f080105;
        public static final int umeng_common_progress_bar = 0x7f080106;
        public static final int umeng_common_progress_text = 0x7f080107;
        public static final int umeng_common_rich_notification_cancel = 0x7f080108;
        public static final int umeng_common_rich_notification_continue = 0x7f080109;
        public static final int umeng_common_title = 0x7f08010a;

    }

    public static final class drawable {
        private drawable() {}

        public static final int umeng_common_gradient_green = 0x7f0700bc;
        public static final int umeng_common_gradient_orange = 0x7f0700bd;
        public static final int umeng_common_gradient_red = 0x7f0700be;

    }

}
