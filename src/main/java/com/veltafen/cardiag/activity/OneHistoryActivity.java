/*
 * Shows one saved diagnostic record, loaded from DatabaseHandler by the id passed in the launching
 * intent. onCreate parses the record's "||"-joined item strings and numeric score strings, colours
 * the score views, and builds three Item lists (engine, pollution, component wear). Each list is
 * shown through a DiagAutoAdapter in a ListView sized to fit all of its rows. Tapping an engine
 * item opens an HTML dialog, and tapping a battery item opens a fixed description. The menu
 * captures the window to a JPEG in the public Pictures folder and can then share it through a
 * FileProvider URI.
 */
package com.veltafen.cardiag.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.History;
import com.veltafen.cardiag.tools.Constant;
import com.veltafen.cardiag.tools.UtilsNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The static historyId and history fields are written in onCreate, so the most recently created
 * instance sets them for the whole process.
 */
public class OneHistoryActivity extends AppCompatActivity {

    /**
     * Holds the id read from the intent extra. It stays 0 when the extra is absent.
     */
    public static int historyId;
    /**
     * Holds the record loaded in onCreate. When getHistory returns null, the activity finishes
     * before anything is displayed.
     */
    public static History history;
    /**
     * The request code and permission array are passed together to requestPermissions in
     * verifyStoragePermissions. Both read and write storage are requested, even though only write
     * is checked.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Application context used for toasts, string lookups, the FileProvider URI and the adapter's
     * circle drawables.
     */
    Context mContext;

    /**
     * DiagAutoAdapter.getView switches on these exact hex literals. If a value here changes
     * without the matching case there, items drawn in that colour fall through to the grey circle.
     */
    String vert = "#00B873";
    String orange = "#F8C81C";
    String rouge = "#F54810";
    String gris = "#B1B6BA";

    LinearLayout vinLayout;
    ImageView carLogoView;
    ImageView milView;
    TextView milDescriptionView;
    TextView carTitleView;
    TextView totalScoreView;
    TextView vinTextView;
    TextView engineFailureScoreView;
    TextView pollutionScoreView;
    TextView batteryScoreView;
    View engineFailureColorView;
    View pollutionColorView;
    View batteryColorView;
    ListView engineFailureListView;
    ListView pollutionListView;
    ListView batteryListView;

    /**
     * Filled once in onCreate and then read by position by both the adapters and the click
     * listeners, so list index equals row position.
     */
    List<Item> engineFailureItemList;
    List<Item> pollutionItemList;
    List<Item> batteryItemList;

