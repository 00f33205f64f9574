/*
 * Base dungeon creature: holds map position, stats read from a shared text table, and an action
 * state machine advanced once per frame. OnEvent starts actions and doNextFrame plays them. Birth
 * and death blink the sprite and are timed with setTimer and getFrame; after death the dropped
 * item shows for a while and then the object relocates. Subclasses override draw, OnEvent and
 * doNextFrame and call back into these versions, and bHold makes the boss subclass ignore events
 * while a timed action runs. fulldraw layers the movement effect, the sprite and the post effect
 * at the screen position from TransfromXY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class obj2D {

    /**
     * World position; each map cell is 64 units wide (see DO_RELOCATE).
     */
    int xLoc, yLoc;
    /**
     * Projected screen position from TransfromXY; yReal also serves as the draw order.
     */
    int xReal, yReal;
    int nLastAction = DO_STAND;
    int nDirection = TO_NORTH;
    int nCurrentMotionFrame = 0;
    int nNextMotionFrame = 0;
    /**
     * Countdown that doNextFrame decrements while the action stays the same; setDoing sets it.
     */
    int nDoing;
    int nTick;
    boolean bHold = false;
    boolean bChasing = false;
    static boolean b_visiber;

    String strName;
    int nObjType;
    int nDropItem, nItemLevel, nBonusLevel;
    int nLevel, nHP, nAP, nDP, nSpeed, nWeight,
            nCoolTimeM, nCoolTimeR,
            hDirection, rRange,
            tempCNT = 0;
    /**
     * Current HP; nHP holds the table maximum, and a positive nHP also marks the stats as loaded.
     */
    int _HP;
    /**
     * _Timer is the start time for getFrame; zero means the next getFrame restarts the count.
     */
    long _Timer,__Delta;
    MovBase mov = null;
    MovBase postMov = null;

    /**
     * Drop icons indexed by nItemLevel.
     */
    static Image[] imgBooty = new Image[3];
    
    static final int TO_EAST = 0,
            TO_SOUTH = 1,
            TO_WEST = 2,
            TO_NORTH = 3;


    static final int 
                     DO_STAND        = 0,
                     DO_WALK         = 1,
                     DO_ATTACKM      = 2,
                     DO_ATTACKR      = 3,
                     DO_RENDER       = 4,
                     DO_ATTACKKED    = 5,
                     DO_KNOCKBACK    = 7,
                     DO_STUN         = 8,
                     DO_BIRTH        = 9,
                     DO_DEAD         = 10,
                     DO_GONE         = 11,
                     DO_RELOCATE     = 12,
                     DO_BOMB         = 13,

                     DO_BOOTY        = 14;
    PNGList png;
    MSR msr;
    TOB3 App;
    int tCool;
    int nSyncedTick;
    int unSyncedTick;

    obj2D() {
    }

    obj2D(TOB3 App, int nObjType) {
        msr = App.msr;
        png = App.png;
        this.App = App;
        this.nObjType = nObjType;
        nHP = 0;
        nWeight = 10;
    }

    /**
     * Sets how many frames the current action lasts. Chasing uses 64/nSpeed, so nSpeed must be
     * non-zero. Otherwise level 0 gives 1 and each higher level doubles a weight-based base:
     * nWeight 100 gives nDex 2, and if getRnd(2) yields 1 at level 4, nDoing is 3<<3 = 24.
     */
    void setDoing(int nLevel) {
        nTick = 0;
        if (bChasing) {
            nDoing = nLevel == 0 ? 0 : 64 / nSpeed;
        } else if (nLevel == 0) {
            nDoing = 1;
        } else {
            int nDex = Math.max(1, nWeight / 40);
            nDoing = ((nDex + App.getRnd(nDex)) << (nLevel - 1));
        }
    }

    /**
     * Zeroing _Timer makes the next getFrame start timing. The cool time is scaled by
     * 5/(fDelay+1), so 3000 with fDelay 4 stays 3000. The result must be non-zero because getFrame
     * divides by it.
     */
    void setTimer(int tCool) {
        _Timer = 0;
        this.tCool = (tCool*5)/(App.fDelay+1);
    }

    /**
     * Counts 16 raw ticks per tCool milliseconds but lets the returned frame advance by at most
     * one per call, so a slow frame never skips an animation step. With tCool 3000, after 1000 ms
     * the raw tick is 16000/3000 = 5 while the returned frame may still be lower.
     */
    int getFrame() {
        if (_Timer == 0) {
            _Timer = App.MainDungeon.currentTimeMillis();
            nSyncedTick = 0;
            unSyncedTick = 0;
            return 0;
        }

        long _dt = App.MainDungeon.currentTimeMillis() - _Timer;
        unSyncedTick = (int)(_dt<<4)/tCool;
        if (unSyncedTick > nSyncedTick) {
            ++nSyncedTick;
        }
        return nSyncedTick;
    }

    /**
     * Isometric projection: x minus y plus a fixed 3840 offset, and the sum halved for the
     * squashed height, so (128,64) maps to (3904,96).
     */
    void TransfromXY() {
        xReal = xLoc - yLoc + 3840;
        yReal = (xLoc + yLoc) >> 1;
    }

    /**
     * Loads stats only once: a positive nHP means they are already in place, and the method
     * returns true. Otherwise it reads entry nObjType of misc table 0, takes ten integer fields
     * and then the name from the next line, and returns false.
     */
    boolean load() {
        if (nHP > 0) {
            return true;
        }
        App.txt.read(TextFile.TYPE_MISC, 0);
        App.txt.readScene(nObjType);

        nLevel = App.txt.getIntArg(0);
        _HP = nHP = App.txt.getIntArg(1);
        nAP = App.txt.getIntArg(2);
        nDP = App.txt.getIntArg(3);
        nSpeed = App.txt.getIntArg(4);
        nWeight = App.txt.getIntArg(5);
        nCoolTimeM = App.txt.getIntArg(6);
        nCoolTimeR = App.txt.getIntArg(7);
        hDirection = App.txt.getIntArg(8);
        rRange = App.txt.getIntArg(9);
        
        strName = App.txt.readNextLine();
        _Timer = 0;
        bHold = false;
        bChasing = false;
        return false;
    }
    
    /**
     * Restores current HP to the maximum and clears the drop, timer and both flags.
     */
    void reset(){
        _HP = nHP;
        nDropItem = 0;
		_Timer = 0;
        bHold = false;
        bChasing = false;
    }
    void unload() {
    }

    int getZOrder() {
        return yReal;
    }

    /**
     * The anchor is the sprite's bottom centre, so half the width lies on each side and the full
     * height above.
     */
    boolean isInScreen(Image img, int xScreenOrg, int yScreenOrg) {
        int x = xReal - xScreenOrg;
        int y = yReal - yScreenOrg;
        int w = img.getWidth() >> 1;
        int h = img.getHeight();
        if (x + w < 0 || x - w > App.RIGHT_X || y < 0 || y - h > App.BOTTOM_Y) {
            return false;
        }
        return true;
    }

    void draw(Graphics g, int x, int y) {
    }

    /**
     * While nDropItem is set, a booty icon replaces the sprite. Once tempCNT passes 20 the icon is
     * drawn only on odd counts, so it blinks. A frame of -1 hides the sprite, which birth and
     * death use to blink. Both effects are raised by hDirection.
     */
    void fulldraw(Graphics g, int xScreenOrg, int yScreenOrg) {
        int x = xReal - xScreenOrg;
        int y = yReal - yScreenOrg;
        if (mov != null) {
            mov.dispatch(g, this, x, y - hDirection);
        }
        if (nDropItem > 0){
            if (tempCNT > 20){
                if (tempCNT%2 == 1)
                    g.drawImage(imgBooty[nItemLevel], x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }else
                g.drawImage(imgBooty[nItemLevel], x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }else if (nCurrentMotionFrame >= 0) {
            draw(g, x, y); 
        }
        if (postMov != null) {
            postMov.dispatch(g, this, x, y - hDirection);
        }
    }

    /**
     * The countdown runs only while the action is unchanged. On the first frame of a new action it
     * just records the action, so the nDoing from setDoing is not cut by one.
     */
    void doNextFrame() {
    
        Object txtSIM = null;
        if(MainIntro.verifyCheck1()) return;
        
        nTick++;
        if (_nLastAction == nLastAction) {
            nDoing--;
        } else {
            _nLastAction = nLastAction;
        }

        switch (nLastAction) {
            case DO_STAND:
                // Regenerates while standing: after the countdown goes negative, every 16th frame
                // adds 1% of max HP, e.g. 2 for nHP 250. With nHP under 100 this adds nothing.
                if (_HP < nHP && nDoing < 0) {
                    if ((nDoing & 0xf) == 0) {
                        _HP += nHP / 100;
                    }
                }
                break;

            case DO_BIRTH:
                if ((nTick & 1) == 0) {
                    nCurrentMotionFrame = nNextMotionFrame;
                } else {
                    nCurrentMotionFrame = -1;
                }
                if (getFrame() > 8) {
                    // Releases the hold before OnEvent, because the boss OnEvent drops events
                    // while bHold is set.
                    bHold = false;
                    mov = null;
                    OnEvent(DO_STAND, -1);
                }
                break;
            case DO_DEAD:
                if ((nTick & 1) == 0) {
                    nCurrentMotionFrame = nNextMotionFrame;
                } else {
                    nCurrentMotionFrame = -1;
                }
                // bDeadAnimation stops the death effect from being created more than once per
                // death; OnEvent resets it.
                if (postMov == null && !bDeadAnimation){
                    bDeadAnimation = true;
                    postMov = new MovDead(App);
				    postMov.syncAnimation(DO_DEAD);
                    ((MovDead)postMov).initParam(nLevel - App.MainDungeon.nLevel);
                    if (nObjType == 0){
                        ((MovDead)postMov).keyRGB = 16711935;
                    }
				}
                // After the death blink, switches to showing the drop for 3000 cool units; type 19
                // raises a dungeon event instead.
                if (getFrame() > 3) {
                    bHold = false;
                    nLastAction = DO_BOOTY;
                    setTimer(3000);
                    if (nObjType == 19) {
                        App.MainDungeon.OnDungeonEvent(Dungeon.DGE_SIMUDOWN, this, 0);
                    }
                    else {
                        App.MainDungeon.cmd.turn2Item(this);
                        if (nDropItem == 0)
                            App.MainDungeon.cmd.relocateMOB(this);
                        if (nObjType == 18 && App.MainDungeon.nFloor == 11)
                            App.initDialog(2);
                        if (nObjType == 19 && App.MainDungeon.nFloor == 14)
                            App.nGameState = def.GAME_END;
                    }
                }
                break;

            // Types 15 to 19 reappear on a random walkable cell near the hero. The offset is
            // pushed away from zero so the hero's own cell is never picked, and the cell must be
            // in bounds and have both low maze bits set. The loop repeats until it finds such a
            // cell. Inside the cell the position keeps an hDirection margin from the edges. Other
            // types use the dungeon's own relocation.
            case DO_RELOCATE:
                int x, y;
                if (nObjType == 15 || nObjType == 16 || nObjType == 17 
                    || nObjType == 18 || nObjType == 19)
                {
                    // pick a walkable cell near the hero
                    do {
                        x = App.getRnd(16) - 8;
                        y = App.getRnd(16) - 8;
                        x += (x > 0) ? 1 : -1;
                        y += (y > 0) ? 1 : -1;
                        x += (App.MainDungeon.hero.xLoc >> 6);
                        y += (App.MainDungeon.hero.yLoc >> 6);
                    } while (x < 0 || y <= 0 || x > 60 || y > 60 || (Maze.maze[x + (y << 6)] & 3) != 3);
                    xLoc = (x << 6) + App.getRnd(64 - hDirection * 2) + hDirection;
                    yLoc = (y << 6) + App.getRnd(64 - hDirection * 2) + hDirection;
                }
                else {
                    App.MainDungeon.cmd.relocateMOB(this);
                }
                break;
            case DO_BOOTY:
                // Counts frames since the timer set at death. fulldraw blinks the drop after 20
                // frames, and after 30 the object relocates.
                tempCNT = getFrame();
                if (tempCNT > 30){
                    nLastAction = DO_RELOCATE;
                }
                break;
        }
    }

    /**
     * Starts at -1 so that the first doNextFrame sees a change and leaves nDoing alone.
     */
    int _nLastAction = -1;
    boolean bDeadAnimation;

    /**
     * Birth and death show the prepared motion frame, start a 3000-unit timer and set bHold so
     * that later events are ignored until doNextFrame releases the hold.
     */
    void OnEvent(int nType, int nNewDirection) {
        Object txtSIM = null;
        if (MainIntro.verifyCheck0()) return;
        
        switch (nType) {
            case DO_BIRTH:
            case DO_DEAD:
                nCurrentMotionFrame = nNextMotionFrame;
                setTimer(3000);
                bHold = true;
                bDeadAnimation = false;
                break;
        }
    }
}
