/*
 * Lists saved icons under a single header row: position 0 is a header whose button opens a web
 * page, and the IconRecord at index i sits at position i + 1. Each record row shows the record's
 * name and a thumbnail that ImageLoader reads from a PNG in the cache directory, named after the
 * record's createdAt value. Tapping a row hands the record to itemClickListener. The row's
 * overflow menu reports delete or share to GalleryActionListener by that same createdAt value.
 * With a null context nothing is stored and the list is empty.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.IconRecord;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.ResultCallback;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<IconRecord> records;
    private CompletionListener premiumListener;
    private ShowcaseAdapter rotatorAdapter;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;

    /**
     * Both listeners may be null, in which case taps and menu picks are ignored.
     */
    private ResultCallback<IconRecord> itemClickListener;
    private GalleryActionListener actionListener;
    private boolean premium = false;

    public GalleryAdapter(Context context, boolean premium, List<IconRecord> records,
                          ResultCallback<IconRecord> itemClickListener,
                          @Nullable CompletionListener premiumListener,
                          GalleryActionListener actionListener
    )
    {
        if(context != null)
        {
            this.context = context;
            this.records = records;
            this.premiumListener = premiumListener;
            this.premium = premium;

            rotatorAdapter = new ShowcaseAdapter(context);
            this.itemClickListener = itemClickListener;
            this.actionListener = actionListener;
        }
    }

    @Override
    public int getItemCount()
    {
        if(context != null && records != null)
        {
            // For example, 3 records give 4 rows: the header at 0 and the records at 1 to 3.
            return records.size() + 1; // plus header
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
            return R.layout.adapter_gallery_header;
        }
        else
        {
            return R.layout.adapter_gallery;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int adapterPosition)
    {
        // The row kind comes from the position alone, so the header is always the first row
        // whatever records holds.
        if(getItemViewType(adapterPosition) == R.layout.adapter_gallery_header)
        {
            final GalleryHeaderViewHolder headerHolder = (GalleryHeaderViewHolder)holder;
            headerHolder.button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try{
                        // Any exception while starting the viewer, such as no app being able to
                        // handle the intent, is swallowed, so the tap then does nothing.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/communities/100000000000000000000")));
                    }catch (Exception e){}
                }
            });
        }
        else
        {
            // Removes the header offset: adapter position 1 reads records.get(0).
            int position = adapterPosition - 1;

            final GalleryItemViewHolder item = (GalleryItemViewHolder)holder;
            final IconRecord record = records.get(position);

            item.title.setText(record.getName());
            // The thumbnail path is cacheDir/<createdAt>.png, so for createdAt 42 it becomes a
            // file URI ending in /42.png; the image must have been written under that name.
            final Uri uri = Uri.fromFile(new File(context.getCacheDir() + "/" + record.getCreatedAt() + ".png"));
            imageLoader.displayImage(uri.toString(), item.thumbnail);

            item.moreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A new popup is built on each tap and anchored to this row's more button, so
                    // it acts on the record bound to this row at the time of the tap.
                    PopupMenu popup = new PopupMenu(context, item.moreButton);
                    popup.inflate(R.menu.gallery_popup);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem)
                        {
                            // Without an action listener the menu pick is left unhandled.
                            if(actionListener == null) return false;

                            if(menuItem.getItemId() == R.id.delete)
                            {
                                actionListener.onDelete(record.getCreatedAt());
                            }
                            else if (menuItem.getItemId() == R.id.share)
                            {
                                actionListener.onShare(record.getCreatedAt());
                            }

                            // False is returned after either action, and also for any other menu
                            // item.
                            return false;
                        }
                    });

                    popup.show();
                }
            });

            item.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(itemClickListener != null)
                    {
                        itemClickListener.accept(record);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == R.layout.adapter_gallery_header)
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new GalleryHeaderViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            return new GalleryItemViewHolder(v);
        }
    }

    class GalleryHeaderViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The header's only interactive view; its click listener is wired on each bind.
         */
        public View button;
        public View itemView;

        public GalleryHeaderViewHolder(View itemView)
        {
            super(itemView);
            button = itemView.findViewById(R.id.button);
            this.itemView = itemView;
        }
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public ImageView thumbnail;
        public View moreButton;
        public View itemView;

        public GalleryItemViewHolder(View itemView)
        {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.imageView);
            this.title = itemView.findViewById(R.id.textView);
            this.moreButton = itemView.findViewById(R.id.more);
            this.itemView = itemView;
        }
    }

    /**
     * Receives the record's createdAt value, which identifies a record and also names its
     * thumbnail file in the cache directory.
     */
    public interface GalleryActionListener
    {
        void onDelete(long createdAt);
        void onShare(long createdAt);
    }
}
