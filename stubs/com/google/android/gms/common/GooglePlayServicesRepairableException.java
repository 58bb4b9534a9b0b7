// Stand-in for Google Play services' exception (Google's services, not served here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
