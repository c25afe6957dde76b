/*
 * The callbacks and request queue that a connection check needs from its host.
 */
package de.rallerel.novoetv.novoetvapplication;

import com.android.volley.RequestQueue;

public interface ConnectionChecker {

    void checkConnectionOk();
    void checkConnectionFailed();
    RequestQueue getVolley();
}
