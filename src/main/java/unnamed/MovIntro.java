/*
 * Intro animation. In the background it draws either rotating arc trails or, when bArt is set, two
 * squares turning in opposite directions. It then runs scene steps: nScene 0 is openDoor, 1 is
 * wait4Battle and 2 is run2Door. Any other value makes dispatch return true. Each scene change
 * restarts the clock at 30 FPS.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovIntro extends MovBase {
	int cx;
	int cy;
	int nScene,nLastScene;
	int keyRGB;
	MovIntro(TOB3 App1){
		super(App1);
		keyRGB=0xffd900;
	}
	boolean bArt=false;

	/**
	 * Draws a trail of a segments, each 4° further along the ellipse with radii rx and ry. The
	 * colour blend follows the segment index.
	 */
	void drawLeadLine(Graphics g,int deg,int a,int cx,int cy,int rx,int ry){
		int x = (MathExt.cos(deg)*rx)>>10 ;
		int y = (MathExt.sin(deg)*ry)>>10 ;
		for(int i=0;i<a;i++) {
			deg+=4;
			int x1 = (MathExt.cos(deg)*rx)>>10 ;
			int y1 = (MathExt.sin(deg)*ry)>>10 ;
			g.setColor(png.getRGB(i*100/a, 0, keyRGB));
			g.drawLine( x+cx,y+cy ,x1+cx ,y1+cy ) ;
			x = x1 ;
			y = y1 ;		
		}
	}
	/**
	 * Draws four chords 90° apart, which form a square inscribed in radius r and rotated by deg.
	 */
	public static void drawCircle(Graphics g,int cx,int cy,int r,int deg){
		int x = (MathExt.cos(deg)*r)>>10 ;
		int y = (MathExt.sin(deg)*r)>>10 ;
		for(int i=0;i<4;i++) {
			deg+=90;
			int x1 = (MathExt.cos(deg)*r)>>10 ;
			int y1 = (MathExt.sin(deg)*r)>>10 ;
		g.drawLine( x+cx,y+cy ,x1+cx ,y1+cy ) ;
			x = x1 ;
			y = y1 ;		
		}
	}
	
	boolean dispatch(Graphics g) {
		int t = getRealTime();
		
		int cx=_x+_w/2;
		int cy=_y+_h/2;
		if(bArt){
			int deg=t>>3;
			int r=_w/2;
			g.setColor(png.getRGB(Math.abs(MathExt.sin(deg)>>3), 0, keyRGB));
			drawCircle(g,cx,cy,r*3/5,deg);
			g.setColor(png.getRGB(Math.abs(MathExt.cos(deg)>>3), 0, keyRGB));
			drawCircle(g,cx,cy,r*9/10,-deg);
		} else {
			// nFPS is zero until syncAnimation has run, so the caller must sync before this path
			// is used.
			for(int i=0;i<3;i++)drawLeadLine(g,t/nFPS+i*120,8,cx,cy,_w/2-1,_h/2-1);
		}
		// A scene change is noticed on the next dispatch, which restarts the clock for the new
		// scene.
		if(nScene!=nLastScene){
			this.syncAnimation(30);
			nLastScene=nScene;
		}
		switch(nScene){
		case 0: openDoor(g);break;
		case 1: wait4Battle(g);	break;
		case 2: run2Door(g);		break;
		default: return  true;
		}
		return false;
	}

	void openDoor(Graphics g){
		int t = getTick();
		// After ten ticks nScene goes from 0 to 4. No case handles 4, so the following dispatch
		// returns true.
		if(t<=10) return;
		t-=10;
		if(t>32) t=32;
		{
			int h=_h;
			int w=h/20*t/32;
			int d=2*h/5;
			int y=cy+h/10;
			for(int i=0;i<d;i++) {
				int wi=w+i*2*w/d;
				y++;
			}
		}
		nScene+=4;
	}
	
	void wait4Battle(Graphics g) {
		int t=getTick();
		App.clear(g,0);
		int a=(t*t);
		// The door bobs with an amplitude that grows with t. The >>11 halves it, and after 25
		// ticks the next scene starts.
		int y=cy+((MathExt.sin(t*t)*t)>>11);
		_drawDoor(g,_h,cx,y);
		if(t>25) nScene++;
	}
	
	void _drawDoor(Graphics g,int s,int cx,int cy){
		
		int w=s/20;
		g.setColor(0xffffff);
		int d=2*s/5;
		int y=cy+s/10;
		for(int i=0;i<d &&  y<_h;i++) {
			int wi=w+i*2*w/d;
			y++;			
			g.setColor(png.getRGB(i*100/d, 0xffffff, 0));
		}	
	}
	
	void run2Door(Graphics g){
		int t=getRealTime();
		// s grows quadratically from _h. For example, t=100 gives 1.5·_h. The scene ends once s/20
		// reaches cx.
		int s=_h*t*t/20000+_h;
		g.setColor(0x000000);
		g.fillRect(_x, _y, _w, _h);
		_drawDoor(g,s,cx,cy);
		if(cx<=s/20){
			nScene++;
		}
	}

	void prepare(Graphics g,int x,int y,int w,int h) {//初始化
		_x=x;
		_y=y;
		_w=w;
		_h=h;
		nScene=0;
		nLastScene=0;
		// The scene methods read these cx and cy fields. dispatch computes the same centre into
		// locals.
		cx=_x+_w/2;
		cy=_y+_h/2;
	}
}
