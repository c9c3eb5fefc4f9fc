package solmetix.uSolun.view;

import javax.microedition.lcdui.Graphics;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;

/**
 * A helper class for bounding box xy charts,
 * such as the day chart and the ecliptic chart.
 * Offers drawing methods as well as support for bounding.
 */
abstract class ChartBase extends SkyCanvas {

  // Constant size arrays
  public boolean[] visible = new boolean[16];  // Visibility flags
  public int[] lastX = new int[16], lastY = new int[16];  // Last drawn position
  public int[] trackColor = new int[16];  // Colors of points
  
  // Grid colors
  protected int gridColor = 0xAAAAAA;
  protected int tickColor = 0x555555;
  protected int axisColor = 0x555555;

  // The current drawing color of markers
  protected int markerColor = foreground;
  
  // Bounding constraints
  protected long minAspect = 0, maxAspect = 0xFFFFFFFFFFL;
  
  // The coordinates
  protected long minTime = 0, minAlt = 0;
  protected long maxTime = FixedMath.ONE, maxAlt = FixedMath.ONE;
  // Bounding margins
  protected int margin = 0;
  
  protected boolean wrapTime = false;
  protected boolean wrapAlt = false;

  // A limitation for allowed resizing
  protected boolean fitTime = true, fitAlt = true;
  
  // Bounds for repeated drawing
  protected long wrapMinTime = 0, wrapMinAlt = 0;
  protected long wrapMaxTime = FixedMath.ONE, wrapMaxAlt = FixedMath.ONE;

  // Xy ranges
  protected int left, top;
  protected int plotWidth, plotHeight;
  protected int xStep, yStep;
  protected int right, bottom;

  // Use for coordinate conversions
  protected long timeRange, altRange;
  protected long pxPerTime, pxPerAlt;
  protected int originX, originY;
  
  /**
   * Constructor for subclasses
   */
  protected ChartBase(FluApp app, MoonPosition aSky, String title, boolean fullScreen) {
    super(app, aSky, title, fullScreen);
  }

  // Lay out the view, setting the ranges etc.
  protected void layout() {
    super.layout();

    // Apply x-Y size constraints
    plotWidth = Math.max(width-margin*2-1, 0); plotHeight = Math.max(height-margin*2-1, 0);

    // If the plot is taller than maxAspect allows, its height is cut; if flatter than minAspect, its
    // width is cut. For example, 200x300 with maxAspect 0.8 becomes 200x160.
    long aspect = FixedMath.fromRatio(plotHeight, plotWidth);
    if (aspect > maxAspect) plotHeight = FixedMath.toInt(maxAspect * plotWidth);
    else if (aspect < minAspect) plotWidth = FixedMath.toInt(FixedMath.divide(FixedMath.fromInt(plotHeight), minAspect));

    // Centers the plot in the canvas; for an odd size the extra pixel goes to the right or bottom.
    left = (centerX*2 - plotWidth - 1)/2;
    top = (centerY*2 - plotHeight - 1)/2;

    // Derived (non-scaled) sizes
    right = left + plotWidth; bottom = top + plotHeight;
    
    // Conversion factors
    timeRange = maxTime - minTime; altRange = maxAlt - minAlt;
    // pxPerAlt is negative because screen y grows downward while altitude grows upward.
    pxPerTime = FixedMath.divide(FixedMath.fromInt(plotWidth), timeRange); pxPerAlt = -FixedMath.divide(FixedMath.fromInt(plotHeight), altRange);

    // Wrap bounds default to the plot range
    if (fitTime) {
      wrapMinTime = minTime; wrapMaxTime = maxTime;
    }
    // xStep and yStep are the pixel widths of one wrap period, used by drawTrack to spot and
    // bridge a wrap jump.
    xStep = FixedMath.toInt(FixedMath.multiply(wrapMaxTime-wrapMinTime, pxPerTime));
    
    if (fitAlt) {
      wrapMinAlt = minAlt; wrapMaxAlt = maxAlt;
    }
    yStep = -FixedMath.toInt(FixedMath.multiply(wrapMaxAlt-wrapMinAlt, pxPerAlt));

    // The zero point of the graph
    originX = left - FixedMath.toInt(FixedMath.multiply(minTime, pxPerTime)); originY = top - FixedMath.toInt(FixedMath.multiply(maxAlt, pxPerAlt));
  }

  /**
  * Draw the coordinate axes.
   */
  protected final void drawAxes(Graphics g) {
    g.setColor(axisColor);
    g.drawLine(originX, top, originX, top + plotHeight);  // The y axis
    g.drawLine(left, originY, left + plotWidth, originY);  // The x axis
  }
  
  /**
   * Draw a line for the frame bounding the area.
   */
  protected final void drawFrame(Graphics g) {
    g.setColor(frameColor);
    g.drawRect(left, top, plotWidth, plotHeight);
  }

  /**
  * Draw a vertical grid line across the entire view.
   */
  protected final void drawVLine(Graphics g, long x) {
    int sx = toPixelX(x);
    g.setColor(gridColor);
    g.drawLine(sx, top, sx, top + plotHeight);
  }
  
