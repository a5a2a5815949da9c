/*
 * Dialog-style activity that shows an editable name, prefilled from the oldName extra, and returns
 * the text under nameExtraKey with RESULT_OK on save, or RESULT_CANCELED otherwise.
 */
package pl.torrotec.adapticons.dialog;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;

@EActivity(R.layout.dialog_namepicker)
public class NamePickerActivity extends AppCompatActivity {

    public static String nameExtraKey = "name";

    @ViewById
    View simpleView, advancedView;

    @ViewById
    EditText nameEdit;

    @Extra
    String oldName = "";

    @AfterViews
    void setupNameField()
    {
        setResult(RESULT_CANCELED);

        nameEdit.setText(oldName);
        // Putting the selection at the text length places the cursor after the old name, e.g. at
        // position 5 for a five-letter name.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    void returnName(String name)
    {
        Intent output = new Intent();
        output.putExtra(nameExtraKey, name);
        setResult(RESULT_OK, output);
        finish();
    }

    @Click
    void cancel()
    {
        finish();
    }

    @Click
    void saveName()
    {
        String selectedName = "";

        // Falls back to the empty string when the field or its text is missing, so returnName
        // always receives a non-null name.
        if (nameEdit != null && nameEdit.getText() != null && nameEdit.getText().toString() != null)
            selectedName = nameEdit.getText().toString();

        returnName(selectedName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
