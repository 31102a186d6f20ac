/*
 * Runs an OBD-II vehicle check over a Bluetooth dongle, or shows canned results in mock mode, and
 * scores the engine, pollution and battery. ProgressDiagnosticTask connects through UtilsOBD off
 * the UI thread and calls runAllChecks. That method sends each command through runCommand or
 * runCommandFullReply, decodes the replies, and appends Item rows and score deductions to shared
 * fields. onPostExecute then derives the scores, fills DiagAutoAdapter lists, stores the result
 * through UtilsDB and attaches the detail dialogs. Views must be bound by onCreateView before any
 * task starts, and CleanFaultsTask reuses the same connect, send and close path to clear the fault
 * codes.
 */
package com.veltafen.cardiag.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.ObdCode;
import com.veltafen.cardiag.tools.Constant;
import com.veltafen.cardiag.tools.UtilsDB;
import com.veltafen.cardiag.tools.UtilsNetwork;
import com.veltafen.cardiag.tools.UtilsOBD;
import com.veltafen.obd.enums.FuelType;
import com.veltafen.obd.utils.CommandAvailabilityHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment : Effectue un diagnostique complet avec le dongle si il est connecté. Ou simule un
 * diagnostique en mode demo.
 */
public class AllCheckAutoFragment extends Fragment {

