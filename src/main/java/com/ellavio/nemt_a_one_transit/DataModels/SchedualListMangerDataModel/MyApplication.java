/*
 * Application class that adds nothing beyond what MultiDexApplication already provides.
 */
package com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication {
}
