/*
 * Runs the automatic diagnosis screen against a simulated ELM327 dongle that Services pairs. The
 * tests check the scores, colours, lists, saved history and server post after a scan, the battery
 * voltage bands, the error states when no dongle answers, clearing the codes, and the screen's
 * menus. openDiagnosis, scan, rows and dialogMessage are shared helpers, and HistoryTest reuses
 * rows and dialogMessage. Each test pairs a dongle, or leaves none, before the activity opens;
 * scan then taps run and polls until the result layout appears. The @Before step brings the code
 * server up because a scan posts its results to it.
 */
package com.veltafen.cardiag;

import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.startWithCar;
import static com.veltafen.cardiag.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.domain.History;

import elm327.Elm327;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    private static final String GREY = "#B1B6BA";

    @Before
    public void service() {
        Services.codeServer();
    }

    /** Home, then the diagnosis tile. */
    static MainActivity openDiagnosis() {
        // Diagnosis is reached from the home tile with a car already chosen; that car fills the
        // title and mileage checked later.
        MainActivity activity = startWithCar("Renault", "Clio");
        activity.findViewById(R.id.diagbtn).performClick();
        idle();
        return activity;
    }

    /** Taps "run" and waits for the results. */
    static void scan(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.run_all_btn).performClick();
        idle();
        // Polls up to 600 times at 50 ms, about 30 s, draining the looper on each pass so the
        // results reach the views; the assertion after the loop fails the test if the layout never
        // appeared.
        for (int i = 0; i < 600 && activity.findViewById(R.id.result_layout).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_layout).getVisibility());
    }

    static List<String> rows(android.app.Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Reads each row's itemDescription through the adapter; as the expected strings show, rows
        // end with a space.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemDescription)).getText().toString());
        }
        return rows;
    }

    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Casts the latest dialog to AlertDialog, which is why waitForDialog checks the type
        // before calling this.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static int color(MainActivity activity, int id) {
        // Returns the raw ARGB int, so the expected colours include the 0xFF alpha byte.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void scanShowsScoresCodesVinAndBatteryAndSavesThem() throws Exception {
        // The post count is taken before the scan so that nextPost returns the scan's own post.
        int posts = Services.codeServer().posts("00_All_Data.php").size();
        // The dongle must be paired before the activity opens for the scan to reach it.
        Services.pairDongle(Services.sampleCar());
        MainActivity activity = openDiagnosis();
        scan(activity);

        assertEquals("77", text(activity, R.id.totalScoreView));
        assertEquals("70", text(activity, R.id.engineFailureScoreView));
        assertEquals("85", text(activity, R.id.pollutionScoreView));
        assertEquals("100", text(activity, R.id.batteryScoreView));
        assertEquals(0xFFF8C81C, color(activity, R.id.totalScoreView));
        assertEquals(0xFF00B873, ((ColorDrawable) activity.findViewById(R.id.pollutionColorView).getBackground()).getColor());
        // The VIN is read from the dongle, and its layout is shown only when one was found.
        assertEquals("VF1BB0A0H38123456", text(activity, R.id.vinTextView));
        assertTrue(activity.findViewById(R.id.vinLayout).isShown());
        assertEquals(activity.getString(R.string.milOn), text(activity, R.id.milDescriptionView));
        // The title joins make and model with two spaces, the same form the history records store.
        assertEquals("Renault  Clio", text(activity, R.id.carTitleView));
        assertEquals("120000 km", text(activity, R.id.mileageTextView));
        List<String> engine = rows(activity, R.id.engineFailureList);
        assertEquals("P0133 Upstream oxygen sensor slow to switch on the 1.2 16V", engine.get(0));
        assertEquals("P0301 Cylinder 1 misfire detected", engine.get(1));
        assertEquals("P0420 Catalyst system efficiency below threshold (bank 1)", engine.get(2));
        // Engine rows begin with the codes in reply order, followed by other rows, nine in all.
        assertEquals(9, engine.size());
        assertEquals(List.of("Fuel system in closed loop ", "Fuel trim within range ", "Fuel pressure too high ",
                "Intake pressure normal ", "Fuel-air ratio normal ", "Gasoline "), rows(activity, R.id.pollutionList));
        assertEquals(List.of("12.4V - Engine off: battery in good condition "), rows(activity, R.id.batteryList));

        // A successful scan saves one history; its engine items join the code, the description and
        // the causes with "&&".
        List<History> histories = MainActivity.db.getAllHistories();
        assertEquals(1, histories.size());
        History history = histories.get(0);
        assertEquals("VF1BB0A0H38123456", history.getVin());
        assertEquals("ON", history.getMilStatus());
        assertEquals("77", history.getTotalScore());
        assertEquals("100", history.getComponentWearScore());
        assertTrue(history.getEngineFailureItems().startsWith("P0133&&Upstream oxygen sensor slow to switch on the 1.2 16V&&"));

        // The posted failures join codes with "||", in the same order as the list.
        JSONObject post = Services.nextPost("00_All_Data.php", posts);
        assertEquals("VF1BB0A0H38123456", post.getString("vin"));
        assertEquals("77", post.getString("totalScore"));
        assertTrue(post.getString("failures").startsWith("P0133||P0301||P0420||"));

        ListView list = activity.findViewById(R.id.engineFailureList);
        // Position 1 is the second code row, whose dialog lists causes with "- " prefixes;
        // position 3 is a later row whose dialog carries p5_desc.
        list.performItemClick(null, 1, 1);
        idle();
        String message = dialogMessage();
        assertTrue(message, message.contains("P0301") && message.contains("- Faulty ignition coil"));
        list.performItemClick(null, 3, 3);
        idle();
        assertTrue(dialogMessage().contains(activity.getString(R.string.p5_desc)));
        ((ListView) activity.findViewById(R.id.batteryList)).performItemClick(null, 0, 0);
        idle();
        assertTrue(dialogMessage().startsWith("Battery"));
    }

    @Test
    public void batteryVoltageBands() throws Exception {
        // A bare Elm327 with a fixed reply stored under 0x01 in pids, so that only the voltage
        // changes between bands.
        Elm327 car = new Elm327();
        car.pids.put(0x01, "00000000");
        Services.pairDongle(car);
        MainActivity activity = startWithCar("Renault", "Clio");
        // Each band holds the voltage, the expected battery score, the text colour and the message
        // id; the two lowest voltages expect engine-off messages, the rest engine-on ones.
        Object[][] bands = {{"10.5", "0", 0xFFF54810, R.string.engineOffBatteryTooLow},
                {"11.0", "50", 0xFFF8C81C, R.string.engineOffBatteryLow},
                {"13.0", "50", 0xFFF8C81C, R.string.engineOnBatteryLow},
                {"14.0", "100", 0xFF00B873, R.string.engineOnBatteryNormal},
                {"15.0", "0", 0xFFF54810, R.string.engineOnBatteryHigh}};
        for (Object[] band : bands) {
            car.voltage = (String) band[0];
            // Each band reopens diagnosis from home and pops back afterwards, so every scan starts
            // on a fresh screen with the new voltage.
            activity.findViewById(R.id.diagbtn).performClick();
            idle();
            scan(activity);
            assertEquals(band[1], text(activity, R.id.batteryScoreView));
            assertEquals(band[2], color(activity, R.id.batteryScoreView));
            // For example, "14.0" expects the single row "14.0V - " followed by the
            // engineOnBatteryNormal text and a space.
            assertEquals(List.of(band[0] + "V - " + activity.getString((int) band[3]) + " "), rows(activity, R.id.batteryList));
            activity.getSupportFragmentManager().popBackStackImmediate();
            idle();
        }
    }

    @Test
    public void withoutPairedDongleResultsAreGreyAndClearingFails() throws Exception {
        // The permission is granted and the bonded set emptied, so the scan finds no dongle rather
        // than stopping on a permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        MainActivity activity = openDiagnosis();
        scan(activity);
        String conError = activity.getString(R.string.conError);
        // Without a dongle, every section shows conError, the total is "0" in grey, and no history
        // is saved.
        assertEquals(conError, text(activity, R.id.milDescriptionView));
        assertEquals("0", text(activity, R.id.totalScoreView));
        assertEquals(0xFFB1B6BA, color(activity, R.id.totalScoreView));
        assertEquals(List.of(conError + " "), rows(activity, R.id.engineFailureList));
        assertEquals(List.of(conError + " "), rows(activity, R.id.batteryList));
        assertEquals(0, MainActivity.db.getAllHistories().size());

        activity.findViewById(R.id.clearMilView).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(conError);
    }

    private static void waitForDialog(String message) throws InterruptedException {
        // Checks the type before reading the message because dialogMessage casts; gives up after
        // 200 passes of 50 ms, about 10 s, and the assertion then reports the last message.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals(message)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(message, dialogMessage());
    }

    @Test
    public void ecuNotAnsweringGivesObdError() throws Exception {
        Elm327 car = Services.sampleCar();
        // With the ignition off the ECU does not answer; the ELM327 reset, echo-off and
        // automatic-protocol commands still go through, and 0101 is the last request sent.
        car.ignitionOn = false;
        Services.pairDongle(car);
        MainActivity activity = openDiagnosis();
        scan(activity);
        assertEquals(activity.getString(R.string.obdError), text(activity, R.id.milDescriptionView));
        assertTrue(car.received.containsAll(List.of("ATZ", "ATE0", "ATSP0")));
        assertEquals("0101", car.received.get(car.received.size() - 1));
    }

    @Test
    public void dongleLostAfterItsResetGivesObdError() throws Exception {
        // This dongle answers AT commands but throws on any OBD request, as if unplugged after its
        // reset; the scan reports obdError.
        Services.pairDongle(new Elm327() {
            @Override
            public synchronized String answer(String request) {
                if (!request.startsWith("AT")) {
                    throw new IllegalStateException("dongle unplugged");
                }
                return super.answer(request);
            }
        });
        MainActivity activity = openDiagnosis();
        scan(activity);
        assertEquals(activity.getString(R.string.obdError), text(activity, R.id.milDescriptionView));
    }

    @Test
    public void clearingSendsMode04AndTheNextScanFindsNoCodes() throws Exception {
        Elm327 car = Services.sampleCar();
        Services.pairDongle(car);
        MainActivity activity = openDiagnosis();
        // Clearing is confirmed before any scan; cleared_msg appears once "04", the OBD mode that
        // clears stored codes, has been sent.
        activity.findViewById(R.id.clearMilView).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog(activity.getString(R.string.cleared_msg));
        assertEquals("04", car.received.get(car.received.size() - 1));

        scan(activity);
        // After clearing, the engine score is 100, the MIL is off, and the first row is p012_desc
        // preceded by a single space where a code would be.
        assertEquals("100", text(activity, R.id.engineFailureScoreView));
        assertEquals(activity.getString(R.string.milOff), text(activity, R.id.milDescriptionView));
        assertEquals(" " + activity.getString(R.string.p012_desc), rows(activity, R.id.engineFailureList).get(0));
    }

    @Test
    public void menusShowHelpAndSaveOrShareTheScreen() throws Exception {
        // The storage permissions let the download write to the public pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        Services.sharedStorage();
        MainActivity activity = openDiagnosis();
        scan(activity);

        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        idle();
        assertTrue(dialogMessage().startsWith("Automatic diagnosis"));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idle();
        // The download saves exactly one non-empty .jpeg there.
        File[] saved = pictures.listFiles((dir, name) -> name.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        idle();
        // Share starts a chooser wrapping an intent with a content URI from the app's provider and
        // an image/jpeg type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.veltafen.cardiag.provider", uri.getAuthority());
        assertEquals("image/jpeg", share.getType());
    }
}
