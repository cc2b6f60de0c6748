package com.bratavio.platform.license;

/**
 * Only int constants live here, grouped into nested classes. In each nested class every value
 * shares the same upper 16 bits: Integers uses 0x7f09, Strings 0x7f0d, Layouts 0x7f0a and
 * IdResources 0x7f08. The lower 16 bits rise in declaration order. The same name can appear in two
 * nested classes with different values, so qualify it by its nested class. For example,
 * Integers.storage is 0x7f09005f while IdResources.Storage is 0x7f080007.
 */
public final class LicenseResources {

    /**
     * Values run from 0x7f090000 to 0x7f090078 with gaps, and no field here holds a gap value such
     * as 0x7f09000d, 0x7f09000e or 0x7f09003f. Fields set inline are compile-time constants, so
     * javac copies the number into every class that reads them. A changed value reaches those
     * readers only after they are recompiled.
     */
    public static final class Integers {
        public static final int abc_config_activityDefaultDur = 0x7f090000;
        public static final int abc_config_activityShortDur = 0x7f090001;
        public static final int antispam = 0x7f090002;
        public static final int antitheft = 0x7f090003;
        public static final int app_access = 0x7f090004;
        public static final int backup = 0x7f090005;
        public static final int backup_monitor = 0x7f090006;
        public static final int battery = 0x7f090007;
        public static final int before_download_scan = 0x7f090008;
        public static final int blocked_message_max_length = 0x7f090009;
        public static final int broadcast_message = 0x7f09000a;
        public static final int build_language = 0x7f09000b;
        public static final int build_pack = 0x7f09000c;
        public static final int build_type = 0x7f09000f;
        public static final int call_block = 0x7f090010;
        public static final int call_forward = 0x7f090011;
        public static final int cancel_button_image_alpha = 0x7f090012;
        public static final int clean_cache = 0x7f090013;
        public static final int continuous_trace = 0x7f090014;
        public static final int dlg_forward_lines = 0x7f090015;
        public static final int document_vault = 0x7f090016;
        public static final int enhanced_notification = 0x7f090017;
        public static final int expiry = 0x7f090018;
        /**
         * This field is blank here and gets its value once in the static block below. Java
         * requires exactly one assignment there, and a second one would not compile. Unlike the
         * inline fields it is not a constant expression, so it cannot serve as a switch case label
         * or an annotation element value.
         */
        public static final int extension_months_promote;
        public static final int extension_months_rate = 0x7f09001a;
        public static final int firewall = 0x7f09001b;
        public static final int floating_window = 0x7f09001c;
        public static final int free_trial = 0x7f09001d;
        public static final int gallery_vault = 0x7f09001f;
        public static final int google_play_services_version = 0x7f090020;
        /**
         * Like extension_months_promote, this is set in the static block, to 0x7f090021, and is
         * read at run time rather than copied into callers.
         */
        public static final int ins_length_imei;
        public static final int ins_length_inv_date = 0x7f090022;
        public static final int ins_length_inv_no = 0x7f090023;
        public static final int ins_length_make = 0x7f090024;
        public static final int ins_length_model = 0x7f090025;
        public static final int ins_length_net_sale = 0x7f090026;
        public static final int ins_length_other_3 = 0x7f090027;
        public static final int ins_length_promoter_id;
        public static final int ins_length_rate = 0x7f090029;
        public static final int ins_length_store;
        public static final int ins_length_tx_amt = 0x7f09002b;
        public static final int ins_length_user_name = 0x7f09002c;
        public static final int int_dash_progress_circle_margin = 0x7f09002d;
        public static final int int_lines_at_lock_device_msg_edittext = 0x7f09002e;
        public static final int international_call_block = 0x7f09002f;
        public static final int length_country_code = 0x7f090036;
        public static final int length_email_address = 0x7f090037;
        public static final int length_mobile_number = 0x7f090038;
        public static final int length_product_key = 0x7f090039;
        public static final int length_user_name = 0x7f09003a;
        public static final int length_valid_mobile_number = 0x7f09003b;
        public static final int malware_db_max_limit = 0x7f09003c;
        public static final int malware_upload_max_limit = 0x7f09003d;
        public static final int max_Block_Count = 0x7f09003e;
        public static final int move_data = 0x7f090040;
        public static final int network_monitor = 0x7f090041;
        public static final int optimization = 0x7f090042;
        public static final int otp_max_length_box = 0x7f090043;
        public static final int permission_manager = 0x7f090044;
        public static final int personal_security = 0x7f090045;
        public static final int privacy_protection = 0x7f090046;
        public static final int privacyadviser = 0x7f090047;
        public static final int push = 0x7f090048;
        public static final int quicksettings_notification = 0x7f09004a;
        /**
         * Both days entries come from the static block as consecutive values 0x7f09004b and
         * 0x7f09004c. They fill the gap between quicksettings_notification 0x7f09004a and safe_box
         * 0x7f09004d.
         */
        public static final int renewal_notification_days;
        public static final int renewal_warning_days;
        public static final int safe_box = 0x7f09004d;
        public static final int scan = 0x7f09004e;
        public static final int scan_queue_capacity = 0x7f090050;
        public static final int secret_answer_max_length = 0x7f090051;
        public static final int secret_answer_min_length = 0x7f090052;
        public static final int secret_code_max_length = 0x7f090053;
        public static final int secret_code_min_length = 0x7f090054;
        public static final int secure_delete = 0x7f090055;
        public static final int securityadviser = 0x7f090056;
        public static final int share = 0x7f09005a;
        public static final int sms_registration = 0x7f09005c;
        public static final int sms_wallet = 0x7f09005d;
        public static final int status_bar_notification_info_maxnum = 0x7f09005e;
        public static final int storage = 0x7f09005f;
        public static final int stub = 0x7f090063;
        public static final int system_event_notifier = 0x7f090068;
        public static final int trial_notification_days = 0x7f090069;
        public static final int trial_reminder_days_multiplier = 0x7f09006a;
        public static final int trial_reminder_days_to_expiry = 0x7f09006b;
        public static final int trial_warning_days;
        public static final int uninstall_protection = 0x7f09006d;
        public static final int update = 0x7f09006e;
        public static final int value_build_language;
        public static final int vault = 0x7f090071;
        public static final int vdb_warning1_days = 0x7f090072;
        public static final int vdb_warning2_days = 0x7f090073;
        public static final int virus_protection = 0x7f090075;
        public static final int web_security = 0x7f090076;
        public static final int widgets = 0x7f090077;
        public static final int wrong_password_attempts = 0x7f090078;

