/*
 * Wraps AsyncTask.executeOnExecutor, an API 11 call, in a class of its own so it is only reached
 * behind a version check.
 */
package com.hm.gaokao.bitmap;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * The annotation only marks the class for Honeycomb; callers on older versions must not reach it,
 * as AreaCollegePMActivity's check ensures.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SDK11 {

    /**
     * Runs the task on the shared thread pool, so tasks run side by side rather than one at a
     * time as execute() does from API 11 on.
     */
    @SafeVarargs
    public static <Params> void executeOnThreadPool(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
