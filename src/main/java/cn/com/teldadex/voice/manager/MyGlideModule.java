/*
 * Configures Glide for the whole app. The memory cache and bitmap pool are sized in screens' worth
 * of pixels. The disk cache sits under the image folder. Network images load through OkHttp with
 * ServerOverrideInterceptor added.
 */
package cn.com.teldadex.voice.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import net.landevex.ServerOverrideInterceptor;
import okhttp3.OkHttpClient;

@GlideModule
public final class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 内存缓存大小
        MemorySizeCalculator defaultMemoryCacheSize = new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2).build();
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize.getMemoryCacheSize()));

        // 图片池大小
        MemorySizeCalculator defaultBitmapPoolSize = new MemorySizeCalculator.Builder(context).setBitmapPoolScreens(3).build();
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize.getBitmapPoolSize()));

        // 磁盘缓存路径
        int diskCacheSizeBytes = 1024 * 1024 * 1024;
        // getImageDir creates the folder and depends on AppUtils.initPaths having run before Glide
        // first starts.
        DiskLruCacheFactory diskCacheFactory = new DiskLruCacheFactory(AppUtils.getImageDir(), "glide", diskCacheSizeBytes);
        builder.setDiskCache(diskCacheFactory);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace swaps Glide's default loader for GlideUrl, so every URL request goes through
        // this OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(
                new OkHttpClient.Builder().addInterceptor(new ServerOverrideInterceptor()).build()));
    }
}