        static {
            // Each value assigned here fills the slot its declaration left in the ascending run.
            // For example, 0x7f090019 sits between expiry 0x7f090018 and extension_months_rate
            // 0x7f09001a. Keep that ordering when adding an entry so the run stays ascending.
            extension_months_promote = 0x7f090019;
            // 0x7f090021 falls between google_play_services_version 0x7f090020 and
            // ins_length_inv_date 0x7f090022.
            ins_length_imei = 0x7f090021;
            ins_length_promoter_id = 0x7f090028;
            ins_length_store = 0x7f09002a;
            renewal_notification_days = 0x7f09004b;
            renewal_warning_days = 0x7f09004c;
            trial_warning_days = 0x7f09006c;
            // 0x7f090070 sits between update 0x7f09006e and vault 0x7f090071, which leaves
            // 0x7f09006f without a field in this class.
            value_build_language = 0x7f090070;
        }
    }

    /**
     * This class has only two entries, 0x7f0d0001 and 0x7f0d000d. Both are set in the static
     * block, so neither is a compile-time constant and neither can label a switch case.
     */
    public static final class Strings {
        public static final int day;
        public static final int phone_unit_month;

        static {
            // Because these are not constant expressions, readers pick up a changed value without
            // being recompiled. They load it when Strings is initialized.
            day = 0x7f0d0001;
            phone_unit_month = 0x7f0d000d;
        }
    }

