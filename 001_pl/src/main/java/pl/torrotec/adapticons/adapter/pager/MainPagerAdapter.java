/*
 * Backs a two-page pager: the customize fragment at position 0 and the gallery fragment at
 * position 1, each with a fixed icon and title. The adapter keeps references to both fragments so
 * refreshPages can reach them. getItem creates each fragment once, and instantiateItem also
 * captures whatever instance the fragment manager hands back. getCount, getItem, getPageIcon and
 * getPageTitle all switch on the same two positions and must stay in step.
 */
package pl.torrotec.adapticons.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.fragment.FragmentMainCustomize_;
import pl.torrotec.adapticons.fragment.FragmentMainGallery_;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * Stay null until the page is first created or restored; refreshPages skips a null page.
     */
    private FragmentMainCustomize_ customizeFragment;
    private FragmentMainGallery_ galleryFragment;


    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    /**
     * Returns a drawable resource ID for the tab, or 0 for any position other than 0 or 1.
     */
    public int getPageIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.ic_home;
            case 1:
                return R.drawable.ic_art;
            default:
                return 0;
        }
    }


    /**
     * Only fragments that the pager holds are refreshed. Pages not yet created are skipped.
     */
    public void refreshPages() {
        if (customizeFragment != null)
            customizeFragment.refresh();
        if (galleryFragment != null)
            galleryFragment.refreshGallery();
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled by getItem, getPageIcon and getPageTitle.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Creates each fragment lazily and then returns the same instance. Positions outside 0 and
        // 1 return null.
        switch (position) {
            case 0:
                if (customizeFragment == null)
                    customizeFragment = new FragmentMainCustomize_();
                return customizeFragment;
            case 1:
                if (galleryFragment == null)
                    galleryFragment = new FragmentMainGallery_();
                return galleryFragment;
        }
        return null;
    }

    /**
     * Also keeps the fragments that the fragment manager restores after the activity is
     * recreated, which getItem never sees.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The casts hold because getItem places the customize fragment at 0 and the gallery
        // fragment at 1.
        Object fragment = super.instantiateItem(container, position);
        if (position == 0)
            customizeFragment = (FragmentMainCustomize_) fragment;
        else if (position == 1)
            galleryFragment = (FragmentMainGallery_) fragment;
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are fixed literal strings rather than string resources; any other position gets
        // an empty title.
        switch (position) {
            case 0:
                return "Start";
            case 1:
                return "Gallery";
        }
        return "";
    }
}
