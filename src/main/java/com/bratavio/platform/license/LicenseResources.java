/*
 * Maps names to integer identifiers, grouped into nested holder classes by kind: strings,
 * integers, layouts, view ids, drawables, dimensions, colors, plus two small extra groups. Nothing
 * here computes anything or holds mutable state; each member is a public static final int that
 * other code reads as a key and passes to whatever lookup accepts an id. Most members get their
 * value where they are declared, so they are compile-time constants that javac copies into each
 * caller. The rest are blank finals that a static block at the end of their holder assigns, so
 * callers read them at runtime and the first such read initializes that holder.
 */
package com.bratavio.platform.license;

/**
 * Has no members of its own, so every use names the holder first. The same simple name can appear
 * in two holders with different values: StringResources.share is 2131692308 while Integers.share
 * is 0x7f09005a. Picking the wrong holder still compiles and only goes wrong at lookup time.
 */
public final class LicenseResources {
    /**
     * The largest holder. Through phone_title_act_buy_now_desc, names run alphabetically and
     * values rise with them. Members declared without a value are blank finals. The static block
     * at the end of this class gives each one its number. Java rejects the class if any of them is
     * left unassigned or assigned twice. A name added to this class must therefore be either
     * initialized here or assigned there, not both.
     */
    public static final class StringResources {
        /**
         * Only this line ties a name to its number. A mistyped value still compiles and surfaces
         * only when the id is looked up, or it silently selects a different entry that has that
         * number.
         */
        public static final int ACTIVITY_LOG_SETTINGS_FILENAME = 2131689472;
        public static final int ANTISPAM_SETTINGS_FILENAME = 2131689473;
        public static final int ANTITHEFT_SETTINGS_FILENAME = 2131689474;
        /**
         * A separate key from ANTITHEFT_SETTINGS_FILENAME, one value higher. Code that reads one
         * of the two never sees the other.
         */
        public static final int ANTITHEFT_SETTINGS_FILENAME2 = 2131689475;
        public static final int APPLICATION_EXPIRED_ERROR = 2131689476;
        public static final int AUTOFEATURE_SETTINGS_FILENAME = 2131689477;
        public static final int BLACKLIST_SETTINGS_FILENAME = 2131689478;
        public static final int BLOCKED_SERIES_SETTINGS_FILENAME = 2131689479;
        public static final int BLOCKKEYWORDLIST_SETTINGS_FILENAME = 2131689480;
        /**
         * The spelling must be used exactly as written here. An identifier that differs by one
         * letter is a compile error, not a lookup of this id.
         */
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
         * These three STATUS_ members have STR_ counterparts three lines below with different
         * values, for example STATUS_UPDATE_FAILED 2131689493 against STR_UPDATE_FAILED
         * 2131689505. The two sets are distinct keys and cannot be swapped for each other.
         */
        public static final int STATUS_UPDATE_FAILED = 2131689493;
        public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;
        public static final int STATUS_UP_TO_DATE = 2131689495;
        /**
         * The run that had grown by one per line breaks here. STATUS_UP_TO_DATE is 2131689495 and
         * this is 2131689505, a jump of ten, and no member of this class uses the nine values in
         * between.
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
         * The abc_ run starts 41 above WHITELIST_SETTINGS_FILENAME (2131689555 minus 2131689514).
         * Numbers in between belong to no member declared here.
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
        /**
         * Twelve font-family entries take the consecutive values 2131689565 through 2131689576,
         * one per line in name order.
         */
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
        /**
         * accept ends at 2131689587 and ad_dashboard_card starts at 2131689593, so five values in
         * between belong to no member here. The two ad_submenu entries come 2131689600 and
         * 2131689601.
         */
        public static final int ad_dashboard_card = 2131689593;
        public static final int ad_submenu_list_bottom = 2131689600;
        public static final int ad_submenu_list_top = 2131689601;
        /**
         * The next member jumps from 2131689608 to 2131689610. The skipped 2131689609 is
         * analytic_permission_before_act_all_allowed_setting, declared near the end of this class.
         * Reading neighboring values here therefore does not show every member that sits between
         * them.
         */
        public static final int analytic_permission_before_act_all_allowed = 2131689608;
        public static final int analytic_permission_before_act_all_denied = 2131689610;
        public static final int analytic_permission_before_act_partial = 2131689611;
        public static final int analytic_permission_before_act_reg_required = 2131689612;
        public static final int analytics_dashboard_status_card = 2131689746;
        public static final int app_name_sub_title = 2131689908;
        /**
         * Holds only the int id under which the text is kept, not the text itself. Reading the
         * stored text needs a lookup with this id.
         */
        public static final int appsflyer_dev_key = 2131689913;
        public static final int base_deep_link_host = 2131689984;
        /**
         * The btn_ members are split across the class. For example, btn_cancel (2131690047),
         * declared much later, falls between btn_back 2131690042 and btn_expiry_freedom 2131690056
         * here. The same is true of btn_got_it, btn_ok, btn_update and several others.
         */
        public static final int btn_add = 2131690022;
        public static final int btn_auto_clean = 2131690025;
        public static final int btn_back = 2131690042;
        public static final int btn_expiry_freedom = 2131690056;
        public static final int btn_expiry_lifetime = 2131690057;
        public static final int btn_extend = 2131690058;
        public static final int btn_share = 2131690100;
        public static final int btn_skip = 2131690102;
        public static final int btn_submit = 2131690104;
        public static final int btn_take_action = 2131690105;
        public static final int btn_title_buy = 2131690107;
        public static final int btn_title_restore = 2131690112;
        public static final int btn_title_save = 2131690113;
        public static final int btn_understand_why = 2131690122;
        /**
         * Twenty-eight common_google_play_services_ entries take 2131690143 through 2131690170 in
         * name order. The same one-step run continues through common_open_on_phone, both sign-in
         * button entries and both component_pre_launcher entries up to 2131690175.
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
         * Two distinct keys, 2131690174 and 2131690175. The trailing 2 makes a separate member,
         * not a variant that a lookup falls back to.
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
        /**
         * extend (2131690348) and btn_extend (2131690058) are different ids, and so is
         * Integers.extension_months_rate. The shared word does not link them.
         */
        public static final int ellipsis = 2131690328;
        public static final int extend = 2131690348;
        public static final int final_cellinfo_url = 2131690352;
        public static final int final_gps_url = 2131690353;
        public static final int fingerprint_hint = 2131690354;
        public static final int fingerprint_not_recognized = 2131690355;
        public static final int forgot_password = 2131690357;
        /**
         * The format_date_ entries occupy 2131690361 through 2131690373 except 2131690366, which
         * no member here uses, between format_date_default and format_date_jp.
         */
        public static final int format_date = 2131690361;
        public static final int format_date_appthreat = 2131690362;
        public static final int format_date_blockedcalls = 2131690363;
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
        /**
         * The ga_ entries below are scattered between 2131690443 and 2131690519. Several of the
         * holes are taken by ga_ members declared near the end of the class, for example
         * ga_find_store at 2131690456 between 2131690455 and 2131690457, and
         * ga_ins_license_agreement and ga_insurance_product_key at 2131690463 and 2131690464.
         */
        public static final int ga_card_closed = 2131690443;
        public static final int ga_config_clicked = 2131690455;
        public static final int ga_fp_error = 2131690457;
        public static final int ga_fp_fail = 2131690458;
        public static final int ga_fp_help = 2131690459;
        public static final int ga_fp_sucess = 2131690460;
        public static final int ga_image_ads = 2131690462;
        public static final int ga_job_schedule_failed = 2131690465;
        public static final int ga_share_clicked = 2131690504;
        public static final int ga_sharing_tip = 2131690505;
        public static final int ga_text_ads = 2131690514;
        public static final int ga_understand_why_clicked = 2131690519;
        public static final int gcmId = 2131690523;
        /**
         * Four distinct ids share the phrase get_free_extension: this one (2131690525),
         * google_analytics_get_free_extension (2131690533), title_get_free_extension (2131692463)
         * and phone_lbl_get_free_extension (2131691724). Each must be chosen by its full name.
         */
        public static final int get_free_extension_details = 2131690525;
        public static final int gs_eula_info_title = 2131690595;
        public static final int gs_title_insurance_eula = 2131690609;
        public static final int gs_title_qh_eula = 2131690610;
        /**
         * The hint_ values skip 2131690619, 2131690623 and 2131690624. No member of this class
         * uses those numbers.
         */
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
        public static final int key_deeplink_key = 2131690642;
        public static final int key_sender_name = 2131690643;
        public static final int key_sender_product_key = 2131690644;
        /**
         * The twenty-seven label_ entries are one unbroken run from 2131690645 to 2131690671, one
         * per line in name order.
         */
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
         * The lbl_ members do not form one block. lbl_app_pirated_status_msg is 2131690704 and the
         * next, lbl_current_product_key, is 2131690884, a jump of 180 with no member of this class
         * in between.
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
        /**
         * Several freedom and lifetime pairs sit side by side with the freedom entry one lower.
         * Here it is 2131690917 and 2131690918; btn_expiry_ uses 2131690056 and 2131690057, and
         * lbl_msg_no_access_to_feature_ uses 2131690948 and 2131690949.
         */
        public static final int lbl_expiry_freedom = 2131690917;
        public static final int lbl_expiry_lifetime = 2131690918;
        public static final int lbl_get_insured = 2131690922;
        public static final int lbl_get_insured_purchase_msg = 2131690923;
        public static final int lbl_insurance_activated = 2131690926;
        public static final int lbl_insurance_header = 2131690927;
        public static final int lbl_mobile_number = 2131690947;
        public static final int lbl_msg_no_access_to_feature_freedom = 2131690948;
        public static final int lbl_msg_no_access_to_feature_lifetime = 2131690949;
        public static final int lbl_no_entries = 2131690952;
        /**
         * lbl_premium jumps from lbl_no_entries at 2131690952 to 2131691033. Values in between
         * belong to no member here.
         */
        public static final int lbl_premium = 2131691033;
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
        public static final int license_info_title = 2131691161;
        public static final int loc_url = 2131691162;
        public static final int lorem_ipsum = 2131691165;
        /**
         * The msg_ members are spread over two places. Entries declared near the end of the class
         * fill holes in this run, so search both places before assuming a value is free.
         */
        public static final int msg_action_auto_clean_cache = 2131691175;
        public static final int msg_already_registered = 2131691178;
        public static final int msg_at_secure_wipe_sd_card_failure = 2131691206;
        public static final int msg_calculating = 2131691256;
        public static final int msg_capture_invoice_image = 2131691257;
        public static final int msg_communication_error = 2131691272;
        public static final int msg_communication_response_invalid = 2131691273;
        public static final int msg_dash_dont_keep_activity_warning = 2131691274;
        public static final int msg_deactivation1_body_freedom = 2131691277;
        public static final int msg_deactivation1_body_lifetime = 2131691278;
        public static final int msg_dlg_act_success_desc = 2131691283;
        public static final int msg_email_rdm_description = 2131691295;
        public static final int msg_error_invoice_capture = 2131691297;
        public static final int msg_failed_to_capture_invoice = 2131691300;
        public static final int msg_failed_to_establish_connection = 2131691301;
        public static final int msg_front_camera_not_available = 2131691304;
        public static final int msg_grant_permission = 2131691306;
        /**
         * The action variant at 2131691308 is its own key. The later msg_sd_card_permission_
         * entries at 2131691439 to 2131691442 form a separate group, not a continuation.
         */
        public static final int msg_grant_sd_card_permission = 2131691307;
        public static final int msg_grant_sd_card_permission_action = 2131691308;
        public static final int msg_hint_enter_restore_key = 2131691311;
        public static final int msg_ins_note = 2131691312;
        public static final int msg_insert_sim_in_slot1 = 2131691313;
        public static final int msg_intruder_images_deleted = 2131691316;
        public static final int msg_invalid_password = 2131691319;
        public static final int msg_invoice_recapture_image = 2131691320;
        public static final int msg_invoice_upload_failed = 2131691321;
        public static final int msg_mobile_internet_unavailable = 2131691326;
        public static final int msg_network_unavailable = 2131691335;
        /**
         * Five network-type entries in a row, 2131691336 to 2131691340. They sort by the text
         * after networkType, which puts 2G, 3G and 4G before Mobile and Wifi.
         */
        public static final int msg_nm_networkType2G = 2131691336;
        public static final int msg_nm_networkType3G = 2131691337;
        public static final int msg_nm_networkType4G = 2131691338;
        public static final int msg_nm_networkTypeMobile = 2131691339;
        public static final int msg_nm_networkTypeWifi = 2131691340;
        public static final int msg_no_card_on_reload = 2131691341;
        public static final int msg_no_network_found = 2131691342;
        public static final int msg_no_permission_perform = 2131691343;
        /**
         * The notification entries run 2131691347 to 2131691363, but 2131691354 to 2131691356 and
         * 2131691358 to 2131691360 belong to no member here.
         */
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
        /**
         * The msg_permission_ run skips 2131691394. That value is msg_permission_description,
         * declared near the end of the class, and it sits alphabetically between location and
         * microphone.
         */
        public static final int msg_permission_calendar = 2131691391;
        public static final int msg_permission_camera = 2131691392;
        public static final int msg_permission_contacts = 2131691393;
        public static final int msg_permission_location = 2131691395;
        public static final int msg_permission_microphone = 2131691396;
        public static final int msg_permission_phone = 2131691397;
        public static final int msg_permission_sms = 2131691398;
        public static final int msg_permission_storage = 2131691399;
        public static final int msg_phone_critical = 2131691400;
        public static final int msg_phone_fantastic = 2131691401;
        /**
         * The premium messages 2131691405 to 2131691410 are split. This line and the next hold
         * 2131691407 and 2131691409; msg_premium_expired, msg_premium_expires_in_days,
         * msg_premium_purchase_failed and msg_premium_valid_till, declared later, take 2131691405,
         * 2131691406, 2131691408 and 2131691410.
         */
        public static final int msg_premium_invalid_restore_key = 2131691407;
        public static final int msg_premium_purchase_successfull = 2131691409;
        /**
         * The msg_purchase_ run continues unbroken from 2131691416 to 2131691421 across the blank
         * line. 2131691422, just after it, is msg_qh_server_communication_error_no_sim, declared
         * later.
         */
        public static final int msg_purchase_error_code = 2131691416;
        public static final int msg_purchase_google_desc = 2131691417;

