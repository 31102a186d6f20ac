/*
 * Supplies ViewPager pages the same way SliderAdapter does, but each page is inflated from the
 * slide2 layout. Each page takes its image, title and HTML-rendered description from the three
 * lists at the same index. The pager builds pages with instantiateItem, matches them with
 * isViewFromObject and removes them with destroyItem. The count is the size of the image list.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.veltafen.cardiag.R;

import java.util.ArrayList;

public class SliderAdapter2 extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    // liste des images
    private ArrayList<Integer> images;

    // liste des titres
    private ArrayList<String> titles;

    // liste des descriptions
    private ArrayList<String> descriptions;

    /**
     * The lists are kept by reference; titles and descriptions must be at least as long as images,
     * since that list alone sets the count.
     */
    public SliderAdapter2(Context context, ArrayList<Integer> images, ArrayList<String> titles, ArrayList<String> descriptions) {
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.descriptions = descriptions;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned for each page is its view, so equality identifies the page.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // inflating the slide2.xml
        View view = inflater.inflate(R.layout.slide2, container, false);

        ImageView stepImage = view.findViewById(R.id.stepImage);
        TextView stepTitle = view.findViewById(R.id.stepTitle);
        TextView stepDescription = view.findViewById(R.id.stepDescription);

        // arrangement
        stepImage.setImageResource(images.get(position));

        stepTitle.setText(titles.get(position));

        // Replacing "\n" with <br> keeps line breaks that HTML parsing would otherwise fold into
        // spaces; "A\nB" renders as two lines.
        stepDescription.setText(Html.fromHtml(descriptions.get(position).replace("\n", "<br>")));

        // Adding the view here is required by PagerAdapter's contract; without it the page would
        // never appear.
        container.addView(view, 0);

        return view;
    }

    @Override
    public int getCount() {
        // Count follows the images list; a position beyond the titles or descriptions list throws
        // in instantiateItem.
        return this.images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem attached and returned as this page's key.
        container.removeView((View) object);
    }

}