    /**
     * Layout values share 0x7f0a and rise from 0x7f0a0000 to 0x7f0a013d in declaration order.
     * There are gaps, such as 0x7f0a001a through 0x7f0a0021 between abc_select_dialog_material and
     * contact_list_item_single_text_checkbox.
     */
    public static final class Layouts {
        public static final int abc_action_bar_title_item = 0x7f0a0000;
        public static final int abc_action_bar_up_container = 0x7f0a0001;
        public static final int abc_action_bar_view_list_nav_layout = 0x7f0a0002;
        public static final int abc_action_menu_item_layout = 0x7f0a0003;
        public static final int abc_action_menu_layout = 0x7f0a0004;
        public static final int abc_action_mode_bar = 0x7f0a0005;
        public static final int abc_action_mode_close_item_material = 0x7f0a0006;
        public static final int abc_activity_chooser_view = 0x7f0a0007;
        public static final int abc_activity_chooser_view_list_item = 0x7f0a0008;
        public static final int abc_alert_dialog_button_bar_material = 0x7f0a0009;
        public static final int abc_alert_dialog_material = 0x7f0a000a;
        public static final int abc_dialog_title_material = 0x7f0a000b;
        public static final int abc_expanded_menu_layout = 0x7f0a000c;
        public static final int abc_list_menu_item_checkbox = 0x7f0a000d;
        public static final int abc_list_menu_item_icon = 0x7f0a000e;
        public static final int abc_list_menu_item_layout = 0x7f0a000f;
        public static final int abc_list_menu_item_radio = 0x7f0a0010;
        public static final int abc_popup_menu_header_item_layout = 0x7f0a0011;
        public static final int abc_popup_menu_item_layout = 0x7f0a0012;
        public static final int abc_screen_content_include = 0x7f0a0013;
        public static final int abc_screen_simple = 0x7f0a0014;
        public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0015;
        public static final int abc_screen_toolbar = 0x7f0a0016;
        public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0017;
        public static final int abc_search_view = 0x7f0a0018;
        public static final int abc_select_dialog_material = 0x7f0a0019;
        public static final int contact_list_item_single_text_checkbox = 0x7f0a0022;
        public static final int custom_title = 0x7f0a0023;
        public static final int dashboard_card_header = 0x7f0a0024;
        public static final int dlg_base = 0x7f0a0025;
        public static final int dlg_custom_sample = 0x7f0a0027;
        public static final int dlg_desc_text = 0x7f0a0028;
        public static final int dlg_frg_enter_password = 0x7f0a0034;
        public static final int dlg_frg_premium_success;
        public static final int dlg_frg_purchase_with = 0x7f0a003d;
        public static final int dlg_overlay = 0x7f0a0042;
        /**
         * dropdown_item_single_text (0x7f0a0044, set in the static block) and
         * dropdown_item_single_text_temp (0x7f0a0045, set inline) are separate entries with
         * adjacent values. Only the second one is a compile-time constant.
         */
        public static final int dropdown_item_single_text;
        public static final int dropdown_item_single_text_temp = 0x7f0a0045;
        public static final int empty_list_view = 0x7f0a0046;
        public static final int fonetastic_custom_toast = 0x7f0a0047;
        public static final int fonetastic_toast = 0x7f0a0048;
        public static final int frg_act_success;
        public static final int frg_act_verify;
        public static final int frg_ads = 0x7f0a004c;
        public static final int frg_agreement;
        public static final int frg_agreement_al;
        public static final int frg_alternate = 0x7f0a004f;
        public static final int frg_av_product_key;
        public static final int frg_base_webview = 0x7f0a0061;
        public static final int frg_card_renew;
        public static final int frg_contact_list = 0x7f0a0071;
        public static final int frg_dashboard_status = 0x7f0a0074;
        public static final int frg_enter_mobile_no;
        public static final int frg_enter_otp;
        public static final int frg_expiry_premium_card;
        public static final int frg_informational_card = 0x7f0a007b;
        public static final int frg_ins_product_key;
        public static final int frg_layout_about_product;
        public static final int frg_layout_get_free_extension;
        public static final int frg_layout_user_details;
        public static final int frg_password = 0x7f0a0097;
        public static final int frg_premium_card;
        public static final int frg_premium_pk;
        public static final int frg_premium_settimgs = 0x7f0a00a2;
        public static final int frg_product_key;
        public static final int frg_promotional_card = 0x7f0a00a4;
        public static final int frg_purchase_with_details;
        public static final int frg_reg_al_common;
        public static final int frg_reg_common;
        /**
         * frg_reg_ins_capture_invoice is set inline to 0x7f0a00a8, while its neighbours
         * frg_reg_common 0x7f0a00a7 and frg_reg_ins_device 0x7f0a00a9 are set in the static block.
         * Mixing the two forms keeps the numbering, but only the inline one can be used where a
         * constant expression is required.
         */
        public static final int frg_reg_ins_capture_invoice = 0x7f0a00a8;
        public static final int frg_reg_ins_device;
        public static final int frg_reg_ins_other;
        public static final int frg_reg_permission;
        public static final int frg_renewal_key;
        public static final int frg_restore_premium;
        public static final int frg_settings = 0x7f0a00b3;
        public static final int frg_user_details = 0x7f0a00b7;
        public static final int layout_animation_view = 0x7f0a00c6;
        public static final int layout_dashboard_cards = 0x7f0a00c9;
        public static final int layout_dashboard_status = 0x7f0a00ca;
        public static final int license_main;
        public static final int list_header_double_text = 0x7f0a00ce;
        public static final int list_header_single_text = 0x7f0a00cf;
        public static final int list_item_ad = 0x7f0a00d0;
        public static final int list_item_checkbox_icon_double_text = 0x7f0a00d1;
        public static final int list_item_double_text = 0x7f0a00d2;
        public static final int list_item_double_text_checkbox = 0x7f0a00d4;
        public static final int list_item_double_text_close_btn = 0x7f0a00d5;
        public static final int list_item_double_text_right_arrow = 0x7f0a00d9;
        public static final int list_item_double_text_spinner = 0x7f0a00da;
        public static final int list_item_double_text_switch = 0x7f0a00db;
        public static final int list_item_double_text_switch_right_arrow = 0x7f0a00dc;
        public static final int list_item_icon_double_text = 0x7f0a00e0;
        public static final int list_item_icon_double_text_checkbox = 0x7f0a00e1;
        public static final int list_item_icon_double_text_close_btn;
        public static final int list_item_icon_double_text_double_checkbox = 0x7f0a00e3;
        public static final int list_item_icon_single_text = 0x7f0a00e7;
        public static final int list_item_icon_triple_text = 0x7f0a00eb;
        public static final int list_item_icon_triple_text_close_btn = 0x7f0a00ec;
        public static final int list_item_single_text = 0x7f0a00f2;
        public static final int list_item_single_text_checkbox = 0x7f0a00f3;
        public static final int list_item_single_text_close_btn = 0x7f0a00f4;
        public static final int list_item_single_text_cross_button = 0x7f0a00f5;
        public static final int list_item_single_text_down_arrow = 0x7f0a00f6;
        public static final int list_item_single_text_grey = 0x7f0a00f7;
        public static final int list_item_single_text_right_arrow = 0x7f0a00f8;
        public static final int list_item_single_text_spinner = 0x7f0a00fa;
        public static final int list_item_single_text_switch = 0x7f0a00fb;
        public static final int list_item_single_text_switch_right_arrow = 0x7f0a00fc;
        public static final int list_item_triple_text = 0x7f0a00ff;
        public static final int menu_item_ad = 0x7f0a0102;
        public static final int menu_item_card = 0x7f0a0103;
        public static final int menu_item_header = 0x7f0a0104;
        public static final int menu_item_imageview = 0x7f0a0105;
        public static final int menu_item_imageview_and_text = 0x7f0a0106;
        public static final int menu_item_textview = 0x7f0a0107;
        public static final int notification_action = 0x7f0a0108;
        public static final int notification_action_tombstone = 0x7f0a0109;
        public static final int notification_media_action = 0x7f0a010a;
        public static final int notification_media_cancel_action = 0x7f0a010b;
        public static final int notification_template_big_media = 0x7f0a010c;
        public static final int notification_template_big_media_custom = 0x7f0a010d;
        public static final int notification_template_big_media_narrow = 0x7f0a010e;
        public static final int notification_template_big_media_narrow_custom = 0x7f0a010f;
        public static final int notification_template_custom_big = 0x7f0a0110;
        public static final int notification_template_icon_group = 0x7f0a0111;
        public static final int notification_template_lines_media = 0x7f0a0112;
        public static final int notification_template_media = 0x7f0a0113;
        public static final int notification_template_media_custom = 0x7f0a0114;
        public static final int notification_template_part_chronometer = 0x7f0a0115;
        public static final int notification_template_part_time = 0x7f0a0116;
        public static final int overflow_imageview = 0x7f0a0119;
        public static final int phone_app_brand_header = 0x7f0a011e;
        public static final int phone_dlg_single_picker = 0x7f0a0120;
        public static final int phone_dlg_time_picker = 0x7f0a0121;
        public static final int phone_frg_act_renewal_buttons;
        public static final int phone_frg_act_renewal_options;
        public static final int phone_frg_premium_options;
        public static final int phone_notif_stack = 0x7f0a0125;
        public static final int phone_notif_stack_item = 0x7f0a0126;
        public static final int phone_number_picker_with_selector_wheel = 0x7f0a0127;
        public static final int scr_action_bar_activity = 0x7f0a012b;
        public static final int scr_action_bar_activity_dashboard_like_card = 0x7f0a012c;
        public static final int scr_action_bar_activity_no_card = 0x7f0a012d;
        public static final int scr_dashboard = 0x7f0a012e;
        public static final int scr_dashboard_menu = 0x7f0a012f;
        public static final int scr_fragment_activity = 0x7f0a0130;
        public static final int scr_insurance_home;
        public static final int scr_layout_camera;
        public static final int select_dialog_item_material = 0x7f0a0135;
        public static final int select_dialog_multichoice_material = 0x7f0a0136;
        public static final int select_dialog_singlechoice_material = 0x7f0a0137;
        public static final int spinner_item;
        public static final int splash_screen;
        public static final int support_simple_spinner_dropdown_item = 0x7f0a013a;
        public static final int title_bar = 0x7f0a013b;
        public static final int walkthrough_base_layout;

