/*
 * Plain data holder with no checks: each field is set separately through its setter, so an unset
 * int stays 0 and an unset text stays null.
 */
package com.sellevan.mylectures;

/**
 * Model for one homework or exam of a subject, with its Gregorian ("yyyy-MM-dd") and Hijri dates.
 */
public class HomeWorkExam {

    int id;
    int subjectID;
    String description;
    /**
     * Nothing ties dateG to dateH; the caller keeps them on the same day, for instance by deriving
     * dateH with DateHijri.convertDateToHijri.
     */
    String dateG;
    String dateH;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateG() {
        return dateG;
    }

    public void setDateG(String dateG) {
        this.dateG = dateG;
    }

    public String getDateH() {
        return dateH;
    }

    public void setDateH(String dateH) {
        this.dateH = dateH;
    }
}
