/*
 * Shows the MaskShape choices as labelled tiles, draws the selected one in colour and greys the
 * rest, and badges premium shapes until premium is unlocked. selectedShape decides which tile is
 * drawn in colour. selectedPosition remembers that tile's row so it can be rebound when the choice
 * changes, and select() and the click handler both update the pair. Tapping a locked premium shape
 * calls premiumCallback instead of selecting it, and setPremiumUnlocked rebinds all rows so the
 * badges follow the new state.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.MaskShape;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.ResultCallback;

public class ShapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MaskShape> shapes;
    private ResultCallback<Object> listener;
    /**
     * Defaults to SQUARE with selectedPosition 1. The two point to the same tile only if SQUARE
     * sits at index 1 of shapes, until select or a tap sets them.
     */
    private MaskShape selectedShape = MaskShape.SQUARE;
    private int selectedPosition = 1;
    /**
     * Resolved once in the constructor from colorGray and applied as a color filter to unselected
     * tiles.
     */
    private int grayColor;
    private CompletionListener premiumCallback;
    private boolean premiumUnlocked;

    public ShapeAdapter(Context context, boolean premiumUnlocked, List<MaskShape> shapes, ResultCallback<Object> listener, CompletionListener premiumCallback) {
        if (context != null) {
            this.context = context;
            this.shapes = shapes;
            this.listener = listener;
            this.grayColor = ContextCompat.getColor(context, R.color.colorGray);
            this.premiumCallback = premiumCallback;
            this.premiumUnlocked = premiumUnlocked;
        }
    }

    /**
     * The row at the old selectedPosition is rebound first so it turns grey. The first row holding
     * selected then becomes the new position and is rebound in colour. If selected is not in the
     * list, selectedShape still changes but selectedPosition keeps its old value.
     */
    public void select(MaskShape selected) {
        selectedShape = selected;
        notifyItemChanged(selectedPosition);
        for (int i = 0; i < shapes.size(); i++) {
            if (shapes.get(i) == selected) {
                selectedPosition = i;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Rebinds every row because the badge visibility is decided at bind time from premiumUnlocked.
     */
    public void setPremiumUnlocked(boolean premiumUnlocked) {
        this.premiumUnlocked = premiumUnlocked;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        if (context != null && shapes != null) {
            return shapes.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.adapter_adapt_shape;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ShapeHolder shapeHolder = (ShapeHolder) holder;

        final MaskShape shape = shapes.get(position);
        shapeHolder.label.setText(shape.getTitle());
        shapeHolder.image.setImageResource(shape.getIcon());
        // The selected shape is drawn with no filter; every other shape is tinted with grayColor.
        if (selectedShape == shape) {
            shapeHolder.image.setColorFilter(null);
        } else {
            shapeHolder.image.setColorFilter(grayColor);
        }
        // The badge shows only for premium shapes while premium is locked.
        if (!premiumUnlocked && shape.isPremium()) {
            shapeHolder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            shapeHolder.premiumBadge.setVisibility(View.GONE);
        }

        shapeHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null premiumCallback, a locked premium shape falls through to the else
                // branch and is selected like any other.
                if (!premiumUnlocked && shape.isPremium() && premiumCallback != null) {
                    premiumCallback.onComplete();
                } else {
                    // The old row is rebound to grey it out, while this tile has its filter
                    // cleared directly instead of being rebound. selectedPosition changes only
                    // after the notify, so the notify targets the previous tile.
                    selectedShape = shape;
                    notifyItemChanged(selectedPosition);
                    shapeHolder.image.setColorFilter(null);
                    selectedPosition = position;
                    if (listener != null) {
                        // The listener receives the MaskShape that was just selected.
                        listener.accept(shape);
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShapeHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    /**
     * Caches the shape image, the premium badge (id imageViewPremium), the label and the clickable
     * root.
     */
    class ShapeHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView premiumBadge;
        public TextView label;
        public View root;

        public ShapeHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.imageView);
            this.premiumBadge = itemView.findViewById(R.id.imageViewPremium);
            this.label = itemView.findViewById(R.id.textView);
            this.root = itemView;
        }
    }

}
