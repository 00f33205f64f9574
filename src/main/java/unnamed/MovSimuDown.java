/*
 * Plays a two-scene animation over the dungeon view. prepare stores the drawing area, its centre
 * and a vector-text scale of one fourteenth of the width. dispatch is then called each frame: it
 * draws scene 0 until getRealTime passes 4000, then returns true once scene 1 is reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovSimuDown extends MovBase {

    int cx, cy;
    int nScene, nLastScene;
	VectorString vs;
    
    MovSimuDown(TOB3 App) {
        super(App);
		vs = App.vs;
    }
    
    void prepare(Graphics g, int x, int y, int w, int h) {
        _x = x;   _y = y;
        _w = w;   _h = h;

        // Starting nLastScene at -1 makes dispatch run syncAnimation(10) on the first frame of
        // scene 0 as well as on each later scene change.
        nLastScene = -1;
        nScene = 0;

        cx = _x + _w / 2;  cy = _y + _h / 2;
        vs.setScale(_w/14 , _w/14);
    }

    boolean dispatch(Graphics g) {

        if (nScene != nLastScene) {
            syncAnimation(10);
            nLastScene = nScene;
        }
        switch (nScene) {
            case 0:
                systemDown(g);
                break;
            case 1:
                return true;
        }
        return false;
    }

    void systemDown(Graphics g) {
		App.clear(g, 0);

		if (App.getRnd(5) < 1)
		g.translate(5, 5);

        App.MainDungeon.gogogo(g, false);

		g.setColor(0xFF0000);
		vs.drawString(g, App.inCodeTexts[49], cx, cy - _h / 12, 3);
		vs.drawString(g, App.inCodeTexts[50], cx, cy, 3);

		int t = getRealTime();
		if (t > 4000) {
			nScene++;
		}
    }
}
