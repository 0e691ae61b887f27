package com.tordatix.clubapp.my_class;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The process's one Volley request queue, made from the application context on first use. A queue
 * made for each screen would start dispatcher threads that are never stopped.
 */
public final class MyRequestQueue {
    private static RequestQueue queue;

    private MyRequestQueue() {
    }

    public static synchronized RequestQueue get(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
