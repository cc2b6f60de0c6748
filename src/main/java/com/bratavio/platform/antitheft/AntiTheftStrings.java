package com.bratavio.platform.antitheft;

/**
 * Resource ids that the anti-theft screens and backend read, grouped by kind. Each field takes its
 * value from the aapt-generated R of this package, so the numbers always agree with the packaged
 * resources and stay compile-time constants.
 */
public final class AntiTheftStrings {

    public static final int msg_at_phone_already_unlocked = R.string.msg_at_phone_already_unlocked;
    public static final int msg_at_phone_unlocked = R.string.msg_at_phone_unlocked;
    public static final int phone_at_device_blocked_reason_command_rdm = R.string.phone_at_device_blocked_reason_command_rdm;
    public static final int phone_at_device_blocked_reason_command_sms = R.string.phone_at_device_blocked_reason_command_sms;

    /** String ids. */
    public static final class Messages {
        public static final int at_msg_gmail_auth_unavailable = R.string.at_msg_gmail_auth_unavailable;
        public static final int phone_settings_at_hint_message = R.string.phone_settings_at_hint_message;
        public static final int msg_at_report_airplane_block_setting_changed = R.string.msg_at_report_airplane_block_setting_changed;
        public static final int ANTITHEFT_SETTINGS_FILENAME = R.string.ANTITHEFT_SETTINGS_FILENAME;
        public static final int ANTITHEFT_SETTINGS_FILENAME2 = R.string.ANTITHEFT_SETTINGS_FILENAME2;
        public static final int AUTOFEATURE_SETTINGS_FILENAME = R.string.AUTOFEATURE_SETTINGS_FILENAME;
        public static final int antitheft_action_text_off = R.string.antitheft_action_text_off;
        public static final int antitheft_action_text_on = R.string.antitheft_action_text_on;
        public static final int antitheft_button = R.string.antitheft_button;
        public static final int antitheft_state_off = R.string.antitheft_state_off;
        public static final int antitheft_state_on = R.string.antitheft_state_on;
        public static final int app_name = R.string.app_name;
        public static final int at_add_alt_contact_title = R.string.at_add_alt_contact_title;
        public static final int at_configure_wifi_error_msg_id_empty = R.string.at_configure_wifi_error_msg_id_empty;
        public static final int at_configure_wifi_error_msg_password_empty = R.string.at_configure_wifi_error_msg_password_empty;
        public static final int at_configure_wifi_failed_msg = R.string.at_configure_wifi_failed_msg;
        public static final int at_configure_wifi_off_info_toast = R.string.at_configure_wifi_off_info_toast;
        public static final int at_configure_wifi_on_info_toast = R.string.at_configure_wifi_on_info_toast;
        public static final int at_configure_wifi_success_msg = R.string.at_configure_wifi_success_msg;
        public static final int at_msg_add_user_no_as_alternate_no = R.string.at_msg_add_user_no_as_alternate_no;
        public static final int at_msg_already_used_pin = R.string.at_msg_already_used_pin;
        public static final int at_rdm_link_title = R.string.at_rdm_link_title;
        public static final int at_remote_action_subtitle_not_rdm = R.string.at_remote_action_subtitle_not_rdm;
        public static final int at_remote_action_title = R.string.at_remote_action_title;
        public static final int at_setting_subtitle_add_alternate = R.string.at_setting_subtitle_add_alternate;
        public static final int at_setting_subtitle_antitheft = R.string.at_setting_subtitle_antitheft;
        public static final int at_setting_subtitle_phone_tracker = R.string.at_setting_subtitle_phone_tracker;
        public static final int at_setting_subtitle_remote_actions = R.string.at_setting_subtitle_remote_actions;
        public static final int at_setting_title_add_alternate = R.string.at_setting_title_add_alternate;
        public static final int at_setting_title_antitheft = R.string.at_setting_title_antitheft;
        public static final int at_setting_title_block_on_airplane = R.string.at_setting_title_block_on_airplane;
        public static final int at_setting_title_block_on_sim_chng = R.string.at_setting_title_block_on_sim_chng;
        public static final int at_setting_title_customize_block_screen = R.string.at_setting_title_customize_block_screen;
        public static final int at_setting_title_noyify_on_sim_chng = R.string.at_setting_title_noyify_on_sim_chng;
        public static final int at_setting_title_phone_tracker = R.string.at_setting_title_phone_tracker;
        public static final int at_setting_title_remote_actions = R.string.at_setting_title_remote_actions;
        public static final int at_setting_title_trusted_sim = R.string.at_setting_title_trusted_sim;
        public static final int at_setting_title_view_intruder = R.string.at_setting_title_view_intruder;
        public static final int at_title = R.string.at_title;
        public static final int at_title_antitheft = R.string.at_title_antitheft;
        public static final int at_title_configure_internet_dlg = R.string.at_title_configure_internet_dlg;
        public static final int at_title_configure_wifi_dlg = R.string.at_title_configure_wifi_dlg;
        public static final int at_title_forgot_pin = R.string.at_title_forgot_pin;
        public static final int at_wifi_connected = R.string.at_wifi_connected;
        public static final int at_wifi_connecting = R.string.at_wifi_connecting;
        public static final int at_wifi_disconnecting = R.string.at_wifi_disconnecting;
        public static final int at_wifi_not_connected = R.string.at_wifi_not_connected;
        public static final int btn_cancel = R.string.btn_cancel;
        public static final int btn_connect = R.string.btn_connect;
        public static final int btn_done = R.string.btn_done;
        public static final int btn_next = R.string.btn_next;
        public static final int btn_ok = R.string.btn_ok;
        public static final int control_msg_block = R.string.control_msg_block;
        public static final int control_msg_get_location = R.string.control_msg_get_location;
        public static final int control_msg_remote_wipe = R.string.control_msg_remote_wipe;
        public static final int control_msg_ring = R.string.control_msg_ring;
        public static final int control_msg_unblock = R.string.control_msg_unblock;
        public static final int dial = R.string.dial;
        public static final int final_cellinfo_url = R.string.final_cellinfo_url;
        public static final int final_gps_url = R.string.final_gps_url;
        public static final int format_date_gps_loc = R.string.format_date_gps_loc;
        public static final int format_time_gps_loc = R.string.format_time_gps_loc;
        public static final int ga_at_add_alternate_contact = R.string.ga_at_add_alternate_contact;
        public static final int ga_at_admin_tool_block = R.string.ga_at_admin_tool_block;
        public static final int ga_at_admin_tool_unblock = R.string.ga_at_admin_tool_unblock;
        public static final int ga_at_antitheft_off_card = R.string.ga_at_antitheft_off_card;
        public static final int ga_at_antitheft_summury_screen = R.string.ga_at_antitheft_summury_screen;
        public static final int ga_at_contact_corrupted = R.string.ga_at_contact_corrupted;
        public static final int ga_at_enter_password_overlay = R.string.ga_at_enter_password_overlay;
        public static final int ga_at_event_add_from_contact = R.string.ga_at_event_add_from_contact;
        public static final int ga_at_event_alternate_contact_added = R.string.ga_at_event_alternate_contact_added;
        public static final int ga_at_event_alternate_contact_removed = R.string.ga_at_event_alternate_contact_removed;
        public static final int ga_at_event_click_on_card_summary = R.string.ga_at_event_click_on_card_summary;
        public static final int ga_at_event_disabled = R.string.ga_at_event_disabled;
        public static final int ga_at_event_enabled = R.string.ga_at_event_enabled;
        public static final int ga_at_event_lock_on_airplane_mode_toggled = R.string.ga_at_event_lock_on_airplane_mode_toggled;
        public static final int ga_at_event_lock_on_sim_change_toggled = R.string.ga_at_event_lock_on_sim_change_toggled;
        public static final int ga_at_event_notify_on_sim_change_toggled = R.string.ga_at_event_notify_on_sim_change_toggled;
        public static final int ga_at_event_toggle_anti_theft = R.string.ga_at_event_toggle_anti_theft;
        public static final int ga_at_event_toggle_phone_tracker = R.string.ga_at_event_toggle_phone_tracker;
        public static final int ga_at_intruder_image_view = R.string.ga_at_intruder_image_view;
        public static final int ga_at_phone_tracker_card = R.string.ga_at_phone_tracker_card;
        public static final int ga_at_rdm_link = R.string.ga_at_rdm_link;
        public static final int ga_at_reason_airplane_mode_on = R.string.ga_at_reason_airplane_mode_on;
        public static final int ga_at_reason_control_msg_received_rdm = R.string.ga_at_reason_control_msg_received_rdm;
        public static final int ga_at_reason_control_msg_received_sms = R.string.ga_at_reason_control_msg_received_sms;
        public static final int ga_at_reason_device_admin = R.string.ga_at_reason_device_admin;
        public static final int ga_at_reason_sim_changed = R.string.ga_at_reason_sim_changed;
        public static final int ga_at_reason_sim_removal = R.string.ga_at_reason_sim_removal;
        public static final int ga_at_remote_action = R.string.ga_at_remote_action;
        public static final int ga_at_reset_password_overlay = R.string.ga_at_reset_password_overlay;
        public static final int ga_at_trusted_friend_block = R.string.ga_at_trusted_friend_block;
        public static final int ga_at_trusted_friend_unblock = R.string.ga_at_trusted_friend_unblock;
        public static final int ga_settings_event_device_unlocked = R.string.ga_settings_event_device_unlocked;
        public static final int ga_settings_event_link_to_forget_password = R.string.ga_settings_event_link_to_forget_password;
        public static final int ga_settings_event_otp_generated = R.string.ga_settings_event_otp_generated;
        public static final int ga_settings_event_password_reset = R.string.ga_settings_event_password_reset;
        public static final int hint_confirm_enter_password = R.string.hint_confirm_enter_password;
        public static final int hint_confirm_password = R.string.hint_confirm_password;
        public static final int hint_enter_password = R.string.hint_enter_password;
        public static final int lbl_SIM = R.string.lbl_SIM;
        public static final int lbl_antitheft_title = R.string.lbl_antitheft_title;
        public static final int lbl_at_report_device_blocked_for_airplane_mode = R.string.lbl_at_report_device_blocked_for_airplane_mode;
        public static final int lbl_at_report_device_blocked_for_airplane_mode_change_setting = R.string.lbl_at_report_device_blocked_for_airplane_mode_change_setting;
        public static final int lbl_at_report_device_blocked_for_device_admin_deactivation = R.string.lbl_at_report_device_blocked_for_device_admin_deactivation;
        public static final int lbl_at_report_device_blocked_for_sim_change = R.string.lbl_at_report_device_blocked_for_sim_change;
        public static final int lbl_at_report_device_blocked_for_sim_removal = R.string.lbl_at_report_device_blocked_for_sim_removal;
        public static final int lbl_at_report_device_blocked_remotely = R.string.lbl_at_report_device_blocked_remotely;
        public static final int lbl_at_report_device_unblocked_remotely = R.string.lbl_at_report_device_unblocked_remotely;
        public static final int lbl_sub_menu_phone_tracker_off = R.string.lbl_sub_menu_phone_tracker_off;
        public static final int lbl_sub_menu_phone_tracker_on = R.string.lbl_sub_menu_phone_tracker_on;
        public static final int loc_url = R.string.loc_url;
        public static final int lock_command = R.string.lock_command;
        public static final int lock_command_title = R.string.lock_command_title;
        public static final int msg_at_added_sim_from_slot_1 = R.string.msg_at_added_sim_from_slot_1;
        public static final int msg_at_added_sim_from_slot_2 = R.string.msg_at_added_sim_from_slot_2;
        public static final int msg_at_both_sims_already_trusted = R.string.msg_at_both_sims_already_trusted;
        public static final int msg_at_both_sims_now_trusted = R.string.msg_at_both_sims_now_trusted;
        public static final int msg_at_location_unavailable = R.string.msg_at_location_unavailable;
        public static final int msg_at_maximum_sim_limit_exceeded = R.string.msg_at_maximum_sim_limit_exceeded;
        public static final int msg_at_no_location = R.string.msg_at_no_location;
        public static final int msg_at_notification_reset_desc = R.string.msg_at_notification_reset_desc;
        public static final int msg_at_phone_already_locked = R.string.msg_at_phone_already_locked;
        public static final int msg_at_phone_locked = R.string.msg_at_phone_locked;
        public static final int msg_at_report_reason_airplane_mode_on = R.string.msg_at_report_reason_airplane_mode_on;
        public static final int msg_at_report_reason_control_msg_received = R.string.msg_at_report_reason_control_msg_received;
        public static final int msg_at_report_reason_device_admin_deactivate = R.string.msg_at_report_reason_device_admin_deactivate;
        public static final int msg_at_report_reason_sim_changed = R.string.msg_at_report_reason_sim_changed;
        public static final int msg_at_report_reason_sim_removal = R.string.msg_at_report_reason_sim_removal;
        public static final int msg_at_report_trusted_simlist_added = R.string.msg_at_report_trusted_simlist_added;
        public static final int msg_at_report_trusted_simlist_changed = R.string.msg_at_report_trusted_simlist_changed;
        public static final int msg_at_report_trusted_simlist_deleted = R.string.msg_at_report_trusted_simlist_deleted;
        public static final int msg_at_report_trusted_simlist_modified = R.string.msg_at_report_trusted_simlist_modified;
        public static final int msg_at_send_loc_later = R.string.msg_at_send_loc_later;
        public static final int msg_at_sim_1_changed_phone_blocked = R.string.msg_at_sim_1_changed_phone_blocked;
        public static final int msg_at_sim_1_could_not_be_trusted = R.string.msg_at_sim_1_could_not_be_trusted;
        public static final int msg_at_sim_1_is_already_trusted = R.string.msg_at_sim_1_is_already_trusted;
        public static final int msg_at_sim_1_is_now_trusted = R.string.msg_at_sim_1_is_now_trusted;
        public static final int msg_at_sim_1_removed_phone_blocked = R.string.msg_at_sim_1_removed_phone_blocked;
        public static final int msg_at_sim_2_changed_phone_blocked = R.string.msg_at_sim_2_changed_phone_blocked;
        public static final int msg_at_sim_2_could_not_be_trusted = R.string.msg_at_sim_2_could_not_be_trusted;
        public static final int msg_at_sim_2_is_already_trusted = R.string.msg_at_sim_2_is_already_trusted;
        public static final int msg_at_sim_2_is_now_trusted = R.string.msg_at_sim_2_is_now_trusted;
        public static final int msg_at_sim_2_removed_phone_blocked = R.string.msg_at_sim_2_removed_phone_blocked;
        public static final int msg_at_sim_changed_phone_blocked = R.string.msg_at_sim_changed_phone_blocked;
        public static final int msg_at_sim_could_not_be_trusted = R.string.msg_at_sim_could_not_be_trusted;
        public static final int msg_at_sim_could_not_be_trusted_in_airplane_mode = R.string.msg_at_sim_could_not_be_trusted_in_airplane_mode;
        public static final int msg_at_sim_is_already_trusted = R.string.msg_at_sim_is_already_trusted;
        public static final int msg_at_sim_is_now_trusted = R.string.msg_at_sim_is_now_trusted;
        public static final int msg_at_sims_changed_phone_blocked = R.string.msg_at_sims_changed_phone_blocked;
        public static final int msg_at_sims_removed_phone_blocked = R.string.msg_at_sims_removed_phone_blocked;
        public static final int msg_cell_info_values = R.string.msg_cell_info_values;
        public static final int msg_front_camera_not_available = R.string.msg_front_camera_not_available;
        public static final int msg_gps_location_values = R.string.msg_gps_location_values;
        public static final int msg_invalid_password = R.string.msg_invalid_password;
        public static final int msg_share_via = R.string.msg_share_via;
        public static final int phone_btn_ok = R.string.phone_btn_ok;
        public static final int phone_btn_send = R.string.phone_btn_send;
        public static final int phone_btn_settings_submit = R.string.phone_btn_settings_submit;
        public static final int phone_btn_settings_unlock = R.string.phone_btn_settings_unlock;
        public static final int phone_lbl_al_anti_theft_turned_off = R.string.phone_lbl_al_anti_theft_turned_off;
        public static final int phone_lbl_al_anti_theft_turned_on = R.string.phone_lbl_al_anti_theft_turned_on;
        public static final int phone_msg_at_alternate_contacts_no_name = R.string.phone_msg_at_alternate_contacts_no_name;
        public static final int phone_msg_at_command_failure = R.string.phone_msg_at_command_failure;
        public static final int phone_msg_at_response_fail_dial_call = R.string.phone_msg_at_response_fail_dial_call;
        public static final int phone_msg_invalid_alternate_no_already_exist = R.string.phone_msg_invalid_alternate_no_already_exist;
        public static final int phone_msg_message_sent_failure = R.string.phone_msg_message_sent_failure;
        public static final int phone_msg_message_sent_success = R.string.phone_msg_message_sent_success;
        public static final int phone_msg_reg_invalid_alternate_no = R.string.phone_msg_reg_invalid_alternate_no;
        public static final int phone_msg_settings_at_phone_unblocked = R.string.phone_msg_settings_at_phone_unblocked;
        public static final int phone_msg_settings_forgot_pwd_msg4 = R.string.phone_msg_settings_forgot_pwd_msg4;
        public static final int phone_msg_settings_invalid_pwd_toast = R.string.phone_msg_settings_invalid_pwd_toast;
        public static final int phone_msg_settings_otp_sms = R.string.phone_msg_settings_otp_sms;
        public static final int phone_title_found_intruder = R.string.phone_title_found_intruder;
        public static final int phone_title_settings_get_pwd = R.string.phone_title_settings_get_pwd;
        public static final int phone_title_settings_reset_pwd = R.string.phone_title_settings_reset_pwd;
        public static final int phone_title_settings_unblock_device = R.string.phone_title_settings_unblock_device;
        public static final int phone_tracker_action_text_off = R.string.phone_tracker_action_text_off;
        public static final int phone_tracker_action_text_on = R.string.phone_tracker_action_text_on;
        public static final int phone_tracker_button = R.string.phone_tracker_button;
        public static final int phone_tracker_state_off = R.string.phone_tracker_state_off;
        public static final int phone_tracker_state_on = R.string.phone_tracker_state_on;
        public static final int pick_up = R.string.pick_up;
        public static final int record = R.string.record;
        public static final int ring_command = R.string.ring_command;
        public static final int ring_command_title = R.string.ring_command_title;
        public static final int snap = R.string.snap;
        public static final int str_off = R.string.str_off;
        public static final int title_forgot_pin_get_temp_pin = R.string.title_forgot_pin_get_temp_pin;
        public static final int title_forgot_pin_gmail_auth = R.string.title_forgot_pin_gmail_auth;
        public static final int title_forgot_pin_rdm = R.string.title_forgot_pin_rdm;
        public static final int trace_command = R.string.trace_command;
        public static final int trace_command_title = R.string.trace_command_title;
        public static final int unlock_command = R.string.unlock_command;
        public static final int unlock_command_title = R.string.unlock_command_title;
        public static final int video = R.string.video;
        public static final int wipe_command = R.string.wipe_command;
        public static final int wipe_command_title = R.string.wipe_command_title;
    }

