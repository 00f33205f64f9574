/*
 * Loads and animates one robot-type dungeon enemy whose sprite set is chosen by nObjType and
 * shared by every instance through static fields. load() is called repeatedly and reads one PNG
 * per call until the array is full. unload() releases the set for all instances at once. OnEvent
 * picks an action and its base frame (direction*4). Each tick doNextFrame advances the frame,
 * steps through App.MainDungeon.cmd.Go and fires missiles, and draw paints the frame over a
 * shadow.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objRobotMk2 extends obj2D
{
	/**
	 * Static, so loading or unloading through any robot instance affects all of them; nCount is
	 * the number of images read so far.
	 */
	static Image frame[];
	static int nCount=0;

	objRobotMk2(TOB3 App,int nObjType)
	{
		super(App,nObjType);
	}
	
	/**
	 * Armed flag: set by each stand and consumed by the first missile of a ranged attack, so one
	 * attack fires once.
	 */
	boolean bLoaded=false;
	
	boolean load()
	{
		super.load();
		if(frame!=null&&nCount==frame.length) return true;
		
		// The array is allocated only at the start of a load, sized by nObjType; for example type
		// 7 gets 24 images.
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
			
			System.out.println("LoadRobotMk2");
		}
		
		try 
		{
			// On IOException nCount is not advanced, so the next call retries the same image
			// index.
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
	
	void draw(Graphics g,int x,int y)
	{
		g.setColor(0);
		// A black ellipse 6 pixels high, as wide as the sprite and centred on x, spans y-5 to y+1
		// as a shadow.
		g.fillArc(x-frame[nCurrentMotionFrame].getWidth()/2, y-5,
				  frame[nCurrentMotionFrame].getWidth(), 6, 0, 360);
    	g.drawImage(frame[nCurrentMotionFrame], x, y, Graphics.HCENTER|Graphics.BOTTOM);
    	
    	// While chasing, on every other tick an extra image (16 to 19) is drawn beside the step
    	// frame of each direction (3, 7, 11, 15), with its own shadow and offset; for example
    	// frame 7 adds image 17 at x+11, y-8.
    	if(bChasing&&(nTick&1)==0)
    	{
        	switch(nCurrentMotionFrame)
        	{
        	case 3:
            	g.setColor(0);
            	g.fillArc(x-frame[0x10].getWidth()/2-11, y-5-8,
            			  frame[0x10].getWidth(), 6, 0, 360);
            	g.drawImage(frame[0x10], x-11, y-8, Graphics.HCENTER|Graphics.BOTTOM);
        		break;
        	case 0x7:
            	g.setColor(0);
            	g.fillArc(x-frame[0x11].getWidth()/2+11, y-5-8,
            			  frame[0x11].getWidth(), 6, 0, 360);
            	g.drawImage(frame[0x11], x+11, y-8, Graphics.HCENTER|Graphics.BOTTOM);
        		break;
        	case 0xb:
            	g.setColor(0);
            	g.fillArc(x-frame[0x12].getWidth()/2+5, y-5-2,
            			  frame[0x12].getWidth(), 6, 0, 360);
            	g.drawImage(frame[0x12], x+5, y-2, Graphics.HCENTER|Graphics.BOTTOM);
        		break;
        	case 0xf:
            	g.setColor(0);
            	g.fillArc(x-frame[0x13].getWidth()/2-5, y-5-2,
            			  frame[0x13].getWidth(), 6, 0, 360);
            	g.drawImage(frame[0x13], x-5, y-2, Graphics.HCENTER|Graphics.BOTTOM);
        		break;
        	}
    	}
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
				int _tick;
				
				// When not chasing, an 8-tick cycle shows frames +0..+2 in place on ticks 0-2 and
				// tries a step on ticks 3-7. Chasing keeps the low 8 bits instead, so only ticks
				// 0-2 of every 256 skip the step and the robot moves almost every tick.
				if(bChasing) _tick=nTick&0xff;
				else		 _tick=nTick&7;
   				// Cleared first so OnEvent can take a stand or a new order; it is set again below
   				// after a successful step.
   				bHold=false;
				if(_tick<3)
				{
					nCurrentMotionFrame=nNextMotionFrame+_tick;
					break;				
				}
       			// A blocked step drops back to the base frame, switches to standing and ends the
       			// chase.
       			if(!App.MainDungeon.cmd.Go(this))
       			{
       				nCurrentMotionFrame=nNextMotionFrame;
       				OnEvent(DO_STAND,-1);
       				bChasing=false;
       				break;
       			}
   				nCurrentMotionFrame=nNextMotionFrame+3;
   				bHold=true;
				break;
			case DO_ATTACKR:
					// The ranged attack runs by elapsed frame: below 4 it shows the base frame and
					// from 4 to 7 frame +3, with the missile fired once after frame 3. From 8 on
					// it shows frame +1 and returns to standing.
					int fr=getFrame();
					if(bLoaded&&fr>3)
					{
						App.MainDungeon.cmd.addMissile(new objMissile(this));
						bLoaded=false;
					}
		    		nCurrentMotionFrame=nNextMotionFrame;
		    		if(fr>=4) nCurrentMotionFrame=nNextMotionFrame+3;
		    		
		    		if(fr>=8)
		    		{
		    			nCurrentMotionFrame=nNextMotionFrame+1;
					    // bHold must be cleared first, otherwise OnEvent would return at once and
					    // the robot would stay in the attack.
					    bHold=false;
		    			OnEvent(DO_STAND,-1);
		    		}
				break;
		}
		
		TransfromXY();
	}
	
	void OnEvent(int nType,int nNewDirection)
	{
		// Events are ignored while a step or an attack holds the robot; a negative direction keeps
		// the current one.
		if(bHold) return;
		if(nNewDirection>=0)  nDirection=nNewDirection;
		nLastAction=nType;

		switch(nType)
		{
			case DO_STAND:
				bLoaded=true;
				// Standing uses the second image of each direction's four-image block; for example
				// direction 2 gives frame 9.
				nNextMotionFrame=nDirection*4+1;
				setDoing(1);
				break;
			case DO_WALK:
				nNextMotionFrame=nDirection*4;
				setDoing(5);
				break;
			case DO_ATTACKR:
				setTimer(nCoolTimeR);
				bHold=true;
	    		nNextMotionFrame=nDirection*4;
				break;
		}
	
		super.OnEvent(nType,nNewDirection);
	}	
}
