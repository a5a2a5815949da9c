/*
 * Lists configured apps as icon tiles with one selected tile, optionally followed by a trailing
 * plus tile. getItemCount adds one extra position when hidePlus is false, and getItemViewType
 * gives that last position the plus layout; onCreateViewHolder turns the layout id into a
 * PremiumHolder or an AppHolder. selectedIndex is shared by selectPosition, the tile click handler
 * and binding, which draws the selection state and the delete button from it. Tile clicks,
 * long-press deletes, delete-button taps and plus-tile taps are passed to the callbacks given to
 * the constructor; removing the app is left to deleteListener.
 */
package pl.torrotec.adapticons.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.ResultCallback;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<IconConfig> apps;
    private ResultCallback<Object> selectListener;
    private ResultCallback<Object> premiumListener;
    private CompletionListener premiumCallback;
    private ResultCallback<Object> deleteListener;
    private boolean hidePlus = false;
    private boolean editMode = false;
    /**
     * Adapter position of the selected app tile, 0 at start.
     */
    private int selectedIndex = 0;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public AppListAdapter(Context context, boolean hidePlus, boolean editMode, ArrayList<IconConfig> apps,
                          ResultCallback<Object> selectListener, ResultCallback<Object> premiumListener,
                          ResultCallback<Object> deleteListener, CompletionListener premiumCallback) {
        if (context != null) {
            this.context = context;
            this.apps = apps;
            this.selectListener = selectListener;
            this.premiumListener = premiumListener;
            this.premiumCallback = premiumCallback;
            this.deleteListener = deleteListener;
            this.editMode = editMode;
            this.hidePlus = hidePlus;
        }
    }

    /**
     * Both the old and the new positions are rebound, so the old tile loses its selected look and
     * delete button and the new one gains them; moving from 0 to 2 refreshes rows 2 and 0. If
     * position equals the old index, the same row is notified twice.
     */
    public void selectPosition(int position) {
        int oldSelected = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(position);
        notifyItemChanged(oldSelected);
    }

    /**
     * Rebinds every row, including the plus tile, whose badge visibility and click branch depend
     * on editMode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        if (context != null && apps != null) {
            if (hidePlus) {
                return apps.size();
            } else {
                return apps.size() + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the plus tile, and only when hidePlus is false; for example, 3
        // apps give app rows 0 to 2 and the plus tile at row 3.
        if (hidePlus || position != getItemCount() - 1) {
            return R.layout.adapter_adapt_applist;
        }
        return R.layout.adapter_adapt_applist_plus;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PremiumHolder) {
            final PremiumHolder premiumHolder = (PremiumHolder) holder;
            // The premium badge is hidden in edit mode.
            premiumHolder.premiumBadge.setVisibility(editMode ? View.GONE : View.VISIBLE);
            premiumHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getItemCount includes the plus tile, so outside edit mode this branch fires
                    // at four or more apps (4 apps give 5 rows) and calls premiumCallback;
                    // otherwise premiumListener receives null.
                    if (getItemCount() >= 5 && !editMode) {
                        if (premiumCallback != null) {
                            premiumCallback.onComplete();
                        }
                    } else {
                        if (premiumListener != null) {
                            premiumListener.accept(null);
                        }
                    }
                }
            });
        } else {
            final AppHolder appHolder = (AppHolder) holder;
            // allow holds once the row count, plus tile included, exceeds 2; one app plus the plus
            // tile gives 2 rows, so that tile gets neither the button background nor a delete
            // button.
            boolean allow = getItemCount() > 2;
            appHolder.root.setBackgroundResource(allow ? R.drawable.background_dialog_button : 0);
            // The delete button is visible only when allow holds and this tile is the selected
            // one.
            appHolder.deleteButton.setVisibility(allow ? selectedIndex == position ? View.VISIBLE : View.GONE : View.GONE);
            appHolder.root.setSelected(selectedIndex == position);
            // position and iconConfig are final and captured by the listeners below, so those
            // listeners act on the values from this holder's latest bind.
            final IconConfig iconConfig = apps.get(position);
            // Icons load asynchronously through the shared image loader from a URI built from the
            // app's package name.
            imageLoader.displayImage(AdaptiveIconImageDownloader.packageIconUri(iconConfig.getApp().getPackageName()), appHolder.image);
            appHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the previous selection is rebound; this tile is marked selected
                    // directly, and because selectedIndex now equals position, a later rebind
                    // keeps it selected.
                    int oldSelected = selectedIndex;
                    selectedIndex = position;
                    AppListAdapter.this.notifyItemChanged(oldSelected);
                    appHolder.root.setSelected(true);

                    // selectListener receives the adapter position as an Integer, not the
                    // IconConfig.
                    if (selectListener != null) {
                        selectListener.accept(position);
                    }
                }
            });

            appHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // When the plus tile is shown, getItemCount() - 1 is the app count, so with
                    // fewer than two apps no menu appears. The method returns false in both paths,
                    // leaving the long press unconsumed.
                    if (getItemCount() - 1 < 2) {
                        return false;
                    }
                    // The dialog offers one list entry, the delete label, which passes this tile's
                    // IconConfig to deleteListener; the close button only dismisses the dialog.
                    String[] options = new String[1];
                    options[0] = context.getString(R.string.delete);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (deleteListener != null) {
                                deleteListener.accept(iconConfig);
                            }
                        }
                    });
                    builder.setTitle(R.string.adapt_longpress_action);
                    builder.setNegativeButton(R.string.close, null);

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    return false;
                }
            });

            appHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the button is hidden; it is visible only on the
                    // selected tile and only when allow held at bind time.
                    if (appHolder.deleteButton.getVisibility() == View.GONE) {
                        return;
                    }
                    if (deleteListener != null) {
                        deleteListener.accept(iconConfig);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The plus layout gets a PremiumHolder; every other type gets an AppHolder.
        if (viewType == R.layout.adapter_adapt_applist_plus) {
            return new PremiumHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        }
        return new AppHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    /**
     * Holds the plus tile's premium badge (id imageViewPremium) and the root, which takes the
     * click.
     */
    class PremiumHolder extends RecyclerView.ViewHolder {

        public ImageView premiumBadge;
        public View root;

        public PremiumHolder(View itemView) {
            super(itemView);
            this.premiumBadge = itemView.findViewById(R.id.imageViewPremium);
            this.root = itemView;
        }
    }

    /**
     * Holds the app icon, the delete button (id imageViewDelete) and the root, which carries the
     * background, the selected state and the clicks.
     */
    class AppHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView deleteButton;
        public View root;

        public AppHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.imageView);
            this.deleteButton = itemView.findViewById(R.id.imageViewDelete);
            this.root = itemView;
        }
    }

}
