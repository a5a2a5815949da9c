/*
 * Holds every editable setting of one generated icon, plus the source app and optional bitmaps,
 * and serializes itself to JSON with Gson. Many JSON keys from SerializedName differ from the
 * field names, so saved data uses those keys. The bitmaps are transient: toJson first copies them
 * into PNG byte arrays that Gson does write. After the object is read back, restoreBitmaps must be
 * called to turn those bytes into bitmaps before getIcon or getBackgroundImage return anything.
 * getIconUri picks the image source: a custom URI when one is set, otherwise a URI built from the
 * app's package.
 */
package pl.torrotec.adapticons.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;

import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;

public class IconConfig {
    /**
     * Transient, so Gson skips it; it travels in iconBytes instead.
     */
    private transient Bitmap icon;
    @SerializedName("customName") private String customIconUri;
    @SerializedName("source") private AppEntry app;
    /**
     * A freshly deserialized object keeps these defaults for any key that is absent from the JSON.
     */
    private MaskShape shape = MaskShape.SQUARE;
    private FillType fillType = FillType.COLOR;
    @SerializedName("color") private int backgroundColor = Color.WHITE;
    /**
     * The JSON keys from here on are the SerializedName values, not the field names; renaming a
     * key breaks reading icons saved earlier.
     */
    @SerializedName("tint") private int longShadowOpacity;
    @SerializedName("cornerRadius") private int iconPackIndex;
    @SerializedName("shadowSize") private int backgroundOffsetY;
    @SerializedName("strokeWidth") private int backgroundOffsetX;
    @SerializedName("margin") private int iconOffsetX;
    @SerializedName("padding") private int iconOffsetY;
    @SerializedName("saturation") private int iconSize;
    @SerializedName("scale") private int shapeSize;
    @SerializedName("opacity") private int backgroundScale;
    @SerializedName("hue") private int shapeRotation = 0;
    @SerializedName("enabled") private boolean moveIcon = true;
    @SerializedName("hasImage") private boolean moveBackground = false;
    @SerializedName("premium") private boolean blackWhite = false;

    private transient Bitmap backgroundImage = null;
    /**
     * These arrays are filled only by toJson and emptied by restoreBitmaps; they are the
     * serialized form of the transient bitmaps.
     */
    @SerializedName("imageBytes") private byte[] backgroundImageBytes = null;
    @SerializedName("overlayBytes") private byte[] iconBytes = null;

    @SerializedName("mirrored") private boolean longShadow = false;

    /**
     * Defaults for a new icon: long shadow opacity 27, background scale 100, shape size 100, icon
     * size 65. Other numeric fields start at 0.
     */
    public IconConfig(AppEntry app) {
        longShadowOpacity = 27;
        backgroundScale = 100;
        shapeSize = 100;
        iconSize = 65;
        this.app = app;
    }

    public String toJson(com.google.gson.Gson gson) {
        // transient bitmaps are stored as PNG bytes so they survive serialization
        if (backgroundImage != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            backgroundImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
            backgroundImageBytes = stream.toByteArray();
        }
        if (icon != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            iconBytes = stream.toByteArray();
        }
        // The byte arrays are filled before this call, so they are part of the JSON tree.
        return gson.toJsonTree(this).toString();
    }

    public void setIconOffsetY(int iconOffsetY) {
        this.iconOffsetY = iconOffsetY;
    }

    public void setIcon(Bitmap bitmap) {
        icon = bitmap;
    }

    /**
     * Switching to COLOR drops the image and clears moveBackground. Switching to IMAGE keeps
     * whatever image is already set.
     */
    public void setFillType(FillType fillType) {
        this.fillType = fillType;
        if (fillType == FillType.COLOR) {
            backgroundImage = null;
            moveBackground = false;
        }
    }

    public void setShape(MaskShape shape) {
        this.shape = shape;
    }

    public void setMoveIcon(boolean moveIcon) {
        this.moveIcon = moveIcon;
    }

    public boolean isMoveIcon() {
        return moveIcon;
    }

    public void setIconOffsetX(int iconOffsetX) {
        this.iconOffsetX = iconOffsetX;
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundImage = bitmap;
    }

    public void setMoveBackground(boolean moveBackground) {
        this.moveBackground = moveBackground;
    }

    public boolean isMoveBackground() {
        return moveBackground;
    }

    public int getIconOffsetY() {
        return iconOffsetY;
    }

    public void setBackgroundScale(int backgroundScale) {
        this.backgroundScale = backgroundScale;
    }

    public void setBlackWhite(boolean blackWhite) {
        this.blackWhite = blackWhite;
    }

    public int getIconOffsetX() {
        return iconOffsetX;
    }

    public void setIconPackIndex(int iconPackIndex) {
        this.iconPackIndex = iconPackIndex;
    }

    public void setLongShadow(boolean longShadow) {
        this.longShadow = longShadow;
    }

    public int getBackgroundScale() {
        return backgroundScale;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getIconPackIndex() {
        return iconPackIndex;
    }

    public void setShapeSize(int shapeSize) {
        this.shapeSize = shapeSize;
    }

    public AppEntry getApp() {
        return app;
    }

    public void setShapeRotation(int shapeRotation) {
        this.shapeRotation = shapeRotation;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setBackgroundOffsetX(int backgroundOffsetX) {
        this.backgroundOffsetX = backgroundOffsetX;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setBackgroundOffsetY(int backgroundOffsetY) {
        this.backgroundOffsetY = backgroundOffsetY;
    }

    /**
     * Without a custom icon URI, it is built from the app's package. Adaptive apps use the
     * adaptive icon URI, others the package icon URI. A null app throws.
     */
    public String getIconUri() {
        if (TextUtils.isEmpty(customIconUri)) {
            if (app.isAdaptive())
                return AdaptiveIconImageDownloader.adaptiveIconUri(app.getPackageName());
            else
                return AdaptiveIconImageDownloader.packageIconUri(app.getPackageName());
        } else
            return customIconUri;
    }

    public void setLongShadowOpacity(int longShadowOpacity) {
        this.longShadowOpacity = longShadowOpacity;
    }

    public int getShapeSize() {
        // Clamps to at least 1: a stored 0 or -5 reads as 1, so callers never receive zero or a
        // negative size.
        return shapeSize <= 0 ? 1 : shapeSize;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public MaskShape getShape() {
        return shape;
    }

    public boolean isBlackWhite() {
        return blackWhite;
    }

    public int getShapeRotation() {
        return shapeRotation;
    }

    public int getBackgroundOffsetX() {
        return backgroundOffsetX;
    }

    public int getBackgroundOffsetY() {

        return backgroundOffsetY;
    }

    public boolean hasLongShadow() {
        return longShadow;
    }

    public int getLongShadowOpacity() {
        return longShadowOpacity;
    }

    public FillType getFillType() {
        return fillType;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Bitmap getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Call after deserializing. Each array is set to null once decoded, so a second call changes
     * nothing. BitmapFactory returns null for bytes it cannot decode, which leaves that bitmap
     * null.
     */
    public void restoreBitmaps() {
        if (backgroundImageBytes != null) {
            backgroundImage = BitmapFactory.decodeByteArray(backgroundImageBytes, 0, backgroundImageBytes.length);
            backgroundImageBytes = null;
        }
        if (iconBytes != null) {
            icon = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            iconBytes = null;
        }
    }

    /**
     * Gson writes enum constants by name by default, so renaming IMAGE or COLOR breaks saved JSON.
     */
    public static enum FillType {
        IMAGE(0), COLOR(1);

        private int type;

        FillType(int type) {
            this.type = type;
        }
    }


}
