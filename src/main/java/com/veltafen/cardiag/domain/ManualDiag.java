/*
 * Holds one step of a question-and-choice diagnosis: a question title, the choice text, and
 * diagnostic titles, descriptions and remedies, each as one string. Only the id can be changed
 * after construction, because only id has a setter.
 */
package com.veltafen.cardiag.domain;

public class ManualDiag {

    /**
     * Kept as a String, not a number.
     */
    String id;
    String titleQuestion;
    String choiceText;
    String diagnostic_titles;
    String diagnostic_descriptions;
    String diagnostic_remedes;

    public ManualDiag(String id, String titleQuestion, String choiceText, String diagnostic_titles, String diagnostic_descriptions, String diagnostic_remedes) {
        this.id = id;
        this.titleQuestion = titleQuestion;
        this.choiceText = choiceText;
        this.diagnostic_titles = diagnostic_titles;
        this.diagnostic_descriptions = diagnostic_descriptions;
        this.diagnostic_remedes = diagnostic_remedes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitleQuestion() {
        return titleQuestion;
    }

    public String getChoiceText() {
        return choiceText;
    }

    public String getDiagnostic_titles() {
        return diagnostic_titles;
    }

    public String getDiagnostic_descriptions() {
        return diagnostic_descriptions;
    }

    public String getDiagnostic_remedes() {
        return diagnostic_remedes;
    }
}
