/*
 * Drives a slime-type enemy from a static sprite set shared by all slimes and loaded one image per
 * load() call. OnEvent sets the action, doNextFrame advances it each tick, and draw paints a
 * shadow and the current frame. Walking stores frame 0 as a marker, which draw replaces with a
 * wall-clock animation, so the walk cycle keeps a fixed speed whatever the tick rate.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class objSlime extends obj2D
{
	static Image frame[];
	static int nCount=0;

	objSlime(TOB3 App,int nObjType)
	{
		super(App,nObjType);
	}
	
	boolean load()
	{
		super.load();
		if(frame!=null&&nCount==frame.length) return true;
		
		if(nCount==0)
		{
			if(nObjType==3)
			  frame=new Image[20];
			else if(nObjType==5)
			  frame=new Image[12];
			else if(nObjType==6)
			  frame=new Image[12];
			else if(nObjType==7)
			  frame=new Image[24];
			else if(nObjType==8)
			  frame=new Image[12];
			else if(nObjType==11)
			  frame=new Image[16];
			else if(nObjType==13)
			  frame=new Image[20];
			
			System.out.println("LoadSlime");
		}
		
		try 
		{
			frame[nCount]=Image.createImage("/res/mob"+nObjType+"/"+nCount+".png");
			if(nCount<frame.length) nCount++;
		} catch (IOException e) 
		{
			e.printStackTrace();
		}

		return nCount==frame.length;
	}
	
	void unload()
	{
		if(frame==null) return;
		
		for(int i=0;i<frame.length;i++)  frame[i]=null;
		frame=null;
		nCount=0;
	}
	
	long _gTimer=0;
	/**
	 * Returns milliseconds since the first call on this instance; that first call records the
	 * start and returns 0.
	 */
	int getTick()
	{
		if(_gTimer==0)
		{
			_gTimer=MainIntro.currentMillis();
			return 0;
		}
		return (int)(MainIntro.currentMillis()-_gTimer);
	}

	void draw(Graphics g,int x,int y)
	{
		int nFrame=nCurrentMotionFrame;
		
		// Frame 0 cycles through images 0-3: one per 128 ms while chasing and one per 256 ms
		// otherwise. For example 700 ms elapsed without chasing gives (700>>8)&3 = 2.
		if(nFrame==0)
		{
			if(bChasing) nFrame=((getTick()>>7)&3);
			else		 nFrame=((getTick()>>8)&3);
		}
		
		g.setColor(0);
		g.fillArc(x-frame[nFrame].getWidth()/2, y-5,
				  frame[nFrame].getWidth(), 6, 0, 360);
    	g.drawImage(frame[nFrame], x, y, Graphics.HCENTER|Graphics.BOTTOM);
	}

	void doNextFrame()
	{
		super.doNextFrame();

		switch(nLastAction)
		{
			case DO_STAND:
				nCurrentMotionFrame=nNextMotionFrame;
				break;
			case DO_WALK:
				// The walk sprite comes from draw's timer, so only movement is done here; a
				// blocked step switches to standing.
				nCurrentMotionFrame=0;
       			if(!App.MainDungeon.cmd.Go(this))
       				OnEvent(DO_STAND,-1);
				break;
			case DO_ATTACKM:
				{
					// The melee attack shows frame 0 until 6 elapsed frames, then frames
					// direction*2+4 and +1 at 6 and 7. At 8 the hit is applied and the slime
					// stands on frame 3. For example direction 1 at frame 7 shows image 7.
					int fr=getFrame();
					if(fr<6)
					{
						nCurrentMotionFrame=0;
						break;
					}
		    		nCurrentMotionFrame=
		    			nNextMotionFrame+(fr-6);
		    		
		    		if(fr>=8)
		    		{
		    			App.MainDungeon.cmd.AttackM(this);
					    // Cleared before OnEvent, which returns immediately while bHold is set.
					    bHold=false;
		    			OnEvent(DO_STAND,-1);
		    			nCurrentMotionFrame=3;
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
				nNextMotionFrame=3;
				setDoing(0);
				break;
			case DO_WALK:
				nNextMotionFrame=0;
				setDoing(3); 
				break;
			case DO_ATTACKM:
			// Ranged requests get the same melee setup and cooldown.
			case DO_ATTACKR:
				setTimer(nCoolTimeM);
				bHold=true;
				nNextMotionFrame=nDirection*2+4;
				break;
		}

		super.OnEvent(nType,nNewDirection);
	}
}
