/*
 * Wraps a single date string, set at construction and changeable later through setDate.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

public class GetDate_Helper {
    String Date;

    public GetDate_Helper(String date) {
        Date = date;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
