/*
 * Gives fixed int handles to named layouts, colors, integers, view ids and strings, grouped into
 * five nested classes so a caller writes a qualified name such as
 * AppResources.StrResources.app_name instead of a raw number. The class runs no logic. Most fields
 * have initializers and are constant variables, so the Java compiler copies their values into any
 * class that reads them. The rest are blank finals set once in their class's static block and read
 * at run time. Within each nested class the values rise strictly in the listed order, and the five
 * value ranges do not overlap, so no number names two entries.
 */
package com.bratavio.platform.storage;

/**
 * This class maps all application resources.
 * 
 */
public final class AppResources {

    /**
     * This class maps all layout resources.
     * 
     * 
     */
    public static final class LayoutResources {

        /**
         * LayoutResources values run from 2131361792 here to 2131362107 at title_bar. A field with
         * an initializer is a constant variable, so a reader in another class gets this number
         * compiled into its own class file. Editing a value here therefore reaches such callers
         * only once they are recompiled as well. The first 26 names, down to
         * abc_select_dialog_material, take the unbroken run 2131361792 to 2131361817.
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
        /**
         * The four abc_screen_ entries hold consecutive values 2131361811 to 2131361814. Each is a
         * separate handle, and only the exact field name picks one of them.
         */
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * The sequence jumps here from 2131361817 to 2131361825, so seven numbers in between
         * belong to no layout in this class. Values in this class rise with the names and never
         * repeat, but they are not contiguous. Neighbouring names therefore cannot be reached by
         * adding one to a known value.
         */
        public static final int chart_progress_view = 2131361825;
        public static final int contact_list_item_single_text_checkbox = 2131361826;
        public static final int dashboard_card_header = 2131361828;
        /**
         * dlg_base, dlg_custom_sample and dlg_desc_text hold 2131361829, 2131361831 and
         * 2131361832. No entry uses 2131361830, which is one more case of adjacent names without
         * adjacent numbers.
         */
        public static final int dlg_base = 2131361829;
        public static final int dlg_custom_sample = 2131361831;
        public static final int dlg_desc_text = 2131361832;
        /**
         * dlg_frg_enter_password jumps to 2131361844 from dlg_desc_text at 2131361832. Eleven
         * values lie unused in between, and more follow before dlg_overlay at 2131361858.
         */
        public static final int dlg_frg_enter_password = 2131361844;
        public static final int dlg_overlay = 2131361858;
        /**
         * dropdown_item_single_text and dropdown_item_single_text_temp differ only by a suffix and
         * hold 2131361860 and 2131361861. Both are plain int, so passing one where the other is
         * meant still compiles. The type system cannot tell any two constants in this file apart.
         */
        public static final int dropdown_item_single_text = 2131361860;
        public static final int dropdown_item_single_text_temp = 2131361861;
        public static final int empty_list_view = 2131361862;
        public static final int fonetastic_custom_toast = 2131361863;
        public static final int fonetastic_toast = 2131361864;
        /**
         * The frg_ layouts are spread from 2131361868 to 2131361971. frg_settings at 2131361971 is
         * followed directly by frg_storage_summary, whose value 2131361972 comes from the static
         * block rather than from an initializer.
         */
        public static final int frg_ads = 2131361868;
        public static final int frg_base_webview = 2131361889;
        public static final int frg_contact_list = 2131361905;
        public static final int frg_dashboard_status = 2131361908;
        public static final int frg_informational_card = 2131361915;
        public static final int frg_promotional_card = 2131361956;
        public static final int frg_settings = 2131361971;
        /**
         * frg_storage_summary has no initializer, so it is a blank final and not a constant
         * variable. It cannot be a switch case label or an annotation value. Reading it from
         * another class forces LayoutResources to initialize. The class compiles only while the
         * static block below assigns it exactly once. Its value 2131361972 keeps the rising order,
         * sitting between frg_settings at 2131361971 and layout_animation_view at 2131361990.
         */
        public static final int frg_storage_summary;
        /**
         * layout_animation_view resumes at 2131361990, leaving 2131361973 to 2131361989 unused
         * after frg_storage_summary.
         */
        public static final int layout_animation_view = 2131361990;
        public static final int layout_dashboard_cards = 2131361993;
        public static final int layout_dashboard_status = 2131361994;
        public static final int list_header_double_text = 2131361998;
        public static final int list_header_single_text = 2131361999;
        /**
         * list_item_ad at 2131362000, menu_item_ad at 2131362050 and frg_ads at 2131361868 are
         * three unrelated handles despite their shared wording.
         */
        public static final int list_item_ad = 2131362000;
        public static final int list_item_checkbox_icon_double_text = 2131362001;
        /**
         * The list_item_double_text variants occupy 2131362002 to 2131362012, with gaps at
         * 2131362003 and at 2131362006 through 2131362008. Adding a suffix to a name gives an
         * independent value, not an offset from the base entry at 2131362002.
         */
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
        /**
         * The list_item_single_text group spans 2131362034 to 2131362044 and skips 2131362041.
         * list_item_single_text_close_btn at 2131362036 and list_item_single_text_cross_button at
         * 2131362037 are separate entries despite their similar names.
         */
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
         * The six menu_item_ layouts take the unbroken run 2131362050 to 2131362055. The text-only
         * and image entries are distinct values, so a caller must name the exact one.
         */
        public static final int menu_item_ad = 2131362050;
        public static final int menu_item_card = 2131362051;
        public static final int menu_item_header = 2131362052;
        public static final int menu_item_imageview = 2131362053;
        public static final int menu_item_imageview_and_text = 2131362054;
        public static final int menu_item_textview = 2131362055;
        /**
         * The fifteen notification_ layouts, from notification_action to
         * notification_template_part_time, hold the unbroken run 2131362056 to 2131362070. For the
         * three templates that have a _custom variant, the variant sits one above its plain form
         * because it sorts right after it: big_media is 2131362060 and big_media_custom
         * 2131362061.
         */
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
        /**
         * The phone_ layouts run from 2131362078 to 2131362087. phone_notif_stack and
         * phone_notif_stack_item are adjacent at 2131362085 and 2131362086.
         */
        public static final int phone_app_brand_header = 2131362078;
        public static final int phone_dlg_single_picker = 2131362080;
        public static final int phone_dlg_time_picker = 2131362081;
        public static final int phone_notif_stack = 2131362085;
        public static final int phone_notif_stack_item = 2131362086;
        public static final int phone_number_picker_with_selector_wheel = 2131362087;
        /**
         * The scr_ layouts hold the consecutive values 2131362091 to 2131362096.
         */
        public static final int scr_action_bar_activity = 2131362091;
        public static final int scr_action_bar_activity_dashboard_like_card = 2131362092;
        public static final int scr_action_bar_activity_no_card = 2131362093;
        public static final int scr_dashboard = 2131362094;
        public static final int scr_dashboard_menu = 2131362095;
        public static final int scr_fragment_activity = 2131362096;
        /**
         * The three select_dialog_ layouts take 2131362101 to 2131362103. Each choice mode has its
         * own handle.
         */
        public static final int select_dialog_item_material = 2131362101;
        public static final int select_dialog_multichoice_material = 2131362102;
        public static final int select_dialog_singlechoice_material = 2131362103;
        public static final int spinner_item = 2131362104;
        public static final int support_simple_spinner_dropdown_item = 2131362106;
        /**
         * title_bar at 2131362107 is the largest layout value. IntegerResources ends below at
         * 2131296376 and StrResources starts above at 2131689472, so the layout range overlaps
         * neither of them.
         */
        public static final int title_bar = 2131362107;

