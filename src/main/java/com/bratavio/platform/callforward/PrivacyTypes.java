/*
 * Gives named int constants for the app's generated string and bool resource ids, grouped into two
 * static nested holders, StringIds and BoolIds. Each field copies one R.string or R.bool id, so it
 * holds no text or flag of its own. Callers resolve it through an Android Context or Resources at
 * runtime, and the active locale and configuration qualifiers pick which value comes back. The
 * file keeps no state and needs no call order. Every referenced resource must exist in the app's R
 * at build time, or this class does not compile.
 */
package com.bratavio.platform.callforward;

import com.bratavio.platform.R;

/**
 * Resource identifiers for strings and booleans.
 */

public final class PrivacyTypes {

    /**
     * Holds only ids of string resources; pass a field to Context.getString or Resources.getString
     * to get its text. Every field is a plain int, so the compiler will not stop a caller from
     * handing one of these to a bool or other typed lookup. Keep each id with the accessor that
     * matches its resource type, or the lookup fails at runtime instead of at build time.
     */
    public static final class StringIds {
        /**
         * Each *_SETTINGS_FILENAME field gives a file name only after it is resolved; the int
         * itself is not a name. If a resolved name keys stored settings, changing the resource
         * text later sends lookups to a different store. Any data saved under the old name stays
         * on the device and is no longer found by name.
         */
        public static final int ANTITHEFT_SETTINGS_FILENAME         = R.string.ANTITHEFT_SETTINGS_FILENAME;
        /**
         * A second, separate resource from the one above, so editing the text behind
         * ANTITHEFT_SETTINGS_FILENAME leaves this one as it was. The two can resolve to different
         * names, and code reading one does not see data kept under the other.
         */
        public static final int ANTITHEFT_SETTINGS_FILENAME2        = R.string.ANTITHEFT_SETTINGS_FILENAME2;
        public static final int FIREWALL_SETTINGS_FILENAME          = R.string.FIREWALL_SETTINGS_FILENAME;
        public static final int ACTIVITY_LOG_SETTINGS_FILENAME      = R.string.ACTIVITY_LOG_SETTINGS_FILENAME;
        public static final int CALL_BLOACKER_SETTINGS_FILENAME             = R.string.CALL_BLOACKER_SETTINGS_FILENAME;
        public static final int AUTOFEATURE_SETTINGS_FILENAME            = R.string.AUTOFEATURE_SETTINGS_FILENAME;
        public static final int RESTRICTED_WEBSITES_SETTINGS_FILENAME    = R.string.RESTRICTED_WEBSITES_SETTINGS_FILENAME;
        public static final int EXCLUDED_WEBSITES_SETTINGS_FILENAME     = R.string.EXCLUDED_WEBSITES_SETTINGS_FILENAME;
        public static final int PRIVATE_CONTACT_LIST_SETTINGS_FILENAME      = R.string.PRIVATE_CONTACT_LIST_SETTINGS_FILENAME;
        public static final int WHITELIST_SETTINGS_FILENAME                    = R.string.WHITELIST_SETTINGS_FILENAME;
        public static final int BLACKLIST_SETTINGS_FILENAME                    = R.string.BLACKLIST_SETTINGS_FILENAME;
        public static final int BLOCKED_SERIES_SETTINGS_FILENAME               = R.string.BLOCKED_SERIES_SETTINGS_FILENAME;
        public static final int BLOCKKEYWORDLIST_SETTINGS_FILENAME            = R.string.BLOCKKEYWORDLIST_SETTINGS_FILENAME;
        public static final int MAIN_SETTINGS_FILENAME             = R.string.MAIN_SETTINGS_FILENAME;
        public static final int ANTISPAM_SETTINGS_FILENAME         = R.string.ANTISPAM_SETTINGS_FILENAME;
        public static final int SMS_WALLET_SETTINGS_FILENAME  = R.string.SMS_WALLET_SETTINGS_FILENAME;
        public static final int SECURITY_ADVISER_SETTINGS_FILENAME      = R.string.SECURITY_ADVISER_SETTINGS_FILENAME;
        public static final int PUSH_SETTINGS_FILENAME             = R.string.PUSH_SETTINGS_FILENAME;
        public static final int SCAN_SETTINGS_FILENAME                 = R.string.SCAN_SETTINGS_FILENAME;
        public static final int WEBSECURITY_SETTINGS_FILENAME         =R.string.WEBSECURITY_SETTINGS_FILENAME;
        public static final int PRIVACY_PROTECTION_SETTINGS_FILENAME         =R.string.PRIVACY_PROTECTION_SETTINGS_FILENAME;
        public static final int TRUSTED_SIMS_SETTINGS_FILENAME =R.string.TRUSTED_SIMS_SETTINGS_FILENAME;
        /**
         * These three error ids give user-facing text. Resolving them under another locale returns
         * that locale's translation when the app ships one, and otherwise falls back to the
         * default resource set.
         */
        public static final int APPLICATION_EXPIRED_ERROR =R.string.APPLICATION_EXPIRED_ERROR;
        public static final int NOT_REGISTERED_ERROR =R.string.NOT_REGISTERED_ERROR;
        public static final int SUSPENDED_ERROR =R.string.SUSPENDED_ERROR;

