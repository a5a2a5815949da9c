/*
 * Lists the device's launcher apps and lets the user tick several of them, then returns the ticked
 * entries as JSON. setupViews runs once the views are bound and calls showLoading, which starts
 * loadApps off the UI thread; loadApps ends in either showApps or showError. The adapter calls
 * accept after every selection change, so the counter and the select-all label follow the
 * selection. The apps and adapter fields stay null until showApps runs, and accept returns early
 * while that is so.
 */
package pl.torrotec.adapticons.dialog;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.adapter.AppPickerAdapter;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.utils.ResultCallback;
import pl.torrotec.adapticons.view.ErrorView;

/**
 * Dialog-styled picker that lists launcher apps for multi-selection; on confirm it returns the
 * selected entries as a JSON string under pickedAppsExtraKey.
 */
@EActivity(R.layout.dialog_apppicker)
public class AppPickerActivity extends AppCompatActivity implements ResultCallback<AppEntry> {

    @ViewById RecyclerView recyclerView;
    @ViewById ProgressBar progressBar;
    @ViewById TextView countView;
    @ViewById TextView selectAllView;
    @ViewById View multiselectLayout;
    @ViewById ErrorView errorView;

    /**
     * Filled from the "excludePackages" intent extra by the subclass; null or empty means nothing
     * is filtered out.
     */
    @Extra ArrayList<String> excludePackages = null;

    ArrayList<AppEntry> apps = null;
    AppPickerAdapter adapter = null;

    /**
     * Key of the result extra that holds the JSON array of the selected entries.
     */
    public static String pickedAppsExtraKey = "EXTRA_ICONPACK_ICONPICK";

    @AfterViews
    void setupViews() {
        // Cancelled is the default result, so leaving through back or cancel reports
        // RESULT_CANCELED; only onConfirmClick replaces it.
        setResult(RESULT_CANCELED);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_custom_images));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The counter shows zero before any app has loaded.
        countView.setText(getString(R.string.multiselect_number, 0));
        // Showing the loader also starts loadApps, so loading begins as soon as the views exist.
        showLoading();
    }

    @UiThread
    void showError(String error) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setError(error);
        errorView.setVisibility(View.VISIBLE);
        multiselectLayout.setVisibility(View.GONE);
    }

    @UiThread
    void showApps(ArrayList<AppEntry> apps) {
        // The full list is kept so select-all can compare the selection size against it.
        this.apps = apps;
        // Passing this as the callback makes the adapter call accept on each selection change.
        adapter = new AppPickerAdapter(this, apps, this);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        multiselectLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void accept(AppEntry appEntry) {
        // accept can run before showApps has created the adapter, so it does nothing then.
        if(adapter == null) return;
        // The count comes from the adapter's current selection, not from the entry passed in.
        countView.setText(getString(R.string.multiselect_number, adapter.getSelectedItems().size()));
        updateSelectAllLabel();
    }

    @UiThread
    void showLoading() {
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        multiselectLayout.setVisibility(View.GONE);
        loadApps();
    }

    @Background
    void loadApps() {
        // Any exception while listing or filtering shows the generic unexpected-error message.
        try {
            ArrayList<AppEntry> apps = IconUtils.listLauncherApps(this);
            if (apps == null || apps.size() == 0) {
                showError(getString(R.string.error_no_items));
                return;
            }
            // Drop the apps whose packages the caller asked to exclude
            if(excludePackages != null && excludePackages.size() > 0) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list mid-loop would throw.
                Iterator<AppEntry> appEntryIterator = apps.iterator();
                while (appEntryIterator.hasNext()) {
                    AppEntry appEntry = appEntryIterator.next();
                    if(excludePackages.contains(appEntry.getPackageName()))
                        appEntryIterator.remove();
                }
            }
            // Filtering can empty the list; for example, one app whose package is excluded leaves
            // zero entries and gives the same no-items error.
            if (apps.size() == 0) {
                showError(getString(R.string.error_no_items));
                return;
            }
            showApps(apps);
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.error_unexpected));
        }
    }

    @Click void onCancelClick() {
        finish();
    }

    @Click void onConfirmClick() {
        // An empty selection only shows a toast, and the dialog stays open with the cancelled
        // result.
        if(adapter.getSelectedItems().size() == 0) {
            Toast.makeText(this, R.string.error_multiselect_none, Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        // The adapter's selected entries are serialized as one JSON array, which the caller must
        // parse back into AppEntry objects.
        String json = gson.toJson(adapter.getSelectedItems());
        Intent resultIntent = new Intent();
        resultIntent.putExtra(pickedAppsExtraKey, json);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    void updateSelectAllLabel() {
        // When the counts match, e.g. 5 of 5 apps selected, the label offers "none"; otherwise it
        // offers "all".
        selectAllView.setText(adapter.getSelectedItems().size() ==
                apps.size() ? R.string.multiselect_none : R.string.multiselect_all);
    }

    @Click void onSelectAllClick() {
        // Select-all compares counts only: full selection clears it, and any partial selection
        // becomes the full list.
        if(adapter.getSelectedItems().size() == apps.size())
            adapter.clearSelection();
        else
            adapter.setSelectedItems(apps);
        updateSelectAllLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window is sized on every resume so the dialog spans the screen width and is only as
        // tall as its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