        static {
            // The block runs once, when LayoutResources is first initialized, and it is the only
            // place frg_storage_summary receives a value. Dropping this line or assigning the
            // field a second time is a compile error, because a blank final must be definitely
            // assigned exactly once.
            frg_storage_summary = 2131361972;
        }
    }

    /**
     * This class maps all color resources.
     * 
     * 
     */
    public static final class ColorResources {

        /**
         * ColorResources values span 2131034112 to 2131034320, the lowest range in the file. The
         * abc_ entries down to abc_tint_switch_track form the unbroken run 2131034112 to
         * 2131034135. As elsewhere in the file, the fields are int handles listed by name, and the
         * number itself is only a key.
         */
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
        /**
         * accent_material_dark starts at 2131034137, so 2131034136 is unused between the abc_ run
         * and the accent entries.
         */
        public static final int accent_material_dark = 2131034137;
        public static final int accent_material_light = 2131034138;
        /**
         * The three activity_ colors are consecutive, 2131034139 to 2131034141.
         * activity_title_background_pressed and activity_title_text_color are separate handles.
         */
        public static final int activity_background_color = 2131034139;
        public static final int activity_title_background_pressed = 2131034140;
        public static final int activity_title_text_color = 2131034141;
        public static final int background_floating_material_dark = 2131034143;
        public static final int background_floating_material_light = 2131034144;
        public static final int background_material_dark = 2131034145;
        public static final int background_material_light = 2131034146;
        public static final int background_white = 2131034147;
        /**
         * bright_foreground_ entries begin at 2131034153 after background_white at 2131034147,
         * leaving 2131034148 to 2131034152 unused. The six bright_foreground variants then run
         * without a break to 2131034158.
         */
        public static final int bright_foreground_disabled_material_dark = 2131034153;
        public static final int bright_foreground_disabled_material_light = 2131034154;
        public static final int bright_foreground_inverse_material_dark = 2131034155;
        public static final int bright_foreground_inverse_material_light = 2131034156;
        public static final int bright_foreground_material_dark = 2131034157;
        public static final int bright_foreground_material_light = 2131034158;
        public static final int button_material_dark = 2131034159;
        public static final int button_material_light = 2131034160;
        public static final int button_separator_color = 2131034161;
        /**
         * The card_ colors run from 2131034162 to 2131034167. card_state_critical, good, low and
         * ok take 2131034164 to 2131034167. The later state_good, state_low, state_neutral and
         * state_ok at 2131034291 to 2131034294 are a different set with no numeric link to these.
         */
        public static final int card_disable_action_button_color = 2131034162;
        public static final int card_promotional = 2131034163;
        public static final int card_state_critical = 2131034164;
        public static final int card_state_good = 2131034165;
        public static final int card_state_low = 2131034166;
        public static final int card_state_ok = 2131034167;
        /**
         * The four cardview_ colors take 2131034168 to 2131034171, just below the chart entries.
         */
        public static final int cardview_dark_background = 2131034168;
        public static final int cardview_light_background = 2131034169;
        public static final int cardview_shadow_end_color = 2131034170;
        public static final int cardview_shadow_start_color = 2131034171;
        /**
         * chart_light_sky_blue and chart_orange are blank finals given 2131034172 and 2131034174
         * in the static block. They bracket chart_no_data_text_color at 2131034173. They are
         * fetched at run time and cannot appear as case labels, while their neighbour is a
         * constant variable and can.
         */
        public static final int chart_light_sky_blue;
        public static final int chart_no_data_text_color = 2131034173;
        public static final int chart_orange;
        /**
         * color_pressed jumps to 2131034189, leaving 2131034175 to 2131034188 unused.
         * color_selected is 2131034191 and color_selected_pressed 2131034192, so 2131034190 is
         * also unused.
         */
        public static final int color_pressed = 2131034189;
        public static final int color_selected = 2131034191;
        public static final int color_selected_pressed = 2131034192;
        public static final int color_white = 2131034194;
        /**
         * The twenty sign-in text colors hold the unbroken run 2131034195 to 2131034214, in two
         * families of ten. Each family has a dark and a light form, each followed by its default,
         * disabled, focused and pressed variants. For example common_google_signin_btn_text_dark
         * is 2131034195 and its _default variant is 2131034196.
         */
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
        /**
         * The common_plus_ family repeats the same ten names from 2131034205, so each entry lies
         * ten above its common_google_ counterpart. For example common_plus_signin_btn_text_light
         * is 2131034210 against 2131034200. That offset follows only from the name order.
         */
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
        /**
         * control_activated and control_normal are 2131034215 and 2131034216. dashboard_background
         * follows at 2131034218, so 2131034217 is unused.
         */
        public static final int control_activated = 2131034215;
        public static final int control_normal = 2131034216;
        public static final int dashboard_background = 2131034218;
        public static final int dialog_button_pressed = 2131034219;
        public static final int dialog_title_text_color = 2131034220;
        /**
         * The dim_foreground_ and foreground_ entries run 2131034221 to 2131034226. The
         * highlighted_text_ pair then starts at 2131034238, leaving eleven values unused.
         */
        public static final int dim_foreground_disabled_material_dark = 2131034221;
        public static final int dim_foreground_disabled_material_light = 2131034222;
        public static final int dim_foreground_material_dark = 2131034223;
        public static final int dim_foreground_material_light = 2131034224;
        public static final int foreground_material_dark = 2131034225;
        public static final int foreground_material_light = 2131034226;
        public static final int highlighted_text_material_dark = 2131034238;
        public static final int highlighted_text_material_light = 2131034239;
        public static final int hint_color = 2131034240;
        public static final int image_selected = 2131034241;
        /**
         * intruder_image_background_color and intruder_image_border_color are consecutive at
         * 2131034242 and 2131034243, two handles for two separate parts.
         */
        public static final int intruder_image_background_color = 2131034242;
        public static final int intruder_image_border_color = 2131034243;
        public static final int link = 2131034245;
        public static final int list_background_color = 2131034246;
        public static final int list_item_divider_color = 2131034247;
        public static final int list_item_text1 = 2131034248;
        public static final int list_item_text2 = 2131034249;
        /**
         * The twelve material_ palette entries hold 2131034250 to 2131034261. Names compare
         * character by character, not as numbers, so material_grey_50 at 2131034257 comes after
         * material_grey_300 at 2131034256 and before material_grey_600 at 2131034258.
         */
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
        /**
         * menu_item_header_color and the three notification_ colors run 2131034262 to 2131034265.
         * The notification colors are separate from the notification_ layouts in LayoutResources.
         */
        public static final int menu_item_header_color = 2131034262;
        public static final int notification_action_color_filter = 2131034263;
        public static final int notification_icon_bg_color = 2131034264;
        public static final int notification_material_background_media_default_color = 2131034265;
        public static final int phone_translucent_background = 2131034269;
        /**
         * The primary_ colors run without a break from 2131034270 to 2131034279. primary_color,
         * primary_dark_color and the material dark and light pairs are all distinct handles.
         */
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
        /**
         * ripple_material_dark starts at 2131034284 after 2131034280, so three values are unused
         * here.
         */
        public static final int ripple_material_dark = 2131034284;
        public static final int ripple_material_light = 2131034285;
        public static final int secondary_text_default_material_dark = 2131034286;
        public static final int secondary_text_default_material_light = 2131034287;
        public static final int secondary_text_disabled_material_dark = 2131034288;
        public static final int secondary_text_disabled_material_light = 2131034289;
        public static final int selectable_item_background_color_material = 2131034290;
        /**
         * state_good at 2131034291 shares its name with StrResources.state_good at 2131692312. An
         * unqualified reference resolves by import or nesting, and the wrong one still compiles
         * because both are int.
         */
        public static final int state_good = 2131034291;
        public static final int state_low = 2131034292;
        public static final int state_neutral = 2131034293;
        public static final int state_ok = 2131034294;
        public static final int success_color = 2131034295;
        /**
         * The six switch_thumb_ entries are consecutive, 2131034296 to 2131034301, with disabled,
         * plain and normal forms for dark and light.
         */
        public static final int switch_thumb_disabled_material_dark = 2131034296;
        public static final int switch_thumb_disabled_material_light = 2131034297;
        public static final int switch_thumb_material_dark = 2131034298;
        public static final int switch_thumb_material_light = 2131034299;
        public static final int switch_thumb_normal_material_dark = 2131034300;
        public static final int switch_thumb_normal_material_light = 2131034301;
        public static final int temp1 = 2131034302;
        public static final int temp2 = 2131034303;
        /**
         * The text_color_ entries take 2131034304 to 2131034308. text_pro follows at 2131034309,
         * and the two toast_ colors at 2131034310 and 2131034311.
         */
        public static final int text_color_blue_button = 2131034304;
        public static final int text_color_dialog_button = 2131034305;
        public static final int text_color_primary = 2131034306;
        public static final int text_color_secondary = 2131034307;
        public static final int text_color_warning = 2131034308;
        public static final int text_pro = 2131034309;
        public static final int toast_background_color = 2131034310;
        public static final int toast_white_color = 2131034311;
        /**
         * transparent at 2131034312 is followed by warning_color at 2131034318. background_white
         * at 2131034147, color_white at 2131034194, white at 2131034319 and white_color at
         * 2131034320 are four unrelated handles. Choosing one by name does not select any of the
         * others.
         */
        public static final int transparent = 2131034312;
        public static final int warning_color = 2131034318;
        public static final int white = 2131034319;
        public static final int white_color = 2131034320;

