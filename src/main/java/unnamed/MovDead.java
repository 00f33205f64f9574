/*
 * Death burst drawn over a mob. Eight lines run from the top of the screen down to points on a
 * flattened ring around the mob, and the ring widens over five ticks. The sound plays once, and
 * the effect clears mob.postMov when it ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovDead extends MovBase {
	int keyRGB;
	MovDead(TOB3 App1) {
		super(App1);
	}
	void initParam(int nDiffLevel){
		int[] nDestroyColor={0x000000,0x007f00,0xa0a000,0x7f0000};
		int nBonusLevel=0;
		// nDiffLevel up to -6 picks index 0, -5..-2 picks 1, -1..2 picks 2, and above 2 picks 3.
		if(nDiffLevel>-6) nBonusLevel++;
		if(nDiffLevel>-2) nBonusLevel++;
		if(nDiffLevel> 2) nBonusLevel++;			
		keyRGB=nDestroyColor[nBonusLevel];
	}
	boolean bSoundPlayed=false;
	boolean dispatch(Graphics g,  obj2D mob,int xOrg, int yOrg) {
		int t=getTick()+1;
		if((!bSoundPlayed)&&(t>1)){
			bSoundPlayed=true;
			App.sound.playCache(4);
		}
		if(t>5) t=5;
		int deg=App.getRnd(360);
		for(int i=0;i<8;i++)
			drawLeadLine(g,t<<1,xOrg,yOrg,deg+i*45);
		if (t >= 5) {
			mob.postMov = null;
		}
		return true;
	}

	void drawLeadLine(Graphics g,int r,int cx,int cy,int deg){
		int a=Math.abs(Math.abs(deg%180)-90);
		int x = (MathExt.cos(deg)*r) >> 10 ;
		// Shifting by 11 instead of 10 halves the vertical reach, which flattens the ring.
		int y = (MathExt.sin(deg)*r) >> 11 ;
		if(y>0) g.setColor(png.getRGB(a*100/90,0xffffff,keyRGB));
		else	g.setColor(png.getRGB(a*100/90,0x808080,keyRGB));
		g.drawLine( x+cx,0 ,x+cx ,y+cy ) ;
	}
}
