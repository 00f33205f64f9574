/*
 * Tests TOB3's key translation, dialog key routing and state stack on a game built by start, which
 * DungeonTest and MazeTest reuse. JUnit gives each test a new instance and so a new game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TOB3Test {
    TOB3 app = start();

    /**
     * Sets the game up as restartGame and the GameCanvas constructor do, short of the canvas
     * itself, which needs the emulator's display.
     */
    static TOB3 start() {
        TOB3 app = new TOB3();
        try {
            app.initGameState();
        } catch (NullPointerException noDisplay) {
            // the GameCanvas is built last; everything before it is set
        }
        app.applyJadSettings();
        app.loadClass();
        return app;
    }

    @Test
    public void keyTransMapsTheEmulatorKeysAndPassesOtherCodes() {
        assertEquals(Canvas.UP, app.keyTrans(-1));
        assertEquals(Canvas.DOWN, app.keyTrans(-2));
        assertEquals(Canvas.LEFT, app.keyTrans(-3));
        assertEquals(Canvas.RIGHT, app.keyTrans(-4));
        assertEquals(Canvas.FIRE, app.keyTrans(-5));
        assertEquals(11, app.keyTrans(-6));
        assertEquals(12, app.keyTrans(-7));
        assertEquals(10, app.keyTrans(-8));
        assertEquals(10, app.keyTrans(-11));
        assertEquals('5', app.keyTrans('5'));
        // 8 is not negative, yet it still maps to FIRE.
        assertEquals(Canvas.FIRE, app.keyTrans(8));
    }

    @Test
    public void keyTransTakesTheEarlierBranchForEqualCodes() {
        app.KEY_FIRE = app.KEY_UP;
        // With KEY_FIRE equal to KEY_UP, UP wins, so UP is tested before FIRE.
        assertEquals(Canvas.UP, app.keyTrans(app.KEY_UP));
        app.KEY_FIRE = -11;
        // -11 still gives 10 with KEY_FIRE at -11, so that branch also comes before FIRE.
        assertEquals(10, app.keyTrans(-11));
    }

    @Test
    public void aKeyTakenByAForcedControlIsReportedAsThatControls() {
        DlgFrame dlg = new DlgFrame(app);
        dlg.addControl(new CtrlRichTextBox(0, 0, 100, 36, false));
        dlg.addControl(new CtrlList(22, 2));
        // 12 is what keyTrans gives for -7; the dialog reports it as CTRL_CANCEL through
        // codeNotify.
        dlg.keyPressed(12);
        assertEquals(CtrlBase.CTRL_CANCEL, dlg.codeNotify);
    }

    @Test
    public void returnStateUnwindsCallStateAndFallsBackToTheMenu() {
        app.nGameState = 65536;
        app.callState(1280);
        app.callState(4096);
        // Each returnState undoes the latest callState, back to the 65536 set before the first
        // call.
        app.returnState();
        assertEquals(1280, app.nGameState);
        app.returnState();
        assertEquals(65536, app.nGameState);
        // With no call left to undo, returning from 4096 lands on 512.
        app.nGameState = 4096;
        app.returnState();
        assertEquals(512, app.nGameState);
    }
}