        /**
         * Analytics label ids resolve to text like every other field here. A label sent off the
         * device must be resolved first. Sending the raw int would send a build-specific number,
         * because generated resource ids can change from one build to the next.
         */
        public static final int analytics_call_forward_disabled =R.string.analytics_call_forward_disabled;
        public static final int analytics_call_forward_enabled =R.string.analytics_call_forward_enabled;
        public static final int analytics_call_forward_sms =R.string.analytics_call_forward_sms;

        /**
         * Control message ids; a caller that compares incoming text against them must resolve them
         * first. A locale-specific override of the resource would change which text matches, so
         * the device locale can affect the comparison.
         */
        public static final int control_msg_start_forward = R.string.control_msg_start_forward;
        public static final int control_msg_stop_forward = R.string.control_msg_stop_forward;

        /**
         * Response text ids, resolved when used. If the resource text holds format placeholders,
         * only getString(id, args) fills them; plain getString(id) returns the placeholders as
         * literal text.
         */
        public static final  int msg_cf_sms_enabled_response = R.string.msg_cf_sms_enabled_response;
        public static final  int msg_cf_sms_disabled_response = R.string.msg_cf_sms_disabled_response;

        /**
         * This is a string resource, so whatever it holds reaches the caller as text, not as a
         * parsed value, and the resource cannot be written back at runtime.
         */
        public static final  int forwardAlwaysToNumber = R.string.forwardAlwaysToNumber;

        /**
         * Update status and message ids; each is a separate resource. Changing the text of one
         * does not change the others, even where the wording overlaps.
         */
        public static final  int UPDATE_ENGINE_ERROR = R.string.UPDATE_ENGINE_ERROR;
        public static final  int STATUS_UPDATE_FAILED = R.string.STATUS_UPDATE_FAILED;
        public static final  int STATUS_UPDATE_SUCCESSFULL = R.string.STATUS_UPDATE_SUCCESSFULL;
        public static final  int UPDATE_NOT_AVAILABLE_MESSAGE = R.string.UPDATE_NOT_AVAILABLE_MESSAGE;
        public static final  int UP_TO_DATE_MESSAGE = R.string.UP_TO_DATE_MESSAGE;
        public static final  int STATUS_UP_TO_DATE = R.string.STATUS_UP_TO_DATE;

        /**
         * The STR_ ids are resources separate from the STATUS_ ids above, so the two sets can
         * resolve to different text; use the one the calling screen expects.
         */
        public static final  int STR_UPDATE_FAILED = R.string.STR_UPDATE_FAILED;
        public static final  int STR_UPDATE_SUCCESSFULL = R.string.STR_UPDATE_SUCCESSFULL;
        public static final  int STR_UP_TO_DATE = R.string.STR_UP_TO_DATE;
        /**
         * Ids under abc_ names go through the same app R as the rest, so they resolve the same
         * way. If the resource that defines one is removed, this line stops compiling, which shows
         * the break at build time.
         */
        public static final int abc_activity_chooser_view_see_all=R.string.abc_activity_chooser_view_see_all;
        public static final int abc_action_mode_done=R.string.abc_action_mode_done;
        public static final int abc_capital_on=R.string.abc_capital_on;
        public static final int abc_capital_off=R.string.abc_capital_off;

        public static final int abc_font_family_body_1_material=R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material=R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material=R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material=R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material=R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material=R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material=R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material=R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material=R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material=R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material=R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material=R.string.abc_font_family_title_material;

        /**
         * Description ids resolve to text. Those whose names end in _format, if they contain
         * placeholders, need arguments passed to getString to fill them in.
         */
        public static final int abc_action_bar_home_description=R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_home_description_format=R.string.abc_action_bar_home_description_format;
        public static final int abc_action_bar_home_subtitle_description_format=R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_up_description=R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description=R.string.abc_action_menu_overflow_description;
        public static final int abc_activitychooserview_choose_application=R.string.abc_activitychooserview_choose_application;
        /**
         * Placed among the UI ids, but resolved like the others; its position in the list has no
         * effect on the id value.
         */
        public static final int common_google_play_services_unknown_issue=R.string.common_google_play_services_unknown_issue;

