/*
 * Groups fixed int values under three nested holder classes, StringRes, LayoutRes and IdRes, and
 * holds nothing else: there are no methods and no mutable state, and every field is public, static
 * and final. Most fields have a literal initializer and are compile-time constants. The rest are
 * blank finals that each nested class assigns in its own static block when that class is first
 * initialized. Within each nested class the values rise strictly in declaration order, which is
 * the character-code order of the names, so no value repeats inside a class. The three classes use
 * disjoint numeric ranges, so no number appears twice anywhere here.
 */
package com.bratavio.platform.cleancache;

/**
 * Serves only as a namespace for the three nested classes and declares no fields or methods of its
 * own, so loading CleanCacheRes by itself initializes nothing beneath it. Each nested class is a
 * separate class to the JVM and is initialized on its own, the first time one of its non-constant
 * fields is read. Reading StringRes.storage_left, for example, runs the StringRes static block but
 * not the LayoutRes or IdRes static block.
 */
public final class CleanCacheRes {

    /**
     * The largest group, with values from 2131689472 up to 2131692560. Twenty of its fields are
     * blank finals that the static block at the end of the class fills in; all the others are
     * literal constants. Because the values climb with the names, a value's rough position can be
     * read from its name. Upper-case names take the lowest numbers, 2131689472 to 2131689514, and
     * lower-case names follow from 2131689555 on.
     */
    public static final class StringRes {

        /**
         * The upper-case names begin with an unbroken run of 24 values, 2131689472 to 2131689495,
         * each one higher than the one before. That is why ANTITHEFT_SETTINGS_FILENAME2 is
         * 2131689475, directly after ANTITHEFT_SETTINGS_FILENAME at 2131689474: a name sorts ahead
         * of the same name with a digit suffix.
         */
        public static final int ACTIVITY_LOG_SETTINGS_FILENAME = 2131689472;

        public static final int ANTISPAM_SETTINGS_FILENAME = 2131689473;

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
         * The three STATUS_ names sort as STATUS_UPDATE_FAILED, STATUS_UPDATE_SUCCESSFULL and then
         * STATUS_UP_TO_DATE, because 'D' has a lower character code than '_'. Their values
         * 2131689493, 2131689494 and 2131689495 follow that order, not the shorter-word-first
         * order a reader might expect.
         */
        public static final int STATUS_UPDATE_FAILED = 2131689493;

        public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;

        public static final int STATUS_UP_TO_DATE = 2131689495;

        /**
         * The run breaks here. STR_UPDATE_FAILED is 2131689505, ten above STATUS_UP_TO_DATE at
         * 2131689495, so no field in this class holds any of the nine numbers 2131689496 to
         * 2131689504. From here to WHITELIST_SETTINGS_FILENAME at 2131689514 the values are
         * consecutive again, and the three STR_ names keep the same relative order as the three
         * STATUS_ names above.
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
         * Lower-case names start here at 2131689555, 41 above WHITELIST_SETTINGS_FILENAME. The
         * abc_ fields run without a gap from 2131689555 to 2131689585, 31 values in all, including
         * the twelve abc_font_family_ entries at 2131689565 to 2131689576.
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

        /**
         * accept is 2131689587, two above abc_toolbar_collapse_description at 2131689585. The
         * blank final after it gets 2131689590 in the static block, which still falls between
         * accept and ad_dashboard_card at 2131689593. A field can therefore be given its value in
         * either place without breaking the ascending order.
         */
        public static final int accept = 2131689587;

        /**
         * A blank final. It must be assigned exactly once in the static block below, or the class
         * fails to compile, and until that block has run it reads as 0. Its number, 2131689590,
         * appears only further down, so anyone looking up a value near this name must also check
         * the static block.
         */
        public static final int activity_title_clean;

        public static final int ad_dashboard_card = 2131689593;

        public static final int ad_submenu_list_bottom = 2131689600;

        public static final int ad_submenu_list_top = 2131689601;

        public static final int analytics_dashboard_status_card = 2131689746;

        public static final int app_invite_base_img_link = 2131689904;

        public static final int app_invite_host = 2131689905;

        public static final int app_invite_scheme = 2131689906;

        public static final int app_name = 2131689907;

        public static final int app_name_sub_title = 2131689908;

        public static final int appsflyer_dev_key = 2131689913;

        /**
         * This pair gets 2131689981 and 2131689982 from the static block. They fall between the
         * literal just above at 2131689913 and base_deep_link at 2131689983, which comes directly
         * after the second of the pair.
         */
        public static final int auton_clean_card_msg;

        public static final int auton_clean_card_msg_after_click;

        public static final int base_deep_link = 2131689983;

        public static final int base_deep_link_host = 2131689984;

        /**
         * The btn_ fields are spread from 2131690022 to 2131690122 with gaps between them. btn_add
         * to btn_auto_clean already skips 2131690023 and 2131690024, numbers that no field in this
         * class holds.
         */
        public static final int btn_add = 2131690022;

        public static final int btn_auto_clean = 2131690025;

        public static final int btn_back = 2131690042;

        public static final int btn_cancel = 2131690047;

        public static final int btn_card_stop = 2131690048;

        public static final int btn_clean_cache = 2131690049;

        public static final int btn_expiry_freedom = 2131690056;

        public static final int btn_expiry_lifetime = 2131690057;

        public static final int btn_got_it = 2131690061;

        public static final int btn_ok = 2131690077;

        /**
         * Assigned 2131690098 in the static block. Its value is not a constant expression, so it
         * cannot be a switch case label or an annotation element value. Its literal neighbour
         * btn_ok, at 2131690077, can be either.
         */
        public static final int btn_set_auto_clean;

