/*
 * Lists the repair categories under their resolved names and, on a tap, starts RepairListActivity
 * for that category. CATEGORY_NAMES and CATEGORY_IDS are parallel arrays that the tapped list
 * position indexes together.
 */
package com.veltafen.cardiag.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.RepairListActivity;

/**
 * The repair categories; a tap lists the repairs of that category.
 */
public class RepairCategoriesFragment extends Fragment {

    /**
     * Category names and their cat_id in the repairs file, in the same order.
     */
    private static final int[] CATEGORY_NAMES = {R.string.repair_cat_engine, R.string.repair_cat_brakes,
            R.string.repair_cat_electrical, R.string.repair_cat_suspension, R.string.repair_cat_cooling,
            R.string.repair_cat_exhaust};
    /**
     * Must match CATEGORY_NAMES in length and order: a shorter array throws on a tap of the last
     * rows, and a reorder sends the wrong id.
     */
    private static final int[] CATEGORY_IDS = {1, 2, 3, 4, 5, 6};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_categories, container, false);
        // Names are resolved here rather than in a static field because getString needs the
        // fragment's context.
        String[] names = new String[CATEGORY_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(CATEGORY_NAMES[i]);
        }
        ListView listView = view.findViewById(R.id.repairCategoriesList);
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.spinner_item, names));
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Intent intent = new Intent(getContext(), RepairListActivity.class);
            // This extra carries the string resource id as an int, not the text shown in the row.
            intent.putExtra("category_name", CATEGORY_NAMES[position]);
            // For example, the third row (position 2) sends category_id 3.
            intent.putExtra("category_id", CATEGORY_IDS[position]);
            startActivity(intent);
        });
        return view;
    }
}
