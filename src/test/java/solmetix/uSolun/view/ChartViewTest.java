/*
 * Exercises the three chart views and the day chart inside the emulator through Host. Views are
 * opened by type 0, 1 or 2 and painted to an offscreen Image, then single pixels are checked
 * against the chart's colour fields at positions from its toPixelX and toPixelY mapping. Keys,
 * taps and commands run on the display thread through Host. Host.restart checks that a chart's
 * facing and view mode come back on a new start with the same record store.
 */
package solmetix.uSolun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import solmetix.flu.astro.EquatorialPoint;
import solmetix.flu.astro.HorizonPosition;
import solmetix.flu.astro.Observer;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.Symbols;
import solmetix.uSolun.USolun;

public class ChartViewTest {

  /**
   * Computes the Sun's horizon position as the views do, so a test can find where it was drawn.
   */
  private static HorizonPosition sun(ChartView chart) {
    return new HorizonPosition(new EquatorialPoint(chart.sky.getSunPoint()), chart.sky.getObserver(), chart.sky.getJulianTime());
  }

  /**
   * flush waits for queued display work, so the chart for the new type is current before it is
   * returned.
   */
  private static ChartView open(int viewType) {
    USolun app = Host.start();
    Host.dismiss();
    app.setViewType(viewType);
    Host.flush();
    return Host.chart();
  }

  @Test
  public void horizonChartShowsTheSunDueSouthAtNoonInDecember() {
    ChartView chart = open(0);
    chart.sky.setDate(Host.utc(2000, 12, 21, 12, 0));
    Image image = Host.paint(chart);
    HorizonPosition sun = sun(chart);
    int x = chart.toPixelX(sun.getAzimuth()), y = chart.toPixelY(sun.getAltitude());
    // At noon in December the Sun's azimuth falls on the middle column of the horizon chart.
    assertEquals(chart.left + chart.plotWidth / 2, x, 1);
    // Three pixels left of the Sun's point must still carry symbolColor, so the drawn symbol
    // reaches that far.
    assertEquals(chart.symbolColor, Host.pixel(image, x - 3, y));
    // In the same column, three degrees below the horizon, the ground shows frameColor.
    assertEquals(chart.frameColor, Host.pixel(image, x - 3, chart.toPixelY(-FixedMath.fromInt(3))));
  }

  @Test
  public void horizonChartTurnsWithKeysAndTapAndKeepsItsDirection() {
    HorizonChart chart = (HorizonChart)open(0);
    // From the starting facing of 180, RIGHT turns to 225, and LEFT then DOWN ends at 135.
    Host.key(chart, Canvas.RIGHT);
    Host.assertFacing(chart, 225);
    Host.key(chart, Canvas.LEFT);
    Host.key(chart, Canvas.DOWN);
    Host.assertFacing(chart, 135);
    // In view mode 1, UP faces 0, and LEFT then faces 270.
    chart.setViewMode(1);
    Host.key(chart, Canvas.UP);
    Host.assertFacing(chart, 0);
    Host.key(chart, Canvas.LEFT);
    Host.assertFacing(chart, 270);
    // A tap on the column of 300 degrees turns the chart to face 300.
    chart.pointerPressed(chart.toPixelX(FixedMath.fromInt(300)), 50);
    Host.assertFacing(chart, 300);

    // After a restart the same facing and view mode return from the record store.
    chart = (HorizonChart)Host.restart().getDisplay().getCurrent();
    Host.assertFacing(chart, 300);
    assertEquals(1, chart.getViewMode());
  }

