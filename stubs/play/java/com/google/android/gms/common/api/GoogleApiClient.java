// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: connects on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Api> apis;
    private boolean connecting, connected;

    GoogleApiClient(Builder builder) {
        callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        // Failure listeners are kept but never called, so this stub never fails to connect, unlike
        // the real client.
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
        apis = new ArrayList<Api>(builder.apis);
    }

    /**
     * Starts connecting; the callbacks hear onConnected later, on the main thread, unless
     * disconnect() comes first.
     */
    public void connect() {
        if (connecting || connected)
            return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting)
                    return;
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public static class Builder {
        final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        final List<Api> apis = new ArrayList<Api>();

        /**
         * The context is ignored here; the real builder needs it to reach Play services.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