        public static final int msg_purchase_pk_desc = 2131691418;
        public static final int msg_purchase_premium_using = 2131691419;
        public static final int msg_purchase_using_google = 2131691420;
        public static final int msg_purchase_using_pk = 2131691421;
        public static final int msg_reg_ask_permission = 2131691423;
        public static final int msg_reg_check_email = 2131691424;
        /**
         * msg_restore_key_invalid and msg_restore_key_same are 2131691425 and 2131691426. The next
         * value, 2131691427, is msg_retrieving, declared near the end.
         */
        public static final int msg_restore_key_invalid = 2131691425;
        public static final int msg_restore_key_same = 2131691426;
        public static final int msg_sd_card_permission_granted = 2131691439;
        public static final int msg_sd_card_permission_not_granted = 2131691440;
        public static final int msg_sd_card_permission_not_valid_folder = 2131691441;
        public static final int msg_sd_card_permission_select_directory = 2131691442;
        public static final int msg_server_unavailable = 2131691461;
        public static final int msg_share_template = 2131691462;
        /**
         * The msg_sms_ entries start one above msg_sms_activation_notification (2131691464,
         * declared later). The trailing 1 in names such as msg_sms_renewal_notification1 makes a
         * separate key with its own value.
         */
        public static final int msg_sms_activation_notification1 = 2131691465;
        public static final int msg_sms_deactivation_notification = 2131691466;
        public static final int msg_sms_deactivation_notification1 = 2131691467;
        public static final int msg_sms_renewal_notification = 2131691468;
        public static final int msg_sms_renewal_notification1 = 2131691469;
        public static final int msg_sms_sent = 2131691470;
        public static final int msg_sms_sent_fail = 2131691471;
        public static final int msg_started_to_kill_apps = 2131691473;
        /**
         * msg_stats_info (2131691474), declared later, sits just below msg_status_critical.
         * msg_success_activation and msg_success_deactivation (2131691478, 2131691479) sit just
         * below msg_success_free_trial.
         */
        public static final int msg_status_critical = 2131691475;
        public static final int msg_status_fonetastic = 2131691476;
        public static final int msg_success_free_trial = 2131691480;
        public static final int msg_tip_template = 2131691490;
        /**
         * The progress-dialog messages span 2131691512 to 2131691514. The first two,
         * msg_update_email_id_progress_dlg and msg_update_mobile_no_progress_dlg, are declared
         * near the end. No member here uses 2131691515.
         */
        public static final int msg_update_user_details_progress_dlg = 2131691514;
        public static final int msg_uploading_image = 2131691516;
        public static final int msg_wifi_on_mobile_internet_unavailable = 2131691520;
        public static final int msg_wifi_unavailable = 2131691521;
        public static final int not_configured = 2131691530;
        public static final int notification_title_intruder_found = 2131691532;
        public static final int one_hour = 2131691534;
        public static final int one_minute = 2131691535;
        public static final int phone_btn_reg_free_frial_heading = 2131691584;
        public static final int phone_btn_renewal_heading = 2131691585;
        /**
         * First blank final in this class. Its number, 2131691629, comes from the static block
         * when StringResources is initialized. Because it is not a constant expression, it cannot
         * be a switch case label or an annotation element. Callers fetch it from this class at
         * runtime instead of compiling the number into their own code.
         */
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
        /**
         * This member has its value inline while its neighbours get theirs in the static block.
         * The series stays consecutive across both styles: store is 2131691640, tax 2131691641 and
         * open_camera 2131691642. Where a number is written does not change which number it is.
         */
        public static final int phone_err_msg_ins_tax = 2131691641;
        public static final int phone_err_msg_open_camera;
        /**
         * The phone_err_reg_ins_ entries run 2131691643 through 2131691656. birth_date, city and
         * state_incorrect are assigned in the static block but keep their place in the sequence.
         */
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
         * phone_ga_app_updated (2131691659) and phone_ga_os_updated (2131691666) are the only ones
         * outside the phone_ga_reg_ run. The reg entries fill 2131691667 to 2131691696 with a mix
         * of inline and static-block values.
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
        /**
         * Five inline members in a row, 2131691684 to 2131691688. The entry just before them,
         * phone_ga_reg_restore_success at 2131691683, and the four phone_ga_reg_verify entries
         * after them come from the static block.
         */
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
        /**
         * The phone_hint_ entries cover 2131691700 to 2131691708. Only phone_hint_ins_inv_date_2
         * (2131691703) comes from the static block.
         */
        public static final int phone_hint_ins_device_price = 2131691700;
        public static final int phone_hint_ins_imei = 2131691701;
        public static final int phone_hint_ins_inv_date = 2131691702;
        public static final int phone_hint_ins_inv_date_2;
        public static final int phone_hint_ins_inv_total = 2131691704;
        public static final int phone_hint_reg_email = 2131691705;
        public static final int phone_hint_reg_phone = 2131691706;
        public static final int phone_hint_reg_pwd = 2131691707;
        public static final int phone_hint_reg_user_name = 2131691708;
        /**
         * phone_lbl_app_share (2131691716) continues this pair. phone_lbl_get_free_extension jumps
         * to 2131691724, and the ins_ labels then run 2131691725 to 2131691731.
         */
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
        /**
         * The two playstore renewal labels are 2131691732 and 2131691733. The next,
         * phone_lbl_reg_ins_additional, jumps to 2131691738, so 2131691734 to 2131691737 belong to
         * no member here.
         */
        public static final int phone_lbl_lic_playstore_renewal_subscription_period = 2131691732;
        public static final int phone_lbl_lic_playstore_renewal_version_mismatch;
        /**
         * The phone_lbl_reg_ labels run unbroken from 2131691738 to 2131691756. Only
         * phone_lbl_reg_ins_promoter_prefix (2131691750) takes its value from the static block.
         */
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
        /**
         * The phone_msg_ entries start here and go on to phone_msg_updt_network_wifi_desc. Blank
         * finals are common in this stretch, so the static block must be checked for the value of
         * any member shown here without one.
         */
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
        /**
         * The phone_msg_lic_ run is consecutive from 2131691810 up to 2131691904. Inline and
         * static-block members alternate inside it.
         */
        public static final int phone_msg_lic_activate = 2131691810;
        public static final int phone_msg_lic_capture = 2131691811;
        public static final int phone_msg_lic_copy_not_valid = 2131691812;
        public static final int phone_msg_lic_deactivate_progress = 2131691813;
        public static final int phone_msg_lic_deactivate_success = 2131691814;
        public static final int phone_msg_lic_failed_deactivation = 2131691815;
        /**
         * From here through phone_msg_lic_failure_renewal_within_thirty_days (2131691844), only
         * 2131691821, 2131691826 and 2131691830 are written inline. Every other value in that span
         * comes from the static block.
         */
        public static final int phone_msg_lic_failed_validate_pk;
        public static final int phone_msg_lic_failure_activate_invalid_imei;
        public static final int phone_msg_lic_failure_activate_invalid_mobile_number;
        public static final int phone_msg_lic_failure_activate_invalid_sim;
        public static final int phone_msg_lic_failure_activation;
        /**
         * Two near-identical names, one value apart. phone_msg_lic_failure_deactivate is inline at
         * 2131691821, and phone_msg_lic_failure_deactivation, on the next line, gets 2131691822 in
         * the static block. A slip of one suffix selects the other entry.
         */
        public static final int phone_msg_lic_failure_deactivate = 2131691821;
        public static final int phone_msg_lic_failure_deactivation;
        public static final int phone_msg_lic_failure_extend;
        public static final int phone_msg_lic_failure_extend_free_trial;
        public static final int phone_msg_lic_failure_extension_already_used;
        /**
         * Distinct from phone_msg_lic_failure_extension_already_used two lines up (2131691825).
         * This trial variant is 2131691826.
         */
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
        /**
         * The three invalid-key messages are consecutive: product key 2131691848 (static block),
         * renewal key 2131691849 and restore key 2131691850.
         */
        public static final int phone_msg_lic_invalid_renewal_key = 2131691849;
        public static final int phone_msg_lic_invalid_restore_key = 2131691850;
        public static final int phone_msg_lic_no_change_update_license;
        public static final int phone_msg_lic_phone_verification;
        public static final int phone_msg_lic_playstore_activation_license_retry;
        public static final int phone_msg_lic_playstore_activation_piracy;
        public static final int phone_msg_lic_playstore_activation_server_failure;
        /**
         * The playstore premium messages (2131691856 to 2131691859) come before the renewal
         * messages (2131691860 to 2131691867). Each group mixes inline and static-block members.
         */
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
        /**
         * The registration validation messages take 2131691880 through 2131691889 inline, grouped
         * by field: email, name, number, recipient.
         */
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
        /**
         * phone_msg_lic_renewal_failure (2131691891, static block) sits between renew_process and
         * renewal_key_empty. Restore messages follow at 2131691894 and 2131691895.
         */
        public static final int phone_msg_lic_renew_process = 2131691890;
        public static final int phone_msg_lic_renewal_failure;
        public static final int phone_msg_lic_renewal_key_empty = 2131691892;
        public static final int phone_msg_lic_renewal_not_applicable = 2131691893;
        public static final int phone_msg_lic_restore_key_empty = 2131691894;
        public static final int phone_msg_lic_restore_not_applicable = 2131691895;
        /**
         * The five timeout messages are 2131691896 to 2131691900, ordered by the operation named
         * in each.
         */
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
        /**
         * Beginning with the expired pair at 2131691914, most notification texts come as a desc
         * member followed by its ticker at one higher. For example, expiry_near desc 2131691916
         * has its ticker at 2131691917, and the stacked pair ends with title at 2131691937.
         */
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
        /**
         * Both playstore purchase-failed messages (2131691941, 2131691942) and both premium-failed
         * messages (2131691943, 2131691944) come from the static block. The in-progress message at
         * 2131691945 is inline.
         */
        public static final int phone_msg_playstore_premium_purchase_failed;
        public static final int phone_msg_playstore_renew_purchase_failed;
        public static final int phone_msg_premium_failed_net_problem;
        public static final int phone_msg_premium_failed_server_problem;
        public static final int phone_msg_premium_purchase_in_progress = 2131691945;
        public static final int phone_msg_product_key_limit_reached;
        public static final int phone_msg_reg_deactivate_no_internet;
        /**
         * phone_msg_reg_error_ entries span 2131691948 to 2131691955. Only expired_update_email
         * (2131691949) is inline.
         */
        public static final int phone_msg_reg_error_airplane_mode;
        public static final int phone_msg_reg_error_expired_update_email = 2131691949;
        public static final int phone_msg_reg_error_in_progress;
        public static final int phone_msg_reg_error_in_progress_renew;
        public static final int phone_msg_reg_error_no_balance;
        public static final int phone_msg_reg_error_no_network;
        public static final int phone_msg_reg_error_no_sim;
        public static final int phone_msg_reg_error_no_sim_rex;
        /**
         * The five invalid-input messages run inline from 2131691956 to 2131691960.
         */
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
        /**
         * The four registration messages (2131691968 to 2131691971) and three renew messages
         * (2131691972 to 2131691974) are all assigned in the static block.
         */
        public static final int phone_msg_registration_decrypt_failed;
        public static final int phone_msg_registration_failed;
        public static final int phone_msg_registration_new_version_available;
        public static final int phone_msg_registration_pk_check_failed;
        public static final int phone_msg_renew_error_airplane_mode;
        public static final int phone_msg_renew_failed_net_problem;
        public static final int phone_msg_renew_failed_server_problem;
        /**
         * The next value jumps from 2131691974 to 2131692014. No member of this class uses the 39
         * numbers in between.
         */
        public static final int phone_msg_send_log_no_attachment;
        public static final int phone_msg_settings_otp_sms = 2131692024;
        /**
         * The svc messages run 2131692027 to 2131692032. Only phone_msg_svc_pirated_market
         * (2131692029) is inline.
         */
        public static final int phone_msg_svc_license_expired;
        public static final int phone_msg_svc_pirated;
        public static final int phone_msg_svc_pirated_market = 2131692029;
        public static final int phone_msg_svc_trial_expired;
        public static final int phone_msg_svc_unavailable_trial;
        public static final int phone_msg_svc_unregistered;
        public static final int phone_msg_ts_upgrade_notification = 2131692033;
        /**
         * The four update-network descriptions are 2131692036 to 2131692039. The none variant
         * (2131692038) comes from the static block.
         */
        public static final int phone_msg_updt_network_mobile_desc = 2131692036;
        public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;
        public static final int phone_msg_updt_network_none_desc;
        public static final int phone_msg_updt_network_wifi_desc = 2131692039;
        public static final int phone_notify_msg_registration_failed;
        /**
         * The picker prompts for date, day and time are 2131692058, 2131692059 and 2131692060.
         */
        public static final int phone_select_date = 2131692058;
        public static final int phone_select_day = 2131692059;
        public static final int phone_select_time = 2131692060;
        public static final int phone_subtitle_reg_error_no_balance = 2131692062;
        public static final int phone_subtitle_reg_error_no_sim = 2131692063;
        /**
         * phone_title_act_ covers 2131692065 to 2131692075. Only these two are here; the other
         * nine are declared further down in an order unrelated to their values.
         */
        public static final int phone_title_act_buy_now = 2131692065;
        public static final int phone_title_act_buy_now_desc = 2131692066;

        /*
     * String resource identifiers.
     */

        public final static int text_purchase_header;

        /**
         * From here to the end of the class, declaration order no longer follows value order. This
         * member is 2131692421 but comes after text_purchase_header at 2131692417 and before
         * text_help_header at 2131692408. To find a neighbour or a free value, search the whole
         * class, static block included.
         */
        public final static int text_renew_header;

        public final static int text_restore_header;

        public final static int text_help_header;

        public final static int text_share_logs;

        public final static int text_locate_dealer_header;

        /**
         * The three text_call_us entries are 2131692402, 2131692403 and 2131692404. IdResources
         * has txt_call_us entries with similar names; those are a different kind with different
         * values.
         */
        public final static int text_call_us = 2131692402;

        public static final int text_call_us_desc = 2131692403;

        public static final int text_call_us_desc2 = 2131692404;

        /**
         * final static and static final mean the same thing. Java allows modifiers in any order,
         * so the two spellings in this class behave identically.
         */
        public final static int tip_speed_homescreen = 2131692430;

        public final static int share = 2131692308;

        public static final int title_about_product_screen;

        public static final int title_extend_screen;

        public static final int text_license_header;

        /**
         * The license option entries run 2131692411 (alerts) through 2131692414 (stat). eula and
         * ins_eula come from the static block, and text_license_option_stat is declared much
         * further down.
         */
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
         * These nine phone_title_act_ members are declared in this order but numbered otherwise.
         * This one is 2131692068, the next is 2131692073 and the one after is 2131692067.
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

        /**
         * The phone_url_ members get 2131692149, 2131692150, 2131692152, 2131692153 and 2131692154
         * in the static block. No member here uses 2131692151.
         */
        public static final int phone_url_locate_dealer;

        public static final int phone_url_buy_ins_license;

        public static final int phone_url_online_help;

        public static final int phone_url_online_help_reg;

        /**
         * The error-dialog titles take 2131692084 through 2131692089 in name order (balance,
         * network, server, sim, sms_support). They are declared below in a different order, so
         * position cannot be used to infer a value.
         */
        public static final int phone_title_reg_error_dialog = 2131692084;

        public static final int phone_title_reg_error_no_server;

        public static final int phone_title_reg_error_no_network;

        public static final int phone_title_reg_error_no_balance;

        public static final int phone_title_reg_error_no_sms_support;

        public static final int phone_title_reg_error_no_sim;

        public static final int phone_title_qh_alert_dialog;

        /**
         * The product_ group is numbered alphabetically: product_key 2131692196,
         * product_key_length 2131692197, product_key_parts 2131692198, product_key_separator
         * 2131692199 and product_name 2131692200. The declaration order here does not follow that
         * sequence.
         */
        public static final int product_name = 2131692200;

        public static final int product_key = 2131692196;

        public static final int product_key_parts = 2131692198;

        public static final int product_key_separator = 2131692199;

        /**
         * The field's own number, 2131692197, is a key in this class's series, not a count. Code
         * that needs the stored value must look it up by this id. Integers.length_product_key is a
         * separate id.
         */
        public static final int product_key_length = 2131692197;

        public static final int r_f_12 = 2131692214;

        public static final int r_f_24 = 2131692215;

        public static final int r_f_36 = 2131692216;

        public static final int storage_left = 2131692327;

        public static final int store_picture_title = 2131692340;

        public static final int store_picture_message = 2131692339;

        /**
         * Holds the id of the format entry, not a pattern. Passing this int where a pattern text
         * is expected would fail or format wrongly.
         */
        public static final int push_date_time_format = 2131692203;

        /**
         * The pair is consecutive: phone_warning_large_amt gets 2131692155 in the static block,
         * and the tax warning is inline at 2131692156.
         */
        public static final int phone_warning_large_amt;

        public static final int phone_warning_tax_greater_than_price = 2131692156;

        public static final int search_menu_title = 2131692301;

        public static final int search_contact_hint = 2131692300;

        public static final int s_b_r = 2131692229;

        public static final int send_message = 2131692304;

        public static final int unknown_number = 2131692555;

        /**
         * Like every member here, this is an identifier. The default it names comes only from a
         * lookup with this number.
         */
        public static final int power_saving_default_value = 2131692161;

        public static final int premium_valid_till;

        public static final int this_is_registered_copy = 2131692427;

        /**
         * The title_ feature names are scattered between 2131692434 (title_anti_theft) and
         * 2131692511 (title_valut). Declaration order follows a grouping of the screens, not the
         * numbers.
         */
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

        /**
         * valid_till (2131692563), premium_valid_till (2131692192) and msg_premium_valid_till
         * (2131691410) are three different keys.
         */
        public static final int valid_till;

        /**
         * state_low, state_ok and state_good here are 2131692313, 2131692314 and 2131692312.
         * ColorResources has members with the same names but different values, so the holder name
         * decides which kind is meant.
         */
        public static final int state_low = 2131692313;

        public static final int state_ok = 2131692314;

        public static final int state_good = 2131692312;

        public static final int ram_free = 2131692217;

        public static final int str_off = 2131692341;

        public static final int status_bar_notification_info_overflow = 2131692315;

        public static final int scheme_http = 2131692297;

        public static final int scheme_https = 2131692298;

        public static final int speed = 2131692311;

        public static final int rate = 2131692218;

        /**
         * All the phone_title_reg_ members fill 2131692081 through 2131692109 with no holes. About
         * half are inline and half come from the static block, and they are declared in no fixed
         * order.
         */
        public static final int phone_title_reg_activation = 2131692081;

        public static final int phone_title_reg_renewal_activation = 2131692105;

        public static final int text_user_detail_header = 2131692426;

        public static final int phone_title_reg_frg_user_detail = 2131692098;

        public static final int phone_title_reg_frg_set_pwd = 2131692097;

        public static final int phone_title_reg_frg_set_alter = 2131692096;

        public static final int phone_title_reg_frg_verify_phone = 2131692099;

        /**
         * The phone_title_reg_frg_ entries are 2131692092 to 2131692099. The two ins_ variants not
         * shown with a value, additional_detail and invoice, take 2131692093 and 2131692095 in the
         * static block.
         */
        public static final int phone_title_reg_frg_activate_user = 2131692092;

        public static final int phone_title_reg_frg_ins_device = 2131692094;

        public static final int phone_title_reg_frg_ins_additional_detail;

        public static final int text_alternate_header = 2131692399;

        public static final int text_alternate_header_desc = 2131692400;

        public static final int text_pwd_header = 2131692418;

        public static final int text_pwd_header_desc = 2131692419;

        /**
         * The upgrade titles are declared password first, but numbered alternate first:
         * set_alternate 2131692131, its subtitle 2131692132, set_pwd 2131692133, its subtitle
         * 2131692134.
         */
        public static final int phone_title_upgrade_frg_set_pwd = 2131692133;

        public static final int phone_title_upgrade_frg_set_pwd_subtitle = 2131692134;

        public static final int phone_title_upgrade_frg_set_alternate = 2131692131;

        public static final int phone_title_upgrade_frg_set_alternate_subtitle = 2131692132;

        public static final int text_license_option_stat = 2131692414;

        public static final int text_renew = 2131692420;

        /**
         * The premium_card_ members span 2131692162 to 2131692169. Only premium_card_expiry_title
         * (2131692167) is inline; the action texts, button, head and title come from the static
         * block.
         */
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
         * The toast_msg_ entries span 2131692522 to 2131692540 with 2131692525 unused here. Only
         * contact_max_limit_reached and invalid_url (2131692530) are inline.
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

        /**
         * premium_setting_ (singular) and premium_settings_ (plural) are different prefixes. Each
         * premium_setting_ entry is followed by its _description at one higher, for example
         * gallery_vault 2131692183 and 2131692184. The plural group follows at 2131692187 to
         * 2131692190.
         */
        public static final int premium_title = 2131692191;

        public static final int premium_setting_advance_antitheft_commands = 2131692173;

        public static final int premium_setting_advance_antitheft_commands_description = 2131692174;

        public static final int premium_setting_advance_web_security_full = 2131692177;

        public static final int premium_setting_advance_web_security_full_description = 2131692178;

        public static final int premium_setting_advance_app_access_purchase = 2131692175;

        public static final int premium_setting_advance_app_access_purchase_description = 2131692176;

        public static final int premium_setting_gallery_vault = 2131692183;

        public static final int premium_setting_gallery_vault_description = 2131692184;

        public static final int premium_setting_backup_restore = 2131692181;

        public static final int premium_setting_backup_restore_description = 2131692182;

        public static final int premium_setting_app_access_purchase = 2131692179;

        public static final int premium_setting_app_access_purchase_description = 2131692180;

        public static final int premium_setting_web_security_full = 2131692185;

        public static final int premium_setting_web_security_full_description = 2131692186;

        public static final int premium_settings_radio_one = 2131692189;

        public static final int premium_settings_or = 2131692188;

        public static final int premium_settings_radio_second = 2131692190;

        public static final int premium_settings_buy = 2131692187;

        /**
         * The three dialog entries are consecutive: 2131692170 (btn_cancel), 2131692171
         * (btn_go_premium) and 2131692172 (description). They sit directly below the
         * premium_setting_ block.
         */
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
         * The number here is the key 2131692560, not minutes. The timeout itself must be read
         * through a lookup with this id.
         */
        public static final int update_timeout_in_minutes = 2131692560;

        /**
         * The restore and renew ids cluster together: renew 2131692222, renew_failed 2131692223,
         * renew_option_desc 2131692224, resend_otp 2131692225 and restore_failed 2131692226
         * (static block).
         */
        public static final int restore_failed;


        /**
         * The use_sms titles are 2131692107 and 2131692108, continuing the phone_title_reg_
         * numbering.
         */
        public static final int phone_title_reg_use_sms = 2131692107;

        /**
         * The generic text_ button labels run from text_cancel at 2131692405 to text_next at
         * 2131692416. text_try_sms, at 2131692424, comes after the header entries.
         */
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

        /**
         * The free-trial title is inline at 2131692090. The activation variant right after it gets
         * 2131692091 in the static block.
         */
        public static final int phone_title_reg_free_trial = 2131692090;

        public static final int toast_msg_email_id_update_success;

        public static final int toast_msg_email_id_update_fail;

        public static final int toast_msg_mobile_no_update_status;

        public static final int toast_msg_mobile_no_update_success;

        public static final int toast_msg_mobile_no_update_fail;

        public static final int toast_msg_user_details_update_success;

        public static final int toast_msg_user_details_update_fail;

        /**
         * title_dlg_extend_license (2131692451) sits next to title_extend_screen (2131692452),
         * which is assigned in the static block.
         */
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
         * The walkthrough_ entries occupy 2131692571 to 2131692579 in name order: next, skip,
         * start, then three texts and three titles. walkthrough_skip (2131692572) is declared
         * last.
         */
        public static final int walkthrough_next = 2131692571;

