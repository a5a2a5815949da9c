/*
 * Feeds a RecyclerView with one row per string, loading each string as an image URI into the row's
 * ImageView through the shared loader set up in App. A tap on a row is reported back as that same
 * string. Rows are inflated from adapter_applist and wrapped in IconViewHolder.
 */
package pl.torrotec.adapticons.iconpack;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> items;
    private ItemClickListener<String> itemClickListener;

    public IconAdapter(Context context, ArrayList<String> items, ItemClickListener<String> itemClickListener) {
        // With a null context no field is set, so getItemCount stays zero and no row is ever
        // bound.
        if (context != null) {
            this.context = context;
            this.items = items;
            this.itemClickListener = itemClickListener;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_applist, parent, false);
        return new IconViewHolder(view);
    }
    /**
     * Taken from the singleton, which App has already initialised.
     */
    ImageLoader imageLoader=ImageLoader.getInstance();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        IconViewHolder iconViewHolder = (IconViewHolder) holder;
        // The string at this position is used as the image URI, and the image is loaded
        // asynchronously into the row.
        imageLoader.displayImage(items.get(position),iconViewHolder.imageView);
        // Each bind replaces the listener left from the row's previous position and reports the
        // position captured at this bind.
        iconViewHolder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, taps are ignored.
                if (itemClickListener != null)
                    itemClickListener.onItemClicked(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero when context or items is null, so onBindViewHolder never reads a null list.
        return (context == null || items == null ? 0 : items.size());
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View content;

        public IconViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            // The whole row is the click target, not just the image.
            content = v;
        }
    }
}
