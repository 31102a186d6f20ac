/*
 * Keeps the app's local records in SQLite in three tables: one for the car, one for diagnostic
 * histories and one for maintenance entries, all created and versioned through SQLiteOpenHelper.
 * Each method opens the database, then either maps a domain object to ContentValues for an insert
 * or update, or rebuilds objects from cursor rows for a read. Most history and maintenance reads
 * take values by column position, so they depend on the column order set in onCreate; getCar reads
 * by name instead. Every column except the ids and carId is declared TEXT.
 */
package com.veltafen.cardiag.db.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.History;
import com.veltafen.cardiag.domain.Maintenance;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
    /**
     * When the installed database has a lower version, SQLiteOpenHelper calls onUpgrade, which for
     * any version below 15 drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 15;
    private static final String DATABASE_NAME = "cardiagDbManager";

    private static final String TABLE_HISTORIES = "histories";
    private static final String HISTO_ID = "_id";
    private static final String HISTO_DRIVINGS = "drivings";
    private static final String HISTO_POLLUTIONS = "pollutions";
    private static final String HISTO_FAILURES = "failures";
    private static final String HISTO_WEARS = "wears";
    private static final String HISTO_DATE = "date";
    private static final String HISTO_HOUR = "hour";
    private static final String HISTO_VIN = "vin";
    private static final String HISTO_CAR_TITLE = "carTitle";
    private static final String HISTO_MIL_STATUS = "milStatus";
    private static final String HISTO_DRIVING_SCORE = "drivingScore";
    private static final String HISTO_POLLUTION_SCORE = "pollutionScore";
    private static final String HISTO_FAILURE_SCORE = "engineFailureScore";
    private static final String HISTO_WEAR_SCORE = "componentWearScore";
    private static final String HISTO_TOTAL_SCORE = "totalScore";

    private static final String TABLE_CAR = "car";
    private static final String CAR_ID = "_id";
    private static final String CAR_MAKE = "make";
    private static final String CAR_MODEL = "model";
    private static final String CAR_MILEAGE = "mileage";
    private static final String CAR_MILEAGE_UNIT = "mileage_unit";
    private static final String CAR_GENERATION = "generation";
    private static final String CAR_EMAIL = "email";

    private static final String TABLE_MAINTENANCE = "maintenance";
    private static final String MAINTENANCE_ID = "_id";
    private static final String MAINTENANCE_CAR_ID = "carId";
    private static final String MAINTENANCE_NAME = "name";
    private static final String MAINTENANCE_DATE = "date";
    private static final String MAINTENANCE_PRICE = "price";
    private static final String MAINTENANCE_MECHANIC = "mechanicName";
    private static final String MAINTENANCE_MILEAGE = "mileage";
    private static final String MAINTENANCE_NOTE = "note";
    private static final String MAINTENANCE_INVOICE = "invoice";

    /**
     * Only records the name and version; SQLiteOpenHelper creates or opens the file on the first
     * getWritableDatabase or getReadableDatabase call, and that is when onCreate or onUpgrade
     * runs.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The car table's column order here is _id, make, model, generation, mileage,
        // mileage_unit, email; IF NOT EXISTS lets onUpgrade call this again without failing on
        // tables that survived.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CAR + "(" + CAR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CAR_MAKE + " TEXT," + CAR_MODEL + " TEXT,"+ CAR_GENERATION + " TEXT," + CAR_MILEAGE + " TEXT," + CAR_MILEAGE_UNIT + " TEXT," + CAR_EMAIL + " TEXT)");
        // Column positions 0 to 14 in this statement are the indices that getHistory,
        // getAllHistories and getLatestHistory read with getString; inserting or moving a column
        // shifts all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORIES + "(" + HISTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + HISTO_DATE + " TEXT," + HISTO_HOUR + " TEXT," + HISTO_CAR_TITLE + " TEXT," + HISTO_VIN + " TEXT," + HISTO_MIL_STATUS + " TEXT," + HISTO_FAILURES + " TEXT," + HISTO_WEARS + " TEXT," + HISTO_POLLUTIONS + " TEXT," + HISTO_DRIVINGS + " TEXT," + HISTO_FAILURE_SCORE + " TEXT," + HISTO_WEAR_SCORE + " TEXT," + HISTO_POLLUTION_SCORE + " TEXT," + HISTO_DRIVING_SCORE + " TEXT," + HISTO_TOTAL_SCORE + " TEXT)");
        // These positions fix the indices read by getAllMaintenances and getMaintenanceById, where
        // 5 is mechanicName and 6 is mileage.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_MAINTENANCE + "(" + MAINTENANCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MAINTENANCE_CAR_ID + " INTEGER," + MAINTENANCE_NAME + " TEXT," + MAINTENANCE_DATE + " TEXT," + MAINTENANCE_PRICE + " TEXT," + MAINTENANCE_MECHANIC + " TEXT," + MAINTENANCE_MILEAGE + " TEXT," + MAINTENANCE_NOTE + " TEXT," + MAINTENANCE_INVOICE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // For any old version below 15 every stored row is discarded and nothing is migrated; for
        // example, upgrading from 14 drops all cars, histories and maintenance records.
        if (oldVersion < 15){
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_MAINTENANCE);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORIES);
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR);
        }
        // Runs on every upgrade and recreates the tables dropped above.
        onCreate(sqLiteDatabase);
    }

    /**
     * All CRUD history Operations
     */
    // Add a new history
    public void addHistory(History history) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Keys are column names, so the order of the puts does not matter; insert assigns the next
        // AUTOINCREMENT _id, and the History's own id is not stored.
        ContentValues values = new ContentValues();
        values.put(HISTO_DATE, history.getDate());
        values.put(HISTO_HOUR, history.getHour());
        values.put(HISTO_CAR_TITLE, history.getCarTitle());
        values.put(HISTO_VIN, history.getVin());
        values.put(HISTO_MIL_STATUS, history.getMilStatus());
        values.put(HISTO_FAILURES, history.getEngineFailureItems());
        values.put(HISTO_WEARS, history.getComponentWearItems());
        values.put(HISTO_POLLUTIONS, history.getPollutionItems());
        values.put(HISTO_DRIVINGS, history.getDrivingItems());
        values.put(HISTO_FAILURE_SCORE, history.getEngineFailureScore());
        values.put(HISTO_WEAR_SCORE, history.getComponentWearScore());
        values.put(HISTO_POLLUTION_SCORE, history.getPollutionScore());
        values.put(HISTO_DRIVING_SCORE, history.getDrivingScore());
        values.put(HISTO_TOTAL_SCORE, history.getTotalScore());

        // Insert a new row
        db.insert(TABLE_HISTORIES, null, values);

        // Close the database connection
        db.close();
    }

    // Add a new car
    public void addCar(Car car) {
        SQLiteDatabase db = this.getWritableDatabase();

        // As with histories, no id is put, so each call adds a new row with a fresh _id, and
        // calling it twice leaves two car rows.
        ContentValues values = new ContentValues();
        values.put(CAR_MAKE, car.getMake());
        values.put(CAR_MODEL, car.getModel());
        values.put(CAR_GENERATION, car.getGeneration());
        values.put(CAR_MILEAGE, car.getMileage());
        values.put(CAR_MILEAGE_UNIT, car.getMileageUnit());
        values.put(CAR_EMAIL, car.getEmail());
        // Insert a new row
        db.insert(TABLE_CAR, null, values);

        // Close the database connection
        db.close();
    }

    // View a history
    public History getHistory(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Binds id as a selection argument and requests the 15 columns in table order, so index 1
        // is date and index 14 is totalScore.
        Cursor cursor = db.query(TABLE_HISTORIES, new String[]{HISTO_ID, HISTO_DATE, HISTO_HOUR, HISTO_CAR_TITLE, HISTO_VIN, HISTO_MIL_STATUS, HISTO_FAILURES, HISTO_WEARS, HISTO_POLLUTIONS, HISTO_DRIVINGS, HISTO_FAILURE_SCORE, HISTO_WEAR_SCORE, HISTO_POLLUTION_SCORE, HISTO_DRIVING_SCORE, HISTO_TOTAL_SCORE},
                HISTO_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        // Returns null when no row has this id.
        if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }

        // The id argument, not column 0, becomes the History id; the two are equal because the
        // WHERE clause matched on it.
        History history = new History(id,
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                cursor.getString(11),
                cursor.getString(12),
                cursor.getString(13),
                cursor.getString(14));
        cursor.close();

        return history;
    }

    // View my Car
    public Car getCar() {
        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT 1 returns at most one row: the first one SQLite yields, since there is no ORDER
        // BY. With several cars, only that one comes back.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CAR + " Limit 1", null);
        Car myCar = null;
        // An empty table gives a count of 0, and the method returns null.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            int carId = cursor.getInt(cursor.getColumnIndex(CAR_ID));
            // The text fields go through getColumnValue, so a NULL column arrives as an empty
            // string instead of null.
            String make = getColumnValue(cursor, CAR_MAKE);
            String model = getColumnValue(cursor, CAR_MODEL);
            String generation = getColumnValue(cursor, CAR_GENERATION);
            String mileage = getColumnValue(cursor, CAR_MILEAGE);
            String mileageUnit = getColumnValue(cursor, CAR_MILEAGE_UNIT);
            String email = getColumnValue(cursor, CAR_EMAIL);

            myCar = new Car(carId, make, model, generation, mileage, mileageUnit, email);
        }
        cursor.close();
        db.close();

        return myCar;
    }
    // Get total number of cars
    public int getCountCar() {
        // count(*) always yields exactly one row, so moveToFirst and getInt(0) below are valid
        // even for an empty table, where they give 0.
        String countQuery = "SELECT count(*) FROM " + TABLE_CAR;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    // View all histories
    public List<History> getAllHistories() {
        List<History> histoList = new ArrayList<>();

        // Select all histories
        String selectQuery = "SELECT  * FROM " + TABLE_HISTORIES + " ORDER BY " + HISTO_ID + " DESC ";
        // Ordering by _id descending puts the most recently inserted history first, because
        // AUTOINCREMENT ids only grow; an empty table yields an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while handles one row per pass, starting from the row moveToFirst already
            // selected.
            do {
                History history = new History();
                // Column 0 is the integer _id, read as text and parsed back to an int.
                history.setId(Integer.parseInt(cursor.getString(0)));
                history.setDate(cursor.getString(1));
                history.setHour(cursor.getString(2));
                history.setCarTitle(cursor.getString(3));
                history.setVin(cursor.getString(4));
                history.setMilStatus(cursor.getString(5));
                history.setEngineFailureItems(cursor.getString(6));
                history.setComponentWearItems(cursor.getString(7));
                history.setPollutionItems(cursor.getString(8));
                history.setDrivingItems(cursor.getString(9));
                history.setEngineFailureScore(cursor.getString(10));
                history.setComponentWearScore(cursor.getString(11));
                history.setPollutionScore(cursor.getString(12));
                history.setDrivingScore(cursor.getString(13));
                history.setTotalScore(cursor.getString(14));
                histoList.add(history);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return histoList;
    }

    // View last history
    public History getLatestHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        History lastHisto = null;
        // Same ordering as getAllHistories plus LIMIT 1, so the loop below runs at most once and
        // returns the row with the highest _id, or null when the table is empty.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_HISTORIES + " ORDER BY " + HISTO_ID + " DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            do {
                lastHisto = new History();
                lastHisto.setId(Integer.parseInt(cursor.getString(0)));
                lastHisto.setDate(cursor.getString(1));
                lastHisto.setHour(cursor.getString(2));
                lastHisto.setCarTitle(cursor.getString(3));
                lastHisto.setVin(cursor.getString(4));
                lastHisto.setMilStatus(cursor.getString(5));
                lastHisto.setEngineFailureItems(cursor.getString(6));
                lastHisto.setComponentWearItems(cursor.getString(7));
                lastHisto.setPollutionItems(cursor.getString(8));
                lastHisto.setDrivingItems(cursor.getString(9));
                lastHisto.setEngineFailureScore(cursor.getString(10));
                lastHisto.setComponentWearScore(cursor.getString(11));
                lastHisto.setPollutionScore(cursor.getString(12));
                lastHisto.setDrivingScore(cursor.getString(13));
                lastHisto.setTotalScore(cursor.getString(14));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lastHisto;
    }

    // Get total number of histories
    public int getHistoriesCount() {
        // Loads every row and counts them on the cursor, so the result equals the row count; for
        // example, 3 after three addHistory calls with no deletes.
        String countQuery = "SELECT  * FROM " + TABLE_HISTORIES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();

        return cnt;
    }

    // Update a history
    public int updateHistory(History history) {
        // Returns the number of rows changed: 1 when a row has history.getId() as its _id, 0 when
        // none does.
        SQLiteDatabase db = this.getWritableDatabase();

        // Only date and hour are written; the other history columns keep their stored values.
        ContentValues values = new ContentValues();
        values.put(HISTO_DATE, history.getDate());
        values.put(HISTO_HOUR, history.getHour());

        // updating row
        return db.update(TABLE_HISTORIES, values, HISTO_ID + " = ?", new String[]{String.valueOf(history.getId())});
    }

    // Update my car
    public int updateCar(int id, Car car) {
        // The row is chosen by the id argument, not by car.getId(); the return value is the number
        // of rows updated.
        SQLiteDatabase db = this.getWritableDatabase();

        // The same six fields as addCar; id is not among them, so _id never changes.
        ContentValues values = new ContentValues();
        values.put(CAR_MAKE, car.getMake());
        values.put(CAR_MODEL, car.getModel());
        values.put(CAR_GENERATION, car.getGeneration());
        values.put(CAR_MILEAGE, car.getMileage());
        values.put(CAR_MILEAGE_UNIT, car.getMileageUnit());
        values.put(CAR_EMAIL, car.getEmail());

        // updating row
        return db.update(TABLE_CAR, values, CAR_ID + " = ?", new String[]{String.valueOf(id)});
    }

    // Delete a history
    public void deleteHistory(History history) {
        // Matches on history.getId(), so the History must carry the _id it was read with.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORIES, HISTO_ID + " = ?", new String[]{String.valueOf(history.getId())});
        db.close();
    }

    // Delete my car
    public void deleteCar(Car car) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Uses car.getId(), which getCar fills from the _id column.
        db.delete(TABLE_CAR, CAR_ID + " = ?", new String[]{String.valueOf(car.getId())});
        db.close();
    }

    // Delete histories
    public void deleteAllHistories() {
        // Reads the full list first, then deletes one row per entry through deleteHistory, which
        // opens and closes the database itself; n histories mean n single-row deletes.
        SQLiteDatabase db = this.getWritableDatabase();
        for (History h : getAllHistories()) {
            deleteHistory(h);
        }
        db.close();
    }

    /**
     * All CRUD Maintenance Operations
     */
    // Add a new Maintenance
    public void addMaintenance(Maintenance maintenance) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MAINTENANCE_CAR_ID, maintenance.getCarId());
        values.put(MAINTENANCE_NAME, maintenance.getName());
        values.put(MAINTENANCE_DATE, maintenance.getDate());
        values.put(MAINTENANCE_PRICE, maintenance.getPrice());
        values.put(MAINTENANCE_MILEAGE, maintenance.getMileage());
        // repairCenter is stored in the mechanicName column, and the read methods map it back from
        // index 5.
        values.put(MAINTENANCE_MECHANIC, maintenance.getRepairCenter());
        values.put(MAINTENANCE_NOTE, maintenance.getNote());
        values.put(MAINTENANCE_INVOICE, maintenance.getInvoice());

        // Insert a new row
        db.insert(TABLE_MAINTENANCE, null, values);

        // Close the database connection
        db.close();
    }

    // View all maintenances
    public List<Maintenance> getAllMaintenances() {
        List<Maintenance> maintenanceList = new ArrayList<>();

        // Select all Maintenances
        String selectQuery = "SELECT  * FROM " + TABLE_MAINTENANCE + " ORDER BY " + MAINTENANCE_DATE + " DESC ";
        // Sorts on the date text, so the order comes from string comparison: descending, "9" comes
        // before "10" because '9' is greater than '1'.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Maintenance maintenance = new Maintenance();
                // Indices follow the CREATE order: 1 carId, 2 name, 3 date, 4 price, 5
                // mechanicName, 6 mileage, 7 note, 8 invoice.
                maintenance.setId(Integer.parseInt(cursor.getString(0)));
                maintenance.setCarId(Integer.parseInt(cursor.getString(1)));
                maintenance.setName(cursor.getString(2));
                maintenance.setDate(cursor.getString(3));
                maintenance.setPrice(cursor.getString(4));
                maintenance.setRepairCenter(cursor.getString(5));
                maintenance.setMileage(cursor.getString(6));
                maintenance.setNote(cursor.getString(7));
                maintenance.setInvoice(cursor.getString(8));
                maintenanceList.add(maintenance);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return maintenanceList;
    }

    // select one maintenance by id
    public Maintenance getMaintenanceById(int id){
        // The int id is concatenated as a numeric literal; when no row matches, the method returns
        // null.
        String query = "SELECT  * FROM " + TABLE_MAINTENANCE + " WHERE " +MAINTENANCE_ID + " = " + id;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Maintenance maintenance = null;
        if (cursor.moveToFirst()){
            maintenance = new Maintenance();
            // Sets the id from the argument, since that is the value the WHERE clause matched in
            // column 0.
            maintenance.setId(id);
            maintenance.setCarId(Integer.parseInt(cursor.getString(1)));
            maintenance.setName(cursor.getString(2));
            maintenance.setDate(cursor.getString(3));
            maintenance.setPrice(cursor.getString(4));
            maintenance.setRepairCenter(cursor.getString(5));
            maintenance.setMileage(cursor.getString(6));
            maintenance.setNote(cursor.getString(7));
            maintenance.setInvoice(cursor.getString(8));
        }
        cursor.close();
        return maintenance;
    }
    // Update a maintenance
    public int updateMaintenance(int id, Maintenance maintenance) {
        // Replaces all eight maintenance fields of the row whose _id equals id, and returns how
        // many rows changed, which is 0 if none matched.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(MAINTENANCE_CAR_ID, maintenance.getCarId());
        values.put(MAINTENANCE_NAME, maintenance.getName());
        values.put(MAINTENANCE_DATE, maintenance.getDate());
        values.put(MAINTENANCE_PRICE, maintenance.getPrice());
        values.put(MAINTENANCE_MILEAGE, maintenance.getMileage());
        values.put(MAINTENANCE_MECHANIC, maintenance.getRepairCenter());
        values.put(MAINTENANCE_NOTE, maintenance.getNote());
        values.put(MAINTENANCE_INVOICE, maintenance.getInvoice());

        // updating row
        return db.update(TABLE_MAINTENANCE, values, MAINTENANCE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    // Delete a maintenance
    public void deleteMaintenance(Maintenance maintenance) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by maintenance.getId(); an id with no matching row deletes nothing.
        db.delete(TABLE_MAINTENANCE, MAINTENANCE_ID + " = ?", new String[]{String.valueOf(maintenance.getId())});
        db.close();
    }

    //Delete Database and re-create it
    public void deleteDbAndCreate(){
        // Drops all three tables and recreates them empty, so every car, history and maintenance
        // row is lost.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORIES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAR);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAINTENANCE);
        // The history columns match onCreate, so positional history reads keep working after a
        // reset.
        db.execSQL("CREATE TABLE " + TABLE_HISTORIES + "(" + HISTO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + HISTO_DATE + " TEXT," + HISTO_HOUR + " TEXT," + HISTO_CAR_TITLE + " TEXT," + HISTO_VIN + " TEXT," + HISTO_MIL_STATUS + " TEXT," + HISTO_FAILURES + " TEXT," + HISTO_WEARS + " TEXT," + HISTO_POLLUTIONS + " TEXT," + HISTO_DRIVINGS + " TEXT," + HISTO_FAILURE_SCORE + " TEXT," + HISTO_WEAR_SCORE + " TEXT," + HISTO_POLLUTION_SCORE + " TEXT," + HISTO_DRIVING_SCORE + " TEXT," + HISTO_TOTAL_SCORE + " TEXT)");
        // The car columns here are in a different order than in onCreate; getCar reads them by
        // name, so it is not affected.
        db.execSQL("CREATE TABLE " + TABLE_CAR + "(" + CAR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + CAR_MAKE+ " TEXT," + CAR_MODEL + " TEXT," + CAR_MILEAGE + " TEXT," + CAR_MILEAGE_UNIT + " TEXT," + CAR_GENERATION + " TEXT," + CAR_EMAIL + " TEXT)");
        // The maintenance columns also keep onCreate's order, so indices 1 to 8 still line up.
        db.execSQL("CREATE TABLE " + TABLE_MAINTENANCE + "(" + MAINTENANCE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + MAINTENANCE_CAR_ID + " INTEGER," + MAINTENANCE_NAME + " TEXT," + MAINTENANCE_DATE + " TEXT," + MAINTENANCE_PRICE + " TEXT," + MAINTENANCE_MECHANIC + " TEXT," + MAINTENANCE_MILEAGE + " TEXT," + MAINTENANCE_NOTE + " TEXT," + MAINTENANCE_INVOICE + " TEXT)");
    }

    // Returns the column's value, or "" when the column is missing or null
    private String getColumnValue(Cursor cursor, String columnName){
        // getColumnIndex gives -1 for a name the cursor lacks, and this is checked before any
        // read.
        int colIndex = cursor.getColumnIndex(columnName);
        if(colIndex == -1){
            return "";
        }
        String data = "";
        if(!cursor.isNull(colIndex)) {
            data = cursor.getString(colIndex);
        }
        return data;
    }
}
