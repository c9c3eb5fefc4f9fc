/*
 * Converts instants into fixed-point day counts from a shared epoch and computes ecliptic
 * positions of the Sun, the Moon and the planets described by nine rows of orbital elements.
 * setDate, setJulianTime and setObserver store their value and then call invalidate. Each position
 * getter runs a compute method that returns early while its result is still valid. computeMoon
 * needs the Sun's results, so it calls computeSun first. Planet rows are measured against row 0,
 * which ensurePlanet computes and copies into the base fields before any other row is computed.
 */
package solmetix.flu.astro;

import java.util.Date;
import solmetix.flu.util.FixedMath;

/**
 * Lazily computes the Sun's, the Moon's and the planets' positions for one time and observer; any
 * setter clears every cached result through invalidate.
 */
public class MoonPosition {
	/**
	 * date and timeUtc describe the same instant, with timeUtc in fixed-point days since epoch;
	 * every time setter updates both and then calls invalidate.
	 */
	private Date date;
	private long timeUtc;
	private Observer observer;
	
	/**
	 * moonValid guards the Moon's result and sunValid the Sun's; planets being null
	 * means no planet is cached.
	 */
	private boolean moonValid;
	private boolean sunValid;
	
	private EclipticPoint sunPoint;
	private EclipticPoint moonPoint;
	private EclipticPoint[] planets;
	
	/**
	 * Written by computeSun: the Sun's mean anomaly in degrees, reduced modulo 360, and that
	 * anomaly plus the equation of centre.
	 */
	private long sunMeanAnomaly;
	private long sunTrueAnomaly;
	private long elongation;
	
	/**
	 * Outputs of the latest computeOrbit call; each call overwrites all three.
	 */
	private long trueLongitude;
	private long trueOffset;
	private long radiusTerm;
	
	/**
	 * Row 0's computeOrbit outputs, copied by ensurePlanet; computePlanet measures every other row
	 * from baseLongitude and baseRadius.
	 */
	private long baseLongitude;
	private long baseOffset;
	private long baseRadius;

	/**
	 * Milliseconds added to the system clock by resetToNow; changing it moves no stored time until
	 * resetToNow runs again.
	 */
	private long nowCorrection = 0;
	
	/**
	 * 2447891.5 days, added by toJulianDay to turn a timeUtc value into a Julian day number.
	 */
	private static final long epochOffset = FixedMath.fromRatio(24478915, 10);
	private static final long meanEpochOffset = FixedMath.fromRatio(24150200, 10);
	public static final long TIME_STEP = FixedMath.fromRatio(1, 24);
	
	/**
	 * Shared by every instance, and each constructor sets it to the same fixed millisecond
	 * instant; toJulianTime and toDate both count from whatever it holds.
	 */
	private static final Date epoch = new Date();
	
	/**
	 * 23.5 degrees; EquatorialPoint uses it as the angle between the ecliptic and the equator.
	 */
	public static final long eclipticInclination = FixedMath.fromRatio(235, 10);
	
	private static final long hoursPerDay = FixedMath.fromInt(24);
	/**
	 * The Julian day from which siderealTimeAt counts centuries; the days per century and the days
	 * per year below scale the elapsed time.
	 */
	private static final long j2000Offset = FixedMath.fromInt(2451545);
	private static final long julianCenturyDays = FixedMath.fromInt(36525);
	private static final long tropicalYear = FixedMath.fromRatio(365242191, 1000000);
	
	/**
	 * siderealTimeAt evaluates 6.697375 + 2400.021214 T + 0.000026 T squared hours at the half-day
	 * boundary, then adds 1.002738 sidereal hours per clock hour.
	 */
	private static final long siderealEpochTerm = FixedMath.fromRatio(6697375, 1000000);
	private static final long siderealCenturyTerm = FixedMath.fromRatio(21214, 1000000) + FixedMath.fromInt(2400);
	private static final long siderealSquareTerm = FixedMath.fromRatio(26, 1000000);
	private static final long siderealRate = FixedMath.fromRatio(1002738, 1000000);

	private static final long meanLongitudeEpoch = FixedMath.fromRatio(279403303, 1000000);
	private static final long perigeeEpoch = FixedMath.fromRatio(282768422, 1000000);
	private static final long sunEccentricity = FixedMath.fromRatio(16713, 1000000);
	
