/*
 * Fills a list with one row per fault from parallel arrays indexed by position: names,
 * descriptions and types, plus an icon array of which only the first entry is shown. getView
 * inflates list_fault, or reuses a recycled row through its ViewHolder tag, and then sets the
 * icon, a title built from name and type, and a description rendered from HTML. Before each text
 * is set, getNumberOfLines fixes the TextView's line count by estimating wrapping from measured
 * width. Arrays too short for a position fall back to the not_ref string on one line.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltafen.cardiag.R;

public class FaultAdapter extends ArrayAdapter<String> {

    LayoutInflater mInflater;
    String[] names;
    String[] descriptions;
    String[] types;
    int[] icons;
    String[] extras;

    public FaultAdapter(Context context, int[] icons, String[] names, String[] descriptions, String[] types, String[] extras) {
        // The names array backs the ArrayAdapter, so its length sets the row count.
        super(context, R.layout.list_fault, names);
        this.icons = icons;
        this.names = names;
        this.descriptions = descriptions;
        this.types = types;
        this.extras = extras;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stored as the row's tag so a recycled row reuses its child views without new lookups.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
    }

    /**
     * Estimates lines as the text's pixel width, measured with the view's own paint, divided by
     * 70% of the display width, plus one. With a 1080 px display the width is 756, so a 1600 px
     * text gives 1600 / 756 = 2, then 3 lines. Null text gives 1.
     */
    public int getNumberOfLines(TextView view, String text) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = (display.getWidth() * 70) / 100;
        Paint paint = view.getPaint();
        int nLines = 1;
        if (text != null) {
            float textWidth = paint.measureText(text);
            // The cast applies to textWidth before dividing, so this is integer division that
            // rounds down before the extra line is added.
            nLines = (int) textWidth / width + 1;
        }
        return nLines;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_fault, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.errorIcon);
            holder.name = convertView.findViewById(R.id.errorName);
            holder.description = convertView.findViewById(R.id.errorDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set Fault icon
        if (icons != null && icons.length > 0)
            holder.icon.setImageResource(icons[0]);

        // Set Fault name, with its capitalized type appended when the type is longer than one character
        if (names != null && names.length > position) {
            // A type longer than one character is capitalized and appended, so name misfire with
            // type engine becomes MISFIRE (Engine).
            if (types != null && types.length > position && types[position] != null) {
                if (types[position].length() > 1) {
                    String title = names[position].toUpperCase() + " (" + types[position].substring(0, 1).toUpperCase() + types[position].substring(1) + ")";
                    int nL = getNumberOfLines(holder.name, title);
                    holder.name.setLines(nL);
                    holder.name.setText(title);
                } else {
                    // With a one-character or empty type, the line count is measured on the
                    // uppercase name while the name is shown as stored.
                    int nL = getNumberOfLines(holder.name, names[position].toUpperCase());
                    holder.name.setLines(nL);
                    holder.name.setText(names[position]);
                }
            } else {
                // With no usable type, the uppercase name is both measured and shown.
                int nL = getNumberOfLines(holder.name, names[position].toUpperCase());
                holder.name.setLines(nL);
                holder.name.setText(names[position].toUpperCase());
            }
        } else {
            // Reached when names is null or shorter than the position.
            holder.name.setLines(1);
            holder.name.setText(getContext().getResources().getString(R.string.not_ref));
        }

        // Set Fault description
        if (descriptions == null || descriptions.length <= position) {
            holder.description.setLines(1);
            holder.description.setText(getContext().getResources().getString(R.string.not_ref));
        } else {
            // Lines are measured on the text as Html.fromHtml renders it, without the tags.
            int nL = getNumberOfLines(holder.description, Html.fromHtml(descriptions[position]).toString());
            holder.description.setLines(nL);
            holder.description.setText(Html.fromHtml(descriptions[position]));
        }

        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return (convertView);
    }
}
