/*
 * Animates a composite enemy drawn as eight small sprites, each placed at an x,y offset from the
 * object's position taken from the _xy row of the current motion frame. Rows 0-2 are standing and
 * walking poses, and rows 3-14 are three-row attack sequences for each direction. When the motion
 * frame changes, doNextFrame copies the old pose into _oxy and draw slides every piece toward the
 * new pose over up to 5 sub-ticks. The wire type given to the constructor picks which four images
 * the pieces cycle through and how fast.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class objWired extends obj2D
{
	static Image frame[];
	static int nCount=0;

	/**
	 * Eight x,y pairs per motion frame, indexed by nCurrentMotionFrame.
	 */
	static final int _xy[][]=new int[][]
	{
		{13,-19,8,-22,6,-3,0,-24,0,-10,-8,-16,-6,3,-12,-12},	// 0
		{14,-14,9,-19,2,-5,0,-24,0,-10,-8,-18,-2,5,-14,-14},	// 1
		{12,-23,6,-22,10,-1,0,-24,0,-10,-6,-16,-10,1,-6,-12},	// 2
		
		{15,-18,10,-24,9,0,0,-22,0,-7,-10,-13,-9,0,-15,-2},	// 3
		{14,-23,10,-27,9,0,4,-24,2,-8,-2,-11,-9,0,15,-2},		// 4
		{20,-6,14,-18,9,0,4,-24,2,-8,-8,-20,-9,0,-16,-10},		// 5
		
		{-15,-18,-10,-24,-9,0,0,-22,0,-7,10,-13,9,0,15,-2},	// 6
		{-14,-23,-10,-27,-9,0,-4,-24,-2,-8,2,-11,9,0,-15,-2},	// 7
		{-20,-6,-14,-18,-9,0,-4,-24,-2,-8,8,-20,9,0,16,-10},	// 8
		
		{16,-23,12,-25,9,0,0,-22,0,-7,-8,-16,-9,0,-18,-10},	// 9
		{18,-13,7,-19,9,0,-4,-20,-2,-6,-14,-20,-9,0,-17,-30},	// 10
		{-12,-30,2,-29,9,0,-4,-20,-2,-6,-6,-13,-9,0,-13,-1},	// 11
		
		{-16,-23,-12,-25,-9,0,0,-22,0,-7,8,-16,9,0,18,-10},	// 12
		{-18,-13,-7,-19,-9,0,4,-20,2,-6,14,-20,9,0,17,-30},	// 13
		{12,-30,-2,-29,-9,0,4,-20,2,-6,6,-13,9,0,13,-1}		// 14
	};	
	/**
	 * Offsets of the pose being left, which are the start point of the slide in draw.
	 */
	int _oxy[]=new int[16];
	
	int nPattern;
	int nAniSpeed;
	
	static final int WIRE_FIRE=0;
	static final int WIRE_ELECTRIC=1;
	static final int WIRE_STONE=2;
	static final int WIRE_SIMU=3;
	
	objWired(TOB3 App,int nObjType,int nType)
	{
		super(App,nObjType);
		
		// The slide starts from row 0, so the first draw has a defined origin.
		resetWire(0);

		// An unknown type leaves nPattern and nAniSpeed at 0.
		switch(nType)
		{
		case WIRE_FIRE:
			nPattern=0;
			nAniSpeed=5;
			break;
		case WIRE_ELECTRIC:
			nPattern=4;
			nAniSpeed=6;
			break;
		case WIRE_STONE:
			nPattern=8;
			nAniSpeed=6;
			break;
		case WIRE_SIMU:
			nPattern=12;
			nAniSpeed=7;
			break;
		}

	}
	
	boolean load()
	{
		super.load();
		if(frame!=null&&nCount==frame.length) return true;
		
		if(nCount==0)
		  frame=new Image[16];
		
		try 
		{
			frame[nCount]=Image.createImage("/res/mobw/"+nCount+".png");
			if(nCount<frame.length) nCount++;
		} catch (Exception e) 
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
	 * Milliseconds since the first call on this object; it drives the cycling of piece images, not
	 * motion.
	 */
	int getDeg()
	{
		if(_gTimer==0)
		{
			_gTimer=MainIntro.currentMillis();
			return 0;
		}
		return (int)(MainIntro.currentMillis()-_gTimer);
	}
	
	void resetWire(int nSyncFrame)
	{
		for(int i=0;i<16;i+=2)
		{
			int dx=_xy[nSyncFrame][i];
			int dy=_xy[nSyncFrame][i+1];

			// Rows 0-2 are mirrored horizontally for odd directions; the attack rows already hold
			// their own offsets for each direction.
			if(nSyncFrame<3&&(nDirection&1)!=0)
				dx=-dx;
			_oxy[i]=dx;
			_oxy[i+1]=dy;
		}
	}

	void draw(Graphics g,int x,int y)
	{
		int deg=getDeg();
		// Elapsed ms pick the image step: a shift of 5 changes image every 32 ms and a shift of 7
		// every 128 ms. t is incremented per piece, so neighbouring pieces show different images
		// of the group of four.
		int t=(deg>>nAniSpeed)&3;

		for(int i=0;i<16;i+=2)
		{
			int dx=_xy[nCurrentMotionFrame][i];
			int dy=_xy[nCurrentMotionFrame][i+1];

			if(nCurrentMotionFrame<3&&(nDirection&1)!=0)
				dx=-dx;
			// interpolate from the previous frame's position over 5 sub-ticks
			dx=(dx-_oxy[i])*nSubTick/5+_oxy[i];
			// Integer blend; for example moving from 13 to 15 at sub-tick 3 gives (2*3)/5+13 = 14,
			// and sub-tick 5 lands on the target itself.
			dy=(dy-_oxy[i+1])*nSubTick/5+_oxy[i+1];
			g.drawImage(frame[nPattern+(t&3)], 
						x+dx, 
						y+dy, 
						Graphics.HCENTER|Graphics.BOTTOM);
			t++;
		}
	}
	
	/**
	 * Walking adds 0,1,0,2 to the base row. nLastFrame is the row being moved toward and nSubTick
	 * the slide progress from 0 to 5.
	 */
	int nWalkFrame[]=new int[]{0,1,0,2},nLastFrame=0,nSubTick=0,nLFR;
	void doNextFrame()
	{
		super.doNextFrame();

		switch(nLastAction)
		{
			case DO_STAND:
				nCurrentMotionFrame=nNextMotionFrame;
				break;
			case DO_WALK:
       			if(!App.MainDungeon.cmd.Go(this))
       			{
       				nCurrentMotionFrame=nNextMotionFrame;
       				OnEvent(DO_STAND,-1);
       				break;
       			}
       			// The pose changes every 6 ticks, or every 3 while chasing; for example nTick 7
       			// without chasing gives index 1, which is row 1.
       			nCurrentMotionFrame=nNextMotionFrame+nWalkFrame[(nTick/(bChasing?3:6))&3];
				break;
			case DO_ATTACKM:
				{
					// The checks run from widest to narrowest so the last match wins: frames 0-5
					// show row 3+direction*3, frame 6 the next row and frame 7 the one after. At 8
					// the hit lands and the pose returns to row 0.
					int fr=getFrame();
					if(fr<8) nCurrentMotionFrame=nNextMotionFrame+2;
					if(fr<7) nCurrentMotionFrame=nNextMotionFrame+1;
					if(fr<6) nCurrentMotionFrame=nNextMotionFrame;
					if(nLFR!=fr)
					{
						nLFR=fr;
					}
		    		if(fr>=8)
		    		{
		    			nCurrentMotionFrame=0;
		    			App.MainDungeon.cmd.AttackM(this);
					    bHold=false;
		    			OnEvent(DO_STAND,-1);
		    		}
				}
				break;
		}
		
		// On a pose change the previous row is copied into _oxy, mirrored by the current
		// direction, and the slide restarts.
		if(nCurrentMotionFrame>=0 && nLastFrame!=nCurrentMotionFrame)
		{
			resetWire(nLastFrame);
			nLastFrame=nCurrentMotionFrame;
			nSubTick=0;
		}
		// Chasing slides twice as fast, and the cap keeps the blend factor at no more than 5/5.
		nSubTick+=(bChasing?2:1);
		if(nSubTick>5) nSubTick=5;
				
		TransfromXY();
	}
	
	void OnEvent(int nType,int nNewDirection)
	{
		// Unlike the other enemies, this method has no bHold check of its own.
		if(nNewDirection>=0)  nDirection=nNewDirection;
		nLastAction=nType;

		switch(nType)
		{
			case DO_STAND:
				nNextMotionFrame=0;
				setDoing(0);
				break;
			case DO_WALK:
				nNextMotionFrame=0;
				setDoing(8); 
				break;
			case DO_ATTACKM:
				setTimer(nCoolTimeM);
				bHold=true;
				nNextMotionFrame=3+(nDirection*3);
				break;
		}

		super.OnEvent(nType,nNewDirection);
	}
}
