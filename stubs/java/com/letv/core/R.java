package com.letv.core;

/**
 * Stand-in for the R class of a TV vendor's sign-in SDK (not rebuilt here): the fields that
 * QRCodeAuthAccountActivity names. MResource looks its resources up by name instead.
 */
public final class R {
    public static final class attr {
        public static int PageGridView_animation;
    }

    public static final class bool {
        public static int abc_config_actionMenuItemAllCaps;
    }

    public static final class dimen {
        public static int abc_action_bar_elevation_material;
        public static int abc_action_bar_icon_vertical_padding_material;
    }
}
