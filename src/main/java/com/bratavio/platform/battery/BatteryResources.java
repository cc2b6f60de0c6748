/*
 * Gives the rest of the battery code one place to look up Android resource ids, sorted by resource
 * kind into static nested classes that are never instantiated. Every field copies the R field of
 * the same name from the matching R subclass, such as R.id, R.layout, R.string, R.integer, R.anim,
 * R.array or R.drawable. No imports are declared, so the unqualified R must be a class named R in
 * this same package. Callers write BatteryResources.Ids.btnOk or BatteryResources.Strings.app_name
 * and pass the int to a Context, Resources, View or LayoutInflater call. The real value is
 * resolved at that point. If R loses a field because a resource was renamed or removed, the line
 * that copies it stops compiling.
 */
package com.bratavio.platform.battery;

/**
 * Resource access for Battery project
 */
public final class BatteryResources {

    /**
     * Holds view and item ids from R.id. Callers pass them to findViewById, or compare them with
     * View.getId() in click handlers. findViewById returns null when the id is not in the
     * hierarchy being searched, so an id from this class only finds a view in a layout that
     * declares it. If the R.id fields are compile-time constants, these copies are too, and they
     * can serve as case labels in a switch. Otherwise they are set when the class initializes and
     * a switch on them will not compile.
     */
    public static final class Ids {
        /**
         * The six capitalized names are copied exactly as R spells them. Java names are
         * case-sensitive, so a lowercase spelling would refer to a different field, or to none.
         */
        public static final int Battery = R.id.Battery;
        public static final int Data = R.id.Data;
        public static final int Privacy = R.id.Privacy;
        public static final int Security = R.id.Security;
        public static final int Speed = R.id.Speed;
        public static final int Storage = R.id.Storage;
        public static final int action0 = R.id.action0;
        public static final int action_bar = R.id.action_bar;
        public static final int action_bar_activity_content = R.id.action_bar_activity_content;
        public static final int action_bar_container = R.id.action_bar_container;
        public static final int action_bar_root = R.id.action_bar_root;
        public static final int action_bar_spinner = R.id.action_bar_spinner;
        public static final int action_bar_subtitle = R.id.action_bar_subtitle;
        public static final int action_bar_title = R.id.action_bar_title;
        public static final int action_container = R.id.action_container;
        public static final int action_context_bar = R.id.action_context_bar;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_menu_divider = R.id.action_menu_divider;
        public static final int action_menu_presenter = R.id.action_menu_presenter;
        public static final int action_mode_bar = R.id.action_mode_bar;
        public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = R.id.action_mode_close_button;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;
        public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
        /**
         * Names are copied exactly as they appear in R, including prefixes such as actv, btn, cb,
         * et, fl, iv, ll, lst, rl, rv, sb, sp, tv, vg and vp. A rename in R needs the same rename
         * here and at every caller.
         */
        public static final int actvSearchContacts = R.id.actvSearchContacts;
        public static final int add = R.id.add;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int alertTitle = R.id.alertTitle;
        public static final int always = R.id.always;
        public static final int auto = R.id.auto;
        public static final int beginning = R.id.beginning;
        public static final int bottom = R.id.bottom;
        public static final int btnAction = R.id.btnAction;
        public static final int btnAdd = R.id.btnAdd;
        public static final int btnCancelPw = R.id.btnCancelPw;
        public static final int btnClose = R.id.btnClose;
        public static final int btnNegative = R.id.btnNegative;
        public static final int btnPositive = R.id.btnPositive;
        public static final int btnShare = R.id.btnShare;
        public static final int btnSubmit = R.id.btnSubmit;
        public static final int btnUnderstandWhy = R.id.btnUnderstandWhy;
        public static final int button3 = R.id.button3;
        public static final int button4 = R.id.button4;
        public static final int buttonPanel = R.id.buttonPanel;
        public static final int cancel_action = R.id.cancel_action;
        public static final int cbDoNotShow = R.id.cbDoNotShow;
        public static final int cbSelected = R.id.cbSelected;
        public static final int cbSelected2 = R.id.cbSelected2;
        public static final int center = R.id.center;
        public static final int checkBox3 = R.id.checkBox3;
        public static final int checkBox4 = R.id.checkBox4;
        public static final int checkbox = R.id.checkbox;
        public static final int chronometer = R.id.chronometer;
        public static final int collapseActionView = R.id.collapseActionView;
        public static final int content = R.id.content;
        public static final int contentPanel = R.id.contentPanel;
        public static final int custom = R.id.custom;
        public static final int customPanel = R.id.customPanel;
        public static final int cvAnimation = R.id.cvAnimation;
        public static final int cvCard = R.id.cvCard;
        public static final int dark = R.id.dark;
        public static final int dayPicker = R.id.dayPicker;
        public static final int decor_content_parent = R.id.decor_content_parent;
        public static final int default_activity_button = R.id.default_activity_button;
        public static final int disableHome = R.id.disableHome;
        public static final int editText = R.id.editText;
        public static final int edit_query = R.id.edit_query;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int etConfirmPassword = R.id.etConfirmPassword;
        public static final int etEnterPassword = R.id.etEnterPassword;
        public static final int expand_activities_button = R.id.expand_activities_button;
        public static final int expanded_menu = R.id.expanded_menu;
        public static final int flContent = R.id.flContent;
        public static final int flContentFrame = R.id.flContentFrame;
        public static final int flPasswords = R.id.flPasswords;
        public static final int flSlide = R.id.flSlide;
        public static final int good = R.id.good;
        public static final int home = R.id.home;
        public static final int homeAsUp = R.id.homeAsUp;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int icon_only = R.id.icon_only;
        public static final int ifRoom = R.id.ifRoom;
        public static final int image = R.id.image;
        public static final int imageView = R.id.imageView;
        public static final int include = R.id.include;
        public static final int info = R.id.info;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int ivBackButton = R.id.ivBackButton;
        public static final int ivBackground = R.id.ivBackground;
        public static final int ivCharging = R.id.ivCharging;
        public static final int ivClose = R.id.ivClose;
        public static final int ivEmptyList = R.id.ivEmptyList;
        public static final int ivIcon = R.id.ivIcon;
        public static final int ivMenuItemImageView = R.id.ivMenuItemImageView;
        public static final int ivMenuItemImageViewWithText = R.id.ivMenuItemImageViewWithText;
        public static final int ivOptimizeHeader = R.id.ivOptimizeHeader;
        public static final int ivOverflow = R.id.ivOverflow;
        public static final int ivPrivacyHeader = R.id.ivPrivacyHeader;
        public static final int ivRefresh = R.id.ivRefresh;
        public static final int ivRightArrow = R.id.ivRightArrow;
        public static final int ivSearchContacts = R.id.ivSearchContacts;
        public static final int ivSecureHeader = R.id.ivSecureHeader;
        public static final int ivSettings = R.id.ivSettings;
        public static final int ivShare = R.id.ivShare;
        public static final int ivShowMenu = R.id.ivShowMenu;
        public static final int ivState = R.id.ivState;
        public static final int ivSummary = R.id.ivSummary;
        public static final int ivThumbnail1 = R.id.ivThumbnail1;
        public static final int ivThumbnail2 = R.id.ivThumbnail2;
        public static final int ivThumbnail3 = R.id.ivThumbnail3;
        public static final int layout_cards = R.id.layout_cards;
        public static final int layout_status = R.id.layout_status;
        public static final int left = R.id.left;
        public static final int light = R.id.light;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int linkForgotPassword = R.id.linkForgotPassword;
        public static final int listHeader = R.id.listHeader;
        public static final int listMode = R.id.listMode;
        public static final int list_item = R.id.list_item;
        public static final int llAdContent = R.id.llAdContent;
        public static final int llAppList = R.id.llAppList;
        public static final int llBtnLayout = R.id.llBtnLayout;
        public static final int llContent = R.id.llContent;
        public static final int llIcons = R.id.llIcons;
        public static final int llOptimizeHeader = R.id.llOptimizeHeader;
        public static final int llPrivacyHeader = R.id.llPrivacyHeader;
        public static final int llSecureHeader = R.id.llSecureHeader;
        public static final int llSettingHeader = R.id.llSettingHeader;
        public static final int llStatus = R.id.llStatus;
        public static final int low = R.id.low;
        public static final int lstBatterySaverItems = R.id.lstBatterySaverItems;
        public static final int lstContacts = R.id.lstContacts;
        public static final int lstSettings = R.id.lstSettings;
        public static final int media_actions = R.id.media_actions;
        public static final int middle = R.id.middle;
        public static final int multiply = R.id.multiply;
        public static final int neutral = R.id.neutral;
        public static final int never = R.id.never;
        public static final int none = R.id.none;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        /**
         * The double underscore is part of the R field name and must be kept exactly for the
         * reference to compile.
         */
        public static final int np__decrement = R.id.np__decrement;
        public static final int np__increment = R.id.np__increment;
        public static final int np__numberpicker_input = R.id.np__numberpicker_input;
        public static final int ok = R.id.ok;
        public static final int pageIndicator = R.id.pageIndicator;
        public static final int parentPanel = R.id.parentPanel;
        public static final int pbFragmentIndicator = R.id.pbFragmentIndicator;
        public static final int pickerAmPm = R.id.pickerAmPm;
        public static final int pickerHour = R.id.pickerHour;
        public static final int pickerMinutes = R.id.pickerMinutes;
        public static final int progress_circular = R.id.progress_circular;
        public static final int progress_horizontal = R.id.progress_horizontal;
        public static final int radio = R.id.radio;
        public static final int radioButton4 = R.id.radioButton4;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;
        public static final int rlBottomFooter = R.id.rlBottomFooter;
        public static final int rlBtnBar = R.id.rlBtnBar;
        public static final int rlContactList = R.id.rlContactList;
        public static final int rlEmpty = R.id.rlEmpty;
        public static final int rlRoot = R.id.rlRoot;
        public static final int rlSearch = R.id.rlSearch;
        public static final int rlSeekbar = R.id.rlSeekbar;
        public static final int rlSlide = R.id.rlSlide;
        public static final int root = R.id.root;
        public static final int rvMenuList = R.id.rvMenuList;
        public static final int sbSeekBar = R.id.sbSeekBar;
        public static final int screen = R.id.screen;
        public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public static final int scrollView = R.id.scrollView;
        public static final int search_badge = R.id.search_badge;
        public static final int search_bar = R.id.search_bar;
        public static final int search_button = R.id.search_button;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_edit_frame = R.id.search_edit_frame;
        public static final int search_go_btn = R.id.search_go_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_plate = R.id.search_plate;
        public static final int search_src_text = R.id.search_src_text;
        public static final int search_voice_btn = R.id.search_voice_btn;
        public static final int select_dialog_listview = R.id.select_dialog_listview;
        public static final int shortcut = R.id.shortcut;
        public static final int showCustom = R.id.showCustom;
        public static final int showHome = R.id.showHome;
        public static final int showTitle = R.id.showTitle;
        public static final int spItems = R.id.spItems;
        public static final int spacer = R.id.spacer;
        public static final int split_action_bar = R.id.split_action_bar;
        public static final int src_atop = R.id.src_atop;
        public static final int src_in = R.id.src_in;
        public static final int src_over = R.id.src_over;
        public static final int standard = R.id.standard;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int submenuarrow = R.id.submenuarrow;
        public static final int submit_area = R.id.submit_area;
        public static final int tabMode = R.id.tabMode;
        public static final int tcDesc = R.id.tcDesc;
        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public static final int textView = R.id.textView;
        public static final int textView2 = R.id.textView2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int title_template = R.id.title_template;
        public static final int top = R.id.top;
        public static final int topPanel = R.id.topPanel;
        public static final int tvActionDesc = R.id.tvActionDesc;
        public static final int tvConfigSubheading = R.id.tvConfigSubheading;
        public static final int tvCurTime = R.id.tvCurTime;
        public static final int tvDate = R.id.tvDate;
        public static final int tvDesc = R.id.tvDesc;
        public static final int tvDescription = R.id.tvDescription;
        public static final int tvDescription2 = R.id.tvDescription2;
        public static final int tvEmptyListMsg = R.id.tvEmptyListMsg;
        public static final int tvHeader = R.id.tvHeader;
        public static final int tvMenuItemText = R.id.tvMenuItemText;
        public static final int tvMenuItemTextWithImage = R.id.tvMenuItemTextWithImage;
        public static final int tvOptimizeHeader = R.id.tvOptimizeHeader;
        public static final int tvPerc = R.id.tvPerc;
        public static final int tvPremium = R.id.tvPremium;
        public static final int tvPrivacyHeader = R.id.tvPrivacyHeader;
        public static final int tvSecureHeader = R.id.tvSecureHeader;
        public static final int tvSlideToDismiss = R.id.tvSlideToDismiss;
        public static final int tvState = R.id.tvState;
        public static final int tvSubText = R.id.tvSubText;
        public static final int tvTime = R.id.tvTime;
        public static final int tvTip = R.id.tvTip;
        public static final int tvTitle = R.id.tvTitle;
        public static final int tvTitle1 = R.id.tvTitle1;
        public static final int tvTitle2 = R.id.tvTitle2;
        public static final int tvTitle3 = R.id.tvTitle3;
        public static final int tvToastText = R.id.tvToastText;
        public static final int up = R.id.up;
        public static final int useLogo = R.id.useLogo;
        public static final int vgButtons = R.id.vgButtons;
        public static final int vgContent = R.id.vgContent;
        public static final int vgData = R.id.vgData;
        public static final int vgHeader = R.id.vgHeader;
        public static final int vgMenuItemImagePlusText = R.id.vgMenuItemImagePlusText;
        public static final int vgSlide = R.id.vgSlide;
        public static final int vgTitle = R.id.vgTitle;
        public static final int vgTitle1 = R.id.vgTitle1;
        public static final int vgTitlePanel = R.id.vgTitlePanel;
        public static final int vgTitleText = R.id.vgTitleText;
        public static final int viewAdv = R.id.viewAdv;
        public static final int viewBlank = R.id.viewBlank;
        public static final int viewContent = R.id.viewContent;
        public static final int vpContent = R.id.vpContent;
        public static final int wide = R.id.wide;
        public static final int widthView = R.id.widthView;
        public static final int withText = R.id.withText;
        public static final int wrap_content = R.id.wrap_content;
        public static final int wvBase = R.id.wvBase;
    }

