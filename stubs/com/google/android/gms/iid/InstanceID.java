// Stand-in for GCM's instance id (Google's services, not served here): the token is made from this
// install's id, the sender id and the scope, without network.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
