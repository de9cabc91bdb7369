/*
 * Process-wide holder for one trip model. Readers get null until setSchedualObjectDataModel has
 * run, and each set replaces the trip for every later reader.
 */
package com.ellavio.nemt_a_one_transit.SingletonClasses;

import com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.SchedualObjectDataModel;

/**
 * The trip the driver opened from the schedule, shared with the screens that update it.
 */
public class CallDetailSingleton {
    private static CallDetailSingleton instance;
    private SchedualObjectDataModel schedualObjectDataModel;

    /**
     * synchronized, so two first calls on different threads cannot create two instances.
     */
    public static synchronized CallDetailSingleton getInstance() {
        if (instance == null) {
            instance = new CallDetailSingleton();
        }
        return instance;
    }

    public SchedualObjectDataModel getSchedualObjectDataModel() {
        return schedualObjectDataModel;
    }

    public void setSchedualObjectDataModel(SchedualObjectDataModel schedualObjectDataModel) {
        this.schedualObjectDataModel = schedualObjectDataModel;
    }
}
