/*
 * Plays a two-phase spell effect near the bottom centre of the area given to prepare. The first
 * phase is a four-frame flicker sprite; the second is a ring of rays that spin and grow with time.
 * The level in App.MainDungeon.nBerserkLevel[2] picks the key colour blended into the rays and how
 * closely they are spaced. dispatch runs once per frame after prepare, redraws the temporary mob
 * each frame, and returns true when the second phase ends.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ルーンストーム
 */
public class MovManastorm extends MovBase{
    int cx,cy;
    int keyRGB;
    int nScene = 0;
    int nLevel;
    int nSeed;
    Random rnd;

    MovManastorm(TOB3 App){
        super(App);
        
        final int RGB[] = { 0x000000 , 0x008000 , 0x00FF00 , 0x008080 , 0x0000FF , 0x00FFFF };
        nLevel = App.MainDungeon.nBerserkLevel[2];
        // The level indexes this six-entry table, so nBerserkLevel[2] must lie in 0..5 or the
        // lookup throws.
        keyRGB = RGB[nLevel];

        // Each instance gets its own seeded generator for ray lengths; it is never reseeded, so
        // the lengths change every frame.
        nSeed = App.getRnd(0x00FFFFFF);
        rnd = new Random(nSeed);

        try{
            for(int i=0;i<4;i++)
                effectImage[i] = Image.createImage("/res/Ecffet/ecffet"+i+".png");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    void prepare( Graphics g , int x, int y, int w, int h){
        cx = x+w/2 ;
        cy = y+h - 16;
        syncAnimation(20);
    }

    int s=0,v=0;
    int frame ;
    boolean dispatch( Graphics g ){
        int t = getRealTime();
        switch(nScene){
        case 0:
            int d = t/30;
            frame = ( frame +1 ) % 4 ;
            g.drawImage( effectImage[frame] , cx-15 , cy-5 , 0 );
            App.MainDungeon._drawTempMob( g );
            // Phase 0 lasts while elapsed time is at most 800; passing it restarts the timer for
            // phase 1 and vibrates once.
            if( t>800 ){
                nScene++;
                syncAnimation(20);
                App.doVibration();
            }
            break;
        case 1:
            // The quartered time serves as both start angle and radius, so the rays rotate and
            // expand together; ending at t>160 means about 644 raw time units.
            t>>=2;
            drawSunLine( g , t , t);
            App.MainDungeon._drawTempMob( g );
            if( t>160 ) return true;
            break;
        }
        return false;
    }

    /**
     * 中心から放射状に線を描く。
     */
    void drawSunLine( Graphics g,int deg,int r){
        // Step between rays: level 0 gives 10 degrees (36 rays), level 5 gives 5 degrees (72
        // rays).
        int k=10-nLevel;
        int d=10;

        for(int i=0;i<360;i+=k){
            int x = (MathExt.cos(deg)*r)>>10;
            // Shifting y one bit further than x halves the vertical reach, flattening the ring
            // into an ellipse.
            int y = (MathExt.sin(deg)*r)>>11;

            // A random 0..7 sets both the ray's segment length and its blend amount d*14 (0..98).
            d = rnd.nextInt()&0x07;

            drawMarkLine(g,deg,x+cx,y+cy, d , png.getRGB( d*14, 0xFFFFFF ,keyRGB));

            deg+=k;
        }
    }

    void drawMarkLine( Graphics g,int deg,int x,int y , int d , int sRGB){
        int dy = 0,dx=0;
        int nLen=0;
        for(int i=0;i<4;i++){
            nLen+=d;
            g.setColor( png.getRGB( i*25 , sRGB ,0));
            // Each segment points at deg+180, back toward the centre, ending at cumulative lengths
            // d, 2d, 3d and 4d, while the blend toward 0 rises 0, 25, 50, 75.
            int dx1 = (MathExt.cos( deg+180 ) * nLen )>>10 ;
            int dy1 = (MathExt.sin( deg+180 ) * nLen )>>11 ;
            g.drawLine( x+dx , y+dy , x+dx1 , y+dy1);
            dx = dx1;
            dy = dy1;
        }
    }
}
