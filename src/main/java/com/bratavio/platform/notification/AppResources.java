/*
 * Defines a fixed table of named int constants inside the nested StringResources holder, with no
 * methods and no instance state; callers read a field by name and get its number. Most fields have
 * a literal initializer, which makes them compile-time constants that javac copies into every
 * class that reads them, so changing a value here does not reach already-compiled callers until
 * they are rebuilt. Three fields are blank finals filled in by the static initializer at the end,
 * so their values are read from this class at run time, and reading one of them triggers its
 * initialization.
 */
package com.bratavio.platform.notification;

/**
 * Common application resources
 * 
 */
public final class AppResources {

	/**
	 * Holds all string identifiers
	 * 
	 */
	public static final class StringResources {

		/**
		 * Values are plain int literals, and the language does not check that two fields hold
		 * different numbers, so a new entry must get a value not used elsewhere in this table or
		 * two names will give the same number. The table starts here at 2131689472 and climbs by
		 * one through the next five fields.
		 */
		public static final int ACTIVITY_LOG_SETTINGS_FILENAME = 2131689472;

		public static final int ANTISPAM_SETTINGS_FILENAME = 2131689473;

		public static final int ANTITHEFT_SETTINGS_FILENAME = 2131689474;

		/**
		 * ANTITHEFT_SETTINGS_FILENAME2 is a separate constant one above
		 * ANTITHEFT_SETTINGS_FILENAME (2131689475 versus 2131689474); the suffix does not make it
		 * an alias, so code that reads one never sees the other's value.
		 */
		public static final int ANTITHEFT_SETTINGS_FILENAME2 = 2131689475;

		public static final int APPLICATION_EXPIRED_ERROR = 2131689476;

		public static final int AUTOFEATURE_SETTINGS_FILENAME = 2131689477;

		/**
		 * Declared without an initializer, so this is a blank final: the compiler requires exactly
		 * one assignment, which the static block at the end supplies (2131689907). Because it is
		 * not a constant variable, it cannot be used as a switch case label, and each reference
		 * compiles to a field read rather than a copied number.
		 */
		public static final int app_name;

		/**
		 * Also a blank final, assigned 2131690548 in the static block; its place in the text,
		 * between fields valued 2131689477 and 2131689478, has no bearing on its value, which only
		 * that block decides.
		 */
		public static final int grouped_card_notification_title;

		/**
		 * Assigned 2131690549 in the static block, one more than grouped_card_notification_title;
		 * deleting either assignment there would make compilation fail, because a blank static
		 * final must be definitely assigned by the end of class initialization.
		 */
		public static final int grouped_informational_notification_title;

		/**
		 * The sequence resumes at 2131689478, so the three blank finals above take no values from
		 * this run; numbering continues one by one up to STATUS_UP_TO_DATE at 2131689495.
		 */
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
		 * STATUS_UPDATE_FAILED, STATUS_UPDATE_SUCCESSFULL and STATUS_UP_TO_DATE (2131689493 to
		 * 2131689495) do not share values with the STR_ constants of similar name below, so a
		 * caller comparing a number against one set will not match the other.
		 */
		public static final int STATUS_UPDATE_FAILED = 2131689493;

		public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;

		public static final int STATUS_UP_TO_DATE = 2131689495;

		/**
		 * Numbering jumps from 2131689495 to 2131689505 here, leaving nine values unused; the
		 * class has no methods that walk a range, so gaps carry no meaning for this code.
		 */
		public static final int STR_UPDATE_FAILED = 2131689505;

		public static final int STR_UPDATE_SUCCESSFULL = 2131689506;

		public static final int STR_UP_TO_DATE = 2131689507;

		/**
		 * SUSPENDED_ERROR (2131689508) follows STR_UP_TO_DATE (2131689507) directly, and the run
		 * continues without a gap through WHITELIST_SETTINGS_FILENAME at 2131689514.
		 */
		public static final int SUSPENDED_ERROR = 2131689508;

		public static final int TRUSTED_SIMS_SETTINGS_FILENAME = 2131689509;

		public static final int UPDATE_ENGINE_ERROR = 2131689510;

		public static final int UPDATE_NOT_AVAILABLE_MESSAGE = 2131689511;

		public static final int UP_TO_DATE_MESSAGE = 2131689512;

		public static final int WEBSECURITY_SETTINGS_FILENAME = 2131689513;

		public static final int WHITELIST_SETTINGS_FILENAME = 2131689514;

