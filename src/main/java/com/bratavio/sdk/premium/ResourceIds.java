/*
 * Collects integer identifiers for drawable entries as compile-time constants grouped in the
 * nested Drawable2 class, so other code can refer to a drawable by number. Nothing here computes
 * or changes a value. FortumoUtil.buildPaymentRequest reads ic_fortumo_logo from it as the icon of
 * a payment request. Every field is a static final int set from a literal, so the Java compiler
 * copies each value into the classes that use it. A changed value therefore reaches those classes
 * only after they are recompiled too.
 */
package com.bratavio.sdk.premium;

/**
 * Final and holding only a nested class, it serves as a namespace: callers write
 * ResourceIds.Drawable2.name and need no instance. References such as the one in FortumoUtil spell
 * out both the outer and the nested class name, so renaming either breaks them.
 */
public final class ResourceIds
{
    /**
     * Code that receives one of these ids gets only the number, so two names sharing a value could
     * not be told apart. Every value below is distinct, and any new entry must stay distinct as
     * well. The values are listed in ascending order and fall into runs of consecutive numbers
     * with gaps between them. Check the neighbouring numbers before placing a new entry inside a
     * run.
     */
    public static final class Drawable2
    {
        /**
         * The abc_ run starts here at 2131165184 and rises by exactly one per line through
         * abc_vector_test at 2131165266, so its 83 entries fill every number between those two
         * ends. For example, abc_btn_check_material is the start plus 3.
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
         * The common_ run jumps forward from the end of the abc_ block and then again counts up by
         * one, from 2131165424 to 2131165444. Its 21 sign-in button entries give each dark, light,
         * icon, text and state variant its own id.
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
        /**
         * These two stand alone, three apart at 2131165539 and 2131165542. ic_fortumo_logo is the
         * one FortumoUtil passes to the request builder's setIcon, so renumbering it changes the
         * number that builder receives.
         */
        public static final int ic_fortumo_logo = 2131165539;
        public static final int ic_google_play_service = 2131165542;
        /**
         * The last run is again consecutive, 2131165671 through 2131165682: twelve notification
         * background and icon entries, which close the class in ascending order.
         */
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
    }
}
