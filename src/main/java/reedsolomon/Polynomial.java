/*
 * Holds a polynomial tied to the field object gf, stored as a coefficient array with the
 * highest-degree term at index 0. The constructor strips leading zeros; isZero relies on that,
 * since it checks only the first coefficient. add combines two polynomials term by term with XOR,
 * multiplyByMonomial scales each coefficient through gf.a and shifts the result up, and toString
 * prints each coefficient as a power of a.
 */
package reedsolomon;

import reedsolomon.a_2;

public final class Polynomial {
    public final a_2 gf;
    public final int[] coefficients;

    public Polynomial(a_2 field, int[] values) {
        if (values.length == 0) {
            throw new IllegalArgumentException();
        }
        this.gf = field;
        int length = values.length;
        // Leading zero coefficients are stripped; an all-zero input becomes the zero polynomial.
        if (length > 1 && values[0] == 0) {
            int firstNonZero = 1;
            while (firstNonZero < length && values[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == length) {
                this.coefficients = new int[]{0};
                return;
            }
            this.coefficients = new int[length - firstNonZero];
            int[] trimmed = this.coefficients;
            System.arraycopy(values, firstNonZero, trimmed, 0, trimmed.length);
            return;
        }
        // With no leading zero, the caller's array is kept as it is, without copying. Example:
        // [0,0,5,1] becomes [5,1], while [5,1] is stored directly.
        this.coefficients = values;
    }

    public final boolean isZero() {
        // Correct only because of the trimming in the constructor: after it, a zero first
        // coefficient can occur only in the single-entry polynomial [0].
        return this.coefficients[0] == 0;
    }

    public final Polynomial add(Polynomial polynomial) {
        if (!this.gf.equals(polynomial.gf)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            // Adding zero returns the other operand itself, not a copy.
            return polynomial;
        }
        if (polynomial.isZero()) {
            return this;
        }
        int[] larger = this.coefficients;
        int[] smaller = polynomial.coefficients;
        // The longer array's extra high-degree terms are copied unchanged. The swap also runs when
        // both lengths are equal, which changes nothing.
        if (larger.length <= smaller.length) {
            int[] swap = larger;
            larger = smaller;
            smaller = swap;
        }
        int[] sum = new int[larger.length];
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            // Aligned from the constant end. Example: [1,2,3] plus [4,5] gives the difference 1,
            // so sum = [1, 4^2, 5^3] = [1,6,6]. Equal leading terms cancel, and the constructor
            // then trims them, so [3,1] plus [3,2] gives [3].
            sum[i] = smaller[i - lengthDiff] ^ larger[i];
        }
        return new Polynomial(this.gf, sum);
    }

    public final Polynomial multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            // A zero coefficient skips building a product and returns gf.c directly.
            return this.gf.c;
        }
        int length = this.coefficients.length;
        // The degree extra slots at the end stay 0, which multiplies by x to that degree. Example:
        // [a,b] with degree 2 gives [a',b',0,0].
        int[] product = new int[length + degree];
        for (int i = 0; i < length; i++) {
            product[i] = this.gf.a(this.coefficients[i], coefficient);
        }
        return new Polynomial(this.gf, product);
    }

    @Override
    public final String toString() {
        // The loop runs the exponent from the highest degree down to 0, reading the matching array
        // index.
        StringBuilder sb = new StringBuilder((this.coefficients.length - 1) * 8);
        int length = this.coefficients.length;
        while (true) {
            length--;
            if (length < 0) {
                return sb.toString();
            }
            int coefficient = this.coefficients[(this.coefficients.length - 1) - length];
            // Zero terms are skipped entirely. For example, [1,0,0] prints just "x^2".
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(" - ");
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(" + ");
                }
                // A coefficient of 1 is printed only for the constant term; elsewhere only the x
                // part shows.
                if (length == 0 || coefficient != 1) {
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    // The value gf.b holds for the coefficient is printed as the power of a, with
                    // 0 shown as 1 and 1 shown as a.
                    int logValue = this.gf.b[coefficient];
                    if (logValue == 0) {
                        sb.append('1');
                    } else if (logValue == 1) {
                        sb.append('a');
                    } else {
                        sb.append("a^");
                        sb.append(logValue);
                    }
                }
                if (length != 0) {
                    if (length == 1) {
                        sb.append('x');
                    } else {
                        sb.append("x^");
                        sb.append(length);
                    }
                }
            }
        }
    }
}
