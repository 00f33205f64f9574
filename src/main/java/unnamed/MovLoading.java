/*
 * Loading spinner that never finishes on its own, because both dispatch forms return false. One
 * form draws three arc trails on a 20-by-10 ellipse around a given point. The other draws in the
 * prepared rectangle, either as trails or, when bArt is set, as two counter-rotating squares. The
 * colour is gold by default and cyan when the second constructor is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovLoading extends MovBase {
	int keyRGB;
	boolean bArt=false;
	MovLoading(TOB3 App1){
		super(App1);
		keyRGB=0xffd900;
	}
	boolean dispatch(Graphics g,  obj2D mob,int xOrg, int yOrg) {
		int t=getRealTime();
		// t is used directly as degrees, so at normal speed one turn takes about 360 ms. The three
		// trails sit 120° apart.
		for(int i=0;i<3;i++)drawLeadLine(g,t+i*120,8,xOrg,yOrg,20,10);
		return false;
	}
	MovLoading(TOB3 App1,boolean bCascade){
		super(App1);		
		keyRGB=0x00d9ff;
		
	}
	boolean dispatch(Graphics g) {
		int t = getRealTime();
		int cx=_x+_w/2;
		int cy=_y+_h/2;
		
		if(bArt){
			int deg=t>>2;
			int r=_w/2;
			g.setColor(png.getRGB(Math.abs(MathExt.sin(deg)>>3), 0, keyRGB));
			drawCircle(g,cx,cy,r*3/5,deg);
			g.setColor(png.getRGB(Math.abs(MathExt.cos(deg)>>3), 0, keyRGB));
			drawCircle(g,cx,cy,r*9/10,-deg);
		} else {
			// nFPS and nLeadTime stay zero until syncAnimation is called, and this path divides by
			// both.
			for(int i=0;i<3;i++)drawLeadLine(g,t/nFPS+i*120,8,cx,cy,_w/2-1,_h/2-1);
		}
		return false;
	}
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
	 * Draws a square inscribed in radius r and rotated by deg, the same shape as the one in the
	 * intro animation.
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
}
