/*
 * Checks dtBag's slot packing: the item id in the low bits, a count or durability from bit 20, and
 * bit 28 on the slot that findEquipedGear reports.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class dtBagTest {
    dtBag bag = new dtBag();

    void fill(int... slots) {
        System.arraycopy(slots, 0, bag.iBag, 0, slots.length);
    }

    @Test
    public void countsEveryStackAndTopsUpWithoutANewSlot() {
        fill(402 | 99 << 20, 402 | 5 << 20, 414 | 3 << 20);
        assertEquals(104, bag.countItemLeft(402));
        assertEquals(0, bag.countItemLeft(415));
        // Adding tops up the 5 stack to 6 rather than the 99 one, and 414 grows from 3 to 7, so no
        // slot is used.
        assertEquals(0, bag._addItem(402, 1));
        assertEquals(0, bag._addItem(414, 4));
        assertEquals(6, bag.iBag[1] >> 20);
        assertEquals(7, bag.iBag[2] >> 20);
        assertEquals(3, 30 - bag.getItemBoxEmptyCount());
    }

    @Test
    public void removingDrawsFromTheLastStackAndCompacts() {
        fill(1 | 40 << 20 | 1 << 28, 1 | 99 << 20, 402 | 99 << 20, 402 | 5 << 20, 414 | 3 << 20);
        // The 7 come from the later 402 stack: its 5 go and 2 more leave 97, and the emptied slot
        // closes up. Removing one of item 1 takes the unflagged slot 1, not slot 0.
        bag._removeItem(402, 7);
        bag._removeItem(1, 1);
        assertArrayEquals(new int[] { 1 | 40 << 20 | 1 << 28, 402 | 97 << 20, 414 | 3 << 20, 0 },
            new int[] { bag.iBag[0], bag.iBag[1], bag.iBag[2], bag.iBag[3] });
    }

    @Test
    public void gearDurabilityLivesOnTheEquippedSlot() {
        fill(1 | 40 << 20 | 1 << 28, 100 | 70 << 20);
        assertEquals(0, bag.findEquipedGear(0));
        assertEquals(-1, bag.findEquipedGear(1));
        bag.setGearDur(0, 12);
        assertEquals(12, bag.getGearDur(0));
        assertEquals(0, bag.findEquipedGear(0));
        assertEquals(0, bag.getGearDur(1));
    }
}
