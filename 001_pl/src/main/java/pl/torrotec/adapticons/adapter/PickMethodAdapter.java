/*
 * Shows a list of PickMethod rows under one header row that holds a tip. Rows are created by view
 * type and bound by holder class. The header only shows or hides its tip according to iconCount,
 * while each item row takes its icon, title, description and optional warning from the item's
 * resource ids. Tapping a row passes the item back to the listener as T, so callers receive their
 * own row type without casting.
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
import pl.torrotec.adapticons.model.PickMethod;
import pl.torrotec.adapticons.utils.ResultCallback;

/**
 * List of pick methods with a single header at position 0; method i sits at position i + 1. T is
 * the row type handed back to the listener (the editor passes its SaveOption rows).
 */
public class PickMethodAdapter<T extends PickMethod> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<T> items;
    private Context context;
    private ResultCallback<T> listener;
    /**
     * The number of icons being saved: below 2 the header tip shows; otherwise it is hidden.
     */
    private int iconCount;

    /**
     * With a null context nothing is stored, so items stays null and getItemCount returns 0.
     */
    public PickMethodAdapter(Context context, List<T> items, ResultCallback<T> listener, int iconCount)
    {
        if(context != null)
        {
            this.context = context;
            this.items = items;
            this.listener = listener;
            this.iconCount = iconCount;
        }
    }

    @Override
    public int getItemCount()
    {
        if(context != null && items != null)
        {
            // For example, 4 methods give 5 rows.
            return items.size() + 1; // + header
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
            return R.layout.adapter_pickmethod_header;
        }
        else
        {
            return R.layout.adapter_pickmethod;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int adapterPosition)
    {
        // Dispatching by holder class agrees with getItemViewType, since onCreateViewHolder builds
        // the header holder only for the header layout.
        if(holder instanceof PickMethodHeaderViewHolder)
        {
            ((PickMethodHeaderViewHolder) holder).tipView.setVisibility(iconCount < 2 ? View.VISIBLE : View.GONE);
        }
        else if(holder instanceof PickMethodItemViewHolder)
        {
            // Removes the header offset before reading items.
            int position = adapterPosition - 1;
            final PickMethodItemViewHolder item = (PickMethodItemViewHolder)holder;
            final T pickMethod = items.get(position);

            item.icon.setImageResource(pickMethod.getIcon());
            item.title.setText(pickMethod.getTitle());
            item.description.setText(pickMethod.getDescription());

            // A warning of 0 means none, and any other value is used as a string resource id.
            // Visibility is set on every bind so a recycled row drops an old warning, while the
            // text is replaced only when the warning is shown.
            item.warning.setVisibility(pickMethod.getWarning() != 0 ? View.VISIBLE : View.GONE);
            if(pickMethod.getWarning() != 0)
                item.warning.setText(pickMethod.getWarning());

            item.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Taps are ignored when no listener was given.
                    if(listener != null)
                        listener.accept(pickMethod);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every non-header view type falls through to the item holder, so the item layout must
        // provide the four ids that holder looks up.
        if(viewType == R.layout.adapter_pickmethod_header)
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new PickMethodHeaderViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new PickMethodItemViewHolder(v);
        }
    }

    /**
     * Static, so the holders keep no reference to the adapter.
     */
    static class PickMethodItemViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView icon;
        public TextView title;
        public TextView description;
        public TextView warning;
        public View itemView;

        public PickMethodItemViewHolder(View itemView)
        {
            super(itemView);

            this.icon = itemView.findViewById(R.id.imageView);
            this.title = itemView.findViewById(R.id.textViewTitle);
            this.description = itemView.findViewById(R.id.textViewDescription);
            this.warning = itemView.findViewById(R.id.textViewWarning);
            this.itemView = itemView;
        }
    }

    static class PickMethodHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public View tipView;
        public View itemView;

        public PickMethodHeaderViewHolder(View itemView)
        {
            super(itemView);
            tipView = itemView.findViewById(R.id.textViewTip);
            this.itemView = itemView;
        }
    }
}
