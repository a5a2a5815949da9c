package pl.torrotec.adapticons.model;

/**
 * A save or export choice in the editor's save dialog; the editor tells them apart by their title
 * string resource.
 */
public class SaveOption extends PickMethod {

    public SaveOption(int titleRes, int descriptionRes, int iconRes) {
        super(titleRes, descriptionRes, iconRes);
    }

    public int getTitleRes() {
        return getTitle();
    }
}
