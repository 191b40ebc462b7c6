package com.android.dazhihui.ui.widget.avatar;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.util.ImageCacheManager;
import com.nostra13.universalimageloader.b.c_2;
import com.nostra13.universalimageloader.b.d_2;
import com.nostra13.universalimageloader.b.e_2;
import com.nostra13.universalimageloader.b.j.g_2;

/**
 * Keeps one shared set of avatar display options, all using the nim_avatar_default drawable until
 * a caller asks for a different default.
 */
public class AvatarLoader {
    
	
    private static AvatarLoader instance;
    private static c_2 displayOptions;
    private static int defaultImageResId;
    
    private AvatarLoader() {
		c_2.b_2 builder = new c_2.b_2();
		builder.c(R.drawable.nim_avatar_default);
		builder.a(R.drawable.nim_avatar_default);
		builder.b(R.drawable.nim_avatar_default);
		builder.a(true);
		builder.c(true);
		builder.a(Bitmap.Config.RGB_565);
		displayOptions = builder.a();
		defaultImageResId = R.drawable.nim_avatar_default;

    	initImageLoader();
    }

    /**
     * Creates the single instance on first use, which also sets up the image loader through the
     * constructor.
     */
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
    	// Configures the loader only while d_2.c().a() is false, so this can be called before
    	// every display without redoing the setup.
    	if(!d_2.c().a()) {
    		e_2.b_2 config = new e_2.b_2(DzhApplication.getInstance()
    				.getApplicationContext());
    		config.c(3);
    		config.b();
    		config.b(new com.nostra13.universalimageloader.a.a.c.c_2());
    		config.a(g_2.LIFO);
    		config.a(new com.nostra13.universalimageloader.a.a.b.b_2(ImageLoaderUtil.getCacheDir(DzhApplication.getInstance()
    				.getApplicationContext(), "ImageLoaderCache")));
    		// Keeps up to 200 images in the in-memory cache.
    		config.a(200);// 缓存图片数量
    		config.b(50 * 1024 * 1024);// 缓存的文件数据大小限制 50 Mb
    		e_2 loaderConfig = config.a();
    		d_2 loader =  d_2.c();
    		loader.a(loaderConfig);
    	}
    }
    
    /**
     * 移除图片缓存
     * 
     * @param url
     */
    public void removeImageCache(String url) {
    	// Cache entries are cleared only when the loader reports it is set up; otherwise the call
    	// does nothing.
    	if(d_2.c().a()) {
    		d_2.c().b(url);
    		d_2.c().a(url);
    	}
    }
    
    public void displayAvatar(String url, ImageView imageView, int defaultResId) {
    	displayAvatarWithOptions(url, imageView, defaultResId, false, null);
    }
    
    /**
     * The placeholder is set and the caches are cleared before the load starts, so an old cached
     * picture is not shown in place of the new one.
     */
    public void displayAvatarWithOptions(String url, ImageView imageView, int defaultResId, boolean removeCache, c_2 options) {
    	initImageLoader();
	   	// 显示默认头像
		if (defaultResId > 0) {
			imageView.setImageResource(defaultResId);
		}

		// 移除图片缓存
		if (removeCache) {
			removeImageCache(url);
			ImageCacheManager.getInstance().removeCache(url);
		}
    	
		if (options != null) {
			// 显示图片
			d_2.c().a(url, imageView, options);
		} else {
			// Options are rebuilt only when a non-negative default differs from the last one or
			// none exist yet. For example, 5 then 5 reuses the options and 7 rebuilds them. A
			// negative default keeps the previous options.
			if ((defaultResId >= 0 && defaultImageResId != defaultResId) || displayOptions == null) {
				defaultImageResId = defaultResId >= 0 ? defaultResId : 0;

				c_2.b_2 builder = new c_2.b_2();
				builder.c(defaultImageResId);
				builder.a(defaultImageResId);
				builder.b(defaultImageResId);
				builder.a(true);
				builder.c(true);
				builder.a(Bitmap.Config.RGB_565);
				displayOptions = builder.a();
			}
			// 显示图片
			d_2.c().a(url, imageView, displayOptions);
		}
    }
}
