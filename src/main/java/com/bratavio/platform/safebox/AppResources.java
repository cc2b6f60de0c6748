/*
 * Gives resource names fixed int handles, grouped by kind into seven nested classes: styles,
 * strings, layouts, view ids, drawables, integers and animations. Nothing here runs or holds
 * changing state. Every member is a public static final int that other code passes to platform
 * calls which look a resource up by its id. Each value is a compile-time constant, so the Java
 * compiler copies the number into every class that reads it, and an edit here reaches those
 * callers only when they are recompiled. Members are laid out mostly by name, not by value, and
 * the value ranges of the seven classes do not overlap.
 */
package com.bratavio.platform.safebox;

/**
 * This class represents resources for this android application.
 */
@SuppressWarnings("unused")
public final class AppResources {
    /**
     * Style handles, from 2131755008 (ActivityTitle) up to 2131755497 (_QhTheme). No value here
     * falls inside the range of any other nested class in this file, so among these seven classes
     * a style number can be told from a string or layout number by its range alone. Underscores in
     * a name mark levels. For example, QhWidget_TextView_Card_SubText sits below
     * QhWidget_TextView_Card both by name and, further down, through an arithmetic link to its
     * value. Because the order follows names, reading the members top to bottom does not give
     * ascending numbers.
     */
    public static final class StyleResources {

        /**
         * The four ActivityTitle handles take the consecutive values 2131755008 to 2131755011, and
         * their order matches their suffixes: the unsuffixed name comes first, then 1, 2 and 3. So
         * here ActivityTitle2 equals ActivityTitle + 2. Nothing in the code enforces that link, so
         * it holds only while these four literals stay as written.
         */
        public static final int ActivityTitle = 2131755008;

        public static final int ActivityTitle1 = 2131755009;

        public static final int ActivityTitle2 = 2131755010;

        public static final int ActivityTitle3 = 2131755011;

        /**
         * AlertDialog_AppCompat (2131755012) and its _Light variant (2131755013) continue straight
         * on from ActivityTitle3. With the two Animation handles after them, the first eight
         * styles cover 2131755008 to 2131755015 without a gap.
         */
        public static final int AlertDialog_AppCompat = 2131755012;

        public static final int AlertDialog_AppCompat_Light = 2131755013;

        public static final int Animation_AppCompat_Dialog = 2131755014;

        public static final int Animation_AppCompat_DropDownUp = 2131755015;

        /**
         * Values jump from 2131755015 on the line before to 2131755018 here, so 2131755016 and
         * 2131755017 have no name in this class. A reverse lookup from a style number to a field
         * name over this class finds nothing for those two numbers.
         */
        public static final int Base_AlertDialog_AppCompat = 2131755018;

        public static final int Base_AlertDialog_AppCompat_Light = 2131755019;

        public static final int Base_Animation_AppCompat_Dialog = 2131755020;

        public static final int Base_Animation_AppCompat_DropDownUp = 2131755021;

        public static final int Base_CardView = 2131755022;

        /**
         * Declared before Base_DialogWindowTitle_AppCompat even though its value is one higher
         * (2131755024 against 2131755023). In the name order used for most of this class, an
         * uppercase letter comes ahead of an underscore, so "TitleBackground" sorts before
         * "Title_". The same rule puts Base_ThemeOverlay ahead of Base_Theme_ and
         * Base_Widget_AppCompat_ButtonBar ahead of Base_Widget_AppCompat_Button_ further down.
         */
        public static final int Base_DialogWindowTitleBackground_AppCompat = 2131755024;

        public static final int Base_DialogWindowTitle_AppCompat = 2131755023;

        /**
         * The Base_TextAppearance handles form an unbroken run of 45 values, 2131755025 through
         * 2131755069, ending at Base_TextAppearance_Widget_AppCompat_Toolbar_Title. Here name
         * order and value order agree, so the first value plus a position gives each handle. For
         * example, the tenth entry, Base_TextAppearance_AppCompat_Headline, is 2131755025 + 9 =
         * 2131755034.
         */
        public static final int Base_TextAppearance_AppCompat = 2131755025;

        public static final int Base_TextAppearance_AppCompat_Body1 = 2131755026;

        public static final int Base_TextAppearance_AppCompat_Body2 = 2131755027;

        public static final int Base_TextAppearance_AppCompat_Button = 2131755028;

        public static final int Base_TextAppearance_AppCompat_Caption = 2131755029;

        public static final int Base_TextAppearance_AppCompat_Display1 = 2131755030;

        public static final int Base_TextAppearance_AppCompat_Display2 = 2131755031;

        public static final int Base_TextAppearance_AppCompat_Display3 = 2131755032;

        public static final int Base_TextAppearance_AppCompat_Display4 = 2131755033;

        public static final int Base_TextAppearance_AppCompat_Headline = 2131755034;

        public static final int Base_TextAppearance_AppCompat_Inverse = 2131755035;

        public static final int Base_TextAppearance_AppCompat_Large = 2131755036;

        public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131755037;

        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131755038;

        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131755039;

        public static final int Base_TextAppearance_AppCompat_Medium = 2131755040;

        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131755041;

        public static final int Base_TextAppearance_AppCompat_Menu = 2131755042;

        public static final int Base_TextAppearance_AppCompat_SearchResult = 2131755043;

        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131755044;

        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131755045;

        public static final int Base_TextAppearance_AppCompat_Small = 2131755046;

        public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131755047;

        public static final int Base_TextAppearance_AppCompat_Subhead = 2131755048;

        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131755049;

        public static final int Base_TextAppearance_AppCompat_Title = 2131755050;

        public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131755051;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131755052;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131755053;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131755054;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131755055;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131755056;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131755057;

        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131755058;

        public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131755059;

        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131755060;

        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131755061;

        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131755062;

        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131755063;

        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131755064;

        public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131755065;

        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131755066;

        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131755067;

        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131755068;

        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131755069;

        /**
         * These seven Base_ThemeOverlay handles (2131755084 to 2131755090) are declared ahead of
         * the Base_Theme handles, which hold the lower values 2131755070 to 2131755083. In the
         * file, the higher block comes first. Together the two blocks cover 2131755070 to
         * 2131755090 with no gap, and the versioned Base_V11 handles carry on from 2131755091.
         */
        public static final int Base_ThemeOverlay_AppCompat = 2131755084;

        public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131755085;

        public static final int Base_ThemeOverlay_AppCompat_Dark = 2131755086;

        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131755087;

        public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131755088;

        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131755089;

        public static final int Base_ThemeOverlay_AppCompat_Light = 2131755090;

        /**
         * Base_Theme_AppCompat opens the fourteen-value Base_Theme block at 2131755070. Its
         * CompactMenu and Dialog variants follow at 2131755071 and 2131755072, so the first three
         * entries are in value order even though the block as a whole is not.
         */
        public static final int Base_Theme_AppCompat = 2131755070;

        public static final int Base_Theme_AppCompat_CompactMenu = 2131755071;

        public static final int Base_Theme_AppCompat_Dialog = 2131755072;

        /**
         * Base_Theme_AppCompat_DialogWhenLarge holds 2131755076, after the three Dialog_ variants
         * at 2131755073 to 2131755075, yet it is declared before them because "DialogWhenLarge"
         * sorts ahead of "Dialog_". The Light group below repeats the same pattern: its
         * DialogWhenLarge is 2131755083, one above Light_Dialog_MinWidth at 2131755082.
         */
        public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131755076;

        public static final int Base_Theme_AppCompat_Dialog_Alert = 2131755073;

        public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131755074;

        public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131755075;

        public static final int Base_Theme_AppCompat_Light = 2131755077;

        public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131755078;

        public static final int Base_Theme_AppCompat_Light_Dialog = 2131755079;

        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131755083;

        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131755080;

        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131755081;

        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131755082;

        /**
         * The versioned handles from Base_V11 through Base_V7 continue the run from 2131755091 to
         * 2131755111. In the V11, V21 and V7 groups the ThemeOverlay entry is declared first but
         * holds that group's highest theme value. For example,
         * Base_V11_ThemeOverlay_AppCompat_Dialog is 2131755093, against 2131755091 and 2131755092
         * for the two Base_V11_Theme entries.
         */
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = 2131755093;

        public static final int Base_V11_Theme_AppCompat_Dialog = 2131755091;

        public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131755092;

        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = 2131755094;

        public static final int Base_V12_Widget_AppCompat_EditText = 2131755095;

        /**
         * Base_V21 keeps the V11 pattern at higher numbers. The overlay is 2131755100, and the
         * four V21 themes fill 2131755096 to 2131755099 below it, so the V21 group covers five
         * consecutive values.
         */
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131755100;

        public static final int Base_V21_Theme_AppCompat = 2131755096;

        public static final int Base_V21_Theme_AppCompat_Dialog = 2131755097;

        public static final int Base_V21_Theme_AppCompat_Light = 2131755098;

        public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131755099;

        /**
         * The V22 and V23 pairs each hold a plain and a Light theme at adjacent values:
         * 2131755101/2131755102 and 2131755103/2131755104. Light always takes the higher number of
         * each pair.
         */
        public static final int Base_V22_Theme_AppCompat = 2131755101;

        public static final int Base_V22_Theme_AppCompat_Light = 2131755102;

        public static final int Base_V23_Theme_AppCompat = 2131755103;

        public static final int Base_V23_Theme_AppCompat_Light = 2131755104;

        /**
         * The V7 group sits after V23 although 7 is the smallest version number. Names compare
         * character by character, and '7' follows '2', so "V7" sorts after "V23". Its values,
         * 2131755105 to 2131755111, are also the highest in the versioned block, so value order
         * agrees with this name order.
         */
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131755109;

        public static final int Base_V7_Theme_AppCompat = 2131755105;

        public static final int Base_V7_Theme_AppCompat_Dialog = 2131755106;

        public static final int Base_V7_Theme_AppCompat_Light = 2131755107;

        public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131755108;

        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131755110;

        public static final int Base_V7_Widget_AppCompat_EditText = 2131755111;

        /**
         * The Base_Widget handles run from 2131755112 here to 2131755168 at
         * Base_Widget_AppCompat_Toolbar_Button_Navigation. That is 57 names for 57 values, each
         * value used once, though the values are not in declared order.
         */
        public static final int Base_Widget_AppCompat_ActionBar = 2131755112;

        public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131755113;

        public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131755114;

        public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131755115;

        public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131755116;

        public static final int Base_Widget_AppCompat_ActionButton = 2131755117;

        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131755118;

        public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131755119;

        public static final int Base_Widget_AppCompat_ActionMode = 2131755120;

        public static final int Base_Widget_AppCompat_ActivityChooserView = 2131755121;

        public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131755122;

        public static final int Base_Widget_AppCompat_Button = 2131755123;

