/*
 * Round-trips values through RMS on the emulator's record stores, which are started once for the
 * class. Values read back in the order written. Each new write session replaces record 1 of the
 * store, and opening for reading fails on a store that is missing or has no record.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class RMSTest {
    @BeforeClass
    public static void emulatorWithMemoryRecordStores() {
        Headless.main(new String[0]);
    }

    @Test
    public void valuesComeBackInTheOrderWritten() {
        RMS rms = new RMS();
        assertTrue(rms.open("t1", true));
        rms.writeInt(-123456789);
        rms.writeBool(true);
        // 1 << 28 and the negative int check that all 32 bits survive.
        rms.writeIntArray(new int[] { 7, 0, 1 << 28 });
        rms.writeString("SAVE", 8);
        rms.writeBool(false);
        rms.close();

        assertTrue(rms.open("t1", false));
        assertEquals(-123456789, rms.readInt());
        assertTrue(rms.readBool());
        int[] back = new int[3];
        rms.readIntArray(back);
        assertArrayEquals(new int[] { 7, 0, 1 << 28 }, back);
        // The same length, 8, is given to readString as to writeString.
        assertEquals("SAVE", rms.readString(8));
        assertFalse(rms.readBool());
        rms.close();
    }

    @Test
    public void writingAgainOverwritesRecordOne() throws Exception {
        RMS rms = new RMS();
        for (int n = 1; n <= 2; n++) {
            rms.open("t2", true);
            rms.writeInt(n);
            rms.close();
        }
        rms.open("t2", false);
        assertEquals(2, rms.readInt());
        rms.close();
        RecordStore rs = RecordStore.openRecordStore("t2", false);
        // Reading directly with RecordStore shows that the second write replaced the record rather
        // than adding one.
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void aStoreNeverWrittenCannotBeOpenedForReading() throws Exception {
        assertFalse(new RMS().open("SAVE4", false));
        RecordStore.openRecordStore("t3", true).closeRecordStore();
        assertFalse(new RMS().open("t3", false));
    }
}
