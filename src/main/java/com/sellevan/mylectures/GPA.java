package com.sellevan.mylectures;

/**
 * Model for one row of the GPA calculator: a subject, its lecturer and its units.
 */
public class GPA {

    int id;
    int unit;
    String subject;
    String lecturer;
    // The grade typed into this subject's row, kept here as rows are reused.
    String grade = "";

    public void setId(int id) {
        this.id = id;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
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

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