        /**
         * Base_Widget_AppCompat_ButtonBar (2131755129) and its AlertDialog variant (2131755130)
         * are declared between Base_Widget_AppCompat_Button (2131755123) and the Button_ variants
         * (2131755124 to 2131755128). This follows the uppercase-before-underscore name order. As
         * a result, the values 2131755123 to 2131755130 appear out of sequence in the file, though
         * none is repeated.
         */
        public static final int Base_Widget_AppCompat_ButtonBar = 2131755129;

        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131755130;

        public static final int Base_Widget_AppCompat_Button_Borderless = 2131755124;

        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131755125;

        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131755126;

        public static final int Base_Widget_AppCompat_Button_Colored = 2131755127;

        public static final int Base_Widget_AppCompat_Button_Small = 2131755128;

        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131755131;

        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131755132;

        public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131755133;

        /**
         * DrawerArrowToggle and its _Common variant take the adjacent values 2131755134 and
         * 2131755135. Here a plain name and its underscore child follow each other in both name
         * and value order.
         */
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131755134;

        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131755135;

        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131755136;

        public static final int Base_Widget_AppCompat_EditText = 2131755137;

        public static final int Base_Widget_AppCompat_ImageButton = 2131755138;

        /**
         * The Base_Widget_AppCompat_Light handles fill 2131755139 to 2131755146 in declared order.
         * TabText_Inverse at 2131755143 sits one above TabText at 2131755142, so the inverse
         * variant follows its base by one.
         */
        public static final int Base_Widget_AppCompat_Light_ActionBar = 2131755139;

        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131755140;

        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131755141;

        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131755142;

        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131755143;

        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131755144;

        public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131755145;

        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131755146;

        public static final int Base_Widget_AppCompat_ListMenuView = 2131755147;

        public static final int Base_Widget_AppCompat_ListPopupWindow = 2131755148;

        public static final int Base_Widget_AppCompat_ListView = 2131755149;

        public static final int Base_Widget_AppCompat_ListView_DropDown = 2131755150;

        public static final int Base_Widget_AppCompat_ListView_Menu = 2131755151;

        public static final int Base_Widget_AppCompat_PopupMenu = 2131755152;

        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131755153;

        public static final int Base_Widget_AppCompat_PopupWindow = 2131755154;

        public static final int Base_Widget_AppCompat_ProgressBar = 2131755155;

        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131755156;

        public static final int Base_Widget_AppCompat_RatingBar = 2131755157;

        public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131755158;

        public static final int Base_Widget_AppCompat_RatingBar_Small = 2131755159;

        public static final int Base_Widget_AppCompat_SearchView = 2131755160;

        public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131755161;

        public static final int Base_Widget_AppCompat_SeekBar = 2131755162;

        public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131755163;

        public static final int Base_Widget_AppCompat_Spinner = 2131755164;

        public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131755165;

        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131755166;

        public static final int Base_Widget_AppCompat_Toolbar = 2131755167;

        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131755168;

        /**
         * CardStyle, CardStyle_ActionBarActivity, CardView and its _Dark and _Light variants take
         * 2131755169 to 2131755173. CustomActivityTheme follows at 2131755174. The next declared
         * handle, NumberPicker, jumps ten places to 2131755184, so the nine numbers in between
         * have no name here.
         */
        public static final int CardStyle = 2131755169;

        public static final int CardStyle_ActionBarActivity = 2131755170;

        public static final int CardView = 2131755171;

        public static final int CardView_Dark = 2131755172;

        public static final int CardView_Light = 2131755173;

        public static final int CustomActivityTheme = 2131755174;

        public static final int NumberPicker = 2131755184;

        /**
         * The fourteen Platform_ handles form an unbroken run from 2131755187 to 2131755200. Their
         * version tags (V11, V14, V21, V25) all have two digits, so here string order and numeric
         * version order agree, unlike the Base_V7 group above.
         */
        public static final int Platform_AppCompat = 2131755187;

        public static final int Platform_AppCompat_Light = 2131755188;

        public static final int Platform_ThemeOverlay_AppCompat = 2131755189;

        public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131755190;

        public static final int Platform_ThemeOverlay_AppCompat_Light = 2131755191;

        public static final int Platform_V11_AppCompat = 2131755192;

        public static final int Platform_V11_AppCompat_Light = 2131755193;

        public static final int Platform_V14_AppCompat = 2131755194;

        public static final int Platform_V14_AppCompat_Light = 2131755195;

        public static final int Platform_V21_AppCompat = 2131755196;

        public static final int Platform_V21_AppCompat_Light = 2131755197;

        public static final int Platform_V25_AppCompat = 2131755198;

        public static final int Platform_V25_AppCompat_Light = 2131755199;

        public static final int Platform_Widget_AppCompat_Spinner = 2131755200;

        /**
         * QhTheme itself is 2131755210. QhThemeSafePeDialog, declared next, is 2131755220 because
         * 'S' sorts before '_'. The QhTheme_ variants lie between 2131755211 and 2131755219, but
         * 2131755214, 2131755216 and 2131755217 have no name here. So QhTheme_FullScreenActivity
         * is 2131755215 and QhTheme_Translucent is 2131755218.
         */
        public static final int QhTheme = 2131755210;

        public static final int QhThemeSafePeDialog = 2131755220;

        public static final int QhTheme_ActionBarActivity = 2131755211;

        public static final int QhTheme_DashboardActivity = 2131755212;

        public static final int QhTheme_Dialog = 2131755213;

        public static final int QhTheme_FullScreenActivity = 2131755215;

        public static final int QhTheme_Translucent = 2131755218;

        public static final int QhTheme_Translucent_NoActionBar = 2131755219;

        /**
         * The QhWidget block starts here at 2131755221 and climbs to QhWidget_TextView_Warning at
         * 2131755314, with skipped numbers along the way: 2131755229 to 2131755231 after the
         * SettingsActivityBlue button, 2131755233 between the two CheckBox handles, 2131755249,
         * 2131755251 to 2131755262 around RecyclerView, and 2131755264 before Spinner. A reverse
         * lookup over this class finds no name for any of those numbers.
         */
        public static final int QhWidget = 2131755221;

        public static final int QhWidget_AutoCompleteTextView = 2131755222;

        public static final int QhWidget_Button = 2131755223;

        public static final int QhWidget_Button_CardAction = 2131755224;

        public static final int QhWidget_Button_DialogButton = 2131755225;

        public static final int QhWidget_Button_Flat = 2131755226;

        public static final int QhWidget_Button_ImageButton = 2131755227;

        public static final int QhWidget_Button_SettingsActivityBlue = 2131755228;
        /**
         * QhWidget_CheckBox is 2131755232, three numbers past the last button handle at
         * 2131755228. Its ListItemCheckBox child is 2131755234, so a child here is not always
         * exactly one above its parent.
         */
        public static final int QhWidget_CheckBox = 2131755232;

        public static final int QhWidget_CheckBox_ListItemCheckBox = 2131755234;

        public static final int QhWidget_DashboardCard = 2131755235;

        public static final int QhWidget_EditText = 2131755236;

        public static final int QhWidget_ListHeaderRootView = 2131755237;

        public static final int QhWidget_ListItemButton = 2131755238;

        public static final int QhWidget_ListItemButton_Close = 2131755239;

        public static final int QhWidget_ListItemIcon = 2131755240;

        public static final int QhWidget_ListItemLeftArrow = 2131755241;

        public static final int QhWidget_ListItemRightArrow = 2131755242;

        public static final int QhWidget_ListItemRootView = 2131755243;

        public static final int QhWidget_ListView = 2131755244;

        public static final int QhWidget_ListView_White = 2131755245;

        public static final int QhWidget_MenuCard = 2131755246;

        public static final int QhWidget_ProgressBar = 2131755247;

        public static final int QhWidget_RadioButton = 2131755248;
        /**
         * QhWidget_RecyclerView (2131755250) is followed in the file by QhWidget_SeekBar at
         * 2131755263, a jump of thirteen, the widest gap inside the QhWidget block.
         */
        public static final int QhWidget_RecyclerView = 2131755250;

        public static final int QhWidget_SeekBar = 2131755263;

        public static final int QhWidget_Spinner = 2131755265;

        public static final int QhWidget_SpinnerDropDownItem = 2131755266;

        public static final int QhWidget_SpinnerDropDownItem2 = 2131755267;

        public static final int QhWidget_SpinnerItem = 2131755268;

        public static final int QhWidget_SpinnerItem2 = 2131755269;

        /**
         * QhWidget_Switch is 2131755270 and its ListItemSwitch child is 2131755271, the next
         * number. Yet the child is declared last among the four switch handles, because "Switch2"
         * sorts before "Switch_" ('2' comes ahead of '_'). Switch2 is 2131755272 and its
         * ListItemSwitch2 child is 2131755273.
         */
        public static final int QhWidget_Switch = 2131755270;

        public static final int QhWidget_Switch2 = 2131755272;

        public static final int QhWidget_Switch2_ListItemSwitch2 = 2131755273;

        public static final int QhWidget_Switch_ListItemSwitch = 2131755271;

        /**
         * The QhWidget_TextAppearance handles take 2131755274 to 2131755278 in declared order, and
         * QhWidget_TextView follows at 2131755279, directly below the Card base value.
         */
        public static final int QhWidget_TextAppearance = 2131755274;

        public static final int QhWidget_TextAppearance_DialogButton_Link = 2131755275;

        public static final int QhWidget_TextAppearance_Title1 = 2131755276;

        public static final int QhWidget_TextAppearance_Title2 = 2131755277;

        public static final int QhWidget_TextAppearance_Widget = 2131755278;

        public static final int QhWidget_TextView = 2131755279;

        /**
         * Base value for six TextView_Card handles below, each written as this constant plus an
         * offset from 2 to 7. They land on 2131755282 through 2131755287. No name here holds Card
         * + 1 (2131755281). Each sum is a constant expression, so the compiler folds it to a plain
         * number and the results still work as switch case labels. Editing this literal moves all
         * six with it, but QhWidget_TextView_DialogDescriptionText keeps its own literal.
         */
        public static final int QhWidget_TextView_Card = 2131755280;
        /**
         * Card + 2 = 2131755280 + 2 = 2131755282, the lowest of the derived Card handles.
         */
        public static final int QhWidget_TextView_Card_DescriptionText = QhWidget_TextView_Card + 2;

        /**
         * Card + 3 = 2131755283. Within this group the name order (Description, Premium, State,
         * Status, Sub, Title) matches the rising offsets 2 to 7, so name order and value order
         * agree for the six derived handles.
         */
        public static final int QhWidget_TextView_Card_PremiumText = QhWidget_TextView_Card + 3;

        /**
         * Card + 4 = 2131755284. StateText and StatusText differ by one in both offset and name,
         * so swapping their offsets would still compile but would exchange the two handles.
         */
        public static final int QhWidget_TextView_Card_StateText = QhWidget_TextView_Card + 4;

