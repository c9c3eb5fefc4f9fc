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
 * A horizon-view chart.
 * 
 * Displays a chart of the sky at a given moment,
 * as seen in the horizon coordinates
 * with x-axis being the horizontal Azimuth
 * and y-axis representing the altitude.
 */
public final class HorizonChart extends ChartView {

  private long renderTime;
  private Observer observer;
  private int azimuth;  // Degrees

  // Viewing modes
  private int viewMode;  // 0=45 degree steps, otherwise compass points

  private HorizonPosition tmpPosition = new HorizonPosition(0, 0);
  
  /**
   * Construct the chart.
   */
  public HorizonChart(FluApp app, MoonPosition sky) {
    super(app, sky, "Horizon chart", true);
    setBuffered(true);
    // Altitude range
    minAlt = -FixedMath.fromInt(5); maxAlt = FixedMath.fromInt(80);
    // Horizontal graph can wrap around Azimuth 360 -> 0
    wrapTime = true; fitTime = false;
    // Aspect ratio limits
    minAspect = FixedMath.fromRatio(3, 10); maxAspect = FixedMath.fromRatio(95, 100);
    // Restore persistent azimuth location
    setAzimuth(app.getStorage().getInt((byte)2, (byte)1, 180));
    viewMode = app.getStorage().getInt((byte)2, (byte)2, 0);
  }

  public int visibleSpan() {
    return isCompact()?90:180;
  }
  
  // Create the contents of the view
  protected void drawContent(Graphics g) {
    // Compute the drawing boundaries based on the azimuth
    minTime = FixedMath.fromInt(normalize(azimuth - visibleSpan()/2, 360)); maxTime = minTime + FixedMath.fromInt(visibleSpan());
    // The wrap window is one full turn starting at the left edge, so azimuths past 360 fold back
    // onto the plot.
    wrapMinTime = minTime; wrapMaxTime = wrapMinTime + FixedMath.THREE_SIXTY;
    layout();

    drawBackground(g);

    // The clip leaves out the area outside the frame; the extra pixel keeps the frame's right and
    // bottom edges.
    g.setClip(left, top, plotWidth + 1, plotHeight + 1);

    // Draw the "underground" area
    g.setColor(frameColor);
    // Everything below altitude zero is filled to mark the region under the horizon.
    g.fillRect(0, toPixelY(0), width, height);

    // Draw the grid and the coordinate axes
    drawVLine(g, 0); drawVLine(g, FixedMath.NINETY); drawVLine(g, FixedMath.ONE_EIGHTY); drawVLine(g, FixedMath.TWO_SEVENTY);
    drawHLine(g, FixedMath.THIRTY); drawHLine(g, FixedMath.SIXTY);
    drawAxes(g);
    drawTicks(g, 0, 0, FixedMath.fromInt(359), FixedMath.THIRTY);
    drawFrame(g);
    // The foreground field is set as well as the Graphics color, so later drawing in this pass
    // uses the axis color.
    foreground = axisColor; g.setColor(foreground); g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.drawString("N", toPixelX(0), toPixelY(0), Graphics.BOTTOM|Graphics.HCENTER);
    g.drawString("E", toPixelX(FixedMath.NINETY), toPixelY(0), Graphics.BOTTOM|Graphics.HCENTER);
    g.drawString("S", toPixelX(FixedMath.ONE_EIGHTY), toPixelY(0), Graphics.BOTTOM|Graphics.HCENTER);
    g.drawString("W", toPixelX(FixedMath.TWO_SEVENTY), toPixelY(0), Graphics.BOTTOM|Graphics.HCENTER);

    // Store the globals for faster access
    renderTime = sky.getJulianTime(); observer = sky.getObserver();
  
    drawBodies(g);

    drawFrame(g);
  }

  public void setViewMode(int mode) {
    viewMode = mode;
    app.getStorage().setInt((byte)2, (byte)2, mode);
  }
  
  public int getViewMode() {
    return viewMode;
  }
  
  // Change the azimuth
  public void setAzimuth(int newAzimuth) {
    // Keeps the azimuth in 0-359 and stores it, so the direction is restored on the next start.
    azimuth = normalize(newAzimuth, 360);
    app.getStorage().setInt((byte)2, (byte)1, azimuth);
    refresh();
  }

  // Apply the azimuth and altitude values to be drawn
  protected void applyPosition(HorizonPosition pos) {
    // The azimuth is plotted as x and the altitude as y.
    plotTime = pos.getAzimuth(); plotValue = pos.getAltitude();
  }
  
  // Compute the horizon position of a given body at the render time
  protected void drawBody(EquatorialPoint body) {
    tmpPosition.computeHorizon(body, observer, renderTime);
    applyPosition(tmpPosition);
  }
  
  // Handle a pointerPressed event
  protected void pointerPressed(int x, int y) {
    setAzimuth(FixedMath.roundToInt(fromPixelX(x)));
  }
  
  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);
    // Mode 0 steps the view to the next or previous multiple of 45 degrees; otherwise each
    // direction key jumps straight to a compass point.
    if (viewMode == 0) {
      switch (action) {
      case UP: case RIGHT:
        setAzimuth(ceilMultiple(azimuth, 45)); break;
      case LEFT: case DOWN:
        setAzimuth(floorMultiple(azimuth, 45)); break;
      default: super.keyPressed(keyCode); break;
      }
    }
    else {
      switch (action) {
      case UP:
        setAzimuth(0); break;
      case LEFT:
        setAzimuth(270); break;
      case RIGHT:
        setAzimuth(90); break;
      case DOWN:
        setAzimuth(180); break;
      default: super.keyPressed(keyCode); break;
      }
    }
  }
  
}
