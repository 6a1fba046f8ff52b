// Stand-in for the host messenger app: the Application, doing the host's part at start.
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import org.mimerel.messenger.GetGems;
import org.mimerel.util.PayKeyHelper;

import java.io.File;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(applicationContext.getMainLooper());
        GetGems.getInstance().onAppCreate(this);
        // After onAppCreate, which sets up the add-on's logging that loading its config uses.
        UserConfig.loadConfig();
        PayKeyHelper.create(this);
    }

    public static File getFilesDirFixed() {
        return applicationContext.getFilesDir();
    }
}
