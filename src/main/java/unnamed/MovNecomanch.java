/*
 * Plays a shock-wave spell effect: three flickering star sprites with line bursts at random spots
 * along the bottom of the area, lasting until the wave position s passes 720. The level in
 * App.MainDungeon.nBerserkLevel[0] picks the key colour and the odds of the extra bars drawn by
 * drawBloodLine. dispatch runs once per frame after prepare, redraws the temporary mob and returns
 * true when done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovNecomanch extends MovBase{
    int cx,cy;
    int nRate,keyRGB;

    MovNecomanch(TOB3 App){
        super(App);
        final int RGB[] = { 0x000000 , 0x008000 , 0x00FF00 , 0x008080 , 0x0000FF , 0x00FFFF };//透明色の指定
        nRate = App.MainDungeon.nBerserkLevel[0];
        // nRate must be 0..5 to index this table.
        keyRGB = RGB[nRate];//透明色の指定
        try{
            for(int i=0;i<4;i++)
                effectImage[i] = Image.createImage("/res/Ecffet/"+(i+10)+".png");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    void prepare( Graphics g , int x, int y, int w, int h){
        cx = x+w/2 ;
        cy = y+h - 16;
        syncAnimation(20);
    }

    int s=0,ls=0;
    boolean dispatch( Graphics g ){
        int t = getRealTime()>>2;
        int d=0;

        if( s-ls>=45 )ls=s;

        // Below 360, s grows with the square of quartered time (t*t/1000 passes 360 once t exceeds
        // about 600); after that it adds 18 per frame, so the end at 720 comes about 20 frames
        // later.
        if( s>360 ){//s(衝撃波の頭の位置)が一定距離を過ぎたら
            s+=18;
            d = (s-360)/18;
            if( d>10) d=10;
            App.MainDungeon._drawTempMob(g);//表示を維持
        }else{
            s = t*t/1000;
            d = 0;
        }
        if( s<=360 ) App.MainDungeon._drawTempMob(g);

        for(int i=0;i<3;i++){//ランダムに発生してくるアニメ根源。
            // Each sprite picks a new horizontal offset just before its 12-step counter wraps.
            if( frame_n[i] == 11 )x[i] = App.getRnd(60);
            frame[i] = (frame[i]+1)%4;//高速点滅
            frame_n[i] = (frame_n[i]+1)%12;
            // frame>>1 alternates images 0 and 1, holding each for two calls; for the burst lines,
            // counter 0..3 shows image 2, 4..7 shows image 3, and 8..11 shows none.
            g.drawImage( effectImage[frame[i]>>1] , cx-30+x[i] , cy , Graphics.BOTTOM|Graphics.HCENTER );//星型のやつ。
            //線。星型を中心にして全方位に線を放出
            if( (frame_n[i]>>2) == 0 || (frame_n[i]>>2) == 1 )g.drawImage( effectImage[(frame_n[i]>>2)+2] , cx-40+x[i] , cy , Graphics.TOP|Graphics.LEFT );
        }

        if( s>720 ) return true;
        return false;
    }

    //各アニメの設定//
    int[] frame = new int[3];
    int[] frame_n = new int[3];
    //書き出し位置を指定
    int x[] = {10,40,20};

    void drawBloodLine( Graphics g , int deg, int cx , int cy ,int r, int dy){
        // Draws four segments, each turning 30 degrees back and doubling the radius while the
        // centre rises by dy; the blend amount 100*r/64 grows with the radius.
        int x = (MathExt.cos(deg)*r )>>10 ;
        int y = (MathExt.sin(deg)*r )>>11 ;

        for(int i=0;i<4;i++){
            deg = deg-30;
            r<<=1;
            int x1 = (MathExt.cos(deg)*r )>>10 ;
            int y1 = (MathExt.sin(deg)*r )>>11 ;
            g.setColor( png.getRGB( 100 *r/64 , 0xFFFFFF ,keyRGB));
            g.drawLine( cx+x , cy+y , cx+x1 , cy+y1);
            x = x1;
            y = y1;
            cy-=dy;
        }

        if( nRate ==0 ) return;

        // With dy 10 and a non-zero nRate, a 3-pixel key-colour bar with a white centre line hangs
        // 40 pixels below the end whenever App.getRnd(6) is below nRate.
        if( dy==10 && (App.getRnd(6)<nRate)){
            g.setColor(keyRGB);
            g.fillRect( cx+x-1 , cy+y , 3, 40);
            g.setColor(0xFFFFFF);
            g.drawLine( cx+x , cy+y , cx+x , cy+y+40);
        }
    }
}
