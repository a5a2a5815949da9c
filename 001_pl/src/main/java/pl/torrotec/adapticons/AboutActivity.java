/*
 * Declares the About screen and its actions (close, email contact, purchase, restore) through
 * AndroidAnnotations, while the AboutActivity_ subclass inflates activity_about, fills the billing
 * field before onCreate and binds each @Click method to a view in that layout.
 */
package pl.torrotec.adapticons;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import pl.torrotec.adapticons.utils.BillingManager;
import pl.torrotec.adapticons.utils.IconUtils;

@EActivity(R.layout.activity_about)
public class AboutActivity extends AppCompatActivity {

    @Bean
    BillingManager billing;

    @AfterViews
    void initViews() {

    }

    @Click
    void close() {
        finish();
    }

    @Click
    void contactByEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "help@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Adapticons contact");
        startActivity(Intent.createChooser(emailIntent, "Send email"));
    }

    @Click
    void onTitleClick() { }

    @Click
    void purchase() {
        // Starts a purchase of the key from IconUtils.getFirstCachedKey, with this activity as
        // host of the flow.
        billing.launchPurchaseFlow(IconUtils.getFirstCachedKey(), this);
    }

    @Click
    void restorePurchase() {
        int msgRes;

        // billing is only assigned in AboutActivity_.init_, so null here means the singleton
        // lookup gave nothing and the connection-error message is shown.
        if (billing == null) {
            msgRes = R.string.about_restore_purchase_error_connection;
        } else {
            // Only disconnects the billing client and shows the restore-soon message; nothing is
            // restored in this method.
            billing.disconnect();

            msgRes = R.string.about_restore_soon;
        }

        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
    }
}
