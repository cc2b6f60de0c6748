package com.bratavio.platform.license;

/**
 * Holds only integer resource identifiers as static fields and is never instantiated for its
 * state. The values must equal the ids in the app's packaged resource table, or a lookup either
 * fails or returns a different drawable.
 */
public final class LicenseResources {

    /** Drawable resource identifiers. */
    public static final class DrawableIds {
        /**
         * Each static final field here is a compile-time constant, which javac copies into every
         * class that reads it. A changed value therefore only reaches those callers once they are
         * recompiled as well.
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
         * Ids rise with the field name compared as text, not with the frame number. For example,
         * anim_battery10g = 2131165269 comes before anim_battery1l = 2131165277. A frame id cannot
         * be computed by adding a frame index to the first id of a group.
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
        /**
         * A frame number alone does not fix the name. Frames 0 to 3 end in "l" or "o", frames 10
         * to 13 end in "g" or "o", and frames 4 to 9 have no suffix. Both forms have to be handled
         * when picking a frame.
         */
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
        /**
         * The frame layout differs per group. This group runs to frame 14 and also has 4l/4o,
         * while the battery and data groups stop at 13 and have a plain frame 4. Counts and
         * suffixes from one group do not carry over to another.
         */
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
        /**
         * This group inserts an underscore before the frame number, unlike the other anim_ groups.
         * It also stops at frame 11, and frames 8 and 9 carry g/o suffixes.
         */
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
         * The security group has 0l/0o, plain frames 1 to 6, and g/o variants only for frames 7
         * and 8. It has no frames above 8.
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
        public static final int anim_storage0l = 2131165368;
        public static final int anim_storage0o = 2131165369;
        /**
         * Frame 10 has no suffix here, while frames 11 to 15 come as g/o pairs. This is the only
         * anim_ group with a two-digit unsuffixed frame.
         */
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
        /**
         * The ids are not a dense range. anim_storage9 is 2131165392 and this field is 2131165396,
         * and the values in between have no field in this class. Checks such as "id between first
         * and last field" can therefore match ids that are not listed here.
         */
        public static final int bg_activity_title = 2131165396;
        public static final int bg_button_borderless = 2131165397;
        public static final int bg_custom_toast_text = 2131165398;
        public static final int bg_custom_toast_title = 2131165399;
        public static final int bg_dialog = 2131165400;
        public static final int bg_toast = 2131165401;
        /**
         * btn_camera, btn_camera_normal and btn_camera_pressed are three separate ids. Referring
         * to one of them never resolves to another.
         */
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
         * The common_google_signin_btn_* and common_plus_signin_btn_* fields come in dark/light
         * and icon/text sets. Each set has a base id plus disabled, focused, normal and pressed
         * variants, all with distinct values.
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
        /**
         * ic_checkbox, ic_checkbox_off and ic_checkbox_on are three distinct ids. Showing a
         * checked or unchecked state means choosing the _on or _off field, not the base one.
         */
        public static final int ic_checkbox = 2131165518;
        public static final int ic_checkbox_off = 2131165519;
        public static final int ic_checkbox_on = 2131165520;
        public static final int ic_close = 2131165521;
        public static final int ic_close_grey = 2131165522;
        public static final int ic_close_small = 2131165523;
        public static final int ic_config = 2131165525;
        public static final int ic_config_white = 2131165526;
        // Value is not a compile-time constant; assigned elsewhere.
        public static int ic_contact_black;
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
        /**
         * Like ic_contact_black, these two fields are neither final nor initialized here. They
         * hold 0 until some code writes them, and 0 is not a valid Android resource id, so a
         * lookup made before that assignment fails. Because they are not constants, they are read
         * on every use instead of inlined, cannot be used as switch case labels, and can be
         * reassigned by any class.
         */
        public static int ic_indicator_not_selected;
        public static int ic_indicator_selected;
        public static final int ic_intruder_lock = 2131165546;
        public static final int ic_launcher = 2131165547;
        public static final int ic_list_item_right_arrow = 2131165548;
        public static final int ic_list_item_right_arrow_black = 2131165549;
        public static final int ic_move_white = 2131165552;
        public static final int ic_notification = 2131165553;
        /**
         * The *_selected and *_not_selected pairs for optimize, privacy and secure each map to two
         * different ids. Swapping them inverts the state that is shown.
         */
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
        /**
         * ic_switch, ic_switch_off and ic_switch_on are three separate ids, each with its own
         * value.
         */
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
        /**
         * normal and pressed are bare names with no group prefix. Each is still a distinct id, so
         * renaming either one changes every reference to it.
         */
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
        /**
         * The qhtheme_ fields are the last entries and have the highest values in this class. New
         * fields must take their values from the resource table, not by continuing this sequence.
         */
        public static final int qhtheme_activated_background_holo_light = 2131165703;
        public static final int qhtheme_btn_check_holo_light = 2131165704;
    }
}