        static {
            // Every assignment here slots into the gap its declaration left. For example,
            // dlg_frg_premium_success 0x7f0a003c lies between dlg_frg_enter_password 0x7f0a0034
            // and dlg_frg_purchase_with 0x7f0a003d. Each field declared above without an
            // initializer must be assigned exactly once in this block.
            dlg_frg_premium_success = 0x7f0a003c;
            dropdown_item_single_text = 0x7f0a0044;
            frg_act_success = 0x7f0a0049;
            frg_act_verify = 0x7f0a004a;
            frg_agreement = 0x7f0a004d;
            frg_agreement_al = 0x7f0a004e;
            frg_av_product_key = 0x7f0a0058;
            frg_card_renew = 0x7f0a0069;
            frg_enter_mobile_no = 0x7f0a0078;
            frg_enter_otp = 0x7f0a0079;
            frg_expiry_premium_card = 0x7f0a007a;
            frg_ins_product_key = 0x7f0a007c;
            frg_layout_about_product = 0x7f0a007d;
            frg_layout_get_free_extension = 0x7f0a0082;
            frg_layout_user_details = 0x7f0a0084;
            // frg_premium_card through frg_restore_premium take 0x7f0a00a0 to 0x7f0a00ad with no
            // gaps, interleaved with the inline frg_premium_settimgs 0x7f0a00a2 and
            // frg_promotional_card 0x7f0a00a4.
            frg_premium_card = 0x7f0a00a0;
            frg_premium_pk = 0x7f0a00a1;
            frg_product_key = 0x7f0a00a3;
            frg_purchase_with_details = 0x7f0a00a5;
            frg_reg_al_common = 0x7f0a00a6;
            frg_reg_common = 0x7f0a00a7;
            frg_reg_ins_device = 0x7f0a00a9;
            frg_reg_ins_other = 0x7f0a00aa;
            frg_reg_permission = 0x7f0a00ab;
            frg_renewal_key = 0x7f0a00ac;
            frg_restore_premium = 0x7f0a00ad;
            // license_main 0x7f0a00cd lands between layout_dashboard_status 0x7f0a00ca and
            // list_header_double_text 0x7f0a00ce.
            license_main = 0x7f0a00cd;
            list_item_icon_double_text_close_btn = 0x7f0a00e2;
            // These three consecutive values, 0x7f0a0122 to 0x7f0a0124, follow
            // phone_dlg_time_picker 0x7f0a0121 and precede phone_notif_stack 0x7f0a0125.
            phone_frg_act_renewal_buttons = 0x7f0a0122;
            phone_frg_act_renewal_options = 0x7f0a0123;
            phone_frg_premium_options = 0x7f0a0124;
            scr_insurance_home = 0x7f0a0132;
            scr_layout_camera = 0x7f0a0133;
            spinner_item = 0x7f0a0138;
            splash_screen = 0x7f0a0139;
            // 0x7f0a013d is the highest layout value, two above title_bar 0x7f0a013b, so
            // 0x7f0a013c has no field here.
            walkthrough_base_layout = 0x7f0a013d;
        }
    }

