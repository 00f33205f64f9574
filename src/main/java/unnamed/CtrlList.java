/*
 * Scrollable, selectable list of text rows, each optionally preceded by its own image or by a
 * frame from a shared image strip. Each add or remove calls getScrollInfo to recount rows and
 * decide whether a vertical scroll bar is shown. keyPressed only queues a move in VY or sets a
 * notify code. paint applies VY, wraps the selection and keeps it on the page, then redraws either
 * the whole page or just the old and new selected rows. Between moves it toggles an over-wide
 * selected row between its start and its end once a second.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class CtrlList extends CtrlBase
{
	static final int RGB_HIGHLIGHT	= 12303567;
	static final int RGB_SHADOW	= 3684686;
	static final int RGB_BASE	= 5132140;
	
	boolean	bVScrollBar;
	/**
	 * nLastSelect and nLastScrollPos record what was last drawn; their -1 start makes the first
	 * paint count as a change.
	 */
	int	nScrollPos, nLastScrollPos, nSelect, nLastSelect = -1, nTotalLine, nLinePerPage;
	int	_FilePos, VY;
	int	nCellHeight=12;
	Image imgLinked;
	int nWidthImage;
	Vector line;
	/**
	 * Shared by every list: the constructor starts the selection here, ENTER stores the chosen row
	 * and CANCEL resets it to 0.
	 */
	static int nLastMenu = 0;

	/**
	 * Each row takes nCellHeight plus 2 pixels for its two separator lines.
	 */
	CtrlList(int nCellHeight, int nInitialSize)
	{
		bVScrollBar	= false;
		nLastScrollPos  = -1;
		nScrollPos		= 0;
		
		this.nCellHeight = nCellHeight;
		line = new Vector(nInitialSize);
		VY = 0;
		nSelect = nLastMenu;
	}
	class	RowElement
	{
		int		nImgIndex;
		Image	img;
		String	str;
		
		RowElement(Image img, String str)
		{
			this.img	= img;
			this.str	= str;
			
			nImgIndex	= -1;
		}
		
		RowElement(int nImageIndex, String str)
		{
			img			= null;
			nImgIndex	= nImageIndex;
			this.str	= str;
		}
	}
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// Counts only whole rows, e.g. height 70 with nCellHeight 12 gives 70/14 = 5.
		nLinePerPage	= h / (nCellHeight+2);
		getScrollInfo();
	}
	public void setImageList(Image imgLinked, int w)
	{
		this.imgLinked	= imgLinked;
		nWidthImage		= w;
	}
	public int	getImageIndex(int nIndex)
	{
		return ((RowElement)line.elementAt(nIndex)).nImgIndex;
	}
	public void removeLine(int nIndex)
	{
		RowElement r = null;
		if(MainIntro.verifyCheck0()) return;
		
		line.removeElementAt(nIndex);
		getScrollInfo();
	}
	public void addLine(Image img, String strLine)
	{
		line.addElement(new RowElement(img, strLine));
		getScrollInfo();
	}
	public void addLine(int nImgIndex, String strLine)
	{
		line.addElement(new RowElement(nImgIndex, strLine));
		getScrollInfo();
	}
	public void addLines(String strFormatList)
	{
		int nImgIndex;
		int i1, i, i2;
		
		String str			= strFormatList;
		// format: "imageIndex/text/imageIndex/text/..."
		for (i = 0; (i1 = str.indexOf('/', i)) != -1; i = i2 + 1)
		{
			// Every index and text must end in '/', and an empty index becomes -1; e.g.
			// "3/Load//Quit/" adds "Load" with index 3 and "Quit" with -1.
			nImgIndex = (i != i1) ? Integer.parseInt(str.substring(i, i1)) : -1;
			i	= i1 + 1;
			i2		= str.indexOf('/', i);
			line.addElement(new RowElement(	nImgIndex, 
											(i != i2) ? str.substring(i, i2) : ""	));
		}
		getScrollInfo();
	}
	public void setLineImage(int nIndex, int nImageIndex)
	{
		((RowElement)line.elementAt(nIndex)).nImgIndex = nImageIndex;
	}
	public void removeAll()
	{
		RowElement r = null;
		if(MainIntro.verifyCheck0()) return;
		line.removeAllElements();
		getScrollInfo();
	}
	void getScrollInfo()
	{
		nTotalLine	= line.size();
		// E.g. 6 rows of 12 need 6*14 = 84 pixels, more than a height of 70, so the bar is shown.
		bVScrollBar	= (nTotalLine*(nCellHeight+2)) > height;
	}
	int _paintLine(Graphics g, PNGList fontEngine, int i, int x, int y)
	{
		RowElement row;
		int n = nScrollPos;
		int nx, dx = 0, dy = 0;
		dy = 4;
		
		int m, i1, i2, nMaxWidth;
		// Leaves 5 extra pixels for the scroll bar when present and 2 for the frame.
		int nWidth = (bVScrollBar ? (width -5) : width) - 2;
		// i counts from the top of the page, so the row is i plus nScrollPos.
		row = ((RowElement)line.elementAt(i+n));
		
		if (row.img != null)
		{
			g.drawImage(row.img, x, y, 20);
			dx = row.img.getWidth();
		}
		
		if (imgLinked != null && row.nImgIndex >= 0)
		{
			fontEngine.drawSubFrame(g, imgLinked, row.nImgIndex, x, y, nWidthImage, nCellHeight);
			dx = nWidthImage;
		}
		
		nx = dx;
		fontEngine.reserveClip(g);
		m = 0;
		dy++;
		nMaxWidth = 0;
		// Clipping keeps text right of the image and within one row, so shifted or multi-line text
		// cannot spill.
		g.setClip(x + dx, y, nWidth - dx, nCellHeight);
		
		if (i + n == nSelect)
		{
			g.setColor(RGB_BASE);
			fontEngine.drawHFlow(g, x + nWidthImage, y, nWidth - nWidthImage, nCellHeight, RGB_BASE, RGB_HIGHLIGHT);
		}
		
		fontEngine.setFontFgColor(0xffffff);
		// While bHScroll is set, the text shifts left by nHScroll so its end becomes visible.
		dx	= bHScroll ? nx-nHScroll : nx;
		
		while ((i2 = row.str.indexOf('\n', m)) != -1)
		{
			i1 = fontEngine.drawString(g, row.str.substring(m, i2), x+dx, y+dy, 20);
			if(!bHScroll && i1 > nMaxWidth) nMaxWidth = i1;
			m = i2 + 1;
			dy += 15;
		}
		
		// For the selected row, nHScroll becomes the overflow: width 100 gives nWidth 98, and with
		// a 16-pixel image and 120-pixel text, 120 - 82 = 38.
		i1 = fontEngine.drawString(g, row.str.substring(m), x + dx, y + dy, 20);
		if (i1 > nMaxWidth) nMaxWidth = i1;
		
		fontEngine.recoverClip(g);
		
		// text wider than the row: remember how far the selected row has to scroll
		if (i + n == nSelect && !bHScroll && nMaxWidth > (nWidth - nx +1))
			nHScroll=nMaxWidth-(nWidth - nx);
		
		// Returns the top of the next row.
		y += nCellHeight;
		g.setColor(RGB_SHADOW);
		g.drawLine(x, y, x + nWidth, y);
		g.setColor(RGB_HIGHLIGHT);
		g.drawLine(x, y + 1, x + nWidth, y + 1);
		y += 2;
		return y;
	}

	/**
	 * nHScroll is the selected row's text overflow in pixels, 0 if it fits; bHScroll says whether
	 * the row is drawn shifted.
	 */
	int nHScroll = 0;
	boolean bHScroll = false;
	long nLastScrollTime = 0;
	public void	paint(Graphics g, PNGList fontEngine)
	{
		int i, i1, nPage, nWidth, nRestHeight;
		int tx1,ty1;
		
		// Queued moves take effect here, so the selection changes only when the list is painted.
		nSelect += VY;
		VY = 0;
		
		if (nSelect >= nTotalLine)
			nSelect = 0;
		if (nSelect < 0)
			nSelect = nTotalLine - 1;
		// Scrolls just enough to keep the selection visible, e.g. 5 rows per page and selection 7
		// give nScrollPos 3.
		if(nSelect < nScrollPos)
			nScrollPos=nSelect;
		if (nSelect >= nScrollPos + nLinePerPage)
			nScrollPos = nSelect- nLinePerPage + 1;
		
		g.setClip(x, y, width, height);
		if (bRedraw || nSelect != nLastSelect)
		{
			
			nWidth = width - (bVScrollBar?4:0);
			// Cleared so _paintLine measures the new selection's overflow afresh.
			nHScroll=0;
			bHScroll=false;
			
			tx1 = x+1;
			ty1 = y+1;
			
			// A scroll change or forced redraw repaints everything; a move within the page
			// repaints only the old and new rows.
			if (nLastScrollPos != nScrollPos || bRedraw)
			{
				g.setColor(RGB_HIGHLIGHT);
				g.drawRect(x, y, nWidth - 1, height - 1);
				g.setColor(RGB_SHADOW);
				g.drawRect(x + 1, y + 1, nWidth - 2, height - 2);
				
				g.setColor(RGB_BASE);
				g.fillRect(x + 1, y + 1, nWidth - 2, height - 2);
				
				for (i = 0; i < nLinePerPage && i + nScrollPos < nTotalLine; i++)
				{
					ty1 = _paintLine(g, fontEngine, i, tx1, ty1);
				}
			}
			else
			{
				g.setColor(RGB_BASE);
				g.fillRect(x + 1, y + 1  + (nLastSelect-nScrollPos) * (nCellHeight + 2), nWidth - 2, nCellHeight + 2);

				_paintLine(g, fontEngine, nLastSelect-nScrollPos, x + 1, y + 1  + (nLastSelect-nScrollPos) * (nCellHeight + 2));
				_paintLine(g, fontEngine, nSelect-nScrollPos, x + 1, y + 1  + (nSelect-nScrollPos) * (nCellHeight + 2));
			}
			
			nLastSelect	= nSelect;
			nLastScrollPos	= nScrollPos;
			
			if (bVScrollBar)
			{
				nWidth = width;
				g.setColor(0x000000);
				i = nWidth;
				// Thumb top follows the scroll position and its length the visible fraction, e.g.
				// height 70, 10 rows, 5 per page, scroll 3: top 67*3/10 = 20, length 68*5/10 = 34,
				// clamped inside the track.
				i1 = (height-3) * nScrollPos/nTotalLine;
				
				g.fillRect(x + nWidth - 5, y, 5, height);
				
				i += (x-4);
				nRestHeight=((height-2) * nLinePerPage/nTotalLine);
				if (i1>(height-nRestHeight-3))
					i1=(height-nRestHeight-3);
				i1 += (y+1);
				
				// Keeps the thumb at least 2 pixels long when there are many rows.
				nPage = nRestHeight<2?2:nRestHeight;
				g.setColor(0xffffff);
				g.drawRect(i, i1, 2, nPage);
				
				g.setColor(0x808080);
				g.fillRect(1 + i, i1+1, 2, nPage );
				
				g.setColor(0xD4D0C8);
				g.fillRect(1 + i, i1 + 1, 1, nPage-1);
			}
			g.setColor(0x0);
			
			g.drawRect(x - 1, y - 1, nWidth + 1, height + 1);
			
			bRedraw	= false;
		}
		else
		{
			if (nSelect == nLastSelect)
			{
				// toggle horizontal scrolling of the selected row once a second
				if (nHScroll>0 && nLastScrollTime+1000 < System.currentTimeMillis())
				{
					// Without a selection change only the selected row is repainted on each call.
					nLastScrollTime=System.currentTimeMillis();
					bHScroll = !bHScroll;
				}
				_paintLine(g, fontEngine, nSelect-nScrollPos, x + 1, y + 1  + (nSelect-nScrollPos) * (nCellHeight + 2));
			}
			g.setColor(0x0);
			g.drawRect(x - 1, y - 1, width + 1, height + 1);
		}
	}
	/**
	 * Up and down queue a one-row move for the next paint; KEY_FIRE or KEY_COML notifies ENTER and
	 * stores the row; KEY_COMR or KEY_CLR notifies CANCEL.
	 */
	public boolean keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case def.KEY_UP:
			VY=-1;
			return true;
			case def.KEY_DOWN:
			VY=1;
			return true;
			case def.KEY_FIRE:
			case def.KEY_COML:
			nLastMenu = nSelect;
			codeNotify=CTRL_ENTER;
			return true;
			case def.KEY_COMR:
			case def.KEY_CLR:
			codeNotify=CTRL_CANCEL;
			nLastMenu = 0;
			return true;
		}
		return false;
	}
}