        /**
         * A pair of separate string resources; each is resolved on its own, and translations of
         * one do not imply a translation of the other.
         */
        public static final int decline=R.string.decline;
        public static final int accept=R.string.accept;

        public static final int abc_searchview_description_clear=R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query=R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search=R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit=R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice=R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with=R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application=R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description=R.string.abc_toolbar_collapse_description;
        /**
         * Another analytics label, listed apart from the earlier three; it follows the same rule
         * of resolving before sending.
         */
        public static final  int analytics_call_forward_rdm = R.string.analytics_call_forward_rdm;
        /**
         * Link, host and scheme ids give URL parts as text. A caller building a URI must resolve
         * each part and join them, for example scheme text, then "://", then host text. Any part
         * that is missing in a locale's resource set falls back to the default text.
         */
        public static final   int app_invite_base_img_link = R.string.app_invite_base_img_link;

        public static final   int app_invite_host = R.string.app_invite_host;
        public static final   int app_invite_scheme = R.string.app_invite_scheme;
        public static final   int base_deep_link = R.string.base_deep_link;
        public static final   int base_deep_link_host = R.string.base_deep_link_host;

        /**
         * The app name and subtitle come from resources, so a locale-qualified resource set can
         * show a different name without any code change.
         */
        public static final  int app_name = R.string.app_name;
        public static final  int app_name_sub_title = R.string.app_name_sub_title;

        /**
         * Key and sender ids point to text packaged in the app's resources. The id here is only a
         * pointer; the text is read from the package each time it is resolved and cannot be
         * changed at runtime.
         */
        public static final   int appsflyer_dev_key = R.string.appsflyer_dev_key;
        public static final   int key_deeplink_key = R.string.key_deeplink_key;
        public static final   int key_sender_name = R.string.key_sender_name;
        public static final   int key_sender_product_key = R.string.key_sender_product_key;

        /**
         * Dialog and button text ids under common_ names, each resolved on its own. Title, text
         * and button ids are separate resources, so a screen that shows a set must resolve each
         * field it uses.
         */
        public static final   int common_google_play_services_api_unavailable_text = R.string.common_google_play_services_api_unavailable_text;
        public static final   int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final   int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final   int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final   int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final   int common_google_play_services_install_text_tablet = R.string.common_google_play_services_install_text_tablet;
        public static final   int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final   int common_google_play_services_invalid_account_text = R.string.common_google_play_services_invalid_account_text;
        public static final   int common_google_play_services_invalid_account_title = R.string.common_google_play_services_invalid_account_title;
        public static final   int common_google_play_services_network_error_text = R.string.common_google_play_services_network_error_text;
        public static final   int common_google_play_services_network_error_title = R.string.common_google_play_services_network_error_title;
        public static final   int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final   int common_google_play_services_resolution_required_text = R.string.common_google_play_services_resolution_required_text;
        public static final   int common_google_play_services_resolution_required_title = R.string.common_google_play_services_resolution_required_title;
        public static final   int common_google_play_services_restricted_profile_text = R.string.common_google_play_services_restricted_profile_text;
        public static final   int common_google_play_services_restricted_profile_title = R.string.common_google_play_services_restricted_profile_title;
        public static final   int common_google_play_services_sign_in_failed_text = R.string.common_google_play_services_sign_in_failed_text;
        public static final   int common_google_play_services_sign_in_failed_title = R.string.common_google_play_services_sign_in_failed_title;
        public static final   int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final   int common_google_play_services_unsupported_title = R.string.common_google_play_services_unsupported_title;
        public static final   int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final   int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final   int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final   int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final   int common_google_play_services_updating_title = R.string.common_google_play_services_updating_title;
        public static final   int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
        public static final   int common_open_on_phone = R.string.common_open_on_phone;
        public static final   int common_signin_button_text = R.string.common_signin_button_text;
        public static final   int common_signin_button_text_long = R.string.common_signin_button_text_long;
        /**
         * Listed after the other common_ ids but independent of them; the tablet and phone install
         * texts are two resources, and picking between them is up to the caller.
         */
        public static final   int common_google_play_services_install_text_phone = R.string.common_google_play_services_install_text_phone;

        /**
         * Two independent resources with the same stem; a caller choosing between them must use
         * the right field, since their texts can differ.
         */
        public static final   int component_pre_launcher = R.string.component_pre_launcher;
        public static final   int component_pre_launcher2 = R.string.component_pre_launcher2;

