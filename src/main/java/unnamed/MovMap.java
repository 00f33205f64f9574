/*
 * Shows a scrollable minimap of the 60x60 maze as an 18x18 grid of 4-pixel cells around a scroll
 * origin, with boss buildings, other mobs and the hero on top. prepare stores the drawing
 * rectangle and centres the origin on the hero. Each dispatch call applies the scroll velocity
 * that keyPress sets and keyReleased clears, then redraws everything. A marker that falls outside
 * the rectangle is replaced by a line from the grid centre toward it. dispatch always returns
 * false, so the map closes only when the clear key sets focused.nScene to 999.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * マップを表示させる
 */
public class MovMap extends MovBase{
    Dungeon dg;
    int xDIM,yDIM;
    int xOrg,yOrg;
    int dx,dy;
    boolean bEnlightened = false;

    MovMap(Dungeon dg){
        super(dg.App);
        this.dg = dg;
    }

    void prepare( Graphics g , int x , int y ,int w ,int h){
        _x = x;_y = y;_w = w;_h = h;
        g.setColor( 0 );g.fillRect(x, y , w , h);
        // Hero location divided by 64 gives the maze cell; for example xLoc 640 gives cell 10.
        xOrg = dg.hero.xLoc>>6;
        yOrg = dg.hero.yLoc>>6;
        dx=dy=0;
        syncAnimation(10);
    }


    /** マップの最大の表示範囲 */
    void fulldraw( Graphics g , boolean bEnlightened){
        g.setColor( 0 );
        g.fillRect(_x, _y , _w+1 , _h+1);

        // Starting 8 cells before the origin puts the origin cell in column 8, 32 pixels in.
        int oy = yOrg-8 , y = _y;
        for(int j=0;j<18;j++){
            // Rows and columns outside 0..59 are skipped but still advance the pixel position,
            // which keeps the grid aligned.
            if( oy>=0 && oy<60 ){
                int x = _x , ox= xOrg-8;
                for(int i=0;i<18;i++){
                    if( ox>=0 && ox<60 ){
                        int key = Maze.getMaze( ox,oy ) ;
                        // A cell is drawn when its low two bits are both set and either the floor
                        // is enlightened or bit 0x40 is set.
                        if( (key&3)==3 && (bEnlightened || ( key&0x40)>0)){
                            g.setColor( 0x38394E );
                            g.fillRect( x,y, 4 , 4);
                            g.setColor( 0xBBBCCF );
                            if( isWall( ox-1 , oy ))g.drawLine( x,y , x , y+3);// WEST
                            if( isWall( ox , oy-1 ))g.drawLine( x,y , x+3,y );// NORTH
                            if( isWall( ox+1 , oy ))g.drawLine( x+3,y , x+3 , y+3);// EAST
                            if( isWall( ox , oy+1 ))g.drawLine( x,y+3 , x+3 , y+3);// SOUTH
                            // ＮＳＷＥに接する線を引く。
                        }
                    }
                    ox++;x+=4;
                }
            }
            oy++;y+=4;
        }
    }

    boolean isWall( int ox , int oy ){
        // A neighbour counts as wall when its low two bits are not both set.
        return (Maze.getMaze( ox,oy)&3)!=3;
    }

