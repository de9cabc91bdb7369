package com.ellavio.nemt_a_one_transit.DataModels;

/**
 * One calendar day as the day, month and year strings it was given.
 */
public class Calender_Helper {
    /**
     * These are the strings as given, neither parsed nor checked, and visible only inside this
     * package.
     */
    String day, month, year;

    public Calender_Helper(String day, String month, String year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
