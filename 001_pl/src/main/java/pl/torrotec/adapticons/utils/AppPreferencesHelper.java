/*
 * Gives typed access to the private SharedPreferences file "AppPreferences" through
 * AndroidAnnotations field helpers. Each reader method returns a field bound to one key, with a
 * default that reads return while the key is unset. edit() returns a PrefsEditor whose methods
 * target the same keys. A value written through the editor is read back by the matching getter
 * only while the two key strings stay identical.
 */
package pl.torrotec.adapticons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppPreferencesHelper extends SharedPreferencesHelper {

    public AppPreferencesHelper(Context context) {
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    public PrefsEditor edit() {
        return new PrefsEditor(getSharedPreferences());
    }

    public BooleanPrefField getShowNoteHowToIconPack() {
        return booleanField("showNoteHowToIconPack", true);
    }

    public BooleanPrefField getLowSpecDevice() {
        return booleanField("lowSpecDevice", false);
    }

    public BooleanPrefField getDidBenchmark() {
        return booleanField("didBenchmark", false);
    }

    public LongPrefField getRewardedVideoTime() {
        // Reads return -1 until a time has been stored under this key.
        return longField("rewardedVideoTime", -1L);
    }

    /**
     * Each edit method returns a field whose setter hands back this editor, so changes chain and
     * are written when apply() is called on it.
     */
    public static final class PrefsEditor extends EditorHelper<PrefsEditor> {

        PrefsEditor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<PrefsEditor> editShowNoteHowToIconPack() {
            return booleanField("showNoteHowToIconPack");
        }

        public BooleanPrefEditorField<PrefsEditor> editLowSpecDevice() {
            return booleanField("lowSpecDevice");
        }

        public BooleanPrefEditorField<PrefsEditor> editDidBenchmark() {
            return booleanField("didBenchmark");
        }

        public LongPrefEditorField<PrefsEditor> editRewardedVideoTime() {
            return longField("rewardedVideoTime");
        }

    }
}
