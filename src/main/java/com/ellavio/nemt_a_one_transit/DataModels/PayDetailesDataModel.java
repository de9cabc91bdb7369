/*
 * Holds pay summary figures as public strings grouped under the cr_, pr_ and last_ prefixes.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

public class PayDetailesDataModel {


    /**
     * Hour totals and payable amounts start as "0" for every prefix, as does cr_totalovetime;
     * every other field starts as an empty string.
     */
    public String cr_totalhours="0",cr_totalovetime="0",cr_hourrate="",cr_payableamount="0",cr_daystart="",cr_dayend="",pr_totalhours="0",pr_totalovetime="",pr_hourrate="",pr_payableamount="0", pr_daystart="",pr_dayend="",last_totalhours="0",
    last_totalovetime="",last_payableamount="0",last_approval="",cr_runs="",cr_miles="",pr_runs="",pr_miles="",last_runs="",last_miles="";

}
