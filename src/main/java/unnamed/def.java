/*
 * Holds shared integer constants: game state IDs, key codes and a few limits. State IDs are
 * grouped by size. Values from 0x0100 up to 0x9999 cover logo, title, menu, save, option and end
 * states, 0x1000 to 0x5000 cover window modules, and 0x010000 upward covers MainGame states. Each
 * state value must stay distinct from every other.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class def {
/* 기본시스템 변수 */
	static final int SYSTEM_RECOVERY	= 0x0000;
	
/* 	<게임의 
	전반적(게임로고,오프닝,메뉴,옵션 ...) 이 거나 특정모듈(퀘스트창,맵이동창,레벨업창 ...)과는 거리가 먼 스테이트만 가지고 있습니다.
*/	
	static final int GAME_LOGO		= 0x0100;
	static final int GAME_FRONT2		= 0x0101;
	static final int GAME_FRONT3		= 0x0102;
	static final int GAME_LANG			= 0x0103;
	static final int GAME_SOUND			= 0x0104;
	static final int GAME_TITLE			= 0x0105;
	/**
	 * Menu states share the high byte 0x02, and their result and quit variants are numbered right
	 * after the base value.
	 */
	static final int GAME_MENU			= 0x0200;
	static final int GAME_MENURESULT	= 0x0201;
	static final int GAME_MENUQUIT		= 0x0202;
	static final int GAME_SAVE			= 0x0300;
	static final int GAME_LOAD			= 0x0301;
	static final int GAME_OPTION		= 0x0400;
	static final int GAME_SUBMENU		= 0x0500;
	static final int GAME_SUBMENURESULT = 0x0501;
	static final int GAME_SUBMENUQUIT   = 0x0502;
	static final int GAME_BUYMENU   	= 0x0503;
	static final int GAME_BUY   		= 0x0504;
	static final int GAME_END			= 0x0999;
	static final int GAME_END_1			= 0x9999;
	
/*	<게임의 
	특정모듈(퀘스트창,맵이동창,레벨업창 ...)들만 가지고 있습니다.
*/		
	static final int GAME_QWINDOW		= 0x1000;
	static final int GAME_DWINDOW		= 0x2000;
	static final int GAME_PWINDOW		= 0x3000;
	static final int GAME_IWINDOW		= 0x4000;
	static final int GAME_NWINDOW		= 0x5000;
	
/* 	MainGame에 있는 변수. State */
	static final int GAME_DUNGEON	= 0x010000;
	static final int GAME_QUESTLIST	= 0x010001;
	static final int GAME_QUESTDETAIL = 0x010002;
	static final int GAME_HELPLIST	= 0x010003;
	static final int GAME_HELPDETAIL = 0x010004;
	static final int GAME_HELP = 0x010005;
	
	/**
	 * 100 * 1024 = 102400 bytes.
	 */
	static final int MIN_MEMORY		= 100 * 1024;	// Memory minimum limitation

	/**
	 * The direction and fire entries hold Canvas game action values, not raw key codes.
	 */
	static final int KEY_UP			= Canvas.UP;
	static final int KEY_DOWN		= Canvas.DOWN;
	static final int KEY_LEFT		= Canvas.LEFT;
	static final int KEY_RIGHT		= Canvas.RIGHT;
	static final int KEY_COMR		= 12;
	static final int KEY_COML		= 11;
	static final int KEY_CLR		= 10;
	static final int KEY_FIRE		= Canvas.FIRE;
	/**
	 * These negative values, like KEY_BACK, fall outside both the numeric key codes and the game
	 * action values.
	 */
	static final int KEY_VOL_UP		= -13;
	static final int KEY_VOL_DOWN	= -14;
	static final int KEY_CALL		= 9;
	/**
	 * The numeric, pound and star entries equal their character codes, so '0' is 48, matching the
	 * Canvas key code values.
	 */
	static final int KEY_NUM0		= '0';
	static final int KEY_NUM1		= '1';
	static final int KEY_NUM2		= '2';
	static final int KEY_NUM3		= '3';
	static final int KEY_NUM4		= '4';
	static final int KEY_NUM5		= '5';
	static final int KEY_NUM6		= '6';
	static final int KEY_NUM7		= '7';
	static final int KEY_NUM8		= '8';
	static final int KEY_NUM9		= '9';
	static final int KEY_POUND		= '#';
	static final int KEY_STAR		= '*';
	static final int KEY_BACK		= -11;

	static final boolean DEBUG		= false;
	static final int BAG_LOW_CNT	= 5;
	static final int MAX_SAVED_FILE	= 5;
	/**
	 * The same encoding that TextFile passes as a literal when it encodes or decodes szData.
	 */
	static final String ENCODING_TYPE	= "UTF-8";
	static final int SCREEN_HEIGHT	= 320;
}