	/**
	 * Moon elements in degrees: longitude, perigee and node at the epoch, the orbit's inclination,
	 * and the daily rates that computeMoon multiplies by timeUtc.
	 */
	private static final long moonLongitudeEpoch = FixedMath.fromRatio(318351648, 1000000);
	private static final long moonPerigeeEpoch = FixedMath.fromRatio(36340410, 1000000);
	private static final long moonNodeEpoch = FixedMath.fromRatio(318510107, 1000000);
	private static final long moonInclination = FixedMath.fromRatio(5145396, 1000000);
	private static final long moonLongitudeRate = FixedMath.fromRatio(13176397, 1000000);
	private static final long moonPerigeeRate = FixedMath.fromRatio(111404, 1000000);
	private static final long moonNodeRate = FixedMath.fromRatio(52954, 1000000);
	
	/**
	 * Amplitudes in degrees of the periodic corrections that computeMoon applies to the Moon's
	 * anomaly and longitude.
	 */
	private static final long evectionCoeff = FixedMath.fromRatio(12739, 10000);
	private static final long annualEquationCoeff = FixedMath.fromRatio(1858, 10000);
	private static final long thirdCorrectionCoeff = FixedMath.fromRatio(37, 100);
	private static final long centreEquationCoeff = FixedMath.fromRatio(62886, 10000);
	private static final long fourthCorrectionCoeff = FixedMath.fromRatio(214, 1000);
	private static final long variationCoeff = FixedMath.fromRatio(6583, 10000);
	private static final long nodeCorrectionCoeff = FixedMath.fromRatio(16, 100);
	
	/**
	 * One row per body, read as period in years, longitude at the epoch, perihelion longitude,
	 * eccentricity and semi-major axis, then inclination and node for rows 1 to 8. Row 0 has five
	 * entries because ensurePlanet passes it only to computeOrbit.
	 */
	private static final long[][] orbitalElements = new long[][] {
		{ FixedMath.fromRatio(1000040, 1000000), FixedMath.fromRatio(99403308, 1000000), FixedMath.fromRatio(102768413, 1000000), FixedMath.fromRatio(16713, 1000000), FixedMath.ONE },
		{ FixedMath.fromRatio(240852, 1000000), FixedMath.fromRatio(60750646, 1000000), FixedMath.fromRatio(77299833, 1000000), FixedMath.fromRatio(205633, 1000000), FixedMath.fromRatio(387099, 1000000), FixedMath.fromRatio(7004540, 1000000), FixedMath.fromRatio(48212740, 1000000) },
		{ FixedMath.fromRatio(615212, 1000000), FixedMath.fromRatio(88455855, 1000000), FixedMath.fromRatio(131430236, 1000000), FixedMath.fromRatio(6778, 1000000), FixedMath.fromRatio(723332, 1000000), FixedMath.fromRatio(3394535, 1000000), FixedMath.fromRatio(76589820, 1000000) },
		{ FixedMath.fromRatio(1880932, 1000000), FixedMath.fromRatio(240739474, 1000000), FixedMath.fromRatio(335874939, 1000000), FixedMath.fromRatio(93396, 1000000), FixedMath.fromRatio(1523688, 1000000), FixedMath.fromRatio(1849736, 1000000), FixedMath.fromRatio(49480308, 1000000) },
		{ FixedMath.fromRatio(11863075, 1000000), FixedMath.fromRatio(90638185, 1000000), FixedMath.fromRatio(14170747, 1000000), FixedMath.fromRatio(48482, 1000000), FixedMath.fromRatio(5202561, 1000000), FixedMath.fromRatio(1303613, 1000000), FixedMath.fromRatio(100353142, 1000000) },
		{ FixedMath.fromRatio(29471362, 1000000), FixedMath.fromRatio(287690033, 1000000), FixedMath.fromRatio(92861407, 1000000), FixedMath.fromRatio(55581, 1000000), FixedMath.fromRatio(9554747, 1000000), FixedMath.fromRatio(2488980, 1000000), FixedMath.fromRatio(113576139, 1000000) },
		{ FixedMath.fromRatio(84039492, 1000000), FixedMath.fromRatio(271063148, 1000000), FixedMath.fromRatio(172884833, 1000000), FixedMath.fromRatio(46321, 1000000), FixedMath.fromRatio(19218140, 1000000), FixedMath.fromRatio(773059, 1000000), FixedMath.fromRatio(73926961, 1000000) },
		{ FixedMath.fromRatio(164792460, 1000000), FixedMath.fromRatio(282349556, 1000000), FixedMath.fromRatio(48009758, 1000000), FixedMath.fromRatio(9003, 1000000), FixedMath.fromRatio(30109570, 1000000), FixedMath.fromRatio(1770646, 1000000), FixedMath.fromRatio(131670599, 1000000) },
		{ FixedMath.fromRatio(246770270, 1000000), FixedMath.fromRatio(221412700, 1000000), FixedMath.fromRatio(224133000, 1000000), FixedMath.fromRatio(246240, 1000000), FixedMath.fromRatio(39341400, 1000000), FixedMath.fromRatio(17142000, 1000000), FixedMath.fromRatio(110144000, 1000000) }
	};
	
