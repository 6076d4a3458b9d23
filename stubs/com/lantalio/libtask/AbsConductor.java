// Stand-in for the maker's libtask library (not served by any registry): one request, its params, callbacks and result.
package com.lantalio.libtask;

import android.content.Context;

import java.io.IOException;

public abstract class AbsConductor {

    private final TaskCallback[] callbacks;
    private volatile Object[] params;
    private volatile Object result;

    public AbsConductor(TaskCallback... callbacks) {
        this.callbacks = callbacks == null ? new TaskCallback[0] : callbacks;
    }

    public void setParams(Object... params) {
        this.params = params;
    }

    public Object[] getParams() {
        return params;
    }

    public Object getResult() {
        return result;
    }

    void setResult(Object result) {
        this.result = result;
    }

    TaskCallback[] getCallbacks() {
        return callbacks;
    }

    /** Runs the request on the worker thread; returns the body of a 2xx answer, throws otherwise. */
    protected abstract byte[] execute(Context ctx) throws IOException;
}
