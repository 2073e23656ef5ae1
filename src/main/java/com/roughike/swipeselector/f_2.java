package com.roughike.swipeselector;

/**
 * Another table of named int constants with no other state. The initialised fields are
 * compile-time constants and get copied into callers at compile time, so editing a number here
 * does not change already-compiled code that uses it.
 */
public final class f_2 {
    /**
     * Values rise in declaration order and skip numbers, e.g. action_bar_title 2131296343 is
     * followed by action_container 2131296349.
     */
    public static final int action_bar = 2131296337;
    public static final int action_bar_activity_content = 2131296338;
    public static final int action_bar_container = 2131296339;
    public static final int action_bar_root = 2131296340;
    public static final int action_bar_spinner = 2131296341;
    public static final int action_bar_subtitle = 2131296342;
    public static final int action_bar_title = 2131296343;
    public static final int action_container = 2131296349;
    public static final int action_context_bar = 2131296350;
    public static final int action_divider = 2131296354;
    public static final int action_image = 2131296360;
    public static final int action_menu_divider = 2131296367;
    public static final int action_menu_presenter = 2131296368;
    public static final int action_mode_bar = 2131296369;
    public static final int action_mode_bar_stub = 2131296370;
    public static final int action_mode_close_button = 2131296371;
    public static final int action_text = 2131296383;
    public static final int actions = 2131296386;
    public static final int activity_chooser_view_content = 2131296389;
    public static final int add = 2131296393;
    public static final int alertTitle = 2131296419;
    public static final int async = 2131296445;
    public static final int blocking = 2131296477;
    public static final int bottom = 2131296480;
    public static final int buttonPanel = 2131296533;
    public static final int center = 2131296579;
    public static final int checkbox = 2131296595;
    public static final int chronometer = 2131296612;
    public static final int content = 2131296665;
    public static final int contentPanel = 2131296669;
    public static final int custom = 2131296693;
    public static final int customPanel = 2131296694;
    public static final int decor_content_parent = 2131296710;
    public static final int default_activity_button = 2131296711;
    public static final int edit_query = 2131296752;
    public static final int end = 2131296791;
    public static final int expand_activities_button = 2131296823;
    public static final int expanded_menu = 2131296825;
    public static final int forever = 2131296882;
    public static final int group_divider = 2131296921;
    public static final int home = 2131296940;
    public static final int icon = 2131296955;
    public static final int icon_group = 2131296956;
    public static final int image = 2131296960;
    public static final int info = 2131297128;
    public static final int italic = 2131297133;
    public static final int left = 2131297363;
    public static final int line1 = 2131297379;
    public static final int line3 = 2131297380;
    public static final int listMode = 2131297384;
    public static final int list_item = 2131297392;
    public static final int message = 2131297466;
    public static final int multiply = 2131297513;
    public static final int none = 2131297539;
    public static final int normal = 2131297540;
    public static final int notification_background = 2131297544;
    public static final int notification_main_column = 2131297545;
    public static final int notification_main_column_container = 2131297546;
    public static final int parentPanel = 2131297573;
    public static final int progress_circular = 2131297644;
    public static final int progress_horizontal = 2131297645;
    public static final int radio = 2131297653;
    public static final int right = 2131297689;
    public static final int right_icon = 2131297690;
    public static final int right_side = 2131297691;
    public static final int screen = 2131297711;
    public static final int scrollIndicatorDown = 2131297714;
    public static final int scrollIndicatorUp = 2131297715;
    public static final int scrollView = 2131297716;
    public static final int search_badge = 2131297727;
    public static final int search_bar = 2131297728;
    public static final int search_button = 2131297729;
    public static final int search_close_btn = 2131297730;
    public static final int search_edit_frame = 2131297731;
    public static final int search_go_btn = 2131297732;
    public static final int search_mag_icon = 2131297733;
    public static final int search_plate = 2131297735;
    public static final int search_src_text = 2131297738;
    public static final int search_voice_btn = 2131297741;
    public static final int select_dialog_listview = 2131297756;
    public static final int shortcut = 2131297786;
    public static final int spacer = 2131297808;
    public static final int split_action_bar = 2131297825;
    public static final int src_atop = 2131297830;
    public static final int src_in = 2131297831;
    public static final int src_over = 2131297832;
    public static final int start = 2131297835;
    public static final int submenuarrow = 2131297878;
    public static final int submit_area = 2131297879;
    public static final int tabMode = 2131297892;
    public static final int tag_transition_group = 2131297902;
    public static final int tag_unhandled_key_event_manager = 2131297903;
    public static final int tag_unhandled_key_listeners = 2131297904;
    public static final int text = 2131297923;
    public static final int text2 = 2131297924;
    public static final int textSpacerNoButtons = 2131297929;
    public static final int textSpacerNoTitle = 2131297930;
    public static final int time = 2131298029;
    public static final int title = 2131298042;
    public static final int titleDividerNoCustom = 2131298043;
    public static final int title_template = 2131298045;
    public static final int top = 2131298061;
    public static final int topPanel = 2131298064;
    public static final int uniform = 2131298258;
    public static final int up = 2131298261;
    public static final int wrap_content = 2131298348;
    /**
     * The six swipeselector fields are blank finals set in the static block, not constant
     * expressions. Reads of them go through this class at run time, and Java rejects them as
     * switch case labels, so code that branches on them has to use if-else comparisons.
     */
    public static final int swipeselector_content_description;
    public static final int swipeselector_content_title;
    public static final int swipeselector_layout_circleContainer;
    public static final int swipeselector_layout_leftButton;
    public static final int swipeselector_layout_rightButton;
    public static final int swipeselector_layout_swipePager;

    static {
        // Assigned once each, as a blank final requires, with six consecutive values 2131297883 to
        // 2131297888 in declaration order. They fall between submit_area and tabMode and repeat no
        // value of the initialised fields above.
        swipeselector_content_description = 2131297883;
        swipeselector_content_title = 2131297884;
        swipeselector_layout_circleContainer = 2131297885;
        swipeselector_layout_leftButton = 2131297886;
        swipeselector_layout_rightButton = 2131297887;
        swipeselector_layout_swipePager = 2131297888;
    }
}
