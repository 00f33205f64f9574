/*
 * Tracks the game state with a call stack, where callState pushes the current state and
 * returnState pops it back, and resets the animation ticker on any state or scene change.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public class MainBase {
	int nState;
	int nLastState = -1;
	int nScene, nLastScene;
	int nAniTicker;
	Stack stkState = new Stack();

	public void callState(int nNewGameState) {
		stkState.push(new Integer(nState));
		nState = nNewGameState;
	}

	public void returnState() {
		nState = ((Integer) stkState.pop()).intValue();
	}
	
	void dispatch(Graphics g) {
		nAniTicker++;

		if (nState != nLastState) {
			nLastScene = 0;
			nScene = 0;
			nAniTicker = 0;
			nLastState = nState;
		} else if (nScene != nLastScene) {
			nAniTicker = 0;
			nLastScene = nScene;
		}		
		
	}	
}
