/*
 * Shows a header row followed by one row per app, for picking an app to create a shortcut for.
 * Position 0 is always the header, and position n shows apps[n - 1]. Each position's view type is
 * a layout resource ID, and onCreateViewHolder inflates that ID directly, so the two methods must
 * agree on the same two IDs. Header clicks go to headerListener, row clicks pass the bound
 * AppEntry to itemListener, and row icons load through a shared ImageLoader from a package icon
 * URI.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.ResultCallback;

public class ShortcutAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<AppEntry> apps;
    private ResultCallback<AppEntry> itemListener;
    private CompletionListener headerListener;
    private boolean hidePremium = false;

    /**
     * With a null context every field keeps its default, so getItemCount returns 0 and no holder
     * is ever created or bound.
     */
    public ShortcutAppListAdapter(Context context, boolean hidePremium, ArrayList<AppEntry> apps, ResultCallback<AppEntry> listener, CompletionListener headerListener) {
        if (context != null) {
            this.context = context;
            this.apps = apps;
            this.itemListener = listener;
            this.headerListener = headerListener;
            this.hidePremium = hidePremium;
        }
    }

    public void setHidePremium(boolean hidePremium) {
        this.hidePremium = hidePremium;
        // Only the header reads hidePremium, so only position 0 is rebound.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        if (context != null && apps != null) {
            // One extra slot holds the header: an empty list gives 1, and a list of 3 apps gives
            // 4.
            return apps.size() + 1;
        } else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            // Layout IDs double as view types, so any new row kind needs its own distinct layout.
            return R.layout.adapter_createshortcutapplist_header;
        }
        return R.layout.adapter_applist;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == R.layout.adapter_createshortcutapplist_header) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.premiumLayout.setVisibility(!hidePremium ? View.VISIBLE : View.GONE);
            // The listener reads headerListener at click time, so a null listener turns the click
            // into a no-op.
            headerHolder.premiumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerListener != null)
                        headerListener.onComplete();
                }
            });
        } else {
            AppHolder appHolder = (AppHolder) holder;
            // Skips the header slot: position 1 binds apps index 0, and position 3 binds index 2.
            final AppEntry entry = apps.get(position - 1);
            appHolder.title.setText(entry.getLabel());

            // The row layout contains a checkbox that this list never shows.
            appHolder.checkBox.setVisibility(View.GONE);

            imageLoader.displayImage(AdaptiveIconImageDownloader.packageIconUri(entry.getPackageName()), appHolder.icon);

            // The click reports the entry captured at bind time, and rebinding the holder to
            // another position replaces the listener. Unlike headerListener, itemListener is not
            // null-checked, so it must be set before a row is clicked.
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.accept(entry);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        RecyclerView.ViewHolder mainHolder;
        if (viewType == R.layout.adapter_createshortcutapplist_header) {
            // attachToRoot is false because RecyclerView adds the view itself; parent only
            // supplies layout params.
            root = LayoutInflater.from(context).inflate(viewType, parent, false);
            mainHolder = new HeaderHolder(root);
        } else {
            root = LayoutInflater
                    .from(context)
                    .inflate(viewType,
                            parent,
                            false);
            mainHolder = new AppHolder(root);
        }
        return mainHolder;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public View root;
        public View premiumLayout;

        public HeaderHolder(View root) {
            super(root);
            premiumLayout = root.findViewById(R.id.linearLayoutPremium);
            this.root = root;
        }
    }

    /**
     * getInstance returns the library's process-wide singleton, which must be configured before
     * displayImage runs.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    class AppHolder extends RecyclerView.ViewHolder {
        public TextView title;
        /**
         * Holds the same view as the inherited itemView field, which this field hides inside the
         * class.
         */
        public View itemView;
        public CheckBox checkBox;
        public ImageView icon;

        public AppHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.imageView);
            this.itemView = itemView;
        }
    }

}