    /**
     * IdResources values share 0x7f08 and rise in declaration order from Battery 0x7f080000. Gaps
     * such as 0x7f080019, between action_mode_close_button and action_text, have no field. Names
     * here are case-sensitive and overlap names in other nested classes. For example,
     * IdResources.Battery is 0x7f080000 while Integers.battery is 0x7f090007.
     */
    public static final class IdResources {
        public static final int Battery = 0x7f080000;
        public static final int Data = 0x7f080001;
        public static final int Privacy = 0x7f080002;
        public static final int Rl_fourth_frame_button;
        public static final int Security = 0x7f080005;
        public static final int Speed = 0x7f080006;
        public static final int Storage = 0x7f080007;
        public static final int action0 = 0x7f080008;
        public static final int action_bar = 0x7f080009;
        public static final int action_bar_activity_content = 0x7f08000a;
        public static final int action_bar_container = 0x7f08000b;
        public static final int action_bar_root = 0x7f08000c;
        public static final int action_bar_spinner = 0x7f08000d;
        public static final int action_bar_subtitle = 0x7f08000e;
        public static final int action_bar_title = 0x7f08000f;
        public static final int action_container = 0x7f080010;
        public static final int action_context_bar = 0x7f080011;
        public static final int action_divider = 0x7f080012;
        public static final int action_image = 0x7f080013;
        public static final int action_menu_divider = 0x7f080014;
        public static final int action_menu_presenter = 0x7f080015;
        public static final int action_mode_bar = 0x7f080016;
        public static final int action_mode_bar_stub = 0x7f080017;
        public static final int action_mode_close_button = 0x7f080018;
        public static final int action_text = 0x7f08001a;
        public static final int actions = 0x7f08001b;
        public static final int activity_chooser_view_content = 0x7f08001c;
        public static final int actvSearchContacts = 0x7f08001d;
        public static final int add = 0x7f08001e;
        public static final int adjust_height = 0x7f08001f;
        public static final int adjust_width = 0x7f080020;
        public static final int alertTitle = 0x7f080021;
        public static final int always = 0x7f080022;
        public static final int auto = 0x7f080023;
        public static final int beginning = 0x7f080025;
        public static final int bottom = 0x7f080026;
        public static final int btnAction;
        public static final int btnAdd = 0x7f08002f;
        public static final int btnAddContact;
        public static final int btnBack;
        public static final int btnBar;
        public static final int btnBuy;
        public static final int btnCancelPw = 0x7f08003f;
        public static final int btnCapture;
        public static final int btnClose;
        public static final int btnDone;
        public static final int btnExtend;
        public static final int btnGetStarted;
        public static final int btnNegative = 0x7f080059;
        public static final int btnNext;
        public static final int btnPositive = 0x7f08005e;
        public static final int btnRate;
        public static final int btnRenew;
        public static final int btnRestore;
        public static final int btnRetry;
        public static final int btnSave;
        public static final int btnSendMessage;
        public static final int btnSeperator;
        public static final int btnShare;
        public static final int btnSkip;
        public static final int btnSubmit = 0x7f080070;
        public static final int btnUnderstandWhy = 0x7f080075;
        public static final int btnUpdate;
        public static final int btn_add_alternate = 0x7f08007c;
        public static final int btn_back;
        public static final int btn_buy;
        public static final int btn_call;
        public static final int btn_cancel;
        public static final int btn_find;
        public static final int btn_go_premium;
        public static final int btn_help;
        public static final int btn_next;
        public static final int btn_ok;
        public static final int btn_operator_buy;
        public static final int button3 = 0x7f080088;
        public static final int button4 = 0x7f080089;
        public static final int buttonPanel = 0x7f08008a;
        public static final int cameraPreview;
        public static final int cancel_action = 0x7f08008c;
        public static final int cbSelected = 0x7f0800a1;
        public static final int cbSelected2 = 0x7f0800a2;
        public static final int cb_alerts;
        public static final int cb_eula;
        public static final int cb_ins_eula;
        public static final int cb_statistics;
        public static final int center = 0x7f0800ab;
        public static final int center_info_text = 0x7f0800ac;
        public static final int checkBox3 = 0x7f0800ad;
        public static final int checkBox4 = 0x7f0800ae;
        public static final int checkbox = 0x7f0800af;
        public static final int chronometer = 0x7f0800b0;
        public static final int collapseActionView = 0x7f0800b1;
        public static final int container;
        public static final int container2 = 0x7f0800b3;
        public static final int container_subscription_options;
        public static final int content;
        public static final int contentPanel = 0x7f0800b6;
        public static final int cotent = 0x7f0800b7;
        public static final int custom = 0x7f0800b8;
        public static final int customPanel = 0x7f0800b9;
        public static final int cvAnimation;
        public static final int cvCard;
        public static final int cvCardPremiumAT = 0x7f0800bc;
        public static final int cvCardPremiumAppAccess = 0x7f0800bd;
        public static final int cvCardPremiumBkp = 0x7f0800be;
        public static final int cvCardPremiumGalleryVault = 0x7f0800bf;
        public static final int cvCardPremiumWebSec = 0x7f0800c0;
        public static final int dark = 0x7f0800c1;
        public static final int dayPicker = 0x7f0800c2;
        public static final int decor_content_parent = 0x7f0800c3;
        public static final int default_activity_button = 0x7f0800c4;
        public static final int disableHome = 0x7f0800c5;
        public static final int editText = 0x7f0800cc;
        public static final int edit_query = 0x7f0800cd;
        public static final int edt_additional;
        public static final int edt_bd;
        public static final int edt_city;
        public static final int edt_cnf_pwd = 0x7f0800d1;
        public static final int edt_country = 0x7f0800d2;
        public static final int edt_device_price;
        public static final int edt_email = 0x7f0800d4;
        public static final int edt_father;
        public static final int edt_ins_email;
        public static final int edt_ins_imei;
        public static final int edt_ins_mobile;
        public static final int edt_ins_name;
        public static final int edt_invoice_date;
        public static final int edt_invoice_no;
        public static final int edt_make;
        public static final int edt_mobile = 0x7f0800dd;
        public static final int edt_model;
        public static final int edt_premium_key;
        public static final int edt_product_key;
        public static final int edt_promoter_id;
        public static final int edt_pwd = 0x7f0800e2;
        public static final int edt_renewal_key;
        public static final int edt_state;
        public static final int edt_store_id;
        public static final int edt_type;
        public static final int edt_user = 0x7f0800e7;
        public static final int end = 0x7f0800e9;
        public static final int end_padder = 0x7f0800ea;
        public static final int etConfirmPassword = 0x7f0800ec;
        public static final int etCountryCode;
        public static final int etEmailId;
        public static final int etEnterPassword = 0x7f0800f4;
        public static final int etFirstName;
        public static final int etMobileNumber;
        public static final int et_country_code;
        public static final int et_mobile_no;
        public static final int et_otp1;
        public static final int et_otp2;
        public static final int et_otp3;
        public static final int et_otp4;
        public static final int expand_activities_button = 0x7f080104;
        public static final int expanded_menu = 0x7f080105;
        public static final int flCameraFrame = 0x7f080110;
        public static final int flContent = 0x7f080111;
        public static final int flContentFrame = 0x7f080112;
        public static final int flPasswords = 0x7f080113;
        public static final int fourth_frame_background;
        public static final int frg_reg;
        public static final int good = 0x7f08011b;
        public static final int home = 0x7f08011c;
        public static final int homeAsUp = 0x7f08011d;
        public static final int icon = 0x7f080120;
        public static final int icon_group = 0x7f080121;
        public static final int icon_only = 0x7f080122;
        public static final int ifRoom = 0x7f080123;
        public static final int image = 0x7f080124;
        public static final int imageView = 0x7f080125;
        public static final int imgBuy = 0x7f080126;
        public static final int img_calendar = 0x7f080128;
        public static final int img_edit = 0x7f080129;
        public static final int include = 0x7f08012a;
        public static final int includeBar;
        public static final int info = 0x7f08012c;
        public static final int insSeperator = 0x7f08012d;
        public static final int item_touch_helper_previous_elevation = 0x7f08012e;
        public static final int ivBackButton;
        public static final int ivBackground = 0x7f080137;
        public static final int ivBackgroundPremiumAT = 0x7f080138;
        public static final int ivBackgroundPremiumAppAccess = 0x7f080139;
        public static final int ivBackgroundPremiumBkp = 0x7f08013a;
    }
}
