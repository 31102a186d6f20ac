/*
 * Shows one level of a diagnostic decision tree. The node to show arrives as the "id" intent
 * extra. Its question becomes the heading, and its children, found through the id hierarchy in
 * ids.txt and looked up in the diagnostic CSV, become the list rows. Tapping a child that has a
 * question starts another TreeActivity for it, so each level sits on the back stack. Tapping a
 * child with an empty question joins its "||"-separated descriptions, causes and solutions into an
 * HTML dialog. A banner ad is loaded only when MainActivity.IS_NOT_PREMIUM is set.
 */
package com.veltafen.cardiag.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.domain.ManualDiag;
import com.veltafen.cardiag.tools.UtilsJson;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.List;

public class TreeActivity extends AppCompatActivity {

    private ListView treelistView;
    /**
     * Children of the current node, in list-row order.
     */
    private List<ManualDiag> manualDiagList;
    /**
     * Every node parsed from the diagnostic CSV.
     */
    List<ManualDiag> manualDiags;
    /**
     * Id hierarchy parsed from ids.txt, which getChildrenIdsByParentId searches.
     */
    List<List<String>> ids;
    UtilsJson utilsJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_diag_manual));

        JustifiedTextView treeTitle = findViewById(R.id.treeTitle);
        treelistView = findViewById(R.id.treeList);

        if(MainActivity.IS_NOT_PREMIUM) {
            //Bannière
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        String parentId = getIntent().getStringExtra("id");

        utilsJson = new UtilsJson(this);
        // Both files are parsed again in the onCreate of every level.
        ids = utilsJson.csvToIdsList("ids.txt");  //To give correct id hierarchy
        manualDiags = utilsJson.csvToManualDiagList(getResources().getString(R.string.manual_diag_file));

        ManualDiag firstInfo = utilsJson.getInfoById(manualDiags, parentId);
        treeTitle.setText(Html.fromHtml(firstInfo.getTitleQuestion()));

        manualDiagList = new ArrayList<ManualDiag>();
        List<String> childIds = utilsJson.getChildrenIdsByParentId(ids, parentId);
        // List positions follow the order of childIds; the click handler relies on this when it
        // indexes manualDiagList.
        for(String childId:childIds) {
            ManualDiag info = utilsJson.getInfoById(manualDiags, childId);
            manualDiagList.add(info);
        }
        TreeAdapter treeAdapter = new TreeAdapter(this, manualDiagList);
        treelistView.setAdapter(treeAdapter );

        treelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ManualDiag selectedItem = manualDiagList.get(position);
                String cause = getResources().getString(R.string.cause);
                String solution = getResources().getString(R.string.solution);

                if(selectedItem != null) {
                    // A non-empty question marks an inner node, whose children open on a new
                    // screen; an empty question marks a leaf, whose diagnosis is shown in a
                    // dialog.
                    if(!"".equals(selectedItem.getTitleQuestion())) {

                        Intent intent = new Intent(getApplicationContext(), TreeActivity.class);
                        intent.putExtra("id", selectedItem.getId());
                        startActivity(intent);
                    }else{
                        // The -1 limit keeps trailing empty parts, so "a||" splits into two
                        // entries rather than one and the arrays stay aligned by index.
                        String[] causes = selectedItem.getDiagnostic_titles().split("\\|\\|", -1);
                        String[] descri = selectedItem.getDiagnostic_descriptions().split("\\|\\|", -1);
                        String[] reme = selectedItem.getDiagnostic_remedes().split("\\|\\|", -1);
                        StringBuilder alertString = new StringBuilder();
                        alertString.append("<b><font color=\"#1a6593\">" + getResources().getString(R.string.pistes_reparation) + "</font></b><br/><br/>");

                        for (int i = 0; i < causes.length; i++) {

                            // When the arrays differ in length, text is added only at the index
                            // exactly one past the end of the shorter one, if the other still has
                            // an entry there. That entry leaves out the missing part, and later
                            // causes get only the separator.
                            if(i >= reme.length || i >= descri.length) {
                                // With causes "A||B||C", descriptions "d1||d2||d3" and solutions
                                // "r1", index 0 gets a full entry, index 1 gets description and
                                // cause only, and index 2 gets only the separator.
                                if (i == reme.length && i < descri.length) {
                                    alertString.append("<b>Description : </b>" + descri[i] + "<br/><b>" + cause + " : </b>" + causes[i]);
                                }

                                if (i == descri.length && i < reme.length) {
                                    alertString.append("<b>" + cause + " : </b>" + causes[i] + "<br/><b>" + solution + " : </b>" + reme[i]);
                                }
                            }else{
                                alertString.append("<b>Description : </b>" + descri[i] + "<br/><b>" + cause + " : </b>" + causes[i] + "<br/><b>" + solution + " : </b>" + reme[i]);
                            }

                            // Added once per cause, even when the lines above add no text for it.
                            alertString.append("<br/><center>____________</center><br/><br/>");

                        }
                        showAlertDialog(alertString.toString());
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The message is HTML; OK closes the dialog, and back or a tap outside it also dismisses it.
     */
    public void showAlertDialog(String message){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.mDialogTheme);
        alertDialogBuilder.setMessage(Html.fromHtml(message));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Although typed for String, it is given the ManualDiag list, and getView reads rows from ALL.
     */
    public class TreeAdapter extends ArrayAdapter<String> {
        LayoutInflater mInflater;
        List<ManualDiag> ALL;
        /**
         * Set only when a row is inflated, so it holds the arrow of the most recently inflated
         * row.
         */
        ImageView arrow;

        public TreeAdapter(Context context, List objects) {

            super(context, R.layout.list_tree, objects);

            ALL = objects;
            mInflater = LayoutInflater.from(context);

        }

        class ViewHolder {
            TextView tv1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their holder is stored in the tag; recycled rows reuse
            // that holder, which skips findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_tree, parent, false);
                holder = new ViewHolder();
                holder.tv1 = convertView.findViewById(R.id.treeResponse);

                arrow = convertView.findViewById(R.id.arrowImage);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The size check skips positions beyond the list, and the recycled view is returned
            // unchanged.
            if (ALL != null && ALL.size() > position) {
                ManualDiag info = ALL.get(position);


                String question = info.getTitleQuestion();
                String text = info.getChoiceText();

                // Both branches show the choice text, so inner and leaf nodes look the same in the
                // list.
                if (info != null && !"".equals(question)) {
                    holder.tv1.setText(text);
                } else {
                    holder.tv1.setText(text);
                }
            }
            return convertView;
        }

    }
}