	/**
	 * epoch must be set before resetToNow, because setDate converts through toJulianTime. The
	 * default observer is at longitude 0 and latitude 52 degrees.
	 */
	public MoonPosition() {
		epoch.setTime(631065600000L);
		resetToNow();
		setObserver(new Observer(0, FixedMath.fromInt(52)));
	}
	
	public MoonPosition(MoonPosition p) {
		// Copies only the date and observer; the 'Now' correction falls back to zero.
		this();
		setDate(p.date);
		setObserver(p.observer);
	}

	/**
	 * Dropping the planets array discards all nine rows together, so the next ensurePlanet call
	 * rebuilds row 0 first.
	 */
	private void invalidate() {
		moonValid = false;
		sunValid = false;
		planets = null;
	}
	
	public final Date getDate() {
		return new Date(date.getTime());
	}
	
	public final long getJulianTime() {
		return timeUtc;
	}
	
	public final void resetToNow() {
		// An offset of 90 minutes gives the system clock plus 5,400,000 ms.
		setDate(new Date(new Date().getTime() + nowCorrection));
	}

	/**
	 * timeUtc keeps the exact argument while date passes through toDate's whole-minute truncation,
	 * so getJulianTime returns the input unchanged.
	 */
	public final void setJulianTime(long julian) {
		date = toDate(julian);
		timeUtc = julian;
		invalidate();
	}
	
	public final void setDate(Date date) {
		this.date = new Date(date.getTime());
		timeUtc = toJulianTime(this.date); 
		invalidate();
	}
	
	public final void setOffsetMinutes(long minutes) {
		// Only stores the offset; getOffsetMinutes divides it back with integer division.
		nowCorrection = minutes * 60000;
	}

	public final long getOffsetMinutes() {
		return nowCorrection / 60000;
	}

	public final Observer getObserver() {
		return observer;
	}

	public void setObserver(Observer observer) {
		this.observer = observer;
		invalidate();
	}

	public static long toJulianTime(Date date) {
		// Truncates the difference to whole minutes, then scales it so that 1440 minutes equal
		// ONE: 86,400,000 ms gives exactly one day. Instants before epoch give negative values.
		return (date.getTime() - epoch.getTime()) / 60000l * FixedMath.ONE / 1440;
	}
	
	public static Date toDate(long time) {
		// The inverse of toJulianTime: a value of ONE becomes 1440 minutes, which is 86,400,000 ms
		// after epoch.
		time = time * 1440 / FixedMath.ONE;
		time *= 60000;
		return new Date(time + epoch.getTime());
	}

	public static final boolean isInRange(Date utc) {
		long now = utc.getTime();
		// Inclusive bounds in milliseconds since the Unix epoch.
		return (now >= 347068800000l) && (now <= 1609372800000l);
	}
	
	public static long toJulianDay(long utc) {
		return utc + epochOffset;
	}

