// Stand-in for Play services (no registry here serves it): result codes.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
