/*
 * Robolectric tests of the home screen. They cover the car dialog on first start, editing the
 * stored car, the make icon, the OBD-port link, and navigation from the drawer and from the home
 * tiles. The static helpers idle, select, text and startWithCar are shared: the maintenance-book
 * and premium tests import them. Most clicks are followed by idle() so that work the click posts
 * to the main looper has run before anything is asserted. Several assertions read static fields of
 * MainActivity (db, make, mileageAll), which the activity fills while it runs.
 */
package com.veltafen.cardiag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs the tasks queued on the main looper. Without this, dialogs, fragment changes and view
     * updates that a click posts would not yet show when the test checks them.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the first adapter position whose item equals value. Because the match uses equals on
     * the item object, it only works when the spinner's items are Strings. It idles after
     * selecting so that selection listeners run before the next lookup. That matters here because
     * the model spinner is searched right after a make is chosen.
     */
    static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // An unknown value fails the test instead of leaving the spinner on its previous choice.
        throw new AssertionError(value + " not offered");
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Starts the app with a stored car, as on every start after the first. */
    static MainActivity startWithCar(String make, String model) {
        // The car is written through a separate handler on the application context before the
        // activity is built, so the activity finds a stored car when it is created. The 0 passed
        // as id is not what the tests read back; editTheCarStoresRowOneAndUpdatesHome expects id
        // 1.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addCar(new Car(0, make, model, "III", "120000", "km", "me@example.com"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void firstStartAsksForTheCarAndHomeShowsIt() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the home screen is expected to show networkStatus (checked at
        // the end). With Robolectric's default network it stays GONE, as the next test shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // With no car stored, the activity opens the choose-car dialog by itself on start.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        select(dialog.findViewById(R.id.makeSpinner), "Renault");
        select(dialog.findViewById(R.id.modelSpinner), "Megane");
        ((EditText) dialog.findViewById(R.id.emailEdit)).setText("me@example.com");
        dialog.findViewById(R.id.saveCarBtn).performClick();
        idle();

        assertFalse(dialog.isShowing());
        Car car = MainActivity.db.getCar();
        assertEquals("Megane", car.getModel());
        assertEquals("me@example.com", car.getEmail());
        assertEquals("Renault", text(activity, R.id.carInfo));
        assertEquals("Megane", text(activity, R.id.carModel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.networkStatus).getVisibility());
        ImageView logo = activity.findViewById(R.id.makeIcon);
        // Checks the make picked in the dialog decides which logo resource the home icon is built
        // from.
        assertEquals(R.drawable.logo_renault, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editTheCarStoresRowOneAndUpdatesHome() {
        MainActivity activity = startWithCar("Peugeot", "308");
        assertEquals(View.GONE, activity.findViewById(R.id.networkStatus).getVisibility());
        assertEquals("Peugeot", MainActivity.make);
        // The mileage and its unit joined by one space: "120000" and "km" give "120000 km".
        assertEquals("120000 km", MainActivity.mileageAll);

        activity.findViewById(R.id.editCar).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner makes = dialog.findViewById(R.id.makeSpinner);
        Spinner models = dialog.findViewById(R.id.modelSpinner);
        // The edit dialog opens pre-filled with the stored make, model and email.
        assertEquals("Peugeot", makes.getSelectedItem());
        assertEquals("308", models.getSelectedItem());
        assertEquals("me@example.com", ((EditText) dialog.findViewById(R.id.emailEdit)).getText().toString());

        select(makes, "Toyota");
        select(models, "Yaris");
        // The edit dialog saves through imageView_done, not through saveCarBtn as on first start.
        dialog.findViewById(R.id.imageView_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Car car = MainActivity.db.getCar();
        // The edit overwrites row 1 instead of adding a second car.
        assertEquals(1, car.getId());
        assertEquals("Toyota", car.getMake());
        assertEquals("Yaris", car.getModel());
        assertEquals("Toyota", text(activity, R.id.carInfo));
        // After an edit carModel carries the "Model: " prefix, whereas the first-start test
        // expects the bare model.
        assertEquals("Model: Yaris", text(activity, R.id.carModel));

        // The make icon opens the car dialog even when a car is stored. Cancel must close it
        // without writing anything.
        activity.findViewById(R.id.makeIcon).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelCarBtn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Toyota", MainActivity.db.getCar().getMake());
    }

    @Test
    public void withNoCarStoredTheMakeIconAsksForOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Dismisses the dialog that opened by itself on first start, leaving no car stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelCarBtn).performClick();
        idle();
        activity.findViewById(R.id.makeIcon).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        select(dialog.findViewById(R.id.makeSpinner), "Peugeot");
        select(dialog.findViewById(R.id.modelSpinner), "308");
        dialog.findViewById(R.id.saveCarBtn).performClick();
        idle();
        assertEquals("308", MainActivity.db.getCar().getModel());
        assertEquals("Peugeot", text(activity, R.id.carInfo));
    }

    @Test
    public void obdPortLinkShowsItsPageInTheWebView() {
        MainActivity activity = startWithCar("Renault", "Clio");
        activity.findViewById(R.id.obdPortLink).performClick();
        idle();
        WebView webView = activity.findViewById(R.id.webView);
        // The link loads its page in the in-app WebView and renames the action bar.
        assertEquals("https://www.wikiobd.co.uk/manufacturers.php?pt=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.whereIsMyObdPort), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void everyDrawerItemAndHomeTileOpensItsScreen() {
        MainActivity activity = startWithCar("Renault", "Clio");
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Each pair is a drawer item and a view that must exist once its screen is open. nav_home
        // comes last so the tile loop below starts from the home screen.
        int[][] items = {{R.id.nav_diag_auto, R.id.run_all_btn}, {R.id.nav_diag_manual, R.id.seebtn},
                {R.id.nav_code_obd, R.id.searchView}, {R.id.nav_history, R.id.historyList},
                {R.id.nav_nos_diagnostiqueur, R.id.webView}, {R.id.nav_premium, R.id.go_premium_btn},
                {R.id.nav_home, R.id.carInfo}};
        for (int[] item : items) {
            drawer.getMenu().performIdentifierAction(item[0], 0);
            idle();
            assertNotNull(activity.findViewById(item[1]));
            // The drawer must also mark the chosen item as checked.
            assertEquals(item[0], drawer.getCheckedItem().getItemId());
        }
        int[][] tiles = {{R.id.diagbtn, R.id.run_all_btn}, {R.id.diagManbtn, R.id.seebtn},
                {R.id.codedefautbtn, R.id.searchView}, {R.id.repairbtn, R.id.repairCategoriesList},
                {R.id.carnetbtn, R.id.addMaintenance}, {R.id.diagnostiqueursbtn, R.id.webView}};
        for (int[] tile : tiles) {
            activity.findViewById(tile[0]).performClick();
            idle();
            assertNotNull(activity.findViewById(tile[1]));
            // Each tile screen is expected to sit on the fragment back stack. If popping did not
            // bring home back, the next tile lookup would return null.
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }
}
