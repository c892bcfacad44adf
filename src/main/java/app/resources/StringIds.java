/*
 * Maps names to integer ids through public static final int fields, with no methods and no state
 * beyond the values. Most fields carry their literal inline and are copied into readers at compile
 * time. The twelve fields without one get their value in the static block, so reads of those go
 * through this class at runtime and first trigger its initialization.
 */
package app.resources;

public final class StringIds {
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    /**
     * The values skip 2131755016 and 2131755017 here, so no field in this class holds them.
     */
    public static final int abc_font_family_body_1_material = 2131755018;
    public static final int abc_font_family_body_2_material = 2131755019;
    public static final int abc_font_family_button_material = 2131755020;
    public static final int abc_font_family_caption_material = 2131755021;
    public static final int abc_font_family_display_1_material = 2131755022;
    public static final int abc_font_family_display_2_material = 2131755023;
    public static final int abc_font_family_display_3_material = 2131755024;
    public static final int abc_font_family_display_4_material = 2131755025;
    public static final int abc_font_family_headline_material = 2131755026;
    public static final int abc_font_family_menu_material = 2131755027;
    public static final int abc_font_family_subhead_material = 2131755028;
    public static final int abc_font_family_title_material = 2131755029;
    /**
     * Ten blank finals in a row are each set in the static block. The nine shortcut labels take
     * 2131755032 to 2131755040 and abc_prepend_shortcut_label takes 2131755042, so 2131755041 and
     * 2131755030 to 2131755031 have no field.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131755043;
    public static final int abc_searchview_description_clear = 2131755044;
    public static final int abc_searchview_description_query = 2131755045;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131755047;
    public static final int abc_searchview_description_voice = 2131755048;
    public static final int abc_shareactionprovider_share_with = 2131755049;
    public static final int abc_shareactionprovider_share_with_application = 2131755050;
    public static final int abc_toolbar_collapse_description = 2131755051;
    /**
     * The ids jump from 2131755051 to 2131755103 before these last two fields.
     */
    public static final int search_menu_title = 2131755103;
    public static final int status_bar_notification_info_overflow = 2131755104;

    // Assigned at class init so these ids are read at runtime, not inlined
    static {
        // Every blank final above is assigned here and nowhere else. Because these fields are not
        // constant expressions, none of them can serve as a switch case label.
        abc_action_bar_up_description = 2131755009;
        abc_menu_alt_shortcut_label = 2131755032;
        abc_menu_ctrl_shortcut_label = 2131755033;
        abc_menu_delete_shortcut_label = 2131755034;
        abc_menu_enter_shortcut_label = 2131755035;
        abc_menu_function_shortcut_label = 2131755036;
        abc_menu_meta_shortcut_label = 2131755037;
        abc_menu_shift_shortcut_label = 2131755038;
        abc_menu_space_shortcut_label = 2131755039;
        abc_menu_sym_shortcut_label = 2131755040;
        abc_prepend_shortcut_label = 2131755042;
        abc_searchview_description_search = 2131755046;
    }
}