        public static final int walkthrough_start = 2131692573;

        public static final int walkthrough_text_frame_1 = 2131692574;

        public static final int walkthrough_text_frame_2 = 2131692575;

        public static final int walkthrough_text_frame_3 = 2131692576;

        public static final int walkthrough_title_frame_1 = 2131692577;

        public static final int walkthrough_title_frame_2 = 2131692578;

        public static final int walkthrough_title_frame_3 = 2131692579;

        public static final int walkthrough_skip = 2131692572;


        /**
         * Members from here to the end of the class mostly fill holes left in the earlier
         * alphabetical runs. This one, for example, is the 2131689609 skipped above.
         */
        public static final int analytic_permission_before_act_all_allowed_setting = 2131689609;

        public static final int analytic_permission_screen_back_press = 2131689613;

        public static final int app_invite_base_img_link = 2131689904;

        public static final int app_invite_host = 2131689905;

        public static final int app_invite_scheme = 2131689906;

        public static final int app_name = 2131689907;

        public static final int base_deep_link = 2131689983;

        /**
         * These btn_ entries belong between earlier btn_ lines. btn_cancel 2131690047 falls after
         * btn_back 2131690042, and btn_got_it through btn_ignore, 2131690061 to 2131690064, fall
         * after btn_extend 2131690058.
         */
        public static final int btn_cancel = 2131690047;

        public static final int btn_got_it = 2131690061;

        public static final int btn_goto_user_details = 2131690062;

        public static final int btn_grant_permission = 2131690063;

        public static final int btn_ignore = 2131690064;

        public static final int btn_ok = 2131690077;

        public static final int btn_try_again = 2131690119;

        public static final int btn_update = 2131690126;

        public static final int build_version = 2131690129;

        public static final int enter_mob_no_title = 2131690330;

        public static final int enter_mob_no_title_desc = 2131690331;

        /**
         * The sign-in step texts are consecutive from 2131690330 to 2131690335. The error_ entries
         * that follow skip 2131690338 to 2131690340, which no member here uses.
         */
        public static final int enter_otp_title = 2131690332;

        public static final int enter_otp_title_desc = 2131690333;

        public static final int enter_pk_title = 2131690334;

        public static final int enter_pk_title_desc = 2131690335;

        public static final int error_invalid_mobile = 2131690336;

        public static final int error_invalid_otp = 2131690337;

        public static final int error_otp_exceed = 2131690341;

        public static final int error_otp_not_generated = 2131690342;

        public static final int extend_msg_sim_not_present = 2131690349;

        public static final int failed_to_activate_insurance = 2131690350;

        public static final int failed_to_fetch_insurance_details = 2131690351;

        /**
         * These ga_ ids slot into the earlier ga_ run. ga_but_now 2131690442 precedes
         * ga_card_closed 2131690443, and ga_update_license and ga_user_help (2131690520,
         * 2131690521) follow ga_understand_why_clicked.
         */
        public static final int ga_activate_insurance_web_launched = 2131690397;

        public static final int ga_but_now = 2131690442;

        public static final int ga_find_store = 2131690456;

        public static final int ga_ins_license_agreement = 2131690463;

        public static final int ga_insurance_product_key = 2131690464;

        public static final int ga_license_agreement = 2131690466;

        public static final int ga_premium_purchase_pk = 2131690474;

        public static final int ga_update_license = 2131690520;

        public static final int ga_user_help = 2131690521;

        public static final int google_analytics_about_product = 2131690526;

        public static final int google_analytics_get_free_extension = 2131690533;

        public static final int google_analytics_user_details = 2131690543;

        /**
         * The gs_analytics_ about-screen entries are consecutive, 2131690550 to 2131690555. The
         * extend-license group is 2131690572 to 2131690574.
         */
        public static final int gs_analytics_abt_buy_btn_click = 2131690550;

        public static final int gs_analytics_abt_rate_btn_click = 2131690551;

        public static final int gs_analytics_abt_renew_btn_click = 2131690552;

        public static final int gs_analytics_abt_restore_btn_click = 2131690553;

        public static final int gs_analytics_abt_share_btn_click = 2131690554;

        public static final int gs_analytics_abt_update_btn_click = 2131690555;

        public static final int gs_analytics_extend_license_add_contact_click = 2131690572;

        public static final int gs_analytics_extend_license_delete_contact_click = 2131690573;

        public static final int gs_analytics_extend_license_send_msg_click = 2131690574;

        public static final int gs_analytics_insurance_eula = 2131690578;

        public static final int gs_analytics_qh_eula = 2131690585;

        public static final int gs_analytics_user_details_save_btn = 2131690593;

        public static final int gs_msg_email_id_update_in_progress = 2131690608;

        public static final int gs_user_name = 2131690612;

        public static final int insurance_activation_failed = 2131690629;

        /**
         * The license status labels run 2131690932 to 2131690937, in name order.
         */
        public static final int lbl_license_status_expire_today = 2131690932;

        public static final int lbl_license_status_expired_copy = 2131690933;

        public static final int lbl_license_status_fdn_copy = 2131690934;

        public static final int lbl_license_status_non_registered_copy = 2131690935;

        public static final int lbl_license_status_registered_copy = 2131690936;

        public static final int lbl_license_status_trial_copy = 2131690937;

        public static final int lbl_purchase_premium = 2131691037;

        public static final int license_card_user_details_promo = 2131691160;

        public static final int mobver_msg_sim_not_present = 2131691172;

        public static final int msg_activation_welcome = 2131691176;

        public static final int msg_alerts_info = 2131691177;

        /**
         * The msg_dlg_ entries, 2131691282 to 2131691293, wrap around msg_dlg_act_success_desc at
         * 2131691283, which is declared earlier in the class.
         */
        public static final int msg_dlg_act_desc = 2131691282;

        public static final int msg_dlg_act_success_expiry = 2131691284;

        public static final int msg_dlg_act_success_familyPack = 2131691285;

        public static final int msg_dlg_activating_insurance = 2131691286;

        public static final int msg_dlg_purchase_desc = 2131691287;

        public static final int msg_dlg_renew_desc = 2131691289;

        public static final int msg_dlg_restore_desc = 2131691290;

        public static final int msg_dlg_restore_success_desc = 2131691291;

        public static final int msg_dlg_sms_act_wait = 2131691292;

        public static final int msg_dlg_title_restore = 2131691293;

        public static final int msg_email_id_mismatch = 2131691294;

        public static final int msg_error_unable_to_open_link = 2131691298;

        public static final int msg_install_app = 2131691314;

        /**
         * The three expiry warnings are consecutive: 2131691322, 2131691323 and 2131691324 (the
         * _today variant).
         */
        public static final int msg_license_about_to_expire = 2131691322;

        public static final int msg_license_about_to_expire_1 = 2131691323;

        public static final int msg_license_about_to_expire_today = 2131691324;

        public static final int msg_missing_user_details = 2131691325;

        public static final int msg_permission_description = 2131691394;

        public static final int msg_piracy_warning = 2131691403;

        public static final int msg_please_wait = 2131691404;

        public static final int msg_premium_expired = 2131691405;

        public static final int msg_premium_expires_in_days = 2131691406;

        public static final int msg_premium_purchase_failed = 2131691408;

        public static final int msg_premium_valid_till = 2131691410;

        public static final int msg_processing_image = 2131691411;

        public static final int msg_product_key_suspended = 2131691412;

        public static final int msg_promote_link = 2131691413;

        public static final int msg_promote_message_default = 2131691414;

        public static final int msg_promote_pending = 2131691415;

        public static final int msg_qh_server_communication_error_no_sim = 2131691422;

        public static final int msg_retrieving = 2131691427;

        public static final int msg_sending_otp = 2131691460;

        public static final int msg_sms_activation_notification = 2131691464;

        public static final int msg_stats_info = 2131691474;

        /**
         * The success messages here, 2131691478 to 2131691484, surround msg_success_free_trial at
         * 2131691480, declared earlier.
         */
        public static final int msg_success_activation = 2131691478;

        public static final int msg_success_deactivation = 2131691479;

        public static final int msg_success_premium = 2131691482;

        public static final int msg_success_renew_online = 2131691483;

        public static final int msg_success_renewal = 2131691484;

        public static final int msg_support_send_log = 2131691485;

        public static final int msg_tap_to_share_logs = 2131691486;

        public static final int msg_update_email_id_progress_dlg = 2131691512;

        public static final int msg_update_mobile_no_progress_dlg = 2131691513;

        public static final int no_app_to_perform_action = 2131691527;

        public static final int number_registration = 2131691533;

        public static final int phone_btn_label_goto_settings = 2131691582;

        /**
         * Last inline member. Every blank final declared above gets its number in the static block
         * that follows.
         */
        public static final int renew_failed = 2131692223;

        // The remaining ids belong to fields declared alongside the rest of this class

        static {
            // This block runs once, the first time StringResources is initialized, for example on
            // the first read of a blank final here. Reading an inline member from another class
            // does not trigger it, because that value is compiled into the caller. No assignment
            // reads another field, so their order does not matter.
            phone_desc_notif_retry_sms_activation = 2131691629;
            phone_desc_notif_retry_sms_renewal = 2131691630;
            phone_err_architecture_not_supported = 2131691631;
            phone_err_msg_ins_add = 2131691632;
            phone_err_msg_ins_father = 2131691633;
            phone_err_msg_ins_imei = 2131691634;
            phone_err_msg_ins_invno = 2131691635;
            phone_err_msg_ins_make = 2131691636;
            phone_err_msg_ins_model = 2131691637;
            phone_err_msg_ins_price = 2131691638;
            phone_err_msg_ins_promoter_id = 2131691639;
            phone_err_msg_ins_store = 2131691640;
            phone_err_msg_open_camera = 2131691642;
            phone_err_reg_ins_birth_date = 2131691645;
            phone_err_reg_ins_city = 2131691646;
            phone_err_reg_ins_state_incorrect = 2131691654;
            phone_ga_reg_gpe_retrieve = 2131691667;
            phone_ga_reg_ins = 2131691669;
            phone_ga_reg_ins_internet = 2131691672;
            phone_ga_reg_ins_inv_1 = 2131691673;
            phone_ga_reg_insurance_activated = 2131691675;
            phone_ga_reg_permission_screen = 2131691676;
            phone_ga_reg_premium_purchased = 2131691677;
            phone_ga_reg_product_key = 2131691678;
            phone_ga_reg_purchase_cancelled = 2131691679;
            phone_ga_reg_renew_fail = 2131691680;
            phone_ga_reg_renew_retrieve = 2131691681;
            phone_ga_reg_renew_success = 2131691682;
            phone_ga_reg_restore_success = 2131691683;
            phone_ga_reg_verify = 2131691689;
            phone_ga_reg_verify_activation = 2131691690;
            phone_ga_reg_verify_activation_fail = 2131691691;
            phone_ga_reg_verify_activation_success = 2131691692;
            phone_ga_reg_verify_reactivation_success = 2131691696;
            phone_hint_ins_inv_date_2 = 2131691703;
            phone_lbl_app_share = 2131691716;
            phone_lbl_get_free_extension = 2131691724;
            // Values here match the positions their names take in the alphabetical runs above.
            // phone_lbl_lic_playstore_renewal_version_mismatch is 2131691733, one past the
            // subscription_period entry that is declared inline.
            phone_lbl_lic_playstore_renewal_version_mismatch = 2131691733;
            phone_lbl_reg_ins_promoter_prefix = 2131691750;
            phone_msg_activation_detail = 2131691781;
            phone_msg_al_share_insufficient_space = 2131691783;
            phone_msg_alert_not_admin = 2131691784;
            phone_msg_at_no_name_contacts = 2131691788;
            phone_msg_dash_pirated_deactivated_text = 2131691794;
            phone_msg_dash_pirated_text = 2131691795;
            phone_msg_dash_pirated_title = 2131691796;
            phone_msg_emulator_text = 2131691800;
            phone_msg_ins_already_insured = 2131691804;
            phone_msg_install_alert = 2131691805;
            phone_msg_install_multi_app = 2131691806;
            phone_msg_installed_sdcard_reg = 2131691807;
            // This stretch supplies the long failure run: 2131691816 through 2131691844, except
            // the inline 2131691821, 2131691826 and 2131691830.
            phone_msg_lic_failed_validate_pk = 2131691816;
            phone_msg_lic_failure_activate_invalid_imei = 2131691817;
            phone_msg_lic_failure_activate_invalid_mobile_number = 2131691818;
            phone_msg_lic_failure_activate_invalid_sim = 2131691819;
            phone_msg_lic_failure_activation = 2131691820;
            phone_msg_lic_failure_deactivation = 2131691822;
            phone_msg_lic_failure_extend = 2131691823;
            phone_msg_lic_failure_extend_free_trial = 2131691824;
            phone_msg_lic_failure_extension_already_used = 2131691825;
            phone_msg_lic_failure_free_trial = 2131691827;
            phone_msg_lic_failure_free_trial_expired = 2131691828;
            phone_msg_lic_failure_license_fetch = 2131691829;
            phone_msg_lic_failure_playstore_activation = 2131691831;
            phone_msg_lic_failure_playstore_purchase_check = 2131691832;
            phone_msg_lic_failure_playstore_renewal = 2131691833;
            phone_msg_lic_failure_playstore_renewal_check = 2131691834;
            phone_msg_lic_failure_premium_key_already_used = 2131691835;
            phone_msg_lic_failure_purchase_within_ten_days = 2131691836;
            phone_msg_lic_failure_renew_online = 2131691837;
            phone_msg_lic_failure_renewal = 2131691838;
            phone_msg_lic_failure_renewal_already_used = 2131691839;
            phone_msg_lic_failure_renewal_invalid_imei = 2131691840;
            phone_msg_lic_failure_renewal_invalid_mobile_number = 2131691841;
            phone_msg_lic_failure_renewal_invalid_sim = 2131691842;
            phone_msg_lic_failure_renewal_within_ten_days = 2131691843;
            phone_msg_lic_failure_renewal_within_thirty_days = 2131691844;
            phone_msg_lic_invalid_product_key = 2131691848;
            phone_msg_lic_no_change_update_license = 2131691851;
            phone_msg_lic_phone_verification = 2131691852;
            phone_msg_lic_playstore_activation_license_retry = 2131691853;
            phone_msg_lic_playstore_activation_piracy = 2131691854;
            phone_msg_lic_playstore_activation_server_failure = 2131691855;
            phone_msg_lic_playstore_renewal_not_support = 2131691862;
            phone_msg_lic_playstore_renewal_purchase_exception = 2131691863;
            phone_msg_lic_playstore_renewal_purchase_verification_fail = 2131691865;
            phone_msg_lic_playstore_renewal_service_unavailable = 2131691867;
            phone_msg_lic_please_wait = 2131691868;
            phone_msg_lic_premium_failure = 2131691869;
            phone_msg_lic_product_key_empty = 2131691870;
            phone_msg_lic_promote_extending = 2131691871;
            phone_msg_lic_promote_extending_free_trial = 2131691872;
            phone_msg_lic_promote_sending_failed = 2131691875;
            phone_msg_lic_promote_sending_part = 2131691876;
            phone_msg_lic_promote_validation = 2131691877;
            phone_msg_lic_reg_playstore_check_fail = 2131691878;
            phone_msg_lic_reg_request_submitted = 2131691879;
            phone_msg_lic_renewal_failure = 2131691891;
            phone_msg_no_sdcard_present = 2131691910;
            // The desc and ticker pairs assigned here keep the one-apart pattern. Expired is
            // 2131691914 and 2131691915; pirated is 2131691924 and 2131691925.
            phone_msg_notif_license_expired_desc = 2131691914;
            phone_msg_notif_license_expired_ticker = 2131691915;
            phone_msg_notif_license_expiry_near_ticker = 2131691917;
            phone_msg_notif_license_expiry_today_ticker = 2131691919;
            phone_msg_notif_license_not_purchased_desc = 2131691920;
            phone_msg_notif_license_not_purchased_ticker = 2131691921;
            phone_msg_notif_license_pirated_deactivated_desc = 2131691922;
            phone_msg_notif_license_pirated_deactivated_ticker = 2131691923;
            phone_msg_notif_license_pirated_desc = 2131691924;
            phone_msg_notif_license_pirated_ticker = 2131691925;
            phone_msg_playstore_premium_purchase_failed = 2131691941;
            phone_msg_playstore_renew_purchase_failed = 2131691942;
            phone_msg_premium_failed_net_problem = 2131691943;
            phone_msg_premium_failed_server_problem = 2131691944;
            phone_msg_product_key_limit_reached = 2131691946;
            phone_msg_reg_deactivate_no_internet = 2131691947;
            phone_msg_reg_error_airplane_mode = 2131691948;
            phone_msg_reg_error_in_progress = 2131691950;
            phone_msg_reg_error_in_progress_renew = 2131691951;
            phone_msg_reg_error_no_balance = 2131691952;
            phone_msg_reg_error_no_network = 2131691953;
            phone_msg_reg_error_no_sim = 2131691954;
            phone_msg_reg_error_no_sim_rex = 2131691955;
            phone_msg_reg_no_internet = 2131691961;
            phone_msg_reg_notify_verify_number_subtitle = 2131691962;
            phone_msg_reg_notify_verify_number_title = 2131691963;
            phone_msg_reg_renew_no_internet = 2131691965;
            phone_msg_reg_server_issue = 2131691966;
            phone_msg_reg_show_renew_now = 2131691967;
            phone_msg_registration_decrypt_failed = 2131691968;
            phone_msg_registration_failed = 2131691969;
            phone_msg_registration_new_version_available = 2131691970;
            phone_msg_registration_pk_check_failed = 2131691971;
            phone_msg_renew_error_airplane_mode = 2131691972;
            phone_msg_renew_failed_net_problem = 2131691973;
            phone_msg_renew_failed_server_problem = 2131691974;
            phone_msg_send_log_no_attachment = 2131692014;
            phone_msg_svc_license_expired = 2131692027;
            phone_msg_svc_pirated = 2131692028;
            phone_msg_svc_trial_expired = 2131692030;
            phone_msg_svc_unavailable_trial = 2131692031;
            phone_msg_svc_unregistered = 2131692032;
            phone_msg_updt_network_none_desc = 2131692038;
            phone_notify_msg_registration_failed = 2131692042;
            phone_title_notif_retry_sms_activation = 2131692078;
            phone_title_notif_retry_sms_renewal = 2131692079;
            phone_title_qh_alert_dialog = 2131692080;
            phone_title_reg_activation_success = 2131692082;
            phone_title_reg_deactivation = 2131692083;
            phone_title_reg_error_no_balance = 2131692085;
            phone_title_reg_error_no_network = 2131692086;
            phone_title_reg_error_no_server = 2131692087;
            phone_title_reg_error_no_sim = 2131692088;
            phone_title_reg_error_no_sms_support = 2131692089;
            phone_title_reg_free_trial_activation = 2131692091;
            phone_title_reg_frg_ins_additional_detail = 2131692093;
            phone_title_reg_frg_ins_invoice = 2131692095;
            phone_title_reg_google_activation = 2131692100;
            phone_title_reg_premium = 2131692101;
            phone_title_reg_premium_success = 2131692102;
            phone_title_reg_qh_activation = 2131692103;
            phone_title_reg_renewal = 2131692104;
            phone_title_reg_renewal_success = 2131692106;
            // These values complete the phone_url_ group: 2131692149, 2131692150 and 2131692152 to
            // 2131692154.
            phone_url_app_playstore = 2131692149;
            phone_url_buy_ins_license = 2131692150;
            phone_url_locate_dealer = 2131692152;
            phone_url_online_help = 2131692153;
            phone_url_online_help_reg = 2131692154;
            phone_warning_large_amt = 2131692155;
            premium_card_action_text_adv_at = 2131692162;
            premium_card_action_text_app_access = 2131692163;
            premium_card_action_text_bkp = 2131692164;
            premium_card_action_text_vault = 2131692165;
            premium_card_button = 2131692166;
            premium_card_head = 2131692168;
            premium_card_title = 2131692169;
            premium_valid_till = 2131692192;
            restore_failed = 2131692226;
            text_activate_insurance_header = 2131692397;
            text_agree = 2131692398;
            text_buy_now_header = 2131692401;
            text_help_header = 2131692408;
            text_insurance_activation_successful = 2131692409;
            text_license_header = 2131692410;
            text_license_option_eula = 2131692412;
            text_license_option_ins_eula = 2131692413;
            text_locate_dealer_header = 2131692415;
            text_purchase_header = 2131692417;
            text_renew_header = 2131692421;
            text_restore_header = 2131692422;
            text_share_logs = 2131692423;
            text_uninstall = 2131692425;
            title_about_product_screen = 2131692431;
            title_dlg_act_success = 2131692448;
            title_dlg_alerts = 2131692449;
            title_dlg_app_stat = 2131692450;
            title_extend_screen = 2131692452;
            title_grant_permission = 2131692465;
            title_share_tip = 2131692500;
            title_user_details_screen = 2131692510;
            // The failing-update toast is listed before the success one, matching their values
            // 2131692523 and 2131692524.
            toast_msg_email_id_update_fail = 2131692523;
            toast_msg_email_id_update_success = 2131692524;
            toast_msg_invalid_contact = 2131692526;
            toast_msg_invalid_email_id = 2131692527;
            toast_msg_invalid_mobile_no = 2131692528;
            toast_msg_invalid_name = 2131692529;
            toast_msg_license_extend_fail = 2131692531;
            toast_msg_license_extend_success = 2131692532;
            toast_msg_mobile_no_update_fail = 2131692533;
            toast_msg_mobile_no_update_status = 2131692534;
            toast_msg_mobile_no_update_success = 2131692535;
            toast_msg_number_already_added = 2131692536;
            toast_msg_premium_extend_success = 2131692537;
            toast_msg_sim_not_present = 2131692538;
            toast_msg_user_details_update_fail = 2131692539;
            toast_msg_user_details_update_success = 2131692540;
            // virus_database, at 2131692570, is the last assignment. An added blank final needs
            // its own line in this block; otherwise the class will not compile.
            valid_till = 2131692563;
            virus_database = 2131692570;
        }
    }


