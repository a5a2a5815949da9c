package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.ResourceIds;
import pl.torrotec.adapticons.utils.IconUtils;

/**
 * Square tile that cross-fades through random showcase icons every 3 to 5 seconds.
 */
@EViewGroup(R.layout.view_squareanimatedicon)
public class SquareAnimatedIcon extends SquareFrameLayout{

    /**
     * Static and shared by every instance, so tiles on screen avoid showing the same icon.
     */
    public static ArrayList<Integer> usedIcons = new ArrayList<>(4);
    @ViewById
    ImageSwitcher iconSwitcher;

    Random random = new Random();
    /** The icon this tile shows; -1 before its first pick. */
    int lastIcon = -1;

    public SquareAnimatedIcon(Context context) {
        super(context);
    }

    public SquareAnimatedIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareAnimatedIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void initViews(){
        iconSwitcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        iconSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        iconSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new ImageView(getContext());
            }
        });
        // The first icon is shown now; each later switch reschedules itself.
        iconSwitcher.setImageResource(pickRandomIcon());
        iconSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A detached tile picks nothing; the repost runs again once it is attached.
                if(isAttachedToWindow())
                    iconSwitcher.setImageResource(pickRandomIcon());
                iconSwitcher.postDelayed(this,nextDelay());
            }
        },nextDelay());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Marks the shown icon again after onDetachedFromWindow freed it.
        if(!usedIcons.contains(lastIcon))
            usedIcons.add(lastIcon);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A tile that leaves the screen frees its icon, so discarded tiles never fill the list.
        usedIcons.remove((Integer) lastIcon);
        super.onDetachedFromWindow();
    }

    /**
     * Picks an index from 0 to 10 that no instance is using, marks it used and frees this tile's
     * previous icon. If all 11 are taken by tiles on screen, the loop never ends.
     */
    int pickRandomIcon(){
        // Icons shown by any instance are shared, so pick one not currently in use
        while(true){
            int icon = random.nextInt(11);
            if(usedIcons.contains(icon)) continue;
            usedIcons.add(icon);
            // On the first pick lastIcon is -1, which frees nothing.
            if(usedIcons.contains(lastIcon)){
                usedIcons.remove((Integer) (lastIcon));
            }
            lastIcon = icon;
            // Looks up ic_showcase_N by name, with 0 as the fallback when the field is missing.
            return IconUtils.readStaticIntField("ic_showcase_" + icon, ResourceIds.Drawable.class, 0);
        }
    }

    int nextDelay(){
        // Gives a delay from 3000 up to 4999 ms, so the tiles do not switch in step.
        return 3000 + random.nextInt(2000);
    }

}
