/*
 * Draws text with Graphics.drawLine strokes from the _data table instead of a font. drawString()
 * shifts the start point for the anchor bits, then calls _draw() for each character. _draw() walks
 * that character's stroke bytes and scales each 0-7 coordinate by xScale/8 and yScale/8. Only 'A'
 * to '\\' and the digits have strokes; any other character draws nothing but still takes one cell.
 * The end point is kept so that drawCursor() can fill the next cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class VectorString {
	static final byte VPOS = 8;
	static final byte VLINK = 0;
	// 글자별 획 데이터. 각 바이트: 비트4~6 x, 비트0~2 y, 비트3 이동만(선 없음)
	static final byte[][] _data = {
		{14, 3, 48, 99, 102, 12, 100},
		{14, 0, 96, 51, 102, 6},
		{104, 0, 6, 102},
		{14, 0, 80, 97, 101, 86, 6},
		{104, 0, 6, 102, 11, 99},
		{104, 0, 6, 11, 67},
		{108, 102, 6, 0, 96},
		{8, 6, 11, 99, 104, 102},
		{56, 54},
		{104, 102, 6},
		{8, 6, 96, 59, 102},
		{8, 6, 102},
		{14, 0, 51, 96, 102},
		{14, 0, 102, 96},
		{24, 80, 97, 101, 86, 22, 5, 1, 16},
		{14, 0, 80, 97, 98, 83, 3},
		{24, 80, 97, 101, 86, 22, 5, 1, 16, 76, 85},
		{14, 0, 80, 97, 98, 83, 3, 59, 102},
		{104, 16, 1, 2, 19, 83, 100, 101, 86, 6},
		{8, 96, 56, 54},
		{104, 101, 86, 22, 5, 0},
		{8, 3, 54, 99, 96},
		{8, 6, 51, 102, 96},
		{8, 102, 104, 6},
		{8, 51, 96, 59, 54},
		{8, 96, 6, 102},
		{24, 22, 56, 54, 88, 86},
		{24, 80, 97, 101, 86, 22, 5, 1, 16, 74, 34, 36, 68},
		{24, 80, 97, 101, 86, 22, 5, 1, 16, 43, 67},
		{56, 54},
		{8, 96, 99, 3, 6, 102},
		{8, 96, 102, 6, 11, 99},
		{109, 5, 80, 86},
		{104, 0, 3, 99, 102, 6},
		{104, 0, 6, 102, 99, 3},
		{8, 96, 102},
		{24, 80, 97, 101, 86, 22, 5, 1, 16, 11, 99},
		{107, 3, 0, 96, 102}
	};

	int xScale = 8;		// 글자 좌표(0~7)를 xScale/8 배로 확대.
	int yScale = 8;
	int nCharWidth = 8;
	int nCharHeight = 8;
	int _sx;
	int _sy;

	/**
	 * Cell size follows the scale, so characters sit xScale pixels apart.
	 */
	void setScale(int xScale, int yScale) {
		this.xScale = xScale;
		this.yScale = yScale;
		nCharWidth = xScale;
		nCharHeight = yScale;
	}
	void drawString(Graphics g, String strText, int x, int y, int anchor) {
		int nLen			= strText.length();		// 글자수.
		int nPixelWidth		= nLen * nCharWidth;	 // nCharWidth * 글자수

		// The bit values match the Graphics anchor constants RIGHT 8, HCENTER 1, VCENTER 2 and
		// BOTTOM 32. LEFT and TOP need no shift.
		if ( (anchor & (1<<3)) == (1<<3) ) x -= nPixelWidth;	// anchor = RIGHT
		if ( (anchor & (1<<0)) == (1<<0) ) x -= nPixelWidth / 2;	// anchor = HCENTER
		if ( (anchor & (1<<1)) == (1<<1) ) y -= nCharHeight / 2;		// anchor = VCENTER
		if ( (anchor & (1<<5)) == (1<<5) ) y -= nCharHeight;		// anchor = BOTTOM
		
		for ( int i = 0; i < nLen; ++i ) {
			char ch = strText.charAt(i);		// 글자를 한개씩 땜.
			_draw    ( g, ch, x, y );
			x 		+= nCharWidth;
		}

		_sx = x;
		_sy = y;
	}
	void _draw( Graphics g, int ch, int ox, int oy ) 
	{
		// Maps 'A' to '\\' onto rows 0 to 27 and '0' to '9' onto rows 28 to 37, since 48 - 20 =
		// 28.
		if ( ch >= 'A' && ch <= 92 ) ch -= 'A';					// 'A'~'\\'
		else if ( ch >= '0' && ch <= '9' ) ch -= 20;		// 0~9
		else				return;
			
		// Strokes start from the cell's top-left corner.
		int lx = 0, ly = 0;		// 직전 좌표.
		
		for ( int i = 0; i < _data[ch].length; ++i ) 
		{
			int cmd = _data[ch][i];	// 비트4~6:x축, 비트0~2:y축.
			
			// Example: an x field of 6 at xScale 16 gives 6*16 >> 3 = 12 pixels. At the default
			// scale of 8, coordinates stay unchanged.
			int x = ((cmd >> 4) & 0x07) * xScale >> 3;	
			int y = (cmd & 0x07) * yScale >> 3;
			
			if ( ( cmd & ( 1 << 3 ) ) == 0 )					// 비트3이 1이면 이동만, 0이면 선을 그림.
			{	
				g.drawLine(ox + lx, oy + ly, ox + x, oy + y);
			}
			
			lx = x;
			ly = y;
		}
	}

	/**
	 * Fills the cell just after the last string drawn, at that string's anchored y.
	 */
	void drawCursor(Graphics g) {
		g.fillRect(_sx, _sy, nCharWidth, nCharHeight);
	}
}
