package com.roughike.swipeselector;

/**
 * Holds only named int constants and no other state. Each initialised field is a compile-time
 * constant, so code compiled against it carries the number itself instead of reading this class. A
 * changed value here reaches those callers only when they are recompiled.
 */
public final class e_2 {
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
