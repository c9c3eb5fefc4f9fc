/*
 * Checks FixedMath against java.lang.Math for angle conversion, sine, flooring and atan. value
 * turns a fixed-point number into a double by dividing by FixedMath.ONE.
 */
package solmetix.flu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedMathTest {

  private static double value(long x) {
    return x / (double)FixedMath.ONE;
  }

  @Test
  public void anglesConvertBothWays() {
    assertEquals(Math.PI, value(FixedMath.toRadians(FixedMath.ONE_EIGHTY)), 0.001);
    assertEquals(180, value(FixedMath.toDegrees(FixedMath.PI)), 0.01);
    assertEquals(0.5, value(FixedMath.sin(FixedMath.toRadians(FixedMath.THIRTY))), 0.001);
  }

  @Test
  public void floorRoundsDown() {
    assertEquals(2, FixedMath.floorToInt(FixedMath.fromRatio(25, 10)));
    // -2.5 floors to -3, so flooring goes downward, not toward zero.
    assertEquals(-3, FixedMath.floorToInt(FixedMath.fromRatio(-25, 10)));
    assertEquals(-2, value(FixedMath.floor(FixedMath.fromInt(-2))), 0);
  }

  @Test
  public void atanHoldsOverItsWholeRange() {
    // In tenths the arguments run from -3000 to 3000, both near zero and far out, where atan nears
    // plus or minus pi/2.
    int[] tenths = {-30000, -10000, -20, -5, 0, 5, 20, 10000, 30000};
    for (int i = 0; i < tenths.length; i++) {
      double x = tenths[i] / 10.0;
      assertEquals("atan(" + x + ")", Math.atan(x), value(FixedMath.atan(FixedMath.fromRatio(tenths[i], 10))), 0.002);
    }
  }
}
