/*
 * Models a bomb. For 20 frames it shows a looping fuse animation. It then draws a ring of vertical
 * lines whose radius widens and whose height falls each frame, and reports the explosion to the
 * dungeon commands. The base doNextFrame counts nDoing down, because the DO_BOMB action never
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objBomb extends obj2D {
    int keyRGB;
    Image [] frame = new Image[4];
            
    int nframe;
    /**
     * keyRGB is the explosion tint, picked from png.getRGB by half the power.
     */
    objBomb(TOB3 App, int nObjType, int nPower) {
        super(App, nObjType);
        nAP = nPower;
        nWeight = 1;
        nLevel = 100;
        keyRGB = png.getRGB(nPower/2, 4194304, 16711680);
        nDirection = -1;
        nDoing = 20;
        nLastAction = DO_BOMB;
        nframe = 0;
         for (int i=0; i<frame.length; i++) {
            try {
                frame[i] = Image.createImage("/res/Ecffet/ecffet" + i + ".png");
            } catch (Exception e) {}
        }
    }

    /**
     * While nDoing is non-negative, the fuse frame advances on each draw, and all images reload if
     * the current one is missing. After that, -nDoing grows by one per frame, with a radius of 16
     * and an nLevel of 20 per step. With nAP 40 the line height is 20 at step 1 and 10 at step 2.
     * doneExplode is passed true from step 4 on.
     */
    void draw(Graphics g, int x, int y) {
        if (nDoing >= 0){
            nframe = (nframe+1)%frame.length;
            for (int i=0; i<frame.length; i++) {
                if (frame[nframe] == null) {
                    try {
                        frame[i] = Image.createImage("/res/Ecffet/ecffet" + i + ".png");
                    } catch (Exception e) {}
                }
            }
            g.drawImage(frame[nframe], x-20, y-10, 0);
        }else{
            hDirection = (-nDoing)<<4;
            
            nLevel = (-nDoing)*20;
            for (int i=0; i<frame.length; i++) {
                if (frame[nframe] != null) {
                    frame[nframe] = null;
                }
            }
            App.MainDungeon.cmd.doneExplode(this, nDoing <= -4);
            drawExplode(g, x, y);
        }
    }
    /**
     * Draws a jagged chain of n segments from a point on the ellipse, each new end at a further
     * random angle, tinted by nDoing.
     */
    void drawLeadLine(Graphics g, int deg, int n, int cx, int cy, int r){
        int x = (MathExt.cos(deg) * r) >> 10,     
            y = (MathExt.sin(deg) * r) >> 11;
        g.setColor(png.getRGB(nDoing * 10, 16776960, keyRGB));
        for (int i = 0; i < n; i++){
            deg += App.getRnd(360);
            int x1 = (MathExt.cos(deg) * r) >> 10,     
                y1 = (MathExt.sin(deg) * r) >> 11;            
            g.drawLine(x + cx, y + cy, x1 + cx, y1 + cy);
            x = x1; y = y1;
        }
    }  
    /**
     * Draws 60 lines six degrees apart, a full circle, from a random start angle.
     */
    boolean drawExplode(Graphics g, int xOrg, int yOrg){
        int deg = App.getRnd(360);
        for (int i = 0; i < 60; i++)
            drawLeadLine2(g, hDirection, (nAP*10)/nLevel, xOrg, yOrg, deg + i*6);
        return true;
    }
    /**
     * Shifting the sine by 11 rather than 10 halves the vertical radius, which gives a flat
     * ellipse. a is the angle's distance from vertical, mapped from 0–90 to 0–100 for the blend,
     * so deg 30 gives 66. Front points (y>0) and back points use different colours.
     */
    void drawLeadLine2(Graphics g, int r, int h, int cx, int cy, int deg){
        int a = Math.abs(Math.abs(deg%180) - 90);
        int x = (MathExt.cos(deg) * r) >> 10,     
            y = (MathExt.sin(deg) * r) >> 11;
        if (y > 0)
            g.setColor(png.getRGB((a*100)/90, 16776960, keyRGB));
        else
            g.setColor(png.getRGB((a*100)/90, 4210688, keyRGB));
        g.drawLine(x + cx, y + cy-h, x + cx, y + cy);
    }    

    void doNextFrame() {
        super.doNextFrame();
        TransfromXY();
    }
}
