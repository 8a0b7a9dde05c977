/*
 * Builds one Fresco pipeline configuration that caps the decoded-bitmap memory cache at an eighth
 * of the maximum heap, puts two disk caches under the app's external cache directory and decodes
 * bitmaps as RGB_565. Fresco's own trim registries are replaced by no-ops. Memory trimming instead
 * comes from a component callback that this method registers on the application context. That
 * callback maps the Android trim levels onto Fresco trim types and clears the pipeline's memory
 * caches. Each call registers one more callback.
 */
package qsbk.app.millionaire.utils.imagecache;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.disk.NoOpDiskTrimmableRegistry;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import qsbk.app.millionaire.PPApplication;

/**
 * Builds the Fresco image pipeline configuration.
 */
public class ImagePipelineConfigFactory {

    private static final String IMAGE_PIPELINE_CACHE_DIR = "millionaire/Image/Default";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "millionaire/Image/Small";
    /**
     * Byte limit for a disk cache: 104857600 = 100 * 1024 * 1024, so 100 MiB, with 60 MiB and 20
     * MiB when disk space is low or very low.
     */
    private static final int MAX_DISK_CACHE_SIZE = 104857600;
    private static final int MAX_DISK_CACHE_LOW_SIZE = 62914560;
    private static final int MAX_DISK_CACHE_VERYLOW_SIZE = 20971520;
    private static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 62914560;
    private static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 20971520;
    /**
     * Read once at class load, with maxMemory's long cast to int. For example, a 256 MiB heap
     * gives a 32 MiB memory cache.
     */
    public static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    private static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 8;

    public static ImagePipelineConfig getDefaultImagePipelineConfig(Context context) {
         // The Integer.MAX_VALUE arguments remove the count and per-entry limits, so only the byte
         // sizes bound the cache.
         final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                MAX_MEMORY_CACHE_SIZE,  //控制内存缓存的总大小
                 Integer.MAX_VALUE,
                MAX_MEMORY_CACHE_SIZE,//控制存放解码数据的空间的总大小
                 Integer.MAX_VALUE,
                 Integer.MAX_VALUE);

        // Hands back the same params object on every call, so the cache limits never change after
        // start-up.
        final Supplier<MemoryCacheParams> bitmapCacheParamsSupplier =
                new Supplier<MemoryCacheParams>() {
                    @Override
                    public MemoryCacheParams get() {
                        return bitmapCacheParams;
                    }
                };

        // Both disk caches share the same base directory and the same limits; only the directory
        // name separates them.
        DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(PPApplication.getInstance().getExternalCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(PPApplication.getInstance().getExternalCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
                .setDiskTrimmableRegistry(NoOpDiskTrimmableRegistry.getInstance())
                .build();

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparent images lose
        // their transparency.
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
                .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true);
        // Clear the memory caches when the system reports low memory
        final MemoryTrimmable trimmable = new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                // Matches on the suggested trim ratio rather than on the enum value, so any trim
                // type with one of these three ratios also clears the caches.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    // Needs the pipeline factory to be initialized, presumably with this config,
                    // before any trim callback reaches this point.
                    ImagePipelineFactory.getInstance()
                            .getImagePipeline()
                            .clearMemoryCaches();
                }
            }
        };
        // The system reports low memory to the application's component callbacks.
        context.getApplicationContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_BACKGROUND is 40, so this branch also covers MODERATE (60) and
                // COMPLETE (80). UI_HIDDEN (20) and RUNNING_MODERATE (5) match neither branch and
                // clear nothing.
                if (level >= TRIM_MEMORY_BACKGROUND) {
                    trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                } else if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                }
            }

            @Override
            public void onLowMemory() {
                trimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }
        });
        return  configBuilder.build();
    }
}