        /**
         * Card + 5 = 2131755285, directly after StateText at Card + 4.
         */
        public static final int QhWidget_TextView_Card_StatusText = QhWidget_TextView_Card + 5;
        /**
         * Card + 6 = 2131755286.
         */
        public static final int QhWidget_TextView_Card_SubText = QhWidget_TextView_Card + 6;
        /**
         * Card + 7 = 2131755287, the highest derived Card value, exactly one below
         * DialogDescriptionText at 2131755288. If the Card literal were raised by one, this sum
         * would become 2131755288 and would equal that separate literal. Any edit to Card has to
         * keep Card + 7 below 2131755288 or move the handles that follow.
         */
        public static final int QhWidget_TextView_Card_TitleText = QhWidget_TextView_Card + 7;

        /**
         * 2131755288 equals Card + 8 but is written as its own literal. It stays put when Card
         * changes, so it marks the upper edge the derived Card handles must stay under.
         */
        public static final int QhWidget_TextView_DialogDescriptionText = 2131755288;

        public static final int QhWidget_TextView_DialogTitleText = 2131755289;

        public static final int QhWidget_TextView_EmptyListText = 2131755290;

        /**
         * The two Graphic handles, 2131755291 and 2131755292, come directly before
         * QhWidget_TextView_ListItem at 2131755293. The ListItem group below has its own Graphic1
         * and Graphic2 at 2131755294 and 2131755295.
         */
        public static final int QhWidget_TextView_Graphic1 = 2131755291;

        public static final int QhWidget_TextView_Graphic2 = 2131755292;
        /**
         * The nine ListItem handles take the unbroken run 2131755293 to 2131755301: ListItem,
         * Graphic1, Graphic2, SecondaryText, SubHeaders, TertiaryText, Title1, Title2 and Warning,
         * with name order and value order agreeing throughout.
         */
        public static final int QhWidget_TextView_ListItem = 2131755293;

        public static final int QhWidget_TextView_ListItem_Graphic1 = 2131755294;

        public static final int QhWidget_TextView_ListItem_Graphic2 = 2131755295;

        public static final int QhWidget_TextView_ListItem_SecondaryText = 2131755296;
        public static final int QhWidget_TextView_ListItem_SubHeaders = 2131755297;
        public static final int QhWidget_TextView_ListItem_TertiaryText = 2131755298;
        public static final int QhWidget_TextView_ListItem_Title1 = 2131755299;
        public static final int QhWidget_TextView_ListItem_Title2 = 2131755300;
        public static final int QhWidget_TextView_ListItem_Warning = 2131755301;
        /**
         * MenuBookmark (2131755302) and the three MenuItem handles (2131755303 to 2131755305)
         * continue the run straight after the ListItem group. The plain SecondaryText to Title2
         * handles carry it on to 2131755311.
         */
        public static final int QhWidget_TextView_MenuBookmark = 2131755302;
        public static final int QhWidget_TextView_MenuItemHeader = 2131755303;

        public static final int QhWidget_TextView_MenuItemState = 2131755304;

        public static final int QhWidget_TextView_MenuItemSubText = 2131755305;

        public static final int QhWidget_TextView_SecondaryText = 2131755306;

        public static final int QhWidget_TextView_SubHeaders = 2131755307;

        public static final int QhWidget_TextView_SubText = 2131755308;

        public static final int QhWidget_TextView_TertiaryText = 2131755309;
        public static final int QhWidget_TextView_Title1 = 2131755310;
        public static final int QhWidget_TextView_Title2 = 2131755311;
        /**
         * QhWidget_TextView_Warning is 2131755314, three above Title2 at 2131755311, so 2131755312
         * and 2131755313 have no name in this class. The RtlOverlay handles resume at 2131755315.
         */
        public static final int QhWidget_TextView_Warning = 2131755314;
        /**
         * The twelve RtlOverlay handles run 2131755315 to 2131755326.
         * RtlOverlay_Widget_AppCompat_SearchView_MagIcon is declared last, after the
         * Search_DropDown handles, even though the uppercase-before-underscore order seen
         * elsewhere would put "SearchView" first. No single ordering rule covers the whole class.
         */
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131755315;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131755316;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131755317;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131755318;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131755319;

        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131755320;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131755321;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131755322;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131755323;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131755324;

        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131755325;

        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131755326;
        /**
         * The two RtlUnderlay handles, 2131755327 and 2131755328, sit between the RtlOverlay run
         * and TextAppearance_AppCompat at 2131755329, so the values from 2131755315 to 2131755329
         * are unbroken.
         */
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131755327;

        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131755328;
        /**
         * The 63 TextAppearance handles run unbroken from 2131755329 to 2131755391. For the first
         * nine names that also appear with a Base_ prefix, each handle is exactly 304 above its
         * Base_ partner. For example, Headline is 2131755034 + 304 = 2131755338. That gap stops
         * holding at the Light_SearchResult entries, which have no Base_ partner, so a handle
         * cannot be derived from its Base_ counterpart in general.
         */
        public static final int TextAppearance_AppCompat = 2131755329;

        public static final int TextAppearance_AppCompat_Body1 = 2131755330;

        public static final int TextAppearance_AppCompat_Body2 = 2131755331;

        public static final int TextAppearance_AppCompat_Button = 2131755332;

        public static final int TextAppearance_AppCompat_Caption = 2131755333;

        public static final int TextAppearance_AppCompat_Display1 = 2131755334;

        public static final int TextAppearance_AppCompat_Display2 = 2131755335;

        public static final int TextAppearance_AppCompat_Display3 = 2131755336;

        public static final int TextAppearance_AppCompat_Display4 = 2131755337;
        public static final int TextAppearance_AppCompat_Headline = 2131755338;

        public static final int TextAppearance_AppCompat_Inverse = 2131755339;

        public static final int TextAppearance_AppCompat_Large = 2131755340;

        public static final int TextAppearance_AppCompat_Large_Inverse = 2131755341;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131755342;

        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131755343;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131755344;

        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131755345;

        public static final int TextAppearance_AppCompat_Medium = 2131755346;

        public static final int TextAppearance_AppCompat_Medium_Inverse = 2131755347;

        public static final int TextAppearance_AppCompat_Menu = 2131755348;

        /**
         * The ten Notification handles fill 2131755349 to 2131755358. Each _Media variant sits one
         * above its plain form: Info 2131755350 and Info_Media 2131755351, Line2 2131755352 and
         * Line2_Media 2131755353, and so on.
         */
        public static final int TextAppearance_AppCompat_Notification = 2131755349;

        public static final int TextAppearance_AppCompat_Notification_Info = 2131755350;

        public static final int TextAppearance_AppCompat_Notification_Info_Media = 2131755351;

        public static final int TextAppearance_AppCompat_Notification_Line2 = 2131755352;

        public static final int TextAppearance_AppCompat_Notification_Line2_Media = 2131755353;

        public static final int TextAppearance_AppCompat_Notification_Media = 2131755354;

        public static final int TextAppearance_AppCompat_Notification_Time = 2131755355;

        public static final int TextAppearance_AppCompat_Notification_Time_Media = 2131755356;

        public static final int TextAppearance_AppCompat_Notification_Title = 2131755357;

        public static final int TextAppearance_AppCompat_Notification_Title_Media = 2131755358;

        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131755359;

        public static final int TextAppearance_AppCompat_SearchResult_Title = 2131755360;

        public static final int TextAppearance_AppCompat_Small = 2131755361;

        public static final int TextAppearance_AppCompat_Small_Inverse = 2131755362;

        public static final int TextAppearance_AppCompat_Subhead = 2131755363;

        public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131755364;

        public static final int TextAppearance_AppCompat_Title = 2131755365;

        public static final int TextAppearance_AppCompat_Title_Inverse = 2131755366;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131755367;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131755368;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131755369;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131755370;

        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131755371;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131755372;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131755373;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131755374;

        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131755375;

        public static final int TextAppearance_AppCompat_Widget_Button = 2131755376;

        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131755377;

        public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131755378;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131755379;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131755380;

        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131755381;

        public static final int TextAppearance_AppCompat_Widget_Switch = 2131755382;

        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131755383;

        /**
         * The five StatusBar_EventContent handles take 2131755384 to 2131755388 in declared order,
         * between the TextView_SpinnerItem handle at 2131755383 and the Widget_AppCompat text
         * appearances from 2131755389.
         */
        public static final int TextAppearance_StatusBar_EventContent = 2131755384;

        public static final int TextAppearance_StatusBar_EventContent_Info = 2131755385;

        public static final int TextAppearance_StatusBar_EventContent_Line2 = 2131755386;

        public static final int TextAppearance_StatusBar_EventContent_Time = 2131755387;

        public static final int TextAppearance_StatusBar_EventContent_Title = 2131755388;

        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131755389;

        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131755390;

        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131755391;

        /**
         * The Theme_AppCompat handles run from 2131755392 here to 2131755412. In the DayNight
         * group, DialogWhenLarge (2131755399) is declared before Dialog_Alert (2131755397) and
         * Dialog_MinWidth (2131755398) because "Dialog_" sorts after "DialogWhenLarge". The plain
         * and Light groups repeat this at 2131755404 and 2131755410.
         */
        public static final int Theme_AppCompat = 2131755392;

        public static final int Theme_AppCompat_CompactMenu = 2131755393;

        public static final int Theme_AppCompat_DayNight = 2131755394;

        public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131755395;

        public static final int Theme_AppCompat_DayNight_Dialog = 2131755396;

        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131755399;

        public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131755397;

        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131755398;

        public static final int Theme_AppCompat_DayNight_NoActionBar = 2131755400;

        public static final int Theme_AppCompat_Dialog = 2131755401;

        public static final int Theme_AppCompat_DialogWhenLarge = 2131755404;

        public static final int Theme_AppCompat_Dialog_Alert = 2131755402;

        public static final int Theme_AppCompat_Dialog_MinWidth = 2131755403;

        public static final int Theme_AppCompat_Light = 2131755405;

        public static final int Theme_AppCompat_Light_DarkActionBar = 2131755406;

        public static final int Theme_AppCompat_Light_Dialog = 2131755407;

        public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131755410;

        public static final int Theme_AppCompat_Light_Dialog_Alert = 2131755408;

        public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131755409;

        public static final int Theme_AppCompat_Light_NoActionBar = 2131755411;

        public static final int Theme_AppCompat_NoActionBar = 2131755412;

        /**
         * The two AppInvite preview handles (2131755413, 2131755414) and Theme_IAPTheme
         * (2131755415) follow the Theme_AppCompat run without a gap.
         */
        public static final int Theme_AppInvite_Preview = 2131755413;

        public static final int Theme_AppInvite_Preview_Base = 2131755414;

        public static final int Theme_IAPTheme = 2131755415;

