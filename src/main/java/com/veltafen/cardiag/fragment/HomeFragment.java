/*
 * Builds the home screen: it sets the title and drawer check, loads a banner ad for non-premium
 * users, shows a banner when the network is down, and fills the car section from the stored car.
 * Premium status comes from private preferences in onCreateView and goes into the static
 * MainActivity.IS_NOT_PREMIUM flag, which the options-menu callbacks read later, so those
 * callbacks depend on onCreateView having run. The edit icons open updateCarDialog, which writes
 * the chosen make, model and email to the database and to MainActivity's static fields, then
 * refreshes the car section through updateHomeFragmentCarSection. Each tile and menu action swaps
 * in another fragment through openFragment. getMaifUrl fetches a text body over HTTP on a worker
 * thread and waits for it.
 */
package com.veltafen.cardiag.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.tools.Constant;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Set to the hosting activity in onCreateView and used for Glide and the SOS dialog and toast,
     * so it is null until the view has been created.
     */
    Context mContext;
    RelativeLayout loading;
    ScrollView scrollView;
    ViewPager2 viewPager2;
    /**
     * Filled with the nav_fault string in onCreateView; the OBD-link click handler declares a
     * local of the same name, which shadows this field inside that handler.
     */
    String diagTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.nav_home));
        ((MainActivity)getActivity()).checkMenu(R.id.nav_home);

        // Recomputed each time the view is built, so a purchase recorded in preferences takes
        // effect the next time home is shown.
        MainActivity.IS_NOT_PREMIUM = !isPremium();

        if(MainActivity.IS_NOT_PREMIUM) {
            AdView adView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        diagTitle = getActivity().getResources().getString(R.string.nav_fault);

        mContext = getActivity();

        loading = view.findViewById(R.id.progress_layout) ;
        scrollView = view.findViewById(R.id.scrollView) ;
        ImageView progress = view.findViewById(R.id.progress_image);
        // Glide loads the raw resource into the progress image, which lets it play an animated
        // image.
        Glide.with(mContext).load(R.raw.scan_progress).into(progress);

        TextView connectionStatus = view.findViewById(R.id.networkStatus);
        // The banner is hidden only when an active network exists and reports connected; a null
        // NetworkInfo, meaning no active network, shows it.
        NetworkInfo ni = MainActivity.conMgr.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            connectionStatus.setVisibility(View.GONE);
        } else {
            connectionStatus.setVisibility(View.VISIBLE);
        }

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // The edit icon and the make icon both open the same update dialog.
        ImageView editCar = view.findViewById(R.id.editCar);
        editCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCarDialog();
            }
        });

        ImageView makeIcon = view.findViewById(R.id.makeIcon);
        makeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateCarDialog();
            }
        });



        TextView carInfo = view.findViewById(R.id.carInfo);
        TextView carModel = view.findViewById(R.id.carModel);
        TextView obdLink = view.findViewById(R.id.obdPortLink);

        // With no stored car, make and model keep their " - " placeholders, and the text views and
        // icon keep their layout defaults unless mock mode is on.
        Car myCar = MainActivity.db.getCar();
        String make = " - ";
        String model = " - ";
        if(myCar != null){
            make = myCar.getMake();
            model = myCar.getModel();
            // Joins mileage and unit with a space, e.g. 120000 and "km" give "120000 km".
            MainActivity.mileageAll = myCar.getMileage() +" "+myCar.getMileageUnit();

            carInfo.setText(make);
            carModel.setText(model);

            // Wrapping the string in u tags and passing it through Html.fromHtml renders the link
            // text underlined.
            obdLink.setText(Html.fromHtml("<u>"+getResources().getString(R.string.whereIsMyObdPort)+"</u>"));
            obdLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebviewFragment webviewFragment = new WebviewFragment("https://www.wikiobd.co.uk/manufacturers.php?pt=1");
                    String diagTitle = HomeFragment.this.getResources().getString(R.string.whereIsMyObdPort);
                    // Position 0 tells openFragment not to check any drawer item for this page.
                    HomeFragment.this.openFragment(webviewFragment, diagTitle, 0);
                }
            });
            obdLink.setMovementMethod(LinkMovementMethod.getInstance());



            makeIcon.setImageResource(getIconByMake(make));
        }

        // Mock mode writes the texts in the "Model: ..." form that updateHomeFragmentCarSection
        // also uses, overriding what the stored-car branch set.
        if(MainActivity.mock){
            carInfo.setText(make);
            carModel.setText(getString(R.string.model)+": "+model);
            makeIcon.setImageResource(getIconByMake(make));

        }

        init(view);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menu owners added, so a premium user sees no items
        // here and a non-premium user sees only the home menu.
        menu.clear();
        if(MainActivity.IS_NOT_PREMIUM) {
            inflater.inflate(R.menu.home, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The donation item exists only when the home menu was inflated, which is why the lookup
        // is guarded by the same flag; inside the guard the item is always made visible.
        if(MainActivity.IS_NOT_PREMIUM) {
            MenuItem mItemPremium = menu.findItem(R.id.donation);
            mItemPremium.setVisible(MainActivity.IS_NOT_PREMIUM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // After opening the premium page the method still falls through to super, so its result,
        // not true, is what gets returned.
        if (item.getItemId() == R.id.donation) {
            PremiumFragment premiumFragment = new PremiumFragment();
            String title = getResources().getString(R.string.nav_premium);
            openFragment(premiumFragment, title, R.id.nav_premium);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a non-cancelable dialog to change the stored car's make, model and email, preselecting
     * the current values. With no stored car, as when the first-start dialog was cancelled, that
     * dialog opens again instead, so that a car is chosen and stored.
     */
    public void  updateCarDialog(){
        // With no stored car, the choose-car dialog from MainActivity runs instead, and nothing in
        // this dialog is built.
        if (MainActivity.db.getCar() == null) {
            ((MainActivity) getActivity()).chooseCarDialog();
            return;
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialog_update_car = layoutInflater.inflate(R.layout.dialog_update_car, null);
        SearchableSpinner makes_sp = dialog_update_car.findViewById(R.id.makeSpinner);
        SearchableSpinner models_sp = dialog_update_car.findViewById(R.id.modelSpinner);
        EditText email = dialog_update_car.findViewById(R.id.emailEdit);
        TextView btnOk = dialog_update_car.findViewById(R.id.saveCarBtn);
        ImageView imageView_done = dialog_update_car.findViewById(R.id.imageView_done);
        TextView imageView_cancel = dialog_update_car.findViewById(R.id.cancelCarBtn);
        TextView choose_car_title = dialog_update_car.findViewById(R.id.choose_car_title);

        // Label for the confirm button of each searchable spinner's selection popup.
        makes_sp.setPositiveButton("OK");
        models_sp.setPositiveButton("OK");
        makes_sp.setTitle(getResources().getString(R.string.make));
        models_sp.setTitle(getResources().getString(R.string.model));

        Car myCar = MainActivity.db.getCar();
        if(myCar != null){

            String make = myCar.getMake();
            String model = myCar.getModel();
            String myEmail = myCar.getEmail();

            String[] makesList = Constant.MAKE;
            // The model list comes from MainActivity's static make/model data and is filtered to
            // the stored make, so the preselected model can be found in it.
            List<String> modelsList = MainActivity.utilMakeModelGeneration.getModelsByMake(MainActivity.makeModelGenerations, make);
            ArrayAdapter<String> makesArray = new ArrayAdapter<String>(getContext(), R.layout.spinner_item2, makesList);
            ArrayAdapter<String> modelsArray = new ArrayAdapter<String>(getContext(), R.layout.spinner_item2, modelsList);

            makesArray.setDropDownViewResource(R.layout.spinner_item2);
            modelsArray.setDropDownViewResource(R.layout.spinner_item2);

            makes_sp.setAdapter(makesArray);
            models_sp.setAdapter(modelsArray);


            // ArrayAdapter.getPosition compares with equals, so a stored value that is absent from
            // the list, or differs in case, gives -1.
            int makePosition = makesArray.getPosition(make);
            int modelPosition = modelsArray.getPosition(model);

            makes_sp.setSelection(makePosition);
            models_sp.setSelection(modelPosition);
            email.setText(myEmail);
        }

        makes_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // the first selection event comes from the initial setup, not from the user
            int checkMakeClic = 0;
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The first call is skipped so the preselected model list and selection survive
                // setup. From the second call on, a new adapter holds the chosen make's models,
                // and the model spinner falls back to its first entry.
                checkMakeClic++;
                if(checkMakeClic > 1) {
                    String vehicleMake = adapterView.getItemAtPosition(i).toString();
                    List<String> modelsList = MainActivity.utilMakeModelGeneration.getModelsByMake(MainActivity.makeModelGenerations, vehicleMake);
                    // Looked up again from the dialog view, so it is the same widget as the outer
                    // models_sp.
                    Spinner models_sp = dialog_update_car.findViewById(R.id.modelSpinner);
                    ArrayAdapter<String> modelsArray = new ArrayAdapter<String>(getContext(), R.layout.spinner_item2, modelsList);
                    modelsArray.setDropDownViewResource(R.layout.spinner_item2);
                    models_sp.setAdapter(modelsArray);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        choose_car_title.setText(getString(R.string.updateCar));

        // With setCancelable(false), back presses and outside touches do not close the dialog;
        // only the done, save and cancel controls do.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.LightDialogTheme)
                .setView(dialog_update_car)
                .setCancelable(false)
                .create();

        // The done icon and the save button run identical handlers.
        imageView_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String make = makes_sp.getSelectedItem().toString();
                String model = models_sp.getSelectedItem().toString();
                String newEmail = email.getText().toString().trim();
                MainActivity.make = make;
                MainActivity.model = model;
                MainActivity.email = newEmail;
                // The id is fixed at 1, so updateCar always targets that record. The three empty
                // strings replace whatever those Car fields held, and the email is trimmed of
                // surrounding spaces.
                Car car = new Car(1, make, model, "", "", "", newEmail);

                int id = car.getId();
                MainActivity.db.updateCar(id, car);
                // Refreshes the visible car section at once; the empty generation and mileage
                // arguments are not read by that method.
                updateHomeFragmentCarSection(make, model, "", "", "");
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String make = makes_sp.getSelectedItem().toString();
                String model = models_sp.getSelectedItem().toString();
                String newEmail = email.getText().toString().trim();
                MainActivity.make = make;
                MainActivity.model = model;
                MainActivity.email = newEmail;
                Car car = new Car(1, make, model, "", "", "", newEmail);

                int id = car.getId();
                MainActivity.db.updateCar(id, car);
                updateHomeFragmentCarSection(make, model, "", "", "");
                dialog.dismiss();
            }
        });
        imageView_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide removes the dialog from view and cancel then closes it through the dialog's
                // cancel path.
                dialog.hide();
                dialog.cancel();
            }
        });

        // Menampilkan dialog
        dialog.show();


    }

    /**
     * With a stored car, shows a cancelable dialog with the car's contact and insurance numbers
     * and a call button; with none, it only shows an error toast.
     */
    public void showSOSAlert(){
        Car myCar = MainActivity.db.getCar();
        if(myCar != null){
            LayoutInflater layoutInflater = getLayoutInflater();
            View dialog_sos = layoutInflater.inflate(R.layout.dialog_sos, null);

            TextView numTel = dialog_sos.findViewById(R.id.num_contact);
            TextView numAssurance = dialog_sos.findViewById(R.id.num_assurance);
            TextView callBtn = dialog_sos.findViewById(R.id.call_btn);

            // The number is appended to the label text from the layout, e.g. "Contact:" and "0601"
            // become "Contact: 0601".
            String num_tel = numTel.getText().toString() +" " +myCar.getNumTel();
            numTel.setText(num_tel);

            String num_assurance = numAssurance.getText().toString() + " "+myCar.getNumAssur();
            numAssurance.setText(num_assurance);

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String num_contact = myCar.getNumTel();
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to press call, so no call permission is needed.
                    Intent phoneIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + num_contact));
                    startActivity(phoneIntent);
                }
            });

            AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.LightDialogTheme)
                    .setView(dialog_sos)
                    .setCancelable(true)
                    .create();

            // Menampilkan dialog
            dialog.show();

        }else{
            Toast.makeText(mContext, getString(R.string.error), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Changes the passed array in place and returns that same array, using the default locale; an
     * empty array comes back unchanged.
     */
    public String[] toUpperCase(String[] mm){
        for(int i=0; i < mm.length; i++){
            mm[i] = mm[i].toUpperCase();
        }
        return mm;
    }


    /**
     * Views are found through the activity, so the fragment must be attached and the car section
     * must be in the activity's current view tree. Only make and model are used; the other three
     * parameters are ignored.
     */
    public void updateHomeFragmentCarSection(String make, String model,
                                             String generation, String mileage, String mileageUnit){

        ImageView makeIcon = getActivity().findViewById(R.id.makeIcon);

        TextView carInfo = getActivity().findViewById(R.id.carInfo);
        TextView carModel = getActivity().findViewById(R.id.carModel);
        carInfo.setText(make);
        carModel.setText(getString(R.string.model)+": "+model);
        makeIcon.setImageResource(getIconByMake(make));
    }

    /**
     * Returns 0 when nothing matches. make must be non-null, because equals and toLowerCase are
     * called on it. The literal "all" is matched case-sensitively and maps to the generic
     * drawable. Constant.MAKE and Constant.MAKEICON are read as parallel arrays sharing an index.
     */
    public int getIconByMake(String make){
        int icon = 0;
            if(make.equals("all")){
                icon = R.drawable.other;
            }else{
                for(int i = 0; i < Constant.MAKE.length; i++){
                    if(make.toLowerCase().equalsIgnoreCase(Constant.MAKE[i].toLowerCase())){
                        icon = Constant.MAKEICON[i];
                        break;
                    }
                }
                // A second pass runs only when no exact case-insensitive match was found. It takes
                // the first entry that appears as a substring, e.g. "X Sport" matches an entry
                // "X", so the order of Constant.MAKE decides which entry wins when several fit.
                if(icon == 0){
                    for(int i = 0; i < Constant.MAKE.length; i++){
                        if(make.toLowerCase().contains(Constant.MAKE[i].toLowerCase())){
                            icon = Constant.MAKEICON[i];
                            break;
                        }
                    }
                }
            }

        return icon;
    }

    /**
     * Each tile creates a fresh fragment, passes its title, and passes the drawer item to check,
     * or 0 for tiles with no drawer entry.
     */
    private void init(View view){

        final CardView diag = view.findViewById(R.id.diagbtn);
        diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AllCheckAutoFragment allCheckAutoFragment = new AllCheckAutoFragment();
                String title = getResources().getString(R.string.nav_diag_auto);
                openFragment(allCheckAutoFragment, title, R.id.nav_diag_auto);
            }
        });

        final CardView diagM = view.findViewById(R.id.diagManbtn);
        diagM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DiagManualFragment diagManualFragment = new DiagManualFragment();
                String title = getResources().getString(R.string.nav_diag_manual);
                openFragment(diagManualFragment, title, R.id.nav_diag_manual);
            }
        });

        final LinearLayout repair = view.findViewById(R.id.repairbtn);
        repair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RepairCategoriesFragment repairCategoriesFragment = new RepairCategoriesFragment();
                String title = getResources().getString(R.string.nav_repair);
                openFragment(repairCategoriesFragment, title, 0);
            }
        });

        final LinearLayout maintenanceBook = view.findViewById(R.id.carnetbtn);
        maintenanceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaintenanceBookFragment maintenanceBookFragment = new MaintenanceBookFragment();
                String title = getResources().getString(R.string.nav_maintenance_book);
                openFragment(maintenanceBookFragment, title, 0);
            }
        });

        final LinearLayout codeDefaut = view.findViewById(R.id.codedefautbtn);
        codeDefaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchCodeFragment searchCodeFragment = new SearchCodeFragment();
                String title = getResources().getString(R.string.nav_obd_codes);
                openFragment(searchCodeFragment, title, R.id.nav_code_obd);
            }
        });

        final LinearLayout diagnos = view.findViewById(R.id.diagnostiqueursbtn);
        diagnos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebviewFragment webviewFragment = new WebviewFragment("https://www.autoservice.example/nos-diagnostiqueurs/");
                String title = getResources().getString(R.string.nav_diagnostiqueurs);
                openFragment(webviewFragment, title, R.id.nav_nos_diagnostiqueur);
            }
        });
    }

    /**
     * replace puts the target into R.id.frame, and addToBackStack lets Back return to home.
     * commitAllowingStateLoss lets the commit go through even after the activity has saved its
     * state, at the cost of that transaction possibly being lost on restore.
     */
    private void openFragment(Fragment fragment, String title, int position) {
        try{
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment).addToBackStack(null).commitAllowingStateLoss();
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
            if(position != 0)((MainActivity)getActivity()).checkMenu(position);
        }catch (NullPointerException npe){
            Toast.makeText(getContext(), getString(R.string.bad_error), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the response body, or null if the status is not 200, if the request throws, or if
     * join is interrupted before the worker finishes. The caller blocks until the worker thread
     * ends, which keeps the network call itself off the calling thread.
     */
    protected String getMaifUrl() {
        final HomeFragment.MutableString mutableString = new HomeFragment.MutableString();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://services.autoservice.example/partners2.php");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    // Sends a fixed User-Agent header value with the request.
                    connection.setRequestProperty("User-Agent", "User-Agent");
                    connection.setRequestMethod("GET");
                    int responseCode = connection.getResponseCode();
                    if(responseCode == HttpURLConnection.HTTP_OK) {
                        // readLine drops line terminators, so a body of "a", newline, "b" comes
                        // back as "ab".
                        StringBuffer response = new StringBuffer();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        mutableString.setValue(response.toString());
                        reader.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        // The fetch runs on its own thread; its result is read once that thread has finished.
        try {
            // join makes the worker's write to mutableString visible to this thread once it
            // returns normally.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return mutableString.getValue();
    }

    /**
     * A settable holder lets the anonymous Runnable pass a value back, since locals captured by it
     * must be effectively final; the value stays null until setValue is called.
     */
    public class MutableString {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


    private boolean isPremium(){
        // Reads "is_premium" from the private "MyPref" file, defaulting to false when the key is
        // absent; getContext is non-null here because it is called from onCreateView.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Lecture de la valeur booléenne
        boolean isPremium = sharedPreferences.getBoolean("is_premium", false);
        return isPremium;

    }

}