    /**
     * Written in hexadecimal. Every value shares the upper half 0x7f09 and varies in the low four
     * digits. The type is still int, so the choice between decimal and hex has no runtime effect.
     */
    public static final class Integers {
        /**
         * These are keys, not durations. The two entries are 0x7f090000 and 0x7f090001, and the
         * stored numbers come only from a lookup by these ids.
         */
        public static final int abc_config_activityDefaultDur = 0x7f090000;
        public static final int abc_config_activityShortDur = 0x7f090001;
        public static final int antispam = 0x7f090002;
        public static final int antitheft = 0x7f090003;
        public static final int app_access = 0x7f090004;
        public static final int backup = 0x7f090005;
        public static final int backup_monitor = 0x7f090006;
        public static final int battery = 0x7f090007;
        public static final int before_download_scan = 0x7f090008;
        /**
         * Limits such as blocked_message_max_length, length_product_key and
         * wrong_password_attempts are ids too. Comparing an input length against the field
         * directly compares it with a key near 0x7f09xxxx, not the limit.
         */
        public static final int blocked_message_max_length = 0x7f090009;
        public static final int broadcast_message = 0x7f09000a;
        public static final int build_language = 0x7f09000b;
        public static final int build_pack = 0x7f09000c;
        /**
         * build_pack is 0x7f09000c and build_type is 0x7f09000f. No member here uses 0x7f09000d or
         * 0x7f09000e.
         */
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
         * Blank final, set to 0x7f090019 in the static block below. It sits between expiry at
         * 0x7f090018 and extension_months_rate at 0x7f09001a.
         */
        public static final int extension_months_promote;
        public static final int extension_months_rate = 0x7f09001a;
        public static final int firewall = 0x7f09001b;
        public static final int floating_window = 0x7f09001c;
        public static final int free_trial = 0x7f09001d;
        public static final int gallery_vault = 0x7f09001f;
        public static final int google_play_services_version = 0x7f090020;
        /**
         * The twelve ins_length_ ids run 0x7f090021 to 0x7f09002c without a hole. Three of them,
         * imei, promoter_id and store, are assigned in the static block.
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
        /**
         * After international_call_block at 0x7f09002f the numbering resumes at 0x7f090036. No
         * member here uses the six values in between.
         */
        public static final int length_country_code = 0x7f090036;
        public static final int length_email_address = 0x7f090037;
        public static final int length_mobile_number = 0x7f090038;
        public static final int length_product_key = 0x7f090039;
        public static final int length_user_name = 0x7f09003a;
        public static final int length_valid_mobile_number = 0x7f09003b;
        public static final int malware_db_max_limit = 0x7f09003c;
        public static final int malware_upload_max_limit = 0x7f09003d;
        /**
         * The name mixes case as written. Java identifiers are case-sensitive, so max_block_count
         * would not resolve to this member.
         */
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
         * Both renewal day ids come from the static block: 0x7f09004b and 0x7f09004c. They follow
         * quicksettings_notification at 0x7f09004a.
         */
        public static final int renewal_notification_days;
        public static final int renewal_warning_days;
        public static final int safe_box = 0x7f09004d;
        public static final int scan = 0x7f09004e;
        public static final int scan_queue_capacity = 0x7f090050;
        /**
         * Minimum and maximum ids are separate keys. Nothing here relates their looked-up values,
         * so any check that min is not above max has to happen where they are read.
         */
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
        /**
         * The trial_ ids run 0x7f090069 to 0x7f09006c. trial_warning_days, the last of them, comes
         * from the static block.
         */
        public static final int trial_notification_days = 0x7f090069;
        public static final int trial_reminder_days_multiplier = 0x7f09006a;
        public static final int trial_reminder_days_to_expiry = 0x7f09006b;
        public static final int trial_warning_days;
        public static final int uninstall_protection = 0x7f09006d;
        public static final int update = 0x7f09006e;
        /**
         * value_build_language (0x7f090070, static block) and build_language (0x7f09000b) are
         * different ids.
         */
        public static final int value_build_language;
        public static final int vault = 0x7f090071;
        /**
         * The two vdb warning ids are consecutive, 0x7f090072 and 0x7f090073.
         */
        public static final int vdb_warning1_days = 0x7f090072;
        public static final int vdb_warning2_days = 0x7f090073;
        public static final int virus_protection = 0x7f090075;
        public static final int web_security = 0x7f090076;
        public static final int widgets = 0x7f090077;
        public static final int wrong_password_attempts = 0x7f090078;

        static {
            // This block assigns the eight blank finals of Integers when that holder is first
            // initialized. It is separate from the StringResources block and runs on its own
            // schedule.
            extension_months_promote = 0x7f090019;
            ins_length_imei = 0x7f090021;
            ins_length_promoter_id = 0x7f090028;
            ins_length_store = 0x7f09002a;
            renewal_notification_days = 0x7f09004b;
            renewal_warning_days = 0x7f09004c;
            trial_warning_days = 0x7f09006c;
            value_build_language = 0x7f090070;
        }
    }


    /**
     * Differs from StringResources despite the similar name. Both of its members are blank finals,
     * so neither is a compile-time constant, and any read of them initializes this holder.
     */
    public static final class Strings {
        public static final int day;
        public static final int phone_unit_month;

        static {
            // Both values carry the upper half 0x7f0d, unlike Integers' 0x7f09 and Layouts'
            // 0x7f0a. These two ids therefore belong to a different series.
            day = 0x7f0d0001;
            phone_unit_month = 0x7f0d000d;
        }
    }