    /** View ids. */
    public static final class Ids {
        public static final int btnAction = R.id.btnAction;
        public static final int btnAddContact = R.id.btnAddContact;
        public static final int btnCancelPw = R.id.btnCancelPw;
        public static final int btnClose = R.id.btnClose;
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int cbMobileData = R.id.cbMobileData;
        public static final int cbWifi = R.id.cbWifi;
        public static final int cvAnimation = R.id.cvAnimation;
        public static final int cvCard = R.id.cvCard;
        public static final int etConfirmPassword = R.id.etConfirmPassword;
        public static final int etEnterPassword = R.id.etEnterPassword;
        public static final int etNetworkSSId = R.id.etNetworkSSId;
        public static final int etWifiPassword = R.id.etWifiPassword;
        public static final int ivClose = R.id.ivClose;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivSummary = R.id.ivSummary;
        public static final int linkForgotPassword = R.id.linkForgotPassword;
        public static final int lstAddContact = R.id.lstAddContact;
        public static final int rlMobileData = R.id.rlMobileData;
        public static final int rvOptions = R.id.rvOptions;
        public static final int spSecurityOption = R.id.spSecurityOption;
        public static final int tvActionDesc = R.id.tvActionDesc;
        public static final int tvDescription = R.id.tvDescription;
        public static final int tvMsg1 = R.id.tvMsg1;
        public static final int tvMsg2 = R.id.tvMsg2;
        public static final int tvMsg3 = R.id.tvMsg3;
        public static final int tvMsg4 = R.id.tvMsg4;
        public static final int tvState = R.id.tvState;
        public static final int tvStatus = R.id.tvStatus;
        public static final int tvSubText = R.id.tvSubText;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvWifi = R.id.tvWifi;
        public static final int tvWifiPassword = R.id.tvWifiPassword;
        public static final int vgButtons = R.id.vgButtons;
    }