        /**
         * Title and message ids come in pairs of separate resources; resolve both when a dialog
         * needs both.
         */
        public static final   int create_calendar_message = R.string.create_calendar_message;
        public static final   int create_calendar_title = R.string.create_calendar_title;
        public static final   int store_picture_message = R.string.store_picture_message;
        public static final   int store_picture_title = R.string.store_picture_title;
        public static final   int disclaimer_content = R.string.disclaimer_content;
        public static final   int disclaimer_text = R.string.disclaimer_text;
        public static final   int disclaimer_design = R.string.disclaimer_design;

        public static final  int ellipsis = R.string.ellipsis;
        /**
         * Message and URL ids resolve to text. A URL read here is a plain String and must be
         * parsed, for example with Uri.parse, before its parts can be used.
         */
        public static final  int error_invalid_otp = R.string.error_invalid_otp;
        public static final  int final_cellinfo_url = R.string.final_cellinfo_url;
        public static final  int final_gps_url = R.string.final_gps_url;

        /**
         * Hint and status text for the same screen area, stored as two resources.
         */
        public static final  int fingerprint_hint = R.string.fingerprint_hint;
        public static final  int fingerprint_not_recognized = R.string.fingerprint_not_recognized;
        /**
         * Several date format ids sit side by side, and each resolves on its own. If a caller
         * passes the text to a date formatter, a pattern letter in the wrong case gives a
         * different field, since those patterns are case-sensitive.
         */
        public static final  int format_date = R.string.format_date;
        public static final  int format_date_appthreat = R.string.format_date_appthreat;
        public static final  int format_date_blockedcalls = R.string.format_date_blockedcalls;
        public static final  int format_date_de = R.string.format_date_de;
        public static final  int format_date_default = R.string.format_date_default;
        public static final  int format_date_jp = R.string.format_date_jp;
        public static final  int format_date_ko = R.string.format_date_ko;
        public static final  int format_date_reports = R.string.format_date_reports;
        public static final  int format_date_scan_time_reports = R.string.format_date_scan_time_reports;
        public static final  int format_date_update_from = R.string.format_date_update_from;
        public static final  int format_date_update_to = R.string.format_date_update_to;
        public static final  int format_date_virus_db_version_reports = R.string.format_date_virus_db_version_reports;
        /**
         * ga_ label ids resolve to text like the analytics ids above and should be resolved before
         * they are sent or logged.
         */
        public static final  int ga_fp_error = R.string.ga_fp_error;
        public static final  int ga_fp_fail = R.string.ga_fp_fail;
        public static final  int ga_fp_help = R.string.ga_fp_help;
        public static final  int ga_fp_sucess = R.string.ga_fp_sucess;
        public static final  int ga_job_schedule_failed = R.string.ga_job_schedule_failed;

        /**
         * Although named like a runtime token, this is a fixed string resource. It returns the
         * same packaged text on every call and cannot be written back, so any value obtained at
         * runtime has to be kept elsewhere.
         */
        public static final  int gcmId = R.string.gcmId;

        /**
         * Label ids; each resolves independently, and those whose names share a stem are still
         * separate resources with their own translations.
         */
        public static final  int lbl_SIM = R.string.lbl_SIM;
        public static final  int lbl_SIM_CDMA = R.string.lbl_SIM_CDMA;
        public static final  int lbl_app_invite_home_screen = R.string.lbl_app_invite_home_screen;
        public static final  int lbl_app_not_purchased_status_msg = R.string.lbl_app_not_purchased_status_msg;
        public static final  int lbl_app_pirated_status_msg = R.string.lbl_app_pirated_status_msg;
        public static final  int lbl_expiry_freedom = R.string.lbl_expiry_freedom;
        public static final  int lbl_expiry_lifetime = R.string.lbl_expiry_lifetime;
        public static final  int lbl_license_status_fdn_copy = R.string.lbl_license_status_fdn_copy;
        public static final  int lbl_msg_no_access_to_feature_freedom = R.string.lbl_msg_no_access_to_feature_freedom;
        public static final  int lbl_msg_no_access_to_feature_lifetime = R.string.lbl_msg_no_access_to_feature_lifetime;
        public static final  int lbl_server_comm_error = R.string.lbl_server_comm_error;
        public static final  int lbl_share_via = R.string.lbl_share_via;

