/*
 * Holds one trip's summary as strings, each with a getter and a setter: trip id, driver id,
 * status, patient name, pickup phone, pickup time, and pickup and drop addresses.
 */
package com.ellavio.nemt_a_one_transit.DataBase;

public class TripDataHelperClass {
    String  Trip_id, Trip_status;
    String Driver_id;
    String Patient_name, Pick_Pnumber;
    String Pickup_time;
    String Pick_add, Drop_add;

    /**
     * Leaves every field null until the setters fill them.
     */
    public TripDataHelperClass(){

    }
    /**
     * The parameter order differs from the field declarations, with driver_id second and before
     * trip_status, so positional calls must follow this signature.
     */
    public TripDataHelperClass(String trip_id,String driver_id, String trip_status, String patient_name, String pick_Pnumber, String pickup_time, String pick_add, String drop_add) {
        Trip_id = trip_id;
        Driver_id = driver_id;
        Trip_status = trip_status;
        Patient_name = patient_name;
        Pick_Pnumber = pick_Pnumber;
        Pickup_time = pickup_time;
        Pick_add = pick_add;
        Drop_add = drop_add;
    }
    public String getTrip_id() {
        return Trip_id;
    }
    public String getDriver_id() {
        return Driver_id;
    }

    public void setTrip_id(String trip_id) {
        Trip_id = trip_id;
    }

    public String getTrip_status() {
        return Trip_status;
    }

    public void setTrip_status(String trip_status) {
        Trip_status = trip_status;
    }

    public String getPatient_name() {
        return Patient_name;
    }

    public void setPatient_name(String patient_name) {
        Patient_name = patient_name;
    }

    public String getPick_Pnumber() {
        return Pick_Pnumber;
    }

    public void setPick_Pnumber(String pick_Pnumber) {
        Pick_Pnumber = pick_Pnumber;
    }

    public String getPickup_time() {
        return Pickup_time;
    }

    public void setDriver_id(String driver_id) {
        Driver_id = driver_id;
    }

    public void setPickup_time(String pickup_time) {
        Pickup_time = pickup_time;
    }

    public String getPick_add() {
        return Pick_add;
    }

    public void setPick_add(String pick_add) {
        Pick_add = pick_add;
    }

    public String getDrop_add() {
        return Drop_add;
    }

    public void setDrop_add(String drop_add) {
        Drop_add = drop_add;
    }
}
