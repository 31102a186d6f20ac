/*
 * Gathers local SQLite data (the car record and all maintenance entries) into parameter maps
 * posted to the remote API through PostHttpTask, and stores diagnosis results as local History
 * rows. runSynchronizeData posts car and maintenance data with empty code fields to
 * AllSynchronized.php. insertDistantDB posts the same car and maintenance fields plus diagnosis
 * results and scores to 00_All_Data.php. insertLocalDB writes one History stamped with the current
 * date and time. When the database holds no car, the car fields are sent as empty strings.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;
import android.text.TextUtils;

import com.veltafen.cardiag.db.mysql.PostHttpTask;
import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.History;
import com.veltafen.cardiag.domain.Maintenance;
import com.veltafen.cardiag.domain.RawObdCode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilsDB {
    private Context context;
    /**
     * Day/month/year and 24-hour time formats used by insertLocalDB to fill History's separate
     * date and time columns.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public UtilsDB(Context context) {
        this.context = context;
    }

    //Synchronize the data
    public void runSynchronizeData(DatabaseHandler db) {
        // This local format shadows the dateFormat field and puts date and time in one dashed
        // string for the server.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date date = new Date();
        String dateToday = dateFormat.format(date);

        UtilsNetwork util = new UtilsNetwork(context);
        // First non-loopback IPv4 address, or "" when none is found or the lookup fails.
        String ip = util.getIPAddress(true);

        //Get car_email, car_make, car_model, car_generation, car_mileage
        String car_email = "", car_make = "", car_model = "", car_generation = "", car_mileage = "", mileage_unit = "";
        // The car is read only when the count is positive, so the empty-string defaults above
        // stand in when no car exists.
        int count = db.getCountCar();
        if (count > 0) {
            Car car = db.getCar();
            car_email = car.getEmail();
            car_make = car.getMake();
            car_model = car.getModel();
            car_generation = car.getGeneration();
            car_mileage = car.getMileage();
            mileage_unit = car.getMileageUnit();
        }

        //The OBD2 codes are sent empty
        String troubleCodes = "", permanentCodes = "", latestDiagCodes = "";

        //get all maintenance
        StringBuilder maintenances = new StringBuilder("");

        List<Maintenance> list = db.getAllMaintenances();
        for (int i = 0; i < list.size(); i++) {
            Maintenance maintenance = list.get(i);
            // Each entry becomes "date name - price - mileage - center" followed by "||", so two
            // entries give "A||B||" with a trailing separator and no entries give "".
            maintenances.append(maintenance.getDate() + " " + maintenance.getName() + " - " + maintenance.getPrice() + " - " + maintenance.getMileage() + " - " + maintenance.getRepairCenter());
            maintenances.append("||");
        }

        Map<String, String> params = new HashMap<>();
        params.put("date", dateToday);
        params.put("car_email", car_email);
        params.put("car_make", car_make);
        params.put("car_model", car_model);
        params.put("car_generation", car_generation);
        // Mileage and unit are joined with a space, so with no car this value is a single space.
        params.put("car_mileage", car_mileage + " " + mileage_unit);
        params.put("ip", ip);
        //add all OBD2 trouble codes list to params
        params.put("trouble_codes", troubleCodes);
        params.put("permanent_trouble_codes", permanentCodes);
        params.put("latest_trouble_codes", latestDiagCodes);
        params.put("maintenances", maintenances.toString());

        // The endpoint name is appended to Constant.API_URL and the map is handed to PostHttpTask
        // to post.
        new PostHttpTask(params).execute(Constant.API_URL + "AllSynchronized.php");
    }

    /**
     * Joins each code list with commas into its own string, e.g. [P0100, P0200] gives
     * "P0100,P0200"; a null RawObdCode leaves that string empty.
     */
    public void insertHistoryLocalDB(DatabaseHandler db, RawObdCode obdCodes, RawObdCode permanentCodes, RawObdCode codesMode9) {
        String troubleCodes = "", permanentCodeList = "", latestDiagCodes = "";
        //add all OBD2 trouble codes to String
        if (obdCodes != null && !"".equals(obdCodes.getCodeList()))
            troubleCodes = TextUtils.join(",", obdCodes.getCodeList());
        //add all permanent OBD2 trouble codes to String
        if (permanentCodes != null && !"".equals(permanentCodes.getCodeList()))
            permanentCodeList = TextUtils.join(",", permanentCodes.getCodeList());
        //add all OBD2 codes - Mode 09
        if (codesMode9 != null && !"".equals(codesMode9.getCodeList()))
            latestDiagCodes = TextUtils.join(",", codesMode9.getCodeList());

        Date date = new Date();
    }

    public void insertLocalDB(DatabaseHandler db, String vinCode, String milStatus, String failures, String wears, String pollutions, String drivings, String totalFailure, String totalWear, String totalPollution, String totalDriving, String globalScore, String html) {
        // One Date feeds both formats so the stored date and time describe the same instant.
        Date date = new Date();

        //Insert into local SQLite Database
        db.addHistory(new History(dateFormat.format(date), timeFormat.format(date), vinCode, milStatus, failures, wears, pollutions, drivings, totalFailure, totalWear, totalPollution, totalDriving, globalScore, html));
    }

    /**
     * The date argument is replaced by the current time in dd-MM-yyyy HH:mm:ss form before
     * posting.
     */
    public void insertDistantDB(DatabaseHandler db, String date, String vinCode, String milStatus, String failures, String wears, String pollutions, String drivings, String totalFailure, String totalWear, String totalPollution, String totalDriving, String globalScore) {
        //Saving it to the remote database
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        date = dateFormat.format(new Date());

        UtilsNetwork util = new UtilsNetwork(context);
        String ip = util.getIPAddress(true);

        //Get car_email, car_make, car_model, car_generation, car_mileage
        String car_email = "", car_make = "", car_model = "", car_generation = "", car_mileage = "", mileage_unit = "";
        // Same car lookup as runSynchronizeData: values come from db.getCar only when at least one
        // car row exists.
        int count = db.getCountCar();
        if (count > 0) {
            Car car = db.getCar();
            car_email = car.getEmail();
            car_make = car.getMake();
            car_model = car.getModel();
            car_generation = car.getGeneration();
            car_mileage = car.getMileage();
            mileage_unit = car.getMileageUnit();
        }

        //get all maintenance
        StringBuilder maintenances = new StringBuilder("");

        // Maintenance text is built exactly as in runSynchronizeData, "||"-terminated per entry.
        List<Maintenance> list = db.getAllMaintenances();
        for (int i = 0; i < list.size(); i++) {
            Maintenance maintenance = list.get(i);
            maintenances.append(maintenance.getDate() + " " + maintenance.getName() + " - " + maintenance.getPrice() + " - " + maintenance.getMileage() + " - " + maintenance.getRepairCenter());
            maintenances.append("||");
        }

        // Diagnosis strings and scores are passed through unchanged under the key names the
        // endpoint reads.
        Map<String, String> params = new HashMap<>();
        params.put("date", date);
        params.put("car_email", car_email);
        params.put("car_make", car_make);
        params.put("car_model", car_model);
        params.put("car_generation", car_generation);
        params.put("car_mileage", car_mileage + " " + mileage_unit);
        params.put("ip", ip);
        params.put("vin", vinCode);
        params.put("milStatus", milStatus);
        params.put("maintenances", maintenances.toString());
        params.put("failures", failures);
        params.put("wears", wears);
        params.put("pollutions", pollutions);
        params.put("drivings", drivings);
        params.put("engineFailureScore", totalFailure);
        params.put("componentWearScore", totalWear);
        params.put("pollutionScore", totalPollution);
        params.put("drivingScore", totalDriving);
        params.put("totalScore", globalScore);

        new PostHttpTask(params).execute(Constant.API_URL + "00_All_Data.php");
    }
}