    /**
     * Holds layout resource ids from R.layout. Callers pass them to LayoutInflater.inflate or
     * setContentView to build view hierarchies. The int only names the XML layout, and the view
     * tree is created on each inflate call. Ids from the Ids class can only be found inside a
     * hierarchy inflated from a layout that declares them.
     */
    public static final class Layouts {
        public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public static final int abc_action_bar_view_list_nav_layout = R.layout.abc_action_bar_view_list_nav_layout;
        public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = R.layout.abc_search_view;
        public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
        /**
         * Each list, dialog and menu layout below is a separate resource. Choosing a row style
         * means passing a different constant to the inflater, because nothing here maps one layout
         * to another.
         */
        public static final int contact_list_item_single_text_checkbox = R.layout.contact_list_item_single_text_checkbox;
        public static final int dashboard_card_header = R.layout.dashboard_card_header;
        public static final int dlg_base = R.layout.dlg_base;
        public static final int dlg_custom_sample = R.layout.dlg_custom_sample;
        public static final int dlg_desc_text = R.layout.dlg_desc_text;
        public static final int dlg_frg_battery_confirm_power_save = R.layout.dlg_frg_battery_confirm_power_save;
        public static final int dlg_frg_battery_enable_saver = R.layout.dlg_frg_battery_enable_saver;
        public static final int dlg_frg_enter_password = R.layout.dlg_frg_enter_password;
        public static final int dlg_overlay = R.layout.dlg_overlay;
        public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
        public static final int dropdown_item_single_text_temp = R.layout.dropdown_item_single_text_temp;
        public static final int empty_list_view = R.layout.empty_list_view;
        public static final int fonetastic_custom_toast = R.layout.fonetastic_custom_toast;
        public static final int fonetastic_toast = R.layout.fonetastic_toast;
        public static final int frg_ads = R.layout.frg_ads;
        public static final int frg_base_webview = R.layout.frg_base_webview;
        public static final int frg_battery_save_card = R.layout.frg_battery_save_card;
        public static final int frg_battery_saving_mode = R.layout.frg_battery_saving_mode;
        public static final int frg_battery_setwallpaper_card = R.layout.frg_battery_setwallpaper_card;
        public static final int frg_battery_summary = R.layout.frg_battery_summary;
        public static final int frg_contact_list = R.layout.frg_contact_list;
        public static final int frg_dashboard_status = R.layout.frg_dashboard_status;
        public static final int frg_informational_card = R.layout.frg_informational_card;
        public static final int frg_promotional_card = R.layout.frg_promotional_card;
        public static final int frg_settings = R.layout.frg_settings;
        public static final int layout_animation_view = R.layout.layout_animation_view;
        public static final int layout_battery_charging_card = R.layout.layout_battery_charging_card;
        public static final int layout_dashboard_cards = R.layout.layout_dashboard_cards;
        public static final int layout_dashboard_status = R.layout.layout_dashboard_status;
        public static final int layout_system_time = R.layout.layout_system_time;
        public static final int list_header_double_text = R.layout.list_header_double_text;
        public static final int list_header_single_text = R.layout.list_header_single_text;
        public static final int list_item_ad = R.layout.list_item_ad;
        public static final int list_item_checkbox_icon_double_text = R.layout.list_item_checkbox_icon_double_text;
        public static final int list_item_double_text = R.layout.list_item_double_text;
        public static final int list_item_double_text_checkbox = R.layout.list_item_double_text_checkbox;
        public static final int list_item_double_text_close_btn = R.layout.list_item_double_text_close_btn;
        public static final int list_item_double_text_right_arrow = R.layout.list_item_double_text_right_arrow;
        public static final int list_item_double_text_spinner = R.layout.list_item_double_text_spinner;
        public static final int list_item_double_text_switch = R.layout.list_item_double_text_switch;
        public static final int list_item_double_text_switch_right_arrow = R.layout.list_item_double_text_switch_right_arrow;
        public static final int list_item_icon_double_text = R.layout.list_item_icon_double_text;
        public static final int list_item_icon_double_text_checkbox = R.layout.list_item_icon_double_text_checkbox;
        public static final int list_item_icon_double_text_close_btn = R.layout.list_item_icon_double_text_close_btn;
        public static final int list_item_icon_double_text_double_checkbox = R.layout.list_item_icon_double_text_double_checkbox;
        public static final int list_item_icon_single_text = R.layout.list_item_icon_single_text;
        public static final int list_item_icon_triple_text = R.layout.list_item_icon_triple_text;
        public static final int list_item_icon_triple_text_close_btn = R.layout.list_item_icon_triple_text_close_btn;
        public static final int list_item_single_text = R.layout.list_item_single_text;
        public static final int list_item_single_text_checkbox = R.layout.list_item_single_text_checkbox;
        public static final int list_item_single_text_close_btn = R.layout.list_item_single_text_close_btn;
        public static final int list_item_single_text_cross_button = R.layout.list_item_single_text_cross_button;
        public static final int list_item_single_text_down_arrow = R.layout.list_item_single_text_down_arrow;
        public static final int list_item_single_text_grey = R.layout.list_item_single_text_grey;
        public static final int list_item_single_text_right_arrow = R.layout.list_item_single_text_right_arrow;
        public static final int list_item_single_text_single_seekbar = R.layout.list_item_single_text_single_seekbar;
        public static final int list_item_single_text_spinner = R.layout.list_item_single_text_spinner;
        public static final int list_item_single_text_switch = R.layout.list_item_single_text_switch;
        public static final int list_item_single_text_switch_right_arrow = R.layout.list_item_single_text_switch_right_arrow;
        public static final int list_item_triple_text = R.layout.list_item_triple_text;
        public static final int menu_item_ad = R.layout.menu_item_ad;
        public static final int menu_item_card = R.layout.menu_item_card;
        public static final int menu_item_header = R.layout.menu_item_header;
        public static final int menu_item_imageview = R.layout.menu_item_imageview;
        public static final int menu_item_imageview_and_text = R.layout.menu_item_imageview_and_text;
        public static final int menu_item_textview = R.layout.menu_item_textview;
        public static final int notification_action = R.layout.notification_action;
        public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
        public static final int notification_media_action = R.layout.notification_media_action;
        public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
        public static final int notification_template_media = R.layout.notification_template_media;
        public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = R.layout.notification_template_part_time;
        public static final int overflow_imageview = R.layout.overflow_imageview;
        public static final int overlay_battery_charging = R.layout.overlay_battery_charging;
        public static final int phone_app_brand_header = R.layout.phone_app_brand_header;
        public static final int phone_dlg_single_picker = R.layout.phone_dlg_single_picker;
        public static final int phone_dlg_time_picker = R.layout.phone_dlg_time_picker;
        public static final int phone_notif_stack = R.layout.phone_notif_stack;
        public static final int phone_notif_stack_item = R.layout.phone_notif_stack_item;
        public static final int phone_number_picker_with_selector_wheel = R.layout.phone_number_picker_with_selector_wheel;
        public static final int scr_action_bar_activity = R.layout.scr_action_bar_activity;
        public static final int scr_action_bar_activity_dashboard_like_card = R.layout.scr_action_bar_activity_dashboard_like_card;
        public static final int scr_action_bar_activity_no_card = R.layout.scr_action_bar_activity_no_card;
        public static final int scr_dashboard = R.layout.scr_dashboard;
        public static final int scr_dashboard_menu = R.layout.scr_dashboard_menu;
        public static final int scr_fragment_activity = R.layout.scr_fragment_activity;
        public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        public static final int spinner_item = R.layout.spinner_item;
        public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
        public static final int title_bar = R.layout.title_bar;
    }

