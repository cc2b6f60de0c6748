package com.bratavio.platform.license;

/**
 * Holds int identifiers under fixed names, grouped in nested classes so callers write
 * LicenseResources.StringResources.name. The class is final and has only static members, so no
 * code depends on an instance of it.
 */
public final class LicenseResources {

    /**
     * Each field with an initializer is a compile-time constant. The Java compiler copies the
     * number into every class that reads it, so changing a value here does not reach callers that
     * are already compiled until they are rebuilt. Each value must equal the identifier of the
     * resource it names. An id with no matching entry makes Resources.getString throw
     * Resources.NotFoundException. An id moved onto another entry shows the wrong text with no
     * error.
     */
    public static final class StringResources {
        /**
         * Numbers rise with declaration order, and the fields are sorted by name. For example, the
         * four msg_purchase_ fields are 2131691418, 2131691419, 2131691420 and 2131691421. Keep
         * every number unique, because two names sharing one id would resolve to the same text.
         * The largest value here, 2131692066, is still below Integer.MAX_VALUE (2147483647), so
         * int holds all of them.
         */
        public static final int msg_purchase_pk_desc = 2131691418;
        public static final int msg_purchase_premium_using = 2131691419;
        public static final int msg_purchase_using_google = 2131691420;
        public static final int msg_purchase_using_pk = 2131691421;
        public static final int msg_qh_server_communication_error_no_sim;
        public static final int msg_reg_ask_permission = 2131691423;
        public static final int msg_reg_check_email = 2131691424;
        public static final int msg_restore_key_invalid = 2131691425;
        public static final int msg_restore_key_same = 2131691426;
        public static final int msg_retrieving;
        /**
         * The numbering is not contiguous. msg_restore_key_same is 2131691426, and the next
         * numbered field is 2131691439, a jump of 13. Take each value from the resource table
         * instead of counting from a neighbouring field.
         */
        public static final int msg_sd_card_permission_granted = 2131691439;
        public static final int msg_sd_card_permission_not_granted = 2131691440;
        public static final int msg_sd_card_permission_not_valid_folder = 2131691441;
        public static final int msg_sd_card_permission_select_directory = 2131691442;
        public static final int msg_sending_otp;
        public static final int msg_server_unavailable = 2131691461;
        public static final int msg_share_template = 2131691462;
        public static final int msg_sms_activation_notification;
        public static final int msg_sms_activation_notification1 = 2131691465;
        public static final int msg_sms_deactivation_notification = 2131691466;
        public static final int msg_sms_deactivation_notification1 = 2131691467;
        public static final int msg_sms_renewal_notification = 2131691468;
        public static final int msg_sms_renewal_notification1 = 2131691469;
        public static final int msg_sms_sent = 2131691470;
        public static final int msg_sms_sent_fail = 2131691471;
        public static final int msg_started_to_kill_apps = 2131691473;
        public static final int msg_stats_info;
        public static final int msg_status_critical = 2131691475;
        public static final int msg_status_fonetastic = 2131691476;
        public static final int msg_success_activation;
        public static final int msg_success_deactivation;
        public static final int msg_success_free_trial = 2131691480;
        public static final int msg_success_premium;
        public static final int msg_success_renew_online;
        public static final int msg_success_renewal;
        public static final int msg_support_send_log;
        public static final int msg_tap_to_share_logs;
        public static final int msg_tip_template = 2131691490;
        public static final int msg_update_email_id_progress_dlg;
        public static final int msg_update_mobile_no_progress_dlg;
        public static final int msg_update_user_details_progress_dlg = 2131691514;
        public static final int msg_uploading_image = 2131691516;
        public static final int msg_wifi_on_mobile_internet_unavailable = 2131691520;
        public static final int msg_wifi_unavailable = 2131691521;
        public static final int no_app_to_perform_action;
        public static final int not_configured = 2131691530;
        public static final int notification_title_intruder_found = 2131691532;
        public static final int number_registration;
        public static final int one_hour = 2131691534;
        public static final int one_minute = 2131691535;
        public static final int phone_btn_label_goto_settings;
        public static final int phone_btn_reg_free_frial_heading = 2131691584;
        public static final int phone_btn_renewal_heading = 2131691585;
        public static final int phone_desc_notif_retry_sms_activation;
        public static final int phone_desc_notif_retry_sms_renewal;
        public static final int phone_err_architecture_not_supported;
        public static final int phone_err_msg_ins_add;
        public static final int phone_err_msg_ins_father;
        public static final int phone_err_msg_ins_imei;
        public static final int phone_err_msg_ins_invno;
        public static final int phone_err_msg_ins_make;
        public static final int phone_err_msg_ins_model;
        public static final int phone_err_msg_ins_price;
        public static final int phone_err_msg_ins_promoter_id;
        public static final int phone_err_msg_ins_store;
        public static final int phone_err_msg_ins_tax = 2131691641;
        public static final int phone_err_msg_open_camera;
        public static final int phone_err_reg_ins_add = 2131691643;
        public static final int phone_err_reg_ins_bd = 2131691644;
        public static final int phone_err_reg_ins_birth_date;
        public static final int phone_err_reg_ins_city;
        public static final int phone_err_reg_ins_father = 2131691647;
        public static final int phone_err_reg_ins_inv_date = 2131691648;
        public static final int phone_err_reg_ins_inv_dt = 2131691649;
        public static final int phone_err_reg_ins_inv_no = 2131691650;
        public static final int phone_err_reg_ins_make = 2131691651;
        public static final int phone_err_reg_ins_model = 2131691652;
        public static final int phone_err_reg_ins_price = 2131691653;
        public static final int phone_err_reg_ins_state_incorrect;
        public static final int phone_err_reg_ins_store = 2131691655;
        public static final int phone_err_reg_ins_tax = 2131691656;
        /**
         * Another jump with no field between: phone_ga_app_updated is 2131691659 and
         * phone_ga_os_updated is 2131691666, seven apart. Nearby numbers say nothing about the
         * value of a field added between them.
         */
        public static final int phone_ga_app_updated = 2131691659;
        public static final int phone_ga_os_updated = 2131691666;
        public static final int phone_ga_reg_gpe_retrieve;
        public static final int phone_ga_reg_home = 2131691668;
        public static final int phone_ga_reg_ins;
        public static final int phone_ga_reg_ins_add = 2131691670;
        public static final int phone_ga_reg_ins_dev = 2131691671;
        public static final int phone_ga_reg_ins_internet;
        public static final int phone_ga_reg_ins_inv_1;
        public static final int phone_ga_reg_ins_inv_2 = 2131691674;
        public static final int phone_ga_reg_insurance_activated;
        public static final int phone_ga_reg_permission_screen;
        public static final int phone_ga_reg_premium_purchased;
        public static final int phone_ga_reg_product_key;
        public static final int phone_ga_reg_purchase_cancelled;
        public static final int phone_ga_reg_renew_fail;
        public static final int phone_ga_reg_renew_retrieve;
        public static final int phone_ga_reg_renew_success;
        public static final int phone_ga_reg_restore_success;
        public static final int phone_ga_reg_screen_user_details = 2131691684;
        public static final int phone_ga_reg_set_add_alternate_no = 2131691685;
        public static final int phone_ga_reg_set_alternate_no = 2131691686;
        public static final int phone_ga_reg_set_pwd = 2131691687;
        public static final int phone_ga_reg_user_detail = 2131691688;
        public static final int phone_ga_reg_verify;
        public static final int phone_ga_reg_verify_activation;
        public static final int phone_ga_reg_verify_activation_fail;
        public static final int phone_ga_reg_verify_activation_success;
        public static final int phone_ga_reg_verify_phone = 2131691693;
        public static final int phone_ga_reg_verify_phone_done = 2131691694;
        public static final int phone_ga_reg_verify_phone_fail = 2131691695;
        public static final int phone_ga_reg_verify_reactivation_success;
        public static final int phone_hint_ins_device_price = 2131691700;
        public static final int phone_hint_ins_imei = 2131691701;
        public static final int phone_hint_ins_inv_date = 2131691702;
        public static final int phone_hint_ins_inv_date_2;
        public static final int phone_hint_ins_inv_total = 2131691704;
        public static final int phone_hint_reg_email = 2131691705;
        public static final int phone_hint_reg_phone = 2131691706;
        public static final int phone_hint_reg_pwd = 2131691707;
        public static final int phone_hint_reg_user_name = 2131691708;
        public static final int phone_lbl_al_source_device = 2131691714;
        public static final int phone_lbl_al_source_web_console = 2131691715;
        public static final int phone_lbl_app_share;
        public static final int phone_lbl_get_free_extension;
        public static final int phone_lbl_ins_city = 2131691725;
        public static final int phone_lbl_ins_hint_city = 2131691726;
        public static final int phone_lbl_ins_hint_inv_no = 2131691727;
        public static final int phone_lbl_ins_hint_promoterid = 2131691728;
        public static final int phone_lbl_ins_hint_state = 2131691729;
        public static final int phone_lbl_ins_hint_storeid = 2131691730;
        public static final int phone_lbl_ins_state = 2131691731;
        public static final int phone_lbl_lic_playstore_renewal_subscription_period = 2131691732;
        public static final int phone_lbl_lic_playstore_renewal_version_mismatch;
        public static final int phone_lbl_reg_ins_additional = 2131691738;
        public static final int phone_lbl_reg_ins_bd = 2131691739;
        public static final int phone_lbl_reg_ins_father = 2131691740;
        public static final int phone_lbl_reg_ins_imei = 2131691741;
        public static final int phone_lbl_reg_ins_inv_dt = 2131691742;
        public static final int phone_lbl_reg_ins_inv_no = 2131691743;
        public static final int phone_lbl_reg_ins_make = 2131691744;
        public static final int phone_lbl_reg_ins_mandatory = 2131691745;
        public static final int phone_lbl_reg_ins_model = 2131691746;
        public static final int phone_lbl_reg_ins_name = 2131691747;
        public static final int phone_lbl_reg_ins_price = 2131691748;
        public static final int phone_lbl_reg_ins_promoter_default = 2131691749;
        public static final int phone_lbl_reg_ins_promoter_prefix;
        public static final int phone_lbl_reg_ins_store = 2131691751;
        public static final int phone_lbl_reg_ins_store_default = 2131691752;
        public static final int phone_lbl_reg_ins_tax = 2131691753;
        public static final int phone_lbl_reg_ins_total = 2131691754;
        public static final int phone_lbl_reg_ins_type = 2131691755;
        public static final int phone_lbl_reg_promoter_id = 2131691756;
        public static final int phone_lbl_renewal_product_key_title = 2131691759;
        public static final int phone_msg_activation_detail;
        public static final int phone_msg_add_user_no_as_alternate_no = 2131691782;
        public static final int phone_msg_al_share_insufficient_space;
        public static final int phone_msg_alert_not_admin;
        public static final int phone_msg_at_alternate_contacts_no_name = 2131691785;
        public static final int phone_msg_at_no_name_contacts;
        public static final int phone_msg_dash_pirated_deactivated_text;
        public static final int phone_msg_dash_pirated_text;
        public static final int phone_msg_dash_pirated_title;
        public static final int phone_msg_emulator_text;
        public static final int phone_msg_err_ins_date = 2131691801;
        public static final int phone_msg_err_ins_invalid_imei = 2131691802;
        public static final int phone_msg_extended_phone_number_format = 2131691803;
        public static final int phone_msg_ins_already_insured;
        public static final int phone_msg_install_alert;
        public static final int phone_msg_install_multi_app;
        public static final int phone_msg_installed_sdcard_reg;
        public static final int phone_msg_insufficient_sdcard_memory = 2131691808;
        public static final int phone_msg_lic_activate = 2131691810;
        public static final int phone_msg_lic_capture = 2131691811;
        public static final int phone_msg_lic_copy_not_valid = 2131691812;
        public static final int phone_msg_lic_deactivate_progress = 2131691813;
        public static final int phone_msg_lic_deactivate_success = 2131691814;
        public static final int phone_msg_lic_failed_deactivation = 2131691815;
        public static final int phone_msg_lic_failed_validate_pk;
        public static final int phone_msg_lic_failure_activate_invalid_imei;
        public static final int phone_msg_lic_failure_activate_invalid_mobile_number;
        public static final int phone_msg_lic_failure_activate_invalid_sim;
        public static final int phone_msg_lic_failure_activation;
        public static final int phone_msg_lic_failure_deactivate = 2131691821;
        public static final int phone_msg_lic_failure_deactivation;
        public static final int phone_msg_lic_failure_extend;
        public static final int phone_msg_lic_failure_extend_free_trial;
        public static final int phone_msg_lic_failure_extension_already_used;
        public static final int phone_msg_lic_failure_extension_trial_already_used = 2131691826;
        public static final int phone_msg_lic_failure_free_trial;
        public static final int phone_msg_lic_failure_free_trial_expired;
        public static final int phone_msg_lic_failure_license_fetch;
        public static final int phone_msg_lic_failure_number_not_valid = 2131691830;
        public static final int phone_msg_lic_failure_playstore_activation;
        public static final int phone_msg_lic_failure_playstore_purchase_check;
        public static final int phone_msg_lic_failure_playstore_renewal;
        public static final int phone_msg_lic_failure_playstore_renewal_check;
        public static final int phone_msg_lic_failure_premium_key_already_used;
        public static final int phone_msg_lic_failure_purchase_within_ten_days;
        public static final int phone_msg_lic_failure_renew_online;
        public static final int phone_msg_lic_failure_renewal;
        public static final int phone_msg_lic_failure_renewal_already_used;
        public static final int phone_msg_lic_failure_renewal_invalid_imei;
        public static final int phone_msg_lic_failure_renewal_invalid_mobile_number;
        public static final int phone_msg_lic_failure_renewal_invalid_sim;
        public static final int phone_msg_lic_failure_renewal_within_ten_days;
        public static final int phone_msg_lic_failure_renewal_within_thirty_days;
        public static final int phone_msg_lic_failure_send_msg = 2131691845;
        public static final int phone_msg_lic_failure_update_email_id = 2131691846;
        public static final int phone_msg_lic_failure_verify_number = 2131691847;
        public static final int phone_msg_lic_invalid_product_key;
        public static final int phone_msg_lic_invalid_renewal_key = 2131691849;
        public static final int phone_msg_lic_invalid_restore_key = 2131691850;
        public static final int phone_msg_lic_no_change_update_license;
        public static final int phone_msg_lic_phone_verification;
        public static final int phone_msg_lic_playstore_activation_license_retry;
        public static final int phone_msg_lic_playstore_activation_piracy;
        public static final int phone_msg_lic_playstore_activation_server_failure;
        public static final int phone_msg_lic_playstore_premium_completing = 2131691856;
        public static final int phone_msg_lic_playstore_premium_purchase_exception = 2131691857;
        public static final int phone_msg_lic_playstore_premium_purchase_verification_fail = 2131691858;
        public static final int phone_msg_lic_playstore_premium_purchasing = 2131691859;
        public static final int phone_msg_lic_playstore_renewal_checking = 2131691860;
        public static final int phone_msg_lic_playstore_renewal_completing = 2131691861;
        public static final int phone_msg_lic_playstore_renewal_not_support;
        public static final int phone_msg_lic_playstore_renewal_purchase_exception;
        public static final int phone_msg_lic_playstore_renewal_purchase_fail = 2131691864;
        public static final int phone_msg_lic_playstore_renewal_purchase_verification_fail;
        public static final int phone_msg_lic_playstore_renewal_purchasing = 2131691866;
        public static final int phone_msg_lic_playstore_renewal_service_unavailable;
        public static final int phone_msg_lic_please_wait;
        public static final int phone_msg_lic_premium_failure;
        public static final int phone_msg_lic_product_key_empty;
        public static final int phone_msg_lic_promote_extending;
        public static final int phone_msg_lic_promote_extending_free_trial;
        public static final int phone_msg_lic_promote_network_unavailable_long = 2131691873;
        public static final int phone_msg_lic_promote_sending = 2131691874;
        public static final int phone_msg_lic_promote_sending_failed;
        public static final int phone_msg_lic_promote_sending_part;
        public static final int phone_msg_lic_promote_validation;
        public static final int phone_msg_lic_reg_playstore_check_fail;
        public static final int phone_msg_lic_reg_request_submitted;
        public static final int phone_msg_lic_registration_email_empty = 2131691880;
        public static final int phone_msg_lic_registration_email_invalid = 2131691881;
        public static final int phone_msg_lic_registration_email_no_match = 2131691882;
        public static final int phone_msg_lic_registration_name_empty = 2131691883;
        public static final int phone_msg_lic_registration_name_invalid = 2131691884;
        public static final int phone_msg_lic_registration_number_empty = 2131691885;
        public static final int phone_msg_lic_registration_number_invalid = 2131691886;
        public static final int phone_msg_lic_registration_number_max_length = 2131691887;
        public static final int phone_msg_lic_registration_recipient_empty = 2131691888;
        public static final int phone_msg_lic_registration_recipient_invalid = 2131691889;
        public static final int phone_msg_lic_renew_process = 2131691890;
        public static final int phone_msg_lic_renewal_failure;
        public static final int phone_msg_lic_renewal_key_empty = 2131691892;
        public static final int phone_msg_lic_renewal_not_applicable = 2131691893;
        public static final int phone_msg_lic_restore_key_empty = 2131691894;
        public static final int phone_msg_lic_restore_not_applicable = 2131691895;
        public static final int phone_msg_lic_timeout_activation = 2131691896;
        public static final int phone_msg_lic_timeout_deactivation = 2131691897;
        public static final int phone_msg_lic_timeout_free_trial = 2131691898;
        public static final int phone_msg_lic_timeout_purchase = 2131691899;
        public static final int phone_msg_lic_timeout_renewal = 2131691900;
        public static final int phone_msg_lic_update_email_id_success = 2131691901;
        public static final int phone_msg_lic_update_email_progress = 2131691902;
        public static final int phone_msg_lic_update_license_failed = 2131691903;
        public static final int phone_msg_lic_upload = 2131691904;
        public static final int phone_msg_message_sent_failure = 2131691905;
        public static final int phone_msg_message_sent_success = 2131691906;
        public static final int phone_msg_ms_upgrade_notification = 2131691907;
        public static final int phone_msg_no_browser_available = 2131691908;
        public static final int phone_msg_no_sdcard_present;
        public static final int phone_msg_notif_default_desc = 2131691911;
        public static final int phone_msg_notif_default_title = 2131691912;
        public static final int phone_msg_notif_license_expired_desc;
        public static final int phone_msg_notif_license_expired_ticker;
        public static final int phone_msg_notif_license_expiry_near_desc = 2131691916;
        public static final int phone_msg_notif_license_expiry_near_ticker;
        public static final int phone_msg_notif_license_expiry_today_desc = 2131691918;
        public static final int phone_msg_notif_license_expiry_today_ticker;
        public static final int phone_msg_notif_license_not_purchased_desc;
        public static final int phone_msg_notif_license_not_purchased_ticker;
        public static final int phone_msg_notif_license_pirated_deactivated_desc;
        public static final int phone_msg_notif_license_pirated_deactivated_ticker;
        public static final int phone_msg_notif_license_pirated_desc;
        public static final int phone_msg_notif_license_pirated_ticker;
        /**
         * The _desc and _ticker fields of a notification sit next to each other, here 2131691926
         * and 2131691927. Nothing in the numbers ties a pair together, so code that shows both
         * texts must name both fields.
         */
        public static final int phone_msg_notif_license_trial_expiry_near_desc = 2131691926;
        public static final int phone_msg_notif_license_trial_expiry_near_ticker = 2131691927;
        public static final int phone_msg_notif_license_trial_expiry_today_desc = 2131691928;
        public static final int phone_msg_notif_license_trial_expiry_today_ticker = 2131691929;
        public static final int phone_msg_notif_license_trial_reminder_desc = 2131691930;
        public static final int phone_msg_notif_license_trial_reminder_ticker = 2131691931;
        public static final int phone_msg_notif_license_unregistered_desc = 2131691932;
        public static final int phone_msg_notif_license_unregistered_ticker = 2131691933;
        public static final int phone_msg_notif_license_upgrade_desc = 2131691934;
        public static final int phone_msg_notif_license_upgrade_ticker = 2131691935;
        public static final int phone_msg_notif_stacked_desc = 2131691936;
        public static final int phone_msg_notif_stacked_title = 2131691937;
        public static final int phone_msg_notif_vp_disabled_desc = 2131691938;
        public static final int phone_msg_playstore_premium_purchase_failed;
        public static final int phone_msg_playstore_renew_purchase_failed;
        public static final int phone_msg_premium_failed_net_problem;
        public static final int phone_msg_premium_failed_server_problem;
        public static final int phone_msg_premium_purchase_in_progress = 2131691945;
        public static final int phone_msg_product_key_limit_reached;
        public static final int phone_msg_reg_deactivate_no_internet;
        public static final int phone_msg_reg_error_airplane_mode;
        public static final int phone_msg_reg_error_expired_update_email = 2131691949;
        public static final int phone_msg_reg_error_in_progress;
        public static final int phone_msg_reg_error_in_progress_renew;
        public static final int phone_msg_reg_error_no_balance;
        public static final int phone_msg_reg_error_no_network;
        public static final int phone_msg_reg_error_no_sim;
        public static final int phone_msg_reg_error_no_sim_rex;
        public static final int phone_msg_reg_invalid_alternate_no = 2131691956;
        public static final int phone_msg_reg_invalid_alternate_no_already_exist = 2131691957;
        public static final int phone_msg_reg_invalid_cnf_pwd = 2131691958;
        public static final int phone_msg_reg_invalid_input = 2131691959;
        public static final int phone_msg_reg_invalid_pwd = 2131691960;
        public static final int phone_msg_reg_no_internet;
        public static final int phone_msg_reg_notify_verify_number_subtitle;
        public static final int phone_msg_reg_notify_verify_number_title;
        public static final int phone_msg_reg_phone_sms_desc = 2131691964;
        public static final int phone_msg_reg_renew_no_internet;
        public static final int phone_msg_reg_server_issue;
        public static final int phone_msg_reg_show_renew_now;
        public static final int phone_msg_registration_decrypt_failed;
        public static final int phone_msg_registration_failed;
        public static final int phone_msg_registration_new_version_available;
        public static final int phone_msg_registration_pk_check_failed;
        public static final int phone_msg_renew_error_airplane_mode;
        public static final int phone_msg_renew_failed_net_problem;
        public static final int phone_msg_renew_failed_server_problem;
        public static final int phone_msg_send_log_no_attachment;
        public static final int phone_msg_settings_otp_sms = 2131692024;
        public static final int phone_msg_svc_license_expired;
        public static final int phone_msg_svc_pirated;
        public static final int phone_msg_svc_pirated_market = 2131692029;
        public static final int phone_msg_svc_trial_expired;
        public static final int phone_msg_svc_unavailable_trial;
        public static final int phone_msg_svc_unregistered;
        public static final int phone_msg_ts_upgrade_notification = 2131692033;
        public static final int phone_msg_updt_network_mobile_desc = 2131692036;
        public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;
        public static final int phone_msg_updt_network_none_desc;
        public static final int phone_msg_updt_network_wifi_desc = 2131692039;
        public static final int phone_notify_msg_registration_failed;
        public static final int phone_select_date = 2131692058;
        public static final int phone_select_day = 2131692059;
        public static final int phone_select_time = 2131692060;
        public static final int phone_subtitle_reg_error_no_balance = 2131692062;
        public static final int phone_subtitle_reg_error_no_sim = 2131692063;
        public static final int phone_title_act_buy_now = 2131692065;
        public static final int phone_title_act_buy_now_desc = 2131692066;
    }
}
