/*
 * Holds one run's player state and drives the maze, town, menu and bag screens. dispatch runs once
 * per frame and switches on nState, and the staged handlers step through nScene over successive
 * frames. The HUD is painted into the off-screen imgUI through gCon, so prepareUI must run before
 * any console drawing. Item values are packed ints: the key is in the low 12 bits with category =
 * key / 100, the icon in bits 12-19, the count, durability or karma from bit 20, and the equipped
 * or linked flag in bit 28. saveGame and loadGame share one field order.
 */
package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;
import lantenor.PayForm;

/**
 * nState, nScene, callState and returnState come from MainBase. This instance is handed as owner
 * to CommandCenter, Quest, MovRTM, MovBag and MovMap.
 */
public class Dungeon extends MainBase {
    TOB3 App;
    PNGList png;
    Maze map;
    Renderer bg;
    CommandCenter cmd;
    /**
     * Screen position at which the hero is drawn: gogogo takes the camera origin as the hero
     * position minus (HCX, HCY). The belt keys reset both to 88 and 108 before using an item,
     * because finalBlow places hero-cast skill animations relative to them.
     */
    int HCX = 88;
    int DD_W;
    int HCY = 108;
    int DD_H;
    /**
     * nState values. Values 1 to 7 are full screens and 260 to 262 are overlays; any value without
     * a case in dispatch falls through to answer().
     */
    static final int D_INTRO = 1;
    static final int D_ENTERMAZE = 2;
    static final int D_LETSGO = 3;
    static final int D_ENTERTOWN = 4;
    static final int D_TOWN = 5;
    static final int D_QUESTLIST = 6;
    static final int D_SIMUDOWN = 7;
    static final int D_DIALOG = 260;
    static final int D_RTM = 261;
    static final int D_MAP = 262;
    /**
     * Each bag state is D_BAG plus the matching BAG_* mode (512 + 0 to 4), and dispatch passes
     * that mode on to Bag.
     */
    static final int D_BAG = 512;
    static final int D_SMITH_SELL = 513;
    static final int D_SUNDRY_SELL = 514;
    static final int D_SMITH_BUY = 515;
    static final int D_SUNDRY_BUY = 516;
    /**
     * use() reaches these as (skill key - 200) + D_NECOMANCH, so skill items 200, 201 and 202 map
     * to 768, 769 and 770, and dispatch hands finalBlow the same 0 to 2 index.
     */
    static final int D_NECOMANCH = 768;
    static final int D_PANTOMEAGLE = 769;
    static final int D_MANASTORM = 770;
    /**
     * Question states. dispatch has no case for them, so they reach answer(), which finishes the
     * downstair, upstair, town and bag questions from App.nParam. D_DEMISE_ANSWER is finished by
     * run() instead.
     */
    static final int D_DOWNSTAIR_ANSWER = 4096;
    static final int D_UPSTAIR_ANSWER = 4097;
    static final int D_TOWN_ANSWER = 4098;
    static final int D_DEMISE_ANSWER = 4099;
    static final int D_BAG_ANSWER = 4100;
    objHero hero;
    int nExperience;
    int nLevel;
    int nFloor;
    int nSeed;
    /**
     * Fifteen words of 32 bits give trigger bits 0 to 479. isTriggered and setTrigger address them
     * as word kCond >> 5, bit kCond & 31. Indexes from 500 up are computed conditions, not stored
     * bits.
     */
    int[] fTriggers = new int[15];
    int nGold;
    /**
     * Six quick slots, drawn left to right and bound to keys *, 0, #, 1, 7 and 9. Each holds a
     * packed item: key and icon in the low 20 bits, and the bag's count (or karma, for skills)
     * from bit 20. A value of 0 means the slot is empty.
     */
    int[] iBelt = new int[6];
    dtBag iBag = new dtBag();
    int[] nTechTree = new int[10];
    /**
     * Level (0 to 5) and cast counter for each of the three skills. finalBlow raises the level
     * once the counter passes 8 << level.
     */
    int[] nBerserkLevel = new int[3];
    int[] nBerserkExp = new int[3];
    /**
     * tmPlayedStarted is the session start in ms. tmLastPlayed is the total seconds played,
     * carried forward at each save.
     */
    long tmPlayedStarted;
    int tmLastPlayed;
    Vector Quests = new Vector();
    /**
     * Index into map.building that locateHero uses to place the hero. _enterFloor sets 0 when
     * going up one floor, 1 when going down and 2 when staying.
     */
    int nLastPostion;
    /**
     * Durability of the equipped sword and shield, 0 to 99; 0 also means nothing is equipped.
     * Mirrored into the bag through setGearDur.
     */
    int nDurSword = 0;
    int nDurShield = 0;

    /**
     * Order matters. png is taken from App before the Maze is built, the Renderer is built on that
     * Maze, and CommandCenter is created last so the hero, map and renderer already exist when it
     * receives this Dungeon.
     */
    Dungeon(TOB3 App) {
        this.App = App;
        this.png = App.png;
        this.map = new Maze(App);
        this.bg = new Renderer(App, this.map);
        this.hero = new objHero(App, 0);
        this.cmd = new CommandCenter(this);
    }

    /**
     * Game clock that leaves out paused time: real ms minus the total pause length _tLag, frozen
     * at the pause moment while paused. Example: pausing at 10,000 with no lag and resuming at
     * 13,000 makes _tLag 3,000, so at 14,000 this returns 11,000. Cooldowns and the karma pulse
     * read this clock. When verifyCheck0 is true it returns 0.
     */
    long currentTimeMillis() {
        if (!MainIntro.verifyCheck0()) {
            if (this.bPaused) {
                return this._ot - this._tLag;
            }
            return MainIntro.currentMillis() - this._tLag;
        }
        return 0;
    }

    /**
     * Records the pause moment in _ot; resumeTimer later adds the time since then to _tLag.
     */
    void pauseTimer() {
        if (!MainIntro.verifyCheck0()) {
            this.bPaused = true;
            this._ot = MainIntro.currentMillis();
        }
    }

    boolean bPaused = false;
    long _tLag = 0;
    long _ot = 0;

    /**
     * Call only after pauseTimer. The gap from _ot to now is counted as paused time, so a stale
     * _ot would push the game clock back by that whole span.
     */
    void resumeTimer() {
        this.bPaused = false;
        this._tLag += MainIntro.currentMillis() - this._ot;
    }

    /**
     * Frees the mob objects, town data, tile set, cached images and quest list. newGame calls it,
     * and so does the end of the descent scene.
     */
    void releaseEverything() {
        this.cmd.release();
        releaseTown();
        this.bg.releaseTile();
        this.png.releaseAllImage();
        this.Quests.removeAllElements();
    }

    void newGame() {
        // Seed for the whole run, taken from the clock and cut to int. prepareMazeBuild derives
        // every floor's maze seed from it, so it must be saved and restored unchanged for floors
        // to keep their layout after loading.
        this.nSeed = (int) Calendar.getInstance().getTime().getTime();
        releaseEverything();
        this.nFloor = 0;
        this.nGold = 0;
        this.nExperience = 0;
        this.nLevel = 0;
        this.nLastPostion = 0;
        resetTrigger();
        this.hero.nHP = 0;
        this.nLevel = 1;
        if (TOB3.CHEAT) {
            this.nGold = 1000;
        } else {
            this.nGold = 300;
        }
        // Clears every bag, belt, skill and cooldown array in place. A zero cooldown tick makes
        // each bucket read as ready, because the game clock is far past it.
        for (int i = 0; i < this.iBag.iBag.length; i++) {
            this.iBag.iBag[i] = 0;
        }
        for (int i = 0; i < this.iBelt.length; i++) {
            this.iBelt[i] = 0;
        }
        for (int i = 0; i < this.nTechTree.length; i++) {
            this.nTechTree[i] = 0;
        }
        for (int i = 0; i < this.nBerserkLevel.length; i++) {
            this.nBerserkLevel[i] = 0;
        }
        for (int i = 0; i < this.nBerserkExp.length; i++) {
            this.nBerserkExp[i] = 0;
        }
        for (int i = 0; i < this._tCoolTick.length; i++) {
            this._tCoolTick[i] = 0;
        }
        // hero.load runs first so the base attack and defence are copied from the stats it
        // produced. Level-ups in _drawLevel add to these bases.
        this.hero.load();
        this.hero.nBaseAP = this.hero.nAP;
        this.hero.nBaseDP = this.hero.nDP;
        if (TOB3.CHEAT) {
            // Starting kit. Key 1 is category 0, which equip treats as a sword, and key 100 is
            // category 1, the shield. The 400s are category 4, the kind updateBeltCount keeps
            // counted on the belt. With TOB3.CHEAT set, the kit differs only by giving 10 of item
            // 400 instead of 1.
            addItem(1, 99);
            addItem(100, 99);
            addItem(400, 10);
            addItem(402, 10);
            addItem(414, 5);
        } else {
            addItem(1, 99);
            addItem(100, 99);
            addItem(400, 1);
            addItem(402, 10);
            addItem(414, 5);
        }
        // equip takes bag slot indexes, not item keys. A gear slot sets the hero's sword or shield
        // and bit 28, and a belt-category slot is linked into the first free belt slot. An empty
        // slot returns -1 and has no effect.
        equip(0);
        equip(1);
        equip(3);
        equip(4);
        this.tmLastPlayed = 0;
        // Puts the raw skill key 200 into belt slot 3 with zero count bits. updateBeltKarma fills
        // in the count from the bag once karma is added.
        this.iBelt[3] = 200;
        use(423);
        // Session start for the play-time total kept by saveGame.
        this.tmPlayedStarted = MainIntro.currentMillis();
    }

    /**
     * Reads the fields in exactly the order saveGame writes them; changing one method without the
     * other shifts every later value. The quest list is rebuilt from the stored count.
     */
    void loadGame(RMS rms) {
        this.hero.load(rms);
        this.nExperience = rms.readInt();
        this.nLevel = rms.readInt();
        this.nFloor = rms.readInt();
        this.nSeed = rms.readInt();
        rms.readIntArray(this.fTriggers);
        this.nGold = rms.readInt();
        rms.readIntArray(this.iBelt);
        this.iBag.load(rms);
        rms.readIntArray(this.nTechTree);
        rms.readIntArray(this.nBerserkLevel);
        rms.readIntArray(this.nBerserkExp);
        int nNumberOfQuest = rms.readInt();
        this.Quests.removeAllElements();
        for (int i = 0; i < nNumberOfQuest; i++) {
            this.Quests.addElement(new Quest(this, rms));
        }
        this.tmLastPlayed = rms.readInt();
        // Play time already stored is in tmLastPlayed; timing of the new session starts here.
        this.tmPlayedStarted = MainIntro.currentMillis();
        // Runs before the two equip calls, which read dtBag's category flags and item list.
        dtBag.initItemDictionary();
        // findEquipedGear gives the bag slot holding the equipped item for category 0 (sword) or 1
        // (shield). When there is none, -1 is passed and equip returns -1 without touching the
        // hero.
        equip(this.iBag.findEquipedGear(0));
        equip(this.iBag.findEquipedGear(1));
    }

    /**
     * Writes the run in the order loadGame reads it and returns the total seconds played.
     */
    int saveGame(RMS rms) {
        this.hero.save(rms);
        rms.writeInt(this.nExperience);
        rms.writeInt(this.nLevel);
        rms.writeInt(this.nFloor);
        rms.writeInt(this.nSeed);
        rms.writeIntArray(this.fTriggers);
        rms.writeInt(this.nGold);
        rms.writeIntArray(this.iBelt);
        this.iBag.save(rms);
        rms.writeIntArray(this.nTechTree);
        rms.writeIntArray(this.nBerserkLevel);
        rms.writeIntArray(this.nBerserkExp);
        rms.writeInt(this.Quests.size());
        Enumeration e = this.Quests.elements();
        while (e.hasMoreElements()) {
            ((Quest) e.nextElement()).save(rms);
        }
        // Adds this session's whole seconds to the total. Example: with 100 s stored and a session
        // that began 65,400 ms ago, 100 + 65 = 165 is written and the 400 ms remainder is dropped.
        // tmPlayedStarted then restarts, so the next save counts only the time after this one.
        this.tmLastPlayed = (int) (this.tmLastPlayed + ((MainIntro.currentMillis() - this.tmPlayedStarted) / 1000));
        rms.writeInt(this.tmLastPlayed);
        this.tmPlayedStarted = MainIntro.currentMillis();
        return this.tmLastPlayed;
    }

    /**
     * Set to the entering state (2 or 4) while a maze or town entry is running.
     */
    int dispatchFlag = 0;
    /**
     * mov is the current full-screen animation (loading, intro, town entry, descent or town
     * cursor). movQuest and movItem are message overlays that exist only in the maze: they are
     * created at the end of enterMaze and set to null in enterTown.
     */
    MovBase mov;
    MovQuest movQuest;
    MovQuest movItem;
    /**
     * Deadline in ms for the loading window in enterMaze.
     */
    long _dT;

    /**
     * Called once per frame. super.dispatch runs first, then the handler for nState runs; the
     * handlers change nState themselves to move between screens.
     */
    void dispatch(Graphics g) {
        super.dispatch(g);
        switch (this.nState) {
            case D_INTRO:
                this.App.gcMain.GameOpening(g);
                return;
            case D_ENTERMAZE:
                this.dispatchFlag = 2;
                enterMaze(g);
                return;
            case D_LETSGO:
                gogogo(g, true);
                return;
            case D_ENTERTOWN:
                this.dispatchFlag = 4;
                enterTown(g);
                return;
            case D_TOWN:
                Town(g);
                return;
            case D_SIMUDOWN:
                simuDown(g);
                return;
            case D_RTM:
                RunTimeMenu(g);
                return;
            case D_MAP:
                Map(g);
                return;
            case D_BAG:
                Bag(g, BAG_INVEN);
                return;
            case D_SMITH_SELL:
                Bag(g, BAG_SMITH_SELL);
                return;
            case D_SUNDRY_SELL:
                Bag(g, BAG_SUNDRY_SELL);
                return;
            case D_SMITH_BUY:
                Bag(g, BAG_SMITH_BUY);
                return;
            case D_SUNDRY_BUY:
                Bag(g, BAG_SUNDRY_BUY);
                return;
            case D_NECOMANCH:
                finalBlow(g, 0);
                return;
            case D_PANTOMEAGLE:
                finalBlow(g, 1);
                return;
            case D_MANASTORM:
                finalBlow(g, 2);
                return;
            // States without a case here (the 4096-range question states, D_DIALOG, D_QUESTLIST)
            // go to answer, which ignores all but its own.
            default:
                answer(g);
                return;
        }
    }

    /**
     * Set when a boss is queued in prepareMazeBuild, so a second build on a boss floor does not
     * queue another one.
     */
    boolean bBoss = false;

