/*
 * Compile-time constants for rendering, cache storage, the purchase catalogue and the payment
 * server endpoints.
 */
package com.welvoto.framework;

public class FrameWorkSettings {
    public static final boolean USE_LINEAR_INTERPOLATION = false;

    public static final boolean PLATFROM_FULL_SCREEN_SCALE_ENABLED = false;

    public static final int PREFER_ADDING_MENU_HEIGHT = 2;
    public static final boolean STORE_PREF_ADDING_MENU_HEIGHT = false;

    public static final String RECORDSTORES_DIR_NAME = "lastlimit_ww2_cache_ll";

    /**
     * Parallel to BUYS_CRYS: the SKU at index i grants BUYS_CRYS[i] crystals, e.g. crys_250 grants
     * 250, so both arrays must keep the same length and order.
     */
    public static final String[] BUYS_SKUS = {"crys_10", "crys_50", "crys_250", "crys_1250", "crys_5000"};
    public static final int[] BUYS_CRYS = {10, 50, 250, 1250, 5000};

    public static final String SERVER_PAYMENTS_SCRIPT_URL = "http://payments.example/game_production/billing/billing_googleplay.php";
    public static final String SERVER_PAYMENTS_SCRIPT_URL_HTTPS = "https://secure-payments.example/game_production/billing/billing_googleplay.php";

    public static final boolean OPENGL_RESTART_ON_CONTEXT_LOST = true;

    public static final int[] GP_AVAILABLE_DENSITIES = null;
}