        public static final int btn_share = 2131690100;

        public static final int btn_stop = 2131690103;

        public static final int btn_submit = 2131690104;

        public static final int btn_take_action = 2131690105;

        public static final int btn_try_again = 2131690119;

        public static final int btn_understand_why = 2131690122;

        public static final int build_version = 2131690129;

        /**
         * cache_cleaned_success_msg and cache_cleaning_interrupted get 2131690130 and 2131690131
         * in the static block, directly after build_version at 2131690129. 'cleaned' sorts before
         * 'cleaning' because 'e' comes before 'i'.
         */
        public static final int cache_cleaned_success_msg;

        public static final int cache_cleaning_interrupted;

        public static final int clean_cache_card_default_msg = 2131690140;

        /**
         * Gets 2131690141 in the static block, one above clean_cache_card_default_msg, which is a
         * literal constant. These two neighbours therefore behave differently for readers in other
         * classes: one is copied in at compile time, the other is read from StringRes at run time.
         */
        public static final int clean_cache_card_msg;

        /**
         * The common_ fields form a run of 31 consecutive values, 2131690143 to 2131690173, ending
         * with common_signin_button_text_long. component_pre_launcher and component_pre_launcher2
         * continue the run at 2131690174 and 2131690175.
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

        public static final int component_pre_launcher = 2131690174;

        public static final int component_pre_launcher2 = 2131690175;

        /**
         * After component_pre_launcher2 at 2131690175, the next value, create_calendar_message, is
         * 2131690189. No field here holds the 13 numbers 2131690176 to 2131690188.
         */
        public static final int create_calendar_message = 2131690189;

        public static final int create_calendar_title = 2131690190;

        public static final int decline = 2131690192;

        public static final int disclaimer_content = 2131690201;

        public static final int disclaimer_design = 2131690202;

        public static final int disclaimer_text = 2131690203;

        public static final int done = 2131690209;

        /**
         * ellipsis is 2131690328 and follows done at 2131690209, so no field in this class holds
         * the 118 numbers between them.
         */
        public static final int ellipsis = 2131690328;

        /**
         * Gets 2131690329 from the static block, one above ellipsis, which keeps the ascending
         * order where literal and static-block fields meet.
         */
        public static final int empty_cache_notification;

        public static final int error_invalid_otp = 2131690337;

        public static final int final_cellinfo_url = 2131690352;

        public static final int final_gps_url = 2131690353;

        public static final int fingerprint_hint = 2131690354;

        public static final int fingerprint_not_recognized = 2131690355;

        public static final int forgot_password = 2131690357;

        /**
         * The format_date fields take 2131690361 to 2131690373, except 2131690366, which no field
         * here holds: format_date_default is 2131690365 and format_date_jp is 2131690367.
         * format_date sorts ahead of all its suffixed forms, and format_date_de ahead of
         * format_date_default, because a shorter prefix comes first.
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

        /**
         * The ga_ fields mix both kinds. ga_card_closed at 2131690443 and the ga_fp_ entries are
         * literals. ga_auto_clean_cache_card and the six ga_clean_cache_ entries get 2131690439
         * and then 2131690449 to 2131690454 from the static block. ga_config_clicked, at
         * 2131690455, directly follows ga_clean_cache_settings at 2131690454.
         */
        public static final int ga_auto_clean_cache_card;

        public static final int ga_card_closed = 2131690443;

        /**
         * ga_clean_cache_card sorts ahead of ga_clean_cache_from_card because 'c' comes before
         * 'f'. ga_clean_cache_settings is the last of the six because 's' comes after 'i'. The
         * static block assigns 2131690449 upward in that same order.
         */
        public static final int ga_clean_cache_card;

        public static final int ga_clean_cache_from_card;

        public static final int ga_clean_cache_from_settings;

        public static final int ga_clean_cache_interrupted_from_card;

        public static final int ga_clean_cache_interrupted_from_settings;

        public static final int ga_clean_cache_settings;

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

        /**
         * gcmId has an upper-case letter inside its name, yet it sorts among the lower-case names.
         * Order is decided at the first character that differs, here 'c' in 'gcm' against 'a' in
         * 'ga_', which places it after ga_understand_why_clicked at 2131690519.
         */
        public static final int gcmId = 2131690523;

        public static final int hint_confirm_enter_password = 2131690614;

        public static final int hint_confirm_password = 2131690615;

        public static final int hint_enter_number = 2131690618;

        public static final int hint_enter_password = 2131690620;

        public static final int key_deeplink_key = 2131690642;

        public static final int key_sender_name = 2131690643;

        public static final int key_sender_product_key = 2131690644;

        /**
         * lbl_SIM and lbl_SIM_CDMA, at 2131690687 and 2131690688, come before
         * lbl_app_invite_home_screen at 2131690702, because upper-case 'S' has a lower character
         * code than lower-case 'a'. The same rule puts every name of this class that starts with
         * an upper-case letter ahead of the abc_ run.
         */
        public static final int lbl_SIM = 2131690687;

        public static final int lbl_SIM_CDMA = 2131690688;

        public static final int lbl_app_invite_home_screen = 2131690702;

        public static final int lbl_app_not_purchased_status_msg = 2131690703;

        public static final int lbl_app_pirated_status_msg = 2131690704;

        public static final int lbl_dlg_title_error = 2131690900;

        public static final int lbl_expiry_freedom = 2131690917;

        public static final int lbl_expiry_lifetime = 2131690918;

