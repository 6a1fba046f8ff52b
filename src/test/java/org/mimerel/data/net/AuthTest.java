package org.mimerel.data.net;

import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.mimerel.util.KeepAliveUtil;
import org.mimerel.util.SharedPrefUtil;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in error paths: a bot that answers garbage or not at all ends in the login screen's alert.
 * A call refused for its token re-authenticates through the bot and is retried.
 * A later launch re-authenticates after a username change and refreshes the due balance.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void botErrorsTokenRefreshAndLaunchSync() throws Exception {
        final LaunchActivity activity = AppDriver.launch();
        AppDriver.fakeBot("garbage");
        assertFalse(AppDriver.signIn(activity, "15550005555"));
        assertEquals(activity.getString(R.string.GemsRegistrationTooManyError), AppDriver.alertMessage());

        AppDriver.fakeBot("");
        assertFalse(AppDriver.signIn(activity, "15550005555"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(activity.getString(R.string.GemsRegistrationError), AppDriver.alertMessage());

        AppDriver.startServer();
        assertTrue(AppDriver.signIn(activity, "15550005555"));

        // A token the server does not know is replaced through the bot and the call retried.
        SecuredPreference.getInstance().setJWT("not.a.token");
        UserConfig.saveConfig(false);
        AppDriver.idle();
        final AtomicReference<Wallet> balance = new AtomicReference<>();
        UseCaseFactory.getInstance().createGemGetBalance().setIsCloudDataSource(true).asObservable()
                .subscribe(new Action1<Wallet>() {
                    @Override
                    public void call(Wallet wallet) {
                        balance.set(wallet);
                    }
                });
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.get() != null;
            }
        }));
        final String renewed = storedJwt(activity);
        assertNotEquals("not.a.token", renewed);

        // The next launch sees the changed username (a new bot round) and the due keepalive.
        Thread.sleep(1100);
        UserConfig.getCurrentUser().username = "dana_new";
        SharedPrefUtil.saveLong(activity, "gem-shared", "keepalive-timestamp", 0);
        AppDriver.launch();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !KeepAliveUtil.needToKeepAlive(activity)
                        && !renewed.equals(storedJwt(activity));
            }
        }));
        assertEquals("dana_new", SharedPrefUtil.readString(activity, "gem-shared", "telegram-username", null));
    }

    /** The token as the app reads it before each call (delivered on the main thread). */
    private static String storedJwt(Context context) throws Exception {
        final AtomicReference<String> jwt = new AtomicReference<>();
        SecuredPreference.getInstance().getJWT(context).subscribe(new Action1<String>() {
            @Override
            public void call(String value) {
                jwt.set(value);
            }
        });
        AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return jwt.get() != null;
            }
        });
        return jwt.get();
    }
}