		/**
		 * The abc_ fields start at 2131689555, a jump of 41 from the previous field, and rise by
		 * one through abc_toolbar_collapse_description at 2131689585; callers reach each by name,
		 * so their contiguity is not relied on here.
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
		 * The twelve abc_font_family_ fields hold the consecutive values 2131689565 through
		 * 2131689576; this class performs no lookup or fallback, so a caller gets exactly the
		 * number written here.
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

		/**
		 * From here the values are no longer consecutive: accept is 2131689587 and
		 * ad_dashboard_card is 2131689593, so in most of the remaining entries only the ascending
		 * order, not the spacing, follows declaration order.
		 */
		public static final int accept = 2131689587;

		public static final int ad_dashboard_card = 2131689593;

		public static final int ad_submenu_list_bottom = 2131689600;

		public static final int ad_submenu_list_top = 2131689601;

		public static final int analytics_dashboard_status_card = 2131689746;

		/**
		 * app_invite_host and app_invite_scheme (2131689905, 2131689906) sit directly below the
		 * value the static block gives app_name, 2131689907, and app_name_sub_title continues at
		 * 2131689908, so that blank final fits this sequence even though it is declared far above.
		 */
		public static final int app_invite_base_img_link = 2131689904;

		public static final int app_invite_host = 2131689905;

		public static final int app_invite_scheme = 2131689906;

		public static final int app_name_sub_title = 2131689908;

		/**
		 * Like every field here, appsflyer_dev_key holds only the int 2131689913; this class
		 * stores no text for any field.
		 */
		public static final int appsflyer_dev_key = 2131689913;

		public static final int base_deep_link = 2131689983;

		public static final int base_deep_link_host = 2131689984;

		public static final int btn_add = 2131690022;

		public static final int btn_auto_clean = 2131690025;

		public static final int btn_back = 2131690042;

		public static final int btn_cancel = 2131690047;

		public static final int btn_expiry_freedom = 2131690056;

		public static final int btn_expiry_lifetime = 2131690057;

		public static final int btn_got_it = 2131690061;

		public static final int btn_ok = 2131690077;

		public static final int btn_share = 2131690100;

		public static final int btn_submit = 2131690104;

		public static final int btn_take_action = 2131690105;

		public static final int btn_try_again = 2131690119;

		public static final int btn_understand_why = 2131690122;

		public static final int build_version = 2131690129;

		/**
		 * The twenty-eight common_google_play_services_ fields occupy 2131690143 through
		 * 2131690170 with no gaps, and the other common_ fields continue the run to 2131690173.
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
		 * component_pre_launcher and component_pre_launcher2 are two independent constants with
		 * adjacent values (2131690174, 2131690175), like the ANTITHEFT pair near the top.
		 */
		public static final int component_pre_launcher = 2131690174;

		public static final int component_pre_launcher2 = 2131690175;

		public static final int create_calendar_message = 2131690189;

		public static final int create_calendar_title = 2131690190;

		public static final int decline = 2131690192;

		public static final int disclaimer_content = 2131690201;

		public static final int disclaimer_design = 2131690202;

		public static final int disclaimer_text = 2131690203;

		public static final int ellipsis = 2131690328;

		public static final int error_invalid_otp = 2131690337;

		public static final int final_cellinfo_url = 2131690352;

		public static final int final_gps_url = 2131690353;

		public static final int fingerprint_hint = 2131690354;

		public static final int fingerprint_not_recognized = 2131690355;

		public static final int forgot_password = 2131690357;

		/**
		 * The format_date_ fields run from 2131690361 to 2131690373 but skip 2131690366, which no
		 * field in this table holds; there is no computed mapping between the variants, so a
		 * caller must name the one it wants.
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
		 * The ga_ constants are spaced unevenly between 2131690443 and 2131690519, for example
		 * 2131690443, then 2131690455, then 2131690457, so they cannot be reached by adding an
		 * offset to the first one.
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

		/**
		 * gcmId differs in naming style from its neighbours but is an ordinary compile-time
		 * constant, 2131690523, copied into callers like the rest.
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
		 * lbl_SIM and lbl_SIM_CDMA are consecutive (2131690687, 2131690688); upper case inside a
		 * field name has no effect on how the value is compiled or read.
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

		/**
		 * loc_url and lorem_ipsum hold 2131691162 and 2131691165; as with every literal field, the
		 * number is built into each compiled caller, so renumbering one without rebuilding its
		 * users leaves them with the old value.
		 */
		public static final int loc_url = 2131691162;

		public static final int lorem_ipsum = 2131691165;

		public static final int msg_action_auto_clean_cache = 2131691175;

		public static final int msg_at_secure_wipe_sd_card_failure = 2131691206;