        public static final int lbl_license_status_fdn_copy = 2131690934;

        public static final int lbl_msg_no_access_to_feature_freedom = 2131690948;

        public static final int lbl_msg_no_access_to_feature_lifetime = 2131690949;

        public static final int lbl_no_entries = 2131690952;

        public static final int lbl_premium = 2131691033;

        public static final int lbl_server_comm_error = 2131691070;

        public static final int lbl_share_via = 2131691099;

        public static final int lbl_shrare_tip_subject = 2131691101;

        public static final int lbl_update_mob_network_error = 2131691123;

        public static final int lbl_update_network_error = 2131691124;

        public static final int lbl_update_wifi_error = 2131691125;

        public static final int loc_url = 2131691162;

        public static final int lorem_ipsum = 2131691165;

        public static final int msg_action_auto_clean_cache = 2131691175;

        public static final int msg_at_secure_wipe_sd_card_failure = 2131691206;

        public static final int msg_calculating = 2131691256;

        /**
         * msg_cc_action_taken and msg_cc_for_storage_setting get 2131691264 and 2131691265 from
         * the static block. They fall between msg_calculating at 2131691256 and
         * msg_communication_error at 2131691272.
         */
        public static final int msg_cc_action_taken;

        public static final int msg_cc_for_storage_setting;

        public static final int msg_communication_error = 2131691272;

        public static final int msg_communication_response_invalid = 2131691273;

        public static final int msg_deactivation1_body_freedom = 2131691277;

        public static final int msg_deactivation1_body_lifetime = 2131691278;

        public static final int msg_failed_to_establish_connection = 2131691301;

        public static final int msg_front_camera_not_available = 2131691304;

        public static final int msg_grant_sd_card_permission = 2131691307;

        public static final int msg_grant_sd_card_permission_action = 2131691308;

        public static final int msg_install_app = 2131691314;

        public static final int msg_intruder_images_deleted = 2131691316;

        public static final int msg_invalid_password = 2131691319;

        public static final int msg_mobile_internet_unavailable = 2131691326;

        public static final int msg_network_unavailable = 2131691335;

        /**
         * The msg_nm_networkType fields hold 2131691336 to 2131691340 in the order 2G, 3G, 4G,
         * Mobile, Wifi, because digits sort before letters and 'M' sorts before 'W'.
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
         * The msg_notification_ fields run from 2131691347 to 2131691363 with gaps. For example,
         * no field holds 2131691354 to 2131691356, the numbers between msg_notification_pirated at
         * 2131691353 and msg_notification_sms_blocked at 2131691357.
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

        public static final int msg_phone_critical = 2131691400;

        public static final int msg_phone_fantastic = 2131691401;

        public static final int msg_please_wait = 2131691404;

        public static final int msg_premium_expired = 2131691405;

        public static final int msg_promote_message_default = 2131691414;

        public static final int msg_qh_server_communication_error_no_sim = 2131691422;

        public static final int msg_sd_card_permission_granted = 2131691439;

        public static final int msg_sd_card_permission_not_granted = 2131691440;

        public static final int msg_sd_card_permission_not_valid_folder = 2131691441;

        public static final int msg_sd_card_permission_select_directory = 2131691442;

        public static final int msg_server_unavailable = 2131691461;

        public static final int msg_share_template = 2131691462;

        public static final int msg_sms_sent = 2131691470;

        public static final int msg_sms_sent_fail = 2131691471;

        public static final int msg_started_to_kill_apps = 2131691473;

        public static final int msg_status_critical = 2131691475;

        public static final int msg_status_fonetastic = 2131691476;

        public static final int msg_tip_template = 2131691490;

        public static final int msg_wifi_on_mobile_internet_unavailable = 2131691520;

        public static final int msg_wifi_unavailable = 2131691521;

        public static final int no_app_to_perform_action = 2131691527;

        public static final int not_configured = 2131691530;

        /**
         * Gets 2131691531 from the static block. The literals on either side, not_configured at
         * 2131691530 and notification_title_intruder_found at 2131691532, leave exactly one free
         * number for it.
         */
        public static final int notification_text;

        public static final int notification_title_intruder_found = 2131691532;

        public static final int number_registration = 2131691533;

        public static final int one_hour = 2131691534;

        public static final int one_minute = 2131691535;

        public static final int phone_ga_app_updated = 2131691659;

        public static final int phone_ga_os_updated = 2131691666;

        public static final int phone_lbl_al_source_device = 2131691714;

        public static final int phone_lbl_al_source_web_console = 2131691715;

        public static final int phone_msg_extended_phone_number_format = 2131691803;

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

        public static final int phone_msg_message_sent_failure = 2131691905;

        public static final int phone_msg_message_sent_success = 2131691906;

        public static final int phone_msg_no_browser_available = 2131691908;

        public static final int phone_msg_notif_default_desc = 2131691911;

        public static final int phone_msg_notif_default_title = 2131691912;

        /**
         * Each desc/ticker pair under phone_msg_notif_license_ takes two consecutive values, with
         * desc first because 'd' comes before 't'. For example, expired_desc is 2131691914 and
         * expired_ticker is 2131691915, and trial_reminder_desc and trial_reminder_ticker are
         * 2131691930 and 2131691931.
         */
        public static final int phone_msg_notif_license_expired_desc = 2131691914;

        public static final int phone_msg_notif_license_expired_ticker = 2131691915;

        public static final int phone_msg_notif_license_expiry_near_desc = 2131691916;

        public static final int phone_msg_notif_license_expiry_near_ticker = 2131691917;

