/*
 * Hosts the app's screens in one frame behind a drawer, and fills the public statics that the
 * screens read. onCreate builds the toolbar and drawer first. It then sets up the connectivity
 * service, the language, the database and the make-model-generation list before it reads the
 * stored car, because the later steps depend on them. The home screen opens first; when no car is
 * stored, chooseCarDialog asks for one, rewrites the statics on save and shows home again. Drawer
 * taps pass through onNavigationItemSelected to openFragment, which swaps the frame, sets the
 * title and checks the drawer item. Data sync starts only when a network is connected.
 */
package com.veltafen.cardiag.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.fragment.AllCheckAutoFragment;
import com.veltafen.cardiag.fragment.DiagManualFragment;
import com.veltafen.cardiag.fragment.HistoryFragment;
import com.veltafen.cardiag.fragment.HomeFragment;
import com.veltafen.cardiag.fragment.PremiumFragment;
import com.veltafen.cardiag.fragment.SearchCodeFragment;
import com.veltafen.cardiag.fragment.WebviewFragment;
import com.veltafen.cardiag.tools.Constant;
import com.veltafen.cardiag.tools.UtilMakeModelGeneration;
import com.veltafen.cardiag.tools.UtilsDB;

import java.util.List;
import java.util.Locale;

/**
 * The start: a toolbar, a drawer and the frame where the screens are shown. It keeps the stored
 * car in the statics that the screens read, and asks for a car on the first start.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and null until then, like db and the make-model list below; screens that
     * read these statics rely on this activity having been created.
     */
    public static ConnectivityManager conMgr;
    /** The device language, sent to the code service. */
    public static String lang = "";
    public static String make = "";
    public static String model = "";
    public static String generation = "";
    public static String email = "";
    /** Mileage and unit of the stored car, "" without a car. */
    public static String mileageAll = "";
    public static DatabaseHandler db;
    /** Demo mode, which fills the diagnosis with sample results. */
    public static boolean mock = false;
    public static boolean IS_NOT_PREMIUM = true;
    public static UtilMakeModelGeneration utilMakeModelGeneration;
    /**
     * Parsed once in onCreate from the file named by a string resource; chooseCarDialog filters it
     * by make to fill the model spinner.
     */
    public static List<UtilMakeModelGeneration.MakeModelGeneration> makeModelGenerations;

    /**
     * Kept as fields because onNavigationItemSelected and onBackPressed close the drawer and
     * checkMenu marks items on the navigation view.
     */
    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        lang = Locale.getDefault().getLanguage();
        // Created before getCar below and before any screen opens, since screens read
        // MainActivity.db.
        db = new DatabaseHandler(this);
        utilMakeModelGeneration = new UtilMakeModelGeneration(this);
        // utilMakeModelGeneration is created first because it both parses this list here and
        // filters it later in the dialog.
        makeModelGenerations = utilMakeModelGeneration.csvToMakeModelGenerationList(getString(R.string.make_model_generation_file));

        // Without a stored car the statics keep their empty defaults.
        Car car = db.getCar();
        if (car != null) {
            make = car.getMake();
            model = car.getModel();
            generation = car.getGeneration();
            email = car.getEmail();
            // For example, mileage "120000" and unit "km" give "120000 km".
            mileageAll = car.getMileage() + " " + car.getMileageUnit();
        }

        // Home is opened without a back-stack entry, so Back from it leaves the activity rather
        // than popping to an empty frame.
        openFragment(new HomeFragment(), getString(R.string.nav_home), R.id.nav_home, false);
        if (car == null) {
            // Shown over home, and only when no car is stored.
            chooseCarDialog();
        }

        // getActiveNetworkInfo returns null when there is no active network, hence the null check;
        // when offline, sync is skipped until the next onCreate.
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            new UtilsDB(this).runSynchronizeData(db);
        }
    }

    /**
     * Asks for the make, model and email of the car and stores it; home is then shown again with
     * it.
     */
    public void chooseCarDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_car, null);
        SearchableSpinner makesSpinner = dialogView.findViewById(R.id.makeSpinner);
        SearchableSpinner modelsSpinner = dialogView.findViewById(R.id.modelSpinner);
        EditText emailEdit = dialogView.findViewById(R.id.emailEdit);
        TextView saveButton = dialogView.findViewById(R.id.saveCarBtn);
        ImageView doneButton = dialogView.findViewById(R.id.imageView_done);
        TextView cancelButton = dialogView.findViewById(R.id.cancelCarBtn);
        ((TextView) dialogView.findViewById(R.id.choose_car_title)).setText(getString(R.string.chooseCar));
        makesSpinner.setTitle(getString(R.string.make));
        modelsSpinner.setTitle(getString(R.string.model));

        // The make spinner lists Constant.MAKE; the model spinner gets its items only from the
        // listener below.
        ArrayAdapter<String> makesArray = new ArrayAdapter<>(this, R.layout.spinner_item2, Constant.MAKE);
        makesArray.setDropDownViewResource(R.layout.spinner_item2);
        makesSpinner.setAdapter(makesArray);
        makesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each make selection replaces the model adapter with that make's models from the
                // parsed list, so a model picked under an earlier make is dropped.
                List<String> modelsList = utilMakeModelGeneration.getModelsByMake(makeModelGenerations,
                        adapterView.getItemAtPosition(i).toString());
                ArrayAdapter<String> modelsArray = new ArrayAdapter<>(MainActivity.this, R.layout.spinner_item2, modelsList);
                modelsArray.setDropDownViewResource(R.layout.spinner_item2);
                modelsSpinner.setAdapter(modelsArray);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Not cancelable: Back and taps outside do not close it, only save, done or cancel.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.LightDialogTheme)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        // Save and the done icon share this listener. The statics are set before the car is stored
        // so the new home screen reads the choice; generation, mileage and unit are stored as
        // empty text, and mileageAll keeps its previous value.
        View.OnClickListener save = v -> {
            make = makesSpinner.getSelectedItem().toString();
            model = modelsSpinner.getSelectedItem().toString();
            email = emailEdit.getText().toString().trim();
            db.addCar(new Car(0, make, model, "", "", "", email));
            dialog.dismiss();
            // A fresh HomeFragment replaces the old one so it reads the new make and model.
            openFragment(new HomeFragment(), getString(R.string.nav_home), R.id.nav_home, false);
        };
        saveButton.setOnClickListener(save);
        doneButton.setOnClickListener(save);
        // Cancel stores nothing, so with still no car the dialog appears again on the next
        // onCreate.
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Marks the drawer item of the screen shown.
     */
    public void checkMenu(int id) {
        navigationView.setCheckedItem(id);
    }

    private void openFragment(Fragment fragment, CharSequence title, int id, boolean addToBackStack) {
        // replace removes whatever screen is in the frame before adding the new one.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, but then
        // this change may be lost on restore; title and checked item are set at once, not when the
        // transaction runs.
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setTitle(title);
        checkMenu(id);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each known item gets a new screen instance; any other id, home included, falls through
        // to HomeFragment.
        int id = item.getItemId();
        Fragment fragment;
        if (id == R.id.nav_diag_auto) {
            fragment = new AllCheckAutoFragment();
        } else if (id == R.id.nav_diag_manual) {
            fragment = new DiagManualFragment();
        } else if (id == R.id.nav_code_obd) {
            fragment = new SearchCodeFragment();
        } else if (id == R.id.nav_history) {
            fragment = new HistoryFragment();
        } else if (id == R.id.nav_nos_diagnostiqueur) {
            fragment = new WebviewFragment("https://www.autoservice.example/nos-diagnostiqueurs/");
        } else if (id == R.id.nav_premium) {
            fragment = new PremiumFragment();
        } else {
            fragment = new HomeFragment();
        }
        // Drawer screens go on the back stack so Back returns to the previous screen; the toolbar
        // title is the menu item's title.
        openFragment(fragment, item.getTitle(), id, true);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise goes back.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
