package net.raldarel.common.util;

/**
 * Names the button image pieces and pixel offsets used to draw a menu bar.
 */
public class MenuBarUtility {
    public enum MenuButtonType {
        BEGINNING,
        MIDDLE,
        END
    }

    // Image reference
    public static final String MIDDLE_BUTTON_PREFIX     = "_BUTTON_";
    public static final String BEGINNING_BUTTON_PREFIX  = "_BUTTON_SQR_";
    public static final String END_BUTTON_PREFIX        = "_BUTTON_RND_";
    // ALTER THIS IF WE EVER CHANGE IMAGE FILES
    public static final String BUTTON_POSTFIX           = ".png";

    // How far, in pixels, the first area should be offset horizontally
    public static final int INITIAL_MENU_OFFSET = -14;
    public static final int DIAGONAL_WIDTH      = 42;

    /**
     * The index 0 check runs first, so a one-item menu (size 1) gets BEGINNING, not END.
     */
    public static MenuButtonType getMenuButtonType (int index, int size) {
        if (index == 0) {
            return MenuButtonType.BEGINNING;
        }

        if (index == (size - 1)) {
            return MenuButtonType.END;
        }

        return MenuButtonType.MIDDLE;
    }
}
