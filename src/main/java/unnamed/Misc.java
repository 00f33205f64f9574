/*
 * Draws popup frames, a cover background and word-wrapped text with helpers taken from TOB3 by
 * initMisc, which must run before any drawing. drawPopupFrame grows a frame over the first ticks
 * of a state and returns true once it reaches full size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Misc {
    PNGList png;
    MSR msr;
    VectorString vs;
    TOB3 App;
	
	/**
	 * Holds the corner images at indices 0 to 3 that both frame routines draw.
	 */
	static final Image[] imgFrame = new Image[6];
	MMF mmfTmp;	

	void initMisc(TOB3 App) {
		this.msr = App.msr;
		this.png = App.png;
		this.vs = App.vs;
		this.App = App;
	}
	
    /**
     * Any exception, interruption included, is swallowed, so the wait may end early without
     * notice.
     */
    void Sleep(int nMilisecond) {
        try {
    		Thread.sleep(nMilisecond);
        } catch (Exception e) { }            
    }
    
    boolean drawPopupFrame(Graphics g, int x, int y, int w, int h) {
        int cx, cy;
        int nR = App.nAniTicker > 4 ? 4 : App.nAniTicker;
        if (App.bQuickPopup) nR = 4;

        App.SetWindow(x, y, w, h);
	    cx = x+w/2;
	    cy = y+h/2;
	    
	    // Ticks 0 to 4 map to 60, 70, 80, 90 and 100 percent; at tick 1 a frame 100 wide is drawn
	    // 70 wide, starting 35 left of centre.
	    nR = 100 - (4-nR) * 10;
	    _drawPopupFrame0(g, cx-w*nR/200, cy-h*nR/200, w*nR/100, h*nR/100);
	    
	    return nR == 100;
    }
    
	void _drawPopupFrame0(Graphics g, int x, int y, int w, int h) {
		g.setColor(0x1B1C1C);
		g.fillRect(x+3, y+3, w-5, h-5);			
		g.setColor(0xF8C731);
		g.drawRect(x+5, y+2, w-11, h-6);
		g.setColor(0xCF9D29);
		g.drawRect(x+3, y+3, w-7, h-8);
		g.setColor(0xFFFFA6);
		g.drawRect(x+4, y+2, w-9, h-5);		
		g.setColor(0x4A2110);
		g.drawRect(x+2, y+1, w-5, h-3);    	 
		g.drawImage(imgFrame[0], x+2, y+1, Graphics.LEFT|Graphics.TOP);
		g.drawImage(imgFrame[1], x+w-2, y+1, Graphics.RIGHT|Graphics.TOP);
		g.drawImage(imgFrame[2], x+2, y+h-1, Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(imgFrame[3], x+w-2, y+h-1, Graphics.RIGHT|Graphics.BOTTOM);
		
		// Only this variant fills the background and places the key info at the top right corner;
		// _drawPopupFrame1 draws the same border without either.
		png.setKeyInfoPos(x+w, y, w, h);
	}
    
	void _drawPopupFrame1(Graphics g, int x, int y, int w, int h) {
		g.setColor(0xF8C731);
		g.drawRect(x+5, y+2, w-11, h-6);
		g.setColor(0xCF9D29);
		g.drawRect(x+3, y+3, w-7, h-8);
		g.setColor(0xFFFFA6);
		g.drawRect(x+4, y+2, w-9, h-5);		
		g.setColor(0x4A2110);
		g.drawRect(x+2, y+1, w-5, h-3);    	 
		g.drawImage(imgFrame[0], x+2, y+1, Graphics.LEFT|Graphics.TOP);
		g.drawImage(imgFrame[1], x+w-2, y+1, Graphics.RIGHT|Graphics.TOP);
		g.drawImage(imgFrame[2], x+2, y+h-1, Graphics.LEFT|Graphics.BOTTOM);
		g.drawImage(imgFrame[3], x+w-2, y+h-1, Graphics.RIGHT|Graphics.BOTTOM);
	}
	
    // 배경을 그려줍니다.
    void drawCover(Graphics g) {
        int x, y;
        x = -App.xDef;
        y = -App.yDef;
        App.clear(g, 0);
        g.setColor(0x00ff00);
        y+=26;
        g.drawLine(x, y, App.RIGHT_X, y);
        g.drawLine(x, App.BASE_Y-30, App.RIGHT_X, App.BASE_Y-30);
        
        // The clip keeps the town background between the two green lines, 30 pixels in from top
        // and bottom, and stays set after return.
        g.setClip(-App.xDef, -App.yDef+30, App.ASW, App.ASH-60);
        App.MainDungeon.drawTownBG(g, PNGList.MSR_TOWN3);
    }

    int drawTextBox(Graphics g, String strText, int x, int y, int w) {
        int nStart = 0, nEnd = 1, dy = 0;
        String strLine;
        int nLen = strText.length(), nsIndex = -1;
        
        // The substring grows one character at a time until it is wider than w or reaches the end.
        // An overflow breaks after the last space in the overflowing text, or mid-word when there
        // is none, and each drawn line adds 12 to the returned height. An empty string draws
        // nothing and returns 0.
        while (nLen != nStart) {
            strLine = strText.substring(nStart, nEnd);
            boolean bWide = PNGList.getHanPixelLength(strLine) > w;
            if (bWide || nEnd == nLen) {
                if (bWide) {
                    nEnd--;
                    if (strLine.charAt(nEnd-nStart) != ' ') {
                        nsIndex = strLine.lastIndexOf(' ');
                        if (nsIndex > -1)
                            nEnd = nStart+nsIndex+1;
                    } else
                        nEnd++;
                } else if (nEnd != nLen)
                    nEnd--;

                png.drawString(g, strText.substring(nStart, nEnd),
                        x, y+dy, Graphics.LEFT|Graphics.TOP);
                nStart = nEnd;
                dy+=12;
            }
            nEnd++;
        }
        return dy;
    }

}