        /**
         * ThemeOverlay_AppCompat is declared after Theme_IAPTheme, unlike the Base_ group, where
         * ThemeOverlay came before Theme_. Here file order matches value order instead:
         * ThemeOverlay_AppCompat is 2131755416, one above Theme_IAPTheme, and the seven overlay
         * handles run to 2131755422.
         */
        public static final int ThemeOverlay_AppCompat = 2131755416;
        public static final int ThemeOverlay_AppCompat_ActionBar = 2131755417;
        public static final int ThemeOverlay_AppCompat_Dark = 2131755418;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131755419;
        public static final int ThemeOverlay_AppCompat_Dialog = 2131755420;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131755421;
        public static final int ThemeOverlay_AppCompat_Light = 2131755422;
        /**
         * The 74 Widget_AppCompat handles cover 2131755423 through 2131755496, one value per line
         * with none repeated, mirroring the Base_Widget block above at higher numbers.
         */
        public static final int Widget_AppCompat_ActionBar = 2131755423;
        public static final int Widget_AppCompat_ActionBar_Solid = 2131755424;
        public static final int Widget_AppCompat_ActionBar_TabBar = 2131755425;
        public static final int Widget_AppCompat_ActionBar_TabText = 2131755426;
        public static final int Widget_AppCompat_ActionBar_TabView = 2131755427;
        public static final int Widget_AppCompat_ActionButton = 2131755428;
        public static final int Widget_AppCompat_ActionButton_CloseMode = 2131755429;
        public static final int Widget_AppCompat_ActionButton_Overflow = 2131755430;
        public static final int Widget_AppCompat_ActionMode = 2131755431;
        public static final int Widget_AppCompat_ActivityChooserView = 2131755432;
        public static final int Widget_AppCompat_AutoCompleteTextView = 2131755433;
        public static final int Widget_AppCompat_Button = 2131755434;
        /**
         * As in the Base_ block, ButtonBar (2131755440) and ButtonBar_AlertDialog (2131755441) are
         * declared between Button (2131755434) and the Button_ variants (2131755435 to
         * 2131755439), so the numbers here step 434, 440, 441, 435.
         */
        public static final int Widget_AppCompat_ButtonBar = 2131755440;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131755441;
        public static final int Widget_AppCompat_Button_Borderless = 2131755435;
        public static final int Widget_AppCompat_Button_Borderless_Colored = 2131755436;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131755437;
        public static final int Widget_AppCompat_Button_Colored = 2131755438;
        public static final int Widget_AppCompat_Button_Small = 2131755439;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131755442;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131755443;
        public static final int Widget_AppCompat_CompoundButton_Switch = 2131755444;
        public static final int Widget_AppCompat_DrawerArrowToggle = 2131755445;
        public static final int Widget_AppCompat_DropDownItem_Spinner = 2131755446;
        public static final int Widget_AppCompat_EditText = 2131755447;
        public static final int Widget_AppCompat_ImageButton = 2131755448;
        public static final int Widget_AppCompat_Light_ActionBar = 2131755449;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131755450;
        /**
         * Each _Inverse handle in the Light ActionBar group is one above its base: Solid
         * 2131755450 and Solid_Inverse 2131755451, TabBar 2131755452 and 2131755453, TabText
         * 2131755454 and 2131755455, TabView 2131755456 and 2131755457.
         */
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131755451;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131755452;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131755453;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131755454;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131755455;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131755456;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131755457;
        public static final int Widget_AppCompat_Light_ActionButton = 2131755458;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131755459;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131755460;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131755461;
        public static final int Widget_AppCompat_Light_ActivityChooserView = 2131755462;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131755463;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131755464;
        public static final int Widget_AppCompat_Light_ListPopupWindow = 2131755465;
        public static final int Widget_AppCompat_Light_ListView_DropDown = 2131755466;
        public static final int Widget_AppCompat_Light_PopupMenu = 2131755467;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131755468;
        public static final int Widget_AppCompat_Light_SearchView = 2131755469;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131755470;
        public static final int Widget_AppCompat_ListMenuView = 2131755471;
        public static final int Widget_AppCompat_ListPopupWindow = 2131755472;
        public static final int Widget_AppCompat_ListView = 2131755473;
        public static final int Widget_AppCompat_ListView_DropDown = 2131755474;
        public static final int Widget_AppCompat_ListView_Menu = 2131755475;
        public static final int Widget_AppCompat_NotificationActionContainer = 2131755476;
        public static final int Widget_AppCompat_NotificationActionText = 2131755477;
        public static final int Widget_AppCompat_PopupMenu = 2131755478;
        public static final int Widget_AppCompat_PopupMenu_Overflow = 2131755479;
        public static final int Widget_AppCompat_PopupWindow = 2131755480;
        public static final int Widget_AppCompat_ProgressBar = 2131755481;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131755482;
        public static final int Widget_AppCompat_RatingBar = 2131755483;
        public static final int Widget_AppCompat_RatingBar_Indicator = 2131755484;
        public static final int Widget_AppCompat_RatingBar_Small = 2131755485;
        public static final int Widget_AppCompat_SearchView = 2131755486;
        public static final int Widget_AppCompat_SearchView_ActionBar = 2131755487;
        public static final int Widget_AppCompat_SeekBar = 2131755488;
        public static final int Widget_AppCompat_SeekBar_Discrete = 2131755489;
        public static final int Widget_AppCompat_Spinner = 2131755490;
        public static final int Widget_AppCompat_Spinner_DropDown = 2131755491;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131755492;
        public static final int Widget_AppCompat_Spinner_Underlined = 2131755493;
        public static final int Widget_AppCompat_TextView_SpinnerItem = 2131755494;
        public static final int Widget_AppCompat_Toolbar = 2131755495;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131755496;
        /**
         * A Java identifier may start with an underscore, so _QhTheme is a legal name. Its value,
         * 2131755497, is the highest in this class, one above
         * Widget_AppCompat_Toolbar_Button_Navigation.
         */
        public static final int _QhTheme = 2131755497;
    }

    /**
     * String handles, from 2131689472 to 2131692560. Each member is an id, not text, so the text
     * is read through a platform lookup such as Context.getString(int). Uppercase names come first
     * because uppercase letters precede lowercase ones in character order, which is why the
     * _FILENAME, STATUS_ and STR_ constants sit above the abc_ handles. Many numbers inside the
     * range have no name here.
     */
    public static final class SafeBoxStrings {
        /**
         * The first 24 handles, ACTIVITY_LOG_SETTINGS_FILENAME through STATUS_UP_TO_DATE, take the
         * unbroken run 2131689472 to 2131689495. A _FILENAME constant is a handle to a string, not
         * a file name itself, so using its number directly as a path would produce digits, not the
         * stored name.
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
         * The STATUS_ trio (2131689493 to 2131689495) and the STR_ trio (2131689505 to 2131689507)
         * carry the same three suffixes in the same order. Each STR_ value is its STATUS_ partner
         * plus 12, for example 2131689493 + 12 = 2131689505. The eleven numbers between the trios
         * have no name here.
         */
        public static final int STATUS_UPDATE_FAILED = 2131689493;
        public static final int STATUS_UPDATE_SUCCESSFULL = 2131689494;
        public static final int STATUS_UP_TO_DATE = 2131689495;
        public static final int STR_UPDATE_FAILED = 2131689505;
        public static final int STR_UPDATE_SUCCESSFULL = 2131689506;
        public static final int STR_UP_TO_DATE = 2131689507;
        /**
         * SUSPENDED_ERROR through WHITELIST_SETTINGS_FILENAME continue on from STR_UP_TO_DATE,
         * covering 2131689508 to 2131689514 in declared order.
         */
        public static final int SUSPENDED_ERROR = 2131689508;
        public static final int TRUSTED_SIMS_SETTINGS_FILENAME = 2131689509;
        public static final int UPDATE_ENGINE_ERROR = 2131689510;
        public static final int UPDATE_NOT_AVAILABLE_MESSAGE = 2131689511;
        public static final int UP_TO_DATE_MESSAGE = 2131689512;
        public static final int WEBSECURITY_SETTINGS_FILENAME = 2131689513;
        public static final int WHITELIST_SETTINGS_FILENAME = 2131689514;
        /**
         * The 31 abc_ handles run unbroken from 2131689555 to 2131689585. The font_family entries
         * among them fill 2131689565 to 2131689576, one per name.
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
         * accept (2131689587) is followed by three ad_ handles at 2131689593, 2131689600 and
         * 2131689601, so this stretch is sparse. The two ad_submenu_list handles are adjacent,
         * with bottom below top because of name order.
         */
        public static final int accept = 2131689587;
        public static final int ad_dashboard_card = 2131689593;
        public static final int ad_submenu_list_bottom = 2131689600;
        public static final int ad_submenu_list_top = 2131689601;
        /**
         * analytics_dashboard_status_card is 2131689746, far below the safe-box analytics handles
         * that start at 2131689824. The analytics_ handles therefore do not form a single run.
         */
        public static final int analytics_dashboard_status_card = 2131689746;
        /**
         * The analytics_safe_box_ and analytics_sb_ handles fill 27 consecutive values, 2131689824
         * to 2131689850. The safe_box group comes first because "sa" sorts before "sb", and value
         * order follows that name order here.
         */
        public static final int analytics_safe_box_app_added = 2131689824;
        public static final int analytics_safe_box_app_removed = 2131689825;
        public static final int analytics_safe_box_close_app = 2131689826;
        public static final int analytics_safe_box_disabled = 2131689827;
        public static final int analytics_safe_box_enabled = 2131689828;
        public static final int analytics_safe_box_genuine_list = 2131689829;
        public static final int analytics_safe_box_launch = 2131689830;
        public static final int analytics_safe_box_manage_apps = 2131689831;
        public static final int analytics_safe_box_safe_list = 2131689832;
        public static final int analytics_safe_box_scan_device_disabled = 2131689833;
        public static final int analytics_safe_box_scan_dlg = 2131689834;
        public static final int analytics_safe_box_scan_network_disabled = 2131689835;
        public static final int analytics_safe_box_scan_network_enabled = 2131689836;
        public static final int analytics_safe_box_scan_result_details_visited = 2131689837;
        public static final int analytics_safe_box_scan_system_device_enabled = 2131689838;
        public static final int analytics_safe_box_scan_system_disabled = 2131689839;
        public static final int analytics_safe_box_scan_system_enabled = 2131689840;
        public static final int analytics_safe_box_settings = 2131689841;
        public static final int analytics_safe_box_skip_to_continue = 2131689842;
        public static final int analytics_sb_app_scan_fail = 2131689843;
        public static final int analytics_sb_file_scan_fail = 2131689844;
        public static final int analytics_sb_hooking_found = 2131689845;
        public static final int analytics_sb_integrity_fail = 2131689846;
        public static final int analytics_sb_nw_scan_fail = 2131689847;
        public static final int analytics_sb_result_mismatch_device = 2131689848;
        public static final int analytics_sb_result_mismatch_system = 2131689849;
        public static final int analytics_sb_root_found = 2131689850;
        /**
         * The three app_invite handles (2131689904 to 2131689906), app_name (2131689907) and
         * app_name_sub_title (2131689908) form one unbroken run of five.
         */
        public static final int app_invite_base_img_link = 2131689904;
        public static final int app_invite_host = 2131689905;
        public static final int app_invite_scheme = 2131689906;
        public static final int app_name = 2131689907;
        public static final int app_name_sub_title = 2131689908;
        public static final int appsflyer_dev_key = 2131689913;
        /**
         * base_deep_link and base_deep_link_host take the adjacent values 2131689983 and
         * 2131689984, in the same plain-then-child pattern seen elsewhere.
         */
        public static final int base_deep_link = 2131689983;
        public static final int base_deep_link_host = 2131689984;
        /**
         * The btn_ handles range from 2131690022 to 2131690122 with wide gaps, but in this stretch
         * name order and value order agree: each btn_ handle is larger than the one declared
         * before it.
         */
        public static final int btn_add = 2131690022;
        public static final int btn_auto_clean = 2131690025;
        public static final int btn_back = 2131690042;
        public static final int btn_cancel = 2131690047;
        /**
         * btn_expiry_freedom (2131690056) and btn_expiry_lifetime (2131690057) are one of four
         * freedom/lifetime pairs in this class where the lifetime handle is the freedom handle
         * plus one. The others are lbl_expiry (2131690917/918), lbl_msg_no_access_to_feature
         * (2131690948/949) and msg_deactivation1_body (2131691277/278).
         */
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
         * The 28 common_google_play_services handles fill 2131690143 to 2131690170.
         * common_open_on_phone, the two signin button handles and the two component_pre_launcher
         * handles continue the run without a gap to 2131690175, making 33 consecutive values.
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
        /**
         * The two create_calendar handles (2131690189, 2131690190) are adjacent, with message
         * below title because of name order. decline follows at 2131690192, and the three
         * disclaimer_ handles take 2131690201 to 2131690203.
         */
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
         * The format_date handles cover 2131690361 to 2131690373 except 2131690366, which has no
         * name here. So format_date_default is 2131690365 and format_date_jp is 2131690367.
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
         * The ga_ handles are scattered from 2131690443 to 2131690519. Only ga_fp_error through
         * ga_fp_sucess (2131690457 to 2131690460) and ga_share_clicked/ga_sharing_tip (2131690504,
         * 2131690505) are consecutive.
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
         * gcmId uses mixed case, unlike its neighbours. It still sorts after the ga_ names because
         * 'c' follows 'a'. Its value, 2131690523, continues upward from ga_understand_why_clicked
         * at 2131690519.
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
         * lbl_SIM and lbl_SIM_CDMA (2131690687, 2131690688) are declared before lbl_app_ because
         * uppercase 'S' precedes lowercase 'a', and their values are also the lowest of the lbl_
         * handles.
         */
        public static final int lbl_SIM = 2131690687;
        public static final int lbl_SIM_CDMA = 2131690688;
        public static final int lbl_app_invite_home_screen = 2131690702;
        public static final int lbl_app_not_purchased_status_msg = 2131690703;
        public static final int lbl_app_pirated_status_msg = 2131690704;
        public static final int lbl_dlg_title_error = 2131690900;
        public static final int lbl_expiry_freedom = 2131690917;

