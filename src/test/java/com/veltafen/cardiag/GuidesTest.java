/*
 * Walks the manual diagnosis tree and the repair guides from the home screen, following each
 * started activity with next. next checks the intent's target and builds that activity from it.
 * The tree tests check that answers open child question screens until a leaf, which shows its
 * causes in a dialog instead. They also check that the two tree files resolve parents to children
 * in file order. The repair test opens a category, filters its list by text and opens one repair's
 * description.
 */
package com.veltafen.cardiag;

import static com.veltafen.cardiag.HomeTest.idle;
import static com.veltafen.cardiag.HomeTest.startWithCar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.veltafen.cardiag.activity.MainActivity;
import com.veltafen.cardiag.activity.RepairDescriptionActivity;
import com.veltafen.cardiag.activity.RepairListActivity;
import com.veltafen.cardiag.activity.TreeActivity;
import com.veltafen.cardiag.domain.ManualDiag;
import com.veltafen.cardiag.tools.UtilsJson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The manual diagnosis tree (J6) and the repair guides (J8). */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    /** Opens the activity the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric records started intents without launching anything, so the next one is
        // popped, its target class checked, and the activity built from that same intent through
        // setup, which runs create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        // Builds each row through getView and reads the text view named by textId, so one helper
        // serves both the tree and the repair lists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // Passes the adapter's own view for the row, so listeners that read the clicked view get
        // real content.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void symptomOpensQuestionsThenBranchesThenCauses() {
        MainActivity main = startWithCar("Renault", "Clio");
        // diagManbtn opens the manual diagnosis, and seebtn opens its "What do you see?" branch as
        // a TreeActivity.
        main.findViewById(R.id.diagManbtn).performClick();
        idle();
        main.findViewById(R.id.seebtn).performClick();
        TreeActivity see = next(main, TreeActivity.class);
        assertEquals("What do you see?", ((TextView) see.findViewById(R.id.treeTitle)).getText().toString());
        ListView answers = see.findViewById(R.id.treeList);
        assertEquals(List.of("Smoke from the exhaust", "A warning light on the dashboard", "A fluid leak under the car"),
                rows(answers, R.id.treeResponse));

        tap(answers, 0);
        TreeActivity smoke = next(see, TreeActivity.class);
        assertEquals("What colour is the smoke?", ((TextView) smoke.findViewById(R.id.treeTitle)).getText().toString());
        ListView colours = smoke.findViewById(R.id.treeList);
        assertEquals(List.of("Blue smoke", "White smoke", "Black smoke"), rows(colours, R.id.treeResponse));

        tap(colours, 0);
        // A leaf answer starts no activity; its causes appear in one dialog, each as Description,
        // Cause and Solution lines.
        assertNull(shadowOf(smoke).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Description : Worn piston rings or valve seals let oil into the cylinders.\n"
                + "Cause : Oil burning\nSolution : Check the oil level and the compression"));
        assertTrue(text, text.contains("Cause : Worn turbocharger\nSolution : Have the turbocharger seals checked"));
    }

    @Test
    public void treeFileRulesKeepFileOrder() {
        UtilsJson utils = new UtilsJson(RuntimeEnvironment.getApplication());
        // ids.txt ties parent ids to child ids, and manual_diag.csv holds each node; children come
        // back in file order, an unknown parent gives an empty list, and an unknown node gives
        // null.
        List<List<String>> ids = utils.csvToIdsList("ids.txt");
        List<ManualDiag> nodes = utils.csvToManualDiagList("manual_diag.csv");
        assertEquals(List.of("82", "83", "84"), utils.getChildrenIdsByParentId(ids, "81"));
        assertEquals(List.of(), utils.getChildrenIdsByParentId(ids, "999"));
        assertNull(utils.getInfoById(nodes, "999"));
        ManualDiag leaf = utils.getInfoById(nodes, "86");
        // A leaf has an empty question and carries a diagnostic title instead.
        assertEquals("", leaf.getTitleQuestion());
        assertEquals("Empty tank", leaf.getDiagnostic_titles());
        // Each root has a question, and every child it lists exists in the node file, so no answer
        // in the tree leads to a missing node.
        for (String root : new String[]{"46", "16", "66", "2", "81"}) {
            assertTrue(root, !utils.getInfoById(nodes, root).getTitleQuestion().isEmpty());
            for (String child : utils.getChildrenIdsByParentId(ids, root)) {
                assertTrue(child, utils.getInfoById(nodes, child) != null);
            }
        }
    }

    @Test
    public void categoryListsTheCarsMakeFirstFiltersAndOpensARepair() {
        MainActivity main = startWithCar("Renault", "Clio");
        main.findViewById(R.id.repairbtn).performClick();
        idle();
        // The first category is tapped; its list carries the title "Engine".
        tap(main.findViewById(R.id.repairCategoriesList), 0);
        RepairListActivity repairs = next(main, RepairListActivity.class);
        assertEquals("Engine", repairs.getSupportActionBar().getTitle());
        ListView list = repairs.findViewById(R.id.repairList);
        assertEquals(List.of("Replace the timing belt", "Replace the spark plugs", "Change the engine oil", "Clean the EGR valve"),
                rows(list, R.id.repName));

        Toolbar toolbar = repairs.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.rep_action_search).getActionView();
        // Filtering ignores case and accents: "OIL" finds the oil change, and "bèlt" finds the
        // timing belt.
        for (String[] query : new String[][]{{"OIL", "Change the engine oil"}, {"bèlt", "Replace the timing belt"}}) {
            search.setQuery(query[0], false);
            // The filter completes asynchronously, so the list is fetched again and polled up to
            // 100 times at 20 ms, about 2 s, until one row is left.
            for (int i = 0; i < 100 && rows(list = repairs.findViewById(R.id.repairList), R.id.repName).size() != 1; i++) {
                SystemClock.sleep(20);
                idle();
            }
            assertEquals(List.of(query[1]), rows(list, R.id.repName));
        }

        // The row's own view is clicked; after the "bèlt" filter, row 0 is the timing belt.
        list.getAdapter().getView(0, null, list).performClick();
        RepairDescriptionActivity description = next(repairs, RepairDescriptionActivity.class);
        assertEquals("Replace the timing belt", ((TextView) description.findViewById(R.id.repairName)).getText().toString());
        assertTrue(((TextView) description.findViewById(R.id.repairDescription)).getText().toString().startsWith("Lock the camshaft"));
        // The home button finishes the description screen.
        shadowOf(description).clickMenuItem(android.R.id.home);
        assertTrue(description.isFinishing());
    }
}