    /**
     * Holds string resource ids from R.string. Each field is an int key, not text. Callers get the
     * text with Context.getString or Resources.getString, which returns the string for the current
     * locale and configuration. If the stored string is a format string, the getString overload
     * that takes arguments fills it in under java.util.Formatter rules.
     */
    public static final class Strings {
        /**
         * The uppercase FILENAME and error entries are ids too. Any code that needs the actual
         * file name or message must resolve it with getString first, because the int here is not a
         * name and cannot be used as one.
         */
        public static final int ACTIVITY_LOG_SETTINGS_FILENAME = R.string.ACTIVITY_LOG_SETTINGS_FILENAME;
        public static final int ANTISPAM_SETTINGS_FILENAME = R.string.ANTISPAM_SETTINGS_FILENAME;
        public static final int ANTITHEFT_SETTINGS_FILENAME = R.string.ANTITHEFT_SETTINGS_FILENAME;
        public static final int ANTITHEFT_SETTINGS_FILENAME2 = R.string.ANTITHEFT_SETTINGS_FILENAME2;
        public static final int APPLICATION_EXPIRED_ERROR = R.string.APPLICATION_EXPIRED_ERROR;
        public static final int AUTOFEATURE_SETTINGS_FILENAME = R.string.AUTOFEATURE_SETTINGS_FILENAME;
        public static final int BLACKLIST_SETTINGS_FILENAME = R.string.BLACKLIST_SETTINGS_FILENAME;
        public static final int BLOCKED_SERIES_SETTINGS_FILENAME = R.string.BLOCKED_SERIES_SETTINGS_FILENAME;
        public static final int BLOCKKEYWORDLIST_SETTINGS_FILENAME = R.string.BLOCKKEYWORDLIST_SETTINGS_FILENAME;
        public static final int CALL_BLOACKER_SETTINGS_FILENAME = R.string.CALL_BLOACKER_SETTINGS_FILENAME;
        public static final int EXCLUDED_WEBSITES_SETTINGS_FILENAME = R.string.EXCLUDED_WEBSITES_SETTINGS_FILENAME;
        public static final int FIREWALL_SETTINGS_FILENAME = R.string.FIREWALL_SETTINGS_FILENAME;
        public static final int MAIN_SETTINGS_FILENAME = R.string.MAIN_SETTINGS_FILENAME;
        public static final int NOT_REGISTERED_ERROR = R.string.NOT_REGISTERED_ERROR;
        public static final int PRIVACY_PROTECTION_SETTINGS_FILENAME = R.string.PRIVACY_PROTECTION_SETTINGS_FILENAME;
        public static final int PRIVATE_CONTACT_LIST_SETTINGS_FILENAME = R.string.PRIVATE_CONTACT_LIST_SETTINGS_FILENAME;
        public static final int PUSH_SETTINGS_FILENAME = R.string.PUSH_SETTINGS_FILENAME;
        public static final int RESTRICTED_WEBSITES_SETTINGS_FILENAME = R.string.RESTRICTED_WEBSITES_SETTINGS_FILENAME;
        public static final int SCAN_SETTINGS_FILENAME = R.string.SCAN_SETTINGS_FILENAME;
        public static final int SECURITY_ADVISER_SETTINGS_FILENAME = R.string.SECURITY_ADVISER_SETTINGS_FILENAME;
        public static final int SMS_WALLET_SETTINGS_FILENAME = R.string.SMS_WALLET_SETTINGS_FILENAME;
        public static final int STATUS_UPDATE_FAILED = R.string.STATUS_UPDATE_FAILED;
        public static final int STATUS_UPDATE_SUCCESSFULL = R.string.STATUS_UPDATE_SUCCESSFULL;
        public static final int STATUS_UP_TO_DATE = R.string.STATUS_UP_TO_DATE;
        public static final int STR_UPDATE_FAILED = R.string.STR_UPDATE_FAILED;
        public static final int STR_UPDATE_SUCCESSFULL = R.string.STR_UPDATE_SUCCESSFULL;
        public static final int STR_UP_TO_DATE = R.string.STR_UP_TO_DATE;
        public static final int SUSPENDED_ERROR = R.string.SUSPENDED_ERROR;
        public static final int TRUSTED_SIMS_SETTINGS_FILENAME = R.string.TRUSTED_SIMS_SETTINGS_FILENAME;
        public static final int UPDATE_ENGINE_ERROR = R.string.UPDATE_ENGINE_ERROR;
        public static final int UPDATE_NOT_AVAILABLE_MESSAGE = R.string.UPDATE_NOT_AVAILABLE_MESSAGE;
        public static final int UP_TO_DATE_MESSAGE = R.string.UP_TO_DATE_MESSAGE;
        public static final int WEBSECURITY_SETTINGS_FILENAME = R.string.WEBSECURITY_SETTINGS_FILENAME;
        public static final int WHITELIST_SETTINGS_FILENAME = R.string.WHITELIST_SETTINGS_FILENAME;
        /**
         * These entries sit in the same flat class as the app's own strings, so every name must
         * stay unique across the whole Strings class, not just within its prefix group.
         */
        public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_home_description_format = R.string.abc_action_bar_home_description_format;
        public static final int abc_action_bar_home_subtitle_description_format = R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = R.string.abc_capital_off;
        public static final int abc_capital_on = R.string.abc_capital_on;
        public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
        public static final int abc_search_hint = R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        public static final int accept = R.string.accept;
        public static final int ad_dashboard_card = R.string.ad_dashboard_card;
        public static final int ad_submenu_list_bottom = R.string.ad_submenu_list_bottom;
        public static final int ad_submenu_list_top = R.string.ad_submenu_list_top;
        /**
         * The analytics entries are string ids. Any code that sends them as event labels has to
         * resolve them to text first, or it sends the int instead of the label.
         */
        public static final int analytics_battery_auto_disabled = R.string.analytics_battery_auto_disabled;
        public static final int analytics_battery_auto_enabled = R.string.analytics_battery_auto_enabled;
        public static final int analytics_battery_auto_enabled_perc = R.string.analytics_battery_auto_enabled_perc;
        public static final int analytics_battery_auto_saving_activated = R.string.analytics_battery_auto_saving_activated;
        public static final int analytics_battery_auto_saving_card = R.string.analytics_battery_auto_saving_card;
        public static final int analytics_battery_brightness = R.string.analytics_battery_brightness;
        public static final int analytics_battery_bt = R.string.analytics_battery_bt;
        public static final int analytics_battery_card = R.string.analytics_battery_card;
        public static final int analytics_battery_charging_screen = R.string.analytics_battery_charging_screen;
        public static final int analytics_battery_charging_screen_btn = R.string.analytics_battery_charging_screen_btn;
        public static final int analytics_battery_charging_screen_closed = R.string.analytics_battery_charging_screen_closed;
        public static final int analytics_battery_charging_screen_discharge = R.string.analytics_battery_charging_screen_discharge;
        public static final int analytics_battery_charging_screen_swipe = R.string.analytics_battery_charging_screen_swipe;
        public static final int analytics_battery_config = R.string.analytics_battery_config;
        public static final int analytics_battery_dlg_cancel = R.string.analytics_battery_dlg_cancel;
        public static final int analytics_battery_dlg_dnd_off = R.string.analytics_battery_dlg_dnd_off;
        public static final int analytics_battery_dlg_dnd_on = R.string.analytics_battery_dlg_dnd_on;
        public static final int analytics_battery_dlg_ok = R.string.analytics_battery_dlg_ok;
        public static final int analytics_battery_interupt_power_save = R.string.analytics_battery_interupt_power_save;
        public static final int analytics_battery_main_settings = R.string.analytics_battery_main_settings;
        public static final int analytics_battery_mobile_data = R.string.analytics_battery_mobile_data;
        public static final int analytics_battery_no_power_save = R.string.analytics_battery_no_power_save;
        public static final int analytics_battery_overlay_off = R.string.analytics_battery_overlay_off;
        public static final int analytics_battery_overlay_on = R.string.analytics_battery_overlay_on;
        public static final int analytics_battery_power_save = R.string.analytics_battery_power_save;
        public static final int analytics_battery_reset_brightness = R.string.analytics_battery_reset_brightness;
        public static final int analytics_battery_reset_timeout = R.string.analytics_battery_reset_timeout;
        public static final int analytics_battery_saving_card = R.string.analytics_battery_saving_card;
        public static final int analytics_battery_set_wallpaper = R.string.analytics_battery_set_wallpaper;
        public static final int analytics_battery_status_card = R.string.analytics_battery_status_card;
        public static final int analytics_battery_sync = R.string.analytics_battery_sync;
        public static final int analytics_battery_timeout = R.string.analytics_battery_timeout;
        public static final int analytics_battery_vibrate = R.string.analytics_battery_vibrate;
        public static final int analytics_battery_wallpaper_card = R.string.analytics_battery_wallpaper_card;
        public static final int analytics_battery_wifi = R.string.analytics_battery_wifi;
        public static final int analytics_dashboard_status_card = R.string.analytics_dashboard_status_card;
        /**
         * These entries are strings to be resolved at runtime, so the values they hold are not
         * visible here.
         */
        public static final int app_invite_base_img_link = R.string.app_invite_base_img_link;
        public static final int app_invite_host = R.string.app_invite_host;
        public static final int app_invite_scheme = R.string.app_invite_scheme;
        public static final int app_name = R.string.app_name;
        public static final int app_name_sub_title = R.string.app_name_sub_title;
        public static final int appsflyer_dev_key = R.string.appsflyer_dev_key;
        public static final int base_deep_link = R.string.base_deep_link;
        public static final int base_deep_link_host = R.string.base_deep_link_host;

