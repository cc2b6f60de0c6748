package com.bratavio.platform.license;

/**
 * Nested holders of generated resource id constants.
 */
public final class LicenseResources {
	/**
	 * Colour ids in ascending numeric order, each one distinct. The values come from generation
	 * and have to match the resource table built with the app. Changing one by hand makes a lookup
	 * resolve to a different resource or to none.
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
		 * No initializer, so this is not a constant expression. Its value, 2131034151, is set in
		 * the static block at the end of this class and fills the slot between black_header2
		 * (2131034150) and black_input_text (2131034152).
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
		 * The sequence jumps here from 2131034171 to 2131034188, and again at 2131034226 to
		 * 2131034236 and at 2131034312 to 2131034314. Ids are not contiguous, so never derive one
		 * field's id from a neighbour by adding or subtracting one.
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
		 * Blank final like black_input_label. It is set to 2131034245 in the static block, between
		 * light_sky_blue (2131034244) and list_background_color (2131034246).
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
		 * Blank final, set to 2131034308 in the static block, between text_color_secondary
		 * (2131034307) and text_pro (2131034309). Moving the value up here would make it inlinable
		 * into callers.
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
			// These assignments run once, when the class is initialised. A field set here is a
			// blank final rather than a compile-time constant, so callers read it at run time
			// instead of having the number inlined. It therefore cannot serve as a switch case
			// label or an annotation value. Each blank final must be assigned exactly once in this
			// block, or the class will not compile.
			black_input_label = 2131034151;
			link = 2131034245;
			text_color_warning = 2131034308;
		}
	}

	/**
	 * Ids in this class occupy a different numeric range from ColorResources; the first value,
	 * 2130837519, is below every colour id. A value from one class must not be passed where a
	 * resource of the other kind is expected. The same ascending, distinct ordering holds here.
	 */
	public static final class DrawableResources {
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
		 * Blank final, given its value in the static block at the end of this class.
		 */
		public static final int ins_state_list;

		/**
		 * The insurance_city_ entries run consecutively from 2130837533 to 2130837569, broken only
		 * by insurance_city_list at 2130837552. Code that loops over that numeric range would also
		 * take in that list entry.
		 */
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
		 * Blank final, assigned 2130837552 in the static block. It sits between
		 * insurance_city_lakshadweep (2130837551) and insurance_city_madhyapradesh (2130837553).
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

		/**
		 * The sequence jumps from 2130837569 to 2130837585 and then skips 2130837586 and
		 * 2130837589. Treat each id as an opaque value rather than an offset into a range.
		 */
		public static final int phone_array_device_type = 2130837585;

		public static final int phone_array_scan_schedule_days_of_week = 2130837587;

		public static final int phone_array_scan_schedule_days_of_week_full = 2130837588;

		public static final int phone_sms_support_countries_array = 2130837590;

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
		 * Blank final, assigned 2130837604 in the static block.
		 */
		public static final int sms_status_messages;

		public static final int states_shortcode = 2130837605;

		public static final int status_content_strings_freedom = 2130837606;

		public static final int status_content_strings_lifetime = 2130837607;

		static {
			// The same blank-final rule applies here as in ColorResources. These three values keep
			// the ascending order of the list: 2130837532 after
			// google_play_renewal_subscription_info_list, 2130837552 after
			// insurance_city_lakshadweep, and 2130837604 before states_shortcode.
			ins_state_list = 2130837532;
			insurance_city_list = 2130837552;
			sms_status_messages = 2130837604;
		}
	}
}
