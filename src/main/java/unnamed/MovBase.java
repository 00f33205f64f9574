/*
 * Base class for timed screen effects. It holds the drawing rectangle, the PNGList and MSR shared
 * from TOB3, and an animation clock. A subclass calls syncAnimation to restart the clock and then
 * reads getTick or getRealTime on each frame. dispatch returns true once the effect has finished,
 * and the base version returns true at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class MovBase {
	int _x, _y, _w, _h;
	int nMovType = 0;
	PNGList png;
	MSR msr;
	TOB3 App;
	Image[] imgTmp;
	Image imgBack;
	Image[] effectImage = new Image[12];
	int nMPF,nFPS,nLeadTime=0;//meantime per frame
	MovBase(){
	
	}
	MovBase(TOB3 App1) {
		msr = App1.msr;
		png = App1.png;
		this.App = App1;

	}

	long _lt;

	/**
	 * nLeadTime starts at 1000 and shrinks or grows with App.fSpeed. fSpeed 3 gives 750 and fSpeed
	 * 1 gives 1500; at 10 FPS those make nMPF 75 and 150. Setting _lt to 0 makes the next clock
	 * read restart from now. getRealTime divides by nLeadTime and getTick by nMPF, so this must
	 * run first.
	 */
	void syncAnimation(int FPS) {
		_lt = 0;
		nLeadTime=1000;		
		if(App.fSpeed>2) nLeadTime-=(App.fSpeed-2)*250;
		if(App.fSpeed<2) nLeadTime+=(2-App.fSpeed)*500;
		nMPF=nLeadTime/FPS;nFPS=FPS;
	}

	int _nSyncTick;

	int getTick() {
		if (_lt == 0) {
			_lt = MainIntro.currentMillis();
			_nSyncTick = 0;
		}
		int nTmp;
		// The tick advances by at most one per call, so a slow caller falls behind instead of
		// skipping frames.
		if((int)((MainIntro.currentMillis() - _lt)/nMPF)>_nSyncTick){
			nTmp=++_nSyncTick;
	    }else nTmp=_nSyncTick;
		return nTmp;
	}

	int getRealTime() {
		if (_lt == 0){
			_lt = MainIntro.currentMillis();
		}
		// Wall time is scaled so that one nLeadTime span reads as 1000. At fSpeed 3, 750 ms gives
		// 1000.
		return (int) (1000L * (MainIntro.currentMillis() - _lt) / this.nLeadTime);
	}

	boolean dispatch(Graphics g) {
		return true;//true's drawing finished
	}

	boolean dispatch(Graphics g,  obj2D mob,int xOrg, int yOrg) {
		return true;
	}

	void prepare(Graphics g,int x, int y, int w, int h) {//初始化
		_x = x;
		_y = y;
		_w = w;
		_h = h;
	}

	void recoverScreen(Graphics g, boolean bReset) {
		if (imgBack != null) {
			g.drawImage(imgBack, _x, _y,
					Graphics.TOP | Graphics.LEFT);
		}
		if (bReset) {
			imgBack = null;
		}
	}
}
