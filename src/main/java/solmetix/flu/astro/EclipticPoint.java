/*
 * Holds an ecliptic longitude and latitude in fixed-point degrees; setCoordinates reduces
 * longitude modulo 360 and clamps latitude to [-90, 90] at construction.
 */
package solmetix.flu.astro;

import solmetix.flu.util.FixedMath;

public class EclipticPoint {
	protected long longitude;
	protected long latitude;
	
	public EclipticPoint(long lon, long lat) {
		setCoordinates(lon, lat);
	}	

	public final long getLatitude() {
		return this.latitude;
	}
	
	public final long getLongitude() {
		return this.longitude;
	}
	
	protected final void setCoordinates(long lon, long lat) {
		this.longitude = FixedMath.modulo(lon, FixedMath.THREE_SIXTY);
		this.latitude = FixedMath.clamp(lat, -FixedMath.NINETY, FixedMath.NINETY);
	}
}
