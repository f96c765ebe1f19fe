/*
 * Holds one settings row's section heading, row text and on/off state, which the settings list
 * adapters read and write.
 */
package com.sellevan.mylectures;

public class Setting {

    /**
     * Starts false, so a row is unchecked until setChecked is called.
     */
    boolean isChecked = false;
    String section;
    String textRow;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTextRow() {
        return textRow;
    }

    public void setTextRow(String textRow) {
        this.textRow = textRow;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