        static {
            // ColorResources initializes only when code touches a member that is not a constant
            // variable, such as chart_orange. Reading accent_material_dark alone never runs this
            // block. Until the block has run, the two chart fields hold no assigned value.
            chart_light_sky_blue = 2131034172;
            chart_orange = 2131034174;
        }
    }

    /**
     * This class maps all integer resources.
     * 
     * 
     */
    public static final class IntegerResources {

        /**
         * IntegerResources values span 2131296256 to 2131296376. The fields are named like limits
         * and switches, but each one holds a large number from this rising run.
         * length_mobile_number, for example, is 2131296312, so the field itself is not a usable
         * digit count. Comparing an input length with it directly would compare with a number
         * above two billion.
         */
        public static final int abc_config_activityDefaultDur = 2131296256;
        public static final int abc_config_activityShortDur = 2131296257;
        /**
         * Names such as antispam, antitheft, backup, firewall and vault share this class with
         * limits such as blocked_message_max_length. All are plain int fields, so nothing in the
         * type separates one kind of entry from the other.
         */
        public static final int antispam = 2131296258;
        public static final int antitheft = 2131296259;
        public static final int app_access = 2131296260;
        public static final int backup = 2131296261;
        public static final int backup_monitor = 2131296262;
        public static final int battery = 2131296263;
        public static final int before_download_scan = 2131296264;
        public static final int blocked_message_max_length = 2131296265;
        public static final int broadcast_message = 2131296266;
        /**
         * build_language and build_pack are 2131296267 and 2131296268. build_type jumps to
         * 2131296271, leaving two values unused.
         */
        public static final int build_language = 2131296267;
        public static final int build_pack = 2131296268;
        public static final int build_type = 2131296271;
        public static final int call_block = 2131296272;
        public static final int call_forward = 2131296273;
        public static final int cancel_button_image_alpha = 2131296274;
        public static final int clean_cache = 2131296275;
        public static final int continuous_trace = 2131296276;
        public static final int dlg_forward_lines = 2131296277;
        public static final int document_vault = 2131296278;
        public static final int enhanced_notification = 2131296279;
        public static final int expiry = 2131296280;
        /**
         * extension_months_promote and extension_months_rate are consecutive at 2131296281 and
         * 2131296282. Each is a handle, not a count of months.
         */
        public static final int extension_months_promote = 2131296281;
        public static final int extension_months_rate = 2131296282;
        public static final int firewall = 2131296283;
        public static final int floating_window = 2131296284;
        public static final int free_trial = 2131296285;
        /**
         * gallery_vault at 2131296287 follows free_trial at 2131296285, so 2131296286 is unused.
         * google_play_services_version is 2131296288, an entry key rather than a version number to
         * compare against.
         */
        public static final int gallery_vault = 2131296287;
        public static final int google_play_services_version = 2131296288;
        /**
         * int_dash_progress_circle_margin jumps to 2131296301, leaving 2131296289 to 2131296300
         * unused in this class.
         */
        public static final int int_dash_progress_circle_margin = 2131296301;
        public static final int int_lines_at_lock_device_msg_edittext = 2131296302;
        public static final int international_call_block = 2131296303;
        /**
         * The six length_ entries take 2131296310 to 2131296315. length_mobile_number and
         * length_valid_mobile_number are separate keys one apart. length_product_key at 2131296313
         * is also unrelated to the product_key_ strings.
         */
        public static final int length_country_code = 2131296310;
        public static final int length_email_address = 2131296311;
        public static final int length_mobile_number = 2131296312;
        public static final int length_product_key = 2131296313;
        public static final int length_user_name = 2131296314;
        public static final int length_valid_mobile_number = 2131296315;
        /**
         * malware_db_max_limit and malware_upload_max_limit are 2131296316 and 2131296317.
         * max_Block_Count follows at 2131296318, sorted by its fourth character x after mal, not
         * by the capital B.
         */
        public static final int malware_db_max_limit = 2131296316;
        public static final int malware_upload_max_limit = 2131296317;
        public static final int max_Block_Count = 2131296318;
        public static final int move_data = 2131296320;
        public static final int network_monitor = 2131296321;
        public static final int optimization = 2131296322;
        public static final int permission_manager = 2131296324;
        public static final int personal_security = 2131296325;
        public static final int privacy_protection = 2131296326;
        public static final int privacyadviser = 2131296327;
        public static final int push = 2131296328;
        public static final int quicksettings_notification = 2131296330;
        public static final int renewal_notification_days = 2131296331;
        public static final int renewal_warning_days = 2131296332;
        public static final int safe_box = 2131296333;
        public static final int scan = 2131296334;
        public static final int scan_queue_capacity = 2131296336;
        /**
         * The min and max pairs are ordered by name, so secret_code_max_length is 2131296339 and
         * secret_code_min_length is 2131296340. The max handle is numerically below the min
         * handle. Comparing the two fields says nothing about which bound is larger.
         * secret_answer_ shows the same pattern at 2131296337 and 2131296338.
         */
        public static final int secret_answer_max_length = 2131296337;
        public static final int secret_answer_min_length = 2131296338;
        public static final int secret_code_max_length = 2131296339;
        public static final int secret_code_min_length = 2131296340;
        public static final int secure_delete = 2131296341;
        public static final int securityadviser = 2131296342;
        public static final int share = 2131296346;
        public static final int sms_registration = 2131296348;
        public static final int sms_wallet = 2131296349;
        public static final int status_bar_notification_info_maxnum = 2131296350;
        public static final int storage = 2131296351;
        /**
         * storage_max_value, storage_min_value and storage_threshold are blank finals that the
         * static block sets to 2131296352, 2131296353 and 2131296354. They fill the gap between
         * storage at 2131296351 and stub at 2131296355. Reading any of them initializes
         * IntegerResources, and none can be a case label.
         */
        public static final int storage_max_value;
        public static final int storage_min_value;
        public static final int storage_threshold;
        public static final int stub = 2131296355;
        public static final int system_event_notifier = 2131296360;
        /**
         * trial_notification_days through trial_warning_days are consecutive at 2131296361 to
         * 2131296364. Despite the names, they are keys, not numbers of days.
         */
        public static final int trial_notification_days = 2131296361;
        public static final int trial_reminder_days_multiplier = 2131296362;
        public static final int trial_reminder_days_to_expiry = 2131296363;
        public static final int trial_warning_days = 2131296364;
        public static final int uninstall_protection = 2131296365;
        public static final int update = 2131296366;
        public static final int value_build_language = 2131296368;
        public static final int vault = 2131296369;
        /**
         * vdb_warning1_days and vdb_warning2_days are 2131296370 and 2131296371. virus_protection
         * follows at 2131296373, so 2131296372 is unused.
         */
        public static final int vdb_warning1_days = 2131296370;
        public static final int vdb_warning2_days = 2131296371;
        public static final int virus_protection = 2131296373;
        public static final int web_security = 2131296374;
        public static final int widgets = 2131296375;
        /**
         * wrong_password_attempts at 2131296376 is the largest value in this class and a key, not
         * an attempt count.
         */
        public static final int wrong_password_attempts = 2131296376;