        /**
         * Update network error texts, one per case. The caller decides which case applies and
         * resolves the matching id.
         */
        public static final  int lbl_update_mob_network_error = R.string.lbl_update_mob_network_error;
        public static final  int lbl_update_network_error = R.string.lbl_update_network_error;
        public static final  int lbl_update_wifi_error = R.string.lbl_update_wifi_error;
        public static final  int loc_url = R.string.loc_url;
        /**
         * These are string resources, so any number they hold arrives as text. A caller needing a
         * duration must parse it first, and a text that is not numeric throws
         * NumberFormatException from Integer.parseInt.
         */
        public static final  int one_hour = R.string.one_hour;
        public static final  int one_minute = R.string.one_minute;
        public static final  int phone_ga_app_updated = R.string.phone_ga_app_updated;

        /**
         * Source and registration message ids; validation messages such as the password ones only
         * supply text, and the checks themselves live in the callers.
         */
        public static final  int phone_ga_os_updated = R.string.phone_ga_os_updated;
        public static final  int phone_lbl_al_source_device = R.string.phone_lbl_al_source_device;
        public static final  int phone_lbl_al_source_web_console = R.string.phone_lbl_al_source_web_console;
        public static final  int phone_msg_reg_invalid_cnf_pwd = R.string.phone_msg_reg_invalid_cnf_pwd;
        public static final  int phone_msg_reg_invalid_pwd = R.string.phone_msg_reg_invalid_pwd;
        public static final  int phone_msg_reg_notify_verify_number_subtitle = R.string.phone_msg_reg_notify_verify_number_subtitle;
        public static final  int phone_msg_reg_notify_verify_number_title = R.string.phone_msg_reg_notify_verify_number_title;
        public static final  int phone_msg_settings_otp_sms = R.string.phone_msg_settings_otp_sms;

        /**
         * A format id resolved to text. If the text is used as a date pattern, it must match what
         * the formatter expects, and an invalid pattern throws IllegalArgumentException from
         * SimpleDateFormat.
         */
        public static final  int push_date_time_format = R.string.push_date_time_format;
        /**
         * Scheme ids give text. Comparing them with a parsed scheme using String.equals is
         * case-sensitive, so a resource text of "https" does not match "HTTPS" unless the caller
         * compares with equalsIgnoreCase.
         */
        public static final  int scheme_http = R.string.scheme_http;
        public static final  int scheme_https = R.string.scheme_https;
        public static final  int search_menu_title = R.string.search_menu_title;
        public static final  int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

        /**
         * Short label ids resolved to text; unknown_number is only a display string and says
         * nothing about the number itself.
         */
        public static final  int str_off = R.string.str_off;
        public static final  int unknown_number = R.string.unknown_number;
        public static final  int phone_msg_no_browser_available=R.string.phone_msg_no_browser_available;
        /**
         * Stored as a string, so the caller must parse it. For example, a text of "30" gives 30
         * from Integer.parseInt, and multiplying by 60000 gives 1800000 milliseconds. Text with
         * spaces or letters throws NumberFormatException unless it is trimmed or checked first.
         */
        public static final  int update_timeout_in_minutes=R.string.update_timeout_in_minutes;

        /**
         * Registration and expiry button text ids; each is a separate resource resolved at the
         * point of display.
         */
        public static final  int number_registration=R.string.number_registration;
        public static final  int btn_expiry_lifetime=R.string.btn_expiry_lifetime;
        public static final  int btn_expiry_freedom=R.string.btn_expiry_freedom;
        /**
         * Network availability messages. The caller decides which network state applies and picks
         * the id; these fields hold no state themselves.
         */
        public static final  int msg_mobile_internet_unavailable=R.string.msg_mobile_internet_unavailable;
        public static final  int msg_wifi_on_mobile_internet_unavailable=R.string.msg_wifi_on_mobile_internet_unavailable;
        public static final  int msg_wifi_unavailable=R.string.msg_wifi_unavailable;

        public static final  int msg_network_unavailable=R.string.msg_network_unavailable;

        /**
         * Communication and SMS result texts; success and failure are separate resources, so the
         * caller must choose the id from its own result.
         */
        public static final int msg_communication_error=R.string.msg_communication_error;
        public static final int msg_communication_response_invalid=R.string.msg_communication_response_invalid;
        public static final int msg_sms_sent=R.string.msg_sms_sent;
        public static final int msg_sms_sent_fail=R.string.msg_sms_sent_fail;

        public static final int not_configured=R.string.not_configured;
        public static final int msg_server_unavailable=R.string.msg_server_unavailable;
        /**
         * Network type label ids, one per type; mapping a detected type to the right id is left to
         * the caller.
         */
        public static final int msg_nm_networkType2G=R.string.msg_nm_networkType2G;
        public static final int msg_nm_networkType3G=R.string.msg_nm_networkType3G;
        public static final int msg_nm_networkType4G=R.string.msg_nm_networkType4G;
        public static final int msg_nm_networkTypeMobile=R.string.msg_nm_networkTypeMobile;

