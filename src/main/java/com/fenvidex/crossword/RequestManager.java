package com.fenvidex.crossword;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class RequestManager {

    private static Context appContext;
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Only the first caller's context is kept; later calls to getInstance ignore theirs.
        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * App-wide singleton instance.
     * 
     * @return App-wide instance of {@link RequestManager}
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (null == instance)
            instance = new RequestManager(context);
        return instance;
    }
    
    /**
     * Returns the request queue, creating and starting it on first use
     * with the application context.
     * 
     * @return the request queue
     */
    public RequestQueue getRequestQueue() {
        // The constructor calls this, so the queue is first built inside the synchronized
        // getInstance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        	DiskBasedCache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1000);
            BasicNetwork network = new BasicNetwork(new HurlStack());
 	        requestQueue = new RequestQueue(cache, network);
 	        requestQueue.start();
        }

        return requestQueue;
    }
 
    /**
     * Adds the specified request to the global queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
    	// A null from req.getUrl() only prints a stack trace; the request is still enqueued.
    	if (req.getUrl() == null) {
			new RuntimeException("Request has no URL").printStackTrace();
		}
    	
        getRequestQueue().add(req);
    }
    
}
