/*
 * Drives the three Settings forms end to end: location, date and time, and chart options. Each
 * test starts the app, dismisses the opening alert, fills form items by position through open and
 * locate, then issues commands. It checks the chart's sky model, stored values and what survives a
 * restart. The item indices follow each form's layout, so reordering form items breaks these
 * helpers.
 */
package solmetix.uSolun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.LocationDateForm;

public class SettingsTest {

  /**
   * Issues Settings, picks a menu entry by index and casts the screen now shown; in these tests
   * entry 0 is the location form, 1 the date form and 2 the chart options.
   */
  private static Form open(int entry) {
    Host.command("Settings");
    Host.select(entry);
    return (Form)Host.current();
  }

  /**
   * Items 1 and 3 take the magnitudes as text and items 2 and 4 choose the hemisphere; with index
   * 1 in both groups, "74" and "34" come out as -74 and -34.
   */
  private static void locate(String longitude, int eastWest, String latitude, int northSouth) {
    Form form = open(0);
    ((TextField)form.get(1)).setString(longitude);
    ((ChoiceGroup)form.get(2)).setSelectedIndex(eastWest, true);
    ((TextField)form.get(3)).setString(latitude);
    ((ChoiceGroup)form.get(4)).setSelectedIndex(northSouth, true);
  }

  @Test
  public void locationOkMovesAndStoresTheObserverAndCancelChangesNothing() {
    // Start shows the Welcome alert first, so it is dismissed before the chart is read.
    Host.start();
    Host.dismiss();
    ChartView chart = Host.chart();
    locate("74", 1, "34", 1);
    Host.command("OK");
    assertEquals(FixedMath.fromInt(-74), chart.sky.getObserver().getLongitude());
    assertEquals(FixedMath.fromInt(-34), chart.sky.getObserver().getLatitude());
    // After OK the Settings menu is shown again; Back returns to the chart before the form is
    // reopened.
    Host.command("Back");
    locate("10", 0, "10", 0);
    Host.command("Cancel");
    // Cancel discards the entered 10/10, so the observer keeps the earlier OK value.
    assertEquals(FixedMath.fromInt(-74), chart.sky.getObserver().getLongitude());

    // A fresh start rebuilds the chart from storage, so these values prove OK also persisted the
    // location.
    chart = (ChartView)Host.restart().getDisplay().getCurrent();
    assertEquals(FixedMath.fromInt(-74), chart.sky.getObserver().getLongitude());
    assertEquals(FixedMath.fromInt(-34), chart.sky.getObserver().getLatitude());
  }

  @Test
  public void dateInRangeIsAppliedOtherDatesAreRefusedAndNowResets() {
    Host.start();
    Host.dismiss();
    ChartView chart = Host.chart();
    Form form = open(1);
    DateField date = (DateField)form.get(0);
    // A 2021 date is refused, and so is a cleared (null) date; each OK raises the same alert.
    date.setDate(Host.utc(2021, 1, 1, 0, 0));
    Host.command("OK");
    assertEquals("Date is out of range.", ((Alert)Host.current()).getString());
    Host.dismiss();
    date.setDate(null);
    Host.command("OK");
    assertEquals("Date is out of range.", ((Alert)Host.current()).getString());
    Host.dismiss();
    // Dismissing the alert returns to the same form object, so entered values stay for correction.
    assertSame(form, Host.current());

    date.setDate(Host.utc(2000, 3, 20, 7, 35));
    ((TextField)form.get(2)).setString("30");
    Host.command("OK");
    assertEquals(MoonPosition.toJulianTime(Host.utc(2000, 3, 20, 7, 35)), chart.sky.getJulianTime());
    assertEquals(30, Host.app.getStorage().getLong((byte)127, (byte)4, 0));

    Host.command("Back");
    form = open(1);
    ((DateField)form.get(0)).setDate(Host.utc(1990, 1, 1, 0, 0));
    // Now replaces the form with a new instance and jumps to the clock plus the 30-minute offset,
    // 1,800,000 ms ahead.
    Host.command("Now");
    Displayable reopened = Host.current();
    assertTrue(reopened instanceof LocationDateForm);
    assertNotSame(form, reopened);
    Host.assertTime(new Date(System.currentTimeMillis() + 30 * 60000L), chart.sky.getJulianTime(), 3);
  }

  @Test
  public void chartSettingsReplaceTheViewAndTheFlagsHold() {
    Host.start();
    Host.dismiss();
    HorizonChart chart = (HorizonChart)Host.chart();
    Form form = open(2);
    ((ChoiceGroup)form.get(0)).setSelectedIndex(1, true);
    ((ChoiceGroup)form.get(1)).setSelectedFlags(new boolean[] {false, true, false, true, true, false, false, true, false});
    ((ChoiceGroup)form.get(2)).setSelectedIndex(1, true);
    Host.command("OK");
    // The old chart reports view mode 1 right after OK, before Back shows the replacement view.
    assertEquals(1, chart.getViewMode());
    Host.command("Back");

    ChartView view = Host.chart();
    assertTrue(view instanceof WholeSkyView);
    assertFalse(view.isShowPlanets());
    assertTrue(view.isShowConstellationLines());
    view.sky.setDate(Host.utc(2000, 3, 20, 12, 0));
    // With the sky at noon on that date, the pixel three right and three below the chart origin
    // paints black.
    assertEquals(0x000000, Host.pixel(Host.paint(view), view.toPixelX(0) + 3, view.toPixelY(0) + 3));

    // After a restart the view type, dark background and planets flag are all read back from
    // storage.
    view = (ChartView)Host.restart().getDisplay().getCurrent();
    assertTrue(view instanceof WholeSkyView);
    assertTrue(view.isDarkBackground());
    assertFalse(view.isShowPlanets());
  }
}
