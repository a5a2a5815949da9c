/*
 * Shows the app list as a launcher screen. Position 0 is a rotator row holding a nested horizontal
 * list fed by ShowcaseAdapter plus a premium banner, position 1 is a header with multiselect
 * controls, and apps start at position 2. A tap opens the app through itemClickListener. A long
 * press switches selection mode on or off; for a non-premium user with a premium listener, it
 * calls that listener instead. In selection mode, taps toggle apps in selectedItems and rebind the
 * header so its count and select-all label follow. selectionListener hears each mode change made
 * by a long press or by cancel.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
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
import pl.torrotec.adapticons.utils.SpeedyLinearLayoutManager;

public class LauncherAppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<AppEntry> apps;
    /**
     * Order follows taps or, after select-all, the order of apps. It is cleared whenever a long
     * press enters or leaves selection mode.
     */
    private ArrayList<AppEntry> selectedItems = new ArrayList<>();
    private ResultCallback<AppEntry> itemClickListener;
    private ResultCallback<Boolean> selectionListener;
    private CompletionListener premiumListener;
    private ShowcaseAdapter rotatorAdapter;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    /**
     * Controls checkbox visibility on app rows and the multiselect bar in the header. It is
     * changed only by a long press, by cancel and by clearSelection.
     */
    private boolean selectionMode = false;
    private boolean isPremium = false;

    /**
     * Time of the last long press that changed selection mode. Because that handler returns false,
     * the release still fires onClick, and the 500 ms window in onClick drops that click.
     */
    private long lastClickTime = 0;

    public LauncherAppListAdapter(Context context, boolean premium, ArrayList<AppEntry> apps,
                           ResultCallback<AppEntry> itemClickListener,
                           @Nullable ResultCallback<Boolean> selectionChangedListener,
                           @Nullable CompletionListener premiumListener)
    {
        // With a null context nothing is stored, getItemCount returns 0 and no row is bound.
        if(context != null)
        {
            this.context = context;
            this.apps = apps;
            this.itemClickListener = itemClickListener;
            this.selectionListener = selectionChangedListener;
            this.premiumListener = premiumListener;
            this.isPremium = premium;

            rotatorAdapter = new ShowcaseAdapter(context);
        }
    }

    public void clearSelection()
    {
        // Unlike the cancel button, this does not notify selectionListener.
        selectedItems.clear();
        selectionMode = false;
        // Rebinds from the header onward so the count and every checkbox reflect the empty
        // selection; the rotator row is left as it is.
        notifyItemRangeChanged(1, getItemCount());
    }

    public void setPremium(boolean isPremium){
        this.isPremium = isPremium;
        // Only the rotator row holds premium-dependent UI, the banner, so only position 0 is
        // rebound.
        notifyItemChanged(0);
    }

    public ArrayList<AppEntry> getSelectedItems()
    {
        return selectedItems;
    }

    @Override
    public int getItemCount()
    {
        if(context != null && apps != null)
        {
            // For example, 10 apps give 12 rows: the rotator at 0, the header at 1 and the apps at
            // 2 to 11.
            return apps.size() + 2; // plus rotator and header
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        if(position == 0)
        {
            return R.layout.adapter_applist_rotator;
        }
        else if(position == 1)
        {
            return R.layout.adapter_applist_header;
        }
        else
        {
            return R.layout.adapter_applist;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int adapterPosition)
    {
        if(getItemViewType(adapterPosition) == R.layout.adapter_applist_rotator)
        {
            final RotatorViewHolder rotator = (RotatorViewHolder)holder;

            // A recycled rotator holder already has its adapter, so the divider and layout manager
            // are added once per holder rather than piling up on each bind.
            if(rotator.recyclerView.getAdapter() == null){
                DividerItemDecoration itemDecorator = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
                itemDecorator.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider_clean_16dp));
                rotator.recyclerView.addItemDecoration(itemDecorator);

                // setup RV
                rotator.recyclerView.setHasFixedSize(true);
                rotator.recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(context, SpeedyLinearLayoutManager.HORIZONTAL, false));
                rotator.recyclerView.setAdapter(rotatorAdapter);
            }

            // Posted so the scroll is requested after the nested list has been laid out. It
            // targets the position equal to the showcase's item count and is requested again on
            // every bind of this row.
            rotator.recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    rotator.recyclerView.smoothScrollToPosition(rotatorAdapter.getItemCount());
                }
            });

            // The banner shows only for non-premium users; setPremium rebinds this row to refresh
            // it.
            rotator.premiumLayout.setVisibility(isPremium ? View.GONE : View.VISIBLE);
            rotator.premiumLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if(premiumListener != null)
                        premiumListener.onComplete();
                }
            });
        }
        else if(getItemViewType(adapterPosition) == R.layout.adapter_applist_header)
        {
            AppListHeaderViewHolder headerHolder = (AppListHeaderViewHolder)holder;

            headerHolder.selectAll.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Select-all compares counts only. With 3 of 5 apps selected, the selection
                    // becomes all 5 in list order; with 5 of 5 it becomes empty.
                    if(selectedItems.size() != apps.size())
                    {
                        selectedItems.clear();
                        selectedItems.addAll(apps);
                    }
                    else
                    {
                        selectedItems.clear();
                    }

                    // Rebinding from the header refreshes the count text, the button label and
                    // every app checkbox.
                    notifyItemRangeChanged(1, getItemCount());
                }
            });

            headerHolder.cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cancel leaves selection mode, empties the selection and tells
                    // selectionListener false, which clearSelection does not do.
                    selectionMode = false;
                    selectedItems.clear();
                    if(selectionListener != null) selectionListener.accept(false);
                    notifyItemRangeChanged(1, getItemCount());
                }
            });

            // The bar is visible only in selection mode. The button label reads none when every
            // app is selected and all otherwise.
            headerHolder.linearMultiselect.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            headerHolder.count.setText(context.getString(R.string.multiselect_number, selectedItems.size()));
            headerHolder.selectAll.setText(selectedItems.size() != apps.size() ? R.string.multiselect_all : R.string.multiselect_none);

        }
        else
        {
            // Skips the rotator and header rows: adapter position 2 reads apps.get(0).
            int position = adapterPosition - 2;

            final AppListItemViewHolder item = (AppListItemViewHolder)holder;
            final AppEntry app = apps.get(position);

            item.title.setText(app.getLabel());
            // Both are set on every bind, since a recycled holder keeps the state of the row it
            // showed before.
            item.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            item.checkBox.setChecked(selectedItems.contains(app));

            imageLoader.displayImage(AdaptiveIconImageDownloader.packageIconUri(app.getPackageName()), item.icon);

            // handle click events
            item.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Drops any tap within 500 ms of the last mode-changing long press, including
                    // the click Android delivers on release after onLongClick returns false.
                    if(System.currentTimeMillis() - lastClickTime <= 500) return;

                    if(selectionMode)
                    {
                        if(selectedItems.contains(app))
                            selectedItems.remove(app);
                        else
                            selectedItems.add(app);

                        item.checkBox.setChecked(selectedItems.contains(app));
                        // The row's checkbox is set directly; only the header is rebound, to
                        // update the count and the select-all label.
                        notifyItemChanged(1);
                    }
                    else
                    {
                        itemClickListener.accept(app);
                    }
                }
            });

            item.itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Non-premium users get the premium prompt instead of selection mode. With no
                    // premium listener, selection mode is allowed anyway. The press is consumed, so
                    // the release does not also open the app.
                    if(!isPremium && premiumListener != null){
                        premiumListener.onComplete();
                        return true;
                    }

                    // A long press flips the mode in either state and always starts from an empty
                    // selection: entering selects only the pressed app, and leaving ends with
                    // nothing selected.
                    lastClickTime = System.currentTimeMillis();
                    selectedItems.clear();
                    selectionMode = !selectionMode;

                    if(selectionMode)
                    {
                        // select at least the long pressed item
                        selectedItems.add(app);
                    }

                    // Rebinds the header and app rows so the checkboxes appear or hide with the
                    // mode.
                    notifyItemRangeChanged(1, getItemCount());

                    if(selectionListener != null)
                        selectionListener.accept(selectionMode);

                    // Not consuming the press lets the click follow on release, and the timestamp
                    // guard in onClick then drops it.
                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == R.layout.adapter_applist_rotator)
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new RotatorViewHolder(v);
        }
        else if(viewType == R.layout.adapter_applist_header)
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new AppListHeaderViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new AppListItemViewHolder(v);
        }
    }

    class RotatorViewHolder extends RecyclerView.ViewHolder
    {
        public RecyclerView recyclerView;
        public View premiumLayout;
        public View root;

        public RotatorViewHolder(View root)
        {
            super(root);
            this.recyclerView = root.findViewById(R.id.recyclerViewHeader);
            this.premiumLayout = root.findViewById(R.id.linearLayoutPremium);
            this.root = root;
        }
    }

    /**
     * Header controls. Their click listeners are reattached on each bind so they read the current
     * state.
     */
    class AppListHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public View linearMultiselect;
        public View cancel;
        public TextView selectAll;
        public TextView count;
        public View itemView;

        public AppListHeaderViewHolder(View itemView)
        {
            super(itemView);

            linearMultiselect = itemView.findViewById(R.id.linearMultiselect);
            cancel = itemView.findViewById(R.id.textViewCancel);
            selectAll = itemView.findViewById(R.id.textViewSelectAll);;
            count = itemView.findViewById(R.id.textViewCount);

            this.itemView = itemView;
        }
    }

    class AppListItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView icon;
        public CheckBox checkBox;
        public View itemView;

        public AppListItemViewHolder(View itemView)
        {
            super(itemView);

            this.title = itemView.findViewById(R.id.textView);
            this.icon = itemView.findViewById(R.id.imageView);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            this.itemView = itemView;
        }
    }
}
