/*
 * Single-number entry field: digit keys append digits, up/right and left/down step the value, and
 * clear drops the last digit, or sends CANCEL once the value is 0. limitNumber drops leading
 * digits beyond nMaxWidth. A nonzero default is drawn with swapped colours and is replaced by the
 * first typed digit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CtrlNumberEdit extends CtrlBase
{
	int		nNumber, nMaxWidth;
	int		fRGB, bRGB;
	boolean	bReverse;
	int		nMax;
	CtrlNumberEdit( int nDefault, int nMaxWidth, int fRGB, int bRGB )
	{
		bReverse 		= nDefault == 0 ? false : true;
		this.fRGB		= fRGB;
		this.bRGB		= bRGB;
		nNumber 		= nDefault;
		// Stepping up never goes past the default, though typed digits can.
		nMax			= nNumber;
		this.nMaxWidth 	= nMaxWidth;
	}
	public boolean keyPressed(int keyCode)
	{
		switch( keyCode )
		{
		case def.KEY_UP:
		case def.KEY_RIGHT:
			nNumber++;
			limitNumber();
			if( nNumber > nMax ) nNumber = nMax;
			break;
		case def.KEY_LEFT:
		case def.KEY_DOWN:
			nNumber--;
			limitNumber();
			if( nNumber < 1 ) nNumber = 0;
			break;
		case def.KEY_CLR:
		case def.KEY_COMR:
			if (nNumber != 0)
			{
				// Drops the last digit, e.g. 125 becomes 12.
				nNumber /= 10;
				break;
			}
			else
			{
				codeNotify=CTRL_CANCEL;
				return true;
			}
		case def.KEY_FIRE:
		case def.KEY_COML:
			codeNotify=CTRL_ENTER;
			break;
		default:
			if( keyCode >= '0' && keyCode <= '9' )
			{
				if( bReverse ){ nNumber = 0; bReverse = false; }
				nNumber = (nNumber * 10) + (keyCode - '0');
				limitNumber();
				break;
			}
		}
		return true;
	}
	/**
	 * E.g. nMaxWidth 2 and nNumber 123 count 3 digits with nLimit 100, leaving 23.
	 */
	void limitNumber()
	{ 	// drop the leading digit when the number has more than nMaxWidth digits
		int nCount = 1, nNum = nNumber, nLimit = 1;

		while( nNum > 9 )
		{
			nCount++;
			nNum /= 10;
			nLimit *= 10;
		}
		if( nCount > nMaxWidth ) nNumber %= nLimit;
	}
	public void paint( Graphics g, PNGList fontEngine )
	{
		g.setClip( x, y, width, height + 6 );
		g.setColor(0x2047A0);
		g.fillRect(x, y, width, height + 6);
		if( bReverse )
			fontEngine.setFontColor( bRGB, fRGB );
		else
			fontEngine.setFontColor( fRGB, bRGB );
		
		fontEngine.drawString( g, Integer.toString(nNumber), x + 2, y + 2, 20 );
		if (focus)
		{
		}
	}
}
