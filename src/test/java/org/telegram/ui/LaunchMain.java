package org.telegram.ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), the host's part: the wallet server stand-in on a free port of
 * 127.0.0.1, then the app from its launcher. Prints the text of the screen it shows and writes a
 * PNG of it to target/screen.png. With -Dphone=NUMBER it signs that phone in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void start() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        String phone = System.getProperty("phone");
        if (phone != null && !phone.isEmpty()) {
            AppDriver.signIn(activity, phone);
        }
        System.out.println("Screen text:\n" + AppDriver.screenText(activity));
        AppDriver.savePng(activity, "target/screen.png");
        System.out.println("Screen image: target/screen.png");
    }
}
