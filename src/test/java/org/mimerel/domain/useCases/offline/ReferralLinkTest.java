package org.mimerel.domain.useCases.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.testing.AppDriver;
import org.mimerel.util.SharedPrefUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Referral links stored at sign-in; the inviter of the opening link set once, INVITER_ALREADY_SET ends it. */
@RunWith(RobolectricTestRunner.class)
public class ReferralLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void linkOpensAppInviterSetOnceAndOwnLinksStored() throws Exception {
        final int alice = AppDriver.registerOtherUser("15550002001", "Alice");
        final int carol = AppDriver.registerOtherUser("15550002003", "Carol");
        String link = "https://gems.link/?channel=telegram&referrer_gems_id=" + AppDriver.gemsUserId(alice) + "&referrer_gems_user_name=alice";
        LaunchActivity activity = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(AppDriver.signIn(activity, "15550002002"));

        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AppDriver.gemBalance(alice) == 120;
            }
        }));
        final Context context = RuntimeEnvironment.getApplication();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReferralLinkUseCases.getSettingsReferralUrl(context) != null;
            }
        }));
        String own = SecuredPreference.getInstance().getUserId();
        assertTrue(ReferralLinkUseCases.getInviteGeneralString(context).contains("referrer_gems_id=" + own));
        assertTrue(ReferralLinkUseCases.getFacebookReferralUrl(context).contains("channel=facebook"));

        // The same account on a device that never stored the inviter: the server answers
        // INVITER_ALREADY_SET, which stops further tries; Carol gets nothing.
        SharedPrefUtil.saveBoolean(context, "gem-shared", "refferal-gems-ignore_token", false);
        UseCaseFactory.getInstance().createReferralTrackUseCase()
                .setParams(new JSONObject().put("referrer_gems_id", AppDriver.gemsUserId(carol))).execute();
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedPrefUtil.readBoolean(context, "gem-shared", "refferal-gems-ignore_token", false);
            }
        }));
        assertEquals(100, AppDriver.gemBalance(carol), 0);
        assertEquals(120, AppDriver.gemBalance(alice), 0);
    }
}
