/*
 * Boss creature whose sprite frames load into a static array shared by all bosses, one frame per
 * load call, so loading can be spread over several calls. Frames 0–15 hold four per direction for
 * standing and walking. From 16 on there are two per direction for the melee attack. doNextFrame
 * picks the frame for the current action, and OnEvent switches actions but ignores events while an
 * attack, birth or death holds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objBoss extends obj2D {

    /**
     * Shared by every boss; nCount is the number of frames loaded. The cache is not keyed by type,
     * so unload must run before a boss of another type loads.
     */
    static Image[] frame;
    static int nCount = 0;
    public int xb, yb;

    objBoss(TOB3 App, int nObjType) {
        super(App, nObjType);
    }

    /**
     * Returns true once all frames are in. Each call loads frame nCount from the folder for the
     * type, with 1-based file names; types 15–17 share one set. A failed load leaves nCount
     * unchanged, so the next call retries the same frame.
     */
    boolean load() {
        super.load();
        if (frame != null && nCount == frame.length) {
            return true;
        }
        switch (nObjType) {
        case 0x0F: /* 15 */
        case 0x10: /* 16 */
        case 0x11: /* 17 */
            if (nCount == 0) {
                frame = new Image[32];
            }
            try {
                frame[nCount] = Image.createImage("/res/mob16/" + (nCount + 1) + ".png");
                if (nCount < frame.length) {
                    nCount++;
                }   
            } catch (Exception e) {
            }
            break;
        case 0x12:
            if (nCount == 0) {
                frame = new Image[24];
            }
            try {
                frame[nCount] = Image.createImage("/res/mob18/" + (nCount + 1) + ".png");
                if (nCount < frame.length) {
                    nCount++;
                }
            } catch (Exception e) {
            }
            break;
        case 0x13:
            if (nCount == 0) {
                frame = new Image[40];
            }
            try {
                frame[nCount] = Image.createImage("/res/mob19/" + (nCount + 1) + ".png");
                if (nCount < frame.length) {
                    nCount++;
                }
            } catch (Exception e) {
            }
            break;
        }

        return (nCount == (frame.length));
    }

    void unload() {
        if (frame == null) {
            return;
        }
        for (int i = 0; i < frame.length; i++) {
            frame[i] = null;
        }


        frame = null;
        nCount = 0;
    }

    /**
     * The second attack frame is shifted 7 pixels right for directions 0 and 3 and left for 1 and
     * 2. Facing 0 uses frames 16 and 17, and 17 gets x+7. A black ellipse 6 pixels high and as
     * wide as the frame goes under the feet. xb and yb keep the last screen position.
     */
    void draw(Graphics g, int x, int y) {
        switch (nCurrentMotionFrame) {
        case 17:
        case 23:
            x += 7;
            break;

        case 19:
        case 21:
            x -= 7;
        }
        g.setColor(0);
        g.fillArc(x - (frame[nCurrentMotionFrame].getWidth() / 2), y - 5, frame[nCurrentMotionFrame].getWidth(), 6, 0, 360);
        g.drawImage(frame[nCurrentMotionFrame], x, y, Graphics.BOTTOM | Graphics.HCENTER);
        xb = x;
        yb = y;
    }

    void doNextFrame() {
        super.doNextFrame();
        switch (nLastAction) {
        case DO_STAND:
            nCurrentMotionFrame = nNextMotionFrame;
            break;

        case DO_WALK:
            if (!App.MainDungeon.cmd.Go(this)) {
                nCurrentMotionFrame = nNextMotionFrame;
                OnEvent(DO_STAND, -1);
            } else {
                // Walking cycles through four frames per direction, chosen from nTick.
                nCurrentMotionFrame = nNextMotionFrame + (nTick & 0x3);
            }
            break;
        case DO_ATTACKM:
            if (nObjType == 18){
                // For type 18, a value of 3 or 50 from getRnd(100) starts a special dungeon state
                // and returns, which skips TransfromXY for this frame.
                if (App.getRnd(100) == 3){
                    App.MainDungeon.nType = 1;
                    App.MainDungeon.callState(Dungeon.D_NECOMANCH);
                    return;
                }
                if (App.getRnd(100) == 50){
                    App.MainDungeon.nType = 1;
                    App.MainDungeon.callState(Dungeon.D_PANTOMEAGLE);
                    return;
                }
            }
            
            
            
            // Attack windup: before frame 7 it alternates between the standing frame and the first
            // attack frame. At frame 7 it shows the strike frame, and from 8 it deals the hit and
            // stands again.
            int fr = getFrame();
            if (fr < 7) {
                if ((fr & 1) == 0) {
                    nCurrentMotionFrame = nDirection << 2;
                } else {
                    nCurrentMotionFrame = nNextMotionFrame;
                }
            } else {
                nCurrentMotionFrame = nNextMotionFrame + 1;
                if (fr < 8) {
                } else {
                    App.MainDungeon.cmd.AttackM(this);
                    bHold = false;
                    OnEvent(DO_STAND, -1);
                }
            }
            break;
        }
        TransfromXY();
    }

    /**
     * While bHold is set, every event is dropped, DO_DEAD included. A negative direction keeps the
     * current one. The base OnEvent runs last to handle birth and death.
     */
    void OnEvent(int nType, int nNewDirection) {
        if (bHold) {
            return;
        }
        if (nNewDirection >= 0) {
            nDirection = nNewDirection;
        }
        nLastAction = nType;
        switch (nType) {
        case DO_STAND:
            nNextMotionFrame = nDirection << 2;
            setDoing(0);
            break;

        case DO_WALK:
            nNextMotionFrame = nDirection << 2;
            setDoing(4);
            break;

        case DO_ATTACKM:
            setTimer(nCoolTimeM);
            bHold = true;
            // Each direction has two attack frames, starting at frame 16.
            nNextMotionFrame = (nDirection << 1) + 16;
            break;
        }

        super.OnEvent(nType, nNewDirection);
    }
}
