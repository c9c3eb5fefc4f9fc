/*
 * Holds an observer's longitude and latitude in fixed-point degrees, caches the latitude's sine
 * and cosine for HorizonPosition, and converts MoonPosition's sidereal time into local sidereal
 * time.
 */
package solmetix.flu.astro;

import solmetix.flu.util.FixedMath;

public class Observer {
	protected long longitude;
	protected long latitude;
	private long sinLatitude;
	private long cosLatitude;
	
	/**
	 * 89.9 degrees, which keeps cosLatitude above zero at the poles.
	 */
	private static final long maxLatitude = FixedMath.fromRatio(899, 10);
	
	public Observer(long lon, long lat) {
		setLocation(lon, lat);
	}

	public final long getSiderealTime(long utc) {
		// Longitude over 15 turns degrees into hours; 30 degrees adds 2 hours before the result is
		// reduced modulo 24.
		return FixedMath.modulo(MoonPosition.siderealTimeAt(utc) + longitude / 15L, FixedMath.fromInt(24));
	}
	
	public final long getLatitude() {
		return this.latitude;
	}
	
	public final long getSinLatitude() {
		return this.sinLatitude;
	}

	public final long getCosLatitude() {
		return this.cosLatitude;
	}

	public final long getLongitude() {
		return this.longitude;
	}

	protected final void setLocation(long longitude, long latitude) {
		this.longitude = FixedMath.wrapRange(longitude, -FixedMath.ONE_EIGHTY, FixedMath.ONE_EIGHTY);
		this.latitude = FixedMath.clamp(latitude, -maxLatitude, maxLatitude);

		long rad = FixedMath.toRadians(this.latitude);
		this.sinLatitude = FixedMath.sin(rad);
		this.cosLatitude = FixedMath.cos(rad);
	}
}
