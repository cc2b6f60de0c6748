package com.bratavio.platform.license;

/**
 * Resource identifiers.
 */
public final class LicenseResources {

    /**
     * String resource identifiers.
     */
    public static final class StringResources {

        /**
         * Every field here holds the identifier of a string, never the text itself. Resolve it
         * against the string resources before showing or parsing the value.
         */
        public final static int text_purchase_header;

        public final static int text_renew_header;

        public final static int text_restore_header;

        public final static int text_help_header;

        public final static int text_share_logs;

        public final static int text_locate_dealer_header;

        /**
         * Initialized fields are compile-time constants, so javac copies their values into every
         * class that reads them. After changing a value here, recompile all callers or they keep
         * the old number.
         */
        public final static int text_call_us = 2131692402;

        public static final int text_call_us_desc = 2131692403;

        public static final int text_call_us_desc2 = 2131692404;

        public final static int tip_speed_homescreen = 2131692430;

        public final static int share = 2131692308;

        public static final int title_about_product_screen;

        public static final int title_extend_screen;

        public static final int text_license_header;

        public static final int text_license_option_alerts = 2131692411;

        public static final int text_license_option_eula;

        public static final int text_license_option_ins_eula;

        public static final int title_dlg_act_success;

        public static final int text_insurance_activation_successful;

        public static final int text_uninstall;

        public static final int text_agree;

        public static final int title_user_details_screen;

        public static final int text_buy_now_header;

        public static final int text_activate_insurance_header;

        /**
         * This group follows the same ordering. phone_title_act_buy_web_view is 2131692067 and
         * phone_title_act_subheading_renew_online is 2131692075, so the nine names fill that range
         * without gaps.
         */
        public static final int phone_title_act_call_us = 2131692068;

        public static final int phone_title_act_subheading_buy_now = 2131692073;

        public static final int phone_title_act_buy_web_view = 2131692067;

        public static final int phone_title_act_renew_now = 2131692072;

        public static final int phone_title_act_subheading_renew_online = 2131692075;

        public static final int phone_title_act_renew_desc = 2131692071;

        public static final int phone_title_act_subheading_locate_dealer = 2131692074;

        public static final int phone_title_act_locate_dealer_desc = 2131692070;

        public static final int phone_title_act_dealer_web_view = 2131692069;

        public static final int phone_url_locate_dealer;

        public static final int phone_url_buy_ins_license;

        public static final int phone_url_online_help;

        public static final int phone_url_online_help_reg;

        public static final int phone_title_reg_error_dialog = 2131692084;

        public static final int phone_title_reg_error_no_server;

        public static final int phone_title_reg_error_no_network;

        public static final int phone_title_reg_error_no_balance;

        public static final int phone_title_reg_error_no_sms_support;

        public static final int phone_title_reg_error_no_sim;

        public static final int phone_title_qh_alert_dialog;

        public static final int product_name = 2131692200;

        public static final int product_key = 2131692196;

        public static final int product_key_parts = 2131692198;

        public static final int product_key_separator = 2131692199;

        /**
         * This is the identifier of the string that holds the key length, not the length. Code
         * that compares a key's size with 2131692197 would always fail. The same applies to
         * product_key_parts and product_key_separator.
         */
        public static final int product_key_length = 2131692197;

        public static final int r_f_12 = 2131692214;

        public static final int r_f_24 = 2131692215;

        public static final int r_f_36 = 2131692216;

        public static final int storage_left = 2131692327;

        public static final int store_picture_title = 2131692340;

        public static final int store_picture_message = 2131692339;

        /**
         * The date-time pattern is read from this resource, so the format can change without
         * touching this constant.
         */
        public static final int push_date_time_format = 2131692203;

        public static final int phone_warning_large_amt;

        public static final int phone_warning_tax_greater_than_price = 2131692156;

        public static final int search_menu_title = 2131692301;

        public static final int search_contact_hint = 2131692300;

        public static final int s_b_r = 2131692229;

        public static final int send_message = 2131692304;

        public static final int unknown_number = 2131692555;

        /**
         * This identifies a string, so the default value reaches callers as text. Callers have to
         * convert it themselves.
         */
        public static final int power_saving_default_value = 2131692161;

        public static final int premium_valid_till;

        public static final int this_is_registered_copy = 2131692427;

        public static final int title_secure = 2131692495;

        public static final int title_speed = 2131692502;

        public static final int title_battery = 2131692437;

        public static final int title_storage = 2131692503;

        public static final int title_personal_security = 2131692487;

