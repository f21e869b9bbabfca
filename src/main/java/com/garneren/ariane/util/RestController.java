/*
 * Lazy singleton around one Volley RequestQueue that every screen sends through.
 */
package com.garneren.ariane.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue.
 */
public class RestController {
    private static RestController instance;
    private final RequestQueue requestQueue;

    private RestController(Context context) {
        // The application context keeps the queue from holding the first caller's activity alive.
        // Contexts passed by later callers are not used.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized, so two first calls at the same time still create only one queue.
     */
    public static synchronized RestController getInstance(Context context) {
        if (instance == null) {
            instance = new RestController(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
