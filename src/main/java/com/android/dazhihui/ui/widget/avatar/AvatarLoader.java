/*
 * Shows avatars in ImageViews through Universal Image Loader, using one lazily created instance.
 * The constructor builds default display options, which show a placeholder while loading, for an
 * empty URI and on failure, and cache in memory and on disk. It then configures the global
 * ImageLoader once. Each display call checks that configuration again, can evict the URL from the
 * loader caches and from ImageCacheManager, and then displays with either the caller's options or
 * the cached defaults, which are rebuilt when the placeholder id changes.
 */
package com.android.dazhihui.ui.widget.avatar;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.util.ImageCacheManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class AvatarLoader {
    
	
    private static AvatarLoader instance;
    /**
     * Static and shared by every call, and replaced whenever a request needs a different
     * placeholder, so later calls that give no new id keep the last one built.
     */
    private static DisplayImageOptions displayOptions;
    private static int defaultImageResId;
    
    private AvatarLoader() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.nim_avatar_default);
		builder.showImageForEmptyUri(R.drawable.nim_avatar_default);
		builder.showImageOnFail(R.drawable.nim_avatar_default);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		// RGB_565 stores two bytes per pixel and has no alpha, which halves bitmap memory compared
		// with ARGB_8888.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = builder.build();
		defaultImageResId = R.drawable.nim_avatar_default;

    	initImageLoader();
    }

    public static AvatarLoader getInstance() {
        if (instance == null)
            instance = new AvatarLoader();
        return instance;
    }
    
    /**
     * 初始化 ImageLoader ，需在显示图片前调用
     * 
     */
    public void initImageLoader() {
    	// Configures the loader only while ImageLoader.getInstance().isInited() is false, so this can be called before
    	// every display without redoing the setup.
    	if(!ImageLoader.getInstance().isInited()) {
    		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(DzhApplication.getInstance()
    				.getApplicationContext());
    		config.threadPoolSize(3);
    		config.denyCacheImageMultipleSizesInMemory();
    		config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
    		// LIFO runs the most recently queued request first, so the newest requests load before
    		// older ones.
    		config.tasksProcessingOrder(QueueProcessingType.LIFO);
    		config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(DzhApplication.getInstance()
    				.getApplicationContext(), "ImageLoaderCache")));
    		// Keeps up to 200 image files in the disk cache.
    		config.diskCacheFileCount(200);// 缓存图片数量
    		config.diskCacheSize(50 * 1024 * 1024);// 缓存的文件数据大小限制 50 Mb
    		ImageLoaderConfiguration loaderConfig = config.build();
    		ImageLoader loader =  ImageLoader.getInstance();
    		loader.init(loaderConfig);
    	}
    }
    
    /**
     * 移除图片缓存
     * 
     * @param url
     */
    public void removeImageCache(String url) {
    	// Skipped until ImageLoader is configured, because until then there are no loader caches
    	// to clear.
    	if(ImageLoader.getInstance().isInited()) {
    		com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
    		com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
    	}
    }
    
    public void displayAvatar(String url, ImageView imageView, int defaultResId) {
    	displayAvatarWithOptions(url, imageView, defaultResId, false, null);
    }
    
    public void displayAvatarWithOptions(String url, ImageView imageView, int defaultResId, boolean removeCache, DisplayImageOptions options) {
    	initImageLoader();
	   	// 显示默认头像
		if (defaultResId > 0) {
			// A positive id is shown at once, before the loader applies its own loading image;
			// zero or a negative id leaves the current image in place.
			imageView.setImageResource(defaultResId);
		}

		// 移除图片缓存
		if (removeCache) {
			removeImageCache(url);
			// ImageCacheManager is a separate cache, so the URL is evicted there as well as from
			// the loader's memory and disk caches.
			ImageCacheManager.getInstance().removeCache(url);
		}
    	
		if (options != null) {
			// 显示图片
			ImageLoader.getInstance().displayImage(url, imageView, options);
		} else {
			// Rebuilds only when a non-negative id differs from the cached one. Example: after the
			// defaults are built, passing -1 reuses them, passing another drawable id rebuilds
			// with that id, and a later call with the default id rebuilds again.
			if ((defaultResId >= 0 && defaultImageResId != defaultResId) || displayOptions == null) {
				defaultImageResId = defaultResId >= 0 ? defaultResId : 0;

				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.showImageOnLoading(defaultImageResId);
				builder.showImageForEmptyUri(defaultImageResId);
				builder.showImageOnFail(defaultImageResId);
				builder.cacheInMemory(true);
				builder.cacheOnDisk(true);
				builder.bitmapConfig(Bitmap.Config.RGB_565);
				displayOptions = builder.build();
			}
			// 显示图片
			ImageLoader.getInstance().displayImage(url, imageView, displayOptions);
		}
    }
}
