/*
 * Shows drawable resource ids as icon tiles and reports the tapped id to a callback. When
 * selectable is set, one tile at a time is shown selected. The click handler stores
 * selectedPosition and binding reads it back, so the tapped tile is marked directly and the
 * previously selected one is rebound to clear it. All rows share one layout, so every holder is an
 * IconPickerHolder.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.utils.ResultCallback;

public class IconPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Integer> icons;
    private ResultCallback<Integer> listener;
    /**
     * Starts at 0, so when selectable is set the first icon appears selected before any tap.
     */
    private int selectedPosition = 0;
    private boolean selectable = false;

    /**
     * A null context leaves every field at its default, which gives an empty list.
     */
    public IconPickerAdapter(Context context, List<Integer> icons, ResultCallback<Integer> listener, boolean selectable) {
        if (context != null) {
            this.context = context;
            this.icons = icons;
            this.listener = listener;
            this.selectable = selectable;
        }
    }

    @Override
    public int getItemCount() {
        if (context != null && icons != null) {
            return icons.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, and onCreateViewHolder inflates it as a layout id.
        return R.layout.adapter_adapt_icon;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final IconPickerHolder iconPickerHolder = (IconPickerHolder) holder;

        // Each element is used as a drawable resource id for setImageResource.
        final Integer icon = icons.get(position);
        if (selectable) {
            // Without selectable a click never marks a view, so there is no state to reset.
            iconPickerHolder.root.setSelected(selectedPosition == position);
        }
        iconPickerHolder.icon.setImageResource(icon);
        iconPickerHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPosition is updated even when selectable is false; binding then never
                // reads it, so nothing is drawn from it.
                int oldPosition = selectedPosition;
                selectedPosition = position;
                // This view is marked directly and only the oldPosition position is rebound; rebinding
                // reads selectedPosition, so both agree afterwards.
                iconPickerHolder.root.setSelected(selectable);
                IconPickerAdapter.this.notifyItemChanged(oldPosition);
                if (listener != null) {
                    // The listener receives the drawable id, not the position.
                    listener.accept(icon);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconPickerHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    /**
     * Caches the ImageView (id imageView) and the root, which takes the click and the selected
     * state.
     */
    class IconPickerHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View root;

        public IconPickerHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.imageView);
            this.root = itemView;
        }
    }

}