	/**
	 * Returns sidereal time in hours, reduced modulo 24, for longitude 0; Observer adds its own
	 * longitude.
	 */
	public static long siderealTimeAt(long utc) {
		utc = toJulianDay(utc);
		// Snaps to the preceding half-day boundary so the century polynomial uses that instant and
		// the remainder is added at the sidereal rate.
		long midnight = FixedMath.floor(utc - FixedMath.HALF) + FixedMath.HALF;
		
		long g = midnight - j2000Offset;
		g = FixedMath.divide(g, julianCenturyDays);
		
		long x = FixedMath.multiply(g, g);
		
		long result = siderealEpochTerm + FixedMath.multiply(siderealCenturyTerm, g) + FixedMath.multiply(siderealSquareTerm, x);
		// For Julian day 2451545.75, midnight is 2451545.5, which leaves 6 clock hours, or about
		// 6.0164 sidereal hours.
		result += FixedMath.multiply((utc - midnight) * 24, siderealRate);
		return FixedMath.modulo(result, hoursPerDay);
	}
	
	public EclipticPoint getSunPoint() {
		computeSun();
		return sunPoint;
	}
	
	public EclipticPoint getMoonPoint() {
		computeMoon();
		return moonPoint;
	}
	
	/**
	 * Index 0 is the reference body at latitude 0 and indices 1 to 8 are relative to it; any other
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public EclipticPoint getPlanet(int planet) {
		ensurePlanet(planet);
		return planets[planet];
	}
	
	/**
	 * elongation is not reduced modulo 360, so it can fall outside [0, 360).
	 */
	public long getElongation() {
		computeMoon();
		return elongation;
	}

	private void computeSun() {
		if (sunValid) return;
		
		sunValid = true;
		
		// Days times 360 over the year length; half a tropical year gives 180 degrees.
		long b1 = timeUtc * 360L;
		b1 = FixedMath.divide(b1, tropicalYear);
		b1 = FixedMath.modulo(b1, FixedMath.THREE_SIXTY);
		
		long b2 = FixedMath.modulo(b1 + meanLongitudeEpoch - perigeeEpoch, FixedMath.THREE_SIXTY);
		
		long f1 = FixedMath.sin(FixedMath.toRadians(b2));
		// e sin(M) times 360 over pi is 2e sin(M) radians expressed in degrees; with sin(M) = 1
		// this is about 1.915 degrees.
		f1 = FixedMath.multiply(sunEccentricity, f1) * 360L;
		f1 = FixedMath.divide(f1, FixedMath.PI);
		long b3 = b1 + f1 + meanLongitudeEpoch;
		
		// b3 can exceed 360; EclipticPoint reduces it.
		sunPoint = new EclipticPoint(b3, 0);
		
		// Saved for computeMoon, which reads sunMeanAnomaly; computeSun must therefore run
		// first.
		sunMeanAnomaly = b2;
		sunTrueAnomaly = b2 + f1;
	}
	