        public static final int phone_msg_notif_license_expiry_today_desc = 2131691918;

        public static final int phone_msg_notif_license_expiry_today_ticker = 2131691919;

        public static final int phone_msg_notif_license_not_purchased_desc = 2131691920;

        public static final int phone_msg_notif_license_not_purchased_ticker = 2131691921;

        public static final int phone_msg_notif_license_pirated_desc = 2131691924;

        public static final int phone_msg_notif_license_pirated_ticker = 2131691925;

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

        public static final int phone_msg_reg_error_no_network = 2131691953;

        public static final int phone_msg_reg_invalid_cnf_pwd = 2131691958;

        public static final int phone_msg_reg_invalid_pwd = 2131691960;

        public static final int phone_msg_reg_notify_verify_number_subtitle = 2131691962;

        public static final int phone_msg_reg_notify_verify_number_title = 2131691963;

        /**
         * phone_msg_settings_otp_sms is 2131692024, 61 above
         * phone_msg_reg_notify_verify_number_title at 2131691963. The four phone_msg_updt_ fields
         * that follow are consecutive again, at 2131692036 to 2131692039.
         */
        public static final int phone_msg_settings_otp_sms = 2131692024;

        public static final int phone_msg_updt_network_mobile_desc = 2131692036;

        public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;

        public static final int phone_msg_updt_network_none_desc = 2131692038;

        public static final int phone_msg_updt_network_wifi_desc = 2131692039;

        public static final int phone_select_date = 2131692058;

        public static final int phone_select_day = 2131692059;

        public static final int phone_select_time = 2131692060;

        public static final int phone_title_reg_error_no_network = 2131692086;

        public static final int power_saving_default_value = 2131692161;

        public static final int premium_dialog_btn_cancel = 2131692170;

        public static final int premium_dialog_btn_go_premium = 2131692171;

        public static final int premium_dialog_description = 2131692172;

        public static final int premium_title = 2131692191;

        /**
         * product_key_length, product_key_parts and product_key_separator hold 2131692197,
         * 2131692198 and 2131692199, the next three numbers in this class's ascending sequence.
         */
        public static final int product_key_length = 2131692197;

        public static final int product_key_parts = 2131692198;

        public static final int product_key_separator = 2131692199;

        public static final int push_date_time_format = 2131692203;

        public static final int ram_free = 2131692217;

        public static final int scheme_http = 2131692297;

        public static final int scheme_https = 2131692298;

        public static final int screen_title_license_header = 2131692299;

        public static final int search_contact_hint = 2131692300;

        public static final int search_menu_title = 2131692301;

        public static final int speed = 2131692311;

        public static final int state_good = 2131692312;

        public static final int state_low = 2131692313;

        public static final int state_ok = 2131692314;

        public static final int status_bar_notification_info_overflow = 2131692315;

        /**
         * status_for_cleaning gets 2131692316 and storage_left gets 2131692327 from the static
         * block. The literals status_bar_notification_info_overflow at 2131692315 and
         * store_picture_message at 2131692339 bracket them. 'storage' sorts before 'store' because
         * 'a' comes before 'e'.
         */
        public static final int status_for_cleaning;

        public static final int storage_left;

        public static final int store_picture_message = 2131692339;

        public static final int store_picture_title = 2131692340;

        public static final int str_off = 2131692341;

        public static final int tip_speed_homescreen = 2131692430;

        public static final int title_anti_theft = 2131692434;

        public static final int title_anti_virus = 2131692435;

        public static final int title_app_access = 2131692436;

        public static final int title_battery = 2131692437;

        public static final int title_block_numbers = 2131692439;

        public static final int title_block_websites = 2131692440;

        public static final int title_contact_list = 2131692444;

        public static final int title_data_network = 2131692446;

        public static final int title_internal_storage = 2131692467;

        public static final int title_optimize = 2131692475;

        public static final int title_personal_security = 2131692487;

        public static final int title_privacy = 2131692490;

        public static final int title_privacy_advisor = 2131692491;

        public static final int title_secure = 2131692495;

        public static final int title_security_advisor = 2131692496;

        public static final int title_share_tip = 2131692500;

        public static final int title_speed = 2131692502;

        public static final int title_storage = 2131692503;

        public static final int title_valut = 2131692511;

        public static final int toast_msg_contact_max_limit_reached = 2131692522;

        public static final int toast_msg_invalid_url = 2131692530;

        public static final int unknown_number = 2131692555;

