package solmetix.uSolun.view;

import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import solmetix.flu.astro.EquatorialPoint;
import solmetix.flu.astro.HorizonPosition;
import solmetix.flu.astro.MoonPosition;
import solmetix.flu.astro.Observer;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;

/**
 * A day-chart.
 * 
 * Displays the altitude-time chart for the day,
 * the Sun, the Moon, and the planets.
 */
public final class DayChart extends ChartBase {

  private static final long HALF_STEP = FixedMath.fromRatio(1, 48);
  private long baseTime;  // =sky.getJulianTime()

  /**
   * Construct the chart.
   */
  public DayChart(FluApp app, MoonPosition sky) {
    super(app, sky, "Day chart", false);
    setBuffered(true);
    // Day x range
    minTime = -FixedMath.HALF; maxTime = FixedMath.HALF;
    // Altitude (y) range
    minAlt = -FixedMath.NINETY; maxAlt = FixedMath.NINETY;
    // This graph cannot be too wide
    minAspect = FixedMath.fromInt(0); maxAspect = FixedMath.fromRatio(8, 10);
  }

  // Create the contents of the view
  protected void drawContent(Graphics g) {
    // Limit the altitude range by the observer's latitude
    Observer obs = sky.getObserver();
    // The altitude range narrows as the absolute latitude grows, e.g. latitude 40 gives -75 to
    // +75 degrees; up to 25 degrees of latitude it stays at the full -90 to +90.
    minAlt = FixedMath.max(-FixedMath.NINETY, -FixedMath.fromInt(115) + FixedMath.abs(obs.getLatitude()));
    maxAlt = FixedMath.min(FixedMath.NINETY, FixedMath.fromInt(115) - FixedMath.abs(obs.getLatitude()));
    // Must run after minAlt and maxAlt are set, because layout derives the pixel scale from them.
    layout();
    
    drawBackground(g);

    // Fetch the current time
    baseTime = sky.getJulianTime();

    MoonPosition plot = new MoonPosition(sky);  // Plotted data

    // Draw the coordinate axes and the grid lines
    drawAxes(g);
    drawHLine(g, FixedMath.THIRTY); drawHLine(g, FixedMath.SIXTY);
    drawHLine(g, -FixedMath.THIRTY); drawHLine(g, -FixedMath.SIXTY);

    // Offset of the local day start from the current time
    TimeZone tz = TimeZone.getDefault();
    long timeZone = FixedMath.fromRatio((tz == null ? 0 : tz.getRawOffset()), 3600000);

    // midx is the offset from now to the most recent local midnight in days, so hour labels land
    // on local clock hours; timeZone is in hours, hence the division by 24.
    long midx = FixedMath.truncate(baseTime) - baseTime - timeZone / 24;
    long xEnd = midx + FixedMath.ONE + FixedMath.HALF, xStep = MoonPosition.TIME_STEP;
    // Ticks every hour from half a day before midnight to a day and a half after it, covering the
    // visible range however the time zone shifts midnight.
    for (long x = midx - FixedMath.HALF; x <= xEnd; x += xStep)
      drawMarkerTick(g, x, 0);

    // Print the hour labels (0-21, every three hours)
    g.setColor(axisColor);
    int y = toPixelY(0);
    for (int hr = 0; hr < 24; hr += 3) {
      // Each hour is drawn at three one-day offsets (a day back, today, a day ahead) so labels
      // appear across the whole -0.5 to +0.5 day window whichever side of midnight it falls.
      long thrTime = midx + FixedMath.fromRatio(hr, 24) - FixedMath.ONE;
      String hrStr = new Integer(hr).toString();

      g.drawString(hrStr, toPixelX(thrTime), y, Graphics.TOP | Graphics.HCENTER);
      g.drawString(hrStr, toPixelX(thrTime + FixedMath.ONE), y, Graphics.TOP | Graphics.HCENTER);
      g.drawString(hrStr, toPixelX(thrTime + 2*FixedMath.ONE), y, Graphics.TOP | Graphics.HCENTER);
    }
    
    // Assign the track colors
    setTrackColor(0, symbolColor); setTrackColor(1, 0xFF);

    // Compute the extra bodies (other planets)
    EquatorialPoint[] planets = new EquatorialPoint[8];

    // The planet points are taken once at the current time and held fixed while the tracks are
    // drawn.
    plot.setJulianTime(baseTime);
    for (int i = 1; i <= 5; i++) {
      setTrackColor(2+i, palette[i]);
      planets[i] = new EquatorialPoint(plot.getPlanet(i));
    }

    // Draw the position changes throughout today
    EquatorialPoint sunPos = new EquatorialPoint(plot.getSunPoint());
    HorizonPosition horPos = new HorizonPosition(0, 0);
    
    // Steps of half an hour; the extra step past maxTime lets the last segment reach the right
    // edge.
    for (long tx = minTime; tx <= maxTime + HALF_STEP; tx += HALF_STEP) {
      long jd = baseTime + tx;
      plot.setJulianTime(jd);
      EquatorialPoint moonPos = new EquatorialPoint(plot.getMoonPoint());

      // Compute and draw the altitude
      horPos.computeHorizon(sunPos, obs, jd);
      // Track 0 follows the fixed point taken at baseTime, while track 1 recomputes its point at
      // every step.
      drawTrack(g, 0, tx, horPos.getAltitude());

      horPos.computeHorizon(moonPos, obs, jd);
      drawTrack(g, 1, tx, horPos.getAltitude());

      // Draw the altitudes for all other planets
      for (int i = 1; i <= 5; i++) {
        horPos.computeHorizon(planets[i], obs, jd);
        drawTrack(g, 2+i, tx, horPos.getAltitude());
      }
    }
    
    // -- Draw the position markers
    plot.setJulianTime(baseTime);

    // Compute and draw the altitude for the current time
    horPos = new HorizonPosition(new EquatorialPoint(plot.getSunPoint()), obs, baseTime);
    drawCross(g, toPixelX(0), toPixelY(horPos.getAltitude()));

    // Draw the second marker, offset along the time axis
    xStep = HALF_STEP*3;
    long jd = baseTime + xStep;
    plot.setJulianTime(jd);
    horPos = new HorizonPosition(new EquatorialPoint(plot.getMoonPoint()), obs, jd);
    drawMoon(g, toPixelX(xStep), toPixelY(horPos.getAltitude()));

    // The planets, each further along the time axis
    xStep = HALF_STEP*6;
    for (int i = 1; i <= 5; i++) {
      jd = baseTime + xStep;
      plot.setJulianTime(jd);
      horPos = new HorizonPosition(planets[i], obs, jd);
      drawPlanet(g, toPixelX(xStep), toPixelY(horPos.getAltitude()), i);
      xStep += HALF_STEP*3;
    }

    drawFrame(g);
  }
  
  // Handle a pointerPressed event
  protected void pointerPressed(int x, int y) {
    // A tap moves the shared time by the tapped offset from the current time and redraws.
    sky.setJulianTime(baseTime + fromPixelX(x)); refresh();
  }

  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);

    if (action == Canvas.GAME_D) app.closeCurrent();
    else super.keyPressed(keyCode);
  }
  
}
