/*
 * Shows a mixed list of ImageSource items in a RecyclerView: items with a title appear as text
 * headers and the rest as clickable icons. getItemViewType returns a layout resource id as the
 * view type, onCreateViewHolder inflates that same id and picks the holder class from it, and
 * onBindViewHolder fills the holder and wires clicks to the listener. The fields are set only when
 * a non-null context is passed; otherwise they stay null and the list reports zero rows.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.ImageSource;
import pl.torrotec.adapticons.utils.ResultCallback;

public class AdaptIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ImageSource> items;
    private ResultCallback<ImageSource> listener;

    /**
     * If context is null no field is set, so getItemCount returns 0 and the RecyclerView never
     * asks for a row.
     */
    public AdaptIconAdapter(Context context, List<ImageSource> items, ResultCallback<ImageSource> listener) {
        if (context != null) {
            this.context = context;
            this.items = items;
            this.listener = listener;
        }
    }

    @Override
    public int getItemCount() {
        // A null items list or a missing context gives an empty list instead of an exception.
        if (context != null && items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ImageSource item = items.get(position);
        if (item.hasTitle()) {
            return R.layout.adapter_adapt_background_header;
        }
        return R.layout.adapter_adapt_icon;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageSource item = items.get(position);
        // Must branch on the same hasTitle test as getItemViewType, or the holder cast below fails.
        if (item.hasTitle()) {
            ((AdaptHeaderHolder) holder).title.setText(item.getTitle());
        } else {
            AdaptIconHolder adaptIconHolder = (AdaptIconHolder) holder;
            // Icon rows show the drawable resource id carried by the ImageSource; header rows use
            // only the title.
            adaptIconHolder.icon.setImageResource(item.getResourceId());
            // A new listener is set on each bind and replaces the one left from the item this
            // recycled view held before, so a click reports the item currently bound.
            adaptIconHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.accept(item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the header layout gets an icon holder, which matches the two
        // ids getItemViewType returns.
        if (viewType == R.layout.adapter_adapt_background_header) {
            return new AdaptHeaderHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        }
        return new AdaptIconHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    /**
     * Caches the icon ImageView (id imageView) and the row root, which takes the click.
     */
    class AdaptIconHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public View root;

        public AdaptIconHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.imageView);
            this.root = itemView;
        }
    }

    /**
     * Caches the header TextView (id textView); root is stored but the binding code does not use
     * it.
     */
    class AdaptHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View root;

        public AdaptHeaderHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.textView);
            this.root = itemView;
        }
    }

}
