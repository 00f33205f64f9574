/*
 * Runs a J2ME game as one MIDlet that holds the shared state and resources, plus a nested Canvas
 * that drives both a logic thread and the screens drawn from paint. The first startApp starts the
 * intro. Building GameCanvas then applies the key settings, creates the helpers, loads resources,
 * computes screen metrics, enters the logo state and starts a thread that repaints a dirty
 * rectangle with a 50 ms sleep between passes. paint routes on nGameState to a screen method, most
 * of them a switch on nScene; nScene restarts at 0 whenever the state changes and is advanced by
 * the key handlers. Modal windows are entered with callState, which pushes the current state, and
 * are left with returnState, which hands their result back through nParam.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import lantenor.MainIntro;

/**
 * Serves both as the MIDlet and as the shared game context. GameCanvas and the screen methods read
 * and write these fields directly, and DlgFrame, Dungeon and Misc receive this instance. Most
 * mutable fields are reset by initGameState, which also builds the canvas.
 */
public class TOB3 extends MIDlet 
{	// 主类（MIDlet）
    PNGList png;
    Sound sound;
    MSR msr;
    VectorString vs;
    TextFile txt;
    DlgFrame dlg;
    static int _Frame;
    GameCanvas gcMain;
    Misc misc;
    Random rnd;
    Dungeon MainDungeon;
    Image title;
    Image[] Ecffet;
    Image[] BossEcffet;
    MovBase mov;
    /**
     * Key throttle. keyPressed ignores input while this is above zero and raises it on each press
     * it accepts, and paint lowers it by one per frame, so at most one press is handled between
     * two paints.
     */
    int fKeyBlock;
    /**
     * These options are persisted. LoadConfiguration and SaveConfiguration read and write them,
     * together with the volume, fSpeed and fDelay, in one fixed order.
     */
    boolean bVibration;
    boolean bQuickPopup;
    boolean bWallEffect;
    /**
     * The current screen. paint compares it with nLastGameState and, on a change, zeroes
     * nAniTicker and nScene and empties the dialog frame before dispatching.
     */
    int nGameState;
    int nLastGameState;
    /**
     * Counts paints since the current state began. It is 0 on the first paint after a change, and
     * screens use that paint for one-time setup before drawing anything.
     */
    int nAniTicker;
    /**
     * The step inside the current screen. Screens treat 0 as setup and 1 as steady painting.
     * GameDlgControl advances it on enter, sets 99 to request a redraw and sets 999 on cancel, and
     * each screen's default case handles leaving.
     */
    int nScene;
    int nLastScene;
    int fSpeed;
    /**
     * GameOptionControl cycles this through 0 to 4 and the options screen shows it as a bar.
     * LoadConfiguration starts it at defaultDelay when no stored record exists.
     */
    int fDelay;
    int nQuestDetail;
    /**
     * The selections restored into question scenes 100 or 103 and scene 101 respectively. The menu
     * result handlers reset them to 0 after each choice.
     */
    int nLastMainSelected;
    int nLastSubSelected;
    /**
     * Screen metrics written by findSystemMetric. ASW and ASH hold the canvas size, RIGHT_X and
     * BASE_Y are reduced by the centring offsets, and cx and cy mark the centre that the popups
     * are placed around.
     */
    int RIGHT_X;
    int ASW;
    int ASH;
    int BOTTOM_Y;
    int BASE_Y;
    /**
     * Offsets that paint passes to Graphics.translate, so screen code draws relative to a centred
     * area. SetWindow and clear add or subtract them to reach canvas coordinates.
     */
    int xDef;
    int yDef;
    int cx;
    int cy;
    /**
     * The dirty rectangle, in canvas coordinates. The run loop repaints only this region, so
     * ResetWindow(true) is needed whenever the whole screen must be redrawn.
     */
    int W_L;
    int W_T;
    int W_W;
    int W_H;
    /**
     * Stack of states to come back to. callState pushes the current state at nStateStackPos and
     * returnState pops it. initGameState gives it nine slots.
     */
    int[] nUpperGameState;
    int nStateStackPos;
    final static byte sin[] =
    {
        0, 41, 63, 55, 21, -21, -55, -63, -41
    };
    /**
     * Rows of eight key codes. applyJadSettings reads the columns in the order fire, COML, COMR,
     * up, down, left, right, CLR.
     */
    private int VKeyCode[][];
    int KEY_FIRE;
    int KEY_COML;
    int KEY_COMR;
    int KEY_UP;
    int KEY_DOWN;
    int KEY_LEFT;
    int KEY_RIGHT;
    int KEY_CLR;
    static boolean CHEAT = false;
    /**
     * Static, so it can be read without the instance. findSystemMetric replaces the 240 default
     * with the canvas width.
     */
    static int SCREEN_WIDTH = 240;
    int GAPX;
    String gameVersion;
    int defaultDelay;
    int defaultSound;
    boolean isMoreGames;
    String downloadUrl;
    /**
     * Built-in strings read from the txt_in resource in firstResInit and addressed by fixed index.
     * For example, 25 to 29 are used for berserk levels, 31 for the empty save-slot label and 32
     * to 34 for time units.
     */
    String inCodeTexts[];
    /**
     * The last sound requested. playMMFRaw and playSonSound use it to avoid restarting a sound
     * that is already looping; -1 means none.
     */
    String strOldMMF;
    int nLastIndex;
    /**
     * Sound index kept across hide and show so that SystemRecovery can restart looping music.
     */
    int oldCurSnd;
    int _DialogHeight;
    int _DialogWidth;
    /**
     * Result channel of the modal windows. It carries the chosen line of a question, the image
     * index of a popup-menu line (or -1 on cancel), or the number from the number editor.
     */
    int nParam;
    int nQScene;
    /**
     * Substitution values handed to CtrlRichTextBox.setNewText for question and info texts.
     * initGameState sizes them to 11 and 4, and the windows null the strings when they close.
     */
    int nRData[];
    String strRdata[];
    /**
     * One-shot flag set after a save. The next step of GameDWindow jumps to scene 70 and clears
     * it.
     */
    boolean gameSavedDone;
    /**
     * Face drawn beside the dialog box. Values below 99 select a face image; 99 and 100 draw none.
     */
    int nDlgCharacter;
    int nDlgChap;
    int nDlgScene;
    /**
     * Scene code passed to MainDungeon.OnDlgEvent to repaint the dialog backdrop. GameDWindow sets
     * 1016 when MainDungeon.strTown is null and 1015 otherwise, and scene codes 1015 to 1019 met
     * while reading replace it.
     */
    int defaultBackground;
    /**
     * Cancel rules for GameDWindow. Cancel closes the dialog only when bDialogCancelable is set
     * outside maze entry, or when iDialogCancelView is 1. GameDlgControl turns 1 into 2 on enter,
     * which makes the next step redraw the backdrop once and reset the value to 0.
     */
    boolean bDialogCancelable;
    int iDialogCancelView;
    /**
     * Popup controls that exist only while their window state is active. The default cases of
     * GamePWindow and GameNWindow drop them.
     */
    CtrlList menuPopup;
    Image _imgPopup;
    CtrlNumberEdit editPopup;

    int ScreenWidth;
    int ScreenHeight;

    /**
     * Static, so it survives restartGame. The first startApp plays the intro, and later calls only
     * show the canvas again.
     */
    public static int startCount = 0;

    // 键盘码的转换，转换成本系统需要的码，屏蔽不同J2ME平台按键码的不一致性
    public int keyTrans(int key)
    {
        // Maps a platform key code to an internal one by comparing it with the configured KEY_
        // fields. The first matching branch wins and unmatched codes pass through unchanged. With
        // row 0 applied, -5 equals KEY_FIRE and becomes Canvas.FIRE.
        int kCode;
        if (key == KEY_UP)
        {
            kCode = Canvas.UP;
        }
        //上 游戏按键：1
        else if (key == KEY_DOWN)
        {
            kCode = Canvas.DOWN;
        }
        //下 游戏按键：6
        else if (key == KEY_LEFT)
        {
            kCode = Canvas.LEFT;
        }
        //左 游戏按键：2
        else if (key == KEY_RIGHT)
        {
            kCode = Canvas.RIGHT;
        }
        //右 游戏按键：5
        else if (key == KEY_CLR || key == def.KEY_BACK)
        {
            //清除 游戏按键：10
            kCode = def.KEY_CLR;
        }
        else if (key == KEY_FIRE)
        {
            kCode = Canvas.FIRE;
        }
        //确认 游戏按键：8
        else if (key == KEY_COML)
        {
            kCode = def.KEY_COML;
        }
        //左变招 游戏按键：11
        else if (key == KEY_COMR)
        {
            kCode = def.KEY_COMR;
        }
        //右变招 游戏按键：12
        else
        {
            // Codes that no branch claims, such as the number keys, keep their value so screens
            // can test them directly.
            kCode = key;
        }
        return kCode;
    }

    public void applyJadSettings()
    {
        // Only row 0 of VKeyCode is used. The table must already exist, so initGameState has to
        // run before the GameCanvas constructor calls this method.
        int iKeyKind = 0;
        KEY_FIRE = VKeyCode[iKeyKind][0];
        KEY_COML = VKeyCode[iKeyKind][1];
        KEY_COMR = VKeyCode[iKeyKind][2];
        KEY_UP = VKeyCode[iKeyKind][3];
        KEY_DOWN = VKeyCode[iKeyKind][4];
        KEY_LEFT = VKeyCode[iKeyKind][5];
        KEY_RIGHT = VKeyCode[iKeyKind][6];
        KEY_CLR = VKeyCode[iKeyKind][7];
        CHEAT = false;
        // Overrides the true set in initGameState. As a result the menu and status window use the
        // scene 100 layouts rather than 103, and menu choice 5 asks to quit instead of opening
        // downloadUrl.
        isMoreGames = false;
    }

    void ResetWindow(boolean bFull)
    {
        // Full mode covers the whole canvas. Otherwise the rectangle spans SCREEN_WIDTH from xDef,
        // starts 10 pixels above yDef and is BOTTOM_Y + 20 high; for yDef 0 and BOTTOM_Y 320 that
        // gives top -10 and height 340.
        if (bFull)
        {
            W_T = 0;
            W_L = 0;
            W_W = gcMain.getWidth();
            W_H = gcMain.getHeight();
        }
        else
        {
            W_L = xDef;
            W_T = yDef - 10;
            W_W = SCREEN_WIDTH;
            W_H = BOTTOM_Y + 20;
        }
    }

    void SetWindow(int left, int top, int width, int height)
    {
        // Adds the translate offsets, because the rectangle is given in translated drawing
        // coordinates but repaint works in canvas coordinates.
        W_L = left + xDef;
        W_T = top + yDef;
        W_W = width;
        W_H = height;
    }

    void SetWindow(MovBase mov)
    {
        // Takes the rectangle of a movable element and shifts it by the same offsets.
        W_L = mov._x + xDef;
        W_T = mov._y + yDef;
        W_W = mov._w;
        W_H = mov._h;
    }

    void clear(Graphics g, int color)
    {
        g.setColor(color);
        // Starts at minus the translate offsets so that the fill covers the whole canvas even
        // after paint has called translate.
        g.fillRect(-xDef, -yDef, gcMain.getWidth(), gcMain.getHeight());
    }

    public void LoadConfiguration()
    {
        RMS rms = new RMS();
        // Defaults apply when no record exists. The volume is two thirds of the maximum, with
        // integer division done first, so a maximum of 100 gives 33 * 2 = 66.
        sound.nCurVolume = sound.nMaxVolume / 3 * 2;
        fSpeed = 0;
        fDelay = defaultDelay;
        bVibration = true;
        bQuickPopup = false;
        bWallEffect = false;
        // The read order must match the write order in SaveConfiguration, because the record holds
        // bare values without tags.
        if (rms.open("TB3cfg", false))
        {
            sound.nCurVolume = rms.readInt();
            fSpeed = rms.readInt();
            fDelay = rms.readInt();
            bVibration = rms.readBool();
            bQuickPopup = rms.readBool();
            bWallEffect = rms.readBool();
            rms.close();
        }
        // Runs after both paths, so the sound object takes either the stored volume or the default
        // one.
        sound.updateVolume();
        rms = null;
    }

