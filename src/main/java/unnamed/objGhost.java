/*
 * Animates a mob whose images come from /res/mob<nObjType>/. load() is called repeatedly and loads
 * one frame per call into an array shared by every instance, returning true once all frames are
 * in; unload() empties that shared set. OnEvent sets the action, direction and motion-frame base.
 * doNextFrame advances that action each tick, moving through cmd.Go or striking through
 * cmd.AttackM. draw paints three copies circling a point, at an angle taken from elapsed time.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class objGhost extends obj2D {
	/**
	 * Both fields are static, so all instances share one image set, and nCount is the load
	 * progress.
	 */
	static Image[] frame;static int nCount=0;
	int r=8;
	objGhost(TOB3 App, int nObjType) {super(App, nObjType);}
	boolean load() {
		super.load();
		if(frame!=null&&nCount==frame.length)return true;
		// The array is sized only on the first call; for example, type 7 gets 24 frames.
		if(nCount==0){
			if(nObjType==3)frame=new Image[20];
			else if(nObjType==5)frame=new Image[12];
			else if(nObjType==6)frame=new Image[12];
			else if(nObjType==7)frame=new Image[24];
			else if(nObjType==8)frame=new Image[12];
			else if(nObjType==11)frame=new Image[16];
			else if(nObjType==13)frame=new Image[20];
			System.out.println("objGhost");
			System.out.println("nObjType="+nObjType);
		}
		try{
			// On IOException nCount stays put, so the next call retries the same index.
			frame[nCount]=Image.createImage("/res/mob"+nObjType+"/"+nCount+".png");
			if(nCount<frame.length)nCount++;
		}catch(IOException e){e.printStackTrace();}
		return nCount==frame.length;
	}
	void unload(){
		if(frame==null)return;
		for(int i=0;i<frame.length;i++)
			frame[i]=null;
		frame=null;nCount=0;
	}
	long _gTimer=0;
	/**
	 * The first call starts the clock and returns 0; later calls return the milliseconds since
	 * then, used as an angle.
	 */
	int getDeg(){
		if(_gTimer==0){_gTimer=MainIntro.currentMillis();return 0;}
		return (int)(MainIntro.currentMillis()-_gTimer);
	}
	void draw(Graphics g, int x,  int y) {
		int deg=getDeg();
		// Picks one of body frames 0..3, changing every 32 ms.
		int t=(deg>>5)&3;
		if(!bChasing)deg>>=2;
		if(MathExt.sin(deg)>0)deg-=120;
		if(MathExt.sin(deg)>0)deg-=120;
		if(nCurrentMotionFrame<4){
			g.setColor(0);
			g.fillArc(x-frame[t].getWidth()/2, y, frame[t].getWidth(), 6, 0, 360);
		}
		// Draws three copies 120 apart; dy shifts one bit more than dx, so the orbit is half as
		// tall as it is wide.
		for(int i=0;i<3;i++){
			int dx=MathExt.cos(deg)*r>>10;
			int dy=MathExt.sin(deg)*r>>11;
			g.drawImage(frame[t], x+dx, y+dy, 33);
			deg+=120;
		}
		if(nLastAction==DO_DEAD)return;
		// Offsets the attack pose by direction; for example, direction 0 moves it 14 right and 12
		// down.
		switch(nDirection){
		case 0:y+=12;x+=14;break;
		case 1:y+=12;x-=14;break;
		case 2:x-=13;break;
		case 3:x+=13;break;
		}
		// Frames from 4 up are attack poses; with base 4+dir*2, direction 1 alternates frames 6
		// and 7 via t&1.
		if(nCurrentMotionFrame>=4){
			g.setColor(0);
			g.fillArc(x-frame[nCurrentMotionFrame+(t&1)].getWidth()/2, y-5, frame[nCurrentMotionFrame+(t&1)].getWidth(), 6, 0, 360);
			g.drawImage(frame[nCurrentMotionFrame+(t&1)], x, y, 33);
		}
	}
	int nLFR=-1;
	void doNextFrame() {
		super.doNextFrame();
		// r is reset every tick, so only the attack branch shrinks the orbit.
		r=8;
		switch(nLastAction){
		case DO_STAND:nCurrentMotionFrame=nNextMotionFrame;break;
		case DO_WALK:
			if(!App.MainDungeon.cmd.Go(this))OnEvent(DO_STAND,-1);
			nCurrentMotionFrame=0;
			break;
		case DO_ATTACKM:
			int fr=getFrame();
			nWeight=fr*2+1;
			if(nLFR!=fr){
				nLFR=fr;
			}
			// The copies close in as the attack builds; fr=3 gives r=5.
			if(fr<7){
				r=8-fr;
				nCurrentMotionFrame=0;
			}else{
				r=1;
				nCurrentMotionFrame=nNextMotionFrame;
				// bHold must be cleared before OnEvent, which ignores every event while held.
				if(fr>=8){
					App.MainDungeon.cmd.AttackM(this);
					bHold=false;
					OnEvent(DO_STAND,-1);
				}
			}
		}
		TransfromXY();
	}
	void OnEvent(int nType, int nNewDirection){
		// Once an attack starts, events are dropped until doNextFrame releases the hold.
		if(bHold)return;
		if(nNewDirection>=0)nDirection=nNewDirection;
		nLastAction=nType;
		switch(nType){
		case DO_STAND:
			nWeight=1;
			nNextMotionFrame=0;
			setDoing(0);
		break;
		case DO_WALK:
			nNextMotionFrame=0;
			setDoing(2);
		break;
		case DO_ATTACKM:
			setTimer(nCoolTimeM);
			bHold=true;
			nNextMotionFrame=4+nDirection*2;
		break;
		}
		super.OnEvent(nType, nNewDirection);
	}
}
