package pl.torrotec.adapticons;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as each test starts it: static singletons that would outlive the previous test's
 * application (its image loader, FileProvider roots, local broadcast receivers) start afresh.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
