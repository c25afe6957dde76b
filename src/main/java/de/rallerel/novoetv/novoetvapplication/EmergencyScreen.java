/*
 * Fullscreen screen shown while there is no connection. It counts down ten seconds, checks the
 * server, and restarts the countdown if the check fails. During a check the text shows a growing
 * row of dots, and a successful check shows a message and opens MainActivity three seconds later.
 * Any key press starts a check at once. The countdown and the check animation share the static
 * globalTimer, and each cancels the previous timer before starting; onPause cancels it and
 * onResume starts a fresh countdown.
 */
package de.rallerel.novoetv.novoetvapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Timer;
import java.util.TimerTask;

public class EmergencyScreen extends AppCompatActivity implements ConnectionChecker {
    private static int WAIT_INTERVAL = 10000;

    RequestQueue volleyQueue;
    private static boolean checkingConnection;
    private static int checkDots = 1;
    private TextView mEmergencyText;
    /**
     * Milliseconds left in the countdown, reduced by 1000 on each tick before it is shown.
     */
    private int countdown = WAIT_INTERVAL;
    private static CountDownTimer globalTimer;
    private Timer mRestartTimer;

    private String TAG = "MOOVI emergencyScreen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make it just like a Fullscreen activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.emergency_screen);

        // Get a Volley RequestQueue used for internet connections
        volleyQueue = Volley.newRequestQueue(this);

        mEmergencyText = findViewById(R.id.emergency_text);
        TextViewCompat.setTextAppearance(mEmergencyText, android.R.style.TextAppearance_Medium);
        TextView mEmergencyHeader = findViewById(R.id.emergency_header);
        TextViewCompat.setTextAppearance(mEmergencyHeader, android.R.style.TextAppearance_Large);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setEmergencyCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (globalTimer != null)
            globalTimer.cancel();
        if (mRestartTimer != null)
            mRestartTimer.cancel();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "key " + keyCode + " pressed");
        // Every key, including back, starts a check and is consumed by returning true.
        checkConnection();
        return true;
    }

    public void setEmergencyCountdown(){

        countdown = WAIT_INTERVAL;
        // Resets the dot count so the next check animation starts again at one dot.
        checkDots = 1;
        checkingConnection = false;

        // Start a countdown to the next connection check
        if (globalTimer != null)
            globalTimer.cancel();

        globalTimer = new CountDownTimer(WAIT_INTERVAL, 1000) {

            public void onTick(long millisUntilFinished) {
                // The first tick comes right at start, so 10000 becomes 9000 and the text shows 9,
                // then 8 and so on.
                countdown = countdown - 1000;
                String mEmergencyString = getString(R.string.no_connection_text).replace("{SECONDS}", Integer.toString(countdown/1000));
                mEmergencyText.setText(mEmergencyString);
            }

            public void onFinish() {
                checkConnection();
            }
        }.start();
    }

    public void checkConnection(){
        // First stop the countdown
        checkingConnection = true;
        if (globalTimer != null)
            globalTimer.cancel();

        // Count down interval to show checking message running during checking
        globalTimer = new CountDownTimer(WAIT_INTERVAL, 1000) {

            public void onTick(long millisUntilFinished) {
                String mEmergencyString;
                String mDots = "";
                for (int i = 0; i < checkDots; i ++) {
                    mDots += ".";
                }
                mEmergencyString =  getString(R.string.check_connection);
                mEmergencyText.setText(mEmergencyString.replace("{SECONDS}", mDots));
                // Grows by one each second, so the placeholder shows one dot, then two, then
                // three, until setEmergencyCountdown resets it.
                checkDots ++;
            }

            // Fallback if no callback has ended the check within ten seconds; a reported failure
            // restarts the countdown earlier, and success cancels this timer.
            public void onFinish() {
                // Connection check failed - set new countdown
                setEmergencyCountdown();
            }
        }.start();

        // Start connection check
        CheckConnection checkConnection = new CheckConnection();
        // Each check uses a new CheckConnection, so its retry counter starts from zero.
        checkConnection.setContext(this);
        checkConnection.execute("http://api.iptv-service.example:8502/tvmiddleware/api/version");
    }

    @Override
    public RequestQueue getVolley(){
        return volleyQueue;
    }

    @Override
    public void checkConnectionOk() {
        Log.d(TAG, "Connection OK! Load page.");
        if (globalTimer != null)
            globalTimer.cancel();
        mEmergencyText.setText(getString(R.string.connection_ok));
        // The delay leaves the connection-ok text visible for three seconds before MainActivity
        // starts.
        mRestartTimer = new Timer();
        mRestartTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Intent mainActivity = new Intent(EmergencyScreen.this, MainActivity.class);
                startActivity(mainActivity);
            }
        }, 3000);
    }

    @Override
    public void checkConnectionFailed() {
        Log.d(TAG, "Connection failed! Switch to EmergencyScreen.");
        // Resetting the countdown also cancels the check animation timer, so its onFinish does not
        // run a second reset.
        setEmergencyCountdown();
    }

}
