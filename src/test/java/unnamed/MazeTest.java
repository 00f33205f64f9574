/*
 * Builds floors on the Maze of a game from TOB3Test.start. The cell array and getMaze are static,
 * so each test builds its own floor before reading cells. Cells are indexed 64 to a row, and the
 * low two bits tell open floor from the rest.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MazeTest {
    Maze map = TOB3Test.start().MainDungeon.map;

    void build(int seed) {
        map.buildMaze(seed, 800, 80);
        map.build2DMaze();
    }

    static boolean open(int x, int y) {
        return (Maze.getMaze(x, y) & 3) == Maze.SPACE;
    }

    @Test
    public void aFloorOpensItsSizeInsideTheBorderAndRebuildsFromItsSeed() {
        build(20261215);
        assertEquals(800, map.opened);
        for (int i = 0; i < Maze.maze.length; i++) {
            int x = i & 63, y = i >> 6;
            assertTrue(!open(x, y) || x >= 4 && x <= 58 && y >= 4 && y <= 58);
        }
        // Copies are taken because the rebuild overwrites the same static arrays.
        byte[] cells = (byte[]) Maze.maze.clone();
        int[] buildings = (int[]) map.building.clone();
        build(20261215);
        assertArrayEquals(cells, Maze.maze);
        assertArrayEquals(buildings, map.building);
        build(7);
        assertNotEquals(buildings[0], map.building[0]);
    }

    @Test
    public void entrancesSitOnWallsFacingOpenFloor() {
        build(42);
        for (int k = 0; k < 3; k++) {
            // Each entrance stores doubled coordinates plus one, so a low byte of 61 names column
            // 30.
            int x = ((map.building[k] & 0xff) - 1) / 2, y = ((map.building[k] >> 8) - 1) / 2;
            if (k == 0) { // a wall above open floor
                assertTrue(!open(x, y) && !open(x + 1, y) && open(x, y + 1) && open(x + 1, y + 1));
            } else { // a wall left of open floor
                assertTrue(!open(x, y) && open(x + 1, y) && !open(x, y + 1) && open(x + 1, y + 1));
            }
        }
        assertNotEquals(map.building[1], map.building[2]);
    }

    @Test
    public void exploringMarksTheHerosBlockAndDarkeningClearsIt() {
        build(42);
        obj2D hero = new obj2D(map.App, 0);
        // 30*64+10 puts the hero in cell 30, 30; the asserts expect cells 29 to 31 to be marked
        // and cell 32 not.
        hero.xLoc = 30 * 64 + 10;
        hero.yLoc = 30 * 64 + 10;
        Maze.explore(hero);
        assertEquals(Maze.EXPLORED, Maze.getMaze(29, 29) & Maze.EXPLORED);
        assertEquals(Maze.EXPLORED, Maze.getMaze(31, 31) & Maze.EXPLORED);
        assertEquals(0, Maze.getMaze(32, 30) & Maze.EXPLORED);
        map.darkenMaze();
        assertEquals(0, Maze.getMaze(30, 30) & Maze.EXPLORED);
        // Darkening removes only the explored mark; the cell is still open floor.
        assertEquals(Maze.SPACE, Maze.getMaze(30, 30));
    }

    @Test(timeout = 5000)
    public void aSmallFloorWithOneSideEntranceSpotStillGetsBuilt() {
        // Ten open cells leave one spot on a side wall, so both side entrances share it; the
        // timeout fails the test if placement keeps looking for a second spot.
        map.buildMaze(0, 10, 80);
        map.build2DMaze();
        assertEquals(map.building[1], map.building[2]);
    }
}
