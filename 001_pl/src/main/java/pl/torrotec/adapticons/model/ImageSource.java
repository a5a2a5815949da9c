package pl.torrotec.adapticons.model;

import android.text.TextUtils;

/**
 * A background grid entry: an image given by resource id, or a section header given by its
 * title. hasTitle says which one is set.
 */
public class ImageSource {
    private int resourceId;
    private String title;

    public ImageSource(int resourceId) {
        this.resourceId = resourceId;
    }

    public ImageSource(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }
}
