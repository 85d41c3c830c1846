package com.fenvidex.crossword;

import android.content.Context;

public class RequestManager {

    private static Context appContext;
    private static RequestManager instance;
    private com.a.a.o requestQueue;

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
    public com.a.a.o getRequestQueue() {
        // The constructor calls this, so the queue is first built inside the synchronized
        // getInstance.
        if (requestQueue == null) {
            requestQueue = com.a.a.a.o.a(appContext.getApplicationContext());
        	com.a.a.a.e cache = new com.a.a.a.e(appContext.getApplicationContext().getCacheDir(), 1000);
            com.a.a.a.c network = new com.a.a.a.c(new com.a.a.a.j());
 	        requestQueue = new com.a.a.o(cache, network);
 	        requestQueue.a();
        }

        return requestQueue;
    }
 
    /**
     * Adds the specified request to the global queue
     */
    public <T> void addToRequestQueue(com.a.a.n<T> req) {
    	// A null from req.c() only prints a stack trace; the request is still enqueued.
    	if (req.c() == null) {
			try {
				throw new RuntimeException("FOOO");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
        getRequestQueue().a(req);
    }
    
}
