package pl.torrotec.adapticons.model;

/**
 * Row model for an app: a label, a package name, and selection, visibility and list-position
 * state.
 */
public class AppInfo {
    private String label;
    private String packageName;
    private boolean selected;
    private boolean visible;
    private int position;

    public String getLabel() {
        return label;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String text) {
        this.packageName = text;
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }

}
