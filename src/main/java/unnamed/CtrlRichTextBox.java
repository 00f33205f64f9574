/*
 * Displays one scene of a TextFile as a scrolling page of lines with inline &-tags for colours,
 * centring, rules, a blinking marker and menu entries, and lets the user scroll and pick an entry
 * with keys. setScene seeks the scene, optionally wraps it to the box width, counts lines and menu
 * tags, and resets scroll and selection. paint then reads lines from the scene start plus the
 * scroll offset and acts on the tags. The scene start is kept in _FilePos because paint and
 * countMenu both rewind or scan from the shared txt.nFilePos. Key handlers change nSelect,
 * nScrollPos and VY for the next paint, and report confirm or cancel through codeNotify.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CtrlRichTextBox extends CtrlBase
{
	boolean bVScrollBar;
	boolean bAutoLineFeed;
	boolean bMenuRotate = false;
	int nScrollPos;
	/**
	 * After paint clamps it, the scroll position is never negative, so -1 makes the next paint
	 * skip its unchanged-view shortcut.
	 */
	int nLastScrollPos = -1;

	int nTotalLine;
	int nLinePerPage;
	/**
	 * Offset in txt where the current scene's text starts.
	 */
	int _FilePos;
	/**
	 * Per-frame scroll velocity in lines, added to nScrollPos on each paint; keyRepeated sets it
	 * and keyReleased clears it.
	 */
	int VY;
	boolean m_ShowLine;


	TextFile txt;
	int nScene;

	static String gameVersion = "1.0.0";
	/**
	 * Enable flags indexed by menu entry number, from 0 to 8; setScene sets them all to true.
	 */
	boolean[] bMenuEnabled = new boolean[9];

	/**
	 * Bounds are set before setNewText because setScene wraps the text to the width and sizes the
	 * scroll bar from the height.
	 */
	CtrlRichTextBox(TextFile txt, int nScene, int x, int y, int w, int h, boolean bAutoLineFeed)
	{
		bFocusAcceptable = false;
		bForcedControl = true;
		bVScrollBar = false;

		nScrollPos = 0;
		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x, y, w, h);
		setNewText(txt, nScene);

		// With LINE_HEIGHT 18, a 180-pixel box shows 10 lines, and pixels left below the last full
		// line stay unused.
		nLinePerPage = h / LINE_HEIGHT;
		VY = 0;
		m_ShowLine = true;

		bSelectMenuInSight = false;
		bMenuVisible = false;
	}

	/**
	 * txt stays unset here; setNewText must run before setScene or paint, which both read it.
	 */
	CtrlRichTextBox(int x, int y, int w, int h, boolean bAutoLineFeed)
	{
		bFocusAcceptable = false;
		bForcedControl = true;
		bVScrollBar = false;

		nScrollPos = 0;
		m_ShowLine = true;

		this.bAutoLineFeed = bAutoLineFeed;
		setBounds(x, y, w, h);

		nLinePerPage = h / LINE_HEIGHT;
		VY = 0;

		bSelectMenuInSight = false;
		bMenuVisible = false;
	}

	public int getTotalHeight()
	{
		return nTotalLine * LINE_HEIGHT;
	}

	/**
	 * Bypasses the shortcut in paint that skips drawing when the scroll position has not changed.
	 */
	public void enforceRepaint() {nLastScrollPos = -1;}

	public void setNewText(TextFile txt, int nScene)
	{
		this.txt = txt;
		setScene(nScene, true);
	}

	public void return2Top()
	{
		nScrollPos = 0;
		VY = 0;
		nSelect = 0;
		bRedraw = true;
	}

	/**
	 * Passing bReSeek false means the caller has already placed txt.nFilePos at the scene start,
	 * as the argument form of setNewText does.
	 */
	public void setScene(int nScene, boolean bReSeek)
	{
		int i;

		this.nScene = nScene;
		if (bReSeek)
			txt.readScene(nScene);

		_FilePos = txt.nFilePos;
		if (bAutoLineFeed)
		{
			// first pass measures the line count, second pass reserves room for the scroll bar if needed
			i = txt.doAutoLineFeed(width, 15, 6, false, true) + 1;
			// Example: height 180 and 12 wrapped lines give i = 13, and 13 * 18 = 234 exceeds 180,
			// so the text is wrapped 5 pixels narrower, the width paint gives the scroll bar.
			txt.doAutoLineFeed(width - (height < i * LINE_HEIGHT ? 5 : 0), 15, 6, true, true);
		}
		// Restores the scene start saved before wrapping, so countLine and later reads start
		// there.
		txt.nFilePos = _FilePos;
		nTotalLine = txt.countLine();
		// For example, 12 lines need 216 pixels, more than a 180-pixel box, so the bar is shown.
		bVScrollBar = height < nTotalLine * LINE_HEIGHT;

		nScrollPos = 0;
		VY = 0;
		nSelect = 0;

		for (i = 0; i < bMenuEnabled.length; i++)
			bMenuEnabled[i] = true;
		// nMaxMenu is the highest entry index, one less than the number of &m tags, or -1 when the
		// scene has none.
		nMaxMenu = countMenu(true);

		bRedraw = true;
	}

	/**
	 * Replaces the scene's text inside txt with its expanded form, then calls setScene without
	 * re-seeking, so the expanded text is what gets wrapped and counted.
	 */
	public void setNewText(TextFile txt, int nScene, int[] argc, String[] args)
	{
		String strScene;
		int fromPos, endPos;

		this.txt = txt;
		txt.readScene(nScene);

		fromPos = txt.nFilePos;
		strScene = txt.readWholeSceneText();
		endPos = txt.nFilePos;

		txt.replace(makeString(strScene, argc, args), fromPos, endPos);
		// readWholeSceneText moved the position to endPos, so it is set back to the scene start.
		txt.nFilePos = fromPos;

		setScene(nScene, false);
	}

	// expands %%, %T (time), %V (version), %dN (argc[N]) and %sN (args[N]) placeholders
	public static String makeString(String strLine, int[] argc, String[] args)
	{
		int i, j, nLen;
		char c;
		String strRtn = "";

		// A placeholder's index is the digits after its letter and it ends at the next '%'; e.g.
		// with argc {7, 8, 9}, "HP %d2% left" gives "HP 9 left".
		for (nLen = strLine.length(), i = 0; i < nLen; i++)
		{
			switch (c = strLine.charAt(i))
			{
			case '%':
				switch (c = strLine.charAt(i + 1))
				{
				case '%':
					strRtn += '%';
					break;
				case 'd':
					j = pickNumber(strLine, i + 2);
					// A null argc, or an index past its end, adds nothing, but the placeholder is
					// still skipped up to its closing '%'.
					if (argc != null && argc.length > j)
						strRtn += argc[j];
					break;
				case 's':
					j = pickNumber(strLine, i + 2);
					if (args != null && args.length > j)
						if (args[j] != null)
							strRtn += args[j];
					break;
				case 'V':
					strRtn += gameVersion;
					break;
				case 'T':
					{
					Calendar cal = Calendar.getInstance();
					int d;
					// Gives a 12-hour time such as "P.M. 03:07"; Calendar.HOUR is 0 at noon and
					// midnight, so those hours show as 00.
					strRtn += (cal.get(Calendar.AM_PM) == 0 ? "A.M." : "P.M.") + " " +
						((d = cal.get(Calendar.HOUR)) < 10 ? "0" : "") +
						d + ":" + ((d = cal.get(Calendar.MINUTE)) < 10 ? "0" : "") + d;
					}
					break;
				// Any other letter keeps the '%' and resumes at the letter, so the letter and what
				// follows are copied as plain text.
				default:
					strRtn += '%';
					continue;
				}
				// Jump to the closing '%'. The loop's i++ then steps past it. Without one, the code
				// runs to the end of the text.
				if ((i = strLine.indexOf('%', i + 1)) == -1)
					i = nLen;
				break;
			default:
				strRtn += c;
			}
		}
		return strRtn;
	}

	/**
	 * Reads decimal digits from nPos and stops at the first non-digit or the end of the string;
	 * e.g. "%s12%" from position 2 gives 12, and no digits give 0.
	 */
	public static int pickNumber(String strText, int nPos)
	{
		int nNumber = 0;
		try
		{
			char c;
			while ((c = strText.charAt(nPos++)) >= '0' && c <= '9')
			{
				nNumber *= 10;
				nNumber += c - '0';
			}
		}
		catch (IndexOutOfBoundsException ioe)
		{;}

		return nNumber;
	}
	static final int LINE_HEIGHT = 18;
	/**
	 * Palette picked by the number in &F and &B tags; numbers above 15 restore the colour in
	 * effect when paint began.
	 */
	static final int[] registerdColor = {
	0, 127, 32512, 8323072,
	8355584, 32639, 8323199, 4144959,
	8355711, 255, 65280, 16711680, 16776960, 65535, 16711935, 16777215
	};

	int nSelect = 0;
	int nLastSelect = 0;
	/**
	 * mx, my and mw are where the selected entry's underline goes, saved by a full paint for the
	 * shortcut redraw.
	 */
	int mx, my, mw, nMaxMenu;
	boolean bSelectMenuInSight = false;
	boolean bMenuVisible = false;

	// counts "&m" menu tags from the scene start up to the end (or the current position); -1 if none
	int countMenu(boolean bTotal)
	{
		int i, nMenu, nEndPos;
		nMenu = -1;
		nEndPos = bTotal ? txt.nTotalChar : txt.nFilePos;
		// The scan begins at the scene start and stops at the first '<', so tags after it are
		// never counted.
		i = _FilePos;
		while (i < nEndPos)
		{
			// Because nMenu starts at -1, the count is a zero-based index: one tag gives 0.
			if (txt.szData[i] == '&' && txt.szData[i + 1] == 'm')
				nMenu++;
			if (txt.szData[i] == '<')
				break;
			else
				i++;
		}
		return nMenu;
	}

	/**
	 * Frame counter for the &N marker, which is drawn on two of every four paints.
	 */
	int fliker;

	public void paint(Graphics g, PNGList png)
	{
		String strLine;
		int i, k, j, s, e, l;
		int y1;
		int align = 20;
		int dx = 0;
		int nLastFGColor;
		int nLastBGColor;
		int nLastSelect = nSelect;
		boolean bColorEnabled = true;

		g.setClip(x, y, width, height);

		// Applies the held-key velocity, then clamps. When the text is shorter than a page,
		// nTotalLine - nLinePerPage is negative and the second clamp resets the position to 0.
		nScrollPos += VY;
		if(nScrollPos >= nTotalLine - nLinePerPage)
		{
			nScrollPos = nTotalLine - nLinePerPage;
			bSelectMenuInSight = true;
		}
		if(nScrollPos < 0)
			nScrollPos = 0;

		// An &N tag sets m_ShowLine false, which turns off this shortcut so the blinking marker
		// keeps being redrawn.
		if(!bRedraw && nScrollPos == nLastScrollPos && m_ShowLine)
		{
			if(nScrollPos == nLastScrollPos && bSelectMenuInSight)
			{
				if(bMenuEnabled[nSelect])
					png.drawHFlow(g, mx, my + LINE_HEIGHT - 2, mw, 0, 0, 0xffffff);
				else
				{
					g.setColor(0x404040);
					g.drawLine(mx, my + LINE_HEIGHT - 7, mx + mw, my + LINE_HEIGHT - 7);
				}
			}
			return;
		}
		nLastScrollPos = nScrollPos;
		png.reserveClip(g);

		// The text clip leaves out the 5-pixel scroll bar column drawn after the lines.
		g.setClip(x, y, width - (bVScrollBar ? 5 : 0), height);


		txt.nFilePos = _FilePos;
	
		txt.locate(nScrollPos);
		// Colours at entry are kept so tags above 15, and the end of paint, can restore them.
		nLastFGColor = png.nfntColor;
		nLastBGColor = png.nfntBgColor;
		if(png.nfntBgColor != -1)
		{
			g.setColor(png.nfntBgColor);
			g.fillRect(x, y, width, height);
		}

			y1 = y; bMenuVisible = false; bSelectMenuInSight = false;
			// Lowest and highest menu index seen on this page; while nMin is 0xffff and nMax 0,
			// none has been seen.
			int nMax = 0, nMin = 0xffff;
			int nClose;
			for (i = 0; i < nLinePerPage; i++)
			{
				// Each line starts with anchor 20, TOP|LEFT; &c changes it to 17, TOP|HCENTER, and
				// moves dx to mid-width.
				dx = 0; s = e = 0; dx = 0; align = 20;
				y1 = y + i * LINE_HEIGHT;

				if ((strLine = txt.readNextLine()) == null) break;

				// each "&X...&" tag changes the drawing state; the text between tags is drawn as it goes.
				// A '&' with no closing '&' after it is plain text.
				while ((s = strLine.indexOf('&', s)) != -1 && (nClose = strLine.indexOf('&', s + 1)) != -1)
				{
					// Draws the text between the previous tag and this one; e is the index just
					// past the previous closing '&'.
					if (s > 0)
						dx += png.drawString(g, strLine.substring(e, s),
							x + dx + 5, y1, align);

					// Example: "&F9&Hi&F16&!" draws "Hi" in palette colour 9, then "!" in the
					// colour paint started with.
					switch (strLine.charAt(s + 1))
					{
					case 'F':
						if (!bColorEnabled) break;
						j = pickNumber(strLine, s + 2);

						if (j > 15)
							png.setFontFgColor(nLastFGColor);
						else
							png.setFontFgColor(registerdColor[j]);
						break;
					case 'B':
						if (!bColorEnabled) {break;}
						j = pickNumber(strLine, s + 2);
						if (j > 15)
							png.setFontBgColor(nLastBGColor);
						else
							png.setFontBgColor(registerdColor[j]);
						break;

					case 'c':
						align = 17;
						dx += (width / 2);
						break;
					case 'l':
						png.drawGradientVLine(g, x + width / 2, y1 + 5, width / 2, 0, 0xffffff, 0, 3);
						break;
					case 'm':
						m_ShowLine = true;
						bMenuVisible = true;
						k = countMenu(false);

						// Once an entry is disabled, later &F and &B tags are ignored until the
						// next &m, and the entry is drawn with palette colour 8.
						bColorEnabled = bMenuEnabled[k];
						if(bColorEnabled)
							png.setFontColor(nLastFGColor, nLastBGColor);
						else
						{
							png.setFontBgColor(registerdColor[8]);
							png.setFontColor(0, registerdColor[8]);
						}
						if (nMin > k) nMin = k;
						if (nMax < k) nMax = k;
						if (k == nSelect)
						{
							bSelectMenuInSight = true;
							mx = x + dx;
							my = y1;
							mw = PNGList.getHanPixelLength(strLine) - 18;
						}
						break;
					case 'N':
						// The % 4 cycles 0 to 3, so the marker shows on two frames and hides on
						// two.
						j = fliker++ % Integer.MAX_VALUE % 4;
						if(j == 0 || j == 1) {
						for(int ic = 7 ; ic >= 0 ; ic--)
							png.drawLineCus(g, 200 - ic, 300 - ic, 200 + ic, 300 - ic, 0xffffff);
						}
						m_ShowLine = false;
						break;
					}
					e = s = nClose + 1;
				}
				// e == 0 means the line had no tag and is drawn whole; otherwise only the tail
				// after the last tag is left.
				if (e == 0)
					png.drawString(g, strLine, x + dx + 5, y1, align);
				else
					png.drawString(g, strLine.substring(e), x + dx + 5, y1, align);
			}

		if(!bSelectMenuInSight)
			nSelect = nLastSelect;
		// With no entry on the page, nMin 0xffff exceeds nMax 0, so this is false.
		bSelectMenuInSight = (nSelect >= nMin) && (nSelect <= nMax);

		png.recoverClip(g);
		png.setFontColor(nLastFGColor, nLastBGColor);
		if (bVScrollBar)
		{
			g.setColor(0);
			g.fillRect(x + width  - 5, y,  5, height);

			i = x + width - 4;
			// Example: height 180, 20 lines, 10 per page, scroll 10: s = 177 * 10 / 20 = 88, l =
			// 178 * 10 / 20 = 89, and the limit 180 - 89 - 3 = 88 keeps the thumb at the bottom.
			s = (height - 3) * nScrollPos / nTotalLine;

			l = (height - 2) * nLinePerPage / nTotalLine;
			if (s > height - l - 3) s = height - l - 3;
			s += y + 1;
			if (l < 2) l = 2;
			g.setColor(0xf8c731);
			g.drawRect(i, s, 2, l);
			g.setColor(0x4a2110);
			g.fillRect(i + 1, s + 1, 2, l);
			g.setColor(0xffffa6);
			g.fillRect(i + 1, s + 1, 1, l - 1);
		}
		else
			bSelectMenuInSight = true;
		// A page with exactly one entry forces it selected; if that changed nSelect, bRedraw stays
		// set so the next paint draws it again.
		if (nMin == nMax) {
			nSelect = nMin;
			if(nLastSelect != nSelect) return;
		}
		bRedraw = false;
	}

	public boolean canbeDone()
 	{
		return bMenuEnabled[nSelect] && bSelectMenuInSight;
	}

	/**
	 * Returns true when the key is consumed; confirm and cancel return false while bForcedControl
	 * is true, so DlgFrame still passes the key to the focused control.
	 */
	public boolean keyPressed(int keyCode)
	{
		switch (keyCode)
		{
		case Canvas.UP:
			// UP moves the selection, wrapping to nMaxMenu only with bMenuRotate; the key is
			// consumed only when a scroll bar exists, which also scrolls one line.
			if (bMenuVisible) {
				if (nSelect > 0) {
					nSelect--;
					bRedraw = true;
				}
				else if (bMenuRotate) {
					nSelect = nMaxMenu;
					bRedraw = true;
				}
			}
			if (bVScrollBar)
				nScrollPos--;
			else break;
			return true;
		case Canvas.DOWN:
			if (bMenuVisible) {
				if (nSelect < nMaxMenu) {
					nSelect++;
					bRedraw = true;
				}
				else if (bMenuRotate) {
					nSelect = 0;
					bRedraw = true;
				}
			}
			if (bVScrollBar)
				nScrollPos++;
			else break;
			return true;
		case Canvas.FIRE:
		case def.KEY_COML:
		case def.KEY_NUM5:
			if (canbeDone()) {
				codeNotify = CTRL_ENTER;
				return !bForcedControl;
			}
			break;
		case def.KEY_CLR:
		case def.KEY_COMR:
			codeNotify = CTRL_CANCEL;
			return !bForcedControl;
		default:
			// Digit keys pick entries directly: '1' selects entry 0, so with nMaxMenu 2 the keys
			// '1' to '3' are accepted.
			if (keyCode >= '1' && keyCode <= '1' + nMaxMenu) {
				nSelect = keyCode - '1';
				if (canbeDone()) {
					codeNotify = CTRL_ENTER;
					return !bForcedControl;
				}
			}
		}
		return false;
	}

	public void keyRepeated(int keyCode)
	{
		if (bVScrollBar)
			switch (keyCode)
			{
			case Canvas.UP:
				VY--;
				return;
			case Canvas.DOWN:
				VY++;
				return;
			}
	}

	public void keyReleased(int keyCode)
	{
		VY = 0;
	}

}
