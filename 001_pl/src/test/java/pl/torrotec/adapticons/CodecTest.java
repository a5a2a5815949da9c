/*
 * Robolectric tests with native graphics, so Bitmap.compress writes real PNG bytes. One test
 * checks that XorCodec round-trips the JSON of a shared ImportData. The others check the Realm
 * setup: the default instance stores and reads an IconRecord but refuses a class outside the
 * schema, and a FilterableMediator over the configuration's composite mediator keeps only the
 * allowed classes its delegate knows.
 */
package pl.torrotec.adapticons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.exceptions.RealmException;
import io.realm.internal.modules.CompositeMediator;
import io.realm.internal.modules.FilterableMediator;
import io.realm.internal.RealmProxyMediator;
import pl.torrotec.adapticons.model.AppEntry;
import pl.torrotec.adapticons.model.IconConfig;
import pl.torrotec.adapticons.model.IconRecord;
import pl.torrotec.adapticons.model.ImportData;
import pl.torrotec.adapticons.model.XorCodec;

/** XorCodec (the gallery's share file format) and the Realm mediators. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodecTest {

    /** A model class outside the app's schema. */
    public static class Outside extends RealmObject {
    }

    @Test
    public void xorCodecRoundTripsShareFileContent() {
        // What the gallery shares: a record with its PNG preview and the items' JSON.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // An opaque fill, so the PNG preview has real pixel data rather than a blank image.
        icon.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        AppEntry app = new AppEntry();
        // The label has characters outside ASCII, so the round trip must keep multi-byte text
        // intact.
        app.setLabel("Zdjęcia ✓");
        app.setPackageName("com.test.photos");
        IconConfig item = new IconConfig(app);
        item.setIcon(icon);
        Gson gson = new Gson();
        // The items' JSON goes in as a plain string, so the outer JSON holds escaped JSON. Through
        // @SerializedName the preview bytes land under "data" as a number array.
        String json = gson.toJson(new ImportData(1500L, "Zdjęcia", "[" + item.toJson(gson) + "]", png.toByteArray()));

        String encoded = XorCodec.encode(json);
        // Proves that encode changes the text, so a codec that returned its input unchanged would
        // fail here.
        assertNotEquals(json, encoded);
        assertEquals(json, XorCodec.decode(encoded));
    }

    /** App.onCreate's Realm goes through the composite mediator. */
    @Test
    public void realmStoresThroughCompositeMediator() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                IconRecord record = r.createObject(IconRecord.class);
                record.setCreatedAt(1500);
                record.setName("Set");
                record.setPreview(new byte[]{1, 2, 3});
            });
            // copyFromRealm gives unmanaged copies. The preview length of 3 shows the byte array
            // was stored whole.
            List<IconRecord> copies = realm.copyFromRealm(realm.where(IconRecord.class).equalTo("createdAt", 1500).findAll());
            assertEquals("Set", copies.get(0).getName());
            assertEquals(3, copies.get(0).getPreview().length);

            // A query with no match gives null from findFirst rather than throwing.
            assertNull(realm.where(IconRecord.class).equalTo("createdAt", 1501).findFirst());
            // Querying a model class the configuration does not know fails at where(), before any
            // query runs.
            RealmException outside = assertThrows(RealmException.class, () -> realm.where(Outside.class));
            assertTrue(outside.getMessage(), outside.getMessage().startsWith("Outside is not part of the schema"));
        } finally {
            realm.close();
        }
    }

    /** The filterable mediator keeps the allowed classes its delegate knows and refuses others. */
    @Test
    public void filterableMediatorKeepsAllowedSchemaClasses() throws Exception {
        // getMediator is not public, so it is reached by reflection with setAccessible.
        Method getMediator = RealmConfiguration.class.getDeclaredMethod("getMediator");
        getMediator.setAccessible(true);
        RealmProxyMediator composite = (RealmProxyMediator) getMediator.invoke(new RealmConfiguration.Builder().name("filter.realm").build());
        assertTrue(composite instanceof CompositeMediator);

        // Outside is in the allowed list but unknown to the delegate, so only IconRecord survives
        // the filter.
        FilterableMediator filtered = new FilterableMediator(composite, Arrays.asList(IconRecord.class, Outside.class));
        assertEquals(Collections.singleton(IconRecord.class), filtered.getModelClasses());
        // The schema info map is keyed by exactly the filtered classes.
        assertEquals(filtered.getModelClasses(), filtered.getExpectedObjectSchemaInfoMap().keySet());
        assertEquals("IconRecord", filtered.getSimpleClassName(IconRecord.class));
        // With an empty allowed list, even a known class is refused.
        assertThrows(IllegalArgumentException.class,
                () -> new FilterableMediator(composite, Collections.emptyList()).getSimpleClassName(IconRecord.class));
    }
}
