/*
 * Holds a right ascension and a declination in fixed-point degrees, and setEquatorial caches the
 * declination's sine and cosine for HorizonPosition. A point is either given directly or built
 * from an EclipticPoint by setFromEcliptic, which rotates it by the obliquity read from
 * MoonPosition.eclipticInclination. computeHourAngle relates the point to an Observer's local
 * sidereal time.
 */
package solmetix.flu.astro;

import solmetix.flu.util.FixedMath;

public class EquatorialPoint {
	protected long rightAscension;
	protected long declination;
	private long sinDeclination;
	private long cosDeclination;
	
	/**
	 * Reading MoonPosition.eclipticInclination here runs MoonPosition's static initialisation
	 * first, so both obliquity terms are fixed once when the class loads.
	 */
	private static final long sinObliquity = FixedMath.sin(FixedMath.toRadians(MoonPosition.eclipticInclination));
	private static final long cosObliquity = FixedMath.cos(FixedMath.toRadians(MoonPosition.eclipticInclination));

	public EquatorialPoint(long rightAscension, long declination) {
		setEquatorial(rightAscension, declination);
	}
	
	public EquatorialPoint(EclipticPoint ep) {
		setFromEcliptic(ep);
	}

	/**
	 * Sidereal hours times 15 give degrees; for example, 6 hours with a right ascension of 30
	 * gives an hour angle of 60 degrees.
	 */
	public final long computeHourAngle(Observer obs, long utc) {
		return FixedMath.modulo((obs.getSiderealTime(utc) * 15) - rightAscension, FixedMath.THREE_SIXTY);
	}
	
	public final long getDeclination() {
		return this.declination;
	}

	public final long getSinDeclination() {
		return this.sinDeclination;
	}

	public final long getCosDeclination() {
		return this.cosDeclination;
	}
	
	public final long getRightAscension() {
		return this.rightAscension;
	}
	
	public final void setFromEcliptic(EclipticPoint point) {
        long longitude = FixedMath.toRadians(point.getLongitude());    // convert to fixed radians
		long latitude = FixedMath.toRadians(point.getLatitude());    
		
		long sinLat = FixedMath.sin(latitude);
        long cosLat = FixedMath.cos(latitude);
        long sinLon = FixedMath.sin(longitude);
        long sinDec = FixedMath.multiply(sinLat, cosObliquity) + FixedMath.multiply(FixedMath.multiply(cosLat, sinObliquity), sinLon);
        // ra is the numerator of tan(RA): sin(lon) cos(obliquity) minus tan(lat) sin(obliquity);
        // when cos(lat) is zero a fixed large constant is used instead of the quotient, so divide
        // never receives a zero divisor.
        long ra = FixedMath.multiply(sinLon, cosObliquity) - FixedMath.multiply(FixedMath.abs(cosLat) == 0 ? 1099511627775L : FixedMath.divide(sinLat, cosLat), sinObliquity);
        // atan2 against cos(lon) keeps the quadrant, which atan of the ratio alone would lose.
        long rightAscension = FixedMath.atan2(ra, FixedMath.cos(longitude));
        long declination = FixedMath.asin(sinDec);

        setEquatorial(FixedMath.toDegrees(rightAscension), FixedMath.toDegrees(declination));
	}

	public final void setEquatorial(long rightAscension, long declination) {
		this.rightAscension = FixedMath.modulo(rightAscension, FixedMath.THREE_SIXTY);
		this.declination = FixedMath.clamp(declination, -FixedMath.NINETY, FixedMath.NINETY);
		long rad = FixedMath.toRadians(this.declination);
		this.sinDeclination = FixedMath.sin(rad);
		this.cosDeclination = FixedMath.cos(rad);
	}
}
