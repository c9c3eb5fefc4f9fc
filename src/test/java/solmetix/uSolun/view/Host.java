package solmetix.uSolun.view;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.USolun;

/**
 * Runs the real MIDlet in MicroEmulator, in-process, and works it as a user does.
 */
public final class Host {
  /**
   * Static because the emulator creates the MIDlet itself; every helper works on the last one
   * found.
   */
  public static MIDlet midlet;
  public static USolun app;

  /** Starts the MIDlet by class name on a fresh record store and waits for its first screen. */
  public static USolun start() {
    // The memory store starts empty on each start. The system class loader keeps the cast to
    // USolun and the tests' field access on the same classes.
    return app = (USolun)run("--rms", "memory", "--appclassloader", "system", "solmetix.uSolun.USolun");
  }

  public static MIDlet run(String... arguments) {
    Headless.main(arguments);
    return started(midlet);
  }

  /** Ends the MIDlet and starts it again on the same record store, as a later start. */
  public static USolun restart() {
    app.exit(false);
    ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
    // Passing the old instance makes started wait for a new one.
    return app = (USolun)started(app);
  }

  private static MIDlet started(MIDlet previous) {
    // Up to 200 polls of 25 ms, about 5 seconds.
    for (int i = 0; i < 200; i++) {
      MIDlet m = MIDletBridge.getCurrentMIDlet();
      if (m != null && m != previous && m.getClass().getName().equals("solmetix.uSolun.USolun") && Display.getDisplay(m).getCurrent() != null) {
        midlet = m;
        flush();
        return m;
      }
      sleep();
    }
    throw new AssertionError("the MIDlet did not start");
  }

  public static Displayable current() {
    return Display.getDisplay(midlet).getCurrent();
  }

  public static ChartView chart() {
    return (ChartView)current();
  }

  /** Waits until the work queued with callSerially, and the work that queues, has run. */
  public static void flush() {
    // Each empty job runs after everything queued before it, so three rounds cover work queued two
    // levels deep.
    for (int i = 0; i < 3; i++) {
      onHost(new Runnable() { public void run() {} });
    }
  }

  public static void onHost(Runnable work) {
    final boolean[] done = {false};
    final Runnable job = work;
    // Queued on the display so it runs on the event thread, like paint and key events.
    Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
      public void run() {
        // The finally releases the waiter even when the job throws.
        try { job.run(); } finally { synchronized (done) { done[0] = true; done.notifyAll(); } }
      }
    });
    synchronized (done) {
      // Gives up after 5 seconds without failing, so a timeout shows up as a later failed
      // assertion.
      long end = System.currentTimeMillis() + 5000;
      while (!done[0] && System.currentTimeMillis() < end) {
        try { done.wait(100); } catch (InterruptedException e) { }
      }
    }
  }

  public static void command(String label) {
    command(current(), new Command(label, Command.SCREEN, 1));
  }

  public static void command(Displayable d, Command c) {
    try {
      // MIDP has no public getter for the listener. Calling it directly acts as a command press
      // would.
      Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
      listener.setAccessible(true);
      ((CommandListener)listener.invoke(d)).commandAction(c, d);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    flush();
  }

  /** Picks an entry of the List on top. */
  public static void select(int index) {
    List list = (List)current();
    list.setSelectedIndex(index, true);
    command(list, List.SELECT_COMMAND);
  }

  public static void dismiss() {
    command(current(), Alert.DISMISS_COMMAND);
  }

  public static void key(SkyCanvas view, int gameAction) {
    // keyPressed takes a key code, so the game action is mapped to this device's code first.
    view.keyPressed(view.getKeyCode(gameAction));
    flush();
  }

  /** Redraws a canvas as the host does: the 'Drawing...' pass, then the finished chart. */
  public static Image paint(final SkyCanvas view) {
    final Image image = Image.createImage(view.getWidth(), view.getHeight());
    onHost(new Runnable() { public void run() { view.refresh(); view.paint(image.getGraphics()); } });
    onHost(new Runnable() { public void run() { view.paint(image.getGraphics()); } });
    return image;
  }

  /** Asserts that a chart is centred on the given degree. */
  public static void assertFacing(ChartBase chart, int degrees) {
    paint(chart);
    // Within one pixel of the plot's centre column.
    Assert.assertEquals(chart.left + chart.plotWidth / 2, chart.toPixelX(FixedMath.fromInt(degrees)), 1);
  }

  /** Asserts that a chart time is the given one, within some minutes. */
  public static void assertTime(Date expected, long julianTime, int minutes) {
    Assert.assertEquals(expected.getTime(), MoonPosition.toDate(julianTime).getTime(), minutes * 60000L);
  }

  public static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // Drops alpha so colours compare as 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  public static Date utc(int year, int month, int day, int hour, int minute) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.clear();
    // Calendar months start at 0; clear removes seconds and milliseconds.
    c.set(year, month - 1, day, hour, minute);
    return c.getTime();
  }

  private static void sleep() {
    try { Thread.sleep(25); } catch (InterruptedException e) { }
  }
}
