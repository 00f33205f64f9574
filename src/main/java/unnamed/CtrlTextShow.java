/*
 * Scrolls the lines of a TextFile upward through the box, about one pixel every two paints, and
 * reports CTRL_NEXT once the text and two blank line slots have passed. Two off-screen images,
 * each one 15-pixel line taller than the box, hold the picture: new lines are drawn into
 * imgBackBB, and on each step imgBack takes imgBackBB shifted up by dy, then imgBackBB is
 * refreshed from imgBack. setBounds must run before paint, since it creates the images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CtrlTextShow extends CtrlBase
{
	TextFile txt;
	String strText;

	Image imgBack = null;
	Image imgBackBB = null;
	Graphics gb = null;
	Graphics gbBB = null;

	long lastTick;
	long gapTick;
	int nVelocity;
	int nLastVelocity;
	int nScrollPos = 0;
	int nLastLine;
	/**
	 * After the text ends, addNextLine returns true twice more and false on the third call.
	 */
	int nScrollMore = 3;
	int nScrollPosGap = 0;

	CtrlTextShow(TextFile txt, int nVelocity)
	{
		nScrollPos = 0;
		strText = strText;
		this.nVelocity = nVelocity;
		nLastVelocity = nVelocity;
		lastTick = 0;
		// -1 matches no line index, so the first paint adds a line.
		nLastLine = -1;
		this.txt = txt;
		nScrollPosGap = 0;
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		imgBack = Image.createImage(w, h + 15);
		gb = imgBack.getGraphics();
		gb.setColor(0);
		gb.fillRect(0, 0, w, h + 15);

		imgBackBB = Image.createImage(w, h + 15);
		gbBB = imgBackBB.getGraphics();
		gbBB.setColor(0);
		gbBB.fillRect(0, 0, w, h + 15);
	}

	boolean addNextLine(PNGList png, int y)
	{
		String strLine = null;
		png.setFontColor(0xffffff, 0);
		if ((strLine = txt.readNextLine()) != null)
		{

			if (strLine.length() == 0)
				return true;
			// Anchor 17, TOP|HCENTER, centres the line at width / 2.
			png.drawString(gbBB, strLine, width / 2, y, 17);

			return true;
		}
		return ((--nScrollMore) > 0) ? true : false;
	}

	public void destory()
	{
		if (imgBack != null) imgBack = null;
		if (gb != null) gb = null;
		if (imgBackBB != null) imgBackBB = null;
		if (gbBB != null) gbBB = null;
		strText = null;
	}

	public void paint(Graphics g, PNGList png)
	{
		// Reset on every paint, so CTRL_NEXT is reported for one frame only.
		codeNotify = 0;
		if (!bRedraw || (nVelocity == 0)) return;
		nScrollPosGap++;
		int nNewScrollPos = nScrollPosGap / 2;
		int dy = nNewScrollPos - nScrollPos;
		if (dy > 15) dy = 15;
		// A line is added each time the position crosses a 15-pixel boundary; e.g. at height 100
		// and position 30, scy is 100, just below the visible area.
		if (nLastLine != nScrollPos / 15)
		{
			int scy = height - nScrollPos % 15;
			gb.setColor(0);
			gb.fillRect(0, scy, width, 15);
			if (!addNextLine(png, scy))
			{
				nVelocity = 0;
				codeNotify = CTRL_NEXT;
				bRedraw = false;
			}
			nLastLine = nScrollPos / 15;
		}
		nScrollPos += dy;
		if (dy > 0)
		{
			// scroll by swapping the two back buffers
			gb.setColor(0);
			gb.fillRect(0, height + 15 - dy, width, dy);
			gb.drawImage(imgBackBB, 0, -dy, 20);

			gbBB.setColor(0);
			gbBB.fillRect(0, height + 15 - dy, width, dy);
			gbBB.drawImage(imgBack, 0, 0, 20);
		}
		png.reserveClip(g);
		g.setClip(x, y, width, height);
		g.drawImage(imgBack, x, y, 20);
		png.recoverClip(g);
	}
}
