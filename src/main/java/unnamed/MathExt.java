/*
 * cos reuses sin shifted by 90 degrees; taking % 360 before adding 90 keeps degrees near the int
 * limit from overflowing.
 */
package unnamed;

/**
 * Sine and cosine in whole degrees, scaled by 1024: sin(90) is 1024. Any int degree is taken,
 * negative or over 360.
 */
public class MathExt {
	static int sin(int deg) {
		return (int) Math.floor(Math.sin(Math.toRadians(deg % 360)) * 1024 + 0.5);
	}

	static int cos(int deg) {
		return sin(deg % 360 + 90);
	}
}
