/*
 * Signed fixed-point arithmetic on longs with 20 fractional bits, so a raw value v stands for v /
 * 2^20 (fromInt(3) is 3145728 and HALF is 524288). Conversions and rounding shift by 20 to move
 * between integer and fixed form. The trig functions work in radians on top of multiply and
 * divide: sin reduces its argument to one quadrant for a Taylor series, cos and tan are built from
 * sin, and asin, acos and atan rest on a power series plus sqrt, a fixed-count Newton iteration.
 */
package solmetix.flu.util;

public final class FixedMath {
   public static final long ONE = fromInt(1);
   public static final long TEN = fromInt(10);
   public static final long HUNDRED = fromInt(100);
   public static final long THIRTY = fromInt(30);
   public static final long SIXTY = fromInt(60);
   public static final long NINETY = fromInt(90);
   public static final long ONE_TWENTY = fromInt(120);
   public static final long ONE_EIGHTY = fromInt(180);
   public static final long TWO_SEVENTY = fromInt(270);
   public static final long THREE_SIXTY = fromInt(360);
   public static final long PI = fromRatio(314159265, 100000000);
   public static final long SQRT_HALF = fromRatio(707106, 1000000);
   public static final long HALF = fromRatio(1, 2);

   public static long fromInt(int n) {
      return ((long)n) << 20;
   }

   public static long fromRatio(int numerator, int denominator) {
      return fromInt(numerator) / denominator;
   }

