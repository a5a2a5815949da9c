package pl.torrotec.adapticons.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;

/**
 * Full editing state for one icon. Bitmaps are transient, so toJson and restoreBitmaps move them
 * to and from PNG byte arrays.
 */
public class IconConfig {
    private transient Bitmap overlayBitmap;
    private String customName;
    private AppEntry source;
    private MaskShape shape = MaskShape.SQUARE;
    private FillType fillType = FillType.COLOR;
    private int color = Color.WHITE;
    private int tint, cornerRadius, shadowSize, strokeWidth, margin, padding, saturation;
    private int scale, opacity;
    private int hue = 0;
    private boolean enabled = true;
    private boolean hasImage = false;
    private boolean premium = false;

    private transient Bitmap imageBitmap = null;
    private byte[] imageBytes = null;
    private byte[] overlayBytes = null;

    private boolean mirrored = false;

    /**
     * Defaults for a new icon: tint 27, opacity 100, scale 100, saturation 65. Other numeric
     * fields start at 0.
     */
    public IconConfig(AppEntry source) {
        tint = 27;
        opacity = 100;
        scale = 100;
        saturation = 65;
        this.source = source;
    }

    /**
     * Side effect: the byte fields are overwritten each time a bitmap is present. A null bitmap
     * leaves earlier bytes in place.
     */
    public String toJson(com.google.gson.Gson gson) {
        // transient bitmaps are stored as PNG bytes so they survive serialization
        if (imageBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the result.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] pixels = stream.toByteArray();
            imageBytes = pixels;
        }
        if (overlayBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            overlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] pixels = stream.toByteArray();
            overlayBytes = pixels;
        }
        return gson.toJsonTree(this).toString();
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    /**
     * Switching to COLOR drops the image and clears hasImage. Switching to IMAGE keeps whatever
     * image is already set.
     */
    public void setFillType(FillType fillType) {
        this.fillType = fillType;
        if (fillType == FillType.COLOR) {
            imageBitmap = null;
            hasImage = false;
        }
    }

    public void setShape(MaskShape shape) {
        this.shape = shape;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageBitmap = bitmap;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public int getPadding() {
        return padding;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setPremium(boolean b) {
        premium = b;
    }

    public int getMargin() {
        return margin;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public AppEntry getSource() {
        return source;
    }

    public void setHue(int color) {
        this.hue = color;
    }

    public int getSaturation() {
        return saturation;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    /**
     * Without a custom name, the name is built from the source package. Premium sources use the
     * adaptive icon URI, others the package icon URI. A null source throws.
     */
    public String getName() {
        if (TextUtils.isEmpty(customName)) {
            if (source.isPremium())
                return AdaptiveIconImageDownloader.adaptiveIconUri(source.getPackageName());
            else
                return AdaptiveIconImageDownloader.packageIconUri(source.getPackageName());
        } else
            return customName;
    }

    public void setTint(int tint) {
        this.tint = tint;
    }

    /**
     * Never returns below 1. A stored 0 or a negative value reads as 1.
     */
    public int getScale() {
        return scale <= 0 ? 1 : scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public MaskShape getShape() {
        return shape;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getHue() {
        return hue;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getShadowSize() {

        return shadowSize;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public int getTint() {
        return tint;
    }

    public FillType getFillType() {
        return fillType;
    }

    public int getColor() {
        return color;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * The byte fields are cleared after decoding, so a second call does nothing. A failed decode
     * leaves the bitmap null.
     */
    public void restoreBitmaps() {
        if (imageBytes != null) {
            imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            imageBytes = null;
        }
        if (overlayBytes != null) {
            overlayBitmap = BitmapFactory.decodeByteArray(overlayBytes, 0, overlayBytes.length);
            overlayBytes = null;
        }
    }

    /**
     * Each fill type carries an int code, IMAGE 0 and COLOR 1.
     */
    public static enum FillType {
        IMAGE(0), COLOR(1);

        private int type;

        FillType(int type) {
            this.type = type;
        }
    }


}
