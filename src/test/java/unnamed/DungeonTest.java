package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class DungeonTest {
    TOB3 app;
    Dungeon dg;

    @Before
    public void setUp() {
        app = new TOB3();
        app.nRData = new int[11];
        dg = new Dungeon(app);
    }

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
}