   /**
    * Reads an optional '-', decimal digits, then optionally '.' and more digits, stopping at the
    * first other character; s must be non-empty. Each fraction digit adds digit/10^k already
    * truncated to 20 bits, so "-1.25" gives -(1048576 + 209715 + 52428) = -1310719, one unit
    * closer to zero than the exact -1310720.
    */
   public static long parse(String s) {
      int sign = 1;
      int i = 0;
      int whole = 0;
      long sum = 0;
      if (s.charAt(i) == '-') {
         sign = -1;
         ++i;
      }
      for (; i < s.length(); ++i) {
         char c = s.charAt(i);
         if (Character.isDigit(c)) {
            whole = whole * 10 + "0123456789".indexOf(c);
         } else {
            break;
         }
      }
      if (i < s.length() && s.charAt(i) == '.') {
         ++i;
         int divisor = 10;
         for (; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
               sum += fromRatio("0123456789".indexOf(c), divisor);
               divisor *= 10;
            } else {
               break;
            }
         }
      }
      return sign * (fromInt(whole) + sum);
   }

   public static int toInt(long x) {
      return (int)(x >> 20);
   }

   public static long truncate(long x) {
      return fromInt(toInt(x));
   }

   /**
    * For negative x this gives -ceil(|x|), so -2.5 yields -3 and an exact -2 stays -2.
    */
   public static int floorToInt(long x) {
      return (x >= 0 ? toInt(x) : -toInt(-x + ONE - 1));
   }

   public static long floor(long x) {
      return fromInt(floorToInt(x));
   }

   public static int roundToInt(long x) {
      return (int)(round(x) >> 20);
   }

   public static long round(long x) {
      return roundToDigits(x, 0);
   }

   /**
    * precisionDigits counts fractional bits kept, not decimal digits. The value is floored to the
    * kept bits and the highest dropped bit decides whether to round up, so halves go toward
    * positive infinity: 2.5 (2621440) becomes 3, and -2.5 becomes -2.
    */
   private static long roundToDigits(long x, int precisionDigits) {
      // Assume that the external precision is minimally 0 digits (rounding to nearest int)
      if (precisionDigits >= 20) {
         // Digits is the whole part (or more than whole), so return original
         return x;
      } else {
         // The amount to shift for digits
         int shift = 20 - precisionDigits;
         // Chop off trailing digits
         long truncated = (x >> shift) << shift;
         // Check most significant dropped bit
         if ((x & (1L << (shift - 1))) != 0) {
            // Round up, add smallest increment
            return truncated + (1L << shift);
         } else {
            // Round down, return truncated
            return truncated;
         }
      }
   }

   public static long multiply(long x, long y) {
      // The raw product carries 40 fractional bits and the shift brings it back to 20; it fits in
      // a long only while the real product stays below 2^23 in magnitude.
      return (x * y) >> 20;
   }

   public static long divide(long x, long y) {
      // Pre-shifting the dividend keeps 20 fractional bits in the quotient; a y of 0 throws
      // ArithmeticException.
      return (x << 20) / y;
   }

   public static long abs(long x) {
      return (x < 0 ? -x : x);
   }

   public static long min(long x, long y) {
      return (x < y ? x : y);
   }

   public static long max(long x, long y) {
      return (x > y ? x : y);
   }

   public static long clamp(long x, long min, long max) {
      return x > max ? max : x < min ? min : x;
   }

   /**
    * Works by repeatedly adding or subtracting y, so y must be positive, and the loop count grows
    * with how far x lies outside [0, y).
    */
   public static long modulo(long x, long y) {
      long result = x;
      while (result < 0) {
         result += y;
      }
      while (result >= y) {
         result -= y;
      }
      return result;
   }

   /**
    * Maps x into the half-open range between a and b, given in either order; for example, 370 with
    * 0 and 360 gives 10.
    */
   public static long wrapRange(long x, long a, long b) {
      long result = x;
      long range = abs(b - a);
      long min = min(b, a);
      long max = max(b, a);
      while (result < min) {
         result += range;
      }
      while (result >= max) {
         result -= range;
      }
      return result;
   }

   public static long toRadians(long degrees) {
      return (multiply(degrees, PI) / 180);
   }

   public static long toDegrees(long radians) {
      return divide(radians * 180, PI);
   }

   public static long sin(long x) {
      long xt = modulo(x, 2 * PI);     // Proper range
      // Each branch mirrors the angle into [0, PI/2], where the series is evaluated, and restores
      // the sign by quadrant.
      if (xt < PI) {                   // Between 0...180 degrees
         if (xt < PI / 2) {            // Between 0...90 degrees
            // Between 0..90 degrees
            return sinSeries(xt);
         } else {
            // Between 90..180 degrees
            return sinSeries(PI - xt);
         }
      } else if (xt < 3 * PI / 2) {    // Between 180...270 degrees
         // Between 180..270 degrees
         return -sinSeries(xt - PI);
      } else {
         // Between 270..360 degrees
         return -sinSeries(2 * PI - xt);
      }
   }

   public static long cos(long x) {
      // Shift 90 degrees (or PI/2 radians) and use sin
      return sin(x + PI / 2);
   }

   public static long tan(long x) {
      return divide(sin(x), cos(x));
   }

   /**
    * Represents the Taylor series for sin function
    * Sin(x) = x - x^3/3! + x^5/5! - x^7/7! + ...
    * @param x The radian angle to evaluate
    * @return The sin(x) result
    */
   private static long sinSeries(long x) {
      int outerSign = 1;
      long numerator = x;
      long sin = numerator;
      int denominator = 1;
      int baseCounter = 0;

      // Adds six terms after x, up to x^13/13!; each numerator is the previous one times x
      // squared, and the denominator grows by the next two factors.
      for (int i = 1; i <= 6; i++) {
         outerSign = -outerSign;
         numerator = multiply(numerator, x);
         numerator = multiply(numerator, x);
         baseCounter += 2;
         denominator *= baseCounter * (baseCounter + 1);
         sin += outerSign * (numerator / denominator);
      }
      return sin;
   }

   public static long asin(long x) {
      long y = clamp(x, -ONE, ONE);
      // Near ±1 the identity asin(y) = acos(sqrt(1 - y^2)) is used instead; the inner value is at
      // most about SQRT_HALF, so acos's call back into asin takes the series path.
      if (abs(y) > SQRT_HALF + 1) {
         long angle = acos(sqrt(ONE - multiply(y, y)));
         return (y < 0 ? -angle : angle);
      }

      long term = y;
      long sum = y;
      int doubleCounter = 1;
      int doubleCounterLessOne = 1;

      // Term i is y^(2i+1) times the product of odd numbers up to 2i-1, over the product of even
      // numbers up to 2i, divided by 2i+1.
      for (int i = 1; i <= 10; i++) {
         term = multiply(term, y);
         term = multiply(term, y);
         doubleCounter *= 2 * i;
         doubleCounterLessOne *= 2 * i - 1;
         sum += (term * doubleCounterLessOne) / (doubleCounter * (2 * i + 1));
      }

      return sum;
   }

   public static long acos(long x) {
      return PI / 2 - asin(x);
   }

   public static long atan(long x) {
      // Above 1 the square of x would overflow, so the complement of atan(1/x) is taken instead.
      if (abs(x) > ONE) {
         return (x < 0 ? -PI / 2 : PI / 2) - atan(divide(ONE, x));
      }
      return asin(divide(x, sqrt(multiply(x, x) + ONE)));
   }

   public static long atan2(long y, long x) {
      long angle = 0;

      // Puts the result in [0, 2*PI): an x of 0 gives PI/2, or 3*PI/2 when y is negative, and a
      // negative x adds PI to the principal atan.
      if (x == 0) {
         angle = PI / 2;
      } else {
         angle = atan(divide(y, x));
      }

      if (x > 0 && y < 0) {
         angle += PI * 2;
      } else if (x < 0) {
         angle += PI;
      } else if (x == 0 && y < 0) {
         angle += PI;
      }

      return angle;
   }

   /**
    * Ten Newton steps b = (b + a/b)/2, starting from ONE; for 4 the guesses go 2.5, 2.05, about
    * 2.0006, and on toward 2.
    */
   public static long sqrt(long x) {
      long a = x;
      long b = ONE;
      for (int i = 1; i <= 10; i++) {
         b = (b + divide(a, b)) / 2;
      }
      return b;
   }
}