        public static final int msg_nm_networkTypeWifi=R.string.msg_nm_networkTypeWifi;
        public static final int msg_promote_message_default=R.string.msg_promote_message_default;

        /**
         * If this text holds placeholders, resolve it with getString(id, args) to fill them; plain
         * getString returns the raw pattern.
         */
        public static final  int phone_msg_extended_phone_number_format = R.string.phone_msg_extended_phone_number_format;
        public static final int msg_qh_server_communication_error_no_sim=R.string.msg_qh_server_communication_error_no_sim;
        public static final  int msg_calculating = R.string.msg_calculating;
        /**
         * A default value kept as a string resource; code that needs a number or flag from it must
         * parse the text, and parsing fails on text that does not match.
         */
        public static final  int power_saving_default_value = R.string.power_saving_default_value;
        /**
         * SD card permission messages, one resource per step or outcome, resolved by the caller
         * for the state it is in.
         */
        public static final  int msg_grant_sd_card_permission_action = R.string.msg_grant_sd_card_permission_action;
        public static final  int msg_sd_card_permission_granted = R.string.msg_sd_card_permission_granted;
        public static final  int msg_sd_card_permission_not_granted = R.string.msg_sd_card_permission_not_granted;

        public static final  int msg_sd_card_permission_not_valid_folder = R.string.msg_sd_card_permission_not_valid_folder;
        public static final  int msg_sd_card_permission_select_directory = R.string.msg_sd_card_permission_select_directory;
        public static final  int msg_grant_sd_card_permission = R.string.msg_grant_sd_card_permission;
        public static final  int msg_at_secure_wipe_sd_card_failure = R.string.msg_at_secure_wipe_sd_card_failure;
        /**
         * Expiry and deactivation message ids; the freedom and lifetime variants are separate
         * resources, so the caller must pick the one that matches the licence it is handling.
         */
        public static final  int msg_premium_expired = R.string.msg_premium_expired;
        public static final  int msg_deactivation1_body_freedom = R.string.msg_deactivation1_body_freedom;
        public static final  int msg_deactivation1_body_lifetime = R.string.msg_deactivation1_body_lifetime;
        public static final  int msg_failed_to_establish_connection = R.string.msg_failed_to_establish_connection;
        /**
         * Default notification title and description, plus install text, each resolved when a
         * notification is built.
         */
        public static final  int phone_msg_notif_default_title = R.string.phone_msg_notif_default_title;
        public static final  int msg_install_app = R.string.msg_install_app;
        public static final  int phone_msg_notif_default_desc    =  R.string.phone_msg_notif_default_desc;
        public static final  int phone_msg_notif_license_unregistered_ticker = R.string.phone_msg_notif_license_unregistered_ticker;
        public static final  int phone_msg_notif_license_unregistered_desc = R.string.phone_msg_notif_license_unregistered_desc;
        /**
         * Registration validation messages, one per failed check. The checks themselves are not
         * here, so adding a new check needs a new resource and a new field.
         */
        public static final  int phone_msg_lic_registration_email_empty = R.string.phone_msg_lic_registration_email_empty;
        public static final  int phone_msg_lic_registration_email_invalid = R.string.phone_msg_lic_registration_email_invalid;
        public static final  int phone_msg_lic_registration_name_invalid = R.string.phone_msg_lic_registration_name_invalid;
        public static final  int phone_msg_lic_registration_name_empty = R.string.phone_msg_lic_registration_name_empty;
        public static final  int phone_msg_lic_registration_number_invalid = R.string.phone_msg_lic_registration_number_invalid;
        public static final  int phone_msg_lic_registration_number_max_length = R.string.phone_msg_lic_registration_number_max_length;

        public static final  int phone_msg_lic_registration_number_empty = R.string.phone_msg_lic_registration_number_empty;
        public static final  int phone_msg_lic_registration_recipient_empty = R.string.phone_msg_lic_registration_recipient_empty;

        public static final  int phone_msg_lic_registration_recipient_invalid = R.string.phone_msg_lic_registration_recipient_invalid;
        public static final  int phone_msg_lic_registration_email_no_match = R.string.phone_msg_lic_registration_email_no_match;

        /**
         * Ticker and desc fields come in pairs of separate resources. Updating one text leaves its
         * partner as it was, so keep both in step when the meaning changes.
         */
        public static final  int phone_msg_notif_license_expired_ticker = R.string.phone_msg_notif_license_expired_ticker;

