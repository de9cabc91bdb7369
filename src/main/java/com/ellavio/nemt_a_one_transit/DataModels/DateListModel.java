/*
 * Holds one date and a start and end date, all as unparsed strings, set either together through
 * the three-argument constructor or one at a time through the setters.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

public class DateListModel {
    String Date,StartDate,EndDate;

    /**
     * Leaves all three fields null until the setters run.
     */
    public DateListModel() {
    }

    public DateListModel(String date, String startDate, String endDate) {
        Date = date;
        StartDate = startDate;
        EndDate = endDate;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }
}
