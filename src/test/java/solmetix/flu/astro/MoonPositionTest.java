/*
 * Checks MoonPosition against dated events: the Sun at the March equinox, the Moon meeting the Sun
 * at two solar eclipses, and planet longitudes and a latitude. at builds a position for a UTC
 * minute, and degrees turns the fixed-point angles into doubles for the tolerances.
 */
package solmetix.flu.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class MoonPositionTest {

  /**
   * Months are 1-based here and shifted for Calendar, and clear zeroes the seconds and
   * milliseconds.
   */
  static MoonPosition at(int year, int month, int day, int hour, int minute) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.clear();
    c.set(year, month - 1, day, hour, minute);
    MoonPosition sky = new MoonPosition();
    sky.setDate(c.getTime());
    return sky;
  }

  static double degrees(long x) {
    return x / 1048576.0;
  }

  @Test
  public void sunIsAtTheEquinoxPoint() {
    assertEquals(0, degrees(at(2000, 3, 20, 7, 35).getSunPoint().getLongitude()), 0.05);
  }

  @Test
  public void moonMeetsTheSunAtSolarEclipses() {
    // An elongation near zero means the Moon stands at the Sun's longitude, as it does at a solar
    // eclipse.
    assertEquals(0, degrees(at(2010, 1, 15, 7, 11).getElongation()), 0.1);
    assertEquals(0, degrees(at(2020, 6, 21, 6, 41).getElongation()), 0.1);
  }

  @Test
  public void planetsMoveAlongTheirOrbits() {
    MoonPosition sky = at(2000, 3, 20, 7, 35);
    // Row 0 is the Earth's own orbit, opposite the Sun at the equinox
    assertEquals(180, degrees(sky.getPlanet(0).getLongitude()), 0.5);
    assertEquals(27, degrees(sky.getPlanet(3).getLongitude()), 0.5);
    assertEquals(36, degrees(sky.getPlanet(4).getLongitude()), 0.5);
    assertEquals(44, degrees(sky.getPlanet(5).getLongitude()), 0.5);
    // Near its inferior conjunction Mercury stands well south of the ecliptic
    assertTrue(degrees(at(2000, 7, 11, 0, 0).getPlanet(1).getLatitude()) < -4);
  }
}