        static {
            // The three storage fields are assigned here in name order, once each. Reordering
            // these lines changes nothing, because they are independent and no code reads them
            // inside this class.
            storage_max_value = 2131296352;
            storage_min_value = 2131296353;
            storage_threshold = 2131296354;
        }
    }

    /**
     * This class maps all id resources.
     * 
     * 
     */
    public static final class IdResources {

        /**
         * IdResources values span 2131230720 to 2131231736. Battery, Data, Privacy, Security,
         * Speed and Storage come first because upper-case letters sort before lower-case ones.
         * Storage here is 2131230727 and is unrelated to IntegerResources.storage at 2131296351.
         * Values 2131230723 and 2131230724 are unused between Privacy and Security.
         */
        public static final int Battery = 2131230720;
        public static final int Data = 2131230721;
        public static final int Privacy = 2131230722;
        public static final int Security = 2131230725;
        public static final int Speed = 2131230726;
        public static final int Storage = 2131230727;
        /**
         * The action_ ids run from 2131230728 to 2131230748. The only gap is 2131230745, between
         * action_mode_close_button and action_text.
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
        /**
         * actvSearchContacts at 2131230749, ivSearchContacts at 2131231080 and rlSearch at
         * 2131231326 are independent ids for separate views.
         */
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
         * The btn ids range from 2131230760 to 2131230837 with wide gaps. btnAdd at 2131230767
         * differs from StrResources.btn_add at 2131690022. Both are int, so mixing an id with a
         * string key compiles silently.
         */
        public static final int btnAction = 2131230760;
        public static final int btnAdd = 2131230767;
        public static final int btnCancelPw = 2131230783;
        public static final int btnClose = 2131230787;
        public static final int btnNegative = 2131230809;
        public static final int btnPositive = 2131230814;
        public static final int btnShare = 2131230826;
        public static final int btnSubmit = 2131230832;
        public static final int btnUnderstandWhy = 2131230837;
        /**
         * button3, button4 and buttonPanel are consecutive at 2131230856 to 2131230858.
         */
        public static final int button3 = 2131230856;
        public static final int button4 = 2131230857;
        public static final int buttonPanel = 2131230858;
        public static final int cancel_action = 2131230860;
        /**
         * cbSelected and cbSelected2 are adjacent at 2131230881 and 2131230882, one handle for
         * each of two check boxes.
         */
        public static final int cbSelected = 2131230881;
        public static final int cbSelected2 = 2131230882;
        public static final int center = 2131230891;
        /**
         * checkBox3, checkBox4 and checkbox take 2131230893 to 2131230895. The last one differs
         * from the others only by letter case, and Java treats it as a separate name.
         */
        public static final int checkBox3 = 2131230893;
        public static final int checkBox4 = 2131230894;
        public static final int checkbox = 2131230895;
        public static final int chronometer = 2131230896;
        public static final int collapseActionView = 2131230897;
        public static final int content = 2131230901;
        public static final int contentPanel = 2131230902;
        public static final int custom = 2131230904;
        public static final int customPanel = 2131230905;
        public static final int cvAnimation = 2131230906;
        public static final int cvCard = 2131230907;
        public static final int dark = 2131230913;
        public static final int dayPicker = 2131230914;
        public static final int decor_content_parent = 2131230915;
        public static final int default_activity_button = 2131230916;
        public static final int disableHome = 2131230917;
        public static final int editText = 2131230924;
        public static final int edit_query = 2131230925;
        public static final int end = 2131230953;
        public static final int end_padder = 2131230954;
        /**
         * etConfirmPassword is 2131230956 and etEnterPassword is 2131230964. They sit apart from
         * the related btnCancelPw at 2131230783, flPasswords at 2131230995 and linkForgotPassword
         * at 2131231137.
         */
        public static final int etConfirmPassword = 2131230956;
        public static final int etEnterPassword = 2131230964;
        public static final int expand_activities_button = 2131230980;
        public static final int expanded_menu = 2131230981;
        public static final int first = 2131230987;
        public static final int flContent = 2131230993;
        public static final int flContentFrame = 2131230994;
        public static final int flPasswords = 2131230995;
        /**
         * good at 2131231003, low at 2131231211, neutral at 2131231231 and ok at 2131231242 are
         * view ids. They are separate from the state_ colors and strings of the same wording.
         */
        public static final int good = 2131231003;
        public static final int home = 2131231004;
        public static final int homeAsUp = 2131231005;
        /**
         * iDivider is a blank final that the static block sets to 2131231007. That value lies
         * between homeAsUp at 2131231005 and icon at 2131231008, which matches iDivider sorting
         * before icon because upper-case D comes before lower-case c. 2131231006 is unused.
         */
        public static final int iDivider;
        public static final int icon = 2131231008;
        public static final int icon_group = 2131231009;
        public static final int icon_only = 2131231010;
        public static final int ifRoom = 2131231011;
        public static final int image = 2131231012;
        public static final int imageView = 2131231013;
        public static final int include = 2131231018;
        public static final int info = 2131231020;
        public static final int item_touch_helper_previous_elevation = 2131231022;
        /**
         * The iv ids span 2131231030 to 2131231093. ivOptimizeHeader, ivPrivacyHeader and
         * ivSecureHeader match the ll and tv header ids below by name only, not by value.
         */
        public static final int ivBackButton = 2131231030;
        public static final int ivBackground = 2131231031;
        public static final int ivClose = 2131231040;
        public static final int ivEmptyList = 2131231047;
        public static final int ivIcon = 2131231050;
        public static final int ivMenuItemImageView = 2131231055;
        public static final int ivMenuItemImageViewWithText = 2131231056;
        public static final int ivOptimizeHeader = 2131231064;
        public static final int ivOverflow = 2131231065;
        public static final int ivPrimary = 2131231074;
        public static final int ivPrivacyHeader = 2131231075;
        public static final int ivRefresh = 2131231076;
        public static final int ivRightArrow = 2131231077;
        public static final int ivSearchContacts = 2131231080;
        public static final int ivSecondary = 2131231081;
        public static final int ivSecureHeader = 2131231082;
        public static final int ivSettings = 2131231086;
        public static final int ivShare = 2131231087;
        public static final int ivShowMenu = 2131231088;
        public static final int ivState = 2131231091;
        public static final int ivSummary = 2131231093;
        /**
         * layout_cards and layout_status are view ids at 2131231128 and 2131231129. They are
         * separate from LayoutResources.layout_dashboard_cards and layout_dashboard_status.
         */
        public static final int layout_cards = 2131231128;
        public static final int layout_status = 2131231129;
        public static final int left = 2131231132;
        public static final int light = 2131231133;
        /**
         * line1 and line3 are consecutive at 2131231134 and 2131231135. There is no line2 id, so
         * the numbers do not follow the digits in the names.
         */
        public static final int line1 = 2131231134;
        public static final int line3 = 2131231135;
        public static final int linkForgotPassword = 2131231137;
        public static final int listHeader = 2131231138;
        public static final int listMode = 2131231139;
        public static final int list_item = 2131231140;
        /**
         * The ll ids run from 2131231142 to 2131231175. llSettingHeader at 2131231174 has no iv or
         * tv counterpart in this class.
         */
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
         * np__decrement, np__increment and np__numberpicker_input take 2131231239 to 2131231241.
         * The double underscore is part of each name.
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
        public static final int progress = 2131231274;
        public static final int progress_circular = 2131231275;
        public static final int progress_horizontal = 2131231276;
        /**
         * pvExternal and pvInternal are blank finals set to 2131231277 and 2131231278. They sit
         * between progress_horizontal at 2131231276 and radio at 2131231280, with 2131231279
         * unused. Reading either one initializes IdResources.
         */
        public static final int pvExternal;
        public static final int pvInternal;
        public static final int radio = 2131231280;
        public static final int radioButton4 = 2131231281;
        public static final int right = 2131231296;
        public static final int right_icon = 2131231297;
        public static final int right_side = 2131231298;
        /**
         * The rl ids span 2131231300 to 2131231326. rlExternalStorage at 2131231309 and
         * rlInternalStorage at 2131231317 pair with the pvExternal and pvInternal ids above.
         */
        public static final int rlBtnBar = 2131231300;
        public static final int rlContactList = 2131231304;
        public static final int rlEmpty = 2131231308;
        public static final int rlExternalStorage = 2131231309;
        public static final int rlInternalStorage = 2131231317;
        public static final int rlRoot = 2131231325;
        public static final int rlSearch = 2131231326;
        public static final int root = 2131231342;
        public static final int rvMenuList = 2131231360;
        public static final int screen = 2131231370;
        public static final int scrollIndicatorDown = 2131231371;
        public static final int scrollIndicatorUp = 2131231372;
        public static final int scrollView = 2131231373;
        /**
         * The ten search_ ids hold the unbroken run 2131231376 to 2131231385.
         * select_dialog_listview follows at 2131231386.
         */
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
        public static final int spItems = 2131231396;
        public static final int spacer = 2131231398;
        public static final int split_action_bar = 2131231405;
        /**
         * src_atop, src_in and src_over are consecutive at 2131231407 to 2131231409. multiply at
         * 2131231230 is a separate entry placed by its own name.
         */
        public static final int src_atop = 2131231407;
        public static final int src_in = 2131231408;
        public static final int src_over = 2131231409;
        public static final int standard = 2131231410;
        public static final int status_bar_latest_event_content = 2131231411;
        public static final int submenuarrow = 2131231412;
        public static final int submit_area = 2131231413;
        public static final int tabMode = 2131231415;
        /**
         * text, text2, textSpacerNoButtons, textView and textView2 take the unbroken run
         * 2131231417 to 2131231421.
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
         * The tv ids span 2131231431 to 2131231594. tvPrimaryProgress and tvPrimaryValue at
         * 2131231537 and 2131231538 mirror tvSecondaryProgress and tvSecondaryValue at 2131231555
         * and 2131231556.
         */
        public static final int tvActionDesc = 2131231431;
        public static final int tvDescription = 2131231475;
        public static final int tvDescription2 = 2131231476;
        public static final int tvEmptyListMsg = 2131231482;
        public static final int tvHeader = 2131231489;
        public static final int tvMenuItemText = 2131231506;
        public static final int tvMenuItemTextWithImage = 2131231507;
        public static final int tvOptimizeHeader = 2131231530;
        public static final int tvPremium = 2131231535;
        public static final int tvPrimaryProgress = 2131231537;
        public static final int tvPrimaryValue = 2131231538;
        public static final int tvPrivacyHeader = 2131231539;
        public static final int tvSecondaryProgress = 2131231555;
        public static final int tvSecondaryValue = 2131231556;
        public static final int tvSecureHeader = 2131231557;
        public static final int tvState = 2131231570;
        public static final int tvSubText = 2131231572;
        public static final int tvTip = 2131231583;
        /**
         * tvTitle through tvTitleSecondary take the consecutive values 2131231584 to 2131231588.
         * tvToastText follows at 2131231589.
         */
        public static final int tvTitle = 2131231584;
        public static final int tvTitle1 = 2131231585;
        public static final int tvTitle2 = 2131231586;
        public static final int tvTitle3 = 2131231587;
        public static final int tvTitleSecondary = 2131231588;
        public static final int tvToastText = 2131231589;
        /**
         * tvTotal, tvTotalInternal and tvTotalSd are blank finals set to 2131231591, 2131231592
         * and 2131231594. 2131231590 and 2131231593 are unused. None of them can be used as a case
         * label.
         */
        public static final int tvTotal;
        public static final int tvTotalInternal;
        public static final int tvTotalSd;
        /**
         * up jumps to 2131231670, leaving a long unused stretch after tvTotalSd at 2131231594.
         */
        public static final int up = 2131231670;
        public static final int useLogo = 2131231671;
        /**
         * The vg ids run from 2131231678 to 2131231702. vgTitle, vgTitle1, vgTitlePanel and
         * vgTitleText are consecutive at 2131231699 to 2131231702.
         */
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
         * wvBase at 2131231736 is the largest id. It is unrelated to
         * LayoutResources.frg_base_webview at 2131361889.
         */
        public static final int wvBase = 2131231736;

