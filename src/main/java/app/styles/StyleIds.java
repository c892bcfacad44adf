/*
 * Holds eight integer ids as public static final int fields. Seven are compile-time constants,
 * while Widget_Support_CoordinatorLayout is blank and set in the static block, so readers fetch
 * that one at runtime.
 */
package app.styles;

public final class StyleIds {
    public static final int TextAppearance_Compat_Notification = 2131820821;
    public static final int TextAppearance_Compat_Notification_Info = 2131820822;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820823;
    public static final int TextAppearance_Compat_Notification_Time = 2131820824;
    public static final int TextAppearance_Compat_Notification_Title = 2131820825;
    /**
     * The values jump here from 2131820825 to 2131820993.
     */
    public static final int Widget_Compat_NotificationActionContainer = 2131820993;
    public static final int Widget_Compat_NotificationActionText = 2131820994;
    public static final int Widget_Support_CoordinatorLayout;

    // Assigned at class init so this id is read at runtime, not inlined
    static {
        Widget_Support_CoordinatorLayout = 2131821042;
    }
}
