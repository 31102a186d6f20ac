/*
 * Feeds a ViewPager2 carousel: each slide inflates slide_item_container and shows the image and
 * title of the CarouselSliderItem at its position. A click on a slide's image picks one of seven
 * fragments by adapter position. openFragment then swaps that fragment into the activity's
 * R.id.frame container, sets the action bar title and passes a menu id to MainActivity.checkMenu.
 * The activity given to the constructor must be both an AppCompatActivity and a MainActivity,
 * since openFragment casts it to each.
 */
package com.veltafen.cardiag.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.fragment.AdvancedCheckFragment;
import com.veltafen.cardiag.fragment.DiagManualFragment;
import com.veltafen.cardiag.fragment.DrivingFragment;
import com.veltafen.cardiag.fragment.MaintenanceBookFragment;
import com.veltafen.cardiag.fragment.MechanicsFragment;
import com.veltafen.cardiag.fragment.RegularCheckFragment;
import com.veltafen.cardiag.fragment.RepairCategoriesFragment;

import java.util.List;

public class CarouselSliderAdapter extends RecyclerView.Adapter<CarouselSliderAdapter.SliderViewHolder> {

    /**
     * Stored as given, without a copy; the item count and every bind read this list directly.
     */
    private List<CarouselSliderItem> sliderItems;
    private ViewPager2 viewPager2;
    /**
     * Serves as the source of strings and of the fragment manager, and, once cast, as the activity
     * whose action bar and menu openFragment updates.
     */
    private FragmentActivity fragmentActivity;

    public CarouselSliderAdapter(FragmentActivity fragmentActivity, List<CarouselSliderItem> sliderItems, ViewPager2 viewPager2) {
        this.fragmentActivity = fragmentActivity;
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so the layout params resolve against it.
        return new SliderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item_container,parent,false));
    }

    @Override
    public void onBindViewHolder(final SliderViewHolder holder, final int position) {
        // Fills image and title, then replaces whatever click listener a recycled holder still
        // carried.
        holder.setImage(sliderItems.get(position));
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position picks the screen: 0 DiagManualFragment, 1
                // MaintenanceBookFragment, 2 MechanicsFragment, 3 RepairCategoriesFragment, 4
                // DrivingFragment, 5 RegularCheckFragment, 6 AdvancedCheckFragment; other
                // positions do nothing. Only position 0 passes a real menu id to checkMenu, the
                // rest pass 0.
                if (position == 0) {
                    DiagManualFragment diagManualFragment = new DiagManualFragment();
                    String Title = fragmentActivity.getApplicationContext().getResources().getString(R.string.nav_diag_manual);
                    openFragment(diagManualFragment, Title, R.id.nav_diag_manual);
                }
                if (position == 1) {
                    MaintenanceBookFragment maintenanceBookFragment = new MaintenanceBookFragment();
                    String Title = fragmentActivity.getString(R.string.nav_maintenance_book);
                    openFragment(maintenanceBookFragment, Title, 0);
                }
                if (position == 2) {
                    MechanicsFragment mechanicsFragment = new MechanicsFragment();
                    String Title = fragmentActivity.getString(R.string.nav_mechanics);
                    openFragment(mechanicsFragment, Title, 0);
                }
                if (position == 3) {
                    RepairCategoriesFragment repairCategoriesFragment = new RepairCategoriesFragment();
                    String Title = fragmentActivity.getString(R.string.nav_repair);
                    openFragment(repairCategoriesFragment, Title, 0);
                }
                if (position == 4) {
                    DrivingFragment drivingFragment = new DrivingFragment();
                    String Title = fragmentActivity.getString(R.string.nav_driving_score);
                    openFragment(drivingFragment, Title, 0);
                }

                if (position == 5) {
                    RegularCheckFragment regularCheckFragment = new RegularCheckFragment();
                    String Title = fragmentActivity.getString(R.string.nav_regular_check);
                    openFragment(regularCheckFragment, Title, 0);
                }
                if (position == 6) {
                    AdvancedCheckFragment advancedCheckFragment = new AdvancedCheckFragment();
                    String Title = fragmentActivity.getString(R.string.nav_advanced_check);
                    openFragment(advancedCheckFragment, Title, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    /**
     * Looks up the slide's image and caption views once per inflated view, so rebinding skips
     * findViewById.
     */
    class SliderViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        SliderViewHolder (View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageSlide);
            textView = itemView.findViewById(R.id.textSlide);
        }
        void setImage(CarouselSliderItem sliderItem) {
            imageView.setImageResource(sliderItem.getImage());
            textView.setText(sliderItem.getTitle());
        }
    }
    /**
     * Commits the fragment swap first, then sets the title and menu selection. The back stack
     * entry lets Back return to the previous screen. commitAllowingStateLoss lets the swap run
     * even after the activity saved its state, though that transaction may then be lost on
     * restore. A NullPointerException, such as a missing action bar, shows the bad_error toast,
     * but by then the fragment is already replaced.
     */
    private void openFragment(Fragment fragment, String Title, int idMenu) {
        try {
            fragmentActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            ((AppCompatActivity)fragmentActivity).getSupportActionBar().setTitle(Title);
            ((MainActivity)fragmentActivity).checkMenu(idMenu);
        } catch (NullPointerException e) {
            Toast.makeText(fragmentActivity.getApplicationContext(), fragmentActivity.getApplicationContext().getString(R.string.bad_error), Toast.LENGTH_LONG).show();
        }
    }
}
