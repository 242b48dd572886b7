/*
 * Holds one option row as public mutable fields: a title plus six independent flags, all set
 * together by the single constructor and then read or changed directly by callers.
 */
package com.mirolix.dskonekeysdk.adapters.items;

public class OptionItem {
    public String title;
    /**
     * These false defaults never survive construction, because the only constructor assigns every
     * flag.
     */
    public boolean isTitle = false;
    public boolean isSelected = false;
    public boolean isCheckbox = false;
    public boolean isChecked = false;
    public boolean isItemTop = false;
    public boolean isItemBottom = false;

    public OptionItem(String title, boolean isTitle, boolean isSelected, boolean isCheckbox, boolean isChecked, boolean isItemTop, boolean isItemBottom) {
        this.title = title;
        this.isTitle = isTitle;
        this.isSelected = isSelected;
        this.isCheckbox = isCheckbox;
        this.isChecked = isChecked;
        this.isItemTop = isItemTop;
        this.isItemBottom = isItemBottom;
    }
}
