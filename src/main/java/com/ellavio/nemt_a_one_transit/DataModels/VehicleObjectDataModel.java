/*
 * Holds a vehicle's id, number and name as strings, each starting empty.
 */
package com.ellavio.nemt_a_one_transit.DataModels;

public class VehicleObjectDataModel {
    public String id="",vnumber="",
            vname="";
}