    /**
     * Layout ids share the upper half 0x7f0a. Many frg_ members are blank finals whose values
     * appear in this holder's static block.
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
        /**
         * abc_select_dialog_material ends at 0x7f0a0019 and this resumes at 0x7f0a0022. No member
         * here uses the eight values in between.
         */
        public static final int contact_list_item_single_text_checkbox = 0x7f0a0022;
        public static final int custom_title = 0x7f0a0023;
        public static final int dashboard_card_header = 0x7f0a0024;
        public static final int dlg_base = 0x7f0a0025;
        public static final int dlg_custom_sample = 0x7f0a0027;
        public static final int dlg_desc_text = 0x7f0a0028;
        public static final int dlg_frg_enter_password = 0x7f0a0034;
        /**
         * Assigned 0x7f0a003c in the static block, one below dlg_frg_purchase_with at 0x7f0a003d.
         */
        public static final int dlg_frg_premium_success;
        public static final int dlg_frg_purchase_with = 0x7f0a003d;
        public static final int dlg_overlay = 0x7f0a0042;
        /**
         * dropdown_item_single_text (0x7f0a0044, static block) and its _temp twin (0x7f0a0045,
         * inline) are separate keys.
         */
        public static final int dropdown_item_single_text;
        public static final int dropdown_item_single_text_temp = 0x7f0a0045;
        public static final int empty_list_view = 0x7f0a0046;
        public static final int fonetastic_custom_toast = 0x7f0a0047;
        public static final int fonetastic_toast = 0x7f0a0048;
        /**
         * Most frg_ members in this stretch are blank finals. Their values run in name order in
         * the static block, for example frg_act_success 0x7f0a0049 and frg_act_verify 0x7f0a004a.
         */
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
        /**
         * The spelling is as written. Callers must use settimgs to reach 0x7f0a00a2.
         */
        public static final int frg_premium_settimgs = 0x7f0a00a2;
        public static final int frg_product_key;
        public static final int frg_promotional_card = 0x7f0a00a4;
        public static final int frg_purchase_with_details;
        public static final int frg_reg_al_common;
        public static final int frg_reg_common;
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
        /**
         * Assigned 0x7f0a00cd in the static block, just before list_header_double_text at
         * 0x7f0a00ce.
         */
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
        /**
         * Fifteen notification_ ids run without a break from 0x7f0a0108 to 0x7f0a0116.
         */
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
        /**
         * The three phone_frg_ ids are static-block values 0x7f0a0122 to 0x7f0a0124, just before
         * phone_notif_stack at 0x7f0a0125.
         */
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
            // This block assigns every Layouts blank final, each matching its alphabetical slot
            // among the inline values.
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
            license_main = 0x7f0a00cd;
            list_item_icon_double_text_close_btn = 0x7f0a00e2;
            phone_frg_act_renewal_buttons = 0x7f0a0122;
            phone_frg_act_renewal_options = 0x7f0a0123;
            phone_frg_premium_options = 0x7f0a0124;
            scr_insurance_home = 0x7f0a0132;
            scr_layout_camera = 0x7f0a0133;
            spinner_item = 0x7f0a0138;
            splash_screen = 0x7f0a0139;
            walkthrough_base_layout = 0x7f0a013d;
        }
    }


    /**
     * View id constants. Inline members start in hex with the upper half 0x7f08, then switch to
     * decimal partway through while the numbering continues. Many names differ only in style
     * (btnBack, btn_back), and each such pair is two different ids.
     */
    public static final class IdResources {
        /**
         * The capitalized names here, such as Battery and Data, are distinct from any lowercase
         * name. Java treats them as separate identifiers.
         */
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
        /**
         * Buttons appear in two naming styles, btnX and btn_x. btnBack (2131230774) and btn_back
         * (2131230846) are separate ids, so a view looked up by one is not found by the other.
         */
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
        /**
         * The only inline btn_ member. The other btn_ ids get 2131230846 to 2131230855 in the
         * static block.
         */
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
        /**
         * checkbox (0x7f0800af) and checkBox3 and checkBox4 (0x7f0800ad and 0x7f0800ae) are
         * separate members, distinct by case and suffix.
         */
        public static final int center = 0x7f0800ab;
        public static final int center_info_text = 0x7f0800ac;
        public static final int checkBox3 = 0x7f0800ad;
        public static final int checkBox4 = 0x7f0800ae;
        public static final int checkbox = 0x7f0800af;
        public static final int chronometer = 0x7f0800b0;
        public static final int collapseActionView = 0x7f0800b1;
        /**
         * container (static block, 2131230898) and container2 (0x7f0800b3) are separate ids.
         */
        public static final int container;
        public static final int container2 = 0x7f0800b3;
        public static final int container_subscription_options;
        public static final int content;
        public static final int contentPanel = 0x7f0800b6;
        /**
         * cotent and content are two members with different values. Each must be referenced by its
         * exact spelling.
         */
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
        /**
         * The edt_ members are mostly blank finals, assigned 2131230926 to 2131230950 in the
         * static block. edt_cnf_pwd, edt_country, edt_email, edt_mobile, edt_pwd and edt_user are
         * inline in hex.
         */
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
        /**
         * The et prefixes come in camel and underscore styles with similar meanings.
         * etMobileNumber (2131230968) and et_mobile_no (2131230974) are different ids.
         */
        public static final int etConfirmPassword = 0x7f0800ec;
        public static final int etCountryCode;
        public static final int etEmailId;
        public static final int etEnterPassword = 0x7f0800f4;
        public static final int etFirstName;
        public static final int etMobileNumber;
        public static final int et_country_code;
        public static final int et_mobile_no;
        /**
         * The four numbered OTP fields take consecutive static-block values 2131230975 to
         * 2131230978.
         */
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


        /**
         * From here the literals are decimal but continue the same series. 0x7f08013a, the last
         * hex value, equals 2131230720 plus 314, that is 2131231034, so this member at 2131231035
         * directly follows it.
         */
        public static final int ivBackgroundPremiumGalleryVault = 2131231035;
        public static final int ivBackgroundPremiumWebSec = 2131231036;
        public static final int ivCapture = 2131231038;
        public static final int ivClose;
        public static final int ivEmptyList = 2131231047;
        public static final int ivIcon;
        public static final int ivInvoice = 2131231052;
        public static final int ivMenuItemImageView = 2131231055;
        public static final int ivMenuItemImageViewWithText = 2131231056;
        public static final int ivOptimizeHeader = 2131231064;
        public static final int ivOverflow = 2131231065;
        public static final int ivPrivacyHeader = 2131231075;
        public static final int ivRefresh = 2131231076;
        public static final int ivRightArrow = 2131231077;
        public static final int ivSearchContacts = 2131231080;
        public static final int ivSecureHeader = 2131231082;
        public static final int ivSettings = 2131231086;
        public static final int ivShare = 2131231087;
        public static final int ivShowMenu = 2131231088;
        public static final int ivState = 2131231091;
        public static final int ivSummary;
        public static final int iv_first_frame;
        public static final int iv_fourth_frame;
        public static final int iv_mobile_image;
        public static final int iv_second_frame_2a;
        public static final int iv_second_frame_2b;
        public static final int iv_third_frame;
        public static final int layout_cards = 2131231128;
        public static final int layout_status = 2131231129;
        public static final int left = 2131231132;
        public static final int light = 2131231133;
        public static final int line1 = 2131231134;
        public static final int line3 = 2131231135;
        public static final int linkForgotPassword = 2131231137;
        public static final int listHeader = 2131231138;
        public static final int listMode = 2131231139;
        public static final int list_item = 2131231140;
        public static final int llAdContent = 2131231142;
        /**
         * llAddContact is assigned 2131231143 in the static block, one above llAdContent at
         * 2131231142.
         */
        public static final int llAddContact;
        public static final int llBtnAction;
        public static final int llBtnLayout = 2131231149;
        public static final int llButtons = 2131231150;
        public static final int llCalendar;
        public static final int llContent = 2131231153;
        public static final int llGoogle;
        public static final int llInnerLayout = 2131231162;
        public static final int llOptimizeHeader = 2131231167;
        public static final int llPremiumKey = 2131231169;
        public static final int llPrivacyHeader = 2131231170;
        public static final int llProductKey;
        public static final int llSecureHeader = 2131231173;
        public static final int llSettingHeader = 2131231174;
        public static final int llStatus = 2131231175;
        public static final int ll_alert = 2131231178;
        public static final int ll_contact_details = 2131231183;
        public static final int ll_eula = 2131231184;
        public static final int ll_first_frame;
        public static final int ll_first_frame_tv_description;
        public static final int ll_first_frame_tv_title;
        public static final int ll_fourth_frame;
        public static final int ll_ins_eula = 2131231189;
        public static final int ll_msg_details;
        public static final int ll_renew_dialog;
        public static final int ll_renew_options;
        public static final int ll_second_frame;
        public static final int ll_second_frame_2a;
        public static final int ll_second_frame_tv_description;
        public static final int ll_second_frame_tv_title;
        public static final int ll_third_frame;
        public static final int ll_third_frame_tv_description;
        public static final int ll_third_frame_tv_title;
        /**
         * Differs from llBtnAction only in the case of one letter. llBtnAction is 2131231148 and
         * this is 2131231208, so a wrong case selects a different view.
         */
        public static final int llbtnAction;
        public static final int logo = 2131231210;
        public static final int low = 2131231211;
        /**
         * lstContact (2131231217) and lstContacts (2131231218) are adjacent but distinct.
         */
        public static final int lstContact = 2131231217;
        public static final int lstContacts = 2131231218;
        public static final int lstSettings = 2131231223;
        public static final int media_actions = 2131231226;
        public static final int middle = 2131231229;
        public static final int multiply = 2131231230;
        public static final int neutral = 2131231231;
        public static final int never = 2131231232;
        public static final int none = 2131231234;
        public static final int normal = 2131231235;
        public static final int notification_background = 2131231236;
        public static final int notification_main_column = 2131231237;
        public static final int notification_main_column_container = 2131231238;
        public static final int np__decrement = 2131231239;
        public static final int np__increment = 2131231240;
        public static final int np__numberpicker_input = 2131231241;
        public static final int ok = 2131231242;
        public static final int pageIndicator;
        public static final int parentPanel = 2131231244;
        public static final int pbFragmentIndicator = 2131231248;
        public static final int pickerAmPm = 2131231260;
        public static final int pickerHour = 2131231261;
        public static final int pickerMinutes = 2131231262;
        public static final int premium_antitheft = 2131231264;
        public static final int premium_antitheft_desc = 2131231265;
        public static final int premium_app_access = 2131231266;
        public static final int premium_app_access_desc = 2131231267;
        public static final int premium_bkp = 2131231268;
        public static final int premium_bkp_desc = 2131231269;
        public static final int premium_gallery_vault = 2131231270;
        public static final int premium_gallery_vault_desc = 2131231271;
        public static final int premium_web_sec = 2131231272;
        public static final int premium_web_sec_desc = 2131231273;
        public static final int progress_circular = 2131231275;
        public static final int progress_horizontal = 2131231276;
        public static final int radio = 2131231280;
        public static final int radioButton4 = 2131231281;
        public static final int radioButtonAnnum = 2131231282;
        public static final int radioButtonMonthly = 2131231283;
        public static final int radio_group_ll = 2131231286;
        public static final int radio_group_premium = 2131231287;
        public static final int rbSelect;
        public static final int rel_title;
        public static final int relativeLayout = 2131231293;
        public static final int right = 2131231296;
        public static final int right_icon = 2131231297;
        public static final int right_side = 2131231298;
        public static final int rlBtnBar = 2131231300;
        public static final int rlContactList = 2131231304;
        public static final int rlEmpty = 2131231308;
        public static final int rlInsurance;
        public static final int rlLicense = 2131231318;
        public static final int rlPromoterId = 2131231321;
        public static final int rlPurchaseOptions = 2131231322;
        public static final int rlRateShare;
        public static final int rlRenewOption = 2131231324;
        public static final int rlRoot = 2131231325;
        public static final int rlSearch = 2131231326;
        public static final int rl_buy = 2131231331;
        public static final int rl_call;
        public static final int rl_call_2 = 2131231333;
        public static final int rl_dealer = 2131231334;
        public static final int rl_mobile = 2131231336;
        public static final int rl_operator_buy;
        public static final int root = 2131231342;
        public static final int rvAddContact;
        public static final int rvMenuList = 2131231360;
        public static final int screen = 2131231370;
        public static final int scrollIndicatorDown = 2131231371;
        public static final int scrollIndicatorUp = 2131231372;
        public static final int scrollView = 2131231373;
        /**
         * scroll_view (2131231374, static block) and scrollView (2131231373) are different ids.
         */
        public static final int scroll_view;
        public static final int scroll_view_buy_premium = 2131231375;
        public static final int search_badge = 2131231376;
        public static final int search_bar = 2131231377;
        public static final int search_button = 2131231378;
        public static final int search_close_btn = 2131231379;
        public static final int search_edit_frame = 2131231380;
        public static final int search_go_btn = 2131231381;
        public static final int search_mag_icon = 2131231382;
        public static final int search_plate = 2131231383;
        public static final int search_src_text = 2131231384;
        public static final int search_voice_btn = 2131231385;
        public static final int select_dialog_listview = 2131231386;
        public static final int seperator = 2131231387;
        public static final int shortcut = 2131231388;
        public static final int showCustom = 2131231389;
        public static final int showHome = 2131231390;
        public static final int showTitle = 2131231391;
        /**
         * spCountry (2131231392, static block) and spn_country (2131231406) are separate ids.
         */
        public static final int spCountry;
        public static final int spItems = 2131231396;
        public static final int spacer = 2131231398;
        public static final int split_action_bar = 2131231405;
        public static final int spn_country = 2131231406;
        public static final int src_atop = 2131231407;
        public static final int src_in = 2131231408;
        public static final int src_over = 2131231409;
        public static final int standard = 2131231410;
        public static final int status_bar_latest_event_content = 2131231411;
        public static final int submenuarrow = 2131231412;
        public static final int submit_area = 2131231413;
        public static final int tabMode = 2131231415;
        public static final int text = 2131231417;
        public static final int text2 = 2131231418;
        public static final int textSpacerNoButtons = 2131231419;
        public static final int textView = 2131231420;
        public static final int textView2 = 2131231421;
        public static final int time = 2131231422;
        public static final int title = 2131231423;
        public static final int title_template = 2131231425;
        public static final int top = 2131231426;
        public static final int topPanel = 2131231427;
        /**
         * The five tvAction entries are static-block values 2131231428 to 2131231434. tvActionDesc
         * is 2131231431, and no member here uses 2131231432 or 2131231433.
         */
        public static final int tvActionAT;
        public static final int tvActionAppAccess;
        public static final int tvActionBkp;
        public static final int tvActionDesc;
        public static final int tvActionVault;
        public static final int tvActivateInsurance;
        public static final int tvBuildVersion;
        public static final int tvBuy;
        public static final int tvCopyRight = 2131231461;
        public static final int tvCountryName = 2131231463;
        public static final int tvDescription;
        public static final int tvDescription2 = 2131231476;
        public static final int tvEmptyListMsg = 2131231482;
        public static final int tvErrPromoterId;
        public static final int tvEulaInfoTitle = 2131231485;
        public static final int tvHeader = 2131231489;
        public static final int tvInsuranceEula;
        public static final int tvLicenseInfoTitle = 2131231502;
        public static final int tvLicenseStatus;
        public static final int tvMenuItemText = 2131231506;
        public static final int tvMenuItemTextWithImage = 2131231507;
        public static final int tvName;
        public static final int tvOptimizeHeader = 2131231530;
        public static final int tvPremium = 2131231535;
        public static final int tvPrice;
        public static final int tvPrivacyHeader = 2131231539;
        public static final int tvProductKey = 2131231540;
        public static final int tvProductKeyValue;
        public static final int tvProductName;
        public static final int tvPromoteLink;
        public static final int tvPromoterPrefix = 2131231545;
        public static final int tvBrataVioEula;
        public static final int tvSecureHeader = 2131231557;
        public static final int tvState;
        public static final int tvSubText;
        public static final int tvSubtitle = 2131231574;
        public static final int tvTip = 2131231583;
        /**
         * tvTitle (2131231584) is followed by tvTitle1 to tvTitle3 (2131231585 to 2131231587). The
         * underscore forms tv_title and tv_title2 (2131231658, 2131231659) are a separate set.
         */
        public static final int tvTitle;
        public static final int tvTitle1 = 2131231585;
        public static final int tvTitle2 = 2131231586;
        public static final int tvTitle3 = 2131231587;
        public static final int tvToastText = 2131231589;
        public static final int tvUserName;
        public static final int tvValidTill;
        public static final int tvVirusDatabase;
        public static final int tv_alert;
        public static final int tv_birth_date_error_message;
        public static final int tv_brand_error_message;
        public static final int tv_buy = 2131231612;
        public static final int tv_city_error_message;
        public static final int tv_cnf_pwd = 2131231614;
        public static final int tv_cnf_pwd_error = 2131231615;
        public static final int tv_country = 2131231616;
        public static final int tv_dnt = 2131231619;
        public static final int tv_email = 2131231620;
        public static final int tv_email_error = 2131231621;
        public static final int tv_email_error_message;
        public static final int tv_error_message = 2131231623;
        public static final int tv_eula;
        public static final int tv_find = 2131231626;
        public static final int tv_fname_error_message;
        public static final int tv_imei_error_message;
        public static final int tv_ins_eula;
        public static final int tv_ins_imei;
        public static final int tv_invoice_date_warning;
        public static final int tv_invoice_error_message;
        public static final int tv_location_error_message;
        public static final int tv_mb_error;
        public static final int tv_mobile = 2131231635;
        public static final int tv_mobile_error = 2131231636;
        public static final int tv_mobile_error_message;
        public static final int tv_model_error_message;
        public static final int tv_msg = 2131231639;
        public static final int tv_name_error_message;
        public static final int tv_number;
        public static final int tv_operator_buy = 2131231643;
        public static final int tv_otp_error;
        public static final int tv_pk_error;
        public static final int tv_prd_key = 2131231646;
        public static final int tv_price_error_message;
        public static final int tv_promoterid_error_message;
        public static final int tv_pwd = 2131231649;
        public static final int tv_pwd_error = 2131231650;
        public static final int tv_rdm_msg = 2131231651;
        public static final int tv_renewal_key = 2131231652;
        public static final int tv_resend_otp;
        public static final int tv_rk_error;
        public static final int tv_stat;
        public static final int tv_state_error_message;
        public static final int tv_storeid_error_message;
        public static final int tv_title;
        public static final int tv_title2;
        public static final int tv_title_desc;
        public static final int tv_title_desc_2;
        public static final int tv_title_welcome = 2131231662;
        public static final int tv_user = 2131231663;
        public static final int tv_user_detail_desc;
        public static final int tv_user_error = 2131231665;
        /**
         * txt_call_us and txt_call_us_desc are inline at 2131231666 and 2131231667. desc2 follows
         * at 2131231668 from the static block.
         */
        public static final int txt_call_us = 2131231666;
        public static final int txt_call_us_desc = 2131231667;
        public static final int txt_call_us_desc2;
        public static final int up = 2131231670;
        public static final int useLogo = 2131231671;
        public static final int vgButtons = 2131231678;
        public static final int vgContent = 2131231679;
        public static final int vgData = 2131231680;
        public static final int vgHeader = 2131231686;
        public static final int vgMenuItemImagePlusText = 2131231689;
        public static final int vgRoot = 2131231691;
        public static final int vgTitle = 2131231699;
        public static final int vgTitle1 = 2131231700;
        public static final int vgTitlePanel = 2131231701;
        public static final int vgTitleText = 2131231702;
        public static final int vg_stat;
        public static final int viewBlank = 2131231708;
        public static final int viewContent = 2131231713;
        public static final int view_seperator;
        public static final int vpContent = 2131231730;
        public static final int wide = 2131231732;
        public static final int widthView = 2131231733;
        public static final int withText = 2131231734;
        public static final int wrap_content = 2131231735;
        public static final int wvBase = 2131231736;

        static {
            // This block assigns the IdResources blank finals in name order. It starts with
            // Rl_fourth_frame_button at 2131230724, the value between Privacy and Security.
            Rl_fourth_frame_button = 2131230724;
            btnAction = 2131230760;
            btnAddContact = 2131230768;
            btnBack = 2131230774;
            btnBar = 2131230776;
            btnBuy = 2131230780;
            btnCapture = 2131230784;
            btnClose = 2131230787;
            btnDone = 2131230793;
            btnExtend = 2131230798;
            btnGetStarted = 2131230802;
            btnNext = 2131230810;
            btnRate = 2131230815;
            btnRenew = 2131230816;
            btnRestore = 2131230817;
            btnRetry = 2131230818;
            btnSave = 2131230820;
            btnSendMessage = 2131230822;
            btnSeperator = 2131230823;
            btnShare = 2131230826;
            btnSkip = 2131230830;
            btnUpdate = 2131230841;
            btn_back = 2131230846;
            btn_buy = 2131230847;
            btn_call = 2131230848;
            btn_cancel = 2131230849;
            btn_find = 2131230850;
            btn_go_premium = 2131230851;
            btn_help = 2131230852;
            btn_next = 2131230853;
            btn_ok = 2131230854;
            btn_operator_buy = 2131230855;
            cameraPreview = 2131230859;
            cb_alerts = 2131230886;
            cb_eula = 2131230888;
            cb_ins_eula = 2131230889;
            cb_statistics = 2131230890;
            container = 2131230898;
            container_subscription_options = 2131230900;
            content = 2131230901;
            cvAnimation = 2131230906;
            cvCard = 2131230907;
            edt_additional = 2131230926;
            edt_bd = 2131230927;
            edt_city = 2131230928;
            edt_device_price = 2131230931;
            edt_father = 2131230933;
            edt_ins_email = 2131230934;
            edt_ins_imei = 2131230935;
            edt_ins_mobile = 2131230936;
            edt_ins_name = 2131230937;
            edt_invoice_date = 2131230938;
            edt_invoice_no = 2131230939;
            edt_make = 2131230940;
            edt_model = 2131230942;
            edt_premium_key = 2131230943;
            edt_product_key = 2131230944;
            edt_promoter_id = 2131230945;
            edt_renewal_key = 2131230947;
            edt_state = 2131230948;
            edt_store_id = 2131230949;
            edt_type = 2131230950;
            etCountryCode = 2131230958;
            etEmailId = 2131230961;
            etFirstName = 2131230965;
            etMobileNumber = 2131230968;
            et_country_code = 2131230973;
            et_mobile_no = 2131230974;
            et_otp1 = 2131230975;
            et_otp2 = 2131230976;
            et_otp3 = 2131230977;
            et_otp4 = 2131230978;
            fourth_frame_background = 2131230998;
            frg_reg = 2131231002;
            includeBar = 2131231019;
            ivBackButton = 2131231030;
            ivClose = 2131231040;
            ivIcon = 2131231050;
            ivSummary = 2131231093;
            iv_first_frame = 2131231109;
            iv_fourth_frame = 2131231110;
            iv_mobile_image = 2131231114;
            iv_second_frame_2a = 2131231119;
            iv_second_frame_2b = 2131231120;
            iv_third_frame = 2131231121;
            llAddContact = 2131231143;
            llBtnAction = 2131231148;
            llCalendar = 2131231151;
            llGoogle = 2131231157;
            llProductKey = 2131231171;
            ll_first_frame = 2131231185;
            ll_first_frame_tv_description = 2131231186;
            ll_first_frame_tv_title = 2131231187;
            ll_fourth_frame = 2131231188;
            ll_msg_details = 2131231193;
            ll_renew_dialog = 2131231198;
            ll_renew_options = 2131231199;
            ll_second_frame = 2131231201;
            ll_second_frame_2a = 2131231202;
            ll_second_frame_tv_description = 2131231203;
            ll_second_frame_tv_title = 2131231204;
            ll_third_frame = 2131231205;
            ll_third_frame_tv_description = 2131231206;
            ll_third_frame_tv_title = 2131231207;
            llbtnAction = 2131231208;
            pageIndicator = 2131231243;
            rbSelect = 2131231288;
            rel_title = 2131231292;
            rlInsurance = 2131231316;
            rlRateShare = 2131231323;
            rl_call = 2131231332;
            rl_operator_buy = 2131231337;
            rvAddContact = 2131231347;
            scroll_view = 2131231374;
            spCountry = 2131231392;
            tvActionAT = 2131231428;
            tvActionAppAccess = 2131231429;
            tvActionBkp = 2131231430;
            tvActionDesc = 2131231431;
            tvActionVault = 2131231434;
            tvActivateInsurance = 2131231435;
            tvBuildVersion = 2131231449;
            tvBuy = 2131231450;
            tvDescription = 2131231475;
            tvErrPromoterId = 2131231484;
            tvInsuranceEula = 2131231496;
            tvLicenseStatus = 2131231503;
            tvName = 2131231522;
            tvPrice = 2131231536;
            tvProductKeyValue = 2131231541;
            tvProductName = 2131231542;
            tvPromoteLink = 2131231544;
            tvBrataVioEula = 2131231546;
            tvState = 2131231570;
            tvSubText = 2131231572;
            tvTitle = 2131231584;
            tvUserName = 2131231598;
            tvValidTill = 2131231599;
            tvVirusDatabase = 2131231601;
            tv_alert = 2131231606;
            tv_birth_date_error_message = 2131231610;
            tv_brand_error_message = 2131231611;
            tv_city_error_message = 2131231613;
            tv_email_error_message = 2131231622;
            tv_eula = 2131231625;
            tv_fname_error_message = 2131231627;
            tv_imei_error_message = 2131231628;
            tv_ins_eula = 2131231629;
            tv_ins_imei = 2131231630;
            tv_invoice_date_warning = 2131231631;
            tv_invoice_error_message = 2131231632;
            tv_location_error_message = 2131231633;
            tv_mb_error = 2131231634;
            tv_mobile_error_message = 2131231637;
            tv_model_error_message = 2131231638;
            tv_name_error_message = 2131231640;
            tv_number = 2131231642;
            tv_otp_error = 2131231644;
            tv_pk_error = 2131231645;
            tv_price_error_message = 2131231647;
            tv_promoterid_error_message = 2131231648;
            tv_resend_otp = 2131231653;
            tv_rk_error = 2131231654;
            tv_stat = 2131231655;
            tv_state_error_message = 2131231656;
            tv_storeid_error_message = 2131231657;
            tv_title = 2131231658;
            tv_title2 = 2131231659;
            tv_title_desc = 2131231660;
            tv_title_desc_2 = 2131231661;
            tv_user_detail_desc = 2131231664;
            txt_call_us_desc2 = 2131231668;
            vg_stat = 2131231704;
            view_seperator = 2131231729;
        }
    }


    /** Drawable resource identifiers. */
    public static final class DrawableIds {
        /**
         * Drawable ids in decimal, starting at 2131165184. Inline values continue through
         * qhtheme_btn_check_holo_light, and a blank-final group is inserted before the next inline
         * run.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131165184;
        public static final int abc_action_bar_item_background_material = 2131165185;
        public static final int abc_btn_borderless_material = 2131165186;
        public static final int abc_btn_check_material = 2131165187;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131165188;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131165189;
        public static final int abc_btn_colored_material = 2131165190;
        public static final int abc_btn_default_mtrl_shape = 2131165191;
        public static final int abc_btn_radio_material = 2131165192;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131165193;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131165194;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165195;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165196;
        public static final int abc_cab_background_internal_bg = 2131165197;
        public static final int abc_cab_background_top_material = 2131165198;
        public static final int abc_cab_background_top_mtrl_alpha = 2131165199;
        public static final int abc_control_background_material = 2131165200;
        public static final int abc_dialog_material_background = 2131165201;
        public static final int abc_edit_text_material = 2131165202;
        public static final int abc_ic_ab_back_material = 2131165203;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131165204;
        public static final int abc_ic_clear_material = 2131165205;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165206;
        public static final int abc_ic_go_search_api_material = 2131165207;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165208;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131165209;
        public static final int abc_ic_menu_overflow_material = 2131165210;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165211;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165212;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131165213;
        public static final int abc_ic_search_api_material = 2131165214;
        public static final int abc_ic_star_black_16dp = 2131165215;
        public static final int abc_ic_star_black_36dp = 2131165216;
        public static final int abc_ic_star_black_48dp = 2131165217;
        public static final int abc_ic_star_half_black_16dp = 2131165218;
        public static final int abc_ic_star_half_black_36dp = 2131165219;
        public static final int abc_ic_star_half_black_48dp = 2131165220;
        public static final int abc_ic_voice_search_api_material = 2131165221;
        public static final int abc_item_background_holo_dark = 2131165222;
        public static final int abc_item_background_holo_light = 2131165223;
        public static final int abc_list_divider_mtrl_alpha = 2131165224;
        public static final int abc_list_focused_holo = 2131165225;
        public static final int abc_list_longpressed_holo = 2131165226;
        public static final int abc_list_pressed_holo_dark = 2131165227;
        public static final int abc_list_pressed_holo_light = 2131165228;
        public static final int abc_list_selector_background_transition_holo_dark = 2131165229;
        public static final int abc_list_selector_background_transition_holo_light = 2131165230;
        public static final int abc_list_selector_disabled_holo_dark = 2131165231;
        public static final int abc_list_selector_disabled_holo_light = 2131165232;
        public static final int abc_list_selector_holo_dark = 2131165233;
        public static final int abc_list_selector_holo_light = 2131165234;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165235;
        public static final int abc_popup_background_mtrl_mult = 2131165236;
        public static final int abc_ratingbar_indicator_material = 2131165237;
        public static final int abc_ratingbar_material = 2131165238;
        public static final int abc_ratingbar_small_material = 2131165239;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131165240;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165241;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165242;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131165243;
        public static final int abc_scrubber_track_mtrl_alpha = 2131165244;
        public static final int abc_seekbar_thumb_material = 2131165245;
        public static final int abc_seekbar_tick_mark_material = 2131165246;
        public static final int abc_seekbar_track_material = 2131165247;
        public static final int abc_spinner_mtrl_am_alpha = 2131165248;
        public static final int abc_spinner_textfield_background_material = 2131165249;
        public static final int abc_switch_thumb_material = 2131165250;
        public static final int abc_switch_track_mtrl_alpha = 2131165251;
        public static final int abc_tab_indicator_material = 2131165252;
        public static final int abc_tab_indicator_mtrl_alpha = 2131165253;
        public static final int abc_text_cursor_material = 2131165254;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131165255;
        public static final int abc_text_select_handle_left_mtrl_light = 2131165256;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131165257;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131165258;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131165259;
        public static final int abc_text_select_handle_right_mtrl_light = 2131165260;
        public static final int abc_textfield_activated_mtrl_alpha = 2131165261;
        public static final int abc_textfield_default_mtrl_alpha = 2131165262;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131165263;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131165264;
        public static final int abc_textfield_search_material = 2131165265;
        public static final int abc_vector_test = 2131165266;
        /**
         * The anim_ families are numbered by the text of their names, not by the frame digits.
         * anim_battery10g (2131165269) therefore comes before anim_battery1l (2131165277), and
         * anim_battery9 is last at 2131165288.
         */
        public static final int anim_battery0l = 2131165267;
        public static final int anim_battery0o = 2131165268;
        public static final int anim_battery10g = 2131165269;
        public static final int anim_battery10o = 2131165270;
        public static final int anim_battery11g = 2131165271;
        public static final int anim_battery11o = 2131165272;
        public static final int anim_battery12g = 2131165273;
        public static final int anim_battery12o = 2131165274;
        public static final int anim_battery13g = 2131165275;
        public static final int anim_battery13o = 2131165276;
        public static final int anim_battery1l = 2131165277;
        public static final int anim_battery1o = 2131165278;
        public static final int anim_battery2l = 2131165279;
        public static final int anim_battery2o = 2131165280;
        public static final int anim_battery3l = 2131165281;
        public static final int anim_battery3o = 2131165282;
        public static final int anim_battery4 = 2131165283;
        public static final int anim_battery5 = 2131165284;
        public static final int anim_battery6 = 2131165285;
        public static final int anim_battery7 = 2131165286;
        public static final int anim_battery8 = 2131165287;
        public static final int anim_battery9 = 2131165288;
        public static final int anim_data0l = 2131165289;
        public static final int anim_data0o = 2131165290;
        public static final int anim_data10g = 2131165291;
        public static final int anim_data10o = 2131165292;
        public static final int anim_data11g = 2131165293;
        public static final int anim_data11o = 2131165294;
        public static final int anim_data12g = 2131165295;
        public static final int anim_data12o = 2131165296;
        public static final int anim_data13g = 2131165297;
        public static final int anim_data13o = 2131165298;
        public static final int anim_data1l = 2131165299;
        public static final int anim_data1o = 2131165300;
        public static final int anim_data2l = 2131165301;
        public static final int anim_data2o = 2131165302;
        public static final int anim_data3l = 2131165303;
        public static final int anim_data3o = 2131165304;
        public static final int anim_data4 = 2131165305;
        public static final int anim_data5 = 2131165306;
        public static final int anim_data6 = 2131165307;
        public static final int anim_data7 = 2131165308;
        public static final int anim_data8 = 2131165309;
        public static final int anim_data9 = 2131165310;
        public static final int anim_optimize0l = 2131165311;
        public static final int anim_optimize0o = 2131165312;
        public static final int anim_optimize10g = 2131165313;
        public static final int anim_optimize10o = 2131165314;
        public static final int anim_optimize11g = 2131165315;
        public static final int anim_optimize11o = 2131165316;
        public static final int anim_optimize12g = 2131165317;
        public static final int anim_optimize12o = 2131165318;
        public static final int anim_optimize13g = 2131165319;
        public static final int anim_optimize13o = 2131165320;
        public static final int anim_optimize14g = 2131165321;
        public static final int anim_optimize14o = 2131165322;
        public static final int anim_optimize1l = 2131165323;
        public static final int anim_optimize1o = 2131165324;
        public static final int anim_optimize2l = 2131165325;
        public static final int anim_optimize2o = 2131165326;
        public static final int anim_optimize3l = 2131165327;
        public static final int anim_optimize3o = 2131165328;
        public static final int anim_optimize4l = 2131165329;
        public static final int anim_optimize4o = 2131165330;
        public static final int anim_optimize5 = 2131165331;
        public static final int anim_optimize6 = 2131165332;
        public static final int anim_optimize7 = 2131165333;
        public static final int anim_optimize8 = 2131165334;
        public static final int anim_optimize9 = 2131165335;
        public static final int anim_privacy_0l = 2131165336;
        public static final int anim_privacy_0o = 2131165337;
        public static final int anim_privacy_10g = 2131165338;
        public static final int anim_privacy_10o = 2131165339;
        public static final int anim_privacy_11g = 2131165340;
        public static final int anim_privacy_11o = 2131165341;
        public static final int anim_privacy_1l = 2131165342;
        public static final int anim_privacy_1o = 2131165343;
        public static final int anim_privacy_2l = 2131165344;
        public static final int anim_privacy_2o = 2131165345;
        public static final int anim_privacy_3l = 2131165346;
        public static final int anim_privacy_3o = 2131165347;
        public static final int anim_privacy_4 = 2131165348;
        public static final int anim_privacy_5 = 2131165349;
        public static final int anim_privacy_6 = 2131165350;
        public static final int anim_privacy_7 = 2131165351;
        public static final int anim_privacy_8g = 2131165352;
        public static final int anim_privacy_8o = 2131165353;
        public static final int anim_privacy_9g = 2131165354;
        public static final int anim_privacy_9o = 2131165355;
        /**
         * anim_security has ten entries. Only 0, 7 and 8 have suffixed pairs; 1 to 6 have one id
         * each.
         */
        public static final int anim_security0l = 2131165356;
        public static final int anim_security0o = 2131165357;
        public static final int anim_security1 = 2131165358;
        public static final int anim_security2 = 2131165359;
        public static final int anim_security3 = 2131165360;
        public static final int anim_security4 = 2131165361;
        public static final int anim_security5 = 2131165362;
        public static final int anim_security6 = 2131165363;
        public static final int anim_security7g = 2131165364;
        public static final int anim_security7o = 2131165365;
        public static final int anim_security8g = 2131165366;
        public static final int anim_security8o = 2131165367;
        /**
         * anim_storage10 has no suffix while 11 to 15 come in g and o pairs. The two styles sit in
         * the same ascending run.
         */
        public static final int anim_storage0l = 2131165368;
        public static final int anim_storage0o = 2131165369;
        public static final int anim_storage10 = 2131165370;
        public static final int anim_storage11g = 2131165371;
        public static final int anim_storage11o = 2131165372;
        public static final int anim_storage12g = 2131165373;
        public static final int anim_storage12o = 2131165374;
        public static final int anim_storage13g = 2131165375;
        public static final int anim_storage13o = 2131165376;
        public static final int anim_storage14g = 2131165377;
        public static final int anim_storage14o = 2131165378;
        public static final int anim_storage15g = 2131165379;
        public static final int anim_storage15o = 2131165380;
        public static final int anim_storage1l = 2131165381;
        public static final int anim_storage1o = 2131165382;
        public static final int anim_storage2l = 2131165383;
        public static final int anim_storage2o = 2131165384;
        public static final int anim_storage3l = 2131165385;
        public static final int anim_storage3o = 2131165386;
        public static final int anim_storage4 = 2131165387;
        public static final int anim_storage5 = 2131165388;
        public static final int anim_storage6 = 2131165389;
        public static final int anim_storage7 = 2131165390;
        public static final int anim_storage8 = 2131165391;
        public static final int anim_storage9 = 2131165392;
        public static final int bg_activity_title = 2131165396;
        public static final int bg_button_borderless = 2131165397;
        public static final int bg_custom_toast_text = 2131165398;
        public static final int bg_custom_toast_title = 2131165399;
        public static final int bg_dialog = 2131165400;
        public static final int bg_toast = 2131165401;
        public static final int btn_camera = 2131165412;
        public static final int btn_camera_normal = 2131165413;
        public static final int btn_camera_pressed = 2131165414;
        public static final int btn_highlight = 2131165415;
        public static final int btn_highlight_secondary = 2131165416;
        public static final int btn_selector = 2131165417;
        public static final int btn_style = 2131165418;
        public static final int btn_style_secondary = 2131165419;
        public static final int button_background = 2131165420;
        public static final int button_startnow_selector = 2131165421;
        /**
         * The sign-in button ids come in two parallel families, common_google_ and common_plus_,
         * each with dark and light sets of five states. Values run consecutively from 2131165425
         * to 2131165465, interrupted only by common_ic_googleplayservices at 2131165445.
         */
        public static final int common_full_open_on_phone = 2131165424;
        public static final int common_google_signin_btn_icon_dark = 2131165425;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131165426;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165427;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165428;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131165429;
        public static final int common_google_signin_btn_icon_light = 2131165430;
        public static final int common_google_signin_btn_icon_light_disabled = 2131165431;
        public static final int common_google_signin_btn_icon_light_focused = 2131165432;
        public static final int common_google_signin_btn_icon_light_normal = 2131165433;
        public static final int common_google_signin_btn_icon_light_pressed = 2131165434;
        public static final int common_google_signin_btn_text_dark = 2131165435;
        public static final int common_google_signin_btn_text_dark_disabled = 2131165436;
        public static final int common_google_signin_btn_text_dark_focused = 2131165437;
        public static final int common_google_signin_btn_text_dark_normal = 2131165438;
        public static final int common_google_signin_btn_text_dark_pressed = 2131165439;
        public static final int common_google_signin_btn_text_light = 2131165440;
        public static final int common_google_signin_btn_text_light_disabled = 2131165441;
        public static final int common_google_signin_btn_text_light_focused = 2131165442;
        public static final int common_google_signin_btn_text_light_normal = 2131165443;
        public static final int common_google_signin_btn_text_light_pressed = 2131165444;
        public static final int common_ic_googleplayservices = 2131165445;
        public static final int common_plus_signin_btn_icon_dark = 2131165446;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2131165447;
        public static final int common_plus_signin_btn_icon_dark_focused = 2131165448;
        public static final int common_plus_signin_btn_icon_dark_normal = 2131165449;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2131165450;
        public static final int common_plus_signin_btn_icon_light = 2131165451;
        public static final int common_plus_signin_btn_icon_light_disabled = 2131165452;
        public static final int common_plus_signin_btn_icon_light_focused = 2131165453;
        public static final int common_plus_signin_btn_icon_light_normal = 2131165454;
        public static final int common_plus_signin_btn_icon_light_pressed = 2131165455;
        public static final int common_plus_signin_btn_text_dark = 2131165456;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131165457;
        public static final int common_plus_signin_btn_text_dark_focused = 2131165458;
        public static final int common_plus_signin_btn_text_dark_normal = 2131165459;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131165460;
        public static final int common_plus_signin_btn_text_light = 2131165461;
        public static final int common_plus_signin_btn_text_light_disabled = 2131165462;
        public static final int common_plus_signin_btn_text_light_focused = 2131165463;
        public static final int common_plus_signin_btn_text_light_normal = 2131165464;
        public static final int common_plus_signin_btn_text_light_pressed = 2131165465;
        /**
         * The two refresh-state ids are consecutive, 2131165466 and 2131165467.
         */
        public static final int dashboard_refresh_criticalstate = 2131165466;
        public static final int dashboard_refresh_goodstate = 2131165467;
        public static final int disable_btn = 2131165468;
        public static final int disable_sec_btn = 2131165469;
        public static final int failed_icon = 2131165470;
        public static final int fonetastic_custom_toast_image = 2131165471;
        public static final int grid_deselect = 2131165475;
        public static final int grid_select = 2131165476;
        public static final int ic_abt_screen_bratavio_logo = 2131165477;
        public static final int ic_action_bar_back_button = 2131165479;
        public static final int ic_add = 2131165480;
        public static final int ic_add_white = 2131165481;
        public static final int ic_alternate_contacts = 2131165482;
        public static final int ic_app_password = 2131165483;
        public static final int ic_appicon = 2131165484;
        public static final int ic_arrow_large_down = 2131165486;
        public static final int ic_arrow_medium_down = 2131165487;
        public static final int ic_arrow_medium_left = 2131165488;
        public static final int ic_arrow_medium_left_black = 2131165489;
        public static final int ic_arrow_medium_right = 2131165490;
        public static final int ic_arrow_medium_up = 2131165491;
        public static final int ic_arrow_small_left = 2131165492;
        public static final int ic_arrow_small_left_disabled = 2131165493;
        public static final int ic_arrow_small_right = 2131165494;
        public static final int ic_arrow_small_right_disabled = 2131165495;
        public static final int ic_back = 2131165496;
        public static final int ic_back_disabled = 2131165497;
        public static final int ic_back_light = 2131165498;
        public static final int ic_call = 2131165507;
        public static final int ic_camera_cancel = 2131165513;
        public static final int ic_camera_done = 2131165514;
        public static final int ic_capture_image = 2131165515;
        public static final int ic_cart_icon = 2131165516;
        public static final int ic_checkbox = 2131165518;
        public static final int ic_checkbox_off = 2131165519;
        public static final int ic_checkbox_on = 2131165520;
        public static final int ic_close = 2131165521;
        public static final int ic_close_grey = 2131165522;
        public static final int ic_close_small = 2131165523;
        public static final int ic_config = 2131165525;
        public static final int ic_config_white = 2131165526;
        public static final int ic_content_copy_white = 2131165529;
        public static final int ic_delete_white = 2131165532;
        public static final int ic_done_white_24dp = 2131165534;
        public static final int ic_feature_settings = 2131165537;
        public static final int ic_fingerprint_error = 2131165538;
        public static final int ic_fortumo_logo = 2131165539;
        public static final int ic_forward_white = 2131165540;
        public static final int ic_fp_40px = 2131165541;
        public static final int ic_google_play_service = 2131165542;
        public static final int ic_help = 2131165543;
        public static final int ic_intruder_lock = 2131165546;
        public static final int ic_launcher = 2131165547;
        public static final int ic_list_item_right_arrow = 2131165548;
        public static final int ic_list_item_right_arrow_black = 2131165549;
        public static final int ic_move_white = 2131165552;
        public static final int ic_notification = 2131165553;
        public static final int ic_optimize_not_selected = 2131165563;
        public static final int ic_optimize_selected = 2131165564;
        public static final int ic_privacy_not_selected = 2131165571;
        public static final int ic_privacy_selected = 2131165572;
        public static final int ic_progress = 2131165573;
        public static final int ic_progress_disabled = 2131165574;
        public static final int ic_refresh = 2131165581;
        public static final int ic_remote_device_administrator = 2131165582;
        public static final int ic_restore_white = 2131165583;
        public static final int ic_secure_not_selected = 2131165610;
        public static final int ic_secure_selected = 2131165611;
        public static final int ic_settings = 2131165612;
        public static final int ic_settings_highlighted = 2131165613;
        public static final int ic_share = 2131165614;
        public static final int ic_share_white = 2131165616;
        public static final int ic_switch = 2131165620;
        public static final int ic_switch_off = 2131165621;
        public static final int ic_switch_on = 2131165622;
        public static final int ic_understandwhy = 2131165626;
        public static final int ic_uninstalled_app = 2131165627;
        public static final int ic_user_details = 2131165629;
        public static final int img_brandname_green = 2131165658;
        public static final int img_splashscreen = 2131165659;
        public static final int img_splashscreen_pro = 2131165660;
        public static final int intruder_rounded_corner_view = 2131165661;
        public static final int list_header_divider = 2131165662;
        public static final int list_item_divider = 2131165663;
        public static final int list_item_selector = 2131165664;
        public static final int menu_header_optimize = 2131165665;
        public static final int menu_header_privacy = 2131165666;
        public static final int menu_header_secure = 2131165667;
        public static final int menu_header_settings = 2131165668;
        public static final int menu_header_text = 2131165669;
        public static final int normal = 2131165670;
        public static final int notification_action_background = 2131165671;
        public static final int notification_bg = 2131165672;
        public static final int notification_bg_low = 2131165673;
        public static final int notification_bg_low_normal = 2131165674;
        public static final int notification_bg_low_pressed = 2131165675;
        public static final int notification_bg_normal = 2131165676;
        public static final int notification_bg_normal_pressed = 2131165677;
        public static final int notification_icon_background = 2131165678;
        public static final int notification_template_icon_bg = 2131165679;
        public static final int notification_template_icon_low_bg = 2131165680;
        public static final int notification_tile_bg = 2131165681;
        public static final int notify_panel_notification_icon_bg = 2131165682;
        public static final int phone_dialog_patch = 2131165687;
        public static final int phone_ic_calendar = 2131165689;
        public static final int phone_ic_correct = 2131165690;
        public static final int phone_ic_search = 2131165694;
        public static final int phone_ic_uninstalled_app = 2131165696;
        public static final int phone_notification_status_icon = 2131165697;
        public static final int phone_progress_indeterminate_circular = 2131165698;
        public static final int phone_progress_indeterminate_circular_48 = 2131165699;
        public static final int phone_rounded_corner_view = 2131165700;
        public static final int premium_bkg = 2131165701;
        public static final int pressed = 2131165702;
        public static final int qhtheme_activated_background_holo_light = 2131165703;
        public static final int qhtheme_btn_check_holo_light = 2131165704;

        /*
     * Drawable resource IDs.
     */
        public static final int ic_contact_black;
        /**
         * This group is all blank finals, assigned in the static block at the end. Declaration
         * order differs from value order: ic_indicator_selected is 2131165545 while
         * ic_indicator_not_selected is 2131165544.
         */
        public static final int ic_indicator_selected;
        public static final int ic_indicator_not_selected;
        public static final int walkthrough_1;
        public static final int walkthrough_2a;
        public static final int walkthrough_2b;
        public static final int walkthrough_3;
        public static final int walkthrough_4;
        public static final int walkthrough_transition_animation;

        public static final int qhtheme_btn_check_off_disabled_focused_holo_light = 2131165705;
        public static final int qhtheme_btn_check_off_disabled_holo_light = 2131165706;
        public static final int qhtheme_btn_check_off_focused_holo_light = 2131165707;
        public static final int qhtheme_btn_check_off_holo_light = 2131165708;
        public static final int qhtheme_btn_check_off_pressed_holo_light = 2131165709;
        public static final int qhtheme_btn_check_on_disabled_focused_holo_light = 2131165710;
        public static final int qhtheme_btn_check_on_disabled_holo_light = 2131165711;
        public static final int qhtheme_btn_check_on_focused_holo_light = 2131165712;
        public static final int qhtheme_btn_check_on_holo_light = 2131165713;
        public static final int qhtheme_btn_check_on_pressed_holo_light = 2131165714;
        public static final int qhtheme_btn_default_disabled_focused_holo_light = 2131165715;
        public static final int qhtheme_btn_default_disabled_holo_light = 2131165716;
        public static final int qhtheme_btn_default_focused_holo_light = 2131165717;
        public static final int qhtheme_btn_default_holo_light = 2131165718;
        public static final int qhtheme_btn_default_material = 2131165719;
        public static final int qhtheme_btn_default_mtrl_shape = 2131165720;
        public static final int qhtheme_btn_default_normal_holo_light = 2131165721;
        public static final int qhtheme_btn_default_pressed_holo_light = 2131165722;
        public static final int qhtheme_btn_radio_holo_light = 2131165723;
        public static final int qhtheme_btn_radio_off_disabled_focused_holo_light = 2131165724;
        public static final int qhtheme_btn_radio_off_disabled_holo_light = 2131165725;
        public static final int qhtheme_btn_radio_off_focused_holo_light = 2131165726;
        public static final int qhtheme_btn_radio_off_holo_light = 2131165727;
        public static final int qhtheme_btn_radio_off_pressed_holo_light = 2131165728;
        public static final int qhtheme_btn_radio_on_disabled_focused_holo_light = 2131165729;
        public static final int qhtheme_btn_radio_on_disabled_holo_light = 2131165730;
        public static final int qhtheme_btn_radio_on_focused_holo_light = 2131165731;
        public static final int qhtheme_btn_radio_on_holo_light = 2131165732;
        public static final int qhtheme_btn_radio_on_pressed_holo_light = 2131165733;
        public static final int qhtheme_edit_text_holo_light = 2131165734;
        public static final int qhtheme_fastscroll_thumb_default_holo = 2131165735;
        public static final int qhtheme_fastscroll_thumb_holo = 2131165736;
        public static final int qhtheme_fastscroll_thumb_pressed_holo = 2131165737;
        public static final int qhtheme_item_background_holo_light = 2131165738;
        public static final int qhtheme_list_activated_holo = 2131165739;
        public static final int qhtheme_list_focused_holo = 2131165740;
        public static final int qhtheme_list_longpressed_holo = 2131165741;
        public static final int qhtheme_list_pressed_holo_light = 2131165742;
        public static final int qhtheme_list_selector_background_transition_holo_light = 2131165743;
        public static final int qhtheme_list_selector_disabled_holo_light = 2131165744;
        public static final int qhtheme_list_selector_holo_light = 2131165745;
        public static final int qhtheme_progress_bg_holo_light = 2131165746;
        public static final int qhtheme_progress_horizontal_holo_light = 2131165747;
        public static final int qhtheme_progress_indeterminate_horizontal_holo_light = 2131165748;
        public static final int qhtheme_progress_primary_holo_light = 2131165749;
        public static final int qhtheme_progress_secondary_holo_light = 2131165750;
        public static final int qhtheme_progressbar_indeterminate_holo1 = 2131165751;
        public static final int qhtheme_progressbar_indeterminate_holo2 = 2131165752;
        public static final int qhtheme_progressbar_indeterminate_holo3 = 2131165753;
        public static final int qhtheme_progressbar_indeterminate_holo4 = 2131165754;
        public static final int qhtheme_progressbar_indeterminate_holo5 = 2131165755;
        public static final int qhtheme_progressbar_indeterminate_holo6 = 2131165756;
        public static final int qhtheme_progressbar_indeterminate_holo7 = 2131165757;
        public static final int qhtheme_progressbar_indeterminate_holo8 = 2131165758;
        public static final int qhtheme_scrubber_control_disabled_holo = 2131165759;
        public static final int qhtheme_scrubber_control_focused_holo = 2131165760;
        public static final int qhtheme_scrubber_control_normal_holo = 2131165761;
        public static final int qhtheme_scrubber_control_pressed_holo = 2131165762;
        public static final int qhtheme_scrubber_control_selector_holo_light = 2131165763;
        public static final int qhtheme_scrubber_primary_holo = 2131165764;
        public static final int qhtheme_scrubber_progress_horizontal_holo_light = 2131165765;
        public static final int qhtheme_scrubber_secondary_holo = 2131165766;
        public static final int qhtheme_scrubber_track_holo_light = 2131165767;
        public static final int qhtheme_spinner_background_holo_light = 2131165768;
        public static final int qhtheme_spinner_default_holo_light = 2131165769;
        public static final int qhtheme_spinner_disabled_holo_light = 2131165770;
        public static final int qhtheme_spinner_focused_holo_light = 2131165771;
        public static final int qhtheme_spinner_pressed_holo_light = 2131165772;
        public static final int qhtheme_text_select_handle_left = 2131165773;
        public static final int qhtheme_text_select_handle_middle = 2131165774;
        public static final int qhtheme_text_select_handle_right = 2131165775;
        public static final int qhtheme_textfield_activated_holo_light = 2131165776;
        public static final int qhtheme_textfield_default_holo_light = 2131165777;
        public static final int qhtheme_textfield_disabled_focused_holo_light = 2131165778;
        public static final int qhtheme_textfield_disabled_holo_light = 2131165779;
        public static final int qhtheme_textfield_focused_holo_light = 2131165780;

        /**
         * rounded_button is 2131165782, and no member here uses 2131165781, just after
         * qhtheme_textfield_focused_holo_light. seperator_with_shadow, at 2131165787, is declared
         * out of place below.
         */
        public static final int rounded_button = 2131165782;
        public static final int rounded_rectangle = 2131165783;
        public static final int sec_btn_selector = 2131165785;
        public static final int selectable_item_background_material = 2131165786;
        /**
         * Six feature families times three states take eighteen consecutive ids, 2131165788 to
         * 2131165805. Within each family they are ordered good, low, ok.
         */
        public static final int subcard_pattern_battery_good_state = 2131165788;
        public static final int subcard_pattern_battery_low_state = 2131165789;
        public static final int subcard_pattern_battery_ok_state = 2131165790;
        public static final int subcard_pattern_data_good_state = 2131165791;
        public static final int subcard_pattern_data_low_state = 2131165792;
        public static final int subcard_pattern_data_ok_state = 2131165793;
        public static final int subcard_pattern_optimize_good_state = 2131165794;
        public static final int subcard_pattern_optimize_low_state = 2131165795;
        public static final int subcard_pattern_optimize_ok_state = 2131165796;
        public static final int subcard_pattern_privacy_good_state = 2131165797;
        public static final int subcard_pattern_privacy_low_state = 2131165798;
        public static final int subcard_pattern_privacy_ok_state = 2131165799;
        public static final int subcard_pattern_security_good_state = 2131165800;
        public static final int subcard_pattern_security_low_state = 2131165801;
        public static final int subcard_pattern_security_ok_state = 2131165802;
        public static final int subcard_pattern_storage_good_state = 2131165803;
        public static final int subcard_pattern_storage_low_state = 2131165804;
        public static final int subcard_pattern_storage_ok_state = 2131165805;
        public static final int success_icon = 2131165806;
        public static final int walkthrough_mobile_device = 2131165812;
        public static final int walkthrough_pattern_background = 2131165813;
        /**
         * Its value, 2131165787, falls between selectable_item_background_material at 2131165786
         * and subcard_pattern_battery_good_state at 2131165788, even though it is declared last.
         */
        public static final int seperator_with_shadow = 2131165787;

        static {
            // This block assigns the nine DrawableIds blank finals. The walkthrough ids 2131165807
            // to 2131165811 come just before walkthrough_mobile_device at 2131165812.
            ic_contact_black = 2131165527;
            ic_indicator_not_selected = 2131165544;
            ic_indicator_selected = 2131165545;
            walkthrough_1 = 2131165807;
            walkthrough_2a = 2131165808;
            walkthrough_2b = 2131165809;
            walkthrough_3 = 2131165810;
            walkthrough_4 = 2131165811;
            walkthrough_transition_animation = 2131165814;
        }
    }


    /**
     * Dimension resource IDs.
     */
    public static final class DimenResources {

        /**
         * Seventy-two abc_ dimension ids run consecutively from 2131099648 to 2131099719, one per
         * line.
         */
        public static final int abc_action_bar_content_inset_material = 2131099648;
        public static final int abc_action_bar_content_inset_with_nav = 2131099649;
        public static final int abc_action_bar_default_height_material = 2131099650;
        public static final int abc_action_bar_default_padding_end_material = 2131099651;
        public static final int abc_action_bar_default_padding_start_material = 2131099652;
        public static final int abc_action_bar_elevation_material = 2131099653;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131099654;
        public static final int abc_action_bar_overflow_padding_end_material = 2131099655;
        public static final int abc_action_bar_overflow_padding_start_material = 2131099656;
        public static final int abc_action_bar_progress_bar_size = 2131099657;
        public static final int abc_action_bar_stacked_max_height = 2131099658;
        public static final int abc_action_bar_stacked_tab_max_width = 2131099659;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099660;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131099661;
        public static final int abc_action_button_min_height_material = 2131099662;
        public static final int abc_action_button_min_width_material = 2131099663;
        public static final int abc_action_button_min_width_overflow_material = 2131099664;
        public static final int abc_alert_dialog_button_bar_height = 2131099665;
        public static final int abc_button_inset_horizontal_material = 2131099666;
        public static final int abc_button_inset_vertical_material = 2131099667;
        public static final int abc_button_padding_horizontal_material = 2131099668;
        public static final int abc_button_padding_vertical_material = 2131099669;
        public static final int abc_cascading_menus_min_smallest_width = 2131099670;
        public static final int abc_config_prefDialogWidth = 2131099671;
        public static final int abc_control_corner_material = 2131099672;
        public static final int abc_control_inset_material = 2131099673;
        public static final int abc_control_padding_material = 2131099674;
        public static final int abc_dialog_fixed_height_major = 2131099675;
        public static final int abc_dialog_fixed_height_minor = 2131099676;
        public static final int abc_dialog_fixed_width_major = 2131099677;
        public static final int abc_dialog_fixed_width_minor = 2131099678;
        public static final int abc_dialog_list_padding_vertical_material = 2131099679;
        public static final int abc_dialog_min_width_major = 2131099680;
        public static final int abc_dialog_min_width_minor = 2131099681;
        public static final int abc_dialog_padding_material = 2131099682;
        public static final int abc_dialog_padding_top_material = 2131099683;
        public static final int abc_disabled_alpha_material_dark = 2131099684;
        public static final int abc_disabled_alpha_material_light = 2131099685;
        public static final int abc_dropdownitem_icon_width = 2131099686;
        public static final int abc_dropdownitem_text_padding_left = 2131099687;
        public static final int abc_dropdownitem_text_padding_right = 2131099688;
        public static final int abc_edit_text_inset_bottom_material = 2131099689;
        public static final int abc_edit_text_inset_horizontal_material = 2131099690;
        public static final int abc_edit_text_inset_top_material = 2131099691;
        public static final int abc_floating_window_z = 2131099692;
        public static final int abc_list_item_padding_horizontal_material = 2131099693;
        public static final int abc_panel_menu_list_width = 2131099694;
        public static final int abc_progress_bar_height_material = 2131099695;
        public static final int abc_search_view_preferred_height = 2131099696;
        public static final int abc_search_view_preferred_width = 2131099697;
        public static final int abc_seekbar_track_background_height_material = 2131099698;
        public static final int abc_seekbar_track_progress_height_material = 2131099699;
        public static final int abc_select_dialog_padding_start_material = 2131099700;
        public static final int abc_switch_padding = 2131099701;
        public static final int abc_text_size_body_1_material = 2131099702;
        public static final int abc_text_size_body_2_material = 2131099703;
        public static final int abc_text_size_button_material = 2131099704;
        public static final int abc_text_size_caption_material = 2131099705;
        public static final int abc_text_size_display_1_material = 2131099706;
        public static final int abc_text_size_display_2_material = 2131099707;
        public static final int abc_text_size_display_3_material = 2131099708;
        public static final int abc_text_size_display_4_material = 2131099709;
        public static final int abc_text_size_headline_material = 2131099710;
        public static final int abc_text_size_large_material = 2131099711;
        public static final int abc_text_size_medium_material = 2131099712;
        public static final int abc_text_size_menu_header_material = 2131099713;
        public static final int abc_text_size_menu_material = 2131099714;
        public static final int abc_text_size_small_material = 2131099715;
        public static final int abc_text_size_subhead_material = 2131099716;
        public static final int abc_text_size_subtitle_material_toolbar = 2131099717;
        public static final int abc_text_size_title_material = 2131099718;
        public static final int abc_text_size_title_material_toolbar = 2131099719;
        public static final int disabled_alpha_material_dark = 2131099776;
        public static final int disabled_alpha_material_light = 2131099777;
        public static final int highlight_alpha_material_colored = 2131099787;
        public static final int highlight_alpha_material_dark = 2131099788;
        public static final int highlight_alpha_material_light = 2131099789;
        public static final int hint_alpha_material_dark = 2131099790;
        public static final int hint_alpha_material_light = 2131099791;
        public static final int hint_pressed_alpha_material_dark = 2131099792;
        public static final int hint_pressed_alpha_material_light = 2131099793;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099800;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099801;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099802;

        // Qh features global related Resources
        public static final int internal_margins = 2131099794;
        /**
         * These are ids, not sizes. The height ids are 2131099784 to 2131099786 and the width ids
         * 2131099910 to 2131099912, and the measures themselves come from a lookup.
         */
        public static final int width_icon =  2131099912;
        public static final int width_btn =  2131099911;
        public static final int height_icon =  2131099785;
        public static final int height_btn =  2131099784;
        public static final int height_title =  2131099786;
        public static final int width_back =  2131099910;
        public static final int margin_activity_component_horizontal = 2131099814;
        public static final int margin_dialog_window_horizontal = 2131099843;

        public static final int margin_dialog_component_horizontal = 2131099831;
        public static final int margin_dialog_component_vertical = 2131099836;
        public static final int margin_dialog_component_to_component_horizontal = 2131099832;
        public static final int margin_dialog_component_to_component_vertical = 2131099833;
        public static final int margin_dialog_text_horizontal = 2131099839;
        public static final int margin_dialog_text_vertical = 2131099842;
        public static final int margin_dialog_text_to_text_horizontal = 2131099840;
        public static final int margin_dialog_text_to_text_vertical = 2131099841;
        public static final int margin_dialog_component_to_text_horizontal = 2131099834;
        public static final int margin_dialog_component_to_text_vertical = 2131099835;
        public static final int margin_dialog_list_horizontal = 2131099837;
        public static final int margin_dialog_list_vertical = 2131099838;

        public static final int margin_control = 2131099830;
        /**
         * The dimen_ ids are numbered by the text of their names, not by the number within them.
         * dimen_117dp (2131099748) sits between dimen_10dp (2131099747) and dimen_11dp
         * (2131099749), and dimen_5dp (2131099770) comes after dimen_48dp.
         */
        public static final int dimen_85dp =  2131099772;
        public static final int dimen_240dp = 2131099759;
        public static final int dimen_21dp = 2131099757;
        public static final int dimen_232dp = 2131099758;
        public static final int dimen_45dp = 2131099768;
        public static final int dimen_17dp = 2131099752;
        public static final int dimen_18dp = 2131099753;
        public static final int dimen_26dp = 2131099762;
        public static final int dimen_10dp = 2131099747;
        public static final int dimen_200dp = 2131099755;
        public static final int dimen_5dp = 2131099770;
        public static final int dimen_8dp = 2131099774;
        public static final int dimen_11dp = 2131099749;
        public static final int dimen_13dp = 2131099750;
        public static final int dimen_32dp = 2131099764;
        public static final int dimen_64dp = 2131099771;
        public static final int dimen_34dp = 2131099765;
        public static final int dimen_42dp = 2131099767;
        public static final int dimen_24dp = 2131099760;
        public static final int dimen_48dp = 2131099769;
        public static final int dimen_117dp = 2131099748;
        /**
         * The two dialog margin ids are 2131099745 and 2131099746. They are unrelated to the
         * margin_dialog_ group above, which lives in 2131099831 to 2131099843.
         */
        public static final int dialog_horizontal_margin = 2131099745;
        public static final int dialog_vertical_margin = 2131099746;
        public static final int about_product_button_end_margin =  2131099720;
        public static final int title_text_size =  2131099897;
        public static final int card_button_height =  2131099732;
        public static final int card_ad_side_margin =  2131099730;
        public static final int card_ad_top_margin =  2131099731;
        public static final int card_margin_right =  2131099736;

        public static final int empty_list_text_size = 2131099778;
        public static final int notification_action_icon_size = 2131099850;
        public static final int notification_action_text_size = 2131099851;
        public static final int notification_big_circle_margin = 2131099852;
        public static final int notification_content_margin_start = 2131099853;
        public static final int notification_large_icon_height = 2131099854;
        public static final int notification_large_icon_width = 2131099855;
        public static final int notification_main_column_padding_top = 2131099856;
        public static final int notification_media_narrow_margin = 2131099857;
        public static final int notification_right_icon_size = 2131099858;
        public static final int notification_right_side_padding_top = 2131099859;
        public static final int notification_small_icon_background_padding = 2131099860;
        public static final int notification_small_icon_size_as_large = 2131099861;
        public static final int notification_subtext_size = 2131099862;
        public static final int notification_top_pad = 2131099863;
        public static final int notification_top_pad_large_text = 2131099864;


        public static final int list_item_horizontal_padding = 2131099808;
        public static final int list_item_vertical_padding = 2131099813;
        public static final int list_item_text_margin = 2131099811;
        public static final int list_item_button_size = 2131099804;
        public static final int list_item_image_size = 2131099809;
        public static final int list_item_divider_height = 2131099806;
        public static final int list_header_divider_height = 2131099803;
        public static final int list_item_component_margins = 2131099805;

        //Size
        public static final int list_item_single_text_height = 2131099810;
        /**
         * The list item size ids sit in one consecutive block, 2131099803 to 2131099813, together
         * with the padding and margin ids declared above them.
         */
        public static final int list_item_double_text_height = 2131099807;
        public static final int list_item_triple_text_height = 2131099812;
        public static final int spinner_height = 2131099894;
        public static final int fp_icon_height = 2131099779;

        //Margin
        public static final int margin_activity_component_to_component_horizontal = 2131099815;
        /**
         * The margin_activity_ ids form an unbroken run from 2131099814 to 2131099829.
         * margin_control (2131099830) and the margin_dialog_ group (2131099831 to 2131099843)
         * continue it, so numbering here is spread over three separate places in this class.
         */
        public static final int margin_activity_component_to_component_vertical = 2131099816;
        public static final int margin_activity_component_to_text_horizontal = 2131099819;
        public static final int margin_activity_component_to_text_vertical = 2131099820;
        public static final int margin_activity_component_to_list_horizontal = 2131099817;
        public static final int margin_activity_component_to_list_vertical = 2131099818;
        public static final int margin_activity_component_vertical = 2131099821;
        public static final int margin_activity_text_horizontal = 2131099826;
        public static final int margin_activity_text_vertical = 2131099829;
        public static final int margin_activity_text_to_text_horizontal = 2131099827;
        public static final int margin_activity_text_to_text_vertical = 2131099828;
        public static final int margin_activity_list_horizontal = 2131099822;
        public static final int margin_activity_list_to_text_horizontal = 2131099823;
        public static final int margin_activity_list_to_text_vertical = 2131099824;
        public static final int margin_activity_list_vertical = 2131099825;

        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
        public static final int top_padding_90 = 2131099905;

        public static final int ad_dialog_side_margin = 2131099725;
        public static final int card_header_margin_top = 2131099734;
        public static final int card_left_margin = 2131099735;
        public static final int card_corner_radius = 2131099733;
        public static final int card_padding = 2131099738;
        public static final int card_margin_top = 2131099737;
        public static final int status_card_margin_top = 2131099896;
        public static final int status_card_margin_bottom = 2131099895;
        public static final int no_content_bottom = 2131099848;
        public static final int no_content_top = 2131099849;
        public static final int ad_side_margin = 2131099726;
        /**
         * The height id is declared second but has the lower value, 2131099743 against 2131099744
         * for the width.
         */
        public static final int dashboard_icon_width  = 2131099744;
        public static final int dashboard_icon_height  = 2131099743;
        public static final int cardview_compat_inset_shadow = 2131099739;
        public static final int cardview_default_elevation = 2131099740;
        public static final int cardview_default_radius = 2131099741;

        public static final int activity_gutter_width = 2131099722;
        public static final int activity_column_width = 2131099721;
        public static final int phone_padding_1 = 2131099868;
        public static final int branding_header_height = 2131099729;
        public static final int menu_card_state_text = 2131099845;
        public static final int menu_card_side_margin = 2131099844;
        public static final int padding_20 = 2131099865;
        public static final int padding_50 = 2131099866;
        public static final int padding_checkbox = 2131099867;

        public static final int intruder_image_border_thickness = 2131099795;
        public static final int intruder_image_rounded_edge = 2131099797;
        public static final int phone_padding_120 = 2131099869;
        public static final int top_margin_for_textview_title = 2131099903;
        public static final int top_margin_for_textview = 2131099902;
        public static final int top_padding_30 = 2131099904;

        public static final int toast_corner_radius = 2131099898;
        public static final int toast_internal_padding = 2131099899;
        public static final int toast_outer_padding = 2131099900;
        public static final int toast_text_size = 2131099901;
        public static final int copyright_section_padding = 2131099742;
        /**
         * The only blank final in this holder. The static block sets it to 2131099907, between
         * walkthrough_page_indicator_bottom_margin at 2131099906 and
         * walkthrough_second_frame_width at 2131099908.
         */
        public static final int walkthrough_page_indicator_tolerance;
        public static final int walkthrough_second_frame_width = 2131099908;
        public static final int walkthrough_title_top_margin = 2131099909;
        public static final int walkthrough_page_indicator_bottom_margin = 2131099906;

        static {
            // Assigned once when DimenResources is first initialized. Reading any inline dimension
            // from another class does not trigger this, because those values are compiled into the
            // caller.
            walkthrough_page_indicator_tolerance = 2131099907;
        }
    }

    /**
     * Color ids from 2131034112, one member per line with blank lines between. Three members are
     * blank finals assigned in the static block at the end.
     */
    public static final class ColorResources {
        public static final int abc_background_cache_hint_selector_material_dark = 2131034112;

        public static final int abc_background_cache_hint_selector_material_light = 2131034113;

        public static final int abc_btn_colored_borderless_text_material = 2131034114;

        public static final int abc_color_highlight_material = 2131034115;

        public static final int abc_hint_foreground_material_dark = 2131034116;

        public static final int abc_hint_foreground_material_light = 2131034117;

        public static final int abc_input_method_navigation_guard = 2131034118;

        public static final int abc_primary_text_disable_only_material_dark = 2131034119;

        public static final int abc_primary_text_disable_only_material_light = 2131034120;

        public static final int abc_primary_text_material_dark = 2131034121;

        public static final int abc_primary_text_material_light = 2131034122;

        public static final int abc_search_url_text = 2131034123;

        public static final int abc_search_url_text_normal = 2131034124;

        public static final int abc_search_url_text_pressed = 2131034125;

        public static final int abc_search_url_text_selected = 2131034126;

        public static final int abc_secondary_text_material_dark = 2131034127;

        public static final int abc_secondary_text_material_light = 2131034128;

        public static final int abc_tint_btn_checkable = 2131034129;

        public static final int abc_tint_default = 2131034130;

        public static final int abc_tint_edittext = 2131034131;

        public static final int abc_tint_seek_thumb = 2131034132;

        public static final int abc_tint_spinner = 2131034133;

        public static final int abc_tint_switch_thumb = 2131034134;

        public static final int abc_tint_switch_track = 2131034135;

        public static final int about_screen_separator_grey = 2131034136;

        public static final int accent_material_dark = 2131034137;

        public static final int accent_material_light = 2131034138;

        public static final int activity_background_color = 2131034139;

        public static final int activity_title_background_pressed = 2131034140;

        public static final int activity_title_text_color = 2131034141;

        public static final int add_contact_btn_separator_grey = 2131034142;

        public static final int background_floating_material_dark = 2131034143;

        public static final int background_floating_material_light = 2131034144;

        public static final int background_material_dark = 2131034145;

        public static final int background_material_light = 2131034146;

        public static final int background_white = 2131034147;

        public static final int black = 2131034148;

        public static final int black_header1 = 2131034149;

        public static final int black_header2 = 2131034150;

        /**
         * Assigned 2131034151 in the static block, between black_header2 at 2131034150 and
         * black_input_text at 2131034152.
         */
        public static final int black_input_label;

        public static final int black_input_text = 2131034152;

        public static final int bright_foreground_disabled_material_dark = 2131034153;

        public static final int bright_foreground_disabled_material_light = 2131034154;

        public static final int bright_foreground_inverse_material_dark = 2131034155;

        public static final int bright_foreground_inverse_material_light = 2131034156;

        public static final int bright_foreground_material_dark = 2131034157;

        public static final int bright_foreground_material_light = 2131034158;

        public static final int button_material_dark = 2131034159;

        public static final int button_material_light = 2131034160;

        public static final int button_separator_color = 2131034161;

        public static final int card_disable_action_button_color = 2131034162;

        public static final int card_promotional = 2131034163;

        public static final int card_state_critical = 2131034164;

        public static final int card_state_good = 2131034165;

        public static final int card_state_low = 2131034166;

        public static final int card_state_ok = 2131034167;

        public static final int cardview_dark_background = 2131034168;

        public static final int cardview_light_background = 2131034169;

        public static final int cardview_shadow_end_color = 2131034170;

        public static final int cardview_shadow_start_color = 2131034171;

        /**
         * After cardview_shadow_start_color at 2131034171 the numbering resumes at 2131034188. No
         * member here uses the sixteen values in between.
         */
        public static final int color_black = 2131034188;

        public static final int color_pressed = 2131034189;

        public static final int color_secondary_selector = 2131034190;

        public static final int color_selected = 2131034191;

        public static final int color_selected_pressed = 2131034192;

        public static final int color_selector = 2131034193;

        public static final int color_white = 2131034194;

        public static final int common_google_signin_btn_text_dark = 2131034195;

        public static final int common_google_signin_btn_text_dark_default = 2131034196;

        public static final int common_google_signin_btn_text_dark_disabled = 2131034197;

        public static final int common_google_signin_btn_text_dark_focused = 2131034198;

        public static final int common_google_signin_btn_text_dark_pressed = 2131034199;

        public static final int common_google_signin_btn_text_light = 2131034200;

        public static final int common_google_signin_btn_text_light_default = 2131034201;

        public static final int common_google_signin_btn_text_light_disabled = 2131034202;

        public static final int common_google_signin_btn_text_light_focused = 2131034203;

        public static final int common_google_signin_btn_text_light_pressed = 2131034204;

        public static final int common_plus_signin_btn_text_dark = 2131034205;

        public static final int common_plus_signin_btn_text_dark_default = 2131034206;

        public static final int common_plus_signin_btn_text_dark_disabled = 2131034207;

        public static final int common_plus_signin_btn_text_dark_focused = 2131034208;

        public static final int common_plus_signin_btn_text_dark_pressed = 2131034209;

        public static final int common_plus_signin_btn_text_light = 2131034210;

        public static final int common_plus_signin_btn_text_light_default = 2131034211;

        public static final int common_plus_signin_btn_text_light_disabled = 2131034212;

        public static final int common_plus_signin_btn_text_light_focused = 2131034213;

        public static final int common_plus_signin_btn_text_light_pressed = 2131034214;

        public static final int control_activated = 2131034215;

        public static final int control_normal = 2131034216;

        public static final int dark_grey = 2131034217;

        public static final int dashboard_background = 2131034218;

        public static final int dialog_button_pressed = 2131034219;

        public static final int dialog_title_text_color = 2131034220;

        public static final int dim_foreground_disabled_material_dark = 2131034221;

        public static final int dim_foreground_disabled_material_light = 2131034222;

        public static final int dim_foreground_material_dark = 2131034223;

        public static final int dim_foreground_material_light = 2131034224;

        public static final int foreground_material_dark = 2131034225;

        public static final int foreground_material_light = 2131034226;

        public static final int green_about = 2131034236;

        public static final int grey = 2131034237;

        public static final int highlighted_text_material_dark = 2131034238;

        public static final int highlighted_text_material_light = 2131034239;

        public static final int hint_color = 2131034240;

        public static final int image_selected = 2131034241;

        public static final int intruder_image_background_color = 2131034242;

        public static final int intruder_image_border_color = 2131034243;

        public static final int light_sky_blue = 2131034244;

        /**
         * Assigned 2131034245 in the static block, between light_sky_blue at 2131034244 and
         * list_background_color at 2131034246.
         */
        public static final int link;

        public static final int list_background_color = 2131034246;

        public static final int list_item_divider_color = 2131034247;

        public static final int list_item_text1 = 2131034248;

        public static final int list_item_text2 = 2131034249;

        public static final int material_blue_grey_800 = 2131034250;

        public static final int material_blue_grey_900 = 2131034251;

        public static final int material_blue_grey_950 = 2131034252;

        public static final int material_deep_teal_200 = 2131034253;

        public static final int material_deep_teal_500 = 2131034254;

        public static final int material_grey_100 = 2131034255;

        public static final int material_grey_300 = 2131034256;

        public static final int material_grey_50 = 2131034257;

        public static final int material_grey_600 = 2131034258;

        public static final int material_grey_800 = 2131034259;

        public static final int material_grey_850 = 2131034260;

        public static final int material_grey_900 = 2131034261;

        public static final int menu_item_header_color = 2131034262;

        public static final int notification_action_color_filter = 2131034263;

        public static final int notification_icon_bg_color = 2131034264;

        public static final int notification_material_background_media_default_color = 2131034265;

        public static final int orange = 2131034267;

        public static final int phone_dashboard_grey = 2131034268;

        public static final int phone_translucent_background = 2131034269;

        public static final int primary_color = 2131034270;

        public static final int primary_dark_color = 2131034271;

        public static final int primary_dark_material_dark = 2131034272;

        public static final int primary_dark_material_light = 2131034273;

        public static final int primary_material_dark = 2131034274;

        public static final int primary_material_light = 2131034275;

        public static final int primary_text_default_material_dark = 2131034276;

        public static final int primary_text_default_material_light = 2131034277;

        public static final int primary_text_disabled_material_dark = 2131034278;

        public static final int primary_text_disabled_material_light = 2131034279;

        public static final int qhtheme_color = 2131034280;

        public static final int red = 2131034281;

        public static final int reg_green = 2131034282;

        public static final int reg_header = 2131034283;

        public static final int ripple_material_dark = 2131034284;

        public static final int ripple_material_light = 2131034285;

        public static final int secondary_text_default_material_dark = 2131034286;

        public static final int secondary_text_default_material_light = 2131034287;

        public static final int secondary_text_disabled_material_dark = 2131034288;

        public static final int secondary_text_disabled_material_light = 2131034289;

        public static final int selectable_item_background_color_material = 2131034290;

        /**
         * These color ids, 2131034291 to 2131034294 for good, low, neutral and ok, differ from the
         * same-named members in StringResources. card_state_ uses yet another set, 2131034164 to
         * 2131034167.
         */
        public static final int state_good = 2131034291;

        public static final int state_low = 2131034292;

        public static final int state_neutral = 2131034293;

        public static final int state_ok = 2131034294;

        public static final int success_color = 2131034295;

        public static final int switch_thumb_disabled_material_dark = 2131034296;

        public static final int switch_thumb_disabled_material_light = 2131034297;

        public static final int switch_thumb_material_dark = 2131034298;

        public static final int switch_thumb_material_light = 2131034299;

        public static final int switch_thumb_normal_material_dark = 2131034300;

        public static final int switch_thumb_normal_material_light = 2131034301;

        public static final int temp1 = 2131034302;

        public static final int temp2 = 2131034303;

        public static final int text_color_blue_button = 2131034304;

        public static final int text_color_dialog_button = 2131034305;

        public static final int text_color_primary = 2131034306;

        public static final int text_color_secondary = 2131034307;

        /**
         * Assigned 2131034308 in the static block, between text_color_secondary and text_pro.
         */
        public static final int text_color_warning;

        public static final int text_pro = 2131034309;

        public static final int toast_background_color = 2131034310;

        public static final int toast_white_color = 2131034311;

        public static final int transparent = 2131034312;

        public static final int walkthrough_button_dark_green = 2131034314;

        public static final int walkthrough_button_green = 2131034315;

        public static final int walkthrough_text_color = 2131034316;

        public static final int walkthrough_title_color = 2131034317;

        public static final int warning_color = 2131034318;

        public static final int white = 2131034319;

        public static final int white_color = 2131034320;

        static {
            // This block assigns the three ColorResources blank finals. Each value fits its
            // alphabetical place among the inline ids.
            black_input_label = 2131034151;
            link = 2131034245;
            text_color_warning = 2131034308;
        }
    }


    /**
     * Despite the name, this holder's values start at 2130837519, below any DrawableIds value
     * (those start at 2131165184). The two holders are separate series and must not be mixed.
     */
    public static final class DrawableResources {
        /**
         * The fortumo_ and google_play_ entries form matching groups of six: backup, premium and
         * renewal, each with a product id list and a subscription info list. fortumo_ takes
         * 2130837519 to 2130837524 and google_play_ takes 2130837525 to 2130837530.
         */
        public static final int fortumo_backup_product_id_list = 2130837519;

        public static final int fortumo_backup_subscription_info_list = 2130837520;

        public static final int fortumo_premium_product_id_list = 2130837521;

        public static final int fortumo_premium_subscription_info_list = 2130837522;

        public static final int fortumo_renewal_product_id_list = 2130837523;

        public static final int fortumo_renewal_subscription_info_list = 2130837524;

        public static final int google_play_backup_product_id_list = 2130837525;

        public static final int google_play_backup_subscription_info_list = 2130837526;

        public static final int google_play_premium_product_id_list = 2130837527;

        public static final int google_play_premium_subscription_info_list = 2130837528;

        public static final int google_play_renewal_product_id_list = 2130837529;

        public static final int google_play_renewal_subscription_info_list = 2130837530;

        /**
         * Assigned 2130837532 in the static block. The city entries start right after it at
         * 2130837533.
         */
        public static final int ins_state_list;

        public static final int insurance_city_andaman = 2130837533;

        public static final int insurance_city_andhra = 2130837534;

        public static final int insurance_city_arunachal = 2130837535;

        public static final int insurance_city_assam = 2130837536;

        public static final int insurance_city_bihar = 2130837537;

        public static final int insurance_city_chandigarh = 2130837538;

        public static final int insurance_city_chhattisgarh = 2130837539;

        public static final int insurance_city_dadra = 2130837540;

        public static final int insurance_city_daman = 2130837541;

        public static final int insurance_city_delhi = 2130837542;

        public static final int insurance_city_goa = 2130837543;

        public static final int insurance_city_gujrat = 2130837544;

        public static final int insurance_city_haryana = 2130837545;

        public static final int insurance_city_himachal = 2130837546;

        public static final int insurance_city_jammu = 2130837547;

        public static final int insurance_city_jharkhand = 2130837548;

        public static final int insurance_city_karnataka = 2130837549;

        public static final int insurance_city_kerala = 2130837550;

        public static final int insurance_city_lakshadweep = 2130837551;

        /**
         * Assigned 2130837552 in the static block. Its name sorts between lakshadweep (2130837551)
         * and madhyapradesh (2130837553), and its value falls there too.
         */
        public static final int insurance_city_list;

        public static final int insurance_city_madhyapradesh = 2130837553;

        public static final int insurance_city_maharashtra = 2130837554;

        public static final int insurance_city_manipur = 2130837555;

        public static final int insurance_city_meghalaya = 2130837556;

        public static final int insurance_city_mizoram = 2130837557;

        public static final int insurance_city_nagaland = 2130837558;

        public static final int insurance_city_odisha = 2130837559;

        public static final int insurance_city_puducherry = 2130837560;

        public static final int insurance_city_punjab = 2130837561;

        public static final int insurance_city_rajasthan = 2130837562;

        public static final int insurance_city_sikkim = 2130837563;

        public static final int insurance_city_tamilnadu = 2130837564;

        public static final int insurance_city_telangana = 2130837565;

        public static final int insurance_city_tripura = 2130837566;

        public static final int insurance_city_uttarakhand = 2130837567;

        public static final int insurance_city_uttarpradesh = 2130837568;

        public static final int insurance_city_westbengal = 2130837569;

        public static final int phone_array_device_type = 2130837585;

        public static final int phone_array_scan_schedule_days_of_week = 2130837587;

        public static final int phone_array_scan_schedule_days_of_week_full = 2130837588;

        public static final int phone_sms_support_countries_array = 2130837590;

        /**
         * The four premium_ status entries are consecutive, 2130837591 to 2130837594. The
         * service_group_ entries follow at 2130837596 to 2130837601.
         */
        public static final int premium_expired = 2130837591;

        public static final int premium_not_purchased = 2130837592;

        public static final int premium_pirated = 2130837593;

        public static final int premium_purchased = 2130837594;

        public static final int service_group_antitheft = 2130837596;

        public static final int service_group_dnd = 2130837597;

        public static final int service_group_optimize = 2130837598;

        public static final int service_group_personal_security = 2130837599;

        public static final int service_group_scan = 2130837600;

        public static final int service_group_secure_data = 2130837601;

        /**
         * Assigned 2130837604 in the static block, just before states_shortcode at 2130837605.
         */
        public static final int sms_status_messages;

        public static final int states_shortcode = 2130837605;

        public static final int status_content_strings_freedom = 2130837606;

        public static final int status_content_strings_lifetime = 2130837607;

        static {
            // This block assigns the three DrawableResources blank finals once, on this holder's
            // first initialization, independently of every other holder's block.
            ins_state_list = 2130837532;
            insurance_city_list = 2130837552;
            sms_status_messages = 2130837604;
        }
    }
}