        /**
         * update_timeout_in_minutes is 2131692560, the highest value in StringRes and five above
         * unknown_number at 2131692555. A new field whose name sorts after it needs a higher
         * number to keep the ascending order.
         */
        public static final int update_timeout_in_minutes = 2131692560;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Each of the 20 blank finals above is assigned here exactly once; a missing or second
            // assignment is a compile error. The compiler copies a literal field's number into any
            // class that reads it, but these are read from StringRes at run time. Changing a
            // number here therefore reaches callers without recompiling them, and the first such
            // read triggers StringRes initialization.
            activity_title_clean = 2131689590;
            auton_clean_card_msg = 2131689981;
            auton_clean_card_msg_after_click = 2131689982;
            btn_set_auto_clean = 2131690098;
            cache_cleaned_success_msg = 2131690130;
            cache_cleaning_interrupted = 2131690131;
            clean_cache_card_msg = 2131690141;
            empty_cache_notification = 2131690329;
            ga_auto_clean_cache_card = 2131690439;
            ga_clean_cache_card = 2131690449;
            ga_clean_cache_from_card = 2131690450;
            ga_clean_cache_from_settings = 2131690451;
            ga_clean_cache_interrupted_from_card = 2131690452;
            ga_clean_cache_interrupted_from_settings = 2131690453;
            ga_clean_cache_settings = 2131690454;
            msg_cc_action_taken = 2131691264;
            msg_cc_for_storage_setting = 2131691265;
            notification_text = 2131691531;
            status_for_cleaning = 2131692316;
            // The assignments run in declaration order, and their values rise down the list from
            // 2131689590 to storage_left's 2131692327. No assignment reads another field, so their
            // order in the block creates no dependency between them.
            storage_left = 2131692327;
        }
    }

    /**
     * Its values lie between 2131361792 and 2131362107. All are below the lowest StringRes value,
     * 2131689472, and above the highest IdRes value, 2131231736, so an int from this class can
     * never equal one from the other two. Only two of its fields are blank finals.
     */
    public static final class LayoutRes {

        /**
         * The abc_ fields form an unbroken run of 26 values, 2131361792 to 2131361817.
         * contact_list_item_single_text_checkbox follows at 2131361826, so no field here holds the
         * eight numbers in between.
         */
        public static final int abc_action_bar_title_item = 2131361792;

        public static final int abc_action_bar_up_container = 2131361793;

        public static final int abc_action_bar_view_list_nav_layout = 2131361794;

        public static final int abc_action_menu_item_layout = 2131361795;

        public static final int abc_action_menu_layout = 2131361796;

        public static final int abc_action_mode_bar = 2131361797;

        public static final int abc_action_mode_close_item_material = 2131361798;

        public static final int abc_activity_chooser_view = 2131361799;

        public static final int abc_activity_chooser_view_list_item = 2131361800;

        public static final int abc_alert_dialog_button_bar_material = 2131361801;

        public static final int abc_alert_dialog_material = 2131361802;

        public static final int abc_dialog_title_material = 2131361803;

        public static final int abc_expanded_menu_layout = 2131361804;

        public static final int abc_list_menu_item_checkbox = 2131361805;

        public static final int abc_list_menu_item_icon = 2131361806;

        public static final int abc_list_menu_item_layout = 2131361807;

        public static final int abc_list_menu_item_radio = 2131361808;

        public static final int abc_popup_menu_header_item_layout = 2131361809;

        public static final int abc_popup_menu_item_layout = 2131361810;

        public static final int abc_screen_content_include = 2131361811;

        public static final int abc_screen_simple = 2131361812;

        public static final int abc_screen_simple_overlay_action_mode = 2131361813;

        public static final int abc_screen_toolbar = 2131361814;

        public static final int abc_search_dropdown_item_icons_2line = 2131361815;

        public static final int abc_search_view = 2131361816;

        public static final int abc_select_dialog_material = 2131361817;

        public static final int contact_list_item_single_text_checkbox = 2131361826;

        public static final int dashboard_card_header = 2131361828;

        /**
         * The dlg_ fields are spaced irregularly: dlg_base is 2131361829, dlg_custom_sample
         * 2131361831, dlg_desc_text 2131361832, dlg_frg_enter_password 2131361844 and dlg_overlay
         * 2131361858. Their numbers cannot be derived from one another.
         */
        public static final int dlg_base = 2131361829;

        public static final int dlg_custom_sample = 2131361831;

        public static final int dlg_desc_text = 2131361832;

        public static final int dlg_frg_enter_password = 2131361844;

        public static final int dlg_overlay = 2131361858;

        public static final int dropdown_item_single_text = 2131361860;

        public static final int dropdown_item_single_text_temp = 2131361861;

        public static final int empty_list_view = 2131361862;

        public static final int fonetastic_custom_toast = 2131361863;

        public static final int fonetastic_toast = 2131361864;

        public static final int frg_ads = 2131361868;

        /**
         * frg_auto_clean_cache_card is a literal at 2131361872. The two static-block fields a few
         * lines down, frg_card_cache_clean and frg_clean_cache, take their numbers from the static
         * block instead.
         */
        public static final int frg_auto_clean_cache_card = 2131361872;

        public static final int frg_base_webview = 2131361889;

        /**
         * Gets 2131361895 in the static block, and frg_clean_cache gets 2131361904.
         * frg_base_webview at 2131361889 comes before both, and frg_contact_list at 2131361905
         * directly follows frg_clean_cache.
         */
        public static final int frg_card_cache_clean;

        public static final int frg_clean_cache;

        public static final int frg_contact_list = 2131361905;

        public static final int frg_dashboard_status = 2131361908;

        public static final int frg_informational_card = 2131361915;

        public static final int frg_promotional_card = 2131361956;

        public static final int frg_settings = 2131361971;

        public static final int layout_animation_view = 2131361990;

        public static final int layout_dashboard_cards = 2131361993;

        public static final int layout_dashboard_status = 2131361994;

        public static final int list_header_double_text = 2131361998;

        public static final int list_header_single_text = 2131361999;

        /**
         * The list_item_ fields run from 2131362000 to 2131362047 with gaps.
         * list_item_single_text_switch_right_arrow at 2131362044 sorts after
         * list_item_single_text_switch at 2131362043 because the shorter name comes first.
         */
        public static final int list_item_ad = 2131362000;

        public static final int list_item_checkbox_icon_double_text = 2131362001;

        public static final int list_item_double_text = 2131362002;

        public static final int list_item_double_text_checkbox = 2131362004;

        public static final int list_item_double_text_close_btn = 2131362005;

        public static final int list_item_double_text_right_arrow = 2131362009;

        public static final int list_item_double_text_spinner = 2131362010;

        public static final int list_item_double_text_switch = 2131362011;

        public static final int list_item_double_text_switch_right_arrow = 2131362012;

        public static final int list_item_icon_double_text = 2131362016;

        public static final int list_item_icon_double_text_checkbox = 2131362017;

        public static final int list_item_icon_double_text_close_btn = 2131362018;

        public static final int list_item_icon_double_text_double_checkbox = 2131362019;

        public static final int list_item_icon_single_text = 2131362023;

        public static final int list_item_icon_triple_text = 2131362027;

        public static final int list_item_icon_triple_text_close_btn = 2131362028;

        public static final int list_item_single_text = 2131362034;

        public static final int list_item_single_text_checkbox = 2131362035;

        public static final int list_item_single_text_close_btn = 2131362036;

        public static final int list_item_single_text_cross_button = 2131362037;

        public static final int list_item_single_text_down_arrow = 2131362038;

        public static final int list_item_single_text_grey = 2131362039;

        public static final int list_item_single_text_right_arrow = 2131362040;

        public static final int list_item_single_text_spinner = 2131362042;

        public static final int list_item_single_text_switch = 2131362043;

        public static final int list_item_single_text_switch_right_arrow = 2131362044;

        public static final int list_item_triple_text = 2131362047;

        /**
         * The six menu_item_ fields, 2131362050 to 2131362055, and the fifteen notification_
         * fields, 2131362056 to 2131362070, together form one unbroken run of 21 values.
         */
        public static final int menu_item_ad = 2131362050;

        public static final int menu_item_card = 2131362051;

        public static final int menu_item_header = 2131362052;

        public static final int menu_item_imageview = 2131362053;

        public static final int menu_item_imageview_and_text = 2131362054;

        public static final int menu_item_textview = 2131362055;

        public static final int notification_action = 2131362056;

        public static final int notification_action_tombstone = 2131362057;

        public static final int notification_media_action = 2131362058;

        public static final int notification_media_cancel_action = 2131362059;

        public static final int notification_template_big_media = 2131362060;

        public static final int notification_template_big_media_custom = 2131362061;

        public static final int notification_template_big_media_narrow = 2131362062;

        public static final int notification_template_big_media_narrow_custom = 2131362063;

        public static final int notification_template_custom_big = 2131362064;

        public static final int notification_template_icon_group = 2131362065;

        public static final int notification_template_lines_media = 2131362066;

        public static final int notification_template_media = 2131362067;

        public static final int notification_template_media_custom = 2131362068;

        public static final int notification_template_part_chronometer = 2131362069;

        public static final int notification_template_part_time = 2131362070;

        public static final int overflow_imageview = 2131362073;

        public static final int phone_app_brand_header = 2131362078;

        public static final int phone_dlg_single_picker = 2131362080;

        public static final int phone_dlg_time_picker = 2131362081;

        public static final int phone_notif_stack = 2131362085;

        public static final int phone_notif_stack_item = 2131362086;

        public static final int phone_number_picker_with_selector_wheel = 2131362087;

        /**
         * The six scr_ fields hold the consecutive values 2131362091 to 2131362096.
         * scr_action_bar_activity_dashboard_like_card comes before scr_action_bar_activity_no_card
         * because 'd' sorts before 'n'.
         */
        public static final int scr_action_bar_activity = 2131362091;

        public static final int scr_action_bar_activity_dashboard_like_card = 2131362092;

        public static final int scr_action_bar_activity_no_card = 2131362093;

        public static final int scr_dashboard = 2131362094;

        public static final int scr_dashboard_menu = 2131362095;

        public static final int scr_fragment_activity = 2131362096;

        public static final int select_dialog_item_material = 2131362101;

        public static final int select_dialog_multichoice_material = 2131362102;

        public static final int select_dialog_singlechoice_material = 2131362103;

        public static final int spinner_item = 2131362104;

        public static final int support_simple_spinner_dropdown_item = 2131362106;

        /**
         * title_bar is 2131362107, the highest value in LayoutRes.
         * support_simple_spinner_dropdown_item at 2131362106 is just below it, and no field here
         * holds 2131362105.
         */
        public static final int title_bar = 2131362107;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Only these two fields are assigned at LayoutRes initialization. Another class that
            // reads any other LayoutRes field uses the literal copied in by the compiler, and does
            // not initialize LayoutRes at all.
            frg_card_cache_clean = 2131361895;
            frg_clean_cache = 2131361904;
        }
    }

    /**
     * Its values run from 2131230720 to 2131231736, the lowest range of the three classes. Eight
     * of its fields are blank finals filled in by the static block at the end.
     */
    public static final class IdRes {

        /**
         * The six names that start with an upper-case letter come first and take 2131230720 to
         * 2131230727. Between Privacy at 2131230722 and Security at 2131230725, no field holds
         * 2131230723 or 2131230724.
         */
        public static final int Battery = 2131230720;

        public static final int Data = 2131230721;

        public static final int Privacy = 2131230722;

        public static final int Security = 2131230725;

        public static final int Speed = 2131230726;

        public static final int Storage = 2131230727;

        /**
         * action0 at 2131230728 comes before action_bar at 2131230729 because '0' has a lower
         * character code than '_'.
         */
        public static final int action0 = 2131230728;

        public static final int action_bar = 2131230729;

        public static final int action_bar_activity_content = 2131230730;

        public static final int action_bar_container = 2131230731;

        public static final int action_bar_root = 2131230732;

        public static final int action_bar_spinner = 2131230733;

        public static final int action_bar_subtitle = 2131230734;

        public static final int action_bar_title = 2131230735;

        public static final int action_container = 2131230736;

        public static final int action_context_bar = 2131230737;

        public static final int action_divider = 2131230738;

        public static final int action_image = 2131230739;

        public static final int action_menu_divider = 2131230740;

        public static final int action_menu_presenter = 2131230741;

        public static final int action_mode_bar = 2131230742;

        public static final int action_mode_bar_stub = 2131230743;

        public static final int action_mode_close_button = 2131230744;

        public static final int action_text = 2131230746;

        public static final int actions = 2131230747;

        public static final int activity_chooser_view_content = 2131230748;

        public static final int actvSearchContacts = 2131230749;

        public static final int add = 2131230750;

        public static final int adjust_height = 2131230751;

        public static final int adjust_width = 2131230752;

        public static final int alertTitle = 2131230753;

        public static final int always = 2131230754;

        public static final int auto = 2131230755;

        public static final int beginning = 2131230757;

        public static final int bottom = 2131230758;

        /**
         * Of the btnAction fields, only btnAction and btnActionSetAutoClean are literals. The
         * static block gives btnActionCleanCache, btnActionDone and btnActionStop the values
         * 2131230762, 2131230763 and 2131230765, which leaves 2131230764 for btnActionSetAutoClean
         * between them.
         */
        public static final int btnAction = 2131230760;

        public static final int btnActionCleanCache;

        public static final int btnActionDone;

        /**
         * As a compile-time constant, this field can be a switch case label. The three btnAction
         * blank finals around it cannot, so a switch over these values that has to cover them as
         * well must compare them with if/else instead.
         */
        public static final int btnActionSetAutoClean = 2131230764;

        public static final int btnActionStop;

        public static final int btnAdd = 2131230767;

        public static final int btnCancelPw = 2131230783;

        public static final int btnClose = 2131230787;

        public static final int btnNegative = 2131230809;

        public static final int btnPositive = 2131230814;

        public static final int btnShare = 2131230826;

        public static final int btnSubmit = 2131230832;

        public static final int btnUnderstandWhy = 2131230837;

        public static final int button3 = 2131230856;

        public static final int button4 = 2131230857;

        public static final int buttonPanel = 2131230858;

        public static final int cancel_action = 2131230860;

        public static final int cbSelected = 2131230881;

        public static final int cbSelected2 = 2131230882;

        public static final int center = 2131230891;

        public static final int checkBox3 = 2131230893;

        public static final int checkBox4 = 2131230894;

        public static final int checkbox = 2131230895;

        public static final int chronometer = 2131230896;

        public static final int collapseActionView = 2131230897;

        public static final int content = 2131230901;

        public static final int contentPanel = 2131230902;

        public static final int custom = 2131230904;

        public static final int customPanel = 2131230905;

        /**
         * Gets 2131230906 from the static block, one below the literal cvCard at 2131230907; 'A'
         * sorts before 'C'.
         */
        public static final int cvAnimation;

        public static final int cvCard = 2131230907;

        public static final int dark = 2131230913;

        public static final int dayPicker = 2131230914;

        public static final int decor_content_parent = 2131230915;

        public static final int default_activity_button = 2131230916;

        public static final int disableHome = 2131230917;

        /**
         * editText at 2131230924 comes before edit_query at 2131230925 because 'T' has a lower
         * character code than '_'.
         */
        public static final int editText = 2131230924;

        public static final int edit_query = 2131230925;

        public static final int end = 2131230953;

        public static final int end_padder = 2131230954;

        public static final int etConfirmPassword = 2131230956;

        public static final int etEnterPassword = 2131230964;

        public static final int expand_activities_button = 2131230980;

        public static final int expanded_menu = 2131230981;

        public static final int flContent = 2131230993;

        public static final int flContentFrame = 2131230994;

        public static final int flPasswords = 2131230995;

        public static final int good = 2131231003;

        public static final int home = 2131231004;

        public static final int homeAsUp = 2131231005;

        public static final int icon = 2131231008;

        public static final int icon_group = 2131231009;

        public static final int icon_only = 2131231010;

        public static final int ifRoom = 2131231011;

        public static final int image = 2131231012;

        public static final int imageView = 2131231013;

        public static final int include = 2131231018;

        public static final int info = 2131231020;

        public static final int item_touch_helper_previous_elevation = 2131231022;

        public static final int ivBackButton = 2131231030;

        public static final int ivBackground = 2131231031;

        public static final int ivClose = 2131231040;

        public static final int ivEmptyList = 2131231047;

        public static final int ivIcon = 2131231050;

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

        public static final int ivSummary = 2131231093;

        public static final int layout_cards = 2131231128;

        public static final int layout_status = 2131231129;

        public static final int left = 2131231132;

        public static final int light = 2131231133;

        public static final int line1 = 2131231134;

        public static final int line3 = 2131231135;

        public static final int linkForgotPassword = 2131231137;

        /**
         * listHeader and listMode, at 2131231138 and 2131231139, come before list_item at
         * 2131231140 because upper-case letters sort ahead of '_'.
         */
        public static final int listHeader = 2131231138;

        public static final int listMode = 2131231139;

        public static final int list_item = 2131231140;

        public static final int llAdContent = 2131231142;

        public static final int llBtnLayout = 2131231149;

        public static final int llContent = 2131231153;

        public static final int llOptimizeHeader = 2131231167;

        public static final int llPrivacyHeader = 2131231170;

        public static final int llSecureHeader = 2131231173;

        public static final int llSettingHeader = 2131231174;

        public static final int llStatus = 2131231175;

        public static final int low = 2131231211;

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

        /**
         * The three np__ fields hold 2131231239 to 2131231241, directly after
         * notification_main_column_container at 2131231238. Their double underscore is part of
         * each name.
         */
        public static final int np__decrement = 2131231239;

        public static final int np__increment = 2131231240;

        public static final int np__numberpicker_input = 2131231241;

        public static final int ok = 2131231242;

        public static final int pageIndicator = 2131231243;

        public static final int parentPanel = 2131231244;

        public static final int pbFragmentIndicator = 2131231248;

        public static final int pickerAmPm = 2131231260;

        public static final int pickerHour = 2131231261;

        public static final int pickerMinutes = 2131231262;

        public static final int progress_circular = 2131231275;

        public static final int progress_horizontal = 2131231276;

        public static final int radio = 2131231280;

        public static final int radioButton4 = 2131231281;

        public static final int right = 2131231296;

        public static final int right_icon = 2131231297;

        public static final int right_side = 2131231298;

        public static final int rlBtnBar = 2131231300;

        public static final int rlBtnCleanCache = 2131231301;

        public static final int rlBtnCleanCacheCard = 2131231302;

        public static final int rlContactList = 2131231304;

        public static final int rlEmpty = 2131231308;

        public static final int rlRoot = 2131231325;

        public static final int rlSearch = 2131231326;

        public static final int root = 2131231342;

        public static final int rvMenuList = 2131231360;

        public static final int screen = 2131231370;

        public static final int scrollIndicatorDown = 2131231371;

        public static final int scrollIndicatorUp = 2131231372;

        public static final int scrollView = 2131231373;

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

        public static final int shortcut = 2131231388;

        public static final int showCustom = 2131231389;

        public static final int showHome = 2131231390;

        public static final int showTitle = 2131231391;

        /**
         * spItems at 2131231396 comes before spacer at 2131231398 because upper-case 'I' sorts
         * ahead of lower-case 'a'.
         */
        public static final int spItems = 2131231396;

        public static final int spacer = 2131231398;

        public static final int split_action_bar = 2131231405;

        public static final int src_atop = 2131231407;

        public static final int src_in = 2131231408;

        public static final int src_over = 2131231409;

        public static final int standard = 2131231410;

        public static final int status_bar_latest_event_content = 2131231411;

        public static final int submenuarrow = 2131231412;

        public static final int submit_area = 2131231413;

        public static final int tabMode = 2131231415;

        /**
         * text, text2, textSpacerNoButtons, textView and textView2 take the five consecutive
         * values 2131231417 to 2131231421. The digit '2' sorts before 'S', and 'S' before 'V'.
         */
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
         * Gets 2131231431 from the static block, four above topPanel at 2131231427 and 44 below
         * tvDescription at 2131231475.
         */
        public static final int tvActionDesc;

        public static final int tvDescription = 2131231475;

        public static final int tvDescription2 = 2131231476;

        public static final int tvEmptyListMsg = 2131231482;

        public static final int tvHeader = 2131231489;

        public static final int tvMenuItemText = 2131231506;

        public static final int tvMenuItemTextWithImage = 2131231507;

        public static final int tvOptimizeHeader = 2131231530;

        public static final int tvPremium = 2131231535;

        public static final int tvPrivacyHeader = 2131231539;

        public static final int tvSecureHeader = 2131231557;

        /**
         * tvState and tvSubText get 2131231570 and 2131231572 from the static block. The literal
         * tvTip follows at 2131231583.
         */
        public static final int tvState;

        public static final int tvSubText;

        public static final int tvTip = 2131231583;

        /**
         * Gets 2131231584 from the static block, one below tvTitle1. The bare name sorts ahead of
         * its digit-suffixed forms, which hold 2131231585 to 2131231587 as literals.
         */
        public static final int tvTitle;

        public static final int tvTitle1 = 2131231585;

        public static final int tvTitle2 = 2131231586;

        public static final int tvTitle3 = 2131231587;

        public static final int tvToastText = 2131231589;

        public static final int up = 2131231670;

        public static final int useLogo = 2131231671;

        public static final int vgButtons = 2131231678;

        public static final int vgContent = 2131231679;

        public static final int vgData = 2131231680;

        public static final int vgHeader = 2131231686;

        public static final int vgMenuItemImagePlusText = 2131231689;

        public static final int vgTitle = 2131231699;

        public static final int vgTitle1 = 2131231700;

        public static final int vgTitlePanel = 2131231701;

        public static final int vgTitleText = 2131231702;

        public static final int viewBlank = 2131231708;

        public static final int viewContent = 2131231713;

        public static final int vpContent = 2131231730;

        public static final int wide = 2131231732;

        public static final int widthView = 2131231733;

        public static final int withText = 2131231734;

        public static final int wrap_content = 2131231735;

        /**
         * wvBase is 2131231736, the highest value in IdRes and one above wrap_content at
         * 2131231735.
         */
        public static final int wvBase = 2131231736;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // These eight assignments are all the code IdRes runs when it is initialized. Another
            // class that reads one of them, tvTitle for example, compiles to a field read rather
            // than the literal 2131231584. IdRes must therefore be present and initialized at run
            // time whenever any of the eight is read.
            btnActionCleanCache = 2131230762;
            btnActionDone = 2131230763;
            btnActionStop = 2131230765;
            cvAnimation = 2131230906;
            tvActionDesc = 2131231431;
            tvState = 2131231570;
            tvSubText = 2131231572;
            tvTitle = 2131231584;
        }
    }
}
