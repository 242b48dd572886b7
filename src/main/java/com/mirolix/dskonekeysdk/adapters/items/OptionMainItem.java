/*
 * Pairs an int icon with a title in public mutable fields set by the constructor.
 */
package com.mirolix.dskonekeysdk.adapters.items;

public class OptionMainItem {
    public int icon;
    public String title;

    public OptionMainItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
