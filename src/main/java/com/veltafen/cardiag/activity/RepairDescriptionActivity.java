/*
 * Shows one repair's name and description, read from the intent extras repair_name and
 * repair_description, under a toolbar whose up arrow acts as Back.
 */
package com.veltafen.cardiag.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltafen.cardiag.R;

/**
 * Shows the name and description of one repair.
 */
public class RepairDescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_description);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.nav_repair));

        TextView name = findViewById(R.id.repairName);
        TextView description = findViewById(R.id.repairDescription);
        // getStringExtra returns null when the caller left that extra out.
        name.setText(getIntent().getStringExtra("repair_name"));
        description.setText(getIntent().getStringExtra("repair_description"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; it is handled the same as pressing
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
