/*
 * Holds a UTF-8 text resource as raw bytes in szData, nTotalChar long with a zero byte after the
 * end, and walks it with the shared cursor nFilePos. Lines end in CR LF; a scene starts with '<'
 * and its number, and '+' introduces numeric arguments. A read() overload or setText() loads the
 * buffer and recounts lines. readScene() then places the cursor after a scene's header and fills
 * arg, and doAutoLineFeed(), countLine(), readNextLine() or readWholeSceneText() work on text up
 * to the next '<'. Most scanning methods move nFilePos, so results depend on call order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import lantenor.MainIntro;

public class TextFile {
	public int nTotalChar;

	int nFilePos;

	public int nTotalLine;

	boolean bQuickSearch = false;
	/**
	 * Working buffer. read(DataInputStream, int) replaces it with a larger one when the data would
	 * not fit.
	 */
	byte szData[] = new byte[10000];
	byte imData[] = new byte[1000];

	static final int TYPE_DLG = 0;
	static final int TYPE_MISC = 1;
	static final int TYPE_HELP = 2;
	static final int TYPE_TOWN = 3;
	static final int TYPE_QUEST = 4;
	static String strType[] = { "/txtDlg_", "/txtMisc_", "/txtHelp_", "/txtTown_","/txtQuest_" };

	/**
	 * Example: TYPE_DLG with fn 203 loads /text/txtDlg_203.txt and then appends
	 * /text/txtDlg_215.txt, since (203/100)*100+15 = 215. Any exception returns false.
	 */
	public boolean read(int nType, int fn) {
		InputStream is = null;

		if(MainIntro.verifyCheck1())
			return false;
		
		String longFN = strType[nType];
		longFN = longFN + Integer.toString(fn);
		try {
			is = MainIntro.openResource(getClass(), "/text" + longFN + ".txt");
			nTotalChar = is.read(szData);
			szData[nTotalChar] = 0;
			is.close();

			// 대화 파일이면 (fn/100)*100+15 번 파일을 뒤에 덧붙임 (일부 번호 제외)
			if ( nType == TYPE_DLG && fn != 0 && fn != 100 && fn != 511 && fn != 608 ) {
			// Makes sure the appended file starts on a new line.
			if ( szData[nTotalChar - 1] != 0x0A ) {
					szData[nTotalChar] = 0x0A;
					nTotalChar++;
				}

				int imLength = 0;
				imData = null;
				imData = new byte[1000];

				longFN = strType[nType];
				longFN = longFN + Integer.toString((fn / 100)*100+15);

				is = MainIntro.openResource(getClass(), "/text" + longFN + ".txt");
				imLength = is.read(imData);
				is.close();

				System.arraycopy(imData, 0, szData, nTotalChar, imLength);
				nTotalChar += imLength;
				szData[nTotalChar] = 0;
			}

			// 특정 대화 파일에는 99번 파일을 뒤에 덧붙임
			if ( nType == TYPE_DLG && (fn == 600 || fn == 603 || fn == 606 || fn == 609 
					|| fn == 201 || fn == 204 || fn == 207 || fn == 210 || fn == 511 ||fn == 500 || fn == 200  || fn == 300)) {
				
			// Some dialogue files get both appendices in this order: fn 600, for example, gets its
			// 615 file and then file 99. fn 511 gets only file 99.
			if ( szData[nTotalChar - 1] != 0x0A ) {
					szData[nTotalChar] = 0x0A;
					nTotalChar++;
				}

				int imLength = 0;
				imData = null;
				imData = new byte[1000];

				longFN = strType[nType];
				longFN = longFN + Integer.toString(99);

				is = MainIntro.openResource(getClass(), "/text" + longFN + ".txt");
				imLength = is.read(imData);
				is.close();

				System.arraycopy(imData, 0, szData, nTotalChar, imLength);
				nTotalChar += imLength;
				szData[nTotalChar] = 0;
			}
		} catch (Exception e) {
			return false;
		}

		getTextInfo();
		nFilePos = 0;
		return true;
	}

	/**
	 * Splits a whole file into lines at each CR LF, dropping the CR, and returns them, or null on
	 * any failure. Afterwards szData[0] is zeroed but nTotalChar keeps its value.
	 */
	public String[] read( String fname ) {
		InputStream is = null;
		int i;
		try	{
			is = MainIntro.openResource(getClass(), "/text/" + fname + ".txt");
			nTotalChar = is.read(szData);
			szData[nTotalChar] = 0;
			
			is.close();

			int arrCnt = 0;
			int[]	pos	= new int[100];
			pos[0] = -1;
			for (i=0; i<nTotalChar; i++) {
				// pos holds the index of each LF and starts at -1, so the first line begins at 0.
				// Example: "ab\r\ncd" gives pos -1, 3, 7, which yields "ab" (start 0, length 2)
				// and "cd" (start 4, length 2).
				if (szData[i]==0x0A && szData[i-1]==0x0D) {
					arrCnt++;
					pos[arrCnt]=i;
				}
			}
			arrCnt++;
			// One past the end, so the length below keeps the last line's final character.
			pos[arrCnt]=nTotalChar+1;
			
			String temp[] = new String[arrCnt];

			for (i=0; i<arrCnt; i++) {
				temp[i] = new String( szData, pos[i]+1, (pos[i+1]-1)-(pos[i]+1), "UTF-8" );
			}
			nFilePos = 0;
			szData[0] = 0;
			return temp;
		} catch (Exception e) {
		}
		return null;
	}

	public boolean read(DataInputStream is, int nToRead) {
		int d = 0;
		nTotalChar = 0;
		
		// The 512 spare bytes leave room for the zero terminator and for bytes that setText() or
		// insertLineFeed() add later.
		if(nToRead+512 > szData.length)
		{
			szData = null;
			szData = new byte[nToRead+512];		
		}
		
		while (nToRead > 0) {
			
			try {
				d = is.read(szData, nTotalChar, nToRead);
			} catch (Exception e) {
			}
			// The stream ended before nToRead bytes.
			if (d < 0)
				break;
			
			nTotalChar += d;
			nToRead -= d;

		}
		
		szData[nTotalChar] = 0;
		
		getTextInfo();
		nFilePos = 0;
		return true;
	}

	/**
	 * Appends when bAdd is true and keeps the cursor; otherwise it replaces the text and rewinds
	 * the cursor.
	 */
	public void setText(String strAdd, boolean bAdd) {
		byte[] array;
		try {
			// UTF-8, the encoding every reader of szData decodes.
			array = strAdd.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee) {
			return;
		}
		if (!bAdd) {
			nTotalChar = 0;
			nFilePos = 0;
		}
		System.arraycopy(array, 0, szData, nTotalChar, array.length);		// 현재 전체 길이에 아래의 문자열 블럭을 연장됨. 
		nTotalChar += array.length;
		szData[nTotalChar] = 0;

		getTextInfo();
	}

	public void refresh() {
		nFilePos = 0;
	}

	public void getTextInfo() { // 전체 줄 수를 셈.
		int i = 0;
		nTotalLine = 0;

		// Counts only CR LF pairs, so a last line without a line ending is not counted.
		for (i = 0; i < nTotalChar; i++) {
			if ((szData[i] == 0x0A) && (szData[i - 1] == 0x0D)) {
				nTotalLine++;
			}
		}
	}

	private long arg[] = new long[30]; // 아규먼트 버퍼
	
	/**
	 * After readScene(), arg holds in order the numbers that followed each '+' in the scene
	 * header. findScene() uses the same array for match positions, which readScene() then clears.
	 */
	int getIntArg(int nIndex) {
		return (int) arg[nIndex];
	}
	long getLongArg(int nIndex) {
		return arg[nIndex];
	}
	
	long getLong(int nPos) { // 아규먼트의 문자를 숫자로 바꾸기.
		long nValue = 0;

		// Skips every non-digit, so signs are ignored. It stops at '+', a CR LF ending or '>' and
		// leaves nFilePos on that character. Example: from "12>" it returns 12 with nFilePos on
		// '>'.
		for (int i = nPos; i < nTotalChar; i++) {
			if ((szData[i] == '+') ||
				(szData[i] == 0x0A && szData[i-1] == 0x0D) ||
				(szData[i] == '>')) {
				nFilePos = i;
				return nValue;
			}
			if ((szData[i] < '0') || (szData[i] > '9')) {
				continue;
			}
			nValue = nValue * 10 + (szData[i] - '0');
		}

		return nValue;
	}
	
	boolean moveTo(char cKey) { // 현재 줄에서 cKey 다음 위치로 이동.
		int i = 0;

		for (i = nFilePos; i < nTotalChar; i++) {
			if (szData[i] == 0x0A && szData[i - 1] == 0x0D) { // 개행이 나올때까지 (\r\n)
				// Leaves the cursor on the CR, so repeated calls stop at the same line end.
				nFilePos = i - 1;
				return false;
			}
			if (szData[i] == cKey) {
				nFilePos = i + 1;
				return true;
			}
		}
		nFilePos = i;
		return false;
	}

	int findScene(int nScene) { // '<' 뒤 번호가 nScene인 장면의 위치를 찾음. 여러 개면 그중 무작위로 고름.
		int i;
		
		int nTotal = 0; 
		for (i = 0; i < nTotalChar; i++) {
			if (szData[i] != '<')
				continue;
			
			// getLong() moves nFilePos as a side effect; readScene() overwrites it with the
			// result.
			if (getLong(i + 1) == nScene) { 
				if(bQuickSearch == true)
					return i;
					
				arg[nTotal] =i;
				nTotal++;
			}
		}
		
		if(nTotal > 0)
		{
			Random rnd = new Random();
			rnd.setSeed(Calendar.getInstance().getTime().getTime());
			// Example: with nTotal 3 and nextInt() giving -7, -7 % 3 = -1 and abs gives index 1.
			// The index is always between 0 and nTotal-1.
			int num =Math.abs(rnd.nextInt() % nTotal ) ;
			
			return (int) arg[num];
		}
		

		return -1;
	}

	public void locate(int nLine) { // 일정라인까지 이동. nLine 지정라인.
		int i = nFilePos, j = 0;

		while (i < nTotalChar && nLine > j) {
			if (szData[i] == 0x0A && szData[i - 1] == 0x0D) {
				j++;
			}
			i++;
		}

		// The cursor lands just after the LF of the nLine-th line end, or at nTotalChar if fewer
		// line ends remain.
		nFilePos = i;
	}

	public int countLine() { // 이번장면에서의 라인수셈~.
		int i = nFilePos, nLine = 0;

		while (i < nTotalChar) {
			if (szData[i] == 0x0A && szData[i - 1] == 0x0D) {
				nLine++;
			}
			if (szData[i] == '<') {
				break;
			}
			i++;
		}
		// Text that runs to the end of the buffer counts one more line, because that last line
		// need not end in CR LF.
		if (i == nTotalChar) {
			nLine++;
		}

		return nLine;
	}

	public boolean readScene(int nScene) { // 번호에 해당하는 장면을 읽음.
		if(MainIntro.verifyCheck1())
			return false;
		
		int i;
		int nCount = 0;
		nFilePos = findScene(nScene);

		if (nFilePos == -1) {
			nFilePos = 0;
			return false;
		}
		
		for (i = 0; i < arg.length; i++) {
			arg[i] = 0;		// 아규먼트 버퍼 초기화.
		}

		// Example: the header "<5+10+3>" gives arg[0] 10 and arg[1] 3; the scene number itself is
		// not stored. After the last argument, moveTo() stops on the header's CR, and locate(1)
		// steps past its LF onto the first text line.
		while (moveTo('+')) { // '+'기호 들어간 단어까지 이동가능할때까지 진행.
			arg[nCount++] = getLong(nFilePos);
		}

		locate(1);
		
		return true;
	}

	public boolean insertLineFeed(int nPos) { // 개행삽입.
		if(MainIntro.verifyCheck1())
			return false;
		int i;

		// Shifts the bytes from nPos two places right through a temporary copy, then writes CR LF
		// at nPos. nTotalLine is updated here rather than recounted.
		byte array[] = new byte[nTotalChar - nPos];
		System.arraycopy(szData, nPos, array, 0, nTotalChar - nPos);
		System.arraycopy(array, 0, szData, nPos + 2, nTotalChar - nPos);

		i = nPos;
		szData[i++] = 0x0D;
		szData[i++] = 0x0A;
		nTotalChar += 2;
		nTotalLine++;

		return true;
	}

	int findUTF8Char(int i) { // 개행할 문자의 시작위치 찾기. 한글조합 파괴되지 않게끔.
		// Example: for a three-byte character at 10 to 12 and i 12, bytes 12 and 11 are
		// continuation bytes (10xxxxxx) and byte 10 is the lead. It returns 10, so the break goes
		// before the whole character.
		if ((szData[i] & 0xE0) == 0xE0) { 
		/*
		 * UTF-8 3바이트 문자의 선두 바이트(1110xxxx)인지 확인함.
		 */			
			return i;
		} 
		else if ((szData[i - 1] & 0xE0) == 0xE0) {
			// Returns i itself when none of bytes i, i-1 and i-2 has its top three bits set.
			return (i - 1);
		} else if ((szData[i - 2] & 0xE0) == 0xE0) {
			return (i - 2);
		}
		return i;
	}

	public int doAutoLineFeed(int nLimitWidth, 
			int nHanWidth, 
			int nEngWidth, 
			boolean bInsertLF, 
			boolean bAmperEscape
			) { 
		// 워드랩. nEngWidth: 글자 너비.
		int i = nFilePos;
		// Works from the cursor to the next '<' and returns the line count, leaving nFilePos
		// unchanged. Every byte adds nEngWidth, so a three-byte UTF-8 character adds three times
		// that width.
		int x = 0, nLine = 0, no = -1;
		boolean bEscaped = false;

		for (; i < nTotalChar; i++) {
			if (szData[i] == '<') {
				break;
			}
			
			if (szData[i] == 0x0A && szData[i - 1] == 0x0D) {
				x = 0;
				nLine++;
				no = -1;
			}else {
			
				// With bAmperEscape set, a pair of '&' on one line adds no width, and neither does
				// the text between them.
				if (bAmperEscape) {
					if (szData[i] == '&') {
						// A '&' with no closing '&' on its line is plain text, as paint draws it.
						int j = i + 1;
						while (!bEscaped && j < nTotalChar && szData[j] != '&' && szData[j] != 0x0D)
							j++;
						if (bEscaped || (j < nTotalChar && szData[j] == '&')) {
							bEscaped = !bEscaped;
							continue;
						}
					} else if (bEscaped) {
						continue;
					}
				}
	
				x += nEngWidth;
	 			 
				// Example: with limit 100 and width 10, the eleventh byte of a line makes x 110,
				// so CR LF is inserted before its character. The loop's next step meets that LF,
				// resets x and counts the line.
				if ( x > nLimitWidth && bInsertLF ) { // 대화창이 한계폭을 넘겨서 강제개행이 일어나면
					i = findUTF8Char(i); // UTF-8 문자 중간에서 끊지 않도록 시작 위치를 찾음.
					insertLineFeed(i); // '\r\n' 삽입.
					x = 0;
				}			
			}
		}
		
		// As in countLine(), text that reaches the buffer's end counts its last line.
		if (i == nTotalChar) {
			nLine++;
		}

		return nLine;
	}

	public String readWholeSceneText() { // 다음 '<' 전까지의 장면 텍스트를 읽음.
		byte[] tmpArray;
		String strRtn= null;
		int i;
		
		for (i = nFilePos; i < nTotalChar; i++) {
			if (szData[i] == '<') {
				break;
			}
		}
		// Returns null when the cursor already sits on '<' or at the end. Otherwise it returns the
		// scene text with its CR LF endings and leaves the cursor on the '<'.
		if (nFilePos < i) {
			try{
				tmpArray = new byte[i - nFilePos];
				System.arraycopy(szData, nFilePos, tmpArray, 0, tmpArray.length);
				strRtn =new String( tmpArray, 0, tmpArray.length, "UTF-8");
				tmpArray = null;
			} catch (UnsupportedEncodingException uee) {
			}
		}
		nFilePos = i;
		return strRtn;
	}
	
	public String readNextLine() {
		int s = nFilePos, nLen = 0;
		String reString = "";
		
		// Returns null at the end of the buffer, or when a '<' comes before the line end; in that
		// case the cursor stays on the '<'.
		if ( nFilePos >= nTotalChar ) return null;
		
		while (nFilePos < nTotalChar) {
			if (szData[nFilePos] == '<') {
				return null;
			}
	
			if (szData[nFilePos] == 0x0A && szData[nFilePos-1] == 0x0D) {
				nFilePos++;
				break;
			}
			nFilePos++;
			nLen++;
		}
		
		// nLen also counts the CR, which trim() removes. It is 0 only when the cursor starts on a
		// line-ending LF.
		if ( nLen == 0 ) return "";
		try {
			reString = new String(szData, s, nLen, "UTF-8").trim();
		} catch (UnsupportedEncodingException uee) {
		}
		return reString;
	}

	public void replace(String txtScene, int fromPos, int endPos) { // fromPos~endPos 구간을 txtScene으로 치환.
		
		try {
			// Example: with "abcdef", fromPos 1, endPos 3 and txtScene "XYZ", moving the tail
			// gives "adefef". Moving it again to index 4 gives "adefdef", and writing XYZ at 1
			// gives "aXYZdef", with nTotalChar = 1+6-3+3 = 7.
			System.arraycopy(szData, endPos, szData, fromPos, nTotalChar-endPos);   // endPos 이후 buf를 fromPos위치로 복사.
			byte[] tmpArray = txtScene.getBytes("UTF-8");
			System.arraycopy(szData, fromPos, szData, fromPos+tmpArray.length, nTotalChar-endPos); // fromPos 위치의 buf를 fromPos+tmpArray.length 위치로 복사.
			System.arraycopy(tmpArray, 0, szData, fromPos, tmpArray.length); // tmpArray를 fromPos위치에 삽입.
			nTotalChar = fromPos+nTotalChar-endPos+tmpArray.length;
			szData[nTotalChar] = (byte)0;
			tmpArray = null;
		} catch (UnsupportedEncodingException uee) {
		}

		getTextInfo();
	}
}
