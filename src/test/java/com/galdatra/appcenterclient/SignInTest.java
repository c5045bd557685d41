package com.galdatra.appcenterclient;

import static com.galdatra.appcenterclient.TestSupport.pointAppAtService;
import static com.galdatra.appcenterclient.TestSupport.resumeSession;
import static com.galdatra.appcenterclient.TestSupport.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-5: app start, resume a saved session, go to sign-in, sign in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        pointAppAtService();
    }

    @Test
    public void appStartsAnalyticsAndShowsSignInWhenNothingIsStored() {
        assertSame(RuntimeEnvironment.getApplication(), e.b.a.application);
        assertEquals("YOUR_APP_KEY", e.b.a.appKey);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.lyt_bottom).getVisibility());

        intro.findViewById(R.id.lyt_go_to_signin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedSessionIsTradedForTokenAndOpensMainHost() {
        Intent next = resumeSession();
        assertEquals(MainHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(MainActivity.Companion.getJwtToken().length() > 0);
        assertEquals(1, service().requestCount("/auth/token"));
    }
}
