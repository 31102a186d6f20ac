/*
 * Lists the saved History records from DatabaseHandler, each row with a checkbox, and lets the
 * user select all, clear all, or delete the checked records. The fragment and its HistoryAdapter
 * share the same histories list and checks array. Every write to either becomes visible once
 * notifyDataSetChanged runs. After loading and after each delete, either the list or the empty
 * layout is shown, never both. Tapping a row opens OneHistoryActivity with that record's id.
 */
package com.veltafen.cardiag.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.OneHistoryActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.History;

import java.util.List;

public class HistoryFragment extends Fragment {

    DatabaseHandler db;
    List<History> histories;
    HistoryAdapter historyAdapter;
    private ListView listView;
    LinearLayout emptyLayout;

    /**
     * Holds the checked state by list index. It is the same array instance as
     * HistoryAdapter.checks and is sized once, when the view is created.
     */
    boolean[] checks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_history, container, false);

        listView = view.findViewById(R.id.historyList);
        emptyLayout = view.findViewById(R.id.history_empty);

        setHasOptionsMenu(true);

        db = new DatabaseHandler(getActivity());
        // This list becomes the adapter's backing list, so removing from it removes rows from the
        // screen.
        histories = db.getAllHistories();

        if (histories.size()>0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // One flag per loaded record, all false at start.
        checks = new boolean[histories.size()];
        // The adapter only checks that this array is non-empty; it then always shows diag_valid,
        // whatever ids are passed.
        int[] iconIds = {R.drawable.ic_history_black_24dp};
        historyAdapter = new HistoryAdapter(getActivity(), iconIds, histories, checks);
        listView.setAdapter(historyAdapter);

        final Button selectAll = view.findViewById(R.id.select_all);
        final Button unselectAll = view.findViewById(R.id.unselect_all);
        final Button delete = view.findViewById(R.id.delete);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets every flag; the adapter redraws each visible checkbox from checks on the
                // next getView.
                for (int i=0; i < histories.size(); i++){
                    checks[i] = true;
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
        unselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i=0; i < histories.size(); i++){
                    checks[i] = false;
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared by both dialog buttons; only the positive button does anything, and the
                // negative one simply closes the dialog.
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ( which == DialogInterface.BUTTON_POSITIVE) {
                            // Walks from the end, so removing index i-1 never shifts an index not
                            // yet visited. Example: three rows with checks {true,false,true}: i=3
                            // removes index 2, i=2 skips, i=1 removes index 0, and only the middle
                            // record remains.
                            for (int i=histories.size(); i > 0; i--){
                                if (checks[i-1]) {
                                    // Reloads the record by id and deletes that copy, then drops
                                    // the list entry at the same index.
                                    History mHistory = db.getHistory(histories.get(i-1).getId());
                                    db.deleteHistory(mHistory);
                                    histories.remove(i-1);
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }
                            // Clears flags only for the surviving count. For example, after
                            // deleting 2 of 3 rows, n is 1 and only checks[0] is reset; the array
                            // keeps its original length.
                            int n = histories.size();
                            for (int i=0; i < n; i++){
                                checks[i] = false;
                                historyAdapter.notifyDataSetChanged();
                            }

                            if (histories.size()>0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                };

                // With no records, the button does nothing. With records but none checked,
                // confirming deletes nothing.
                if (histories.size()>0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.mDialogTheme);
                    builder.setMessage(getResources().getString(R.string.delete_confirm)).
                            setPositiveButton(getResources().getString(R.string.yes), dialogClickListener).
                            setNegativeButton(getResources().getString(R.string.no), dialogClickListener).
                            show();
                }
            }
        });

        return view;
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
        menu.clear();
        // Clears the host's items and adds none, so this screen shows an empty options menu.
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Expects a CheckBox whose tag's text is an integer; parseInt throws on anything else.
     * getChildAt counts only the rows currently attached to the ListView, not list positions.
     */
    public void MyHandler(View view){
        CheckBox checkBox = (CheckBox)view;
        int currentPosition = Integer.parseInt(checkBox.getTag().toString());
        View vwParentRow = listView.getChildAt(currentPosition);
        vwParentRow.findViewById(R.id.historyCheck);
    }

    /**
     * Declared as ArrayAdapter<String> but built with the raw History list, which sets the row
     * count through super. getView is overridden so ArrayAdapter's own text rendering is never
     * used.
     */
    public class HistoryAdapter extends ArrayAdapter<String> {
        int[] iconIds;
        List<History> list;
        boolean[] checks;
        LayoutInflater mInflater;
        private Context mContext;
        public HistoryAdapter(Context context, int[] iconIds, List list, boolean[] checks) {
            super(context, R.layout.list_history, list);
            this.iconIds = iconIds;
            this.list = list;
            this.checks = checks;
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int historyId;
            View row = convertView;
            ViewHolder holder;

            // View-holder pattern: a new row is inflated and its views looked up once, while a
            // recycled row reuses the holder stored in its tag.
            if (row == null) {
                row = mInflater.inflate(R.layout.list_history, parent, false);
                holder = new ViewHolder();
                holder.icon = row.findViewById(R.id.historyIcon);
                holder.date = row.findViewById(R.id.historyDate);
                holder.hour = row.findViewById(R.id.historyHour);
                holder.check = row.findViewById(R.id.historyCheck);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Guards positions past the end of the list. The id falls back to 0, and the date and
            // hour below fall back to empty text.
            if (list.size() > position) {
                historyId = list.get(position).getId();
            } else {
                historyId = 0;
            }

            if (iconIds!=null && iconIds.length>0) {
                holder.icon.setImageResource(R.drawable.diag_valid);
            }

            if (list.size() > position) {
                holder.date.setText(list.get(position).getDate());
                holder.hour.setText(list.get(position).getHour());
            } else {
                holder.date.setText("");
                holder.hour.setText("");
            }

            // The listener is set again on every bind, so a recycled row writes to its current
            // position and not the one it was first built for.
            CheckBox cb = row.findViewById(R.id.historyCheck);
            cb.setOnClickListener( new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Writes the new state into the shared checks array, which the select, clear
                    // and delete handlers in the fragment read.
                    if(((CheckBox)v).isChecked()){
                        checks[position] = true;
                        cb.setChecked(true);
                    } else {
                        checks[position] = false;
                        cb.setChecked(false);
                    }
                }
            });
            holder.check = cb;
            // Restores the state from checks, because a recycled row may still show the previous
            // row's checkbox state.
            holder.check.setChecked(checks[position]);

            // Captures the id computed for this bind and sends it as the "historyId" int extra,
            // which is 0 for an out-of-range position.
            row.setOnClickListener( new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, OneHistoryActivity.class);
                    intent.putExtra("historyId", historyId);
                    mContext.startActivity(intent);
                }
            });

            return row;
        }

        class ViewHolder {

            ImageView icon;
            TextView date;
            TextView hour;
            CheckBox check;
        }

    }

}