		public static final int msg_calculating = 2131691256;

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
		 * The five msg_nm_networkType fields take consecutive values 2131691336 through
		 * 2131691340; being constants, they can serve as switch case labels, but choosing among
		 * them is left to the caller.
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
		 * The msg_notification_ entries run from 2131691347 to 2131691363, with 2131691354 to
		 * 2131691356 and 2131691358 to 2131691360 unused in this table, so the set is not a dense
		 * range that can be indexed by offset.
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

		/**
		 * msg_status_critical and msg_status_fonetastic (2131691475, 2131691476) are distinct from
		 * msg_phone_critical and msg_phone_fantastic (2131691400, 2131691401); code expecting one
		 * pair gets different numbers from the other.
		 */
		public static final int msg_status_critical = 2131691475;

		public static final int msg_status_fonetastic = 2131691476;

		public static final int msg_tip_template = 2131691490;

		public static final int msg_wifi_on_mobile_internet_unavailable = 2131691520;

		public static final int msg_wifi_unavailable = 2131691521;

		public static final int no_app_to_perform_action = 2131691527;

		public static final int not_configured = 2131691530;

		public static final int notification_title_intruder_found = 2131691532;

		public static final int number_registration = 2131691533;

		public static final int one_hour = 2131691534;

		public static final int one_minute = 2131691535;

		public static final int phone_ga_app_updated = 2131691659;

		public static final int phone_ga_os_updated = 2131691666;

		/**
		 * The phone_ prefix spans 2131691659 to 2131692086, the widest stretch in the table; the
		 * prefix is only part of the name and changes nothing about how these constants compile.
		 */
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
		 * Each phone_msg_notif_license_ _desc field is paired with a _ticker field one greater,
		 * for example 2131691914 and 2131691915; nothing in this class links the two members of a
		 * pair, so each must be referenced separately.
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

		public static final int phone_msg_settings_otp_sms = 2131692024;

		public static final int phone_msg_updt_network_mobile_desc = 2131692036;

		public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;

		public static final int phone_msg_updt_network_none_desc = 2131692038;

		public static final int phone_msg_updt_network_wifi_desc = 2131692039;

		public static final int phone_select_date = 2131692058;

		public static final int phone_select_day = 2131692059;

		public static final int phone_select_time = 2131692060;

		public static final int phone_title_reg_error_no_network = 2131692086;

		/**
		 * power_saving_default_value holds 2131692161 itself, not a setting value, so reading it
		 * directly yields that number.
		 */
		public static final int power_saving_default_value = 2131692161;

		public static final int premium_dialog_btn_cancel = 2131692170;

		public static final int premium_dialog_btn_go_premium = 2131692171;

		public static final int premium_dialog_description = 2131692172;

		public static final int premium_title = 2131692191;

		/**
		 * product_key_length, product_key_parts and product_key_separator hold the ints 2131692197
		 * to 2131692199 themselves, so using product_key_length directly as a length or loop bound
		 * would mean a count of more than two billion.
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

		public static final int storage_left = 2131692327;

		public static final int store_picture_message = 2131692339;

		public static final int store_picture_title = 2131692340;

		public static final int str_off = 2131692341;

		public static final int tip_speed_homescreen = 2131692430;

		/**
		 * The title_ fields climb from 2131692434 to 2131692511 with scattered gaps; title_valut
		 * is an ordinary constant, and since the name is the only link to its callers, renaming it
		 * means updating every one of them.
		 */
		public static final int title_anti_theft = 2131692434;

		public static final int title_anti_virus = 2131692435;

		public static final int title_app_access = 2131692436;

		public static final int title_battery = 2131692437;

		public static final int title_block_numbers = 2131692439;

		public static final int title_block_websites = 2131692440;

		public static final int title_contact_list = 2131692444;

		public static final int title_data_network = 2131692446;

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

		/**
		 * The two toast_msg_ fields are 2131692522 and 2131692530, eight apart; from here to the
		 * end, declaration order still matches ascending value.
		 */
		public static final int toast_msg_contact_max_limit_reached = 2131692522;

		public static final int toast_msg_invalid_url = 2131692530;

		public static final int unknown_number = 2131692555;

		/**
		 * At 2131692560 this is the highest value in the table, about 15.8 million below
		 * Integer.MAX_VALUE (2147483647); used directly as minutes, multiplying it by 60000 in int
		 * arithmetic would overflow.
		 */
		public static final int update_timeout_in_minutes = 2131692560;

		// Assigned at class initialization, so these are not inlined as compile-time constants
		static {
			// Runs once, when StringResources is initialized, for example on the first read of one
			// of these three fields; reading a literal-initialized constant does not trigger this,
			// because its value was already copied into the caller, and using the nested class
			// alone does not initialize AppResources.
			app_name = 2131689907;
			grouped_card_notification_title = 2131690548;
			grouped_informational_notification_title = 2131690549;
		}
	}
}
