/*
 * Runs the bulb live wallpaper on top of OpenGLES2WallpaperService. On creation it runs
 * AppInitializer and may start ad loading. createRenderer supplies a BulbRenderer, kept in
 * mRenderer, and destruction calls BitmapCache.clearAll.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.service.wallpaper.WallpaperService;

import com.jiubang.core.util.AppInitializer;
import com.ixrorix.zerolwp.magiclight.livepaper.ad.AdChecker;
import com.ixrorix.zerolwp.magiclight.livepaper.ad.AdLoader;
import com.ixrorix.zerolwp.magiclight.liverpaper.lifecycle.BitmapCache;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.OpenGLES2WallpaperService;

public class BulbWallpaperService extends OpenGLES2WallpaperService {
    private BulbRenderer mRenderer;
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer appInitializer = new AppInitializer();
        appInitializer.init(this);
        this.initAds();
    }

    private void initAds(){
        AdChecker check = new AdChecker(this.getApplicationContext());
        // Ads are loaded only when AdChecker does not ask to skip them.
        if(!check.shouldSkipAds()){
            AdLoader loader = new AdLoader(this.getApplicationContext());
            loader.load();
        }
    }
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return super.onCreateEngine();
    }

    @Override
    public BulbRenderer createRenderer() {
        mRenderer = new BulbRenderer(this.getApplicationContext());
        // init runs before the renderer is handed back to the base service.
        mRenderer.init();
        return mRenderer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapCache.clearAll();
    }
}
