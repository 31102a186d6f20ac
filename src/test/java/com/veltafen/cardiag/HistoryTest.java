/*
 * Checks the history list and the single-diagnosis screen, using records written straight into the
 * database in the form a scan stores them. Engine items join code, description and causes with
 * "&&" and codes with "||"; causes are joined by ",,", and the other lists by "||". openHistory
 * adds two records and opens the history from the drawer, while open builds OneHistoryActivity
 * directly from a history id. The tests cover ordering and confirmed deletion, rows for codes
 * without causes, closing on a deleted id, and the details, colours, saving and sharing of one
 * diagnosis.
 */
package com.veltafen.cardiag;

import static com.veltafen.cardiag.GuidesTest.next;
import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.startWithCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.activity.OneHistoryActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.History;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Two diagnoses as the scan stores them, then the history from the drawer. */
    private static MainActivity openHistory() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addHistory(new History("01/12/2026", "09:00:00", "Renault  Clio", "VF1BB0A0H38123456", "OFF",
                "&&Fuel and air metering: no fault&&Oxygen sensors", "12.4V - Engine off: battery in good condition",
                "Fuel system in closed loop", "", "100", "100", "95", "1", "97"));
        // The second record is added later and holds two codes; it is listed first and is the one
        // opened in oneDiagnosisShowsItsResultsAndDetailsAndCanBeSavedOrShared.
        db.addHistory(new History("02/12/2026", "10:30:00", "Renault  Clio", "VF1BB0A0H38123456", "ON",
                "P0133&&O2 sensor slow response&&Faulty oxygen sensor,,Wiring fault||P0301&&Cylinder 1 misfire&&Spark plug",
                "11.5V - Engine off: battery low", "Fuel pressure too high||Gasoline", "", "70", "50", "45", "1", "57"));
        MainActivity activity = startWithCar("Renault", "Clio");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        idle();
        return activity;
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row through getView and reads a single text view from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int textColor(OneHistoryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** Selects with the button, taps delete and answers the confirmation. */
    private static void deleteSelected(MainActivity activity, int selection, int answer) {
        // Selection, then delete, then the answer: the delete tap opens the confirmation, and its
        // button is pressed after the looper drains.
        activity.findViewById(selection).performClick();
        activity.findViewById(R.id.delete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        idle();
    }

    @Test
    public void newestFirstAndSelectAllDeletesAfterConfirming() {
        MainActivity activity = openHistory();
        ListView list = activity.findViewById(R.id.historyList);
        // Newest first: the record added second sits at position 0.
        assertEquals("02/12/2026", row(list, 0, R.id.historyDate));
        assertEquals("10:30:00", row(list, 0, R.id.historyHour));
        assertEquals("01/12/2026", row(list, 1, R.id.historyDate));

        // Cancelling keeps both records, and confirming after unselect_all also keeps both; only
        // select_all followed by confirm deletes them, after which the list hides and the empty
        // view shows.
        deleteSelected(activity, R.id.select_all, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, MainActivity.db.getAllHistories().size());
        deleteSelected(activity, R.id.unselect_all, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, MainActivity.db.getAllHistories().size());
        deleteSelected(activity, R.id.select_all, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, MainActivity.db.getAllHistories().size());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_empty).getVisibility());
    }

    private static OneHistoryActivity open(int id) {
        // The screen finds its record through the historyId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneHistoryActivity.class).putExtra("historyId", id);
        return Robolectric.buildActivity(OneHistoryActivity.class, intent).setup().get();
    }

    @Test
    public void codesWithoutCausesOpenScoredOrGreyAndADeletedDiagnosisCloses() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // An engine item ending in "&&" has no causes; the row still shows the code and
        // description, both for a scored record and for one whose scores are all "0".
        String engine = "P0420&&Catalyst efficiency below threshold&&";
        db.addHistory(new History("03/12/2026", "08:00:00", "Renault  Clio", "", "OFF", engine, "", "", "", "90", "100", "100", "1", "95"));
        db.addHistory(new History("04/12/2026", "08:00:00", "Renault  Clio", "", "OFF", engine, "", "", "", "0", "0", "0", "1", "0"));
        List<History> stored = db.getAllHistories();
        for (History history : stored) {
            ListView list = open(history.getId()).findViewById(R.id.engineFailureList);
            assertEquals("P0420 Catalyst efficiency below threshold", row(list, 0, R.id.itemDescription));
        }
        // After the delete, opening the same id finishes the activity.
        db.deleteHistory(stored.get(0));
        assertTrue(open(stored.get(0).getId()).isFinishing());
    }

    @Test
    public void oneDiagnosisShowsItsResultsAndDetailsAndCanBeSavedOrShared() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Services.sharedStorage();
        MainActivity main = openHistory();
        ListView list = main.findViewById(R.id.historyList);
        list.getAdapter().getView(0, null, list).performClick();
        OneHistoryActivity history = next(main, OneHistoryActivity.class);

        // The title joins the stored date and hour with a space.
        assertEquals("02/12/2026 10:30:00", history.getSupportActionBar().getTitle());
        assertEquals("Renault  Clio", ((TextView) history.findViewById(R.id.carTitleView)).getText().toString());
        assertEquals("VF1BB0A0H38123456", ((TextView) history.findViewById(R.id.vinTextView)).getText().toString());
        assertEquals(history.getString(R.string.milOn), ((TextView) history.findViewById(R.id.milDescriptionView)).getText().toString());
        // Text colours are checked for the total, engine and pollution scores, while the battery's
        // colour is the background of its colour view.
        assertEquals(0xFFF8C81C, textColor(history, R.id.totalScoreView));
        assertEquals(0xFFF8C81C, textColor(history, R.id.engineFailureScoreView));
        assertEquals(0xFFF54810, textColor(history, R.id.pollutionScoreView));
        assertEquals(0xFFF8C81C, ((ColorDrawable) history.findViewById(R.id.batteryColorView).getBackground()).getColor());
        // The pollution field "Fuel pressure too high||Gasoline" splits on "||" into two rows,
        // each ending in a space.
        assertEquals(List.of("Fuel pressure too high ", "Gasoline "), DiagnosisTest.rows(history, R.id.pollutionList));

        ListView engine = history.findViewById(R.id.engineFailureList);
        assertEquals("P0133 O2 sensor slow response", row(engine, 0, R.id.itemDescription));
        engine.performItemClick(null, 0, 0);
        idle();
        String details = DiagnosisTest.dialogMessage();
        // The dialog turns the ",,"-joined causes into "- " lines separated by newlines.
        assertTrue(details, details.contains("P0133") && details.contains("- Faulty oxygen sensor\n- Wiring fault"));

        // Download and share are checked without draining the looper; the save writes one .jpeg,
        // and share starts a chooser whose stream URI uses the app's provider authority.
        shadowOf(history).clickMenuItem(R.id.menu_item_download);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.endsWith(".jpeg"));
        assertEquals(1, saved.length);
        shadowOf(history).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltafen.cardiag.provider", uri.getAuthority());
    }
}
