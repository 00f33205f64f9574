/*
 * Animates a worm enemy from 20 images in /res/mob2, held in a static array shared by all worms
 * and loaded one image per load() call. Walking uses one of two four-image blocks chosen by
 * direction parity, and standing and attack use three-image blocks from 8 (8+direction*3).
 * doNextFrame advances these each tick and moves the worm through App.MainDungeon.cmd.Go.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objWorm extends obj2D
{
	static Image frame[];
	static int nCount=0;

	objWorm(TOB3 App,int nObjType)
	{
		super(App,nObjType);
	}
	
	boolean load()
	{
		super.load();
		if(frame!=null&&nCount==frame.length) return true;
		
		if(nCount==0)
		  frame=new Image[20];
		
		try 
		{
			frame[nCount]=Image.createImage("/res/mob2/"+nCount+".png");
			if(nCount<frame.length) nCount++;
		} catch (Exception e) 
		{}

		return nCount==frame.length;
	}
	
	void unload()
	{
		if(frame==null) return;
		
		for(int i=0;i<frame.length;i++)  frame[i]=null;
		frame=null;
		nCount=0;
	}

	void draw(Graphics g,int x,int y)
	{
		g.setColor(0);
		// The shadow starts at y, so unlike the other enemies it sits below the sprite's base.
		g.fillArc(x-frame[nCurrentMotionFrame].getWidth()/2, y,
				  frame[nCurrentMotionFrame].getWidth(), 6, 0, 360);
    	g.drawImage(frame[nCurrentMotionFrame], x, y, Graphics.HCENTER|Graphics.BOTTOM);
	}

	void doNextFrame()
	{
		super.doNextFrame();

		// While App.gcMain.visiber is set, the worm neither animates nor has TransfromXY applied
		// after the inherited step.
		if(App.gcMain.visiber) return;
		
		switch(nLastAction)
		{
			case DO_STAND:
				nCurrentMotionFrame=nNextMotionFrame;
				break;
			case DO_WALK:
				int _tick;
				// In an 8-tick cycle, ticks 0-2 show frames +0..+2 in place and ticks 3-7 step and
				// show +3 with the hold set. For example direction 3 walks on images 4-7.
				_tick=nTick&7;
   				bHold=false;
				if(_tick<3)
				{
					nCurrentMotionFrame=nNextMotionFrame+_tick;
					break;				
				}
				
       			if(!App.MainDungeon.cmd.Go(this))
       			{
       				nCurrentMotionFrame=nNextMotionFrame;
       				OnEvent(DO_STAND,-1);
       				break;
       			}
       			nCurrentMotionFrame=nNextMotionFrame+3;
				bHold=true;
				break;
			case DO_ATTACKM:
				{
					// Before frame 7 the attack alternates base and base+1, frame 7 shows base+2,
					// and at 8 the hit lands and the worm stands.
					int fr=getFrame();
					if(fr<7)
					{
						nCurrentMotionFrame=nNextMotionFrame+(fr&0x1);
						break;
					}
					nCurrentMotionFrame=nNextMotionFrame+2;
					if(fr>=8)
					{
						App.MainDungeon.cmd.AttackM(this);
						// Cleared before OnEvent, which returns immediately while bHold is set.
						bHold=false;
						OnEvent(DO_STAND,-1);
					}
				}
				break;
		}
		
		TransfromXY();
	}
	
	void OnEvent(int nType,int nNewDirection)
	{
		if(bHold) return;
		if(nNewDirection>=0)  nDirection=nNewDirection;
		nLastAction=nType;

		switch(nType)
		{
			case DO_STAND:
				nNextMotionFrame=8+(nDirection*3);
				setDoing(0);
				break;
			case DO_WALK:
				nNextMotionFrame=(nDirection&1)*4;
				setDoing(2);
				break;
			case DO_ATTACKM:
			case DO_ATTACKR:
				setTimer(nCoolTimeM);
				bHold=true;
				nNextMotionFrame=8+(nDirection*3);
				break;
		}
	
		super.OnEvent(nType,nNewDirection);
	}	
}
