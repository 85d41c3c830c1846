package com.fenvidex.crossword;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.StringRequest;

/**
 * Schedules requests on a background thread.
 */
public class AddRequestTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... params) {

        return addRequest(params);
    }

    /**
     * Adds the request in params[1] to the global queue, using the context in params[0].
     */
    protected RequestManager addRequest(Object... params) {

        // Get global instance of RequestManager
        RequestManager manager = RequestManager.getInstance((Context) params[0]);

        // params[1] must be a StringRequest, otherwise the cast throws on the worker thread.
        manager.addToRequestQueue(((StringRequest) params[1]));

        return manager;
    }

}
