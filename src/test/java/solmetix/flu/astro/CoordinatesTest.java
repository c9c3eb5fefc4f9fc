/*
 * Checks coordinate conversions using MoonPositionTest's date and degree helpers. It turns a point
 * off the ecliptic into equatorial coordinates, and finds the Sun's horizon position at noon on
 * both solstices for the observer a new MoonPosition holds.
 */
package solmetix.flu.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solmetix.flu.util.FixedMath;

public class CoordinatesTest {

  @Test
  public void eclipticPointOffTheEclipticConverts() {
    EquatorialPoint p = new EquatorialPoint(new EclipticPoint(0, FixedMath.fromInt(5)));
    assertEquals(358.0, MoonPositionTest.degrees(p.getRightAscension()), 0.05);
    assertEquals(4.58, MoonPositionTest.degrees(p.getDeclination()), 0.05);
  }

  @Test
  public void sunStandsInTheSouthAtNoon() {
    // June's altitude is 47 degrees above December's, twice the ecliptic tilt, while the azimuth
    // stays near 180 in both.
    assertSun(MoonPositionTest.at(2000, 6, 21, 12, 0), 179, 61.5);
    assertSun(MoonPositionTest.at(2000, 12, 21, 12, 0), 180, 14.5);
  }

  private static void assertSun(MoonPosition sky, double azimuth, double altitude) {
    HorizonPosition sun = new HorizonPosition(new EquatorialPoint(sky.getSunPoint()), sky.getObserver(), sky.getJulianTime());
    assertEquals(azimuth, MoonPositionTest.degrees(sun.getAzimuth()), 0.5);
    assertEquals(altitude, MoonPositionTest.degrees(sun.getAltitude()), 0.05);
  }
}
