/*
 * Checks Play services once and takes one of three paths: log success, show Play services' dialog
 * that can repair the problem, or log that the device cannot be fixed.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Google Play services (GCM and the advertising id need them): checked at start; when the user
 * can fix what is wrong, Play services' own dialog is shown.
 */
public class Game {
    private static final String LOG_TAG = "Game";
    /**
     * Request code for the dialog's activity; the result comes back to the activity's
     * onActivityResult with this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static void InitGooglePlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            Log.i(LOG_TAG, "Google Play services are available");
        } else if (availability.isUserResolvableError(result)) {
            availability.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
        } else {
            Log.i(LOG_TAG, "Google Play services are not supported on this device");
        }
    }
}
