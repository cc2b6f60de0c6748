package com.bratavio.platform.license;

/**
 * Holder for a table of int ids grouped under nested classes. Nothing here computes a value; every
 * entry is a fixed number tied to a name.
 */
public final class LicenseResources {

    /**
     * Across this class and its static block, the names run in alphabetical order and the values
     * strictly increase with them. So no two names share an id, and a new entry's value must fall
     * between those of its alphabetical neighbours to keep that order. For example, renew_failed
     * (2131692223) sits after every phone_* entry and before restore_failed (2131692226).
     */
    public static final class StringResources {

        /**
         * Each field with an initializer on its declaration is a compile-time constant. Java
         * copies its number straight into every class that reads it, so changing a value here only
         * affects code recompiled against this file. Classes built earlier keep using the old
         * number. Reading one of these fields also does not trigger class initialization.
         */
        public static final int analytic_permission_before_act_all_allowed_setting = 2131689609;

        public static final int analytic_permission_screen_back_press = 2131689613;

        /**
         * The three app_invite_* ids are consecutive: 2131689904 to 2131689906. app_name follows
         * at 2131689907.
         */
        public static final int app_invite_base_img_link = 2131689904;

        public static final int app_invite_host = 2131689905;

        public static final int app_invite_scheme = 2131689906;

        public static final int app_name = 2131689907;

        public static final int base_deep_link = 2131689983;

        public static final int btn_cancel = 2131690047;

        public static final int btn_got_it = 2131690061;

        public static final int btn_goto_user_details = 2131690062;

        public static final int btn_grant_permission = 2131690063;

        public static final int btn_ignore = 2131690064;

        public static final int btn_ok = 2131690077;

        public static final int btn_try_again = 2131690119;

        public static final int btn_update = 2131690126;

        public static final int build_version = 2131690129;

        /**
         * The enter_* title and description ids come in pairs with adjacent values. Each *_title
         * id is one less than its *_title_desc id, for example 2131690330 and 2131690331.
         */
        public static final int enter_mob_no_title = 2131690330;

        public static final int enter_mob_no_title_desc = 2131690331;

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
         * The six lbl_license_status_* ids are consecutive, from 2131690932 to 2131690937, in the
         * alphabetical order of their suffixes.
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
         * This value is larger than the first several hundred ids assigned in the static block
         * below. The lists follow name order, not value order: "renew" sorts after every "phone_"
         * name but before "restore".
         */
        public static final int renew_failed = 2131692223;

        // The remaining ids belong to fields declared alongside the rest of this class
        static {
            // Assigning these in a static block, rather than on the declaration, means they are
            // not compile-time constants. Callers read them from this class at run time instead of
            // keeping a copied number. The block runs once, the first time one of these fields is
            // read or the class is otherwise initialized. Reading only the constants above never
            // runs it. Each name may be assigned only once, and the same alphabetical, strictly
            // increasing order as the declarations above holds here.
            phone_desc_notif_retry_sms_activation = 2131691629;
            phone_desc_notif_retry_sms_renewal = 2131691630;
            phone_err_architecture_not_supported = 2131691631;
            phone_err_msg_ins_add = 2131691632;
            phone_err_msg_ins_father = 2131691633;
            // The phone_err_msg_ins_* ids run consecutively from 2131691632 to 2131691640. The
            // next id, for phone_err_msg_open_camera, skips to 2131691642.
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
            // The phone_msg_lic_failure_* ids run from 2131691817 to 2131691844 in alphabetical
            // order of their suffixes. The value 2131691821 is not used within this run.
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
            // The license notification texts come as ticker and description pairs. Within each
            // pair the desc id is one less than the ticker id, for example 2131691914 and
            // 2131691915 for the expired pair.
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
            // The retry notification titles sit next to each other, 2131692078 for activation and
            // 2131692079 for renewal. Their description counterparts are the first two entries of
            // this block, at 2131691629 and 2131691630.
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
            // The phone_url_* names hold only int ids, not the text of any address.
            phone_url_app_playstore = 2131692149;
            phone_url_buy_ins_license = 2131692150;
            phone_url_locate_dealer = 2131692152;
            phone_url_online_help = 2131692153;
            phone_url_online_help_reg = 2131692154;
            phone_warning_large_amt = 2131692155;
            // The four premium_card_action_text_* ids are consecutive, from 2131692162 to
            // 2131692165, with premium_card_button right after.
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
            // The toast_msg_* ids run from 2131692523 to 2131692540 with a single gap, at
            // 2131692525.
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
            valid_till = 2131692563;
            // This is the largest id here. It is 15791077 below Integer.MAX_VALUE (2147483647),
            // and every value in the class is positive.
            virus_database = 2131692570;
        }
    }
}
