/*
 * Drives the dungeon of a game set up by TOB3Test.start; JUnit builds a fresh test instance, and
 * so a fresh game, for every test. Bag slots pack an item id with a count or durability from bit
 * 20 up. Calls that would paint get null Graphics or overridden hooks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class DungeonTest {
    TOB3 app = TOB3Test.start();
    Dungeon dg = app.MainDungeon;

    @Test
    public void theFinalBossDeathStartsTheDescent() {
        dg.OnDungeonEvent(10, new obj2D(app, 19), 0);
        assertEquals(7, dg.nState);
    }

    @Test
    public void smithRepairRestoresDurabilityForFiveGold() {
        dg.nGold = 12;
        dg.iBag.iBag[0] = 1 | (40 << 20); // sword 1 at durability 40
        dg.movBag = new MovBag(dg, "", dg.iBag);
        dg.nScene = 6;
        app.nParam = 0; // question 51 answered yes
        dg.Bag(null, 1);
        assertEquals(7, dg.nGold);
        assertEquals(99, (dg.iBag.iBag[0] >> 20) & 0xff);
    }

    @Test
    public void dialogConditionsTestSetAndClearTriggers() {
        // 53100021 reads as kind 5, trigger 310, answer 21: it answers while 310 is clear and then
        // sets it, so the repeat gives -1.
        assertEquals(21, dg.OnDlgEvent(null, 53100021)); // 5: once, then set
        assertTrue(dg.isTriggered(310));
        assertEquals(-1, dg.OnDlgEvent(null, 53100021));
        assertEquals(27, dg.OnDlgEvent(null, 23100027)); // 2: only while set
        // Kind 3 answers and clears 310, so the later kind 2 check of the same code fails.
        assertEquals(29, dg.OnDlgEvent(null, 33100029)); // 3: clears
        assertEquals(-1, dg._checkDlgTrigger(23100027));
        // In 25041005, trigger 504 holds only at 10 gold or more, giving answer 1005.
        dg.nGold = 9;
        assertEquals(-1, dg._checkDlgTrigger(25041005)); // saving needs 10 gold
        dg.nGold = 10;
        assertEquals(1005, dg._checkDlgTrigger(25041005));
    }

    @Test
    public void aBagConditionTestsOnlyItsOwnItem() {
        dg.iBag.iBag[0] = 301 | (1 << 20);
        assertFalse(dg.isTriggered(500));
        assertTrue(dg.isTriggered(501));
    }

    @Test
    public void townGateChargesFiftyOnlyWhenTheFloorChanges() {
        dg.nGold = 100;
        app.nGameState = 65536;
        app.callState(8192);
        // The first use after callState moves to floor 6 and takes 50 of the 100 gold. The second
        // finds the floor already 6, charges nothing and ends back at 65536.
        assertEquals(-1, dg.OnDlgEvent(null, 1003));
        assertEquals(6, dg.nFloor);
        assertEquals(4, dg.nState);
        assertEquals(50, dg.nGold);
        app.callState(8192);
        dg.OnDlgEvent(null, 1003);
        assertEquals(50, dg.nGold);
        assertEquals(65536, app.nGameState);
    }

    @Test
    public void levelStartsAt300TimesTheSumOfEarlierLevels() {
        // Levels start at 0, 300 and 900 points: 300 times 0, 1 and 1+2.
        int[][] expToLevel = { { 0, 1 }, { 299, 1 }, { 300, 2 }, { 899, 2 }, { 900, 3 } };
        for (int i = 0; i < expToLevel.length; i++) {
            dg.nExperience = expToLevel[i][0];
            assertEquals(expToLevel[i][1], dg.CalcLevel());
        }
        dg.nExperience = 1000;
        dg.nLevel = 3;
        // With level 4 at 300*(1+2+3) = 1800, 1000 points is 100 of the 900 between levels, which
        // matches 11 as a whole percent.
        assertEquals(11, dg.CalcRatio(true));
    }

    @Test
    public void aFullBagTakesOnlyMoreOfAHeldConsumable() {
        for (int i = 0; i < 30; i++) {
            // Filling all 30 slots leaves none empty, so only adding to a held stack can succeed.
            dg.iBag.iBag[i] = (i == 0 ? 301 : 402) | (1 << 20);
        }
        assertTrue(dg.isItemBuy(402));
        assertFalse(dg.isItemBuy(414));
        // 301 is held too, yet it is refused, so being held is not enough on its own.
        assertFalse(dg.isItemBuy(301));
        assertFalse(dg.isItemBuy(5));
        dg.iBag.iBag[29] = 0;
        assertTrue(dg.isItemBuy(5));
    }

    @Test
    public void redrawingAnItemRedrawsTheCellsThatHoldIt() {
        dg.iBag.iBag[0] = 1 | (40 << 20);
        dg.iBag.iBag[1] = 402 | (3 << 20);
        final Vector drawn = new Vector();
        // The override records cell indexes in place of drawing, so the null Graphics is never
        // touched.
        MovBag bag = new MovBag(dg, "", dg.iBag) {
            void _drawCell(Graphics g, int nIndex) {
                drawn.addElement(new Integer(nIndex));
            }
        };
        bag.drawItem(null, 402);
        assertEquals("[1]", drawn.toString());
    }

    @Test
    public void theLeftKeyScrollsTheMap() {
        MovMap map = new MovMap(dg);
        map.keyPress(dg, Canvas.LEFT);
        assertEquals(-1, map.dx);
    }

    @Test
    public void aRangedMobClosesTheShorterDistanceToTheHero() {
        final int[] turned = { -1 };
        // OnEvent is overridden to catch the direction that the chase picks.
        obj2D mob = new obj2D(app, 13) {
            void OnEvent(int nType, int nNewDirection) {
                turned[0] = nNewDirection;
            }
        };
        mob.xLoc = 1000;
        mob.yLoc = 100;
        // The hero is 10 away across and 200 away down, so closing the 10 means turning east.
        dg.cmd.shortChaseR(mob, 1010, 300);
        assertEquals(0, turned[0]); // east, onto the hero's column
    }
}
