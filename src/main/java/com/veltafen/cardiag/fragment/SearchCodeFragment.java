/*
 * Searches a remote service for an OBD trouble code and shows the matches as a list, each row with
 * an icon for its make. Tapping a row opens a dialog with the code, make, description and bulleted
 * causes. On submit, the query listener builds a request URL, runs GetHttpTask and waits for its
 * JSON array via get(). It then fills obdCodeList and iconList in step, so index i in each
 * describes the same entry, and hands both to SearchCodeAdapter. Three layouts (intro, not found,
 * result list) are shown or hidden according to the outcome. The options menu leads to
 * PremiumFragment through openFragment.
 */
package com.veltafen.cardiag.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.db.mysql.GetHttpTask;
import com.veltafen.cardiag.domain.ObdCode;
import com.veltafen.cardiag.tools.Constant;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchCodeFragment extends Fragment {

    private ListView obdCodeslistView;
    SearchView searchView;
    /**
     * Rebuilt on each submit; position i here is the list row position and the index into
     * iconList.
     */
    private List<ObdCode> obdCodeList;
    /**
     * Holds the Integer drawable ids chosen by getIconByMake, one per entry in obdCodeList.
     */
    private List iconList;

    private JustifiedTextView obdCodestext;

    /**
     * Shown until the first submit; both the result and the error paths hide it.
     */
    private LinearLayout searchCodesBeforeLayout;
    private LinearLayout notFoundLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_search_code, container, false);

        // The banner is requested only while the static flag in MainActivity marks the user as not
        // premium.
        if (MainActivity.IS_NOT_PREMIUM) {
            AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        notFoundLayout = view.findViewById(R.id.notFoundLayout);
        searchCodesBeforeLayout = view.findViewById(R.id.searchCodesBeforeLayout);
        obdCodeslistView = view.findViewById(R.id.obdcodesList);

        searchView = view.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        // Starts expanded rather than collapsed to an icon, with the hint showing the expected
        // code format.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        searchView.setQueryHint("P1206");
        searchView.requestFocusFromTouch();

        searchCodesBeforeLayout.setVisibility(View.VISIBLE);

        final TextView networkStatus = view.findViewById(R.id.networkStatus);

        // Connectivity is checked once, when the view is created; the status label is not updated
        // afterwards.
        NetworkInfo networkInfo = MainActivity.conMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            networkStatus.setVisibility(View.GONE);
        } else {
            networkStatus.setVisibility(View.VISIBLE);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is URL-encoded, so submitting P1206 adds code=P1206 after the current
                // language parameter.
                String urlTmp = Constant.SEARCH_API_URL + "obd.php?lang=" + MainActivity.lang + "&code=" + Uri.encode(query);

                GetHttpTask getHttpTask = new GetHttpTask(getActivity());

                try {
                    // get() waits on the calling thread until the task ends; interruption, task
                    // failure or a null array all fall through to the catch block below.
                    JSONArray arr = getHttpTask.execute(urlTmp).get();

                    // Fresh lists per submit, so the adapter built for an earlier search keeps its
                    // own lists.
                    obdCodeList = new ArrayList<>();
                    iconList = new ArrayList<>();
                    String code, description, make, causes;
                    int icon;

                    if (arr.length() == 0) {
                        searchCodesBeforeLayout.setVisibility(View.GONE);
                        obdCodeslistView.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    } else {

                        notFoundLayout.setVisibility(View.GONE);
                        searchCodesBeforeLayout.setVisibility(View.GONE);
                        obdCodeslistView.setVisibility(View.VISIBLE);

                        // Each object must carry make, code, description and causes; getString
                        // throws if one is missing, which sends control to the catch block with
                        // the lists holding only the entries already added.
                        for (int i = 0; i < arr.length(); i++) {
                            make = arr.getJSONObject(i).getString("make");
                            code = arr.getJSONObject(i).getString("code");
                            description = arr.getJSONObject(i).getString("description");
                            causes = arr.getJSONObject(i).getString("causes");
                            icon = getIconByMake(make);

                            ObdCode currentObdCode = new ObdCode();
                            currentObdCode.setMake(make);
                            currentObdCode.setCode(code);
                            currentObdCode.setDescription(description);
                            currentObdCode.setCauses(causes);

                            obdCodeList.add(currentObdCode);
                            iconList.add(icon);
                        }
                    }

                } catch (Exception ex) {
                    // Any failure gives a toast and the not-found layout, but the adapter below is
                    // still created from the current lists.
                    ex.printStackTrace();

                    Toast.makeText(getContext(), getString(R.string.error),
                            Toast.LENGTH_LONG).show();

                    searchCodesBeforeLayout.setVisibility(View.GONE);
                    obdCodeslistView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }

                SearchCodeAdapter adapter = new SearchCodeAdapter(getActivity(), obdCodeList, iconList);

                obdCodeslistView.setAdapter(adapter);
                // The click handler reads the obdCodeList field when tapped, so it always uses the
                // lists from the latest submit.
                obdCodeslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Retrieve the current obdcode from the list
                        ObdCode currentObdCode = obdCodeList.get(position);
                        String code = null;
                        String make = null;
                        String description = null;
                        String causes = null;
                        String[] causesArray = null;
                        StringBuilder stringBuilder = new StringBuilder();

                        // Entries with a null or empty code open no dialog.
                        if (currentObdCode.getCode() != null && !currentObdCode.getCode().equals("")) {
                            code = currentObdCode.getCode().toUpperCase();
                            // The first letter is capitalised, so toyota becomes Toyota; a null
                            // make, or one containing all, shows the localised other string.
                            make = currentObdCode.getMake() != null && !currentObdCode.getMake().contains("all") ? currentObdCode.getMake().substring(0, 1).toUpperCase()
                                    + currentObdCode.getMake().substring(1) : getContext().getString(R.string.other);
                            description = currentObdCode.getDescription();
                            causes = currentObdCode.getCauses();

                            AlertDialog.Builder infObdCodeBuilder = new AlertDialog.Builder(getContext(), R.style.mDialogTheme);

                            // write into stringBuilder
                            stringBuilder.append("<b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcode) + "</font></b><br/><br/>");
                            stringBuilder.append(code);
                            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obdmake) + "</font></b><br/><br/>");
                            stringBuilder.append(make);
                            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obddescription) + "</font></b><br/><br/>");
                            stringBuilder.append(description);
                            stringBuilder.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcauses) + "</font></b><br/><br/>");

                            // A double comma is the preferred separator: Bad sensor,,Wiring gives
                            // two causes. Otherwise only commas before a capital letter split, so
                            // Bad sensor,Wiring fault,low voltage gives Bad sensor and Wiring
                            // fault,low voltage.
                            if (causes.contains(",,")) {
                                causesArray = currentObdCode.getCauses().split(",,");
                            } else {
                                // causes separated by single commas: split before each capitalized cause
                                causesArray = causes.replaceAll(",([A-Z])", ",,$1").split(",,");

                            }

                            if (causesArray != null && causesArray.length > 0) {
                                for (int i = 0; i < causesArray.length; i++) {

                                    // Each cause becomes its own dash-prefixed line in the dialog.
                                    stringBuilder.append(" - " + causesArray[i] + "<br/>");
                                }
                            }

                            //interpreting as HTML
                            infObdCodeBuilder.setMessage(Html.fromHtml(stringBuilder.toString()));
                            // Lets the dialog close with Back or a tap outside, as well as with
                            // OK.
                            infObdCodeBuilder.setCancelable(true);

                            infObdCodeBuilder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog obdInfAlert = infObdCodeBuilder.create();
                            obdInfAlert.show();
                        }
                    }
                });
                // Returning false leaves the SearchView free to run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items already in the menu, so only the items from R.menu.obd
        // remain.
        menu.clear();
        menuInflater.inflate(R.menu.obd, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the donation item is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.donation:
                openFragment(new PremiumFragment(), getResources().getString(R.string.nav_premium),
                        R.id.nav_premium);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Two passes over the parallel arrays Constant.MAKE and Constant.MAKEICON: first a
     * case-insensitive exact match, then a substring match. If MAKE held ford, Ford matches in the
     * first pass and ford trucks only in the second. Returns 0 when nothing matches, and a null
     * make throws on the first equals call.
     */
    public int getIconByMake(String make) {

        int icon = 0;

        // The make value all is mapped straight to the generic other drawable.
        if (make.equals("all")) {
            return R.drawable.other;
        }

        for (int i = 0; i < Constant.MAKE.length; i++) {

            if (make.toLowerCase().equalsIgnoreCase(Constant.MAKE[i].toLowerCase())) {
                icon = Constant.MAKEICON[i];
                break;
            }
        }

        // The fallback runs only when no exact match was found, and it returns the first array
        // entry contained in make, so array order decides when several entries would match.
        if (icon == 0) {

            for (int i = 0; i < Constant.MAKE.length; i++) {

                if (make.toLowerCase().contains(Constant.MAKE[i].toLowerCase())) {
                    icon = Constant.MAKEICON[i];
                    return icon;
                }
            }
        }

        return icon;
    }

    public void hideKeyboard(Activity activity) {
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token; nothing happens when no
        // view has focus.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // just a call for the replacing fragment
    private void openFragment(Fragment fragment, String title, int menuPosition) {
        // Adding the transaction to the back stack lets Back return to this search screen.
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        try {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
            // A null activity or action bar raises NullPointerException, which the catch turns
            // into an error toast.
            appCompatActivity.getSupportActionBar().setTitle(title);

            // A menuPosition of 0 means there is no navigation item to mark as checked.
            if (menuPosition != 0) {
                MainActivity mainActivity = ((MainActivity) getActivity());
                mainActivity.checkMenu(menuPosition);
            }
        } catch (NullPointerException e) {
            Toast.makeText(getContext(), getString(R.string.bad_error),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads rows from ALL and icons from iconList by the same position. The superclass receives
     * the same list, so the row count follows its size.
     */
    public class SearchCodeAdapter extends ArrayAdapter<String> {

        List<Integer> iconList;
        List<ObdCode> ALL;
        LayoutInflater mInflater;
        ImageView arrow;


        public SearchCodeAdapter(Context context, List all, List iconList) {

            // Passing the list to super makes getCount report its size; without it the list would
            // show no rows.
            super(context, R.layout.list_search_code, all);

            this.ALL = all;
            this.iconList = iconList;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder = null;

            // A new row is inflated only when there is no view to recycle; recycled rows reuse
            // their cached ViewHolder instead of calling findViewById again.
            if (view == null) {
                view = mInflater.inflate(R.layout.list_search_code, parent, false);

                holder = new ViewHolder();

                holder.iconView = view.findViewById(R.id.scIcon);
                holder.codeMakeView = view.findViewById(R.id.scCodeMake);
                arrow = view.findViewById(R.id.arrowImage);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Guards against a position beyond the list, in which case the row is returned
            // unchanged.
            if (ALL != null && ALL.size() > position) {
                // Retrieve the current obd code from the list
                ObdCode currentObdCode = ALL.get(position);

                String make = currentObdCode.getMake();
                String code = currentObdCode.getCode();
                // A failed icon lookup is only logged, and a recycled row keeps the image it
                // already had.
                try {
                    holder.iconView.setImageResource(iconList.get(position));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A row without a code shows only the make, with the arrow hidden.
                if (code == null || "".equals(code)) {
                    // manufacturer or other
                    arrow.setVisibility(View.GONE);

                    if (make.contains("all")) {
                        holder.codeMakeView.setText(getContext().getString(R.string.other));
                    } else {
                        make = make.substring(0, 1).toUpperCase() + make.substring(1);
                        holder.codeMakeView.setText(make);
                    }
                } else {
                    // A row with a code shows, for example, P1206 (Toyota) for make toyota, or
                    // just the code when the make contains all.
                    if (make.contains("all")) {
                        holder.codeMakeView.setText(code.toUpperCase());
                    } else {
                        make = make.substring(0, 1).toUpperCase() + make.substring(1);
                        holder.codeMakeView.setText(code.toUpperCase() + " (" + make + ")");
                    }
                }
            }

            return view;
        }

        /**
         * Caches a row's icon and text views in its tag, so recycled rows skip the lookups.
         */
        class ViewHolder {

            ImageView iconView;
            TextView codeMakeView;

        }

    }
}