    public void SaveConfiguration()
    {
        RMS rms = new RMS();
        // If the open fails, nothing is written and the settings stay in memory only.
        if (rms.open("TB3cfg", true))
        {
            rms.writeInt(sound.nCurVolume);
            rms.writeInt(fSpeed);
            rms.writeInt(fDelay);
            rms.writeBool(bVibration);
            rms.writeBool(bQuickPopup);
            rms.writeBool(bWallEffect);
            rms.close();
        }
        rms = null;
    }

    public void VolumeChange(boolean bUp)
    {
        // Works in steps of 33: the volume becomes a step count, moves by defaultSound and wraps.
        // With defaultSound 2, a volume of 66 becomes step 2, then 4 or 0; above 2 wraps to 0 and
        // below 0 wraps to 2, so the control switches between 0 and 66.
        sound.nCurVolume /= 33;
        sound.nCurVolume += bUp ? defaultSound : -defaultSound;
        if (sound.nCurVolume < 0)
        {
            sound.nCurVolume = defaultSound;
        }
        else if (sound.nCurVolume > defaultSound)
        {
            sound.nCurVolume = 0;
        }
        sound.nCurVolume *= 33;
        // Leaves any value from 0 to nMaxVolume unchanged and folds a larger one back into that
        // range.
        sound.nCurVolume = (sound.nCurVolume + sound.nMaxVolume + 1) % (sound.nMaxVolume + 1);
        sound.updateVolume();
        // Plays the setup sound as feedback only inside the options screen.
        if (nGameState == def.GAME_OPTION)
        {
            playSonSound(Sound.SND_SETUP, false);
        }
    }

    public void playMMFRaw(String strMSR, int nIndex, boolean bLoop)
    {
        // A zero volume skips loading altogether.
        if (sound.nCurVolume == 0)
        {
            return;
        }
        // A looping request for the chunk that is already looping is ignored, so repeated calls
        // from a screen that runs every frame do not restart the music.
        if (bLoop && sound.bLoop && strOldMMF.equals(strMSR) && nLastIndex == nIndex)
        {
            return;
        }
        strOldMMF = strMSR;
        nLastIndex = nIndex;
        // Each play opens the chunk file, reads one chunk and closes the file again, then requests
        // garbage collection to free the temporary data.
        msr.openChunkFile(strMSR);
        sound.setPlayBackLoop(bLoop);
        sound.play(msr.loadChunkMMF(nIndex));
        msr.closeChunkFile();
        System.gc();
    }

    public void stopSonSound()
    {
        // Keeps whatever stop_2 returns.
        oldCurSnd = sound.stop_2();
    }

    public void playSonSound(int nIndex, boolean bLoop)
    {
        // Index -1 means no sound, and a zero volume plays nothing.
        if ((sound.nCurVolume == 0) || (nIndex == -1))
        {
            return;
        }
        // Shares nLastIndex with playMMFRaw. SystemRecovery sets it to -1 first when it must force
        // the same loop to restart.
        if (bLoop && sound.bLoop && nLastIndex == nIndex)
        {
            return;
        }
        nLastIndex = nIndex;
        sound.setPlayBackLoop(bLoop);
        // Uses the clip preloaded by firstResInit, whose position in sound.mmf equals its chunk
        // number.
        sound.play(sound.mmf[nIndex]);
    }

    public void doVibration()
    {
    }

    public void callState(int nNewGameState)
    {
        // Pushes the state to return to; paint sees the new state on the next frame and starts it
        // at scene 0. Callers often set nGameState just before calling, so that value, rather than
        // the screen being shown, is what returnState later resumes.
        nUpperGameState[nStateStackPos++] = nGameState;
        nGameState = nNewGameState;
        ResetWindow(false);
    }

    public void returnState()
    {
        // If something was pushed, pops it. Popping back into the same state leaves nLastGameState
        // equal to nGameState, so paint keeps the current scene instead of restarting it.
        if (nStateStackPos > 0)
        {
            nLastGameState = nGameState;
            nGameState = nUpperGameState[--nStateStackPos];
            if (nLastGameState != nGameState)
            {
                // When leaving a window over a dungeon shop purchase, flags the dungeon for a full
                // redraw.
                if (MainDungeon.nState == Dungeon.D_SMITH_BUY || MainDungeon.nState == Dungeon.D_SUNDRY_BUY)
                {
                    Dungeon.repaintFlag = true;
                }
            }
        }
        else
        {
            // An empty stack falls back to the main menu.
            nGameState = def.GAME_MENU;
        }
        ResetWindow(false);
    }

    public TOB3 getApp()
    {
        return this;
    }

    public int getRnd(int nMax)
    {
        // The remainder can be negative, so its absolute value is taken: nextInt -7 with nMax 5
        // gives -2, then 2. Results fall in 0 to nMax - 1, and nMax 0 throws ArithmeticException.
        return Math.abs(rnd.nextInt() % nMax);
    }

    public int getRnd2(int nMax)
    {
        return 0;
    }

    public void loadClass()
    {
        // Creates the helper objects. This must come before firstResInit and findSystemMetric,
        // which use them; DlgFrame and Dungeon receive this instance.
        png = new PNGList();
        sound = new Sound();
        msr = new MSR();
        vs = new VectorString();
        txt = new TextFile();
        dlg = new DlgFrame(this);
        misc = new Misc();
        rnd = new Random();
        MainDungeon = new Dungeon(this);
    }

    public void firstResInit()
    {
        // Loads the built-in strings first, then the sound, image and misc helpers, then every
        // chunk of the midiTOB3 file into sound.mmf.
        inCodeTexts = txt.read("txt_in");
        sound.initialize();
        png.initPNG(msr);
        misc.initMisc(this);
        msr.openChunkFile("midiTOB3");
        sound.mmf = new MMF[msr.getSize()];
        for (int i = 0; i < msr.getSize(); i++)
        {
            sound.mmf[i] = msr.loadChunkMMF(i);
            // flag records each clip's chunk number.
            sound.mmf[i].flag = i;
        }
        msr.closeChunkFile();
    }

    public void startApp()
    {
        // startCount is static, so only the first start of the process shows the intro. Later
        // starts, such as a resume after pauseApp, put the canvas back on the display.
        if (startCount == 0)
        {
            new MainIntro(this, 0, 0, 0, 0, 0, 0, 0, 0).startThread();
            startCount++;
        }
        else
        {
            showGameCanvas();
        }
    }

    public void gameStart()
    {
        // Called from the GameCanvas constructor after resources are loaded. Saving straight after
        // loading makes sure the settings record exists.
        nGameState = def.GAME_LOGO;
        LoadConfiguration();
        SaveConfiguration();
    }

    public void pauseApp()
    {
        // Forces the next repaint to cover the whole canvas.
        ResetWindow(true);
    }

    public void resumeApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public void resetClip(Graphics g)
    {
        // Resets the clip to the full canvas size.
        g.setClip(0, 0, ASW, ASH);
    }

    void LoadQuestion(int nQScene)
    {
        // Questions always read dialog file 0, and the scene number selects the question inside
        // it. The answer comes back in nParam after GameQWindow pops the state.
        txt.read(TextFile.TYPE_DLG, 0);
        this.nQScene = nQScene;
        callState(def.GAME_QWINDOW);
    }

    void GameQWindow(Graphics g)
    {
        switch (nScene)
        {
            default:
                // Any scene other than 0 and 2 only repaints. A cancel code such as 999 also lands
                // here and is turned back into 1, so a question closes only when a line is chosen.
                nScene = 1;
                dlg.paint(g, png);
                misc._drawPopupFrame1(g, cx - _DialogWidth / 2, cy - _DialogHeight / 2, _DialogWidth, _DialogHeight);
                break;
            case 0:
                // Built once on the first paint. Later paints of scene 0 only advance the opening
                // animation of the frame.
                if (nAniTicker == 0)
                {
                	txt.bQuickSearch = true;
                    png.setFontColor(0xffffff, 0x12171d);
                    // Questions hide the clear-key hint.
                    dlg.fKeyInfo &= ~PNGList.CLR_SHOW;
                    CtrlRichTextBox ctrl;
                    // Menu scenes from 100 on use a 128-wide box whose height depends on the
                    // scene: 110 for 100, 122 for 103, 116 for 101 and 96 otherwise. The text area
                    // is inset to x = cx - 55 with width 114 and height equal to the box height
                    // minus 16.
                    if (nQScene >= 100)
                    {
                        _DialogWidth = 128;
                        if (nQScene == 100)
                        {
                            _DialogHeight = 110;
                        }
                        else if (nQScene == 103)
                        {
                            _DialogHeight = 122;
                        }
                        else if (nQScene == 101)
                        {
                            _DialogHeight = 116;
                        }
                        else
                        {
                            _DialogHeight = 96;
                        }
                        ctrl = new CtrlRichTextBox(cx - (_DialogWidth - 18) / 2, cy - _DialogHeight / 2 + 10, _DialogWidth - 14, _DialogHeight - 16, true);
                    }
                    else
                    {
                        _DialogWidth = 128;
                        _DialogHeight = 70;
                        // Smaller questions save the screen under the 70-high box so that scene 2
                        // can restore it.
                        png.save(g, cx - _DialogWidth / 2, cy - _DialogHeight / 2, _DialogWidth, _DialogHeight);
                        ctrl = new CtrlRichTextBox(cx - 56, cy - _DialogHeight / 2 + 10, 112, 52, true);
                    }
                    ctrl.setProperty(true, true, false);
                    ctrl.setNewText(txt, nQScene, nRData, strRdata);
                    dlg.addControl(ctrl);
                    // Restores the last chosen line of the main menu and the submenu.
                    if (nQScene == 100 || nQScene == 103)
                    {
                        ctrl.nSelect = nLastMainSelected;
                    }
                    if (nQScene == 101)
                    {
                        ctrl.nSelect = nLastSubSelected;
                    }
                }
                // drawPopupFrame returns false while the frame is still opening. Scene 0 repeats
                // until the frame is complete, and only then takes focus and moves on to scene 1.
                if (!misc.drawPopupFrame(g, cx - _DialogWidth / 2, cy - _DialogHeight / 2, _DialogWidth, _DialogHeight))
                {
                    return;
                }
                dlg.setFocusCtrl(true);
                nScene++;
                break;
            case 2:
                int i;
                for (i = 0; i < dlg.ctrls.size() && !dlg.getControl(i).bFocusAcceptable; i++)
                {
                }
                // Scene 2 is reached by enter. The chosen line of control 0 becomes the answer
                // before the state is popped.
                nParam = ((CtrlRichTextBox) dlg.getControl(0)).nSelect;
                returnState();
                png.restore(g);
                // Drops the substitution strings so the next window starts without leftovers.
                for (i = 0; i < strRdata.length; i++)
                {
                    strRdata[i] = null;
                }
                txt.bQuickSearch = false;
                break;
        }
    }

    void initDialog(int nChap)
    {
        // 99 means no face is drawn. Loading the chapter before pushing the state lets GameDWindow
        // read scene text on its first paint.
        nDlgCharacter = 99;
        txt.read(TextFile.TYPE_DLG, nChap);
        callState(def.GAME_DWINDOW);
    }

    void _checkTrigger(CtrlRichTextBox ctrl)
    {
        // Integer arguments of 10000000 and above are dungeon trigger codes; the matching menu
        // line is enabled when the check returns zero or more. Lower arguments leave the line as
        // it is.
        for (int i = 0; i < ctrl.bMenuEnabled.length; i++)
        {
            int nTestArg = txt.getIntArg(i);
            if (nTestArg >= 10000000)
            {
                ctrl.bMenuEnabled[i] = MainDungeon._checkDlgTrigger(nTestArg) >= 0;
            }
        }
    }

