package pl.torrotec.adapticons;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.torrotec.adapticons.adapter.ShortcutAppListAdapter;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.utils.ResultCallback;
import pl.torrotec.adapticons.view.ErrorView;

/**
 * Lists the launcher apps; the tapped app is opened in AdaptActivity_ for a result, and the icon it
 * returns is handed to onIconPicked together with the package, the name and a launch intent.
 * CreateShortcut and IconWidgetConfigureActivity override onIconPicked to deliver it.
 */
@EActivity(R.layout.activity_result)
public class ResultActivity extends AppCompatActivity implements ResultCallback<AppEntry> {

    private static final int editorRequestCode = 1;

    @ViewById
    protected RecyclerView recyclerView;
    @ViewById
    protected ProgressBar progressBar;
    @ViewById
    protected Toolbar toolbar;
    @ViewById(R.id.viewError)
    protected ErrorView errorView;

    @Pref
    protected AppPreferencesHelper prefs;

    @Bean
    protected BillingManager premiumManager;

    Gson gson = new Gson();

    @AfterViews
    public void initViews() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_custom_images));
        recyclerView.addItemDecoration(itemDecoration);

        showLoading();
    }

    @UiThread
    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadApps();
    }

    @Background
    public void loadApps() {
        try {
            ArrayList<AppEntry> list = IconUtils.listLauncherApps(this);

            if (list != null && list.size() != 0) {
                showApps(list);
            } else {
                showError(getString(R.string.error_no_apps));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(getString(R.string.error_unexpected));
        }
    }

    @UiThread
    public void showError(String message) {
        errorView.setError(message);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void showApps(ArrayList<AppEntry> list) {
        // The premium header is hidden once premium is available; it has no click handler here.
        recyclerView.setAdapter(new ShortcutAppListAdapter(this, premiumManager.isSupported(), list, this, null));

        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Click(R.id.viewError)
    public void onRetryClick() {
        showLoading();
    }

    /**
     * Opens the tapped app in the editor, which returns the rendered icon when started for a
     * result.
     */
    @Override
    public void accept(AppEntry appEntry) {
        String data = "[" + gson.toJson(appEntry) + "]";
        AdaptActivity_.intent(this).data(data).startForResult(editorRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == editorRequestCode && resultCode == RESULT_OK && data != null) {
            Bitmap icon = data.getParcelableExtra("icon");
            String packageName = data.getStringExtra("packageName");
            String name = data.getStringExtra("name");
            Intent launchIntent = IconUtils.createLaunchIntent(this, packageName, data.getStringExtra("className"));
            onIconPicked(icon, packageName, name, launchIntent);
        }
    }

    /**
     * Receives the icon styled in the editor, its app's package and name, and an intent that
     * launches the app. Subclasses deliver it to their caller.
     */
    public void onIconPicked(Bitmap icon, String packageName, String name, Intent intent) {
    }
}
