package de.valvidex.core.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base of the SDK's screens: it shows messages to the user and, while the screen is in front,
 * keeps its network callback and connectivity receiver registered.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Told when the network comes and goes; registered by acquireResources.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Receives the connectivity broadcasts; registered by acquireResources.
     */
    public BroadcastReceiver connectivityReceiver;

    public boolean callbackRegistered;
    public boolean receiverRegistered;

    public void acquireResources() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null && manager != null && !callbackRegistered) {
            manager.registerDefaultNetworkCallback(networkCallback);
            callbackRegistered = true;
        }
        if (connectivityReceiver != null && !receiverRegistered) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public void releaseResources() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (callbackRegistered && manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
        callbackRegistered = false;
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
        receiverRegistered = false;
    }

    /**
     * Brings the screen's network watch back when it returns to the front.
     */
    public void updateState() {
        acquireResources();
    }

    /**
     * Shows the message in a dialog that the user closes.
     */
    public void showAlert(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showError(String message) {
        showAlert(message);
    }

    public void showMessage(String message) {
        showAlert(message);
    }

    /**
     * Shows the message in a bar at the bottom of the screen.
     */
    public void showSnackbar(String message) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public void setSubtitle(String subtitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }
}