	private void computeMoon() {
		if (moonValid) return;
		
		moonValid = true;
		
		// The Sun's longitude and mean anomaly must be current before the terms below use them.
		computeSun();
		
		// Mean longitude: 318.351648 degrees at the epoch plus 13.176397 degrees per day.
		long b1 = FixedMath.multiply(moonLongitudeRate, timeUtc) + moonLongitudeEpoch;
		b1 = FixedMath.modulo(b1, FixedMath.THREE_SIXTY);

		long b2 = FixedMath.multiply(moonPerigeeRate, timeUtc);
		b2 = FixedMath.modulo(b1 - b2 - moonPerigeeEpoch, FixedMath.THREE_SIXTY);
		
		long b3 = sunPoint.getLongitude();
		
		// Evection: 1.2739 sin(2(Moon longitude - Sun longitude) - anomaly).
		long f1 = FixedMath.toRadians(2 * (b1 - b3) - b2);
		long d1 = FixedMath.sin(f1);
		d1 = FixedMath.multiply(evectionCoeff, d1);
		
		long g = FixedMath.sin(FixedMath.toRadians(sunMeanAnomaly));
		long d2 = FixedMath.multiply(annualEquationCoeff, g);
		
		
		// Corrected anomaly in radians: the anomaly plus evection, minus the annual equation,
		// minus 0.37 sin of the Sun's anomaly.
		long f6 = FixedMath.toRadians(b2 + d1 - d2 - FixedMath.multiply(thirdCorrectionCoeff, g));
		long f2 = FixedMath.sin(f6);
		// Adds the equation of centre, 6.2886 sin(f6), minus the annual equation, then 0.214 sin(2
		// f6).
		long d3 = b1 + d1 + FixedMath.multiply(centreEquationCoeff, f2);
		d3 -= d2;
		long e1 = FixedMath.sin(2 * f6);
		d3 += FixedMath.multiply(fourthCorrectionCoeff, e1);
		
		long e2 = FixedMath.sin(2 * FixedMath.toRadians(d3 - b3));
		// Variation, 0.6583 sin(2(longitude - Sun)), gives the Moon's longitude in its orbit.
		long d4 = d3 + FixedMath.multiply(variationCoeff, e2);
		
		// The node moves backwards at 0.052954 degrees per day; c2 subtracts 0.16 sin of the Sun's
		// anomaly.
		long c1 = FixedMath.modulo(moonNodeEpoch - FixedMath.multiply(moonNodeRate, timeUtc), FixedMath.THREE_SIXTY);
		long c2 = c1 - FixedMath.multiply(nodeCorrectionCoeff, g);
		
		f1 = FixedMath.sin(FixedMath.toRadians(d4 - c2));
		long h = FixedMath.cos(FixedMath.toRadians(moonInclination));
		d3 = FixedMath.multiply(f1, h);
		// atan2 of sin(d4 - node) cos(i) against cos(d4 - node) projects the orbit longitude onto
		// the ecliptic while keeping the quadrant; the node is then added back.
		d3 = FixedMath.atan2(d3, FixedMath.cos(FixedMath.toRadians(d4 - c2)));
		long longitude = FixedMath.toDegrees(d3) + c2;
		
		d3 = FixedMath.multiply(f1, FixedMath.sin(FixedMath.toRadians(moonInclination)));
		// Latitude is asin(sin(d4 - node) sin(i)).
		d3 = FixedMath.asin(d3);
		long latitude = FixedMath.toDegrees(d3);
		
		moonPoint = new EclipticPoint(longitude, latitude);
		elongation = d4 - b3;
	}
	
	/**
	 * Rows are cached per index: the array is built with row 0 filled in, and every other row is
	 * computed once on first request until invalidate runs.
	 */
	private void ensurePlanet(int planet) {
		if (planets == null) {
			planets = new EclipticPoint[9];
			// The base fields are copied immediately because the next computeOrbit call overwrites
			// trueLongitude, trueOffset and radiusTerm.
			computeOrbit(0, orbitalElements[0][0], orbitalElements[0][1], orbitalElements[0][2], orbitalElements[0][3], orbitalElements[0][4]);
			baseLongitude = trueLongitude;
			baseOffset = trueOffset;
			baseRadius = radiusTerm;
			planets[0] = new EclipticPoint(baseLongitude, 0);
		}
		
		// Row 0 is stored above as the reference body's own longitude, so it never reaches
		// computePlanet.
		if (planets[planet] != null) return;
		
		computePlanet(planet, orbitalElements[planet][0], orbitalElements[planet][1], orbitalElements[planet][2], orbitalElements[planet][3], orbitalElements[planet][4], orbitalElements[planet][5], orbitalElements[planet][6]);
	}
	
