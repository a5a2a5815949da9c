package pl.torrotec.adapticons.model;

import pl.torrotec.adapticons.R;

/**
 * An item is either a color swatch or a header, and the constructor used sets which layout it
 * gets.
 */
public class ColorItem {

    private String headerText;
    private int color;
    private int layoutRes;


    public ColorItem(int color) {
        this.color = color;
        layoutRes = R.layout.adapter_colorpicker_item;
    }

    public ColorItem(String headerText) {
        this.headerText = headerText;
        layoutRes = R.layout.adapter_colorpicker_header;
    }


    public String getHeaderText() {
        return headerText;
    }

    public int getColor() {
        return color;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
