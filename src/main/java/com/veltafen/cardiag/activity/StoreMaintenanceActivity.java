/*
 * Shows a form for adding or editing one maintenance record of the car stored in the database,
 * with an optional image attachment. onCreate builds the form, and a nonzero "maintenanceId"
 * intent extra loads that record into it. Picking an image goes through onActivityResult, which
 * shows the image and keeps its URI path in invoice1. The save button and the done menu item run
 * the same checks, then add or update the record and close the screen. The static maintenanceId
 * and maintenance fields, set in onCreate, decide whether the delete menu item is shown and which
 * record it removes.
 */
package com.veltafen.cardiag.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.Maintenance;
import com.veltafen.cardiag.tools.Constant;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

public class StoreMaintenanceActivity extends AppCompatActivity {

    /**
     * Used as the car id of saved records; keeps this value when the database returns no car.
     */
    int carId = 10;

    EditText date;
    Spinner name;
    DatabaseHandler db;
    EditText mileage;
    EditText price;
    EditText repairCenter;
    EditText note;
    LinearLayout attachmentBtn;
    ImageView attachmentImg1;

    ImageView deleteAttachment;
    ImageView editAttachment;
    /**
     * Attachment path written with the record on save: null until an image is loaded or picked, ""
     * after the delete button, otherwise the stored path or the picked URI's path.
     */
    String invoice1;

    RelativeLayout attachmentLayout;

