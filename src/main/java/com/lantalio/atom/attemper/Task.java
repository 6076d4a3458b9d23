package com.lantalio.atom.attemper;

import android.content.Intent;

/**
 * A job that MessageReceiver runs on each activity-create message until it is done.
 * Status: 0 cancelled, 1 running, 2 done, 3 failed.
 */
public abstract class Task {

    protected byte status;

    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * False once the task is done; MessageReceiver then drops it until its next initTasks.
     */
    public boolean valid() {
        return status != 2;
    }

    public abstract void run(Intent intent);
}
