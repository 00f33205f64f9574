/*
 * Reveals the town picture through four centred clip windows, each twice as wide as the one
 * before. Each window's height grows with the square of the elapsed time. dispatch returns true
 * once the last window's top rises above _y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovEnterTown extends MovBase {
	int cx;
	int cy;
	int nTown;
	MovEnterTown(TOB3 App1, int nTown){
		super(App1);
		this.nTown=nTown;
	}
	
	boolean dispatch(Graphics g) {
		int nTick=this.getRealTime();
		int w=10;
		int h=10;
		int x=0;
		int y=cy;
		int octet=TOB3.SCREEN_WIDTH/8;
		for(int i=0;i<4;i++)	{ 	
			w=2* (i+1)*octet;
			x=cx-w/2;
			// Each window starts 50 time units after the previous one, and its height is rt²/200.
			// For example, rt=100 gives a height of 50.
			int rt=nTick-i*50;
			if(rt<0) rt=0;
			h=rt*rt/200;
			y=cy-h/2;
			g.setClip(x, y, w, h);
			png.drawGeneralImage(g, PNGList.MSR_TOWN0+nTown, 0, 0, App.ASH-42, 36);
		}
		return y<_y;
	}

	void prepare(Graphics g,int x,int y,int w,int h) {//初始化
		_x=x;
		_y=y;
		_w=w;
		_h=h;
		cx=_x+_w/2;
		cy=_y+_h/2;
	}

}