        /**
         * lbl_expiry_lifetime is 2131690918, lbl_expiry_freedom + 1, matching the freedom/lifetime
         * pairing of the btn_expiry handles.
         */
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
         * loc_url (2131691162) and lorem_ipsum (2131691165) are handles like any other string
         * here. Reading either one needs the resource lookup, and the number itself carries no
         * text.
         */
        public static final int loc_url = 2131691162;
        public static final int lorem_ipsum = 2131691165;
        /**
         * The msg_ handles run from 2131691175 to 2131691521 with many gaps. Within the stretch,
         * each msg_ handle is larger than the one declared before it, so name order and value
         * order agree.
         */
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
         * msg_network_unavailable (2131691335), the five msg_nm_networkType handles (2131691336 to
         * 2131691340) and the three msg_no_ handles after them fill the unbroken run 2131691335 to
         * 2131691343.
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
         * The msg_notification_ handles hold 2131691347 to 2131691353 without a gap, from expired
         * to pirated. Then sms_blocked jumps to 2131691357 and the three trial handles take
         * 2131691361 to 2131691363.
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
        /**
         * msg_phone_critical and msg_phone_fantastic (2131691400, 2131691401), like
         * msg_status_critical and msg_status_fonetastic below (2131691475, 2131691476), are
         * adjacent pairs with critical first.
         */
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
         * The two phone_lbl_al_source handles, device and web_console, are adjacent at 2131691714
         * and 2131691715.
         */
        public static final int phone_lbl_al_source_device = 2131691714;
        public static final int phone_lbl_al_source_web_console = 2131691715;
        public static final int phone_msg_extended_phone_number_format = 2131691803;
        /**
         * The ten phone_msg_lic_registration handles run unbroken from 2131691880 to 2131691889.
         * Most fields have an _empty and an _invalid handle in that order. The number field has a
         * third, _max_length, at 2131691887.
         */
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
        /**
         * The phone_msg_notif handles span 2131691911 to 2131691938 but skip 2131691913,
         * 2131691922 and 2131691923. Every license state here has a _desc at an even value and its
         * _ticker one above. For example, license_expired_desc is 2131691914 and
         * license_expired_ticker is 2131691915.
         */
        public static final int phone_msg_notif_default_desc = 2131691911;
        public static final int phone_msg_notif_default_title = 2131691912;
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

        /**
         * phone_msg_notif_license_trial_reminder_ticker (2131691931) is trial_reminder_desc + 1,
         * and the unregistered and upgrade pairs after it keep the same desc-then-ticker step.
         */
        public static final int phone_msg_notif_license_trial_reminder_ticker = 2131691931;
        public static final int phone_msg_notif_license_unregistered_desc = 2131691932;
        public static final int phone_msg_notif_license_unregistered_ticker = 2131691933;
        public static final int phone_msg_notif_license_upgrade_desc = 2131691934;
        public static final int phone_msg_notif_license_upgrade_ticker = 2131691935;
        public static final int phone_msg_notif_stacked_desc = 2131691936;
        public static final int phone_msg_notif_stacked_title = 2131691937;
        public static final int phone_msg_notif_vp_disabled_desc = 2131691938;
        /**
         * The phone_msg_reg handles are sparse: 2131691953, 2131691958, 2131691960, 2131691962 and
         * 2131691963. Only the two verify_number handles are adjacent, with subtitle below title.
         */
        public static final int phone_msg_reg_error_no_network = 2131691953;
        public static final int phone_msg_reg_invalid_cnf_pwd = 2131691958;
        public static final int phone_msg_reg_invalid_pwd = 2131691960;

        public static final int phone_msg_reg_notify_verify_number_subtitle = 2131691962;
        public static final int phone_msg_reg_notify_verify_number_title = 2131691963;

        public static final int phone_msg_settings_otp_sms = 2131692024;

        /**
         * The four phone_msg_updt_network handles fill 2131692036 to 2131692039 in name order:
         * mobile, mobile_wifi, none, wifi.
         */
        public static final int phone_msg_updt_network_mobile_desc = 2131692036;
        public static final int phone_msg_updt_network_mobile_wifi_desc = 2131692037;
        public static final int phone_msg_updt_network_none_desc = 2131692038;
        public static final int phone_msg_updt_network_wifi_desc = 2131692039;
        /**
         * The three phone_select handles, date, day and time, take 2131692058 to 2131692060 in
         * declared order.
         */
        public static final int phone_select_date = 2131692058;
        public static final int phone_select_day = 2131692059;
        public static final int phone_select_time = 2131692060;
        public static final int phone_title_reg_error_no_network = 2131692086;
        public static final int power_saving_default_value = 2131692161;
        /**
         * The three premium_dialog handles run 2131692170 to 2131692172, and premium_title sits
         * apart at 2131692191.
         */
        public static final int premium_dialog_btn_cancel = 2131692170;
        public static final int premium_dialog_btn_go_premium = 2131692171;
        public static final int premium_dialog_description = 2131692172;
        public static final int premium_title = 2131692191;
        /**
         * The three product_key handles (2131692197 to 2131692199) point to stored strings.
         * 2131692197 is the handle of product_key_length, not the length itself, so that value has
         * to be read from the resource before it can be used as a number.
         */
        public static final int product_key_length = 2131692197;
        public static final int product_key_parts = 2131692198;
        public static final int product_key_separator = 2131692199;
        public static final int push_date_time_format = 2131692203;
        public static final int ram_free = 2131692217;
        /**
         * The 44 sb_ handles form one unbroken run from 2131692252 to 2131692295, covering the
         * sb_btn_, sb_lbl_ and sb_msg_ groups in name order, with value order agreeing throughout.
         */
        public static final int sb_btn_back = 2131692252;
        public static final int sb_btn_close_app = 2131692253;
        public static final int sb_btn_skip = 2131692254;
        public static final int sb_lbl_device_sett_desc = 2131692255;
        public static final int sb_lbl_device_sett_title = 2131692256;
        public static final int sb_lbl_dlg_device_scan_res = 2131692257;
        public static final int sb_lbl_dlg_device_scan_title = 2131692258;
        public static final int sb_lbl_dlg_network_scan_res = 2131692259;
        public static final int sb_lbl_dlg_network_scan_title = 2131692260;
        public static final int sb_lbl_dlg_system_scan_res = 2131692261;
        public static final int sb_lbl_dlg_system_scan_title = 2131692262;
        public static final int sb_lbl_dlg_warning_title = 2131692263;
        public static final int sb_lbl_feature_desc = 2131692264;
        public static final int sb_lbl_genuine_apps = 2131692265;
        public static final int sb_lbl_genuine_list_desc = 2131692266;
        public static final int sb_lbl_manage_apps = 2131692267;
        public static final int sb_lbl_manage_list_desc = 2131692268;
        public static final int sb_lbl_menu_configured = 2131692269;
        public static final int sb_lbl_menu_not_configured = 2131692270;
        public static final int sb_lbl_network_sett_desc = 2131692271;
        public static final int sb_lbl_network_sett_title = 2131692272;
        public static final int sb_lbl_protected_apps = 2131692273;
        public static final int sb_lbl_protected_list_desc = 2131692274;
        public static final int sb_lbl_scan_settings = 2131692275;
        public static final int sb_lbl_system_sett_desc = 2131692276;
        public static final int sb_lbl_system_sett_title = 2131692277;
        public static final int sb_lbl_title = 2131692278;
        public static final int sb_lbl_title_uppercase = 2131692279;
        public static final int sb_msg_added_to_safeList = 2131692280;
        public static final int sb_msg_device_fail_desc = 2131692281;
        public static final int sb_msg_device_scan_sett_off = 2131692282;
        public static final int sb_msg_dlg_device_safe = 2131692283;
        public static final int sb_msg_dlg_device_unsafe = 2131692284;
        public static final int sb_msg_empty_genuine_list = 2131692285;
        public static final int sb_msg_empty_manage_list = 2131692286;
        public static final int sb_msg_empty_safe_list = 2131692287;
        public static final int sb_msg_network_fail_desc = 2131692288;
        public static final int sb_msg_network_scan_sett_off = 2131692289;
        public static final int sb_msg_no_internet = 2131692290;
        public static final int sb_msg_progress_dialog = 2131692291;
        public static final int sb_msg_system_fail_desc = 2131692292;
        public static final int sb_msg_warning_device_scan_sett = 2131692293;
        public static final int sb_msg_warning_network_scan_sett = 2131692294;
        public static final int sb_msg_warning_remove_safe_app = 2131692295;
        /**
         * scheme_http and scheme_https take the adjacent values 2131692297 and 2131692298,
         * followed by screen_title_license_header at 2131692299 and the search handles at
         * 2131692300 and 2131692301.
         */
        public static final int scheme_http = 2131692297;
        public static final int scheme_https = 2131692298;
        public static final int screen_title_license_header = 2131692299;
        public static final int search_contact_hint = 2131692300;
        public static final int search_menu_title = 2131692301;
        public static final int speed = 2131692311;
        /**
         * The three state_ handles are in name order, good (2131692312), low (2131692313), ok
         * (2131692314), directly after speed at 2131692311.
         */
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
         * The title_ handles range from 2131692434 to 2131692511 with gaps. title_anti_theft
         * through title_battery (2131692434 to 2131692437) are the only run of more than two.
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
        public static final int toast_msg_contact_max_limit_reached = 2131692522;
        public static final int toast_msg_invalid_url = 2131692530;
        public static final int unknown_number = 2131692555;
        /**
         * update_timeout_in_minutes is the handle 2131692560, the highest in this class, not a
         * number of minutes. The minute count has to be read from the resource it points to.
         */
        public static final int update_timeout_in_minutes = 2131692560;
    }