  @Test
  public void wholeSkyPutsTheSunOnTheDiscAndNothingBelowTheHorizon() {
    ChartView view = open(1);
    assertTrue(view instanceof WholeSkyView);
    view.sky.setDate(Host.utc(2000, 3, 20, 12, 0));
    Image image = Host.paint(view);
    HorizonPosition sun = sun(view);
    // This is the projection of WholeSkyView.drawBody: the zenith distance along the azimuth, with
    // x negated so east is on the left.
    long distance = FixedMath.NINETY - sun.getAltitude(), azimuth = FixedMath.toRadians(sun.getAzimuth());
    // North at the top and east on the left
    int x = view.toPixelX(-FixedMath.multiply(distance, FixedMath.sin(azimuth))), y = view.toPixelY(FixedMath.multiply(distance, FixedMath.cos(azimuth)));
    assertEquals(view.symbolColor, Host.pixel(image, x, y));
    // At noon on the equinox the Sun is in the south, so it plots below the zenith.
    assertTrue(y > view.toPixelY(0));

    // Just after sunset the Sun lies under the rim, on the ground
    view.setShowEclipticLine(false);
    // At 20:45 UTC on the June solstice the Sun has set for this observer; the ecliptic line was
    // switched off just before, so only the ground fill decides this pixel.
    view.sky.setDate(Host.utc(2000, 6, 21, 20, 45));
    image = Host.paint(view);
    sun = sun(view);
    assertTrue(sun.getAltitude() < 0);
    // drawBody is called directly to get the Sun's plot position, because the chart skipped
    // drawing it.
    view.drawBody(new EquatorialPoint(view.sky.getSunPoint()));
    // Below the horizon the point lies beyond the disc's rim, where frameColor fills the ground.
    assertEquals(view.frameColor, Host.pixel(image, view.toPixelX(view.plotTime), view.toPixelY(view.plotValue)));

    // Sadr and Albireo lie near the nadir on either side of it, so their line would cross the disc
    view.setShowStars(false); view.setShowPlanets(false); view.setShowConstellationLines(true);
    // Only constellation lines are on here, so any midColor on the disc comes from a line.
    view.sky.setObserver(new Observer(FixedMath.fromInt(151), -FixedMath.fromInt(34)));
    view.sky.setDate(Host.utc(2000, 12, 12, 16, 25));
    image = Host.paint(view);
    int[] sadr = starPixel(view, 20), albireo = starPixel(view, 21), centre = starPixel(view, -1);
    int radius = view.toPixelX(FixedMath.NINETY) - centre[0];
    // Samples 19 points along the segment from Sadr to Albireo; any that fall inside the disc must
    // not be near midColor, since ChartView draws a line only when both its stars are in view.
    for (int t = 1; t < 20; t++) {
      int px = sadr[0] + (albireo[0] - sadr[0]) * t / 20, py = sadr[1] + (albireo[1] - sadr[1]) * t / 20;
      if ((px - centre[0]) * (px - centre[0]) + (py - centre[1]) * (py - centre[1]) < radius * radius) assertFalse(nearColor(image, px, py, view.midColor));
    }
    // Betelgeuse and Bellatrix are high in the north-west
    int[] betelgeuse = starPixel(view, 0), bellatrix = starPixel(view, 1);
    // The midpoint of two visible stars must show midColor, so lines between visible stars are
    // still drawn.
    assertTrue(nearColor(image, (betelgeuse[0] + bellatrix[0]) / 2, (betelgeuse[1] + bellatrix[1]) / 2, view.midColor));
  }

  // The pixel of a star of Symbols.STARS, or of the zenith for -1
  private static int[] starPixel(ChartView view, int star) {
    // -1 gives the zenith, which is the plot origin of the whole-sky view.
    if (star < 0) return new int[] {view.toPixelX(0), view.toPixelY(0)};
    view.drawBody(new EquatorialPoint(FixedMath.fromRatio(Symbols.STARS[star][0], 10), FixedMath.fromRatio(Symbols.STARS[star][1], 10)));
    return new int[] {view.toPixelX(view.plotTime), view.toPixelY(view.plotValue)};
  }

