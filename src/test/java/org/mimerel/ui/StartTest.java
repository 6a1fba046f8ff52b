package org.mimerel.ui;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.testing.AppDriver;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.LaunchActivity;

import static org.junit.Assert.assertTrue;

/** J13, J30: the launcher shows the login screen, and a phone signed in through the bot reaches home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void signInFromLoginScreenReachesHome() throws Exception {
        LaunchActivity activity = AppDriver.launch();
        assertTrue(AppDriver.screenText(activity).contains("Your phone"));
        assertTrue(AppDriver.signIn(activity, "15550001111"));
    }
}
