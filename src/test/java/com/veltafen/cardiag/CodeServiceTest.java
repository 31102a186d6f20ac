/*
 * Drives the OBD code lookup two ways: through the drawer's code search screen, and straight
 * through UtilsNetwork.getObdDaoSync. The tests check which rows come back for a code, the
 * not-found and error states, and which tier of result a given car gets. Each screen test starts
 * from openSearch, which brings the code server up and opens the search with a car chosen; submit
 * then enters a code and drains the main looper. The last test checks the synchronisation post
 * sent at startup, first counting the posts already recorded so it reads only the new one.
 */
package com.veltafen.cardiag;

import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.startWithCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.navigation.NavigationView;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Maintenance;
import com.veltafen.cardiag.domain.ObdCode;
import com.veltafen.cardiag.tools.UtilsNetwork;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CodeServiceTest {

    /**
     * Runs after every test so that serviceDownShowsErrorAndNotFound, which stops the code server,
     * does not leave it stopped for the tests that follow.
     */
    @After
    public void serviceUp() {
        Services.codeServer();
    }

    private static MainActivity openSearch() {
        // The server is brought up before the activity starts, because starting with a car already
        // posts to it, as the last test shows.
        Services.codeServer();
        MainActivity activity = startWithCar("Renault", "Clio");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_code_obd, 0);
        idle();
        return activity;
    }

    private static void submit(MainActivity activity, String code) {
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery(code, true);
        idle();
    }

    @Test
    public void knownCodeListsItsMakesAndOpensItsDetails() {
        MainActivity activity = openSearch();
        submit(activity, "P0133");
        ListView list = activity.findViewById(R.id.obdcodesList);
        List<String> rows = new ArrayList<>();
        // Each row is built through the adapter's getView, so the test reads the text the list
        // would show without a laid-out screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.scCodeMake)).getText().toString());
        }
        // The rows run from the generic entry, to the make, to the make with model and generation,
        // then to another make's entry.
        assertEquals(List.of("P0133", "P0133 (Renault)", "P0133 (Renault Clio III)", "P0133 (Peugeot 308)"), rows);
        assertEquals(View.GONE, activity.findViewById(R.id.notFoundLayout).getVisibility());

        // Taps the make row at position 1; its dialog lists the causes one per line, each prefixed
        // with "- ".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Upstream oxygen sensor slow to switch"));
        assertTrue(message, message.contains("- Oxygen sensor aged\n- Connector corrosion"));
    }

    @Test
    public void unknownCodeShowsNotFound() {
        MainActivity activity = openSearch();
        submit(activity, "P9999");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFoundLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.obdcodesList).getVisibility());
    }

    @Test
    public void serviceDownShowsErrorAndNotFound() {
        MainActivity activity = openSearch();
        // The server is stopped only after the screen is open, so just the search hits it; the
        // failure shows the error toast and the not-found layout.
        Services.stopCodeServer();
        submit(activity, "P0133");
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notFoundLayout).getVisibility());
    }

    /**
     * Sets MainActivity's static car fields and connectivity manager before building UtilsNetwork,
     * so the synchronous lookup runs for that car on the test's network state.
     */
    private static List<ObdCode> lookUp(String code, String make, String model, String generation) {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.conMgr = app.getSystemService(ConnectivityManager.class);
        MainActivity.make = make;
        MainActivity.model = model;
        MainActivity.generation = generation;
        return new UtilsNetwork(app).getObdDaoSync(code);
    }

    @Test
    public void lookupReturnsTheMostSpecificTier() {
        Services.codeServer();
        // A car matching make, model and generation gets that entry first, and another make gets
        // its own entry; a make-only match returns one entry, and a car with no tier returns the
        // single generic entry labelled allMakes, its causes still joined by ",,".
        assertEquals("Renault Clio III", lookUp("P0133", "Renault", "Clio", "III").get(0).getMake());
        assertEquals("Peugeot 308", lookUp("P0133", "Peugeot", "308", "II").get(0).getMake());
        List<ObdCode> make = lookUp("P0133", "Renault", "Megane", "IV");
        assertEquals(1, make.size());
        assertEquals("Upstream oxygen sensor slow to switch", make.get(0).getDescription());
        List<ObdCode> generic = lookUp("P0133", "Fiat", "500", "I");
        assertEquals(1, generic.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.allMakes), generic.get(0).getMake());
        assertEquals("Faulty oxygen sensor,,Exhaust leak before the sensor,,Wiring fault", generic.get(0).getCauses());

        // A code with no entry at all still returns a row, carrying the code and the
        // nonexistingcode text.
        List<ObdCode> unknown = lookUp("P0999", "Fiat", "500", "I");
        assertEquals("P0999", unknown.get(0).getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nonexistingcode), unknown.get(0).getDescription());

        // With no active network, the first row's description becomes netError.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.netError),
                lookUp("P0133", "Fiat", "500", "I").get(0).getDescription());
    }

    @Test
    public void startSynchronisesTheCarAndMaintenances() throws Exception {
        // Counts the existing posts to the sync endpoint so that nextPost can pick out the one
        // this startup sends.
        int before = Services.codeServer().posts("AllSynchronized.php").size();
        // The maintenance is stored before the activity starts so that the startup sync includes
        // it.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addMaintenance(
                new Maintenance(1, "Tyres", "2025/09/15", "400", "Garage B", "60000", "", ""));
        startWithCar("Toyota", "Yaris");
        JSONObject post = Services.nextPost("AllSynchronized.php", before);
        assertEquals("Toyota", post.getString("car_make"));
        assertEquals("Yaris", post.getString("car_model"));
        assertEquals("me@example.com", post.getString("car_email"));
        assertEquals("120000 km", post.getString("car_mileage"));
        // The garage, given to the constructor before the mileage, comes last in the post: the
        // date, then "Tyres - 400 - 60000 - Garage B", closed by "||".
        assertEquals("2025/09/15 Tyres - 400 - 60000 - Garage B||", post.getString("maintenances"));
    }
}
