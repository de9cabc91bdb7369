package com.ellavio.nemt_a_one_transit.Receiver;

/**
 * The application: keeps itself for static access and hands the connectivity listener on.
 */
public class MyApplication extends com.ellavio.nemt_a_one_transit.DataModels.SchedualListMangerDataModel.MyApplication {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set only here, so getInstance returns null until the application has
        // been created.
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // This writes the receiver's static field. One listener holds at a time, and null removes
        // it.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