    /**
     * Layout handles, from 2131361792 to 2131362107. A number from here is passed where the
     * platform expects a layout id, for example to LayoutInflater.inflate or
     * Activity.setContentView. The range does not overlap any other nested class in this file.
     */
    public static final class LayoutResources {
        /**
         * The 26 abc_ layout handles run unbroken from 2131361792 to 2131361817, ending at
         * abc_select_dialog_material. The app's own layouts resume at 2131361826.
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
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * contact_list_item_single_text_checkbox (2131361826) opens the non-abc layouts. The
         * handles after it climb with gaps, for example dlg_base 2131361829 and dlg_custom_sample
         * 2131361831.
         */
        public static final int contact_list_item_single_text_checkbox = 2131361826;
        public static final int dashboard_card_header = 2131361828;
        public static final int dlg_base = 2131361829;
        public static final int dlg_custom_sample = 2131361831;
        public static final int dlg_desc_text = 2131361832;
        /**
         * dlg_frg_enter_password (2131361844) and dlg_frg_sb_scan (2131361854) are ten apart, and
         * dlg_overlay follows at 2131361858.
         */
        public static final int dlg_frg_enter_password = 2131361844;
        public static final int dlg_frg_sb_scan = 2131361854;
        public static final int dlg_overlay = 2131361858;
        public static final int dropdown_item_single_text = 2131361860;
        public static final int dropdown_item_single_text_temp = 2131361861;
        public static final int empty_list_view = 2131361862;
        public static final int fonetastic_custom_toast = 2131361863;
        public static final int fonetastic_toast = 2131361864;
        /**
         * The frg_ layout handles are widely spaced, from 2131361868 (frg_ads) to 2131361971
         * (frg_settings). The three frg_sb list layouts are the only consecutive group, at
         * 2131361967 to 2131361969.
         */
        public static final int frg_ads = 2131361868;
        public static final int frg_base_webview = 2131361889;
        public static final int frg_contact_list = 2131361905;
        public static final int frg_dashboard_status = 2131361908;
        public static final int frg_informational_card = 2131361915;
        public static final int frg_promotional_card = 2131361956;
        public static final int frg_sb_genuine_app_list = 2131361967;
        public static final int frg_sb_manage_app_list = 2131361968;
        public static final int frg_sb_protected_app_list = 2131361969;
        public static final int frg_settings = 2131361971;
        public static final int layout_animation_view = 2131361990;
        public static final int layout_dashboard_cards = 2131361993;
        public static final int layout_dashboard_status = 2131361994;
        /**
         * The list_header and list_item handles run from 2131361998 upward with gaps. For example,
         * 2131362003 has no name between list_item_double_text (2131362002) and
         * list_item_double_text_checkbox (2131362004).
         */
        public static final int list_header_double_text = 2131361998;
        public static final int list_header_single_text = 2131361999;
        public static final int list_item_ad = 2131362000;
        public static final int list_item_checkbox_icon_double_text = 2131362001;
        public static final int list_item_double_text = 2131362002;
        public static final int list_item_double_text_checkbox = 2131362004;
        public static final int list_item_double_text_close_btn = 2131362005;
        public static final int list_item_double_text_right_arrow = 2131362009;
        public static final int list_item_double_text_spinner = 2131362010;
        public static final int list_item_double_text_switch = 2131362011;
        public static final int list_item_double_text_switch_right_arrow = 2131362012;
        public static final int list_item_genuine_app = 2131362015;
        public static final int list_item_icon_double_text = 2131362016;
        public static final int list_item_icon_double_text_checkbox = 2131362017;
        public static final int list_item_icon_double_text_close_btn = 2131362018;
        public static final int list_item_icon_double_text_double_checkbox = 2131362019;
        public static final int list_item_icon_single_text = 2131362023;
        public static final int list_item_icon_triple_text = 2131362027;
        public static final int list_item_icon_triple_text_close_btn = 2131362028;
        public static final int list_item_manage_app = 2131362030;
        public static final int list_item_protected_app = 2131362032;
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
        public static final int menu_item_ad = 2131362050;
        public static final int menu_item_card = 2131362051;
        public static final int menu_item_header = 2131362052;
        public static final int menu_item_imageview = 2131362053;
        public static final int menu_item_imageview_and_text = 2131362054;
        public static final int menu_item_textview = 2131362055;
        /**
         * The fifteen notification_ layout handles form an unbroken run from 2131362056 to
         * 2131362070, ending at notification_template_part_time.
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
         * The phone_ layout handles are sparse: 2131362078, 2131362080, 2131362081, then
         * 2131362085 to 2131362087 for the two notif_stack layouts and the number picker.
         */
        public static final int phone_app_brand_header = 2131362078;
        public static final int phone_dlg_single_picker = 2131362080;
        public static final int phone_dlg_time_picker = 2131362081;
        public static final int phone_notif_stack = 2131362085;
        public static final int phone_notif_stack_item = 2131362086;
        public static final int phone_number_picker_with_selector_wheel = 2131362087;
        /**
         * The six scr_ handles take 2131362091 to 2131362096, with the three action_bar_activity
         * variants first, in name order.
         */
        public static final int scr_action_bar_activity = 2131362091;
        public static final int scr_action_bar_activity_dashboard_like_card = 2131362092;
        public static final int scr_action_bar_activity_no_card = 2131362093;
        public static final int scr_dashboard = 2131362094;
        public static final int scr_dashboard_menu = 2131362095;
        public static final int scr_fragment_activity = 2131362096;
        /**
         * The three select_dialog handles (2131362101 to 2131362103) and spinner_item (2131362104)
         * are consecutive. support_simple_spinner_dropdown_item skips to 2131362106, and title_bar
         * closes the class at 2131362107.
         */
        public static final int select_dialog_item_material = 2131362101;
        public static final int select_dialog_multichoice_material = 2131362102;
        public static final int select_dialog_singlechoice_material = 2131362103;
        public static final int spinner_item = 2131362104;
        public static final int support_simple_spinner_dropdown_item = 2131362106;
        public static final int title_bar = 2131362107;
    }

