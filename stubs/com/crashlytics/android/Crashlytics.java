// Small stand-in for the Crashlytics crash-reporting library (no registry here serves it): the one
// call the project makes, logException, writes what it is given to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable t) { Log.e("Crashlytics", "logException", t); }
}