        // Battery App related strings
        public static final int battery_charging = R.string.battery_charging;
        /**
         * Pairs with and without the lowercase suffix are separate resources with separate ids.
         * Picking the casing means picking the constant, because no case change is applied to the
         * text at runtime.
         */
        public static final int battery_charging_lowercase = R.string.battery_charging_lowercase;
        public static final int battery_critical = R.string.battery_critical;
        public static final int battery_critical_lowercase = R.string.battery_critical_lowercase;
        public static final int battery_deeplink = R.string.battery_deeplink;
        public static final int battery_desc_perc = R.string.battery_desc_perc;
        public static final int battery_desc_time_charge = R.string.battery_desc_time_charge;
        public static final int battery_desc_time_discharge = R.string.battery_desc_time_discharge;
        public static final int battery_good = R.string.battery_good;
        public static final int battery_good_lowercase = R.string.battery_good_lowercase;
        public static final int battery_lbl_configure_saving_mode = R.string.battery_lbl_configure_saving_mode;
        public static final int battery_lbl_configure_title = R.string.battery_lbl_configure_title;
        public static final int battery_lbl_extend_battery_by = R.string.battery_lbl_extend_battery_by;
        public static final int battery_lbl_show_screen = R.string.battery_lbl_show_screen;
        public static final int battery_lbl_title_line_1 = R.string.battery_lbl_title_line_1;
        public static final int battery_lbl_turn_on_when = R.string.battery_lbl_turn_on_when;
        public static final int battery_lbl_turn_on_when_desc_off = R.string.battery_lbl_turn_on_when_desc_off;
        public static final int battery_lbl_turn_on_when_desc_on = R.string.battery_lbl_turn_on_when_desc_on;
        public static final int battery_low = R.string.battery_low;
        public static final int battery_low_lowercase = R.string.battery_low_lowercase;
        public static final int battery_menu_title = R.string.battery_menu_title;
        public static final int battery_ok = R.string.battery_ok;
        public static final int battery_ok_lowercase = R.string.battery_ok_lowercase;
        public static final int battery_title_lowercase = R.string.battery_title_lowercase;
        public static final int btn_add = R.string.btn_add;
        public static final int btn_apply_wallpaper = R.string.btn_apply_wallpaper;
        public static final int btn_auto_clean = R.string.btn_auto_clean;
        public static final int btn_back = R.string.btn_back;
        public static final int btn_battery_cancel = R.string.btn_battery_cancel;
        public static final int btn_battery_promo_card_action = R.string.btn_battery_promo_card_action;
        public static final int btn_battery_save_now = R.string.btn_battery_save_now;
        public static final int btn_cancel = R.string.btn_cancel;
        public static final int btn_dlg_enable_saver_ok = R.string.btn_dlg_enable_saver_ok;
        public static final int btn_expiry_freedom = R.string.btn_expiry_freedom;
        public static final int btn_expiry_lifetime = R.string.btn_expiry_lifetime;
        public static final int btn_got_it = R.string.btn_got_it;
        public static final int btn_invite_action = R.string.btn_invite_action;
        public static final int btn_ok = R.string.btn_ok;
        public static final int btn_power_boost_action = R.string.btn_power_boost_action;
        public static final int btn_power_save_action = R.string.btn_power_save_action;
        public static final int btn_power_save_action_stop = R.string.btn_power_save_action_stop;
        public static final int btn_share = R.string.btn_share;
        public static final int btn_submit = R.string.btn_submit;
        public static final int btn_take_action = R.string.btn_take_action;
        public static final int btn_try_again = R.string.btn_try_again;
        public static final int btn_understand_why = R.string.btn_understand_why;
        public static final int build_version = R.string.build_version;
        /**
         * These entries follow the same naming as the rest and are resolved the same way, through
         * getString with one of these ids.
         */
        public static final int common_google_play_services_api_unavailable_text = R.string.common_google_play_services_api_unavailable_text;
        public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text_phone = R.string.common_google_play_services_install_text_phone;
        public static final int common_google_play_services_install_text_tablet = R.string.common_google_play_services_install_text_tablet;
        public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_invalid_account_text = R.string.common_google_play_services_invalid_account_text;
        public static final int common_google_play_services_invalid_account_title = R.string.common_google_play_services_invalid_account_title;
        public static final int common_google_play_services_network_error_text = R.string.common_google_play_services_network_error_text;
        public static final int common_google_play_services_network_error_title = R.string.common_google_play_services_network_error_title;
        public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_resolution_required_text = R.string.common_google_play_services_resolution_required_text;
        public static final int common_google_play_services_resolution_required_title = R.string.common_google_play_services_resolution_required_title;
        public static final int common_google_play_services_restricted_profile_text = R.string.common_google_play_services_restricted_profile_text;
        public static final int common_google_play_services_restricted_profile_title = R.string.common_google_play_services_restricted_profile_title;
        public static final int common_google_play_services_sign_in_failed_text = R.string.common_google_play_services_sign_in_failed_text;
        public static final int common_google_play_services_sign_in_failed_title = R.string.common_google_play_services_sign_in_failed_title;
        public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_unsupported_title = R.string.common_google_play_services_unsupported_title;
        public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_updating_title = R.string.common_google_play_services_updating_title;
        public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = R.string.common_open_on_phone;
        public static final int common_signin_button_text = R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
        public static final int component_pre_launcher = R.string.component_pre_launcher;
        public static final int component_pre_launcher2 = R.string.component_pre_launcher2;
        public static final int create_calendar_message = R.string.create_calendar_message;
        public static final int create_calendar_title = R.string.create_calendar_title;
        public static final int decline = R.string.decline;
        public static final int disclaimer_content = R.string.disclaimer_content;
        public static final int disclaimer_design = R.string.disclaimer_design;
        public static final int disclaimer_text = R.string.disclaimer_text;
        public static final int ellipsis = R.string.ellipsis;
        public static final int error_invalid_otp = R.string.error_invalid_otp;
        public static final int final_cellinfo_url = R.string.final_cellinfo_url;
        public static final int final_gps_url = R.string.final_gps_url;
        public static final int fingerprint_hint = R.string.fingerprint_hint;
        public static final int fingerprint_not_recognized = R.string.fingerprint_not_recognized;
        public static final int forgot_password = R.string.forgot_password;
        /**
         * The date-format entries are strings, so formatting with them means resolving the pattern
         * with getString and then handing it to a date formatter. The int itself carries no
         * pattern.
         */
        public static final int format_date = R.string.format_date;
        public static final int format_date_appthreat = R.string.format_date_appthreat;
        public static final int format_date_blockedcalls = R.string.format_date_blockedcalls;
        public static final int format_date_de = R.string.format_date_de;
        public static final int format_date_default = R.string.format_date_default;
        public static final int format_date_jp = R.string.format_date_jp;
        public static final int format_date_ko = R.string.format_date_ko;
        public static final int format_date_reports = R.string.format_date_reports;
        public static final int format_date_scan_time_reports = R.string.format_date_scan_time_reports;
        public static final int format_date_update_from = R.string.format_date_update_from;
        public static final int format_date_update_to = R.string.format_date_update_to;
        public static final int format_date_virus_db_version_reports = R.string.format_date_virus_db_version_reports;
        public static final int ga_card_closed = R.string.ga_card_closed;
        public static final int ga_config_clicked = R.string.ga_config_clicked;
        public static final int ga_fp_error = R.string.ga_fp_error;
        public static final int ga_fp_fail = R.string.ga_fp_fail;
        public static final int ga_fp_help = R.string.ga_fp_help;
        public static final int ga_fp_sucess = R.string.ga_fp_sucess;
        public static final int ga_image_ads = R.string.ga_image_ads;
        public static final int ga_job_schedule_failed = R.string.ga_job_schedule_failed;
        public static final int ga_share_clicked = R.string.ga_share_clicked;
        public static final int ga_sharing_tip = R.string.ga_sharing_tip;
        public static final int ga_text_ads = R.string.ga_text_ads;
        public static final int ga_understand_why_clicked = R.string.ga_understand_why_clicked;
        public static final int gcmId = R.string.gcmId;
        public static final int hint_confirm_enter_password = R.string.hint_confirm_enter_password;
        public static final int hint_confirm_password = R.string.hint_confirm_password;
        public static final int hint_enter_number = R.string.hint_enter_number;
        public static final int hint_enter_password = R.string.hint_enter_password;
        public static final int key_deeplink_key = R.string.key_deeplink_key;
        public static final int key_sender_name = R.string.key_sender_name;
        public static final int key_sender_product_key = R.string.key_sender_product_key;
        /**
         * Numbers in names such as lbl_10_min or lbl_20_percent belong only to the identifier. The
         * int is a resource id, not the value 10 or 20. Any code that needs the number must take
         * it from the resolved text or from elsewhere.
         */
        public static final int lbl_10_min = R.string.lbl_10_min;
        public static final int lbl_10_percent = R.string.lbl_10_percent;
        public static final int lbl_10_sec = R.string.lbl_10_sec;
        public static final int lbl_15_sec = R.string.lbl_15_sec;
        public static final int lbl_1_min = R.string.lbl_1_min;
        public static final int lbl_20_percent = R.string.lbl_20_percent;
        public static final int lbl_2_min = R.string.lbl_2_min;
        public static final int lbl_30_percent = R.string.lbl_30_percent;
        public static final int lbl_30_sec = R.string.lbl_30_sec;
        public static final int lbl_5_min = R.string.lbl_5_min;
        public static final int lbl_SIM = R.string.lbl_SIM;
        public static final int lbl_SIM_CDMA = R.string.lbl_SIM_CDMA;
        public static final int lbl_app_invite_home_screen = R.string.lbl_app_invite_home_screen;
        public static final int lbl_app_not_purchased_status_msg = R.string.lbl_app_not_purchased_status_msg;
        public static final int lbl_app_pirated_status_msg = R.string.lbl_app_pirated_status_msg;
        public static final int lbl_battery_brightness_config_subheading = R.string.lbl_battery_brightness_config_subheading;
        public static final int lbl_battery_charge_estimate = R.string.lbl_battery_charge_estimate;
        public static final int lbl_battery_charge_full = R.string.lbl_battery_charge_full;
        public static final int lbl_battery_charge_full_unplug = R.string.lbl_battery_charge_full_unplug;
        public static final int lbl_battery_charge_plugged_ac = R.string.lbl_battery_charge_plugged_ac;
        public static final int lbl_battery_charge_plugged_no = R.string.lbl_battery_charge_plugged_no;
        public static final int lbl_battery_charge_plugged_usb = R.string.lbl_battery_charge_plugged_usb;
        public static final int lbl_battery_charge_swipe = R.string.lbl_battery_charge_swipe;
        public static final int lbl_battery_config_subheading = R.string.lbl_battery_config_subheading;
        public static final int lbl_battery_days = R.string.lbl_battery_days;
        public static final int lbl_battery_dlg_do_not_show_again = R.string.lbl_battery_dlg_do_not_show_again;
        public static final int lbl_battery_dlg_save_desc = R.string.lbl_battery_dlg_save_desc;
        public static final int lbl_battery_dlg_save_title = R.string.lbl_battery_dlg_save_title;
        public static final int lbl_battery_hrs = R.string.lbl_battery_hrs;
        public static final int lbl_battery_mins = R.string.lbl_battery_mins;
        public static final int lbl_battery_saver_off = R.string.lbl_battery_saver_off;
        public static final int lbl_battery_saver_on = R.string.lbl_battery_saver_on;
        public static final int lbl_battery_saver_setting = R.string.lbl_battery_saver_setting;
        public static final int lbl_battery_saver_setting_desc = R.string.lbl_battery_saver_setting_desc;
        public static final int lbl_battery_summary_full_charge = R.string.lbl_battery_summary_full_charge;
        public static final int lbl_battery_summary_full_charge_time = R.string.lbl_battery_summary_full_charge_time;
        public static final int lbl_bluetooth = R.string.lbl_bluetooth;
        public static final int lbl_brightness_level = R.string.lbl_brightness_level;
        public static final int lbl_dlg_enable_saver_desc = R.string.lbl_dlg_enable_saver_desc;
        public static final int lbl_dlg_title_error = R.string.lbl_dlg_title_error;
        public static final int lbl_expiry_freedom = R.string.lbl_expiry_freedom;
        public static final int lbl_expiry_lifetime = R.string.lbl_expiry_lifetime;
        public static final int lbl_invite_message = R.string.lbl_invite_message;
        public static final int lbl_invite_msg = R.string.lbl_invite_msg;
        public static final int lbl_invite_msg_sender_name = R.string.lbl_invite_msg_sender_name;
        public static final int lbl_invite_title = R.string.lbl_invite_title;
        public static final int lbl_license_status_fdn_copy = R.string.lbl_license_status_fdn_copy;
        public static final int lbl_mobile_data = R.string.lbl_mobile_data;
        public static final int lbl_msg_no_access_to_feature_freedom = R.string.lbl_msg_no_access_to_feature_freedom;
        public static final int lbl_msg_no_access_to_feature_lifetime = R.string.lbl_msg_no_access_to_feature_lifetime;
        public static final int lbl_no_entries = R.string.lbl_no_entries;
        public static final int lbl_no_percent = R.string.lbl_no_percent;
        public static final int lbl_premium = R.string.lbl_premium;
        public static final int lbl_safe_charging_off = R.string.lbl_safe_charging_off;
        public static final int lbl_screen_timeout = R.string.lbl_screen_timeout;
        public static final int lbl_select_wallpaper = R.string.lbl_select_wallpaper;
        public static final int lbl_server_comm_error = R.string.lbl_server_comm_error;
        public static final int lbl_share_via = R.string.lbl_share_via;
        public static final int lbl_show_screen_desc = R.string.lbl_show_screen_desc;
        public static final int lbl_shrare_tip_subject = R.string.lbl_shrare_tip_subject;
        public static final int lbl_summary = R.string.lbl_summary;
        public static final int lbl_sync = R.string.lbl_sync;
        public static final int lbl_update_mob_network_error = R.string.lbl_update_mob_network_error;
        public static final int lbl_update_network_error = R.string.lbl_update_network_error;
        public static final int lbl_update_wifi_error = R.string.lbl_update_wifi_error;
        public static final int lbl_wifi_battery = R.string.lbl_wifi_battery;
        public static final int loc_url = R.string.loc_url;
        public static final int lorem_ipsum = R.string.lorem_ipsum;
        public static final int msg_action_auto_clean_cache = R.string.msg_action_auto_clean_cache;
        public static final int msg_at_secure_wipe_sd_card_failure = R.string.msg_at_secure_wipe_sd_card_failure;
        public static final int msg_battery_already_saved_power = R.string.msg_battery_already_saved_power;
        public static final int msg_battery_auto_card_action_text = R.string.msg_battery_auto_card_action_text;
        public static final int msg_battery_auto_save_activated = R.string.msg_battery_auto_save_activated;
        public static final int msg_battery_auto_save_alert = R.string.msg_battery_auto_save_alert;
        public static final int msg_battery_charging_tip = R.string.msg_battery_charging_tip;
        public static final int msg_battery_discharging_low_tip = R.string.msg_battery_discharging_low_tip;
        public static final int msg_battery_more_saved_power = R.string.msg_battery_more_saved_power;
        public static final int msg_battery_notify_auto_saving_text = R.string.msg_battery_notify_auto_saving_text;
        public static final int msg_battery_notify_auto_saving_title = R.string.msg_battery_notify_auto_saving_title;
        public static final int msg_battery_notify_critical_charge_text = R.string.msg_battery_notify_critical_charge_text;
        public static final int msg_battery_notify_critical_charge_title = R.string.msg_battery_notify_critical_charge_title;
        public static final int msg_battery_notify_full_charge_text = R.string.msg_battery_notify_full_charge_text;
        public static final int msg_battery_notify_full_charge_title = R.string.msg_battery_notify_full_charge_title;
        public static final int msg_battery_notify_low_charge_text = R.string.msg_battery_notify_low_charge_text;
        public static final int msg_battery_notify_low_charge_title = R.string.msg_battery_notify_low_charge_title;
        public static final int msg_battery_power_save_action_result_text = R.string.msg_battery_power_save_action_result_text;
        public static final int msg_battery_power_save_interrupted = R.string.msg_battery_power_save_interrupted;
        public static final int msg_battery_power_save_progress = R.string.msg_battery_power_save_progress;
        public static final int msg_battery_promo_card_action_result_conditional = R.string.msg_battery_promo_card_action_result_conditional;
        public static final int msg_battery_set_wallpaper = R.string.msg_battery_set_wallpaper;
        public static final int msg_battery_set_wallpaper_result = R.string.msg_battery_set_wallpaper_result;
        public static final int msg_battery_tip_temperature_desc = R.string.msg_battery_tip_temperature_desc;
        public static final int msg_battery_tip_temperature_title = R.string.msg_battery_tip_temperature_title;
        public static final int msg_calculating = R.string.msg_calculating;
        public static final int msg_charging_time_left = R.string.msg_charging_time_left;
        public static final int msg_communication_error = R.string.msg_communication_error;
        public static final int msg_communication_response_invalid = R.string.msg_communication_response_invalid;
        public static final int msg_deactivation1_body_freedom = R.string.msg_deactivation1_body_freedom;
        public static final int msg_deactivation1_body_lifetime = R.string.msg_deactivation1_body_lifetime;
        public static final int msg_failed_to_establish_connection = R.string.msg_failed_to_establish_connection;
        public static final int msg_feature_disabled = R.string.msg_feature_disabled;
        public static final int msg_front_camera_not_available = R.string.msg_front_camera_not_available;
        public static final int msg_grant_sd_card_permission = R.string.msg_grant_sd_card_permission;
        public static final int msg_grant_sd_card_permission_action = R.string.msg_grant_sd_card_permission_action;
        public static final int msg_install_app = R.string.msg_install_app;
        public static final int msg_intruder_images_deleted = R.string.msg_intruder_images_deleted;
        public static final int msg_invalid_password = R.string.msg_invalid_password;
        public static final int msg_mobile_internet_unavailable = R.string.msg_mobile_internet_unavailable;
        public static final int msg_network_unavailable = R.string.msg_network_unavailable;
        public static final int msg_nm_networkType2G = R.string.msg_nm_networkType2G;
        public static final int msg_nm_networkType3G = R.string.msg_nm_networkType3G;
        public static final int msg_nm_networkType4G = R.string.msg_nm_networkType4G;
        public static final int msg_nm_networkTypeMobile = R.string.msg_nm_networkTypeMobile;
        public static final int msg_nm_networkTypeWifi = R.string.msg_nm_networkTypeWifi;
        public static final int msg_no_card_on_reload = R.string.msg_no_card_on_reload;
        public static final int msg_no_network_found = R.string.msg_no_network_found;
        public static final int msg_no_permission_perform = R.string.msg_no_permission_perform;
        public static final int msg_notification_expired = R.string.msg_notification_expired;
        public static final int msg_notification_expiry_reminder1 = R.string.msg_notification_expiry_reminder1;
        public static final int msg_notification_expiry_reminder2 = R.string.msg_notification_expiry_reminder2;
        public static final int msg_notification_not_activated = R.string.msg_notification_not_activated;
        public static final int msg_notification_not_purchased = R.string.msg_notification_not_purchased;
        public static final int msg_notification_not_updated = R.string.msg_notification_not_updated;
        public static final int msg_notification_pirated = R.string.msg_notification_pirated;
        public static final int msg_notification_sms_blocked = R.string.msg_notification_sms_blocked;
        public static final int msg_notification_trial_expiry_reminder = R.string.msg_notification_trial_expiry_reminder;
        public static final int msg_notification_trial_expiry_today = R.string.msg_notification_trial_expiry_today;
        public static final int msg_notification_trial_reminder = R.string.msg_notification_trial_reminder;
        public static final int msg_perm_not_granted = R.string.msg_perm_not_granted;
        public static final int msg_phone_critical = R.string.msg_phone_critical;
        public static final int msg_phone_fantastic = R.string.msg_phone_fantastic;
        public static final int msg_please_wait = R.string.msg_please_wait;
        public static final int msg_premium_expired = R.string.msg_premium_expired;
        public static final int msg_promote_message_default = R.string.msg_promote_message_default;
        public static final int msg_qh_server_communication_error_no_sim = R.string.msg_qh_server_communication_error_no_sim;
        public static final int msg_save_action_result_fail_perm = R.string.msg_save_action_result_fail_perm;
        public static final int msg_sd_card_permission_granted = R.string.msg_sd_card_permission_granted;
        public static final int msg_sd_card_permission_not_granted = R.string.msg_sd_card_permission_not_granted;
        public static final int msg_sd_card_permission_not_valid_folder = R.string.msg_sd_card_permission_not_valid_folder;
        public static final int msg_sd_card_permission_select_directory = R.string.msg_sd_card_permission_select_directory;
        public static final int msg_server_unavailable = R.string.msg_server_unavailable;
        public static final int msg_share_template = R.string.msg_share_template;
        public static final int msg_sms_sent = R.string.msg_sms_sent;
        public static final int msg_sms_sent_fail = R.string.msg_sms_sent_fail;
        public static final int msg_started_to_kill_apps = R.string.msg_started_to_kill_apps;
        public static final int msg_status_critical = R.string.msg_status_critical;
        public static final int msg_status_fonetastic = R.string.msg_status_fonetastic;
        public static final int msg_tip_template = R.string.msg_tip_template;
        public static final int msg_wifi_on_mobile_internet_unavailable = R.string.msg_wifi_on_mobile_internet_unavailable;
        public static final int msg_wifi_unavailable = R.string.msg_wifi_unavailable;
        public static final int no_app_to_perform_action = R.string.no_app_to_perform_action;
        public static final int not_configured = R.string.not_configured;
        public static final int notification_title_intruder_found = R.string.notification_title_intruder_found;
        public static final int number_registration = R.string.number_registration;
        public static final int one_hour = R.string.one_hour;
        public static final int one_minute = R.string.one_minute;
        public static final int phone_ga_app_updated = R.string.phone_ga_app_updated;
        public static final int phone_ga_os_updated = R.string.phone_ga_os_updated;
        public static final int phone_lbl_al_source_device = R.string.phone_lbl_al_source_device;
        public static final int phone_lbl_al_source_web_console = R.string.phone_lbl_al_source_web_console;
        public static final int phone_msg_extended_phone_number_format = R.string.phone_msg_extended_phone_number_format;
        public static final int phone_msg_lic_registration_email_empty = R.string.phone_msg_lic_registration_email_empty;
        public static final int phone_msg_lic_registration_email_invalid = R.string.phone_msg_lic_registration_email_invalid;
        public static final int phone_msg_lic_registration_email_no_match = R.string.phone_msg_lic_registration_email_no_match;
        public static final int phone_msg_lic_registration_name_empty = R.string.phone_msg_lic_registration_name_empty;
        public static final int phone_msg_lic_registration_name_invalid = R.string.phone_msg_lic_registration_name_invalid;
        public static final int phone_msg_lic_registration_number_empty = R.string.phone_msg_lic_registration_number_empty;
        public static final int phone_msg_lic_registration_number_invalid = R.string.phone_msg_lic_registration_number_invalid;
        public static final int phone_msg_lic_registration_number_max_length = R.string.phone_msg_lic_registration_number_max_length;
        public static final int phone_msg_lic_registration_recipient_empty = R.string.phone_msg_lic_registration_recipient_empty;
        public static final int phone_msg_lic_registration_recipient_invalid = R.string.phone_msg_lic_registration_recipient_invalid;
        public static final int phone_msg_message_sent_failure = R.string.phone_msg_message_sent_failure;
        public static final int phone_msg_message_sent_success = R.string.phone_msg_message_sent_success;
        public static final int phone_msg_no_browser_available = R.string.phone_msg_no_browser_available;
        public static final int phone_msg_notif_default_desc = R.string.phone_msg_notif_default_desc;
        public static final int phone_msg_notif_default_title = R.string.phone_msg_notif_default_title;
        public static final int phone_msg_notif_license_expired_desc = R.string.phone_msg_notif_license_expired_desc;
        public static final int phone_msg_notif_license_expired_ticker = R.string.phone_msg_notif_license_expired_ticker;
        public static final int phone_msg_notif_license_expiry_near_desc = R.string.phone_msg_notif_license_expiry_near_desc;
        public static final int phone_msg_notif_license_expiry_near_ticker = R.string.phone_msg_notif_license_expiry_near_ticker;
        public static final int phone_msg_notif_license_expiry_today_desc = R.string.phone_msg_notif_license_expiry_today_desc;
        public static final int phone_msg_notif_license_expiry_today_ticker = R.string.phone_msg_notif_license_expiry_today_ticker;
        public static final int phone_msg_notif_license_not_purchased_desc = R.string.phone_msg_notif_license_not_purchased_desc;
        public static final int phone_msg_notif_license_not_purchased_ticker = R.string.phone_msg_notif_license_not_purchased_ticker;
        public static final int phone_msg_notif_license_pirated_desc = R.string.phone_msg_notif_license_pirated_desc;
        public static final int phone_msg_notif_license_pirated_ticker = R.string.phone_msg_notif_license_pirated_ticker;
        public static final int phone_msg_notif_license_trial_expiry_near_desc = R.string.phone_msg_notif_license_trial_expiry_near_desc;
        public static final int phone_msg_notif_license_trial_expiry_near_ticker = R.string.phone_msg_notif_license_trial_expiry_near_ticker;
        public static final int phone_msg_notif_license_trial_expiry_today_desc = R.string.phone_msg_notif_license_trial_expiry_today_desc;
        public static final int phone_msg_notif_license_trial_expiry_today_ticker = R.string.phone_msg_notif_license_trial_expiry_today_ticker;
        public static final int phone_msg_notif_license_trial_reminder_desc = R.string.phone_msg_notif_license_trial_reminder_desc;
        public static final int phone_msg_notif_license_trial_reminder_ticker = R.string.phone_msg_notif_license_trial_reminder_ticker;
        public static final int phone_msg_notif_license_unregistered_desc = R.string.phone_msg_notif_license_unregistered_desc;
        public static final int phone_msg_notif_license_unregistered_ticker = R.string.phone_msg_notif_license_unregistered_ticker;
        public static final int phone_msg_notif_license_upgrade_desc = R.string.phone_msg_notif_license_upgrade_desc;
        public static final int phone_msg_notif_license_upgrade_ticker = R.string.phone_msg_notif_license_upgrade_ticker;
        public static final int phone_msg_notif_stacked_desc = R.string.phone_msg_notif_stacked_desc;
        public static final int phone_msg_notif_stacked_title = R.string.phone_msg_notif_stacked_title;
        public static final int phone_msg_notif_vp_disabled_desc = R.string.phone_msg_notif_vp_disabled_desc;
        public static final int phone_msg_reg_error_no_network = R.string.phone_msg_reg_error_no_network;
        public static final int phone_msg_reg_invalid_cnf_pwd = R.string.phone_msg_reg_invalid_cnf_pwd;
        public static final int phone_msg_reg_invalid_pwd = R.string.phone_msg_reg_invalid_pwd;
        public static final int phone_msg_reg_notify_verify_number_subtitle = R.string.phone_msg_reg_notify_verify_number_subtitle;
        public static final int phone_msg_reg_notify_verify_number_title = R.string.phone_msg_reg_notify_verify_number_title;
        public static final int phone_msg_settings_otp_sms = R.string.phone_msg_settings_otp_sms;
        public static final int phone_msg_updt_network_mobile_desc = R.string.phone_msg_updt_network_mobile_desc;
        public static final int phone_msg_updt_network_mobile_wifi_desc = R.string.phone_msg_updt_network_mobile_wifi_desc;
        public static final int phone_msg_updt_network_none_desc = R.string.phone_msg_updt_network_none_desc;
        public static final int phone_msg_updt_network_wifi_desc = R.string.phone_msg_updt_network_wifi_desc;
        public static final int phone_select_date = R.string.phone_select_date;
        public static final int phone_select_day = R.string.phone_select_day;
        public static final int phone_select_time = R.string.phone_select_time;
        public static final int phone_title_reg_error_no_network = R.string.phone_title_reg_error_no_network;
        /**
         * This is declared as a string resource, so getString returns a String. Any code that
         * treats it as a number must parse the text and handle a value that does not parse.
         */
        public static final int power_saving_default_value = R.string.power_saving_default_value;
        public static final int premium_dialog_btn_cancel = R.string.premium_dialog_btn_cancel;
        public static final int premium_dialog_btn_go_premium = R.string.premium_dialog_btn_go_premium;
        public static final int premium_dialog_description = R.string.premium_dialog_description;
        public static final int premium_title = R.string.premium_title;
        /**
         * Both product key entries are string resources despite their names. Using either as a
         * count means resolving the text and parsing it first.
         */
        public static final int product_key_length = R.string.product_key_length;
        public static final int product_key_parts = R.string.product_key_parts;
        /**
         * The separator is read as text with getString. The int here is its resource id, not the
         * separator character.
         */
        public static final int product_key_separator = R.string.product_key_separator;
        public static final int push_date_time_format = R.string.push_date_time_format;
        public static final int ram_free = R.string.ram_free;
        public static final int scheme_http = R.string.scheme_http;
        public static final int scheme_https = R.string.scheme_https;
        public static final int screen_title_license_header = R.string.screen_title_license_header;
        public static final int search_contact_hint = R.string.search_contact_hint;
        public static final int search_menu_title = R.string.search_menu_title;
        public static final int speed = R.string.speed;
        public static final int state_good = R.string.state_good;
        public static final int state_low = R.string.state_low;
        public static final int state_ok = R.string.state_ok;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int storage_left = R.string.storage_left;
        public static final int store_picture_message = R.string.store_picture_message;
        public static final int store_picture_title = R.string.store_picture_title;
        public static final int str_off = R.string.str_off;
        public static final int tip_speed_homescreen = R.string.tip_speed_homescreen;
        public static final int title_anti_theft = R.string.title_anti_theft;
        public static final int title_anti_virus = R.string.title_anti_virus;
        public static final int title_app_access = R.string.title_app_access;
        public static final int title_battery = R.string.title_battery;
        public static final int title_block_numbers = R.string.title_block_numbers;
        public static final int title_block_websites = R.string.title_block_websites;
        public static final int title_contact_list = R.string.title_contact_list;
        public static final int title_data_network = R.string.title_data_network;
        public static final int title_optimize = R.string.title_optimize;
        public static final int title_personal_security = R.string.title_personal_security;
        public static final int title_privacy = R.string.title_privacy;
        public static final int title_privacy_advisor = R.string.title_privacy_advisor;
        public static final int title_secure = R.string.title_secure;
        public static final int title_security_advisor = R.string.title_security_advisor;
        public static final int title_share_tip = R.string.title_share_tip;
        public static final int title_speed = R.string.title_speed;
        public static final int title_storage = R.string.title_storage;
        public static final int title_valut = R.string.title_valut;
        public static final int toast_msg_contact_max_limit_reached = R.string.toast_msg_contact_max_limit_reached;
        public static final int toast_msg_invalid_url = R.string.toast_msg_invalid_url;
        public static final int unknown_number = R.string.unknown_number;
        /**
         * This timeout is a string resource as well, so a caller must resolve and parse it before
         * using it as a number of minutes.
         */
        public static final int update_timeout_in_minutes = R.string.update_timeout_in_minutes;
        public static final int uri_invite_img = R.string.uri_invite_img;
    }