    void GameDWindow(Graphics g)
    {
        // Scene 0 builds the bottom text box, and 1 and other values not listed paint it. Scene 2
        // follows the chosen line to the next text scene, 3 and 4 also step the selection and fall
        // into 2, 99 repaints the backdrop and 999 handles cancel. Several paths call this method
        // again so that a new scene takes effect within the same paint.
        switch (nScene)
        {
            case 999:
                nScene = 1;
                // Cancel closes the dialog only when allowed outside maze entry, or when a cancel
                // view is pending; otherwise it just returns to painting.
                if ((bDialogCancelable && MainDungeon.nState != Dungeon.D_ENTERMAZE) || iDialogCancelView == 1)
                {
                    if (iDialogCancelView == 1)
                    {
                        iDialogCancelView = 0;
                    }
                    returnState();
                }
                break;
            case 0:
                bDialogCancelable = false;
                png.setFontColor(0xffffff, 0x12171d);
                // The text box sits in the 80-pixel strip at the bottom. It starts 72 above
                // BOTTOM_Y and 10 from the left, and is 20 narrower than RIGHT_X.
                dlg.addControl(new CtrlRichTextBox(txt, 0, 10, BOTTOM_Y - 72, RIGHT_X - 20, 65, true)).setProperty(true, true, false);
                _checkTrigger((CtrlRichTextBox) dlg.getControl(0));
                misc._drawPopupFrame0(g, 0, BOTTOM_Y - 80, RIGHT_X, 80);
                dlg.setFocusCtrl(true);
                // Hides the clear hint on the first entry into the maze.
                if (nLastMainSelected == 0 && MainDungeon.nState == Dungeon.D_ENTERMAZE)
                {
                    dlg.fKeyInfo &= ~PNGList.CLR_SHOW;
                }
                nDlgCharacter = 100;
                // A null strTown selects backdrop 1016; a town selects 1015.
                defaultBackground = MainDungeon.strTown == null ? 1016 : 1015;
                // A scene with no text lines is a pure jump, so scene 2 resolves it at once
                // through the recursive call. Otherwise scene 1 paints the text.
                if (((CtrlRichTextBox) dlg.getControl(0)).nTotalLine == 0)
                {
                    nScene = 2;
                }
                else
                {
                    nScene = 1;
                }
                GameDWindow(g); //recursive call
                break;
            case 3:
                nScene = 1;
                if (nDlgCharacter < 99)
                {
                    png.drawGeneralImage(g, PNGList.MSR_FACE, nDlgCharacter, 0, BOTTOM_Y - 80, 36);
                }
                //break then chain
            case 4:
                // Scene 4, and scene 3 after drawing the face, move the selection on by one line
                // before scene 2 reads it.
                png.setFontColor(0xffffff, 0x12171d);
                ((CtrlRichTextBox) dlg.getControl(0)).nSelect++;
                //break then chain
            case 2:
                nScene = 1;
                CtrlRichTextBox ctrl = (CtrlRichTextBox) dlg.getControl(0);
                // With no text lines the box is a bare menu, so disabled entries are skipped until
                // an enabled one is found.
                if (ctrl.nTotalLine == 0)
                {
                    while (!ctrl.bMenuEnabled[ctrl.nSelect])
                    {
                        ctrl.nSelect++;
                    }
                }
                // Each line's integer argument names the next scene.
                int nextScene = txt.getIntArg(ctrl.nSelect);
                if (gameSavedDone)//发送保存游戏对话
                {
                    gameSavedDone = false;
                    nextScene = 70;
                }
                // A value that is not a readable scene is an event code for the dungeon, and codes
                // 1015 to 1019 also become the backdrop. OnDlgEvent returns the next scene to try,
                // or a negative value to stop. If the event moved nScene away from 1, the method
                // runs again to act on it.
                while (!txt.readScene(nextScene))//判断对话位置是否有效
                {
                    //是否背景图和人物头像
                    if (nextScene >= 1015 && nextScene <= 1019)
                    {
                        nDlgCharacter = 100;
                        defaultBackground = nextScene;
                    }
                    if ((nextScene = MainDungeon.OnDlgEvent(g, nextScene)) < 0)
                    {
                        if (nScene != 1)
                        {
                            GameDWindow(g); //recursive call
                        }
                        return;
                    }
                }
                // The box takes the new scene and the trigger checks run again. An empty scene is
                // resolved at once through scene 2.
                ctrl.setScene(nextScene, false);
                _checkTrigger(ctrl);
                if (ctrl.nTotalLine == 0)
                {
                    nScene = 2;
                    GameDWindow(g); //recursive call
                    return;
                }
                //break then chain
            case 99:
                // Entered directly with scene 99, or by fall-through when a cancel view of 2 is
                // pending. Redraws the frame, backdrop and face before the text is painted.
                if (nScene == 99 || iDialogCancelView == 2)
                {
                    if (iDialogCancelView == 2)
                    {
                        iDialogCancelView = 0;
                    }
                    misc._drawPopupFrame0(g, 0, BOTTOM_Y - 80, RIGHT_X, 80);
                    MainDungeon.OnDlgEvent(g, defaultBackground);
                    png.setFontColor(0xffffff, 0x12171d);
                    dlg.enforceRedraw();
                    if (nDlgCharacter < 99)
                    {
                        png.drawGeneralImage(g, PNGList.MSR_FACE, nDlgCharacter, 0, BOTTOM_Y - 80, 36);
                    }
                }
                //break then chain
            default:
                // Every path that is not cut short ends here, painting the box and frame with key
                // hints in the bottom strip.
                nScene = 1;
                png.setKeyInfoPos(RIGHT_X, BOTTOM_Y - 80, RIGHT_X, 80);
                // CLR_SHOW in fKeyInfo ends up set only when cancel is offered.
                if (!bDialogCancelable)
                {
                    dlg.fKeyInfo &= ~PNGList.CLR_SHOW;
                }
                if (iDialogCancelView == 1)
                {
                    dlg.fKeyInfo |= PNGList.CLR_SHOW;
                }
                dlg.paint(g, png);
                misc._drawPopupFrame1(g, 0, BOTTOM_Y - 80, RIGHT_X, 80);
                break;
        }
    }

    void initPopupmenu()
    {
        callState(def.GAME_PWINDOW);
        menuPopup = new CtrlList(22, 2);
    }

    void GamePWindow(Graphics g)
    {
        switch (nScene)
        {
            default:
                // Cancel (scene 999) answers -1; enter answers the image index of the chosen line,
                // not its position. In both cases the list is dropped and the state popped.
                if (nScene == 999)
                {
                    nParam = -1;
                }
                else
                {
                    nParam = menuPopup.getImageIndex(menuPopup.nSelect);
                }
                _imgPopup = null;
                menuPopup = null;
                returnState();
                break;
            case 1:
                dlg.paint(g, png);
                break;
            case 0:
                // Height is 24 pixels per line, so a three-line list becomes 72 high and 56 wide.
                menuPopup.setBounds(menuPopup.x, menuPopup.y, 56, menuPopup.nTotalLine * 24);
                dlg.addControl(menuPopup);
                dlg.setFocusCtrl(true);
                png.setFontColor(0xffffff, -1);
                nScene = 1;
                break;
        }
    }

    void initNumberDialog(int nDefault)
    {
        // nParam holds the default until the editor closes.
        nParam = nDefault;
        callState(def.GAME_NWINDOW);
        editPopup = new CtrlNumberEdit(nDefault, 4, 0xffffff, 0x2047a0);
    }

    void GameNWindow(Graphics g)
    {
        switch (nScene)
        {
            default:
                // Cancel answers 0, not the default; enter answers the number shown.
                if (nScene == 999)
                {
                    nParam = 0;
                }
                else
                {
                    nParam = editPopup.nNumber;
                }
                editPopup = null;
                returnState();
                break;
            case 1:
                dlg.paint(g, png);
                break;
            case 0:
                // The editor is a fixed 28 by 14 box at its own position.
                editPopup.setBounds(editPopup.x, editPopup.y, 28, 14);
                dlg.addControl(editPopup);
                dlg.setFocusCtrl(true);
                png.setFontColor(0xffffff, 0x2047a0);
                g.setColor(0x2047a0);
                nScene = 1;
                break;
        }
    }

    void InitInfoWindow(TextFile itemDic, int nItem)
    {
        // The low 12 bits of nItem select the item's scene in itemDic. Its first two lines fill
        // strRdata and its first nine integer arguments fill nRData.
        itemDic.readScene(nItem & 0xfff);
        strRdata[0] = itemDic.readNextLine();
        strRdata[1] = itemDic.readNextLine();
        for (int i = 0; i < 9; i++)
        {
            nRData[i] = itemDic.getIntArg(i);
        }
        // The price comes from dtBag.getItemPrice rather than from the text.
        nRData[1] = dtBag.getItemPrice(nItem);
        callState(def.GAME_IWINDOW);
        // The item number divided by 100 picks the layout scene. Items 0 to 199 give layout 0 or
        // 1, which recalculate two values.
        int nFormatScene = (nItem & 0xfff) / 100;
        if (nFormatScene < 2)
        {
            // nRData[3] becomes 4000 divided by itself, and nRData[4] scales bits 20 to 27 of
            // nItem by that result over 99. For example, an argument of 20 gives 200, and a top
            // byte of 50 then gives 50 * 200 / 99 = 101. An argument of 0 throws
            // ArithmeticException.
            nRData[3] = 4000 / nRData[3];
            nRData[4] = (nItem >> 20 & 0xFF) * nRData[3] / 99;
        }
        txt.read(TextFile.TYPE_MISC, 3);
        if (nFormatScene == 4)
        {
            // Layout 4 picks its scene as 40 plus the item's third argument. Any scene missing
            // from misc file 3 falls back to 40.
            nFormatScene = 40 + itemDic.getIntArg(2);
        }
        if (!txt.readScene(nFormatScene))
        {
            nFormatScene = 40;
        }
        nQScene = nFormatScene;
    }

    void InitInfoWindow()
    {
        // Fills the status values: level, experience, ratio, gold, both HP fields, nAP and its
        // gain over nBaseAP, then nDP and its gain over nBaseDP.
        nRData[0] = MainDungeon.nLevel;
        nRData[1] = MainDungeon.nExperience;
        nRData[2] = MainDungeon.CalcRatio(true);
        nRData[3] = MainDungeon.nGold;
        nRData[4] = MainDungeon.hero._HP;
        nRData[5] = MainDungeon.hero.nHP;
        nRData[6] = MainDungeon.hero.nAP;
        nRData[7] = nRData[6] - MainDungeon.hero.nBaseAP;
        nRData[8] = MainDungeon.hero.nDP;
        nRData[9] = nRData[8] - MainDungeon.hero.nBaseDP;
        String strLevel[] =
        {
            "-------", inCodeTexts[25], inCodeTexts[26], inCodeTexts[27], inCodeTexts[28], inCodeTexts[29]
        };
        // Each berserk level indexes strLevel, so it must be from 0 to 5. Level 0 shows the dash line.
        strRdata[0] = strLevel[MainDungeon.nBerserkLevel[0]];
        strRdata[1] = strLevel[MainDungeon.nBerserkLevel[1]];
        strRdata[2] = strLevel[MainDungeon.nBerserkLevel[2]];
        callState(def.GAME_IWINDOW);
        txt.read(TextFile.TYPE_MISC, 3);
        // applyJadSettings clears isMoreGames, so scene 100 is the one normally used.
        if (isMoreGames)
        {
            nQScene = 103;
        }
        else
        {
            nQScene = 100;
        }
    }

    void GameIWindow(Graphics g)
    {
        switch (nScene)
        {
            default:
                // Enter or cancel closes the window: the strings are dropped and the state is
                // popped.
                for (int i = 0; i < strRdata.length; i++)
                {
                    strRdata[i] = null;
                }
                returnState();
                break;
            case 1:
                nScene = 1;
                dlg.paint(g, png);
                break;
            case 0:
                // Box size depends on the scene: the status sheet (100) is 129 by 195, scene 103
                // is 109 by 117, and the item layouts are 124 by 107.
                if (nAniTicker == 0)
                {
                    CtrlRichTextBox ctrl = null;
                    if (nQScene == 100)//玩家状态
                    {
                        ctrl = new CtrlRichTextBox(cx - 64, cy - 94, 129, 195, true);
                    }
                    else if (nQScene == 103)
                    {
                        ctrl = new CtrlRichTextBox(cx - 54, cy - 64 - 6, 109, 117, true);
                    }
                    else
                    {
                        ctrl = new CtrlRichTextBox(cx - 62, cy - 74 + 16, 124, 107, true);
                    }
                    ctrl.setProperty(true, true, false);
                    ctrl.setNewText(txt, nQScene, nRData, strRdata);
                    dlg.addControl(ctrl);
                }
                // Scene 100 gets no frame here. Scene 103 waits for the animated frame, while item
                // scenes get a plain 2-pixel border drawn in one pass; with sX = cx - 62 the
                // border runs from sX - 2 to sX + 126.
                if (nQScene != 100)
                {
                    if (nQScene == 103)
                    {
                        if (!misc.drawPopupFrame(g, cx - 62, cy - 72 - 6, 124, 132))
                        {
                            return;
                        }
                        png.setKeyInfoPos(cx - 62, cy - 72 - 6, 124, 132);
                        png.drawKeyInfo(g, 1);
                        png.setFontColor(0xffffff, 0x12171d);
                    }
                    else
                    {
                        int sX = cx - 62, sY = cy - 74 + 16, bH = 107;
                        g.setColor(0x524d4a);
                        g.fillRect(sX - 2, sY - 2, 124 + 2, 2);
                        g.fillRect(sX - 2, sY + bH, 124 + 2, 2);
                        g.fillRect(sX - 2, sY - 2, 2, bH + 4);
                        g.fillRect(sX + 124, sY - 2, 2, bH + 4);
                        png.setFontColor(0xffffff, 0);
                        png.drawKeyInfo(g, 3);
                    }
                }
                dlg.setFocusCtrl(true);
                // Moves from scene 0 to 1, the steady painting scene.
                nScene++;
                break;
        }
    }

