package com.roughike.swipeselector;

/**
 * SwipeSelector's resource ids, as they were merged into the app.
 */
public final class R {
    /**
     * Holds only named int constants and no other state. Each initialised field is a compile-time
     * constant, so code compiled against it carries the number itself instead of reading this class. A
     * changed value here reaches those callers only when they are recompiled.
     */
    public static final class drawable {
        /**
         * Values grow in declaration order but with gaps, e.g. 2131230839 is followed by 2131230841,
         * so no value can be derived from its neighbour's.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230836;
        public static final int abc_action_bar_item_background_material = 2131230837;
        public static final int abc_btn_borderless_material = 2131230838;
        public static final int abc_btn_check_material = 2131230839;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230841;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230842;
        public static final int abc_btn_colored_material = 2131230843;
        public static final int abc_btn_default_mtrl_shape = 2131230844;
        public static final int abc_btn_radio_material = 2131230845;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230847;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230848;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230849;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230850;
        public static final int abc_cab_background_internal_bg = 2131230851;
        public static final int abc_cab_background_top_material = 2131230852;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230853;
        public static final int abc_control_background_material = 2131230854;
        public static final int abc_dialog_material_background = 2131230855;
        public static final int abc_edit_text_material = 2131230856;
        public static final int abc_ic_ab_back_material = 2131230857;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230860;
        public static final int abc_ic_clear_material = 2131230861;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230862;
        public static final int abc_ic_go_search_api_material = 2131230863;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230864;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230865;
        public static final int abc_ic_menu_overflow_material = 2131230866;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230867;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230868;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230869;
        public static final int abc_ic_search_api_material = 2131230870;
        public static final int abc_ic_voice_search_api_material = 2131230871;
        public static final int abc_item_background_holo_dark = 2131230872;
        public static final int abc_item_background_holo_light = 2131230873;
        public static final int abc_list_divider_material = 2131230874;
        public static final int abc_list_divider_mtrl_alpha = 2131230875;
        public static final int abc_list_focused_holo = 2131230876;
        public static final int abc_list_longpressed_holo = 2131230877;
        public static final int abc_list_pressed_holo_dark = 2131230878;
        public static final int abc_list_pressed_holo_light = 2131230879;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230880;
        public static final int abc_list_selector_background_transition_holo_light = 2131230881;
        public static final int abc_list_selector_disabled_holo_dark = 2131230882;
        public static final int abc_list_selector_disabled_holo_light = 2131230883;
        public static final int abc_list_selector_holo_dark = 2131230884;
        public static final int abc_list_selector_holo_light = 2131230885;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230886;
        public static final int abc_popup_background_mtrl_mult = 2131230887;
        public static final int abc_ratingbar_indicator_material = 2131230888;
        public static final int abc_ratingbar_material = 2131230889;
        public static final int abc_ratingbar_small_material = 2131230890;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230891;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230892;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230893;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230894;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230895;
        public static final int abc_seekbar_thumb_material = 2131230896;
        public static final int abc_seekbar_tick_mark_material = 2131230897;
        public static final int abc_seekbar_track_material = 2131230898;
        public static final int abc_spinner_mtrl_am_alpha = 2131230899;
        public static final int abc_spinner_textfield_background_material = 2131230900;
        public static final int abc_switch_thumb_material = 2131230903;
        public static final int abc_switch_track_mtrl_alpha = 2131230904;
        public static final int abc_tab_indicator_material = 2131230905;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230906;
        public static final int abc_text_cursor_material = 2131230907;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230911;
        public static final int abc_textfield_default_mtrl_alpha = 2131230912;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230913;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230914;
        public static final int abc_textfield_search_material = 2131230915;
        public static final int abc_vector_test = 2131230916;
        /**
         * These two have no initializer and are set in the static block, so they are not constant
         * expressions. Callers read the field at run time, and neither may be used as a switch case
         * label or an annotation element value.
         */
        public static final int ic_action_navigation_chevron_left;
        public static final int ic_action_navigation_chevron_right;
        public static final int notification_action_background = 2131232243;
        public static final int notification_bg = 2131232244;
        public static final int notification_bg_low = 2131232245;
        public static final int notification_bg_low_normal = 2131232246;
        public static final int notification_bg_low_pressed = 2131232247;
        public static final int notification_bg_normal = 2131232248;
        public static final int notification_bg_normal_pressed = 2131232249;
        public static final int notification_icon_background = 2131232250;
        public static final int notification_template_icon_bg = 2131232251;
        public static final int notification_template_icon_low_bg = 2131232252;
        public static final int notification_tile_bg = 2131232253;
        public static final int notify_panel_notification_icon_bg = 2131232254;
        public static final int tooltip_frame_dark = 2131232997;
        public static final int tooltip_frame_light = 2131232998;

        static {
            // Each blank final static must be assigned exactly once, here, before initialisation of
            // the class completes; removing or repeating a line is a compile error. The values fit
            // between abc_vector_test and notification_action_background in the ascending order.
            ic_action_navigation_chevron_left = 2131231798;
            ic_action_navigation_chevron_right = 2131231799;
        }
    }

    /**
     * Another table of named int constants with no other state. The initialised fields are
     * compile-time constants and get copied into callers at compile time, so editing a number here
     * does not change already-compiled code that uses it.
     */
    public static final class id {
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
}