        public static final  int phone_msg_notif_license_expired_desc  = R.string.phone_msg_notif_license_expired_desc;
        public static final  int phone_msg_notif_license_expiry_near_ticker = R.string.phone_msg_notif_license_expiry_near_ticker;
        public static final  int phone_msg_notif_license_expiry_near_desc = R.string.phone_msg_notif_license_expiry_near_desc;

        public static final  int phone_msg_notif_license_upgrade_ticker = R.string.phone_msg_notif_license_upgrade_ticker;
        public static final  int phone_msg_notif_license_upgrade_desc = R.string.phone_msg_notif_license_upgrade_desc;

        public static final  int phone_msg_notif_license_not_purchased_ticker = R.string.phone_msg_notif_license_not_purchased_ticker;
        public static final  int phone_msg_notif_license_not_purchased_desc = R.string.phone_msg_notif_license_not_purchased_desc;
        public static final  int phone_msg_notif_license_pirated_desc = R.string.phone_msg_notif_license_pirated_desc;
        public static final  int phone_msg_notif_license_pirated_ticker = R.string.phone_msg_notif_license_pirated_ticker;

        /**
         * Trial notification pairs follow the same ticker and desc pattern; each resolves
         * independently under the active locale.
         */
        public static final  int phone_msg_notif_license_trial_expiry_near_ticker            =        R.string.phone_msg_notif_license_trial_expiry_near_ticker;
        public static final  int phone_msg_notif_license_trial_expiry_near_desc            =        R.string.phone_msg_notif_license_trial_expiry_near_desc;

        public static final  int phone_msg_notif_license_trial_expiry_today_ticker = R.string.phone_msg_notif_license_trial_expiry_today_ticker;
        public static final  int phone_msg_notif_license_trial_expiry_today_desc            =            R.string.phone_msg_notif_license_trial_expiry_today_desc;

        public static final  int phone_msg_notif_license_trial_reminder_ticker            =                R.string.phone_msg_notif_license_trial_reminder_ticker;
        public static final  int phone_msg_notif_license_trial_reminder_desc       =     R.string.phone_msg_notif_license_trial_reminder_desc;
        public static final  int phone_msg_notif_vp_disabled_desc            =            R.string.phone_msg_notif_vp_disabled_desc;
        public static final  int phone_msg_notif_license_expiry_today_ticker            =        R.string.phone_msg_notif_license_expiry_today_ticker;
        public static final  int phone_msg_notif_license_expiry_today_desc            =            R.string.phone_msg_notif_license_expiry_today_desc;

        /**
         * Stacked notification title and desc ids, resolved when several notifications are grouped
         * into one.
         */
        public static final  int phone_msg_notif_stacked_title            =            R.string.phone_msg_notif_stacked_title;
        public static final  int phone_msg_notif_stacked_desc            =            R.string.phone_msg_notif_stacked_desc;

        /**
         * Sent success and failure texts are separate resources; the caller chooses by its own
         * send result.
         */
        public static final  int phone_msg_message_sent_success            =            R.string.phone_msg_message_sent_success;

        public static final  int phone_msg_message_sent_failure            =            R.string.phone_msg_message_sent_failure;
        public static final  int msg_notification_not_activated            =            R.string.msg_notification_not_activated;

        /**
         * Reminder ids numbered 1 and 2 are distinct resources; the number in the name does not
         * order or link them in code.
         */
        public static final  int msg_notification_expiry_reminder1          =              R.string.msg_notification_expiry_reminder1;
        public static final  int msg_notification_expiry_reminder2          =              R.string.msg_notification_expiry_reminder2;

        public static final  int msg_notification_expired          =              R.string.msg_notification_expired;
        public static final  int msg_notification_not_updated          =              R.string.msg_notification_not_updated;
        public static final  int msg_notification_not_purchased            =            R.string.msg_notification_not_purchased;
        public static final  int msg_notification_pirated            =            R.string.msg_notification_pirated;
        public static final  int msg_notification_sms_blocked            =            R.string.msg_notification_sms_blocked;

        /**
         * Trial and kill-apps message ids, resolved at display time like the rest.
         */
        public static final  int msg_notification_trial_reminder            =            R.string.msg_notification_trial_reminder;
        public static final  int msg_notification_trial_expiry_reminder            =            R.string.msg_notification_trial_expiry_reminder;
        public static final  int msg_notification_trial_expiry_today            =            R.string.msg_notification_trial_expiry_today;
        public static final  int msg_started_to_kill_apps            =            R.string.msg_started_to_kill_apps;

        /**
         * A hint id resolved to text for a search field.
         */
        public static final  int abc_search_hint            =            R.string.abc_search_hint;


