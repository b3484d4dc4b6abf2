package com.velvivan.ext;

public final class R {
    public static final class string {
        public static final int umeng_common_action_cancel=2131558631;
        public static final int umeng_common_action_continue=2131558632;
        public static final int umeng_common_action_info_exist=2131558633;
        public static final int umeng_common_action_pause=2131558634;
        public static final int umeng_common_download_failed=2131558635;
        public static final int umeng_common_download_finish=2131558636;
        public static final int umeng_common_download_notification_prefix=2131558637;
        public static final int umeng_common_icon=2131558638;
        public static final int umeng_common_info_interrupt=2131558639;
        public static final int umeng_common_network_break_alert=2131558640;
        public static final int umeng_common_patch_finish=2131558641;
        public static final int umeng_common_pause_notification_prefix=2131558642;
        public static final int umeng_common_silent_download_finish=2131558643;
        public static final int umeng_common_start_download_notification=2131558644;
        public static final int umeng_common_start_patch_notification=2131558645;
    }
    public static final class layout {
        public static final int umeng_common_download_notification=2131361910;
    }
    public static final class id {
        public static final int umeng_common_icon_view=2131231047;
        public static final int umeng_common_notification=2131231048;
        public static final int umeng_common_notification_controller=2131231049;
        public static final int umeng_common_progress_bar=2131231050;
        public static final int umeng_common_progress_text=2131231051;
        public static final int umeng_common_rich_notification_cancel=2131231052;
        public static final int umeng_common_rich_notification_continue=2131231053;
        public static final int umeng_common_title=2131231054;
    }
    public static final class drawable {
        public static final int umeng_common_gradient_green=2131165390;
        public static final int umeng_common_gradient_orange=2131165391;
        public static final int umeng_common_gradient_red=2131165392;
    }
}
