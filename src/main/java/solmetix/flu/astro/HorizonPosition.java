/*
 * Turns an equatorial point into azimuth and altitude for an observer at a given time, or stores
 * given values directly. computeHorizon takes the cached sines and cosines from EquatorialPoint
 * and Observer and the hour angle from computeHourAngle, then passes its result to setCoordinates.
 */
package solmetix.flu.astro;

import solmetix.flu.util.FixedMath;

/**
 * Holds an azimuth and an altitude, both in fixed-point degrees, kept in [0, 360) and [-90, 90] by
 * setCoordinates.
 */
public class HorizonPosition {
	protected long azimuth;
	protected long altitude;
	
	public HorizonPosition(long azimuth, long altitude) {
		setCoordinates(azimuth, altitude);
	}
	
	public HorizonPosition(EquatorialPoint c, Observer obs, long utc) {
		computeHorizon(c, obs, utc);
	}
	
	public final long getAltitude() {
		return this.altitude;
	}
	
	public final long getAzimuth() {
		return this.azimuth;
	}
	
	public void computeHorizon(EquatorialPoint c, Observer obs, long utc) {
		long hourAngle = FixedMath.toRadians(c.computeHourAngle(obs, utc));
        long sinDec = c.getSinDeclination();
		long cosAngle = FixedMath.cos(hourAngle);
        long cosLat = obs.getCosLatitude();
        long sinLat = obs.getSinLatitude();
        // sin(alt) = sin(dec) sin(lat) + cos(dec) cos(lat) cos(H).
        long sinAlt = FixedMath.multiply(sinDec, sinLat) + FixedMath.multiply(FixedMath.multiply(c.getCosDeclination(), cosLat), cosAngle);

        long altitude = FixedMath.asin(sinAlt);
        long td = FixedMath.multiply(cosLat, FixedMath.cos(altitude));
        // cos(A) = (sin dec - sin lat sin alt) / (cos lat cos alt). A zero divisor, as at an
        // altitude of 90, is replaced by one millionth, and the quotient is clamped to [-1, 1] so
        // that acos stays defined despite rounding.
        long azimuth = FixedMath.acos(FixedMath.clamp(FixedMath.divide(sinDec - FixedMath.multiply(sinLat, sinAlt), td == 0 ? FixedMath.fromRatio(1, 1000000) : td), -FixedMath.ONE, FixedMath.ONE));
        // acos yields only 0 to 180 degrees. A positive sin(H) puts the object west of the
        // meridian, so the azimuth becomes 360 minus A.
        if (FixedMath.sin(hourAngle) > 0) {
        	azimuth = 2L * FixedMath.PI - azimuth;
        }
        
        setCoordinates(FixedMath.toDegrees(azimuth), FixedMath.toDegrees(altitude));
	}
	
	protected final void setCoordinates(long az, long alt) {
		this.azimuth = FixedMath.modulo(az, FixedMath.THREE_SIXTY);
		this.altitude = FixedMath.clamp(alt, -FixedMath.NINETY, FixedMath.NINETY);
	}
}