    /**
     * View id handles, from 2131230720 to 2131231736. "public final static" means the same as
     * "public static final"; modifier order does not matter in Java. Several members below are
     * written as a literal plus a small offset. Each sum is a constant expression that the
     * compiler folds, so these ids still work in switch case labels.
     */
    public final static class ViewIdResources {
        /**
         * The capitalized handles sort first and take 2131230720 to 2131230722, then 2131230725 to
         * 2131230727. 2131230723 and 2131230724 have no name in this class.
         */
        public static final int Battery = 2131230720;
        public static final int Data = 2131230721;
        public static final int Privacy = 2131230722;
        public static final int Security = 2131230725;
        public static final int Speed = 2131230726;
        public static final int Storage = 2131230727;
        /**
         * action0 through action_mode_close_button fill 2131230728 to 2131230744 without a gap.
         * action_text then skips to 2131230746, leaving 2131230745 unnamed.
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
        public static final int actvSearchContacts = 2131230749;
        public static final int add = 2131230750;
        public static final int adjust_height = 2131230751;
        public static final int adjust_width = 2131230752;
        public static final int alertTitle = 2131230753;
        public static final int always = 2131230754;
        public static final int auto = 2131230755;
        public static final int beginning = 2131230757;
        public static final int bottom = 2131230758;
        public static final int btnAction = 2131230760;
        public static final int btnAdd = 2131230767;
        /**
         * 2131230768 + 6 = 2131230774, which lies between btnAdd (2131230767) and btnCancelPw
         * (2131230783). No field here holds the base 2131230768, so this sum depends only on its
         * own two literals.
         */
        public static final int btnBack = 2131230768 + 6;
        public static final int btnCancelPw = 2131230783;
        public static final int btnClose = 2131230787;
        public static final int btnCloseApp = 2131230788;
        public static final int btnManage = 2131230807;
        public static final int btnNegative = 2131230809;
        public static final int btnPositive = 2131230814;
        public static final int btnShare = 2131230826;
        public static final int btnSubmit = 2131230832;
        public static final int btnUnderstandWhy = 2131230837;
        public static final int button3 = 2131230856;
        public static final int button4 = 2131230857;
        public static final int buttonPanel = 2131230858;
        public static final int cancel_action = 2131230860;
        /**
         * 2131230859 + 6 = 2131230865, between cancel_action (2131230860) and cbSelected
         * (2131230881). The base 2131230859 itself has no name here, one below cancel_action.
         */
        public static final int cbCheckBox = 2131230859 + 6;
        public static final int cbSelected = 2131230881;
        public static final int cbSelected2 = 2131230882;
        public static final int center = 2131230891;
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
        public static final int etConfirmPassword = 2131230956;
        public static final int etEnterPassword = 2131230964;
        public static final int expand_activities_button = 2131230980;
        public static final int expanded_menu = 2131230981;
        public static final int flContent = 2131230993;
        public static final int flContentFrame = 2131230994;
        public static final int flPasswords = 2131230995;
        public static final int good = 2131231003;
        public static final int home = 2131231004;
        public static final int homeAsUp = 2131231005;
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
         * 2131231023 + 3 = 2131231026, between item_touch_helper_previous_elevation (2131231022)
         * and ivBackButton (2131231030).
         */
        public static final int ivAppIcon = 2131231023 + 3;
        public static final int ivBackButton = 2131231030;
        public static final int ivBackground = 2131231031;
        /**
         * ivClose's literal 2131231040 is repeated, not referenced, as the base of the next three
         * handles: 2131231043, 2131231044 and 2131231045. Editing ivClose alone leaves those three
         * where they are, and ivEmptyList follows at 2131231047.
         */
        public static final int ivClose = 2131231040;
        public static final int ivDeviceScanProgress = 2131231040 + 3;
        public static final int ivDeviceScanResultDetails = 2131231040 + 4;
        public static final int ivDownload = 2131231040 + 5;
        public static final int ivEmptyList = 2131231047;
        public static final int ivIcon = 2131231050;
        public static final int ivMenuItemImageView = 2131231055;
        public static final int ivMenuItemImageViewWithText = 2131231056;
        /**
         * 2131231061 + 1 = 2131231062 and, on the next line, + 2 = 2131231063. ivOptimizeHeader
         * follows at 2131231064, so an offset of 3 on either line would give the same number as
         * that handle.
         */
        public static final int ivNetworkScanProgress = 2131231061 + 1;
        public static final int ivNetworkScanResultDetails = 2131231061 + 2;
        public static final int ivOptimizeHeader = 2131231064;
        public static final int ivOverflow = 2131231065;
        public static final int ivPrivacyHeader = 2131231075;
        public static final int ivRefresh = 2131231076;
        public static final int ivRightArrow = 2131231077;
        public static final int ivSearchContacts = 2131231080;
        public static final int ivSecureHeader = 2131231082;
        public static final int ivSecured = 2131231083;
        public static final int ivSettings = 2131231086;
        public static final int ivShare = 2131231087;
        public static final int ivShowMenu = 2131231088;
        public static final int ivState = 2131231091;
        public static final int ivSummary = 2131231093;
        /**
         * ivSystemScanProgress and ivSystemScanResultDetails repeat ivSummary's literal 2131231093
         * with offsets 1 and 2, giving 2131231094 and 2131231095. With ivSystemSecure at
         * 2131231096, the run 2131231093 to 2131231096 is unbroken.
         */
        public static final int ivSystemScanProgress = 2131231093 + 1;
        public static final int ivSystemScanResultDetails = 2131231093 + 2;
        public static final int ivSystemSecure = 2131231096;
        public static final int layout_cards = 2131231128;
        public static final int layout_status = 2131231129;
        public static final int left = 2131231132;
        public static final int light = 2131231133;
        public static final int line1 = 2131231134;
        public static final int line3 = 2131231135;
        public static final int linkForgotPassword = 2131231137;
        public static final int listHeader = 2131231138;
        public static final int listMode = 2131231139;
        public static final int list_item = 2131231140;
        public static final int llAdContent = 2131231142;
        public static final int llBtnLayout = 2131231149;
        public static final int llContent = 2131231153;
        /**
         * llDeviceScan, llInSecureResultDetails and llNetworkScan share the base 2131231154, one
         * above llContent, with offsets 2, 7 and 11. That gives 2131231156, 2131231161 and
         * 2131231165, all below llOptimizeHeader at 2131231167.
         */
        public static final int llDeviceScan = 2131231154 + 2;
        public static final int llInSecureResultDetails = 2131231154 + 7;
        public static final int llNetworkScan = 2131231154 + 11;
        public static final int llOptimizeHeader = 2131231167;
        public static final int llParent = 2131231168;
        public static final int llPrivacyHeader = 2131231170;
        public static final int llScan = 2131231172;
        public static final int llSecureHeader = 2131231173;
        public static final int llSettingHeader = 2131231174;
        public static final int llStatus = 2131231175;
        public static final int llSystemScan = 2131231176;
        public static final int low = 2131231211;
        /**
         * 2131231212 + 1 = 2131231213, one above low (2131231211) and below lstContacts
         * (2131231218).
         */
        public static final int lstApps = 2131231212 + 1;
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
        public static final int progress_circular = 2131231275;
        public static final int progress_horizontal = 2131231276;
        public static final int radio = 2131231280;
        public static final int radioButton4 = 2131231281;
        public static final int right = 2131231296;
        public static final int right_icon = 2131231297;
        public static final int right_side = 2131231298;
        public static final int rlBtnBar = 2131231300;
        public static final int rlContactList = 2131231304;
        public static final int rlDeviceScan = 2131231305;
        /**
         * rlDeviceSecureResult repeats rlDeviceScan's literal plus 1, giving 2131231306. If
         * rlDeviceScan's literal changes, this line does not follow it.
         */
        public static final int rlDeviceSecureResult = 2131231305 + 1;
        public static final int rlEmpty = 2131231308;
        public static final int rlInsecureResult = 2131231315;
        /**
         * 2131231318 + 2 = 2131231320, between rlInsecureResult (2131231315) and rlRoot
         * (2131231325).
         */
        public static final int rlNetworkScan = 2131231318 + 2;
        public static final int rlRoot = 2131231325;
        public static final int rlSearch = 2131231326;
        /**
         * rlSystemScan repeats rlSearch's literal 2131231326 plus 3, giving 2131231329, so the two
         * are three apart only while both lines keep the same base.
         */
        public static final int rlSystemScan = 2131231326 + 3;
        public static final int root = 2131231342;
        /**
         * 2131231345 + 13 = 2131231358, between root (2131231342) and rvMenuList (2131231360).
         */
        public static final int rvGenuineList = 2131231345 + 13;
        public static final int rvMenuList = 2131231360;
        public static final int rvSafeList = 2131231363;
        public static final int screen = 2131231370;
        public static final int scrollIndicatorDown = 2131231371;
        public static final int scrollIndicatorUp = 2131231372;
        public static final int scrollView = 2131231373;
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
        public static final int src_atop = 2131231407;
        public static final int src_in = 2131231408;
        public static final int src_over = 2131231409;
        public static final int standard = 2131231410;
        public static final int status_bar_latest_event_content = 2131231411;
        public static final int submenuarrow = 2131231412;
        public static final int submit_area = 2131231413;
        public static final int tabMode = 2131231415;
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
        public static final int tvActionDesc = 2131231431;
        /**
         * tvAppName and tvAppTitle share the base 2131231432, one above tvActionDesc (2131231431).
         * Offsets 7 and 8 give 2131231439 and 2131231440, and tvDescription is far higher at
         * 2131231475.
         */
        public static final int tvAppName = 2131231432 + 7;
        public static final int tvAppTitle = 2131231432 + 8;
        public static final int tvDescription = 2131231475;
        public static final int tvDescription2 = 2131231476;
        /**
         * tvDeviceScanResult and tvEmptyListMsg share the base 2131231477, one above
         * tvDescription2 (2131231476). Offsets 3 and 5 give 2131231480 and 2131231482, both below
         * tvHeader at 2131231489.
         */
        public static final int tvDeviceScanResult = 2131231477 + 3;
        public static final int tvEmptyListMsg = 2131231477 + 5;
        public static final int tvHeader = 2131231489;
        public static final int tvInsecureDesc = 2131231494;
        public static final int tvInsecureTitle = 2131231495;
        public static final int tvListHeaderInfo = 2131231504;
        public static final int tvMenuItemText = 2131231506;
        public static final int tvMenuItemTextWithImage = 2131231507;
        /**
         * 2131231522 + 2 = 2131231524, between tvMenuItemTextWithImage (2131231507) and
         * tvOptimizeHeader (2131231530).
         */
        public static final int tvNetworkScanResult = 2131231522 + 2;
        public static final int tvOptimizeHeader = 2131231530;
        public static final int tvPremium = 2131231535;
        public static final int tvPrivacyHeader = 2131231539;
        public static final int tvScanResult = 2131231551;
        public static final int tvSecureHeader = 2131231557;
        /**
         * 2131231564 + 3 = 2131231567, between tvSecureHeader (2131231557) and tvState
         * (2131231570).
         */
        public static final int tvSkip = 2131231564 + 3;
        public static final int tvState = 2131231570;
        public static final int tvSubText = 2131231572;
        public static final int tvSystemScanResult = 2131231575;
        public static final int tvSystemSecure = 2131231576;
        public static final int tvTip = 2131231583;
        public static final int tvTitle = 2131231584;
        public static final int tvTitle1 = 2131231585;
        public static final int tvTitle2 = 2131231586;
        public static final int tvTitle3 = 2131231587;
        public static final int tvToastText = 2131231589;
        public static final int up = 2131231670;
        public static final int useLogo = 2131231671;
        public static final int vgButtons = 2131231678;
        public static final int vgContent = 2131231679;
        public static final int vgData = 2131231680;
        public static final int vgHeader = 2131231686;
        public static final int vgMenuItemImagePlusText = 2131231689;
        /**
         * 2131231694 + 5 = 2131231699, directly below vgTitle1 at 2131231700. An offset of 6 would
         * give the same id as vgTitle1.
         */
        public static final int vgTitle = 2131231694 + 5;
        public static final int vgTitle1 = 2131231700;
        public static final int vgTitlePanel = 2131231701;
        public static final int vgTitleText = 2131231702;
        /**
         * 2131231703 + 5 = 2131231708, between vgTitleText (2131231702) and viewContent
         * (2131231713).
         */
        public static final int viewBlank = 2131231703 + 5;
        public static final int viewContent = 2131231713;
        public static final int vpContent = 2131231730;
        public static final int wide = 2131231732;
        public static final int widthView = 2131231733;
        public static final int withText = 2131231734;
        public static final int wrap_content = 2131231735;
        public static final int wvBase = 2131231736;
    }