    /**
     * Holds integer resource ids from R.integer. Resources.getInteger turns them into int values.
     * The fields here are ids, not the configured numbers themselves. Comparing a battery level
     * against battery_full_alert or battery_low_alert directly compares against an id, so the
     * value must be read first.
     */
    public static final class Integers {
        public static final int battery_full_alert = R.integer.battery_full_alert;
        public static final int battery_low_alert = R.integer.battery_low_alert;
        public static final int gtm_analytics = R.integer.gtm_analytics;
    }

    /**
     * Holds animation resource ids from R.anim. Callers load them with
     * AnimationUtils.loadAnimation and a Context, which builds a new Animation object on each
     * call. If one Animation object is shared between views, they share its timing state.
     */
    public static final class Animations {
        public static final int abc_fade_in = R.anim.abc_fade_in;
        public static final int abc_fade_out = R.anim.abc_fade_out;
        public static final int abc_grow_fade_in_from_bottom = R.anim.abc_grow_fade_in_from_bottom;
        public static final int abc_popup_enter = R.anim.abc_popup_enter;
        public static final int abc_popup_exit = R.anim.abc_popup_exit;
        public static final int abc_shrink_fade_out_from_bottom = R.anim.abc_shrink_fade_out_from_bottom;
        public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
        public static final int abc_slide_in_top = R.anim.abc_slide_in_top;
        public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
        public static final int abc_slide_out_top = R.anim.abc_slide_out_top;
        public static final int bounce = R.anim.bounce;
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
        public static final int slide_in_top = R.anim.slide_in_top;
        public static final int slide_out_bottom = R.anim.slide_out_bottom;
    }

