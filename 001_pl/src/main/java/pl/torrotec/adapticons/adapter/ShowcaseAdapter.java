/*
 * Feeds an effectively endless list of showcase icons, one fixed layout per item, each showing a
 * randomly picked drawable. The 14 drawable IDs are looked up once by name ("ic_showcase_0" to
 * "ic_showcase_13") on ResourceIds.Drawable through IconUtils.readStaticIntField. Every bind draws
 * a new random index that differs from the one used by the previous bind. Scrolling back to a
 * position therefore usually shows a different icon.
 */
package pl.torrotec.adapticons.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.ResourceIds;
import pl.torrotec.adapticons.utils.IconUtils;

public class ShowcaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private Random random = new Random();
    /**
     * -1 matches no index, so the first bind accepts any draw.
     */
    private int lastIndex = -1;
    /**
     * The size 14 must match the loop bound in the constructor. The retry loop in onBindViewHolder
     * needs at least two entries to end.
     */
    private int[] iconIds = new int[14];

    public ShowcaseAdapter(Context context) {
        if (context != null) {
            this.context = context;
            for (int i = 0; i < 14; i++)
                iconIds[i] = IconUtils.readStaticIntField("ic_showcase_" + i, ResourceIds.Drawable.class, 0);
        }
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE items make the list scroll practically without end; items are never
        // backed by stored data.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.view_squareanimatedicon2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowcaseHolder showcaseHolder = (ShowcaseHolder) holder;
        int index;
        // pick a random icon that differs from the previously shown one
        do {
            index = random.nextInt(iconIds.length);
        } while (index == lastIndex);
        // Remembered across holders, so two items bound one after another never share an icon,
        // though items further apart can.
        lastIndex = index;
        showcaseHolder.icon.setImageResource(iconIds[index]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater
                .from(context)
                .inflate(viewType,
                        parent,
                        false);
        ShowcaseHolder mainHolder = new ShowcaseHolder(root);
        return mainHolder;
    }

    class ShowcaseHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView icon;

        public ShowcaseHolder(View root) {
            super(root);
            icon = root.findViewById(R.id.imageViewIcon);
            this.root = root;
        }
    }

}
