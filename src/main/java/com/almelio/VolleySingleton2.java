/*
 * Keeps one lazily created Volley request queue and tags every request added through it.
 */
package com.almelio;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton2 {

    public static final String TAG = "c";
    private static VolleySingleton2 instance;
    private Context                 context;
    private RequestQueue requestQueue;


    public VolleySingleton2(Context context ) {

        this.context = context;
        this.instance=this;
    }





    /**
     * Returns the most recently constructed instance, or null if the constructor has not yet run.
     */
    public static synchronized VolleySingleton2 getInstance() {

        return instance;
    }

    /**
     * The shared tag lets all these requests be cancelled together through the queue's cancelAll.
     */
    public <T> void addToRequestQueue(Request<T> req) {

        req.setTag(TAG);
        getRequestQueue().add(req);
    }



    public RequestQueue getRequestQueue() {

        if( requestQueue == null ) {

            requestQueue = Volley.newRequestQueue( context );
        }
        return requestQueue;
    }
}