    public void initGameState()
    {
        // The helpers are dropped here and rebuilt by loadClass when the GameCanvas created at the
        // end is constructed.
        png = null;
        sound = null;
        msr = null;
        vs = null;
        txt = null;
        dlg = null;
        misc = null;
        rnd = null;
        MainDungeon = null;
        title = null;
        Ecffet = new Image[2];
        BossEcffet = new Image[5];
        fKeyBlock = 0;
        fSpeed = 0;
        fDelay = 1;
        nLastMainSelected = 0;
        nLastSubSelected = 0;
        // The state stack starts empty with nine slots.
        nUpperGameState = new int[9];
        nStateStackPos = 0;
        VKeyCode =
        new int[][]
        {
                {
                -5, -6, -7, -1, -2, -3, -4, -8
                },
                {
                -20, -21, -22, -1, -6, -2, -5, 100
                },
                {
                20, 21, 22, 1, 6, 2, 5, 100
                },
                {
                -26, -1, -4, -59, -60, -61, -62, 100
                },
                {
                -5, -202, -203, -1, -2, -3, -4, -8
                },
                {
                -5, -7, -6, -1, -2, -3, -4, -8
                }
        };
        // These defaults match row 0 of VKeyCode, which applyJadSettings copies again.
        KEY_FIRE = -5;
        KEY_COML = -6;
        KEY_COMR = -7;
        KEY_UP = -1;
        KEY_DOWN = -2;
        KEY_LEFT = -3;
        KEY_RIGHT = -4;
        KEY_CLR = -8;
        gameVersion = "1.0.0";
        defaultDelay = 3;
        defaultSound = 2;
        // applyJadSettings later sets this to false.
        isMoreGames = true;
        downloadUrl = "";
        inCodeTexts = null;
        strOldMMF = "";
        nLastIndex = -1;
        oldCurSnd = -1;
        _DialogHeight = 0;
        _DialogWidth = 0;
        nRData = new int[11];
        strRdata = new String[4];
        gameSavedDone = false;
        bDialogCancelable = true;
        iDialogCancelView = 0;
        menuPopup = null;
        _imgPopup = null;
        editPopup = null;

        // Building the canvas runs the whole startup: key settings, helpers, resources, metrics,
        // gameStart and the logic thread.
        gcMain = new GameCanvas(this, this);
    }

    public void showGameCanvas()
    {
        // Stores the display on the canvas and makes the canvas current.
        gcMain.display = Display.getDisplay(this);
        gcMain.display.setCurrent(gcMain);
    }

    public void restartGame()
    {
        // Restarting rebuilds all state and creates a new canvas; startCount is left untouched.
        initGameState();
    }

    public void redisplay()
    {
        showGameCanvas();
    }

    /**
     * One-shot timer task scheduled by GameLogo that moves the logo counter on after the delay.
     */
    static class MyTimerTask extends TimerTask
    {

         TOB3 app;

         private final TOB3 game;

         public MyTimerTask(TOB3 owner, TOB3 app)
         {
             super();
             this.game = owner;
             this.app = app;
         }

         /**
          * 推进 logo 画面的计数
          */
         public void run()
         {
        	 // Transitions are 0 to 1, 1 or 2 to 3, and 3 or anything else to 4. GameLogo
        	 // schedules this task while logocnt is 0 and then sets it to 1, so the usual outcome
        	 // is 3, which makes the next logo paint move on to the sound screen.
        	 switch(app.gcMain.logocnt)
        	 {
        	 default:
        	 case 3:
        		 app.gcMain.logocnt=4;break;
        	 case 2:	app.gcMain.logocnt=3;break;
        	 case 1:	app.gcMain.logocnt=3;break;
        	 case 0:	app.gcMain.logocnt=1;break;
        	 }
    	 }

    }

