/*
 * Shows the premium feature list and sells a single monthly subscription through the Play Billing
 * client. onCreateView fills the feature list, builds the BillingClient with a purchase listener
 * and starts the connection; once setup succeeds, showProducts queries the subscription's details
 * and caches them after a delay. Pressing the premium button queries the details again and starts
 * the billing flow for the product whose id matches PRODUCT_MONTHLY. Purchase results come back
 * through the listener into verifySubPurchase, which acknowledges purchased items and, on success,
 * sets MainActivity.IS_NOT_PREMIUM to false and stores "is_premium" in the "MyPref" shared
 * preferences.
 */
package com.veltafen.cardiag.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;
import com.veltafen.cardiag.R;
import com.veltafen.cardiag.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PremiumFragment extends Fragment {

    /**
     * Subscription product id; LaunchSubPurchaseAsync matches returned products against it
     * ignoring case.
     */
    private static String PRODUCT_MONTHLY = "abonnement_mensuel_2";
    private BillingClient billingClient;
    Handler handler;
    /**
     * Filled by showProducts about two seconds after a non-empty query result arrives.
     */
    List<ProductDetails> productDetailsList;

    /**
     * Holds the single subscription id. showProducts queries only element 0, while
     * LaunchSubPurchaseAsync queries every element.
     */
    private ArrayList<String> productIds = new ArrayList<String>() {{
        add(PRODUCT_MONTHLY);
    }};

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_premium, container, false);

        TextView descriptionTxt = myView.findViewById(R.id.premium_description);
        descriptionTxt.setText(Html.fromHtml(getString(R.string.go_premium_description)));

        int[] icons = new int[]{R.drawable.premium_economy, R.drawable.premium_lifetime, R.drawable.premium_noads, R.drawable.premium_check, R.drawable.mil};
        // The adapter's row count is the length of names (four), so only icons 0 to 3 are shown,
        // paired by index with names and descriptions.
        String[] names = new String[]{getString(R.string.go_premium_t0), getString(R.string.go_premium_t2), getString(R.string.go_premium_t3), getString(R.string.go_premium_t4)};
        String[] descriptions = new String[]{getString(R.string.go_premium_d0), getString(R.string.go_premium_d2), getString(R.string.go_premium_d3), getString(R.string.go_premium_d4)};

        listView = myView.findViewById(R.id.premium_features);

        PremiumAdapter mAdapter = new PremiumAdapter(getContext(), icons, names, descriptions);
        listView.setAdapter(mAdapter);

        Button goPremiumBtn = myView.findViewById(R.id.go_premium_btn);
        goPremiumBtn.setOnClickListener(view -> LaunchSubPurchaseAsync());

        // Created on the thread running onCreateView (the main thread), so the delayed task in
        // showProducts runs on that thread.
        handler = new Handler();
        productDetailsList = new ArrayList<>();
        // The listener receives results of purchase flows. On an OK response with a non-null list,
        // each purchase is passed to verifySubPurchase. Because pending purchases are enabled, a
        // purchase can arrive as PENDING, and verifySubPurchase leaves it unacknowledged.
        billingClient = BillingClient.newBuilder(getActivity()).enablePendingPurchases().setListener((billingResult, list) -> {

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

                for(Purchase purchase: list) {

                    verifySubPurchase(purchase);

                }

            }

        }).build();
        // Queries can only go through once setup finishes; showProducts is triggered from the
        // setup callback, whereas the button's query depends on this connection already being up.
        establishConnection();

        return myView;
    }

    void establishConnection() {

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Any setup result other than OK leaves the product cache empty and makes no retry
                // here.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    showProducts();

                }

            }

            @Override
            public void onBillingServiceDisconnected() {

                // Restarts the connection with the same callbacks, so after each reconnect that
                // succeeds, showProducts queries the products again.
                establishConnection();

            }

        });

    }

    void showProducts() {

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(

                QueryProductDetailsParams.Product.newBuilder().setProductId(productIds.get(0)).setProductType(BillingClient.ProductType.SUBS).build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {

            // Only a non-empty result replaces the cache. The clear happens at once, but the new
            // items are added 2000 ms later, so productDetailsList stays empty during that
            // interval.
            if(list.size() > 0) {

                productDetailsList.clear();

                handler.postDelayed(() -> {
                    productDetailsList.addAll(list);

                    for(int i=0; i<list.size(); i++) {

                        System.out.println("hello "+list.get(i).getName());

                    }
                }, 2000);

            }

        });

    }

    void LaunchSubPurchase(ProductDetails productDetails) {

        System.out.println("hello LaunchSubPurchase()");

        // Get the offerToken of the first offer
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<BillingFlowParams.ProductDetailsParams>();

        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());

        // The flow carries exactly one product and offer pair built above.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams).build();

        System.out.println("hello launchBillingFlow()");

        // Opens the purchase UI; its outcome is delivered to the listener given to the
        // BillingClient builder, not returned here.
        billingClient.launchBillingFlow(getActivity(), billingFlowParams);

    }

    void LaunchSubPurchaseAsync(){

        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Builds one SUBS product entry per id. With the current list, that is a single entry for
        // PRODUCT_MONTHLY.
        for(String productId: productIds) {

            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());

        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {

            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                System.out.println("hello ProductDetails="+list.size());

                for(ProductDetails li : list) {

                    System.out.println("hello li.getProductId()="+li.getProductId());

                    // Only the first product whose id equals PRODUCT_MONTHLY ignoring case starts
                    // a purchase; break stops the loop after it.
                    if(li.getProductId().equalsIgnoreCase(PRODUCT_MONTHLY)) {
                        System.out.println("hello LaunchSubPurchase");

                        LaunchSubPurchase(li);

                        // Logs the formatted price of the first pricing phase of the first offer,
                        // the same offer LaunchSubPurchase buys.
                        Log.d("hello", "Monthly Price is "+li.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        break;
                    }

                }

            }

        });

    }

    void verifySubPurchase(Purchase purchases) {

        // Any state other than PURCHASED (such as PENDING) returns without acknowledging or
        // granting premium.
        if(purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

            return;

        }

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();

        // Premium is granted only inside this callback, after the acknowledgement returns OK; a
        // failed acknowledgement changes nothing.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {

            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                // Updates the in-memory static flag first, then persists the same state so it is
                // available after a restart.
                MainActivity.IS_NOT_PREMIUM = false;
                setPremium(true);

            }

        });

    }

    private void setPremium(boolean result) {

        // Writes to the private "MyPref" file. commit() writes synchronously and returns a success
        // flag, which this code does not check.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_premium", result);
        editor.commit();

        Log.d("ContentValues", "Saved premium in SharedPreferences");

    }

    public class PremiumAdapter extends ArrayAdapter<String> {

        LayoutInflater mInflater;
        int[] icons;
        String[] names, descriptions;

        public PremiumAdapter(Context c, int[] icons, String[] names, String[] descriptions) {

            // ArrayAdapter takes names as its items, so getCount() equals names.length.
            super(c, R.layout.list_premium, names);

            this.icons = icons;
            this.names = names;
            this.descriptions = descriptions;

            mInflater = LayoutInflater.from(c);

        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {

            final ViewHolder holder;

            if (row == null) {

                row = mInflater.inflate(R.layout.list_premium, parent, false);

                holder = new ViewHolder();

                holder.icon = row.findViewById(R.id.premiumIcon);
                holder.name = row.findViewById(R.id.premiumName);
                holder.description = row.findViewById(R.id.premiumDescription);

                row.setTag(holder);

            } else {

                holder = (ViewHolder) row.getTag();

            }

            // Each array is bounds-checked on its own, so a shorter array leaves that view with
            // whatever a recycled row already held.
            if (icons != null && icons.length > position) {

                holder.icon.setImageResource(icons[position]);

            }

            if (names != null && names.length > position) {

                holder.name.setText(names[position]);

            }

            if (descriptions != null && descriptions.length > position) {

                holder.description.setText(descriptions[position]);

            }

            // Odd and even rows both get white (#ffffff), so every row has the same background.
            if ((position % 2) == 1)
                row.setBackgroundColor(Color.parseColor("#ffffff"));
            else
                row.setBackgroundColor(Color.parseColor("#ffffff"));

            return row;
        }

        class ViewHolder {

            ImageView icon;
            TextView name;
            TextView description;

        }

    }

    /**
     * Replaces the contents of R.id.frame with the given fragment and adds the change to the back
     * stack. It then sets the action bar title and, for a non-zero id, asks MainActivity to check
     * that menu item. commitAllowingStateLoss lets the transaction run even after state has been
     * saved, and a NullPointerException from a missing activity or action bar is turned into an
     * error toast.
     */
    private void openFragment(Fragment fragment, String title, int id) {

        try {

            getActivity()
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

            if (id != 0) ((MainActivity) getActivity()).checkMenu(id);

        } catch (NullPointerException e) {

            Toast.makeText(getContext(), getString(R.string.bad_error), Toast.LENGTH_LONG).show();

        }

    }

}