    /** Layout ids. */
    public static final class Layouts {
        public static final int dlg_frg_at_configure_wifi_overlay = R.layout.dlg_frg_at_configure_wifi_overlay;
        public static final int dlg_frg_enter_password = R.layout.dlg_frg_enter_password;
        public static final int dlg_frg_forgot_passwd_options_overlay = R.layout.dlg_frg_forgot_passwd_options_overlay;
        public static final int dlg_frg_forgot_password_overlay = R.layout.dlg_frg_forgot_password_overlay;
        public static final int dlg_frg_internet_not_available_overlay = R.layout.dlg_frg_internet_not_available_overlay;
        public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
        public static final int frg_add_alternate_contacts = R.layout.frg_add_alternate_contacts;
        public static final int frg_promotional_card = R.layout.frg_promotional_card;
        public static final int list_item_icon_double_text_close_btn = R.layout.list_item_icon_double_text_close_btn;
        public static final int list_item_single_text = R.layout.list_item_single_text;
        public static final int spinner_item = R.layout.spinner_item;
    }

    /** Style ids. */
    public static final class Styles {
        public static final int QhTheme_Dialog = R.style.QhTheme_Dialog;
    }

    /** Colour ids. */
    public static final class Colors {
        public static final int link = R.color.link;
    }

    /** Integer ids. */
    public static final class Integers {
        public static final int wrong_password_attempts = R.integer.wrong_password_attempts;
    }

    /** Array ids. */
    public static final class Arrays {
        public static final int array_configure_wifi_security_optionn = R.array.array_configure_wifi_security_optionn;
    }

    /** Drawable ids. */
    public static final class Drawables {
        public static final int ic_contact_black = R.drawable.ic_contact_black;
    }

    /** Boolean ids. */
    public static final class Flags {
        public static final int is_push_allowed = R.bool.is_push_allowed;
    }
}