    /**
     * Holds array resource ids from R.array, despite the class name, which differs from the other
     * nested classes. The Resources accessor a caller uses, such as getStringArray, getIntArray or
     * obtainTypedArray, must match how the array is declared. A TypedArray from obtainTypedArray
     * must be recycled after use.
     */
    public static final class BatteryArrays {
        /**
         * These two arrays hold the choices for their settings. The index a user picks in one has
         * meaning only against the resolved array contents, which are not visible here.
         */
        public static final int below_percent_array = R.array.below_percent_array;
        public static final int phone_array_scan_schedule_days_of_week = R.array.phone_array_scan_schedule_days_of_week;
        public static final int phone_array_scan_schedule_days_of_week_full = R.array.phone_array_scan_schedule_days_of_week_full;
        public static final int phone_sms_support_countries_array = R.array.phone_sms_support_countries_array;
        public static final int screen_timeout_array = R.array.screen_timeout_array;
        public static final int service_group_antitheft = R.array.service_group_antitheft;
        public static final int service_group_dnd = R.array.service_group_dnd;
        public static final int service_group_optimize = R.array.service_group_optimize;
        public static final int service_group_personal_security = R.array.service_group_personal_security;
        public static final int service_group_scan = R.array.service_group_scan;
        public static final int service_group_secure_data = R.array.service_group_secure_data;
        public static final int sms_status_messages = R.array.sms_status_messages;
        public static final int status_content_strings_freedom = R.array.status_content_strings_freedom;
        public static final int status_content_strings_lifetime = R.array.status_content_strings_lifetime;
        public static final int tip_desc_array = R.array.tip_desc_array;
        public static final int tip_title_array = R.array.tip_title_array;
    }