        static {
            // The six blank final ids are assigned here in name order. This block runs once, when
            // IdResources is first initialized, which happens on the first read of one of these
            // six, not of a constant field.
            iDivider = 2131231007;
            pvExternal = 2131231277;
            pvInternal = 2131231278;
            tvTotal = 2131231591;
            tvTotalInternal = 2131231592;
            tvTotalSd = 2131231594;
        }
    }

    /**
     * This class maps all string resources.
     * 
     * */
    public static final class StrResources {

        /**
         * StrResources values span 2131689472 to 2131692560, the highest range in the file. The
         * upper-case names sort first and take 2131689472 to 2131689514. The _SETTINGS_FILENAME
         * entries are int keys like the rest: ANTITHEFT_SETTINGS_FILENAME at 2131689474 and
         * ANTITHEFT_SETTINGS_FILENAME2 at 2131689475 are two keys, not file names.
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
         * STATUS_UPDATE_FAILED through STATUS_UP_TO_DATE at 2131689493 to 2131689495 parallel
         * STR_UPDATE_FAILED through STR_UP_TO_DATE at 2131689505 to 2131689507. UPDATE sorts
         * before UP_TO_DATE because D precedes the underscore. 2131689496 to 2131689504 are
         * unused.
         */
        public static final int STATUS_UPDATE_FAILED = 2131689493;
        public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;
        public static final int STATUS_UP_TO_DATE = 2131689495;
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
         * The 31 abc_ strings hold the unbroken run 2131689555 to 2131689585. There is a gap of
         * forty values after WHITELIST_SETTINGS_FILENAME at 2131689514.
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
         * accept is 2131689587. ad_dashboard_card follows at 2131689593, and the two ad_submenu_
         * entries at 2131689600 and 2131689601.
         */
        public static final int accept = 2131689587;
        public static final int ad_dashboard_card = 2131689593;
        public static final int ad_submenu_list_bottom = 2131689600;
        public static final int ad_submenu_list_top = 2131689601;
        public static final int analytics_dashboard_status_card = 2131689746;
        /**
         * app_invite_base_img_link, app_invite_host and app_invite_scheme take 2131689904 to
         * 2131689906. base_deep_link and base_deep_link_host follow at 2131689983 and 2131689984.
         * These fields hold keys only, and no link, host or scheme text appears in this class.
         */
        public static final int app_invite_base_img_link = 2131689904;
        public static final int app_invite_host = 2131689905;
        public static final int app_invite_scheme = 2131689906;
        public static final int app_name = 2131689907;
        public static final int app_name_sub_title = 2131689908;
        public static final int appsflyer_dev_key = 2131689913;
        public static final int base_deep_link = 2131689983;
        public static final int base_deep_link_host = 2131689984;
        /**
         * The btn_ strings range from 2131690022 to 2131690122. btn_expiry_freedom and
         * btn_expiry_lifetime are adjacent at 2131690056 and 2131690057, like lbl_expiry_freedom
         * and lbl_expiry_lifetime further down.
         */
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
         * clean_cache_permission_not_granted is a blank final that the static block sets to
         * 2131690142. That places it just below the common_ run starting at 2131690143 and after
         * build_version at 2131690129.
         */
        public static final int clean_cache_permission_not_granted;
        /**
         * The common_google_play_services_ strings hold the unbroken run 2131690143 to 2131690170.
         * The remaining common_ and component_pre_launcher entries continue to 2131690175.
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
         * The format_date_ entries take 2131690361 to 2131690373. 2131690366 is unused between
         * format_date_default and format_date_jp. Each key names its own string, so no value here
         * is a date pattern.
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
         * The ga_ entries range from 2131690443 to 2131690519. ga_fp_error through ga_fp_sucess
         * are consecutive at 2131690457 to 2131690460, and the names stay as written.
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
        /**
         * ga_storage_settings and ga_storage_summary are blank finals set to 2131690506 and
         * 2131690507. They follow ga_sharing_tip at 2131690505 and precede ga_text_ads at
         * 2131690514.
         */
        public static final int ga_storage_settings;
        public static final int ga_storage_summary;
        public static final int ga_text_ads = 2131690514;
        public static final int ga_understand_why_clicked = 2131690519;
        public static final int gcmId = 2131690523;
        /**
         * The hint_ strings take 2131690614, 2131690615, 2131690618 and 2131690620, matching the
         * etEnterPassword and etConfirmPassword ids by name only.
         */
        public static final int hint_confirm_enter_password = 2131690614;
        public static final int hint_confirm_password = 2131690615;
        public static final int hint_enter_number = 2131690618;
        public static final int hint_enter_password = 2131690620;
        /**
         * key_deeplink_key, key_sender_name and key_sender_product_key are consecutive at
         * 2131690642 to 2131690644.
         */
        public static final int key_deeplink_key = 2131690642;
        public static final int key_sender_name = 2131690643;
        public static final int key_sender_product_key = 2131690644;
        /**
         * lbl_SIM and lbl_SIM_CDMA come first among the lbl_ entries because upper-case S sorts
         * before the lower-case letters. The lbl_ range runs from 2131690687 to 2131691125.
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
        /**
         * The msg_ strings range from 2131691175 to 2131691521, and five of them are blank finals
         * assigned in the static block.
         */
        public static final int msg_action_auto_clean_cache = 2131691175;
        public static final int msg_at_secure_wipe_sd_card_failure = 2131691206;
        public static final int msg_backup_in_progress = 2131691229;
        public static final int msg_calculating = 2131691256;
        public static final int msg_communication_error = 2131691272;
        public static final int msg_communication_response_invalid = 2131691273;
        public static final int msg_deactivation1_body_freedom = 2131691277;
        public static final int msg_deactivation1_body_lifetime = 2131691278;
        /**
         * msg_delete_personal_in_progress is a blank final set to 2131691279. It comes right after
         * msg_deactivation1_body_lifetime at 2131691278.
         */
        public static final int msg_delete_personal_in_progress;
        public static final int msg_failed_to_establish_connection = 2131691301;
        public static final int msg_front_camera_not_available = 2131691304;
        public static final int msg_grant_sd_card_permission = 2131691307;
        public static final int msg_grant_sd_card_permission_action = 2131691308;
        public static final int msg_install_app = 2131691314;
        public static final int msg_intruder_images_deleted = 2131691316;
        public static final int msg_invalid_password = 2131691319;
        public static final int msg_mobile_internet_unavailable = 2131691326;
        /**
         * Four msg_move_data_ entries take 2131691328 to 2131691331. external and internal are
         * blank finals, while in_progress and sdcard have initializers. in_progress sorts before
         * internal because the underscore is below t, so in_progress is 2131691329 and internal is
         * 2131691330.
         */
        public static final int msg_move_data_external_in_progress;
        public static final int msg_move_data_in_progress = 2131691329;
        public static final int msg_move_data_internal_in_progress;
        public static final int msg_move_data_sdcard_in_progress = 2131691331;
        public static final int msg_network_unavailable = 2131691335;
        /**
         * The five msg_nm_networkType entries are consecutive at 2131691336 to 2131691340. Each
         * network kind has its own key.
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
         * The msg_notification_ strings run from 2131691347 to 2131691363.
         * msg_notification_sms_blocked sits at 2131691357, and 2131691354 to 2131691356 are
         * unused.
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
        /**
         * msg_sdcard_not_present is a blank final set to 2131691456. It lies between
         * msg_sd_card_permission_select_directory at 2131691442 and msg_server_unavailable at
         * 2131691461.
         */
        public static final int msg_sdcard_not_present;
        public static final int msg_server_unavailable = 2131691461;
        public static final int msg_share_template = 2131691462;
        public static final int msg_sms_sent = 2131691470;
        public static final int msg_sms_sent_fail = 2131691471;
        public static final int msg_started_to_kill_apps = 2131691473;
        public static final int msg_status_critical = 2131691475;
        public static final int msg_status_fonetastic = 2131691476;
        public static final int msg_tip_template = 2131691490;
        /**
         * msg_warn_wipe_in_progress is a blank final set to 2131691519. It precedes
         * msg_wifi_on_mobile_internet_unavailable at 2131691520.
         */
        public static final int msg_warn_wipe_in_progress;
        public static final int msg_wifi_on_mobile_internet_unavailable = 2131691520;
        public static final int msg_wifi_unavailable = 2131691521;
        public static final int no_app_to_perform_action = 2131691527;
        public static final int no_data_available = 2131691529;
        public static final int not_configured = 2131691530;
        public static final int notification_title_intruder_found = 2131691532;
        public static final int number_registration = 2131691533;
        public static final int one_hour = 2131691534;
        public static final int one_minute = 2131691535;
        /**
         * The phone_ strings range from 2131691659 to 2131692086.
         */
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
         * In the phone_msg_notif_license_ group, each desc key sits one below its ticker key. For
         * example license_expired_desc is 2131691914 and license_expired_ticker is 2131691915.
         * 2131691922 and 2131691923 are unused.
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
        /**
         * phone_msg_svc_license_expired is a blank final set to 2131692027, between
         * phone_msg_settings_otp_sms at 2131692024 and the updt_network entries from 2131692036.
         */
        public static final int phone_msg_svc_license_expired;
        public static final int phone_msg_updt_network_mobile_desc = 2131692036;
        public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;
        public static final int phone_msg_updt_network_none_desc = 2131692038;
        public static final int phone_msg_updt_network_wifi_desc = 2131692039;
        public static final int phone_select_date = 2131692058;
        public static final int phone_select_day = 2131692059;
        public static final int phone_select_time = 2131692060;
        public static final int phone_title_reg_error_no_network = 2131692086;
        public static final int pie_chart_value_format = 2131692160;
        public static final int power_saving_default_value = 2131692161;
        public static final int premium_dialog_btn_cancel = 2131692170;
        public static final int premium_dialog_btn_go_premium = 2131692171;
        public static final int premium_dialog_description = 2131692172;
        public static final int premium_title = 2131692191;
        /**
         * product_key_length, product_key_parts and product_key_separator are consecutive at
         * 2131692197 to 2131692199. They are keys, not a length, a part count or a separator
         * character.
         */
        public static final int product_key_length = 2131692197;
        public static final int product_key_parts = 2131692198;
        public static final int product_key_separator = 2131692199;
        public static final int progress_view_value_format = 2131692201;
        public static final int push_date_time_format = 2131692203;
        public static final int ram_free = 2131692217;
        public static final int scheme_http = 2131692297;
        public static final int scheme_https = 2131692298;
        public static final int screen_title_license_header = 2131692299;
        public static final int search_contact_hint = 2131692300;
        public static final int search_menu_title = 2131692301;
        public static final int speed = 2131692311;
        /**
         * state_good, state_low and state_ok are blank finals set to 2131692312 to 2131692314.
         * Unlike ColorResources, this class has no state_neutral. The same names in the color
         * class hold unrelated values.
         */
        public static final int state_good;
        public static final int state_low;
        public static final int state_ok;
        public static final int status_bar_notification_info_overflow = 2131692315;
        /**
         * The storage_ strings mix initializers and blank finals. storage_auto_clean at 2131692317
         * and its description at 2131692318 come from the static block. storage_backup_on_wifi at
         * 2131692319 has its own initializer.
         */
        public static final int storage_auto_clean;
        public static final int storage_auto_clean_description;
        public static final int storage_backup_on_wifi = 2131692319;
        public static final int storage_backup_subtitle = 2131692320;
        public static final int storage_backup_to_cloud = 2131692321;
        public static final int storage_clean = 2131692322;
        public static final int storage_clean_description = 2131692323;
        /**
         * storage_clear_history, its descr and storage_delete_from_phone are blank finals at
         * 2131692324 to 2131692326. storage_left at 2131692327 between them has an initializer.
         */
        public static final int storage_clear_history;
        public static final int storage_clear_history_descr;
        public static final int storage_delete_from_phone;
        public static final int storage_left = 2131692327;
        /**
         * The move and percent entries plus storage_summary are blank finals at 2131692328 to
         * 2131692334. storage_summary_ram and storage_summary_title follow at 2131692335 and
         * 2131692336 with initializers.
         */
        public static final int storage_move_external_to_internal;
        public static final int storage_move_external_to_internal_descr;
        public static final int storage_move_internal_to_external;
        public static final int storage_move_internal_to_external_descr;
        public static final int storage_msg_percent_available;
        public static final int storage_msg_percent_free;
        public static final int storage_summary;
        public static final int storage_summary_ram = 2131692335;
        public static final int storage_summary_title = 2131692336;
        public static final int storage_title_internal_and_external;
        public static final int storage_title_internal_only;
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
        public static final int title_external_storage = 2131692453;
        public static final int title_internal_storage = 2131692467;
        public static final int title_optimize = 2131692475;
        public static final int title_personal_security = 2131692487;
        /**
         * title_pie_available and title_pie_used are blank finals set to 2131692488 and
         * 2131692489. They fill the gap between title_personal_security at 2131692487 and
         * title_privacy at 2131692490.
         */
        public static final int title_pie_available;
        public static final int title_pie_used;
        public static final int title_privacy = 2131692490;
        public static final int title_privacy_advisor = 2131692491;
        public static final int title_secure = 2131692495;
        public static final int title_security_advisor = 2131692496;
        public static final int title_share_tip = 2131692500;
        public static final int title_speed = 2131692502;
        /**
         * title_storage is a blank final set to 2131692503. It sits between title_speed at
         * 2131692502 and title_valut at 2131692511, whose name is used as written.
         */
        public static final int title_storage;
        public static final int title_valut = 2131692511;
        public static final int toast_msg_contact_max_limit_reached = 2131692522;
        public static final int toast_msg_invalid_url = 2131692530;
        public static final int unknown_number = 2131692555;
        /**
         * update_timeout_in_minutes at 2131692560 is the largest value in the file and a key, not
         * a number of minutes. The int maximum 2147483647 is only 15791087 higher, and an int
         * literal above it does not compile.
         */
        public static final int update_timeout_in_minutes = 2131692560;

