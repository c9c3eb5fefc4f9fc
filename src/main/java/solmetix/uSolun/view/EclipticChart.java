package solmetix.uSolun.view;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;

/**
 * An ecliptic chart.
 * 
 * Displays the bodies against a wrapping horizontal axis
 * that increases to the left.
 */
public final class EclipticChart extends ChartView {

  private long renderTime;
  private int longitude;  // Degrees

  /**
   * Construct the chart.
   */
  public EclipticChart(FluApp app, MoonPosition sky) {
    super(app, sky, "Ecliptic chart", true);
    setBuffered(true);
    // Altitude range (+-45 degrees)
    minAlt = -FixedMath.fromInt(45); maxAlt = FixedMath.fromInt(45);
    // Horizontal graph can wrap around 360 -> 0
    wrapTime = true; fitTime = false;
    // This graph cannot be too wide
    minAspect = FixedMath.fromRatio(3, 10); maxAspect = FixedMath.fromRatio(8, 10);
    // Restore persistent view direction
    setLongitude(app.getStorage().getInt((byte)4, (byte)1, 0));
  }

  private int visibleSpan() {
    return isCompact()?90:180;
  }
  
  // Create the contents of the view
  protected void drawContent(Graphics g) {
    // Leftward increasing axis
    minTime = FixedMath.fromInt(normalize(longitude+visibleSpan()/2, 360));
    maxTime = minTime - FixedMath.fromInt(visibleSpan());
    // The wrap window runs one full turn downward from the left edge, matching the reversed axis.
    wrapMinTime = minTime; wrapMaxTime = wrapMinTime - FixedMath.THREE_SIXTY;
    layout();
    
    drawBackground(g);

    g.setClip(left, top, plotWidth + 1, plotHeight + 1);

    // Draw the grid and the coordinate axes
    drawVLine(g, 0); drawVLine(g, FixedMath.NINETY); drawVLine(g, FixedMath.ONE_EIGHTY); drawVLine(g, FixedMath.TWO_SEVENTY);
    drawHLine(g, FixedMath.THIRTY); drawHLine(g, -FixedMath.THIRTY);
    drawAxes(g);
    drawTicks(g, 0, 0, FixedMath.fromInt(359), FixedMath.THIRTY);
    drawFrame(g);
    foreground = axisColor; g.setColor(foreground); g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    // The labels 0, 6, 12 and 18 are hour values for 0, 90, 180 and 270 degrees, at 15 degrees per
    // hour.
    g.drawString("0", toPixelX(0), toPixelY(0), Graphics.BASELINE|Graphics.HCENTER);
    g.drawString("6", toPixelX(FixedMath.NINETY), toPixelY(0), Graphics.BASELINE|Graphics.HCENTER);
    g.drawString("12", toPixelX(FixedMath.ONE_EIGHTY), toPixelY(0), Graphics.BASELINE|Graphics.HCENTER);
    g.drawString("18", toPixelX(FixedMath.TWO_SEVENTY), toPixelY(0), Graphics.BASELINE|Graphics.HCENTER);

    // Store the globals for faster access
    renderTime = sky.getJulianTime();
    
    drawBodies(g);

    drawFrame(g);
  }
  
  // Change the longitude
  public void setLongitude(int newLongitude) {
    longitude = normalize(newLongitude, 360);
    app.getStorage().setInt((byte)4, (byte)1, longitude);
    refresh();
  }

  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);
    switch (action) {
    // On the reversed axis, UP and RIGHT step to lower longitudes and LEFT and DOWN to higher
    // ones.
    case UP: case RIGHT:
        setLongitude(floorMultiple(longitude, 45)); break;
    case LEFT: case DOWN:
        setLongitude(ceilMultiple(longitude, 45)); break;
    default: super.keyPressed(keyCode); break;
    }
  }
  
  protected void pointerPressed(int x, int y) {
    // A tap centers the view on the tapped longitude; setLongitude normalizes it to 0-359.
    setLongitude(FixedMath.roundToInt(fromPixelX(x)));
  }
  
}