  /**
  * Draw a horizontal grid line across the entire view.
   */
  protected final void drawHLine(Graphics g, long y) {
    int sy = toPixelY(y);
    g.setColor(gridColor);
    g.drawLine(left, sy, left + plotWidth, sy);
  }

  /**
   * Draw a marker tick at the given x and y point
   */
  protected final void drawMarkerTick(Graphics g, long x, long y) {
    int sx = toPixelX(x), sy = toPixelY(y);
    g.setColor(tickColor);
    g.drawLine(sx, sy-2, sx, sy+2);
  }
  
  /** Draw tick marks along the given x coordinate axis
   */
  protected final void drawTicks(Graphics g, long y, long minX, long maxX, long xStep) {
    int sy = toPixelY(y);
    g.setColor(tickColor);
    for (long x = FixedMath.multiply(FixedMath.floor(FixedMath.divide(minX, xStep)), xStep); x <= maxX; x += xStep) {
      int sx = toPixelX(x);
      g.drawLine(sx, sy-2, sx, sy+2);
    }
  }

  /**
   * Draw a trail among the dots.
   */
  protected final void drawTrack(Graphics g, int colorIx, long plotX, long plotY) {
    // Draw the trail
    int sx = toPixelX(plotX), sy = toPixelY(plotY);
    if (visible[colorIx]) {
      g.setColor(trackColor[colorIx]);
      // A jump longer than half a wrap period means the body crossed the wrap seam, not that it
      // moved across the plot.
      boolean fxWrap = wrapTime && Math.abs(lastX[colorIx] - sx) > ((xStep)/2);
      boolean fyWrap = wrapAlt && Math.abs(lastY[colorIx] - sy) > ((yStep)/2);
      if (fxWrap || fyWrap) {
        int nsx = sx, lsx = lastX[colorIx];
        int nsy = sy, lsy = lastY[colorIx];
        if (fxWrap) {
          if (sx > lastX[colorIx]) {
            nsx -= xStep; lsx += xStep;
          }
          else {
            nsx += xStep; lsx -= xStep;
          }
        }
        if (fyWrap) {
          if (sy > lastY[colorIx]) {
            nsy -= yStep; lsy += yStep;
          }
          else {
            nsy += yStep; lsy -= yStep;
          }
        }
        // The line is drawn to a copy of the new point shifted by one period, then the start is
        // moved to the opposite shift, so both halves of the seam get a segment.
        g.drawLine(lastX[colorIx], lastY[colorIx], nsx, nsy); lastX[colorIx] = lsx; lastY[colorIx] = lsy;
      }
      g.drawLine(lastX[colorIx], lastY[colorIx], sx, sy);
    }
    // Store the value for next iteration
    visible[colorIx] = (sx - left > -50) & (sy - top > -50) & (sx - right < 50) & (sy - bottom < 50);
    lastX[colorIx] = sx; lastY[colorIx] = sy;
  }

  public boolean isOutside(long plotX, long plotY) {
    int sx = toPixelX(plotX), sy = toPixelY(plotY);
    return !(((sx - left > -20) & (sy - top > -20) & (sx - right < 20) & (sy - bottom < 20)));
  }

  /**
   * Draw a dot at the given point.
   */
  protected final void drawDot(Graphics g, long plotX, long plotY) {
    int sx = toPixelX(plotX), sy = toPixelY(plotY);
    g.setColor(markerColor); g.fillRect(sx - 2, sy - 2, 5, 5);
    g.setColor(background);
    g.drawRect(sx - 1, sy - 1, 2, 2); g.drawRect(sx - 3, sy - 3, 6, 6);
  }

  /**
   * Set the draw color for the given body, and make it
   * temporarily invisible until the next drawTrack.
   */
  protected final void setTrackColor(int aIx, int aColor) {
    // Clearing visible makes the next drawTrack only record a start point, so no line links to a
    // stale position.
    visible[aIx] = false; trackColor[aIx] = aColor;
  }

  // Conversions from the drawing coordinate system to pixels
  protected int toPixelX(long plotX) {
    long x = plotX;
    // With wrapping, x is folded into the wrap window before scaling, so one angle always maps to
    // one pixel.
    if (wrapTime) x = FixedMath.wrapRange(x, wrapMinTime, wrapMaxTime);
    return originX + FixedMath.roundToInt(FixedMath.multiply(x, pxPerTime));
  }
  protected final long fromPixelX(int sx) {
    return FixedMath.divide(FixedMath.fromInt(sx - originX), pxPerTime);
  }
  protected int toPixelY(long plotY) {
    long y = plotY;
    if (wrapAlt) y = FixedMath.wrapRange(y, wrapMinAlt, wrapMaxAlt);
    return originY + FixedMath.roundToInt(FixedMath.multiply(y, pxPerAlt));
  }
  protected final long fromPixelY(int sy) {
    return FixedMath.divide(FixedMath.fromInt(sy - originY), pxPerAlt);
  }
  
}
