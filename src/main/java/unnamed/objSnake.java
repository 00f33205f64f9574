/*
 * Animates a snake enemy from 24 images in /res/mob4, loaded one per load() call into a static
 * array shared by every snake. Walking frames form a four-image block per direction (direction*4),
 * and standing and attack frames form a two-image pair from 16 (direction*2+16). OnEvent chooses
 * the block and doNextFrame steps through it, moving through App.MainDungeon.cmd.Go.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class objSnake extends obj2D
{
	static Image frame[];
	static int nCount=0;

	objSnake(TOB3 App,int nObjType)
	{
		super(App,nObjType);
	}
	
	boolean load()
	{
		super.load();
		if(frame!=null&&nCount==frame.length) return true;
		
		if(nCount==0)
		{
			  frame=new Image[24];
			
			System.out.println("objSnake");
		}
		
		try 
		{
			frame[nCount]=Image.createImage("/res/mob4/"+nCount+".png");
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
    	// Some standing and attack images are shifted 7 pixels sideways, 17 and 23 to the right
    	// and 19 and 21 to the left, before the shadow and the sprite both use x.
    	switch(nCurrentMotionFrame)
    	{
    	case 17:
    	case 23:
    		x+=7;
    		break;
    	case 19:
    	case 21:
    		x-=7;
    		break;
    	}
		
		g.setColor(0);
		g.fillArc(x-frame[nCurrentMotionFrame].getWidth()/2, y-5,
				frame[nCurrentMotionFrame].getWidth(), 6, 0, 360);
    	g.drawImage(frame[nCurrentMotionFrame], x, y, Graphics.HCENTER|Graphics.BOTTOM);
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
       			if(!App.MainDungeon.cmd.Go(this))
       			{
           			nCurrentMotionFrame=nNextMotionFrame;
       				OnEvent(DO_STAND,-1);
       				break;
       			}
       			// The snake moves on every walking tick and cycles its four images by the low two
       			// tick bits.
       			nCurrentMotionFrame=nNextMotionFrame+(nTick&3);
				break;
			case DO_ATTACKM:
				{
					// Before frame 7 the attack alternates the direction's first walk image on
					// even frames with the stand image on odd frames. Frame 7 shows the stand
					// image +1, and at 8 the hit lands and the snake stands.
					int fr=getFrame();
					if(fr<7)
					{
						if((fr&1)==0)
						  nCurrentMotionFrame=nDirection*4;
						else
				    		nCurrentMotionFrame=nNextMotionFrame;
						break;
					}
		    		nCurrentMotionFrame=nNextMotionFrame+1;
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
				nNextMotionFrame=nDirection*2+16;
				setDoing(0);
				break;
			case DO_WALK:
				nNextMotionFrame=nDirection*4;
				setDoing(4); 
				break;
			case DO_ATTACKM:
				setTimer(nCoolTimeM);
				bHold=true;
				nNextMotionFrame=nDirection*2+16;
				break;
		}

		super.OnEvent(nType,nNewDirection);
	}
}
