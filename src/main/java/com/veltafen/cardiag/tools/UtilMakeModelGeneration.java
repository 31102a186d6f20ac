/*
 * Loads vehicle make, model and generation rows from a semicolon-separated asset file and derives
 * the choices for cascading make, model and generation lists. csvToMakeModelGenerationList builds
 * the row list first. getModelsByMake then filters it by the chosen make, and
 * getGenerationsByModel filters it by the chosen model. Both return distinct values in sorted
 * order.
 */
package com.veltafen.cardiag.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UtilMakeModelGeneration {
    private Context context;

    public UtilMakeModelGeneration(Context context) {
        this.context = context;
    }

    /**
     * Keeps the models of rows whose make matches ignoring case; the set drops duplicates and the
     * sort orders them. Rows ("X","A"), ("x","B"), ("X","A") with make "X" give [A, B]. A null
     * make argument throws, and rows with a null make are skipped.
     */
    public List<String> getModelsByMake(List<MakeModelGeneration> list, String make) {
        Set<String> modelSet = new HashSet<>();

        for (MakeModelGeneration mmg : list) {
            if (make.equalsIgnoreCase(mmg.getMake())) {
                modelSet.add(mmg.getModel());
            }
        }

        List<String> resultList = new ArrayList<>(modelSet);
        Collections.sort(resultList);

        return resultList;
    }

    /**
     * Matches on model only, not make, so a model name shared by two makes merges both makes'
     * generations into one sorted list.
     */
    public List<String> getGenerationsByModel(List<MakeModelGeneration> list, String model) {
        Set<String> generationSet = new HashSet<>();

        for (MakeModelGeneration mmg : list) {
            if (model.equalsIgnoreCase(mmg.getModel())) {
                generationSet.add(mmg.getGeneration());
            }
        }

        List<String> resultList = new ArrayList<>(generationSet);
        Collections.sort(resultList);

        return resultList;
    }

    public List<MakeModelGeneration> csvToMakeModelGenerationList(String filename) {
        List<MakeModelGeneration> makeModelGenerationList = new ArrayList<MakeModelGeneration>();
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of -1 keeps trailing empty fields, so "1;X;;" still gives four tokens; a
                // line with fewer than three semicolons throws ArrayIndexOutOfBoundsException,
                // ending the loop.
                String[] tokens = line.split(";", -1);
                makeModelGenerationList.add(new MakeModelGeneration(tokens[0], tokens[1], tokens[2], tokens[3]));
            }
            reader.close();
        } catch (Exception ex) {
            // On any failure, such as a missing asset or short line, the rows read before it are
            // returned.
            ex.printStackTrace();
        }
        return makeModelGenerationList;
    }

    //Déclaration d'une classe MakeModelGeneration pour le stockage des listes déroulantes Marque, Modèle et Génération
    public class MakeModelGeneration {
        /**
         * The first column is stored as id but is not exposed by any getter here.
         */
        String id, make, model, generation;

        public MakeModelGeneration(String id, String make, String model, String generation) {
            this.id = id;
            this.make = make;
            this.model = model;
            this.generation = generation;
        }

        public String getMake() {
            return make;
        }

        public String getModel() {
            return model;
        }

        public String getGeneration() {
            return generation;
        }
    }
}
