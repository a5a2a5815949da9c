/*
 * Lists every mask shape the editor offers. Each constant carries a title string resource, a
 * preview drawable, the drawable used as the mask, and a premium flag. The first ten constants are
 * free and the last fourteen are premium. The setters change fields on enum constants, which are
 * single shared instances, so a change is seen by every user of that constant in the process.
 */
package pl.torrotec.adapticons.model;

import pl.torrotec.adapticons.R;

public enum MaskShape {
    /**
     * NONE uses the same drawable for both preview and mask.
     */
    NONE(R.string.shape_none, R.drawable.img_mask_none, R.drawable.img_mask_none, false),
    SQUARE(R.string.shape_square, R.drawable.img_mask_square, R.drawable.mask_square, false),
    SQUARE_ROUNDED(R.string.shape_square_round, R.drawable.img_mask_square_round, R.drawable.mask_square_round, false),
    CIRCLE(R.string.shape_circle, R.drawable.img_mask_circle, R.drawable.mask_circle, false),
    SQUIRCLE(R.string.shape_squircle, R.drawable.img_mask_squircle, R.drawable.mask_squircle, false),
    CLOUD(R.string.shape_cloud, R.drawable.img_mask_flower2, R.drawable.mask_flower2, false),
    HEXAGON(R.string.shape_hexagon, R.drawable.img_mask_hex, R.drawable.mask_hex, false),
    PUZZLE(R.string.shape_puzzle, R.drawable.img_mask_puzzle, R.drawable.mask_puzzle, false),
    RECTANGLE(R.string.shape_rectangle, R.drawable.img_mask_long, R.drawable.mask_long, false),
    RECTANGLEROUND(R.string.shape_rectangleround, R.drawable.img_mask_rect_round, R.drawable.mask_rect_round, false),
    /**
     * Every constant from here to the end of the list is premium.
     */
    SAMSUNGSQUIRCLE(R.string.shape_samsung, R.drawable.img_mask_samsung, R.drawable.mask_samsung, true),
    PIXELSQUIRCLE(R.string.shape_pixel, R.drawable.img_mask_squircle_pixel, R.drawable.mask_squircle_pixel, true),
    TRIANGLE(R.string.shape_triangle, R.drawable.img_mask_triangle, R.drawable.mask_triangle, true),
    TEARDROP(R.string.shape_teardrop, R.drawable.img_mask_teardrop, R.drawable.mask_teardrop, true),
    H10(R.string.shape_decagon, R.drawable.img_mask_h10, R.drawable.mask_h10, true),
    PENTAGONROUND(R.string.shape_pentagon_round, R.drawable.img_mask_hsix, R.drawable.mask_hsix, true),
    PENTAGON(R.string.shape_pentagon, R.drawable.img_mask_pentagon, R.drawable.mask_pentagon, true),
    BOX(R.string.shape_box, R.drawable.img_mask_box, R.drawable.mask_box, true),
    FLOWER(R.string.shape_flower, R.drawable.img_mask_flower, R.drawable.mask_flower, true),
    DOG(R.string.shape_dog, R.drawable.img_mask_dog, R.drawable.mask_dog, true),
    SKP(R.string.shape_roundy, R.drawable.img_mask_skp, R.drawable.mask_skp, true),
    HEART(R.string.shape_heart, R.drawable.img_mask_heart, R.drawable.mask_heart, true),
    SPLASH(R.string.shape_splash, R.drawable.img_mask_splash, R.drawable.mask_splash, true),
    YT(R.string.shape_yt, R.drawable.img_mask_yt, R.drawable.mask_yt, true);

    /**
     * The mask drawable is applied to the icon, while the separate icon field is the preview shown
     * in the shape picker.
     */
    private int maskResource;
    private int title;
    private int icon;
    private int id;
    private boolean premium;

    MaskShape(int title, int icon, int maskResource, boolean premium) {
        id = id;
        this.title = title;
        this.icon = icon;
        this.maskResource = maskResource;
        this.premium = premium;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getMaskResource() {
        return maskResource;
    }

    public int getTitle() {
        return title;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Changes this constant for the whole process, not for a single icon.
     */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaskResource(int maskResource) {
        this.maskResource = maskResource;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setTitle(int title) {
        this.title = title;
    }

}
