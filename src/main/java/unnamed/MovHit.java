/*
 * Hit effect over a mob: a rising damage number, rays of blood lines and, for anything that is not
 * a hero, an alternating effect image. Call initParam before each use. The Random is reseeded with
 * the same seed every frame, so the rays keep their directions from frame to frame.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class MovHit extends MovBase {
	int keyRGB;
	int nSeed, nDamage,nLevel;	
	String strMsg;	
	Random rnd;
	int nScale=8;
	int nSoundType;
	MovHit(TOB3 App1,boolean bCascade) {
		super(App1);
		nMovType = 1;
		nSeed = App1.getRnd(0xffffff);
		rnd = new Random(nSeed);	
	}
	void initParam(boolean bCritical,int nDamage,obj2D mob){
		bSoundPlayed=false;
		nScale=8;
		// nHP must not be zero. Example: 30 damage against nHP 200 gives 1+600/200 = 4 rays, and
		// the count is capped at 10.
		nLevel = 1 + (nDamage * 20) / mob.nHP;
		if (nLevel > 10)
			nLevel = 10;
		if ((nDamage > 0)) {
			strMsg = null;		
			keyRGB = 0xffff00;
			strMsg = Integer.toString(nDamage);
			// Sound 5 plays for mobs with nDP of 300 or more, otherwise sound 4. A critical hit
			// overrides this with sound 6, red colour and scale 11. Damage of 0 or less leaves
			// strMsg, keyRGB and nSoundType at their earlier values.
			nSoundType=(mob.nDP>=300)?5:4;		
		} 
		if (bCritical) {				
			keyRGB = 0xff0000;	
			nSoundType=6;
			nScale=11;
		}
	}
	boolean bSoundPlayed=false;
	int frame;int BFrame;
	boolean dispatch(Graphics g, obj2D mob,int xOrg, int yOrg) {
		// t moves in steps of 4: 0, then 4 (the sound plays), then 8, which reaches 5 and ends the
		// effect.
		int t = getTick()*4;
		if((!bSoundPlayed)&&(t>0)){
			bSoundPlayed=true;
			App.playSonSound(nSoundType,false);
		}
		rnd.setSeed(nSeed);
		if (strMsg != null) {
			g.setColor(keyRGB);
			App.vs.setScale(nScale,nScale);
			App.vs.drawString(g, strMsg, xOrg, yOrg-t-20,
				Graphics.HCENTER | Graphics.BOTTOM);
		}		
		for(int i=0;i<nLevel;i++) { 
			drawBloodLine(g,rnd.nextInt()+i*120,xOrg,yOrg,t,t/2);
		}
		if(mob instanceof objBoss){
		}
		if(!(mob instanceof  objHero)){
			// frame alternates between 0 and 1 on each call.
			this.frame = (frame+1) % 2;
			try {
				g.drawImage(App.Ecffet[frame], xOrg - 20,
					yOrg - 15, 0);
					
				}catch(NullPointerException ex){
					// effect image not loaded: skip it
				}
		}		
		if(t>=5){
			mob.postMov=null;
		}
		return true;
	}
	/**
	 * Draws three segments stepping outward, with rx growing by 4 and ry by 2 per step and the
	 * colour blended at 0, 33 and 66.
	 */
	void drawBloodLine(Graphics g,int deg,int cx,int cy,int rx,int ry){
		int x = (MathExt.cos(deg)*rx)>>10 ;
		int y = (MathExt.sin(deg)*ry)>>10 ;
		for(int i=0;i<3;i++) {
			int x1 = (MathExt.cos(deg)*rx)>>10 ;
			int y1 = (MathExt.sin(deg)*ry)>>10 ;
			g.setColor(png.getRGB(i*100/3, 0, keyRGB));
			g.drawLine( x+cx,cy-y ,x1+cx ,cy-y1 ) ;
			x = x1 ;
			y = y1 ;
			rx+=4;
			ry+=2;
		}
	}
}
