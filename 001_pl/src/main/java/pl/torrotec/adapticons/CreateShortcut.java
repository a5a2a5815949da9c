package pl.torrotec.adapticons;

import android.content.Intent;
import android.graphics.Bitmap;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_result)
public class CreateShortcut extends ResultActivity {

    /**
     * Returns the picked icon, target intent and label to the caller as a shortcut result, then
     * closes. The packageName argument is not put in the result.
     */
    @Override
    public void onIconPicked(Bitmap icon, String packageName, String label, Intent intent) {
        super.onIconPicked(icon, packageName, label, intent);
        Intent data = new Intent();
        data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        data.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        setResult(RESULT_OK, data);
        finish();
    }
}
