package solmetix.uSolun.view;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import solmetix.flu.astro.EquatorialPoint;
import solmetix.flu.astro.HorizonPosition;
import solmetix.flu.astro.MoonPosition;
import solmetix.flu.astro.Observer;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;

/**
 * A whole-sky chart.
 * 
 * Displays the sky as a disc around the zenith, with the horizon as its rim,
 * north at the top and east on the left, as a sky map held overhead.
 */
public final class WholeSkyView extends ChartView {

  /**
   * Set once per drawContent pass before drawBodies, because drawBody reads them.
   */
  private long renderTime;
  private Observer observer;
  /**
   * Left by the last drawBody for isOutside, so the two must run in that order.
   */
  private boolean belowHorizon;

  /**
   * Reused for every body, star and circle point instead of allocating one each.
   */
  private HorizonPosition tmpPosition = new HorizonPosition(0, 0);

  /**
   * Construct the chart.
   */
  public WholeSkyView(FluApp app, MoonPosition sky) {
    super(app, sky, "Whole sky", true);
    setBuffered(true);
    // The plot is kept square
    minAspect = FixedMath.ONE; maxAspect = FixedMath.ONE;
  }

  // Create the contents of the view
  protected void drawContent(Graphics g) {
    // x and y run -90..+90 degrees from the zenith, or -45..+45 zoomed in
    long span = isCompact() ? FixedMath.NINETY / 2 : FixedMath.NINETY;
    // Both axes get the same span so the square plot keeps the disc round.
    minTime = -span; maxTime = span; minAlt = -span; maxAlt = span;
    layout();

    drawBackground(g);

    // The +1 keeps the rim, which drawArc draws one pixel past its width, inside the clip.
    g.setClip(left, top, plotWidth + 1, plotHeight + 1);

    // The ground outside the rim, then the sky disc
    int x = toPixelX(0), y = toPixelY(0), r = toPixelX(FixedMath.NINETY) - x;
    g.setColor(frameColor); g.fillRect(left, top, plotWidth, plotHeight);
    // A full disc: start angle 0, arc 360 degrees.
    g.setColor(background); g.fillArc(x - r, y - r, 2*r, 2*r, 0, 360);

    // The altitude circles 30 and 60, the N-S and E-W axes, and the horizon
    g.setColor(gridColor);
    // Radii 2r/3 and r/3 are zenith distances 60 and 30, which are altitudes 30 and 60.
    g.drawArc(x - r*2/3, y - r*2/3, r*4/3, r*4/3, 0, 360); g.drawArc(x - r/3, y - r/3, r*2/3, r*2/3, 0, 360);
    drawAxes(g);
    g.drawArc(x - r, y - r, 2*r, 2*r, 0, 360);
    foreground = axisColor; g.setColor(foreground); g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.drawString("N", x, y - r, Graphics.TOP|Graphics.HCENTER);
    g.drawString("S", x, y + r, Graphics.BOTTOM|Graphics.HCENTER);
    // East is on the left because the map is seen from below, looking up.
    g.drawString("E", x - r + 2, y, Graphics.BASELINE|Graphics.LEFT);
    g.drawString("W", x + r - 2, y, Graphics.BASELINE|Graphics.RIGHT);

    // Store the globals for faster access
    renderTime = sky.getJulianTime(); observer = sky.getObserver();

    drawBodies(g);

    drawFrame(g);
  }

  // Project the horizon position of a body at the render time; the distance from the zenith is 90 minus the altitude
  protected void drawBody(EquatorialPoint body) {
    tmpPosition.computeHorizon(body, observer, renderTime);
    // Example: altitude 30 and azimuth 90 (east) give distance 60, x = -60 and y = 0, left of
    // centre.
    long distance = FixedMath.NINETY - tmpPosition.getAltitude(), azimuth = FixedMath.toRadians(tmpPosition.getAzimuth());
    plotTime = -FixedMath.multiply(distance, FixedMath.sin(azimuth)); plotValue = FixedMath.multiply(distance, FixedMath.cos(azimuth));
    // Below the horizon the distance exceeds 90, off the disc but possibly still inside the
    // square. The flag, not the range, hides the body.
    belowHorizon = tmpPosition.getAltitude() < 0;
  }

  // A body below the horizon is not drawn
  public boolean isOutside(long plotX, long plotY) {
    return belowHorizon || super.isOutside(plotX, plotY);
  }

}
