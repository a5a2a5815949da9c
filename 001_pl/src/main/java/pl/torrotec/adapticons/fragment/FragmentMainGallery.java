/*
 * Shows the icon records stored in Realm as a gallery list and lets the user reopen, delete or
 * share each one. setupViews registers a local broadcast receiver for REFRESH_ACTION and calls
 * refreshGallery, which shows the progress bar and starts loadGallery off the main thread.
 * loadGallery writes each record's image into the cache as a png, copies the valid records out of
 * Realm into records, and switches to showGallery or showEmptyState. Sharing goes from onShare to
 * prepareShare in the background and then to launchShareIntent on the UI thread, carrying a
 * ProgressDialog that is dismissed at the end. Deleting removes the row in a transaction and
 * requests another refresh.
 */
package pl.torrotec.adapticons.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import pl.torrotec.adapticons.AdaptActivity_;
import pl.torrotec.adapticons.App;
import pl.torrotec.adapticons.R;
import pl.torrotec.adapticons.adapter.GalleryAdapter;
import pl.torrotec.adapticons.model.IconRecord;
import pl.torrotec.adapticons.model.ImportData;
import pl.torrotec.adapticons.model.XorCodec;
import pl.torrotec.adapticons.utils.AppPreferencesHelper;
import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.CompletionListener;
import pl.torrotec.adapticons.utils.ResultCallback;

