/*
 * Animates a rat mob from 24 shared frames in /res/mob1/, loaded one per load() call into static
 * storage that unload() clears. OnEvent sets the action and frame base, and doNextFrame advances
 * it each tick. Walking uses cmd.Go, and attacking strikes through cmd.AttackM at frame 8. While
 * gcMain.visiber is set, only the base class advances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objRat extends obj2D {
	static Image[] frame;static int nCount=0;
	objRat(TOB3 App, int nObjType) {super(App, nObjType);}
	boolean load() {
		super.load();
		if(frame!=null&&nCount==frame.length)return true;
		if(nCount==0)frame=new Image[24];
		// Any exception is swallowed and nCount stays put, so the next call retries that frame.
		try{
			frame[nCount]=Image.createImage("/res/mob1/"+nCount+".png");
			if(nCount<frame.length)nCount++;
		}
		catch(Exception e){}
		return nCount==frame.length;
	}	
	void unload(){
		if(frame==null)return;
		for(int i=0;i<frame.length;i++)
			frame[i]=null;
		frame=null;nCount=0;
	}
	void draw(Graphics g, int x,  int y) {
		// Nudges frames so they sit correctly. Cases 17 and 19 fall through, so frame 17 shifts 4
		// down and 4 right, and frame 19 shifts 4 down and 4 left.
		switch(nCurrentMotionFrame){
		case 0: case 4:case 8:case 12:
			y+=2;break;
		case 17:y+=4;
		case 23:x+=4;break;
			
		case 19:y+=4;
		case 21:x-=4;break;
		}

		g.setColor(0);
		g.fillArc(x-frame[nCurrentMotionFrame].getWidth()/2, y-5, frame[nCurrentMotionFrame].getWidth(), 6, 0, 360);
		g.drawImage(frame[nCurrentMotionFrame], x, y, 33);
	}
	void doNextFrame() {
		super.doNextFrame();
		// The base update still runs first.
		if(App.gcMain.visiber)return;
		switch(nLastAction){
		case DO_STAND:
			nCurrentMotionFrame=nNextMotionFrame;
		break;
		case DO_WALK:
			if(!App.MainDungeon.cmd.Go(this)){
				nCurrentMotionFrame=nNextMotionFrame;
				OnEvent(DO_STAND,-1);
			}else
				nCurrentMotionFrame=nNextMotionFrame+(nTick&3);
			break;
		case DO_ATTACKM:
			int fr=getFrame();
			// From frame 7 the strike pose base+1 shows, and frame 8 applies the hit and ends the
			// hold.
			if(fr<7)nCurrentMotionFrame=nNextMotionFrame;
			else{
				nCurrentMotionFrame=nNextMotionFrame+1;
				if(fr>=8){
					App.MainDungeon.cmd.AttackM(this);
					bHold=false;OnEvent(DO_STAND,-1);
				}
			}
			break;
		}
		TransfromXY();
	}
	void OnEvent(int nType, int nNewDirection){
		if(bHold)return;
		if(nNewDirection>=0)this.nDirection=nNewDirection;
		nLastAction=nType;
		switch(nType){
		case DO_STAND:
			// Standing and attacking share the base 16+dir*2.
			nNextMotionFrame=16+nDirection*2;
			setDoing(0);
			break;
		case DO_WALK:
			nNextMotionFrame=nDirection*4;
			setDoing(2);
			break;
		case DO_ATTACKM:
			setTimer(nCoolTimeM);
			bHold=true;
			nNextMotionFrame=16+nDirection*2;
			break;
		}
		super.OnEvent(nType, nNewDirection);
	}
}
