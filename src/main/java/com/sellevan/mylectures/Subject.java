/*
 * Plain data holder with no checks; units and the counts arrive and stay as text, so a caller
 * parses them before any arithmetic, e.g. units "3".
 */
package com.sellevan.mylectures;

/**
 * Model for one subject: its names, units and symbol, and its lecture, homework, exam and absence counts as text.
 */
public class Subject {

    int id;
    String subject;
    String lecturer;
    String units;
    String symbol;
    /**
     * Counts of this subject's lectures, homeworks and exams as text, e.g. "2", not lists of the
     * records.
     */
    String lectures;
    String homeWorks;
    String exams;
    String absence;
    /**
     * Id of the subject's absence record, kept apart from absence, which is the count itself; null
     * when the subject has no absence record yet.
     */
    String absenceID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLectures() {
        return lectures;
    }

    public void setLectures(String lectures) {
        this.lectures = lectures;
    }

    public String getHomeWorks() {
        return homeWorks;
    }

    public void setHomeWorks(String homeWorks) {
        this.homeWorks = homeWorks;
    }

    public String getExams() {
        return exams;
    }

    public void setExams(String exams) {
        this.exams = exams;
    }

    public String getAbsence() {
        return absence;
    }

    public void setAbsence(String absence) {
        this.absence = absence;
    }

    public String getAbsenceID() {
        return absenceID;
    }

    public void setAbsenceID(String absenceID) {
        this.absenceID = absenceID;
    }
}
