package com.fenvidex.crossword;

import android.content.Context;

public class RequestManager {

    private static Context appContext;
    private static RequestManager instance;
    private com.android.volley.RequestQueue requestQueue;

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
    public com.android.volley.RequestQueue getRequestQueue() {
        // The constructor calls this, so the queue is first built inside the synchronized
        // getInstance.
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(appContext.getApplicationContext());
        	com.android.volley.toolbox.DiskBasedCache cache = new com.android.volley.toolbox.DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1000);
            com.android.volley.toolbox.BasicNetwork network = new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack());
 	        requestQueue = new com.android.volley.RequestQueue(cache, network);
 	        requestQueue.start();
        }

        return requestQueue;
    }
 
    /**
     * Adds the specified request to the global queue
     */
    public <T> void addToRequestQueue(com.android.volley.Request<T> req) {
    	// A null from req.getUrl() only prints a stack trace; the request is still enqueued.
    	if (req.getUrl() == null) {
			try {
				throw new RuntimeException("FOOO");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
        getRequestQueue().add(req);
    }
    
}
