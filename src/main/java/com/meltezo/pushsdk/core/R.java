package com.meltezo.pushsdk.core;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131690087;

        private style() {
        }
    }

    public static final class string {
        public static final int connect_server_fail_prompt_toast = 2131624023;
        public static final int getting_message_fail_prompt_toast = 2131624033;
        public static final int hms_abort = 2131624038;
        public static final int hms_abort_message = 2131624039;
        public static final int hms_bindfaildlg_message = 2131624040;
        public static final int hms_cancel = 2131624041;
        public static final int hms_check_failure = 2131624042;
        public static final int hms_check_no_update = 2131624043;
        public static final int hms_checking = 2131624044;
        public static final int hms_confirm = 2131624045;
        public static final int hms_download_failure = 2131624046;
        public static final int hms_download_no_space = 2131624047;
        public static final int hms_download_retry = 2131624048;
        public static final int hms_downloading = 2131624049;
        public static final int hms_downloading_loading = 2131624050;
        public static final int hms_downloading_new = 2131624051;
        public static final int hms_gamebox_name = 2131624052;
        public static final int hms_install = 2131624053;
        public static final int hms_install_message = 2131624054;
        public static final int hms_retry = 2131624055;
        public static final int hms_update = 2131624056;
        public static final int hms_update_message = 2131624057;
        public static final int hms_update_message_new = 2131624058;
        public static final int hms_update_title = 2131624059;
        public static final int no_available_network_prompt_toast = 2131624115;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131624157;
        public static final int third_app_dl_install_failed = 2131624158;
        public static final int third_app_dl_sure_cancel_download = 2131624159;
        public static final int upsdk_app_dl_installing = 2131624203;
        public static final int upsdk_app_download_info_new = 2131624204;
        public static final int upsdk_app_size = 2131624205;
        public static final int upsdk_app_version = 2131624206;
        public static final int upsdk_cancel = 2131624207;
        public static final int upsdk_checking_update_prompt = 2131624208;
        public static final int upsdk_choice_update = 2131624209;
        public static final int upsdk_detail = 2131624210;
        public static final int upsdk_install = 2131624211;
        public static final int upsdk_ota_app_name = 2131624212;
        public static final int upsdk_ota_cancel = 2131624213;
        public static final int upsdk_ota_force_cancel_new = 2131624214;
        public static final int upsdk_ota_notify_updatebtn = 2131624215;
        public static final int upsdk_ota_title = 2131624216;
        public static final int upsdk_update_check_no_new_version = 2131624217;
        public static final int upsdk_updating = 2131624218;

        private string() {
        }
    }

    public static final class raw {
        public static final int keep = 2131558401;

        private raw() {
        }
    }

    public static final class mipmap {
        public static final int mz_push_notification_small_icon = 2131492968;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int customer_notitfication_layout = 2131427398;
        public static final int customer_notitfication_layout_one = 2131427399;
        public static final int hms_download_progress = 2131427415;
        public static final int push_expandable_big_image_notification = 2131427474;
        public static final int push_expandable_big_text_notification = 2131427475;
        public static final int push_pure_pic_notification = 2131427476;
        public static final int upsdk_app_dl_progress_dialog = 2131427513;
        public static final int upsdk_ota_update_view = 2131427514;

        private layout() {
        }
    }


    public static final class id {
        public static final int action = 2131230734;
        public static final int appsize_textview = 2131230792;
        public static final int cancel_imageview = 2131230838;
        public static final int content_layout = 2131230868;
        public static final int content_textview = 2131230869;
        public static final int divider = 2131230893;
        public static final int download_info_progress = 2131230896;
        public static final int hms_message_text = 2131230930;
        public static final int hms_progress_bar = 2131230931;
        public static final int hms_progress_text = 2131230932;
        public static final int icon = 2131230958;
        public static final int m_icon = 2131231011;
        public static final int m_text = 2131231012;
        public static final int m_title = 2131231013;
        public static final int name_layout = 2131231042;
        public static final int name_textview = 2131231043;
        public static final int push_big_bigtext_defaultView = 2131231078;
        public static final int push_big_bigview_defaultView = 2131231079;
        public static final int push_big_defaultView = 2131231080;
        public static final int push_big_notification = 2131231081;
        public static final int push_big_notification_content = 2131231082;
        public static final int push_big_notification_date = 2131231083;
        public static final int push_big_notification_icon = 2131231084;
        public static final int push_big_notification_icon2 = 2131231085;
        public static final int push_big_notification_title = 2131231086;
        public static final int push_big_pic_default_Content = 2131231087;
        public static final int push_big_text_notification_area = 2131231088;
        public static final int push_pure_bigview_banner = 2131231089;
        public static final int push_pure_bigview_expanded = 2131231090;
        public static final int size_layout = 2131231149;
        public static final int text = 2131231182;
        public static final int third_app_dl_progress_text = 2131231191;
        public static final int third_app_dl_progressbar = 2131231192;
        public static final int third_app_warn_text = 2131231193;
        public static final int time = 2131231195;
        public static final int title = 2131231199;
        public static final int version_layout = 2131231336;
        public static final int version_textview = 2131231337;

        private id() {
        }
    }

    public static final class drawable {
        public static final int border_bg = 2131165302;
        public static final int bottom_bg = 2131165303;
        public static final int corners_bg = 2131165326;
        public static final int ic_launcher = 2131165359;
        public static final int mz_push_notification_small_icon = 2131165367;
        public static final int news_detail_credit_tip_bg = 2131165370;
        public static final int stripes = 2131165419;
        public static final int tiledstripes = 2131165420;
        public static final int top_bg = 2131165423;
        public static final int upsdk_btn_emphasis_normal_layer = 2131165505;
        public static final int upsdk_cancel_normal = 2131165506;
        public static final int upsdk_cancel_pressed = 2131165507;
        public static final int upsdk_third_download_bg = 2131165508;
        public static final int upsdk_update_all_button = 2131165509;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 2131100512;
        public static final int upsdk_dialog_subtitle_size = 2131100513;

        private dimen() {
        }
    }

    public static final class color {
        public static final int upsdk_black = 2131034386;
        public static final int upsdk_blue_text_007dff = 2131034387;
        public static final int upsdk_category_button_select_pressed = 2131034388;
        public static final int upsdk_category_button_select_stroke = 2131034389;
        public static final int upsdk_white = 2131034390;

        private color() {
        }
    }
}
