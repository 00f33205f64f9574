/*
 * Checks the scale, half-up rounding and wrapping of degrees below 0 and above 360.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathExtTest {
    @Test
    public void degreesInValueTimes1024Out() {
        assertEquals(0, MathExt.sin(0));
        assertEquals(1024, MathExt.sin(90));
        assertEquals(512, MathExt.sin(30));
        assertEquals(-1024, MathExt.sin(-90));
        assertEquals(1024, MathExt.sin(450));
        assertEquals(1024, MathExt.cos(0));
        assertEquals(-1024, MathExt.cos(180));
        // cos(-60) becomes sin(30) and cos(420) becomes sin(150); both are half of 1024.
        assertEquals(512, MathExt.cos(-60));
        assertEquals(512, MathExt.cos(420));
    }
}
