/*
 * Shows a list of colour choices mixed with section headers, and each ColorItem's layout resource
 * serves as its view type. onCreateViewHolder inflates that resource and builds a header or swatch
 * holder. onBindViewHolder either sets the header text or recolours the swatch and wires a tap
 * that hands the ColorItem to the listener. Which holder a position gets depends only on whether
 * its layout equals adapter_colorpicker_header.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.ColorItem;
import pl.torrotec.adapticons.utils.ResultCallback;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Null when the constructor got a null context; getItemCount then returns 0, so no position is
     * ever bound.
     */
    private ArrayList<ColorItem> colors;
    private ResultCallback<ColorItem> listener;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    public ColorPickerAdapter(Context context, ArrayList<ColorItem> colors, ResultCallback<ColorItem> listener)
    {
        if(context != null)
        {
            this.context = context;
            this.colors = colors;
            this.listener = listener;
        }
    }

    @Override
    public int getItemCount()
    {
        if(context != null && colors != null)
        {
            return colors.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returning the layout id lets onCreateViewHolder inflate viewType directly, with no
        // separate table of view types.
        return colors.get(position).getLayoutRes();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int adapterPosition)
    {
        final ColorItem colorItem = colors.get(adapterPosition);

        // Must use the same header test as onCreateViewHolder; otherwise the cast below would meet
        // the wrong holder class.
        if(colorItem.getLayoutRes() == R.layout.adapter_colorpicker_header)
        {
            ((ColorHeaderViewHolder)holder).textView.setText(colorItem.getHeaderText());
        }
        else
        {
            ColorViewHolder colorHolder = (ColorViewHolder)holder;

            // Recolors the swatch's background, which must be a GradientDrawable; any other
            // background is logged and left unchanged. It is mutated first, so the state that
            // the resource's other drawables share keeps its colour.
            try {
                ((GradientDrawable)colorHolder.colorView.getBackground().mutate()).setColor(colorItem.getColor());
            }catch (Exception e){
                e.printStackTrace();
            }

            colorHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Taps are ignored when no listener was given.
                    if(listener != null)
                        listener.accept(colorItem);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every non-header layout gets a ColorViewHolder, so each such layout needs a view with id
        // colorView to act as the swatch.
        if(viewType == R.layout.adapter_colorpicker_header)
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new ColorHeaderViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new ColorViewHolder(v);
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The view whose background is recoloured for each item; the row itself, itemView, takes
         * the tap.
         */
        public View colorView;
        public View itemView;

        public ColorViewHolder(View itemView)
        {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.colorView);
            this.itemView = itemView;
        }
    }

    /**
     * Holds only the header label; header rows get no click listener.
     */
    class ColorHeaderViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;
        public View itemView;

        public ColorHeaderViewHolder(View itemView)
        {
            super(itemView);

            this.textView = itemView.findViewById(R.id.textView);
            this.itemView = itemView;
        }
    }
}
