/*
 * Pairs a sort option's display name with whether it is currently selected; the constructor sets
 * both, and either can be changed later through its setter without validation.
 */
package fmradio.radio.henilshahapps.media.models;

public class SortingModel {

    public SortingModel(String sortOptionName, boolean selected) {
        this.sortOptionName = sortOptionName;
        this.selected = selected;
    }

    private String sortOptionName;
    private boolean selected;


    public String getSortOptionName() {
        return sortOptionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSortOptionName(String sortOptionName) {
        this.sortOptionName = sortOptionName;
    }
}
