/*
 * Plain mutable bean with no validation: setChecked does not consult checkable, and the fields
 * default to null, false and 0.
 */
package pl.torrotec.adapticons.model;

/**
 * Row model for an editor option: a title, a description, an icon, and whether it is checkable
 * and checked.
 */
public class AppInfo {
    private String title;
    private String description;
    private boolean checked;
    private boolean checkable;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        this.description = text;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

}
