/*
 * Walks a signed-in user from the settings row that enables the keyboard, through the two-page
 * introduction and the setup screen, into the system input-method settings and back. It then
 * checks the keyboard settings row and the analytics events logged when the keyboard is chosen and
 * later replaced. Each screen the flow starts is recorded by Robolectric rather than opened, so
 * the test builds the next activity from the intent it recorded. clickRow and shows find a
 * settings row by its exact title, and analytics searches the "Analytics" log tag for a message.
 */
package org.mimerel.keyboard;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.galrotor.PayKey;
import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.keyboard.library.latin.settings.SettingsActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mimerel.getgems.R;
import org.mimerel.testing.AppDriver;
import org.mimerel.ui.GemsSettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.telegram.ui.LaunchActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the settings row through the introduction and setup to the keyboard settings. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSetupTest {

    /**
     * Runs once before the test so that the base URL property is set before the launcher starts.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppDriver.startServer();
    }

    @Test
    public void enableAndSelectTheKeyboard() throws Exception {
        final LaunchActivity launcher = AppDriver.launch();
        // signIn returns false if the home screen's Earn text does not show within the wait.
        assertTrue(AppDriver.signIn(launcher, "15550001111"));
        GemsSettingsActivity settings = new GemsSettingsActivity();
        launcher.presentFragment(settings);
        // Presenting the fragment posts work to the main looper; idling builds the list before
        // clickRow reads its adapter.
        AppDriver.idle();
        clickRow(settings, launcher.getString(R.string.SettingsEnableKeyboardTitle));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(KeyboardIntroductionActivity.class.getName(), next.getComponent().getClassName());

        KeyboardIntroductionActivity introduction = Robolectric.buildActivity(KeyboardIntroductionActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) introduction.findViewById(R.id.viewPager);
        // Pager items count from 0, so the first click should reach item 1 and the second item 2.
        for (int page = 1; page <= 2; page++) {
            introduction.findViewById(R.id.button1).performClick();
            AppDriver.idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // A third click on the last page starts the setup screen and finishes the introduction.
        introduction.findViewById(R.id.button1).performClick();
        next = shadowOf(introduction).getNextStartedActivity();
        assertEquals(KeyboardSetupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(introduction.isFinishing());

        final KeyboardSetupActivity setup = Robolectric.buildActivity(KeyboardSetupActivity.class, next).setup().get();
        Button select = (Button) setup.findViewById(R.id.button2);
        assertFalse(select.isEnabled());
        setup.findViewById(R.id.button1).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        // In the system settings the user enables the keyboard; the polling screen comes back.
        InputMethodInfo ime = new InputMethodInfo(launcher.getPackageName(), LatinIME.class.getName(), "Gems Keyboard", SettingsActivity.class.getName());
        // Makes the keyboard's input method the only enabled one, the state the setup screen
        // checks for.
        shadowOf((InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        // waitFor advances the main looper in 100 ms steps for up to 10 s; the condition is met
        // once the setup screen starts another KeyboardSetupActivity.
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(setup).getNextStartedActivity();
                return started != null && KeyboardSetupActivity.class.getName().equals(started.getComponent().getClassName());
            }
        }));
        // Regaining focus is when the screen checks the state again; the select button should be
        // enabled after it.
        setup.onWindowFocusChanged(true);
        assertTrue(select.isEnabled());

        // The picker: the user chooses the keyboard, and the system tells of the switch.
        select.performClick();
        // Does what the system does after the picker: it stores the keyboard's id as the default
        // input method and broadcasts the change.
        Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        launcher.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        setup.onWindowFocusChanged(true);
        assertTrue(AppDriver.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setup.isFinishing();
            }
        }));
        assertTrue(PayKey.getInstance().isKeyboardSetupFinished());
        // The search string includes the quotes, so only a message holding the quoted name
        // matches.
        assertTrue(analytics("'switched_to_paykey'"));

        clickRow(settings, launcher.getString(R.string.SettingsKeyboardTitle));
        assertEquals(SettingsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        new KeyboardPaymentTest.Keyboard();
        // The expected event carries the text before the slash, so "com.example.other/.OtherIme"
        // gives keyboard=com.example.other, followed by the current locale.
        Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.other/.OtherIme");
        launcher.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        AppDriver.idle();
        assertTrue(analytics("'switched_from_paykey' {keyboard=com.example.other, locale=" + launcher.getResources().getConfiguration().locale));
    }

    /** Clicks the settings row that shows the title. */
    private static void clickRow(GemsSettingsActivity settings, String title) {
        ListView list = AppDriver.find(settings.fragmentView, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter with no convert view, so rows outside the screen
            // are checked too; the first match is clicked.
            if (shows(list.getAdapter().getView(i, null, list), title)) {
                list.performItemClick(null, i, i);
                AppDriver.idle();
                return;
            }
        }
        // Reached when no row shows the title; a missing ListView fails earlier, with a
        // NullPointerException.
        throw new AssertionError("no row " + title);
    }

    private static boolean shows(View view, String text) {
        // Compares the whole text, unlike analytics, which matches a substring; visibility is not
        // checked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any message logged so far under the tag contains the event.
     */
    private static boolean analytics(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            if (item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }
}
