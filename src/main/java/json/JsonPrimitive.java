package json;

import jsonutil.LazyNumber;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * A JSON primitive value: a string, a number or a boolean.
 */
public final class JsonPrimitive extends JsonElement {

	/**
	 * Always a Number, Boolean or String; each constructor rejects null with a
	 * NullPointerException.
	 */
	public final Serializable value;

	public JsonPrimitive(Number number) {
		if (number == null) {
      throw new NullPointerException();
    }
		this.value = number;
	}

	public JsonPrimitive(Boolean bool) {
		if (bool == null) {
      throw new NullPointerException();
    }
		this.value = bool;
	}

	public JsonPrimitive(String string) {
		if (string == null) {
      throw new NullPointerException();
    }
		this.value = string;
	}

	/** Returns whether the primitive holds an integral number type: BigInteger, Long, Integer, Short or Byte. */
	public static boolean isIntegral(JsonPrimitive primitive) {
		Object value = primitive.value;
		if (!(value instanceof Number)) {
      return false;
    }
		Number number = (Number)value;
		// A LazyNumber or a Double is not integral here, so those values take the double path in
		// equals and hashCode.
		return number instanceof BigInteger || number instanceof Long || number instanceof Integer
			|| number instanceof Short || number instanceof Byte;
	}

	/**
	 * Returns the underlying value as a number. If this has been set to a string,
	 * the string is wrapped as a number.
	 */
	public final Number toNumber() {
		// A String value is wrapped as a LazyNumber; a Boolean value makes the cast below throw
		// ClassCastException.
		if (value instanceof String) {
			return new LazyNumber((String)value);
		} else {
			return (Number)value;
		}
	}

	/**
	 * Returns the underlying string, or the string representation of the underlying
	 * value.
	 */
	@Override
	public final String getAsString() {
		if (value instanceof Number) {
			return toNumber().toString();
		} else if (value instanceof Boolean) {
			return ((Boolean)value).toString();
		} else {
			return (String)value;
		}
	}

	/** Returns the underlying value as a boolean. If the underlying value has not been set
	 * to a boolean, this will parse this value with {@link Boolean#parseBoolean}. */
	public final boolean toBooleanValue() {
		if (value instanceof Boolean) {
			return (Boolean)value;
		} else {
			// parseBoolean gives true only for "true" in any letter case, so "1" or "yes" give
			// false.
			return Boolean.parseBoolean(getAsString());
		}
	}

	/** Returns whether the other is also a primitive with equivalent values. */
	public final boolean equals (Object obj) {
		if (this == obj) {
      return true;
    }
		if (obj == null || JsonPrimitive.class != obj.getClass()) {
      return false;
    }

		JsonPrimitive other = (JsonPrimitive)obj;
		if (value == null) {
      return other.value == null;
    }

		// Integral values compare by their long value, so Integer 1 equals Long 1.
		if (isIntegral(this) && isIntegral(other)) {
			return toNumber().longValue() == other.toNumber().longValue();
		}
		if (value instanceof Number && other.value instanceof Number) {
			double thisValue = toNumber().doubleValue();
			double thatValue = other.toNumber().doubleValue();
			// NaN is never == to itself, so two NaNs are matched explicitly.
			return thisValue == thatValue || (Double.isNaN(thisValue) && Double.isNaN(thatValue));
		}
		return value.equals(other.value);
	}

	public final int hashCode () {
		if (value == null) {
      return 31;
    }
		long longValue;
		if (isIntegral(this)) {
			longValue = toNumber().longValue();
		} else if (value instanceof Number) {
			longValue = Double.doubleToLongBits(toNumber().doubleValue());
		} else {
			return value.hashCode();
		}
		// Folds the long into an int the way Long.hashCode does; for example, 1L<<32 hashes to 1.
		return (int)(longValue ^ (longValue >>> 32));
	}
}
