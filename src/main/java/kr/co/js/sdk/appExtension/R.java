package kr.co.js.sdk.appExtension;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 0x7f060057;
        public static final int white = 0x7f06035e;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f08020a;
        public static final int ic_launcher_foreground = 0x7f08020b;
        public static final int ic_icon_launcher_clipdownlite = 0x7f080206;
        public static final int icon_permission_battery = 0x7f08026c;
        public static final int icon_permission_floatingview = 0x7f08026d;
        public static final int layout_dialog_rounded = 0x7f080293;
        public static final int layout_dialog_rounded_bottom = 0x7f080294;
        public static final int layout_dialog_rounded_top = 0x7f080295;

        public static final int icon_gomaudio = 0x7f08026a;
        public static final int icon_gomplayer = 0x7f08026b;
        public static final int icon_default = 0x7f080269;

        private drawable() {}
    }

    public static final class id {
        public static final int check_but = 0x7f0a0118;
        public static final int custom_relative_layout = 0x7f0a0148;
        public static final int permission_battery_description = 0x7f0a02e0;
        public static final int permission_battery_name = 0x7f0a02e1;
        public static final int permission_overlay_description = 0x7f0a02e2;
        public static final int permission_overlay_name = 0x7f0a02e3;
        public static final int permission_type_b_battery_img = 0x7f0a02e4;
        public static final int permission_type_b_over_img = 0x7f0a02e5;
        public static final int type_a_battery_layout = 0x7f0a03da;
        public static final int type_a_check_line = 0x7f0a03db;
        public static final int type_a_over_layout = 0x7f0a03dc;
        public static final int type_a_required = 0x7f0a03dd;
        public static final int type_a_subtitle = 0x7f0a03de;
        public static final int type_a_title = 0x7f0a03df;
        public static final int type_b_battery_layout = 0x7f0a03e0;
        public static final int type_b_over_layout = 0x7f0a03e1;

        private id() {}
    }

    public static final class layout {
        public static final int activity_service_webview = 0x7f0d002a;
        public static final int dialog_permission_info_type_icon = 0x7f0d0052;
        public static final int dialog_permission_info_type_text = 0x7f0d0053;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f100000;
        public static final int ic_launcher_round = 0x7f100003;

        private mipmap() {}
    }

    public static final class string {
        public static final int API_URL = 0x7f130000;
        public static final int app_name = 0x7f130025;
        public static final int check = 0x7f13004d;
        public static final int dialog_permission_info_type_a_desc = 0x7f13008e;
        public static final int dialog_permission_info_type_a_required = 0x7f13008f;
        public static final int dialog_permission_info_type_a_required_battery_desc = 0x7f130090;
        public static final int dialog_permission_info_type_a_required_battery_title = 0x7f130091;
        public static final int dialog_permission_info_type_a_required_over_desc = 0x7f130092;
        public static final int dialog_permission_info_type_a_required_over_title = 0x7f130093;
        public static final int dialog_permission_info_type_a_subtitle = 0x7f130094;
        public static final int dialog_permission_info_type_a_title = 0x7f130095;
        public static final int dialog_permission_info_type_b_required = 0x7f130096;
        public static final int dialog_permission_info_type_b_required_battery_desc = 0x7f130097;
        public static final int dialog_permission_info_type_b_required_battery_title = 0x7f130098;
        public static final int dialog_permission_info_type_b_required_over_desc = 0x7f130099;
        public static final int dialog_permission_info_type_b_required_over_title = 0x7f13009a;
        public static final int dialog_permission_info_type_b_title = 0x7f13009b;
        public static final int key_ad_reset_hour = 0x7f130158;
        public static final int key_adid = 0x7f130159;
        public static final int key_client_id = 0x7f13015a;
        public static final int key_config_permission = 0x7f13015b;
        public static final int key_cps_api_request = 0x7f13015c;
        public static final int key_cps_list = 0x7f13015d;
        public static final int key_crash_log = 0x7f13015e;
        public static final int key_first_run = 0x7f13015f;
        public static final int key_header_value = 0x7f130160;
        public static final int key_notification_text = 0x7f130161;
        public static final int key_remove_recent_app = 0x7f130162;
        public static final int key_use_ad_reset_time = 0x7f130163;
        public static final int notification_default_content = 0x7f1301dc;

        private string() {}
    }

    public static final class style {
        public static final int Base_Theme_SDK_CPS = 0x7f14007d;
        public static final int Theme_SDK_CPS = 0x7f1402d6;

        private style() {}
    }
}
