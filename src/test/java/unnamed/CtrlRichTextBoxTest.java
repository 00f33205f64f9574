/*
 * Checks makeString's placeholders; the timeout fails the test, rather than letting it hang, if
 * the scan stops advancing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CtrlRichTextBoxTest {
    @Test(timeout = 5000)
    public void makeStringFillsPlaceholders() {
        int[] d = { 42, 50 };
        String[] s = { "\u94c1\u5251", null };
        // %d1% followed by %% gives 50%, and %s0% takes s[0].
        assertEquals("HP 42, 50% \u94c1\u5251", CtrlRichTextBox.makeString("HP %d0%, %d1%%% %s0%", d, s));
        // An index past the array and a null string both expand to nothing.
        assertEquals("[][]", CtrlRichTextBox.makeString("[%d5%][%s1%]", d, s));
        assertEquals("v1.0.0 a%xb", CtrlRichTextBox.makeString("v%V% a%xb", null, null));
        assertEquals("v1.0.0", CtrlRichTextBox.makeString("v%V", null, null));
    }
}