    UtilsNetwork utilsNetwork;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_one_history);

        mContext = getApplicationContext();
        utilsNetwork = new UtilsNetwork(mContext);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // entête de la fenêtre
        Intent intent = getIntent();
        // A missing extra gives 0. An id with no stored row, such as a deleted history, closes
        // the screen.
        historyId = intent.getIntExtra("historyId", 0);

        String historyTitle;
        DatabaseHandler db = new DatabaseHandler(OneHistoryActivity.this);
        history = db.getHistory(historyId);
        if (history == null) {
            finish();
            return;
        }
        // The title is the stored date and hour joined by a single space.
        historyTitle = history.getDate() + " " + history.getHour();

        // getSupportActionBar is non-null here because the toolbar was installed with
        // setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(historyTitle);

        // les données de la fenêtre
        carTitleView = findViewById(R.id.carTitleView);
        totalScoreView = findViewById(R.id.totalScoreView);
        vinLayout = findViewById(R.id.vinLayout);
        vinTextView = findViewById(R.id.vinTextView);
        milView = findViewById(R.id.milView);
        milDescriptionView = findViewById(R.id.milDescriptionView);
        engineFailureScoreView = findViewById(R.id.engineFailureScoreView);
        pollutionScoreView = findViewById(R.id.pollutionScoreView);
        batteryScoreView = findViewById(R.id.batteryScoreView);
        engineFailureColorView = findViewById(R.id.engineFailureColorView);
        pollutionColorView = findViewById(R.id.pollutionColorView);
        batteryColorView = findViewById(R.id.batteryColorView);
        engineFailureListView = findViewById(R.id.engineFailureList);
        pollutionListView = findViewById(R.id.pollutionList);
        batteryListView = findViewById(R.id.batteryList);
        carLogoView = findViewById(R.id.carLogoView);
        // Fresh lists on each onCreate, so a recreated activity does not accumulate rows from an
        // earlier pass.
        engineFailureItemList = new ArrayList<>();
        pollutionItemList = new ArrayList<>();
        batteryItemList = new ArrayList<>();

        // traitement des données
        List<String> engineFailureItems;
        List<String> pollutionItems;
        List<String> componentWearItems;
        int        engineFailureScore;
        int        pollutionScore;
        int        componentWearScore;
        int        totalScore;
        String     carTitle = history.getCarTitle();

        try{
            // le logo automobile
            String carMake = carTitle.split("  ")[0];
            int carLogoId  = getIconByMake(carMake);

            carLogoView.setImageResource(carLogoId);
        } catch(Exception e){
            carLogoView.setImageResource(R.drawable.logo_no_logo);
        }

        String  vin                 = history.getVin();
        String  milStatus           = history.getMilStatus();
        // The regex escapes the pipes, so "A||B" gives ["A", "B"]. An empty stored string still
        // gives a one-element list [""], which is why each loop below adds at least one row.
        engineFailureItems          =  Arrays.asList(history.getEngineFailureItems().split("\\|\\|"));
        pollutionItems              =  Arrays.asList(history.getPollutionItems().split("\\|\\|"));
        componentWearItems          =  Arrays.asList(history.getComponentWearItems().split("\\|\\|"));

        // All four scores are stored as decimal strings and are parsed here before any colour
        // choice.
        engineFailureScore          = Integer.parseInt(history.getEngineFailureScore());
        pollutionScore              = Integer.parseInt(history.getPollutionScore());
        componentWearScore          = Integer.parseInt(history.getComponentWearScore());
        totalScore                  = Integer.parseInt(history.getTotalScore());

        // affichage sur l'écran
        carTitleView.setText(carTitle);

        // StringUtils.isEmpty treats both null and "" as empty and hides the whole VIN row.
        if(StringUtils.isEmpty(vin)) {
            vinLayout.setVisibility(View.GONE);
        } else {
            vinLayout.setVisibility(View.VISIBLE);
            vinTextView.setText(vin);
        }

        // The match ignores case, so "on" also counts. Any other value leaves the MIL image and
        // text as the layout defines them.
        if("ON".equalsIgnoreCase(milStatus)) {
            // le MIL est allumé
            milView.setImageResource(R.drawable.mil_on);
            milDescriptionView.setText(getResources().getString(R.string.milOn));
            milDescriptionView.setTextColor(Color.parseColor(rouge));
        }

        // All four scores at zero is treated as a failed read. Every view is greyed, the
        // connection-error text replaces the MIL text, and the VIN row is hidden. This overrides
        // what was set for MIL and VIN just above.
        if(totalScore == 0 && engineFailureScore == 0 && pollutionScore == 0 && componentWearScore == 0) {

            totalScoreView.setText(Integer.toString(totalScore));
            totalScoreView.setTextColor(Color.parseColor(gris));
            milView.setImageResource(R.drawable.mil_off);
            milDescriptionView.setText(getResources().getString(R.string.conError));
            milDescriptionView.setTextColor(Color.parseColor(gris));
            vinLayout.setVisibility(View.GONE);

            engineFailureScoreView.setTextColor(Color.parseColor(gris));
            engineFailureColorView.setBackgroundColor(Color.parseColor(gris));
            for(int i = 0; i < engineFailureItems.size(); i++) {
                // Each engine entry is "code&&description&&causes", e.g. "CODE&&Text&&A,B". The -1
                // limit keeps empty causes, so "CODE&&Text&&" still gives the three parts read here.
                String[] splitElements = engineFailureItems.get(i).split("&&", -1);

                // An entry with no "&&" splits into one part, and only its trimmed code is shown
                // with empty description and causes.
                if(splitElements.length > 1) {
                    Item item = new Item(gris, StringUtils.capitalize(splitElements[0]), splitElements[1], splitElements[2]);
                    engineFailureItemList.add(item);
                } else {
                    engineFailureItemList.add( new Item(gris, StringUtils.capitalize(splitElements[0]), "", ""));
                }
            }

            pollutionScoreView.setText(Integer.toString(pollutionScore));
            pollutionScoreView.setTextColor(Color.parseColor(gris));
            pollutionColorView.setBackgroundColor(Color.parseColor(gris));
            for(int i = 0; i < pollutionItems.size(); i++) {
                // Pollution and wear entries are plain text with no "&&" fields. Each is trimmed
                // and capitalised, and description and causes are left empty.
                pollutionItemList.add( new Item(gris, StringUtils.capitalize(pollutionItems.get(i).trim()), "", ""));
            }

            batteryScoreView.setText(Integer.toString(componentWearScore));
            batteryScoreView.setTextColor(Color.parseColor(gris));
            batteryColorView.setBackgroundColor(Color.parseColor(gris));
            for(int i = 0; i < componentWearItems.size(); i++) {
                batteryItemList.add( new Item(gris, StringUtils.capitalize(componentWearItems.get(i).trim()), "", ""));
            }
        }
        else {

            totalScoreView.setText(Integer.toString(totalScore));
            // The total score uses these bands: above 79 is green, 50 to 79 is orange, 49 or less
            // is red. For example, 80 is green, 50 is orange and 49 is red.
            if (totalScore > 79) {
                totalScoreView.setTextColor(Color.parseColor(vert));
            } else if (totalScore > 49) {
                totalScoreView.setTextColor(Color.parseColor(orange));
            } else {
                totalScoreView.setTextColor(Color.parseColor(rouge));
            }

            // This tests the raw stored string, not the parsed list. When it is empty, the view
            // shows 100 whatever the stored engine score is, and a single green "no engine issue"
            // row is added.
            if(history.getEngineFailureItems().isEmpty()) {
                engineFailureScoreView.setTextColor(Color.parseColor(vert));
                engineFailureColorView.setBackgroundColor(Color.parseColor(vert));
                engineFailureScoreView.setText(Integer.toString(100));
                engineFailureItemList.add(new Item(vert, mContext.getResources().getString(R.string.noEngineIssue), "", ""));
            }
            else {
                engineFailureScoreView.setText(Integer.toString(engineFailureScore));
                // The engine bands match the total: above 79 is green, 50 to 79 is orange, below
                // 50 is red.
                if (engineFailureScore > 79) {
                    engineFailureScoreView.setTextColor(Color.parseColor(vert));
                    engineFailureColorView.setBackgroundColor(Color.parseColor(vert));
                } else if (engineFailureScore > 49) {
                    engineFailureScoreView.setTextColor(Color.parseColor(orange));
                    engineFailureColorView.setBackgroundColor(Color.parseColor(orange));
                } else {
                    engineFailureScoreView.setTextColor(Color.parseColor(rouge));
                    engineFailureColorView.setBackgroundColor(Color.parseColor(rouge));
                }

                for (int i = 0; i < engineFailureItems.size(); i++) {
                    String[] splitElements = engineFailureItems.get(i).split("&&", -1);
                    if(splitElements.length > 1) {

                        // An empty code (an entry starting with "&&") is shown green, any other
                        // code red.
                        if ("".equalsIgnoreCase(splitElements[0])) {
                            Item item = new Item(vert, StringUtils.capitalize(splitElements[0]), splitElements[1], splitElements[2]);
                            engineFailureItemList.add(item);
                        } else {
                            Item item = new Item(rouge, StringUtils.capitalize(splitElements[0]), splitElements[1], splitElements[2]);
                            engineFailureItemList.add(item);
                        }
                    } else {
                        if ("".equalsIgnoreCase(splitElements[0])) {
                            engineFailureItemList.add(new Item(vert, StringUtils.capitalize(splitElements[0]), "", ""));
                        } else {
                            engineFailureItemList.add(new Item(rouge, StringUtils.capitalize(splitElements[0]), "", ""));
                        }
                    }

                }
            }

            // Pollution has its own bands. Exactly 100 shows one placeholder row and discards the
            // stored items. Otherwise 81 to 99 is green, 51 to 80 is orange and 50 or less is red,
            // so a score of 80 is orange here but green for engine. Every item takes the band
            // colour.
            pollutionScoreView.setText(Integer.toString(pollutionScore));
            if (pollutionScore == 100) {
                pollutionScoreView.setTextColor(Color.parseColor(vert));
                pollutionColorView.setBackgroundColor(Color.parseColor(vert));
                pollutionItemList.add(new Item(vert, mContext.getResources().getString(R.string.noPollutionIssue), "", ""));
            } else {

                String color;
                if (pollutionScore > 80) {
                    pollutionScoreView.setTextColor(Color.parseColor(vert));
                    pollutionColorView.setBackgroundColor(Color.parseColor(vert));
                    color = vert;
                } else if (pollutionScore > 50) {
                    pollutionScoreView.setTextColor(Color.parseColor(orange));
                    pollutionColorView.setBackgroundColor(Color.parseColor(orange));
                    color = orange;
                } else {
                    pollutionScoreView.setTextColor(Color.parseColor(rouge));
                    pollutionColorView.setBackgroundColor(Color.parseColor(rouge));
                    color = rouge;
                }
                for (int i = 0; i < pollutionItems.size(); i++) {
                    pollutionItemList.add( new Item(color, StringUtils.capitalize(pollutionItems.get(i).trim()), "", ""));
                }
            }

            batteryScoreView.setText(Integer.toString(componentWearScore));
            // Component wear has only three outcomes: exactly 100 is green with a placeholder row,
            // exactly 50 is orange, and any other value is red (for example 75 is red). All stored
            // items take that colour.
            if (componentWearScore == 100) { // vert
                batteryScoreView.setTextColor(Color.parseColor(vert));
                batteryColorView.setBackgroundColor(Color.parseColor(vert));
                batteryItemList.add(new Item(vert, mContext.getResources().getString(R.string.engineOnBatteryNormal), "", ""));
            } else {

                String color;
                if (componentWearScore == 50) { // orange
                    batteryScoreView.setTextColor(Color.parseColor(orange));
                    batteryColorView.setBackgroundColor(Color.parseColor(orange));
                    color = orange;
                } else { // rouge
                    batteryScoreView.setTextColor(Color.parseColor(rouge));
                    batteryColorView.setBackgroundColor(Color.parseColor(rouge));
                    color = rouge;
                }
                for (int i = 0; i < componentWearItems.size(); i++) {
                    batteryItemList.add( new Item(color, StringUtils.capitalize(componentWearItems.get(i).trim()), "", ""));
                }
            }
        }

        // The adapter must be attached before setListViewHeightBasedOnItems runs, because that
        // method reads listView.getAdapter() and returns false without it.
        DiagAutoAdapter engineFailureAdapter = new DiagAutoAdapter(OneHistoryActivity.this, engineFailureItemList);
        engineFailureListView.setAdapter(engineFailureAdapter);
        engineFailureAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(engineFailureListView);

        DiagAutoAdapter pollutionAdapter = new DiagAutoAdapter(OneHistoryActivity.this, pollutionItemList);
        pollutionListView.setAdapter(pollutionAdapter);
        pollutionAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(pollutionListView);

        DiagAutoAdapter batteryAdapter = new DiagAutoAdapter(OneHistoryActivity.this, batteryItemList);
        batteryListView.setAdapter(batteryAdapter);
        pollutionAdapter.notifyDataSetChanged();
        setListViewHeightBasedOnItems(batteryListView);

        // position indexes engineFailureItemList directly. This holds because the adapter was
        // built from the same list in the same order, and the list has no header rows.
        engineFailureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item item = engineFailureItemList.get(position);
                String code = item.getCode();

                // Rows whose code contains any of these message strings are placeholders or error
                // notices, and tapping them does nothing. String.contains is case-sensitive, and
                // codes were capitalised when the items were built.
                if(!code.contains(getString(R.string.nonexistingcode))
                        && !code.contains(getString(R.string.error))
                        && !code.contains(getString(R.string.obdError))
                        && !code.contains(getString(R.string.conError))
                        && !code.contains(getString(R.string.netError))
                        && !code.contains(getString(R.string.noError))
                        && !code.contains(getString(R.string.noEngineIssue))
                ) {
                    System.out.println(code);
                    String description = item.getDescription();
                    String causes = item.getCauses();
                    String solutions = getString(R.string.mySolutions);
                    String[] splitItems;

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(OneHistoryActivity.this, R.style.mDialogTheme);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("<b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcode) + "</font></b><br/><br/>");
                    stringBuilder.append(code);
                    stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obddescription) + "</font></b><br/><br/>");
                    stringBuilder.append(description);
                    stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcauses) + "</font></b><br/><br/>");

                    // Causes are split on ",,". If none is present, ",," is first inserted before
                    // each comma that precedes a capital letter, so "Bad sensor,Wiring,low
                    // voltage" becomes ["Bad sensor", "Wiring,low voltage"]. Commas followed by
                    // lowercase letters stay inside a cause.
                    if (causes != null) {
                        if (causes.contains(",,")) {
                            splitItems = causes.split(",,");
                        } else {
                            causes = causes.replaceAll(",([A-Z])", ",,$1");
                            splitItems = causes.split(",,");
                        }
                    }
                    else {
                        splitItems = null;
                    }
                    // Each cause becomes its own " - " line in the HTML message.
                    if(causes != null && splitItems.length > 0) {
                        for (int i = 0; i < splitItems.length; i++) {
                            stringBuilder.append(" - " + splitItems[i] + "<br/>");
                        }
                    }

                    stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.solutions) + "</font></b><br/><br/>");
                    stringBuilder.append(solutions);

                    builder.setMessage(Html.fromHtml(stringBuilder.toString()));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // Both dialogs are built on every tap, but only one is shown. This first one
                    // carries the code, description, causes and the fixed solutions text.
                    final AlertDialog alert = builder.create();

                    /*
                     * lancement du 2em dialog
                     */
                    builder = new AlertDialog.Builder(OneHistoryActivity.this, R.style.mDialogTheme);
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obddescription) + "</font></b><br/><br/>");
                    stringBuilder.append(description);
                    stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.components) + "</font></b><br/><br/>");
                    // This repeats the cause splitting above. If the first pass already inserted
                    // ",,", causes now contains it, and the split gives the same result.
                    if (causes != null) {
                        if (causes.contains(",,")) {
                            splitItems = causes.split(",,");
                        } else {
                            causes = causes.replaceAll(",([A-Z])", ",,$1");
                            splitItems = causes.split(",,");
                        }
                    }
                    else {
                        splitItems = null;
                    }
                    if(causes != null && splitItems.length > 0) {
                        for (int i = 0; i < splitItems.length; i++) {
                            stringBuilder.append(" - " + splitItems[i] + "<br/>");
                        }
                    }

                    builder.setMessage(Html.fromHtml(stringBuilder.toString()));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert2 = builder.create();

                    // An empty code (an entry that began with "&&") shows the
                    // description-and-components dialog. Any other code shows the code dialog.
                    if("".equalsIgnoreCase(code)) {
                        alert2.show();
                    } else {
                        alert.show();
                    }

                }
            }
        });

        // Every non-message battery row opens the same fixed batteryDescription text, whatever the
        // row says.
        batteryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Item item = batteryItemList.get(position);
                String code = item.getCode();

                if(!code.contains(getString(R.string.nonexistingcode))
                        && !code.contains(getString(R.string.error))
                        && !code.contains(getString(R.string.obdError))
                        && !code.contains(getString(R.string.conError))
                        && !code.contains(getString(R.string.netError))
                        && !code.contains(getString(R.string.noError))
                        && !code.contains(getString(R.string.noEngineIssue))
                ) {
                    System.out.println(code);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OneHistoryActivity.this, R.style.mDialogTheme);
                    builder.setMessage(Html.fromHtml(getResources().getString(R.string.batteryDescription)));
                    builder.setCancelable(true);
                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the history menu items from being added twice when the menu is
        // rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // requestPermissions does not block, so the screenshot and share are attempted in the
            // same call. Any exception from writing the file or building the URI ends in the error
            // toast.
            case R.id.menu_item_share:
                // share screen
                verifyStoragePermissions(this);
                try {
                    String screenPath = takeScreenshot();
                    shareFile(screenPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                return true;
            // This branch only saves the screenshot. The first toast shows the exception message
            // and the second the generic error string.
            case R.id.menu_item_download:
                // download screen
                verifyStoragePermissions(this);
                try {
                    takeScreenshot();
                    Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * One displayed row: a hex colour from the four activity constants, a code, a description and
     * causes. Only engine items carry description and causes.
     */
    class Item {

        String color;
        String code;
        String description;
        String causes;


        public Item(String color, String code, String description, String causes) {
            this.color = color;
            this.code = code;
            this.description = description;
            this.causes = causes;
        }

        public String getColor() {
            return color;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getCauses() {
            return causes;
        }

    }

    /**
     * Builds one "code description" string per item. For example, code "P0300" with description
     * "Misfire" gives "P0300 Misfire", and an empty code gives a leading space.
     */
    public List<String> toListString(List<Item> itemList) {
        List<String> stringList = new ArrayList<>();

        for(int i = 0; i < itemList.size(); i++) {
            stringList.add(itemList.get(i).getCode() + " " + itemList.get(i).getDescription());
        }

        return stringList;
    }

    // Diagnostic item adapter
    class DiagAutoAdapter extends ArrayAdapter<String>{

        LayoutInflater mInflater;
        List<Item> items;

        public DiagAutoAdapter(Context context, List<Item> items) {
            super(context, R.layout.list_diag_item, toListString(items));
            this.items = items;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Caches the colour circle and text view in the row's tag, so recycled rows skip
         * findViewById.
         */
        class ViewHolder{
            View tv0;
            TextView tv1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            ViewHolder holder;

            // A null convertView means no recycled row is available, so one is inflated and its
            // holder is attached.
            if (convertView == null){
                convertView = mInflater.inflate(R.layout.list_diag_item, parent, false);
                holder = new ViewHolder();
                holder.tv0 = convertView.findViewById(R.id.circleColor);
                holder.tv1 = convertView.findViewById(R.id.itemDescription);
                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            // The case labels equal vert, orange and rouge. gris and any unknown value take the
            // default grey circle.
            String color = items.get(position).getColor();
            switch (color) {
                case "#00B873":
                    holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.vert_circle));
                    break;
                case "#F8C81C":
                    holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.orange_circle));
                    break;
                case "#F54810":
                    holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.rouge_circle));
                    break;
                default:
                    holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.gris_circle));
                    break;
            }

            // The row text matches the string toListString gave the superclass for this position.
            holder.tv1.setText(items.get(position).getCode() + " " + items.get(position).getDescription());

            return convertView;
        }

    }

    /*
     * Prendre un screen shot de la fenêtre
     */
    private String takeScreenshot() throws Exception {
        // The file name is the current local time to the second, so two captures within the same
        // second get the same name, and the later one overwrites the earlier.
        Date now = new Date();
        String dateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        String    dateString = formatter.format(now);

        // create bitmap screen capture
        View     view = getWindow().getDecorView().getRootView();
        // The cache bitmap is copied with createBitmap before caching is turned off, so the
        // returned image does not depend on the cache staying alive.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        // This is the shared public Pictures directory. mkdir creates only the final directory
        // level, and its result is just printed.
        String path = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath(); // get the path to pictures folder of user device/emulator
        File dir = new File(path);
        if (!dir.exists()) {
            boolean mkdir = dir.mkdir();
            System.out.println("MKDIR = " + mkdir);
        }
        path = path + "/" + dateString + ".jpeg";

        File imageFile = new File(path);
        FileOutputStream outputStream = new FileOutputStream(imageFile);
        // JPEG at quality 100. The stream is flushed and closed only on success; an exception
        // skips the close and propagates to the menu handler.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.flush();
        outputStream.close();

        // The media-scanner broadcast adds the new file to the device's media index so gallery
        // apps can list it.
        Intent impartir = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        impartir.setData(uri);
        sendBroadcast(impartir);


        // The absolute path is returned for shareFile, which reopens it by path.
        return path;

    }

    private void shareFile(String path) {

        // If the file is missing, a toast is shown and nothing is shared.
        File mediaFile = new File(path); // file path where file is existing
        if (!mediaFile.exists()) { // file is not exists
            Toast.makeText(OneHistoryActivity.this, getString(R.string.fileNotFound), Toast.LENGTH_LONG).show();
            return;
        }

        // to share the file
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // to grant the access of the file to another context
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // put image to share
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext,
                mContext.getApplicationContext().getPackageName() + ".provider",
                mediaFile));
        startActivity(Intent.createChooser(intent, getString(R.string.shareTheFile)));

    }

    /**
     * Only write permission is checked. When it is missing, both storage permissions are
     * requested, and the method returns without waiting for the user's answer.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * "all" maps to the generic icon. Otherwise the first case-insensitive exact match in
     * Constant.MAKE wins, then the first MAKE entry contained in the make text, and 0 if neither
     * matches. MAKE and MAKEICON are read at the same index, so they must stay parallel and the
     * same length.
     */
    public int getIconByMake(String make) {

        int carLogoId = 0;

        if(make.equals("all")) {
            carLogoId = R.drawable.other;
        } else {
            for (int i = 0; i < Constant.MAKE.length; i++) {
                if (make.toLowerCase().equalsIgnoreCase(Constant.MAKE[i].toLowerCase())) {
                    carLogoId = Constant.MAKEICON[i];

                    break;
                }
            }

            // Containment is tried only after no exact match, e.g. "XY Sport" matches an entry
            // "XY". Array order decides ties between several contained entries.
            if (carLogoId == 0) {
                for (int i = 0; i < Constant.MAKE.length; i++) {
                    if (make.toLowerCase().contains(Constant.MAKE[i].toLowerCase())) {
                        carLogoId = Constant.MAKEICON[i];

                        break;
                    }
                }
            }
        }

        return carLogoId;
    }


    /**
     * Builds a path inside the app-specific external Pictures directory. getExternalFilesDir can
     * return null when external storage is unavailable.
     */
    private String getFilePath(String imgName) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File mypath=new File(directory,imgName);

        return mypath.getPath();
    }

    /**
     * Resize d'un listview
     */
    public boolean setListViewHeightBasedOnItems(ListView listView) {


        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null as convertView makes the adapter inflate a fresh row to measure.
                // measure(0, 0) uses MeasureSpec.UNSPECIFIED, so each row reports its natural
                // height.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // The height is written into the existing layout params and re-applied, and
            // requestLayout triggers the new measurement pass.
            layoutParams.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(layoutParams);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Draws the view's background, or white if it has none, and then the view itself onto a new
     * ARGB_8888 bitmap. The parameters are height first, then width, which is the reverse of
     * createBitmap's order.
     */
    private Bitmap getBitmapFromView(View v, int height, int width) {
        //check if view is a layout, if there is no background on the view, the view have 0% opacity
        Bitmap bitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = v.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);

        return bitmap;
    }
}
