/*
 * Plain data holder with no checks; the subject's name and lecturer are copied beside subjectID,
 * so a later change to the subject shows here only when these fields are set again.
 */
package com.sellevan.mylectures;

/**
 * Model for one weekly lecture of a subject. Times are "hh:mm a" text and weekDay runs from 1 (Sunday) to 7.
 */
public class Lecture {

    int id;
    /**
     * Same numbering as Calendar.DAY_OF_WEEK; the add-lecture screen's tab at index 3 is saved as
     * 4, that is Wednesday.
     */
    int weekDay;
    int subjectID;
    String subject;
    String lecturer;
    /**
     * Twelve-hour text, e.g. 14:30 is held as "02:30 PM"; compared as plain strings such values do
     * not sort by time, since "01:00 PM" comes before "09:00 AM".
     */
    String beginTime;
    String endTime;
    /**
     * Building, room and section are free text; a section such as "3" is kept as text, not as a
     * number.
     */
    String buildLecture;
    String classLecture;
    String sectionLecture;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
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

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBuildLecture() {
        return buildLecture;
    }

    public void setBuildLecture(String buildLecture) {
        this.buildLecture = buildLecture;
    }

    public String getClassLecture() {
        return classLecture;
    }

    public void setClassLecture(String classLecture) {
        this.classLecture = classLecture;
    }

    public String getSectionLecture() {
        return sectionLecture;
    }

    public void setSectionLecture(String sectionLecture) {
        this.sectionLecture = sectionLecture;
    }
}
