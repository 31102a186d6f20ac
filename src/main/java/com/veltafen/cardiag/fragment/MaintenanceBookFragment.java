/*
 * Shows the user's stored maintenance records as a list with edit and remove buttons, and opens
 * StoreMaintenanceActivity to add or edit one. fillLists is the single refresh path: it reads
 * every record from DatabaseHandler, shows or hides the empty-state layout, copies names, dates
 * and prices into parallel arrays and installs a new adapter. It runs when the view is built, on
 * every resume (so changes made in the store activity show on return) and after each delete. The
 * adapter's click handlers index the fragment's `maintenances` field, so list rows and that field
 * must stay in the same order.
 */
package com.veltafen.cardiag.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.StoreMaintenanceActivity;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Maintenance;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.List;

public class MaintenanceBookFragment extends Fragment {

    /**
     * Three parallel arrays rebuilt by fillLists, all with length equal to maintenances.size(), so
     * index i in each describes the same record.
     */
    private String[] nameList, dateList, priceList;

    /**
     * Latest database snapshot; row buttons read it at click time to find the record for their
     * position.
     */
    List<Maintenance> maintenances;

    /**
     * Set in onCreateView and used to start StoreMaintenanceActivity from both the add button and
     * each row's edit button.
     */
    private Context context;

    private ListView listView;

    private LinearLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets this fragment take part in options-menu creation, where onCreateOptionsMenu empties
        // the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_maintenance_book, container, false);

        setHasOptionsMenu(true);

        context = getContext();

        JustifiedTextView textView = myView.findViewById(R.id.maintenanceBookTitle);
        // The title string resource is parsed as HTML so its markup is rendered rather than shown
        // as text.
        textView.setText(Html.fromHtml(this.getResources().getString(R.string.mb_title)));

        listView = myView.findViewById(R.id.maintenanceBookList);
        emptyLayout = myView.findViewById(R.id.maintenance_book_empty);

        // Requires listView and emptyLayout to be bound above, because fillLists sets visibility
        // and the adapter on them.
        fillLists();

        TextView addButton = myView.findViewById(R.id.addMaintenance);
        addButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // No extra is attached here, unlike the row edit button, which adds
                // "maintenanceId".
                Intent intent = new Intent(context, StoreMaintenanceActivity.class);
                context.startActivity(intent);

            }
        });

        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();

        fillLists();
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

        // Removes every item already in the menu, so no menu entries are shown while this fragment
        // builds the options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves menu selections for other handlers to process.
        return false;
    }

    public void fillLists(){

        DatabaseHandler db = new DatabaseHandler (getContext());
        maintenances = db.getAllMaintenances();

        int len = maintenances.size();

        // With zero records the empty-state layout is shown; the list still gets an adapter, which
        // has no rows.
        if(len == 0){

            emptyLayout.setVisibility(View.VISIBLE);

        }else {

            emptyLayout.setVisibility(View.GONE);

        }

        nameList = new String[len];
        dateList = new String[len];
        priceList = new String[len];

        for(int i=0; i<len; i++){

            nameList[i] = maintenances.get(i).getName();
            dateList[i] = maintenances.get(i).getDate();
            priceList[i] = maintenances.get(i).getPrice();

        }

        // Row count comes from nameList, the array passed to ArrayAdapter as its items.
        MaintenanceBookAdapter mAdapter = new MaintenanceBookAdapter(getActivity(), nameList, dateList, priceList);
        listView.setAdapter(mAdapter);

    }

    public class MaintenanceBookAdapter extends ArrayAdapter<String> {

        LayoutInflater mInflater;
        String[] names, dates, prices;

        public MaintenanceBookAdapter(Context c, String[] names, String[] dates, String[] prices) {

            super(c, R.layout.list_maintenancebook, names);

            this.names = names;
            this.dates = dates;
            this.prices = prices;

            mInflater  =  LayoutInflater.from(c);

        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            final ViewHolder holder;

            if (row  ==  null) {

                row  =  mInflater.inflate(R.layout.list_maintenancebook, parent, false);

                holder  =  new ViewHolder();

                holder.name  =  row.findViewById(R.id.mbName);
                holder.date  =  row.findViewById(R.id.mbDate);
                holder.price  =  row.findViewById(R.id.mbPrice);
                holder.editBtn = row.findViewById(R.id.edit_btn);
                holder.removeBtn = row.findViewById(R.id.remove_btn);

                row.setTag(holder);

            } else {

                holder  =  (ViewHolder)  row.getTag();

            }

            // dates and prices are indexed under the names check because fillLists builds all
            // three arrays with the same length.
            if(names != null && names.length > position) {

                holder.name.setText(names[position]);
                // Produces "<date label>: <date>", for example "Date: 2021-03-04" if the label
                // resource is "Date".
                holder.date.setText(getString(R.string.maintenanceDate) + ": " + dates[position]);
                holder.price.setText(getString(R.string.maintenancePrice) + ": " + prices[position]);

            }else {

                holder.name.setText(getContext().getResources().getString(R.string.notavailable));

            }

            holder.editBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // position is the adapter position, matching the index in maintenances because
                    // fillLists copies records in list order.
                    int id = maintenances.get(position).getId();

                    Intent intent = new Intent(context, StoreMaintenanceActivity.class);

                    intent.putExtra("maintenanceId", id);

                    context.startActivity(intent);

                }
            });

            holder.removeBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    DatabaseHandler db = new DatabaseHandler(getContext());
                    db.deleteMaintenance(maintenances.get(position));

                    // Reloads from the database and replaces the adapter, so the deleted row
                    // disappears and later positions shift down by one.
                    fillLists();

                }
            });

            return row;
        }

        class ViewHolder {

            TextView name;
            TextView date;
            TextView price;
            LinearLayout editBtn, removeBtn;

        }
    }

}
