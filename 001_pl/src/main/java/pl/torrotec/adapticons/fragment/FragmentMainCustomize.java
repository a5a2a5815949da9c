/*
 * Lists the launcher apps so the user can open one, or a selected group, in AdaptActivity_. Once
 * the views are bound, setupViews runs a one-time device score into prefs, configures the list and
 * calls showLoading. showLoading hides the list and error view and starts loadApps off the main
 * thread, and loadApps hands its result to showApps or showError. The adapter reports selection
 * changes through a Boolean callback that drives the customize button. Purchase changes arrive
 * through onPurchasesChanged and keep the adapter's premium flag in line with
 * repository.isSupported(); the fragment registers for them in setupViews and unregisters in
 * onDestroy.
 */
package pl.torrotec.adapticons.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.device.yearclass.YearClass;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.torrotec.adapticons.AboutActivity_;
import pl.torrotec.adapticons.AdaptActivity_;
import pl.torrotec.adapticons.MainActivity_;
import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.adapter.LauncherAppListAdapter;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.CancelListener;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.IconUtils;
import pl.torrotec.adapticons.utils.ResultCallback;
import pl.torrotec.adapticons.view.ErrorView;

@EFragment(R.layout.fragment_main_1)
public class FragmentMainCustomize extends Fragment
        implements BillingManager.BillingListener, ResultCallback<AppEntry>, CompletionListener, CancelListener {

    @ViewById
    RecyclerView recyclerView;
    @ViewById
    ProgressBar progressBar;
    @ViewById
    Toolbar toolbar;
    @ViewById
    ErrorView viewError;
    @ViewById
    View buttonCustomize;

    @Pref
    AppPreferencesHelper prefs;

    @Bean
    BillingManager repository;

    /**
     * Shared serializer that turns the chosen AppEntry objects into the JSON string handed to
     * AdaptActivity_.
     */
    Gson gson = new Gson();
    /**
     * Null until the first successful load. updateSelection, onCustomizeClick and the menu handler
     * all check for null before using it.
     */
    LauncherAppListAdapter adapter = null;
    /**
     * Mirrors whether the adapter last reported an active selection; updateCustomizeButton reads
     * it to choose between showing the button and hiding it.
     */
    boolean buttonVisible = false;

    @Override
    public void onCancel() {
        // getMainActivity returns null when the host is not a MainActivity_, so the cancel is
        // forwarded only to a matching host.
        if (getMainActivity() != null) {
            getMainActivity().onCancel();
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onPurchasesChanged() {
        updateSelection();
    }

    @AfterViews
    void setupViews() {
        // Any exception in the scoring step is only printed, so the list setup below still runs.
        try {
            // one-time check: devices scoring below 2013 are stored as low spec
            if (!prefs.getDidBenchmark().get()) {
                int score = YearClass.get(getActivity());
                prefs.edit().editLowSpecDevice().put(score < YearClass.CLASS_2013).apply();
                // The done flag is written after the low-spec value. If the score call throws, the
                // flag stays false and the step is tried again on the next setup.
                prefs.edit().editDidBenchmark().put(true).apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        //dodaje wyglad separatora iconek
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_custom_images));

        recyclerView.addItemDecoration(itemDecoration);

        // showLoading also starts loadApps, so the list is filled asynchronously after this method
        // returns.
        showLoading();
        // On a first setup the adapter is still null and this does nothing; showApps repeats the
        // call once the adapter exists.
        updateSelection();
        // Subscribes to purchase changes; onDestroy undoes this with removeListener.
        repository.addListener(this);
    }

    @UiThread
    void showError(String message){
        // Declared for the UI thread, which is why loadApps can call it from its background
        // thread.
        viewError.setError(message);

        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        viewError.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showApps(ArrayList<AppEntry> list){

        // A fresh adapter is built on every load. Its premium flag comes from
        // repository.isSupported() at that moment, single taps come back through accept, and the
        // anonymous callback receives selection on/off changes.
        adapter = new LauncherAppListAdapter(getActivity(), repository.isSupported(), list, this, new ResultCallback<Boolean>() {
            @Override
            public void accept(Boolean isSelectionActive) {
                buttonVisible = isSelectionActive;
                updateCustomizeButton();
            }
        }, this);

        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        viewError.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Re-applies the premium flag in case purchases changed while the list was loading.
        updateSelection();
    }

    @Override
    public void accept(AppEntry appEntry) {
        // Brackets wrap the single entry so AdaptActivity_ always receives a JSON array, the same
        // shape the multi-select path produces. One entry becomes "[{...}]".
        String data = "[" + gson.toJson(appEntry) + "]";
        AdaptActivity_.intent(this).data(data).start();
    }

    @UiThread
    void showLoading(){
        recyclerView.setVisibility(View.GONE);
        viewError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Runs after the views are switched, so the progress bar stays visible for the whole
        // background load.
        loadApps();
    }

    @Background
    void loadApps(){
        try {

            ArrayList<AppEntry> list = IconUtils.listLauncherApps(getActivity());

            // A null list and an empty list are treated alike and both show the no-apps message.
            if(list != null && list.size() != 0){
                showApps(list);
            }
            else {
                showError(getString(R.string.error_no_apps));
            }

        }catch (Exception ex){
            ex.printStackTrace();
            // Any failure while listing ends in the generic error view instead of propagating.
            showError(getString(R.string.error_unexpected));
        }
    }

    @Click
    void onRetryClick(){
        showLoading();
    }

    /**
     * Reloads the app list; MainPagerAdapter.refreshPages calls it. Does nothing while the views
     * are unbound.
     */
    public void refresh(){
        if(recyclerView == null) return;
        showLoading();
    }

    /**
     * Pushes the current billing state into the adapter. It is called at setup, after each load
     * and on every purchase change, and does nothing before the first load.
     */
    public void updateSelection(){
        if(adapter != null){
            adapter.setPremium(repository.isSupported());
        }
    }

    @UiThread
    void updateCustomizeButton(){

        // Hiding the button also clears the adapter's selection, so the list and the button never
        // disagree.
        if(buttonVisible){
            buttonCustomize.setVisibility(View.VISIBLE);
        }
        else{
            buttonCustomize.setVisibility(View.GONE);
            adapter.clearSelection();
        }
    }

    @Click
    void onCustomizeClick(){

        // A click before the first load has produced an adapter is ignored.
        if(adapter == null) return;

        ArrayList<AppEntry> list = adapter.getSelectedItems();

        // With nothing selected, only a toast is shown and the selection and button stay as they
        // are.
        if(list.size() == 0){
            Toast.makeText(getActivity(), R.string.error_multiselect_none, Toast.LENGTH_SHORT).show();
        }
        else{
            String data = gson.toJson(list);
            AdaptActivity_.intent(this).data(data).start();
            // After launching, the flag, the selection and the button are reset directly here
            // rather than through the adapter's callback.
            buttonVisible = false;
            adapter.clearSelection();
            buttonCustomize.setVisibility(View.GONE);
        }
    }

    MainActivity_ getMainActivity(){
        try {
            // The cast throws when the host is some other activity. The exception is printed and
            // null is returned, which onCancel checks for.
            return (MainActivity_) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addListener call made in setupViews.
        repository.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.open:
            {
                // Does the same as onCustomizeClick, except that the reset goes through
                // updateCustomizeButton, which hides the button and clears the selection on the UI
                // thread.
                if(adapter != null){
                    ArrayList<AppEntry> list = adapter.getSelectedItems();

                    if(list.size() == 0){
                        Toast.makeText(getActivity(), R.string.error_multiselect_none, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        String data = gson.toJson(list);
                        AdaptActivity_.intent(this).data(data).start();
                        buttonVisible = false;
                        updateCustomizeButton();
                    }
                }
                break;
            }

            case R.id.about:
            {
                AboutActivity_.intent(this).start();
                break;
            }
        }

        // Always returns the superclass result, so items handled above are not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }
}
