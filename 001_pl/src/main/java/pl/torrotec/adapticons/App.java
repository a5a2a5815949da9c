/*
 * Sets up services for the whole process when the application starts. It opens the default Realm
 * database file "adapticons.realm" and initialises the global ImageLoader to fetch through
 * AdaptiveIconImageDownloader, caching in memory and on disk. Two static fields hold a JSON string
 * and a dialog that any code can reach.
 */
package pl.torrotec.adapticons;

import android.app.Dialog;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import pl.torrotec.adapticons.utils.AdaptiveIconImageDownloader;

public class App extends MultiDexApplication {

    /**
     * These statics live as long as the process and start out null.
     */
    public static String iconsJson;
    public static Dialog progressDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        //init db
        Realm.init(this);
        // With this as the default, Realm.getDefaultInstance() anywhere in the app opens this
        // named file.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("adapticons.realm")
                .build());
        //init image loader
        ImageLoaderConfiguration config;
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        // NONE keeps decoded images at their source size instead of scaling them to the target
        // view.
        displayOptionsBuilder.imageScaleType(ImageScaleType.NONE);
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.imageDownloader(new AdaptiveIconImageDownloader(this));
        configBuilder.defaultDisplayImageOptions(displayOptionsBuilder.build());
        configBuilder.threadPriority(Thread.MAX_PRIORITY);
        configBuilder.threadPoolSize(4);
        // Weak references let cached bitmaps be collected under memory pressure. With LIFO, the
        // most recently requested images load first, four threads at a time.
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

}