    /**
     * Rebuilds the floor's maze seed from the run seed, queues that floor's mobs through cmd.add,
     * and starts a maze build when the seed changed. Returns true only when buildMaze was called,
     * which tells enterMaze to start the renderer thread.
     */
    boolean prepareMazeBuild() {
        int nFSeed = 0;
        int nSize = 800;
        // Reseeding and then drawing nFloor + 1 values makes the floor seed depend only on nSeed
        // and nFloor. Floor 2, for example, always gets the third value, so within one run each
        // floor keeps its layout.
        this.App.rnd.setSeed(this.nSeed);
        for (int i = 0; i <= this.nFloor; i++) {
            nFSeed = this.App.rnd.nextInt();
        }
        // Needs gCon, so prepareUI must run first, as enterMaze does.
        redrawConsole();
        switch (this.nFloor) {
            // Boss floors 2, 5, 8, 11 and 14 each queue one boss type (15, 16, 20, 21 or 26). The
            // regular loops skip exactly those five types, so bosses appear only through these
            // branches.
            case 2:
                if (!this.bBoss) {
                    // While bBoss stays true, no second boss is queued. Floor 2 also builds a
                    // smaller maze, size 100 instead of 800.
                    this.bBoss = true;
                    nSize = 100;
                    // The second argument is (nFloor*3 + 3) / nLevel in integer division, so at
                    // floor 2 and level 4 it is 9 / 4 = 2. nLevel is 1 after newGame, and
                    // CalcLevel returns at least 1 for non-negative experience, so the division is
                    // defined.
                    this.cmd.add(15, ((this.nFloor * 3) + 3) / this.nLevel);
                }
                // Regular pattern: 10 mobs of type nFloor+1, 5 of type nFloor+2 and 1 of type
                // nFloor+3. On floor 2 this queues 10 of type 3, 5 of type 4 and 1 of type 5, with
                // second arguments (nFloor*3 + 1, 2 or 3) / nLevel.
                for (int i = 0; i < 10; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    if (!(this.nFloor + 3 == 15 || this.nFloor + 3 == 16 || this.nFloor + 3 == 26 || this.nFloor + 3 == 21 || this.nFloor + 3 == 20)) {
                        this.cmd.add(this.nFloor + 3, ((this.nFloor * 3) + 3) / this.nLevel);
                    }
                }
                break;
            case 5:
                if (!this.bBoss) {
                    this.bBoss = true;
                    this.cmd.add(16, 0);
                }
                for (int i = 0; i < 10; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    if (!(this.nFloor + 3 == 15 || this.nFloor + 3 == 16 || this.nFloor + 3 == 26 || this.nFloor + 3 == 21 || this.nFloor + 3 == 20)) {
                        this.cmd.add(this.nFloor + 3, ((this.nFloor * 3) + 3) / this.nLevel);
                    }
                }
                break;
            case 8:
                if (!this.bBoss) {
                    this.bBoss = true;
                    this.cmd.add(20, 0);
                }
                for (int i = 0; i < 10; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    if (!(this.nFloor + 3 == 15 || this.nFloor + 3 == 16 || this.nFloor + 3 == 26 || this.nFloor + 3 == 21 || this.nFloor + 3 == 20)) {
                        this.cmd.add(this.nFloor + 3, ((this.nFloor * 3) + 3) / this.nLevel);
                    }
                }
                break;
            case 11:
                if (!this.bBoss) {
                    this.bBoss = true;
                    this.cmd.add(21, 0);
                }
                // Floor 11 queues 9 mobs of type 12 and 7 of type 13, with no third group.
                for (int i = 0; i < 9; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    }
                }
                for (int i = 0; i < 7; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    }
                }
                break;
            case 14:
                if (!this.bBoss) {
                    this.bBoss = true;
                    this.cmd.add(26, 0);
                }
                // On floor 14, types 15 and 16 are both boss types, so every pick takes the else
                // branch: 16 mobs of type 9, each with 25 / nLevel.
                for (int i = 0; i < 9; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    } else {
                        this.cmd.add(9, 25 / this.nLevel);
                    }
                }
                for (int i = 0; i < 7; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    } else {
                        this.cmd.add(9, 25 / this.nLevel);
                    }
                }
                break;
            // Floor 15 queues no mobs and no boss, and keeps the 800 size.
            case 15:
                break;
            // Other floors use the regular pattern with the boss types filtered out. Floor 12
            // would queue types 13, 14 and 15, so only the 10 + 5 of types 13 and 14 remain; floor
            // 13 keeps only the 10 of type 14.
            default:
                for (int i = 0; i < 10; i++) {
                    if (!(this.nFloor + 1 == 15 || this.nFloor + 1 == 16 || this.nFloor + 1 == 26 || this.nFloor + 1 == 21 || this.nFloor + 1 == 20)) {
                        this.cmd.add(this.nFloor + 1, ((this.nFloor * 3) + 1) / this.nLevel);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (!(this.nFloor + 2 == 15 || this.nFloor + 2 == 16 || this.nFloor + 2 == 26 || this.nFloor + 2 == 21 || this.nFloor + 2 == 20)) {
                        this.cmd.add(this.nFloor + 2, ((this.nFloor * 3) + 2) / this.nLevel);
                    }
                }
                for (int i = 0; i < 1; i++) {
                    if (!(this.nFloor + 3 == 15 || this.nFloor + 3 == 16 || this.nFloor + 3 == 26 || this.nFloor + 3 == 21 || this.nFloor + 3 == 20)) {
                        this.cmd.add(this.nFloor + 3, ((this.nFloor * 3) + 3) / this.nLevel);
                    }
                }
                break;
        }
        // A matching seed means the maze in memory is already this floor's, so it is kept, and
        // false tells enterMaze not to start the renderer thread.
        if (this.map.nSeed == nFSeed) {
            return false;
        }
        // Arguments are the floor seed, the size chosen above (100 on floor 2, 800 otherwise) and
        // 80.
        this.map.buildMaze(nFSeed, nSize, 80);
        return true;
    }

    /**
     * Zeroes building entries on floors 14 and 15. locateHero returns without moving the hero when
     * the entry for nLastPostion is 0.
     */
    void postMazeBuild() {
        switch (this.nFloor) {
            case 14:
                this.map.building[1] = 0;
                return;
            case 15:
                this.map.building[2] = 0;
                this.map.building[1] = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Last maze-loading percentage computed in enterMaze; -1 before the first reading.
     */
    int loadCount = -1;

    /**
     * Staged over frames by nScene. Scene 0 frees town data and starts the loading window and maze
     * build; 1 waits for the maze, renderer and hero images; 2 places the hero and mobs; 3 loads
     * the tile set; 4 loads the mob images. When the intro animation ends, the state switches to
     * D_LETSGO.
     */
    void enterMaze(Graphics g) {
        switch (this.nScene) {
            case 0:
                this.nScene = 1;
                this.loadCount = -1;
                releaseTown();
                this.png.releaseAllImage();
                this.App.clear(g, 0);
                prepareUI();
                this.App.sound.stop_2();
                this.mov = new MovLoading(this.App);
                this.mov.prepare(g, this.App.cx - 21, this.App.cy - 40, 40, 40);
                this.mov.syncAnimation(10);
                this.App.SetWindow(this.mov);
                this.hero.load();
                // The booty images are static, so they are loaded once and shared. A failed load
                // is printed and leaves the array partly empty.
                if (objHero.imgBooty[0] == null) {
                    try {
                        for (int i = 0; i < 3; i++) {
                            objHero.imgBooty[i] = Image.createImage("/res/imgFO/" + i + ".png");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (prepareMazeBuild()) {
                    // bg must be a Runnable. It runs on its own thread while this method keeps
                    // drawing the loading window, and its nProgress is read below as the
                    // renderer's progress.
                    new Thread(this.bg).start();
                }
                // A _dT of 0 is already past, so the first pass through scene 1 moves to scene 10,
                // which sets a real 10-second deadline and reopens the window.
                this._dT = 0;
                break;
            case 10:
                // loading timed out: restart the wait window
                this._dT = MainIntro.currentMillis() + 10000;
                this.App.SetWindow(this.mov);
                this.nScene = 1;
            case 1:
                int nHeroRatio;
                // After each 10 s without finishing, the window is reset, and scene 10 reopens it
                // with a new deadline.
                if (this._dT < MainIntro.currentMillis()) {
                    this.nScene = 10;
                    this.App.ResetWindow(false);
                }
                this.mov.dispatch(g);
                // Progress out of 100: maze opening gives up to 10, renderer progress (out of 120)
                // up to 40, and hero frames up to 50. Example: half the maze open gives 5,
                // nProgress 60 gives 20 and half the hero frames give 25, for a total of 50, so
                // loading continues.
                int nMazeRatio = ((this.map.opened * 10) / this.map.nTotalSpace) + ((this.bg.nProgress * 40) / 120);
                this.loadCount = nMazeRatio;
                if (objHero.frame != null) {
                    nHeroRatio = (objHero.nCount * 50) / objHero.frame.length;
                } else {
                    nHeroRatio = 0;
                }
                int nTotalRatio = nMazeRatio + nHeroRatio;
                // Moving on needs both the hero's load(0) to succeed and the total to reach 100.
                if (!this.hero.load(0) || nTotalRatio < 100) {
                    return;
                }
                this.mov.recoverScreen(g, true);
                this.nScene = 2;
                this.mov = new MovIntro(this.App);
                this.mov.prepare(g, this.App.cx - 21, this.App.cy - 40, 40, 40);
                this.mov.syncAnimation(10);
                this.App.SetWindow(this.mov);
                System.gc();
                return;
            case 2:
                this.App.clear(g, 0);
                locateHero();
                // The maze used the fixed floor seed. Reseeding from the clock before relocating
                // mobs makes their placement differ on each entry.
                this.App.rnd.setSeed(MainIntro.currentMillis());
                this.cmd.relocateMOBs();
                this.nScene++;
                break;
            case 3:
                // Tile set 0 to 2 follows the floor's position within its three-floor dungeon. A
                // false return retries on the next frame.
                if (this.bg.loadTileSet(this.nFloor % 3)) {
                    this.nScene++;
                    break;
                }
                break;
            case 4:
                if (this.cmd.loadImage()) {
                    this.nScene++;
                    break;
                }
                break;
        }
        // Finishes only after the intro animation ends and scene 4 is reached. Any mob images
        // still missing are then loaded by spinning on cmd.loadImage.
        if (this.mov.dispatch(g) && this.nScene >= 4) {
            while (!this.cmd.loadImage()) {
            }
            this.App.clear(g, 0);
            // This snapshot is what run() reloads through loadGameTemp when the hero is revived.
            saveGameTemp();
            this.mov = null;
            System.gc();
            this.movQuest = new MovQuest(this.App, true);
            this.movItem = new MovQuest(this.App, false);
            this.App.ResetWindow(false);
            System.out.println("Dungeon.enterMaze--------------");
            // Trigger 345 records that the help screen was shown, so it opens only on the first
            // maze entry of a run.
            if (!isTriggered(345)) {
                gogogo(g, true);
                setTrigger(345, true);
                this.App.callState(def.GAME_HELP);
            }
            this.nState = D_LETSGO;
        }
    }

    /**
     * Writes the run plus the mob item table to the record store tmpSave. If the store cannot be
     * opened, nothing is saved and no error is reported.
     */
    void saveGameTemp() {
        RMS rms = new RMS();
        if (rms.open("tmpSave", true)) {
            saveGame(rms);
            this.cmd.saveItemTable(rms);
            rms.close();
        }
        rms = null;
    }

    /**
     * Mirror of saveGameTemp; afterwards the hero is placed by nLastPostion. Nothing happens when
     * the store cannot be opened.
     */
    void loadGameTemp() {
        RMS rms = new RMS();
        if (rms.open("tmpSave", false)) {
            loadGame(rms);
            this.cmd.loadItemTable(rms);
            rms.close();
            locateHero();
        }
        rms = null;
    }

    /**
     * Draws one maze frame. With bDoNextFrame true it first advances the mobs and paces the frame;
     * with false it only repaints the current scene, as drawBGAll and dialog events need.
     */
    void gogogo(Graphics g, boolean bDoNextFrame) {
        if (bDoNextFrame) {
            this.cmd.nextFrame();
            SyncDelay();
        }
        // Camera origin that puts the hero at (HCX, HCY) on screen.
        int scx = this.hero.xReal - this.HCX;
        int scy = this.hero.yReal - this.HCY;
        drawConsole(g);
        // Clips off the 42-pixel HUD strip so the maze and foreground never paint over it.
        g.setClip(0, 0, TOB3.SCREEN_WIDTH, this.App.BOTTOM_Y - 42);
        this.bg.draw3D_BG(g, scx, scy, this.DD_W, this.DD_H);
        drawFGOBJ(g, scx, scy, this.DD_W, this.DD_H);
        // movQuest and movItem must exist here; they are created at the end of enterMaze.
        this.movQuest.dispatch(g, this.App.cx, 100);
        this.movItem.dispatch(g, this.App.cx, 80);
        if (this.nState == D_LETSGO) {
            this.png.drawIconMenu(g, 0, (this.App.ASH - 7) - 42, this.App.RIGHT_X);
        }
    }

    /**
     * Frame pacing: _DelayT[App.fDelay] is the target frame time (200, 100, 66, 50 or 40 ms).
     * Example: with fDelay 2 and 20 ms since the last frame, it sleeps 46 ms. The first call, with
     * __LF at 0, only records the time, and a frame that already ran long sleeps nothing.
     */
    void SyncDelay() {
        if (this.__LF != 0) {
            int _LeadT = (int) (MainIntro.currentMillis() - this.__LF);
            if (_LeadT > 0 && this._DelayT[this.App.fDelay] > _LeadT) {
                this.App.misc.Sleep(this._DelayT[this.App.fDelay] - _LeadT);
            }
        }
        this.__LF = MainIntro.currentMillis();
    }

    long __LF = 0;
    int[] _DelayT = {200, 100, 66, 50, 40};
    MovBase movKarma;
    /**
     * Who cast the skill: 0 for the hero, 1 for a boss. The belt keys set 0. finalBlow's parameter
     * of the same name picks the skill animation instead.
     */
    int nType;

    /**
     * Plays a skill's animation and then applies it. The parameter nType (0 to 2) is the skill and
     * hides the field, so the caster field must be written as this.nType.
     */
    void finalBlow(Graphics g, int nType) {
        switch (this.nScene) {
            case 0:
                switch (nType) {
                    case 0:
                        this.movKarma = new MovNecomanch(this.App);
                        break;
                    case 1:
                        this.movKarma = new MovPhantom(this.App);
                        break;
                    case 2:
                        this.movKarma = new MovManastorm(this.App);
                        break;
                }
                this.nScene++;
                drawConsole(g);
                // Hero cast: the animation is placed around (HCX, HCY), and the phantom skill is
                // turned to the hero's facing at 90 degrees per direction step.
                if (this.nType == 0) {
                    if (nType == 1) {
                        ((MovPhantom) this.movKarma).sDeg = this.App.MainDungeon.hero.nDirection * 90;
                    }
                    this.movKarma.prepare(g, this.HCX - 32, this.HCY - 50, 65, 65);
                } else if (this.nType == 1) {
                    if (nType == 1) {
                        for (int i = 0; i < this.cmd.objArray.length; i++) {
                            if (this.cmd.objArray[i] != null && this.cmd.objArray[i].nObjType == 18) {
                                ((MovPhantom) this.movKarma).sDeg = this.cmd.objArray[i].nDirection * 90;
                                this.movKarma.prepare(g, ((objBoss) this.cmd.objArray[i]).xb - 32, ((objBoss) this.cmd.objArray[i]).yb - 50, 65, 65);
                            }
                        }
                    } else {
                        for (int i = 0; i < this.cmd.objArray.length; i++) {
                            if (this.cmd.objArray[i] != null && this.cmd.objArray[i].nObjType == 18) {
                                this.movKarma.prepare(g, ((objBoss) this.cmd.objArray[i]).xb - 32, ((objBoss) this.cmd.objArray[i]).yb - 50, 65, 65);
                            }
                        }
                    }
                }
                this.movKarma.syncAnimation(10);
                return;
            case 1:
                // Redraws the maze area each frame until the animation reports it has finished.
                g.setClip(0, 0, TOB3.SCREEN_WIDTH, this.App.BOTTOM_Y - 42);
                this.App.clear(g, 0);
                if (this.movKarma.dispatch(g)) {
                    this.nScene++;
                    return;
                }
                return;
            default:
                // Damage is applied through doneKarmaAttack for a hero cast and BossKarmaAttack
                // for a boss cast.
                if (this.nType == 0) {
                    this.cmd.doneKarmaAttack(this.hero, nType);
                }
                if (this.nType == 1) {
                    this.App.MainDungeon.cmd.BossKarmaAttack(this.hero, nType);
                }
                // Each completed cast adds 1, and the level rises when the count passes 8 <<
                // level. Example: level 1 needs more than 16, so the 17th cast gives level 2 and
                // resets the count to 0. At level 5 the count still resets but the level stays.
                this.nBerserkExp[nType]++;
                if ((8 << this.nBerserkLevel[nType]) < this.nBerserkExp[nType]) {
                    if (this.nBerserkLevel[nType] < 5) {
                        this.nBerserkLevel[nType]++;
                    }
                    this.nBerserkExp[nType] = 0;
                }
                // Drops the effect images before releasing the animation so they can be reclaimed.
                int i = 0;
                while (i < this.movKarma.effectImage.length) {
                    if (this.movKarma.effectImage[i] != null) {
                        this.movKarma.effectImage[i] = null;
                    }
                    i++;
                }
                this.movKarma = null;
                returnState();
                return;
        }
    }

    /**
     * Draws every mob in the temporary list at the same camera origin that gogogo uses.
     */
    void _drawTempMob(Graphics g) {
        for (int i = 0; i < this.cmd.nTmpCount; i++) {
            this.cmd.tmpArray[i].fulldraw(g, this.hero.xReal - this.HCX, this.hero.yReal - this.HCY);
        }
    }

    /**
     * Staged by nScene. Scene 0 frees maze data, loads the town config if needed and starts the
     * entry animation; 1 and 2 play it; 3 stocks both shops and switches to D_TOWN.
     */
    void enterTown(Graphics g) {
        switch (this.nScene) {
            case 0:
                this.movBag = null;
                this.bg.releaseTile();
                this.cmd.release();
                this.png.releaseAllImage();
                System.gc();
                prepareUI();
                redrawConsole();
                // cfgTown is null after releaseTown, so each floor change reloads its own config.
                // A town that is already loaded keeps its cursor position.
                if (this.cfgTown == null) {
                    this.cfgTown = new TextFile();
                    this.cfgTown.read(TextFile.TYPE_TOWN, this.nFloor);
                    this.nLocTown = 0;
                    _loadTownConfig();
                }
                this.mov = new MovEnterTown(this.App, this.nTownImage);
                this.mov.prepare(g, -this.App.xDef, -this.App.yDef, this.App.ASW, this.App.ASH);
                this.mov.syncAnimation(10);
                this.App.SetWindow(this.mov);
                this.nScene++;
                return;
            case 1:
                this.App.clear(g, 0);
                this.nScene = 2;
            case 2:
                if (this.mov.dispatch(g)) {
                    this.nScene = 3;
                    return;
                }
                return;
            case 3:
                if (this.cfgTown == null) {
                    this.cfgTown = new TextFile();
                    this.cfgTown.read(TextFile.TYPE_TOWN, this.nFloor);
                    this.nLocTown = 0;
                    _loadTownConfig();
                }
                // Shop stocks are rebuilt on every town entry, so items the player sold earlier do
                // not carry over to the next visit.
                this.iSmithBag = new dtBag();
                this.iSundryBag = new dtBag();
                ItemTable it = new ItemTable(this.App, -1);
                this.cfgTown.readScene(100);
                it.generateTable(this.cfgTown);
                // The smith gets 10 + 2*nFloor picks from table 100, and the sundry shop 20 +
                // 4*nFloor from table 101; floor 3 gives 16 and 32.
                for (int i = 0; i < 10 + this.nFloor * 2; i++) {
                    this.iSmithBag._addItem(it.pickOne(), 1);
                }
                this.cfgTown.readScene(101);
                it.generateTable(this.cfgTown);
                for (int i = 0; i < 20 + this.nFloor * 4; i++) {
                    this.iSundryBag._addItem(it.pickOne(), 1);
                }
                this.movItem = null;
                this.movQuest = null;
                this.nState = D_TOWN;
                // Opens the dialog for the location the cursor is on.
                this.App.initDialog(this.LocList[this.nLocTown].nType);
                this.App.ResetWindow(false);
                // Arriving in town restores the hero's current HP to its maximum.
                this.hero._HP = this.hero.nHP;
                return;
            default:
                return;
        }
    }

    /**
     * Descent scene: plays the animation, then releases everything and sets game state 2457, which
     * opens dialog 1.
     */
    void simuDown(Graphics g) {
        switch (this.nScene) {
            case 0:
                this.mov = new MovSimuDown(this.App);
                this.mov.prepare(g, -this.App.xDef, -this.App.yDef, this.App.ASW, this.App.ASH);
                this.nScene++;
                return;
            case 1:
                if (this.mov.dispatch(g)) {
                    this.nScene++;
                    return;
                }
                return;
            case 2:
                // nScene stays at 2, so if dispatch reaches this handler again, the same branch
                // runs again.
                this.App.clear(g, 0);
                this.App.playSonSound(Sound.SND_BG, true);
                this.App.nGameState = def.GAME_END;
                releaseEverything();
                return;
            default:
                return;
        }
    }

    /**
     * The scene Town last finished with. keyTown sets it to -1 after taking a key, so further keys
     * are ignored until Town draws again.
     */
    int curNScene = 0;

    /**
     * Scene 0 starts the music and cursor animation, then falls through to 2, which draws the town
     * and places the cursor on the current location. Scene 1 animates the cursor, and scene 3
     * opens the location's dialog.
     */
    void Town(Graphics g) {
        switch (this.nScene) {
            case 0:
                this.App.playSonSound(Sound.SND_BG, true);
                this.mov = new MovLoading(this.App);
                ((MovLoading) this.mov).bArt = true;
                _redrawTown(g);
            case 2:
                // After a key, curNScene is -1, so a full redraw clears the old cursor; otherwise
                // only the location banner is redrawn.
                if (this.nScene != this.curNScene) {
                    _redrawTown(g);
                } else {
                    _drawLocation(g);
                }
                // Centres the 32x32 cursor on the location, with a vertical offset based on screen
                // height. Example: ASH 320 gives (320 - 72) / 2 = 124, so y = loc.y - 16 + 124 +
                // 30 - 76 - 20 = loc.y + 42.
                this.mov.prepare(g, this.LocList[this.nLocTown].x - 16, ((((this.LocList[this.nLocTown].y - 16) + ((this.App.ASH - 72) / 2)) + 30) - 76) - 20, 32, 32);
                this.mov.syncAnimation(3);
                this.nScene = 1;
                break;
            case 1:
                this.mov.dispatch(g);
                drawArrow(g);
                drawConsole(g);
                this.png.drawIconMenu(g, 0, (this.App.ASH - 7) - 42, this.App.RIGHT_X);
                break;
            case 3:
                this.App.initDialog(this.LocList[this.nLocTown].nType);
                this.nScene = 0;
                break;
            default:
                break;
        }
        this.curNScene = this.nScene;
    }

    /**
     * Only two town pictures are used: an nTownImage of 3 or more becomes 3, and anything lower
     * becomes 0.
     */
    void _redrawTown(Graphics g) {
        if (this.nTownImage >= 3) {
            this.nTownImage = 3;
        } else {
            this.nTownImage = 0;
        }
        drawTownBG(g, this.nTownImage + PNGList.MSR_TOWN0);
        _drawLocation(g);
        drawConsole(g);
    }

    /**
     * Also called on maze entry and floor jumps. LocList and the shop bags go along with the
     * config, so Town and Bag must not run until enterTown rebuilds them.
     */
    void releaseTown() {
        this.cfgTown = null;
        this.png.releaseAllImage();
        if (this.LocList != null) {
            for (int i = 0; i < this.LocList.length; i++) {
                this.LocList[i] = null;
            }
        }
        this.LocList = null;
        this.strTown = null;
        this.iSundryBag = null;
        this.iSmithBag = null;
        System.gc();
    }

    Image[] arrayImg = null;
    int nArrowFrame;

    /**
     * A six-step counter halved gives three frames, each shown for two calls. Locations 0 to 4 put
     * the arrow at the right edge (x 218), later ones at the left (x 15). arrayImg is filled by
     * drawTownBG.
     */
    void drawArrow(Graphics g) {
        this.nArrowFrame = (this.nArrowFrame + 1) % 6;
        if (this.nLocTown <= 4) {
            g.drawImage(this.arrayImg[this.nArrowFrame >> 1], 218, 213, 0);
        } else {
            g.drawImage(this.arrayImg[this.nArrowFrame >> 1], 15, 213, 0);
        }
    }

    /**
     * Clears the screen, then draws the picture. For town picture 0, the frame and arrow set
     * depend on the cursor: locations 0 to 4 use frame 0 and arrow files 04 to 06, others frame 1
     * and files 07 to 09. A failed arrow load is ignored.
     */
    void drawTownBG(Graphics g, int imgIndex) {
        g.setColor(0);
        g.fillRect(0, 0, this.App.ASW, this.App.ASH);
        if (imgIndex == PNGList.MSR_TOWN3) {
            this.png.drawGeneralImage(g, imgIndex, 0, 0, this.App.ASH - 42, 36);
        } else if (imgIndex == PNGList.MSR_TOWN0) {
            if (this.nLocTown <= 4) {
                this.png.drawGeneralImage(g, imgIndex, 0, 0, this.App.ASH - 42, 36);
                try {
                    this.arrayImg = null;
                    this.arrayImg = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        this.arrayImg[i] = Image.createImage("/res/arrow/0" + (i + 4) + ".png");
                    }
                } catch (Exception e) {
                }
            } else {
                this.png.drawGeneralImage(g, imgIndex, 1, 0, this.App.ASH - 42, 36);
                try {
                    this.arrayImg = null;
                    this.arrayImg = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        this.arrayImg[i] = Image.createImage("/res/arrow/0" + (i + 7) + ".png");
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Other images are drawn as eight strips, each 30 pixels wide.
            for (int i = 0; i < 8; i++) {
                this.png.drawGeneralImage(g, imgIndex, i, i * 30, this.App.ASH - 42, 36);
            }
        }
    }

    TextFile cfgTown = null;
    int nLocTown;
    int nMaxLoc;
    int nTownImage;
    int nTownMusic;
    clsLoc[] LocList;
    String strTown;
    dtBag iSmithBag;
    dtBag iSundryBag;

    /**
     * One selectable town location from the config: its caption, the dialog type passed to
     * initDialog, and the cursor's anchor point.
     */
    public class clsLoc {
        String strLoc;
        int nType;
        int x;
        int y;
        int w;
        int h;
    }

    /**
     * Scene 10 is the header: location count, town picture, music, and the town name on the next
     * line. Scenes 0 to count-1 each give x, y, dialog type and caption. cfgTown must already have
     * been read for this floor.
     */
    void _loadTownConfig() {
        System.out.println("Dungeon.loadTownConfig");
        this.cfgTown.readScene(10);
        this.nMaxLoc = this.cfgTown.getIntArg(0);
        this.nTownImage = this.cfgTown.getIntArg(1);
        this.nTownMusic = this.cfgTown.getIntArg(2);
        this.strTown = this.cfgTown.readNextLine();
        this.LocList = new clsLoc[this.nMaxLoc];
        for (int i = 0; i < this.nMaxLoc; i++) {
            this.cfgTown.readScene(i);
            this.LocList[i] = new clsLoc();
            this.LocList[i].x = this.cfgTown.getIntArg(0);
            this.LocList[i].y = this.cfgTown.getIntArg(1);
            this.LocList[i].nType = this.cfgTown.getIntArg(2);
            this.LocList[i].strLoc = this.cfgTown.readNextLine();
        }
    }

    /**
     * Top banner: the town name at left and the current location's caption at right. Floor 11
     * shows the name without the inCodeTexts[0] suffix.
     */
    void _drawLocation(Graphics g) {
        this.App.misc._drawPopupFrame0(g, 0, 0, this.App.RIGHT_X, 40);
        this.png.setFontColor(0xffffff, -1);
        if (this.nFloor == 11) {
            this.png.drawString(g, this.strTown, 10, 10, Graphics.TOP | Graphics.LEFT);
            if (this.nLocTown == 3) {
                this.png.drawString(g, this.LocList[this.nLocTown].strLoc, this.App.RIGHT_X - 10, 20, Graphics.TOP | Graphics.RIGHT);
            } else {
                this.png.drawString(g, this.LocList[this.nLocTown].strLoc, this.App.RIGHT_X - 10, 20, Graphics.TOP | Graphics.RIGHT);
            }
        } else {
            this.png.drawString(g, this.strTown + " " + this.App.inCodeTexts[0], 10, 10, Graphics.TOP | Graphics.LEFT);
            if (this.nLocTown == 4) {
                this.png.drawString(g, this.LocList[this.nLocTown].strLoc, this.App.RIGHT_X - 10, 20, Graphics.TOP | Graphics.RIGHT);
            } else {
                this.png.drawString(g, this.LocList[this.nLocTown].strLoc, this.App.RIGHT_X - 10, 20, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    /**
     * Repaints whatever lies under an overlay: the maze when no town config is loaded, otherwise
     * the town.
     */
    void drawBGAll(Graphics g) {
        if (!MainIntro.verifyCheck0()) {
            if (this.cfgTown == null) {
                gogogo(g, false);
            } else {
                _redrawTown(g);
            }
        }
    }

    MovRTM movRTM = null;
    Image[] imageBackground = new Image[3];
    int initTabFrame;
    int initScene;
    int initScene1;

    /**
     * Run-time menu. initScene 0 loads both background images and the menu view; 1 sets the
     * key-info area and draws the 返回 (Back) label; 2 to 6 are the map, bag, quest list, status and
     * submenu tabs. initTabFrame makes each tab paint its frame only on its first frame.
     */
    void RunTimeMenu(Graphics g) {
        switch (this.initScene) {
            case 0:
                try {
                    if (this.imageBackground[0] == null) {
                        this.imageBackground[0] = Image.createImage("/res/UI/menu2.png");
                    }
                    if (this.imageBackground[2] == null) {
                        this.imageBackground[2] = Image.createImage("/res/UI/menu1.png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.movRTM == null) {
                    this.movRTM = new MovRTM(this.App, this);
                    this.movRTM.prepareImage();
                }
                // menu1 is drawn just above menu2; both are centred horizontally and moved 10
                // pixels down.
                g.drawImage(this.imageBackground[2], this.App.gcMain.getWidth() / 2, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) - this.imageBackground[2].getHeight()) + 10, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(this.imageBackground[0], this.App.gcMain.getWidth() / 2, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, Graphics.TOP | Graphics.HCENTER);
                // The town menu has one entry fewer than the maze menu.
                this.movRTM.MAX_MENU = cfgTown != null ? 3 : 4;
                this.movRTM.prepare(g, this.HCX - 36, this.HCY - 60, 72, 74);
                this.initScene++;
                return;
            case 1:
                this.initScene++;
                this.png.setKeyInfoPos(this.HCX - 80, this.HCY - 70, 160, 105);
                g.setColor(0xffffff);
                g.drawString("返回", 240, 200, 0);
                return;
            case 2:
                if (this.initTabFrame == 0) {
                    this.initTabFrame = 1;
                    this.App.dlg = null;
                    this.App.dlg = new DlgFrame(this.App);
                    g.setColor(0x4a2110);
                    // Three one-pixel lines in dark brown, pale yellow and gold form the top edge
                    // of the panel. The dark fill below clears the panel body before the tab's
                    // content is drawn.
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10);
                    g.setColor(0xffffa6);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1);
                    g.setColor(0xf8c731);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2);
                    g.setColor(0x131212);
                    // Each tab shades its own header spot, at offsets 3, 34, 65, 96 and 128 from
                    // the left edge. initTabFrame limits this frame drawing to the tab's first pass.
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[2].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, 25, 3);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 3, this.imageBackground[0].getWidth() - 6, this.imageBackground[0].getHeight() - 5);
                    // Map must start from its first stage.
                    this.nScene = 0;
                }
                Map(g);
                return;
            case 3:
                if (this.initTabFrame == 0) {
                    this.initTabFrame = 1;
                    g.setColor(0x4a2110);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10);
                    g.setColor(0xffffa6);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1);
                    g.setColor(0xf8c731);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2);
                    g.setColor(0x131212);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[2].getWidth()) / 2) + 34, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, 25, 3);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 3, this.imageBackground[0].getWidth() - 6, this.imageBackground[0].getHeight() - 5);
                    g.setColor(0xffffff);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                }
                Bag(g, BAG_INVEN);
                g.setColor(0xffffff);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // The hint 2,4,6,8移动选框 says keys 2, 4, 6 and 8 move the selection box.
                g.drawString("2,4,6,8移动选框", this.App.gcMain.getWidth() / 2, (this.App.gcMain.getHeight() / 2) + 80, Graphics.TOP | Graphics.HCENTER);
                return;
            case 4:
                if (this.initTabFrame == 0) {
                    this.initTabFrame = 1;
                    g.setColor(0x4a2110);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10);
                    g.setColor(0xffffa6);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1);
                    g.setColor(0xf8c731);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2);
                    g.setColor(0x131212);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[2].getWidth()) / 2) + 65, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, 25, 3);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 3, this.imageBackground[0].getWidth() - 6, this.imageBackground[0].getHeight() - 5);
                    // The quest list is shown by an App state. initTabFrame is reset so that
                    // returning to this tab calls it again.
                    this.App.callState(def.GAME_QUESTLIST);
                    this.initTabFrame = 0;
                    this.draw_map = false;
                    return;
                }
                return;
            case 5:
                if (this.initTabFrame == 0) {
                    this.App.dlg = null;
                    this.App.dlg = new DlgFrame(this.App);
                    this.draw_map = false;
                    this.App.txt.read(TextFile.TYPE_MISC, 3);
                    // Status text scene: 103 when isMoreGames is set, 100 otherwise.
                    if (this.App.isMoreGames) {
                        this.App.nQScene = 103;
                    } else {
                        this.App.nQScene = 100;
                    }
                    // Values for the status text: level, experience, percent to next level, gold,
                    // current and maximum HP, attack and its bonus over base, defence and its
                    // bonus. Example: nAP 30 with a base of 20 shows a bonus of 10.
                    this.App.nRData[0] = this.nLevel;
                    this.App.nRData[1] = this.nExperience;
                    this.App.nRData[2] = CalcRatio(true);
                    this.App.nRData[3] = this.nGold;
                    this.App.nRData[4] = this.hero._HP;
                    this.App.nRData[5] = this.hero.nHP;
                    this.App.nRData[6] = this.hero.nAP;
                    this.App.nRData[7] = this.App.nRData[6] - this.hero.nBaseAP;
                    this.App.nRData[8] = this.hero.nDP;
                    this.App.nRData[9] = this.App.nRData[8] - this.hero.nBaseDP;
                    // Six names for berserk levels 0 to 5, matching the cap in finalBlow.
                    String[] strLevel = {"-------", this.App.inCodeTexts[25], this.App.inCodeTexts[26], this.App.inCodeTexts[27], this.App.inCodeTexts[28], this.App.inCodeTexts[29]};
                    this.App.strRdata[0] = strLevel[this.nBerserkLevel[0]];
                    this.App.strRdata[1] = strLevel[this.nBerserkLevel[1]];
                    this.App.strRdata[2] = strLevel[this.nBerserkLevel[2]];
                    CtrlRichTextBox ctrl = new CtrlRichTextBox(this.App.cx - 84, this.App.cy - 74, 159, 180, true);
                    ctrl.setProperty(true, true, false);
                    ctrl.setNewText(this.App.txt, this.App.nQScene, this.App.nRData, this.App.strRdata);
                    this.App.dlg.addControl(ctrl);
                    g.setColor(0x4a2110);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10);
                    g.setColor(0xffffa6);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1);
                    g.setColor(0xf8c731);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2);
                    g.setColor(0x131212);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[2].getWidth()) / 2) + 96, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, 25, 3);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 3) + 10, this.imageBackground[0].getWidth() - 6, this.imageBackground[0].getHeight() - 5);
                    this.initTabFrame = 1;
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0xffffff);
                }
                this.App.dlg.paint(g, this.png);
                return;
            case 6:
                if (this.initTabFrame == 0) {
                    this.initTabFrame = 1;
                    g.setColor(0x4a2110);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10);
                    g.setColor(0xffffa6);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 1);
                    g.setColor(0xf8c731);
                    g.drawLine(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2, (((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + this.imageBackground[0].getWidth()) - 6, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 2);
                    g.setColor(0x131212);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[2].getWidth()) / 2) + 128, ((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10, 25, 3);
                    g.fillRect(((this.App.gcMain.getWidth() - this.imageBackground[0].getWidth()) / 2) + 3, (((this.App.gcMain.getHeight() - this.imageBackground[0].getHeight()) / 2) + 10) + 3, this.imageBackground[0].getWidth() - 6, this.imageBackground[0].getHeight() - 5);
                    // returnStage1 resets this menu's stage fields, so the next opening starts
                    // again from initScene 0.
                    this.App.callState(def.GAME_SUBMENU);
                    System.out.println("App._Frame=" + TOB3._Frame);
                    returnStage1();
                    this.movRTM.recoverScreen(g, true);
                    return;
                }
                return;
            default:
                // nScene 999 means the menu is closing: the previous state is restored, and the
                // stage fields and background images are cleared so the next opening reloads them.
                if (this.nScene == 999) {
                    returnState();
                    this.initTabFrame = 0;
                    this.draw_map = false;
                    this.initScene = 0;
                    this.initScene1 = 0;
                    this.imageBackground[2] = null;
                    this.imageBackground[0] = null;
                }
                this.movRTM.recoverScreen(g, true);
                return;
        }
    }

    /**
     * The same reset as the 999 exit path in RunTimeMenu, used when leaving through the submenu
     * tab; skipped when verifyCheck0 is true.
     */
    public void returnStage1() {
        if (!MainIntro.verifyCheck0()) {
            returnState();
            this.initTabFrame = 0;
            this.draw_map = false;
            this.initScene = 0;
            this.initScene1 = 0;
            this.imageBackground[2] = null;
            this.imageBackground[0] = null;
        }
    }

    MovBag movBag = null;
    /**
     * Bag modes. The view title is inCodeTexts[mode + 1]. Modes up to 2 show the player's bag;
     * modes 3 and 4 show a shop's.
     */
    static final int BAG_INVEN = 0;
    static final int BAG_SMITH_SELL = 1;
    static final int BAG_SUNDRY_SELL = 2;
    static final int BAG_SMITH_BUY = 3;
    static final int BAG_SUNDRY_BUY = 4;
    /**
     * Asks the next Bag frame for a full redraw of the view. Being static, it is shared across
     * instances.
     */
    static boolean repaintFlag = false;

    /**
     * Stages by nScene: 0 builds the view, 1 runs it, 2 builds the popup for the picked slot, and
     * 3 acts on the popup choice in App.nParam. Stages 4 to 7 finish the drop, trade and two
     * repair questions, 99 repaints and returns to 1, and any other value closes the bag.
     */
    void Bag(Graphics g, int fMode) {
        int nItem;
        int fItem;
        switch (this.nScene) {
            case 0:
                switch (fMode) {
                    case BAG_INVEN:
                    case BAG_SMITH_SELL:
                    case BAG_SUNDRY_SELL:
                        // Inventory and both sell modes show the player's own bag; the buy modes
                        // show the shop's stock bag.
                        this.movBag = new MovBag(this, this.App.inCodeTexts[(fMode % 5) + 1], this.iBag);
                        break;
                    case BAG_SMITH_BUY:
                        this.movBag = new MovBag(this, this.App.inCodeTexts[(fMode % 5) + 1], this.iSmithBag);
                        break;
                    case BAG_SUNDRY_BUY:
                        this.movBag = new MovBag(this, this.App.inCodeTexts[(fMode % 5) + 1], this.iSundryBag);
                        break;
                }
                // Shop modes repaint the town underneath first.
                if (fMode != BAG_INVEN) {
                    _redrawTown(g);
                }
                this.movBag.prepare(g, this.App.cx - 57, this.App.cy - 74, 115, 148);
                this.nScene++;
                repaintFlag = false;
                return;
            case 1:
                if (repaintFlag) {
                    repaintFlag = false;
                    this.movBag.fulldraw(g);
                }
                this.movBag.dispatch(g);
                return;
            case 2:
                this.nScene = 1;
                nItem = this.movBag.Bag[this.movBag.nSelect];
                if (nItem != 0) {
                    // Unpacks the slot: key in the low 12 bits, category = key / 100, count or
                    // durability in bits 20-27, and bit 28 = equipped or on the belt. Example: (5
                    // << 20) | 402 is key 402, category 4, count 5, not linked.
                    int nCategory = (nItem & 0xfff) / 100;
                    int nCount = (nItem >> 20) & 0xff;
                    fItem = dtBag.fCategory[nCategory];
                    boolean bLinked = (nItem & (1 << 28)) > 0;
                    this.nScene = 3;
                    this.App.initPopupmenu();
                    // The bag is a 6-column grid of 19x20 cells. For columns 3 to 5 the popup
                    // opens to the left of the cell, otherwise to the right. Example: slot 8 is
                    // column 2, row 1, so x = 38 + _x + 20 and y = 20 + _y + 16.
                    if (this.movBag.nSelect % 6 > 2) {
                        this.App.menuPopup.x = ((this.movBag.nSelect % 6) * 19) + this.movBag._x - 56;
                    } else {
                        this.App.menuPopup.x = ((this.movBag.nSelect % 6) * 19) + this.movBag._x + 20;
                    }
                    this.App.menuPopup.y = ((this.movBag.nSelect / 6) * 20) + this.movBag._y + 16;
                    // Popup codes: 0 drop, 1 info, 2 equip, 4 belt, 8 buy or sell, 16 use, 32
                    // repair. Codes 258 and 260 (256 + 2 or 4) take a linked item off.
                    if ((fItem & dtBag.ITEM_SELL) > 0) {
                        switch (fMode) {
                            case BAG_SMITH_SELL:
                                // The smith takes only gear (categories 0 and 1) and keys 421 and
                                // 422. The sundry shop takes categories above 2 except those two
                                // keys, so category 2 is sold to neither.
                                if (nCategory <= 1 || (nItem & 0xfff) == 421 || (nItem & 0xfff) == 422) {
                                    this.App.menuPopup.addLine(8, this.App.inCodeTexts[7]);
                                }
                                break;
                            case BAG_SUNDRY_SELL:
                                if (nCategory > 2 && (nItem & 0xfff) != 421 && (nItem & 0xfff) != 422) {
                                    this.App.menuPopup.addLine(8, this.App.inCodeTexts[7]);
                                }
                                break;
                            case BAG_SMITH_BUY:
                            case BAG_SUNDRY_BUY:
                                this.App.menuPopup.addLine(8, this.App.inCodeTexts[6]);
                                break;
                        }
                    }
                    // Repair is offered below 99: at the smith for any repairable gear, and in the
                    // inventory only while the bag holds key 421 for a sword (category 0) or 422
                    // for a shield (category 1).
                    if (nCount < 99 && (fMode == BAG_SMITH_SELL || fMode == BAG_INVEN)) {
                        if ((fItem & dtBag.ITEM_FIX) > 0) {
                            if (fMode == BAG_SMITH_SELL) {
                                this.App.menuPopup.addLine(32, this.App.inCodeTexts[8]);
                            } else if (nCategory == 0 && this.movBag.iBag.countItemLeft(421) > 0) {
                                this.App.menuPopup.addLine(32, this.App.inCodeTexts[8]);
                            } else if (nCategory == 1 && this.movBag.iBag.countItemLeft(422) > 0) {
                                this.App.menuPopup.addLine(32, this.App.inCodeTexts[8]);
                            }
                        }
                    }
                    if (fMode == BAG_INVEN && (fItem & dtBag.ITEM_USE) > 0) {
                        this.App.menuPopup.addLine(16, this.App.inCodeTexts[9]);
                    }
                    if (fMode <= 2 && (fItem & dtBag.ITEM_EQUIP) > 0) {
                        this.App.menuPopup.addLine(bLinked ? 258 : 2, bLinked ? this.App.inCodeTexts[11] : this.App.inCodeTexts[45]);
                    }
                    if (fMode <= 2 && (fItem & dtBag.ITEM_BELT) > 0) {
                        this.App.menuPopup.addLine(bLinked ? 260 : 4, bLinked ? this.App.inCodeTexts[11] : this.App.inCodeTexts[12]);
                    }
                    this.App.menuPopup.addLine(1, this.App.inCodeTexts[10]);
                    // Drop is offered only in the player's bag, and never for categories 2 and 3.
                    if (fMode <= 2 && nCategory != 3 && nCategory != 2) {
                        this.App.menuPopup.addLine(0, this.App.inCodeTexts[13]);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // The default next stage is the repaint at 99; branches that ask a question set
                // their own stage instead.
                this.nScene = 99;
                switch (this.App.nParam) {
                    case 0:
                        this.App.LoadQuestion(30);
                        this.App.strRdata[0] = dtBag.getItemName(this.movBag.getSelectItem());
                        this.nScene = 4;
                        return;
                    case 1:
                        this.App.InitInfoWindow(dtBag.txtItemList, this.movBag.getSelectItem());
                        return;
                    case 2:
                        equip(this.movBag.nSelect);
                        this.movBag.drawItem(g, this.movBag.getSelectItem());
                        this.App.playSonSound(Sound.SND_SETUP, false);
                        break;
                    // A linked belt item needs a free slot; with none, question 72 is shown.
                    case 4:
                        if (countBelt() == 0) {
                            this.App.LoadQuestion(72);
                            return;
                        }
                        equip(this.movBag.nSelect);
                        this.movBag.drawItem(g, this.movBag.getSelectItem());
                        this.App.playSonSound(Sound.SND_SETUP, false);
                        return;
                    // Trade: the quantity defaults to 1 and stage 5 finishes it. A number dialog
                    // appears only for non-gear keys (200 and up) with more than one in stock,
                    // using that count as its maximum. It is placed by the same grid rule, with a
                    // -28 offset for columns 4 and 5.
                    case 8:
                        this.nScene = 5;
                        this.App.nParam = 1;
                        repaintFlag = true;
                        if ((fItem = this.movBag.iBag.countItemLeft(this.movBag.getSelectItem())) > 1
                                && (this.movBag.getSelectItem() & 0xfff) >= 200) {
                            this.App.initNumberDialog(fItem);
                            if (this.movBag.nSelect % 6 > 3) {
                                this.App.editPopup.x = ((this.movBag.nSelect % 6) * 19) + this.movBag._x - 28;
                            } else {
                                this.App.editPopup.x = ((this.movBag.nSelect % 6) * 19) + this.movBag._x + 20;
                            }
                            this.App.editPopup.y = ((this.movBag.nSelect / 6) * 20) + this.movBag._y + 16;
                            if (repaintFlag) {
                                repaintFlag = false;
                                this.movBag.fulldraw(g);
                            }
                        }
                        this.movBag.dispatch(g);
                        return;
                    case 16:
                        use(this.movBag.getSelectItem());
                        break;
                    case 32:
                        // Outside the smith, repair uses a kit whose key is category + 421
                        // (question 50, then stage 7). At the smith it costs 5 gold (question 51,
                        // then stage 6).
                        if (fMode != BAG_SMITH_SELL) {
                            this.App.LoadQuestion(50);
                            this.App.strRdata[0] = dtBag.getItemName(this.movBag.getSelectItem());
                            this.App.strRdata[1] = dtBag.getItemName(((this.movBag.getSelectItem() & 0xfff) / 100) + 421);
                            this.nScene = 7;
                            return;
                        } else {
                            this.App.LoadQuestion(51);
                            this.App.strRdata[0] = dtBag.getItemName(this.movBag.getSelectItem());
                            this.App.nRData[0] = 5;
                            this.nScene = 6;
                            return;
                        }
                    case 258:
                    case 260:
                        unequip(this.movBag.nSelect);
                        this.movBag.drawItem(g, this.movBag.getSelectItem());
                        break;
                }
                if (this.nScene == 1) {
                    redrawConsole();
                    drawConsole(g);
                    return;
                }
                return;
            case 4:
                // Drop confirmed with answer 0: the slot is cleared, the bag is compacted, and
                // quests and belt counts are notified through DGE_REMOVEITEM.
                this.nScene = 99;
                if (this.App.nParam == 0) {
                    nItem = this.movBag.Bag[this.movBag.nSelect];
                    this.movBag.Bag[this.movBag.nSelect] = 0;
                    this.movBag.iBag._trimBag();
                    OnDungeonEvent(DGE_REMOVEITEM, null, nItem);
                    this.nScene = 99;
                    return;
                }
                return;
            case 5:
                this.nScene = 1;
                nItem = this.movBag.getSelectItem() & 0xfff;
                // Runs only if the bag shown still holds the chosen quantity. fItem now holds the
                // unit price.
                if (this.movBag.iBag.countItemLeft(nItem) >= this.App.nParam) {
                    fItem = dtBag.getItemPrice(this.movBag.getSelectItem());
                    // Buying needs bag room and gold for quantity times price. Example: price 40,
                    // quantity 3 and 100 gold needs 120, so question 40 reports the 20 missing.
                    if (fMode >= 3) {
                        if (!isItemBuy(nItem)) {
                            this.nState = D_BAG_ANSWER;
                            this.App.LoadQuestion(71);
                            return;
                        } else if (this.nGold < fItem * this.App.nParam) {
                            this.App.LoadQuestion(40);
                            this.App.nRData[0] = (fItem * this.App.nParam) - this.nGold;
                            return;
                        } else {
                            this.nGold -= fItem * this.App.nParam;
                            addItem(nItem, this.App.nParam);
                        }
                    } else {
                        // Selling credits the gold and moves the items into the matching shop's
                        // stock, so they can be bought back during this visit.
                        this.nGold += fItem * this.App.nParam;
                        if (fMode == BAG_SMITH_SELL) {
                            this.iSmithBag._addItem(nItem, this.App.nParam);
                        } else {
                            this.iSundryBag._addItem(nItem, this.App.nParam);
                        }
                    }
                    // Gear below key 200 is removed by slot, since each piece carries its own
                    // durability; stacks are removed by count.
                    if ((nItem & 0xfff) < 200) {
                        this.movBag.iBag._sellGear(this.movBag.nSelect);
                    } else {
                        this.movBag.iBag._removeItem(nItem, this.App.nParam);
                    }
                    // Quests and the belt are notified only when the player's own bag lost items,
                    // which is the sell path.
                    if (this.movBag.iBag == this.iBag) {
                        OnDungeonEvent(DGE_REMOVEITEM, null, nItem);
                    }
                    this.movBag._drawMoney(g);
                    this.nScene = 99;
                    return;
                }
                return;
            case 6:
                this.nScene = 99;
                // Smith repair with answer 0: needs 5 gold and passes 99 to _addCount for the
                // slot. When the slot is equipped, it is equipped again so the hero's durability
                // is read from the updated item.
                if (this.App.nParam == 0) {
                    if (this.nGold < 5) {
                        this.App.LoadQuestion(40);
                        this.App.nRData[0] = 5 - this.nGold;
                        return;
                    }
                    this.iBag._addCount(this.movBag.nSelect, 99);
                    this.nGold -= 5;
                    if ((this.movBag.Bag[this.movBag.nSelect] & (1 << 28)) > 0) {
                        equip(this.movBag.nSelect);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                this.nScene = 99;
                // Kit repair with answer 0: passes 50 to _addCount and consumes one kit of key
                // category + 421.
                if (this.App.nParam == 0) {
                    this.iBag._addCount(this.movBag.nSelect, 50);
                    removeItem(((this.movBag.getSelectItem() & 0xfff) / 100) + 421, 1);
                    return;
                }
                return;
            case 99:
                this.nScene = 1;
                this.movBag.fulldraw(g);
                redrawConsole();
                drawConsole(g);
                return;
            default:
                // Any other stage closes the bag and returns to the state that opened it.
                this.movBag = null;
                System.gc();
                returnState();
                return;
        }
    }

    MovMap movMap = null;
    boolean draw_map;

    /**
     * Map page, drawn once per opening under draw_map: a black 81x81 box with three bevel
     * outlines, a caption, and the map view inside. Later frames only run the view and the dialog.
     */
    void Map(Graphics g) {
        switch (this.nScene) {
            case 0:
                if (!this.draw_map) {
                    g.setColor(0);
                    this.draw_map = true;
                    // Hides the OK key hint while the map is shown.
                    this.App.dlg.fKeyInfo = this.App.dlg.fKeyInfo & ~PNGList.OK_SHOW;
                    if (this.movMap == null) {
                        this.movMap = new MovMap(this);
                    }
                    int x = this.App.cx - 40;
                    int y = (this.App.cy - 60) + 16;
                    g.setColor(0);
                    g.fillRect(x, y + 30, 81, 81);
                    g.setColor(0x181c18);
                    g.drawRect(x + 3, y + 33, 74, 74);
                    g.setColor(0x313029);
                    g.drawRect(x + 1, y + 31, 78, 78);
                    g.setColor(0x524d4a);
                    g.drawRect(x + 2, y + 32, 76, 76);
                    this.App.txt.read(TextFile.TYPE_DLG, 0);
                    this.png.setFontColor(0xffffff, -1);
                    CtrlRichTextBox ctrl = new CtrlRichTextBox((this.App.cx - 80) + 4 + 2, ((this.App.cy - 80) - 20) + 30, 160, 60, false);
                    ctrl.setProperty(true, true, false);
                    // nRData[0] is the dungeon number and nRData[10] the floor within it. Caption
                    // scenes are 61 for a first floor, 60 for a second, 62 for a third, and 63 on
                    // floor 14. Example: nFloor 7 gives dungeon 3, floor 2, scene 60.
                    this.App.nRData[0] = (this.nFloor / 3) + 1;
                    this.App.nRData[10] = (this.nFloor % 3) + 1;
                    if (this.nFloor == 14) {
                        ctrl.setNewText(this.App.txt, 63, this.App.nRData, null);
                    } else if (this.App.nRData[10] == 1) {
                        ctrl.setNewText(this.App.txt, 61, this.App.nRData, null);
                    } else if (this.App.nRData[10] == 3) {
                        ctrl.setNewText(this.App.txt, 62, this.App.nRData, null);
                    } else if (this.App.nRData[10] == 2) {
                        ctrl.setNewText(this.App.txt, 60, this.App.nRData, null);
                    }
                    ctrl.paint(g, this.png);
                    this.movMap.prepare(g, x + 4, y + 34, 72, 72);
                }
                this.movMap.dispatch(g);
                this.App.dlg.paint(g, this.png);
                return;
            default:
                return;
        }
    }

    /** Paint world objects interleaved with 3D-BG foreground tiles sorted by Z. */
    void drawFGOBJ(Graphics g, int xScreenOrg, int yScreenOrg, int w, int h) {
        int hLo = 0;
        int hHi = h;
        for (int i = 0; i < this.cmd.nTmpCount; i++) {
            // zOrder is the object's screen-space y, and foreground rows are 16 pixels tall, so
            // hHi is the object's row. Rows from hLo to that row are painted before the object and
            // later rows after it, so tiles below the object cover it. Example: zOrder 100 is row
            // 6, so rows 0 to 6 are painted, then the object, and hLo becomes 7.
            int zOrder = this.cmd.tmpArray[i].getZOrder() - yScreenOrg;
            if (zOrder > 0 && zOrder < this.App.BOTTOM_Y) {
                hHi = zOrder >> 4;
                if (hLo <= hHi) {
                    this.bg.draw3D_LayeredFG(g, xScreenOrg, yScreenOrg, w, hLo, hHi);
                }
                this.cmd.tmpArray[i].fulldraw(g, xScreenOrg, yScreenOrg);
                hLo = hHi + 1;
            }
        }
        // Paints the rows left after the last object drawn.
        if (hLo <= h) {
            this.bg.draw3D_LayeredFG(g, xScreenOrg, yScreenOrg, w, hLo, h);
        }
    }

    /**
     * Builds the HUD strip once: an off-screen image RIGHT_X wide and 42 tall, filled black, with
     * the 176-pixel console frame at GAPX and side decorations when there is a margin. Later calls
     * return at once while imgUI exists. Image load errors are printed and leave their fields
     * null.
     */
    void prepareUI() {
        if (!MainIntro.verifyCheck0()) {
            System.out.println("Dungeon.prepareUI-----------UI图片读取");
            if (this.imgUI != null) {
                return;
            }
            this.imgUI = Image.createImage(this.App.RIGHT_X, 42);
            try {
                this.imgFrame = Image.createImage("/res/UI/0.png");
                this.imgLeftDeco = Image.createImage("/res/UI/10.png");
                this.imgRightDeco = Image.createImage("/res/UI/11.png");
                this.imgHP = Image.createImage("/res/UI/1.png");
                this.imgSmallNumber = Image.createImage("/res/UI/2.png");
                this.imgArrow = Image.createImage("/res/UI/8.png");
                this.imgAddWD = Image.createImage("/res/UI/9.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.gCon = this.imgUI.getGraphics();
            this.gCon.setColor(0);
            this.gCon.fillRect(0, 0, this.App.RIGHT_X, 42);
            if (this.App.GAPX > 0) {
                this.gCon.drawImage(this.imgLeftDeco, this.App.GAPX, 42, Graphics.BOTTOM | Graphics.RIGHT);
                this.gCon.drawImage(this.imgRightDeco, this.App.GAPX + 176, 42, Graphics.BOTTOM | Graphics.LEFT);
            }
            this.gCon.drawImage(this.imgFrame, this.App.GAPX, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    Image imgUI = null;
    Image imgFrame = null;
    Image imgHP = null;
    Image imgSmallNumber = null;
    Image imgArrow = null;
    Image imgAddWD = null;
    Image imgLeftDeco;
    Image imgRightDeco;
    Graphics gCon = null;

    /**
     * Writes the soft-key labels 菜单 (Menu) and 物品 (Items) in red on the HUD, then restores the
     * previous colour.
     */
    void _drawMenuItem() {
        this.gCon.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int color = this.gCon.getColor();
        this.gCon.setColor(255, 0, 0);
        this.gCon.drawString("菜单", 2, 15, Graphics.TOP | Graphics.LEFT);
        this.gCon.drawString("物品", 200, 15, Graphics.TOP | Graphics.LEFT);
        this.gCon.setColor(color);
    }

    /** Redraw HP bar, level, belt slots, and gear durability. */
    void redrawConsole() {
        // Full HUD repaint for values that change rarely. Durability is read again from the bag so
        // the bars match the stored gear.
        _drawHP();
        _drawLevel();
        for (int i = 0; i < 6; i++) {
            _drawSlot(i);
        }
        this.nDurSword = this.iBag.getGearDur(0);
        this.nDurShield = this.iBag.getGearDur(1);
        _drawDurSword();
        _drawDurShield();
    }

    /** Per-frame HUD: HP bar, cooldowns, karma icons, bottom strip. */
    void drawConsole(Graphics g) {
        // Only the parts that change every frame are redrawn into imgUI before it is copied to the
        // bottom of the screen.
        _drawHP();
        _drawCoolTime();
        _drawKarma();
        g.drawImage(this.imgUI, 0, this.App.BOTTOM_Y, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** EXP bar and level label; a level-up raises the hero's stats. */
    void _drawLevel() {
        int x = this.App.GAPX;
        // The level is recomputed from experience on each call, so callers add experience and then
        // call this to grant any level-up.
        int oldLevel = this.nLevel;
        this.nLevel = CalcLevel();
        if (this.nLevel > oldLevel) {
            this.hero.postMov = new MovDead(this.App);
            this.hero.postMov.syncAnimation(10);
            ((MovDead) this.hero.postMov).keyRGB = 127;
            // Per level-up: +20 maximum HP, +4 base attack and +2 base defence. Trigger 303 adds
            // +2 attack, trigger 304 adds +10 HP, and trigger 305 adds +1 defence and lowers
            // weight by 1 while it is above 50. Current HP is then refilled and stats are
            // recomputed.
            this.hero.nHP += 20;
            this.hero.nBaseAP += 4;
            this.hero.nBaseDP += 2;
            if (isTriggered(303)) {
                this.hero.nBaseAP += 2;
            }
            if (isTriggered(304)) {
                this.hero.nHP += 10;
            }
            if (isTriggered(305)) {
                this.hero.nBaseDP++;
                if (this.hero.nWeight > 50) {
                    this.hero.nWeight--;
                }
            }
            this.hero._HP = this.hero.nHP;
            this.hero.recalc();
        }
        this.gCon.setColor(0);
        // Level number box first, then the EXP bar, which is 26 pixels at full.
        this.gCon.fillRect(x + 47, 30, 9, 9);
        _draw3x5Number(this.gCon, x + 48, 32, this.nLevel);
        int nR = CalcRatio(false);
        this.gCon.setColor(0);
        this.gCon.fillRect(x + 59, 32, 26, 6);
        this.gCon.setColor(0x8f6850);
        this.gCon.fillRect(x + 59, 32, nR, 6);
    }

    /**
     * Five cooldown buckets: the tick of last use, and the length in ms (1, 2, 5, 10 and 50 s).
     * getCoolType maps an item to its bucket.
     */
    long[] _tCoolTick = {0, 0, 0, 0, 0};
    int[] _tCoolTime = {1000, 2000, 5000, 10000, 50000};

    /** Map an item to its cooldown bucket index. */
    int getCoolType(int nItem) {
        // Skills 200 to 202 use the 50 s bucket, keys below 408 the 2 s one, 408 to 413 the 5 s
        // one, 414 to 419 and 423 the 10 s one, and everything else the 1 s one.
        if (nItem == 200 || nItem == 201 || nItem == 202) {
            return 4;
        }
        if (nItem < 408) {
            return 1;
        }
        if (nItem < 414) {
            return 2;
        }
        return (nItem < 420 || nItem == 423) ? 3 : 0;
    }

    /** Stamp cooldown tick for the bucket tied to nItem. */
    void _resetCoolTime(int nItem) {
        // Uses the pause-aware clock, so cooldowns do not run while the game is paused.
        this._tCoolTick[getCoolType(nItem)] = currentTimeMillis();
    }

    /** Draw per-slot cooldown sweep in belt strip. */
    void _drawCoolTime() {
        for (int i = 0; i < 6; i++) {
            // An 18-pixel bar above each slot at y 4, dark green while charging and bright green
            // when full.
            int x = 47 + (i * 21);
            int x2 = x + this.App.GAPX;
            this.gCon.setColor(0);
            this.gCon.fillRect(x2, 4, 18, 3);
            if (this.iBelt[i] > 0) {
                int r = _isCooled(this.iBelt[i] & 0xfff);
                if (r > 0) {
                    this.gCon.setColor(r < this.Timer ? 32768 : 65280);
                    this.gCon.fillRect(x2, 4, r, 3);
                }
            }
        }
    }

    /**
     * Width of the cooldown bar in pixels, and the value _isCooled returns when ready.
     */
    int Timer = 18;

    /** Cooldown progress (0..Timer) of nItem's bucket; Timer means ready. */
    int _isCooled(int nItem) {
        // Key 203 always reads 0, so use() never accepts it.
        if (nItem == 203) {
            return 0;
        }
        int tc = getCoolType(nItem);
        // Elapsed time scaled to 0..Timer. Example: in the 5 s bucket, 2,500 ms since use gives
        // 2500 * 18 / 5000 = 9, half the bar; from 5,000 ms on it is capped at 18.
        long r = (currentTimeMillis() - this._tCoolTick[tc]) * this.Timer / this._tCoolTime[tc];
        if (r > this.Timer) {
            r = this.Timer;
        }
        return (int) r;
    }

    /** Draw the karma gauge behind berserk skill icons on the belt. */
    void _drawKarma() {
        // nR runs from 0 to 99 and repeats every 800 ms. A skill with full karma (99) pulses
        // through it; the others are shaded by their karma.
        int nR = (int) ((currentTimeMillis() >> 3) % 100);
        for (int i = 0; i < 6; i++) {
            // Only belt items with keys 200 to 202 get a gauge; their karma is the count stored
            // from bit 20.
            int nSkill = (this.iBelt[i] & 0xfff) - 200;
            if (nSkill >= 0 && nSkill <= 2) {
                int x = 48 + (i * 21);
                int x2 = x + this.App.GAPX;
                int nKarma = (this.iBelt[i] >> 20) & 0xff;
                if (nKarma == 99) {
                    this.gCon.setColor(this.png.getRGB(nR, 0xffd900, 0));
                } else {
                    this.gCon.setColor(this.png.getRGB(nKarma, 0x867200, 0xffd900));
                }
                this.gCon.fillRect(x2, 10, 16, 16);
                this.png.drawGeneralImage(this.gCon, 9, nSkill, x2, 10, 20);
            }
        }
    }

    /**
     * Key label for each belt slot and its glyph index in the small-number image: digits at their
     * own value, 11 for * and 12 for #. They match keyDungeon, where * uses slot 0, 0 slot 1, #
     * slot 2, 1 slot 3, 7 slot 4 and 9 slot 5.
     */
    static final char[] chKeyInfo = {'*', '0', '#', '1', '7', '9'};
    static final int[] chKeyInfoPos = {11, 0, 12, 1, 7, 9};

    /** Render one quick-slot: icon, count, key label. */
    void _drawSlot(int nIndex) {
        int item = this.iBelt[nIndex];
        int x = 48 + (nIndex * 21);
        int x2 = x + this.App.GAPX;
        this.gCon.setColor(0);
        this.gCon.fillRect(x2, 10, 16, 16);
        // Empty-slot background: the slot's own 7-pixel cell of imgAddWD.
        this.png.drawSubFrame2(this.gCon, this.imgAddWD, nIndex * 7, x2 + 4, 15, 7, 8);
        if (item > 0) {
            int nCategory = (item & 0xfff) / 100;
            // The count is read with 12 bits here and the icon from bits 12-19; the icon sheet is
            // 7 + category.
            int nCount = (item >> 20) & 0xfff;
            int nIcon = (item >> 12) & 0xff;
            this.png.drawGeneralImage(this.gCon, 7 + nCategory, nIcon, x2, 10, 20);
            if (nCount > 1) {
                this.gCon.setColor(0);
                this.gCon.fillRect(x2 + 8, 20, 8, 6);
                _draw3x5Number(this.gCon, x2 + 9, 21, nCount);
            }
            if (nCount > 0) {
                this.gCon.setColor(0);
                // Slot 2's # glyph is wider, so it is cut with drawSubFrame2 at a 3-pixel step;
                // the other labels use the 3x5 cells.
                if (nIndex == 2) {
                    this.gCon.fillRect(x2, 10, 6, 6);
                    this.png.drawSubFrame2(this.gCon, this.imgSmallNumber, chKeyInfoPos[nIndex] * 3, x2, 10, 5, 5);
                    return;
                }
                this.gCon.fillRect(x2, 10, 4, 6);
                this.png.drawSubFrame(this.gCon, this.imgSmallNumber, chKeyInfoPos[nIndex], x2, 10, 3, 5);
            }
        }
    }

    /** Render equipped sword durability bar. */
    void _drawDurSword() {
        int x = this.App.GAPX;
        this.gCon.setColor(0);
        this.gCon.fillRect(x + 102, 32, 26, 6);
        this.gCon.setColor(this.png.getRGB(this.nDurSword, 0xff0000, 0x00ff00));
        // Bar width is 26 * durability / 100, so 99 fills 25 pixels. The colour shades from red
        // toward green.
        this.gCon.fillRect(x + 102, 32, (26 * this.nDurSword) / 100, 6);
    }

    /** Render equipped shield durability bar. */
    void _drawDurShield() {
        int x = this.App.GAPX;
        this.gCon.setColor(0);
        this.gCon.fillRect(x + 145, 32, 26, 6);
        this.gCon.setColor(this.png.getRGB(this.nDurShield, 0xff0000, 0xffff00));
        // Same scale as the sword bar, shading from red toward yellow.
        this.gCon.fillRect(x + 145, 32, (26 * this.nDurShield) / 100, 6);
    }

    /**
     * Pixel height shown on the HP bar and the end time of its ripple, kept across frames by
     * _drawHP.
     */
    int _nOldHP = 0;
    long _resT = 0;
    static final int PARAM_EXP = 300;
    /**
     * Event codes for OnDungeonEvent.
     */
    static final int DGE_ENTER = 1;
    static final int DGE_KILL = 2;
    static final int DGE_DEMISE = 3;
    static final int DGE_GETITEM = 4;
    static final int DGE_REWARD = 5;
    static final int DGE_REMOVEITEM = 6;
    static final int DGE_TRIGGERED = 7;
    static final int DGE_CRITICAL_HIT = 8;
    static final int DGE_CRITICAL_DAM = 9;
    static final int DGE_SIMUDOWN = 10;
    /**
     * Experience multiplier for kills. A value of 0 is treated as 1, and the double-experience
     * purchase sets it to 2.
     */
    int multiple;

    /** HUD HP bar with ripple effect while HP changes. */
    void _drawHP() {
        int x = this.App.GAPX;
        int ry = 0;
        int rk = 8;
        // Uses the real clock, not the pause-aware one, so the ripple keeps running while the game
        // is paused.
        long _t = System.currentTimeMillis();
        if (this.hero._HP > 0) {
            // Target fill height, 0 to 34. Example: 50 of 100 HP gives 17.
            ry = (this.hero._HP * 34) / this.hero.nHP;
        }
        // While the shown height differs from the target, the ripple end is pushed 2 s ahead. Once
        // a second has passed after that end, this returns without drawing, so a steady bar does
        // no drawing per frame.
        if (ry != this._nOldHP) {
            this._resT = 2000 + _t;
        }
        if (_t > this._resT + 1000) {
            return;
        }
        int dh = Math.abs(ry - this._nOldHP);
        // Shifting the wave right by 8, 9 or 10 bits makes it flatter as the shown height nears
        // the target.
        if (dh < 4) {
            rk = 9;
        }
        if (dh < 2) {
            rk = 10;
        }
        // The shown height moves one pixel per call toward the target, which animates the change.
        if (ry < this._nOldHP) {
            this._nOldHP--;
        }
        if (ry > this._nOldHP) {
            this._nOldHP++;
        }
        this.gCon.setColor(0);
        this.gCon.setClip(x + 4, 4, 42, 42);
        this.gCon.drawImage(this.imgHP, x + 4, 4, Graphics.TOP | Graphics.LEFT);
        if (_t < this._resT) {
            int a = (int) (_t >> 1);
            for (int i = 4; i < 38; i++) {
                ry = 38 - this._nOldHP;
                int ry2 = ry + (MathExt.cos(a + (i << 3)) >> rk);
                this.gCon.drawLine(x + i, 3, x + i, ry2);
            }
        } else {
            // Without the ripple, the empty part (34 - ry rows from the top) is painted over the
            // HP image in black.
            this.gCon.fillRect(x + 4, 4, 34, 34 - ry);
        }
        this.gCon.drawImage(this.imgFrame, x, 0, Graphics.TOP | Graphics.LEFT);
        // Restores the console clip for later HUD drawing.
        this.gCon.setClip(x, 0, 176, 42);
    }

    /** Draw a number in the 3x5 digit font; values above 99 show two filler glyphs. */
    void _draw3x5Number(Graphics g, int x, int y, int n) {
        if (n > 99) {
            this.png.drawSubFrame(g, this.imgSmallNumber, 10, x, y, 3, 5);
            this.png.drawSubFrame(g, this.imgSmallNumber, 10, x + 4, y, 3, 5);
            return;
        }
        // A single digit is moved 2 pixels right to centre it in the two-digit space. Example: 42
        // draws 4 at x and 2 at x + 4, while 7 draws at x + 2.
        if (n > 9) {
            this.png.drawSubFrame(g, this.imgSmallNumber, n / 10, x, y, 3, 5);
            x += 4;
        } else {
            x += 2;
        }
        this.png.drawSubFrame(g, this.imgSmallNumber, n % 10, x, y, 3, 5);
    }

    /** Place the hero at the building entrance chosen by nLastPostion. */
    void locateHero() {
        if (this.map.building[this.nLastPostion] == 0) {
            return;
        }
        // Entries pack the tile x in the low 8 bits and the tile y above, with 32-pixel tiles.
        // Example: 0x0305 gives x 160 and y 96. Entrance 0 then adds (24, 48) and faces south;
        // entrances 1 and 2 add (48, 24) and face east.
        this.hero.xLoc = (this.map.building[this.nLastPostion] & 0xff) << 5;
        this.hero.yLoc = (this.map.building[this.nLastPostion] >> 8) << 5;
        switch (this.nLastPostion) {
            case 0:
                this.hero.xLoc += 24;
                this.hero.yLoc += 48;
                this.hero.OnEvent(obj2D.DO_STAND, obj2D.TO_SOUTH);
                return;
            case 1:
            case 2:
                this.hero.xLoc += 48;
                this.hero.yLoc += 24;
                this.hero.OnEvent(obj2D.DO_STAND, obj2D.TO_EAST);
                return;
            default:
                return;
        }
    }

    /** Level reached with the current experience. */
    int CalcLevel() {
        // Level L spans 300*L experience: level 1 is 0-299, level 2 is 300-899 and level 3 is
        // 900-1799. Example: 1000 passes thresholds 0, 300 and 900 and stops at 1800, giving 3.
        // Any non-negative experience yields at least 1.
        int dEXP = 300;
        int i = 0;
        int nEXP = 0;
        while (this.nExperience >= nEXP) {
            nEXP += dEXP;
            dEXP += 300;
            i++;
        }
        return i;
    }

    /** Progress toward the next level, as a percent or as EXP bar width. */
    public int CalcRatio(boolean b100Rate) {
        int nEXP = 0;
        int dEXP = 300;
        // Finds the start of the current level and its span dEXP; nLevel must match CalcLevel.
        // Example: level 3 starts at 900 and spans 900, so 1000 experience gives 100 * 100 / 900 =
        // 11 percent, or 100 * 26 / 900 = 2 pixels.
        for (int i = 0; i < this.nLevel - 1; i++) {
            nEXP += dEXP;
            dEXP += 300;
        }
        int nPoint = this.nExperience - nEXP;
        return b100Rate ? (nPoint * 100) / dEXP : (nPoint * 26) / dEXP;
    }

    /** Check a trigger bit; indexes from 500 test item, gold or bag-space conditions. */
    boolean isTriggered(int kCond) {
        if (kCond >= 500) {
            // Codes 500 to 503 are true while the bag holds item 300 to 303. Codes 504 to 506 need
            // at least 10, 50 or 2 gold, 507 needs a free bag box, and 508 is always true; the
            // last two also set iDialogCancelView. Unknown codes are false.
            switch (kCond) {
                case 500:
                    if (this.iBag.countItemLeft(300) > 0) {
                        return true;
                    }
                    return false;
                case 501:
                    if (this.iBag.countItemLeft(301) > 0) {
                        return true;
                    }
                    return false;
                case 502:
                    if (this.iBag.countItemLeft(302) > 0) {
                        return true;
                    }
                    return false;
                case 503:
                    if (this.iBag.countItemLeft(303) > 0) {
                        return true;
                    }
                    return false;
                case 504:
                    if (this.nGold >= 10) {
                        return true;
                    }
                    return false;
                case 505:
                    if (this.nGold >= 50) {
                        return true;
                    }
                    return false;
                case 506:
                    if (this.nGold >= 2) {
                        return true;
                    }
                    return false;
                case 507:
                    if (this.iBag.getItemBoxEmptyCount() > 0) {
                        this.App.iDialogCancelView = 1;
                        return true;
                    }
                    return false;
                case 508:
                    this.App.iDialogCancelView = 1;
                    return true;
                default:
                    return false;
            }
        } else {
            // Stored bit: word kCond >> 5, bit kCond & 31. Example: 345 is word 10, bit 25.
            return (this.fTriggers[kCond >> 5] & (1 << (kCond & 31))) != 0;
        }
    }

    /** Clear all quest trigger bitflags. */
    void resetTrigger() {
        int i = 0;
        while (i < this.fTriggers.length) {
            this.fTriggers[i] = 0;
            i++;
        }
    }

    /** Set or clear a trigger; setting one may start a quest or reward it. */
    void setTrigger(int kCond, boolean bFlag) {
        // Setting an index below 100 starts that quest once (duplicates are ignored) and makes it
        // the quest detail shown. Setting 200 to 299 rewards and removes quest kCond - 200.
        if (bFlag) {
            if (kCond < 100) {
                boolean bExist = false;
                Enumeration e = this.Quests.elements();
                while (e.hasMoreElements()) {
                    if (((Quest) e.nextElement()).nTriggerIndex == kCond) {
                        bExist = true;
                    }
                }
                if (!bExist) {
                    this.Quests.addElement(new Quest(this, kCond));
                }
                this.App.nQuestDetail = kCond;
            }
            if (kCond >= 200 && kCond < 300) {
                OnDungeonEvent(DGE_REWARD, null, kCond);
            }
        }
        // Compared before the bit is written, so this runs only when the stored value really
        // changes; the dialog then becomes non-cancellable.
        if (bFlag != isTriggered(kCond)) {
            this.App.bDialogCancelable = false;
        }
        int cb = this.fTriggers[kCond >> 5];
        if (bFlag) {
            cb |= 1 << (kCond & 31);
        } else {
            cb &= ~(1 << (kCond & 31));
        }
        this.fTriggers[kCond >> 5] = cb;
    }

    /** Use belt slot nIndexBelt and start its cooldown. */
    void useBelt(int nIndexBelt) {
        int nItem = this.iBelt[nIndexBelt] & 0xfff;
        // The skill path in use() does not stamp a cooldown itself, so this stamp is what starts
        // the 50 s skill wait. A failed use stamps nothing.
        if (use(nItem) == 0) {
            _resetCoolTime(nItem);
        }
    }

    /** True if nItem is on a belt slot. */
    boolean isOnBelt(int nItem) {
        for (int i = 0; i < this.iBelt.length; i++) {
            if ((this.iBelt[i] & 0xfff) == nItem) {
                return true;
            }
        }
        return false;
    }

    /** True if the bag can take nItem: a free box, or an existing stack above category 3. */
    boolean isItemBuy(int nItem) {
        // With a free box, any item fits. With none, only an existing stack of category 4 or above
        // can grow. Example: a full bag holding 402 accepts more 402 but refuses a sword.
        boolean reBoolean = true;
        int nItemKey = nItem & 0xfff;
        int nCategory = nItemKey / 100;
        int fItem = dtBag.fCategory[nCategory];
        int bagCNT = this.iBag.getItemBoxEmptyCount();
        if (bagCNT == 0) {
            reBoolean = false;
            if (this.iBag.countItemLeft(nItemKey) > 0 && nCategory > 3) {
                reBoolean = true;
            }
        }
        return reBoolean;
    }

    /** Apply an item's effect; returns -1 when cooling down or unusable, -2 when it has no effect. */
    int use(int nItem) {
        int nItemKey = nItem & 0xfff;
        int nCategory = nItemKey / 100;
        int fItem = dtBag.fCategory[nCategory];
        // A bucket that is still charging rejects the item.
        if (_isCooled(nItemKey) < this.Timer) {
            return -1;
        }
        if (nItemKey >= 200 && nItemKey <= 202) {
            // Casting a skill removes 98 from its stack, which the belt shows as karma, and then
            // opens the matching skill state.
            this.iBag._removeItem(nItemKey, 98);
            updateBeltKarma();
            callState((nItemKey - 200) + D_NECOMANCH);
            return 0;
        } else if ((fItem & dtBag.ITEM_USE) != 0 && this.iBag.countItemLeft(nItemKey) != 0) {
            dtBag.txtItemList.readScene(nItemKey);
            int nValue = dtBag.txtItemList.getIntArg(3);
            // Effect type and value come from the item's text-table entry: 1 heal, 2 karma, 4
            // return to town, 5 set this floor's trigger, 7 and 8 repair sword or shield, 9 bomb.
            // Failed checks return -2 and keep the item; any other type is simply consumed.
            switch (dtBag.txtItemList.getIntArg(2)) {
                case 1:
                    // Heals up to the maximum; at full HP the item is kept.
                    if (this.hero._HP < this.hero.nHP) {
                        this.hero._HP += nValue;
                        if (this.hero._HP > this.hero.nHP) {
                            this.hero._HP = this.hero.nHP;
                            break;
                        }
                    } else {
                        return -2;
                    }
                    break;
                case 2:
                    this.iBag.addKarma(nValue);
                    updateBeltKarma();
                    // Item 423 returns before removal, so it is not consumed and starts no
                    // cooldown.
                    if (nItemKey == 423) {
                        return 0;
                    }
                    break;
                case 4:
                    // Not allowed on floor 15 or when already in town. The floor is moved back to
                    // the first floor of its dungeon: position 2 steps back 1 and position 3 steps
                    // back 2. Example: nFloor 7 (dungeon 3, floor 2) becomes 6.
                    if (this.nFloor == 15) {
                        return -2;
                    }
                    if (this.cfgTown != null) {
                        return -2;
                    }
                    int floor = (this.nFloor % 3) + 1;
                    if (floor == 2) {
                        this.nFloor--;
                    }
                    if (floor == 3) {
                        this.nFloor -= 2;
                    }
                    this.nState = D_ENTERTOWN;
                    break;
                case 5:
                    // Triggers 450 + nFloor record a use that is allowed once per floor.
                    if (isTriggered(450 + this.nFloor)) {
                        return -2;
                    }
                    setTrigger(450 + this.nFloor, true);
                    break;
                case 7:
                    int c = this.iBag.findEquipedGear(0);
                    // Needs an equipped sword below 99. Durability rises by the value, capped at
                    // 99, is saved to the bag, and the sword is equipped again so the hero and HUD
                    // match.
                    if (c < 0 || this.nDurSword >= 99) {
                        return -2;
                    }
                    this.nDurSword += nValue;
                    if (this.nDurSword > 99) {
                        this.nDurSword = 99;
                    }
                    this.iBag.setGearDur(0, this.nDurSword);
                    _drawDurSword();
                    equip(c);
                    break;
                case 8:
                    int c2 = this.iBag.findEquipedGear(1);
                    if (c2 < 0 || this.nDurShield >= 99) {
                        return -2;
                    }
                    this.nDurShield += nValue;
                    if (this.nDurShield > 99) {
                        this.nDurShield = 99;
                    }
                    this.iBag.setGearDur(1, this.nDurShield);
                    _drawDurShield();
                    equip(c2);
                    break;
                case 9:
                    if (!this.cmd.addBomb(nValue)) {
                        return -2;
                    }
                    break;
            }
            // Every successful effect takes one item and stamps its bucket.
            removeItem(nItemKey, 1);
            _resetCoolTime(nItemKey);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Takes a bag slot index. For gear, iBag._equip(0, category, false) runs, the hero gets the
     * weapon's stat (arg 2) and durability from bits 20-27, bit 28 marks the slot, and it returns
     * 0. Belt items are linked into a free belt slot (0), or it returns -3 when the belt is full
     * and -4 when the item is already on it. It returns -1 for a negative index or empty slot, and
     * -2 for other categories.
     */
    int equip(int nIndex) {
        if (nIndex < 0) {
            return -1;
        }
        int nItem = this.iBag.iBag[nIndex];
        if (nItem == 0) {
            return -1;
        }
        int nCategory = (nItem & 0xfff) / 100;
        int fItem = dtBag.fCategory[nCategory];
        if ((fItem & dtBag.ITEM_EQUIP) > 0) {
            this.iBag._equip(0, nCategory, false);
            dtBag.txtItemList.readScene(nItem & 0xfff);
            switch (nCategory) {
                case 0:
                    this.hero.equipSword(dtBag.txtItemList.getIntArg(2), nItem & 0xfff);
                    this.nDurSword = (nItem >> 20) & 0xff;
                    break;
                case 1:
                    this.hero.equipShield(dtBag.txtItemList.getIntArg(2), nItem & 0xfff);
                    this.nDurShield = (nItem >> 20) & 0xff;
                    break;
            }
            this.iBag.iBag[nIndex] |= (1 << 28);
            return 0;
        } else if ((fItem & dtBag.ITEM_BELT) <= 0) {
            return -2;
        } else {
            if (_isLinked(nIndex) < 0) {
                if (_link2Belt(nIndex)) {
                    this.iBag._equip(nItem, -1, true);
                    return 0;
                }
                return -3;
            }
            return -4;
        }
    }

    /**
     * Reverse of equip. The mask (1 << 28) - 1 clears bit 28 and every bit above it. Gear resets
     * the hero's weapon or shield and its durability field to 0, and belt items free their belt
     * slot. Returns -2 when the item is neither equippable nor on the belt.
     */
    int unequip(int nIndex) {
        if (nIndex < 0) {
            return -1;
        }
        int nItem = this.iBag.iBag[nIndex];
        if (nItem == 0) {
            return -1;
        }
        int nCategory = (nItem & 0xfff) / 100;
        int fItem = dtBag.fCategory[nCategory];
        if ((fItem & dtBag.ITEM_EQUIP) > 0) {
            this.iBag._equip(0, nCategory, false);
            this.iBag.iBag[nIndex] &= ((1 << 28) - 1);
            switch (nCategory) {
                case 0:
                    this.nDurSword = 0;
                    this.hero.equipSword(0);
                    break;
                case 1:
                    this.nDurShield = 0;
                    this.hero.equipShield(0);
                    break;
            }
            return 0;
        } else if ((fItem & dtBag.ITEM_BELT) <= 0) {
            return -2;
        } else {
            int nPos = _isLinked(nIndex);
            if (nPos < 0) {
                return -2;
            }
            this.iBelt[nPos] = 0;
            this.iBag._equip(nItem, -1, false);
            return 0;
        }
    }

    /** Put bag item nIndex into the first empty belt slot. */
    boolean _link2Belt(int nIndex) {
        for (int i = 0; i < 6; i++) {
            if (this.iBelt[i] == 0) {
                // Keeps the key and icon (low 20 bits) and stores the bag's total count from bit
                // 20. Example: 7 of key 402 with icon 3 gives (7 << 20) | (3 << 12) | 402.
                this.iBelt[i] = (this.iBag.iBag[nIndex] & 0xfffff) | (this.iBag.countItemLeft(this.iBag.iBag[nIndex]) << 20);
                return true;
            }
        }
        return false;
    }

    /** Number of empty belt quick-slots. */
    int countBelt() {
        int reCNT = 0;
        for (int i = 0; i < 6; i++) {
            if (this.iBelt[i] == 0) {
                reCNT++;
            }
        }
        return reCNT;
    }

    /** Refresh counts of consumables on the belt, clearing used-up slots. */
    void updateBeltCount() {
        for (int i = 0; i < 6; i++) {
            // Only category 4 items are counted. A slot whose count reaches 0 is emptied and
            // repainted blank; the others get their new count.
            if ((this.iBelt[i] & 0xfff) / 100 == 4) {
                int nCount = this.iBag.countItemLeft(this.iBelt[i]);
                int x = 48 + (i * 21);
                int x2 = x + this.App.GAPX;
                if (nCount == 0) {
                    this.iBelt[i] = 0;
                    this.gCon.setColor(0);
                    this.gCon.fillRect(x2, 10, 16, 16);
                    this.png.drawSubFrame2(this.gCon, this.imgAddWD, i * 7, x2 + 4, 15, 7, 8);
                } else {
                    this.iBelt[i] = (this.iBelt[i] & 0xfffff) | (nCount << 20);
                    this.gCon.setColor(0);
                    this.gCon.fillRect(x2 + 8, 20, 8, 6);
                    _draw3x5Number(this.gCon, x2 + 9, 21, nCount);
                }
            }
        }
    }

    /** Sync karma counts of skills held on the belt. */
    void updateBeltKarma() {
        for (int i = 0; i < 6; i++) {
            // Skills keep their karma as their bag count, and this copies it into the belt entry,
            // which _drawKarma reads each frame.
            if ((this.iBelt[i] & 0xfff) / 100 == 2) {
                int nCount = this.iBag.countItemLeft(this.iBelt[i]);
                this.iBelt[i] = (this.iBelt[i] & 0xfffff) | (nCount << 20);
            }
        }
    }

    /** Belt slot holding bag item nIndex, or -1. */
    int _isLinked(int nIndex) {
        for (int i = 0; i < 6; i++) {
            // Matches by key only, so any stack of the same key counts as linked.
            if ((this.iBelt[i] & 0xfff) == (this.iBag.iBag[nIndex] & 0xfff)) {
                return i;
            }
        }
        return -1;
    }

    /** Add items if the bag has room; returns whether they were added. */
    boolean addItem(int nItem, int nAddCount) {
        boolean reBoolean = isItemBuy(nItem);
        if (reBoolean) {
            // Quests and belt counts are notified after each addition.
            this.iBag._addItem(nItem, nAddCount);
            OnDungeonEvent(DGE_GETITEM, null, nItem);
        }
        return reBoolean;
    }

    /** Remove items; quest items (category 3) are removed entirely. */
    void removeItem(int nItem, int nAddCount) {
        // Quest items (category 3) are removed as a whole stack, whatever count is passed.
        if ((nItem & 0xfff) / 100 == 3) {
            this.iBag._removeItem(nItem, 99);
        } else {
            this.iBag._removeItem(nItem, nAddCount);
        }
        OnDungeonEvent(DGE_REMOVEITEM, null, nItem);
    }

    /**
     * Central game-event handler. Before any event, nRData[0] gets the dungeon number and
     * nRData[10] the floor within it, for use in dialog text.
     */
    public void OnDungeonEvent(int nType, obj2D obj, int nParam1) {
        int floor = (this.nFloor % 3) + 1;
        this.App.nRData[10] = floor;
        this.App.nRData[0] = (this.nFloor / 3) + 1;
        switch (nType) {
            case DGE_ENTER:
                // nParam1 is the entrance stepped on: 0 asks about going down, 1 about going up,
                // and 2 about returning to town. Nothing happens while gcMain.visiber is set. Some
                // floors show a fixed dialog instead: 903 for entrance 0 on a first floor,
                // entrance 1 on a third floor and entrance 2 on a second floor, and 900 + nFloor
                // for entrance 2 on a third floor.
                switch (nParam1) {
                    case 0:
                        if (this.App.gcMain.visiber) {
                            return;
                        }
                        if (floor == 1) {
                            this.App.initDialog(903);
                            return;
                        } else if (this.nFloor >= 15) {
                            return;
                        } else {
                            this.nState = D_DOWNSTAIR_ANSWER;
                            // Question 1 on floor 0, question 0 elsewhere.
                            this.App.LoadQuestion(this.nFloor == 0 ? 1 : 0);
                            return;
                        }
                    case 1:
                        if (this.App.gcMain.visiber) {
                            return;
                        }
                        if (floor == 3) {
                            this.App.initDialog(903);
                            return;
                        } else {
                            this.nState = D_UPSTAIR_ANSWER;
                            this.App.LoadQuestion(10);
                            return;
                        }
                    case 2:
                        if (this.App.gcMain.visiber) {
                            return;
                        }
                        if (floor == 2) {
                            this.App.initDialog(903);
                            return;
                        } else if (floor == 3) {
                            this.App.initDialog(900 + this.nFloor);
                            return;
                        } else {
                            this.nState = D_TOWN_ANSWER;
                            this.App.LoadQuestion(20);
                            return;
                        }
                    default:
                        return;
                }
            case DGE_KILL:
                // Experience depends on the level gap (mob minus hero): -6 or less gives 1, -5 to
                // -2 gives 5 + mob level, -1 to 2 gives 10 + 2 × mob level, and above 2 gives 20 +
                // 4 × mob level. The result is then multiplied by multiple. Example: mob level 4
                // and hero level 3 give a gap of 1, so 18 experience.
                int nMobLevel = obj.nLevel - this.nLevel;
                int nAdd = 1;
                if (nMobLevel > -6 && nMobLevel <= -2) {
                    nAdd = 5 + obj.nLevel;
                }
                if (nMobLevel > -2 && nMobLevel <= 2) {
                    nAdd = 10 + (obj.nLevel * 2);
                }
                if (nMobLevel > 2) {
                    nAdd = 20 + (obj.nLevel * 4);
                }
                if (this.multiple == 0) {
                    this.multiple = 1;
                }
                this.nExperience += nAdd * this.multiple;
                _drawLevel();
                // Karma gained is the experience before the multiplier, with a minimum of 10.
                if (nAdd < 10) {
                    nAdd = 10;
                }
                this.iBag.addKarma(nAdd);
                updateBeltKarma();
                // While item 305 is in the bag, each kill costs a sixth of current HP, rounded
                // down, so 60 becomes 50. An HP of 1 is left unchanged.
                if (this.iBag.countItemLeft(305) > 0 && this.hero._HP > 1) {
                    this.hero._HP = (this.hero._HP * 5) / 6;
                }
                Enumeration e = this.Quests.elements();
                while (e.hasMoreElements()) {
                    ((Quest) e.nextElement()).Done_Kill(obj);
                }
                return;
            case DGE_DEMISE:
                this.App.LoadQuestion(70);
                this.nState = D_DEMISE_ANSWER;
                return;
            case DGE_GETITEM:
                if (this.movItem != null) {
                    this.movItem.addLine(dtBag.getItemName(nParam1));
                }
                Enumeration e2 = this.Quests.elements();
                while (e2.hasMoreElements()) {
                    ((Quest) e2.nextElement()).Done_GetItem(nParam1);
                }
                updateBeltCount();
                // No pickup sound while the maze is loading.
                if (this.nState != D_ENTERMAZE) {
                    this.App.playSonSound(Sound.SND_GET_ITEM, false);
                    return;
                }
                return;
            case DGE_REWARD:
                Enumeration e3 = this.Quests.elements();
                while (e3.hasMoreElements()) {
                    Quest qst = (Quest) e3.nextElement();
                    // The quest whose index is the reward trigger minus 200 gets its reward and is
                    // removed.
                    if (qst.nTriggerIndex == nParam1 - 200) {
                        qst.Done_Reward();
                        this.Quests.removeElement(qst);
                    }
                }
                updateBeltCount();
                return;
            case DGE_REMOVEITEM:
                Enumeration e4 = this.Quests.elements();
                while (e4.hasMoreElements()) {
                    ((Quest) e4.nextElement()).Done_SellItem(nParam1);
                }
                updateBeltCount();
                // Selling or dropping the equipped gear leaves no equipped slot, so the hero's
                // weapon or shield and its durability are cleared.
                if (this.iBag.findEquipedGear(0) == -1) {
                    this.nDurSword = 0;
                    this.hero.equipSword(0);
                }
                if (this.iBag.findEquipedGear(1) == -1) {
                    this.nDurShield = 0;
                    this.hero.equipShield(0);
                    return;
                }
                return;
            case DGE_TRIGGERED:
                Enumeration e5 = this.Quests.elements();
                while (e5.hasMoreElements()) {
                    ((Quest) e5.nextElement()).Done_Trigger();
                }
                return;
            case DGE_CRITICAL_HIT:
                // Each critical hit costs the sword 1 durability, saved to the bag. At 0 the hero
                // loses the sword's stats, while the bag keeps the item.
                if (this.nDurSword > 0) {
                    this.nDurSword--;
                    _drawDurSword();
                    this.iBag.setGearDur(0, this.nDurSword);
                }
                if (this.nDurSword == 0) {
                    this.hero.equipSword(0);
                    return;
                }
                return;
            case DGE_CRITICAL_DAM:
                // The same rule applies to the shield on critical damage taken.
                if (this.nDurShield > 0) {
                    this.nDurShield--;
                    _drawDurShield();
                    this.iBag.setGearDur(1, this.nDurShield);
                }
                if (this.nDurShield == 0) {
                    this.hero.equipShield(0);
                    return;
                }
                return;
            case DGE_SIMUDOWN:
                // The final boss, type 19, reports its death here and starts the descent scene.
                if (obj.nObjType == 19) {
                    this.nState = D_SIMUDOWN;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Decodes a dialog key: condition * 10,000,000 + trigger * 10,000 + scene. Example: 23,450,012
     * is condition 2, trigger 345, scene 12. Conditions 1 and 5 need the trigger clear, 2 and 6
     * need it set, and the others always pass. Returns the scene, or -1 when the key is below
     * 10,000,000 or the check fails; triggers are not changed.
     */
    public int _checkDlgTrigger(int nKeyEvent) {
        if (nKeyEvent < 10000000) {
            return -1;
        }
        int fCondition = nKeyEvent / 10000000;
        int nTrigger = (nKeyEvent % 10000000) / 10000;
        int nJumpScene = nKeyEvent % 10000;
        switch (fCondition) {
            case 1:
            case 5:
                if (isTriggered(nTrigger)) {
                    return -1;
                }
                break;
            case 2:
            case 6:
                if (!isTriggered(nTrigger)) {
                    return -1;
                }
                break;
        }
        return nJumpScene;
    }

    public int OnDlgEvent(Graphics g, int nKeyEvent) {
        System.out.println("Dongeon.OnDlgEvent====================[nKeyEvent= " + nKeyEvent + "]");
        // With TOB3.CHEAT set, 996 and 997 move one floor up or down within 0 to 15 for 50 gold.
        // keyTown calls this with a null Graphics, and those two codes never use it.
        if (TOB3.CHEAT) {
            int nNewFloor = this.nFloor;
            switch (nKeyEvent) {
                case 996:
                    if (this.nFloor < 15) {
                        nNewFloor++;
                    }
                    if (nNewFloor != this.nFloor) {
                        this.cmd.release();
                        releaseTown();
                        this.nGold -= 50;
                        this.nFloor = nNewFloor;
                        this.nState = D_ENTERTOWN;
                        break;
                    }
                    break;
                case 997:
                    if (this.nFloor > 0) {
                        nNewFloor--;
                    }
                    if (nNewFloor != this.nFloor) {
                        this.cmd.release();
                        releaseTown();
                        this.nGold -= 50;
                        this.nFloor = nNewFloor;
                        this.nState = D_ENTERTOWN;
                        break;
                    }
                    break;
            }
        }
        switch (nKeyEvent) {
            // 998 and 999 close a quest dialog after telling the quests that a trigger changed;
            // 998 also repaints and opens the quest detail.
            case 998:
                OnDungeonEvent(DGE_TRIGGERED, null, 0);
                this.App.returnState();
                if (this.cfgTown == null) {
                    gogogo(g, false);
                } else {
                    _redrawTown(g);
                }
                this.App.callState(def.GAME_QUESTDETAIL);
                return -1;
            case 999:
                OnDungeonEvent(DGE_TRIGGERED, null, 0);
                this.App.returnState();
                return -1;
            case 1000:
                this.App.returnState();
                this.nState = D_ENTERTOWN;
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                return -1;
            // Enters the current floor's maze; _enterFloor(0) uses entrance 2 and keeps the mobs.
            case 1001:
                this.App.returnState();
                releaseTown();
                _enterFloor(0);
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                return -1;
            case 1002:
            case 1003:
            case 1004:
            case 2004: {
                this.App.returnState();
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                int nNewFloor = 0;
                // Codes 1002 to 1004 travel to floors 3, 6 and 9, computed as ((code - 1002) * 3)
                // + 3, and 2004 goes to floor 12. The 50 gold is charged only when the floor
                // changes.
                if (nKeyEvent == 2004) {
                    nNewFloor = 12;
                } else {
                    nNewFloor = ((nKeyEvent - 1002) * 3) + 3;
                }
                if (nNewFloor != this.nFloor) {
                    this.cmd.release();
                    releaseTown();
                    this.nGold -= 50;
                    this.nFloor = nNewFloor;
                    this.nState = D_ENTERTOWN;
                    return -1;
                }
                return -1;
            }
            case 1005:
                this.App.returnState();
                this.App.callState(def.GAME_SAVE);
                return -1;
            case 1006:
                this.App.returnState();
                callState(D_SMITH_BUY);
                return -1;
            case 1007:
                this.App.returnState();
                callState(D_SMITH_SELL);
                return -1;
            case 1008:
                this.App.returnState();
                callState(D_SUNDRY_BUY);
                return -1;
            case 1009:
                this.App.returnState();
                callState(D_SUNDRY_SELL);
                return -1;
            // Learns skill n (code - 1010): its level becomes 1 and skill item 200 + n is added if
            // the bag has room. App.nScene 4 continues the dialog.
            case 1010:
            case 1011:
            case 1012:
                this.nBerserkLevel[nKeyEvent - 1010] = 1;
                addItem((nKeyEvent - 1010) + 200, 1);
                this.App.nScene = 4;
                return -1;
            case 1013:
                this.App.returnState();
                _enterFloor(1);
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                return -1;
            // Costs 2 gold; trigger condition 506 is the matching gold check.
            case 1014:
                this.nGold -= 2;
                this.App.nScene = 4;
                return -1;
            // Codes 1015 and 1016 repaint the town under the dialog area; without a town name
            // nothing is drawn.
            case 1015:
                g.setClip(0, 0, this.App.RIGHT_X, this.App.BOTTOM_Y - 80);
                recoverBackground(g);
                this.App.nScene = 4;
                return -1;
            case 1016:
                g.setClip(0, 0, this.App.RIGHT_X, this.App.BOTTOM_Y - 80);
                recoverBackground(g);
                this.App.nScene = 4;
                return -1;
            case 1018:
                g.setClip(0, 0, this.App.RIGHT_X, this.App.BOTTOM_Y - 80);
                this.App.clear(g, 0);
                this.App.nScene = 4;
                return -1;
            case 1019:
                g.setClip(0, 0, this.App.RIGHT_X, this.App.BOTTOM_Y - 80);
                drawTownBG(g, PNGList.MSR_TOWN3);
                this.App.nScene = 4;
                return -1;
            // Returns to floor 0 and its town.
            case 2011:
                this.App.returnState();
                this.nFloor = 0;
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                this.nState = D_ENTERTOWN;
                releaseTown();
                this.cmd.release();
                return -1;
            default:
                // Codes 1100 to 1199 pick dialog character nKeyEvent - 1100.
                if (nKeyEvent >= 1100 && nKeyEvent < 1200) {
                    this.App.nScene = 3;
                    this.App.nDlgCharacter = nKeyEvent - 1100;
                }
                if (nKeyEvent < 10000000) {
                    return -1;
                }
                // Same decoding as _checkDlgTrigger, but after a passed check, conditions 3 and 6
                // clear the trigger and 4 and 5 set it. Example: 52,010,007 is condition 5,
                // trigger 201, scene 7. It needs 201 clear and then sets it, which rewards quest 1
                // through setTrigger.
                int fCondition = nKeyEvent / 10000000;
                int nTrigger = (nKeyEvent % 10000000) / 10000;
                int nJumpScene = nKeyEvent % 10000;
                switch (fCondition) {
                    case 1:
                    case 5:
                        if (isTriggered(nTrigger)) {
                            return -1;
                        }
                        break;
                    case 2:
                    case 6:
                        if (!isTriggered(nTrigger)) {
                            return -1;
                        }
                        break;
                }
                switch (fCondition) {
                    case 3:
                    case 6:
                        setTrigger(nTrigger, false);
                        break;
                    case 4:
                    case 5:
                        setTrigger(nTrigger, true);
                        break;
                }
                return nJumpScene;
        }
    }

    /**
     * strTown is set only while a town config is loaded.
     */
    void recoverBackground(Graphics g) {
        if (this.strTown != null) {
            _redrawTown(g);
        }
    }

    /**
     * nAscend is -1, 0 or 1 and picks the arrival entrance for locateHero: 1 for -1, 2 for 0 and 0
     * for +1. Mobs are released only when the floor changes.
     */
    void _enterFloor(int nAscend) {
        this.nLastPostion = 2;
        if (nAscend == -1) {
            this.nLastPostion = 1;
        }
        if (nAscend == 1) {
            this.nLastPostion = 0;
        }
        this.nFloor += nAscend;
        if (nAscend != 0) {
            this.cmd.release();
        }
        this.nState = D_ENTERMAZE;
    }

    /**
     * Finishes the question states, with App.nParam 0 meaning yes. nRData first gets the dungeon
     * and floor for the text.
     */
    public void answer(Graphics g) {
        this.App.nRData[10] = (this.nFloor % 3) + 1;
        int dungeon = (this.nFloor / 3) + 1;
        this.App.nRData[0] = dungeon;
        switch (this.nState) {
            case D_DOWNSTAIR_ANSWER:
                this.nState = D_LETSGO;
                if (this.App.nParam == 0) {
                    gogogo(g, false);
                    // A yes on floor 0 shows dialog 100 instead. On floor 15 it returns before the
                    // floor values are refreshed; otherwise the floor index drops by one.
                    if (this.nFloor != 0 || dungeon != 1) {
                        if (this.nFloor != 15) {
                            _enterFloor(-1);
                        } else {
                            return;
                        }
                    } else {
                        this.App.initDialog(100);
                    }
                }
                this.App.nRData[10] = (this.nFloor % 3) + 1;
                this.App.nRData[0] = (this.nFloor / 3) + 1;
                break;
            case D_UPSTAIR_ANSWER:
                this.nState = D_LETSGO;
                if (this.App.nParam == 0) {
                    gogogo(g, false);
                    // Going up opens dialog 101 + nFloor rather than changing the floor here.
                    this.App.initDialog(101 + this.nFloor);
                    break;
                }
                break;
            case D_TOWN_ANSWER:
                if (this.App.nParam == 0) {
                    // Entrance 2 is where the hero will stand on returning from town.
                    this.nLastPostion = 2;
                    this.nState = D_ENTERTOWN;
                    return;
                }
                this.nState = D_LETSGO;
                return;
            // After the bag-full question, yes returns to the town screen.
            case D_BAG_ANSWER:
                if (this.App.nParam == 0) {
                    this.nState = D_TOWN;
                    _redrawTown(g);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Handles the shop choice in App.nParam. Each product opens PayForm, and the reward is given
     * only when launchPay returns true. In both outcomes, full-screen mode is restored and the App
     * state returned. Choice 7 cancels.
     */
    void GameBuyMenu() {
        this.nScene = 0;
        this.App.nLastSubSelected = 0;
        switch (this.App.nParam) {
            case 0:
                // Product 0 sets multiple to 2, doubling experience from kills.
                if (PayForm.launchPay(this.App, this.App.gcMain, "经验值双倍增长", "170B", "0", "1", 100, false)) {
                    PayForm.updatePaidMoney("0", 0);
                    this.multiple = 2;
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 1:
                if (PayForm.launchPay(this.App, this.App.gcMain, "等级直接升一级", "170B", "1", "1", 200, false)) {
                    PayForm.updatePaidMoney("1", 0);
                    // A level spans 300 * level experience, so this always lifts exactly one
                    // level. Example: level 3 with 1000 goes to 1900, inside level 4 (1800 to
                    // 2999).
                    this.nExperience += 300 * this.nLevel;
                    _drawLevel();
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 2:
                if (PayForm.launchPay(this.App, this.App.gcMain, "武器包(最强的刀和盾)增加攻击力480和防御力270", "170B", "2", "1", 200, false)) {
                    PayForm.updatePaidMoney("2", 0);
                    // Gear keys 12 (category 0) and 107 (category 1), with 99 passed as the count.
                    addItem(12, 99);
                    addItem(107, 99);
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 3:
                if (PayForm.launchPay(this.App, this.App.gcMain, "实用道具包(回城卡5个，魔法镜一面(无限次使用)，魔法地图一张)", "170B", "4", "1", 200, false)) {
                    PayForm.updatePaidMoney("4", 0);
                    addItem(400, 5);
                    addItem(401, 1);
                    addItem(203, 1);
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 4:
                if (PayForm.launchPay(this.App, this.App.gcMain, "购买5000G游戏币", "170B", "5", "1", 100, false)) {
                    PayForm.updatePaidMoney("5", 0);
                    this.nGold += 5000;
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 5:
                if (PayForm.launchPay(this.App, this.App.gcMain, "购买爆破牌10张(60点强大的伤害值)", "170B", "6", "1", 100, false)) {
                    PayForm.updatePaidMoney("6", 0);
                    addItem(415, 10);
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 6:
                if (PayForm.launchPay(this.App, this.App.gcMain, "购特殊技能1个(200点伤害值，对部分怪物实施秒杀)", "170B", "7", "1", 200, false)) {
                    PayForm.updatePaidMoney("7", 0);
                    // Puts the raw skill key 201 in belt slot 4, or 202 in slot 5 when slot 4 is
                    // taken.
                    if (this.iBelt[4] == 0) {
                        this.iBelt[4] = 201;
                    } else if (this.iBelt[5] == 0) {
                        this.iBelt[5] = 202;
                    }
                    this.App.gcMain.setFullScreenMode(true);
                    this.App.returnState();
                    return;
                }
                this.App.gcMain.setFullScreenMode(true);
                this.App.returnState();
                return;
            case 7:
                this.App.nParam = 0;
                this.App.returnState();
                return;
            default:
                return;
        }
    }

    /**
     * Finishes the death question. Yes opens the revive payment. On success, the snapshot from the
     * last maze entry is reloaded, the hero and mobs are reset, the maze is darkened, and a birth
     * animation plays; on failure, the death question is asked again. No goes to the main menu.
     */
    void run() {
        switch (this.nState) {
            case D_DEMISE_ANSWER:
                if (this.App.nParam == 0) {
                    if (PayForm.launchPay(this.App, this.App.gcMain, "英雄复活", "170B", "3", "1", 100, false)) {
                        PayForm.updatePaidMoney("3", 0);
                        this.App.gcMain.setFullScreenMode(true);
                        loadGameTemp();
                        this.hero.reset();
                        this.cmd.relocateMOBs();
                        this.map.darkenMaze();
                        this.hero.OnEvent(obj2D.DO_BIRTH, -1);
                        this.hero.mov = this.cmd.movBirth;
                        redrawConsole();
                        this.nState = D_LETSGO;
                        return;
                    }
                    this.App.gcMain.setFullScreenMode(true);
                    OnDungeonEvent(DGE_DEMISE, null, 0);
                    return;
                }
                this.App.nGameState = def.GAME_MENU;
                return;
            default:
                return;
        }
    }

    public void keyPressed(int keyCode) {
        // Keys are translated once and routed by state. The bag and map views get keys only in
        // their running stage, and the run-time menu routes by tab: the map on 2 and the bag on 3.
        int nKey = this.App.keyTrans(keyCode);
        if (this.nState == D_LETSGO) {
            keyDungeon(nKey);
        } else if (this.nState == D_INTRO) {
            keyIntro(nKey);
        } else {
            switch (this.nState) {
                case D_TOWN:
                    keyTown(nKey);
                    return;
                case D_RTM:
                    if (this.movRTM != null) {
                        this.movRTM.keyPress(this, nKey);
                    }
                    if (this.initScene == 2 && this.movMap != null) {
                        this.movMap.keyPress(this, nKey);
                    }
                    if (this.movBag != null && this.initScene == 3) {
                        this.movBag.keyPress(this, nKey);
                        return;
                    }
                    return;
                case D_MAP:
                    if (this.movMap != null && this.nScene == 1) {
                        this.movMap.keyPress(this, nKey);
                        return;
                    }
                    return;
                case D_BAG:
                case D_SMITH_SELL:
                case D_SUNDRY_SELL:
                case D_SMITH_BUY:
                case D_SUNDRY_BUY:
                    if (this.movBag != null && this.nScene == 1) {
                        this.movBag.keyPress(this, nKey);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (this.nState == D_LETSGO) {
            // Releasing a key stops walking, except during a held attack.
            if (this.hero.nLastAction != obj2D.DO_ATTACKM) {
                this.hero.OnEvent(obj2D.DO_STAND, -1);
                return;
            }
        }
        switch (this.nState) {
            case D_RTM:
                if (this.movMap != null && this.initScene == 2) {
                    this.movMap.keyReleased(this, keyCode);
                    return;
                }
                return;
            default:
                return;
        }
    }

    void keyIntro(int keyCode) {
        switch (keyCode) {
            case def.KEY_CLR:
            case def.KEY_COMR:
                // Either soft key sets App.nScene to 3 during the intro.
                this.App.nScene = 3;
                return;
            default:
                return;
        }
    }

    void keyDungeon(int keyCode) {
        switch (keyCode) {
            case def.KEY_UP:
            case def.KEY_NUM2:
                // way[0..4] steps through a fixed key order: fire sets 4 and 0, then up moves 0 to
                // 3, right moves 3 to 1, down moves 1 to 2, and left clears all. Walking is
                // blocked while gcMain.Know is set.
                if (this.App.gcMain.way[0]) {
                    this.App.gcMain.way[0] = false;
                    this.App.gcMain.way[1] = false;
                    this.App.gcMain.way[2] = false;
                    this.App.gcMain.way[3] = true;
                }
                if (!this.App.gcMain.Know) {
                    this.hero.OnEvent(obj2D.DO_WALK, obj2D.TO_NORTH);
                    return;
                }
                return;
            case def.KEY_LEFT:
            case def.KEY_NUM4:
                if (this.App.gcMain.way[2]) {
                    this.App.gcMain.way[0] = false;
                    this.App.gcMain.way[1] = false;
                    this.App.gcMain.way[2] = false;
                    this.App.gcMain.way[3] = false;
                }
                if (!this.App.gcMain.Know) {
                    this.hero.OnEvent(obj2D.DO_WALK, obj2D.TO_WEST);
                    return;
                }
                return;
            case def.KEY_RIGHT:
            case def.KEY_NUM6:
                if (this.App.gcMain.way[3]) {
                    this.App.gcMain.way[0] = false;
                    this.App.gcMain.way[1] = true;
                    this.App.gcMain.way[2] = false;
                    this.App.gcMain.way[3] = false;
                }
                if (!this.App.gcMain.Know) {
                    this.hero.OnEvent(obj2D.DO_WALK, obj2D.TO_EAST);
                    return;
                }
                return;
            case def.KEY_DOWN:
            case def.KEY_NUM8:
                if (this.App.gcMain.way[1]) {
                    this.App.gcMain.way[0] = false;
                    this.App.gcMain.way[1] = false;
                    this.App.gcMain.way[2] = true;
                    this.App.gcMain.way[3] = false;
                }
                if (!this.App.gcMain.Know) {
                    this.hero.OnEvent(obj2D.DO_WALK, obj2D.TO_SOUTH);
                    return;
                }
                return;
            case def.KEY_FIRE:
            case 9:
            case def.KEY_NUM5:
                if (!this.App.gcMain.way[4]) {
                    this.App.gcMain.way[4] = true;
                    this.App.gcMain.way[0] = true;
                    this.App.gcMain.way[1] = false;
                    this.App.gcMain.way[2] = false;
                    this.App.gcMain.way[3] = false;
                }
                // While Know is set, this key steps nTip through hero.tips, then arms
                // setLast, then closes the text. Movement and belt keys are ignored meanwhile.
                if (this.App.gcMain.Know) {
                    if (this.hero.nTip < this.hero.tips.length - 1) {
                        this.hero.nTip++;
                        return;
                    } else if (!this.App.gcMain.setLast) {
                        this.App.gcMain.setLast = true;
                        return;
                    } else {
                        this.App.gcMain.Know = false;
                        this.App.gcMain.visiber = false;
                        objHero.b_visiber = false;
                        return;
                    }
                } else {
                    this.hero.OnEvent(obj2D.DO_ATTACKM, -1);
                    return;
                }
            case def.KEY_COML:
                if (!this.App.gcMain.Know) {
                    this.App.callState(def.GAME_SUBMENU);
                    return;
                }
                return;
            case def.KEY_COMR:
                if (this.App.gcMain.Know) {
                    this.App.gcMain.Know = false;
                    this.App.gcMain.visiber = false;
                    objHero.b_visiber = false;
                    return;
                }
                callState(D_RTM);
                this.initScene = 0;
                return;
            case def.KEY_POUND:
                if (!this.App.gcMain.Know) {
                    // Belt keys mark the hero as caster and put the hero's screen anchor back to
                    // 88, 108 before use, since a skill animation is placed from HCX and HCY.
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(2);
                    return;
                }
                return;
            case def.KEY_STAR:
                if (!this.App.gcMain.Know) {
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(0);
                    return;
                }
                return;
            case def.KEY_NUM0:
                if (!this.App.gcMain.Know) {
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(1);
                    return;
                }
                return;
            case def.KEY_NUM1:
                if (!this.App.gcMain.Know) {
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(3);
                    return;
                }
                return;
            case def.KEY_NUM3:
                // Toggles App.bWallEffect, whether or not tips are showing.
                this.App.bWallEffect = !this.App.bWallEffect;
                return;
            case def.KEY_NUM7:
                if (!this.App.gcMain.Know) {
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(4);
                    return;
                }
                return;
            case def.KEY_NUM9:
                if (!this.App.gcMain.Know) {
                    this.nType = 0;
                    this.HCX = 88;
                    this.HCY = 108;
                    useBelt(5);
                    return;
                }
                return;
            default:
                return;
        }
    }

    void keyTown(int keyCode) {
        if (TOB3.CHEAT) {
            switch (keyCode) {
                case def.KEY_NUM1:
                    if (this.nFloor < 15) {
                        OnDlgEvent(null, 996);
                    }
                    break;
                case def.KEY_NUM7:
                    if (this.nFloor > 0) {
                        OnDlgEvent(null, 997);
                    }
                    break;
                default:
                    break;
            }
        }
        // While curNScene is -1, a key has been taken and Town has not drawn yet, so further keys
        // are ignored.
        if (this.curNScene != -1) {
            switch (keyCode) {
                case def.KEY_UP:
                case def.KEY_LEFT:
                case def.KEY_NUM2:
                case def.KEY_NUM4:
                    // Moves the cursor within 0 to nMaxLoc - 1 and requests a full redraw through
                    // scene 2.
                    if (this.nLocTown > 0) {
                        this.nLocTown--;
                    }
                    this.nScene = 2;
                    this.curNScene = -1;
                    return;
                case def.KEY_RIGHT:
                case def.KEY_DOWN:
                case def.KEY_NUM6:
                case def.KEY_NUM8:
                    if (this.nLocTown < this.nMaxLoc - 1) {
                        this.nLocTown++;
                    }
                    this.nScene = 2;
                    this.curNScene = -1;
                    return;
                case def.KEY_FIRE:
                case def.KEY_NUM5:
                    this.nScene = 3;
                    this.curNScene = -1;
                    return;
                case def.KEY_CLR:
                case def.KEY_COMR:
                    callState(D_RTM);
                    this.initScene = 0;
                    return;
                case def.KEY_COML:
                    this.App.callState(def.GAME_SUBMENU);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Prints the current state's name for tracing when verifyCheck1 is false.
     */
    void checkDungeonState() {
        if (!MainIntro.verifyCheck1()) {
            switch (this.nState) {
                case D_ENTERMAZE:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_ENTERMAZE\t");
                    return;
                case D_LETSGO:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_LETSGO\t");
                    return;
                case D_ENTERTOWN:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_ENTERTOWN\t");
                    return;
                case D_TOWN:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_TOWN\t");
                    return;
                case D_QUESTLIST:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_QUESTLIST\t");
                    return;
                case D_SIMUDOWN:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_SIMUDOWN\t");
                    return;
                case D_DIALOG:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_DIALOG\t");
                    return;
                case D_RTM:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_RTM\t");
                    return;
                case D_MAP:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_MAP\t");
                    return;
                case D_BAG:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_BAG\t");
                    return;
                case D_SMITH_SELL:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_SMITH_SELL\t");
                    return;
                case D_SUNDRY_SELL:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_SUNDRY_SELL\t");
                    return;
                case D_SMITH_BUY:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_SMITH_BUY\t");
                    return;
                case D_SUNDRY_BUY:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_SUNDRY_BUY\t");
                    return;
                case D_NECOMANCH:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_NECOMANCH\t");
                    return;
                case D_PANTOMEAGLE:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_PANTOMEAGLE\t");
                    return;
                case D_MANASTORM:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_MANASTORM\t");
                    return;
                case D_DOWNSTAIR_ANSWER:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_DOWNSTAIR_ANSWER\t");
                    return;
                case D_UPSTAIR_ANSWER:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_UPSTAIR_ANSWER\t");
                    return;
                case D_TOWN_ANSWER:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_TOWN_ANSWER\t");
                    return;
                case D_DEMISE_ANSWER:
                    System.out.println(this.nState + " ========================Dungeon.checkDungeonState    D_DEMISE_ANSWER\t");
                    return;
                default:
                    return;
            }
        }
    }
}