        public static final int title_privacy = 2131692490;

        public static final int title_anti_theft = 2131692434;

        public static final int title_anti_virus = 2131692435;

        public static final int title_contact_list = 2131692444;

        public static final int title_app_access = 2131692436;

        public static final int title_block_numbers = 2131692439;

        public static final int title_valut = 2131692511;

        public static final int title_block_websites = 2131692440;

        public static final int title_data_network = 2131692446;

        public static final int title_privacy_advisor = 2131692491;

        public static final int title_security_advisor = 2131692496;

        public static final int valid_till;

        public static final int state_low = 2131692313;

        public static final int state_ok = 2131692314;

        public static final int state_good = 2131692312;

        public static final int ram_free = 2131692217;

        public static final int str_off = 2131692341;

        public static final int status_bar_notification_info_overflow = 2131692315;

        /**
         * scheme_http and scheme_https are adjacent at 2131692297 and 2131692298. Each names a
         * stored scheme string, so URL checks must compare against the resolved text, not these
         * numbers.
         */
        public static final int scheme_http = 2131692297;

        public static final int scheme_https = 2131692298;

        public static final int speed = 2131692311;

        public static final int rate = 2131692218;

        public static final int phone_title_reg_activation = 2131692081;

        public static final int phone_title_reg_renewal_activation = 2131692105;

        public static final int text_user_detail_header = 2131692426;

        public static final int phone_title_reg_frg_user_detail = 2131692098;

        public static final int phone_title_reg_frg_set_pwd = 2131692097;

        public static final int phone_title_reg_frg_set_alter = 2131692096;

        public static final int phone_title_reg_frg_verify_phone = 2131692099;

        public static final int phone_title_reg_frg_activate_user = 2131692092;

        public static final int phone_title_reg_frg_ins_device = 2131692094;

        public static final int phone_title_reg_frg_ins_additional_detail;

        public static final int text_alternate_header = 2131692399;

        public static final int text_alternate_header_desc = 2131692400;

        public static final int text_pwd_header = 2131692418;

        public static final int text_pwd_header_desc = 2131692419;

        public static final int phone_title_upgrade_frg_set_pwd = 2131692133;

        public static final int phone_title_upgrade_frg_set_pwd_subtitle = 2131692134;

        public static final int phone_title_upgrade_frg_set_alternate = 2131692131;

        public static final int phone_title_upgrade_frg_set_alternate_subtitle = 2131692132;

        public static final int text_license_option_stat = 2131692414;

        public static final int text_renew = 2131692420;

        public static final int premium_card_head;

        public static final int premium_card_title;

        public static final int premium_card_button;

        public static final int premium_card_action_text_vault;

        public static final int premium_card_action_text_bkp;

        public static final int premium_card_action_text_app_access;

        public static final int premium_card_action_text_adv_at;

        public static final int premium_card_expiry_title = 2131692167;

        public static final int phone_title_reg_frg_ins_invoice;

        public static final int phone_title_reg_premium;

        public static final int toast_msg_invalid_contact;

        public static final int toast_msg_number_already_added;

        /**
         * Only the max-limit toast carries a value here. Nothing in its number relates it to the
         * other toast_msg entries, so do not look it up by offset from them.
         */
        public static final int toast_msg_contact_max_limit_reached = 2131692522;

        public static final int phone_title_reg_activation_success;

        public static final int phone_title_reg_google_activation;

        public static final int phone_title_reg_use_sms_deactivation = 2131692108;

        public static final int phone_title_reg_renewal_success;

        public static final int phone_title_reg_premium_success;

        public static final int phone_title_reg_deactivation;

        public static final int phone_title_reg_qh_activation;

        public static final int title_invoice_upload_failed = 2131692471;

        public static final int phone_title_renew_prem_options = 2131692109;

        public static final int phone_title_show_renew_now = 2131692129;

        public static final int title_share_tip;

        public static final int premium_title = 2131692191;

        public static final int premium_setting_advance_antitheft_commands = 2131692173;

        public static final int premium_setting_advance_antitheft_commands_description = 2131692174;

        public static final int premium_setting_advance_web_security_full = 2131692177;

        public static final int premium_setting_advance_web_security_full_description = 2131692178;

        public static final int premium_setting_advance_app_access_purchase = 2131692175;

        public static final int premium_setting_advance_app_access_purchase_description = 2131692176;

        /**
         * Each premium setting's _description identifier is exactly one above its title. For
         * example, gallery_vault is 2131692183 and its description is 2131692184. Code must not
         * derive one from the other by adding 1, since renaming either entry breaks the pairing.
         */
        public static final int premium_setting_gallery_vault = 2131692183;

