package com.veltafen.cardiag;

import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.startWithCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.veltafen.cardiag.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The same preferences file the app reads the is_premium flag from.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void goPremiumReachesTheStoreWhichAnswersUnpaid() {
        MainActivity activity = startWithCar("Renault", "Clio");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.donation));
        // "Ads" log entries show the app tried to load ads for a non-premium user.
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // From each of these screens, the donation item must switch to the premium screen and
        // check its drawer entry.
        for (int screen : new int[] {R.id.nav_diag_manual, R.id.nav_code_obd, R.id.nav_home}) {
            navigation.getMenu().performIdentifierAction(screen, 0);
            idle();
            shadowOf(activity).clickMenuItem(R.id.donation);
            idle();
            assertEquals(activity.getString(R.string.nav_premium), activity.getSupportActionBar().getTitle());
            assertEquals(R.id.nav_premium, navigation.getCheckedItem().getItemId());
        }
        assertEquals(4, ((ListView) activity.findViewById(R.id.premium_features)).getAdapter().getCount());

        // The store answers unpaid, so neither the stored flag nor the static field changes.
        activity.findViewById(R.id.go_premium_btn).performClick();
        idle();
        assertFalse(preferences().getBoolean("is_premium", false));
        assertTrue(MainActivity.IS_NOT_PREMIUM);
    }

    @Test
    public void premiumHidesDonationAndAds() {
        // commit writes synchronously, so the flag is in place when the activity reads it on
        // creation.
        preferences().edit().putBoolean("is_premium", true).commit();
        MainActivity activity = startWithCar("Renault", "Clio");
        assertFalse(MainActivity.IS_NOT_PREMIUM);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.donation));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }
}
