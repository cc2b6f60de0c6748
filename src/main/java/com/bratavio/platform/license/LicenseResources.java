package com.bratavio.platform.license;

/**
 * Final holder for the nested StringResources table, so callers refer to
 * LicenseResources.StringResources.NAME. Only static constants are declared here, so no instance
 * state exists to keep in step.
 */
public final class LicenseResources {
    /**
     * Entries are sorted by name in plain character-code order: uppercase before lowercase, '_'
     * after uppercase letters but before lowercase ones, and a name before any longer name it
     * prefixes. Among fields that carry a value, the values rise strictly in that same order. A
     * new entry belongs at its sorted place, with a value between its neighbours that no other
     * field already uses.
     */
    public static final class StringResources {
        /**
         * Fields with an initializer are compile-time constants, so javac copies the number into
         * every class that reads them. After changing a value here, recompile every caller, or it
         * keeps the old number.
         */
        public static final int ACTIVITY_LOG_SETTINGS_FILENAME = 2131689472;
        public static final int ANTISPAM_SETTINGS_FILENAME = 2131689473;
        /**
         * ANTITHEFT_SETTINGS_FILENAME and ANTITHEFT_SETTINGS_FILENAME2 hold adjacent but distinct
         * values, 2131689474 and 2131689475. Code that uses one does not reach the entry of the
         * other.
         */
        public static final int ANTITHEFT_SETTINGS_FILENAME = 2131689474;
        public static final int ANTITHEFT_SETTINGS_FILENAME2 = 2131689475;
        public static final int APPLICATION_EXPIRED_ERROR = 2131689476;
        public static final int AUTOFEATURE_SETTINGS_FILENAME = 2131689477;
        public static final int BLACKLIST_SETTINGS_FILENAME = 2131689478;
        public static final int BLOCKED_SERIES_SETTINGS_FILENAME = 2131689479;
        public static final int BLOCKKEYWORDLIST_SETTINGS_FILENAME = 2131689480;
        public static final int CALL_BLOACKER_SETTINGS_FILENAME = 2131689481;
        public static final int EXCLUDED_WEBSITES_SETTINGS_FILENAME = 2131689482;
        public static final int FIREWALL_SETTINGS_FILENAME = 2131689483;
        public static final int MAIN_SETTINGS_FILENAME = 2131689484;
        public static final int NOT_REGISTERED_ERROR = 2131689485;
        public static final int PRIVACY_PROTECTION_SETTINGS_FILENAME = 2131689486;
        public static final int PRIVATE_CONTACT_LIST_SETTINGS_FILENAME = 2131689487;
        public static final int PUSH_SETTINGS_FILENAME = 2131689488;
        public static final int RESTRICTED_WEBSITES_SETTINGS_FILENAME = 2131689489;
        public static final int SCAN_SETTINGS_FILENAME = 2131689490;
        public static final int SECURITY_ADVISER_SETTINGS_FILENAME = 2131689491;
        public static final int SMS_WALLET_SETTINGS_FILENAME = 2131689492;
        /**
         * The STATUS_* fields and the STR_* fields below have different values, for example
         * 2131689493 here and 2131689505 for STR_UPDATE_FAILED. They are separate entries, and one
         * cannot be passed where the other is expected.
         */
        public static final int STATUS_UPDATE_FAILED = 2131689493;
        public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;
        public static final int STATUS_UP_TO_DATE = 2131689495;
        /**
         * Values are not contiguous. STATUS_UP_TO_DATE holds 2131689495 and this field holds
         * 2131689505, a step of ten, so nothing may derive one field's value from another's by
         * adding an offset. This name also sorts before STR_UP_TO_DATE because 'D' precedes '_'.
         */
        public static final int STR_UPDATE_FAILED = 2131689505;
        public static final int STR_UPDATE_SUCCESSFULL = 2131689506;
        public static final int STR_UP_TO_DATE = 2131689507;
        public static final int SUSPENDED_ERROR = 2131689508;
        public static final int TRUSTED_SIMS_SETTINGS_FILENAME = 2131689509;
        public static final int UPDATE_ENGINE_ERROR = 2131689510;
        public static final int UPDATE_NOT_AVAILABLE_MESSAGE = 2131689511;
        public static final int UP_TO_DATE_MESSAGE = 2131689512;
        public static final int WEBSECURITY_SETTINGS_FILENAME = 2131689513;
        public static final int WHITELIST_SETTINGS_FILENAME = 2131689514;
        /**
         * The lowercase names start here, after every uppercase name, because 'Z' precedes 'a'.
         * From here to accept the values run contiguously from 2131689555 to 2131689587, 33
         * entries with no free slot.
         */
        public static final int abc_action_bar_home_description = 2131689555;
        public static final int abc_action_bar_home_description_format = 2131689556;
        public static final int abc_action_bar_home_subtitle_description_format = 2131689557;
        public static final int abc_action_bar_up_description = 2131689558;
        public static final int abc_action_menu_overflow_description = 2131689559;
        public static final int abc_action_mode_done = 2131689560;
        public static final int abc_activity_chooser_view_see_all = 2131689561;
        public static final int abc_activitychooserview_choose_application = 2131689562;
        public static final int abc_capital_off = 2131689563;
        public static final int abc_capital_on = 2131689564;
        public static final int abc_font_family_body_1_material = 2131689565;
        public static final int abc_font_family_body_2_material = 2131689566;
        public static final int abc_font_family_button_material = 2131689567;
        public static final int abc_font_family_caption_material = 2131689568;
        public static final int abc_font_family_display_1_material = 2131689569;
        public static final int abc_font_family_display_2_material = 2131689570;
        public static final int abc_font_family_display_3_material = 2131689571;
        public static final int abc_font_family_display_4_material = 2131689572;
        public static final int abc_font_family_headline_material = 2131689573;
        public static final int abc_font_family_menu_material = 2131689574;
        public static final int abc_font_family_subhead_material = 2131689575;
        public static final int abc_font_family_title_material = 2131689576;
        public static final int abc_search_hint = 2131689577;
        public static final int abc_searchview_description_clear = 2131689578;
        public static final int abc_searchview_description_query = 2131689579;
        public static final int abc_searchview_description_search = 2131689580;
        public static final int abc_searchview_description_submit = 2131689581;
        public static final int abc_searchview_description_voice = 2131689582;
        public static final int abc_shareactionprovider_share_with = 2131689583;
        public static final int abc_shareactionprovider_share_with_application = 2131689584;
        public static final int abc_toolbar_collapse_description = 2131689585;
        public static final int about_product = 2131689586;
        public static final int accept = 2131689587;
        public static final int ad_dashboard_card = 2131689593;
        public static final int ad_submenu_list_bottom = 2131689600;
        public static final int ad_submenu_list_top = 2131689601;
        /**
         * analytic_ names come before analytics_dashboard_status_card because '_' precedes 's'.
         * The numbered ones still ascend, 2131689608 through 2131689612, then 2131689746.
         */
        public static final int analytic_permission_before_act_all_allowed = 2131689608;
        public static final int analytic_permission_before_act_all_allowed_setting;
        public static final int analytic_permission_before_act_all_denied = 2131689610;
        public static final int analytic_permission_before_act_partial = 2131689611;
        public static final int analytic_permission_before_act_reg_required = 2131689612;
        /**
         * Fields declared without an initializer, like this one, are not constant expressions.
         * Readers fetch them at run time, and they cannot serve as a switch case label or an
         * annotation argument the way the numbered fields can.
         */
        public static final int analytic_permission_screen_back_press;
        public static final int analytics_dashboard_status_card = 2131689746;
        public static final int app_invite_base_img_link;
        public static final int app_invite_host;
        public static final int app_invite_scheme;
        public static final int app_name;
        public static final int app_name_sub_title = 2131689908;
        public static final int appsflyer_dev_key = 2131689913;
        public static final int base_deep_link;
        public static final int base_deep_link_host = 2131689984;
        public static final int btn_add = 2131690022;
        public static final int btn_auto_clean = 2131690025;
        public static final int btn_back = 2131690042;
        public static final int btn_cancel;
        public static final int btn_expiry_freedom = 2131690056;
        public static final int btn_expiry_lifetime = 2131690057;
        public static final int btn_extend = 2131690058;
        public static final int btn_got_it;
        public static final int btn_goto_user_details;
        public static final int btn_grant_permission;
        public static final int btn_ignore;
        public static final int btn_ok;
        public static final int btn_share = 2131690100;
        public static final int btn_skip = 2131690102;
        public static final int btn_submit = 2131690104;
        public static final int btn_take_action = 2131690105;
        public static final int btn_title_buy = 2131690107;
        public static final int btn_title_restore = 2131690112;
        public static final int btn_title_save = 2131690113;
        public static final int btn_try_again;
        public static final int btn_understand_why = 2131690122;
        public static final int btn_update;
        public static final int build_version;
        /**
         * This block runs contiguously from 2131690143 to 2131690170, 28 names with a step of one.
         * A new name sorted inside it has no free value between its neighbours.
         */
        public static final int common_google_play_services_api_unavailable_text = 2131690143;
        public static final int common_google_play_services_enable_button = 2131690144;
        public static final int common_google_play_services_enable_text = 2131690145;
        public static final int common_google_play_services_enable_title = 2131690146;
        public static final int common_google_play_services_install_button = 2131690147;
        public static final int common_google_play_services_install_text_phone = 2131690148;
        public static final int common_google_play_services_install_text_tablet = 2131690149;
        public static final int common_google_play_services_install_title = 2131690150;
        public static final int common_google_play_services_invalid_account_text = 2131690151;
        public static final int common_google_play_services_invalid_account_title = 2131690152;
        public static final int common_google_play_services_network_error_text = 2131690153;
        public static final int common_google_play_services_network_error_title = 2131690154;
        public static final int common_google_play_services_notification_ticker = 2131690155;
        public static final int common_google_play_services_resolution_required_text = 2131690156;
        public static final int common_google_play_services_resolution_required_title = 2131690157;
        public static final int common_google_play_services_restricted_profile_text = 2131690158;
        public static final int common_google_play_services_restricted_profile_title = 2131690159;
        public static final int common_google_play_services_sign_in_failed_text = 2131690160;
        public static final int common_google_play_services_sign_in_failed_title = 2131690161;
        public static final int common_google_play_services_unknown_issue = 2131690162;
        public static final int common_google_play_services_unsupported_text = 2131690163;
        public static final int common_google_play_services_unsupported_title = 2131690164;
        public static final int common_google_play_services_update_button = 2131690165;
        public static final int common_google_play_services_update_text = 2131690166;
        public static final int common_google_play_services_update_title = 2131690167;
        public static final int common_google_play_services_updating_text = 2131690168;
        public static final int common_google_play_services_updating_title = 2131690169;
        public static final int common_google_play_services_wear_update_text = 2131690170;
        public static final int common_open_on_phone = 2131690171;
        public static final int common_signin_button_text = 2131690172;
        public static final int common_signin_button_text_long = 2131690173;
        /**
         * component_pre_launcher and component_pre_launcher2 are likewise distinct, 2131690174 and
         * 2131690175. A name ending in 2 sorts right after its shorter prefix.
         */
        public static final int component_pre_launcher = 2131690174;
        public static final int component_pre_launcher2 = 2131690175;
        public static final int copy_right = 2131690188;
        public static final int create_calendar_message = 2131690189;
        public static final int create_calendar_title = 2131690190;
        public static final int decline = 2131690192;
        public static final int disclaimer_content = 2131690201;
        public static final int disclaimer_design = 2131690202;
        public static final int disclaimer_text = 2131690203;
        public static final int ellipsis = 2131690328;
        public static final int enter_mob_no_title;
        public static final int enter_mob_no_title_desc;
        public static final int enter_otp_title;
        public static final int enter_otp_title_desc;
        public static final int enter_pk_title;
        public static final int enter_pk_title_desc;
        public static final int error_invalid_mobile;
        public static final int error_invalid_otp;
        public static final int error_otp_exceed;
        public static final int error_otp_not_generated;
        public static final int extend = 2131690348;
        public static final int extend_msg_sim_not_present;
        public static final int failed_to_activate_insurance;
        public static final int failed_to_fetch_insurance_details;
        public static final int final_cellinfo_url = 2131690352;
        public static final int final_gps_url = 2131690353;
        public static final int fingerprint_hint = 2131690354;
        public static final int fingerprint_not_recognized = 2131690355;
        public static final int forgot_password = 2131690357;
        public static final int format_date = 2131690361;
        public static final int format_date_appthreat = 2131690362;
        public static final int format_date_blockedcalls = 2131690363;
        /**
         * format_date_de sorts before format_date_default because it is a prefix of it. The values
         * 2131690364 and 2131690365 follow that order.
         */
        public static final int format_date_de = 2131690364;
        public static final int format_date_default = 2131690365;
        public static final int format_date_jp = 2131690367;
        public static final int format_date_ko = 2131690368;
        public static final int format_date_reports = 2131690369;
        public static final int format_date_scan_time_reports = 2131690370;
        public static final int format_date_update_from = 2131690371;
        public static final int format_date_update_to = 2131690372;
        public static final int format_date_virus_db_version_reports = 2131690373;
        public static final int g_p_1 = 2131690395;
        public static final int g_p_12 = 2131690396;
        public static final int ga_activate_insurance_web_launched;
        public static final int ga_but_now;
        public static final int ga_card_closed = 2131690443;
        public static final int ga_config_clicked = 2131690455;
        public static final int ga_find_store;
        public static final int ga_fp_error = 2131690457;
        public static final int ga_fp_fail = 2131690458;
        public static final int ga_fp_help = 2131690459;
        public static final int ga_fp_sucess = 2131690460;
        public static final int ga_image_ads = 2131690462;
        public static final int ga_ins_license_agreement;
        public static final int ga_insurance_product_key;
        public static final int ga_job_schedule_failed = 2131690465;
        public static final int ga_license_agreement;
        public static final int ga_premium_purchase_pk;
        public static final int ga_share_clicked = 2131690504;
        public static final int ga_sharing_tip = 2131690505;
        public static final int ga_text_ads = 2131690514;
        public static final int ga_understand_why_clicked = 2131690519;
        public static final int ga_update_license;
        public static final int ga_user_help;
        public static final int gcmId = 2131690523;
        public static final int get_free_extension_details = 2131690525;
        public static final int google_analytics_about_product;
        public static final int google_analytics_get_free_extension;
        public static final int google_analytics_user_details;
        public static final int gs_analytics_abt_buy_btn_click;
        public static final int gs_analytics_abt_rate_btn_click;
        public static final int gs_analytics_abt_renew_btn_click;
        public static final int gs_analytics_abt_restore_btn_click;
        public static final int gs_analytics_abt_share_btn_click;
        public static final int gs_analytics_abt_update_btn_click;
        public static final int gs_analytics_extend_license_add_contact_click;
        public static final int gs_analytics_extend_license_delete_contact_click;
        public static final int gs_analytics_extend_license_send_msg_click;
        public static final int gs_analytics_insurance_eula;
        public static final int gs_analytics_qh_eula;
        public static final int gs_analytics_user_details_save_btn;
        public static final int gs_eula_info_title = 2131690595;
        public static final int gs_msg_email_id_update_in_progress;
        public static final int gs_title_insurance_eula = 2131690609;
        public static final int gs_title_qh_eula = 2131690610;
        public static final int gs_user_name;
        public static final int hint_confirm_enter_password = 2131690614;
        public static final int hint_confirm_password = 2131690615;
        public static final int hint_email_id = 2131690616;
        public static final int hint_enter_mob_no = 2131690617;
        public static final int hint_enter_number = 2131690618;
        public static final int hint_enter_password = 2131690620;
        public static final int hint_first_name = 2131690621;
        public static final int hint_mobile_number = 2131690622;
        public static final int hint_premium_key = 2131690625;
        public static final int hint_product_key = 2131690626;
        public static final int insurance_activation_failed;
        public static final int key_deeplink_key = 2131690642;
        public static final int key_sender_name = 2131690643;
        public static final int key_sender_product_key = 2131690644;
        public static final int label_activate_ins_prd_key = 2131690645;
        public static final int label_activate_prd_key = 2131690646;
        public static final int label_av_dnt_prd_key = 2131690647;
        public static final int label_btn_buy_now = 2131690648;
        public static final int label_btn_find_dealer = 2131690649;
        public static final int label_buy_prd_key = 2131690650;
        public static final int label_buy_renew_key = 2131690651;
        public static final int label_buy_renew_operator_buy = 2131690652;
        public static final int label_cnf_pwd = 2131690653;
        public static final int label_country = 2131690654;
        public static final int label_dnt_prd_key = 2131690655;
        public static final int label_dnt_renew_key = 2131690656;
        public static final int label_email = 2131690657;
        public static final int label_find_dealer_prd_key = 2131690658;
        public static final int label_ins_product_key = 2131690659;
        public static final int label_mobile = 2131690660;
        public static final int label_other = 2131690661;
        public static final int label_primary = 2131690662;
        public static final int label_product_key = 2131690663;
        public static final int label_purchase_prd_key = 2131690664;
        public static final int label_pwd = 2131690665;
        public static final int label_renew_prd_key = 2131690666;
        public static final int label_renewal_key = 2131690667;
        public static final int label_restore_feature_prd_key = 2131690668;
        public static final int label_restore_key = 2131690669;
        public static final int label_secondary = 2131690670;
        public static final int label_username = 2131690671;
        /**
         * lbl_SIM and lbl_SIM_CDMA sort ahead of lbl_add_contact because 'S' precedes 'a'. Their
         * values, 2131690687 and 2131690688, keep the ascending rule.
         */
        public static final int lbl_SIM = 2131690687;
        public static final int lbl_SIM_CDMA = 2131690688;
        public static final int lbl_add_contact = 2131690696;
        public static final int lbl_app_invite_home_screen = 2131690702;
        public static final int lbl_app_not_purchased_status_msg = 2131690703;
        public static final int lbl_app_pirated_status_msg = 2131690704;
        public static final int lbl_current_product_key = 2131690884;
        public static final int lbl_dlg_title_error = 2131690900;
        public static final int lbl_email_id = 2131690903;
        public static final int lbl_enter_premium_key = 2131690914;
        public static final int lbl_expired_restore_key = 2131690916;
        public static final int lbl_expiry_freedom = 2131690917;
        public static final int lbl_expiry_lifetime = 2131690918;
        public static final int lbl_get_insured = 2131690922;
        public static final int lbl_get_insured_purchase_msg = 2131690923;
        public static final int lbl_insurance_activated = 2131690926;
        public static final int lbl_insurance_header = 2131690927;
        public static final int lbl_license_status_expire_today;
        public static final int lbl_license_status_expired_copy;
        public static final int lbl_license_status_fdn_copy;
        public static final int lbl_license_status_non_registered_copy;
        public static final int lbl_license_status_registered_copy;
        public static final int lbl_license_status_trial_copy;
        public static final int lbl_mobile_number = 2131690947;
        public static final int lbl_msg_no_access_to_feature_freedom = 2131690948;
        public static final int lbl_msg_no_access_to_feature_lifetime = 2131690949;
        public static final int lbl_no_entries = 2131690952;
        public static final int lbl_premium = 2131691033;
        public static final int lbl_purchase_premium;
        public static final int lbl_purchase_premium_key = 2131691038;
        public static final int lbl_server_comm_error = 2131691070;
        public static final int lbl_sett_user_details = 2131691098;
        public static final int lbl_share_via = 2131691099;
        public static final int lbl_shrare_tip_subject = 2131691101;
        public static final int lbl_sp_country_hint = 2131691105;
        public static final int lbl_update_mob_network_error = 2131691123;
        public static final int lbl_update_network_error = 2131691124;
        public static final int lbl_update_wifi_error = 2131691125;
        public static final int lbl_user_name = 2131691131;
        public static final int license_card_user_details_promo;
        public static final int license_info_title = 2131691161;
        public static final int loc_url = 2131691162;
        public static final int lorem_ipsum = 2131691165;
        public static final int mobver_msg_sim_not_present;
        public static final int msg_action_auto_clean_cache = 2131691175;
        public static final int msg_activation_welcome;
        public static final int msg_alerts_info;
        public static final int msg_already_registered = 2131691178;
        public static final int msg_at_secure_wipe_sd_card_failure = 2131691206;
        public static final int msg_calculating = 2131691256;
        public static final int msg_capture_invoice_image = 2131691257;
        public static final int msg_communication_error = 2131691272;
        public static final int msg_communication_response_invalid = 2131691273;
        public static final int msg_dash_dont_keep_activity_warning = 2131691274;
        public static final int msg_deactivation1_body_freedom = 2131691277;
        public static final int msg_deactivation1_body_lifetime = 2131691278;
        public static final int msg_dlg_act_desc;
        public static final int msg_dlg_act_success_desc = 2131691283;
        public static final int msg_dlg_act_success_expiry;
        public static final int msg_dlg_act_success_familyPack;
        public static final int msg_dlg_activating_insurance;
        public static final int msg_dlg_purchase_desc;
        public static final int msg_dlg_renew_desc;
        public static final int msg_dlg_restore_desc;
        public static final int msg_dlg_restore_success_desc;
        public static final int msg_dlg_sms_act_wait;
        public static final int msg_dlg_title_restore;
        public static final int msg_email_id_mismatch;
        public static final int msg_email_rdm_description = 2131691295;
        public static final int msg_error_invoice_capture = 2131691297;
        public static final int msg_error_unable_to_open_link;
        public static final int msg_failed_to_capture_invoice = 2131691300;
        public static final int msg_failed_to_establish_connection = 2131691301;
        public static final int msg_front_camera_not_available = 2131691304;
        public static final int msg_grant_permission = 2131691306;
        public static final int msg_grant_sd_card_permission = 2131691307;
        public static final int msg_grant_sd_card_permission_action = 2131691308;
        public static final int msg_hint_enter_restore_key = 2131691311;
        public static final int msg_ins_note = 2131691312;
        public static final int msg_insert_sim_in_slot1 = 2131691313;
        public static final int msg_install_app;
        public static final int msg_intruder_images_deleted = 2131691316;
        public static final int msg_invalid_password = 2131691319;
        public static final int msg_invoice_recapture_image = 2131691320;
        public static final int msg_invoice_upload_failed = 2131691321;
        public static final int msg_license_about_to_expire;
        public static final int msg_license_about_to_expire_1;
        public static final int msg_license_about_to_expire_today;
        public static final int msg_missing_user_details;
        public static final int msg_mobile_internet_unavailable = 2131691326;
        public static final int msg_network_unavailable = 2131691335;
        /**
         * The five msg_nm_networkType* names hold consecutive values from 2131691336 to
         * 2131691340. The digit-led suffixes 2G, 3G and 4G sort before Mobile and Wifi because
         * digits precede letters.
         */
        public static final int msg_nm_networkType2G = 2131691336;
        public static final int msg_nm_networkType3G = 2131691337;
        public static final int msg_nm_networkType4G = 2131691338;
        public static final int msg_nm_networkTypeMobile = 2131691339;
        public static final int msg_nm_networkTypeWifi = 2131691340;
        public static final int msg_no_card_on_reload = 2131691341;
        public static final int msg_no_network_found = 2131691342;
        public static final int msg_no_permission_perform = 2131691343;
        public static final int msg_notification_expired = 2131691347;
        public static final int msg_notification_expiry_reminder1 = 2131691348;
        public static final int msg_notification_expiry_reminder2 = 2131691349;
        public static final int msg_notification_not_activated = 2131691350;
        public static final int msg_notification_not_purchased = 2131691351;
        public static final int msg_notification_not_updated = 2131691352;
        public static final int msg_notification_pirated = 2131691353;
        public static final int msg_notification_sms_blocked = 2131691357;
        public static final int msg_notification_trial_expiry_reminder = 2131691361;
        public static final int msg_notification_trial_expiry_today = 2131691362;
        public static final int msg_notification_trial_reminder = 2131691363;
        public static final int msg_permission_calendar = 2131691391;
        public static final int msg_permission_camera = 2131691392;
        public static final int msg_permission_contacts = 2131691393;
        public static final int msg_permission_description;
        public static final int msg_permission_location = 2131691395;
        public static final int msg_permission_microphone = 2131691396;
        public static final int msg_permission_phone = 2131691397;
        public static final int msg_permission_sms = 2131691398;
        public static final int msg_permission_storage = 2131691399;
        public static final int msg_phone_critical = 2131691400;
        public static final int msg_phone_fantastic = 2131691401;
        public static final int msg_piracy_warning;
        public static final int msg_please_wait;
        public static final int msg_premium_expired;
        public static final int msg_premium_expires_in_days;
        public static final int msg_premium_invalid_restore_key = 2131691407;
        public static final int msg_premium_purchase_failed;
        public static final int msg_premium_purchase_successfull = 2131691409;
        public static final int msg_premium_valid_till;
        public static final int msg_processing_image;
        public static final int msg_product_key_suspended;
        public static final int msg_promote_link;
        public static final int msg_promote_message_default;
        public static final int msg_promote_pending;
        public static final int msg_purchase_error_code = 2131691416;
        public static final int msg_purchase_google_desc = 2131691417;
    }
}
