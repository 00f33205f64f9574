/*
 * Turns a ring of MAX_MENU item images around the centre of its rectangle and routes key presses
 * to tab switching and closing on the Dungeon. rotate sets a target nSelect, and each dispatch
 * call turns the ring toward it by elapsed time, one item step at a time. dispatch returns true
 * only when the ring is at rest. prepareImage allocates imgTmp, which drawLeadLine reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 持ち物メニュー用
 */
public class MovRTM extends MovBase{
    int MAX_MENU = 4;
    int nSelect=0;
    int nCurrentSelect = 0;
    int getSelect(){
        // Wraps the selection into 0..MAX_MENU-1 even for negatives: -1 gives (4 + -1) % 4 = 3.
        if( nCurrentSelect>=0)
            return nCurrentSelect%MAX_MENU;
        else
            return (MAX_MENU + (nCurrentSelect%MAX_MENU))%MAX_MENU;
    }

    Dungeon dg;

    boolean bClockwise = false;
    MovRTM(TOB3 App , Dungeon dg){
        super(App);
        this.dg = dg;
    }

    void prepareImage(){
        imgTmp = new Image[MAX_MENU];
    }

    void rotate( boolean bClockwise ){
        // The timer restarts only when idle. Repeated presses move nSelect ahead, and
        // nCurrentSelect catches up one quarter turn at a time, always turning toward nSelect.
        if( nSelect==nCurrentSelect)syncAnimation(10);
        nSelect += (bClockwise)?-1:1;
        this.bClockwise = nSelect < nCurrentSelect;
    }
                                                               


    boolean dispatch( Graphics g ){
        int cx=_x+_w/2;
        int cy=_y+_h/2;
        // Slot angle: with 4 items, selection 1 gives 0 degrees and selection 0 gives -90.
        int deg = nCurrentSelect*(360/MAX_MENU)-90;
        recoverScreen(g,false);

        int t;
        if( nSelect==nCurrentSelect){
            drawLeadLine(g,deg,cx,cy,(_w-20)/2);
            
            png.setFontColor(0xFFFFFF,-1);
            
            return true;
        }
        // t is real time divided by 3, capped at 90 degrees for 4 items; reaching the cap commits
        // one step and restarts the timer for the next.
        t = getRealTime()/(MAX_MENU-1);
        if( t>360/MAX_MENU ){
            t=360/MAX_MENU;
            syncAnimation(10);
            nCurrentSelect += (bClockwise)?-1:1;
        }
        deg += (bClockwise)?-t:t;
        drawLeadLine(g,deg,cx,cy,(_w-20)/2);
        return false;
    }

    void drawLeadLine( Graphics g , int deg,int cx,int cy,int r){
        // Items sit 360/MAX_MENU degrees apart, each centred on its point (anchor 3 is
        // HCENTER|VCENTER).
        for(int i=0;i<MAX_MENU;i++){
            int x = (MathExt.cos(deg)*r )>>10 ;
            int y = (MathExt.sin(deg)*r )>>10 ;
            g.drawImage( imgTmp[i],cx+x,cy+y,3);
            deg -= 360/MAX_MENU;
        }
    }
    void keyPress( MainBase focused , int keyCode ){
        switch(keyCode){
            case def.KEY_LEFT:           //説明切り替え
        	// Left and right keep initScene within 2..5 and reset the tab state.
        	if(dg.initScene>2){
        		dg.initScene--;
        		dg.draw_map=false;
        		dg.initTabFrame=0;
        		focused.nScene=0;
        		dg.initScene1=0;
        	}
            break;
            case def.KEY_RIGHT:           //説明切り替え
                if(dg.initScene<5){
                    dg.initScene++;
            	dg.draw_map=false;
            	dg.initTabFrame=0;
            	focused.nScene=0;
            	dg.initScene1=0;}
                break;
            case def.KEY_FIRE:
        	if(dg.initScene==4)  dg.initScene1=2;
                break;
        case def.KEY_CLR:
        case def.KEY_COMR:
	    // Closing sets 999 for the owner, restores the dungeon state and drops background images 0
	    // and 2.
	    focused.nScene=999;
	    if(focused.nScene==999){
		dg.returnState();
		dg.initTabFrame=0;
		dg.draw_map=false;
		dg.initScene=0;
    		dg.imageBackground[0]=null;dg.imageBackground[2]=null;
		
	    }
            break;
        }
    }

}
