/*
 * Exercises the SQLite DatabaseHandler under Robolectric, which supplies the application context.
 * Each test gets a new handler from open() and relies on the database starting empty, as the car
 * test's first count of 0 shows. The three tests cover history records, the single car row and
 * maintenance records.
 */
package com.veltafen.cardiag.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltafen.cardiag.db.sqlite.DatabaseHandler;
import com.veltafen.cardiag.domain.Car;
import com.veltafen.cardiag.domain.History;
import com.veltafen.cardiag.domain.Maintenance;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler db;

    @Before
    public void open() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a history whose fourteen text fields differ only in date and total score; the double
     * space in the title, the &&-joined items and the empty driving items must come back
     * unchanged.
     */
    private static History history(String date, String score) {
        return new History(date, "10:00:00", "Renault  Clio", "VF1AA", "ON", "P0133&&O2 sensor&&Wiring",
                "12.4V - Normal", "Closed loop", "", "90", "100", "85", "1", score);
    }

    @Test
    public void historiesNewestFirstAndReadBackById() {
        db.addHistory(history("01/01/2026", "70"));
        db.addHistory(history("02/01/2026", "88"));

        // The later-added record, dated 02/01/2026, is expected first, and getLatestHistory must
        // return that same record, with score 88.
        List<History> all = db.getAllHistories();
        assertEquals(2, all.size());
        assertEquals("02/01/2026", all.get(0).getDate());
        assertEquals("88", db.getLatestHistory().getTotalScore());
        assertEquals(2, db.getHistoriesCount());

        // all.get(1) is the older record with score 70; comparing two lists of all fourteen
        // getters shows any failing field in one message.
        History h = db.getHistory(all.get(1).getId());
        String[] expected = {"01/01/2026", "10:00:00", "Renault  Clio", "VF1AA", "ON", "P0133&&O2 sensor&&Wiring",
                "12.4V - Normal", "Closed loop", "", "90", "100", "85", "1", "70"};
        String[] actual = {h.getDate(), h.getHour(), h.getCarTitle(), h.getVin(), h.getMilStatus(),
                h.getEngineFailureItems(), h.getComponentWearItems(), h.getPollutionItems(), h.getDrivingItems(),
                h.getEngineFailureScore(), h.getComponentWearScore(), h.getPollutionScore(), h.getDrivingScore(),
                h.getTotalScore()};
        assertEquals(List.of(expected), List.of(actual));

        // After clearing, the latest history and a lookup by a once-valid id give null rather than
        // throwing.
        db.deleteAllHistories();
        assertEquals(0, db.getAllHistories().size());
        assertNull(db.getLatestHistory());
        assertNull(db.getHistory(h.getId()));
    }

    @Test
    public void carCountReadAndUpdateById() {
        assertEquals(0, db.getCountCar());
        assertNull(db.getCar());
        // The 0 passed as id is not kept: the stored row gets id 1.
        db.addCar(new Car(0, "Renault", "Clio", "IV", "120000", "km", "a@b.c"));
        assertEquals(1, db.getCountCar());
        Car car = db.getCar();
        assertEquals(1, car.getId());
        assertEquals("Clio", car.getModel());
        assertEquals("km", car.getMileageUnit());

        // updateCar returns the number of rows changed: 1 for the existing car, 0 for id 7, which
        // matches no row and adds none, so the count stays 1.
        assertEquals(1, db.updateCar(1, new Car(1, "Peugeot", "208", "", "", "", "x@y.z")));
        assertEquals(0, db.updateCar(7, new Car(7, "Fiat", "500", "", "", "", "")));
        car = db.getCar();
        assertEquals("Peugeot", car.getMake());
        assertEquals("208", car.getModel());
        assertEquals("x@y.z", car.getEmail());
        assertEquals(1, db.getCountCar());
    }

    @Test
    public void maintenancesAddedReadUpdatedDeletedAndOrdered() {
        // The adding constructor takes the car id first and no row id; the update below uses the
        // constructor that also takes the row id.
        db.addMaintenance(new Maintenance(1, "Oil change", "2025/03/01", "80", "Garage A", "50000", "synthetic", ""));
        db.addMaintenance(new Maintenance(1, "Tyres", "2025/09/15", "400", "Garage B", "60000", "", "/external/images/1"));

        // Tyres, added later and dated later, must come first.
        List<Maintenance> all = db.getAllMaintenances();
        assertEquals("Tyres", all.get(0).getName());
        assertEquals("Oil change", all.get(1).getName());

        Maintenance oil = db.getMaintenanceById(all.get(1).getId());
        assertEquals("Garage A", oil.getRepairCenter());
        assertEquals("50000", oil.getMileage());
        assertEquals("synthetic", oil.getNote());
        assertEquals("80", oil.getPrice());
        assertEquals(1, oil.getCarId());
        assertEquals("/external/images/1", db.getMaintenanceById(all.get(0).getId()).getInvoice());
        // An id with no row gives null.
        assertNull(db.getMaintenanceById(999));

        assertEquals(1, db.updateMaintenance(oil.getId(), new Maintenance(oil.getId(), 1, "Oil change", "2025/03/02",
                "95", "Garage C", "50100", "", "")));
        Maintenance updated = db.getMaintenanceById(oil.getId());
        assertEquals("95", updated.getPrice());
        assertEquals("Garage C", updated.getRepairCenter());

        // deleteMaintenance takes the whole object; only the other row, Tyres, must remain.
        db.deleteMaintenance(updated);
        all = db.getAllMaintenances();
        assertEquals(1, all.size());
        assertEquals("Tyres", all.get(0).getName());
    }
}