    /**
     * Canvas and logic thread. It reaches shared state through game and App, which are the same
     * TOB3 instance when built by initGameState.
     */
    static class GameCanvas extends Canvas
            implements Runnable
    {
        /**
         * Set by showNotify and hideNotify so that the next paint redraws everything through
         * SystemRecovery.
         */
        boolean bSystemRecovery;
        Display display;
        TOB3 App;
        public Thread thread;
        /**
         * True while the canvas is hidden; the run loop then skips logic and repainting.
         */
        boolean SHOW = false;
        boolean threadRun = true;
        /**
         * Cache for the save slots: labels and play times of five slots, loaded from the FAT
         * record and dropped when the save screen closes.
         */
        String[] strSavedList;
        int[] tmPlayed;
        /**
         * Overwrite confirmation. It is set when an occupied slot is chosen for saving and
         * consumed when the save screen restarts after the question.
         */
        boolean directSave = false;
        int currentSelectIndex = -1;
        int cnt = 0;
        boolean checkSoundNo = false;
        int breakIndex = -1;
        /**
         * Scrolling text control of the opening and ending screens.
         */
        CtrlTextShow cts = null;
        /**
         * The last option line seen, used to force a full redraw when the selection moves.
         */
        int optionFlag = -1;
        /**
         * Whether the dungeon timer is running. paint pauses the timer on leaving the dungeon's
         * moving mode and resumes it on return.
         */
        boolean bRTS = true;
        Graphics tempG = null;
        boolean isFirstCall = true;
        boolean[] way = new boolean[5];
        /**
         * Know and visiber together gate the tutorial arrow drawn in paint.
         */
        boolean Know;
        boolean visiber = true;
        boolean setLast = false;
        int d;
        /**
         * The last main screen dispatched, so that SystemRecovery knows what to redraw.
         */
        int dispatchFlag = 0;
        /**
         * The last soft key pressed outside the dungeon. keyPressed stores def.KEY_COML or
         * def.KEY_COMR here and leaves it unchanged for other keys.
         */
        int GameKeyCode;
        /**
         * Logo phase, advanced by GameLogo and MyTimerTask.
         */
        public int logocnt = 0;
        private final TOB3 game;

        public int getScreenHeight()
        {
            // Returns the fixed def.SCREEN_HEIGHT, not the canvas height.
            return def.SCREEN_HEIGHT;
        }

        public GameCanvas(TOB3 owner, TOB3 app)
        {
            super();
            this.game = owner;
            // Full-screen mode is set first so that getWidth reports the full screen. The steps
            // after it depend on each other: the helpers must exist before resources load,
            // findSystemMetric writes into MainDungeon, and gameStart needs sound for the volume.
            setFullScreenMode(true);
            App = app;
            app.ScreenWidth = this.getWidth();
            app.ScreenHeight = this.getScreenHeight();
            App.applyJadSettings();
            App.loadClass();
            App.firstResInit();
            findSystemMetric();
            owner.gameStart();
            // The logic thread starts last, once all state is ready.
            thread = new Thread(this);
            thread.start();
        }

        public void showNotify()
        {
            // Remembers the last sound, lets the run loop continue and flags a full redraw.
            game.oldCurSnd = game.nLastIndex;
            SHOW = false;
            bSystemRecovery = true;
        }

        public void hideNotify()
        {
            // The music keeps playing in town or while moving in the dungeon and is stopped
            // elsewhere. The loop then pauses until showNotify.
            if (!goGameSubMenu())
            {
                game.stopSonSound();
            }
            bSystemRecovery = true;
            SHOW = true;
        }

        void changeThreadRun()
        {
            if (!threadRun)
            {
                threadRun = true;
            }
            else
            {
                threadRun = false;
            }
        }


        public void run()
        {
            Object o = null;
            // if verification fails, halt
            if (MainIntro.verifyCheck0())
            {
                return;
            }
            while (true)
            {
                // While paused or hidden, the loop skips logic and repainting and checks again
                // immediately.
                if (!threadRun || SHOW)
                {
                    continue;
                }
                // Only these states do work on the logic thread; all others advance from paint.
                switch (game.nGameState)
                {
                    case def.GAME_MENURESULT:
                        GameMenuResult();
                        break;
                    case def.GAME_MENUQUIT:
                        GameMenuQuitAnwer();
                        break;
                    case def.GAME_BUYMENU:
                        App.MainDungeon.GameBuyMenu();
                        break;
                    case def.GAME_BUY:
                        Gamebuy();
                        break;
                    case def.GAME_DUNGEON:
                        game.MainDungeon.run();
                        break;
                }
                try
                {
                    // Repaints only the dirty window, waits for paint to finish, then sleeps 50
                    // ms, so the loop runs at most about 20 times a second. Interruptions and
                    // other exceptions are ignored.
                    repaint(game.W_L, game.W_T, game.W_W, game.W_H);// 减少重画的区域
                    serviceRepaints();
                    Thread.sleep(50);
                }
                catch (Exception e)
                {
                }
            }
        }

        public void SystemRecovery(Graphics g)
        {
            // Runs once on the paint after the canvas was hidden or shown.
            int nUpperState = -1;
            bSystemRecovery = false;
            if (game.sound.nCurVolume > 0)
            {
                // When sound is on and the screen is the title, the ending, the maze-entry dialog
                // or the town, the last sound is replayed if it loops. nLastIndex is cleared first
                // so that playSonSound does not treat it as already playing.
                if (game.nGameState == def.GAME_TITLE ||
                    (game.nGameState == def.GAME_END) ||
                    (game.MainDungeon.nState == Dungeon.D_ENTERMAZE && game.nGameState == def.GAME_DWINDOW) ||
                    (game.nGameState == def.GAME_DUNGEON && game.MainDungeon.nState == Dungeon.D_TOWN && game.nGameState != def.GAME_QWINDOW))
                {
                    game.oldCurSnd = game.nLastIndex;
                    if (game.sound.isLoopSound(game.oldCurSnd))
                    {
                        game.nLastIndex = -1;
                        game.playSonSound(game.oldCurSnd, true);
                    }
                }
                game.oldCurSnd = -1;
            }
            if (game.nStateStackPos > 0)
            {
                nUpperState = game.nUpperGameState[game.nStateStackPos - 1];
            }
            // A dialog is repaired by moving to scene 99, which repaints its backdrop; other
            // screens start again from a white canvas.
            if (game.nGameState == def.GAME_DWINDOW)
            {
                game.clear(g, 0);
                game.nScene = 99;
                return;
            }
            else
            {
                game.clear(g, 0xffffff);
            }
            switch (nUpperState)
            {
                // When the top pending state is 513 or 1281, returnState goes back to it. The
                // decrement then lands on 512 or 1280, which build that menu again.
                case def.GAME_MENURESULT:
                case def.GAME_SUBMENURESULT:
                    game.returnState();
                    game.nGameState--;
                    return;
                default:
                    switch (dispatchFlag)
                    {
                        case def.GAME_MENU:
                            // For the menu, the full window is reset and the cover is drawn.
                            game.ResetWindow(true);
                            game.misc.drawCover(g);
                            break;
                        case def.GAME_DUNGEON:
                            // During maze or town entry only a black clear is needed. Otherwise
                            // the town or the moving view is redrawn according to the dungeon's
                            // dispatchFlag, followed by the open bag if there is one.
                            if (game.MainDungeon.nState == Dungeon.D_ENTERMAZE || game.MainDungeon.nState == Dungeon.D_ENTERTOWN)
                            {
                                game.clear(g, 0);
                                return;
                            }
                            game.ResetWindow(true);
                            if( game.MainDungeon.dispatchFlag==4)
                            {
                                game.MainDungeon._redrawTown(g);
                            }
                            else if( game.MainDungeon.dispatchFlag==2)
                            {
                                game.MainDungeon.gogogo(g,false);
                            }
                            game.ResetWindow(true);
                            if (game.MainDungeon.movBag != null)
                            {
                                game.MainDungeon.movBag.fulldraw(g);
                                // The bag's key hint sits right of centre, with its left edge at
                                // cx + 58 and a width of 115.
                                game.png.setKeyInfoPos(game.cx - 57 + 115, game.cy - 74, 115, 148);
                                game.png.drawKeyInfo(g, 0xff);
                                game.MainDungeon.movBag.dispatch(g);
                            }
                            else if (game.MainDungeon.nState < Dungeon.D_NECOMANCH)
                            {
                                // Without a bag, states below D_NECOMANCH are told to redraw by
                                // clearing nLastState.
                                game.MainDungeon.nLastState = -1;
                            }
                            break;
                    }
                    // Clearing nLastGameState makes paint treat the state as new, so the screen
                    // rebuilds from scene 0 in the same paint.
                    game.nLastGameState = -1;
                    return;
            }
        }

        public void findSystemMetric()
        {
            // Height comes from def.SCREEN_HEIGHT, so BOTTOM_Y equals it and yDef ends as 0. xDef
            // is also 0 because SCREEN_WIDTH was just set to the width.
            int width = getWidth();
            game.ASW = width;
            game.RIGHT_X = width;
            TOB3.SCREEN_WIDTH = width;
            int screenHeight = getScreenHeight();
            game.ASH = screenHeight;
            game.BOTTOM_Y = screenHeight;
            game.BASE_Y = screenHeight;
            game.cy = game.BOTTOM_Y / 2;
            game.cx = TOB3.SCREEN_WIDTH / 2;
            if (game.BOTTOM_Y > def.SCREEN_HEIGHT)
            {
                game.BOTTOM_Y = def.SCREEN_HEIGHT;
            }
            getHeight();
            game.yDef = (getScreenHeight() - game.BOTTOM_Y) / 2 & 0xfffe; //垂直方向居中，对齐到偶数
            game.xDef = (getWidth() - TOB3.SCREEN_WIDTH) / 2; //水平方向居中
            game.BASE_Y -= game.yDef;
            game.RIGHT_X -= game.xDef;
            // For a width of 240 and a height of 320: cx is 120 and cy is 160. HCY is 160 - 5 =
            // 155, rounded down to the even 154. DD_W is 240 / 32 + 2 = 9, DD_H is 320 / 16 + 2 =
            // 22 and GAPX is (240 - 176) / 2 = 32.
            game.MainDungeon.HCX = game.cx;
            game.MainDungeon.HCY = game.cy - 21 + 16;
            game.MainDungeon.HCY &= 0xfffe;
            game.MainDungeon.DD_W = game.ASW / 32 + 2;
            game.MainDungeon.DD_H = game.ASH / 16 + 2;

            game.GAPX = (game.RIGHT_X - 176) / 2;
        }

        void GameMenu(Graphics g)
        {
            // Releases temporary images and stops the sound, then draws the cover over black.
            game.png.releaseTmp();
            game.clear(g, 0);

            game.sound.stop_2();
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            game.misc.drawCover(g);

            // MENURESULT is set before LoadQuestion pushes it, so when the question closes the
            // state resumes there with the choice in nParam.
            game.nGameState = def.GAME_MENURESULT;
            if (game.isMoreGames)
            {
                game.LoadQuestion(103);
            }
            else
            {
                game.LoadQuestion(100);
            }
        }

        void GameMenuResult()
        {
            // Runs on the logic thread every tick while the state is the menu result. Only choice
            // 6 is handled here: it runs the intro and returns to the menu.
            switch (game.nParam)
            {
                case 6:
                    MainIntro.intro(App, this, "170B", "[神域传说之无尽的思念]", "10", 240, 320, -6, -7);
                    game.nGameState = def.GAME_MENU;
                    break;
            }
        }

        void GameMenuResult(Graphics g)
        {
            // The state is set to the menu first, so the choices that push a screen below return
            // to the menu. Choice 0 starts the dungeon intro without a push, and choices not
            // listed fall back to the menu.
            game.nGameState = def.GAME_MENU;
            game.nLastMainSelected = 0;
            switch (game.nParam)
            {
                case 0:
                    game.nGameState = def.GAME_DUNGEON;
                    game.MainDungeon.nState = Dungeon.D_INTRO;
                    break;
                case 1:
                    game.callState(def.GAME_LOAD);
                    break;
                case 2:
                    game.callState(def.GAME_OPTION);
                    break;
                case 3:
                    game.callState(def.GAME_HELPLIST);
                    break;
                case 4:
                    game.txt.read(TextFile.TYPE_MISC, 4);
                    game.nQuestDetail = 80;
                    game.callState(def.GAME_HELPDETAIL);
                    break;
                case 5: // more games 跳转至下载页面
                    // With isMoreGames set, opens downloadUrl through platformRequest; a failed
                    // request leaves the menu state. Otherwise it asks quit question 80.
                    if (game.isMoreGames)
                    {
                        try
                        {
                            game.platformRequest(game.downloadUrl);
                        }
                        catch (ConnectionNotFoundException ex)
                        {
                            return;
                        }
                    }
                    else
                    {
                        game.nGameState = def.GAME_MENUQUIT;
                        game.LoadQuestion(80);
                    }
                    break;
            }
        }

        boolean goGameSubMenu()
        {
            // True in town or while moving in the dungeon; hideNotify keeps the music running in
            // these states.
            if ((game.nGameState == def.GAME_DUNGEON) &&
                (game.MainDungeon.nState == Dungeon.D_TOWN
                || game.MainDungeon.nState == Dungeon.D_LETSGO))
            {
                return true;
            }
            return false;
        }

        void GameSubMenu(Graphics g)
        {
            game.sound.stop_2();
            // Follows the same pattern as GameMenu: the result state is set before the question is
            // pushed.
            game.nGameState = def.GAME_SUBMENURESULT;
            game.LoadQuestion(101);
        }

        void GameSubMenuResult(Graphics g)
        {
            // Choices 2 to 4 set the submenu as the state to return to before pushing their
            // screen. Choice 1 pops back to where the submenu was opened, and choice 5 restores
            // the dungeon background and asks question 99.
            game.MainDungeon.nScene = 0;
            game.nLastSubSelected = 0;
            switch (game.nParam)
            {
                case 0:
                    game.nGameState = def.GAME_BUYMENU;
                    game.LoadQuestion(104);
                    break;
                case 1:
                    game.returnState();
                    break;
                case 2:
                    game.nGameState = def.GAME_SUBMENU;
                    game.callState(def.GAME_LOAD);
                    break;
                case 3:
                    game.nGameState = def.GAME_SUBMENU;
                    game.callState(def.GAME_OPTION);
                    break;
                case 4:
                    game.nGameState = def.GAME_SUBMENU;
                    game.callState(def.GAME_HELPLIST);
                    break;
                case 5:
                    game.nGameState = def.GAME_SUBMENUQUIT;
                    game.MainDungeon.recoverBackground(g);
                    game.LoadQuestion(99);
                    break;
            }
        }

        void Gamebuy()
        {
            // Logic-thread path that opens buy question 104 with GAME_BUYMENU as the state to
            // resume.
            game.nGameState = def.GAME_BUYMENU;
            game.LoadQuestion(104);
        }

        void GameQuitAnwer(Graphics g)
        {
            // Answer 1 returns to the submenu. Any other answer leaves the town and goes to the
            // main menu with a full redraw.
            if (game.nParam == 1)
            {
                game.nGameState = def.GAME_SUBMENU;
            }
            else
            {
                game.png.releaseTmp();
                game.nGameState = def.GAME_MENU;
                game.MainDungeon.releaseTown();
                game.ResetWindow(true);
            }
        }

        void GameMenuQuitAnwer()
        {
            // Answer 1 returns to the menu. Any other answer runs the intro and ends the MIDlet.
            if (game.nParam == 1)
            {
                game.nGameState = def.GAME_MENU;
            }
            else
            {
                MainIntro.intro(App, this, "170B", "[神域传说之无尽的思念]", "10", 240, 320, -6, -7);
                game.destroyApp(false);
                game.notifyDestroyed();
            }
        }

        void _updateFAT(boolean bSave)
        {
            // Created lazily with five empty slots labelled from inCodeTexts[31] and a play time
            // of zero.
            if (strSavedList == null)
            {
                strSavedList = new String[5];
                tmPlayed = new int[5];
                for (int i = 0; i < 5; i++)
                {
                    strSavedList[i] = "<" +
                                      game.inCodeTexts[31] + ">";
                    tmPlayed[i] = 0;
                }
            }
            RMS rms = new RMS();
            if (bSave)
            {
                // Writes five pairs, each a string with length argument 16 followed by an int.
                // Loading reads them in the same order and keeps the defaults when the record is
                // missing.
                rms.open("FAT", true);
                for (int i = 0; i < 5; i++)
                {
                    rms.writeString(strSavedList[i], 16);
                    rms.writeInt(tmPlayed[i]);
                }
                rms.close();
            }
            else if (rms.open("FAT", false))
            {
                for (int i = 0; i < 5; i++)
                {
                    strSavedList[i] = rms.readString(16);
                    tmPlayed[i] = rms.readInt();
                }
                rms.close();
            }
        }

        String _makeTMString(int tm)
        {
            String strLine = "";
            try
            {
                // Builds hours, minutes and seconds using unit texts 32 to 34: 3725 gives 1 hour,
                // 2 minutes, 5 seconds, and 0 gives an empty string. Lower units still appear when
                // zero once a higher unit is shown, so 3600 gives 1 hour, 0 minutes, 0 seconds. An
                // exception keeps the part built so far.
                if (tm >= 3600)
                {
                    strLine += tm / 3600 + game.inCodeTexts[32]; //小时
                }
                if (tm >= 60)
                {
                    strLine += (tm % 3600) / 60 + game.inCodeTexts[33]; //分钟
                }
                if (tm > 0)
                {
                    strLine += tm % 60 + game.inCodeTexts[34]; //秒
                }
            }
            catch (Exception e)
            {
            }
            return strLine;
        }

        void GameSaveLoad(Graphics g, boolean bSave)
        {
            CtrlList l;
            // Shared by save and load. Scene 0 builds the slot list, 1 paints it, 2 acts on the
            // chosen slot and 999 cancels; any other value, such as 9999, clears the cache and
            // releases images.
            switch (game.nScene)
            {
                case 0:
                    // Returning from the overwrite question restarts this state at scene 0. Answer
                    // 0 writes into the remembered slot; other answers just rebuild the list.
                    if (directSave && currentSelectIndex > -1)
                    {
                        directSave = false;
                        if (game.nParam == 0)
                        {
                            RMS rms = new RMS();
                            if (rms.open("SAVE" + currentSelectIndex, bSave))
                            {
                                // 9999 makes the recursive call below run the default cleanup. The
                                // state is popped before saving, so the dialog opened next returns
                                // past this screen.
                                game.nScene = 9999;
                                game.returnState();
                                if (bSave)
                                {
                                    // The slot label is the floor plus one followed by a dot, so
                                    // floor 4 gives "5.". Saving costs 10 gold, and the play time
                                    // comes back from saveGame.
                                    strSavedList[currentSelectIndex] = (game.MainDungeon.nFloor + 1) + ".";
                                    tmPlayed[currentSelectIndex] = game.MainDungeon.saveGame(rms);
                                    game.MainDungeon.nGold -= 10;
                                    _updateFAT(true);
                                    currentSelectIndex = 0;
                                }
                                rms.close();
                                GameSaveLoad(g, bSave);
                                // 显示“游戏已存档”对话
                                if (bSave)
                                {
                                    // Opens the town dialog; gameSavedDone makes its first step
                                    // jump to scene 70.
                                    game.initDialog(game.MainDungeon.LocList[game.MainDungeon.nLocTown].nType);
                                    System.out.println("TOB3======0>MainDungeon.LocList[MainDungeon.nLocTown].nType="+game.MainDungeon.LocList[game.MainDungeon.nLocTown].nType);
                                    App.gameSavedDone = true;
                                    return;
                                }
                            }
                        }
                    }
                    // The first tick only reads the slot table. The list is built on later ticks,
                    // once the frame has opened.
                    if (game.nAniTicker == 0)
                    {
                        game.ResetWindow(false);
                        _updateFAT(false);
                        break;
                    }
                    if (!game.misc.drawPopupFrame(g, game.cx - 60, game.cy - 60, 120, 120))
                    {
                        return;
                    }
                    game.png.setFontColor(0xffffff, -1);
                    game.png.drawString(g, bSave ? game.inCodeTexts[35] : game.inCodeTexts[36], game.cx, game.cy - 52, Graphics.TOP | Graphics.HCENTER);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    l = new CtrlList(24, 3);
                    game.dlg.addControl(l).setBounds(game.cx - 50, game.cy - 30, 100, 78);
                    game.dlg.setFocusCtrl(true);
                    for (int i = 0; i < 5; i++)
                    {
                        String strLine = strSavedList[i]
                                         + _makeTMString(tmPlayed[i]);
                        l.addLine(null, strLine);
                    }
                    game.png.setFontColor(0xffffff, -1);
                    game.nScene++;
                    // then chain
                case 1:
                    l = (CtrlList) game.dlg.getControl(0);
                    // When saving, any slot may be chosen; when loading, only slots with a nonzero
                    // play time.
                    l.bCanbeDone = bSave || tmPlayed[l.nSelect] != 0;
                    game.dlg.paint(g, game.png);
                    game.misc._drawPopupFrame1(g, game.cx - 60, game.cy - 60, 120, 120);
                    break;
                case 2:
                    game.nScene = 1;
                    l = ((CtrlList) game.dlg.getControl(0));
                    // A slot is occupied when its label differs from the empty label. Saving into
                    // an occupied slot asks question 75 first and remembers the slot.
                    if (bSave && !strSavedList[l.nSelect].equals("<" + game.inCodeTexts[31] + ">"))
                    {
                        // 覆盖已有存档前先询问
                        currentSelectIndex = l.nSelect;
                        directSave = true;
                        game.LoadQuestion(75);
                        return;
                    }
                    RMS rms = new RMS();
                    // A failed open leaves the list on screen.
                    if (rms.open("SAVE" + l.nSelect, bSave))
                    {
                        game.nScene = 9999;
                        game.returnState();
                        if (bSave)
                        {
                            strSavedList[l.nSelect] =
                            (game.MainDungeon.nFloor + 1) + "."
                            + game.inCodeTexts[51];
                            tmPlayed[l.nSelect] = game.MainDungeon.saveGame(rms);
                            game.MainDungeon.nGold -= 10;
                            _updateFAT(true);
                        }
                        else
                        {
                            // Loading releases the current dungeon data, reads the save, enters
                            // the town and empties the state stack, so nothing returns into the
                            // menus afterwards.
                            game.MainDungeon.cmd.release();
                            game.MainDungeon.releaseTown();
                            game.MainDungeon.loadGame(rms);
                            game.nGameState = def.GAME_DUNGEON;
                            game.MainDungeon.nState = Dungeon.D_ENTERTOWN;
                            game.nStateStackPos = 0;
                        }
                        rms.close();
                        GameSaveLoad(g, bSave);
                        // 显示“游戏已存档”对话
                        if (bSave)
                        {
                            game.initDialog(game.MainDungeon.LocList[game.MainDungeon.nLocTown].nType);
                            System.out.println("TOB3======1>MainDungeon.LocList[MainDungeon.nLocTown].nType="+game.MainDungeon.LocList[game.MainDungeon.nLocTown].nType);
                            App.gameSavedDone = true;
                        }
                    }
                    break;
                case 999:
                    // Cancel pops the state and then falls through to the same cleanup.
                    game.returnState();
                    // then chain
                default:
                    strSavedList = null;
                    tmPlayed = null;
                    game.ResetWindow(false);
                    game.png.releaseTmp();
                    break;
            }
        }

        void GameQuestList(Graphics g)
        {
            CtrlList l;
            switch (game.nScene)
            {
                default:
                    game.ResetWindow(false);
                    game.returnState();
                    break;
                case 0:
                    // Hides the OK key hint in the quest list.
                    App.dlg.fKeyInfo &= ~PNGList.OK_SHOW;
                    if (game.nAniTicker == 0)
                    {
                        game.ResetWindow(false);
                        break;
                    }
                    g.setColor(0x131212);
                    g.fillRect(game.cx - 85, game.cy - 75, 170, 160);
                    game.png.setKeyInfoPos(game.cx - 80, game.cy - 80, 160, 160);
                    game.png.setFontColor(0xffffff, -1);
                    game.png.drawString(g, game.inCodeTexts[46], game.cx, game.cy - 52, Graphics.TOP | Graphics.HCENTER);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    l = new CtrlList(22, 3);
                    game.dlg.addControl(l).setBounds(game.cx - 50, game.cy - 34, 100, 84);
                    game.dlg.setFocusCtrl(true);
                    {
                        // Each quest adds a line that uses its trigger index as the image index,
                        // plus a done marker from text 47.
                        Enumeration e = game.MainDungeon.Quests.elements();
                        while (e.hasMoreElements())
                        {
                            Quest qst = (Quest) e.nextElement();
                            l.addLine(qst.nTriggerIndex, qst.strTitle
                                                         + (qst.bDone ? "(" +
                                                            game.inCodeTexts[47] + ")" : ""));
                        }
                    }
                    // With no quests, a placeholder line with index -1 is shown, which scene 2
                    // ignores.
                    if (l.nTotalLine == 0)
                    {
                        l.addLine(-1, game.inCodeTexts[48]);
                    }
                    game.nScene++;
                    // then chain
                case 1:
                    game.dlg.paint(g, game.png);
                    break;
                case 2:
                    // When GameKeyCode holds -6, the list closes instead of opening a detail.
                    if (GameKeyCode == -6)
                    {
                        game.ResetWindow(false);
                        game.returnState();
                        break;
                    }
                    game.nScene = 1;
                    l = (CtrlList) game.dlg.getControl(0);
                    // A non-negative index opens the detail for that trigger index.
                    if ((game.nQuestDetail = l.getImageIndex(l.nSelect)) >= 0)
                    {
                        game.callState(def.GAME_QUESTDETAIL);
                    }
                    break;
            }
        }

        void GameQuestDetail(Graphics g)
        {
            switch (game.nScene)
            {
                default:
                    game.ResetWindow(false);
                    game.returnState();
                    return;
                case 0:
                    if (game.nAniTicker == 0)
                    {
                        game.ResetWindow(false);
                        return;
                    }
                    if (!game.misc.drawPopupFrame(g, game.cx - 60, game.cy - 60, 120, 120))
                    {
                        return;
                    }
                    Quest qst = null;
                    {
                        // Finds the quest with a matching trigger index; when none matches, qst
                        // ends as the last quest.
                        Enumeration e = game.MainDungeon.Quests.elements();
                        while (e.hasMoreElements())
                        {
                            qst = (Quest) e.nextElement();
                            if (qst.nTriggerIndex == game.nQuestDetail)
                            {
                                break;
                            }
                        }
                    }
                    // The title comes from scene 0 of the quest's text file and the body from
                    // scene 10, filled with the quest's own parameters.
                    game.txt.read(TextFile.TYPE_QUEST, game.nQuestDetail);
                    game.txt.readScene(0);
                    game.png.drawString(g, game.txt.readNextLine(), game.cx, game.cy - 52, Graphics.TOP | Graphics.HCENTER);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    CtrlRichTextBox ctrl = new CtrlRichTextBox(game.cx - 50, game.cy - 30, 100, 78, true);
                    ctrl.setProperty(true, true, false);
                    ctrl.setNewText(game.txt, 10, qst.nCParam, qst.sCParam);
                    game.dlg.addControl(ctrl);
                    game.dlg.setFocusCtrl(true);
                    game.png.setFontColor(0xffffff, 0x12171d);
                    game.nScene++;
                case 1:
                    game.dlg.paint(g, game.png);
                    game.misc._drawPopupFrame1(g, game.cx - 60, game.cy - 60, 120, 120);
                    break;
            }
        }

        void GameHelpList(Graphics g)
        {
            CtrlList l;
            switch (game.nScene)
            {
                default:
                    game.txt.bQuickSearch = false;
                    game.ResetWindow(false);
                    game.returnState();
                    break;
                case 0:
                    if (game.nAniTicker == 0)
                    {
                        // The first tick reads misc file 4 so that the list can be built on later
                        // ticks.
                        game.ResetWindow(false);
                        game.txt.read(TextFile.TYPE_MISC, 4);
                        return;
                    }
                    if (!game.misc.drawPopupFrame(g, game.cx - 60, game.cy - 60, 120, 120))
                    {
                        return;
                    }
                    game.png.setFontColor(0xffffff, -1);
                    game.png.drawString(g, game.inCodeTexts[38], game.cx, game.cy - 52, Graphics.TOP | Graphics.HCENTER);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    l = new CtrlList(22, 3);
                    game.dlg.addControl(l).setBounds(game.cx - 50, game.cy - 34, 100, 84);
                    game.dlg.setFocusCtrl(true);
                    // Quick search stays on while the help list is open and is turned off again in
                    // the default case.
                    game.txt.bQuickSearch = true;
                    game.txt.readScene(0);
                    {
                        int i = 0;
                        String strLine;
                        // Each line of scene 0 becomes an entry whose image index is the line's
                        // integer argument, naming the scene of its help page.
                        while ((strLine = game.txt.readNextLine()) != null)
                        {
                            l.addLine(game.txt.getIntArg(i++), strLine);
                        }
                    }
                    game.nScene++;
                    // then chain
                case 1:
                    game.dlg.paint(g, game.png);
                    game.misc._drawPopupFrame1(g, game.cx - 60, game.cy - 60, 120, 120);
                    break;
                case 2:
                    game.nScene = 1;
                    l = (CtrlList) game.dlg.getControl(0);
                    if ((game.nQuestDetail = l.getImageIndex(l.nSelect)) >= 0)
                    {
                        game.callState(def.GAME_HELPDETAIL);
                    }
                    break;
            }
        }

        void GameHelpDialog(Graphics g)
        {
            switch (game.nScene)
            {
                default:
                    game.ResetWindow(false);
                    game.returnState();
                    break;
                case 0:
                    // Switches the underlying state to the dungeon's moving mode before initDialog
                    // pushes it, so closing dialog chapter 901 continues in the dungeon.
                    game.nScene++;
                    game.nGameState = def.GAME_DUNGEON;
                    game.MainDungeon.nState = Dungeon.D_LETSGO;
                    game.initDialog(901);
                    break;
                case 1:
                    break;
            }
        }

        void GameHelpDetail(Graphics g)
        {
            switch (game.nScene)
            {
                default:
                    game.ResetWindow(false);
                    game.returnState();
                    break;
                case 0:
                    if (game.nAniTicker == 0)
                    {
                        game.ResetWindow(false);
                        break;
                    }
                    if (!game.misc.drawPopupFrame(g, game.cx - 85, game.cy - 60, 170, 120))
                    {
                        return;
                    }
                    game.dlg.fKeyInfo &= ~PNGList.OK_SHOW;
                    // A help page's title is the first line of scene nQuestDetail and its body is
                    // scene nQuestDetail + 1. Menu choice 4 uses 80, so the title comes from 80
                    // and the body from 81.
                    game.txt.readScene(game.nQuestDetail);
                    game.png.setFontColor(0xffffff, 0x12171d);
                    game.png.drawString(g, game.txt.readNextLine(), game.cx, game.cy - 52, Graphics.TOP | Graphics.LEFT);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    game.png.setKeyInfoPos(game.cx - 90, game.cy - 60, 180, 120);
                    CtrlRichTextBox ctrl = new CtrlRichTextBox(game.cx - 75, game.cy - 35, 150, 80, true);
                    // The version string is handed to the text box class before the text is set.
                    CtrlRichTextBox.gameVersion = App.gameVersion;
                    ctrl.setProperty(true, true, false);
                    ctrl.setNewText(game.txt, game.nQuestDetail + 1, null, null);
                    game.dlg.addControl(ctrl);
                    game.dlg.setFocusCtrl(true);
                    game.png.setFontColor(0xffffff, 0x12171d);
                    game.nScene++;
                    game.ResetWindow(false);
                    break;
                case 1:
                    game.dlg.paint(g, game.png);
                    game.misc._drawPopupFrame1(g, game.cx - 100, game.cy - 60, 200, 120);
                    break;
            }
        }

        void GameCheckLanguage(Graphics g)
        {
        }

        void GameTitle(Graphics g)
        {
            switch (game.nScene)
            {
                default:
                    cnt = 0;
                    game.title = null;
                    game.nGameState = def.GAME_MENU;
                    game.ResetWindow(true);
                    break;
                case 0:
                    // The first tick starts the looping title music and loads the title image; a
                    // failed load leaves title null.
                    if (game.nAniTicker == 0)
                    {
                        game.playSonSound(Sound.SND_BGT, true);
                        try
                        {
                            game.title = Image.createImage("/res/title.png");
                        }
                        catch (Exception ex)
                        {}
                        game.ResetWindow(true);
                    }
                    cnt = 0;
                    game.nScene++;
                    break;
                case 1:
                    // The image is drawn only on the first pass and the prompt on every frame.
                    // Because this screen has no controls, any key advances the scene through
                    // GameBaseControl, and the default case opens the menu.
                    if (cnt == 0)
                    {
                        g.drawImage(game.title, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    game.png.drawString(g, game.inCodeTexts[30], game.cx, game.W_H - 50, Graphics.TOP | Graphics.HCENTER);
                    cnt++;
                    cnt = 1;
                    break;
            }
        }

        void GameCheckSound(Graphics g)
        {
            checkSoundNo = false;
            // Mutes the sound and loads the font, frame images and key-hint images. It then moves
            // on to the title and also pushes the title as the return point.
            game.sound.nCurVolume = 0;
            game.png.loadFont();
            int i = 0;
            try
            {
                for (; i < 4; i++)
                {
                    Misc.imgFrame[i] = Image.createImage("/res/imgIntro/" + (i + 1) + ".png");
                }
                Misc.imgFrame[4] = Image.createImage("/res/imgIntro/6.png");
                Misc.imgFrame[5] = Image.createImage("/res/imgIntro/7.png");
                game.png.imgKeyInfo = Image.createImage("/res/imgIntro/5.png");
                game.png.imgMenuInfo = Image.createImage("/res/imgIntro/8.png");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            game.nGameState = def.GAME_TITLE;
            game.nQuestDetail = 100;
            game.callState(def.GAME_TITLE);
        }

        void GameOpening(Graphics g)
        {
            System.out.println("TOB3.Gameopening---------------->nScene="+game.nScene);
            switch (game.nScene)
            {
                default:
                    if (cts != null)
                    {
                        cts.destory();
                        cts = null;
                    }
                    breakIndex = -1;
                    game.clear(g, 0);
                    // The default case starts a new game at maze entry with background music.
                    game.nGameState = def.GAME_DUNGEON;
                    game.MainDungeon.nState = Dungeon.D_ENTERMAZE;
                    game.MainDungeon.newGame();
                	game.playSonSound(Sound.SND_BG, true);
                    break;
                case 0:
                    // Floor values for the opening text: floor 4 gives 4 / 3 + 1 = 2 and 4 % 3 + 1
                    // = 2.
                    game.nRData[0] = game.MainDungeon.nFloor / 3 + 1;
                    game.nRData[10] = game.MainDungeon.nFloor % 3 + 1;
                    // The first tick only clears the screen. breakIndex moves to 0 so the next
                    // tick builds the scrolling text, and the default case sets it back to -1.
                    if (game.nAniTicker == 0 && breakIndex == -1)
                    {
                        game.ResetWindow(true);
                        game.clear(g, 0);
                        breakIndex++;
                        break;
                    }
                    if (cts != null)
                    {
                        cts.destory();
                        cts = null;
                    }
                    game.txt.read(TextFile.TYPE_MISC, 5);
                    cts = new CtrlTextShow(game.txt, 16);
                    // The scrolling area is 180 high and centred on cy.
                    cts.setBounds(game.xDef, game.cy - 90, game.ASW, 180);
                    game.dlg.addControl(cts);
                    game.nScene = 1;
                    // then chain
                case 1:
                    game.nScene++;
                    game.clear(g, 0);
                    break;
                case 2:
                    // Each tick clears the screen and lets the text control scroll and paint. It
                    // then draws a black strip with the skip hint at the bottom right in the small
                    // system font and restores the previous colour.
                    game.clear(g, 0);
                 {
                    int color = g.getColor();
                    game.dlg.paint2(g, game.png);
                    g.setColor(0);
                    g.fillRect(0, this.getHeight()-20, getWidth(), 20);
                    g.setColor(255,255,255);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // 右下角的“跳过”提示
                    g.drawString("跳过", App.gcMain.getWidth()-Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth("跳过"),App.gcMain.getHeight()-Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(),Graphics.TOP|Graphics.LEFT);
                    g.setColor(color);
                    // Scene 2 repeats until the text control reports CTRL_NEXT. Default then
                    // starts the new game.
                    if(game.dlg.getControl(0).codeNotify==CtrlBase.CTRL_NEXT)
                    {
                        game.nScene++;
                    }
                }
                    break;
            }
        }

        void GameEnd(Graphics g)
        {
            switch (game.nScene)
            {
                // The default case ends the credits and shows question 90 with the menu as the
                // state to resume.
                default:
                    if (cts != null)
                    {
                        cts.destory();
                        cts = null;
                    }
                    game.ResetWindow(true);
                    game.png.releaseTmp();
                    game.nGameState = def.GAME_MENU;
                    game.LoadQuestion(90);
                    break;
                case 0:
                    if (game.nAniTicker == 0)
                    {
                        // The first tick releases all dungeon data before the credits are loaded.
                        game.ResetWindow(true);
                        game.MainDungeon.releaseEverything();
                        System.gc();
                        break;
                    }
                    if (cts != null)
                    {
                        cts.destory();
                        cts = null;
                    }
                    game.txt.read(TextFile.TYPE_MISC, 6);
                    cts = new CtrlTextShow(game.txt, 16);
                    // The credits area is 120 high, centred on cy and placed at minus xDef
                    // horizontally.
                    cts.setBounds(-game.xDef, game.cy - 60, game.ASW, 120);
                    game.dlg.addControl(cts);
                    game.nScene = 1;
                    // then chain
                case 1:
                    game.nScene++;
                    game.clear(g, 0);
                    break;
                case 2:
                    game.clear(g, 0);
                    game.dlg.paint2(g, game.png);
                    // Scene 2 repeats until the credits report CTRL_NEXT. Default then returns to the menu.
                    if (game.dlg.getControl(0).codeNotify == CtrlBase.CTRL_NEXT)
                    {
                        game.nScene++;
                    }
                    break;
            }
        }

        void GameOption(Graphics g)
        {
            System.out.println("TOB3.GameOption-------------------nScene="+game.nScene);
            CtrlList l;
            switch (game.nScene)
            {
                default:
                    // Leaving the options stores the settings and pops the state.
                    game.SaveConfiguration();
                    game.returnState();
                    break;
                case 0:
                    // The first tick builds the option list from scene 102 of dialog file 0, with
                    // images from 0.png. Later ticks wait for the frame and draw the title.
                    if (game.nAniTicker == 0)
                    {
                        game.ResetWindow(true);
                        game.txt.read(TextFile.TYPE_DLG, 0);
                        game.txt.readScene(102);
                        CtrlList list = new CtrlList(22, 2);
                        game.dlg.addControl(list).setBounds(game.cx - 50, game.cy - 34, 100, 63);
                        try
                        {
                            list.setImageList(Image.createImage("/res/imgIntro/0.png"), 12);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        list.addLines(game.txt.readWholeSceneText());
                        game.dlg.setFocusCtrl(true);
                        break;
                    }
                    if (!game.misc.drawPopupFrame(g, game.cx - 60, game.cy - 60, 120, 120))
                    {
                        return;
                    }
                    game.png.setFontColor(0xffffff, -1);
                    game.png.drawString(g, game.inCodeTexts[39], game.cx, game.cy - 52, Graphics.TOP | Graphics.HCENTER);
                    game.png.drawGradientVLine(g, game.cx, game.cy - 20, 50, 0, 0xffffff, 0, 3);
                    // then chain
                case 3:
                    l = (CtrlList) game.dlg.getControl(0);
                    l.setLineImage(0, (game.sound.nCurVolume == 0) ? 0 : 1);
                    l.setLineImage(2, game.bWallEffect ? 1 : 0);
                    game.dlg.enforceRedraw();
                    game.nScene=1;
                    // then chain
                case 1:
                    game.png.setFontColor(0xFF0000, 0xFFFFFFFF);
                    l = (CtrlList) game.dlg.getControl(0);
                    game.dlg.paint(g, game.png);
                    game.misc._drawPopupFrame1(g, game.cx - 60, game.cy - 60, 120, 120);
                    // A change of selection forces a full redraw so that the old bar is cleared.
                    if(l.nSelect!=optionFlag)
                    {
                        game.dlg.enforceRedraw();
                        optionFlag = l.nSelect;
                    }
                    System.out.println("TOB3.GameOption-------------------l.nSelect="+l.nSelect);
                    switch (l.nSelect)
                    {
                        case 1:
                            _drawRateBar(g, game.cx + 2, game.cy - 33 + l.nSelect * 21 + 10, game.fDelay, 4, game.fDelay * 80 / 4 + 20);
                            break;
                    }
                    break;
                case 2:
                    int n = ((CtrlList) game.dlg.getControl(0)).nSelect;
                    switch (n)
                    {
                        case 2:
                            game.bWallEffect = !game.bWallEffect;
                            break;
                    }
                    game.nScene = 3;
                    break;
            }
        }

        void _drawRateBar(Graphics g, int x, int y, int n, int nMax, int nRate)
        {
            // Draws a 46 by 10 black box and a bar 44 * n / nMax pixels wide, coloured by the
            // share 100 * n / nMax between the two given colours through getRGB. With n 2 of 4,
            // the bar is 22 pixels wide and the share is 50.
            g.setColor(0);
            g.fillRect(x, y, 46, 10);
            int d = 44 * n / nMax;
            g.setColor(game.png.getRGB(100 * n / nMax, 0x0a246a, 0xa6caf0));
            g.fillRect(x + 1, y + 1, d, 8);
        }

        public void paint(Graphics g)
        {
            Object o = null;
            // if verification fails, halt
            if (MainIntro.verifyCheck0())
            {
                return;
            }
            // Metrics are recomputed on the first paint, once the canvas is shown.
            if(isFirstCall)
            {
                isFirstCall=false;
                findSystemMetric();
            }
            // After a hide or show, the whole canvas is cleared before translation, and
            // SystemRecovery then redraws.
            if (bSystemRecovery)
            {
                game.ResetWindow(true);
                game.clear(g, 0);
            }
            if (game.fKeyBlock > 0)
            {
                // Lowers the key throttle once per frame.
                game.fKeyBlock--;
            }
            g.translate(game.xDef, game.yDef);
            if (bSystemRecovery)
            {
                SystemRecovery(g);
            }
            game.nAniTicker++;
            // A new state restarts at scene 0 with tick 0 and an empty dialog frame.
            if (game.nGameState != game.nLastGameState)
            {
                game.nAniTicker = 0;
                game.nScene = 0;
                game.nLastScene = 0;
                game.nLastGameState = game.nGameState;
                game.dlg.removeAll();
            }
            else if (game.nScene != game.nLastScene)
            {
            }
            // The dungeon's moving mode paints itself every frame with its timer running; other
            // states go through dispatch with the timer paused. bRTS makes the resume and pause
            // happen only on the change.
            if (game.nGameState == def.GAME_DUNGEON && (game.MainDungeon.nState==Dungeon.D_LETSGO))
            {
                if(!bRTS)
                {
                    game.MainDungeon.resumeTimer();
                    game.MainDungeon.dispatch(g);
                    bRTS=true;
                }
                else
                {
                    game.MainDungeon.nAniTicker++;
                    game.MainDungeon.gogogo(g,true);
                }
                // Draws the tutorial arrow at the hero's tip coordinates; tip 2 also shows two
                // lines of warning text above it.
                if (Know&&visiber)
                {
                    g.setColor(0xF8C731);
                    g.drawImage(game.MainDungeon.hero.arrow_Img[game.MainDungeon.hero.frameAct],
                                game.MainDungeon.hero.Coordinate[game.MainDungeon.hero.nTip * 2],
                                game.MainDungeon.hero.Coordinate[game.MainDungeon.hero.nTip * 2 + 1],
                                Graphics.HCENTER | Graphics.BOTTOM);
                	if (game.MainDungeon.hero.nTip == 2)
                    {
                        g.drawString("释放后及时躲开，", game.MainDungeon.hero.
                                     Coordinate[game.MainDungeon.hero.nTip * 2],
                                     game.MainDungeon.hero.Coordinate[game.MainDungeon.hero.nTip * 2 + 1] - 40,
                                     Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawString("否侧会伤害自己", game.MainDungeon.hero.
                                                                  Coordinate[game.MainDungeon.hero.nTip * 2],
                                                                  game.MainDungeon.hero.Coordinate[game.MainDungeon.hero.nTip * 2 + 1] - 20,
                                                                  Graphics.HCENTER | Graphics.BOTTOM);
                    }
                }
            }
            else
            {
                if(bRTS)
                {
                    game.MainDungeon.pauseTimer();
                    bRTS=false;
                }
                dispatch(g);
            }
            // The tutorial is drawn last so that it stays on top.
            if (game.nGameState == def.GAME_DUNGEON && game.MainDungeon.nState==Dungeon.D_LETSGO && App.MainDungeon.hero != null)
            {
                App.MainDungeon.hero.drawTutorial(g);
            }
        }

        void dispatch(Graphics g)
        {
            // Routes by state, and dispatchFlag records the last main screen for SystemRecovery.
            // GAME_END turns into GAME_END_1 and opens dialog chapter 1 first, so the credits run
            // after that dialog closes.
            switch (game.nGameState)
            {
                case def.GAME_LOGO:
                    GameLogo(g);
                    break;
                case def.GAME_LANG:
                    GameCheckLanguage(g);
                    break;
                case def.GAME_SOUND:
                    GameCheckSound(g);
                    break;
                case def.GAME_TITLE:
                    GameTitle(g);
                    break;
                case def.GAME_MENU:
                    dispatchFlag = def.GAME_MENU;
                    GameMenu(g);
                    break;
                case def.GAME_MENURESULT:
                    GameMenuResult(g);
                    break;
                case def.GAME_SAVE:
                    GameSaveLoad(g, true);
                    break;
                case def.GAME_LOAD:
                    GameSaveLoad(g, false);
                    break;
                case def.GAME_OPTION:
                    GameOption(g);
                    break;
                case def.GAME_SUBMENU:
                    GameSubMenu(g);
                    break;
                case def.GAME_SUBMENURESULT:
                    GameSubMenuResult(g);
                    break;
                case def.GAME_SUBMENUQUIT:
                    GameQuitAnwer(g);
                    break;
                case def.GAME_END:
                    game.nGameState = def.GAME_END_1;
                    dispatchFlag = def.GAME_END_1;
                    App.initDialog(1);
                    break;
                case def.GAME_QWINDOW:
                    game.GameQWindow(g);
                    break;
                case def.GAME_DWINDOW:
                    game.GameDWindow(g);
                    break;
                case def.GAME_PWINDOW:
                    game.GamePWindow(g);
                    break;
                case def.GAME_IWINDOW:
                    game.GameIWindow(g);
                    break;
                case def.GAME_NWINDOW:
                    game.GameNWindow(g);
                    break;
                case def.GAME_END_1:
                    dispatchFlag = def.GAME_MENU;
                    GameEnd(g);
                    break;
                case def.GAME_DUNGEON:
                    dispatchFlag = def.GAME_DUNGEON;
                    game.MainDungeon.dispatch(g);
                    break;
                case def.GAME_QUESTLIST:
                    GameQuestList(g);
                    break;
                case def.GAME_QUESTDETAIL:
                    GameQuestDetail(g);
                    break;
                case def.GAME_HELPLIST:
                    GameHelpList(g);
                    break;
                case def.GAME_HELPDETAIL:
                    GameHelpDetail(g);
                    break;
                case def.GAME_HELP:
                    GameHelpDialog(g);
                    break;
                default:
                    break;
            }
        }

        void dispatchString()
        {
            // Prints the name of the current state to standard output and changes nothing.
            switch (game.nGameState)
            {
                case def.GAME_LOGO:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_LOGO");
                    break;
                case def.GAME_FRONT2:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_FRONT2");
                    break;
                case def.GAME_LANG:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_LANG");
                    break;
                case def.GAME_SOUND:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_SOUND");
                    break;
                case def.GAME_TITLE:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_TITLE");
                    break;
                case def.GAME_MENU:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_MENU");
                    break;
                case def.GAME_MENURESULT:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_MENURESULT");
                    break;
                case def.GAME_SAVE:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_SAVE");
                    break;
                case def.GAME_LOAD:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_LOAD");
                    break;
                case def.GAME_OPTION:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState + " ===================nGameState=def.GAME_OPTION");
                    break;
                case def.GAME_SUBMENU:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_SUBMENU");
                    break;
                case def.GAME_SUBMENURESULT:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState + " ===================nGameState=def.GAME_SUBMENURESULT");
                    break;
                case def.GAME_SUBMENUQUIT:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_SUBMENUQUIT");
                    break;
                case def.GAME_END:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_END");
                    break;
                case def.GAME_QWINDOW:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState + " ===================nGameState=def.GAME_QWINDOW");
                    break;
                case def.GAME_DWINDOW:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_DWINDOW");
                    break;
                case def.GAME_PWINDOW:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_PWINDOW");
                    break;
                case def.GAME_IWINDOW:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_IWINDOW");
                    break;
                case def.GAME_NWINDOW:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_NWINDOW");
                    break;
                case def.GAME_DUNGEON:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState + " ===================nGameState=def.GAME_DUNGEON");
                    break;
                case def.GAME_QUESTLIST:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_QUESTLIST");
                    break;
                case def.GAME_QUESTDETAIL:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_QUESTDETAIL");
                    break;
                case def.GAME_HELPLIST:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_HELPLIST");
                    break;
                case def.GAME_HELPDETAIL:
                    System.out.println("GameCanvas.dispatchString()" + game.nGameState +
                                       " ===================nGameState=def.GAME_HELPDETAIL");
                    break;
                default:
                    break;
            }
        }

        public void keyPressed(int nKey)
        {
            if (TOB3.CHEAT && nKey == def.KEY_NUM7)
            {
            }
            // Presses are ignored until paint has lowered the throttle.
            if (game.fKeyBlock > 0)
            {
                return;
            }
            game.fKeyBlock++;
            nKey = App.keyTrans(nKey);
            // In the dungeon, keys go to the dungeon. Elsewhere they act only in scenes 1 and 3:
            // options use their own handler, screens with controls pass keys to the dialog frame
            // (the sound screen through SoundCheck), and screens without controls advance on any
            // key except on the logo.
            switch (game.nGameState)
            {
                case def.GAME_DUNGEON:
                    game.MainDungeon.keyPressed(nKey);
                    break;
                default:
                    if (game.nScene == 3 || game.nScene == 1)
                    {
                        switch (game.nGameState)
                        {
                            case def.GAME_OPTION:
                                GameOptionControl(nKey);
                                break;
                            default:
                                if (!game.dlg.isEmpty())
                                {
                                    if (game.nGameState == def.GAME_SOUND)
                                    {
                                        SoundCheck(nKey);
                                    }
                                    else
                                    {
                                        GameDlgControl(nKey);
                                    }
                                }
                                else if (game.nGameState != def.GAME_LOGO)
                                {
                                    GameBaseControl(nKey);
                                }
                                break;
                        }
                    }
                    // Soft keys are remembered in GameKeyCode; other keys leave it unchanged.
                    switch (nKey)
                    {
                        default:
                            return;
                        case def.KEY_COML:
                            GameKeyCode = def.KEY_COML;
                            return;
                        case def.KEY_COMR:
                            GameKeyCode = def.KEY_COMR;
                            return;
                    }
            }
        }

        public void keyReleased(int nKey)
        {
            nKey = App.keyTrans(nKey);
            switch (game.nGameState)
            {
                case def.GAME_DUNGEON:
                    game.MainDungeon.keyReleased(nKey);
                    return;
                default:
                    if (!game.dlg.isEmpty())
                    {
                        game.dlg.keyReleased(nKey);
                    }
                    // A repaint request from the controls forces a full redraw through scene 99.
                    if (game.dlg.codeNotify == CtrlBase.CTRL_REPAINT)
                    {
                        game.ResetWindow(true);
                        game.nScene = 99;
                    }
                    return;
            }
        }

        public void keyRepeated(int nKey)
        {
            // Repeated keys reach only dialog controls; the dungeon gets none here.
            if (!game.dlg.isEmpty())
            {
                nKey = App.keyTrans(nKey);
                game.dlg.keyRepeated(nKey);
            }
        }

        void SoundCheck(int nKey)
        {
            GameDlgControl(nKey);
            CtrlRichTextBox ctrl = (CtrlRichTextBox) game.dlg.getControl(0);
            // Choosing the second line, or pressing clear, marks the sound as declined. Fire, 1,
            // clear or 2 move on to scene 3.
            if (ctrl.nSelect == 1)
            {
                checkSoundNo = true;
            }
            switch (nKey)
            {
                case Canvas.FIRE:
                case Canvas.KEY_NUM1:
                    game.nScene = 3;
                    if (ctrl.nSelect == 1)
                    {
                        checkSoundNo = true;
                    }
                    break;
                case def.KEY_CLR:
                case Canvas.KEY_NUM2:
                    game.nScene = 3;
                    checkSoundNo = true;
                    break;

            }
        }

        void GameOptionControl(int nKey)
        {
            GameDlgControl(nKey);
            CtrlList l = (CtrlList) game.dlg.getControl(0);
            switch (l.nSelect)
            {
                case 1:
                    switch (nKey)
                    {
                        case Canvas.LEFT:
                            game.fDelay--;
                            break;
                        case Canvas.RIGHT:
                        case Canvas.FIRE:
                        case def.KEY_COML:
                            game.fDelay++;
                            break;
                    }
                    game.fDelay = (game.fDelay + 5) % 5;
                    break;
                case 0:
                    int nLastVol = game.sound.nCurVolume;
                    switch (nKey)
                    {
                        case Canvas.LEFT:
                            game.VolumeChange(false);
                            if (nLastVol != 0 && game.sound.nCurVolume != 0)
                            {
                                break;
                            }
                            game.nScene = 3;
                            break;
                        case Canvas.RIGHT:
                        case Canvas.FIRE:
                        case def.KEY_COML:
                            game.VolumeChange(true);
                            if (nLastVol != 0 && game.sound.nCurVolume != 0)
                            {
                                break;
                            }
                            game.nScene = 3;
                            break;
                    }
                    break;
            }
        }

        void GameDlgControl(int nKey)
        {
            game.dlg.keyPressed(nKey);
            // Only the low 16 bits of codeNotify carry the code. Enter advances the scene and
            // turns a cancel view of 1 into 2, repaint goes to 99 with a full window, and cancel
            // goes to 999.
            switch (game.dlg.codeNotify & 0xffff)
            {
                case CtrlBase.CTRL_ENTER:
                    game.nScene++;
                    if (App.iDialogCancelView == 1)
                    {
                        App.iDialogCancelView = 2;
                    }
                    break;
                case CtrlBase.CTRL_REPAINT:
                    game.nScene = 99;
                    game.ResetWindow(true);
                    break;
                case CtrlBase.CTRL_CANCEL:
                    game.nScene = 999;
                    break;
            }
        }

        void GameBaseControl(int nKey)
        {
            // On screens without controls, any key simply moves to the next scene.
            game.nScene++;
        }

        void GameLogo(Graphics g)
        {
            Image img;
            try
            {
                // The image is loaded again on every paint; if loading throws, the method returns
                // before touching logocnt.
                img = Image.createImage("/res/beijing.png");

            }
            catch (Exception e)
            {
                return;
            }
            switch(logocnt)
            {
                // While logocnt is 0, MyTimerTask is scheduled for 2000 ms and logocnt is set to
                // 1. While it is 1, the image is centred on a 240 by 320 area, so a 200 by 100
                // image is drawn at 20, 110. When the task sets it to 3, the state moves to the
                // sound screen.
                case 0:
                    Timer timer;
                    MyTimerTask task;
                    timer = new Timer();
                    task = new MyTimerTask(game, App);
                    timer.schedule(task, 2000);
                    logocnt++;
                    break;
                case 3:
                    img=null;
                    game.nGameState=def.GAME_SOUND;
                    return;
                case 1:
                    int x=(240-img.getWidth())/2;
                    int y=(320-img.getHeight())/2;
                    g.drawImage(img, x,y,Graphics.TOP|Graphics.LEFT);
                    break;
                default:
                    return;
                case 2:
                    break;
            }
        }
    }
}
