/*
 * Reads semicolon-separated asset files into lists used for manual diagnosis and repairs, and
 * looks entries up in them. csvToManualDiagList and csvToRepairList build one domain object per
 * line. csvToIdsList keeps raw token rows, which getChildrenIdsByParentId scans as parent-to-child
 * id pairs, and getInfoById finds a ManualDiag by id. Each loader prints any read or parse error
 * and returns the rows collected before it.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;

import com.veltafen.cardiag.domain.ManualDiag;
import com.veltafen.cardiag.domain.Repair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UtilsJson {
    private Context context;

    public UtilsJson(Context context) {
        this.context = context;
    }

    //Obtenir l'élément correspondant à l'id
    public ManualDiag getInfoById(List<ManualDiag> list, String id) {
        // Linear scan that returns the first entry whose id matches ignoring case, or null when
        // none does; an entry with a null id throws.
        ManualDiag manualDiag = null;
        for (ManualDiag md : list) {
            if (md.getId().equalsIgnoreCase(id)) {
                manualDiag = md;
                break;
            }
        }
        return manualDiag;
    }

    //Obtenir les enfants des id Parent importés du fichier CSV
    public List<String> getChildrenIdsByParentId(List<List<String>> list, String parentId) {
        // Each row is read as [parentId, childId, ...]: column 0 is compared ignoring case and
        // column 1 collected in file order, duplicates kept. A row with only one token throws.
        List<String> ids = new ArrayList<>();

        for (List<String> l : list) {
            if (l.get(0).equalsIgnoreCase(parentId)) {
                ids.add(l.get(1));
            }
        }
        return ids;
    }

    //Importer le fichier CSV et obtenir ses informations
    public List<ManualDiag> csvToManualDiagList(String filename) {
        List<ManualDiag> manualDiagList = new ArrayList<ManualDiag>();
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so six fields are always needed; a
                // shorter line throws and stops the import there.
                String[] tokens = line.split(";", -1);
                manualDiagList.add(new ManualDiag(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5]));
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return manualDiagList;
    }

    //Importer les lignes d'ids du fichier CSV
    public List csvToIdsList(String filename) {
        // Raw list whose elements are List<String> rows, as getChildrenIdsByParentId expects.
        List ids = new ArrayList();
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // Without a limit, trailing empty fields are dropped: "A;B;;" yields [A, B].
                // Arrays.asList gives a fixed-size row.
                String[] tokens = line.split(";");
                ids.add(Arrays.asList(tokens));
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ids;
    }

    public List<Repair> csvToRepairList(String filename) {
        List<Repair> repairList = new ArrayList<Repair>();
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.split(";", -1);
                // Each line must hold at least four fields or the import stops at that line.
                repairList.add(new Repair(tokens[0], tokens[1], tokens[2], tokens[3]));
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return repairList;
    }
}