    /**
     * Drawable handles, from 2131165184 to 2131165806, passed where the platform expects a
     * drawable id. Several families below follow a fixed numeric layout that can be traced by name
     * and suffix.
     */
    public static final class DrawableResources {
        /**
         * The 83 abc_ drawable handles run unbroken from 2131165184 to 2131165266, ending at
         * abc_vector_test, and the anim_battery frames carry on from 2131165267.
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
         * The 22 anim_battery frames fill 2131165267 to 2131165288 in name order, not frame order.
         * For example, anim_battery10g (2131165269) comes before anim_battery1l (2131165277)
         * because '0' sorts before 'l'. Anything that needs the frames in numeric sequence has to
         * order them by the number in the name, not by handle value.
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
        public static final int anim_battery4 = 2131165283;
        public static final int anim_battery5 = 2131165284;
        public static final int anim_battery6 = 2131165285;
        public static final int anim_battery7 = 2131165286;
        public static final int anim_battery8 = 2131165287;
        public static final int anim_battery9 = 2131165288;
        /**
         * anim_data has the same 22 suffixes as anim_battery in the same order, so each anim_data
         * handle is its anim_battery partner plus 22. For example, anim_battery9 at 2131165288
         * pairs with anim_data9 at 2131165310.
         */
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
         * The 25 anim_optimize frames take 2131165311 to 2131165335. Compared with battery and
         * data, they add a 14g/14o pair and split frame 4 into 4l/4o, so the plus-22 pattern does
         * not carry over to this family.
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
         * The anim_privacy_ names put an underscore before the frame number, unlike the other
         * families. The 20 frames fill 2131165336 to 2131165355, and frames 8 and 9 come as g/o
         * pairs.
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
         * The twelve anim_security frames take 2131165356 to 2131165367. Frames 1 to 6 have no
         * suffix, and 7 and 8 come as g/o pairs.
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
        /**
         * The 25 anim_storage frames fill 2131165368 to 2131165392. anim_storage10 has no suffix,
         * so it is declared right after 0o and before 11g. The bg_ handles then skip to
         * 2131165396.
         */
        public static final int anim_storage0l = 2131165368;
        public static final int anim_storage0o = 2131165369;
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
         * The six bg_ handles run 2131165396 to 2131165401. 2131165393 to 2131165395 have no name
         * here.
         */
        public static final int bg_activity_title = 2131165396;
        public static final int bg_button_borderless = 2131165397;
        public static final int bg_custom_toast_text = 2131165398;
        public static final int bg_custom_toast_title = 2131165399;
        public static final int bg_dialog = 2131165400;
        public static final int bg_toast = 2131165401;
        /**
         * The common_ drawable handles fill 2131165424 to 2131165465 without a gap. The two
         * sign-in button families each take 20 values, icon and text, dark and light, each with a
         * base and four states. Each common_plus handle is its common_google partner plus 21, for
         * example 2131165425 and 2131165446 for the dark icon.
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
        /**
         * The two dashboard_refresh handles are adjacent, criticalstate at 2131165466 and
         * goodstate at 2131165467, following name order.
         */
        public static final int dashboard_refresh_criticalstate = 2131165466;
        public static final int dashboard_refresh_goodstate = 2131165467;
        public static final int failed_icon = 2131165470;
        public static final int fonetastic_custom_toast_image = 2131165471;
        public static final int grid_deselect = 2131165475;
        public static final int grid_select = 2131165476;
        /**
         * The ic_ drawables climb from 2131165479 with gaps. Several come as not_selected/selected
         * pairs where selected is one higher: ic_indicator (2131165544/545), ic_optimize
         * (2131165563/564), ic_privacy (2131165571/572) and ic_secure (2131165610/611).
         */
        public static final int ic_action_bar_back_button = 2131165479;
        public static final int ic_add = 2131165480;
        public static final int ic_add_white = 2131165481;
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
        public static final int ic_call = 2131165507;
        public static final int ic_cart_icon = 2131165516;
        /**
         * ic_checkbox, ic_checkbox_off and ic_checkbox_on take 2131165518 to 2131165520, with the
         * plain name first, then off, then on. ic_switch repeats that layout at 2131165620 to
         * 2131165622.
         */
        public static final int ic_checkbox = 2131165518;
        public static final int ic_checkbox_off = 2131165519;
        public static final int ic_checkbox_on = 2131165520;
        public static final int ic_close = 2131165521;
        public static final int ic_close_grey = 2131165522;
        public static final int ic_close_small = 2131165523;
        public static final int ic_config = 2131165525;
        public static final int ic_config_white = 2131165526;
        public static final int ic_contact_black = 2131165527;
        public static final int ic_content_copy_white = 2131165529;
        public static final int ic_delete_white = 2131165532;
        public static final int ic_done_white_24dp = 2131165534;
        public static final int ic_feature_settings = 2131165537;
        public static final int ic_fingerprint_error = 2131165538;
        public static final int ic_forward_white = 2131165540;
        public static final int ic_fp_40px = 2131165541;
        public static final int ic_indicator_not_selected = 2131165544;
        public static final int ic_indicator_selected = 2131165545;
        public static final int ic_intruder_lock = 2131165546;
        public static final int ic_launcher = 2131165547;
        public static final int ic_list_item_right_arrow = 2131165548;
        public static final int ic_list_item_right_arrow_black = 2131165549;
        public static final int ic_move_white = 2131165552;
        public static final int ic_notification = 2131165553;
        public static final int ic_optimize_not_selected = 2131165563;
        public static final int ic_optimize_selected = 2131165564;
        public static final int ic_privacy_not_selected = 2131165571;
        public static final int ic_privacy_selected = 2131165572;
        /**
         * ic_restore_white (2131165583) is declared before ic_refresh (2131165581), although "ref"
         * sorts before "res". Together with ic_uninstalled_app (2131165627) being declared before
         * ic_understandwhy (2131165626), this shows that file order here is strictly neither by
         * name nor by value.
         */
        public static final int ic_restore_white = 2131165583;
        public static final int ic_refresh = 2131165581;
        public static final int ic_sb_arrow = 2131165584;
        public static final int ic_sb_download = 2131165585;
        public static final int ic_sb_loading = 2131165586;
        public static final int ic_sb_manage_app = 2131165587;
        public static final int ic_sb_red_alert = 2131165588;
        public static final int ic_sb_sett_disable = 2131165589;
        public static final int ic_sb_tick = 2131165590;
        public static final int ic_secure_app = 2131165608;
        public static final int ic_secure_not_selected = 2131165610;
        public static final int ic_secure_selected = 2131165611;
        public static final int ic_settings = 2131165612;
        public static final int ic_settings_highlighted = 2131165613;
        public static final int ic_share = 2131165614;
        public static final int ic_share_white = 2131165616;
        public static final int ic_switch = 2131165620;
        public static final int ic_switch_off = 2131165621;
        public static final int ic_switch_on = 2131165622;
        public static final int ic_uninstalled_app = 2131165627;
        public static final int ic_understandwhy = 2131165626;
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
        public static final int phone_ic_correct = 2131165690;
        public static final int phone_ic_search = 2131165694;
        public static final int phone_ic_uninstalled_app = 2131165696;
        public static final int phone_notification_status_icon = 2131165697;
        public static final int phone_progress_indeterminate_circular = 2131165698;
        public static final int phone_progress_indeterminate_circular_48 = 2131165699;
        public static final int premium_bkg = 2131165701;
        /**
         * The 78 qhtheme_ drawable handles form an unbroken run from 2131165703 to 2131165780.
         * rounded_button skips ahead to 2131165782.
         */
        public static final int qhtheme_activated_background_holo_light = 2131165703;
        public static final int qhtheme_btn_check_holo_light = 2131165704;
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
        public static final int rounded_button = 2131165782;
        public static final int rounded_rectangle = 2131165783;
        public static final int sb_drawable_close_btn = 2131165784;
        public static final int selectable_item_background_material = 2131165786;
        public static final int seperator_with_shadow = 2131165787;
        /**
         * The 18 subcard_pattern handles follow one formula: value = 2131165788 + 3 × area +
         * state, with areas in the order battery 0, data 1, optimize 2, privacy 3, security 4,
         * storage 5, and states good 0, low 1, ok 2. For example, storage low is 2131165788 + 15 +
         * 1 = 2131165804.
         */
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
        /**
         * success_icon, at 2131165806, is the highest drawable handle and comes directly after the
         * last subcard_pattern value, 2131165805.
         */
        public static final int success_icon = 2131165806;
    }

    /**
     * Integer-resource handles, from 2130968579 to 2130968638. A member such as sb_is_enabled
     * holds 2130968631, a handle and not the stored integer, so treating the constant itself as a
     * flag would always see a non-zero number. The stored value has to be read through a lookup
     * such as Resources.getInteger(int).
     */
    public static final class IntegerResources {
        public static final int abc_action_bar_embed_tabs = 2130968579;
        public static final int abc_allow_stacked_button_bar = 2130968580;
        public static final int abc_config_actionMenuItemAllCaps = 2130968581;
        public static final int abc_config_closeDialogWhenTouchOutside = 2130968582;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2130968583;
        /**
         * The six backup_data handles run 2130968588 to 2130968593 in name order: calendar,
         * contacts, music, picture, sms, videos.
         */
        public static final int backup_data_calendar = 2130968588;
        public static final int backup_data_contacts = 2130968589;
        public static final int backup_data_music = 2130968590;
        public static final int backup_data_picture = 2130968591;
        public static final int backup_data_sms = 2130968592;
        public static final int backup_data_videos = 2130968593;
        /**
         * build_japanese and build_market are adjacent at 2130968601 and 2130968602. Like every
         * member here, each is a handle whose stored value must be looked up.
         */
        public static final int build_japanese = 2130968601;
        public static final int build_market = 2130968602;
        public static final int gpsToggledByMobsec = 2130968611;
        /**
         * The two is_push_allowed handles (2130968617, 2130968618) and the two is_uninstall_secure
         * handles (2130968621, 2130968622) each form an adjacent pair, with the plain or purchased
         * form below the trial form.
         */
        public static final int is_push_allowed = 2130968617;
        public static final int is_push_allowed_in_trial = 2130968618;
        public static final int is_uninstall_secure_purchased = 2130968621;
        public static final int is_uninstall_secure_trial = 2130968622;
        public static final int log_enabled = 2130968624;
        public static final int multiple_free_trial_allowed = 2130968625;
        /**
         * The four sb_is_ handles fill 2130968631 to 2130968634: enabled, then the device, network
         * and system scan handles in name order.
         */
        public static final int sb_is_enabled = 2130968631;
        public static final int sb_is_scan_device_enabled = 2130968632;
        public static final int sb_is_scan_network_enabled = 2130968633;
        public static final int sb_is_scan_system_enabled = 2130968634;
        /**
         * wasGcmIdAvailableAtActivation is the highest integer handle at 2130968638. It sorts last
         * because 'w' follows every other leading letter in this class.
         */
        public static final int wasGcmIdAvailableAtActivation = 2130968638;
    }

    /**
     * Animation handles, from 2130771968 to 2130771985, passed where the platform expects an
     * animation id, for example to AnimationUtils.loadAnimation.
     */
    public static final class AnimationResources {
        /**
         * The ten abc_ animation handles form an unbroken run, 2130771968 to 2130771977, which
         * anim_cyclic_rotate continues at 2130771978.
         */
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        /**
         * After anim_cyclic_rotate, the values thin out: bounce is 2130771980 (2130771979 has no
         * name), and the slide_in_top/slide_out_bottom pair takes 2130771984 and 2130771985,
         * closing the class.
         */
        public static final int anim_cyclic_rotate = 2130771978;
        public static final int bounce = 2130771980;
        public static final int slide_in_top = 2130771984;
        public static final int slide_out_bottom = 2130771985;
    }
}
