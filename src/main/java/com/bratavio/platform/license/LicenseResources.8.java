package com.bratavio.platform.license;

/**
 * Holds Android resource IDs as plain int constants grouped by resource type. Every value is fixed
 * in this source. If the package's resource table assigns different IDs, a lookup through one of
 * these constants resolves to some other resource or throws Resources.NotFoundException. Nothing
 * here holds state, so the nested classes are only namespaces.
 */
public final class LicenseResources {

    /**
     * Drawable resource IDs.
     */
    public static final class DrawableIds {
        /**
         * These fields are blank finals, assigned in the static block below, so they are not
         * compile-time constants. Callers read them at run time, and the first read initializes
         * DrawableIds. They cannot appear as switch case labels or annotation values, unlike the
         * fields that have initializers.
         */
        public static final int ic_contact_black;
        public static final int ic_indicator_selected;
        public static final int ic_indicator_not_selected;
        public static final int walkthrough_1;
        public static final int walkthrough_2a;
        public static final int walkthrough_2b;
        public static final int walkthrough_3;
        public static final int walkthrough_4;
        public static final int walkthrough_transition_animation;

        /**
         * Fields with an initializer are compile-time constants, and javac copies their values
         * into every class that uses them. Changing a value here needs those classes to be
         * recompiled too, or they keep the old ID. A drawable ID must carry the drawable type
         * byte. For example, 2131165705 is 0x7F070209: package 0x7F, type 0x07, entry 0x0209, and
         * every drawable ID in this class starts with 0x7F07.
         */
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
         * IDs need not be contiguous. 2131165780 is followed by 2131165782, and 2131165784 is
         * skipped too. Each value must equal the ID of the drawable its name refers to, not the
         * next free number.
         */
        public static final int rounded_button = 2131165782;
        public static final int rounded_rectangle = 2131165783;
        public static final int sec_btn_selector = 2131165785;
        public static final int selectable_item_background_material = 2131165786;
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
         * Declaration order has no effect on the values. This one, 2131165787, sits after
         * 2131165813, and reordering the fields changes nothing.
         */
        public static final int seperator_with_shadow = 2131165787;

        static {
            // Each blank final above must be assigned exactly once in this block. Dropping a line
            // or assigning a field twice is a compile error. The order of the assignments does not
            // matter, as ic_indicator_not_selected coming before ic_indicator_selected shows.
            ic_contact_black = 2131165527;
            ic_indicator_not_selected = 2131165544;
            ic_indicator_selected = 2131165545;
            // The walkthrough IDs run 2131165807 to 2131165811 (entries 0x026F to 0x0273). The
            // transition animation is 2131165814 (0x0276), which leaves room for the two
            // walkthrough fields declared with initializers, 2131165812 and 2131165813.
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
         * Dimension IDs use type byte 0x06. This first one, 2131099648, is 0x7F060000, entry 0.
         * Passing a dimension ID where a drawable is expected, or the reverse, fails the type
         * check in the resource lookup.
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
        /**
         * The values jump from 2131099719 to 2131099776 here. Entries in that range are not named
         * in this class and are not reachable through it.
         */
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
         * These size fields are not in ID order, for example 2131099912 before 2131099911. As with
         * all fields here, the name alone decides which resource is meant.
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
         * The field holds a resource ID, not the number 85. The pixel size comes from resolving
         * the ID against the current display metrics, for example through
         * Resources.getDimensionPixelSize.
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


        /**
         * Like every other field in this class, these paddings and margins are IDs to resolve at
         * run time, never offsets to add to a layout directly.
         */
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
        public static final int list_item_double_text_height = 2131099807;
        public static final int list_item_triple_text_height = 2131099812;
        public static final int spinner_height = 2131099894;
        public static final int fp_icon_height = 2131099779;

        //Margin
        public static final int margin_activity_component_to_component_horizontal = 2131099815;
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
         * A blank final, like the drawable walkthrough fields. It is assigned only in the static
         * block below, is not a compile-time constant, and its first read initializes
         * DimenResources.
         */
        public static final int walkthrough_page_indicator_tolerance;
        public static final int walkthrough_second_frame_width = 2131099908;
        public static final int walkthrough_title_top_margin = 2131099909;
        public static final int walkthrough_page_indicator_bottom_margin = 2131099906;

        static {
            // This is the only assignment to walkthrough_page_indicator_tolerance. 2131099907 is
            // 0x7F060103, placing it between walkthrough_page_indicator_bottom_margin (0x0102) and
            // walkthrough_second_frame_width (0x0104).
            walkthrough_page_indicator_tolerance = 2131099907;
        }
    }

}
