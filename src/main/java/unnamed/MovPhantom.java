/*
 * Plays a two-phase spell effect: a spinning sphere of eleven shaded arc rings, then groups of
 * three sprites flying outward from the centre. The level in App.MainDungeon.nBerserkLevel[1]
 * picks the key colour and the spacing used by drawMoonLine. Twelve images are loaded as four
 * groups of three, one group per flight direction. dispatch runs once per frame after prepare;
 * phase 0 uses real time, phase 1 uses the tick count, and it returns true once the tick passes
 * 15.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovPhantom extends MovBase{
    int cx,cy;
    int keyRGB;
    int nScene = 0;
    int nLevel;
    int nSeed;
    int sDeg;
    Random rnd;

    MovPhantom(TOB3 App){
        super(App);
        
        final int RGB[] = { 0x000000 , 0x008000 , 0x00FF00 , 0x008080 , 0x0000FF , 0x00FFFF };
        nLevel = App.MainDungeon.nBerserkLevel[1];
        // nLevel must be 0..5 to index this table.
        keyRGB = RGB[nLevel];
        nScene=0;

        // The seed is kept so that phase 0 can reset the generator every frame.
        nSeed = App.getRnd(0x00FFFFFF);
        rnd = new Random(nSeed);

        try{
            for(int i=0;i<12;i++)
            {   effectImage[i] = Image.createImage("/res/Ecffet/"+(i+20)+".png");}
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    void prepare( Graphics g , int x, int y, int w, int h){
        cx = x+w/2 ;
        cy = y+h - 16;
        syncAnimation(20);
    }

    int s=0;
    int frame;

    boolean dispatch( Graphics g ){
        int t;

        switch(nScene){
        case 0:
            t = getRealTime();
            App.MainDungeon._drawTempMob( g );
            // Reseeding every frame gives each ring the same random start angle, so the sphere
            // turns smoothly instead of jittering.
            rnd.setSeed( nSeed);
            drawSphere( g, t/2 );

            // Phase 0 ends once real time passes 1080; the timer then restarts for phase 1.
            if( t>72*15 )
            {   nScene++;
                App.doVibration();
                syncAnimation(20);}
            break;
        case 1:
            t = getTick();
            // Distance grows with the square of the tick (tick 10 gives s 100) and is projected
            // along sDeg+45 with y halved.
            s = t*t;
            int x = (MathExt.cos( sDeg+45 ) * s) >> 10;
            int y = (MathExt.sin( sDeg+45 ) * s) >> 11;
            frame = ( frame +1 ) % 3;
            // The signs of the offset pick the image group: both positive uses 3..5, x positive
            // with y negative uses 9..11, both negative uses 6..8, and any other case, zero
            // included, uses 0..2; frame cycles 0..2 each call.
            if( x>0 && y>0)
            {
                g.drawImage( effectImage[frame+3] , cx+x , cy+y+20 , Graphics.BOTTOM|Graphics.HCENTER );
                g.drawImage( effectImage[frame+3]  , cx+x , cy+y , Graphics.BOTTOM|Graphics.HCENTER );
                g.drawImage( effectImage[frame+3]  , cx+x-20 , cy+y+20 , Graphics.BOTTOM|Graphics.HCENTER );
            }
            else if( x>0 && y<0)
            {
                g.drawImage( effectImage[frame+9] , cx+x-20 , cy+y-15 , Graphics.BOTTOM|Graphics.HCENTER );
                g.drawImage( effectImage[frame+9] , cx+x , cy+y , Graphics.BOTTOM|Graphics.HCENTER  );
                g.drawImage(effectImage[frame+9] , cx+x+20 , cy+y+25 , Graphics.BOTTOM|Graphics.HCENTER  );
            }
            else if( x<0 && y<0)
            {
                g.drawImage( effectImage[frame+6] , cx+x-10 , cy+y+30 , Graphics.BOTTOM|Graphics.HCENTER );
                g.drawImage(effectImage[frame+6] , cx+x, cy+y , Graphics.BOTTOM|Graphics.HCENTER  );
                g.drawImage(effectImage[frame+6], cx+x+30 , cy+y-20 , Graphics.BOTTOM|Graphics.HCENTER  );
            }
            else
            {
                g.drawImage(effectImage[frame] , cx+x-15 , cy+y-20 , Graphics.BOTTOM|Graphics.HCENTER );
                g.drawImage( effectImage[frame] , cx+x , cy+y , Graphics.BOTTOM|Graphics.HCENTER  );
                g.drawImage( effectImage[frame] , cx+x+25 , cy+y , Graphics.BOTTOM|Graphics.HCENTER  );
            }
            App.MainDungeon._drawTempMob( g );
            if( t>15 ) return true;
            break;
        }
        return false;
    }

    void drawSphere( Graphics g , int t){
        int angle = 97;
        // Eleven rings, angle 97 to 247 in steps of 15, each with a radius from the cosine of its
        // angle and each 3 pixels above the last.
        for(int i=1;i<12;i++){
            int r = MathExt.cos( angle )>>6;
            drawLeadLine( g , t+rnd.nextInt() , 8 , r , cy-i*3);
            angle += 15;
        }
    }
    void drawLeadLine( Graphics g , int deg,int steps,int r,int cy){
        int x = (MathExt.cos( deg )*r )>>10 ;
        int y = (MathExt.sin( deg )*r )>>11 ;
        // The base colour blends by y relative to r, so one side of the arc is stronger than the
        // other; each of the steps segments then fades further by 100*i/steps.
        int RGB = png.getRGB( 50+y*50/r , 0xFFFFFF ,keyRGB);//境界線をごく薄くするための処理。
        for( int i=0;i<steps;i++){
            // Each segment moves the arc 4 degrees back, so 8 steps span 32 degrees.
            deg-=4;
            int x1 = (MathExt.cos( deg )*r )>>10 ;
            int y1 = (MathExt.sin( deg )*r )>>11 ;
            g.setColor( png.getRGB( 100 *i/steps , RGB, 0) );
            g.drawLine( cx+x , y+cy , cx+x1 , cy+y1);
            x = x1;
            y = y1;
        }
    }

    void drawMoonLine( Graphics g ,int deg,int cx,int cy ,int t){
        // Samples are spaced 10-nLevel apart over a range of 90.
        int k=10-nLevel;

        for(int i=0;i<90;i+=k){
            int x = MathExt.cos( deg )>>5 ;
            int y = MathExt.sin( deg )>>6 ;

            // d is 0 in the middle (i 45) and grows toward both ends, so marks there get longer
            // and lighter as t grows.
            int d = Math.abs(i-45);

            drawMarkLine(g,x+cx,y+cy, 1+(d*t>>5) , png.getRGB( d*2, 0xFFFFFF ,keyRGB) );

            deg+=k;
        }
    }
    void drawMarkLine( Graphics g ,int x,int y , int d , int sRGB){
        int dy = 0,dx=0;
        int nLen=0;
        for(int i=0;i<4;i++){
            nLen+=d;
            g.setColor( png.getRGB( i*25 , sRGB ,0));
            // All marks share direction sDeg+225, opposite the phase-1 flight direction sDeg+45.
            int dx1 = (MathExt.cos( sDeg+225 ) * nLen )>>10 ;
            int dy1 = (MathExt.sin( sDeg+225 ) * nLen )>>11 ;
            g.drawLine( x+dx , y+dy , x+dx1 , y+dy1);
            dx = dx1;
            dy = dy1;
        }
    }
}
