/*
 * Shows installed apps as a checklist. Each row binds an AppEntry's label, an icon that
 * ImageLoader fetches from the package icon URI, and a checkbox that shows whether the entry is in
 * selectedItems. Tapping a row toggles that entry and passes it to the listener. setSelectedItems
 * and clearSelection replace the whole selection, rebind every row and pass null to the listener
 * to mark a bulk change. Membership tests rely on AppEntry equality through contains and remove.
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
import pl.torrotec.adapticons.utils.ResultCallback;

public class AppPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<AppEntry> apps;
    /**
     * Holds apps in the order they were tapped or supplied. getSelectedItems hands out this same
     * list, so callers see later taps in it.
     */
    private ArrayList<AppEntry> selectedItems = new ArrayList<>();
    private ResultCallback<AppEntry> listener;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    /**
     * With a null context no field is set, so getItemCount reports 0 and the list stays empty.
     */
    public AppPickerAdapter(Context context, ArrayList<AppEntry> apps, ResultCallback<AppEntry> listener)
    {
        if(context != null)
        {
            this.context = context;
            this.apps = apps;
            this.listener = listener;
        }
    }

    public ArrayList<AppEntry> getSelectedItems()
    {
        return selectedItems;
    }

    public void setSelectedItems(ArrayList<AppEntry> items){
        // Copies the given entries into a new list, so later changes to the caller's list leave
        // the selection alone; duplicates are copied as they are.
        selectedItems = new ArrayList<>(items.size());
        for(AppEntry item : items)
            selectedItems.add(item);
        notifyDataSetChanged();
        notifyItemRangeChanged(0, getItemCount());
        // Null tells the listener that the selection changed as a whole rather than for one app.
        listener.accept(null);
    }

    public void clearSelection(){
        selectedItems.clear();
        notifyDataSetChanged();
        notifyItemRangeChanged(0, getItemCount());
        listener.accept(null);
    }

    @Override
    public int getItemCount()
    {
        if(context != null && apps != null)
        {
            return apps.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int adapterPosition)
    {
        final AppPickerViewHolder item = (AppPickerViewHolder)holder;
        final AppEntry app = apps.get(adapterPosition);

        item.title.setText(app.getLabel());
        // Set on every bind because a recycled holder keeps the checked state of the row it showed
        // before.
        item.checkBox.setChecked(selectedItems.contains(app));
        item.checkBox.setVisibility(View.VISIBLE);

        imageLoader.displayImage(AdaptiveIconImageDownloader.packageIconUri(app.getPackageName()), item.thumbnail);

        item.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(selectedItems.contains(app))
                    selectedItems.remove(app);
                else
                    selectedItems.add(app);

                // Only this row's checkbox is updated; a single tap makes no notify call.
                item.checkBox.setChecked(selectedItems.contains(app));
                listener.accept(app);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated against the parent so it gets layout params, but not attached, because
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_applist, parent, false);
        return new AppPickerViewHolder(v);
    }

    class AppPickerViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView thumbnail;
        public CheckBox checkBox;
        public View itemView;

        public AppPickerViewHolder(View itemView)
        {
            super(itemView);

            this.title = itemView.findViewById(R.id.textView);
            this.thumbnail = itemView.findViewById(R.id.imageView);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            this.itemView = itemView;
        }
    }
}
