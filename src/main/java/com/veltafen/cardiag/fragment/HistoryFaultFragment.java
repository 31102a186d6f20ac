/*
 * Shows three lists of trouble codes from the history record in OneHistoryActivity.historyDao: the
 * diagnostic, latest and permanent codes. For each one, a GetRawObdCodeTask hands the
 * comma-separated code string to UtilsOBD, and onCreateView waits for each result before passing
 * it to fillList. fillList binds either the looked-up codes or a single "no error" row, then sizes
 * the list to its rows. Tapping a row that has a non-empty make opens a dialog with the code,
 * make, description and causes. A list whose result or code list is null is hidden.
 */
package com.veltafen.cardiag.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.OneHistoryActivity;
import com.veltafen.cardiag.dao.HistoryDao;
import com.veltafen.cardiag.dao.RawObdCode;
import com.veltafen.cardiag.tools.Constant;
import com.veltafen.cardiag.tools.FaultAdapter;
import com.veltafen.cardiag.tools.UtilsNetwork;
import com.veltafen.cardiag.tools.UtilsOBD;
import com.veltafen.cardiag.tools.UtilsUI;

public class HistoryFaultFragment extends Fragment {

    private ListView ceListView;
    private ListView nceListView;
    private ListView peListView;

    public HistoryFaultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_history_fault,
                container, false);

        setHasOptionsMenu(true);

        String[] emptyString = new String[1];
        emptyString[0] = getResources().getString(R.string.noError);
        emptyString[0] = "";

        ceListView = (ListView) rootView.findViewById(R.id.historycelist);
        nceListView = (ListView) rootView.findViewById(R.id.historyncelist);
        peListView = (ListView) rootView.findViewById(R.id.historypelist);
        ceListView.setFocusable(false);
        nceListView.setFocusable(false);
        peListView.setFocusable(false);
        // The static field must be set before this view is built; if it is null, the calls below
        // throw inside the try and the view is returned with no adapters set.
        final HistoryDao h = OneHistoryActivity.historyDao;
        try {
            UtilsNetwork network = new UtilsNetwork(getContext());

            // Each execute(...).get() blocks until its lookup finishes, so the three lookups run
            // one after another and all results exist before any list is filled.
            final RawObdCode ceRawObdCode = new GetRawObdCodeTask().execute(new MyTaskParams(
                    Constant.ceIcon, network, h.getDiagnosticTroubleCodes(), ","
            )).get();
            final RawObdCode nceRawObdCode = new GetRawObdCodeTask().execute(new MyTaskParams(
                    Constant.nceIcon, network, h.getLatestTroubleCodes(), ","
            )).get();
            final RawObdCode peRawObdCode = new GetRawObdCodeTask().execute(new MyTaskParams(
                    Constant.peIcon, network, h.getPermanentTroubleCodes(), ","
            )).get();

            // Any exception above skips all three calls, so the lists are filled together or not
            // at all.
            fillList(ceRawObdCode, ceListView);
            fillList(nceRawObdCode, nceListView);
            fillList(peRawObdCode, peListView);
        } catch (Exception e) {

        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the list when there is no result or no code list. Otherwise it sets an adapter, a
     * height and a click handler, in that order.
     */
    private void fillList(final RawObdCode rawObdCode, ListView listView) {
        if (rawObdCode != null && rawObdCode.getCodeList() != null) {
            FaultAdapter fa = null;
            // Joining with "," turns the array back into one string to test for emptiness: {} or
            // {""} gives "" and leads to the placeholder row, while {"P0300"} gives "P0300" and
            // leads to the real adapter.
            if (!"".equals(TextUtils.join(",", rawObdCode.getCodeList()))) {
                fa = new FaultAdapter(getActivity(),
                        rawObdCode.getIconList(),
                        rawObdCode.getCodeList(),
                        rawObdCode.getDescriptionList(),
                        rawObdCode.getMakeList(),
                        rawObdCode.getCauseList());
            } else {
                // The placeholder puts the noError text in the code column and empty strings
                // elsewhere, so its empty make makes the click handler ignore it.
                String[] mainString = {""};
                String[] secondString = {getResources().getString(R.string.noError)};
                fa = new FaultAdapter(getActivity(),
                        Constant.noErrorIcon,
                        secondString,
                        mainString,
                        mainString,
                        mainString);
            }
            listView.setAdapter(fa);
            // Runs after setAdapter because it sizes the list from the rows the adapter produces.
            UtilsUI.setListViewHeightBasedOnChildren(listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only rows with a non-empty make open a dialog. Position indexes every
                    // parallel array from rawObdCode, so those arrays must line up with the code
                    // list.
                    if (rawObdCode != null && rawObdCode.getMakeList()[position] != null && (!rawObdCode.getMakeList()[position].equals(""))) {
                        final String code = rawObdCode.getCodeList()[position];
                        final String description = rawObdCode.getDescriptionList()[position];
                        final String make = rawObdCode.getMakeList()[position];
                        // Causes are stored in one string joined by ",,". For example, "Bad
                        // plug,,Leak" splits into two entries, each shown as " - entry" on its own
                        // line.
                        final String[] causes = rawObdCode.getCauseList()[position].split(",,");

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                                R.style.LightDialogTheme);

                        StringBuilder builderString = new StringBuilder();
                        builderString.append("<b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcode) + "</font></b><br/>");
                        builderString.append(code.toUpperCase());
                        builderString.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obdmake) + "</font></b><br/>");
                        // Uppercases only the first letter, so "abc" becomes "Abc". The check
                        // above guarantees at least one character for substring(0, 1).
                        builderString.append(make.substring(0, 1).toUpperCase() + make.substring(1));
                        builderString.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obddescription) + "</font></b><br/>");
                        builderString.append(description);
                        builderString.append("<br/><br/><b><font color=\"#3996d2\">" + getResources().getString(R.string.obdcauses) + "</font></b><br/>");

                        if (causes != null && causes.length > 0) {
                            for (int i = 0; i < causes.length; i++) {
                                builderString.append(" - " + causes[i] + "<br/>");
                            }
                        }
                        // Html.fromHtml renders the bold coloured headings and the <br/> breaks
                        // built above.
                        builder.setMessage(Html.fromHtml(builderString.toString()));

                        // The dialog can be closed with the back key as well as with the OK
                        // button, which cancels it.
                        builder.setCancelable(true);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }
                        );

                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Carries the four lookup arguments as one object, because the task takes a single parameter
     * type.
     */
    private static class MyTaskParams {
        int[]          icons;
        UtilsNetwork   utilsNetwork;
        String         errors;
        String         separator;

        public MyTaskParams(int[] icons, UtilsNetwork utilsNetwork, String errors, String separator) {
            this.icons = icons;
            this.utilsNetwork = utilsNetwork;
            this.errors = errors;
            this.separator = separator;
        }
    }

    /**
     * Performs the UtilsOBD lookup off the main thread and reads only params[0]. Its result
     * reaches onCreateView through get().
     */
    private class GetRawObdCodeTask extends AsyncTask<MyTaskParams, Void, RawObdCode> {
        @Override
        protected RawObdCode doInBackground(MyTaskParams... params) {
            return new UtilsOBD(getActivity()).httpGetRawObdByCodeFromDb(params[0].icons, params[0].utilsNetwork, params[0].errors, params[0].separator);
        }
    }

    /**
     * Returning false leaves the item unhandled here, so other handlers may take it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return false;
    }

}
