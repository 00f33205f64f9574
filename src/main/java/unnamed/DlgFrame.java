/*
 * Holds a dialog's controls in order and routes painting and key events to them. Controls flagged
 * bForcedControl get every key; the focused control gets a key only if none of them consumed it,
 * and arrow keys it also leaves unused move focus to the next or previous visible, focusable
 * control. After a key press the acting control's code is packed with its index into codeNotify.
 * Focus is kept in the controls themselves, so each lookup scans the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DlgFrame {
	int fKeyInfo;
	Vector ctrls = new Vector(5);
	public int codeNotify;
	TOB3 App;

	public DlgFrame(TOB3 App) {
		this.App = App;
	}

	public boolean isEmpty() {
		return (ctrls.size() == 0);
	}

	public CtrlBase getControl(int nIndex) {
		return (CtrlBase) ctrls.elementAt(nIndex);
	}

	public CtrlBase addControl(CtrlBase ctrl) {
		ctrls.addElement(ctrl);
		return ctrl;
	}

	public int size() {
		return ctrls.size();
	}

	public void removeControl(int nOrder) {
		ctrls.removeElementAt(nOrder);
	}

	public void removeAll() {
		CtrlBase ctrl = findFocused();
		if (ctrl != null)
			ctrl.setFocus(false);
		ctrls.removeAllElements();
		codeNotify = 0;
		fKeyInfo = 31;
	}
	

	public void paint(Graphics g, PNGList png) {
		int _fKeyInfo = fKeyInfo;
		findFocused();
		if (canbeDone())
			_fKeyInfo |= PNGList.OK_ENABLE;
		else
			_fKeyInfo &= ~PNGList.OK_ENABLE;

		// Controls are painted in list order, so later ones draw over earlier ones.
		for (int i = 0; i < ctrls.size(); i++)
			if (getControl(i).bVisible)
				getControl(i).paint(g, png);
	}

	public void paint2(Graphics g, PNGList png) {
		int _fKeyInfo = fKeyInfo;

		for (int i = 0; i < ctrls.size(); i++)
			if (getControl(i).bVisible)
				getControl(i).paint(g, png);


	}


	CtrlBase findFocused() {
		for (int i = 0; i < ctrls.size(); i++) {
			if (getControl(i).hasFocus())
				return getControl(i);
		}
		return null;
	}

	int findFocusedIndex() {
		for (int i = 0; i < ctrls.size(); i++) {
			if (getControl(i).hasFocus())
				return i;
		}
		return -1;
	}

	public void enforceRedraw() {
		for (int i = 0; i < ctrls.size(); i++)
			getControl(i).enforceRedraw();
	}

	public void setFocus(int nIndex) {
		CtrlBase ctrl = findFocused();
		if (ctrl != null) {
			ctrl.setFocus(false);
			ctrl.enforceRedraw();
		}
		ctrl = (CtrlBase) ctrls.elementAt(nIndex);
		ctrl.setFocus(true);
		ctrl.enforceRedraw();
	}

	/**
	 * Tries the others in the given direction, wrapping around; with no focus, i starts at 0, so
	 * index 0 is tried first. E.g. 4 controls, focus at 1, bNext false: tries 0, 3, then 2.
	 */
	public void setFocusCtrl(boolean bNext) {
		int n = ctrls.size();
		int iFocused;
		int nIndex = 0;
		int i = 1;
		CtrlBase ctrl = null;
		for (iFocused = 0; iFocused < ctrls.size() && !(ctrl = getControl(iFocused)).hasFocus(); iFocused++);
		if (iFocused == n) i = 0;
		for (; i < n; i++) {
			if (bNext)
				nIndex = (i + iFocused) % n;
			else
				nIndex = (iFocused - i + n) % n;
			ctrl = (CtrlBase) ctrls.elementAt(nIndex);
			if (ctrl.bFocusAcceptable && ctrl.bVisible) {
				setFocus(nIndex);
				break;
			}
		}
	}

	/**
	 * True if any forced control or the focused control can confirm.
	 */
	public boolean canbeDone() {
		boolean bCanbe = false;
		CtrlBase ctrl = null;
		for (int i = 0; i < ctrls.size(); i++) {
			ctrl = getControl(i);
			if (ctrl.bForcedControl)
				bCanbe |= ctrl.canbeDone();
		}
		if (findFocused() != null)
			bCanbe |= findFocused().canbeDone();
		return bCanbe;
	}

	public boolean keyPressed(int nKey) {
		CtrlBase ctrl = null;

		// In the quest-list state LEFT and RIGHT set the dungeon's starting scene and leave the
		// state; the key still goes on to the controls.
		if (App.nGameState == def.GAME_QUESTLIST) {
			if (nKey == Canvas.LEFT) {
				App.MainDungeon.initScene = 3;
				App.returnState();
			}
			else if (nKey == Canvas.RIGHT) {
				App.MainDungeon.initScene = 5;
				App.returnState();
			}
			else if (nKey == def.KEY_COMR) {
				App.MainDungeon.returnState();
			}
		}
		boolean bDone = false;
		CtrlBase forced = null;
		for (int i = 0; i < ctrls.size(); i++) {
			ctrl = getControl(i);
			// Codes are cleared first, so a nonzero code afterwards came from this key.
			ctrl.codeNotify = 0;
			if (ctrl.bForcedControl) {
				bDone |= ctrl.keyPressed(nKey);
				if (ctrl.codeNotify != 0)
					forced = ctrl;
			}
		}
		if (!bDone && (ctrl = findFocused()) != null && !(bDone = ctrl.keyPressed(nKey))) {
			switch (nKey) {
			case Canvas.LEFT:
			case Canvas.UP:
				setFocusCtrl(false);
				break;
			case Canvas.RIGHT:
			case Canvas.DOWN:
				setFocusCtrl(true);
				break;
			}

		}
		// A forced control's code stands when the focused control set none.
		if (forced != null && (ctrl == null || ctrl.codeNotify == 0))
			ctrl = forced;
		// upper 16 bits: index of the control, lower 16 bits: its notification code
		if (ctrl != null)
			codeNotify = (ctrls.indexOf(ctrl) << 16) | ctrl.codeNotify;
		return bDone;
	}

	/**
	 * Only a CTRL_REPAINT from the focused control is copied to codeNotify; other codes leave it
	 * unchanged.
	 */
	public void keyReleased(int nKey) {
		CtrlBase ctrl;
		for (int i = 0; i < ctrls.size(); i++) {
			ctrl = getControl(i);
			if (ctrl.bForcedControl)
				ctrl.keyReleased(nKey);
		}
		if ((ctrl = findFocused()) != null) {
			ctrl.keyReleased(nKey);
			if (ctrl.codeNotify == CtrlBase.CTRL_REPAINT)
				codeNotify = (ctrls.indexOf(ctrl) << 16) | ctrl.codeNotify;
		}
	}

	public void keyRepeated(int nKey) {
		CtrlBase ctrl = null;
		for (int i = 0; i < ctrls.size(); i++) {
			ctrl = getControl(i);
			if (ctrl.bForcedControl)
				ctrl.keyRepeated(nKey);
		}
		if ((ctrl = findFocused()) != null) {
			ctrl.keyRepeated(nKey);
		}
	}
}
