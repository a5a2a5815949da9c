package pl.torrotec.adapticons.model;

/**
 * One row of the pick-method list: icon, title and description resources, plus an optional
 * warning string resource (0 means none).
 */
public class PickMethod {
    private int title;
    private int description;
    private int icon;
    private int warning;

    public PickMethod(int title, int description, int icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public int getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public int getWarning() {
        return warning;
    }
}