  private static boolean nearColor(Image image, int x, int y, int color) {
    // A 3x3 neighbourhood allows for the rounding of line pixels.
    for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) if (Host.pixel(image, x + dx, y + dy) == color) return true;
    return false;
  }

  @Test
  public void starAtlasRunsLeftwardStepsTapsAndKeepsItsDirection() {
    // The star atlas is view type 2; at this equinox instant the Sun is at right ascension 0.
    EclipticChart chart = (EclipticChart)open(2);
    chart.sky.setDate(Host.utc(2000, 3, 20, 7, 35));
    Image image = Host.paint(chart);
    Host.assertFacing(chart, 0);
    // Right ascension grows to the left: 10 degrees plots left of 0.
    assertTrue(chart.toPixelX(FixedMath.TEN) < chart.toPixelX(0));
    // The Sun at right ascension 0 and declination 0 lands on its own symbol at that point.
    assertEquals(chart.symbolColor, Host.pixel(image, chart.toPixelX(0), chart.toPixelY(0)));
    // Aldebaran, right ascension 69.0, declination 16.5, goes with the stars
    int x = chart.toPixelX(FixedMath.fromInt(69)), y = chart.toPixelY(FixedMath.fromRatio(165, 10));
    assertEquals(chart.faintColor, Host.pixel(image, x, y));
    chart.setShowStars(false);
    // With stars off, the same pixel shows white, the background of the light theme.
    assertEquals(0xFFFFFF, Host.pixel(Host.paint(chart), x, y));

    // RIGHT turns the atlas to 315, the reverse of the horizon chart's direction, and LEFT then
    // DOWN gives 45.
    Host.key(chart, Canvas.RIGHT);
    Host.assertFacing(chart, 315);
    Host.key(chart, Canvas.LEFT);
    Host.key(chart, Canvas.DOWN);
    Host.assertFacing(chart, 45);
    // A tap on the column of 100 degrees turns the chart to face 100, and a restart keeps it.
    chart.pointerPressed(chart.toPixelX(FixedMath.fromInt(100)), 10);
    Host.assertFacing(chart, 100);
    Host.assertFacing((ChartView)Host.restart().getDisplay().getCurrent(), 100);
  }

  @Test
  public void moonIsShadedByItsPhase() {
    EclipticChart chart = (EclipticChart)open(2);
    chart.setShowPlanets(false);
    // At full Moon the centre is lit, facing 180 opposite the Sun; at the 2010 eclipse the new
    // Moon's centre is black.
    assertEquals(chart.symbolColor, moonCentre(chart, 2000, 3, 20, 4, 44, 180, 0));
    assertEquals(0x000000, moonCentre(chart, 2010, 1, 15, 7, 11, 300, 0));
    // At first quarter the half toward the Sun, on the right, is lit
    assertEquals(0x000000, moonCentre(chart, 2000, 3, 13, 7, 0, 90, -3));
    assertEquals(chart.symbolColor, moonCentre(chart, 2000, 3, 13, 7, 0, 90, 3));
  }

  private static int moonCentre(EclipticChart chart, int year, int month, int day, int hour, int minute, int facing, int dx) {
    chart.sky.setDate(Host.utc(year, month, day, hour, minute));
    // Facing the chart toward the Moon keeps it in view; then the pixel dx from its plotted centre
    // is read.
    chart.setLongitude(facing);
    Image image = Host.paint(chart);
    chart.drawBody(new EquatorialPoint(chart.sky.getMoonPoint()));
    return Host.pixel(image, chart.toPixelX(chart.plotTime) + dx, chart.toPixelY(chart.plotValue));
  }

  @Test
  public void gameCShowsTheNextViewAndGameDZooms() {
    ChartView chart = open(0);
    // Setting the type that is already shown must leave the same chart object on screen.
    Host.app.setViewType(0);
    Host.flush();
    assertSame(chart, Host.current());
    // GAME_C cycles horizon, whole sky and atlas, then back to the horizon chart.
    Host.key(chart, Canvas.GAME_C);
    assertTrue(Host.current() instanceof WholeSkyView);
    Host.key(Host.chart(), Canvas.GAME_C);
    assertTrue(Host.current() instanceof EclipticChart);
    Host.key(Host.chart(), Canvas.GAME_C);
    assertTrue(Host.current() instanceof HorizonChart);

    HorizonChart horizon = (HorizonChart)Host.chart();
    Host.key(horizon, Canvas.GAME_D);
    // The time range is read after a paint; GAME_D narrows the span from 180 to 90 degrees, and
    // pressing it again restores 180.
    Host.paint(horizon);
    assertEquals(FixedMath.NINETY, horizon.maxTime - horizon.minTime);
    Host.key(horizon, Canvas.GAME_D);
    Host.paint(horizon);
    assertEquals(FixedMath.ONE_EIGHTY, horizon.maxTime - horizon.minTime);
  }

  @Test
  public void dayChartOpensMovesItsTimeAndReturns() {
    ChartView chart = open(0);
    chart.sky.setDate(Host.utc(2000, 12, 21, 12, 0));
    Host.command("Show day chart");
    DayChart day = (DayChart)Host.current();
    Image image = Host.paint(day);
    // The Sun's cross on the axis of the current time, at its altitude
    assertEquals(day.symbolColor, Host.pixel(image, day.toPixelX(0) - 3, day.toPixelY(sun(chart).getAltitude())));
    // A tap a quarter of a day right of the current-time axis moves the time 6 hours, from 12:00
    // to 18:00.
    day.pointerPressed(day.toPixelX(FixedMath.ONE / 4), 10);
    Host.assertTime(Host.utc(2000, 12, 21, 18, 0), day.sky.getJulianTime(), 10);
    // GAME_A then moves the time one hour forward, to 19:00.
    Host.key(day, Canvas.GAME_A);
    Host.assertTime(Host.utc(2000, 12, 21, 19, 0), day.sky.getJulianTime(), 10);
    // GAME_D returns to the very chart the day chart was opened from, and so does Back.
    Host.key(day, Canvas.GAME_D);
    assertSame(chart, Host.current());
    Host.command("Show day chart");
    Host.command("Back");
    assertSame(chart, Host.current());
  }

  @Test
  public void bufferedChartShowsDrawingWithTheLogoFirst() {
    // Paints directly, twice, without Host.paint.
    final ChartView chart = open(0);
    final Image image = Image.createImage(chart.getWidth(), chart.getHeight());
    Host.onHost(new Runnable() {
      public void run() {
        chart.refresh();
        chart.paint(image.getGraphics());
      }
    });
    // After refresh, the first paint shows a 24 by 24 block of 0x808000, 576 pixels, on black.
    assertEquals(24 * 24, count(image, 0x808000));
    assertTrue(count(image, 0x000000) > 0);
    Host.onHost(new Runnable() {
      public void run() {
        chart.paint(image.getGraphics());
      }
    });
    // The second paint replaces the logo with the chart, which shows frameColor.
    assertNotEquals(24 * 24, count(image, 0x808000));
    assertTrue(count(image, chart.frameColor) > 0);
  }

  private static int count(Image image, int color) {
    int[] rgb = new int[image.getWidth() * image.getHeight()];
    image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    int n = 0;
    for (int i = 0; i < rgb.length; i++) {
      // Alpha is masked off so that only the RGB colour is compared.
      if ((rgb[i] & 0xFFFFFF) == color) n++;
    }
    return n;
  }
}
