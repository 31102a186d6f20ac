/*
 * Shows, as a searchable list, the repairs of the category named in the launching intent, taken
 * from a bundled repair list. onCreate loads every repair and keeps those whose category id
 * matches. When a saved car is available, it moves repairs whose make contains the car's make to
 * the front. RepairListAdapter draws each row with a name and a make icon, and opens
 * RepairDescriptionActivity on tap. Each change in the toolbar search text filters
 * categoryMakeRepairs and binds a new adapter holding the matches.
 */
package com.veltafen.cardiag.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.Repair;
import com.veltafen.cardiag.tools.Constant;
import com.veltafen.cardiag.tools.UtilsJson;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class RepairListActivity extends AppCompatActivity {

	private static final String TAG = "RepairListActivity";
	private int category_id;
    private List<Repair> allRepairs;
    /**
     * categoryMakeRepairs is the list first shown and the source every search filters; it is the
     * category list reordered by the car's make, or the plain category list.
     */
    private List<Repair>  categoryRepairs, categoryMakeRepairs;
    /**
     * Written by the filter on each query; an empty query makes it the same list object as
     * categoryMakeRepairs.
     */
    private List<Repair> repairListFiltered;
    private RepairListAdapter mAdapter;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Read as an int and passed to setTitle, so it resolves to the setTitle(int) overload and
        // is used as a string resource id.
        Integer category_name = i.getIntExtra("category_name", 0);
        category_id = i.getIntExtra("category_id", 0);

        // The repair list is loaded before super.onCreate; this step touches no views, so the
        // order does not matter here.
        allRepairs = new UtilsJson(this).csvToRepairList(getResources().getString(R.string.repairs_file));
        repairListFiltered = new ArrayList<>();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_car);

        Toolbar bar = findViewById(R.id.toolbar);
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(category_name);

        listView = findViewById(R.id.repairList);

        // The banner is only requested while the shared non-premium flag is set.
        if (MainActivity.IS_NOT_PREMIUM ) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        categoryRepairs = getRepairsByCategory(category_id);

        // categoryMakeRepairs stays null when there is no database or no saved car, and the check
        // below covers that case.
        if ( MainActivity.db != null) {
            Car car = MainActivity.db.getCar();

            if ( car != null) {
                categoryMakeRepairs = getRepairsByMake(categoryRepairs, car.getMake());
            }
        }

        // Reordering never drops items, so an empty result only happens when the category itself
        // is empty; in both cases the unordered category list is used.
        if ( categoryMakeRepairs == null || categoryMakeRepairs.size() == 0) {
            categoryMakeRepairs = categoryRepairs;
        }
        mAdapter = new RepairListAdapter (this, categoryMakeRepairs);
        listView.setAdapter(mAdapter);
    }


    private List<Repair> getRepairsByCategory(int category_id) {
        List<Repair> returnedRepairs = new ArrayList<Repair>();

        for ( int i=0; i< allRepairs.size(); i++) {
            Repair mRepair = allRepairs.get(i);

            // cat_id is a string, and Integer.parseInt throws NumberFormatException if it is not a
            // plain integer.
            if ( category_id == Integer.parseInt(mRepair.getCat_id())) {
               returnedRepairs.add(mRepair);
            }
        }
        return returnedRepairs;
    }


    /**
     * Stable partition with nothing removed: with brand "bmw" and makes ["Audi", "BMW X5", "all"],
     * it returns ["BMW X5", "Audi", "all"], and each group keeps its input order.
     */
    private List<Repair> getRepairsByMake(List<Repair> repairs, String brand) {
        List<Repair> brandRepairs = new ArrayList<Repair>();
        List<Repair> allMakes = new ArrayList<Repair>();
        List<Repair> result = new ArrayList<Repair>();
        String repairMake;

        for (int j = 0; j < repairs.size(); j++) {
            Repair repair2 = repairs.get(j);
            repairMake =  repair2.getMake();

            // Case-insensitive substring test; an empty brand is contained in every make, so every
            // repair lands in the first group.
            if (repairMake.toLowerCase().contains(brand.toLowerCase())) {
                brandRepairs.add(repair2);
            } else {
                allMakes.add(repair2);
            }
        }
        result.addAll(brandRepairs);
        result.addAll(allMakes);
        return result;
    }


    /**
     * Returns the drawable for a make. The literal "all" maps to R.drawable.other. Otherwise, a
     * case-insensitive exact match against Constant.MAKE is tried first, then the first entry
     * contained in the name. For example, if MAKE held "BMW", the name "bmw series" fails the
     * first pass and matches in the second. The result is 0 when nothing matches.
     */
    public int getIconByMake(String name) {
        int value = 0;
        if (name.equals("all")) {
            return R.drawable.other;
        } else {
            for (int i = 0; i < Constant.MAKE.length; i++) {
                if (name.toLowerCase().equalsIgnoreCase(Constant.MAKE[i].toLowerCase())) {
                    value = Constant.MAKEICON[i];
                    break;
                }
            }

            if (value == 0) {
                for (int i = 0; i < Constant.MAKE.length; i++) {
                    if (name.toLowerCase().contains(Constant.MAKE[i].toLowerCase())) {
                        value = Constant.MAKEICON[i];
                        break;
                    }
                }
            }
        }
        return value;
    }


    /**
     * Rows are drawn from the held list, which is the same list object passed to ArrayAdapter for
     * counting, so both stay in step.
     */
    public class RepairListAdapter extends ArrayAdapter<String> implements Filterable {
        LayoutInflater mInflater;
        List<Repair> list;

        public RepairListAdapter(Context context, List list) {
            super(context, R.layout.list_repair_item, list);
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }


        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_repair_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind sets both the text and the icon, so a recycled row never shows the
            // previous row's values.
            holder.repairName.setText(list.get(position).getName());
            holder.imageView.setImageResource(getIconByMake(list.get(position).getMake()));

            // The listener is replaced on every bind and captures this call's position, so a tap
            // reads the repair currently shown in that row.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), RepairDescriptionActivity.class);
                    intent.putExtra("repair_description", list.get(position).getDescription());
                    intent.putExtra("repair_name", list.get(position).getName());

                    getContext().startActivity(intent);
                }
            });

            return convertView;
        }


        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();

                    // An empty query restores the full category list rather than a copy.
                    if (charString.isEmpty()) {
                        repairListFiltered = categoryMakeRepairs;
                    } else {
                        List<Repair> filteredList = new ArrayList<>();

                        // The search always starts from categoryMakeRepairs, so narrowing a query
                        // never rescans only the previous matches.
                        for (Repair row : categoryMakeRepairs) {

                            // Both the name and the query are lowercased and stripped of accents.
                            // For example, "Frein" becomes "frein", and "é" becomes "e".
                            if (removeDiacriticalMarks(row.getName().toLowerCase()).contains(removeDiacriticalMarks(charString.toLowerCase()))) {
                                filteredList.add(row);
                            }
                        }
                        repairListFiltered = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = repairListFiltered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because both sources are ArrayLists built in this class or by
                    // the filter.
                    repairListFiltered = (ArrayList<Repair>) filterResults.values;

                    // A fresh adapter is bound to the list view, but mAdapter stays bound to the
                    // search listener, so the next query again filters the full category list.
                    RepairListAdapter adapter = new RepairListAdapter(getContext(), repairListFiltered);
                    listView.setAdapter(adapter);
                    notifyDataSetChanged();
                }
            };
        }

        // ViewHolder pattern
        public class ViewHolder {
            private TextView repairName;
            private ImageView imageView;

            public ViewHolder(View view) {
                imageView = view.findViewById(R.id.repImg);
                repairName = view.findViewById(R.id.repName);

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Show search bar
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        menu.clear();
        // Clearing first keeps repeated menu creation from adding the search item twice.
        getMenuInflater().inflate(R.menu.repair, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.rep_action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke. Returning false leaves the SearchView's
                // default handling in place.
                mAdapter.getFilter().filter(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    public static String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then deletes every run of characters from the combining diacritical marks block.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

}
