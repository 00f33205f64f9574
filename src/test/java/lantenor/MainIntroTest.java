/*
 * Checks MainIntro's two string splitters; the emulator is started once first so that
 * Font.getDefaultFont has fonts to measure.
 */
package lantenor;

import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class MainIntroTest {
    @BeforeClass
    public static void emulatorWithFonts() {
        Headless.main(new String[0]);
    }

    @Test
    public void splitStringCountsPartsOrStopsAtTheGivenCount() {
        // A count of 0 keeps every part, including the empty one after a trailing comma.
        assertArrayEquals(new String[] { "a", "bc", "" }, MainIntro.splitString("a,bc,", ',', 0));
        // A count of 2 stops after two parts and drops the rest.
        assertArrayEquals(new String[] { "a", "bc" }, MainIntro.splitString("a,bc,d", ',', 2));
        assertArrayEquals(new String[] { "abc" }, MainIntro.splitString("abc", ',', 0));
    }

    @Test
    public void splitStringCNWrapsAtTheWidthAndKeepsLineBreaks() {
        Font font = Font.getDefaultFont();
        int w = font.charWidth('\u4e2d');
        // A width of 2*w fits exactly two characters, so five characters wrap as two, two and one.
        assertArrayEquals(new String[] { "\u4e2d\u4e2d", "\u4e2d\u4e2d", "\u4e2d" },
            MainIntro.splitStringCN("\u4e2d\u4e2d\u4e2d\u4e2d\u4e2d", font, 2 * w));
        // The line break ends a line early and is not kept; one pixel more still fits only two
        // characters.
        assertArrayEquals(new String[] { "\u4e2d", "\u4e2d\u4e2d", "\u4e2d" },
            MainIntro.splitStringCN("\u4e2d\n\u4e2d\u4e2d\u4e2d", font, 2 * w + 1));
    }
}
