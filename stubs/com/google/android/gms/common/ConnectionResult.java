// Stand-in for the Google Play services API (connection outcome type only); draws nothing, talks to no service.
package com.google.android.gms.common;

/** Why a client failed to connect; this stand-in never fails, so nothing creates one. */
public class ConnectionResult {
}
