/*
 * Fetches the GCM registration token on a worker thread, because getToken blocks on the network.
 * It then stores the token and passes it to the listener if one is set.
 */
package com.galreto.awsclient;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this install's GCM registration token in the background and hands it to the listener
 * that AwsPushManager sets.
 */
public class GCMHelper {
    private static final String LOG_TAG = "AwsTest";

    interface TokenListener {
        void onTokenReady(String token);
    }

    private final Context _context;
    private final String _senderId;
    private volatile String _token;
    /**
     * Set from the caller's thread and read on the worker, hence volatile.
     */
    private volatile TokenListener _listener;

    public GCMHelper(Context context, String senderId) {
        _context = context;
        _senderId = senderId;
    }

    void setTokenListener(TokenListener listener) {
        _listener = listener;
    }

    /**
     * Each call starts a new thread and fetches again; on IOException nothing is stored or passed
     * on.
     */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _token = InstanceID.getInstance(_context)
                            .getToken(_senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    Log.i(LOG_TAG, "GCM token = " + _token);
                    // A listener set after this check misses the token, though it can still read
                    // getGCMToken.
                    if (_listener != null)
                        _listener.onTokenReady(_token);
                } catch (IOException e) {
                    Log.i(LOG_TAG, "GCM token failed!");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Null until a fetch has succeeded.
     */
    public String getGCMToken() {
        return _token;
    }
}
