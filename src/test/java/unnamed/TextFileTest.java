package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class TextFileTest {
    TextFile txt = new TextFile();

    @Test
    public void aWrappedLineBreaksBeforeTheWholeCharacterThatOverflows() throws Exception {
        byte[] text = "abc\u4e2d".getBytes("UTF-8");
        txt.read(new DataInputStream(new ByteArrayInputStream(text)), text.length);
        // The text is three one-byte characters, then one three-byte character at bytes 3 to 5.
        // Byte 2 is a boundary, and byte 5 backs up to 3.
        assertEquals(2, txt.findUTF8Char(2));
        assertEquals(3, txt.findUTF8Char(5));
    }

    @Test(timeout = 5000)
    public void readingAStreamStopsWhereItEnds() throws Exception {
        // Asked for 10 bytes with only 4 there; the timeout fails the test if read waits for the
        // rest.
        txt.read(new DataInputStream(new ByteArrayInputStream("ab\r\n".getBytes("UTF-8"))), 10);
        assertEquals(4, txt.nTotalChar);
        assertEquals(1, txt.nTotalLine);
    }
}