	/**
	 * Reads trueLongitude, trueOffset and radiusTerm set by computeOrbit, so the two calls must
	 * stay in this order.
	 */
	private void computePlanet(int planet, long period, long epochLongitude, long perihelion, long eccentricity, long semiMajorAxis, long inclination, long node) {	
		computeOrbit(planet, period, epochLongitude, perihelion, eccentricity, semiMajorAxis);
		long l = trueLongitude;
		long r = radiusTerm;
    	long v2 = FixedMath.toRadians(inclination);
    	
    	// a is the angle along the orbit from the node.
    	long a = FixedMath.toRadians(l - node);
    	
    	// l is reused as the latitude above the ecliptic, asin(sin a sin i), and b is the
    	// longitude projected onto the ecliptic.
    	l = FixedMath.toDegrees(FixedMath.asin(FixedMath.multiply(FixedMath.sin(a), FixedMath.sin(v2))));
		long b = FixedMath.modulo(FixedMath.toDegrees(FixedMath.atan2(FixedMath.multiply(FixedMath.sin(a), FixedMath.cos(v2)), FixedMath.cos(a))) + node, FixedMath.THREE_SIXTY);
		
		// Projects the radius onto the ecliptic plane.
		r = FixedMath.multiply(r, FixedMath.cos(FixedMath.toRadians(l)));
		
    	// The branch depends on the unprojected radius. With a zero angle between the bodies, the
    	// first branch gives baseLongitude + 180 and the second gives b itself.
    	if (radiusTerm < baseRadius) {
    		a = FixedMath.toRadians(baseLongitude - b);
    		long lon = FixedMath.toDegrees(FixedMath.atan(FixedMath.divide(FixedMath.multiply(r, FixedMath.sin(a)), baseRadius - FixedMath.multiply(r, FixedMath.cos(a)))));
    		
    		lon = FixedMath.modulo(FixedMath.ONE_EIGHTY + baseLongitude + lon, FixedMath.THREE_SIXTY);
    		
    		// Latitude as seen from the reference body: r tan(latitude) sin(lon - b) over
    		// baseRadius sin(b - baseLongitude); sin(-a) is that sine here.
    		long c = FixedMath.atan(FixedMath.divide(FixedMath.multiply(FixedMath.multiply(r, FixedMath.tan(FixedMath.toRadians(l))), FixedMath.sin(FixedMath.toRadians(lon - b))), FixedMath.multiply(baseRadius, FixedMath.sin(-a))));
    		c = FixedMath.toDegrees(c);
    		planets[planet] = new EclipticPoint(lon, c);
    	} else {
    		a = FixedMath.toRadians(b - baseLongitude);
    		long lon = FixedMath.atan(FixedMath.divide(FixedMath.multiply(baseRadius, FixedMath.sin(a)), r - FixedMath.multiply(baseRadius, FixedMath.cos(a))));
    		lon = FixedMath.modulo(FixedMath.toDegrees(lon) + b, FixedMath.THREE_SIXTY);
    		
    		// Same latitude formula; here a already equals b - baseLongitude.
    		long c = FixedMath.atan(FixedMath.divide(FixedMath.multiply(FixedMath.multiply(r, FixedMath.tan(FixedMath.toRadians(l))), FixedMath.sin(FixedMath.toRadians(lon - b))), FixedMath.multiply(baseRadius, FixedMath.sin(a))));
    		c = FixedMath.toDegrees(c);
    		planets[planet] = new EclipticPoint(lon, c);
    	}
	}
	
	/**
	 * Returns nothing; results go to trueLongitude, trueOffset and radiusTerm, which callers read
	 * straight after.
	 */
	private void computeOrbit(int planet, long period, long epochLongitude, long perihelion, long eccentricity, long semiMajorAxis) {
		// Years elapsed over the period, times 360; two tropical years with a period of 1.880932
		// give about 382.8, which reduces to 22.8 degrees.
		long l = FixedMath.divide(FixedMath.divide(timeUtc * 360, tropicalYear), period);
		l = FixedMath.modulo(l, FixedMath.THREE_SIXTY);
		
		long tv = FixedMath.modulo(l + epochLongitude - perihelion, FixedMath.THREE_SIXTY);
		long td = FixedMath.multiply(eccentricity, FixedMath.sin(FixedMath.toRadians(tv)));
		
		// td is e sin(M) in radians, so twice its degree value is the equation of centre; e =
		// 0.093396 with sin(M) = 1 adds about 10.7 degrees.
		l = l + 2 * FixedMath.toDegrees(td) + epochLongitude;
		trueLongitude = FixedMath.modulo(l, FixedMath.THREE_SIXTY);
		// For the radius below, row 3 at an offset of 0 gives 1.523688 times 0.906604, about
		// 1.3814.
		trueOffset = trueLongitude - perihelion;
		
		// Radius from the semi-major axis a and eccentricity e as a(1 - e squared) / (1 + e cos
		// offset); e must stay below 1 to keep the divisor positive.
		radiusTerm = FixedMath.divide(FixedMath.multiply(semiMajorAxis, FixedMath.ONE - FixedMath.multiply(eccentricity, eccentricity)), FixedMath.ONE + FixedMath.multiply(eccentricity, FixedMath.cos(FixedMath.toRadians(trueOffset))));
	}
}
