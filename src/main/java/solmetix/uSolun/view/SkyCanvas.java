package solmetix.uSolun.view;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.ui.BufferedCanvas;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.HelpScreen;
import solmetix.uSolun.SettingsMenu;
import solmetix.uSolun.Symbols;

/**
 * The main contents pane.
 * 
 * Base canvas for the sky views.
 */
public abstract class SkyCanvas extends BufferedCanvas
  implements Symbols {

  protected MoonPosition sky;

  // The color palette for the bodies; the planet tracks use indexes 1-5
  public static final int[] PALETTE = { 0x000000, 0xAAAAAA, 0x008080, 0x800000, 0x808000, 0x800080 };
  
  // Some devices don't do colors at all, so use this option switch
  protected boolean fewColors;  // Display has few colors
  protected boolean darkTheme;  // Dark color theme

  // Regular colors
  protected int accent;
  protected int shadeColor;
  protected int symbolColor;
  protected int faintColor;
  protected int okColor;
  protected int midColor;
  protected int noteColor;
  protected int alertColor;
  protected int textColor;
  protected int frameColor;
  
  // Allow presenting the display mirrored
  protected boolean mirrored = false;

  // The color palette to use, PALETTE for colors
  protected int[] palette;

  protected int centerX, centerY;
  protected int width, height;
  
  /**
   * Fill in the colors.
   */
  protected void applyTheme() {
    // No dark theme on grayscale displays
    darkTheme = darkTheme && !fewColors;
    // (Semi-) universal colors
    background = darkTheme?0x000000:0xFFFFFF;
    accent = darkTheme?0xFFFF00:0x808000;
    shadeColor = 0x000000;
    symbolColor = accent;
    faintColor = darkTheme?0xFFFFFF:0x555555;
    okColor = darkTheme?0x00FF00:0x008000;
    midColor = darkTheme?0x008080:0x008080;
    noteColor = symbolColor;
    alertColor = darkTheme?0x800000:0xFF0000;
    textColor = darkTheme?0xAAAAAA:0x555555;
    frameColor = darkTheme?0x555555:0xAAAAAA;
    // The palette for the planet tracks
    palette = PALETTE;
  }
  
  /**
   * Construct the object.
   */
  protected SkyCanvas(FluApp app, MoonPosition sky, String title, boolean fullScreen) {
    super(app, !fullScreen, fullScreen, title);
    // The logo
    imagePath = "/solmetix/uSolun/images/usolun.png";
    
    // Store the sky model
    this.sky = sky;
    
    // The Display colors
    fewColors = app.getDisplay().numColors() <= 4;
    
    // Initialize the drawing colors
    applyTheme();
    
    // Handle end-user input
    addCommand(new Command("Now", Command.OK, 1));
    addCommand(new Command("Settings", Command.SCREEN, 7));
    addCommand(new Command("Help", Command.HELP, 9));
  }

  /**
   * Normalize an integer to a range (0-r).
   */
  protected static final int normalize(int arg, int r) {
    return FixedMath.toInt(FixedMath.modulo(FixedMath.fromInt(arg), FixedMath.fromInt(r)));
  }
  
  protected void layout() {
    width = getWidth(); height = getHeight();
    centerX = width/2; centerY = height/2;
  }

  /**
   * Paint the background.
   */
  protected void drawBackground(Graphics g) {
    g.setColor(background); g.fillRect(0, 0, width, height); g.setFont(Font.getDefaultFont());
  }

  /**
   * Draw a disk, shading the part given by the elongation.
   */
  protected final void drawDisk(Graphics g, int x, int y, int diameter, boolean left) {
    int radius = diameter/2;
    g.setColor(accent); g.fillArc(x - radius, y - radius, diameter, diameter, 0, 360);
    drawDiskExtras(g, x, y, diameter, left);

    g.setColor(shadeColor);
    // Shade the dark part line by line
    long elongation = FixedMath.toRadians(sky.getElongation());  // Sun-Moon elongation = moon's phase
    // The sine sign of the elongation chooses which side is shaded; left and mirrored each swap
    // that side.
    int flip = FixedMath.sin(elongation)>0?1:0;  // Side of the shade
    if (left) flip = flip == 0 ? 1 : 0;  // Invert flip if assuming left shadings 
    long scale = FixedMath.cos(elongation);
    if (mirrored) {
      flip = flip == 0 ? 1 : 0; scale = -scale;
    }
    for (int i = 0; i < radius; i++) {
      // Compute the offset of the quadratic curve circle: y * y + z * z = r * r (0 < y < r)
      long fy = FixedMath.fromRatio(i, radius), delta = FixedMath.round(FixedMath.sqrt(FixedMath.ONE - FixedMath.multiply(fy, fy)) * radius);
      // flipOffset scales the chord by cos(elongation) to place the terminator: 0 at quarter
      // phase, full width at the extremes.
      int flipX = FixedMath.roundToInt(delta), flipY = i, flipOffset = FixedMath.roundToInt(FixedMath.multiply(scale, delta));
      if (flip != 0) {
        g.drawLine(x - flipX, y + flipY, x + flipOffset - 1, y + flipY);
        g.drawLine(x - flipX, y - flipY, x + flipOffset - 1, y - flipY);
      }
      else {
        g.drawLine(x + flipX, y + flipY, x - flipOffset + 1, y + flipY);
        g.drawLine(x + flipX, y - flipY, x - flipOffset + 1, y - flipY);
      }
    }

    // Add a thin ring in the color of the non-shade
    g.setColor(accent); g.drawArc(x - radius, y - radius, diameter, diameter, 0, 360);
  }

  /**
   * Draw a small shaded disk.
   */
  protected final void drawMoon(Graphics g, int cx, int cy) {
    drawDisk(g, cx, cy, 10, false);
  }

  protected void drawDiskExtras(Graphics g, int x, int y, int diameter, boolean left) {
    // Empty. This is a hook.
  }

  /**
   * Draw a cross marker.
   */
  protected final void drawCross(Graphics g, int cx, int cy) {
    drawCrossSized(g, cx, cy, 11);
  }

  /**
   * Draw a filled circle with a cross of the given diameter.
   */
  protected final void drawCrossSized(Graphics g, int cx, int cy, int diameter) {
    // 707/1000 approximates 1/sqrt(2), so the diagonal arms are as long as the straight ones.
    int radius = diameter/2, vLine = radius + 3, vDiag = (vLine*707)/1000;
    g.setColor(symbolColor); g.fillArc(cx - radius, cy - radius, diameter, diameter, 0, 360);
    g.drawLine(cx - vLine,          cy,               cx + vLine - 1, cy);
    g.drawLine(cx,                  cy - vLine,       cx,             cy + vLine - 1);
    g.drawLine(cx - vDiag,          cy - vDiag,       cx + vDiag - 1, cy + vDiag - 1);
    g.drawLine(cx - vDiag,          cy + vDiag - 1,   cx + vDiag - 1, cy - vDiag);
  }

  /**
   * Draw any planet with a symbol image, selected by its index.
   */
  protected final void drawPlanet(Graphics g, int cx, int cy, int ix) {
    Image image;
    try {
      image = Image.createImage("/solmetix/uSolun/images/planet"+Integer.toString(ix)+".png");
      if (image != null) {
        g.drawImage(image, cx, cy, Graphics.HCENTER|Graphics.VCENTER);
      }
    }
    catch (IOException ex) {
      // No image for this body; draw nothing
    }
  }

  public void commandAction(Command command, Displayable disp) {
    String label = command.getLabel();
    // Commands are told apart by label, so these strings must match the ones passed to addCommand.
    if (label.equals("Now")) {
      sky.resetToNow(); refresh();
    }
    else if (label.equals("Settings")) {
      SettingsMenu.show(app, sky, this);
    }
    else if (label.equals("Help")) {
      HelpScreen.show(app);
    }
    else super.commandAction(command, disp);
  }
  
  protected void keyPressed(int keyCode) {
    int action = getGameAction(keyCode);

    if (action == FIRE) {
      sky.resetToNow(); refresh();
    }
    else if (action == GAME_A) {
      sky.setJulianTime(sky.getJulianTime() + MoonPosition.TIME_STEP); refresh();
    }
    else if (action == GAME_B) {
      sky.setJulianTime(sky.getJulianTime() - MoonPosition.TIME_STEP); refresh();
    }
    else super.keyPressed(keyCode);
  }

  // The next lower multiple of step
  protected int floorMultiple(int arg, int step) {
    // For an exact multiple it returns the next one below, so repeated presses keep moving; e.g.
    // floorMultiple(90, 45) is 45.
    if (arg % step == 0) return arg - step;
    if (arg >= 0) return arg / step * step;
    // For negative values this mirrors ceilMultiple, so rounding still goes toward lower numbers.
    return -ceilMultiple(-arg, step);
  }
  
  // The next higher multiple of step
  protected int ceilMultiple(int arg, int step) {
    // floorMultiple(arg) + step gives the next higher multiple; e.g. ceilMultiple(50, 45) is 90.
    if (arg % step == 0) return arg + step;
    return floorMultiple(arg, step) + step;
  }
  
}
