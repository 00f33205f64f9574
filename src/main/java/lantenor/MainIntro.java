/*
 * Runs a J2ME full-screen canvas that shows a game's server-backed page as collapsible sections:
 * account fields, star rating, comments, player and game lists, news and a featured new game. It
 * also drives a timed splash screen whose image comes from an encrypted bundled resource. intro
 * creates one shared canvas, and its constructor lays the sections out as nested Object[] and
 * Vector records; paint walks those records every frame, counts selectable cells and moves focus
 * according to scrollState set by the key handlers. Key and touch handlers never do network work
 * themselves: they set pendingAction, and the run thread's loop calls processPendingAction, which
 * posts form data to snsUrl and passes the reply to handleResponseBytes, whose per-key handlers
 * rebuild the affected rows. The static runState, shared by both uses, selects the splash branch
 * of run and paint, and makes currentMillis, openResource and currentDisplayable return 0 or null
 * until the splash has finished.
 */
package lantenor;

import httpcomm.HttpRequest;
import httpcomm.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TOB3;

/**
 *下拉列表
 */
public class MainIntro extends Canvas implements Runnable ,CommandListener{
    /**
     * The single canvas built by intro on its first call and reused by later calls. The static
     * Refurbish reads and changes its pendingAction and message state from intro's calling thread,
     * not from the run thread.
     */
    public static MainIntro mainCanvas = null;
    private MIDlet midlet;

    /** 左软键显示文本 */
    public static int leftTxt = 1;
    /**
     * Label of the right soft key while isLockRightKey is true; when null or empty the label is
     * not drawn and the right key does not reopen the saved popup.
     */
    public static String rightTxt = "";
    public static boolean isSamsung = false;
    /** 全屏显示 */
    public static boolean isFullScreenMode = true;
    /**true：右软键显示rightTxt并弹出公告  false:右软键打开cpUrl*/
    public static boolean isLockRightKey = false;
    /** true：已有用户名时只显示，不可编辑 */
    public static boolean isLockUser = false;
    /** true：intro()阻塞调用线程直到界面退出 */
    public static boolean isLockThread = true;
    /** 首次请求前是否先显示公告 */
    private static boolean noticePending = true;

    /**
     * Raw key codes passed in by the caller and compared directly with keyPressed codes, so they
     * must be the device's soft-key codes rather than game actions.
     */
    private int leftKeyCode, rightKeyCode;
    /**
     * Either the size the caller passed or, for a 0 argument, the canvas size; all layout,
     * clipping and hit testing use these values, not getWidth/getHeight.
     */
    private int screenWidth, screenHeight;
    /**
     * The logo in the header row; selectItem also uses its height when deciding whether to scroll
     * a newly opened section into view.
     */
    private Image topImage;
    /**
     * Small font height plus 4, set in the constructor; every text row, the soft-key bar, the
     * popup geometry and each scroll step are multiples of it.
     */
    private int lineHeight = 0;

    /**
     * One Vector of row records per menu section, at the same index as menuItems. A row record
     * comes from makeVectorItem and holds a Vector of cells built by makeImageItem, makeTextItem,
     * makeBarItem or makeInputItem, which are told apart by the type string in slot 0. Data
     * handlers keep rows 0 to 2 (title and two separators) and replace everything after them.
     */
    private Object[] sectionRows = new Object[9];

    /**
     * Nine five-slot records (title, request key, expanded, loaded, needs login), in the order of
     * menuKeyNames in the constructor. Index 0 is the account header and the last index is the
     * new-game section; both start expanded and selectItem never toggles them.
     */
    private Object[] menuItems = new Object[9];

    /**
     * Once a userinfo reply sets loginKey, every later request sends key= instead of u= and p=.
     * userId is only appended to the game-info request of pendingAction 7.
     */
    private String userName = "", password = "", loginKey, userId;
    public static String snsUrl = "http://203.0.113.4:8081/portal/sns", upPhoneUrl = "http://203.0.113.3:8081/passport/phonebuddy.do";
    /**
     * useAltServer is passed to HttpRequest.sendHttpRequest. postWithRetry flips it after a
     * connection failure only until serverReached becomes true, which happens on the first 200
     * response that carries data; after that the choice stays fixed.
     */
    private boolean useAltServer = false, serverReached = false;
    private String gameCode, gameName;

    /**
     * Polled by the run loop and by intro's blocking loop; setting it false from a key, a tap or a
     * popup exit action ends the run loop, which then shows returnScreen again.
     */
    public static boolean isRun = false;
    /**
     * paintCursorY is the running top of the next row during paint, before scrollOffset is added;
     * selectedIndex is the section last toggled by selectItem.
     */
    private int paintCursorY = 0, selectedIndex = 0;
    /**
     * focusedItem is a makeFocusItem record for the highlighted cell. prevFocusItem and
     * nextFocusItem are the selectable cells just before and after it, recorded while painting;
     * the next up or down move jumps to them.
     */
    private Object[] focusedItem = null, prevFocusItem = null, nextFocusItem = null;
    private Hashtable extraParams = null;
    /**
     * scrollState carries a key move into the next paint: navUp, navDown or navSelect (1, 2, 3),
     * and 0 once onItemSelected has consumed it; the initial -1 matches none of them.
     */
    private int scrollState = -1, spareFlag = 0,
        navUp = 1, navDown = 2, navSelect = 3;

