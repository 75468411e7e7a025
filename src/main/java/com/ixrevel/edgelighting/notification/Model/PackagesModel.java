package com.ixrevel.edgelighting.notification.Model;

import android.graphics.drawable.Drawable;

/**
 * One app in the list: status 0 means its notifications light the edge, 1 means they do not.
 */
public class PackagesModel {
    public int id;
    public String appName;
    public String packageName;
    public Drawable appIcon;
    public int status;

    public PackagesModel() {
    }

    public PackagesModel(int id, String appName, String packageName, Drawable appIcon, int status) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.status = status;
    }

    public void setId(int id) {
        this.id = id;
    }
}