@EFragment(R.layout.fragment_main_2)
public class FragmentMainGallery extends Fragment
        implements GalleryAdapter.GalleryActionListener, ResultCallback<IconRecord>, CompletionListener {

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    ProgressBar progressBar;

    @ViewById
    View galleryInfo;

    @Bean
    BillingManager repository;

    @Pref
    AppPreferencesHelper prefs;

    /**
     * Detached copies of the valid records, filled by loadGallery and read by showGallery when it
     * builds the adapter.
     */
    List<IconRecord> records = null;

    /**
     * Action that makes receiver reload the gallery; it is public so other classes can broadcast
     * it through LocalBroadcastManager.
     */
    public static String REFRESH_ACTION = "FragmentMainGalleryRefresh";

    /**
     * Registered in setupViews; each matching broadcast re-runs the whole loading path.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshGallery();
        }
    };

    @UiThread
    void refreshGallery(){

        // Returns early when the host is missing or finishing, or when the views are unbound and
        // recyclerView is null after onDestroyView.
        if(getActivity() == null) return;
        if(getActivity().isFinishing()) return;

        if(recyclerView == null)return;
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        galleryInfo.setVisibility(View.GONE);

        loadGallery();
    }

    @Override
    public void onDelete(final long createdAt) {
        Realm realm = Realm.getDefaultInstance();
        try{
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The createdAt field is matched against the argument, so the adapter has to
                    // pass the value stored in that field.
                    IconRecord record = realm.where(IconRecord.class).equalTo("createdAt", createdAt).findFirst();

                    record.deleteFromRealm();
                    // The reload is requested right after the row is removed, so the rebuilt list
                    // no longer contains the record.
                    refreshGallery();
                }
            });
        }catch(Exception e){
            // Failures are printed, and the finally block closes the Realm instance on every path.
            e.printStackTrace();
        }
        finally {
            if(realm != null) realm.close();
        }
    }

    @Override
    public void onComplete() {

    }

    @Background
    void prepareShare(final long createdAt, final ProgressDialog progress){
        // Opens its own Realm instance on the background thread and closes it in finally, because
        // a Realm instance is tied to the thread that opened it.
        Realm realm = Realm.getDefaultInstance();
        try{
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    IconRecord record = realm.where(IconRecord.class).equalTo("createdAt", createdAt).findFirst();

                    try {
                        // The record's creation time, name, JSON and preview are serialized to JSON
                        // and then passed through XorCodec.encode before being written.
                        ImportData importData = new ImportData(record.getCreatedAt(), record.getName(), record.getJson(), record.getPreview());
                        Gson gson = new Gson();
                        String json = XorCodec.encode(gson.toJson(importData));
                        getActivity().getCacheDir().mkdirs();
                        // The file is named from the record name plus ".adapticons" and replaced
                        // if it exists. A record named "Clock" gives Clock.adapticons in the cache
                        // directory.
                        File cacheFile = new File(getActivity().getCacheDir(), record.getName() + ".adapticons");
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                        cacheFile.createNewFile();
                        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                            fos.write(json.getBytes());
                        }

                        // Both files are turned into content URIs through FileProvider so the
                        // receiving app can read them under the granted permission.
                        Uri recordFileUri = FileProvider.getUriForFile(getActivity(), "pl.torrotec.adapticons.provider", cacheFile);

                        // Points at the png that loadGallery wrote as createdAt + ".png", so a
                        // createdAt of 1500 gives 1500.png in the cache directory.
                        File preview = new File(getActivity().getCacheDir() + "/" + importData.getCreatedAt() + ".png");
                        Uri previewUri = FileProvider.getUriForFile(getActivity(), "pl.torrotec.adapticons.provider", preview);
                        launchShareIntent(progress, recordFileUri, previewUri);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Any failure building either file shows a toast and dismisses the dialog
                        // instead of launching the share.
                        showShareError(progress);
                    }
                }
            });
        }
        finally {
            if(realm != null) realm.close();
        }
    }

    @UiThread
    void showShareError(ProgressDialog progress) {
        Toast.makeText(getActivity(), R.string.gallery_share_error, Toast.LENGTH_SHORT).show();
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
    }

    @UiThread
    void launchShareIntent(ProgressDialog progress, Uri fileUri, Uri previewUri){

        // The record file goes first in the stream list and the preview image second.
        ArrayList<Uri> streamUris = new ArrayList<>();
        streamUris.add(fileUri);
        streamUris.add(previewUri);
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type is used because the stream mixes the custom file with a png.
        shareIntent.setType("*/*");
        // Without this flag the chosen app could not open the FileProvider URIs.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streamUris);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.gallery_intent)));
        // The dialog is dismissed only after the chooser has been started.
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
    }

    @Override
    public void accept(IconRecord iconRecord) {
        // The record reaches AdaptActivity_ through the static App.iconsJson and useSaveData(true),
        // not through a JSON payload as in the customize list.
        App.iconsJson = iconRecord.getJson();
        AdaptActivity_.intent(this).useSaveData(true).start();
    }

    @Background
    void loadGallery(){
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<IconRecord> allRecords = realm.where(IconRecord.class).findAll();
                    List<IconRecord> validRecords = new ArrayList<>();
                    for(IconRecord record : allRecords){
                        // Records with a null preview or name are skipped, so they are neither
                        // cached nor shown.
                        if(record != null && record.getPreview() != null && record.getName() != null) {
                            // write the record's image to the cache as a png if it is not there yet
                            File cacheFile = new File(getActivity().getCacheDir() + "/" + record.getCreatedAt() + ".png");
                            // An existing png is reused. A failed write is only printed and the
                            // record is still listed.
                            if (!cacheFile.exists()) {
                                cacheFile.getParentFile().mkdirs();
                                try {
                                    cacheFile.createNewFile();
                                    try (FileOutputStream fos = new FileOutputStream(cacheFile, false)) {
                                        fos.write(record.getPreview());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            validRecords.add(record);
                        }
                    }
                    // copyFromRealm detaches the objects so records stays usable after
                    // realm.close() in the finally block.
                    records = realm.copyFromRealm(validRecords);

                    // Zero valid records and a null result both lead to the empty-state view.
                    if(records == null || records.size() == 0){
                        showEmptyState();
                    }
                    else{
                        showGallery();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any error while reading also falls back to the empty state.
            showEmptyState();
        }
        finally{
            if(realm != null) realm.close();
        }
    }

    @Override
    public void onShare(long createdAt) {
        // Sharing does nothing unless repository.isSupported() is true.
        if(!repository.isSupported()) return;

        final ProgressDialog progress = new ProgressDialog(getActivity());
        // The user cannot dismiss the dialog; only showShareError or launchShareIntent closes it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.gallery_share_wait));
        progress.show();

        prepareShare(createdAt, progress);
    }

    public void onAdapterReady(){

    }

    /**
     * Like showGallery, does nothing once the views are unbound: the load can end after the
     * screen is left.
     */
    @UiThread
    void showEmptyState() {
        if(recyclerView == null) return;
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        galleryInfo.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showGallery() {
        if(recyclerView == null) return;
        // The adapter is rebuilt on every load from records, with this fragment acting as action
        // listener, tap callback and completion listener.
        GalleryAdapter adapter = new GalleryAdapter(getActivity(), false, records, this, this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        galleryInfo.setVisibility(View.GONE);
    }

    /**
     * Unregisters what setupViews registered, so a fragment whose views are gone stops listening.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @AfterViews
    void setupViews(){
        // Registered before the first refresh, so a broadcast that arrives while loading also
        // triggers a reload; onDestroyView unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter(REFRESH_ACTION));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        //dodaje wyglad separatora iconek
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_custom_images));

        recyclerView.addItemDecoration(itemDecoration);

        // Starts the first load, which sets the three views' visibility before the background read
        // begins.
        refreshGallery();
    }

    @Click
    void openCommunity(){
        try {
            // Any failure to start the viewer, such as no app being able to handle the intent, is
            // silently ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/gallery")));
        }
        catch (Exception ex){}
    }
}
