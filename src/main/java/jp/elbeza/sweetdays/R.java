package jp.elbeza.sweetdays;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;

        public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;

        public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;
    }

    public static final class color {
        private color() {}

        public static int swpink=0x7f0600d2;
    }

    public static final class drawable {
        private drawable() {}

        public static int ani_loading=0x7f080055;

        public static int bgi_browser_bottom=0x7f080059;

        public static int bgi_browser_close=0x7f08005a;

        public static int bgi_browser_top=0x7f08005b;

        public static int btn_browser_back_dis=0x7f08005c;

        public static int btn_browser_back_off=0x7f08005d;

        public static int btn_browser_back_on=0x7f08005e;

        public static int btn_browser_back_x=0x7f08005f;

        public static int btn_browser_forward_dis=0x7f080060;

        public static int btn_browser_forward_off=0x7f080061;

        public static int btn_browser_forward_on=0x7f080062;

        public static int btn_browser_forward_x=0x7f080063;

        public static int btn_browser_refresh_dis=0x7f080064;

        public static int btn_browser_refresh_off=0x7f080065;

        public static int btn_browser_refresh_x=0x7f080066;

        public static int btn_browser_x_off=0x7f080067;

        public static int btn_browser_x_on=0x7f080068;

        public static int btn_browser_x_x=0x7f080069;

        public static int ic_launcher=0x7f0800c6;

        public static int ic_launcher_classic=0x7f0800c7;

        public static int ic_launcher_default=0x7f0800c8;

        public static int ic_launcher_round=0x7f0800c9;

        public static int ic_launcher_vote25_cinamoroll=0x7f0800ca;

        public static int ic_launcher_vote25_kuromi=0x7f0800cb;

        public static int ic_launcher_vote25_pochacco=0x7f0800cc;

        public static int noti_icon=0x7f0800e1;

        public static int ui_loading0001=0x7f0800f3;

        public static int ui_loading0002=0x7f0800f4;

        public static int ui_loading0003=0x7f0800f5;

        public static int ui_loading0004=0x7f0800f6;

        public static int ui_loading0005=0x7f0800f7;

        public static int ui_loading0006=0x7f0800f8;

        public static int ui_loading0007=0x7f0800f9;

        public static int ui_loading0008=0x7f0800fa;

        public static int ui_loading0009=0x7f0800fb;

        public static int ui_loading0010=0x7f0800fc;

        public static int ui_loading0011=0x7f0800fd;

        public static int ui_loading0012=0x7f0800fe;

        public static int ui_loading0013=0x7f0800ff;

        public static int ui_loading0014=0x7f080100;

        public static int ui_loading0015=0x7f080101;

        public static int ui_loading0016=0x7f080102;

        public static int ui_loading0017=0x7f080103;

        public static int ui_loading0018=0x7f080104;

        public static int ui_loading0019=0x7f080105;

        public static int ui_loading0020=0x7f080106;

        public static int ui_loading0021=0x7f080107;

        public static int ui_loading0022=0x7f080108;

        public static int ui_loading0023=0x7f080109;

        public static int ui_loading0024=0x7f08010a;

        public static int ui_loading0025=0x7f08010b;

        public static int ui_loading0026=0x7f08010c;

        public static int ui_loading0027=0x7f08010d;

        public static int ui_loading0028=0x7f08010e;

        public static int ui_loading0029=0x7f08010f;

        public static int ui_loading0030=0x7f080110;

        public static int ui_loading0031=0x7f080111;

        public static int ui_loading0032=0x7f080112;

        public static int ui_loading0033=0x7f080113;

        public static int ui_loading0034=0x7f080114;

        public static int ui_loading0035=0x7f080115;

        public static int ui_loading0036=0x7f080116;

        public static int ui_loading0037=0x7f080117;

        public static int ui_loading0038=0x7f080118;

        public static int ui_loading0039=0x7f080119;

        public static int ui_loading0040=0x7f08011a;

        public static int ui_loading0041=0x7f08011b;

        public static int ui_loading0042=0x7f08011c;

        public static int ui_loading0043=0x7f08011d;

        public static int ui_loading0044=0x7f08011e;

        public static int ui_loading0045=0x7f08011f;

        public static int ui_loading0046=0x7f080120;

        public static int ui_loading0047=0x7f080121;

        public static int ui_loading0048=0x7f080122;

        public static int ui_loading0049=0x7f080123;

        public static int ui_loading0050=0x7f080124;

        public static int ui_loading0051=0x7f080125;

        public static int ui_loading0052=0x7f080126;

        public static int ui_loading0053=0x7f080127;
    }

    public static final class id {
        private id() {}

        public static int cancel_btn=0x7f090055;

        public static int i_ani_hukidashi=0x7f09010e;

        public static int i_ani_miki=0x7f09010f;

        public static int i_blank_left=0x7f090110;

        public static int i_blank_right=0x7f090111;

        public static int i_btn_back=0x7f090112;

        public static int i_btn_close=0x7f090113;

        public static int i_btn_forward=0x7f090114;

        public static int i_btn_refresh=0x7f090115;

        public static int i_fg_ani_hukidashi=0x7f090116;

        public static int i_fg_ani_miki=0x7f090117;

        public static int i_lay_btn_close=0x7f090118;

        public static int i_lay_webbrowser_bottom=0x7f090119;

        public static int i_lay_webbrowser_top=0x7f09011a;

        public static int i_loading_view=0x7f09011b;

        public static int i_txt_title=0x7f09011c;

        public static int i_webbrowser=0x7f09011d;

        public static int input=0x7f090127;

        public static int input2=0x7f090128;

        public static int input2_layout=0x7f090129;

        public static int ok_btn=0x7f09014e;

        public static int twitter_login_button=0x7f0901c0;
    }

    public static final class layout {
        private layout() {}

        public static int fragment_loading_dialog=0x7f0c0052;

        public static int fragment_web_browser=0x7f0c0053;

        public static int main_content=0x7f0c0057;

        public static int pop_input_text_dialog=0x7f0c0070;

        public static int pop_loading=0x7f0c0071;

        public static int pop_web_browser=0x7f0c0072;

        public static int twitter_login_content=0x7f0c0079;
    }

    public static final class string {
        private string() {}

        public static int APPID=0x7f0f0000;

        public static int IapSetupFail=0x7f0f0001;

        public static int MARKETID=0x7f0f0002;

        public static int MARKET_APPID_1=0x7f0f0003;

        public static int PHASE=0x7f0f0004;

        public static int adjust_app_token=0x7f0f0020;

        public static int adjust_env=0x7f0f0021;

        public static int app_name=0x7f0f0025;

        public static int app_name_alpha=0x7f0f0026;

        public static int app_name_beta=0x7f0f0027;

        public static int app_name_dev=0x7f0f0028;

        public static int app_name_real=0x7f0f0029;

        public static int check_read_state_msg=0x7f0f0036;

        public static int check_read_state_ok=0x7f0f0037;

        public static int check_read_state_title=0x7f0f0038;

        public static int com_braze_custom_endpoint=0x7f0f003a;

        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f0f0039;

        public static int default_web_client_id=0x7f0f0072;

        public static int facebook_app_id=0x7f0f0075;

        public static int facebook_app_token=0x7f0f0076;

        public static int fb_login_protocol_scheme=0x7f0f0079;

        public static int firebase_database_url=0x7f0f007b;

        public static int gcm_defaultSenderId=0x7f0f007c;

        public static int google_api_key=0x7f0f007d;

        public static int google_app_id=0x7f0f007e;

        public static int google_crash_reporting_api_key=0x7f0f007f;

        public static int google_oauth2_clientid=0x7f0f0080;

        public static int google_storage_bucket=0x7f0f0081;

        public static int loading_message=0x7f0f0083;

        public static int notification_channel_description=0x7f0f0086;

        public static int notification_channel_id=0x7f0f0087;

        public static int notification_title=0x7f0f0088;

        public static int project_id=0x7f0f009c;

        public static int share_title=0x7f0f00a5;
    }

    public static final class xml {
        private xml() {}

        public static int provider_paths=0x7f120002;
    }
}
