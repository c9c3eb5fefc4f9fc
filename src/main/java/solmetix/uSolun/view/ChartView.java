package solmetix.uSolun.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import solmetix.flu.astro.EclipticPoint;
import solmetix.flu.astro.EquatorialPoint;
import solmetix.flu.astro.MoonPosition;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.USolun;

/**
 * A sky chart.
 * 
 * Draws the bodies, lines and stars at the positions given by drawBody,
 * and keeps the display flags of the chart settings.
 */
public abstract class ChartView extends ChartBase {

  // The flags live in record group 1, keys 1-9 in this order, so a new view and a restart keep them
  private static final int SHOW_PLANETS = 0, SHOW_STARS = 1, SHOW_LABELS = 2, SHOW_LINES = 3, SHOW_ECLIPTIC = 4, SHOW_EQUATOR = 5, SHOW_TROPICS = 6, DARK = 7, ZOOM = 8;
  /**
   * One entry per constant above. Entry i is stored under key i + 1, so a new flag takes index 9
   * and key 10.
   */
  private boolean[] flags = new boolean[9];

  // The plot position of the body being drawn
  protected long plotTime, plotValue;

  /**
   * Constructor for subclasses
   */
  protected ChartView(FluApp app, MoonPosition sky, String title, boolean fullScreen) {
    super(app, sky, title, fullScreen);
    // On a fresh store the planets, the stars and the ecliptic line are shown
    for (int i = 0; i < flags.length; i++) {
      flags[i] = app.getStorage().getBoolean((byte)1, (byte)(i + 1), i == SHOW_PLANETS || i == SHOW_STARS || i == SHOW_ECLIPTIC);
    }
    // The theme follows the stored DARK flag from the first paint on.
    darkTheme = flags[DARK]; applyTheme();
    addCommand(new Command("Show day chart", Command.SCREEN, 5));
  }

  /**
   * Writes through to the store before repainting, so a restart shows the last choice. The theme
   * is reapplied on every change because it only reads flags[DARK].
   */
  private void setFlag(int ix, boolean value) {
    flags[ix] = value;
    app.getStorage().setBoolean((byte)1, (byte)(ix + 1), value);
    darkTheme = flags[DARK]; applyTheme();
    refresh();
  }

  public boolean isShowPlanets() { return flags[SHOW_PLANETS]; }
  public void setShowPlanets(boolean show) { setFlag(SHOW_PLANETS, show); }
  public boolean isShowStars() { return flags[SHOW_STARS]; }
  public void setShowStars(boolean show) { setFlag(SHOW_STARS, show); }
  public boolean isShowConstellationLabels() { return flags[SHOW_LABELS]; }
  public void setShowConstellationLabels(boolean show) { setFlag(SHOW_LABELS, show); }
  public boolean isShowConstellationLines() { return flags[SHOW_LINES]; }
  public void setShowConstellationLines(boolean show) { setFlag(SHOW_LINES, show); }
  public boolean isShowEclipticLine() { return flags[SHOW_ECLIPTIC]; }
  public void setShowEclipticLine(boolean show) { setFlag(SHOW_ECLIPTIC, show); }
  public boolean isShowCelestialEquator() { return flags[SHOW_EQUATOR]; }
  public void setShowCelestialEquator(boolean show) { setFlag(SHOW_EQUATOR, show); }
  public boolean isShowTropicLines() { return flags[SHOW_TROPICS]; }
  public void setShowTropicLines(boolean show) { setFlag(SHOW_TROPICS, show); }
  public boolean isDarkBackground() { return flags[DARK]; }
  public void setDarkBackground(boolean dark) { setFlag(DARK, dark); }
  public boolean isZoomedIn() { return flags[ZOOM]; }
  public void setZoomedIn(boolean zoom) { setFlag(ZOOM, zoom); }

  // Zoomed in, the charts show 90 instead of 180 degrees
  public boolean isCompact() {
    // Same flag as isZoomedIn; WholeSkyView halves its span from this.
    return flags[ZOOM];
  }

  // Set plotTime and plotValue for a body; the star atlas plots right ascension and declination
  protected void drawBody(EquatorialPoint body) {
    // Subclasses override this with their own projection. Every plot here goes through it, so
    // plotTime and plotValue are only valid right after a call.
    plotTime = body.getRightAscension(); plotValue = body.getDeclination();
  }

  // Position a body, telling whether it is in view
  private boolean plot(EquatorialPoint body) {
    drawBody(body);
    // Called after drawBody, so an isOutside override can use state that drawBody left, as
    // WholeSkyView does.
    return !isOutside(plotTime, plotValue);
  }

