/*
 * Keeps two in-memory timestamps, one for the user's own info and one for the circle, in a lazily
 * created singleton; nothing is persisted, so both start at 0 in each new process.
 */
package com.dralevo.squaredance.paiwu.data;

public class RunningInfo {
    private static RunningInfo instance;


    private RunningInfo() {

    }

    public static RunningInfo getInstance() {
        if (instance == null) {
            instance = new RunningInfo();
        }
        return instance;
    }

    /**
     * Setting both back to 0 returns them to the never-recorded state of a fresh process.
     */
    public void reset() {
        myInfoUpdateTime = 0;
        circleUpdateTime = 0;
    }

    private long myInfoUpdateTime;

    public long getMyInfoUpdateTime() {
        return myInfoUpdateTime;
    }

    public void setMyInfoUpdateTime(long myInfoUpdateTime) {
        this.myInfoUpdateTime = myInfoUpdateTime;
    }

    private long circleUpdateTime;

    public long getCircleUpdateTime() {
        return circleUpdateTime;
    }

    public void setCircleUpdateTime(long circleUpdateTime) {
        this.circleUpdateTime = circleUpdateTime;
    }
}
