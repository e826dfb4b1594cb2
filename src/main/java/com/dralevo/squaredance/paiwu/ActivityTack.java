/*
 * Holds one shared list of activities reached through getInstanse; callers add and remove entries
 * themselves, and remove drops only the first equal entry.
 */
package com.dralevo.squaredance.paiwu;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 Activity 栈
 */
public class ActivityTack {

    private static final ActivityTack tack = new ActivityTack();

    private final List<Activity> activityList = new ArrayList<Activity>();

    public static ActivityTack getInstanse() {
        return tack;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }
}
