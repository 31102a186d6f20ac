/*
 * Robolectric tests of the maintenance book. They cover the empty state, adding through the
 * StoreMaintenanceActivity form, required-field checks and the date picker, editing and deleting
 * from a row or from the form's menu, and attaching an invoice image. Before each test, openBook
 * stores a car, starts MainActivity and opens the book tile. Forms are reached through
 * GuidesTest.next. A test returns to the book by pausing and resuming the main activity, which is
 * expected to reload the list. The db field and the app share one SQLite store: tests insert rows
 * through it and read back what the form saved.
 */
package com.veltafen.cardiag;

import static com.veltafen.cardiag.GuidesTest.next;
import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.activity.StoreMaintenanceActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.Maintenance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceBookTest {

    /**
     * Kept so backToBook can drive the main activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DatabaseHandler db;

    /** Home with a stored car, then the maintenance-book tile; the user allowed storage. */
    @Before
    public void openBook() {
        // Permissions are granted before the activity is built.
        // formStaysOpenWhileStorageIsAskedFor revokes the write permission again for its own case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addCar(new Car(0, "Renault", "Clio", "III", "120000", "km", ""));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // Opens the maintenance book from the home tile, so each test starts on the book.
        main.findViewById(R.id.carnetbtn).performClick();
        idle();
    }

    /** Back from the form: the book is shown again. */
    private void backToBook() {
        // The book is expected to reload its list on resume. Without this, rows written by the
        // form or through db would not appear in rows().
        controller.pause().resume();
        idle();
    }

    /**
     * Builds every row through the adapter with no recycled view, so each position is read whether
     * or not the ListView has laid it out. The adapter adds the labels: a row reads e.g. "Tyres |
     * Date: 05/03/2025 | Price: 400".
     */
    private List<String> rows() {
        ListView list = main.findViewById(R.id.maintenanceBookList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.mbName)).getText() + " | " + ((TextView) row.findViewById(R.id.mbDate)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.mbPrice)).getText());
        }
        return rows;
    }

    /**
     * A fresh row view whose buttons carry the listeners the adapter attaches.
     */
    private View row(int position) {
        ListView list = main.findViewById(R.id.maintenanceBookList);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sets the text without idling; saving reads the field directly.
     */
    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void addWithDatePickerAndRequiredFields() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.maintenance_book_empty).getVisibility());
        main.findViewById(R.id.addMaintenance).performClick();
        StoreMaintenanceActivity form = next(main, StoreMaintenanceActivity.class);
        select(form.findViewById(R.id.name), "Tyres");
        type(form, R.id.price, "400");

        // With date and mileage both empty, saving marks both as "Required". Name and price were
        // filled, so they are not what blocks the save.
        form.findViewById(R.id.saveMaintenance).performClick();
        EditText date = form.findViewById(R.id.date);
        EditText mileage = form.findViewById(R.id.mileage);
        assertEquals("Required", date.getError().toString());
        assertEquals("Required", mileage.getError().toString());
        type(form, R.id.mileage, "60000");
        // With only the date missing, nothing is stored and the form stays open.
        form.findViewById(R.id.saveMaintenance).performClick();
        assertEquals(0, db.getAllMaintenances().size());
        assertFalse(form.isFinishing());

        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based: (2025, 2, 5) is 5 March, written day/month/year with
        // leading zeros as "05/03/2025".
        picker.updateDate(2025, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/03/2025", date.getText().toString());
        type(form, R.id.repairCenter, "Garage B");
        // Repair centre is optional; a complete form saves and finishes.
        form.findViewById(R.id.saveMaintenance).performClick();
        assertTrue(form.isFinishing());

        backToBook();
        assertEquals(View.GONE, main.findViewById(R.id.maintenance_book_empty).getVisibility());
        assertEquals(List.of("Tyres | Date: 05/03/2025 | Price: 400"), rows());
        assertEquals("Garage B", db.getAllMaintenances().get(0).getRepairCenter());
    }

    @Test
    public void formStaysOpenWhileStorageIsAskedFor() {
        // Storage write is denied. Opening the form must not close it, and saving must still store
        // the row. No name or price is typed here, so neither is required to save.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.addMaintenance).performClick();
        StoreMaintenanceActivity form = next(main, StoreMaintenanceActivity.class);
        assertFalse(form.isFinishing());
        type(form, R.id.date, "05/03/2025");
        type(form, R.id.mileage, "60000");
        form.findViewById(R.id.saveMaintenance).performClick();
        assertTrue(form.isFinishing());
        assertEquals(1, db.getAllMaintenances().size());
    }

    @Test
    public void editThenDeleteFromTheRowAndFromTheMenu() {
        // Rows are inserted directly, so the book only shows them after backToBook.
        db.addMaintenance(new Maintenance(1, "Oil change", "01/03/2025", "80", "Garage A", "50000", "synthetic", ""));
        db.addMaintenance(new Maintenance(1, "Brakes", "10/04/2025", "150", "Garage A", "52000", "", ""));
        backToBook();
        assertEquals(2, rows().size());

        // The list order is not assumed; the oil-change row is found by its text.
        int oilRow = rows().get(0).startsWith("Oil") ? 0 : 1;
        row(oilRow).findViewById(R.id.edit_btn).performClick();
        StoreMaintenanceActivity form = next(main, StoreMaintenanceActivity.class);
        assertEquals("Oil change", ((android.widget.Spinner) form.findViewById(R.id.name)).getSelectedItem());
        assertEquals("01/03/2025", ((EditText) form.findViewById(R.id.date)).getText().toString());
        assertEquals("50000", ((EditText) form.findViewById(R.id.mileage)).getText().toString());
        assertEquals("synthetic", ((EditText) form.findViewById(R.id.note)).getText().toString());
        type(form, R.id.price, "95");
        // The toolbar's done item saves like the save button.
        shadowOf(form).clickMenuItem(R.id.menu_item_done);
        assertTrue(form.isFinishing());
        backToBook();
        assertTrue(rows().contains("Oil change | Date: 01/03/2025 | Price: 95"));

        // Reuses the position found before the edit, so the edit must not reorder the list. The
        // row's remove button deletes without asking; the list updates after idle.
        row(oilRow).findViewById(R.id.remove_btn).performClick();
        idle();
        assertEquals(List.of("Brakes | Date: 10/04/2025 | Price: 150"), rows());

        row(0).findViewById(R.id.edit_btn).performClick();
        form = next(main, StoreMaintenanceActivity.class);
        shadowOf(form).clickMenuItem(R.id.menu_item_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting from the form's menu first asks for confirmation, and nothing is removed until
        // the positive button is clicked.
        assertEquals(1, db.getAllMaintenances().size());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());
        backToBook();
        assertEquals(0, db.getAllMaintenances().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.maintenance_book_empty).getVisibility());
    }

    @Test
    public void invoicePickedFromTheGalleryIsShownAndStored() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "invoice.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 20×30 PNG, so the form has a decodable image to load.
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.addMaintenance).performClick();
        StoreMaintenanceActivity form = next(main, StoreMaintenanceActivity.class);
        form.findViewById(R.id.attachmentBtn).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the gallery pick back as a file Uri, as a picker would return it.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        assertEquals(View.VISIBLE, form.findViewById(R.id.attachmentLayout).getVisibility());
        ImageView invoice = form.findViewById(R.id.seeAttachment);
        assertNotNull(invoice.getDrawable());
        // The preview decodes the picked image at its own height of 30 pixels.
        assertEquals(30, invoice.getDrawable().getIntrinsicHeight());
        invoice.performClick();
        // Tapping the preview opens the same Uri in a viewer.
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(image), view.getData());

        type(form, R.id.date, "02/05/2025");
        type(form, R.id.mileage, "61000");
        form.findViewById(R.id.saveMaintenance).performClick();
        // The stored invoice is the file's path, not the Uri string.
        assertEquals(image.getPath(), db.getAllMaintenances().get(0).getInvoice());
    }
}
