/*
 * Configures Universal Image Loader once at application start. The default display options keep
 * decoded images in memory only and apply no scaling. The loader uses four top-priority threads, a
 * weak-reference memory cache and last-in-first-out task order. Callers of
 * ImageLoader.getInstance(), such as IconAdapter, need this init to have run first.
 */
package pl.torrotec.adapticons.iconpack;

import android.app.Application;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder();
        displayOptions.cacheInMemory(true);
        displayOptions.cacheOnDisk(false);
        // NONE decodes each image at its full size instead of shrinking it to the target view.
        displayOptions.imageScaleType(ImageScaleType.NONE);
        ImageLoaderConfiguration.Builder loaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext());
        loaderConfiguration.defaultDisplayImageOptions(displayOptions.build());
        loaderConfiguration.threadPriority(Thread.MAX_PRIORITY);
        loaderConfiguration.threadPoolSize(4);
        loaderConfiguration.memoryCache(new WeakMemoryCache());
        // LIFO serves the newest request first, so rows bound during a scroll load before rows
        // already scrolled away.
        loaderConfiguration.tasksProcessingOrder(QueueProcessingType.LIFO);

        // Application.onCreate runs before any activity, so the loader is ready before the first
        // displayImage call.
        ImageLoader.getInstance().init(loaderConfiguration.build());
    }
}
