/*
 * One row of the colour picker list, either a colour swatch or a section header. The constructor
 * that is called fixes layoutRes, which a list adapter can use to pick the row layout.
 */
package pl.torrotec.adapticons.model;

import pl.torrotec.adapticons.R;

public class ColorItem {

    private String headerText;
    private int color;
    private int layoutRes;


    /**
     * A swatch leaves headerText null, which is what marks it as a swatch in equals.
     */
    public ColorItem(int color) {
        this.color = color;
        layoutRes = R.layout.adapter_colorpicker_item;
    }

    /**
     * A header keeps color at 0.
     */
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

    /**
     * Swatches are equal when their colours are; a header equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // A header returns true only at the identity check above.
        if (!(obj instanceof ColorItem) || headerText != null) return false;
        ColorItem other = (ColorItem) obj;
        return other.headerText == null && other.color == color;
    }

    @Override
    public int hashCode() {
        // Equal swatches share a colour, so they share a hash. Headers hash to 0, which is allowed
        // because a header equals only itself.
        return color;
    }
}
