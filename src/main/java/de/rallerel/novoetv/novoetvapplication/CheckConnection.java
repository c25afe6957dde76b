/*
 * Sends one HTTP GET through the host's Volley queue to test the connection and reports the result
 * to a ConnectionChecker. A non-empty body counts as success. An empty body or a Volley error
 * leads to connectionFailed, which retries once after three seconds and then reports failure.
 * setContext must be called before execute, and the context must also be an Activity, because
 * results are posted back through runOnUiThread.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Timer;
import java.util.TimerTask;

public class CheckConnection {

    private ConnectionChecker mContext = null;
    private String TAG = "MOOVI checkConnection";
    private Timer retryTimer;
    /**
     * Counts execute calls on this instance; with the limit of 2 in connectionFailed, one instance
     * sends at most two requests.
     */
    private int retryCount = 0;
    private String retryUrl;

    public void execute(String URL) {

        Log.d("MOOVI", "CheckConnection request " + URL);


        // Incremented before sending, so the first request makes it 1 and the retry makes it 2;
        // the URL is kept for the retry.
        retryCount ++;
        retryUrl = URL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("MOOVI", "response " + response);
                        // Any non-empty body, whatever its content, is treated as a working
                        // connection.
                        if (!response.equals("")) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mContext.checkConnectionOk();
                                    }
                                });
                        } else {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("MOOVI", "checkConnectionFailed 1");
                                    connectionFailed();
                                    }
                                });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MOOVI", error.toString());
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MOOVI", "checkConnectionFailed 2");
                        connectionFailed();
                        }
                    });
            }
        });

        // Add the request to the RequestQueue.
        mContext.getVolley().add(stringRequest);
    }

    public void connectionFailed(){
        // Trace: the first failure sees 1 and schedules a retry; the second failure sees 2 and
        // reports checkConnectionFailed.
        if (retryCount < 2) {
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    execute(retryUrl);
                }
            }, 3000);
        } else {
            mContext.checkConnectionFailed();
        }
    }

    public void setContext(ConnectionChecker context){
        mContext = context;
    }


}
