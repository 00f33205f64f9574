/*
 * A projectile spawned from a parent object, copying its position, direction and attack power.
 * Each tick it moves through cmd.Go. Each draw asks cmd.AttackR for a hit and destroys the missile
 * on a hit or once nDoing reaches 0. Its picture is a shadow, an optional red orb and five
 * spinning three-segment rays; type-11 parents give cyan rays and no orb.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class objMissile extends obj2D {
	/**
	 * These are the two colour endpoints passed to png.getRGB for each ray segment.
	 */
	int keyRGB=0xff8080,keyDRGB=0xff0000;
	boolean bOrb=true;
	Random rnd;
	objMissile(obj2D mom) {
		super(mom.App, 99);
		this.xLoc=mom.xLoc;this.yLoc=mom.yLoc;
		this.nDirection=mom.nDirection;
		this.nLastAction=DO_BOMB;
		this.nCoolTimeM=1;this.nLevel=0;this.nHP=5;this._HP=5;this.nAP=mom.nAP;
		this.nDP=1;this.nSpeed=8;this.bChasing=true;this.nWeight=1;
		this.hDirection=16;this.nDoing=30;this.rRange=16;
		if(mom.nObjType==11){
			keyRGB=0x00ffff;
			keyDRGB=0x000000;
			bOrb=false;
		}
		rnd=new Random();
	}
	void draw(Graphics g, int x,  int y) {
		// Hit checks happen while drawing, and hDirection is zeroed once destroyed.
		if(this.App.MainDungeon.cmd.AttackR(this)||nDoing<=0){
			this.App.MainDungeon.cmd.destroyObj(this);
			hDirection=0;
		}
		g.setColor(0);g.fillArc(x-5,y-2,10,5,0,360);
		if(bOrb){
			g.setColor(0xff0000);
			g.fillArc(x-5,y-15,10,10,0,360);
		}
		drawSunLine(g,x,y-10);
	}	
	void drawSunLine(Graphics g, int cx, int cy){
		int d=5,deg;
		// Five rays sit 72 apart and turn 10 per tick.
		for (int i = 0; i <360; i+=72){
			deg=i+nTick*10;
			drawMarkLine(g, deg, cx, cy, d, keyRGB);
		}
	}
	void drawMarkLine(Graphics g, int deg, int x, int y, int d, int sRGB){
		int dx=0,dy=0,nLen=0;
		// The three segments reach out to lengths 5, 10 and 15, pointing opposite deg.
		for(int i=0;i<3;i++){
		nLen+=d;
		g.setColor(png.getRGB(i*33, sRGB, keyDRGB));
		int dx1=(MathExt.cos(deg+180)*nLen)>>11;
		int dy1=(MathExt.sin(deg+180)*nLen)>>11;
		g.drawLine(x+dx, y+dy, x+dx1, y+dy1);
		dx=dx1;
		dy=dy1;
		}
	}
	void doNextFrame() {
		super.doNextFrame();
		// A blocked move sets nDoing to 0, so the next draw destroys the missile.
		if(!this.App.MainDungeon.cmd.Go(this))
			this.nDoing=0;
		TransfromXY();
	}
}
