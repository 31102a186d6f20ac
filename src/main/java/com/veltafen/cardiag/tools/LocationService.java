/*
 * Tracks a drive from fused location updates while a client is bound, and scores it. onBind resets
 * the driving screen's views, builds a high-accuracy request and connects a GoogleApiClient;
 * onConnected then subscribes this service. Each fix in onLocationChanged updates speed,
 * acceleration, event counts and the averaged score, and updateUI writes them into
 * DrivingFragment's static views. The service shares state with DrivingFragment through its static
 * p, startTime and endTime, and keeps trip distance in its own static field. onUnbind stops
 * updates, disconnects and clears the start and end points.
 */
package com.veltafen.cardiag.tools;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.veltafen.cardiag.fragment.DrivingFragment;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class LocationService extends Service implements LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Returned from onBind; its getService hands bound clients this instance for direct calls.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Provides the entry point to Google Play services.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Represents a geographical location.
     */
    Location mCurrentLocation;
    /**
     * lStart is the point distance was last measured from and lEnd is the newest fix; updateUI
     * adds the gap between them and then moves lStart forward.
     */
    Location lStart,lEnd;
    private static final long INTERVAL = 1000 * 2;
    private static final long FASTEST_INTERVAL = 1000 * 1; /* 1 secs */
    LocationRequest mLocationRequest;
    String vert = "#00B873";
    String orange = "#F8C81C";
    String rouge = "#F54810";
    String gris = "#B1B6BA";
    /**
     * Counts fixes above 130 km/h, accelerations above 13 and below -10 km/h per second; each
     * event also takes one point off its own score, which starts at 100.
     */
    int speeds = 0;
    int accelerations = 0;
    int brakings = 0;
    /**
     * Integer mean of the three scores: after 2 speeding fixes and 1 hard braking it is (98 + 100
     * + 99) / 3 = 99.
     */
    int totalScore;
    int speedScore = 100;
    int accelerationScore = 100;
    int brakingScore = 100;
    long previousTime;
    long currentTime;
    double previousSpeed;
    double currentSpeed;
    double acceleration;
    double speed;
    /**
     * Static, so it outlives this instance; stopLocationUpdates and onUnbind both reset it to 0.
     */
    static double distance;

    @Override
    public IBinder onBind(Intent intent) {
        DrivingFragment.tripDistanceTxtView.setText(".."); DrivingFragment.tripDurationTxtView.setText("..");
        DrivingFragment.speedTxtView.setText(".."); DrivingFragment.speedsTxtView.setText("..");
        DrivingFragment.accelerationsTxtView.setText(".."); DrivingFragment.brakingsTxtView.setText("..");
        DrivingFragment.drinvingScoreTxtView.setText("100"); DrivingFragment.drivingScoreProgressbar.setProgress(100);
        // The request must exist before connecting, because onConnected hands it to
        // requestLocationUpdates.
        createLocationRequest();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        return mBinder;
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Request location updates
        try {
            // Any exception here, such as one for a missing location permission, is only printed
            // and no fixes arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopLocationUpdates() {
        // Updates were only requested once the client connected.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient,this);
        }
        // Distance resets even when the client was not connected.
        distance = 0;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        mCurrentLocation = location;

        //New location has now been determined
        if (lStart==null) { // Start point
            // On the first fix after binding, both points coincide, so the first distance added is
            // 0.
            lStart = location;
            lEnd = location;
        } else { // End point
            lEnd = location;
        }

        // Speed retrieved from GPS, converted from m/s to km/h
        speed = mCurrentLocation.getSpeed()*18/5;

        // Acceleration calculation
        previousSpeed = currentSpeed;
        currentSpeed = speed;
        previousTime = DrivingFragment.endTime;
        currentTime = System.currentTimeMillis();
        // Speeds are km/h and the interval is seconds since the fragment's endTime, so the result
        // is km/h per second. From 36 to 50 km/h over 1 s it is 14, counted as a hard
        // acceleration.
        acceleration = (currentSpeed-previousSpeed) / ((currentTime - previousTime) /1000.0);

        // Speeds
        if (speed>130) {
            speeds ++;
            speedScore --; }

        // Accelerations
        if (acceleration>13) {
            accelerations ++;
            accelerationScore --; }

        // Brakings
        if (acceleration<-10) {
            brakings ++;
            brakingScore --; }

        // Calculating total score
        totalScore = (int) (speedScore+accelerationScore+brakingScore)/3;

        // Updating UI
        updateUI();
    }

    private void updateUI() {

        // Calculating distance
        if (DrivingFragment.p==0) {
            // distanceTo returns meters; dividing by 1000 accumulates kilometers.
            distance += lStart.distanceTo(lEnd) / 1000.0;
            // Duration
            DrivingFragment.endTime = System.currentTimeMillis();
            long duration = (DrivingFragment.endTime - DrivingFragment.startTime);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
            String min;
            // From 60 minutes on, the duration shows hours and minutes, so 135 minutes reads 02 h
            // 15 min, while 45 minutes reads 45 min.
            if(minutes >= 60) {
                min = getDurationString(minutes);
            } else {
                min = minutes+" min";
            }
            getDurationString(minutes);
            DrivingFragment.tripDurationTxtView.setText(min);
            // Speed
            if (speed<5) {
                // Zeroed only for display after the speeding check; acceleration uses
                // currentSpeed, which keeps the raw value.
                speed=0;
            }
                if (speed>0) {
                    DrivingFragment.speedTxtView.setText(new DecimalFormat("#").format(speed));
                } else {
                    DrivingFragment.speedTxtView.setText("..");
                }
            // Distance
            DrivingFragment.tripDistanceTxtView.setText(new DecimalFormat("#").format(distance));
            // Speeds
            DrivingFragment.speedsTxtView.setText(speeds+"");
            // Accelerations
            DrivingFragment.accelerationsTxtView.setText(accelerations+"");
            // Brakings
            DrivingFragment.brakingsTxtView.setText(brakings+"");
            // Total score
            DrivingFragment.drinvingScoreTxtView.setText(totalScore+"");
            DrivingFragment.drivingScoreProgressbar.setProgress(totalScore);
            Drawable progressDrawable = DrivingFragment.drivingScoreProgressbar.getProgressDrawable();
            // Above 79 uses vert, 50 to 79 orange, and 49 or below rouge, for both the bar and the
            // score text.
            if (totalScore>79) {
                progressDrawable.setColorFilter(Color.parseColor(vert), PorterDuff.Mode.SRC_IN);
                DrivingFragment.drinvingScoreTxtView.setTextColor(Color.parseColor(vert));
            } else if (totalScore>49) {
                progressDrawable.setColorFilter(Color.parseColor(orange), PorterDuff.Mode.SRC_IN);
                DrivingFragment.drinvingScoreTxtView.setTextColor(Color.parseColor(orange));
            } else {
                progressDrawable.setColorFilter(Color.parseColor(rouge), PorterDuff.Mode.SRC_IN);
                DrivingFragment.drinvingScoreTxtView.setTextColor(Color.parseColor(rouge));
            }
            // While DrivingFragment.p is nonzero this block is skipped, so lStart stays and the
            // next refresh adds the straight-line distance from that older point.
            lStart = lEnd;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopLocationUpdates();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        // Clearing the points makes the first fix of the next binding a fresh starting point.
        lStart = null;
        lEnd = null;
        distance = 0;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    private String getDurationString(long minutes) {
        long hours = minutes / 60;
        minutes = minutes % 60;
        return twoDigitString(hours) + " h " + twoDigitString(minutes) + " min";
    }

    /**
     * Pads single digits with a leading zero: 0 gives 00, 7 gives 07 and 12 stays 12.
     */
    private String twoDigitString(long number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }
}