        static {
            // The block assigns all twenty-nine blank finals of StrResources, each exactly once
            // and in name order. It runs on the first read of any one of them. Reading only
            // constant fields never triggers it.
            clean_cache_permission_not_granted = 2131690142;
            ga_storage_settings = 2131690506;
            ga_storage_summary = 2131690507;
            msg_delete_personal_in_progress = 2131691279;
            msg_move_data_external_in_progress = 2131691328;
            msg_move_data_internal_in_progress = 2131691330;
            msg_sdcard_not_present = 2131691456;
            msg_warn_wipe_in_progress = 2131691519;
            phone_msg_svc_license_expired = 2131692027;
            // The three state_ strings get adjacent values here, so the caller's chosen name alone
            // decides which one is used.
            state_good = 2131692312;
            state_low = 2131692313;
            state_ok = 2131692314;
            // The storage_ assignments keep the rising order of the class. For example
            // storage_auto_clean_description at 2131692318 sits just below the constant
            // storage_backup_on_wifi at 2131692319.
            storage_auto_clean = 2131692317;
            storage_auto_clean_description = 2131692318;
            storage_clear_history = 2131692324;
            storage_clear_history_descr = 2131692325;
            storage_delete_from_phone = 2131692326;
            storage_move_external_to_internal = 2131692328;
            storage_move_external_to_internal_descr = 2131692329;
            storage_move_internal_to_external = 2131692330;
            storage_move_internal_to_external_descr = 2131692331;
            storage_msg_percent_available = 2131692332;
            storage_msg_percent_free = 2131692333;
            storage_summary = 2131692334;
            storage_title_internal_and_external = 2131692337;
            storage_title_internal_only = 2131692338;
            // The two title_pie_ entries and title_storage are the last assignments, and with them
            // the static block has given a value to every blank final in StrResources.
            title_pie_available = 2131692488;
            title_pie_used = 2131692489;
            title_storage = 2131692503;
        }
    }
}