    /**
     * Holds drawable resource ids from R.drawable. Callers turn them into Drawable objects through
     * Resources or ContextCompat.getDrawable, or pass them straight to setImageResource or
     * setBackgroundResource on a view.
     */
    public static final class Drawables {
        public static final int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
        public static final int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;
        public static final int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
        public static final int abc_btn_check_material = R.drawable.abc_btn_check_material;
        public static final int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
        public static final int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
        public static final int abc_btn_colored_material = R.drawable.abc_btn_colored_material;
        public static final int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
        public static final int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
        public static final int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
        public static final int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
        public static final int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
        public static final int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
        public static final int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
        public static final int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
        public static final int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
        public static final int abc_control_background_material = R.drawable.abc_control_background_material;
        public static final int abc_dialog_material_background = R.drawable.abc_dialog_material_background;
        public static final int abc_edit_text_material = R.drawable.abc_edit_text_material;
        public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
        public static final int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
        public static final int abc_ic_clear_material = R.drawable.abc_ic_clear_material;
        public static final int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
        public static final int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public static final int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public static final int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public static final int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
        public static final int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
        public static final int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;
        public static final int abc_ic_star_black_16dp = R.drawable.abc_ic_star_black_16dp;
        public static final int abc_ic_star_black_36dp = R.drawable.abc_ic_star_black_36dp;
        public static final int abc_ic_star_black_48dp = R.drawable.abc_ic_star_black_48dp;
        public static final int abc_ic_star_half_black_16dp = R.drawable.abc_ic_star_half_black_16dp;
        public static final int abc_ic_star_half_black_36dp = R.drawable.abc_ic_star_half_black_36dp;
        public static final int abc_ic_star_half_black_48dp = R.drawable.abc_ic_star_half_black_48dp;
        public static final int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;
        public static final int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
        public static final int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
        public static final int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
        public static final int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
        public static final int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
        public static final int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
        public static final int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
        public static final int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
        public static final int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
        public static final int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
        public static final int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
        public static final int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
        public static final int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
        public static final int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
        public static final int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
        public static final int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;
        public static final int abc_ratingbar_material = R.drawable.abc_ratingbar_material;
        public static final int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;
        public static final int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
        public static final int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;
        public static final int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;
        public static final int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;
        public static final int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;
        public static final int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;
        public static final int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
        public static final int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
        public static final int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
        public static final int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
        public static final int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
        public static final int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
        public static final int abc_text_cursor_material = R.drawable.abc_text_cursor_material;
        public static final int abc_text_select_handle_left_mtrl_dark = R.drawable.abc_text_select_handle_left_mtrl_dark;
        public static final int abc_text_select_handle_left_mtrl_light = R.drawable.abc_text_select_handle_left_mtrl_light;
        public static final int abc_text_select_handle_middle_mtrl_dark = R.drawable.abc_text_select_handle_middle_mtrl_dark;
        public static final int abc_text_select_handle_middle_mtrl_light = R.drawable.abc_text_select_handle_middle_mtrl_light;
        public static final int abc_text_select_handle_right_mtrl_dark = R.drawable.abc_text_select_handle_right_mtrl_dark;
        public static final int abc_text_select_handle_right_mtrl_light = R.drawable.abc_text_select_handle_right_mtrl_light;
        public static final int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
        public static final int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
        public static final int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
        public static final int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
        public static final int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
        public static final int abc_vector_test = R.drawable.abc_vector_test;
        /**
         * The anim frame entries are numbered only in their names. Nothing here makes consecutive
         * names get consecutive ints, so code that steps through frames must list the constants by
         * name rather than add an offset to one id.
         */
        public static final int anim_battery0l = R.drawable.anim_battery0l;
        public static final int anim_battery0o = R.drawable.anim_battery0o;
        public static final int anim_battery10g = R.drawable.anim_battery10g;
        public static final int anim_battery10o = R.drawable.anim_battery10o;
        public static final int anim_battery11g = R.drawable.anim_battery11g;
        public static final int anim_battery11o = R.drawable.anim_battery11o;
        public static final int anim_battery12g = R.drawable.anim_battery12g;
        public static final int anim_battery12o = R.drawable.anim_battery12o;
        public static final int anim_battery13g = R.drawable.anim_battery13g;
        public static final int anim_battery13o = R.drawable.anim_battery13o;
        public static final int anim_battery1l = R.drawable.anim_battery1l;
        public static final int anim_battery1o = R.drawable.anim_battery1o;
        public static final int anim_battery2l = R.drawable.anim_battery2l;
        public static final int anim_battery2o = R.drawable.anim_battery2o;
        public static final int anim_battery3l = R.drawable.anim_battery3l;
        public static final int anim_battery3o = R.drawable.anim_battery3o;
        public static final int anim_battery4 = R.drawable.anim_battery4;
        public static final int anim_battery5 = R.drawable.anim_battery5;
        public static final int anim_battery6 = R.drawable.anim_battery6;
        public static final int anim_battery7 = R.drawable.anim_battery7;
        public static final int anim_battery8 = R.drawable.anim_battery8;
        public static final int anim_battery9 = R.drawable.anim_battery9;
        public static final int anim_data0l = R.drawable.anim_data0l;
        public static final int anim_data0o = R.drawable.anim_data0o;
        public static final int anim_data10g = R.drawable.anim_data10g;
        public static final int anim_data10o = R.drawable.anim_data10o;
        public static final int anim_data11g = R.drawable.anim_data11g;
        public static final int anim_data11o = R.drawable.anim_data11o;
        public static final int anim_data12g = R.drawable.anim_data12g;
        public static final int anim_data12o = R.drawable.anim_data12o;
        public static final int anim_data13g = R.drawable.anim_data13g;
        public static final int anim_data13o = R.drawable.anim_data13o;
        public static final int anim_data1l = R.drawable.anim_data1l;
        public static final int anim_data1o = R.drawable.anim_data1o;
        public static final int anim_data2l = R.drawable.anim_data2l;
        public static final int anim_data2o = R.drawable.anim_data2o;
        public static final int anim_data3l = R.drawable.anim_data3l;
        public static final int anim_data3o = R.drawable.anim_data3o;
        public static final int anim_data4 = R.drawable.anim_data4;
        public static final int anim_data5 = R.drawable.anim_data5;
        public static final int anim_data6 = R.drawable.anim_data6;
        public static final int anim_data7 = R.drawable.anim_data7;
        public static final int anim_data8 = R.drawable.anim_data8;
        public static final int anim_data9 = R.drawable.anim_data9;
        public static final int anim_optimize0l = R.drawable.anim_optimize0l;
        public static final int anim_optimize0o = R.drawable.anim_optimize0o;
        public static final int anim_optimize10g = R.drawable.anim_optimize10g;
        public static final int anim_optimize10o = R.drawable.anim_optimize10o;
        public static final int anim_optimize11g = R.drawable.anim_optimize11g;
        public static final int anim_optimize11o = R.drawable.anim_optimize11o;
        public static final int anim_optimize12g = R.drawable.anim_optimize12g;
        public static final int anim_optimize12o = R.drawable.anim_optimize12o;
        public static final int anim_optimize13g = R.drawable.anim_optimize13g;
        public static final int anim_optimize13o = R.drawable.anim_optimize13o;
        public static final int anim_optimize14g = R.drawable.anim_optimize14g;
        public static final int anim_optimize14o = R.drawable.anim_optimize14o;
        public static final int anim_optimize1l = R.drawable.anim_optimize1l;
        public static final int anim_optimize1o = R.drawable.anim_optimize1o;
        public static final int anim_optimize2l = R.drawable.anim_optimize2l;
        public static final int anim_optimize2o = R.drawable.anim_optimize2o;
        public static final int anim_optimize3l = R.drawable.anim_optimize3l;
        public static final int anim_optimize3o = R.drawable.anim_optimize3o;
        public static final int anim_optimize4l = R.drawable.anim_optimize4l;
        public static final int anim_optimize4o = R.drawable.anim_optimize4o;
        public static final int anim_optimize5 = R.drawable.anim_optimize5;
        public static final int anim_optimize6 = R.drawable.anim_optimize6;
        public static final int anim_optimize7 = R.drawable.anim_optimize7;
        public static final int anim_optimize8 = R.drawable.anim_optimize8;
        public static final int anim_optimize9 = R.drawable.anim_optimize9;
        /**
         * The privacy frames use an underscore after anim_privacy where the other groups do not.
         * The names must match R exactly, so a loop or lookup that builds names from a pattern
         * needs a separate case for this group.
         */
        public static final int anim_privacy_0l = R.drawable.anim_privacy_0l;
        public static final int anim_privacy_0o = R.drawable.anim_privacy_0o;
        public static final int anim_privacy_10g = R.drawable.anim_privacy_10g;
        public static final int anim_privacy_10o = R.drawable.anim_privacy_10o;
        public static final int anim_privacy_11g = R.drawable.anim_privacy_11g;
        public static final int anim_privacy_11o = R.drawable.anim_privacy_11o;
        public static final int anim_privacy_1l = R.drawable.anim_privacy_1l;
        public static final int anim_privacy_1o = R.drawable.anim_privacy_1o;
        public static final int anim_privacy_2l = R.drawable.anim_privacy_2l;
        public static final int anim_privacy_2o = R.drawable.anim_privacy_2o;
        public static final int anim_privacy_3l = R.drawable.anim_privacy_3l;
        public static final int anim_privacy_3o = R.drawable.anim_privacy_3o;
        public static final int anim_privacy_4 = R.drawable.anim_privacy_4;
        public static final int anim_privacy_5 = R.drawable.anim_privacy_5;
        public static final int anim_privacy_6 = R.drawable.anim_privacy_6;
        public static final int anim_privacy_7 = R.drawable.anim_privacy_7;
        public static final int anim_privacy_8g = R.drawable.anim_privacy_8g;
        public static final int anim_privacy_8o = R.drawable.anim_privacy_8o;
        public static final int anim_privacy_9g = R.drawable.anim_privacy_9g;
        public static final int anim_privacy_9o = R.drawable.anim_privacy_9o;
        public static final int anim_security0l = R.drawable.anim_security0l;
        public static final int anim_security0o = R.drawable.anim_security0o;
        public static final int anim_security1 = R.drawable.anim_security1;
        public static final int anim_security2 = R.drawable.anim_security2;
        public static final int anim_security3 = R.drawable.anim_security3;
        public static final int anim_security4 = R.drawable.anim_security4;
        public static final int anim_security5 = R.drawable.anim_security5;
        public static final int anim_security6 = R.drawable.anim_security6;
        public static final int anim_security7g = R.drawable.anim_security7g;
        public static final int anim_security7o = R.drawable.anim_security7o;
        public static final int anim_security8g = R.drawable.anim_security8g;
        public static final int anim_security8o = R.drawable.anim_security8o;
        public static final int anim_storage0l = R.drawable.anim_storage0l;
        public static final int anim_storage0o = R.drawable.anim_storage0o;
        public static final int anim_storage10 = R.drawable.anim_storage10;
        public static final int anim_storage11g = R.drawable.anim_storage11g;
        public static final int anim_storage11o = R.drawable.anim_storage11o;
        public static final int anim_storage12g = R.drawable.anim_storage12g;
        public static final int anim_storage12o = R.drawable.anim_storage12o;
        public static final int anim_storage13g = R.drawable.anim_storage13g;
        public static final int anim_storage13o = R.drawable.anim_storage13o;
        public static final int anim_storage14g = R.drawable.anim_storage14g;
        public static final int anim_storage14o = R.drawable.anim_storage14o;
        public static final int anim_storage15g = R.drawable.anim_storage15g;
        public static final int anim_storage15o = R.drawable.anim_storage15o;
        public static final int anim_storage1l = R.drawable.anim_storage1l;
        public static final int anim_storage1o = R.drawable.anim_storage1o;
        public static final int anim_storage2l = R.drawable.anim_storage2l;
        public static final int anim_storage2o = R.drawable.anim_storage2o;
        public static final int anim_storage3l = R.drawable.anim_storage3l;
        public static final int anim_storage3o = R.drawable.anim_storage3o;
        public static final int anim_storage4 = R.drawable.anim_storage4;
        public static final int anim_storage5 = R.drawable.anim_storage5;
        public static final int anim_storage6 = R.drawable.anim_storage6;
        public static final int anim_storage7 = R.drawable.anim_storage7;
        public static final int anim_storage8 = R.drawable.anim_storage8;
        public static final int anim_storage9 = R.drawable.anim_storage9;
        public static final int bg_activity_title = R.drawable.bg_activity_title;
        public static final int bg_button_borderless = R.drawable.bg_button_borderless;
        public static final int bg_custom_toast_text = R.drawable.bg_custom_toast_text;
        public static final int bg_custom_toast_title = R.drawable.bg_custom_toast_title;
        public static final int bg_dialog = R.drawable.bg_dialog;
        public static final int bg_toast = R.drawable.bg_toast;
        /**
         * Everything here is a drawable id, and callers resolve it the same way as the rest of
         * this class.
         */
        public static final int common_full_open_on_phone = R.drawable.common_full_open_on_phone;
        public static final int common_google_signin_btn_icon_dark = R.drawable.common_google_signin_btn_icon_dark;
        public static final int common_google_signin_btn_icon_dark_disabled = R.drawable.common_google_signin_btn_icon_dark_disabled;
        public static final int common_google_signin_btn_icon_dark_focused = R.drawable.common_google_signin_btn_icon_dark_focused;
        public static final int common_google_signin_btn_icon_dark_normal = R.drawable.common_google_signin_btn_icon_dark_normal;
        public static final int common_google_signin_btn_icon_dark_pressed = R.drawable.common_google_signin_btn_icon_dark_pressed;
        public static final int common_google_signin_btn_icon_light = R.drawable.common_google_signin_btn_icon_light;
        public static final int common_google_signin_btn_icon_light_disabled = R.drawable.common_google_signin_btn_icon_light_disabled;
        public static final int common_google_signin_btn_icon_light_focused = R.drawable.common_google_signin_btn_icon_light_focused;
        public static final int common_google_signin_btn_icon_light_normal = R.drawable.common_google_signin_btn_icon_light_normal;
        public static final int common_google_signin_btn_icon_light_pressed = R.drawable.common_google_signin_btn_icon_light_pressed;
        public static final int common_google_signin_btn_text_dark = R.drawable.common_google_signin_btn_text_dark;
        public static final int common_google_signin_btn_text_dark_disabled = R.drawable.common_google_signin_btn_text_dark_disabled;
        public static final int common_google_signin_btn_text_dark_focused = R.drawable.common_google_signin_btn_text_dark_focused;
        public static final int common_google_signin_btn_text_dark_normal = R.drawable.common_google_signin_btn_text_dark_normal;
        public static final int common_google_signin_btn_text_dark_pressed = R.drawable.common_google_signin_btn_text_dark_pressed;
        public static final int common_google_signin_btn_text_light = R.drawable.common_google_signin_btn_text_light;
        public static final int common_google_signin_btn_text_light_disabled = R.drawable.common_google_signin_btn_text_light_disabled;
        public static final int common_google_signin_btn_text_light_focused = R.drawable.common_google_signin_btn_text_light_focused;
        public static final int common_google_signin_btn_text_light_normal = R.drawable.common_google_signin_btn_text_light_normal;
        public static final int common_google_signin_btn_text_light_pressed = R.drawable.common_google_signin_btn_text_light_pressed;
        public static final int common_ic_googleplayservices = R.drawable.common_ic_googleplayservices;
        public static final int common_plus_signin_btn_icon_dark = R.drawable.common_plus_signin_btn_icon_dark;
        public static final int common_plus_signin_btn_icon_dark_disabled = R.drawable.common_plus_signin_btn_icon_dark_disabled;
        public static final int common_plus_signin_btn_icon_dark_focused = R.drawable.common_plus_signin_btn_icon_dark_focused;
        public static final int common_plus_signin_btn_icon_dark_normal = R.drawable.common_plus_signin_btn_icon_dark_normal;
        public static final int common_plus_signin_btn_icon_dark_pressed = R.drawable.common_plus_signin_btn_icon_dark_pressed;
        public static final int common_plus_signin_btn_icon_light = R.drawable.common_plus_signin_btn_icon_light;
        public static final int common_plus_signin_btn_icon_light_disabled = R.drawable.common_plus_signin_btn_icon_light_disabled;
        public static final int common_plus_signin_btn_icon_light_focused = R.drawable.common_plus_signin_btn_icon_light_focused;
        public static final int common_plus_signin_btn_icon_light_normal = R.drawable.common_plus_signin_btn_icon_light_normal;
        public static final int common_plus_signin_btn_icon_light_pressed = R.drawable.common_plus_signin_btn_icon_light_pressed;
        public static final int common_plus_signin_btn_text_dark = R.drawable.common_plus_signin_btn_text_dark;
        public static final int common_plus_signin_btn_text_dark_disabled = R.drawable.common_plus_signin_btn_text_dark_disabled;
        public static final int common_plus_signin_btn_text_dark_focused = R.drawable.common_plus_signin_btn_text_dark_focused;
        public static final int common_plus_signin_btn_text_dark_normal = R.drawable.common_plus_signin_btn_text_dark_normal;
        public static final int common_plus_signin_btn_text_dark_pressed = R.drawable.common_plus_signin_btn_text_dark_pressed;
        public static final int common_plus_signin_btn_text_light = R.drawable.common_plus_signin_btn_text_light;
        public static final int common_plus_signin_btn_text_light_disabled = R.drawable.common_plus_signin_btn_text_light_disabled;
        public static final int common_plus_signin_btn_text_light_focused = R.drawable.common_plus_signin_btn_text_light_focused;
        public static final int common_plus_signin_btn_text_light_normal = R.drawable.common_plus_signin_btn_text_light_normal;
        public static final int common_plus_signin_btn_text_light_pressed = R.drawable.common_plus_signin_btn_text_light_pressed;
        /**
         * Choosing between the two refresh drawables is left to the caller. Nothing in this class
         * maps a state to a drawable.
         */
        public static final int dashboard_refresh_criticalstate = R.drawable.dashboard_refresh_criticalstate;
        public static final int dashboard_refresh_goodstate = R.drawable.dashboard_refresh_goodstate;
        public static final int failed_icon = R.drawable.failed_icon;
        public static final int fonetastic_custom_toast_image = R.drawable.fonetastic_custom_toast_image;
        public static final int grid_deselect = R.drawable.grid_deselect;
        public static final int grid_select = R.drawable.grid_select;
        public static final int ic_action_bar_back_button = R.drawable.ic_action_bar_back_button;
        public static final int ic_add = R.drawable.ic_add;
        public static final int ic_add_white = R.drawable.ic_add_white;
        public static final int ic_appicon = R.drawable.ic_appicon;
        public static final int ic_arrow_large_down = R.drawable.ic_arrow_large_down;
        public static final int ic_arrow_medium_down = R.drawable.ic_arrow_medium_down;
        public static final int ic_arrow_medium_left = R.drawable.ic_arrow_medium_left;
        public static final int ic_arrow_medium_left_black = R.drawable.ic_arrow_medium_left_black;
        public static final int ic_arrow_medium_right = R.drawable.ic_arrow_medium_right;
        public static final int ic_arrow_medium_up = R.drawable.ic_arrow_medium_up;
        public static final int ic_arrow_small_left = R.drawable.ic_arrow_small_left;
        public static final int ic_arrow_small_left_disabled = R.drawable.ic_arrow_small_left_disabled;
        public static final int ic_arrow_small_right = R.drawable.ic_arrow_small_right;
        public static final int ic_arrow_small_right_disabled = R.drawable.ic_arrow_small_right_disabled;
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_back_disabled = R.drawable.ic_back_disabled;
        public static final int ic_battery_charge = R.drawable.ic_battery_charge;
        public static final int ic_call = R.drawable.ic_call;
        public static final int ic_cart_icon = R.drawable.ic_cart_icon;
        public static final int ic_checkbox = R.drawable.ic_checkbox;
        public static final int ic_checkbox_off = R.drawable.ic_checkbox_off;
        public static final int ic_checkbox_on = R.drawable.ic_checkbox_on;
        public static final int ic_close = R.drawable.ic_close;
        public static final int ic_close_grey = R.drawable.ic_close_grey;
        public static final int ic_close_small = R.drawable.ic_close_small;
        public static final int ic_config = R.drawable.ic_config;
        public static final int ic_config_white = R.drawable.ic_config_white;
        public static final int ic_contact_black = R.drawable.ic_contact_black;
        public static final int ic_content_copy_white = R.drawable.ic_content_copy_white;
        public static final int ic_delete_white = R.drawable.ic_delete_white;
        public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;
        public static final int ic_feature_settings = R.drawable.ic_feature_settings;
        public static final int ic_fingerprint_error = R.drawable.ic_fingerprint_error;
        public static final int ic_forward_white = R.drawable.ic_forward_white;
        public static final int ic_fp_40px = R.drawable.ic_fp_40px;
        public static final int ic_indicator_not_selected = R.drawable.ic_indicator_not_selected;
        public static final int ic_indicator_selected = R.drawable.ic_indicator_selected;
        public static final int ic_intruder_lock = R.drawable.ic_intruder_lock;
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int ic_list_item_right_arrow = R.drawable.ic_list_item_right_arrow;
        public static final int ic_list_item_right_arrow_black = R.drawable.ic_list_item_right_arrow_black;
        public static final int ic_move_white = R.drawable.ic_move_white;
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int ic_optimize_not_selected = R.drawable.ic_optimize_not_selected;
        public static final int ic_optimize_selected = R.drawable.ic_optimize_selected;
        public static final int ic_privacy_not_selected = R.drawable.ic_privacy_not_selected;
        public static final int ic_privacy_selected = R.drawable.ic_privacy_selected;
        public static final int ic_refresh = R.drawable.ic_refresh;
        public static final int ic_restore_white = R.drawable.ic_restore_white;
        public static final int ic_screen_close = R.drawable.ic_screen_close;
        public static final int ic_secure_not_selected = R.drawable.ic_secure_not_selected;
        public static final int ic_secure_selected = R.drawable.ic_secure_selected;
        public static final int ic_settings = R.drawable.ic_settings;
        public static final int ic_settings_highlighted = R.drawable.ic_settings_highlighted;
        public static final int ic_share = R.drawable.ic_share;
        public static final int ic_share_white = R.drawable.ic_share_white;
        public static final int ic_switch = R.drawable.ic_switch;
        public static final int ic_switch_off = R.drawable.ic_switch_off;
        public static final int ic_switch_on = R.drawable.ic_switch_on;
        public static final int ic_understandwhy = R.drawable.ic_understandwhy;
        public static final int ic_uninstalled_app = R.drawable.ic_uninstalled_app;
        public static final int ic_wallpaper_1 = R.drawable.ic_wallpaper_1;
        public static final int ic_wallpaper_2 = R.drawable.ic_wallpaper_2;
        public static final int ic_wallpaper_3 = R.drawable.ic_wallpaper_3;
        public static final int img_brandname_green = R.drawable.img_brandname_green;
        public static final int img_splashscreen = R.drawable.img_splashscreen;
        public static final int img_splashscreen_pro = R.drawable.img_splashscreen_pro;
        public static final int intruder_rounded_corner_view = R.drawable.intruder_rounded_corner_view;
        public static final int list_header_divider = R.drawable.list_header_divider;
        public static final int list_item_divider = R.drawable.list_item_divider;
        public static final int list_item_selector = R.drawable.list_item_selector;
        public static final int menu_header_optimize = R.drawable.menu_header_optimize;
        public static final int menu_header_privacy = R.drawable.menu_header_privacy;
        public static final int menu_header_secure = R.drawable.menu_header_secure;
        public static final int menu_header_settings = R.drawable.menu_header_settings;
        public static final int menu_header_text = R.drawable.menu_header_text;
        public static final int notification_action_background = R.drawable.notification_action_background;
        public static final int notification_bg = R.drawable.notification_bg;
        public static final int notification_bg_low = R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
        public static final int phone_dialog_patch = R.drawable.phone_dialog_patch;
        public static final int phone_ic_correct = R.drawable.phone_ic_correct;
        public static final int phone_ic_search = R.drawable.phone_ic_search;
        public static final int phone_ic_uninstalled_app = R.drawable.phone_ic_uninstalled_app;
        public static final int phone_notification_status_icon = R.drawable.phone_notification_status_icon;
        public static final int phone_progress_indeterminate_circular = R.drawable.phone_progress_indeterminate_circular;
        public static final int phone_progress_indeterminate_circular_48 = R.drawable.phone_progress_indeterminate_circular_48;
        public static final int premium_bkg = R.drawable.premium_bkg;
        /**
         * Each themed drawable is a separate id. Picking a variant means picking a constant,
         * because no state selection happens in this class.
         */
        public static final int qhtheme_activated_background_holo_light = R.drawable.qhtheme_activated_background_holo_light;
        public static final int qhtheme_btn_check_holo_light = R.drawable.qhtheme_btn_check_holo_light;
        public static final int qhtheme_btn_check_off_disabled_focused_holo_light = R.drawable.qhtheme_btn_check_off_disabled_focused_holo_light;
        public static final int qhtheme_btn_check_off_disabled_holo_light = R.drawable.qhtheme_btn_check_off_disabled_holo_light;
        public static final int qhtheme_btn_check_off_focused_holo_light = R.drawable.qhtheme_btn_check_off_focused_holo_light;
        public static final int qhtheme_btn_check_off_holo_light = R.drawable.qhtheme_btn_check_off_holo_light;
        public static final int qhtheme_btn_check_off_pressed_holo_light = R.drawable.qhtheme_btn_check_off_pressed_holo_light;
        public static final int qhtheme_btn_check_on_disabled_focused_holo_light = R.drawable.qhtheme_btn_check_on_disabled_focused_holo_light;
        public static final int qhtheme_btn_check_on_disabled_holo_light = R.drawable.qhtheme_btn_check_on_disabled_holo_light;
        public static final int qhtheme_btn_check_on_focused_holo_light = R.drawable.qhtheme_btn_check_on_focused_holo_light;
        public static final int qhtheme_btn_check_on_holo_light = R.drawable.qhtheme_btn_check_on_holo_light;
        public static final int qhtheme_btn_check_on_pressed_holo_light = R.drawable.qhtheme_btn_check_on_pressed_holo_light;
        public static final int qhtheme_btn_default_disabled_focused_holo_light = R.drawable.qhtheme_btn_default_disabled_focused_holo_light;
        public static final int qhtheme_btn_default_disabled_holo_light = R.drawable.qhtheme_btn_default_disabled_holo_light;
        public static final int qhtheme_btn_default_focused_holo_light = R.drawable.qhtheme_btn_default_focused_holo_light;
        public static final int qhtheme_btn_default_holo_light = R.drawable.qhtheme_btn_default_holo_light;
        public static final int qhtheme_btn_default_material = R.drawable.qhtheme_btn_default_material;
        public static final int qhtheme_btn_default_mtrl_shape = R.drawable.qhtheme_btn_default_mtrl_shape;
        public static final int qhtheme_btn_default_normal_holo_light = R.drawable.qhtheme_btn_default_normal_holo_light;
        public static final int qhtheme_btn_default_pressed_holo_light = R.drawable.qhtheme_btn_default_pressed_holo_light;
        public static final int qhtheme_btn_radio_holo_light = R.drawable.qhtheme_btn_radio_holo_light;
        public static final int qhtheme_btn_radio_off_disabled_focused_holo_light = R.drawable.qhtheme_btn_radio_off_disabled_focused_holo_light;
        public static final int qhtheme_btn_radio_off_disabled_holo_light = R.drawable.qhtheme_btn_radio_off_disabled_holo_light;
        public static final int qhtheme_btn_radio_off_focused_holo_light = R.drawable.qhtheme_btn_radio_off_focused_holo_light;
        public static final int qhtheme_btn_radio_off_holo_light = R.drawable.qhtheme_btn_radio_off_holo_light;
        public static final int qhtheme_btn_radio_off_pressed_holo_light = R.drawable.qhtheme_btn_radio_off_pressed_holo_light;
        public static final int qhtheme_btn_radio_on_disabled_focused_holo_light = R.drawable.qhtheme_btn_radio_on_disabled_focused_holo_light;
        public static final int qhtheme_btn_radio_on_disabled_holo_light = R.drawable.qhtheme_btn_radio_on_disabled_holo_light;
        public static final int qhtheme_btn_radio_on_focused_holo_light = R.drawable.qhtheme_btn_radio_on_focused_holo_light;
        public static final int qhtheme_btn_radio_on_holo_light = R.drawable.qhtheme_btn_radio_on_holo_light;
        public static final int qhtheme_btn_radio_on_pressed_holo_light = R.drawable.qhtheme_btn_radio_on_pressed_holo_light;
        public static final int qhtheme_edit_text_holo_light = R.drawable.qhtheme_edit_text_holo_light;
        public static final int qhtheme_fastscroll_thumb_default_holo = R.drawable.qhtheme_fastscroll_thumb_default_holo;
        public static final int qhtheme_fastscroll_thumb_holo = R.drawable.qhtheme_fastscroll_thumb_holo;
        public static final int qhtheme_fastscroll_thumb_pressed_holo = R.drawable.qhtheme_fastscroll_thumb_pressed_holo;
        public static final int qhtheme_item_background_holo_light = R.drawable.qhtheme_item_background_holo_light;
        public static final int qhtheme_list_activated_holo = R.drawable.qhtheme_list_activated_holo;
        public static final int qhtheme_list_focused_holo = R.drawable.qhtheme_list_focused_holo;
        public static final int qhtheme_list_longpressed_holo = R.drawable.qhtheme_list_longpressed_holo;
        public static final int qhtheme_list_pressed_holo_light = R.drawable.qhtheme_list_pressed_holo_light;
        public static final int qhtheme_list_selector_background_transition_holo_light = R.drawable.qhtheme_list_selector_background_transition_holo_light;
        public static final int qhtheme_list_selector_disabled_holo_light = R.drawable.qhtheme_list_selector_disabled_holo_light;
        public static final int qhtheme_list_selector_holo_light = R.drawable.qhtheme_list_selector_holo_light;
        public static final int qhtheme_progress_bg_holo_light = R.drawable.qhtheme_progress_bg_holo_light;
        public static final int qhtheme_progress_horizontal_holo_light = R.drawable.qhtheme_progress_horizontal_holo_light;
        public static final int qhtheme_progress_indeterminate_horizontal_holo_light = R.drawable.qhtheme_progress_indeterminate_horizontal_holo_light;
        public static final int qhtheme_progress_primary_holo_light = R.drawable.qhtheme_progress_primary_holo_light;
        public static final int qhtheme_progress_secondary_holo_light = R.drawable.qhtheme_progress_secondary_holo_light;
        public static final int qhtheme_progressbar_indeterminate_holo1 = R.drawable.qhtheme_progressbar_indeterminate_holo1;
        public static final int qhtheme_progressbar_indeterminate_holo2 = R.drawable.qhtheme_progressbar_indeterminate_holo2;
        public static final int qhtheme_progressbar_indeterminate_holo3 = R.drawable.qhtheme_progressbar_indeterminate_holo3;
        public static final int qhtheme_progressbar_indeterminate_holo4 = R.drawable.qhtheme_progressbar_indeterminate_holo4;
        public static final int qhtheme_progressbar_indeterminate_holo5 = R.drawable.qhtheme_progressbar_indeterminate_holo5;
        public static final int qhtheme_progressbar_indeterminate_holo6 = R.drawable.qhtheme_progressbar_indeterminate_holo6;
        public static final int qhtheme_progressbar_indeterminate_holo7 = R.drawable.qhtheme_progressbar_indeterminate_holo7;
        public static final int qhtheme_progressbar_indeterminate_holo8 = R.drawable.qhtheme_progressbar_indeterminate_holo8;
        public static final int qhtheme_scrubber_control_disabled_holo = R.drawable.qhtheme_scrubber_control_disabled_holo;
        public static final int qhtheme_scrubber_control_focused_holo = R.drawable.qhtheme_scrubber_control_focused_holo;
        public static final int qhtheme_scrubber_control_normal_holo = R.drawable.qhtheme_scrubber_control_normal_holo;
        public static final int qhtheme_scrubber_control_pressed_holo = R.drawable.qhtheme_scrubber_control_pressed_holo;
        public static final int qhtheme_scrubber_control_selector_holo_light = R.drawable.qhtheme_scrubber_control_selector_holo_light;
        public static final int qhtheme_scrubber_primary_holo = R.drawable.qhtheme_scrubber_primary_holo;
        public static final int qhtheme_scrubber_progress_horizontal_holo_light = R.drawable.qhtheme_scrubber_progress_horizontal_holo_light;
        public static final int qhtheme_scrubber_secondary_holo = R.drawable.qhtheme_scrubber_secondary_holo;
        public static final int qhtheme_scrubber_track_holo_light = R.drawable.qhtheme_scrubber_track_holo_light;
        public static final int qhtheme_spinner_background_holo_light = R.drawable.qhtheme_spinner_background_holo_light;
        public static final int qhtheme_spinner_default_holo_light = R.drawable.qhtheme_spinner_default_holo_light;
        public static final int qhtheme_spinner_disabled_holo_light = R.drawable.qhtheme_spinner_disabled_holo_light;
        public static final int qhtheme_spinner_focused_holo_light = R.drawable.qhtheme_spinner_focused_holo_light;
        public static final int qhtheme_spinner_pressed_holo_light = R.drawable.qhtheme_spinner_pressed_holo_light;
        public static final int qhtheme_text_select_handle_left = R.drawable.qhtheme_text_select_handle_left;
        public static final int qhtheme_text_select_handle_middle = R.drawable.qhtheme_text_select_handle_middle;
        public static final int qhtheme_text_select_handle_right = R.drawable.qhtheme_text_select_handle_right;
        public static final int qhtheme_textfield_activated_holo_light = R.drawable.qhtheme_textfield_activated_holo_light;
        public static final int qhtheme_textfield_default_holo_light = R.drawable.qhtheme_textfield_default_holo_light;
        public static final int qhtheme_textfield_disabled_focused_holo_light = R.drawable.qhtheme_textfield_disabled_focused_holo_light;
        public static final int qhtheme_textfield_disabled_holo_light = R.drawable.qhtheme_textfield_disabled_holo_light;
        public static final int qhtheme_textfield_focused_holo_light = R.drawable.qhtheme_textfield_focused_holo_light;
        public static final int rounded_button = R.drawable.rounded_button;
        public static final int rounded_rectangle = R.drawable.rounded_rectangle;
        public static final int selectable_item_background_material = R.drawable.selectable_item_background_material;
        public static final int seperator_with_shadow = R.drawable.seperator_with_shadow;
        /**
         * The subcard entries combine an area (battery, data, optimize, privacy, security or
         * storage) with a state (good, low or ok), giving one id for each pair. Code that needs
         * the drawable for an area and state must map the pair to the constant itself, because the
         * int cannot be built from the two names.
         */
        public static final int subcard_pattern_battery_good_state = R.drawable.subcard_pattern_battery_good_state;
        public static final int subcard_pattern_battery_low_state = R.drawable.subcard_pattern_battery_low_state;
        public static final int subcard_pattern_battery_ok_state = R.drawable.subcard_pattern_battery_ok_state;
        public static final int subcard_pattern_data_good_state = R.drawable.subcard_pattern_data_good_state;
        public static final int subcard_pattern_data_low_state = R.drawable.subcard_pattern_data_low_state;
        public static final int subcard_pattern_data_ok_state = R.drawable.subcard_pattern_data_ok_state;
        public static final int subcard_pattern_optimize_good_state = R.drawable.subcard_pattern_optimize_good_state;
        public static final int subcard_pattern_optimize_low_state = R.drawable.subcard_pattern_optimize_low_state;
        public static final int subcard_pattern_optimize_ok_state = R.drawable.subcard_pattern_optimize_ok_state;
        public static final int subcard_pattern_privacy_good_state = R.drawable.subcard_pattern_privacy_good_state;
        public static final int subcard_pattern_privacy_low_state = R.drawable.subcard_pattern_privacy_low_state;
        public static final int subcard_pattern_privacy_ok_state = R.drawable.subcard_pattern_privacy_ok_state;
        public static final int subcard_pattern_security_good_state = R.drawable.subcard_pattern_security_good_state;
        public static final int subcard_pattern_security_low_state = R.drawable.subcard_pattern_security_low_state;
        public static final int subcard_pattern_security_ok_state = R.drawable.subcard_pattern_security_ok_state;
        public static final int subcard_pattern_storage_good_state = R.drawable.subcard_pattern_storage_good_state;
        public static final int subcard_pattern_storage_low_state = R.drawable.subcard_pattern_storage_low_state;
        public static final int subcard_pattern_storage_ok_state = R.drawable.subcard_pattern_storage_ok_state;
        public static final int success_icon = R.drawable.success_icon;
    }
}