    /** 各階ボスの表示 */
    int rgbBuilding[] = { 0xFF00FF , 0x0000FF , 0x00FF00 };
    void drawBuilding( Graphics g , boolean bEnlightened ){
        // floor is 1, 2 or 3 from nFloor modulo 3; nFloor 14 is handled first, whatever floor it
        // maps to.
        int floor = dg.nFloor%3+1;
        if( dg.nFloor ==14){
            // 妖蟲シペシ
            int x = (dg.map.building[0] &0xFF)*2+32-xOrg*4;
            int y = (dg.map.building[0] >>7)   +32-yOrg*4;
            g.setColor( rgbBuilding[0] );
            if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 3 , 3);
            else drawEdgeLine(g, x , y);
            return;
        }
        if( floor ==2){
            // ゴルガドラン
            for(int i=0;i<2;i++)if( dg.map.building[i]!=0){
                int x = (dg.map.building[i] &0xFF)*2+32-xOrg*4;
                int y = (dg.map.building[i] >>7)   +32-yOrg*4;
                g.setColor( rgbBuilding[i] );
                if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 3 , 3);
                else drawEdgeLine(g, x , y);
            }
            return;
        }
        if( floor ==3){
            // エルゾーマ エイファル マヌールタ
            int x = (dg.map.building[0] &0xFF)*2+32-xOrg*4;
            int y = (dg.map.building[0] >>7)   +32-yOrg*4;
            g.setColor( rgbBuilding[0] );
            if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 3 , 3);
            else drawEdgeLine(g, x , y);
            x = (dg.map.building[2] &0xFF)*2+32-xOrg*4;
            y = (dg.map.building[2] >>7)   +32-yOrg*4;
            g.setColor( rgbBuilding[2] );
            if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 3 , 3);
            else drawEdgeLine(g, x , y);
            return;
        }
        // Remaining case (floor 1): slots 1 and 2 when non-zero.
        for(int i=1;i<3;i++)if( dg.map.building[i]!=0){
            int x = (dg.map.building[i] &0xFF)*2+32-xOrg*4;
            int y = (dg.map.building[i] >>7)   +32-yOrg*4;
            g.setColor( rgbBuilding[i] );
            if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 3 , 3);
            else drawEdgeLine(g, x , y);
        }
    }

    /** MOBの表示（エスターカで） */
    void drawMOB( Graphics g ){
        // Every non-null object except the hero gets a 3-pixel red outline; the tighter bounds
        // keep the outline inside the rectangle, and mobs out of view get no edge line.
        for(int i=0;i<dg.cmd.objArray.length;i++)if( dg.cmd.objArray[i]!=null){
            int x = (dg.cmd.objArray[i].xLoc>>4)+32-xOrg*4;
            int y = (dg.cmd.objArray[i].yLoc>>4)+32-yOrg*4;
            if( 0<=x&&x<_w-1 && 0<=y&&y<_h-1 ){
                if( dg.cmd.objArray[i]!=dg.hero){
                    g.setColor( 0xFF0000 );
                    g.drawRect( x+_x  ,y+_y, 2 , 2);
                }
            }
        }
    }

    boolean dispatch( Graphics g ){
        int t = getRealTime()/10;

        xOrg  += dx;
        yOrg  += dy;

        // Trigger 450+nFloor marks the current floor as enlightened, which shows every open cell
        // and not only those with bit 0x40.
        fulldraw(g, dg.isTriggered( 450+dg.nFloor ) );
        drawBuilding( g, dg.isTriggered( 450+dg.nFloor ));
        // Mobs are shown only while isOnBelt(203) holds.
        if( dg.isOnBelt( 203 )) drawMOB( g );
        // The hero colour cycles every 100 steps of t, which is real time divided by 10.
        g.setColor( png.getRGB( t%100, 0xFFD900 ,0));
        // xLoc>>4 is the cell times 4 plus a sub-cell offset; for example xLoc 640 with xOrg 10
        // gives x 32, column 8.
        int x = (dg.hero.xLoc>>4)+32-xOrg*4;
        int y = (dg.hero.yLoc>>4)+32-yOrg*4;
        if( 0<=x&&x<_w && 0<=y&&y<_h) g.fillRect( x+_x  ,y+_y, 2 , 2);
        else drawEdgeLine(g, x , y);

        // 矢印を表示。
        dg.png.drawClipImage( g , dg.imgArrow, _x+_w/2-4, _y-6 , 0,0 ,9,5);
        dg.png.drawClipImage( g , dg.imgArrow, _x+_w/2-4, _y+_h+2 , 0,4 ,9,5);
        dg.png.drawClipImage( g , dg.imgArrow, _x -6, _y+_h/2-4 , 0,0 ,5,9);
        dg.png.drawClipImage( g , dg.imgArrow, _x +_w+2, _y+_h/2-4 , 4,0 ,5,9);

        return false;
    }

    void drawEdgeLine(Graphics g , int x1 , int y1 ){
        int ex=0,ey=0;
        // Point 36,36 is the centre of the 72-pixel grid, and the dominant axis picks the edge the
        // line starts from.
        int dx = 36-x1;
        int dy = 36-y1;
        if( Math.abs(dx)>Math.abs(dy)){
            // Example: x1 -20 and y1 36 give dx 56, dy 0 and ey 0, so the line runs from (0,36) on
            // the left edge to the centre.
            ey = (dy*36)/dx;
            if( x1<=0 ){ ex=0; ey = 36-ey; }
            if( x1>=_w ){ ex=_w; ey = 36+ey; }
        }else{
            ex = (dx*36)/dy;
            if( y1<=0 ){ ey=0; ex = 36-ex; }
            if( y1>=_h ){ ey=_h-1; ex = 36+ex; }
        }
        g.drawLine( ex+_x , ey+_y , _x+36 , _y+36);
    }

    void keyPress( MainBase focused , int keyCode ){
        System.out.println( "MovMap.keyPress -------------> keyCode="+keyCode+" focused.nScene="+focused.nScene);
        switch(keyCode){
        // Direction keys only set a velocity; dispatch applies it every frame until a key is
        // released.
        case def.KEY_UP:
        case def.KEY_NUM2:
            dy=-1;
            break;
        case def.KEY_RIGHT:
        case def.KEY_NUM6:
            dx=1;
            break;
        case def.KEY_LEFT:
        case def.KEY_NUM4:
            dx=-1;
            break;
        case def.KEY_DOWN:
        case def.KEY_NUM8:
            dy=1;
            break;
        case def.KEY_FIRE:
        case def.KEY_COML:
            // Fire recentres the origin on the hero.
            xOrg = dg.hero.xLoc>>6;
            yOrg = dg.hero.yLoc>>6;
            break;
        case def.KEY_CLR:
        case def.KEY_COMR:
            // 999 tells the owning scene to close the map.
            focused.nScene=999;
            break;
        }
    }

    void keyReleased( MainBase focused , int keyCode ){
        // Any key release stops scrolling on both axes.
        dx=dy=0;
    }
}
