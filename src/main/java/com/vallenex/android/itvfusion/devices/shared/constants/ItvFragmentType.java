/*
 * Kinds of screen that SharedFragment subclasses report through getType.
 */
package com.vallenex.android.itvfusion.devices.shared.constants;

public enum ItvFragmentType {
    VOD_STOREFRONT, SETTINGS, MX_DETAILS_INFO, ABOUT, PLAYER
}
