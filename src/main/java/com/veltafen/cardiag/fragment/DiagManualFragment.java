/*
 * Shows the manual diagnosis screen. When MainActivity.IS_NOT_PREMIUM is set, it loads a banner
 * ad, then renders an HTML title and wires five buttons. Each button opens TreeActivity with its
 * own fixed "id" extra. Its options menu replaces the host's items with one donation entry, which
 * swaps the main frame to PremiumFragment.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.activity.TreeActivity;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

public class DiagManualFragment extends Fragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework calls this fragment's options-menu callbacks below only after it has been
        // asked to show an options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_diag_manual, container, false);
        setHasOptionsMenu(true);


        // A static flag on MainActivity decides this. For premium users the AdView stays in the
        // layout but no request is made.
        if (MainActivity.IS_NOT_PREMIUM) {
            final AdView mAdView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        JustifiedTextView titleTextView = view.findViewById(R.id.manualDiagTitle);
        // Html.fromHtml turns markup in the string resource into styled text before the justified
        // view shows it.
        titleTextView.setText(Html.fromHtml(getResources().getString(R.string.manual_diag_title)));

        LinearLayout btnSee = view.findViewById(R.id.seebtn);
        LinearLayout btnHear = view.findViewById(R.id.hearbtn);
        LinearLayout btnSmell = view.findViewById(R.id.smellbtn);
        LinearLayout btnFeel = view.findViewById(R.id.feelbtn);
        LinearLayout btnNotStart = view.findViewById(R.id.notStartbtn);

        // Each of the five buttons maps to one fixed id string, which openActivity forwards
        // unchanged as TreeActivity's "id" extra.
        btnSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("46");
            }
        });
        btnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("16");
            }
        });
        btnSmell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("66");
            }
        });
        btnFeel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("2");
            }
        });
        btnNotStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity("81");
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first removes items the activity or other fragments added, so only the
        // diag_manuel items appear while this fragment is shown.
        menu.clear();
        inflater.inflate(R.menu.diag_manuel, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The donation item swaps in PremiumFragment titled with nav_premium and highlights
            // the nav_premium drawer entry.
            case R.id.donation:
                openFragment(new PremiumFragment(), getResources().getString(R.string.nav_premium),
                        R.id.nav_premium);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Public, so other code can start TreeActivity at any id string; the id is passed as a String,
     * not an int.
     */
    public void openActivity(String id) {
        Intent intent = new Intent(getContext(), TreeActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Replaces R.id.frame and adds the swap to the back stack, so Back returns here. It then sets
     * the action bar title and, only when menuItem is not 0, checks that menu entry.
     * commitAllowingStateLoss lets the swap go through even after state is saved. A
     * NullPointerException, for example from getActivity() when detached or from a missing action
     * bar, shows the bad_error toast instead of crashing. The swap may already be committed when
     * the toast shows.
     */
    private void openFragment(Fragment fragment, String title, int menuItem) {
        try {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(title);
            if (menuItem != 0)
                ((MainActivity) getActivity()).checkMenu(menuItem);
        } catch (NullPointerException e) {
            Toast.makeText(getContext(), getString(R.string.bad_error), Toast.LENGTH_LONG).show();
        }
    }

}
