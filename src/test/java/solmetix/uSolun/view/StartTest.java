/*
 * Checks that start shows a Welcome alert and then the chart, and that location, time offset and
 * view type saved through the app come back after a restart. It also walks Help and Settings with
 * Back and Cancel, and ends the MIDlet with Close.
 */
package solmetix.uSolun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import solmetix.flu.astro.Observer;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.USolun;

public class StartTest {

  @Test
  public void startOpensTheStoredViewWelcomesOnceAndRestoresTheSettings() {
    USolun app = Host.start();
    assertEquals("Welcome", ((Alert)Host.current()).getTitle());
    Host.dismiss();
    ChartView chart = Host.chart();
    assertTrue(chart instanceof HorizonChart);
    // A fresh start with no offset saved puts the sky at the current clock time.
    Host.assertTime(new Date(), chart.sky.getJulianTime(), 3);

    app.saveLocation(new Observer(FixedMath.fromInt(-74), FixedMath.fromInt(41)));
    chart.sky.setOffsetMinutes(90);
    app.saveOffsetMinutes(chart.sky);
    app.setViewType(2);

    // Casting the first screen after restart shows no Welcome alert is shown that time; view type
    // 2 yields an ecliptic chart.
    chart = (ChartView)Host.restart().getDisplay().getCurrent();
    assertTrue(chart instanceof EclipticChart);
    assertEquals(FixedMath.fromInt(-74), chart.sky.getObserver().getLongitude());
    assertEquals(FixedMath.fromInt(41), chart.sky.getObserver().getLatitude());
    // The saved 90 minutes move the restored sky 5,400,000 ms past the clock.
    Host.assertTime(new Date(System.currentTimeMillis() + 90 * 60000L), chart.sky.getJulianTime(), 3);
  }

  @Test
  public void backAndCancelReturnAndCloseEndsTheMidlet() {
    Host.start();
    Host.dismiss();
    Displayable chart = Host.current();
    Host.command("Help");
    assertTrue(Host.current() instanceof List);
    Host.command("Back");
    assertSame(chart, Host.current());

    Host.command("Settings");
    Displayable menu = Host.current();
    Host.select(0);
    // Cancel on the location form goes back to the Settings menu, not straight to the chart.
    Host.command("Cancel");
    assertSame(menu, Host.current());
    Host.command("Back");
    assertSame(chart, Host.current());

    Host.command("Close");
    assertFalse(MIDletBridge.getCurrentMIDlet() instanceof USolun);
  }
}