    /**
     * Static, so the value is shared by every instance of this activity; onCreate resets it from
     * the intent each time.
     */
    public static int maintenanceId = 0;
    /**
     * Assigned only when maintenanceId is nonzero, so for a new record it keeps whatever value it
     * had before; the delete dialog passes it to the database.
     */
    public static Maintenance maintenance = null;
    TextView saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_maintenance);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.nav_maintenance_book));
        // The storage permission is asked for while the form stays open; picking and saving do
        // not wait for it.
        haveStoragePermission();
        db = new DatabaseHandler(StoreMaintenanceActivity.this);
        // If getCar returns null, carId keeps its default.
        Car car = db.getCar();
        if(car != null){
            carId = car.getId();
        }

        name = findViewById(R.id.name);
        // Spinner entries are the strings of the resource ids in Constant.MAINTENANCE, in the same
        // order.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, getStringValues(Constant.MAINTENANCE));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        name.setAdapter(adapter);
        date = findViewById(R.id.date);
        price = findViewById(R.id.price);
        mileage = findViewById(R.id.mileage);
        repairCenter = findViewById(R.id.repairCenter);
        note = findViewById(R.id.note);

        attachmentBtn = findViewById(R.id.attachmentBtn);
        attachmentImg1 = findViewById(R.id.seeAttachment);

        deleteAttachment = findViewById(R.id.deleteAttachment);
        editAttachment = findViewById(R.id.editAttachment);
        attachmentLayout = findViewById(R.id.attachmentLayout);

        saveBtn = findViewById(R.id.saveMaintenance);
        // TYPE_NULL keeps the soft keyboard from opening, so the date is entered only through the
        // picker below.
        date.setInputType(InputType.TYPE_NULL);

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already in the field.
                final Calendar myCalendar = Calendar.getInstance();

                int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
                int mMonth = myCalendar.get(Calendar.MONTH);
                int mYear = myCalendar.get(Calendar.YEAR);


                // date picker dialog
                DatePickerDialog picker = new DatePickerDialog(StoreMaintenanceActivity.this, R.style.mDialogTheme,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String day = dayOfMonth + "";
                                // DatePicker months are 0-based; for example dayOfMonth 5 and
                                // monthOfYear 2 produce "05/03/" followed by the year.
                                String month = (monthOfYear + 1) + "";
                                if(day.length() < 2 && dayOfMonth < 10){
                                    day = "0" + day;
                                }
                                if(month.length() < 2 && monthOfYear < 10){
                                    month = "0" + month;
                                }
                                date.setText(day + "/" + month + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                picker.show();
            }
        });

        // 0 means a new record; any other value selects the record to edit.
        maintenanceId = getIntent().getIntExtra("maintenanceId", 0);

        if(maintenanceId != 0){
            maintenance = db.getMaintenanceById(maintenanceId);
            // The stored name is matched against the spinner's resource strings to find the row to
            // select.
            int spinnerPosition = adapter.getPosition(maintenance.getName());
            name.setSelection(spinnerPosition);
            date.setText(maintenance.getDate());
            price.setText(maintenance.getPrice());
            mileage.setText(maintenance.getMileage());
            repairCenter.setText(maintenance.getRepairCenter());
            note.setText(maintenance.getNote());

            String invoice = maintenance.getInvoice();
            if(StringUtils.isNotEmpty(invoice)){
                try {
                        invoice1 = invoice;
                        Uri imgUri =  getUriFromPath(invoice);
                        InputStream imageStream = getContentResolver().openInputStream(imgUri);
                        Bitmap originalPhoto = BitmapFactory.decodeStream(imageStream);
                        if (imageStream != null) {
                            imageStream.close();
                        }
                    // Clears any URI-based image before the decoded bitmap is set.
                    attachmentImg1.setImageURI(null);
                    attachmentImg1.setImageBitmap(originalPhoto);
                    attachmentLayout.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            setTitle(maintenance.getName());
        }else{
            setTitle(getResources().getString(R.string.add_maintenance));
        }

        attachmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 0 is the one onActivityResult checks; the edit button uses the same
                // code, so both pickers share that handler.
                startActivityForResult(intent, 0);
            }
        });

        // True only when an existing attachment was loaded above; a newly picked image gets its
        // own listener in onActivityResult.
        if(attachmentImg1.getDrawable() != null) {
            attachmentImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageInGallery(getUriFromPath(invoice1));
                }
            });
        }

        deleteAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the path and the layout are cleared; the bitmap stays on the view, but the
                // next save stores an empty invoice.
                invoice1 = "";
                attachmentLayout.setVisibility(View.GONE);
            }
        });


        editAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStr = name.getSelectedItem().toString();
                String dateStr = date.getText().toString();
                String priceStr = price.getText().toString();
                String mileageStr = mileage.getText().toString();
                String repairCenterStr = repairCenter.getText().toString();
                String noteStr = note.getText().toString();
                String invoice = invoice1;

                // Only date and mileage are required; price, repair center and note may be saved
                // empty. Both fields get the error even when just one is empty.
                if (StringUtils.isNotEmpty(dateStr) && StringUtils.isNotEmpty(mileageStr)) {
                    if(maintenanceId == 0){
                        Maintenance maintenance1 = new Maintenance(carId, nameStr, dateStr, priceStr, repairCenterStr, mileageStr, noteStr, invoice);
                        db.addMaintenance(maintenance1);
                    }else{
                        Maintenance maintenance1 = new Maintenance(maintenanceId, carId, nameStr, dateStr, priceStr, repairCenterStr, mileageStr, noteStr, invoice);
                        db.updateMaintenance(maintenanceId, maintenance1);
                    }
                    // Leaves the form once the record is written.
                    onBackPressed();
                }else{
                    date.setError(getResources().getString(R.string.required));
                    mileage.setError(getResources().getString(R.string.required));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Cancelled picks and picks without data leave the current attachment unchanged.
        if (reqCode == 0 && resultCode == RESULT_OK && data != null) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(data.getData(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // If the picked URI cannot be opened, the method stops before touching the preview
                // or invoice1.
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // BitmapFactory returns null when the content cannot be decoded; the path below is
            // still stored in that case.
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            attachmentImg1.setImageBitmap(bitmap);
            attachmentLayout.setVisibility(View.VISIBLE);

            invoice1 = data.getData().getPath();

            // Replaces any earlier listener and opens the picked URI itself rather than one
            // rebuilt from the path.
            attachmentImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImageInGallery(data.getData());
                }
            });
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice if the menu is created again.
        menu.clear();
        getMenuInflater().inflate(R.menu.maintenance, menu);
        MenuItem item = menu.findItem(R.id.menu_item_delete);
        item.setVisible(false);
        // Delete is offered only when editing an existing record.
        if(maintenanceId!=0){
            item.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_item_done:

                // Same checks and add-or-update steps as the save button in onCreate; a change to
                // one should be made to both.
                String nameStr = name.getSelectedItem().toString();
                String dateStr = date.getText().toString();
                String priceStr = price.getText().toString();
                String mileageStr = mileage.getText().toString();
                String repairCenterStr = repairCenter.getText().toString();
                String noteStr = note.getText().toString();
                String invoice = invoice1;

                if (StringUtils.isNotEmpty(dateStr) && StringUtils.isNotEmpty(mileageStr)) {
                    if(maintenanceId == 0){
                        Maintenance maintenance1 = new Maintenance(carId, nameStr, dateStr, priceStr, repairCenterStr, mileageStr, noteStr, invoice);
                        db.addMaintenance(maintenance1);
                    }else{
                        Maintenance maintenance1 = new Maintenance(maintenanceId, carId, nameStr, dateStr, priceStr, repairCenterStr, mileageStr, noteStr, invoice);
                        db.updateMaintenance(maintenanceId, maintenance1);
                    }
                    onBackPressed();
                    return true;
                }else{
                    date.setError(getResources().getString(R.string.required));
                    mileage.setError(getResources().getString(R.string.required));

                }
                // The event counts as handled even when the check fails, so the form stays open
                // with the error marks.
                return true;

            case R.id.menu_item_delete:

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.mDialogTheme);
            alertDialogBuilder.setMessage(Html.fromHtml(getResources().getString(R.string.delete_confirm)));
            alertDialogBuilder.setCancelable(true);
                // There is no cancel button; setCancelable(true) lets the user dismiss the dialog
                // with back or by tapping outside it.
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        db.deleteMaintenance(maintenance);
                        onBackPressed();
                    }
                });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Resolves each string resource id to its text, keeping the array order; an empty array gives
     * an empty result.
     */
    private String[] getStringValues(int[] ids) {
        String[] strings = new String[ids.length];
        for(int i=0; i<ids.length; i++){
            strings[i] = getResources().getString(ids[i]);
        }
        return strings;
    }

    private void showImageInGallery(Uri uri){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    private Uri getUriFromPath(String path){
        return Uri.parse("content://media/"+path);
    }

    /**
     * Returns true when write-storage permission is already held, or on API levels below 23, where
     * permissions are granted at install time. Otherwise it asks for the permission with request
     * code 1 and returns false.
     */
    public boolean haveStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission error","You have permission");
                return true;
            } else {
                Log.e("Permission error","You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1); //1 is the request code passed back in onRequestPermissionsResult
                return false;
            }
        }
        else { //you already have the permission, just go ahead.
            Log.e("Permission error","You already have the permission");
            return true;
        }
    }
}
