/*
 * Application subclass that stores itself in a static field during onCreate, so other code can
 * reach it through getInstance, and then runs each library's setup in a fixed order. It also
 * builds folder paths under the public Pictures, DCIM and Movies directories. Each path getter
 * creates its folder through FileSizeFormatter.createDir before returning the path, so callers can
 * write into it straight away.
 */
package com.valtenix.cleaning.master;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.valtenix.cleaning.master.util.AppInitializer;
import com.valtenix.cleaning.master.util.FileSizeFormatter;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import com.hjq.permissions.XXPermissions;

import org.litepal.LitePal;
import androidx.multidex.MultiDex;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext so that secondary dex files are loaded before
        // onCreate runs any code that needs them.
        MultiDex.install(this);
    }

    public String getAppPicturesPath() {
        // The result is the public Pictures directory followed by a folder named after the
        // app_name string resource.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileSizeFormatter.createDir(path);
        return path;
    }

    /**
     * A type of 1 selects DCIM/Screenshots; any other value, including 0, selects
     * Pictures/Screenshots.
     */
    public String getScreenshotPath(int type) {
        String path = Environment.getExternalStoragePublicDirectory(type == 1 ? Environment.DIRECTORY_DCIM : Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots";
        System.out.println("getSystemScreenshotPath: " + path);
        FileSizeFormatter.createDir(path);
        return path;
    }

    public String getAppMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        FileSizeFormatter.createDir(path);
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before any initializer runs, so getInstance returns this object for
        // everything that runs after this point.
        instance = this;

        XXPermissions.setDebugMode(true);

        QMUISwipeBackActivityManager.init(this);

        AppInitializer.init(this);

        LitePal.initialize(this);

        RxFFmpegInvoke.getInstance().setDebug(false);
    }
}