  // =============================================================================================
  // ------------------------------------ PROPRIETES -------------------- -----------------------
  // =============================================================================================
  public static String[] PERMISSIONS_ALL = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.BLUETOOTH_CONNECT
  };
  /**
   * Storage-only subset asked for by verifyStoragePermissions before a screenshot is written;
   * PERMISSIONS_ALL adds BLUETOOTH_CONNECT and is asked for in onCreate.
   */
  private static String[] PERMISSIONS_STORAGE = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  /**
   * Shared by both permission requests and by the Bluetooth enable request in onCreate, so the
   * request code alone cannot tell their results apart.
   */
  private static final int REQUEST_EXTERNAL_STORAGE = 1;
  // Capture les espaces \s
  private static Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
  /**
   * Removes the literal BUS INIT progress text, with or without the space, and every dot, so only
   * the hex digits of a reply reach the pair parsing in decodeResult.
   */
  private static Pattern BUSINIT_PATTERN = Pattern.compile("(BUS INIT)|(BUSINIT)|(\\.)");
  /**
   * Removed from each raw reply in readResult so a progress word printed before the data does not
   * reach the hex parsing.
   */
  private static Pattern SEARCHING_PATTERN = Pattern.compile("SEARCHING");
  /**
   * Only uppercase hex digits pass, and at least one is needed; decodeResult returns an empty list
   * when any other character is left, including lowercase hex or text such as NO DATA.
   */
  private static Pattern DIGITS_LETTERS_PATTERN = Pattern.compile("([0-9A-F])+");
  /**
   * Indexed by the top two bits of a code's first hex digit in calculateDTC: 0 to 3 give P, C, B
   * and U.
   */
  protected static final char[] dtcLetters = {'P', 'C', 'B', 'U'};
  /**
   * Maps a value from 0 to 15 to its uppercase hex digit; calculateDTC uses it for the second
   * character of a code, which only reaches 0 to 3.
   */
  protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
  UtilsNetwork utilsNetwork;
  Context mContext;
  View v;
  View engineFailureColorView, pollutionColorView, batteryColorView;
  TextView carTitleView, mileageTextView, totalScoreView, vinTextView, milDescriptionView,
      clearMilView, engineFailureScoreView;
  TextView pollutionScoreView, batteryScoreView;
  ImageView milView, carLogoView;
  /**
   * Colors are kept as hex strings and stored in each Item. DiagAutoAdapter compares them with the
   * same literals to pick a circle drawable, so changing a value here without changing it there
   * turns those rows grey.
   */
  String vert = "#00B873", orange = "#F8C81C", rouge = "#F54810", gris = "#B1B6BA";
  /**
   * Written by runAllChecks on the background thread and read by onPostExecute and the database
   * inserts; STATUS becomes OBDKO when no socket is obtained and ECUKO when the dongle cannot
   * reach the ECU.
   */
  String carTitle, milStatus, vin, STATUS;
  /**
   * pollutionScore starts at 100 and only loses points: 10 per failed check, 15 for diesel and 5
   * for gasoline. The other scores are set outright after the run, and battery is shown but not
   * averaged into totalScore.
   */
  int totalScore, engineFailureScore, pollutionScore = 100, batteryScore;

  CardView beforeLayout;
  RelativeLayout progressLayout, afterLayout;
  ListView engineFailureListView, pollutionListView, batteryListView;
  /**
   * Filled in turn from both threads: mock data in onCreateView, then checks in runAllChecks, then
   * cleaned, padded and bound to adapters in onPostExecute. The click listeners index into these
   * same lists by row position.
   */
  List<Item> engineFailureItemList, pollutionItemList, batteryItemList;
  LinearLayout vinLayout;
  UtilsOBD utilsObd;
  String allChecksResult = "";
  /**
   * Static, so one loaded interstitial is shared by every instance of this fragment;
   * loadInterstitialAd sets it and it goes back to null once shown, so each loaded ad is shown at
   * most once.
   */
  public static InterstitialAd mInterstitialAd;


  // =============================================================================================
  // ------------------------------------ ANDROID METHODES ----------------------------------------
  // =============================================================================================
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Without BLUETOOTH_CONNECT all three permissions are requested and the Bluetooth enable
    // prompt is skipped for this creation; with it, the prompt is shown only when an adapter
    // exists and is off.
    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(
          getActivity(), PERMISSIONS_ALL, REQUEST_EXTERNAL_STORAGE
      );
    } else {
      if (UtilsOBD.myBluetoothAdapter != null) {
        if (!UtilsOBD.myBluetoothAdapter.isEnabled()) {
          // Ask user to enable Bluetooth
          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          // Starts the system dialog asking to turn Bluetooth on; its result is not handled in
          // this class.
          startActivityForResult(enableBtIntent, REQUEST_EXTERNAL_STORAGE);
        }
      }
    }
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    // Starts the mobile ads SDK with a completion callback that does nothing; the interstitial
    // load below and the banner in onCreateView are requested without waiting for it.
    MobileAds.initialize(getContext(), new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {}
    });
    // Only non-premium users get an interstitial; MainActivity.IS_NOT_PREMIUM is read once, at
    // creation.
    if (MainActivity.IS_NOT_PREMIUM) {
      loadInterstitialAd();
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // mContext is first set here, and everything that uses it (UtilsOBD, the tasks, the adapters,
    // the dialogs) depends on onCreateView having run first.
    mContext = getActivity();
    utilsObd = new UtilsOBD(mContext, getActivity());
    utilsNetwork = new UtilsNetwork (mContext);
    // Kept in a field because onPostExecute shows it and saves it; the two spaces between make and
    // model are part of the stored title.
    carTitle = MainActivity.make + "  " + MainActivity.model;

    v = inflater.inflate(R.layout.fragment_all_check_auto, container, false);
    beforeLayout = v.findViewById(R.id.allCheck_before_layout);
    progressLayout = v.findViewById(R.id.progress_layout);
    afterLayout = v.findViewById(R.id.result_layout);
    ImageView progressImage = v.findViewById(R.id.progress_image);
    // Glide plays the raw scan animation into the progress image, which stays hidden until
    // ProgressDiagnosticTask shows progressLayout.
    Glide.with(mContext).load(R.raw.scan_progress).into(progressImage);

    // Ajoute la publicité sur les versions gratuites
    if (MainActivity.IS_NOT_PREMIUM) {
      // The banner is requested only for non-premium users; for premium users the AdView in the
      // layout is never loaded.
      AdView mAdView = v.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }

    carTitleView = v.findViewById(R.id.carTitleView);
    mileageTextView = v.findViewById(R.id.mileageTextView);
    totalScoreView = v.findViewById(R.id.totalScoreView);
    vinLayout = v.findViewById(R.id.vinLayout);
    vinTextView = v.findViewById(R.id.vinTextView);
    milView = v.findViewById(R.id.milView);
    carLogoView = v.findViewById(R.id.carLogoView);
    milDescriptionView = v.findViewById(R.id.milDescriptionView);
    clearMilView = v.findViewById(R.id.clearMilView);
    engineFailureScoreView = v.findViewById(R.id.engineFailureScoreView);
    pollutionScoreView = v.findViewById(R.id.pollutionScoreView);
    batteryScoreView = v.findViewById(R.id.batteryScoreView);
    engineFailureColorView = v.findViewById(R.id.engineFailureColorView);
    pollutionColorView = v.findViewById(R.id.pollutionColorView);
    batteryColorView = v.findViewById(R.id.batteryColorView);
    engineFailureListView = v.findViewById(R.id.engineFailureList);
    pollutionListView = v.findViewById(R.id.pollutionList);
    batteryListView = v.findViewById(R.id.batteryList);
    // The lists start empty on every view creation; mock mode below and each later run append to
    // them.
    engineFailureItemList = new ArrayList<>();
    pollutionItemList = new ArrayList<>();
    batteryItemList = new ArrayList<>();

    // Texte d'avertissement avec liens cliquables
    TextView alertText = v.findViewById(R.id.alert_txt);
    // The string resource holds HTML; Html.fromHtml builds the spans and LinkMovementMethod makes
    // its links respond to taps.
    alertText.setText(Html.fromHtml(mContext.getString(R.string.alert_txt)));
    alertText.setMovementMethod(LinkMovementMethod.getInstance());

    // Lancer le diagnostique en appuyant sur le bouton
    TextView runAllBtn = v.findViewById(R.id.run_all_btn);
    runAllBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // If an ad has loaded it is shown, and the diagnostic starts at once behind it; the task
        // does not wait for the ad to close.
        if (mInterstitialAd != null) {
          mInterstitialAd.show(AllCheckAutoFragment.this.getActivity());
        }
        // A new task object is made for each tap, because an AsyncTask instance can be executed
        // only once.
        new ProgressDiagnosticTask().execute();
      }
    });

    // Effacer le MIL
    clearMilView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only the positive button starts CleanFaultsTask, which opens its own connection to the
        // dongle; the negative button does nothing.
        DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which){
                  case DialogInterface.BUTTON_POSITIVE:
                    // Yes button clicked
                    new CleanFaultsTask().execute();
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    // No button clicked
                    break;
                }
              }
            };
        AlertDialog.Builder builder = new AlertDialog.Builder(
            getContext(),
            R.style.mDialogTheme
        );
        builder.setMessage(Html.fromHtml(mContext.getString(R.string.resetDescription)))
            .setPositiveButton(mContext.getString(R.string.reset), dialogClickListener)
            .setNegativeButton(mContext.getString(R.string.annuler), dialogClickListener).show();
      }
    });

    // Mock mode fills the result lists with fixed items and shows the MIL as on, so the result
    // screen can be filled without a dongle; pressing run still goes through
    // ProgressDiagnosticTask, which adds its own items to these lists.
    if (MainActivity.mock) {
      milView.setImageResource(R.drawable.mil_on);
      milDescriptionView.setText(mContext.getString(R.string.milOn));
      milDescriptionView.setTextColor(Color.parseColor(rouge));
      pollutionItemList.add(new Item(
          rouge,
          mContext.getString(R.string.loopOpened),
          "",
          "cause1,,cause2"
      ));
      // Only the first mock item lowers the score, so in mock mode a run starts from 90 before any
      // real check.
      pollutionScore = pollutionScore - 10;
      pollutionItemList.add(new Item(vert, mContext.getString(R.string.adjustFuel), "", ""));
      pollutionItemList.add(new Item(
          rouge,
          mContext.getString(R.string.fuelPressureKO),
          "",
          ""
      ));
      pollutionItemList.add(new Item(
          rouge,
          mContext.getString(R.string.fuelPressureKO),
          "",
          ""
      ));
      pollutionItemList.add(new Item(rouge, mContext.getString(R.string.fuelAirRatioKO), "", ""));
      engineFailureItemList.add(new Item(rouge, "Code Test : mock activé", "", "cause1,,cause2"));
      batteryItemList.add(new Item(vert, "14.6V : Batterie en bon état", "", ""));
    }

    return v;
  }

  /**
   * Gère les menus de la barre d'actions.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    // On nettoie l'actionBar de tous les items avant de lui ajouter
    menu.clear();
    // menu.clear() drops items added by the activity or other fragments, so only the diag_auto
    // entries show; setHasOptionsMenu is turned on only when a diagnostic finishes, so the menu
    // appears after the first result.
    inflater.inflate(R.menu.diag_auto, menu);
  }

  /**
   * Gère les intérations avec la barre des menus.
   */
  @Override
  public boolean onOptionsItemSelected (MenuItem item){
    // Every branch returns true, the default included, so this fragment reports every menu item as
    // handled.
    switch (item.getItemId()){
      case R.id.donation:
        openFragment(
            new PremiumFragment(),
            getResources().getString(R.string.nav_premium),
            R.id.nav_premium
        );
        return true;
      case R.id.menu_item_download:
        // verifyStoragePermissions only starts the permission prompt and returns at once.
        // takeScreenshot runs straight after, and any exception it throws, such as a failed write,
        // is shown as two toasts: its message, then the generic error.
        verifyStoragePermissions(getActivity());
        try {
          takeScreenshot();
          Toast.makeText(mContext, getString(R.string.success), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
          Toast.makeText(mContext, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return true;
      case R.id.menu_item_share:
        // The screenshot is written first and its path is handed to shareFile; if writing fails,
        // shareFile is never called and a single error toast is shown.
        verifyStoragePermissions(getActivity());
        try {
          shareFile(takeScreenshot());
        } catch (Exception e) {
          e.printStackTrace();
          Toast.makeText(mContext, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
        return true;

      // The help text resource is HTML; the dialog can be closed with its OK button or by
      // cancelling it.
      case R.id.menu_item_help:
        String aide = mContext.getString(R.string.diag_help);
        AlertDialog.Builder builderAide = new AlertDialog.Builder(
            mContext,
            R.style.mDialogTheme
        );
        builderAide.setMessage(Html.fromHtml(aide));
        builderAide.setCancelable(true);
        builderAide.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            });
        AlertDialog alertAide = builderAide.create();
        alertAide.show();
        return true;
      default:
        return true;
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  // =============================================================================================
  // --------------------------------- METHODES PERSONNALISEES ------------------------------------
  // =============================================================================================

  private String runAllChecks(BluetoothSocket socket) {
    // Sends a fixed sequence of commands and records the results in the shared lists, scores and
    // fields. The supported-PID bitmaps for 01 to 20, 21 to 40 and 41 to 60 gate the live-data
    // queries; the stored, pending and permanent fault codes, the VIN and the adapter voltage
    // follow. Each step has its own try/catch, so a missing or malformed reply skips only that
    // step and the sequence goes on. The returned text is a readable log of the values read.
    StringBuilder stringBuilderChecks = new StringBuilder("");

    // 0100 - LECTURE DES PIDS SUPPORTÉS [01-20]
    String result1 = "";
    try{
      // runCommand drops the first four characters; a failure leaves result1 empty, which fails
      // the length check below and skips every PID from 01 to 20.
      result1 = runCommand(socket,"0100");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // More than 11 characters are needed so that, after four more are dropped, at least eight
    // remain for the 32-bit bitmap of supported PIDs.
    if (result1.length() > 11) {
      try {
        // The last eight hex digits of the reply form the bitmap; each PID below is queried only
        // when CommandAvailabilityHelper.isAvailable accepts it for this bitmap.
        String canal = StringUtils.right(result1.substring(4), 8);

        // 0101 - MIL status & DTC Count
        if (CommandAvailabilityHelper.isAvailable("01", canal)) {
          try {
            String result6 = runCommand(socket,"0101");
            if (!StringUtils.isEmpty(result6)) {
              List<Integer> itemList = decodeResult(result6);
              // decodeResult turns the reply into bytes and index 2 is read as byte A, so the
              // reply must still start with two bytes ahead of the data; a shorter list throws and
              // this step is skipped.
              int A = itemList.get(2);
              // Example: A = 0x83 has bit 7 set, so the MIL is ON, and its low seven bits give a
              // count of 3.
              boolean mil = (A & 0x80) == 128; //bit 7
              milStatus = mil ? "ON" : "OFF";
              // This runs in the background task, so the views are updated on the UI thread.
              if (mil){
                milView.post(new Runnable() {
                  @Override
                  public void run() {
                    milView.setImageResource(R.drawable.mil_on);
                    milDescriptionView.setText(mContext.getString(R.string.milOn));
                    milDescriptionView.setTextColor(Color.parseColor(rouge));
                  }
                });
              }
              // The count is only logged; the fault rows shown come from the mode 03, 07 and 0A
              // reads further down.
              int numberDTC = A & 0x7f; //bits 0-6
              stringBuilderChecks.append("milStatus = " + milStatus + " \n");
              stringBuilderChecks.append("codeCount = " + numberDTC + " \n");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // 03 - Statut de la boucle (ouverte / fermée)
        if (CommandAvailabilityHelper.isAvailable("03", canal)) {
          try {
            String boucle = "";
            String result13 = runCommand(socket,"0103");
            if (!StringUtils.isEmpty(result13)) {
              List<Integer> itemList13 = decodeResult(result13);
              int A13 = itemList13.get(2);
              int B13 = itemList13.get(3);
              // Only a first or second byte of 2 or 16 counts as a closed loop; every other value,
              // 0 included, is taken as open, adds a red item and costs 10 points.
              if (A13 == 2 || A13 == 16 || B13 == 2 || B13 == 16) {
                boucle = "Closed";
                pollutionItemList.add(new Item(vert,mContext.getString(R.string.loopClosed), "", ""));
              } else {
                boucle = "Open";
                pollutionItemList.add(new Item(rouge, mContext.getString(R.string.loopOpened), "", ""));
                pollutionScore = pollutionScore - 10;
              }
              stringBuilderChecks.append("boucle = " + boucle + " \n");
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // 06 - Fuel trim - bank 1
        if (CommandAvailabilityHelper.isAvailable("06", canal)) {
          try {
            String result2 = runCommand(socket,"0106");
            if (!StringUtils.isEmpty(result2)) {
              List<Integer> itemList = decodeResult(result2);
              int A2 = itemList.get(2);
              // Example: A = 128 gives 0 % and A = 140 gives 9.375 %; the value is only logged,
              // and the added item is green whatever it is.
              float adjustFuelBank1 = A2 * 100f / 128 - 100f;
              stringBuilderChecks.append("adjustFuelBank1 = " + adjustFuelBank1 + " %\n");
              pollutionItemList.add(new Item(vert, mContext.getString(R.string.adjustFuel), "", ""));
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // 0A - Fuel pressure
        if (CommandAvailabilityHelper.isAvailable("0A", canal)) {
          try {
            String result3 = runCommand(socket, "010A");
            if (!StringUtils.isEmpty(result3)) {
              List<Integer> itemList = decodeResult(result3);
              int A3 = itemList.get(2);
              // Three kPa per count, so the threshold of 500 is first passed at A = 167 (501 kPa);
              // A = 166 gives 498 and stays green.
              float fuelPressure = A3 * 3;
              stringBuilderChecks.append("fuelPressure = " + fuelPressure + " KPa\n");
              if (fuelPressure > 500) {
                pollutionItemList.add(new Item(
                    rouge,
                    mContext.getString(R.string.fuelPressureKO),
                    "",
                    ""
                ));
                pollutionScore = pollutionScore - 10;
              } else {
                pollutionItemList.add(new Item(
                    vert,
                    mContext.getString(R.string.fuelPressureOK),
                    "",
                    ""
                ));
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // 0B - Air admission pressure
        if (CommandAvailabilityHelper.isAvailable("0B", canal)) {
          try {
            String result4 = runCommand(socket,"010B");
            if (!StringUtils.isEmpty(result4)) {
              List<Integer> itemList = decodeResult(result4);
              int A4 = itemList.get(2);
              // The byte is used directly as the pressure in kPa, so any A above 150 adds a red
              // item and costs 10 points.
              float airAdmissionPressure = A4;
              stringBuilderChecks.append("airAdmissionPressure = " + airAdmissionPressure +
                  " KPa\n");
              if (airAdmissionPressure > 150) {
                pollutionItemList.add(new Item(
                    rouge,
                    mContext.getString(R.string.airAdmissionPressureKO),
                    "",
                    ""
                ));
                pollutionScore = pollutionScore - 10;
              } else {
                pollutionItemList.add(new Item(
                    vert,
                    mContext.getString(R.string.airAdmissionPressureOK),
                    "",
                    ""
                ));
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 0120 - LECTURE DES PIDS SUPPORTÉS [21-40]
    String result55 = "";
    try{
      result55 = runCommand(socket,"0120");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Same gate for the second bitmap; if the 0120 read fails or is too short, the fuel-air ratio
    // is not queried.
    if (result55.length() > 11) {

      // 24 - Fuel air ratio
      try {
        String canale2 = result55.substring(4);
        String canal2 = StringUtils.right(canale2, 8);
        if (CommandAvailabilityHelper.isAvailable("24", canal2)) {
          try {
            String result24 = runCommand(socket,"0124");
            if (!StringUtils.isEmpty(result24)) {
              List<Integer> itemList24 = decodeResult(result24);
              int A = itemList24.get(2);
              int B = itemList24.get(3);
              // The two bytes form a 16-bit value scaled to the range 0 to 2. Example: A = 0x80, B
              // = 0 gives 32768 × 2 / 65536 = 1.0, which is not above 1 and stays green; A = 0x81,
              // B = 0 gives about 1.008 and turns red.
              float fuelAirRatio1 = ((A * 256f) + B) * (2f / 65536f);
              stringBuilderChecks.append("fuelAirRatio1 = " + fuelAirRatio1 + " \n");
              if (fuelAirRatio1 > 1) {
                pollutionItemList.add(new Item(
                    rouge,
                    mContext.getString(R.string.fuelAirRatioKO),
                    "",
                    ""
                ));
                pollutionScore = pollutionScore - 10;
              } else {
                pollutionItemList.add(new Item(
                    vert,
                    mContext.getString(R.string.fuelAirRatioOK),
                    "",
                    ""
                ));
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 0140 - LECTURE DES PIDS SUPPORTÉS [41-60]
    String result42 = "";
    try{
      result42 = runCommand(socket,"0140");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result42.length() > 11) {

      // 51 - Fuel Type
      try {
        String canale42 = result42.substring(4);
        String canal42 = StringUtils.right(canale42, 8);
        // The third bitmap gates PID 51; its byte is turned into a description by
        // FuelType.fromValue.
        if (CommandAvailabilityHelper.isAvailable("51", canal42)) {
          try {
            String result51 = runCommand(socket,"0151");
            if (!StringUtils.isEmpty(result51)) {
              List<Integer> itemList51 = decodeResult(result51);
              int A51 = itemList51.get(2);
              String fuel = FuelType.fromValue(A51).getDescription();
              stringBuilderChecks.append("fuel = " + fuel + " \n");
              // The switch compares the exact description text: Diesel costs 15 points, Gasoline
              // 5, and the other two cases add a green item at no cost. Any other description is
              // only logged.
              switch (fuel){
                case "Diesel":
                  pollutionItemList.add(new Item(rouge, fuel, "", ""));
                  pollutionScore = pollutionScore - 15;
                  break;
                case "Gasoline":
                  pollutionItemList.add(new Item(vert, fuel, "", ""));
                  pollutionScore = pollutionScore - 5;
                  break;
                case "GPL/LGP":
                  pollutionItemList.add(new Item(vert, fuel, "", ""));
                  break;
                case "Electric":
                  pollutionItemList.add(new Item(vert, fuel, "", ""));
                  break;
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 03 - DTC_STORED
    try {
      // Fault codes use the full reply with no characters dropped, because calculateDTC strips the
      // echoed command itself by matching 0 followed by the mode digit.
      String result14 = runCommandFullReply(socket,"03");
      if (!StringUtils.isEmpty(result14)) {
        // Codes come back one per line; httpGetDetailsByCodeFromDb keeps the well-formed ones and
        // looks each one up, and entries whose description contains the nonexisting-code text are
        // left out of the list.
        String listCodesStored = calculateDTC(result14, "3");
        List<ObdCode> obdCodeList = httpGetDetailsByCodeFromDb(utilsNetwork, listCodesStored);
        for (int j = 0; j < obdCodeList.size(); j++) {
          // Only stored codes are uppercased; the pending and permanent codes below keep the case
          // returned by the lookup, which matters for the exact-text duplicate check in
          // cleanItemList.
          String code = obdCodeList.get(j).getCode().toUpperCase();
          String desc = obdCodeList.get(j).getDescription();
          if (!desc.contains(mContext.getString(R.string.nonexistingcode))) {
            String causes = obdCodeList.get(j).getCauses();
            engineFailureItemList.add(new Item(rouge, code, desc, causes));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 07 - DTC_PENDING
    try {
      // Pending codes follow the same path with mode 07 and header 7; a code that is both stored
      // and pending appears twice until cleanItemList removes rows with the same code and
      // description text.
      String result77 = runCommandFullReply(socket,"07");
      if (!StringUtils.isEmpty(result77)) {
        String listCodesPending = calculateDTC(result77, "7");
        List<ObdCode> obdCodeList = httpGetDetailsByCodeFromDb(utilsNetwork, listCodesPending);
        for (int j = 0; j < obdCodeList.size(); j++) {
          String code = obdCodeList.get(j).getCode();
          String desc = obdCodeList.get(j).getDescription();
          if (!desc.contains(mContext.getString(R.string.nonexistingcode))) {
            String causes = obdCodeList.get(j).getCauses();
            engineFailureItemList.add(new Item(rouge, code, desc, causes));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 0A - DTC_PERMANENT
    try {
      // Permanent codes, mode 0A with header A, go through the same lookup and filter into the
      // engine list.
      String result11 = runCommandFullReply(socket,"0A");
      if (!StringUtils.isEmpty(result11)) {
        String listCodesPermanent = calculateDTC(result11, "A");
        List<ObdCode> obdCodeList = httpGetDetailsByCodeFromDb(utilsNetwork, listCodesPermanent);
        for (int j = 0; j < obdCodeList.size(); j++) {
          String code = obdCodeList.get(j).getCode();
          String desc = obdCodeList.get(j).getDescription();
          if (!desc.contains(mContext.getString(R.string.nonexistingcode))) {
            String causes = obdCodeList.get(j).getCauses();
            engineFailureItemList.add(new Item(rouge, code, desc, causes));
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // 0902 - Vehicle Identification Numbers
    try {
      String result5 = runCommand(socket,"0902");
      if (!"".equals(result5)) {
        String result52;
        // A colon marks a multi-frame reply with frame markers; without one, the VIN is read from
        // a single response.
        if (result5.contains(":")) {
          // Every character-colon pair is removed, then the first nine characters are dropped
          // before the rest is decoded as hex text.
          result52 = result5.replaceAll(".:", "").substring(9);

          Pattern pat = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
          Matcher match = pat.matcher(convertHexToString(result52));
          boolean check = match.find();
          // If that first decode yields any character other than a letter, digit or space, the
          // original reply is cut differently: the first marker together with 49 is removed, then
          // the remaining markers.
          if (check) {
            result52 = result5.replaceAll("0:49", "").replaceAll(".:", "");
          }
        } else {
          // Single-frame case: each 49020 header followed by any one character (the regex dot) is
          // removed, leaving the hex of the VIN.
          result52 = result5.replaceAll("49020.", "");
        }
        // Hex pairs become characters and control characters from 0x00 to 0x1F are removed; vin
        // stays in a field for the database inserts.
        vin = convertHexToString(result52).replaceAll("[\\x00-\\x1f]", "");

        stringBuilderChecks.append("vin = " + vin + " \n");
        // The VIN row stays hidden until this posted update sets the text and makes it visible.
        vinTextView.post(new Runnable() {
          @Override
          public void run() {
            vinTextView.setText(vin);
            vinLayout.setVisibility(View.VISIBLE);
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // ATRV - Battery
    try {
      // ATRV is an adapter AT command. The full reply is used so the echoed ATRV and the V unit
      // can be stripped before parsing; a reply that does not parse as a number ends this step and
      // leaves the battery list empty.
      String result7 = runCommandFullReply(socket,"ATRV");
      if(!StringUtils.isEmpty(result7)) {
        result7 = result7.replace("ATRV", "");
        result7 = result7.replace("V", "");
        double voltage = Double.parseDouble(result7);
        String colorBattery = gris;
        // The bands are contiguous, so each finite reading matches exactly one: below 10.8 red 0,
        // 10.8 to 11.8 orange 50, 11.8 to 12.8 green 100, 12.8 to 13.2 orange 50, 13.2 to 14.8
        // green 100, 14.8 and up red 0. Example: 12.4 V falls in the 11.8 to 12.8 band and scores
        // 100.
        if(voltage < 10.8){
          batteryScore = 0;
          colorBattery = rouge;
          batteryItemList.add(new Item(
              rouge,
              result7+"V - "+mContext.getString(R.string.engineOffBatteryTooLow),
              "",
              ""
          ));
        }
        if(voltage < 11.8 && voltage >= 10.8){
          batteryScore = 50;
          colorBattery = orange;
          batteryItemList.add(new Item(
              orange,
              result7+"V - "+mContext.getString(R.string.engineOffBatteryLow),
              "",
              ""
          ));
        }
        if(voltage < 12.8 && voltage >= 11.8){
          batteryScore = 100;
          colorBattery = vert;
          batteryItemList.add(new Item(
              vert,
              result7+"V - "+mContext.getString(R.string.engineOffBatteryNormal),
              "",
              ""
          ));
        }
        if(voltage < 13.2 && voltage >= 12.8){
          batteryScore = 50;
          colorBattery = orange;
          batteryItemList.add(new Item(
              orange,
              result7+"V - "+mContext.getString(R.string.engineOnBatteryLow),
              "",
              ""
          ));
        }
        if(voltage < 14.8 && voltage >= 13.2){
          batteryScore = 100;
          colorBattery = vert;
          batteryItemList.add(new Item(
              vert,
              result7+"V - "+mContext.getString(R.string.engineOnBatteryNormal),
              "",
              ""
          ));
        }
        if(voltage >= 14.8){
          batteryScore = 0;
          colorBattery = rouge;
          batteryItemList.add(new Item(
              rouge,
              result7+"V - "+mContext.getString(R.string.engineOnBatteryHigh),
              "",
              ""
          ));
        }
        // Copied into a final local so the posted Runnable can read it; the score and colors are
        // then set on the UI thread.
        final String batteryColor = colorBattery;
        batteryScoreView.post(new Runnable() {
          @Override
          public void run() {
            batteryScoreView.setText(Integer.toString(batteryScore));
            batteryColorView.setBackgroundColor(Color.parseColor(batteryColor));
            batteryScoreView.setTextColor(Color.parseColor(batteryColor));
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The log holds a line for each step that got a value; the item lists and fields carry the
    // results actually used.
    return stringBuilderChecks.toString();
  }

  /**
   * Envoi une commande AT et reçoit une réponse OBD2, sans ses 4 premiers caractères.
   *
   * @param socket La connexion au dongle OBD2.
   * @param command Le PID en format hexadecimal à envoyer au dongle.
   */
  public String runCommand(BluetoothSocket socket, String command) throws Exception {
    // Each call is one request and response: stale bytes are drained, the command is sent and
    // followed by a 500 ms pause, and the reply is read up to the prompt. The first four
    // characters are cut, so a reply shorter than four throws StringIndexOutOfBoundsException,
    // which is logged and rethrown like any I/O error.
    final InputStream inputStream;
    final OutputStream outputStream;
    try {
      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();

      clearInputStreamBuffer(inputStream);
      sendCommand(command, outputStream);
      String result = readResult(inputStream);
      System.out.println("PID = " + command + "   RESULTAT = " + result);

      // Décale de 4 caractères
      return result.substring(4);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Envoi une commande AT et reçoit une réponse OBD2 complète.
   * @param socket La connexion au dongle OBD2.
   * @param command Le PID en format hexadecimal à envoyer au dongle.
   */
  public String runCommandFullReply(BluetoothSocket socket, String command) throws Exception {
    // Same round trip as runCommand, but returns the whole whitespace-free reply for callers that
    // parse the header or echo themselves.
    final InputStream inputStream;
    final OutputStream outputStream;
    try {
      inputStream = socket.getInputStream();
      outputStream = socket.getOutputStream();

      clearInputStreamBuffer(inputStream);
      sendCommand(command, outputStream);
      String result = readResult(inputStream);
      System.out.println("PID = " + command + "   RESULTAT = " + result);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Vide la mémoire du flux Bluetooth entrant avant d'envoyer une commande.
   * Ca permet de ne pas récupérer une mémoire d'ancienne réponse pour la prochaine commande envoyée
   */
  private void clearInputStreamBuffer(InputStream inputStream) throws Exception {
    // Reads in chunks of up to 1023 bytes until available() reports nothing pending; bytes still
    // in transit are not waited for.
    while (inputStream.available() > 0) {
      byte buffer[] = new byte[1024];
      // Writes a zero after the bytes just read, which stays inside the array because at most 1023
      // bytes are requested.
      buffer[inputStream.read(buffer, 0, buffer.length - 1)] = 0;
    }
  }

  /**
   * Envoi une commande AT sur le socket spécifié.
   */
  private void sendCommand(String command, OutputStream pOutputStream) throws Exception {
    // The command is followed by a space and a carriage return; the carriage return ends the
    // command line sent to the adapter.
    command += " \r";
    pOutputStream.write(command.getBytes());
    pOutputStream.flush();
    // The fixed 500 ms wait gives the adapter time to answer before readResult starts, so every
    // command costs at least half a second.
    Thread.sleep(500);
  }

  /**
   * Lecture de la réponse du buffer Bluetooth.
   * @return Réponse OBD2.
   */
  private String readResult(InputStream inputStream) throws IOException {
    String nres = "";
    try {
      StringBuilder res = new StringBuilder();
      // Lis caractère par caractère jusqu'au caractère de fin ">" ou la fin du flux
      byte ch = 0;
      // Reads until end of stream (-1) or the '>' prompt; the prompt itself is not kept in the
      // reply.
      while ((ch = (byte) inputStream.read()) > -1 && ((char) ch) != '>') {
        res.append((char) ch);
      }
      nres = removeAll(SEARCHING_PATTERN, res.toString()); // retire le mot SEARCHING.
      // On connection progress text, the next reply, up to the next '>', is read and returned
      // in its place.
      if (nres.contains("CONNECTING") || nres.contains("CTED")) {
        nres = readResult(inputStream);
      }
      // All whitespace, including the line breaks between frames, is removed last, so every caller
      // gets one unbroken string.
      nres = removeAll(WHITESPACE_PATTERN, nres);
    } catch (Exception e) {
      e.printStackTrace();
      // A failed read, such as a dropped dongle, reaches the caller instead of an empty reply.
      throw e;
    }
    return nres;
  }

  /**
   * Traduit la réponse OBD hexadécimal en une liste d'entier.
   */
  private List<Integer> decodeResult(String pString) {
    // Example: "41 01 83 00 00" becomes "4101830000" and then [0x41, 0x01, 0x83, 0x00, 0x00]. An
    // empty or non-hex reply gives an empty list, and callers that then call get(2) throw and skip
    // their step in the catch.
    List<Integer> result = new ArrayList<>();
    try {
      pString = removeAll(WHITESPACE_PATTERN, pString); // 1 - Remove whitespaces
      pString = removeAll(BUSINIT_PATTERN, pString); // 2 - Remove trash (BUSINIT)...
      if (!DIGITS_LETTERS_PATTERN.matcher(pString).matches()) {
        return result;
      }
      result.clear();
      // Pairs are read while a full pair remains, so a trailing odd character is ignored.
      for (int begin = 0, end = 2; end <= pString.length(); begin = end, end += 2) {
        final String substring = pString.substring(begin, end);
        result.add(Integer.decode("0x" + substring));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Nettoie la chaîne de caractère selon un pattern de ce qu'il faut supprimer.
   */
  private String removeAll(Pattern pPattern, String pString) {
    return pPattern.matcher(pString).replaceAll("");
  }

  /**
   * Convertit une chaîne hexadécimale en texte.
   * @param hex Valeur en hexadécimal à convertir.
   * @return Valeur en string
   */
  private String convertHexToString(String hex) {
    // Each pair of hex digits becomes one char; a trailing odd digit is dropped, and a non-hex
    // pair throws NumberFormatException to the caller.
    StringBuilder sb = new StringBuilder();
    //49204c6f7665204a617661 split into two characters 49, 20, 4c...
    for (int i = 0; i < hex.length() - 1; i += 2) {
      //grab the hex in pairs
      String output = hex.substring(i, (i + 2));
      //convert hex to decimal
      int decimal = Integer.parseInt(output, 16);
      //convert the decimal to character
      sb.append((char) decimal);
    }
    return sb.toString();
  }

  /**
   * Permet de compter le nombre de ligne dans une TextView en prenant en compte
   * la police utilisé pour le rendu ainsi que la taille de la TextView.
   * @param tv TextView
   * @param text String à convertir en TextView
   * @return Nombre de ligne comprise dans le contenu de la TextView
   */
  public int getNumberOfLines (TextView tv, String text) {
    // Estimates the line count by dividing the text's pixel width by 70 % of the display width.
    // Example: on a 1080 px wide display the line width is 756, and a text measuring 1000 px gives
    // 1000 / 756 + 1 = 2 lines. Null text or any exception gives 1.
    try {
      WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      int width = display.getWidth() * 70 / 100;
      if (text != null) {
        TextPaint paint = tv.getPaint();
        float ft = paint.measureText(text);

        // The cast applies to ft before the division, so this is integer division that rounds down
        // before one is added.
        return (int) ft / width + 1;
      } else {
        return 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return 1;
    }
  }

  /**
   * Nettoie et sépare les informations reçus après une requête au calculateur avec le PID
   * <li>03 - Lecture des DTC stockés.
   * <li>07 - Lecture des DTC en attente.
   * <li>0A - Lecture des DTC permanents.
   *
   * @param data Données (hexadecimal) reçu après une requête PID
   * @param originalHeader Header attendus de la trame reçue
   * @return DTC Liste des codes défauts lisible.
   */
  protected String calculateDTC(String data, String originalHeader) {
    // If the reply starts with 0 and the header digit, that echoed command is cut off. Example for
    // header 3: "03430133" becomes "430133", which is 6 long and so goes to the no-colon branch
    // below, giving "0133" and then P0133.
    if (data != null && !"".equals(data) && data.length() > 1) {
      String regexChecked = "^0" + originalHeader + ".*$";
      boolean regexResult = data.matches(regexChecked);
      if (regexResult) {
        data = data.substring(2, data.length());
      }
    }
    StringBuilder DTC = new StringBuilder();

    String rawData = data.replaceAll("[\r\n]", "");
    int startIndex;
    String frameHeader;

    // Example: "43010133" is 8 characters, a multiple of 4 and at most 16, so reading starts at
    // index 4 and reads one group, 0133, as P0133.
    if (rawData.length() <= 16 && rawData.length() % 4 == 0) {
      startIndex = 4; //Simplest format without frame index and length
    } else {
      // Frame markers of the form one character, colon (after a line break, unless readResult
      // removed it) are removed, and reading starts at index 7.
      if (data.contains(":")) {
        frameHeader = "[\r\n]?.:";
        rawData = data.replaceAll(frameHeader, "");
        startIndex = 7;
      } else {
        // Without frame markers, a leading 4 plus the header and every line break (with any 4 plus
        // header after it) are removed, and reading starts at 0.
        frameHeader = "^4" + originalHeader + "|[\r\n]4" + originalHeader + "|[\r\n]";
        rawData = data.replaceAll(frameHeader, "");
        startIndex = 0;
      }
    }

    // Each fault code takes four hex digits. The top two bits of the first digit pick the letter
    // from dtcLetters, its low two bits give the second character, and the other three digits are
    // copied. For example, "0133" gives P0133 and "4123" gives C0123. A trailing group shorter
    // than four digits, such as the padding of the last CAN frame, is not read.
    for (int i = startIndex; i + 4 <= rawData.length(); i += 4) {
      byte B1 = hexCharToShiftedByte(rawData.charAt(i));

      String dtcCode = "" + dtcLetters[(B1 & 0xC0) >> 6];
      dtcCode += hexArray[(B1 & 0x30) >> 4];
      dtcCode += rawData.substring(i + 1, i + 4);
      // An all-zero group, as found in padding, gives P0000, so that code is never added.
      if (!dtcCode.equals("P0000")) {
        DTC.append(dtcCode);
        DTC.append('\n');
      }
    }

    return DTC.toString();
  }

  /**
   * Converti un caractère hexadécimal en octet décalé de 4 bits.
   * @param s Caractère à convertir en octet.
   */
  private byte hexCharToShiftedByte(char s) {
    // The hex value moves into the high four bits: '4' becomes 0x40, and 'C' becomes 0xC0, stored
    // as the byte -64. After sign extension, B1 & 0xC0 in calculateDTC is still 0xC0, so 'C' gives
    // U followed by 0.
    return (byte) (Character.digit(s, 16) << 4);
  }

  /**
   * Permet de convertir une liste d'objet en liste de String.
   */
  public List<String> toListString(List<Item> itemList) {

    // Each entry is code, description and causes joined by &&, the form used for the adapter's
    // backing list and the database inserts; a null field appears as the text null.
    List<String> itemListString = new ArrayList<String>();
    if(itemList == null) return itemListString;
    for (int i=0; i<itemList.size();i++){
      // Il est possible que le String code soit vide mais la description remplie pour un même Objet
      itemListString.add(itemList.get(i).getCode()+"&&"+itemList.get(i).getDescription()+"&&"
          +itemList.get(i).getCauses());
    }
    return itemListString;
  }

  /**
   * Permet de convertir une liste d'objet en liste de codes.
   */
  public List<String> toListCodes(List<Item> itemList) {

    // Keeps only the code of each item; the family rows added by addAllChecks have an empty code
    // and give empty entries.
    List<String> itemListString = new ArrayList<String>();
    if(itemList == null) return itemListString;
    for (int i=0; i<itemList.size();i++){
      itemListString.add(itemList.get(i).getCode());
    }
    return itemListString;
  }

  /**
   * Supprime les éléments de diagnostique qui ont exactement le même code et la même description.
   * @param items Liste à nettoyer de doublon pour une même description dans une même liste.
   */
  public List<Item> cleanItemList(List<Item> items) {

    // Keeps the first item for each code-plus-description text and drops later ones, preserving
    // order and copying each kept item. Example: the two identical fuel-pressure items of mock
    // mode become one. Points already deducted for dropped items are not given back.
    List<String> stringDescription = new ArrayList<>();
    for (int i=0; i<items.size(); i++) {
      stringDescription.add(items.get(i).getCode()+" "+items.get(i).getDescription());
    }

    List<String> stringDescriptionFinal = new ArrayList<>();
    List<Item> items2 = new ArrayList<Item>();
    for (int i=0; i<items.size(); i++) {
      String color = items.get(i).getColor();
      String code = items.get(i).getCode();
      String description = items.get(i).getDescription();
      String causes = items.get(i).getCauses();
      String stringDescription2 = (items.get(i).getCode()+" "+items.get(i).getDescription());
      if(!"".equalsIgnoreCase(stringDescription2)){
        if(!stringDescriptionFinal.contains(stringDescription2)) {
          stringDescriptionFinal.add(stringDescription2);
          items2.add(new Item(color, code, description, causes));
        }
      }
    }

    return items2;
  }

  /**
   * Renvoi les détails des codes défauts valides contenus dans la liste (un code par ligne).
   * @param utilNet Outil d'accès aux détails des codes.
   * @param listCodes Codes séparés par des retours à la ligne.
   */
  public List<ObdCode> httpGetDetailsByCodeFromDb(UtilsNetwork utilNet, String listCodes) {
    List<ObdCode> obdCodeList = new ArrayList<ObdCode>();

    // An empty input splits into one empty string, which fails the pattern, so no lookup runs and
    // an empty list comes back.
    String[] codeListFinal = listCodes.split("\n");
    for (int i=0 ; i<codeListFinal.length; i++) {
      // A valid code is one letter P, B, C or U in either case, then a digit from 0 to 3, then
      // three characters each a hex digit or an underscore. Example: P0133 passes, while P4133 and
      // blank lines do not.
      boolean regexResult = codeListFinal[i].matches("(P|B|C|U|p|b|c|u)(0|1|2|3)[a-fA-F_0-9][a-fA-F_0-9][a-fA-F_0-9]");
      if (regexResult) {
        // Called once for each valid line on the caller's thread, which is the task's background
        // thread during a scan; every row returned is added, so one code can add several entries.
        obdCodeList.addAll(utilNet.getObdDaoSync(codeListFinal[i]));
      }
    }
    return obdCodeList;

  }

  /**
   * Redimensionne la ListView selon le nombre de lignes de chaque élément.
   */
  private void resizeListView (List<Item> item_list, ListView lv, DiagAutoAdapter laa,
                               TextView tv) {
    // Sets the list height to 70 pixels per estimated text line of each item, plus the dividers;
    // the measure call on each row view does not feed into the total.
    lv.setAdapter(laa);
    int totalHeight = 0;
    for(int j=0; j < item_list.size(); j++) {
      View listItem = laa.getView(j, null, lv);
      listItem.measure(0, 0);
      totalHeight += 70*getNumberOfLines(tv, item_list.get(j).getCode() +
          " " + item_list.get(j).getDescription());
      getNumberOfLines(tv, item_list.get(j).getCode() + " " + item_list.get(j).getDescription()) ;
    }

    ViewGroup.LayoutParams par = lv.getLayoutParams();
    par.height = totalHeight + (lv.getDividerHeight() * (laa.getCount() - 1));
    lv.getLayoutParams().height = par.height;
  }

  /**
   * Capture l'intégralité de l'écran mis en cache et l'enregistre dans les images.
   * Cette méthode a besoin des droits en écritures sur le stockage.
   * @return Chemin du fichier enregistré.
   */
  private String takeScreenshot() throws Exception {
    Date now = new Date();
    // The file name is the current time to the second, so two captures in the same second write to
    // the same file.
    String screenshot = new SimpleDateFormat("yyyyMMddHHmmss").format(now);

    // Capture de l'écran en cache
    View v1 = getActivity().getWindow().getDecorView().getRootView();
    // The whole window's root view is captured through its drawing cache, and the cache is copied
    // into a new bitmap before it is turned off again.
    v1.setDrawingCacheEnabled(true);
    Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
    v1.setDrawingCacheEnabled(false);

    //Emplacement médias
    String MainDir = Environment.getExternalStoragePublicDirectory(Environment
        .DIRECTORY_PICTURES).getAbsolutePath();

    // The shared Pictures directory is created if it is missing; the result of mkdir is only
    // printed.
    File SubDir = new File(MainDir);
    if(!SubDir.exists()) {
      boolean result = SubDir.mkdir();
      System.out.println("MKDIR = " + result);
    }

    String filePath = MainDir+"/"+screenshot+".jpeg";

    File imageFile = new File(filePath);
    FileOutputStream outputStream = new FileOutputStream(imageFile);

    // The image is written as JPEG at quality 100, then flushed and closed before the path is
    // returned.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
    outputStream.flush();
    outputStream.close();

    //Envoie d'un broadcast pour que l'application Galerie soit au courant de la capture
    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(new File(filePath));
    intent.setData(uri);
    getContext().sendBroadcast(intent);
    return filePath;
  }

  private void shareFile(String filePath) {
    Intent share = new Intent(Intent.ACTION_SEND);
    File file = new File(filePath);
    // A missing file shows a toast and nothing is shared.
    if(!file.exists()) {
      Toast.makeText(getActivity(), getString(R.string.fileNotFound), Toast.LENGTH_LONG).show();
      return;
    }
    share.setType("image/jpeg");
    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    // The content URI comes from a FileProvider whose authority is the package name plus
    // .provider, so getUriForFile needs a provider with that authority and a path covering the
    // Pictures directory; the read flag lets the receiving app open it.
    share.putExtra(
        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
            mContext, mContext.getApplicationContext().getPackageName() + ".provider", file
        )
    );

    startActivity(Intent.createChooser(share, getString(R.string.shareTheFile)));
  }

  /**
   * Demande les permissions pour pouvoir être enregistrer sur la mémoire de l'appareil.
   */
  public void verifyStoragePermissions(Activity activity) {
    // Check if we have write permission
    int writePermission = ActivityCompat.checkSelfPermission(
        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
    );
    // Only write permission is checked; when it is missing, the system prompt is shown for both
    // storage permissions, and the method returns without waiting for the answer.
    if (writePermission != PackageManager.PERMISSION_GRANTED) {
      // We don't have permission so prompt the user
      ActivityCompat.requestPermissions(
          activity,
          PERMISSIONS_STORAGE,
          REQUEST_EXTERNAL_STORAGE
      );
    }
  }

  /**
   * Renvoie le logo du fabricant par rapport au nom de la marque.
   * @param value Nom de la marque de la voiture.
   */
  public int getIconByMake(String value){
    // The value all maps to the generic logo. Otherwise an exact, case-insensitive match against
    // Constant.MAKE is tried first, then the first entry whose name is contained in the value.
    // Example: with an entry abc, "ABC" matches in the first pass and "abc sport" in the second;
    // if neither pass matches, the result is 0.
    int icon = 0;
    if(value != null && value.equals("all")) {
      icon = R.drawable.other;
      return icon;
    }
    for(int i = 0; i < Constant.MAKE.length; i++){
      if(value.toLowerCase().equalsIgnoreCase(Constant.MAKE[i].toLowerCase())){
        icon = Constant.MAKEICON[i];
        break;
      }
    }
    if(icon == 0) {
      for (int i = 0; i < Constant.MAKE.length; i++) {
        if (value.toLowerCase().contains(Constant.MAKE[i].toLowerCase())) {
          icon = Constant.MAKEICON[i];
          return icon;
        }
      }
    }
    return icon;
  }

  /**
   * Mini classe destiné à la liste diagnostique (moteur, pollution, batterie).
   * Représentant l'ensemble des items d'une liste.
   */
  class Item {
    /**
     * color is one of the fragment's hex strings. code and description are shown together, and
     * causes holds a list that the engine dialog splits on ",," or on a comma before a capital
     * letter. Pollution and battery rows keep their text in code with an empty description.
     */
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
   * Définition de la liste diagnostique : mécanique, environmental et batterie.
   * Cette classe permet de géré les couleurs.
   */
  class DiagAutoAdapter extends ArrayAdapter<String> {
    /**
     * The base ArrayAdapter gets the &&-joined strings only so that getCount matches the item
     * count; getView reads the Item list directly, and rows are recycled through a ViewHolder kept
     * as the view's tag.
     */
    LayoutInflater mInflater;
    List<Item> items;
    class ViewHolder {
      View tv0;
      TextView tv1;
    }
    public DiagAutoAdapter(Context pContext, List<Item> items) {
      super(pContext, R.layout.list_diag_item, toListString(items));
      this.items = items;
      mInflater = LayoutInflater.from(pContext);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_diag_item, parent, false);
        holder = new ViewHolder();
        holder.tv0 = convertView.findViewById(R.id.circleColor);
        holder.tv1 = convertView.findViewById(R.id.itemDescription);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Colors are matched by exact text against the same hex literals as the fragment's fields;
      // any other value, gris and null included, gets the grey circle.
      if("#F54810".equals(items.get(position).getColor())){
        holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.rouge_circle));
      } else if ("#00B873".equals(items.get(position).getColor())) {
        holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.vert_circle));
      } else if("#F8C81C".equals(items.get(position).getColor())){
        holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.orange_circle));
      } else {
        holder.tv0.setBackground(mContext.getResources().getDrawable(R.drawable.gris_circle));
      }
      holder.tv1.setText(items.get(position).getCode()+" "+items.get(position).getDescription());
      return convertView;
    }
  }

  /**
   * Règle la hauteur prise par l'adapteur de la liste.
   */
  public boolean setListViewHeightBasedOnItems(ListView listView) {

    // Gives a ListView the full height of its rows so all of them are laid out at once. Each row
    // is built without a recycled view and measured unconstrained; the method returns false when
    // no adapter is set.
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter != null) {
      int numberOfItems = listAdapter.getCount();
      // Get total height of all items.
      int totalItemsHeight = 0;
      for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
        View item = listAdapter.getView(itemPos, null, listView);
        item.measure(0, 0);
        totalItemsHeight += item.getMeasuredHeight();
      }
      // Get total height of all item dividers.
      int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);
      // Set list height.
      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Row heights plus the dividers between rows. Example: 3 rows of 60 px with 1 px dividers
      // give 182 px.
      params.height = totalItemsHeight + totalDividersHeight;
      listView.setLayoutParams(params);
      listView.requestLayout();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Ajoute les contrôles par famille de codes :
   * <li>P012
   * <li>P3
   * <li>P4
   * <li>P5
   * <li>P6
   * <li>P789
   * <li>B
   * <li>C
   * <li>U
   * <br/>
   * On ajoute l'entrée d'une famille lorsqu'aucun code de cette famille n'est présent.
   */
  public List<Item> addAllChecks(List<Item> itemList) {
    // Codes are tested by their lowercase text, and for P codes the third character picks the
    // family, so P0133 counts for 0, 1, 2 and P0300 for 3. Each family with no matching code gets
    // a green row with an empty code and that family's description and causes, appended after the
    // codes found. Example: a list holding only P0300 gains eight rows.
    boolean hasCode012 = false;
    boolean hasCode3 = false;
    boolean hasCode4 = false;
    boolean hasCode5 = false;
    boolean hasCode6 = false;
    boolean hasCode789 = false;
    boolean hasCodeB = false;
    boolean hasCodeC = false;
    boolean hasCodeU = false;

    for (int i = 0; i < itemList.size(); i++) {
      String code = itemList.get(i).getCode();
      if (code.toLowerCase().matches("p.[012].*")) {
        hasCode012 = true;
      }
      if (code.toLowerCase().matches("p.3.*")) {
        hasCode3 = true;
      }
      if (code.toLowerCase().matches("p.4.*")) {
        hasCode4 = true;
      }
      if (code.toLowerCase().matches("p.5.*")) {
        hasCode5 = true;
      }
      if (code.toLowerCase().matches("p.6.*")) {
        hasCode6 = true;
      }
      if (code.toLowerCase().matches("p.[789].*")) {
        hasCode789 = true;
      }
      if (code.toLowerCase().matches("b.*")) {
        hasCodeB = true;
      }
      if (code.toLowerCase().matches("c.*")) {
        hasCodeC = true;
      }
      if (code.toLowerCase().matches("u.*")) {
        hasCodeU = true;
      }
    }

    if(!hasCode012){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p012_desc),
          mContext.getString(R.string.p012_causes)));
    }
    if(!hasCode3){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p3_desc),
          mContext.getString(R.string.p3_causes)));
    }
    if(!hasCode4){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p4_desc),
          mContext.getString(R.string.p4_causes)));
    }
    if(!hasCode5){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p5_desc),
          mContext.getString(R.string.p5_causes)));
    }
    if(!hasCode6){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p6_desc),
          mContext.getString(R.string.p6_causes)));
    }
    if(!hasCode789){
      itemList.add(new Item(vert,"", mContext.getString(R.string.p789_desc),
          mContext.getString(R.string.p789_causes)));
    }
    if(!hasCodeB){
      itemList.add(new Item(vert,"", mContext.getString(R.string.b_desc),
          mContext.getString(R.string.b_causes)));
    }
    if(!hasCodeC){
      itemList.add(new Item(vert,"", mContext.getString(R.string.c_desc),
          mContext.getString(R.string.c_causes)));
    }
    if(!hasCodeU){
      itemList.add(new Item(vert,"", mContext.getString(R.string.u_desc),
          mContext.getString(R.string.u_causes)));
    }
    return itemList;
  }

  // -----------------------------------------------------------------------------------------------
  //                                        TASK ASYNCHRONE
  // -----------------------------------------------------------------------------------------------

  /**
   * Nettoie les DTC enregistrées. Mais c'est aussi ici que se trouve la connexion au dongle.
   */
  public class CleanFaultsTask extends AsyncTask<Void, Void, Void> {
    /**
     * The progress dialog is created along with the task object, so mContext must already be set
     * by onCreateView. The background step connects the app to the dongle, then the dongle to the
     * ECU, sends mode 04 and closes the socket in every case; the chosen message is shown as HTML
     * at the end.
     */
    ProgressDialog cleanProgress = new ProgressDialog(mContext);
    String cleanMessage = "";

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      cleanProgress.setTitle(getString(R.string.reset));
      cleanProgress.setMessage(getString(R.string.cleaningMessage));
      cleanProgress.setCancelable(false);
      cleanProgress.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
      BluetoothSocket socket = null;
      try {
        socket = utilsObd.connectAppToDongle();
        if(socket != null){
          if (utilsObd.connectDongletoECU(socket)) {
            // Mode 04 asks the ECU to clear its fault codes; the reply is not checked, so once
            // this call returns the result is reported as cleared.
            runCommandFullReply(socket, "04");
            cleanMessage = getString(R.string.cleared_msg);
          } else {
            cleanMessage = getString(R.string.obdError);
          }
        } else { //si l'enregistrement du socket est null
          cleanMessage = getString(R.string.conError);
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Any exception, a failure in the 04 round trip included, is reported with the connection
        // error text.
        cleanMessage = getString(R.string.conError);
      } finally {
        if (socket != null){
          try {
            socket.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // The progress dialog is dismissed before the message is parsed as HTML and shown in its own
      // dialog.
      cleanProgress.dismiss();
      AlertDialog.Builder builderCleanMsg = new AlertDialog.Builder(
          mContext,
          R.style.mDialogTheme
      );
      builderCleanMsg.setMessage(Html.fromHtml(cleanMessage));
      builderCleanMsg.setCancelable(true);
      builderCleanMsg.setPositiveButton(
          "OK",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.cancel();
            }
          });

      AlertDialog alertMI = builderCleanMsg.create();
      alertMI.show();
    }

  }

  /**
   * Dialogue les différentes réponses du dongle pour scanner les informations souhaitées.
   */
  public class ProgressDiagnosticTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // During the run the start card and the result layout are hidden, and only the progress
      // animation shows.
      beforeLayout.setVisibility(View.GONE);
      progressLayout.setVisibility(View.VISIBLE);
      afterLayout.setVisibility(View.GONE);
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Connection failures set STATUS, which onPostExecute reads to show grey zero scores; an
      // exception thrown by the connection calls leaves STATUS unchanged.
      BluetoothSocket socket = null;
      try {
        socket = utilsObd.connectAppToDongle();
        if(socket != null){
          if (utilsObd.connectDongletoECU(socket)) {
            // The returned log text is not kept; runAllChecks works through the lists, scores and
            // fields it fills.
            runAllChecks(socket);
          } else {
            STATUS = "ECUKO";
          }
        } else { //si l'enregistrement du socket est null
          STATUS = "OBDKO";
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The socket is closed after every attempt, so each task opens its own connection.
        if (socket != null){
          try {
            socket.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      // The car title, logo and mileage are set for every outcome, before the branch on STATUS.
      carTitleView.setText(carTitle);
      int makeIcon = getIconByMake(MainActivity.make);
      carLogoView.setImageResource(makeIcon);
      mileageTextView.setText(MainActivity.mileageAll);

      // On a dongle or ECU failure all scores become 0, everything turns grey, the MIL shows off,
      // and the message is added as a grey row to each list.
      if ("OBDKO".equals(STATUS) || "ECUKO".equals(STATUS)) {
        String msg = "";
        if("OBDKO".equals(STATUS)){
          msg = mContext.getString(R.string.conError);
        } else {
          msg = mContext.getString(R.string.obdError);
        }
        totalScore = 0;
        engineFailureScore = 0;
        pollutionScore = 0;
        batteryScore = 0;
        totalScoreView.setText(Integer.toString(totalScore));
        totalScoreView.setTextColor(Color.parseColor(gris));
        milView.setImageResource(R.drawable.mil_off);
        try{
          milDescriptionView.setText(msg);
          milDescriptionView.setTextColor(Color.parseColor(gris));
        } catch (Exception e) {}
        vinLayout.setVisibility(View.GONE);
        engineFailureScoreView.setText(Integer.toString(engineFailureScore));
        engineFailureScoreView.setTextColor(Color.parseColor(gris));
        engineFailureColorView.setBackgroundColor(Color.parseColor(gris));
        pollutionScoreView.setText(Integer.toString(pollutionScore));
        pollutionScoreView.setTextColor(Color.parseColor(gris));
        pollutionColorView.setBackgroundColor(Color.parseColor(gris));
        batteryScoreView.setText(Integer.toString(batteryScore));
        batteryScoreView.setTextColor(Color.parseColor(gris));
        batteryColorView.setBackgroundColor(Color.parseColor(gris));
        engineFailureItemList.add(new Item(gris, msg, "", ""));
        pollutionItemList.add(new Item(gris, msg, "", ""));
        batteryItemList.add(new Item(gris, msg, "", ""));
      } else { // Sinon l'obd est connecté et le diagnostique à bien eu lieu
        // MOTEUR : On calcule le nombre de DTC et on déduit un score moteur
        if(engineFailureItemList.size() == 0){
          engineFailureScore = 100;
          engineFailureScoreView.setTextColor(Color.parseColor(vert));
          engineFailureColorView.setBackgroundColor(Color.parseColor(vert));
          engineFailureScoreView.setText(Integer.toString(engineFailureScore));
        } else {
          // Duplicates are removed before counting. Example: 3 distinct codes give (10 - 3) × 10 =
          // 70, shown orange because it is above 49 but not above 79; more than 10 codes give 0.
          engineFailureItemList = cleanItemList(engineFailureItemList);
          int faultNumberMotor = engineFailureItemList.size();
          if (faultNumberMotor > 10){
            engineFailureScore = 0;
          } else {
            engineFailureScore = (10 - faultNumberMotor) * 10;
          }
          engineFailureScoreView.setText(Integer.toString(engineFailureScore));
          if (engineFailureScore > 79){
            // Moteur en bonne santé
            engineFailureScoreView.setTextColor(Color.parseColor(vert));
            engineFailureColorView.setBackgroundColor(Color.parseColor(vert));
          } else if (engineFailureScore > 49) {
            // Moteur en difficulté
            engineFailureScoreView.setTextColor(Color.parseColor(orange));
            engineFailureColorView.setBackgroundColor(Color.parseColor(orange));
          } else {
            // Moteur en danger
            engineFailureScoreView.setTextColor(Color.parseColor(rouge));
            engineFailureColorView.setBackgroundColor(Color.parseColor(rouge));
          }
        }
        // Family rows are added after scoring, so they never lower the engine score.
        engineFailureItemList = addAllChecks(engineFailureItemList);

        // POLLUTION : On calcule le nombre de codes qui compromette l'environnement
        // La liste des pollutions à déjà eu le temps de se remplir...
        pollutionItemList = cleanItemList(pollutionItemList);
        pollutionScoreView.setText(Integer.toString(pollutionScore));
        // A full 100 adds the no-issue row, and the color then follows the thresholds below: green
        // above 80, orange above 50, red otherwise. Example: an open loop plus diesel give 100 -
        // 10 - 15 = 75, orange.
        if (pollutionScore == 100){
          pollutionScoreView.setTextColor(Color.parseColor(vert));
          pollutionColorView.setBackgroundColor(Color.parseColor(vert));
          pollutionItemList.add(new Item(vert, mContext.getString(R.string.noPollutionIssue), "", ""));
        }
        if (pollutionScore > 80){
          // Véhicule peu polluant
          pollutionScoreView.setTextColor(Color.parseColor(vert));
          pollutionColorView.setBackgroundColor(Color.parseColor(vert));
        } else if (pollutionScore > 50) {
          // Véhicule moyennement polluant
          pollutionScoreView.setTextColor(Color.parseColor(orange));
          pollutionColorView.setBackgroundColor(Color.parseColor(orange));
        } else {
          // Véhicule très polluant
          pollutionScoreView.setTextColor(Color.parseColor(rouge));
          pollutionColorView.setBackgroundColor(Color.parseColor(rouge));
        }
        // TOTAL : Le score total est la moyenne du score moteur et du score pollution
        totalScore = (engineFailureScore + pollutionScore) / 2;
        // Integer average of the engine and pollution scores only; battery is not counted.
        // Example: (70 + 75) / 2 = 72, orange.
        totalScoreView.setText(Integer.toString(totalScore));
        if (totalScore > 79) {
          // Véhicule sain
          totalScoreView.setTextColor(Color.parseColor(vert));
        } else if (totalScore > 49) {
          // Véhicule défecteux
          totalScoreView.setTextColor(Color.parseColor(orange));
        } else {
          // Véhicule gravement défecteux
          totalScoreView.setTextColor(Color.parseColor(rouge));
        }
      }

      // Adapte les résultats de la liste à afficher
      DiagAutoAdapter diagAutoAdapter = new DiagAutoAdapter(
          mContext,
          engineFailureItemList
      );
      // Each list gets its own adapter, and its height is then fixed to fit all rows so every item
      // shows.
      engineFailureListView.setAdapter(diagAutoAdapter);
      diagAutoAdapter.notifyDataSetChanged();
      setListViewHeightBasedOnItems(engineFailureListView);

      DiagAutoAdapter pollutionAdapter = new DiagAutoAdapter(
          mContext,
          pollutionItemList
      );
      pollutionListView.setAdapter(pollutionAdapter);
      pollutionAdapter.notifyDataSetChanged();
      setListViewHeightBasedOnItems(pollutionListView);

      DiagAutoAdapter batteryAutoAdapter = new DiagAutoAdapter(
          mContext,
          batteryItemList
      );
      batteryListView.setAdapter(batteryAutoAdapter);
      pollutionAdapter.notifyDataSetChanged();
      setListViewHeightBasedOnItems(batteryListView);

      // Sauvegarde des informations en Base de données
      try{
        // A failure while saving is caught here, so the result screen is still shown.
        DatabaseHandler db = new DatabaseHandler(mContext);
        UtilsDB utilsDB = new UtilsDB(mContext);
        // Only a completed diagnostic is stored locally; the history shows battery and pollution
        // items as plain texts (toListCodes). The remote insert runs in every case and sends
        // only the engine codes (toListCodes), without descriptions.
        if (!"OBDKO".equals(STATUS) && !"ECUKO".equals(STATUS)) {
          utilsDB.insertLocalDB(
              db, carTitle, vin, milStatus, TextUtils.join("||", toListString(engineFailureItemList)),
              TextUtils.join("||", toListCodes(batteryItemList)),
              TextUtils.join("||", toListCodes(pollutionItemList)),
              "", String.valueOf(engineFailureScore), String.valueOf(batteryScore),
              String.valueOf(pollutionScore), "1", String.valueOf(totalScore)
          );
        }
        utilsDB.insertDistantDB(
            db, carTitle, vin, milStatus, TextUtils.join("||", toListCodes(engineFailureItemList)),
            TextUtils.join("||", toListString(batteryItemList)),
            TextUtils.join("||", toListString(pollutionItemList)),
            "",String.valueOf(engineFailureScore), String.valueOf(batteryScore),
            String.valueOf(pollutionScore), "1",String.valueOf(totalScore)
        );
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Clicks index into the list that was bound, so engineFailureItemList must not be reassigned
      // after its adapter is made.
      engineFailureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          Item itemClicked = engineFailureItemList.get(i);
          String code = itemClicked.getCode();
          // Rows whose code contains one of the error or no-issue texts open nothing; the test is
          // on code, so rows with an empty code pass and open the components dialog.
          if(!(code.contains(getString(R.string.nonexistingcode)) ||
              code.contains(getString(R.string.error)) ||
              code.contains(getString(R.string.obdError)) ||
              code.contains(getString(R.string.conError)) ||
              code.contains(getString(R.string.netError)) ||
              code.contains(getString(R.string.noError)) ||
              code.contains(getString(R.string.noEngineIssue)))){
            System.out.println(code);
            String desc = itemClicked.getDescription();
            String causes = itemClicked.getCauses();
            String solu = getString(R.string.mySolutions);

            // 1 - PREMIER DIALOGUE : CODE, DESCRIPTION, CAUSES ET SOLUTIONS
            AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext(),
                R.style.mDialogTheme
            );
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<b><font color=\"#3996d2\">"
                + mContext.getString(R.string.obdcode) + "</font></b><br/><br/>");
            stringBuilder.append(code);
            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">"
                + mContext.getString(R.string.obddescription) + "</font></b><br/><br/>");
            stringBuilder.append(desc);
            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">"
                + mContext.getString(R.string.obdcauses) + "</font></b><br/><br/>");
            String[] resultCauses = null;
            if (causes != null) {
              // Causes are split on ",," when present; otherwise each comma followed by a capital
              // letter is first turned into ",,". Example: "Faulty sensor,Wiring" gives the two
              // causes Faulty sensor and Wiring.
              if(causes.contains(",,")){
                resultCauses = causes.split(",,");
              } else {
                causes = causes.replaceAll(",([A-Z])", ",,$1");
                resultCauses = causes.split(",,");
              }
            }
            if(causes != null && resultCauses.length > 0){
              for (int j=0;j<resultCauses.length; j++) {
                stringBuilder.append(" - "+resultCauses[j]+"<br/>");
              }
            }
            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">"
                + mContext.getString(R.string.solutions) + "</font></b><br/><br/>");
            stringBuilder.append(solu);
            builder.setMessage(Html.fromHtml(stringBuilder.toString()));
            builder.setCancelable(true);
            builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });
            AlertDialog alert = builder.create();

            // 2 - SECOND DIALOGUE : COMPOSANTS CONCERNÉS SUGGÉRÉS
            AlertDialog.Builder builder2nd = new AlertDialog.Builder(
                getContext(),
                R.style.mDialogTheme
            );
            StringBuilder stringBuilder2nd = new StringBuilder();
            stringBuilder2nd.append("<br/><br/><b><font color=\"#3996d2\">"
                + mContext.getString(R.string.obddescription) + "</font></b><br/><br/>");
            stringBuilder2nd.append(desc);
            stringBuilder2nd.append("<br/><br/><b><font color=\"#3996d2\">"
                + mContext.getString(R.string.components) + "</font></b><br/><br/>");
            String[] resultCauses2 = null;
            if (causes != null) {
              if(causes.contains(",,")){
                resultCauses2 = causes.split(",,");
              } else {
                causes = causes.replaceAll(",([A-Z])", ",,$1");
                resultCauses2 = causes.split(",,");
              }
            }
            if(causes != null && resultCauses2.length > 0){
              for (int j=0;j<resultCauses2.length; j++) {
                stringBuilder2nd.append(" - "+resultCauses2[j]+"<br/>");
              }
            }
            builder2nd.setMessage(Html.fromHtml(
                stringBuilder2nd.toString()));
            builder2nd.setCancelable(true);
            builder2nd.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });
            AlertDialog alert2nd = builder2nd.create();
            // Rows from addAllChecks have an empty code and get the description-and-components
            // dialog; real codes get the dialog with code, causes and solutions.
            if("".equalsIgnoreCase(code)) {
              alert2nd.show();
            } else {
              alert.show();
            }
          }
        }
      });

      pollutionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Pollution rows carry their text in code, so the dialog shows that text under the
          // description heading; every row opens it.
          Item itemClicked = pollutionItemList.get(i);
          String code = itemClicked.getCode();
          AlertDialog.Builder builder = new AlertDialog.Builder(
              getContext(),
              R.style.mDialogTheme
          );
          builder.setMessage(Html.fromHtml(
              "<br/><br/><b><font color=\"#3996d2\">"
                  + mContext.getString(R.string.obddescription) + "</font></b><br/><br/>"+ code));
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
      });

      batteryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Battery rows that pass the same text filter as the engine list all show one shared
          // battery explanation, not their own text.
          Item itemClicked = batteryItemList.get(i);
          String code = itemClicked.getCode();
          if(!(code.contains(getString(R.string.nonexistingcode)) ||
              code.contains(getString(R.string.error)) ||
              code.contains(getString(R.string.obdError)) ||
              code.contains(getString(R.string.conError)) ||
              code.contains(getString(R.string.netError)) ||
              code.contains(getString(R.string.noError)) ||
              code.contains(getString(R.string.noEngineIssue)))){
            System.out.println(code);
            AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext(),
                R.style.mDialogTheme
            );
            builder.setMessage(Html.fromHtml(mContext.getString(R.string.batteryDescription)));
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

      // The result layout replaces the progress view only now, after every list has been bound.
      progressLayout.setVisibility(View.GONE);
      beforeLayout.setVisibility(View.GONE);
      afterLayout.setVisibility(View.VISIBLE);
      // Ce fragment utilise le menu options
      setHasOptionsMenu(true);
    }
  }

  /**
   * Capture les dimentions pour générer une image du Canvas.
   */
  private Bitmap getBitmapFromView(View v, int width, int height){
    // Draws the view's background, or plain white when it has none, and then the view itself onto
    // a new ARGB_8888 bitmap.
    Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Drawable bgDrawable = v.getBackground();
    if (bgDrawable!=null) {
      bgDrawable.draw(canvas);
    } else{
      canvas.drawColor(Color.WHITE);
    }
    v.draw(canvas);
    return bitmap;
  }

  private void loadInterstitialAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    // The loaded ad goes into the static field; a failed load only logs, so the run button then
    // starts the scan without an ad.
    InterstitialAd.load(getContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        Log.d("Ad-test", "Ad loaded successfully");
        mInterstitialAd = interstitialAd;
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override
          public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            Log.d("Ad-test", "Ad failed to show");
          }

          @Override
          public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            Log.d("Ad-test", "Ad showed successfully");
            // Cleared as soon as the ad appears, so the next tap on run does not show it again; no
            // new ad is loaded here.
            mInterstitialAd = null;
          }

          @Override
          public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            Log.d("Ad-test", "Ad dismissed");
          }
        });
      }

      @Override
      public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d("Ad-test", "Ad failed to load");
      }
    });
  }

  private void openFragment(Fragment fragment, String msg, int navID) {
    try {
      // Replaces the content of R.id.frame and adds the change to the back stack;
      // commitAllowingStateLoss commits even after the activity has saved its state, at the cost
      // that the change may be lost on restore.
      getActivity().getSupportFragmentManager().beginTransaction().replace(
          R.id.frame, fragment).addToBackStack(null).commitAllowingStateLoss();
      ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(msg);
      // A navID of 0 skips the MainActivity.checkMenu call.
      if(navID != 0){ // Si l'identifiant existe
        ((MainActivity) getActivity()).checkMenu(navID);
      }
    } catch (NullPointerException e) {
      // A null activity or action bar ends here with a toast instead of a crash.
      Toast.makeText(getContext(), getString(R.string.bad_error), Toast.LENGTH_LONG).show();
    }
  }
}
