package pl.torrotec.adapticons.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the pack's icons, named in assets/drawable.xml; started with ACTION_PICK_ICON, a tap
 * returns the icon as the Bitmap extra "icon".
 */
public class MainActivity extends Activity {
    static final String ACTION_PICK_ICON = "org.adw.launcher.icons.ACTION_PICK_ICON";
    static final String DRAWABLE_URI = "drawable://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final View bar = findViewById(R.id.bar);
        final MiddleLogoView logoView = findViewById(R.id.middleLogoView);
        // Deferred until onCreate has returned, so the logo is sized from the bar's measured width
        // rather than from a width read before layout.
        bar.post(new Runnable() {
            @Override
            public void run() {
                logoView.update(bar.getMeasuredWidth());
            }
        });

        ItemClickListener<String> pickListener = null;
        if (ACTION_PICK_ICON.equals(getIntent().getAction())) {
            pickListener = new ItemClickListener<String>() {
                @Override
                public void onItemClicked(String item) {
                    int id = Integer.parseInt(item.substring(DRAWABLE_URI.length()));
                    setResult(RESULT_OK, new Intent().putExtra("icon", BitmapFactory.decodeResource(getResources(), id)));
                    finish();
                }
            };
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(new IconAdapter(this, readIcons(), pickListener));
    }

    /**
     * drawable:// URIs of the icon_N drawables that assets/drawable.xml names.
     */
    ArrayList<String> readIcons() {
        ArrayList<String> icons = new ArrayList<>();
        try (InputStream in = getAssets().open("drawable.xml")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty file
            // throws NoSuchElementException, which the catch below turns into an empty list.
            String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            Matcher m = Pattern.compile("drawable=\"([^\"]+)\"").matcher(xml);
            while (m.find()) {
                // Each drawable="..." value is looked up as a drawable in this package; a name
                // with no match gives 0 and is skipped.
                int id = getResources().getIdentifier(m.group(1), "drawable", getPackageName());
                if (id != 0)
                    icons.add(DRAWABLE_URI + id);
            }
        } catch (Exception e) {
            // A read or parse failure is only logged, and the icons found before it are still
            // returned.
            e.printStackTrace();
        }
        return icons;
    }
}