        public static final int premium_setting_gallery_vault_description = 2131692184;

        public static final int premium_setting_backup_restore = 2131692181;

        public static final int premium_setting_backup_restore_description = 2131692182;

        public static final int premium_setting_app_access_purchase = 2131692179;

        public static final int premium_setting_app_access_purchase_description = 2131692180;

        public static final int premium_setting_web_security_full = 2131692185;

        public static final int premium_setting_web_security_full_description = 2131692186;

        /**
         * The radio and buy entries interleave by name, not by on-screen order: buy 2131692187, or
         * 2131692188, radio_one 2131692189, radio_second 2131692190. Do not loop over this numeric
         * range to build the dialog.
         */
        public static final int premium_settings_radio_one = 2131692189;

        public static final int premium_settings_or = 2131692188;

        public static final int premium_settings_radio_second = 2131692190;

        public static final int premium_settings_buy = 2131692187;

        public static final int premium_dialog_description = 2131692172;

        public static final int premium_dialog_btn_cancel = 2131692170;

        public static final int premium_dialog_btn_go_premium = 2131692171;

        public static final int toast_msg_invalid_mobile_no;

        public static final int toast_msg_sim_not_present;

        public static final int toast_msg_invalid_name;

        public static final int toast_msg_invalid_email_id;

        public static final int toast_msg_invalid_url = 2131692530;

        public static final int renew_option_desc = 2131692224;

        /**
         * The timeout in minutes is stored as string text under this identifier. 2131692560 is not
         * a number of minutes.
         */
        public static final int update_timeout_in_minutes = 2131692560;

        public static final int restore_failed;

        public static final int renew_failed;

        public static final int phone_title_reg_use_sms = 2131692107;

        public static final int text_try_sms = 2131692424;

        public static final int text_cancel = 2131692405;

        public static final int text_confirm = 2131692406;

        public static final int text_continue = 2131692407;

        public static final int text_next = 2131692416;

        public static final int phone_url_app_playstore;

        public static final int phone_title_reg_free_trial_activation;

        public static final int phone_title_reg_renewal;

        public static final int phone_title_notif_retry_sms_activation;

        public static final int phone_title_notif_retry_sms_renewal;

        public static final int phone_title_reg_free_trial = 2131692090;

        public static final int toast_msg_email_id_update_success;

        public static final int toast_msg_email_id_update_fail;

        public static final int toast_msg_mobile_no_update_status;

        public static final int toast_msg_mobile_no_update_success;

        public static final int toast_msg_mobile_no_update_fail;

        public static final int toast_msg_user_details_update_success;

        public static final int toast_msg_user_details_update_fail;

        public static final int title_dlg_extend_license = 2131692451;

        public static final int title_get_free_extension = 2131692463;

        public static final int toast_msg_license_extend_success;

        public static final int toast_msg_license_extend_fail;

        public static final int toast_msg_premium_extend_success;

        public static final int screen_title_license_header = 2131692299;

        public static final int title_grant_permission;

        public static final int virus_database;

        public static final int title_dlg_alerts;

        public static final int title_dlg_app_stat;

        public static final int title_invite_message = 2131692470;

        public static final int title_optimize = 2131692475;

        public static final int renew = 2131692222;

        public static final int resend_otp = 2131692225;

        /**
         * The walkthrough frames are 2131692574 to 2131692576 for text and 2131692577 to
         * 2131692579 for titles. Frame n is base + n - 1, but only while no new name sorts between
         * them. Reference the named fields instead of computing offsets.
         */
        public static final int walkthrough_next = 2131692571;

        public static final int walkthrough_start = 2131692573;

        public static final int walkthrough_text_frame_1 = 2131692574;

        public static final int walkthrough_text_frame_2 = 2131692575;

        public static final int walkthrough_text_frame_3 = 2131692576;

        /**
         * Titles and texts use separate ranges, so the title for a frame is its text identifier
         * plus 3. That holds only for these three frames.
         */
        public static final int walkthrough_title_frame_1 = 2131692577;

        public static final int walkthrough_title_frame_2 = 2131692578;

        public static final int walkthrough_title_frame_3 = 2131692579;

        /**
         * walkthrough_skip is 2131692572, between walkthrough_next and walkthrough_start, because
         * names are ordered alphabetically, not by where the buttons appear.
         */
        public static final int walkthrough_skip = 2131692572;

    }

}
