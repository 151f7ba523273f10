/*
 * Application subclass that keeps a list of activities passed to addActivity and gives out the
 * PrinterManager from PrinterManager.getInstance.
 */
package com.tortenor.pos.utill;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public PrinterManager getPrinterManager() {
        return PrinterManager.getInstance();
    }
}
