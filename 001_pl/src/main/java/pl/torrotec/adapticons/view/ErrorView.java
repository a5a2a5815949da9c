/*
 * Shows a single error message, centred in a vertical layout. The message can be given before or
 * after the text view is bound: setError stores it, and initView, which runs once binding is done,
 * applies the stored value.
 */
package pl.torrotec.adapticons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.adapticons.R;

@EViewGroup(R.layout.view_errorview)
public class ErrorView extends LinearLayout{

    /**
     * Assigned by ErrorView_ from the id textViewError; null until then, which is why setError
     * checks it.
     */
    @ViewById
    TextView errorText;

    /**
     * If initView runs while this is still null, setText(null) leaves the text view empty.
     */
    String errorMessage = null;

    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void initView(){
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);
        errorText.setText(errorMessage);
    }

    public void setError(String errorMessage){
        // Kept so that initView shows it if the views are not bound yet
        this.errorMessage = errorMessage;
        if(errorText != null){
            errorText.setText(errorMessage);
        }
    }
}