  private boolean plotStar(int[] star) {
    // Tenths to fixed point: {888,74} gives right ascension 88.8 and declination 7.4 degrees.
    return plot(new EquatorialPoint(FixedMath.fromRatio(star[0], 10), FixedMath.fromRatio(star[1], 10)));
  }

  // Trace a line of constant latitude in 5 degree steps
  private void drawCircle(Graphics g, int color, long latitude, boolean ecliptic) {
    setTrackColor(0, color);
    // The <= takes in 360 so the trace closes on its start: 73 points, 72 segments.
    for (long lon = 0; lon <= FixedMath.THREE_SIXTY; lon += FixedMath.fromInt(5)) {
      // For the ecliptic, lon and latitude are ecliptic and get converted. Otherwise they are
      // right ascension and declination.
      drawBody(ecliptic ? new EquatorialPoint(new EclipticPoint(lon, latitude)) : new EquatorialPoint(lon, latitude));
      drawTrack(g, 0, plotTime, plotValue);
    }
  }

  /**
   * Draw the lines and stars that are switched on, then the Sun, the Moon and the planets.
   */
  protected void drawBodies(Graphics g) {
    // Drawn back to front: circles, figure lines, stars and labels, then the Sun, Moon and planets
    // over them. The tropics lie at plus and minus the ecliptic inclination.
    if (flags[SHOW_TROPICS]) {
      drawCircle(g, faintColor, MoonPosition.eclipticInclination, false);
      drawCircle(g, faintColor, -MoonPosition.eclipticInclination, false);
    }
    if (flags[SHOW_EQUATOR]) drawCircle(g, midColor, 0, false);
    if (flags[SHOW_ECLIPTIC]) drawCircle(g, noteColor, 0, true);
    if (flags[SHOW_LINES]) {
      for (int i = 0; i < CONSTELLATION_LINES.length; i += 2) {
        setTrackColor(0, midColor);
        // A line needs both stars in view: the first drawTrack only records its start
        if (plotStar(STARS[CONSTELLATION_LINES[i]])) drawTrack(g, 0, plotTime, plotValue);
        if (plotStar(STARS[CONSTELLATION_LINES[i + 1]])) drawTrack(g, 0, plotTime, plotValue);
      }
    }
    if (flags[SHOW_STARS]) {
      g.setColor(faintColor);
      for (int i = 0; i < STARS.length; i++) {
        // A 3 by 3 dot centred on the star's pixel.
        if (plotStar(STARS[i])) g.fillRect(toPixelX(plotTime) - 1, toPixelY(plotValue) - 1, 3, 3);
      }
    }
    if (flags[SHOW_LABELS]) {
      g.setColor(textColor); g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      for (int i = 0; i < CONSTELLATION_NAMES.length; i++) {
        if (plotStar(CONSTELLATION_LABELS[i])) g.drawString(CONSTELLATION_NAMES[i], toPixelX(plotTime), toPixelY(plotValue), Graphics.BASELINE|Graphics.HCENTER);
      }
    }
    // The Sun and Moon are drawn whatever the flags; only the planets can be hidden.
    if (plot(new EquatorialPoint(sky.getSunPoint()))) drawCross(g, toPixelX(plotTime), toPixelY(plotValue));
    if (plot(new EquatorialPoint(sky.getMoonPoint()))) drawMoon(g, toPixelX(plotTime), toPixelY(plotValue));
    if (flags[SHOW_PLANETS]) {
      // Rows 1 to 8 are Mercury to Pluto. Row 0, the Earth's orbit, is skipped.
      for (int i = 1; i <= 8; i++) {
        if (plot(new EquatorialPoint(sky.getPlanet(i)))) drawPlanet(g, toPixelX(plotTime), toPixelY(plotValue), i);
      }
    }
  }

  public void commandAction(Command command, Displayable disp) {
    // Matched by label, the string given to the command in the constructor; both must change
    // together.
    if (command.getLabel().equals("Show day chart")) {
      app.pushScreen(new DayChart(app, sky));
    }
    else super.commandAction(command, disp);
  }

  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);

    // Game C steps through the views 0, 1, 2; setViewType stores 3 as 0
    if (action == GAME_C) {
      ((USolun)app).setViewType(((USolun)app).getViewType() + 1);
    }
    else if (action == GAME_D) {
      // Stores the new zoom through setFlag, like the menu setters.
      setZoomedIn(!isZoomedIn());
    }
    else super.keyPressed(keyCode);
  }

}
