package pl.torrotec.adapticons;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.adapter.pager.MainPagerAdapter;
import pl.torrotec.adapticons.utils.CancelListener;

/**
 * Start screen: the Start and Gallery pages of MainPagerAdapter with one tab per page. The options
 * menu is handled by the Start page (FragmentMainCustomize), to which its items are forwarded.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements CancelListener {

    @ViewById
    Toolbar toolbar;
    @ViewById
    ViewPager viewPager;
    @ViewById
    LinearLayout tabs;

    MainPagerAdapter pagerAdapter;

    @AfterViews
    void initViews() {
        setSupportActionBar(toolbar);

        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // One tab per page: the page's icon above its title; a tap selects the page.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setText(pagerAdapter.getPageTitle(i));
            tab.setCompoundDrawablesWithIntrinsicBounds(0, pagerAdapter.getPageIcon(i), 0, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open || item.getItemId() == R.id.about) {
            // instantiateItem returns the Start page fragment the pager already holds.
            ((Fragment) pagerAdapter.instantiateItem(viewPager, 0)).onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCancel() {
        pagerAdapter.refreshPages();
    }
}
