/*
 * An abstract random source. Subclasses supply raw draws, and the range methods are built on top
 * of them. nextIntRange and nextLongBounded reject empty ranges, use bit masking for power-of-two
 * spans, use rejection sampling for other spans and retry whole draws when the span overflows.
 * DEFAULT forwards every call to platformRandom, which is created once through RandomPlatform.
 * DEFAULT is serialized as a marker that reads back as DEFAULT.
 */
package util.random;

import java.io.Serializable;

import app.exceptions.RandomPlatform;

import app.messaging.RangeChecks;

public abstract class RandomGenerator {
  public static final DefaultRandomWrapper DEFAULT = new DefaultRandomWrapper(0);
  /**
   * Initialised after DEFAULT, but DEFAULT reads it only when a method is called, so the order
   * causes no problem.
   */
  public static final RandomGenerator platformRandom = RandomPlatform.instance.createRandom();

  public abstract int nextBits(int numBits);

  public abstract int nextInt2();

  public abstract int nextIntBounded(int size);

  public abstract long nextLong2();

  public int nextIntRange(int from, int until) {
    // until must be strictly greater than from; from = until, or a reversed pair, throws.
    if ((until > from ? 1 : 0) == 0) {
      String message = RangeChecks.boundsMessage(from, until);
      throw new IllegalArgumentException(message.toString());
    }
    // With from = -10 and until = Integer.MAX_VALUE, the difference overflows to a negative number
    // and the retry loop below handles it.
    int range = until - from;
    // The span overflowed int: draw until a value falls inside the range.
    if (range <= 0 && range != Integer.MIN_VALUE) {
      int value;
      do {
        value = nextInt2();
      } while ((from <= value && value < until ? 1 : 0) == 0);
      return value;
    }
    int offset;
    // Power-of-two test. For range = 8: -8 & 8 = 8 and numberOfLeadingZeros(8) = 28, so 3 bits
    // give 0 to 7. A span of exactly 2^31, as with from = MIN_VALUE and until = 0, wraps to
    // MIN_VALUE, passes here and draws 31 bits.
    if ((-range & range) == range) {
      // Power-of-two span: take exactly the needed bits.
      offset = nextBits(31 - Integer.numberOfLeadingZeros(range));
    } else {
      int bits;
      do {
        // Takes a non-negative 31-bit draw. bits - offset is the start of its block of range
        // values. If adding range - 1 to that start overflows, the block is incomplete and the
        // draw is rejected, so each offset stays equally likely.
        bits = nextInt2() >>> 1;
        offset = bits % range;
      } while (range - 1 + (bits - offset) < 0);
    }
    return from + offset;
  }

  public long nextLongBounded(long until) {
    // Only a positive bound is accepted; zero or a negative bound throws.
    if ((until > 0L ? 1 : 0) == 0) {
      String message = RangeChecks.boundsMessage(0L, until);
      throw new IllegalArgumentException(message.toString());
    }
    long range = until - 0L;
    if (range > 0L) {
      long offset;
      if ((-range & range) == range) {
        // Power-of-two span: combine the needed bits from the low and high halves.
        int lowerBits = (int) range;
        int higherBits = (int) (range >>> 32);
        int bits;
        // For a span below 2^32, for example 2^10, only lowerBits is nonzero and nextBits(10)
        // gives 0 to 1023.
        if (lowerBits != 0) {
          bits = nextBits(31 - Integer.numberOfLeadingZeros(lowerBits));
          offset = bits & 0xffffffffL;
        } else if (higherBits != 1) {
          // For range = 2^40, higherBits is 256. That gives 8 high bits from nextBits, shifted up
          // and added to a full 32-bit low draw.
          offset = ((long) nextBits(31 - Integer.numberOfLeadingZeros(higherBits)) << 32) + (nextInt2() & 0xffffffffL);
        } else {
          // For range = 2^32, higherBits is 1, and one full unsigned 32-bit draw covers the span.
          bits = nextInt2();
          offset = bits & 0xffffffffL;
        }
      } else {
        long value;
        do {
          // The same rejection test as in the int case, applied to non-negative 63-bit draws.
          value = nextLong2() >>> 1;
          offset = value % range;
        } while (range - 1L + (value - offset) < 0L);
      }
      return 0L + offset;
    }
    long n;
    do {
      n = nextLong2();
    } while ((0L <= n && n < until ? 1 : 0) == 0);
    return n;
  }

  /**
   * A stateless delegate. Every method, including the range methods, forwards to platformRandom,
   * so platformRandom's implementations apply.
   */
  public static final class DefaultRandomWrapper extends RandomGenerator implements Serializable {
      @Override
      public final int nextBits(int i) {
          return platformRandom.nextBits(i);
      }

      @Override
      public final int nextInt2() {
          return platformRandom.nextInt2();
      }

      @Override
      public final int nextIntBounded(int i) {
          return platformRandom.nextIntBounded(i);
      }

      @Override
      public final int nextIntRange(int from, int until) {
          return platformRandom.nextIntRange(from, until);
      }

      @Override
      public final long nextLong2() {
          return platformRandom.nextLong2();
      }

      @Override
      public final long nextLongBounded(long n) {
          return platformRandom.nextLongBounded(n);
      }

      /**
       * The int argument is ignored.
       */
      public DefaultRandomWrapper(int i) {
      }

      /**
       * Serialization writes the shared SerializedDefault marker instead of this object.
       */
      private final Object writeReplace() {
          return DefaultRandomWrapper.SerializedDefault.instance;
      }

      public static final class SerializedDefault implements Serializable {
          public static final DefaultRandomWrapper.SerializedDefault instance = new DefaultRandomWrapper.SerializedDefault();

          /**
           * Reading the marker back yields the static DEFAULT, so a deserialized copy is that same
           * instance.
           */
          private final Object readResolve() {
              return RandomGenerator.DEFAULT;
          }
      }
  }




}
