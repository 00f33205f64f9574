/*
 * Base control for the lcdui screens: it holds bounds, focus, visibility and redraw flags, and
 * supplies empty paint and key handlers that subclasses override. A subclass reports the user's
 * choice by writing one of the CTRL_ codes into codeNotify from its key handler, and the caller
 * reads it after the key call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CtrlBase
{
	int		x, y, width, height;
	/**
	 * Last CTRL_ code set by a key handler; nothing in the base class clears it.
	 */
	int		codeNotify;
	
	static final int CTRL_CANCEL	= 32768;
	static final int CTRL_ENTER		= 1;
	static final int CTRL_NEXT		= 2;
	static final int CTRL_PREV		= 3;
	static final int CTRL_PAGENEXT	= 4;
	static final int CTRL_PAGEPREV	= 5;
	static final int CTRL_REPAINT	= 6;

	int		nCtrlType		= 0;
	boolean bCanbeDone		= true;
	
	static final int CTRLTYPE_EDIT	= 1;
	
	boolean focus;
	boolean bFocusAcceptable=true;
	boolean bVisible=true;
	boolean bForcedControl	= false;
	/**
	 * CtrlList.paint repaints its frame and every visible row while this is true, then clears it.
	 */
	boolean bRedraw			= true;
	boolean bTransparent	= false;
	
	Sound sound;

	public void setSoundEngine(Sound sound) {
		this.sound = sound;
	}

	public void paint(Graphics g, PNGList fontEngine)
	{
	}
	public void setBounds(int x, int y, int w, int h)
	{
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	public void setProperty(boolean bFocusAcceptable, boolean bVisible, boolean bForcedControl)
	{
		this.bFocusAcceptable	= bFocusAcceptable;
		this.bVisible			= bVisible;
		this.bForcedControl		= bForcedControl;
	}
	public void makeTransparent(Graphics g, boolean transparent)
	{
		bTransparent = transparent;
	}
	public boolean isVisible()
	{
		return bVisible;
	}
	public void setVisible(boolean visible)
	{
		bVisible = visible;
	}
	public void enforceRedraw()
	{
		bRedraw = true;
	}
	public boolean hasFocus()
	{
		return focus;
	}
	public void setFocus(boolean focus)
	{
		this.focus = focus;
	}
	/**
	 * Returns false, so by default no key counts as handled.
	 */
	public boolean keyPressed(int keyCode)
	{
		return false;
	}
	public void keyReleased(int keyCode)
	{
	}
	public void keyRepeated(int keyCode)
	{
	}
	public boolean canbeDone()
	{
		return bCanbeDone;
	}
}