        /**
         * Update network descriptions, one per connection case; the caller maps the current
         * connection to one of them.
         */
        public static final  int phone_msg_updt_network_wifi_desc            =            R.string.phone_msg_updt_network_wifi_desc;
        public static final  int phone_msg_updt_network_mobile_wifi_desc            =            R.string.phone_msg_updt_network_mobile_wifi_desc;
        public static final  int phone_msg_updt_network_mobile_desc            =            R.string.phone_msg_updt_network_mobile_desc;
        public static final  int phone_msg_updt_network_none_desc            =            R.string.phone_msg_updt_network_none_desc;

        /**
         * Stored as strings, so counts must be parsed. For example, a text of "4" gives 4 from
         * Integer.parseInt. If the separator text is passed to String.split, it is read as a
         * regex, so a text such as "." or "|" needs Pattern.quote to split literally.
         */
        public static final  int product_key_parts =  R.string.product_key_parts;
        public static final  int product_key_separator =  R.string.product_key_separator;

        /**
         * Parsed like product_key_parts. A text of "16" gives 16, and text that is not numeric
         * throws NumberFormatException before any length check can run.
         */
        public static final  int product_key_length =  R.string.product_key_length;
    }

    /**
     * Holds only ids of bool resources; resolve them with Resources.getBoolean. Resources are
     * read-only at runtime, so each field yields a value fixed in the package for the active
     * configuration. Passing one of these to getString does not return the flag as a boolean.
     */
    public static final class BoolIds {

        /**
         * A different value can come only from a different resource set, such as a qualifier
         * folder or a build variant overlay; code cannot flip it while the app runs.
         */
        public static final int build_japanese = R.bool.build_japanese;
        /**
         * Each backup flag is a separate resource, so turning one on in a resource set leaves the
         * others at their own values.
         */
        public static final int backup_data_calendar = R.bool.backup_data_calendar;
        public static final int backup_data_contacts = R.bool.backup_data_contacts;
        public static final int backup_data_music = R.bool.backup_data_music;
        public static final int backup_data_picture = R.bool.backup_data_picture;
        public static final int backup_data_sms = R.bool.backup_data_sms;
        public static final int backup_data_videos = R.bool.backup_data_videos;
        /**
         * Despite its name, this reads a packaged constant and not a record of runtime events; the
         * same build always returns the same value for the same configuration.
         */
        public static final int wasGcmIdAvailableAtActivation = R.bool.wasGcmIdAvailableAtActivation;

        /**
         * A packaged bool like the rest, so it cannot track a toggle made while the app runs; that
         * state would have to be stored elsewhere.
         */
        public static final int gpsToggledByMobsec = R.bool.gpsToggledByMobsec;

        /**
         * A build-time flag; changing it requires a new resource value in the package, not a
         * runtime write.
         */
        public static final  int multiple_free_trial_allowed=R.bool.multiple_free_trial_allowed;

        /**
         * Build and logging flags fixed per resource set; two builds with different overlays can
         * return different values for the same id.
         */
        public static final  int build_market = R.bool.build_market;
        public static final  int log_enabled   =R.bool.log_enabled;
        /**
         * Bools under abc_ names resolve through the same app R as the rest and follow the same
         * read-only rule.
         */
        public static final  int abc_action_bar_embed_tabs   =R.bool.abc_action_bar_embed_tabs;
        public static final  int abc_allow_stacked_button_bar   =R.bool.abc_allow_stacked_button_bar;
        public static final  int abc_config_actionMenuItemAllCaps   =R.bool.abc_config_actionMenuItemAllCaps;

        public static final int abc_config_closeDialogWhenTouchOutside = R.bool.abc_config_closeDialogWhenTouchOutside;

        /**
         * Purchased and trial variants are two resources; the caller picks which one to read from
         * its own licence state.
         */
        public static final int is_uninstall_secure_purchased	= R.bool.is_uninstall_secure_purchased;
        public static final int is_uninstall_secure_trial	= R.bool.is_uninstall_secure_trial;

        /**
         * Push flags come as a general and a trial variant, each read on its own with getBoolean.
         */
        public static final  int is_push_allowed = R.bool.is_push_allowed;
        public static final  int is_push_allowed_in_trial = R.bool.is_push_allowed_in_trial;

        /**
         * A bool resource separate from the string forwardAlwaysToNumber in StringIds. Each must
         * be read with its own typed accessor, and neither can be changed at runtime.
         */
        public static final  int forwardAlwaysEnabled = R.bool.forwardAlwaysEnabled;
        public static final  int abc_config_showMenuShortcutsWhenKeyboardPresent = R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent;
    }

}
