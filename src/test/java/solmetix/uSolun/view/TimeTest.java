/*
 * Checks time stepping on the chart: Now and FIRE set the sky to the clock plus its offset, and
 * GAME_A and GAME_B step it one hour forward and back.
 */
package solmetix.uSolun.view;

import java.util.Date;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TimeTest {

  @Test
  public void nowAndFireGoToTheCorrectedTimeAndGameKeysStepAnHour() {
    Host.start();
    Host.dismiss();
    ChartView chart = Host.chart();
    chart.sky.setOffsetMinutes(30);
    chart.sky.setDate(Host.utc(2000, 1, 1, 0, 0));
    Host.command("Now");
    Host.assertTime(new Date(System.currentTimeMillis() + 30 * 60000L), chart.sky.getJulianTime(), 3);

    chart.sky.setDate(Host.utc(2000, 1, 1, 0, 0));
    Host.key(chart, Canvas.GAME_A);
    Host.assertTime(Host.utc(2000, 1, 1, 1, 0), chart.sky.getJulianTime(), 2);
    Host.key(chart, Canvas.GAME_B);
    Host.key(chart, Canvas.GAME_B);
    // From 01:00 after GAME_A, two GAME_B presses cross midnight into 23:00 on the previous day.
    Host.assertTime(Host.utc(1999, 12, 31, 23, 0), chart.sky.getJulianTime(), 2);
    Host.key(chart, Canvas.FIRE);
    Host.assertTime(new Date(System.currentTimeMillis() + 30 * 60000L), chart.sky.getJulianTime(), 3);
  }
}
