/*
 * Plays a staged intro: text lines revealed by scaling, a rotating tower of rings, scans that
 * highlight one ring, and a closing zoomed caption. prepare must run first to fix the area and
 * reset the scene. dispatch then runs each frame, calling prepareScene once whenever nScene
 * changes and drawing the current scene. Scene routines advance nScene themselves, and dispatch
 * returns true on scene 12.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import lantenor.MainIntro;

public class MovBabel extends MovBase {
	int cx, cy;
	int nScene, nLastScene;
	VectorString vs;
	
	MovBabel(TOB3 App) {
		super(App);
		this.vs = App.vs;
	}
	
	void prepare(Graphics g, int x, int y, int w, int h) {
		_x = x; _y = y;
		_w = w; _h = h;
		
		nLastScene = -1;
		nScene = 0;
		
		cx = _x+(_w/2); 
		cy = _y+(_h/2);
		
	}

	boolean dispatch(Graphics g) {
		if (nScene != nLastScene) {
			syncAnimation(30);
			nLastScene = nScene;
			prepareScene(g);
		}
		
		switch (nScene) {
			case 0: drawTitle(g); break;
			// Scene 1 draws the still tower once and moves on in the same frame; scene 10 falls to
			// the default message.
			case 1: view(g, _x, _y+(_h/4), _w/2, _h*3/4, 0, 0, 0); nScene++; break;
			case 2: drawMsg(g, cx, cy); break;
			case 3: scan(g); drawMsg(g, cx, cy); break;
			case 4: drawMsg(g, cx, cy); break;
			case 5: deepScan(g); break;
			case 6: drawMsg(g, cx, cy); break;
			case 7: deepScan(g); break;
			case 8: drawMsg(g, cx, cy); break;
			// Scene 9 outlines the ring whose bounds view stored for floor 9.
			case 9: deepScan(g); g.setColor(0x00ff00); g.drawRect(targetX,targetY,targetWidth,targetWidth/2); break;
			case 11: fadeout(g); break;
			case 12: return true;
			default:
				drawMsg(g, cx, cy);				
		}
		
		return false;
	}

	void prepareScene(Graphics g) {
		switch (nScene) {
			case 0: 
				vs.setScale(_w/12, _h/12);
				App.txt.read(TextFile.TYPE_MISC, 5);
				App.txt.readScene(0);
				strMsg = null;
				nLine = 0;
				break;
			case 2: 
				App.txt.readScene(1);
				vs.setScale(8,8);
				strMsg = null;
				nLine = 0;
				break;
			case 3:
				App.txt.readScene(2);
				nLine = 0;
				g.setColor(0);
				g.fillRect(cx, _h/4, _w/2, _h-(_h/4));
				break;
			case 4:
				nLine = 0;
				App.txt.readScene(3);
				g.setColor(0);
				g.fillRect(cx, _h/4, _w/2, _h-(_h/4));
				break;
			case 6: App.txt.readScene(4); break;
			case 8:
				nLine = 0;
				App.txt.readScene(5);
				g.setColor(0);
				g.fillRect(cx, _h/4, _w/2, _h*3/4);
				break;
			default:
				// Scenes 1, 5, 7 and 9 load no text; every scene from 10 up reloads text scene 6
				// and clears the area right of centre below the top quarter.
				if (nScene >= 10) {
				nLine = 0;
				App.txt.readScene(6);
				g.setColor(0);
				g.fillRect(cx, _h/4, _w/2, _h*3/4);
				}
				break;
		}
	}

	void drawTitle(Graphics g) {
		String strTmp = null;
		if (MainIntro.verifyCheck2()) return;
		int t	= getRealTime();
		int rx	= _x+ _w - (_w/12);
		int y	= nLine*vs.nCharHeight+_y;

		if (strMsg == null) {
			if ((strMsg = App.txt.readNextLine()) == null) {
				nScene++;
				return;
			}
		}
		
		// The horizontal scale grows with time up to _w/12, stretching the line in from the right
		// edge; at full width the line is done and the next one starts one character height lower.
		t >>= 5;
		if (t>_w/12) t = _w/12;
		vs.xScale = t;
			
		g.setColor(0);
		g.fillRect(rx-(_w/2), y, _w/2, _h/12);
		g.setColor(0x00ff00);
		vs.drawString(g, strMsg, rx, y, Graphics.TOP|Graphics.RIGHT);
		
		if (t >= _w/12) {
			if (nLine == 2) {
				for (int i=0; i<3; i++)
					g.drawLine(rx+(_w/36*i),_y,rx+(_w/36*i),_y+(_h/4)-(_h/96));
			}
				
			syncAnimation(30);
			strMsg= null;
			nLine++;
		}
	}
	
	int[] xpos = new int[18], ypos = new int[18];
	String strMsg = null;
	int nLine;
	
	void drawMsg(Graphics g, int x, int y) {
		int t = getRealTime() >> 4;
		int h = 0;
		
		if (strMsg == null) {
			if ((strMsg = App.txt.readNextLine()) == null) {
				nScene++;
				return;
			}			
		}
		
		y += nLine*vs.nCharHeight;
		
		for (int i=0; i<strMsg.length(); i++) {
			// Each character's height is t*t/150 minus its index, clamped to the character height;
			// at t 40 the first is 10 high and the fourth 7 before clamping. The line ends when
			// the last character is full height, since h keeps its value.
			if ((h=(t*t/150)-i)>vs.nCharHeight) h = vs.nCharHeight;
			if (h<0) h=0;
			
			vs.yScale = h;
			g.setColor(0);
			g.fillRect(x,y,vs.nCharWidth,vs.nCharHeight);
			g.setColor(0x00ff00);
			vs._draw(g, strMsg.charAt(i), x, y);
			x+=vs.nCharWidth;
		}
		
		if (h==vs.nCharHeight) {
			nLine++;
			syncAnimation(30);
			strMsg = null;
		}
	}
	
	void scan(Graphics g) {
		String strTmp = null;
		if (MainIntro.verifyCheck2()) return;
		Runtime rt = null;
		long totalMemory = 0;
		Object d = null;
        int t = (int)(MainIntro.currentMillis()>>4);
        view(g, _x, _y+(_h/4), _w/2, _h*3/4, t, nLine, 0xffff00);
	}
	
	void deepScan(Graphics g) {
		int t = getRealTime()>>6;
        view(g, _x, _y+(_h/4), _w/2, _h*3/4, t, 9, 0xff0000); 
        if (t > 90) nScene++;
	}
	
	void fadeout(Graphics g) {
        int t = getRealTime()>>3, w;
        // The box width grows with the square of time from 10, and the caption is drawn at four
        // fifths of it; the scene ends once that scale exceeds the area width.
        w = (t*t/100)+10;
        g.setColor(0);
        g.fillRect(cx-(w*4), cy-(w/2), w*8, w);
        g.setColor(0x00ff00);
        g.drawRect(cx-(w*4), cy-(w/2), w*8, w);
        g.setColor(0xff0000);
        w = w*4/5;
        vs.setScale(w, w);
        vs.drawString(g, App.inCodeTexts[15], cx, cy, Graphics.HCENTER|Graphics.VCENTER);
        if (w > _w) nScene++;
	}
	
	int targetX = 0, targetY = 0, targetWidth = 0;
		
	void view(Graphics g, int x, int y, int w, int h, int deg, int nFloor, int fRGB) {        
        w--;
        int r = w/2;
        int LH = (y+h)-r/2;

        g.setColor(0);
        g.fillRect(_x, _y, _w/2, _h);
        _circle(g, x+(w/2), LH, r, deg, false);
        
        for (int j=1; j<13; j++) {
            LH-=h/14;
            // The radius is (w + 3w(1024 - sin)/1024)/8 with sine in 1024ths, so a sine of 0 gives
            // w/2 and 1024 gives w/8, and the rings narrow as they rise by h/14 each.
            r=w+((w*3*(1024-MathExt.sin(j*7)))>>10)>>3;
            _circle(g, x+(w/2), LH, r, deg, true);
                        
            // Only the ring whose index equals nFloor gets the spoke fill; floor 9 also stores its
            // bounding box, and floor 0 highlights nothing.
            if (nFloor == j) {
            	g.setColor(fRGB);
            	fillMeshArc(g, deg*2, x+(w/2), LH, r, r/2);
            	
            	if (nFloor == 9) {
            		targetX = x+(w/2)-r;
            		targetY = LH-(r/2);
            		targetWidth = 2*r;
            	}
            }      
        }        
	}

	void fillMeshArc(Graphics g, int deg, int cx, int cy, int rx, int ry) {
		for (int i=0; i<18; i++) {
			deg+=20;
			int x = (MathExt.cos(deg)*rx)>>10;
			int y = (MathExt.sin(deg)*ry)>>10;
			g.drawLine(x+cx, cy+y, cx, cy);
		}		
	}
	
	int tRGB = 0x00ff00;
	/**
	 * Traces 18 segments of 20 degrees, with the vertical offset shifted one bit further to squash
	 * the circle to half height. With bLink set, each point is joined to the point of the same
	 * index saved from the previous ring, so view must draw the unlinked base ring first.
	 */
	void _circle(Graphics g, int cx, int cy, int r, int deg, boolean bLink) {
		int x = (MathExt.cos(deg)*r)>>10;
		int y = (MathExt.sin(deg)*r)>>11;
		int x1, y1;

		for (int i=0; i<18; i++) {
			deg+=20;
			x1 = (MathExt.cos(deg)*r)>>10;
			y1 = (MathExt.sin(deg)*r)>>11;
                	
			g.setColor(png.getRGB(((MathExt.sin(i*20)*50)>>10)+50, 0x2000, tRGB));
			g.drawLine(x+cx, cy+y, x1+cx, cy+y1);                	
                	
			if (bLink) g.drawLine(x+cx, y+cy, xpos[i], ypos[i]);
			
			xpos[i] = x+cx;
			ypos[i] = y+cy;			
                    
			x = x1;
			y = y1;
		}		
	}
	
}
