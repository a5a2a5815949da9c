package pl.torrotec.adapticons.model;

import android.text.TextUtils;

/**
 * An image is given either by resource id or by url. hasUrl says which one is set.
 */
public class ImageSource {
    private int resourceId;
    private String url;

    public ImageSource(int resourceId) {
        this.resourceId = resourceId;
    }

    public ImageSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }
}