    private int colorWhite = 0xffffff;
    private static int colorText = 0x333333;//文字
    private int colorBgLight = 0xececec, colorBarFill = 0xcfcfcf,
        colorTextDark = 0xbfbebe, colorFocusBg = 0xf8f9a0,
        colorFocusBorder = 0xf8e839;
    public static int COLOR_RED1 = 0xc00000;//下拉列表颜色
    public static int COLOR_RED2 = 0x990000;//菜单颜色
    private int colorBtnBg = 0x999999;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL),
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * itemCounter restarts at 0 every paint and numbers the selectable cells in drawing order,
     * giving the ordinals kept in focus records. scrollOffset is the vertical shift of the whole
     * list (0 or negative). marqueeOffset is the horizontal shift of a focused title that is wider
     * than the screen.
     */
    private int itemCounter = 0, scrollOffset = 0, marqueeOffset = 0;

    private boolean marqueeDir = true;
    /**
     * Total height of the list drawn in the last paint; combined with scrollOffset it decides
     * whether a down move may still scroll and whether the down arrow is shown.
     */
    private int lastContentHeight = 0;
    private int scrollStep = 0;
    /**
     * Once every 800 ms the scroll arrows are drawn moved inward for a single frame, which makes
     * them blink.
     */
    private long arrowBlinkTime = 0L, arrowBlinkInterval = 800L;

    /**
     * Work for the run thread: 1 load all sections, 2 send a rating, 4 edit a field, 5 open a URL,
     * 7 fetch game info, 8 register, 9 reload news, 10 reload the new game, 12 to 15 view, reply
     * to, post or page comments. While it is non-zero, keys and taps are ignored and the message
     * box stays on screen.
     */
    private int pendingAction = 0;

    /**
     * Wrapped lines of the current message box, with their widest line and total height in
     * messageWidth and messageHeight; Refurbish rewrites the spinner at the end of the last line.
     */
    private String[] messageLines;
    /**
     * 0 shows the list, 1 a message that the next key or tap dismisses, 10 a popup; the arrow code
     * also has a case for 2. It is static because makePopupButtons, a static method, switches it
     * to 10.
     */
    private static int screenMode = 0;
    private int messageWidth = 0, messageHeight = 0;
    /**
     * Target of pendingAction 5; openUrl sets it together with the action.
     */
    private String pendingUrl = "";

    private TextBox textBox;
    private Object[] userNameItem, passwordItem;
    /**
     * Set by showModal on the run thread and cleared by commandAction on the UI thread; showModal
     * spins until it turns false.
     */
    private boolean textBoxOpen = false;
    /**
     * Height of the popup content measured in the last paint; it bounds scrolling down inside the
     * popup.
     */
    private int contentHeightTotal = 0;
    /**
     * stringTable holds the UI texts by index as loaded by loadStrings. menuKeys holds section
     * titles and is only needed inside the constructor, which sets it to null afterwards.
     */
    private String[] stringTable, menuKeys;
    /**
     * Refurbish refreshes this timestamp whenever no timed network action is pending; the 90
     * second timeout is measured from it.
     */
    private long lastActivityTime = 0L;
    /**
     * Suffix appended to busy messages; Refurbish swaps it between two forms and rewrites the last
     * message line to match, which animates the message.
     */
    private String busySpinner = " /";

    private static boolean loading = false;

    /**
     * Toggled by # or by tapping the popup; computeLayout then sizes the popup to the screen, and
     * paint stops drawing the list behind it.
     */
    private boolean popupFullSize = false;

    /**
     * Both are set by intro; when isRun turns false the run loop makes returnScreen current.
     */
    private static Display display;
    private static Displayable returnScreen;
    /**
     * Kept across comment refreshes so the same cell object can be focused again after posting,
     * replying or paging, because focus is matched by object identity.
     */
    private Object[] sendPlItem;
    /**
     * Text typed into the reply or post box; submitRequest sends it as cnt for actions 13 and 14.
     */
    private String replyText = "";
    /**
     * The command that closed the last TextBox. Cases 13 and 14 only send when it is cmdOk; it is
     * not cleared between boxes.
     */
    private Command lastCommand;

    /**
     * Popup body rectangle and row count, all computed by computeLayout.
     */
    private int listHeight = 0, listWidth = 0, listX = 0, listY = 0, visibleRows = 0;
    private String titleText = "";
    /**
     * listScrollY is the vertical offset of the popup content (0 or negative), stepped by
     * lineHeight; listScrollX is the horizontal bounce of an image wider than the popup. Both are
     * static so that makePopupButtons can reset them.
     */
    private static int listScrollY = 0, listScrollX = 0;
    private int titleScrollPos = 0;
    private boolean titleScrollDir = true;
    /**
     * titleScrollX with titleScrollDir bounces a popup title wider than the popup 2 px per frame,
     * and imageScrollDir does the same for listScrollX.
     */
    private int titleScrollX = 0;
    private boolean imageScrollDir = true;
    /**
     * Content and buttons from setAffiche, kept so that the right soft key, and a constructor run
     * after setAffiche, can show the same popup again.
     */
    private static Object[] savedPopup;
    /**
     * popupButtons holds the two button labels, actions and values plus the popup title under the
     * keys L_Txt, R_Txt, L_Act, R_Act, L_Value, R_Value and title; popupContent holds
     * makeEntryItem records drawn top to bottom.
     */
    private static Hashtable popupButtons;
    private static Vector popupContent;

    /**
     * Created once by createTextBox and attached to every box, so commandAction can tell Cancel
     * from OK by identity.
     */
    private Command cmdOk, cmdCancel;

    /**
     * Four strings for the new-game section: index 1 name, 2 link, 3 description, and index 0 is
     * set to "0" on refresh. Defaults come from resource segment 2, are overwritten from record 1
     * of the record store, and are rewritten after a full load.
     */
    private String[] newGameFields;

    /**
     * Picture of the new game from the last full load; while it is null, buildNewGamePage shows a
     * reload link in its place.
     */
    private Image newGameImage;

    /**
     * cpName labels the right soft key and cpUrl is opened by it; cpId and uaString come from
     * PayForm and are sent as cp and ua.
     */
    private String cpName = "", cpUrl = "", cpId = "", uaString = "";

    public static final String RMS_NAME = "lantenorRms";

    /**
     * Twenty numbers in decimal form, taken from the first 80 decrypted bytes and then passed one
     * per splash paint through decodeString; the verifyCheck methods hash entries of it.
     */
    private static String[] decodedStrings = new String[20];
    /**
     * Encrypted bundled bytes, filled by the static initializer. loadSplashResources replaces it
     * with the decrypted result and then sets it to null.
     */
    private static byte[] data = new byte[960];
    /**
     * Splash paints so far; it stops at 20, so each decodedStrings entry is transformed exactly
     * once.
     */
    private int paintCount = 0;
    /**
     * frameDelay is the splash frame time in ms, and frameLimit is the total of frameDelay that
     * ends the splash.
     */
    private int frameDelay;
    private long frameLimit;
    /**
     * Grows by frameDelay for each splash frame drawn while the canvas is shown. With 64 and 2048
     * the splash lasts 32 shown frames, about two seconds; the verifyCheck methods subtract this
     * value.
     */
    private static long frameCounter;
    /**
     * Set only by the splash constructor; currentDisplayable, initTob3 and the failure path of
     * loadSplashResources use it.
     */
    private static MIDlet midletInstance;
    private Image splashImage;
    /**
     * Value the first byte of the encrypted data must have, or decryptData rejects it.
     */
    private byte magicByte = 2;
    /**
     * RC4 permutation; rc4I and rc4J keep the stream position between rc4Crypt calls, so data can
     * be processed in pieces.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * shaH0 to shaH4 are the SHA-1 chaining values.
     */
    private int shaH0;
    private int shaH1;
    private int shaH2;
    private int shaH3;
    private int shaH4;
    /**
     * shaByteCount counts processed message bits, 512 per block, and sha1Finish uses it as the
     * length field. shaBuffer holds a partial 64-byte block of shaBufLen bytes, and shaWords is
     * the 80-word schedule.
     */
    private long shaByteCount;
    private int shaBufLen;
    private byte[] shaBuffer;
    private int[] shaWords;
    /**
     * 0 during the splash and raised once when it ends. All code shares it: run and paint take
     * their splash branch below 1, and currentMillis, openResource and currentDisplayable return 0
     * or null below 1.
     */
    private static int runState = 0;

    /**
     * verifyCheck0, verifyCheck1 and verifyCheck2 compare against checkValue0, checkValue16 and
     * checkValue12.
     */
    private static int checkValue0 = 1333439271;
    private static long checkValue1 = 735241049L;
    private static int checkValue2 = 1402502940;
    private static long checkValue3 = 19526L;
    private static int checkValue4 = -98818633;
    private static long checkValue5 = 466702471L;
    private static int checkValue6 = -157039901;
    private static long checkValue7 = 1259352572L;
    private static int checkValue8 = -438739955;
    private static long checkValue9 = -270746416L;
    private static int checkValue10 = -1710967897;
    private static long checkValue11 = 1362454174L;
    private static int checkValue12 = 1259352572;
    private static long checkValue13 = 1259352572L;
    private static int checkValue14 = 19526;
    private static long checkValue15 = 3172467L;
    private static int checkValue16 = 1779230842;
    private static long checkValue17 = 3173054L;
    private static int checkValue18 = -1042405006;
    private static long checkValue19 = -2049230372L;

    static {
        // A single read call takes whatever the stream returns, up to the 960-byte size of data.
        // Exceptions are ignored, so data then keeps its initial or partly filled contents; the
        // empty string's class is only used to reach getResourceAsStream with an absolute path.
        try {
            InputStream in = "".getClass().getResourceAsStream("/_bb");
            in.read(data);
            in.close();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the whole page model once: images, strings, menu records, saved user, application
     * properties and stored new-game data, then every section's rows and the popup layout. It must
     * run after runState has reached 1, because loadStrings reads through openResource, which
     * returns null before that.
     */
    public MainIntro(MIDlet midlet, String gameCode, String gameName, String uInfo, int w, int h, int lk, int rk) {
        setFullScreenMode(isFullScreenMode);
        this.midlet = midlet;
        this.gameCode = gameCode;
        this.gameName = gameName;
        this.screenWidth = w;
        this.screenHeight = h;

        if (this.screenWidth == 0) {
            this.screenWidth = getWidth();
        }
        if (this.screenHeight == 0) {
            this.screenHeight = getHeight();
        }
        this.leftKeyCode = lk;
        this.rightKeyCode = rk;

        // The header row and selectItem read topImage's width and height, so this image resource
        // must be present.
        topImage = loadImage("/live_top.png");
        topImage.getHeight();

        // Must come before the menu records, since titles come from menuKeys and every label from
        // stringTable.
        loadStrings();

        //NOTE:新增项，需要同步menuKeys
        String menuKeyNames[] = {"", "loadscore", "gc", "gameuser", "willplay", "playedgame", "hotgame", "plog", "cre"};
        // Each title is menuKeys[i], so the resource must supply at least nine titles in the same
        // order as menuKeyNames.
        for (int i = 0; i < menuItems.length; ++i) {
            // 0:标题 1:请求键名 2:展开 3:已加载 4:需要登录
            Object[] entry = new Object[5];
            entry[0] = menuKeys[i];
            entry[1] = menuKeyNames[i];
            entry[2] = new Boolean(false);
            entry[3] = new Boolean(false);
            entry[4] = new Boolean(false);
            menuItems[i] = entry;
        }
        ((Object[]) menuItems[0])[2] = new Boolean(true);// "expanded"
        ((Object[]) menuItems[menuItems.length - 1])[2] = new Boolean(true);// "expanded"
        ((Object[]) menuItems[itemIndexForKey("plog")])[4] = new Boolean(true);
        ((Object[]) menuItems[itemIndexForKey("playedgame")])[4] = new Boolean(true);
        // Titles now live in slot 0 of each menu record.
        menuKeys = null;

        lineHeight = smallFont.getHeight() + 4;
        // One row per scroll, so moves past the first or last selectable cell shift the list by
        // exactly one line.
        scrollStep = lineHeight;

        // Must precede the account rows, which choose between read-only and editable form from
        // userName.
        loadSavedUser();

        try {
            // PayForm.getProperty is called first, and cp and ua are then read from PayForm's
            // static fields. Any exception leaves the earlier defaults in place.
            PayForm.getProperty(this.midlet);
            cpId = PayForm.cp;
            uaString = PayForm.ua;
            cpName = this.midlet.getAppProperty("cpname");
            cpUrl = this.midlet.getAppProperty("cpurl");
            String sns = this.midlet.getAppProperty("snsurl");
            // A missing or empty snsurl property keeps the built-in endpoint.
            snsUrl = (sns == null || sns.equals("")) ? snsUrl : sns;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either the cp name or the cp URL is missing, both are replaced, so the right-key
        // label and its target always come from the same source.
        if (cpName == null || cpName.equals("") || cpUrl == null || cpUrl.equals("")) {
            cpName = "portal.example";
            cpUrl = "http://portal.example/";
        }

        boolean isFirst = false;
        RecordStore store = null;
        try {
            // accessRecord opens the store without creating it, so a first launch throws here and
            // sets isFirst. A failure part-way leaves the fields already read with their new
            // values.
            ByteArrayInputStream bais = new ByteArrayInputStream(accessRecord(1, null, RMS_NAME));
            DataInputStream dis = new DataInputStream(bais);
            newGameFields[0] = dis.readUTF();
            newGameFields[1] = dis.readUTF();
            newGameFields[2] = dis.readUTF();
            newGameFields[3] = dis.readUTF();
            dis.close();
            bais.close();
        } catch (Exception e) {
            isFirst = true;
        }
        // On first launch the store gets three one-byte records, so that accessRecord can later
        // overwrite record 1 with setRecord instead of adding it.
        if (isFirst) {
            try {
                store = RecordStore.openRecordStore(RMS_NAME, true);
                if (store.getNumRecords() == 0) {//占位记录只建一次
                    store.addRecord(new byte[]{0}, 0, 1);
                    store.addRecord(new byte[]{0}, 0, 1);
                    store.addRecord(new byte[]{0}, 0, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeStore(store);
        }

        Vector v1 = new Vector(), v2 = new Vector();

        // Header cells: the logo at x 23 and the version text 5 px right of it, in a 30 px white
        // row.
        v1.addElement(makeImageItem(0, false, topImage, 23, 1, null));
        v1.addElement(makeTextItem(1, false, "v 1.2.2",
            topImage.getWidth() + 28, 2, null,
            smallFont, 0xaeaeae, ""));

        v2.addElement(makeVectorItem(0, v1, 30, colorWhite));

        // Locked mode with a saved name shows read-only rows. The SHOW_PSW link's x is 8 plus the
        // width of the password label followed by the actual password.
        if (isLockUser && userName != null && !userName.equals("")) {
            Vector v11 = new Vector(), v12 = new Vector();
            v11.addElement(makeTextItem(1, false, stringTable[0] + userName,
                5, 1, null, smallFont, colorText, ""));
            v2.addElement(makeVectorItem(0, v11, lineHeight, -1));
            v12.addElement(makeTextItem(1, false, stringTable[1] + "******",
                5, 1, null, smallFont, colorText, ""));
            v12.addElement(makeTextItem(1, true, stringTable[11],
                8 + smallFont.stringWidth(stringTable[1] + password),
                1, "SHOW_PSW", underlinedFont, COLOR_RED1, ""));
            v2.addElement(makeVectorItem(0, v12, lineHeight, -1));
        } else {
            // userName:
            Vector v3 = new Vector();
            // The box is twelve characters wide, matching the 12-character limit of the TextBox
            // opened in onItemSelected. The template is expanded at paint time, so the box always
            // shows the current userName.
            Object[] obj1 = makeInputItem(3, true, stringTable[0], "userName",
                5, smallFont.stringWidth("ABCDEABCDEAB"), smallFont.getHeight() + 2,
                colorWhite, 1, "${username}", smallFont, colorText);
            v3.addElement(obj1);
            v2.addElement(makeVectorItem(0, v3,
                smallFont.getHeight() + 4, -1));
            userNameItem = obj1;
            // password:
            Vector v4 = new Vector();
            // The password label is shifted by the difference in label widths so that both boxes
            // start at the same x. Example: labels 40 and 30 px wide give label x 5 and 15, and
            // both boxes start at 47.
            obj1 = makeInputItem(3, true, stringTable[1], "password",
                5 + smallFont.stringWidth(stringTable[0]) - smallFont.stringWidth(stringTable[1]),
                smallFont.stringWidth("ABCDEABCDEAB"), smallFont.getHeight() + 2,
                colorWhite, 1, "${password}", smallFont, colorText);
            v4.addElement(obj1);
            v2.addElement(makeVectorItem(0, v4,
                smallFont.getHeight() + 4, -1));
            passwordItem = obj1;
            // Bottom: register prompt
            if (userName == null || userName.equals("")) {
                Vector v5 = new Vector();
                v5.addElement(makeTextItem(1, true, stringTable[2],
                    5, 1, "REG_ID", underlinedFont, COLOR_RED1, ""));
                v2.addElement(makeVectorItem(0, v5, lineHeight, -1));
            }
        }

        // Section 0 is built here and never fetched, so it is marked loaded at once.
        sectionRows[0] = v2;
        ((Object[]) menuItems[0])[3] = new Boolean(true);

        // Rows:
        for (int i = 1; i < menuItems.length - 1; ++i) {
            // Each middle section starts with a title row and two one-pixel separator rows; data
            // handlers always keep these three. Both separator rows share one cell Vector.
            Vector v6 = new Vector();
            Vector v7 = new Vector();
            // Cell 0 of row 0 carries the TITLE action. onItemSelected uses it to toggle the
            // section, and selectItem recolors exactly this cell and its row.
            v6.addElement(makeTextItem(1, true, ((Object[]) menuItems[i])[0].toString(),
                5, 1, "TITLE", boldFont, colorText, ""));
            v7.addElement(makeVectorItem(i, v6, lineHeight, colorTextDark));

            Vector v8 = new Vector();
            v8.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
            v7.addElement(makeVectorItem(i, v8, 1, colorBgLight));
            v7.addElement(makeVectorItem(i, v8, 1, colorBgLight));
            sectionRows[i] = v7;
        }

        // New Game:
        Vector v6 = new Vector(), v7 = new Vector();
        // The new-game heading is not selectable, so this section has no toggle and stays
        // expanded.
        v6.addElement(makeTextItem(1, false, ((Object[]) menuItems[menuItems.length - 1])[0].toString(),
            5, 1, null, boldFont, colorWhite, ""));
        v7.addElement(makeVectorItem(menuItems.length - 1, v6, lineHeight,
            COLOR_RED1));
        sectionRows[menuItems.length - 1] = v7;

        // The loadscore section gets rows 3 to 7: a text row that applyScoreResponse turns into
        // stars (3), a zero-height row that can take the count (4), a separator, the row of rating
        // links and a 2 px closing bar. applyScoreResponse finds rows 3 and 4 by position, so this
        // order must be kept.
        int index = itemIndexForKey("loadscore");
        Vector rows = (Vector) sectionRows[index];
        // 加载评分:
        Vector v9 = new Vector();
        v9.addElement(makeTextItem(1, false, stringTable[3],
            5, 1, null, smallFont, colorText, ""));
        rows.addElement(makeVectorItem(index, v9, lineHeight, colorBarFill));
        v9 = new Vector();
        v9.addElement(makeTextItem(1, false, "",
            5, 1, null, smallFont, colorText, ""));
        rows.addElement(makeVectorItem(index, v9, 0, colorBarFill));
        v9 = new Vector();
        v9.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
        rows.addElement(makeVectorItem(index, v9, 1, colorBgLight));
        // 评价:
        v9 = new Vector();
        int wordX = 5;
        // Links run from value 5 down to 1, each with action "poll:N"; x advances by the link
        // width plus 4.
        for (int i = 5; i > 0; --i) {
            v9.addElement(makeTextItem(1, true, i + stringTable[4],
                wordX, 1, "poll:" + i, underlinedFont, COLOR_RED1, ""));
            wordX += underlinedFont.stringWidth(i + stringTable[4]) + 4;
        }
        rows.addElement(makeVectorItem(index, v9, lineHeight, colorBarFill));
        // end
        v9 = new Vector();
        v9.addElement(makeBarItem(2, 0, screenWidth, 2, colorBgLight));
        rows.addElement(makeVectorItem(index, v9, 2, colorBgLight));

        // Layout and the new-game rows need stringTable, newGameFields and lineHeight. A popup
        // stored by setAffiche before construction is shown again here.
        computeLayout();

        buildNewGamePage();

        if (savedPopup != null) {
            restorePopup();
        }
    }

    /**
     * Sets the popup rectangle. Example: for 240x320 with lineHeight 18, width is 180 and height
     * 320 - 108 = 212, which is cut down to 11 whole rows, 198 px; y is 54 and x is 30.
     */
    private void computeLayout() {
        listScrollY = 0;
        listScrollX = 0;

        // Full-size mode keeps a 2 px margin and one line above and below for the title and
        // buttons, and it is not cut to whole rows.
        if (popupFullSize) {
            listWidth = screenWidth - 4;
            listHeight = screenHeight - lineHeight * 2 - 6;
            listY = lineHeight + 3;
            listX = 2;
            return;
        }

        // Wider screens leave larger side margins: 80 px above 240, 60 px at exactly 240, 20 px
        // below.
        if (screenWidth > 240) {
            listWidth = screenWidth - 80;
        } else if (screenWidth == 240) {
            listWidth = screenWidth - 60;
        } else {
            listWidth = screenWidth - 20;
        }
        // Screens of 208 px or less reserve two lines above and two below; taller ones reserve
        // three and three.
        if (screenHeight <= 208) {
            listHeight = screenHeight - lineHeight * 4;
            listY = lineHeight * 2;
        } else {
            listHeight = screenHeight - lineHeight * 6;
            listY = lineHeight * 3;
        }
        visibleRows = listHeight / lineHeight;
        listHeight = visibleRows * lineHeight;
        listX = (screenWidth - listWidth) / 2;
    }

    /**
     * A TITLE press on an unloaded section only starts the request; this performs the delayed
     * selectItem, opening the section once its rows exist. It does nothing unless focus lies in
     * the section with this index.
     */
    private void reselectItem(int index) {
        //因为有选中高亮，所以列表更新后需要选中相应的行
        if (focusedItem != null && Integer.parseInt(focusedItem[4].toString()) == index) {
            selectItem(index);
        }
    }

    private void buildNewGamePage() {
        // Everything after the heading row is rebuilt, so the method can be called again after
        // each new-game load.
        Vector newRows = (Vector) sectionRows[menuItems.length - 1];
        while (newRows.size() > 1) {
            newRows.removeElementAt(1);
        }

        Vector v1 = new Vector();
        // Without a downloaded picture, a REST_CRE link takes the picture's place and triggers a
        // reload when selected.
        if (newGameImage != null) {
            v1.addElement(makeImageItem(0, false, newGameImage, 5, 2, null));
            newRows.addElement(makeVectorItem(menuItems.length - 1, v1,
                newGameImage.getHeight() + 2, -1));
        } else {
            v1.addElement(makeTextItem(1, true, stringTable[46],
                5, 1, "REST_CRE", underlinedFont, COLOR_RED1, ""));
            newRows.addElement(makeVectorItem(menuItems.length - 1, v1,
                lineHeight, -1));
        }

        v1 = new Vector();//游戏名
        v1.addElement(makeTextItem(1, true, newGameFields[1],
            5, 1, newGameFields[2], underlinedFont, COLOR_RED1, ""));
        newRows.addElement(makeVectorItem(menuItems.length - 1, v1, lineHeight, -1));

        // The description is wrapped to the screen width minus 4, one row per line.
        String[] str = splitStringCN(newGameFields[3], smallFont, screenWidth - 4);
        for (int j = 0; j < str.length; ++j) {
            v1 = new Vector();
            v1.addElement(makeTextItem(1, false, str[j],
                5, 1, null, smallFont, colorText, ""));
            newRows.addElement(makeVectorItem(menuItems.length - 1, v1, lineHeight, -1));
        }

        v1 = new Vector();
        v1.addElement(makeTextItem(1, true, stringTable[5],
            5, 1, newGameFields[2], underlinedFont, COLOR_RED1, ""));
        newRows.addElement(makeVectorItem(menuItems.length - 1, v1, lineHeight, -1));
    }

    /**
     * 处理积分请求服务端返回的数据
     * @param qidx 请求ID
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyScoreResponse(int qidx, String value, int res, String error) {
        try {
            Vector loadRows = (Vector) sectionRows[itemIndexForKey("loadscore")];
            // Row 3, the placeholder text row, gets its cells replaced by the label, the stars and
            // possibly the count.
            Object[] scoreRow = (Object[]) loadRows.elementAt(3);//评分行
            Vector pollVector = (Vector) scoreRow[1];

            if (res >= 0) {
                // The literal string "null" means no data: the placeholder stays and only the
                // loaded flag is set.
                if (!value.equals("null")) {
                    JSONArray jArray = new JSONArray(value);
                    JSONObject json = null;
                    String score = "";
                    String count = "";
                    while (pollVector.size() > 0) {//清除原有的所有项
                        pollVector.removeElementAt(0);
                    }
                    // Only the last array entry's score and count are kept.
                    for (int i = 0; i < jArray.length(); i++) {
                        json = (JSONObject) jArray.get(i);
                        score = json.getString("score");//分数
                        count = json.getString("count");//评论数
                    }
                    count = "\uff08" + count + stringTable[7] + "\uff09";
                    int full = 0;
                    int part = 0;
                    Image starImg;
                    // The score is split into whole stars and a partial width of up to 15 px.
                    // Example "3.5": full is 3, the fraction "5" is padded to "50", and part = 50
                    // * 15 / 100 = 7. "3.25" keeps the first two digits "25", giving 3.
                    if (score.indexOf(".") > 0) {
                        full = Integer.parseInt(score.substring(0, score.indexOf(".")));
                        String pointScore = score.substring(score.indexOf(".") + 1, score.length()) + "0";
                        if (pointScore.length() > 2) {
                            pointScore = pointScore.substring(0, 2);
                        }
                        part = Integer.parseInt(pointScore) * 15 / 100;
                    } else {
                        full = Integer.parseInt(score);
                    }
                    // Each star takes 13 px plus a 2 px gap. Example "3.5": width is 39 + 7 + 6 =
                    // 52 px, and 14 px high.
                    starImg = Image.createImage(full * 13 + part + full * 2, 14);
                    Graphics g = starImg.getGraphics();
                    g.setColor(colorBarFill);
                    g.fillRect(0, 0, starImg.getWidth(), starImg.getHeight());
                    // full + 1 stars are drawn at x = i * 15; the image width clips the last one.
                    // For "3.5" the fourth star starts at 45 and only 7 px of it fall inside the
                    // 52 px image.
                    for (int i = 0; i < full + 1; i++) {
                        g.setColor(0xffff66);
                        g.fillTriangle(7 + i * 13 + i * 2, 0, 0 + i * 13 + i * 2, 13, 13 + i * 13 + i * 2, 13);
                        g.setColor(0x999900);
                        g.drawLine(7 + i * 13 + i * 2, 0, 0 + i * 13 + i * 2, 13);
                        g.drawLine(7 + i * 13 + i * 2, 0, 13 + i * 13 + i * 2, 13);
                        g.drawLine(0 + i * 13 + i * 2, 13, 13 + i * 13 + i * 2, 13);
                    }
                    pollVector.addElement(makeTextItem(1, false, stringTable[6],
                        5, 1, "", smallFont, colorText, ""));
                    int width = 5 + smallFont.stringWidth(stringTable[6]);
                    pollVector.addElement(makeImageItem(0, false, starImg, width, 1, null));//星星
                    width += starImg.getWidth() + 3;
                    // The count goes to the right of the stars when it fits within 8 px of the
                    // edge. Otherwise it goes into the zero-height row 4, which then gets
                    // lineHeight and becomes visible.
                    if (screenWidth - 8 - width >= smallFont.stringWidth(count)) {//整行显示
                        pollVector.addElement(makeTextItem(1, false, count, width, 1, "", smallFont, colorText, ""));
                    } else {
                        //显示不下分开放到下一行显示
                        Vector themePolls = (Vector) ((Object[]) loadRows.elementAt(4))[1];
                        ((Object[]) (themePolls.elementAt(0)))[2] = count;
                        ((Object[]) loadRows.elementAt(4))[2] = lineHeight + "";
                    }
                }
                if (qidx == 998) {
                    showMessage(stringTable[8], 1);
                }
                reselectItem(qidx);
            } else {
                showMessage(error, 1);
            }
            if (qidx == 998) {
                reselectItem(qidx);
            }
            ((Object[]) menuItems[itemIndexForKey("loadscore")])[3] = new Boolean(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理游戏列表请求服务端返回的数据
     * @param qidx 请求ID
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyGameListResponse(int qidx, String value, int res, String error) {
        try {
            Vector row;
            Vector messageRows = (Vector) sectionRows[qidx];
            // Rows after the title and two separators are dropped before the reply is applied, so
            // repeated loads replace the content instead of adding to it.
            while (messageRows.size() > 3) {
                messageRows.removeElementAt(3);
            }
            if (res >= 0) {
                if (!value.equals("null")) {
                    JSONArray jArray = new JSONArray(value);
                    JSONObject json = null;
                    for (int i = 0; i < jArray.length(); i++) {
                        json = (JSONObject) jArray.get(i);
                        row = new Vector();
                        // Each game is a link whose action carries its code after "MSGBOX=";
                        // selecting it fetches game info through pendingAction 7. The indent is
                        // the width of one wide CJK character plus 5.
                        row.addElement(makeTextItem(1, true, json.getString("title"), underlinedFont.stringWidth("\u706b") + 5, 1, "MSGBOX=" + json.getString("code"), underlinedFont, COLOR_RED1, ""));
                        messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
                        row = new Vector();
                        row.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
                        messageRows.addElement(makeVectorItem(qidx, row, 1, colorBgLight));
                    }
                } else {
                    row = new Vector();
                    row.addElement(makeTextItem(1, false, stringTable[3], smallFont.stringWidth("\u706b") + 5, 1, "", smallFont, colorText, ""));
                    messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
                }
            } else {
                row = new Vector();
                row.addElement(makeTextItem(1, false, error, smallFont.stringWidth("\u706b") + 5, 1, "", smallFont, colorText, ""));
                messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
            }
            // Status -777 leaves the section unloaded and unselected, so opening its title again
            // sends a new request.
            if (res != -777) {
                reselectItem(qidx);
                ((Object[]) menuItems[qidx])[3] = new Boolean(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理评论请求服务端返回的数据
     * @param qidx 请求ID
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyCommentResponse(int qidx, String value, int res, String error) {
        if (pendingAction == 12) {//查看单条评论时以弹出窗显示
            if (res >= 0) {
                if (!value.equals("null")) {
                    try {
                        // For a single comment, each entry becomes an optional "[#floor]" prefix,
                        // the user name (stringTable[55] when empty), a full-width colon and the
                        // content, followed by a 2 px divider.
                        JSONArray jArray = new JSONArray(value);
                        JSONObject json = null;
                        String comment;
                        popupContent = new Vector();
                        for (int i = 0; i < jArray.length(); i++) {
                            StringBuffer contentBuffer = new StringBuffer();
                            json = (JSONObject) jArray.get(i);
                            comment = json.getString("uname");
                            if (comment == null || comment.equals("")) {
                                comment = stringTable[55];
                            }
                            if (!json.getString("floorNum").equals("")) {
                                contentBuffer.append("[#" + json.getString("floorNum") + "]");
                            }
                            contentBuffer.append(comment + "\uff1a" + json.getString("content"));
                            popupContent.addElement(makeEntryItem(1, contentBuffer.toString(), colorText));//评论内容
                            popupContent.addElement(makeEntryItem(2, "2", colorBarFill));//分割线
                        }
                        // The left button's "doing" action with value "13" starts a reply.
                        // focusedItem still points at the GETPL cell, so submitRequest takes the
                        // comment id from it.
                        popupButtons = makePopupButtons(
                            stringTable[51], stringTable[32], "doing", "cancel", "13", "", stringTable[52]);
                        return;
                    } catch (Exception e) {
                        showMessage(stringTable[26], 1);
                        return;
                    }
                }
                showMessage(stringTable[50], 1);
                return;
            }
            showMessage(error, 1);
            return;
        }
        try {
            // List mode: each comment becomes a link whose action carries its id after "GETPL=".
            Vector messageRows = (Vector) sectionRows[qidx];
            while (messageRows.size() > 3) {
                messageRows.removeElementAt(3);
            }
            Vector row;
            int pagecount = 0;
            if (res >= 0 && !value.equals("null")) {
                JSONArray jArray = new JSONArray(value);
                JSONObject json = null;
                for (int i = 0; i < jArray.length(); i++) {
                    json = (JSONObject) jArray.get(i);
                    // total comes from every entry, so the last one decides the page count.
                    pagecount = Integer.parseInt(json.getString("total"));
                    row = new Vector();
                    String str = json.getString("content");
                    // A comment too wide for the row is cut: characters are added one by one while
                    // their width plus the indent and two ellipses' worth of space stays below the
                    // screen width, and a single ellipsis is then appended.
                    if (underlinedFont.stringWidth(str) + underlinedFont.stringWidth("\u706b") + 5 > screenWidth) {
                        int dLength = underlinedFont.stringWidth("\u706b\u2026\u2026") + 5;
                        StringBuffer temp = new StringBuffer();
                        int j = 0;
                        while (i <= str.length() && dLength + underlinedFont.stringWidth(temp.toString()) < screenWidth) {
                            temp.append(str.substring(j, j + 1));
                            j++;
                        }
                        temp.append("\u2026");
                        str = temp.toString();
                    }
                    row.addElement(makeTextItem(1, true, str,
                        underlinedFont.stringWidth("\u706b") + 5, 1, "GETPL=" + json.getString("id"), underlinedFont, COLOR_RED1, ""));
                    messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));

                    row = new Vector();
                    row.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
                    messageRows.addElement(makeVectorItem(qidx, row, 1, colorBgLight));
                }
            }
            // Created once and reused, so its identity survives refreshes and it can take focus
            // again below.
            if (sendPlItem == null) {
                sendPlItem = makeTextItem(1, true, stringTable[49], underlinedFont.stringWidth("\u706b") + 5, 1, "sendPL", underlinedFont, colorText, "");
            }
            row = new Vector();
            row.addElement(sendPlItem);
            int dlength = underlinedFont.stringWidth("\u706b" + stringTable[49]) + 5 + 3;
            // Pages hold 5 comments, rounded up. Example: total 12 gives 3 links, [1] [2] [3],
            // with actions plPage=0, plPage=5 and plPage=10. Links that would pass the screen edge
            // are left out.
            int pageNum = pagecount / 5;
            if (pagecount % 5 > 0) {
                pageNum++;
            }
            String temp;
            if (pageNum > 0) {//按5个一页
                for (int i = 0; i < pageNum; i++) {
                    temp = "[" + (i + 1) + "]";
                    if (dlength + underlinedFont.stringWidth(temp) + 3 >= screenWidth) {
                        break;
                    }
                    row.addElement(makeTextItem(1, true, temp, dlength,
                        1, "plPage=" + i * 5, underlinedFont, colorText, ""));
                    dlength += underlinedFont.stringWidth(temp) + 5;
                }
            }
            messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBgLight));
            // After a reply, post or page change, focus goes to the post link with count 9999;
            // onItemSelected replaces that count with the link's real position at the next paint.
            // Returning here skips marking the section loaded.
            if (pendingAction == 13 || pendingAction == 14 || pendingAction == 15) {
                focusedItem = makeFocusItem(9999, sendPlItem, 0, 0, qidx);
                return;
            }
            reselectItem(qidx);
            ((Object[]) menuItems[qidx])[3] = new Boolean(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析新游戏信息字符串
     * @param value 要解析的字符串
     * @return 返回的Hashtable，无数据时为null
     */
    private static Hashtable parseNewGameInfo(String value) {
        // Only the last array entry is kept. Returns null for the literal "null", an empty array
        // or any parse error, and handleResponseBytes then treats the reply as having no new-game
        // data.
        Hashtable htb = null;
        try {
            if (!value.equals("null")) {
                JSONArray jArray = new JSONArray(value);
                JSONObject json;
                for (int i = 0; i < jArray.length(); i++) {
                    htb = new Hashtable();
                    json = (JSONObject) jArray.get(i);
                    htb.put("newGameName", json.getString("title"));
                    htb.put("newGameInfo", json.getString("context"));
                    htb.put("newGameLink", json.getString("url"));
                    htb.put("imgSize", json.getString("size"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return htb;
    }

    /**
     * 处理玩家列表请求服务端返回的数据
     * @param qidx 请求ID
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyPlayerListResponse(int qidx, String value, int res, String error) {
        try {
            // Names are plain, non-selectable text; as in the other handlers, only the three fixed
            // rows survive.
            Vector messageRows = (Vector) sectionRows[qidx];
            while (messageRows.size() > 3) {
                messageRows.removeElementAt(3);
            }
            Vector row;
            if (res >= 0) {
                if (!value.equals("null")) {
                    JSONArray jArray = new JSONArray(value);
                    JSONObject json = null;
                    for (int i = 0; i < jArray.length(); i++) {
                        json = (JSONObject) jArray.get(i);
                        row = new Vector();
                        row.addElement(makeTextItem(1, false, json.getString("name"), underlinedFont.stringWidth("\u706b") + 5, 1, null, smallFont, colorText, ""));
                        messageRows.addElement(makeVectorItem(4, row, lineHeight, colorBarFill));

                        row = new Vector();
                        row.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
                        messageRows.addElement(makeVectorItem(4, row, 1, colorBgLight));
                    }
                } else {
                    row = new Vector();
                    row.addElement(makeTextItem(1, false, stringTable[3], smallFont.stringWidth("\u706b") + 5, 1, "", smallFont, colorText, ""));
                    messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
                }
            } else {
                row = new Vector();
                row.addElement(makeTextItem(1, false, error, 5, 1, "", smallFont, colorText, ""));
                messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
            }
            if (res != -777) {
                reselectItem(qidx);
                ((Object[]) menuItems[qidx])[3] = new Boolean(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理资讯内容请求服务端返回的数据
     * @param qidx 请求ID
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyNewsResponse(int qidx, String value, int res, String error) {
        try {
            Vector row;
            Vector messageRows = (Vector) sectionRows[qidx];
            // News entries replace everything after the title and two separator rows.
            while (messageRows.size() > 3) {
                messageRows.removeElementAt(3);
            }

            if (res >= 0) {
                if (!value.equals("null")) {
                    JSONArray jArray = new JSONArray(value);
                    JSONObject json = null;
                    String str, tip;
                    for (int i = 0; i < jArray.length(); i++) {
                        json = (JSONObject) jArray.get(i);
                        str = json.getString("title");
                        tip = json.getString("desc");

                        row = new Vector();
                        // An entry without a description gets a trailing REST link that reloads
                        // the news through pendingAction 9.
                        if (tip == null || tip.equals("")) {
                            row.addElement(makeTextItem(1, false, str, 5, 1, null, smallFont, colorText, ""));
                            row.addElement(makeTextItem(1, true, stringTable[45], smallFont.stringWidth(str) + 8, 1, "REST", underlinedFont, COLOR_RED1, ""));
                        } else {
                            if (tip.indexOf("http://") == 0) {
                                row.addElement(makeTextItem(1, true, str, 5, 1, tip, underlinedFont, COLOR_RED1, tip));
                            } else {
                                row.addElement(makeTextItem(1, true, str, 5, 1, "OST", underlinedFont, COLOR_RED1, tip));
                            }
                        }
                        messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));

                        row = new Vector();
                        row.addElement(makeBarItem(2, 0, screenWidth, 1, colorBgLight));
                        messageRows.addElement(makeVectorItem(qidx, row, 1, colorBgLight));
                    }
                } else {
                    row = new Vector();
                    row.addElement(makeTextItem(1, false, stringTable[3], smallFont.stringWidth("\u706b") + 5, 1, "", smallFont, colorText, ""));
                    messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
                }
            } else {
                row = new Vector();
                row.addElement(makeTextItem(1, false, error, smallFont.stringWidth("\u706b") + 5, 1, "", smallFont, colorText, ""));
                messageRows.addElement(makeVectorItem(qidx, row, lineHeight, colorBarFill));
            }
            if (res != -777) {
                // For a news reload (pendingAction 9) the stale next-focus record is cleared
                // instead of toggling the section again.
                if (pendingAction != 9) {
                    reselectItem(qidx);
                } else {
                    nextFocusItem = null;
                }
                ((Object[]) menuItems[qidx])[3] = new Boolean(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理用户信息请求服务端返回的数据
     * @param value 返回数据
     * @param res 返回码
     * @param error 失败时的提示
     */
    private void applyUserInfoResponse(String value, int res, String error) {
        try {
            if (res >= 0) {
                // key and uid come from the last entry of the array.
                JSONArray jArray = new JSONArray(value);
                JSONObject json = null;
                for (int i = 0; i < jArray.length(); i++) {
                    json = (JSONObject) jArray.get(i);
                    loginKey = json.getString("key");
                    userId = json.getString("uid");
                }
                // A non-empty key switches the account section to read-only: everything after the
                // header row is replaced by the name and a masked password with a SHOW_PSW toggle.
                // The credentials are then passed to PayForm.setUser.
                if (loginKey != null && !loginKey.equals("")) {
                    Vector v1;
                    Vector v2 = (Vector) sectionRows[0];
                    while (v2.size() > 1) {
                        v2.removeElementAt(1);
                    }

                    v1 = new Vector();
                    v1.addElement(makeTextItem(1, false, stringTable[0] + userName,
                        5, 1, null, smallFont, colorText, ""));
                    v2.addElement(makeVectorItem(0, v1, lineHeight, -1));
                    v1 = new Vector();
                    v1.addElement(makeTextItem(1, false, stringTable[1] + "******",
                        5, 1, null, smallFont, colorText, ""));
                    v1.addElement(makeTextItem(1, true, stringTable[11],
                        8 + smallFont.stringWidth(stringTable[1] + password),
                        1, "SHOW_PSW", underlinedFont, COLOR_RED1, ""));
                    v2.addElement(makeVectorItem(0, v1, lineHeight, -1));
                    PayForm.setUser(userName, password, useAltServer);
                    return;
                }
                showMessage(stringTable[13], 1);
                return;
            }
            showMessage(error, 1);//服务端错误提示
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中二级菜单，展开或收起
     * @param idx 菜单索引
     */
    private void selectItem(int idx) {
        // The previously chosen section is collapsed and its title recolored only when it is open,
        // is a different section, and is neither the header nor the new-game section; so at most
        // one middle section is open at a time.
        if (((Boolean) ((Object[]) menuItems[selectedIndex])[2]).booleanValue()
            && (idx != selectedIndex) && (selectedIndex != 0)
            && (selectedIndex != menuItems.length - 1)) {
            Vector v2 = (Vector) sectionRows[selectedIndex];
            Vector v1 = (Vector) (((Object[]) v2.elementAt(0))[1]);
            ((Object[]) v1.elementAt(0))[7] = colorText + "";
            ((Object[]) v2.elementAt(0))[3] = colorTextDark + "";
            boolean t = ((Boolean) ((Object[]) menuItems[selectedIndex])[2]).booleanValue();
            ((Object[]) menuItems[selectedIndex])[2] = new Boolean(!t);
        }

        selectedIndex = idx;

        // Toggles the chosen middle section: open gets a white title on the red row, closed gets
        // dark text on the grey row.
        if ((selectedIndex != 0) && (selectedIndex != menuItems.length - 1)) {
            boolean t = ((Boolean) ((Object[]) menuItems[selectedIndex])[2]).booleanValue();
            ((Object[]) menuItems[selectedIndex])[2] = new Boolean(!t);
            Vector v2 = (Vector) sectionRows[selectedIndex];
            Vector v1 = (Vector) (((Object[]) v2.elementAt(0))[1]);
            if (((Boolean) ((Object[]) menuItems[selectedIndex])[2]).booleanValue()) {
                ((Object[]) v1.elementAt(0))[7] = colorWhite + "";
                ((Object[]) v2.elementAt(0))[3] = COLOR_RED1 + "";
            } else {
                ((Object[]) v1.elementAt(0))[7] = colorText + "";
                ((Object[]) v2.elementAt(0))[3] = colorTextDark + "";
            }
        }

        // Scrolls up when the section title would sit too low. Example: screen 208, lineHeight 18,
        // logo 30, index 5: 72 + 30 + 36 = 138 > 136, so t = 11 / 2 = 5, rounded to the even 6,
        // and scrollOffset becomes -108.
        scrollOffset = 0;
        if ((selectedIndex - 1) * lineHeight + topImage.getHeight()
            + lineHeight * 2 > screenHeight - lineHeight * 4) {
            int t = (screenHeight / lineHeight) / 2;
            if (t % 2 > 0) {
                ++t;
            }
            scrollOffset = -lineHeight * t;
        }

        // The stale count makes the next paint's neighbour tracking wait until onItemSelected
        // finds the focused cell again and rewrites its position.
        if (focusedItem != null) {
            focusedItem[0] = "9999";
        }
    }

    /**
     * 创建焦点数据项
     * @param itemCount 可选项序号
     * @param item 项内容
     * @param itemY y坐标
     * @param rowHeight 行高
     * @param selectedItemIndex 所在菜单索引
     * @return 返回数组
     */
    private static Object[] makeFocusItem(int itemCount, Object[] item, int itemY, int rowHeight, int selectedItemIndex) {
        // Numbers are stored as strings and read back with Integer.parseInt. Slot 4, the section
        // index, is what reselectItem compares against.
        Object[] obj = new Object[5];
        obj[0] = itemCount + "";
        obj[1] = item;
        obj[2] = itemY + "";
        obj[3] = rowHeight + "";
        obj[4] = selectedItemIndex + "";
        return obj;
    }

    /**
     * 创建行数据项
     * @param itemIndex 所在菜单索引
     * @param rows 行内各项
     * @param height 高度
     * @param color 背景色，负数不绘制
     * @return 返回数组
     */
    private static Object[] makeVectorItem(int itemIndex, Vector rows, int height, int color) {
        // Height and color are kept as strings for paint; a negative color makes fillRectColor
        // skip the background.
        Object[] obj = new Object[4];
        obj[0] = itemIndex + "";
        obj[1] = rows;
        obj[2] = height + "";
        obj[3] = color + "";
        return obj;
    }

    /**
     * 创建图片数据项（不可选中）
     * @param itemCount 未用
     * @param selected 未用
     * @param image 图片
     * @param x 水平坐标
     * @param y 垂直对齐方式
     * @param url 未用
     * @return 返回数组
     */
    private static Object[] makeImageItem(int itemCount, boolean selected, Image image, int x, int y, String url) {
        // Slot 1 is always false, so images never take focus. Slot 4 is the alignment code for
        // alignOffset: 0 top, 1 center, 2 bottom.
        Object[] obj = new Object[6];
        obj[0] = 0 + "";
        obj[1] = new Boolean(false);
        obj[2] = image;
        obj[3] = x + "";
        obj[4] = y + "";
        obj[5] = null;
        return obj;
    }

    /**
     * 创建输入框数据项（总是可选中，垂直居中）
     * @param type 未用
     * @param selected 未用
     * @param title 标题
     * @param key 键名
     * @param left 左边距
     * @param width 宽度
     * @param height 高度
     * @param bgColor 背景色
     * @param align 未用
     * @param placeholder 显示文本模板
     * @param font 字体
     * @param color 颜色
     * @return 返回数组
     */
    private static Object[] makeInputItem(int type, boolean selected, String title, String key, int left, int width, int height, int bgColor, int align, String placeholder, Font font, int color) {
        // Slot 8 is always 1, centering the box in its row. The template in slot 9 is expanded
        // with the current userName and password at every paint.
        Object[] obj = new Object[12];
        obj[0] = 3 + "";
        obj[1] = new Boolean(true);
        obj[2] = title;
        obj[3] = key;
        obj[4] = left + "";
        obj[5] = width + "";
        obj[6] = height + "";
        obj[7] = bgColor + "";
        obj[8] = 1 + "";
        obj[9] = placeholder;
        obj[10] = font;
        obj[11] = color + "";
        return obj;
    }

    /**
     * 创建文本数据项
     * @param type 未用
     * @param selected 是否可选中
     * @param content 显示的文本
     * @param left 左边距
     * @param top 垂直对齐方式
     * @param key 键名
     * @param font 字体
     * @param color 颜色
     * @param url 附加文本
     * @return 返回数组
     */
    private static Object[] makeTextItem(int type, boolean selected, String content, int left, int top, String key, Font font, int color, String url) {
        // Slot 5 is the action string that onItemSelected acts on; slot 8 holds the text shown for
        // an OST action. "${GAME}" in the content is replaced with gameName when drawn.
        Object[] obj = new Object[9];
        obj[0] = 1 + "";
        obj[1] = new Boolean(selected);
        obj[2] = content;
        obj[3] = left + "";
        obj[4] = top + "";
        obj[5] = key;
        obj[6] = font;
        obj[7] = color + "";
        obj[8] = url;
        return obj;
    }

    /**
     * 创建条形数据项
     * @param type 未用
     * @param leftCount 左边距
     * @param width 宽度
     * @param height 高度
     * @param color 背景色
     * @return 返回数组
     */
    private static Object makeBarItem(int type, int leftCount, int width, int height, int color) {
        // Slot 1 is always "0" and is the x position. paint only reads slot 1 as a Boolean for
        // types 0, 1 and 3, so bars never reach that cast.
        Object[] bar = new Object[5];
        bar[0] = 2 + "";
        bar[1] = 0 + "";
        bar[2] = width + "";
        bar[3] = height + "";
        bar[4] = color + "";
        return bar;
    }

    /**
     * Has two modes chosen by runState: below 1 it plays the splash for frameLimit worth of shown
     * frames and hands off; otherwise it is the page's work loop.
     */
    public void run() {
        if (runState < 1) {
            while (frameCounter < frameLimit) {
                // Frames count only while the canvas is shown. Each frame is padded with sleep up
                // to frameDelay, and frameCounter grows by frameDelay either way.
                if (this.isShown()) {
                    long startTime = System.currentTimeMillis();
                    tick();
                    this.repaint();
                    this.serviceRepaints();
                    int elapsed = (int) (System.currentTimeMillis() - startTime);
                    if (elapsed < this.frameDelay) {
                        try {
                            Thread.sleep(this.frameDelay - elapsed);
                        } catch (Exception e) {
                        }
                        frameCounter += this.frameDelay;
                        continue;
                    }
                    frameCounter += this.frameDelay;
                }
            }
            // Raising runState switches run, paint, currentMillis, openResource and
            // currentDisplayable to their normal behavior before control returns to the MIDlet.
            incrementRunState();
            try {
                this.initTob3();
            } catch (Exception e) {
            }
            return;
        }

        // Runs about 30 times a second. processPendingAction is called here, so blocking network
        // calls and showModal stall this thread and the repaints it drives, not the UI event
        // thread.
        while (MainIntro.isRun) {
            this.repaint();
            this.serviceRepaints();
            processPendingAction();
            sleepMillis(33L);
        }
        display.setCurrent(returnScreen);
    }

    /**
     * 处理待执行的动作
     */
    private void processPendingAction() {
        switch (pendingAction) {
            case 1:
                {
                    // The section is found by matching the focused cell's text with the menu
                    // titles. When nothing matches, as after a REST_CRE press, index stays 0,
                    // whose section needs no login.
                    String title = ((Object[]) (focusedItem[1]))[2].toString();
                    int index = 0;
                    for (int i = 0; i < menuItems.length; i++) {
                        if (title.equals(((Object[]) (menuItems[i]))[0].toString())) {
                            index = i;
                            break;
                        }
                    }
                    boolean isUser = ((Boolean) ((Object[]) menuItems[index])[4]).booleanValue();
                    Vector items = new Vector();
                    // A login-only section without credentials only shows a prompt and moves focus
                    // to the missing field; no request is sent.
                    if (isUser) {
                        if (userName == null || userName.equals("")) {
                            showMessage(stringTable[14], 1);
                            focusedItem = makeFocusItem(9999, userNameItem, 0, 0, 0);
                            scrollOffset = 0;
                        } else if (password == null || password.equals("")) {
                            showMessage(stringTable[15], 1);
                            focusedItem = makeFocusItem(9999, passwordItem, 0, 0, 0);
                            scrollOffset = 0;
                        } else {
                            // Example with credentials: "userinfo" plus every section key, and
                            // "cre" while the new-game section is unloaded. Without credentials,
                            // playedgame and plog are left out.
                            items = collectPendingKeys(true);
                        }
                    } else if (userName == null || userName.equals("")
                        || password == null || password.equals("")) {
                        items = collectPendingKeys(false);
                    } else {
                        items = collectPendingKeys(true);
                    }
                    if (items.size() > 0) {
                        submitRequest(items);
                    }
                    break;
                }
            case 2:
                {
                    //更新评分
                    if (userName == null || userName.equals("")) {
                        showMessage(stringTable[14], 1);
                        focusedItem = makeFocusItem(9999, userNameItem, 0, 0, 0);
                        scrollOffset = 0;
                        break;
                    }
                    if (password == null || password.equals("")) {
                        showMessage(stringTable[15], 1);
                        focusedItem = makeFocusItem(9999, passwordItem, 0, 0, 0);
                        scrollOffset = 0;
                        break;
                    }
                    StringBuffer param = new StringBuffer();
                    String key = "";
                    // Without a login key the name and password are sent, and keytext asks for
                    // userinfo and the login-only lists along with doscore, so one round trip logs
                    // in and refreshes them.
                    if (userName != null && !userName.equals("")) {
                        if (loginKey != null && !loginKey.equals("")) {
                            param.append("key=" + loginKey);
                        } else {
                            param.append("u=" + urlEncode(userName));
                            param.append("&p=" + urlEncode(password));
                            key = "userinfo" + ":" + "gameuser" + ":" + "playedgame" + ":" + "plog" + ":";
                        }
                    }
                    param.append("&gameCode=" + gameCode);
                    param.append("&keytext=" + key + "doscore");
                    // The rating comes from the focused link's action: "poll:4" sends score=4.
                    String score = ((Object[]) focusedItem[1])[5].toString();
                    if (score.indexOf("poll:") != -1) {
                        score = score.substring("poll:".length(), score.length());
                    }
                    param.append("&score=" + score);

                    Hashtable content = postWithRetry(snsUrl, param.toString(), "POST");
                    int errorCode = Integer.parseInt(content.get("code").toString());
                    if (errorCode == 0) {
                        handleResponseBytes((byte[]) content.get("data"));
                    } else {
                        showMessage(stringTable[25] + "(" + errorCode + ")", 1);
                    }
                    pendingAction = 0;
                    break;
                }
            case 4:
                // onItemSelected has already built the TextBox; showModal blocks this thread until
                // commandAction has stored the value.
                if (textBox != null) {
                    showModal(textBox);
                }
                break;

            case 5:
                try {
                    // platformRequest returns true when the MIDlet must exit before the request
                    // can be served, so the MIDlet is destroyed and the loop stopped.
                    if (midlet.platformRequest(pendingUrl)) {
                        midlet.notifyDestroyed();
                        isRun = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                {
                    String title = ((Object[]) focusedItem[1])[5].toString();
                    StringBuffer param = new StringBuffer();
                    // The game code is the action text after "MSGBOX=". The reply arrives as key
                    // qgi, which handleResponseBytes shows as a popup because pendingAction is not
                    // 1.
                    param.append("gameCode=" + title.substring("MSGBOX=".length(), title.length()));
                    param.append("&ua=" + uaString);
                    param.append("&cp=" + cpId);
                    param.append("&keytext=" + "qgi");
                    if (!(userId == null || userId.equals(""))) {
                        param.append("&uid=" + userId);
                    }
                    Hashtable content = postWithRetry(snsUrl, param.toString(), "POST");
                    int errorCode = Integer.parseInt(content.get("code").toString());
                    if (errorCode == 0) {
                        handleResponseBytes((byte[]) content.get("data"));
                    } else {
                        showMessage(stringTable[25] + "(" + errorCode + ")", 1);
                    }
                    pendingAction = 0;
                    break;
                }

            case 8:
                {
                    // If the notice has not been shown yet, it is shown first, with this action as
                    // the value of its confirm button.
                    if (checkNoticePending()) {
                        pendingAction = 0;
                        return;
                    }
                    PayForm.launchLogin(midlet, this, gameCode);
                    // Only when PayForm reports a non-empty third field after launchLogin are the
                    // saved credentials reloaded and a full load run at once, by setting action 1
                    // and calling this method again.
                    String user[] = PayForm.getUser(midlet, gameCode);
                    if (user[2] != null && !user[2].equals("")) {
                        loadSavedUser();
                        showMessage(stringTable[18] + busySpinner, 0);
                        pendingAction = 1;
                        processPendingAction();
                    }
                    focusedItem = null;
                }
                break;
            case 9:
                {
                    Vector items = new Vector();
                    items.addElement("plog");
                    submitRequest(items);
                    break;
                }
            case 10:
                {
                    Vector items = new Vector();
                    items.addElement("cre");
                    submitRequest(items);
                    break;
                }
            case 12:
                {
                    // Viewing a single comment re-requests the comment section; userinfo is added
                    // only when credentials exist but no login key has been obtained yet.
                    Vector items = new Vector();
                    items.addElement("gc");
                    if (hasCredentials()) {
                        items.addElement("userinfo");
                    }
                    showMessage(stringTable[18] + busySpinner, 0);
                    submitRequest(items);
                    break;
                }
            case 13:
                {
                    textBox = null;
                    // The reply box allows 100 characters. The request is sent only if the box was
                    // closed with OK and the text is non-empty; an empty text shows
                    // stringTable[53] instead.
                    textBox = createTextBox("", stringTable[54], 100);//回复评论
                    if (textBox != null) {
                        showModal(textBox);
                    }
                    if (lastCommand != null && lastCommand.equals(cmdOk)) {
                        replyText = textBox.getString();
                        if (replyText != null && !replyText.equals("")) {
                            Vector items = new Vector();
                            items.addElement("gc");
                            if (hasCredentials()) {
                                items.addElement("userinfo");
                            }
                            showMessage(stringTable[18] + busySpinner, 0);
                            submitRequest(items);
                        } else {
                            showMessage(stringTable[53], 1);
                        }
                    }
                    textBox = null;
                    break;
                }
            case 14:
                {
                    textBox = createTextBox("", stringTable[49], 100);//发表评论
                    if (textBox != null) {
                        showModal(textBox);
                    }
                    if (lastCommand != null && lastCommand.equals(cmdOk)) {
                        replyText = textBox.getString();
                        if (replyText != null && !replyText.equals("")) {
                            Vector items = new Vector();
                            items.addElement("gc");
                            if (hasCredentials()) {
                                items.addElement("userinfo");
                            }
                            showMessage(stringTable[18] + busySpinner, 0);
                            submitRequest(items);
                        } else {
                            showMessage(stringTable[53], 1);
                        }
                    }
                    textBox = null;
                    break;
                }
            case 15:
                {
                    Vector items = new Vector();
                    items.addElement("gc");
                    if (hasCredentials()) {
                        items.addElement("userinfo");
                    }
                    showMessage(stringTable[18] + busySpinner, 0);
                    submitRequest(items);
                    break;
                }

            default:
                break;
        }

        // Reached after every case except the notice return in case 8, so each action runs once
        // and input is accepted again.
        loading = false;
        pendingAction = 0;
    }

    /**
     * 是否需要用用户名和密码登录
     * @return 有用户名和密码且尚未取得登录key时返回true，否则返回false
     */
    private boolean hasCredentials() {
        // True only when there is no login key yet and both name and password are non-empty, which
        // is when a request must include "userinfo" to log in.
        return !(loginKey != null && loginKey.length() > 0
            || userName == null || userName.equals("")
            || password == null || password.equals(""));
    }

    /**
     * 收集待请求的数据项
     * @param needUser 是否包含需要登录的项
     * @return 请求键名列表
     */
    private Vector collectPendingKeys(boolean needUser) {
        // Keys come from every section except the new-game one, whose key "cre" is added only
        // while it is unloaded. Index 0's empty key is skipped. With needUser false, sections
        // flagged as needing login are left out.
        Vector v = new Vector();
        if (needUser) {
            v.addElement("userinfo");
        }
        for (int i = 0; i < menuItems.length - 1; ++i) {
            String key = ((Object[]) menuItems[i])[1].toString();
            boolean isUserSection = ((Boolean) ((Object[]) menuItems[i])[4]).booleanValue();
            if (key == null || key.equals("")) {
                continue;
            }
            if (needUser) {
                v.addElement(key);
            } else if (!isUserSection) {
                v.addElement(key);
            }
        }
        if (!((Boolean) ((Object[]) menuItems[menuItems.length - 1])[3]).booleanValue()) {
            v.addElement("cre");
        }
        return v;
    }

    /**
     * 发布请求，失败时重试
     * @param url 地址
     * @param params 参数
     * @param method 未用
     * @return 返回结果
     */
    private Hashtable postWithRetry(String url, String params, String method) {
        // At most three attempts. Any negative code is retried once, and -5 after that once more.
        // A first -3 before any server reply flips useAltServer, so the retry uses the other
        // server. Example: -3 flips the server, the retry returns 0, and that result is returned.
        Hashtable hashTable = null;
        try {
            hashTable = httpPost(url, params);
            int errorCode = Integer.parseInt(hashTable.get("code").toString());
            if (errorCode == -3 && !serverReached) {
                useAltServer = !useAltServer;
            }
            if (errorCode < 0) {//失败重试
                hashTable = httpPost(url, params);
            }
            errorCode = Integer.parseInt(hashTable.get("code").toString());
            if (errorCode == -5) {
                hashTable = httpPost(url, params);
            }
            return hashTable;
        } catch (Exception e1) {
            hashTable.put("code", "-7");
            return hashTable;
        }
    }

    /**
     * Result codes: 0 with data, -3 when sending throws, -4 for a null response, -5 for a 200
     * response of the wrong content type, -6 for any other status or no data, -8 for any other
     * exception.
     */
    private Hashtable httpPost(String url, String params) {
        Hashtable ht = new Hashtable();
        try {
            Hashtable requests = new Hashtable();
            requests.put("Content-Type", "application/x-www-form-urlencoded");

            HttpRequest request =
                new HttpRequest(url, "POST", params.getBytes("UTF-8"), requests);
            HttpResponse response = new HttpResponse();

            try {
                response = HttpRequest.sendHttpRequest(request, useAltServer, "");
            } catch (Exception e) {
                ht.put("code", "-3");
                return ht;
            }
            if (response == null) {
                ht.put("code", "-4");
                return ht;
            }
            if (response.getResponseCode() == 200 &&
                response.getResponseData() != null) {
                serverReached = true;
                String contentType = response.getContentType();
                // A 200 response counts as success only if its content type contains "audio/midi"
                // or "image/"; serverReached is set before this check.
                if (contentType.indexOf("audio/midi") == -1 && contentType.indexOf("image/") == -1) {
                    ht.put("code", "-5");
                    return ht;
                }
                ht.put("code", "0");
                ht.put("data", response.getResponseData());
                return ht;
            }
            ht.put("code", "-6");
            return ht;
        } catch (Exception ue) {
            ht.put("code", "-8");
            return ht;
        }
    }

    private boolean checkNoticePending() {
        // Shows the notice once per run: the popup's left button carries the current
        // pendingAction, so confirming repeats the interrupted action. Returns true so the caller
        // stops.
        if (noticePending) {
            noticePending = false;
            popupContent = new Vector();
            popupContent.addElement(makeEntryItem(1,
                stringTable[48], colorText));
            popupButtons = makePopupButtons(stringTable[30], stringTable[32], "doing", "cancel", pendingAction + "", "", stringTable[24] +
                stringTable[56]);
            return true;
        } else {
            return false;
        }
    }

    public static void setAffiche(String content, String title, String leftTxt, String rightTxt) {
        // Turns off the first-request notice and stores this popup, whose right button exits the
        // page, so it can be reopened later. It is shown at once through restorePopup, since
        // makePopupButtons has already switched screenMode to 10.
        noticePending = false;
        savedPopup = new Object[2];
        Vector au = new Vector();
        au.addElement(makeEntryItem(1,
            content, colorText));
        Hashtable ht = makePopupButtons(leftTxt, rightTxt, "cancel", "exit", "0", "", title);
        savedPopup[0] = au;
        savedPopup[1] = ht;
        restorePopup();
    }

    private static void restorePopup() {
        // The saved Vector and Hashtable objects themselves become the current popup.
        popupContent = (Vector) savedPopup[0];
        popupButtons = (Hashtable) savedPopup[1];
    }

    /**
     * 创建弹出窗按钮配置，并切换到弹出窗模式
     * @param lt 左按钮文本
     * @param rt 右按钮文本
     * @param la 左按钮动作
     * @param ra 右按钮动作
     * @param lv 左按钮值
     * @param rv 右按钮值
     * @param title 标题
     * @return 返回按钮配置
     */
    private static Hashtable makePopupButtons(
        String lt, String rt, String la, String ra, String lv, String rv, String title) {
        // Besides building the table, it resets the popup scroll offsets and switches screenMode
        // to 10, so calling it shows the popup.
        listScrollY = 0;
        listScrollX = 0;
        Hashtable ht = new Hashtable();
        ht.put("L_Txt", lt);
        ht.put("R_Txt", rt);
        ht.put("L_Act", la);
        ht.put("R_Act", ra);
        ht.put("L_Value", lv);
        ht.put("R_Value", rv);
        ht.put("title", title);
        screenMode = 10;
        return ht;
    }

    /**
     * 创建弹出窗内容项
     * @param type 类型：0图片 1文本 2分割线
     * @param title 内容
     * @param color 颜色
     * @return 返回创建的项
     */
    private static Object[] makeEntryItem(int type, Object title, int color) {
        // Slot 1 holds an Image for type 0, the text for type 1 and the bar height as a string for
        // type 2; slot 2 is the color.
        Object[] obj = new Object[3];
        obj[0] = type + "";
        obj[1] = title;
        obj[2] = color + "";
        return obj;
    }

    /**
     * 发布请求
     * @param letters 请求键名列表
     */
    private void submitRequest(Vector letters) {
        // The notice check must come first: it uses the current pendingAction as the confirm
        // value, and processPendingAction clears that action afterwards.
        if (checkNoticePending()) {
            return;//先显示公告，不发送请求
        }
        String key = "";
        // Keys are joined with colons, for example "loadscore:gc:cre".
        for (int i = 0; i < letters.size(); i++) {
            if (key.equals("")) {
                key = letters.elementAt(i).toString();
            } else {
                key = key + ":" + letters.elementAt(i).toString();
            }
        }
        StringBuffer param = new StringBuffer();
        if (userName != null && !userName.equals("")) {
            if (loginKey != null && !loginKey.equals("")) {
                param.append("key=" + loginKey);
            } else {
                param.append("u=" + urlEncode(userName));
                param.append("&p=" + urlEncode(password));
            }
        }
        // The comment action chooses t (d view, r reply, s post, v list) and adds the comment id,
        // text or start index from the focused cell; every other action lists with t=v.
        if (pendingAction == 12) {//查看评论
            String title = ((Object[]) focusedItem[1])[5].toString();
            param.append("&t=" + "d");
            param.append("&oid=" + title.substring("GETPL=".length(), title.length()));
        } else if (pendingAction == 13) {//回复评论
            String title = ((Object[]) focusedItem[1])[5].toString();
            param.append("&t=" + "r");
            param.append("&oid=" + title.substring("GETPL=".length(), title.length()));
            param.append("&cnt=" + urlEncode(replyText));
        } else if (pendingAction == 14) {//发表评论
            param.append("&t=" + "s");
            param.append("&cnt=" + urlEncode(replyText));
        } else if (pendingAction == 15) {//翻页评论
            String title = ((Object[]) focusedItem[1])[5].toString();
            param.append("&t=" + "v");
            param.append("&pn=" + title.substring("plPage=".length(), title.length()));
        } else {
            param.append("&t=" + "v");
        }
        param.append("&cp=" + cpId);
        param.append("&ua=" + uaString);
        param.append("&gameCode=" + gameCode);
        param.append("&keytext=" + key);

        // A failure shows stringTable[25] with the numeric code; success passes the body to
        // handleResponseBytes.
        Hashtable content = postWithRetry(snsUrl, param.toString(), "POST");
        int errorCode = Integer.parseInt(content.get("code").toString());
        if (errorCode == 0) {
            handleResponseBytes((byte[]) content.get("data"));
        } else {
            showMessage(stringTable[25] + "(" + errorCode + ")", 1);
        }
        pendingAction = 0;
    }

    /**
     * 表单值按UTF-8做URL编码，使&、=、+等字符不破坏请求体
     * @param value 原值
     * @return 返回编码后的值
     */
    private static String urlEncode(String value) {
        // Encodes UTF-8 bytes, keeping only letters, digits and - _ . *. Example: "a b&" becomes
        // "a%20b%26"; a space is written as %20, never as '+'. An encoding exception returns
        // whatever was built so far.
        StringBuffer sb = new StringBuffer();
        String hex = "0123456789ABCDEF";
        try {
            byte[] data = value.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                int c = data[i] & 0xff;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                    sb.append((char) c);
                } else {
                    sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 按键名找对应的请求索引，未找到返回-1
     * @param action 键名
     * @return 返回数据索引
     */
    private int itemIndexForKey(String action) {
        // Request keys that have no section map to fixed codes 995 to 999, which
        // handleResponseBytes uses to dispatch. Other keys return their menu index, and the empty
        // string matches index 0.
        int index = -1;
        if (action.equals("userinfo")) {//登入
            return 999;
        }
        if (action.equals("doscore")) {//更新评分
            return 998;
        }
        if (action.equals("qgi")) {//最新游戏
            return 997;
        }
        if (action.equals("qwp")) {
            return 996;
        }
        if (action.equals("cin")) {
            return 995;
        }
        for (int i = 0; i < menuItems.length; i++) {
            if (((Object[]) menuItems[i])[1].toString().equals(action)) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * 处理返回字节流
     * @param data 字节流
     */
    private void handleResponseBytes(byte[] data) {
        // The body is a UTF string holding a JSON array of {q, r, d} entries, followed by one UTF
        // string of data per entry in the same order, and then raw image bytes when a new-game
        // entry reports size > 0. A reply arriving after Refurbish has cleared pendingAction is
        // ignored.
        if (pendingAction == 0) {
            return;
        }
        try {
            int qi;
            Hashtable ht = null;
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            String reckeys = dis.readUTF();
            JSONArray jArray = new JSONArray(reckeys);
            JSONObject json;
            int status;
            for (int k = 0; k < jArray.length(); k++) {
                json = (JSONObject) jArray.get(k);
                // q is the request key, r the status (negative means failure) and d the error text
                // shown on failure. The data string must be read for every entry, even unhandled
                // ones, to stay aligned with the stream.
                qi = itemIndexForKey(json.getString("q"));
                reckeys = dis.readUTF();
                status = Integer.parseInt(json.getString("r"));
                switch (qi) {
                    case 1:
                    case 998:
                        applyScoreResponse(qi, reckeys,
                            status, json.getString("d"));
                        break;
                    case 2:
                        applyCommentResponse(qi, reckeys,
                            status, json.getString("d"));
                        break;
                    case 3:
                        applyPlayerListResponse(qi, reckeys,
                            status, json.getString("d"));
                        break;
                    case 4:
                    case 5:
                    case 6:
                        applyGameListResponse(qi, reckeys,
                            status, json.getString("d"));
                        break;
                    case 7:
                        applyNewsResponse(qi, reckeys,
                            status, json.getString("d"));
                        break;
                    case 8:
                    case 997:
                        json.getString("d");
                        ht = parseNewGameInfo(reckeys);
                        break;
                    case 999:
                        applyUserInfoResponse(reckeys, status,
                            json.getString("d"));
                        break;
                    default:
                        break;
                }
            }
            // No new-game data ends processing here. Only the game-info action reports this, with
            // code -9.
            if (ht == null) {
                if (pendingAction == 7) {
                    showMessage(stringTable[25] + "(-9)", 1);
                }
                return;
            }

            // imgSize only decides whether the image is read; the bytes actually read are
            // everything left in the stream, in 256-byte chunks until end of stream.
            int imgSize = Integer.parseInt(ht.get("imgSize").toString());
            byte[] imgBytes = null;
            if (imgSize > 0) {
                int read;
                byte[] buff = new byte[256];
                int offset = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((read = dis.read(buff, offset, buff.length - offset)) >= 0) {
                    baos.write(buff, offset, read);
                    offset += read;
                    if (offset >= buff.length) {
                        offset = 0;
                    }
                }
                imgBytes = baos.toByteArray();
            }
            // A full load stores the new game in record 1 and rebuilds its section; any other
            // action, such as game info, shows it in a popup instead.
            if (pendingAction == 1) {
                newGameFields[0] = "0";
                newGameFields[1] = ht.get("newGameName").toString();
                newGameFields[2] = ht.get("newGameLink").toString();
                newGameFields[3] = ht.get("newGameInfo").toString();
                try {
                    if (imgBytes != null) {
                        newGameImage = Image.createImage(imgBytes, 0, imgBytes.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //写RMS操作
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                try {
                    dos.writeUTF(newGameFields[0]);
                    dos.writeUTF(newGameFields[1]);
                    dos.writeUTF(newGameFields[2]);
                    dos.writeUTF(newGameFields[3]);
                    // Written in the same order as the constructor reads record 1.
                    accessRecord(1, baos.toByteArray(), RMS_NAME);
                    dos.close();
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                buildNewGamePage();
                ((Object[]) menuItems[itemIndexForKey("cre")])[3] = new Boolean(true);
            } else {
                // The popup's left button opens the game link through jump_wap; the scroll state
                // is reset for the new content.
                listScrollY = 0;
                listScrollX = 0;
                imageScrollDir = true;
                popupContent = new Vector();
                try {
                    if (imgBytes != null) {
                        popupContent.addElement(makeEntryItem(0,
                            Image.createImage(imgBytes, 0, imgBytes.length), colorText));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupContent.addElement(makeEntryItem(1,
                    ht.get("newGameInfo").toString(), colorText));

                popupButtons = makePopupButtons(
                    stringTable[31], stringTable[32], "jump_wap",
                    "cancel", ht.get("newGameLink").toString(), "", ht.get("newGameName").toString());
            }
            dis.close();
            bais.close();
            nextFocusItem = null;
        } catch (Exception e) {
            // Any parse or stream error is reported as stringTable[27] with code -7.
            showMessage(stringTable[27] + "(-7)", 1);//解析失败
        }
    }

    protected void paint(Graphics graphics) {
        // During the splash, each of the first 20 paints transforms one decodedStrings entry, and
        // the decrypted image is drawn centered on black.
        if (runState < 1) {
            if (this.paintCount < 20) {
                decodedStrings[this.paintCount] = this.decodeString(decodedStrings[this.paintCount]);
                this.paintCount++;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(0xFFFFFF);
            if (this.splashImage != null) {
                graphics.drawImage(this.splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
            }
            return;
        }
        // The list is skipped only when a popup is open in full-size mode, where it would be
        // hidden anyway.
        if (!popupFullSize || screenMode != 10) {
            paintCursorY = 0;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            fillRectColor(graphics, colorBgLight, 0, 0,
                screenWidth, screenHeight + 30);

            itemCounter = 0;
            for (int i = 0; i < sectionRows.length; ++i) {
                if (sectionRows[i] == null) {
                    continue;
                }
                Vector sectionVector = (Vector) sectionRows[i];
                int sectionVectorSize = sectionVector.size();
                // A collapsed section draws only its title and first separator.
                if (!((Boolean) ((Object[]) menuItems[i])[2]).booleanValue() && sectionVectorSize > 2) {
                    sectionVectorSize = 2;//收起时只显示标题行
                }
                for (int sectionVectorIdx = 0; sectionVectorIdx < sectionVectorSize; ++sectionVectorIdx) {
                    Object[] item = (Object[]) sectionVector.elementAt(sectionVectorIdx);
                    int rowSection = Integer.parseInt(item[0].toString());
                    int bgColor = Integer.parseInt(item[3].toString());
                    int iHeight = Integer.parseInt(item[2].toString());
                    fillRectColor(graphics, bgColor, 0,
                        scrollOffset + paintCursorY, screenWidth, iHeight);
                    Vector rows = (Vector) item[1];
                    for (int r = 0; r < rows.size(); ++r) {
                        Object[] obj = (Object[]) rows.elementAt(r);
                        int itemType = Integer.parseInt(obj[0].toString());
                        // Selectable cells are counted before the visibility test, so each cell's
                        // position stays the same however far the list is scrolled.
                        if ((itemType == 0 || itemType == 1 || itemType == 3)
                            && ((Boolean) obj[1]).booleanValue()) {
                            ++itemCounter;
                        }
                        // Cells whose row lies under the soft-key bar or entirely above the top
                        // are not drawn, and onItemSelected is not called for them.
                        if (scrollOffset + paintCursorY >= screenHeight - lineHeight
                            || scrollOffset + paintCursorY + iHeight <= 0) {
                            continue;
                        }
                        switch (itemType) {
                            case 0://图
                                {
                                    boolean selected = ((Boolean) obj[1]).booleanValue();
                                    Image img = (Image) obj[2];
                                    // alignOffset places the cell within its row; scrollOffset is
                                    // added only when drawing.
                                    int imgY = paintCursorY + alignOffset(Integer.parseInt(obj[4].toString()), iHeight, img.getHeight());
                                    int imgX = Integer.parseInt(obj[3].toString());
                                    onItemSelected(0, selected, obj, imgY, iHeight, rowSection);
                                    graphics.drawImage(img, imgX, scrollOffset + imgY, 0);
                                    if (focusedItem != null && obj == focusedItem[1]) {
                                        graphics.setColor(colorFocusBorder);
                                        graphics.drawRect(imgX, scrollOffset + imgY, img.getWidth(), img.getHeight());
                                    }
                                    break;
                                }
                            case 1://文本
                                {
                                    boolean selected = ((Boolean) obj[1]).booleanValue();
                                    Font rowFont = (Font) obj[6];
                                    int txtY = paintCursorY + alignOffset(Integer.parseInt(obj[4].toString()), iHeight, rowFont.getHeight());
                                    int txtColor = Integer.parseInt(obj[7].toString());
                                    int txtX = Integer.parseInt(obj[3].toString());
                                    String text = PayForm.replaceAllStr(obj[2].toString(), "${GAME}", gameName);

                                    onItemSelected(1, selected, obj, txtY, iHeight, rowSection);
                                    boolean marquee = false;
                                    // A focused title fills its whole row (red when open, grey
                                    // otherwise) and may scroll like a marquee; any other focused
                                    // cell gets a framed yellow box around its text.
                                    if (focusedItem != null && obj == focusedItem[1]) {
                                        if (obj[5].toString().equals("TITLE")) {//菜单标题
                                            boolean expanded = ((Boolean) ((Object[]) menuItems[rowSection])[2]).booleanValue();
                                            if (expanded && rowSection != menuItems.length - 1) {
                                                fillRectColor(graphics, COLOR_RED2, 0, scrollOffset + paintCursorY, screenWidth, iHeight);
                                                txtColor = colorWhite;
                                            } else {
                                                fillRectColor(graphics, colorBtnBg, 0, scrollOffset + paintCursorY, screenWidth, iHeight);
                                                txtColor = colorText;
                                            }
                                            marquee = true;
                                        } else {
                                            graphics.setColor(colorFocusBg);
                                            graphics.fillRect(
                                                txtX - 1, scrollOffset + txtY - 1,
                                                rowFont.stringWidth(text) + 2, rowFont.getHeight() + 2);
                                            graphics.setColor(colorFocusBorder);
                                            graphics.drawRect(
                                                txtX - 1, scrollOffset + txtY - 1,
                                                rowFont.stringWidth(text) + 2, rowFont.getHeight() + 2);
                                        }
                                    }
                                    graphics.setFont(rowFont);
                                    graphics.setColor(txtColor);
                                    if (marquee) {
                                        // A title wider than the screen moves 1 px per frame left
                                        // until its end is within 10 px of the right edge, then
                                        // back to 0; any key press resets it.
                                        if (txtX + rowFont.stringWidth(text) > screenWidth) {//超出屏幕时跑马灯
                                            if (marqueeDir) {
                                                marqueeOffset--;
                                                if (marqueeOffset + txtX + rowFont.stringWidth(text) < screenWidth - 10) {
                                                    marqueeDir = false;
                                                }
                                            } else {
                                                marqueeOffset++;
                                                if (marqueeOffset > 0) {
                                                    marqueeDir = true;
                                                }
                                            }
                                        }
                                        graphics.drawString(text, marqueeOffset + txtX,
                                            scrollOffset + txtY, 0);
                                    } else {
                                        graphics.drawString(text, txtX, scrollOffset + txtY, 0);
                                    }
                                    break;
                                }
                            case 2://条
                                graphics.setColor(Integer.parseInt(obj[4].toString()));
                                graphics.fillRect(Integer.parseInt(obj[1].toString()),
                                    scrollOffset + paintCursorY,
                                    Integer.parseInt(obj[2].toString()),
                                    Integer.parseInt(obj[3].toString()));
                                break;
                            case 3://输入框
                                {
                                    boolean selected = ((Boolean) obj[1]).booleanValue();
                                    String itemTitle = obj[2].toString();
                                    String itemKey = obj[3].toString();
                                    int itemX = Integer.parseInt(obj[4].toString());
                                    int itemWidth = Integer.parseInt(obj[5].toString());
                                    int itemHeight = Integer.parseInt(obj[6].toString());
                                    int itemBgColor = Integer.parseInt(obj[7].toString());
                                    int inputAlign = Integer.parseInt(obj[8].toString());
                                    String inputValue = obj[9].toString();
                                    Font inputFont = (Font) obj[10];
                                    int inputTxtColor = Integer.parseInt(obj[11].toString());
                                    // The template is expanded with the current values; the
                                    // password field always shows six asterisks when a password is
                                    // set, whatever its length.
                                    String inputText = PayForm.replaceAllStr(inputValue, "${username}", userName);
                                    inputText = PayForm.replaceAllStr(inputText, "${password}", password);
                                    int itemY = paintCursorY + alignOffset(inputAlign, iHeight, iHeight);
                                    onItemSelected(3, selected, obj, itemY, iHeight, rowSection);
                                    graphics.setColor(itemBgColor);
                                    if (focusedItem != null && obj == focusedItem[1]) {
                                        graphics.setColor(colorFocusBorder);
                                    }
                                    graphics.fillRect(itemX + inputFont.stringWidth(itemTitle) + 2, scrollOffset + itemY, itemWidth, itemHeight);
                                    graphics.setColor(colorText);
                                    graphics.drawRect(itemX + inputFont.stringWidth(itemTitle) + 2, scrollOffset + itemY, itemWidth, itemHeight);
                                    int textY = paintCursorY + alignOffset(inputAlign, iHeight, inputFont.getHeight());
                                    graphics.setFont(inputFont);
                                    graphics.setColor(inputTxtColor);
                                    graphics.drawString(itemTitle, itemX, scrollOffset + textY, 0);
                                    if (itemKey.equals("password")) {
                                        if (password != null && !password.equals("")) {
                                            graphics.drawString("******", itemX + inputFont.stringWidth(itemTitle) + 5, scrollOffset + textY, 0);
                                        } else {
                                            graphics.drawString("", itemX + inputFont.stringWidth(itemTitle) + 5, scrollOffset + textY, 0);
                                        }
                                    } else {
                                        graphics.drawString(inputText, itemX + inputFont.stringWidth(itemTitle) + 5, scrollOffset + textY, 0);
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    paintCursorY += iHeight;
                }
            }
        }

        // The message box stays on screen while an action is pending or until a mode-1 message is
        // dismissed.
        if (pendingAction > 0 || screenMode == 1) {
            graphics.setFont(smallFont);
            graphics.setColor(colorText);
            graphics.fillRect((screenWidth - messageWidth) / 2 - 5,
                (screenHeight - messageHeight) / 2 - 3, messageWidth + 10, messageHeight + 6);
            graphics.setColor(colorWhite);
            for (int i = 0; i < messageLines.length; ++i) {
                graphics.drawString(messageLines[i],
                    (screenWidth - messageWidth) / 2,
                    (screenHeight - messageHeight) / 2 + lineHeight * i +
                    (lineHeight - smallFont.getHeight()) / 2, 0);
            }
        }

        //弹出窗
        if (screenMode == 10) {
            // Popup frame: a red border, the body, two button boxes under it and a title box above
            // it.
            String leftText = popupButtons.get("L_Txt").toString();
            String rightText = popupButtons.get("R_Txt").toString();
            graphics.setFont(boldFont);
            // border
            graphics.setColor(COLOR_RED2);
            graphics.fillRect(listX - 2, listY - 3 - lineHeight,
                listWidth + 4, listHeight + 4 + lineHeight * 2 + 3);
            graphics.setColor(colorBgLight);
            graphics.fillRect(listX, listY, listWidth, listHeight);
            graphics.drawRect(listX, listY + listHeight + 1, listWidth / 2, lineHeight);
            graphics.drawRect(listX + listWidth / 2, listY + listHeight + 1, listWidth / 2 - 1, lineHeight);
            graphics.drawRect(listX, listY - lineHeight - 1, listWidth - 1, lineHeight - 1);
            graphics.drawString(leftText, listX + (listWidth / 2 - boldFont.stringWidth(leftText)) / 2,
                listY + listHeight + 1 + (lineHeight - boldFont.getHeight()) / 2, 0);
            graphics.setFont(smallFont);
            graphics.drawString(rightText, listX + (listWidth / 2 - boldFont.stringWidth(rightText)) / 2 + listWidth / 2,
                listY + listHeight + 1 + (lineHeight - boldFont.getHeight()) / 2, 0);

            // Clipped to the title box, so a long title scrolls inside it.
            graphics.setClip(listX, listY - lineHeight - 1,
                listWidth - 1, lineHeight - 1);
            graphics.setFont(boldFont);
            if (boldFont.stringWidth(titleText) < listWidth) {
                graphics.drawString(titleText, listX + (listWidth - boldFont.stringWidth(titleText)) / 2,
                    listY - lineHeight - 1 +
                    (lineHeight - boldFont.getHeight()) / 2, 0);
            } else {//标题过长时滚动显示
                graphics.drawString(titleText, listX + 4 + titleScrollX,
                    listY - lineHeight - 1 +
                    (lineHeight - boldFont.getHeight()) / 2, 0);
                if (titleScrollDir) {
                    titleScrollX -= 2;
                    if (titleScrollX + boldFont.stringWidth(titleText) <
                        listWidth - 4) {
                        titleScrollDir = !titleScrollDir;
                    }
                } else {
                    titleScrollX += 2;
                    if (titleScrollX >= 0) {
                        titleScrollDir = !titleScrollDir;
                    }
                }
            }
            graphics.setClip(listX, listY, listWidth, listHeight);

            // The title is read after it has been drawn, so a new popup's title appears one frame
            // later.
            titleText = popupButtons.get("title").toString();

            graphics.setFont(smallFont);
            Object[] itemArray;
            int itemType;
            int currentY = 0;
            // Entries are stacked from currentY; text is wrapped to the body width minus 4, one
            // lineHeight per line.
            for (int i = 0; i < popupContent.size(); ++i) {
                itemArray = (Object[]) popupContent.elementAt(i);
                itemType = Integer.parseInt(itemArray[0].toString());
                switch (itemType) {
                    case 0:
                        {
                            Image img = (Image) itemArray[1];
                            graphics.drawImage(img, listScrollX + listX + 4,
                                currentY + listScrollY + listY + 2, 0);
                            currentY += img.getHeight();
                            // An image wider than the body bounces horizontally 2 px per frame
                            // through listScrollX.
                            if (img.getWidth() + 4 > listWidth) {//图片过宽时左右滚动
                                if (imageScrollDir) {
                                    listScrollX -= 2;
                                    if (listScrollX + img.getWidth() + 4 <
                                        listWidth - 4) {
                                        imageScrollDir = !imageScrollDir;
                                    }
                                } else {
                                    listScrollX += 2;
                                    if (listScrollX >= 0) {
                                        imageScrollDir = !imageScrollDir;
                                    }
                                }
                            }
                            break;
                        }
                    case 1:
                        {
                            graphics.setColor(Integer.parseInt(itemArray[2].toString()));
                            String[] str = splitStringCN(itemArray[1].toString(), smallFont, listWidth - 4);
                            for (int j = 0; j < str.length; ++j) {
                                graphics.drawString(str[j], listX + 4,
                                    listScrollY + listY + currentY +
                                    (lineHeight - smallFont.getHeight()) / 2,
                                    0);
                                currentY += lineHeight;
                            }
                            break;
                        }
                    case 2:
                        {
                            graphics.setColor(Integer.parseInt(itemArray[2].toString()));
                            int barHeight = Integer.parseInt(itemArray[1].toString());
                            graphics.fillRect(listX + 2, currentY + listScrollY + listY,
                                listWidth - 4, barHeight);
                            currentY += barHeight;
                            break;
                        }
                    default:
                        break;
                }
            }
            // Bounds scrolling down in keyPressed.
            contentHeightTotal = currentY;
        }

        // Left unchanged while a full-size popup is shown, because no rows were drawn.
        lastContentHeight = paintCursorY;

        //软键
        graphics.setColor(COLOR_RED2);
        graphics.fillRect(0, screenHeight - lineHeight, screenWidth, lineHeight);
        graphics.setFont(smallFont);
        graphics.setColor(colorWhite);
        String leftText = stringTable[32];
        // The left soft-key label depends on leftTxt: 1 and 2 choose stringTable[33] and [39],
        // anything else [32].
        switch (MainIntro.leftTxt) {
            case 1:
                leftText = stringTable[33];
                break;
            case 2:
                leftText = stringTable[39];
                break;
            default:
                break;
        }
        graphics.drawString(leftText, 5, screenHeight - lineHeight +
            (lineHeight - smallFont.getHeight()) / 2, 0);
        if (!isLockRightKey) {
            graphics.drawString(cpName, screenWidth - 5 - smallFont.stringWidth(cpName),
                screenHeight - lineHeight + (lineHeight - smallFont.getHeight()) / 2,
                0);
        } else if (MainIntro.rightTxt != null
            && !MainIntro.rightTxt.equals("")) {
            graphics.drawString(MainIntro.rightTxt,
                screenWidth - 5 - smallFont.stringWidth(MainIntro.rightTxt),
                screenHeight - lineHeight +
                (lineHeight - smallFont.getHeight()) / 2, 0);
        }

        //翻页箭头
        int showScrollY = 0;
        int showContentHeight = 0;
        int maxY = 0;
        int startY = 0;
        int iY = 0;
        // Picks the scroll offset, content height, visible height and arrow positions for the list
        // or the popup.
        switch (screenMode) {
            case 0:
                showScrollY = scrollOffset;
                showContentHeight = lastContentHeight;
                maxY = screenHeight - lineHeight;
                startY = 0;
                iY = screenHeight - lineHeight - 7;
                break;
            case 2:
                showScrollY = listScrollY;
                showContentHeight = 0;
                maxY = listHeight;
                startY = listY;
                iY = listY + maxY - 7;
                break;
            case 10:
                showScrollY = listScrollY;
                showContentHeight = contentHeightTotal;
                maxY = listHeight;
                startY = listY;
                iY = listY + maxY - 7;
                break;
            default:
                break;
        }

        int scrollW = 7;
        int scrollH = 7;

        // Every 800 ms both arrows are drawn 6 px further inside for this frame only, which gives
        // the blink.
        if (System.currentTimeMillis() - arrowBlinkTime > arrowBlinkInterval) {
            startY = startY + scrollH - 1;
            iY = iY - scrollH + 1;
            arrowBlinkTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - arrowBlinkTime > arrowBlinkInterval) {
            arrowBlinkTime = System.currentTimeMillis();
        }
        // An up arrow shows when the content is scrolled up; a down arrow shows when content
        // extends past the visible area.
        if (showScrollY < 0) {
            graphics.setColor(0xffff66);
            graphics.fillTriangle(screenWidth / 2,
                startY,
                screenWidth / 2 - scrollW,
                startY + scrollH,
                screenWidth / 2 + scrollW,
                startY + scrollH);
            graphics.setColor(0x999900);
            graphics.drawLine(screenWidth / 2,
                startY,
                screenWidth / 2 - scrollW,
                startY + scrollH);
            graphics.drawLine(screenWidth / 2,
                startY,
                screenWidth / 2 + scrollW,
                startY + scrollH);
            graphics.drawLine(screenWidth / 2 + scrollW,
                startY + scrollH,
                screenWidth / 2 - scrollW,
                startY + scrollH);
        }

        if (showScrollY + showContentHeight > maxY) {
            graphics.setColor(0xffff66);
            graphics.fillTriangle(screenWidth / 2 - scrollW,
                iY,
                screenWidth / 2 + scrollW,
                iY,
                screenWidth / 2,
                iY + scrollH);

            graphics.setColor(0x999900);

            graphics.drawLine(screenWidth / 2 - scrollW,
                iY,
                screenWidth / 2 + scrollW,
                iY);
            graphics.drawLine(screenWidth / 2 + scrollW,
                iY,
                screenWidth / 2,
                iY + scrollH);
            graphics.drawLine(screenWidth / 2 - scrollW,
                iY,
                screenWidth / 2,
                iY + scrollH);
        }
    }

    /**
     * 从左边界填充矩形，颜色为负数时不绘制
     * @param graphics 画布对象
     * @param color 颜色
     * @param startX 未用
     * @param startY 垂直起始坐标
     * @param width 宽度
     * @param height 高度
     */
    private static void fillRectColor(Graphics graphics, int color, int startX, int startY,
        int width, int height) {
        // Always fills from x 0; the startX argument is ignored. A negative color, as in rows
        // built with -1, draws nothing.
        if (color >= 0) {
            graphics.setColor(color);
            graphics.fillRect(0, startY, width, height);
        }
    }


    /**
     * 显示提示信息
     * @param content 文本
     * @param mode 显示模式
     */
    private void showMessage(String content, int mode) {
        // Text wraps at three quarters of the screen width, and the box is as wide as the widest
        // line. Mode 0 keeps it until the pending action ends; mode 1 waits for a key or tap.
        messageLines = splitStringCN(content, smallFont, screenWidth / 4 * 3);
        messageWidth = 0;
        messageHeight = 0;
        int lineWidth = 0;
        for (int i = 0; i < messageLines.length; ++i) {
            lineWidth = smallFont.stringWidth(messageLines[i]);
            if (lineWidth > messageWidth) {
                messageWidth = lineWidth;
            }
        }
        messageHeight = lineHeight * messageLines.length;
        screenMode = mode;
    }

    /**
     * 绘制可选项时更新焦点、处理上下移动和选择
     * @param type 项类型
     * @param selected 是否可选中
     * @param item 当前项
     * @param itemY 项的y坐标
     * @param rowHeight 行高
     * @param selectedItemIndex 所在菜单索引
     */
    private void onItemSelected(int type, boolean selected, Object[] item,
        int itemY, int rowHeight, int selectedItemIndex) {
        // Called by paint for every visible image, text or input cell. Selectable cells set up the
        // focus record and record their neighbours; then any pending move or selection in
        // scrollState is applied to this cell.
        if (selected) {
            // With no focus, the first visible selectable cell takes it.
            if (focusedItem == null) {
                focusedItem = makeFocusItem(itemCounter, item,
                    itemY, rowHeight, selectedItemIndex);
            } else if (((Object[]) focusedItem[1]).equals(item)) {
                focusedItem[0] = itemCounter + "";
                focusedItem[2] = itemY + "";
                focusedItem[3] = rowHeight + "";
                focusedItem[4] = selectedItemIndex + "";
            }

            if (focusedItem != null) {
                // The cell one position after the focused one becomes the down target, and the one
                // before it the up target. A record left over from an older position is dropped.
                if (Integer.parseInt(focusedItem[0].toString()) + 1 == itemCounter
                    && nextFocusItem == null) {//记录下一项
                    nextFocusItem = makeFocusItem(itemCounter, item,
                        itemY, rowHeight, selectedItemIndex);
                }
                if (nextFocusItem != null
                    && Integer.parseInt(focusedItem[0].toString()) + 1 != Integer.parseInt(nextFocusItem[0].toString())) {
                    nextFocusItem = null;
                }

                if (Integer.parseInt(focusedItem[0].toString()) - 1 == itemCounter
                    && prevFocusItem == null) {//记录上一项
                    prevFocusItem = makeFocusItem(itemCounter, item,
                        itemY, rowHeight, selectedItemIndex);
                }
                if (prevFocusItem != null
                    && Integer.parseInt(focusedItem[0].toString()) - 1 != Integer.parseInt(prevFocusItem[0].toString())) {
                    prevFocusItem = null;
                }
            }
        }
        // A down move jumps to the recorded next cell. With none, it scrolls one step if content
        // still extends past two lines above the bottom edge.
        if (scrollState == navDown) {//向下移
            if (nextFocusItem != null) {
                if (((Object[]) nextFocusItem[1]).equals(item)) {
                    focusedItem = makeFocusItem(itemCounter, item,
                        itemY, rowHeight, selectedItemIndex);
                    scrollState = 0;
                    nextFocusItem = null;
                    prevFocusItem = null;
                }
            } else if (scrollOffset + lastContentHeight > screenHeight - lineHeight * 2) {//已是最后一项，向上滚动
                scrollOffset -= scrollStep;
                scrollState = 0;
                nextFocusItem = null;
                prevFocusItem = null;
            }
        }
        // An up move jumps to the recorded previous cell. With none, it scrolls toward the top,
        // clamped at 0.
        if (scrollState == navUp) {//向上移
            if (prevFocusItem != null) {
                if (((Object[]) prevFocusItem[1]).equals(item)) {
                    focusedItem = makeFocusItem(itemCounter, item,
                        itemY, rowHeight, selectedItemIndex);
                    scrollState = 0;
                    nextFocusItem = null;
                    prevFocusItem = null;
                }
            } else {//已是第一项
                if (scrollOffset < 0) {
                    scrollOffset += scrollStep;
                    nextFocusItem = null;
                    prevFocusItem = null;
                }
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                scrollState = 0;
            }
        }
        // A selection acts only on the focused cell, when paint reaches it.
        if (scrollState == navSelect && focusedItem != null && focusedItem[1].equals(item)) {
            switch (type) {
                case 0:
                    return;
                case 1:
                    {
                        String action = ((Object[]) focusedItem[1])[5].toString();
                        if (action.equals("TITLE")) {
                            boolean isLoaded = ((Boolean) ((Object[]) menuItems[selectedItemIndex])[3]).booleanValue();
                            // An unloaded section first loads every section; reselectItem opens it
                            // when its data arrives. A loaded section toggles at once.
                            if (!isLoaded) {//未加载过则先请求数据
                                showMessage(stringTable[18] + busySpinner, 0);
                                pendingAction = 1;
                            } else {
                                selectItem(Integer.parseInt(focusedItem[4].toString()));
                            }
                        } else if (action.equals("REST")) {
                            // Reloading the news moves focus to the previous cell, because the
                            // link is rebuilt.
                            focusedItem = prevFocusItem;
                            showMessage(stringTable[18] + busySpinner, 0);
                            pendingAction = 9;
                        } else if (action.equals("REST_CRE")) {
                            showMessage(stringTable[18]
                                + busySpinner, 0);
                            boolean isExpanded = ((Boolean) ((Object[]) menuItems[itemIndexForKey("loadscore")])[2]).booleanValue();
                            // The new-game reload sends a full load (action 1) when the rating
                            // section is closed, and only "cre" (action 10) when it is open.
                            if (!isExpanded) {
                                pendingAction = 1;
                            } else {
                                pendingAction = 10;
                            }
                        } else if (action.equals("SHOW_PSW")) {//切换显示密码
                            // Toggles row 2 of the account section between the masked and the
                            // plain password, and swaps the link label between stringTable[11] and
                            // [12].
                            Vector sectionVector = (Vector) sectionRows[0];
                            Vector rows = (Vector) (((Object[]) sectionVector.elementAt(2))[1]);
                            if (((Object[]) rows.elementAt(0))[2].toString().indexOf("****") > 0) {
                                ((Object[]) rows.elementAt(0))[2] = stringTable[1] + password;
                                ((Object[]) rows.elementAt(1))[2] = stringTable[12];
                            } else {
                                ((Object[]) rows.elementAt(0))[2] = stringTable[1] + "******";
                                ((Object[]) rows.elementAt(1))[2] = stringTable[11];
                            }
                        } else if (action.equals("REG_ID")) {//注册
                            showMessage(stringTable[36], 0);
                            pendingAction = 8;
                        } else if (action.equals("OST")) {
                            String url = ((Object[]) focusedItem[1])[8].toString();
                            if (url.length() > 0) {
                                showMessage(url, 1);
                            }
                        } else if (action.indexOf("MSGBOX=") == 0) {
                            showMessage(
                                stringTable[18] + busySpinner, 0);
                            pendingAction = 7;
                        } else if (action.indexOf("http://") == 0) {
                            openUrl(action);
                        } else if (action.indexOf("poll:") != -1) {//评分
                            showMessage(stringTable[34] + busySpinner, 0);
                            pendingAction = 2;
                        } else if (action.endsWith("upPhoneMumber")) {
                            showMessage(stringTable[35] + busySpinner, 0);
                            pendingAction = 3;
                        } else if (action.indexOf("GETPL=") != -1) {//查看评论
                            showMessage(stringTable[18] + busySpinner, 0);
                            pendingAction = 12;
                        } else if (action.equals("sendPL")) {//发表评论
                            pendingAction = 14;
                        } else if (action.indexOf("plPage=") != -1) {//翻页评论
                            pendingAction = 15;
                        }
                        scrollState = 0;
                        return;
                    }
                case 3://用户名、密码输入框
                    {
                        // Input boxes open a 12-character TextBox titled with the field key, which
                        // commandAction uses to pick userName or password; the run thread shows it
                        // through action 4.
                        showMessage(stringTable[36], 0);
                        String title = PayForm.replaceAllStr(((Object[]) focusedItem[1])[9].toString(),
                            "${username}", userName);
                        title = PayForm.replaceAllStr(title, "${password}", password);
                        textBox = createTextBox(
                            title, ((Object[]) focusedItem[1])[3].toString(), 12);
                        pendingAction = 4;
                        scrollState = 0;
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * 计算对齐偏移量
     * @param offsetCount 对齐方式：0顶部 1居中 2底部
     * @param maxLimit 容器高度
     * @param alignCount 内容高度
     * @return 返回偏移量
     */
    private static int alignOffset(int offsetCount, int maxLimit, int alignCount) {
        // Example: a row of 18 with content 14 gives offset 0 for code 0, 2 for code 1 and 4 for
        // code 2; unknown codes give 0.
        int offset = 0;
        switch (offsetCount) {
            case 0:
                offset = 0;
                break;
            case 1:
                offset = (maxLimit - alignCount) / 2;
                break;
            case 2:
                offset = maxLimit - alignCount;
                break;
            default:
                break;
        }
        return offset;
    }

    protected void pointerPressed(int x, int y) {
        // Taps are ignored while work is pending; a tap dismisses a mode-1 message.
        if (pendingAction > 0) {
            return;
        }
        if (screenMode == 1) {
            screenMode = 0;
            return;
        }
        if (screenMode == 10) {
            // Left softkey
            if (x > listX && x < listX + listWidth / 2
                && y > listY + listHeight && y < listY + listHeight + lineHeight) {
                performSoftKey("left");
                return;
            }
            // Right softkey
            if (x > listX + listWidth / 2 && x < listX + listWidth
                && y > listY + listHeight && y < listY + listHeight + lineHeight) {
                performSoftKey("right");
                return;
            }
            // Title / content
            if (x > listX && x < listX + listWidth
                && y > listY - lineHeight && y < listY + listHeight) {
                popupFullSize = !popupFullSize;
                computeLayout();
            }
            return;
        }
        // The exit area is as wide as stringTable[39] in the soft-key bar; the right area is
        // measured with the default cp name.
        if (x >= 0 && x <= smallFont.stringWidth(stringTable[39])
            && y >= screenHeight - lineHeight) {//退出
            isRun = false;
            return;
        }
        if (x >= screenWidth - smallFont.stringWidth("portal.example") - 5
            && x <= screenWidth
            && y >= screenHeight - lineHeight) {
            if (!isLockRightKey) {
                openUrl(cpUrl);
                return;
            }
            if (rightTxt != null && !rightTxt.equals("")) {
                restorePopup();
                screenMode = 10;
            }
        }
    }

    /**
     * 弹出窗软键处理
     * @param key 待处理键，"right"为右键，其他为左键
     */
    private void performSoftKey(String key) {
        // Any key other than "right" uses the left button, so FIRE confirms with the left action.
        // "doing" closes the popup and queues its numeric value as pendingAction, "cancel" closes
        // it, "jump_wap" opens the value as a URL, and "exit" ends the page.
        String action;
        String value;
        if (key.equals("right")) {
            action = popupButtons.get("R_Act").toString();
            value = popupButtons.get("R_Value").toString();
        } else {
            action = popupButtons.get("L_Act").toString();
            value = popupButtons.get("L_Value").toString();
        }
        if (action.equals("doing")) {
            pendingAction = Integer.parseInt(value);
            screenMode = 0;
            popupContent = null;
            popupButtons = null;
            return;
        }
        if (action.equals("cancel")) {
            screenMode = 0;
            popupContent = null;
            popupButtons = null;
            return;
        }
        if (action.equals("jump_wap")) {
            openUrl(value);
            popupContent = null;
            popupButtons = null;
            return;
        }
        if (action.equals("exit")) {
            screenMode = 0;
            isRun = false;
        }
    }

    /**
     * 按键处理
     * @param keyCode 键码
     */
    protected void keyPressed(int keyCode) {
        // Keys are ignored while work is pending, and any key dismisses a mode-1 message.
        if (pendingAction > 0) {
            return;
        }
        if (screenMode == 1) {
            screenMode = 0;
            return;
        }

        // In a popup, the soft keys act as its buttons, # toggles full size, and UP and DOWN
        // scroll by one line within the content bounds.
        if (screenMode == 10) {
            if (keyCode == leftKeyCode) {
                performSoftKey("left");
                return;
            }
            if (keyCode == rightKeyCode) {
                performSoftKey("right");
                return;
            }
            if (keyCode == Canvas.KEY_POUND) {
                popupFullSize = !popupFullSize;
                computeLayout();
            }
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    if (listScrollY < 0) {
                        listScrollY += lineHeight;
                        return;
                    }
                    break;
                case Canvas.LEFT:
                    return;
                case Canvas.RIGHT:
                    return;
                case Canvas.DOWN:
                    if (listScrollY + contentHeightTotal > listHeight) {
                        listScrollY -= lineHeight;
                        return;
                    }
                    break;
                case Canvas.FIRE:
                    performSoftKey("ok");
                    break;
                default:
                    break;
            }
            return;
        }
        // On the list, the left soft key ends the page. The right one opens cpUrl, or reopens the
        // saved popup when it is locked and rightTxt is set.
        if (keyCode == leftKeyCode) {
            isRun = false;
            return;
        }

        if (keyCode == rightKeyCode) {
            if (!isLockRightKey) {
                openUrl(cpUrl);
                return;
            }
            if (rightTxt != null && !rightTxt.equals("")) {
                restorePopup();
                screenMode = 10;
            }
        }
        marqueeOffset = 0;
        // Navigation only sets scrollState; the next paint applies it in onItemSelected.
        int action = getGameAction(keyCode);
        switch (action) {
            case Canvas.UP:
                scrollState = navUp;
                return;

            case Canvas.LEFT:
            case Canvas.RIGHT:
                {
                    // On a title, LEFT closes an open section and RIGHT opens a closed one; on
                    // other cells LEFT and RIGHT move like UP and DOWN.
                    boolean isTitle = ((Object[]) focusedItem[1])[5].toString().equals("TITLE");
                    if (isTitle) {
                        int itemIndex = Integer.parseInt(focusedItem[4].toString());
                        boolean expanded = ((Boolean) ((Object[]) menuItems[itemIndex])[2]).booleanValue();
                        if (expanded && action == Canvas.LEFT) {//展开时左键收起
                            scrollState = navSelect;
                            return;
                        }
                        if (!expanded && action == Canvas.RIGHT) {//收起时右键展开
                            scrollState = navSelect;
                            return;
                        }
                        break;
                    }
                    if (action == Canvas.LEFT) {
                        scrollState = navUp;
                        return;
                    }
                    scrollState = navDown;
                    break;
                }
            case Canvas.DOWN:
                scrollState = navDown;
                return;
            case Canvas.FIRE:
                scrollState = navSelect;
                return;
            default:
                break;
        }
    }

    /**
     * textbox关闭时捕获
     */
    public void commandAction(Command c, Displayable d) {
        // Runs on the UI thread. Any command other than cmdCancel counts as OK and stores the text
        // into the field named by the box title; clearing textBoxOpen releases showModal.
        if (d == textBox) {
            if (c == cmdCancel) {
                lastCommand = cmdCancel;
            } else {
                lastCommand = cmdOk;
                if (textBox.getTitle().equals("userName")) {
                    userName = textBox.getString();
                } else if (textBox.getTitle().equals("password")) {
                    password = textBox.getString();
                }
            }
            textBoxOpen = false;
        }
    }

    /**
     * 加载图片
     * @param resource 图片路径
     * @return 返回加载好的Image对象，失败返回null
     */
    private static Image loadImage(String resource) {
        // Returns null when the resource cannot be read.
        Image img = null;
        try {
            img = Image.createImage(resource);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 休眠指定毫秒
     * @param ms 时长
     */
    private static void sleepMillis(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    /**
     * 打开指定URL
     * @param url
     */
    private void openUrl(String url) {
        // The URL is only queued; the run thread calls platformRequest, and the stringTable[37]
        // message stays up meanwhile.
        showMessage(stringTable[37], 0);
        pendingAction = 5;
        pendingUrl = url;
    }

    /**
     * 加载保存的用户信息
     */
    private void loadSavedUser() {
        try {
            // PayForm.getUser supplies the name at index 0, the password at 1 and, at 4, a flag
            // that selects the alternate server when it equals "true" ignoring case.
            String[] user = PayForm.getUser(midlet, gameCode);
            userName = user[0];
            password = user[1];

            String alt = user[4];
            if (alt != null && !alt.equals("")
                && alt.toLowerCase().equals("true")) {
                useAltServer = true;
                return;
            }
            useAltServer = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建Textbox
     * @param text 显示的文本
     * @param title 标题
     * @param maxSize 允许的最大长度
     */
    private TextBox createTextBox(String text, String title, int maxSize) {
        // OK and Back commands are made on first use and shared by every box, which commandAction
        // relies on to compare by identity.
        if (cmdOk == null) {
            cmdOk = new Command(stringTable[28], Command.OK, 0);
            cmdCancel = new Command(stringTable[32], Command.BACK, 1);
        }
        TextBox box = new TextBox(title, text, maxSize, TextField.ANY);
        box.addCommand(cmdOk);
        box.addCommand(cmdCancel);
        box.setCommandListener(this);
        return box;
    }

    /**
     * 显示一个输入窗口，等待用户编辑
     * @param display 要显示的对象
     */
    private void showModal(Displayable display) {
        // Blocks the calling thread, polling every 60 ms, until commandAction clears textBoxOpen,
        // then shows the previous screen again. The previous screen comes from currentDisplayable,
        // which reads the display of midletInstance.
        Display d = Display.getDisplay(midlet);
        Displayable previous = currentDisplayable();
        textBoxOpen = true;

        d.setCurrent(display);
        while (textBoxOpen) {//阻塞直到输入窗口关闭
            sleepMillis(60L);
        }
        d.setCurrent(previous);
    }

    /**
     * 定时刷新：请求超时检测和等待动画
     */
    public static void Refurbish() {
        // intro calls this every 100 ms while it blocks. Only actions 1, 2, 7, 9 and 10 are timed:
        // if one is still pending 90 seconds after the last idle moment, it is cancelled and
        // stringTable[44] is shown.
        if (mainCanvas == null) {
            return;
        }
        if (mainCanvas.pendingAction != 1
            && mainCanvas.pendingAction != 2
            && mainCanvas.pendingAction != 7
            && mainCanvas.pendingAction != 9
            && mainCanvas.pendingAction != 10) {
            mainCanvas.lastActivityTime = currentMillis();
        } else if (currentMillis() - mainCanvas.lastActivityTime > 90000L) {
            mainCanvas.pendingAction = 0;
            loading = false;
            mainCanvas.showMessage(mainCanvas.stringTable[44], 1);
        }
        // While an action is pending, each call swaps the spinner suffix in the message's last
        // line.
        if (mainCanvas.messageLines != null && mainCanvas.pendingAction > 0) {
            if (mainCanvas.busySpinner.equals(" /")) {
                mainCanvas.messageLines[mainCanvas.messageLines.length - 1] =
                    PayForm.replaceAllStr(
                    mainCanvas.messageLines[mainCanvas.messageLines.length - 1],
                    mainCanvas.busySpinner,
                    " \\");
                mainCanvas.busySpinner = " \\";
            } else {
                mainCanvas.messageLines[mainCanvas.messageLines.length - 1] =
                    PayForm.replaceAllStr(
                    mainCanvas.messageLines[mainCanvas.messageLines.length - 1],
                    mainCanvas.busySpinner,
                    " /");
                mainCanvas.busySpinner = " /";
            }
            mainCanvas.repaint();
            mainCanvas.serviceRepaints();
        }
    }

    /**
     * 界面入口
     * @param midlet 相应MIDLET对象
     * @param returnScreen 退出后返回的界面
     * @param gameCode 游戏代码
     * @param gameName 游戏名称
     * @param uInfo 未用
     * @param width 宽，0为屏幕宽
     * @param height 高，0为屏幕高
     * @param leftKey 左键码
     * @param rightKey 右键码
     */
    public static void intro(MIDlet midlet, Displayable returnScreen,
        String gameCode, String gameName, String uInfo, int width, int height, int leftKey, int rightKey) {
        // The canvas is built once and reused; each call starts a new run thread. With
        // isLockThread the call blocks and drives Refurbish until isRun turns false; without it,
        // intro returns at once and does not call Refurbish.
        display = Display.getDisplay(midlet);
        MainIntro.returnScreen = returnScreen;
        if (mainCanvas == null) {
            mainCanvas = new MainIntro(midlet, gameCode, gameName, uInfo, width, height, leftKey, rightKey);
        }

        MainIntro canvas = mainCanvas;

        MainIntro.isRun = true;

        Thread thread = new Thread(canvas);
        thread.start();

        if (canvas.loginKey == null || canvas.loginKey.equals("")) {
            canvas.loadSavedUser();
        }
        display.setCurrent(mainCanvas);
        while (isRun && isLockThread) {
            Refurbish();
            sleepMillis(100L);
        }
    }

    /**
     * 关闭记录
     * @param recordStore 记录
     */
    private static void closeStore(RecordStore recordStore) {
        // Closing errors are only printed, so callers can always call this last.
        if (recordStore == null) {
            return;
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读写记录
     * @param recordId 记录ID
     * @param data 要写入的数据，null为读取
     * @param rmsName 名称
     * @return 读取时返回数据，写入时返回null
     */
    private static byte[] accessRecord(int recordId, byte[] data, String rmsName) throws RecordStoreException {
        // Opens the store without creating it, so a missing store throws RecordStoreException.
        // Reading returns the whole record; writing replaces the record, which must already exist.
        RecordStore store = null;
        byte[] returnData = null;
        store = RecordStore.openRecordStore(rmsName, false);
        if (data == null) {
            int dataSize = store.getRecordSize(recordId);
            returnData = new byte[dataSize];
            store.getRecord(recordId, returnData, 0);
        } else {
            store.setRecord(recordId, data, 0, data.length);
        }
        closeStore(store);
        return returnData;
    }

    /**
     * 按宽度切割字符
     * @param oldStr 原文本
     * @param font 字体
     * @param lineWidth 最大行宽
     * @return 返回处理的文本数组，每行一元素
     */
    static public String[] splitStringCN(String oldStr, Font font, int lineWidth) {

        // A null text or font returns one line containing the diagnostic text.
        if (oldStr == null || font == null)
            return new String[]{"BUG split: " + oldStr};

        StringBuffer buffer = new StringBuffer(oldStr);
        char[] cs = oldStr.toCharArray();

        int length = cs.length;
        int total = 0;
        int index = 0;
        int i = 0;
        int j = 0;
        // Adds line breaks where the running width passes lineWidth; j counts breaks already
        // inserted so that i + j indexes the buffer. Example: widths 10, lineWidth 25, "abcde"
        // becomes "ab\ncd\ne", three lines.
        for (i = 0; i < length; ++i) {
            if (cs[i] == '\n') {
                index++;
                total = 0;
            } else {
                total += font.charWidth(cs[i]);
                if (total > lineWidth) {//换行
                    buffer.insert(i + j, '\n');
                    index++;
                    j++;
                    total = font.charWidth(cs[i]);
                }
            }
        }

        // The last line is counted, and a trailing separator lets splitString cut every line the
        // same way.
        index++;
        buffer.append('\n');

        return splitString(buffer.toString(), '\n', index);
    }

    /**
     * 分隔字符
     * @param str 原文本
     * @param ch 分隔字符
     * @param indexCount 分段个数，小于等于0自动计算
     * @return 返回字符数组
     */
    static public String[] splitString(String str, char ch, int indexCount) {
        // A count of 0 or less is computed as separators plus one. With fewer separators than the
        // count, the remaining entries repeat the rest of the text.
        if (indexCount <= 0) {
            indexCount = 1;
            int i = -1;
            while ((i = str.indexOf(ch, i + 1)) >= 0) {
                indexCount++;
            }
            if (indexCount < 0)
                return new String[]{str};
        }
        String[] strings = new String[indexCount];
        int index;
        for (int i = 0; i < indexCount; ++i) {
            index = str.indexOf(ch);
            if (index == -1) {
                strings[i] = str;
            } else {
                strings[i] = str.substring(0, index);
                str = str.substring(index + 1);
            }
        }
        return strings;
    }

    private void loadStrings() {
        // Resource layout: a UTF header that is skipped, an int segment count, then for each
        // segment an int length and that many UTF strings. Segment 0 fills stringTable, 1 menuKeys
        // and 2 newGameFields.
        DataInputStream dis = new DataInputStream(openResource(getClass(), "/lantenor.cn"));
        try {
            dis.readUTF();
            int segmentCount = dis.readInt();

            for (int idx = 0; idx < segmentCount; ++idx) {
                switch (idx) {
                    case 0:
                        // strings
                        int len = dis.readInt();
                        stringTable = new String[len];
                        for (int k = 0; k < len; ++k) {
                            stringTable[k] = dis.readUTF();
                        }
                        break;
                    case 1:
                        // menu keys
                        len = dis.readInt();
                        menuKeys = new String[len];
                        for (int k = 0; k < len; ++k) {
                            menuKeys[k] = dis.readUTF();
                        }
                        break;
                    case 2:
                        // rms
                        len = dis.readInt();
                        newGameFields = new String[len];
                        for (int k = 0; k < len; ++k) {
                            newGameFields[k] = dis.readUTF();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 初始化RC4密钥
     * @param key 密钥组
     */
    private void initRc4(byte[] key) {
        // Standard RC4 key schedule. Masking with 0xff makes the sum of signed bytes land on the
        // same index as unsigned arithmetic would. The stream indices restart at 0.
        int i, j, temp;
        for (i = 0; i < 256; i++)
            rc4State[i] = (byte) i;
        j = 0;
        for (i = 0; i < 256; i++) {
            j = (j + rc4State[i] + key[i % key.length]) & 0xff;
            temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = (byte) temp;
        }
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * 根据字符串计算32位HASH
     * @param str 原字符串
     * @return 返回HASH
     */
    private static final int hashString(String str) {
        // Bytes are processed from last to first: multiply by 0x93, then XOR the byte, which is
        // sign-extended. Example: "A" gives 147 * 147 = 21609, and 21609 XOR 65 = 21544.
        byte[] data = str.getBytes();
        int hash = 0x93;
        try {
            for (int i = data.length; i > 0;) {
                hash *= 0x93;
                i--;
                hash ^= data[i];
            }
            return hash;
        } catch (Exception e) {
            return hash;
        }
    }

    /**
     * Returns 0 until the splash has ended, so Refurbish's timeout cannot fire before then.
     */
    public static long currentMillis() {
        return runState >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * A given class resolves the path itself; without one, a leading slash is added and the root
     * of the resources is used. Returns null until the splash has ended.
     */
    public static InputStream openResource(Class clazz, String path) {
        if (runState >= 1) {
            if (clazz != null) {
                return clazz.getResourceAsStream(path);
            }
            if (!(path.startsWith("/"))) {
                path = "/" + path;
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /**
     * 简单解码字符串（每个字符先减1，再与其位置索引异或）
     * @param str 原字符串
     * @return 返回解码后的字符串
     */
    private String decodeString(String str) {
        // Example: 'b' at index 0 gives 98 - 1 = 97, 'a'; 'd' at index 2 gives 99 XOR 2 = 97, also
        // 'a'. Adding 1 after XORing the index reverses it.
        char[] data = new char[str.length()];
        str.getChars(0, str.length(), data, 0);
        char offset = (char) 0;
        char value;
        for (int idx = 0; idx < data.length; idx += 1) {
            value = data[idx];
            value -= 1;
            value ^= offset;
            data[idx] = (char) value;
            offset += 1;
        }
        return new String(data);
    }

    /**
     * RC4加解密
     * @param src 源数据
     * @param srcPos 源数组位置
     * @param dst 目标数据
     * @param dstPos 目标数据位置
     * @param length 数据长度
     */
    private void rc4Crypt(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        // Each byte takes the next RC4 keystream byte; the same call both encrypts and decrypts.
        // rc4I and rc4J are saved, so consecutive calls continue one stream.
        int i = rc4I;
        int j = rc4J;
        for (int idx = 0; idx < length; idx++) {
            i = (i + 1) & 0xff;
            j = (j + rc4State[i]) & 0xff;
            byte temp = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = temp;
            dst[dstPos + idx] = (byte) (src[srcPos + idx] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Must run before each hash: sha1Finish releases the buffers, and these are SHA-1's standard
     * starting values.
     */
    private final void sha1Reset() {
        shaH0 = 0x67452301;
        shaH1 = 0xefcdab89;
        shaH2 = 0x98badcfe;
        shaH3 = 0x10325476;
        shaH4 = 0;
        shaByteCount = 0;
        shaBufLen = 0;
        shaH4 = 0xC3D2E1F0;
        shaBuffer = new byte[64];
        shaWords = new int[80];
    }

    /**
     * Writes val most significant byte first, as the SHA-1 length field and digest need.
     */
    private static void writeBigEndianInt(byte[] buf, int off, int val) {
        byte value;
        value = (byte) (val >>> 24);
        buf[off] = value;
        value = (byte) (val >>> 16);
        buf[off + 1] = value;
        value = (byte) (val >>> 8);
        buf[off + 2] = value;
        value = (byte) (val);
        buf[off + 3] = value;
    }

    /**
     * One SHA-1 compression of the 64 bytes at pos: 16 big-endian words are expanded to 80, then
     * four rounds of 20 steps with SHA-1's functions and constants, and the result is added into
     * the chaining values.
     */
    private void sha1Transform(byte[] data, int pos) {
        int val;
        int[] words = shaWords;
        int index = 0;
        while (index < 16) {
            val = data[pos] << 24;
            val |= (data[pos + 1] & 255) << 16;
            val |= (data[pos + 2] & 255) << 8;
            val |= data[pos + 3] & 255;
            words[index++] = val;
            pos += 4;
        }
        index = 16;
        while (index < 80) {
            val = words[index - 3] ^ words[index - 8] ^ words[index - 14] ^ words[index - 16];
            words[index] = (val << 1) | (val >>> 31);
            index++;
        }
        int a = shaH0;
        int b = shaH1;
        int c = shaH2;
        int d = shaH3;
        int e = shaH4;
        for (index = 0; index < 20; index++) {
            int i1 = (a << 5) | (a >>> 27);
            int i2 = (b & c) | ((~b) & d);
            int i3 = e + words[index] + 0x5a827999;
            int temp = i1 + i2 + i3;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
        }
        while (index < 40) {
            int i1 = (a << 5) | (a >>> 27);
            int i2 = b ^ c ^ d;
            int i3 = e + words[index] + 0x6ed9eba1;
            int temp = i1 + i2 + i3;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            index++;
        }
        while (index < 60) {
            int i1 = (a << 5) | (a >>> 27);
            int i2 = (b & c) | (b & d) | (c & d);
            int i3 = e + words[index] + 0x8f1bbcdc;
            int temp = i1 + i2 + i3;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            index++;
        }
        while (index < 80) {
            int i1 = (a << 5) | (a >>> 27);
            int i2 = b ^ c ^ d;
            int i3 = e + words[index] + 0xca62c1d6;
            int temp = i1 + i2 + i3;
            e = d;
            d = c;
            c = (b << 30) | (b >>> 2);
            b = a;
            a = temp;
            index++;
        }
        shaH0 += a;
        shaH1 += b;
        shaH2 += c;
        shaH3 += d;
        shaH4 += e;
        shaByteCount += 512;
    }

    /**
     * Pads with 0x80 and zeros to 56 bytes, using an extra block when more than 55 bytes are
     * waiting, and ends with the 64-bit bit count. Example: 23 waiting bytes give a count of 184
     * and one final block. Once finished, later calls just write the same digest.
     */
    private final void sha1Finish(byte[] digest, int pos) {
        byte[] data = shaBuffer;
        if (data != null) {
            int index = shaBufLen;
            long bitCount = shaByteCount + (index << 3);
            data[index++] = (byte) 0x80;
            if (index > 56) {
                while (index < 64) {
                    data[index++] = 0;
                }
                sha1Transform(data, 0);
                index = 0;
            }
            while (index < 56) {
                data[index++] = 0;
            }
            writeBigEndianInt(data, 56, (int) (bitCount >> 32));
            writeBigEndianInt(data, 60, (int) bitCount);
            sha1Transform(data, 0);
            shaBuffer = null;
            shaWords = null;
        }
        writeBigEndianInt(digest, pos, shaH0);
        writeBigEndianInt(digest, pos + 4, shaH1);
        writeBigEndianInt(digest, pos + 8, shaH2);
        writeBigEndianInt(digest, pos + 12, shaH3);
        writeBigEndianInt(digest, pos + 16, shaH4);
    }

    /**
     * Finishes the current hash and returns its 20 bytes.
     */
    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    /**
     * First completes a partly filled buffer if enough input arrives, then compresses whole
     * 64-byte blocks straight from the input, and keeps the tail. Example: 7 bytes waiting plus 16
     * new gives 23 waiting and no compression.
     */
    private final void sha1Update(byte[] data, int pos, int len) {
        int available;
        if (shaBufLen > 0) {
            available = 64 - shaBufLen;
            if (len >= available) {
                System.arraycopy(data, pos, shaBuffer, shaBufLen, available);
                sha1Transform(shaBuffer, 0);
                shaBufLen = 0;
                len -= available;
                pos += available;
            }
        }
        for (available = len; available >= 64; available -= 64) {
            sha1Transform(data, pos);
            pos += 64;
        }
        System.arraycopy(data, pos, shaBuffer, shaBufLen, available);
        shaBufLen += available;
    }

    /**
     * Returns null before the splash ends or when nothing is current; showModal shows this value
     * again afterwards.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midletInstance).getCurrent() == null ? null
            : runState < 1 ? null : Display.getDisplay(midletInstance).getCurrent();
    }

    private void incrementRunState() {
        runState += 1;
    }

    /**
     * Reads four bytes as one int, most significant byte first.
     */
    private static int readBigEndianInt(byte[] data, int pos) {
        int val = (data[pos] & 255) << 24;
        val |= (data[pos + 1] & 255) << 16;
        val |= (data[pos + 2] & 255) << 8;
        val |= data[pos + 3] & 255;
        return val;
    }

    /**
     * 解密数据
     * @param key 密钥
     * @param data 待解密
     * @return 返回解密后的数据
     */
    private byte[] decryptData(byte[] key, byte[] data) {
        // Layout: byte 0 is the marker, bytes 1 to 7 are mixed with the key through SHA-1 into the
        // RC4 key, and the rest is encrypted. The last 20 decrypted bytes must equal SHA-1 of the
        // 8 header bytes plus the decrypted bytes before them. The decrypted bytes begin with a
        // length int and a version int that must be -1. Example: 960 input bytes give a 924-byte
        // payload.
        int length = data.length;
        if (length < 36 || data[0] != magicByte) {
            throw new IllegalArgumentException();
        }
        sha1Reset();
        sha1Update(data, 1, 7);
        sha1Update(key, 0, key.length);
        initRc4(sha1Digest());
        byte[] decdata = new byte[length - 8];
        rc4Crypt(data, 8, decdata, 0, length - 8);
        sha1Reset();
        sha1Update(data, 0, 8);
        sha1Update(decdata, 0, length - 28);
        byte[] digest = sha1Digest();
        for (int i = 0; i < 20; i++) {
            if (digest[i] != decdata[length - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }
        int decodedLength = readBigEndianInt(decdata, 0);
        int ver = readBigEndianInt(decdata, 4);
        byte[] decodedData = new byte[decodedLength];
        if (ver == -1) {
            System.arraycopy(decdata, 8, decodedData, 0, length - 36);
            return decodedData;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the decrypted contents of data, or null on any failure. The 16-byte key is made from
     * two 8-character literals passed through decodeString, and the first 8 bytes of each fill one
     * half.
     */
    private byte[] loadDecryptKey() {
        try {
            byte[] keydata = new byte[16];
            System.arraycopy(decodeString("6a4b=e5d").getBytes(), 0, keydata, 0, 8);
            System.arraycopy(decodeString("cf2<6a51").getBytes(), 0, keydata, 8, 8);
            return decryptData(keydata, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The first 80 decrypted bytes become twenty big-endian ints in decimal text, for example 00
     * 00 01 00 gives "256"; the bytes from offset 80 on are decoded as the splash image. Any
     * failure drops the data and destroys the MIDlet.
     */
    private void loadSplashResources() {
        try {
            data = loadDecryptKey();
            int offset = 0;
            for (int k = 0; k < decodedStrings.length; k++) {
                decodedStrings[k] = "" + ((data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255);
                offset += 4;
            }
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splashImage == null) {
                midletInstance.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midletInstance.notifyDestroyed();
        }
    }

    /**
     * Draws s in black at the four positions one pixel away, then in white on top, which gives
     * outlined text; 0x14 is TOP plus LEFT anchoring.
     */
    private static final void DrawEffect(Graphics g, String s, int x, int y) {
        g.setColor(0x000000);
        g.drawString(s, x, y - 1, 0x14);
        g.drawString(s, x - 1, y, 0x14);
        g.drawString(s, x + 1, y, 0x14);
        g.drawString(s, x, y + 1, 0x14);
        g.setColor(0x00ffffff);
        g.drawString(s, x, y, 0x14);
    }

    /**
     * Casts the MIDlet from the splash constructor to TOB3 and calls its restartGame and then
     * redisplay; run calls this once the splash has ended.
     */
    public void initTob3() throws Exception {
        ((TOB3) midletInstance).restartGame();
        ((TOB3) midletInstance).redisplay();
    }

    /**
     * Called once per splash frame before repainting; its body is empty.
     */
    private void tick() {
    }

    /**
     * Splash setup: 64 ms frames up to a total of 2048, a counter reset to 0, the MIDlet kept for
     * later calls, the bundled data decrypted, and the canvas shown full screen. The remaining
     * arguments are not read here, and startThread must be called to run the splash.
     */
    public MainIntro(MIDlet midlet, int sw, int sh, int toIdle, int menuX, int titleLen, int cursorWidth, int cursorHeight, int cursorColor) {
        frameDelay = 64;
        frameLimit = 2048L;
        frameCounter = 0L;
        midletInstance = midlet;
        this.loadSplashResources();
        this.setFullScreenMode(true);
        Display.getDisplay(midletInstance).setCurrent(this);
    }

    /**
     * Runs run on a new thread; at runState 0 that plays the splash.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * True when checkValue0 differs from the hash of decodedStrings[0] minus frameCounter; the int
     * is widened to long for the comparison.
     */
    public static boolean verifyCheck0() {
        return checkValue0 != hashString(decodedStrings[0]) - frameCounter;
    }

    /**
     * Same comparison as verifyCheck0, using decodedStrings[16] and checkValue16.
     */
    public static boolean verifyCheck1() {
        return checkValue16 != hashString(decodedStrings[16]) - frameCounter;
    }

    /**
     * Same comparison as verifyCheck0, using decodedStrings[12] and checkValue12.
     */
    public static boolean verifyCheck2() {
        return checkValue12 != hashString(decodedStrings[12]) - frameCounter;
    }
}
