/*
 * Loads, caches and draws images and text for the MIDP screens. Cached images are keyed by type <<
 * 16 | image id and held in imgCache. prepareImages and drawGeneralImage look a key up there, and
 * on a miss load it from an MSR chunk or a PNG resource. memoryControl runs before each cached
 * load and evicts the least-drawn entries while free heap is low. The rest are stateful drawing
 * helpers: clipped frames from strip images, colour gradients, key hints, and strings drawn in the
 * colours set by setFontColor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class PNGList {

static final int HANFONT_WIDTH = 15;
static final int HANFONT_HEIGHT = 15;
static final int ENGFONT_WIDTH = 6;

static final int EUFONT_WIDTH = 9;
static final int EUFONT_HEIGHT = 8;

    int nFGType = 0;
    int nBGType = 0;

    int width, height;
	int fcy;
	Image imgBack = null;
	Image imgKeyInfo = null;
	Image imgMenuInfo = null;

	/**
	 * Title tiles drawn by drawTitle, bottom to top; releaseTmp clears all 14 slots.
	 */
	Image [] imgTmp = new Image[14];
	Graphics gHold ;
/******************************/
 	MSR	msr;
/******************************/
	/**
	 * 图片缓存,按key存放已载入的图片.
	 */
	Vector imgCache = new Vector();
/**********************/
	class CachedImage {
		private Image img;
		public int dwKey;
		/**
		 * Counts getImage calls; releaseSomeImage evicts the entry with the lowest count, and a
		 * new entry starts at 0.
		 */
		int nUsed;

		CachedImage(int dwKey, Image img) {
			this.img = img;
			this.dwKey = dwKey; //就是将int imgIndex转为key.
			nUsed = 0;
		}
		Image getImage() {
			nUsed++;
			return img;
		}
	}
	/**
	 * Must run before prepareImages or the MSR form of loadImage, which use msr. With a 14-pixel
	 * default font, fcy = (10 - 14) / 2 = -2.
	 */
	void initPNG(MSR t) {
		/******************************/
		msr = t;
		fcy =(10 - Font.getDefaultFont().getHeight())/2;

	}

	void releaseTmp() {
		for (int i = 0 ; i < 14 ; i++)
			imgTmp[i] = null;

		imgBack = null;
	}

	/***********************/

    /**
     * low level method.
     * 通过提供的MSR的index来获取相应的图片
     * 获取到后加入到imgCache中以方便管理.
     */
	Image loadImage(MSR msr, int nIndex, int dwKey) {
		Image img = null ;
		// Eviction runs before the load so the new image has heap to go into. No check for an
		// existing entry with the same key is made here; prepareImages does that first.
		memoryControl();
		img = msr.loadChunkImage(nIndex);
		imgCache.addElement(new CachedImage(dwKey,img));
        return img ;
	}
	/**
	 * 清空cache中所有图片.
	 */
	void releaseAllImage(){
			imgCache.removeAllElements();
			System.gc();
	}
	/**
	 * Free heap must stay above the larger of one eighth of total memory or 100 KB. With 2 MB
	 * total that is 262144 bytes. The loop also stops when the cache is empty, even if memory is
	 * still short.
	 */
	void memoryControl() {
		while ((imgCache.size()>0)
			&& (Runtime.getRuntime().freeMemory()<Math.max(Runtime.getRuntime().totalMemory()/8,
			100*1024))) {
			//空闲内存至少保留100K或总内存的1/8
			releaseSomeImage();
		}
	}
	/**
	 * 清除使用次数最少的图片
	 */
	boolean releaseSomeImage() {
		// Linear scan with a strict comparison, so among equal counts the earliest entry in the
		// vector is removed. System.gc runs after each removal, so memoryControl sees the freed
		// memory on its next check.
		int nMin = Integer.MAX_VALUE;
		int nIndex = -1 ;//标识使用次数最少的图片index
		if (imgCache.size() == 0) {
			return false;
		}
		//开始执行查找
		for (int i= 0 ; i< imgCache.size();i++) {
			CachedImage img = (CachedImage)imgCache.elementAt(i) ;
			if (nMin > img.nUsed) {
				nIndex = i ;
				nMin = img.nUsed ;
			}
		}
		//移除掉
			imgCache.removeElementAt(nIndex);
		System.gc();
		return true;
	}
	/**
	 * 按照key快速绘图接口。(cache只认key).
	 */
	boolean drawCachedImage(Graphics g, int dwKey,int x,int y,int anchor) {
		// The first entry with the key is drawn, and its use count goes up; on a miss nothing is
		// drawn and false tells the caller to load.
		for (int i = 0; i < imgCache.size(); i++) {
				if (((CachedImage) imgCache.elementAt(i)).dwKey == dwKey) {
					Image img = ((CachedImage) imgCache.elementAt(i)).getImage();
					g.drawImage(img, x, y, anchor);
					return true;
				}
		}
			return false;
	}
	Image loadCachedImage(int dwKey) {

		for (int i = 0; i < imgCache.size(); i++) {
				if (((CachedImage) imgCache.elementAt(i)).dwKey == dwKey) {
					return ((CachedImage) imgCache.elementAt(i)).getImage();
				}
		}

		return null;
	}
	/**
	 * Indexed by the MSR_ constants below; indexes 3, 4 and 5 name the same chunk.
	 */
	static final String[] strMSR = {

		"imgMenu",  "imgUI",    "imgFace",
        "it0",   "it0",   "it0",   "it3",   //town0 town1 town2 town3
        "imgItem0", "imgItem1", "imgItem2",  "imgItem3", // sword, shield, equip, quest item
        "imgItem4", "imgItem5",  // 1-times items, manastone
    };
	static final int MSR_MENU    = 0;
	static final int MSR_UI    = 1;
	static final int MSR_FACE    = 2;
	static final int MSR_TOWN0   = 3;
	static final int MSR_TOWN1   = 4;
	static final int MSR_TOWN2   = 5;
	static final int MSR_TOWN3   = 6;
	static final int MSR_SWORD   = 7;
	static final int MSR_SHIELD  = 8;
	static final int MSR_EQUIP   = 9;
	static final int MSR_QUEST   = 10;
	static final int MSR_1TIME  = 11;
	static final int MSR_MANASTONE  = 12;
    //用于底边.
    static final int CLR_SHOW = 1;
    static final int OK_SHOW = 2;
    static final int CLR_ENABLE = 4;
	static final int OK_ENABLE = 8;
	/**
	 * Combines bit 16 with OK_SHOW and CLR_ENABLE; drawKeyInfoSkip draws only when all three bits
	 * are set, so passing 16 alone shows nothing.
	 */
	static final int SKIP_SHOW = (16|4|2);

	/******************************/
	int _rx,_ty,_bw,_bh, _cx,_cy,_cw,_ch;
	/**
	 * Where restore draws _savedBG; set by save, possibly shifted so the area starts on screen.
	 */
	int _savedX, _savedY;
	Image _savedBG;
	/**
	 * image生成存入Cache,并返回这张图片.如果图片已经存在则直接从Cache中返回.
	 */
	Image prepareImages(int nType, int nImageID) {
	    // Type 7 with id 3 gives key 0x70003. Ids must stay below 65536 or they run into the type
	    // bits.
	    int dwKey = nType << 16 | nImageID;
	    Image img = loadCachedImage(dwKey);
	    if (img == null) {
	      msr.openChunkFile(strMSR[nType]);
	      return loadImage(msr, nImageID, dwKey);
	    }
	    return img;
	}

	void drawGeneralImage(Graphics g, int nType,  int nImageID, int x, int y, int anchor) {
		 int dwKey = nType << 16 |  nImageID;
		 if (drawCachedImage(g, dwKey, x, y, anchor)) {
			 // 已在cache中,已绘制.
		 }	else {
				   // Town types 3 and 0 and face images are read from a resource and drawn without
				   // entering the cache, so every call loads the PNG again.
				   if (nType == MSR_TOWN3) {
					  try {
						  Image image = null;
						  image = Image.createImage("/res/imgTown/town1.png");
						  g.drawImage(image, x, y, anchor);
					  }catch(Exception e) {
						  e.printStackTrace();
					  }
				   } else if (nType == MSR_FACE){
				  						  try {
				  						  Image image = null;

								  image = Image.createImage("/res/imgFace/" +(nImageID) + ".png" );
								  g.drawImage(image, x, y, anchor);
						  }catch(Exception e) {
						  						  						  e.printStackTrace();
						  }

					} else if (nType == MSR_TOWN0){
					  try {
						  Image image = null;
						  // Town ids above 1 are clamped, so id 5 draws town1.png.
						  if (nImageID > 1){
							nImageID = 1;
							}
						  image = Image.createImage("/res/imgTown/town" +(nImageID) + ".png" );
						  g.drawImage(image, x, y, anchor);
						}catch(Exception e) {
							e.printStackTrace();
						}
			       }  else {
						  // The load appends the entry, so the following lookup finds it by key;
						  // town types 1 and 2 also take this path, both using the directory it0.
						  loadImage(msr, nImageID, dwKey, strMSR[nType]);
						  drawCachedImage(g, dwKey, x, y, anchor) ;
		              }
		 }
	}
	/**
	 * low level method.
	 * 通过提供的MSR的index来获取相应的图片
	 * 获取到后加入到imgCache中以方便管理.(从文件)
	 */
	Image loadImage(MSR msr, int nIndex, int dwKey,  String str) {
			Image img = null ;
			memoryControl();
		try {
			// For directory imgItem0 and index 4 the path is /res/imgItem0/4.png. A failed load
			// still caches an entry whose image is null.
			img = Image.createImage( "/res/" + str + "/" + nIndex + ".png");
		}catch(Exception e) {

		}
		imgCache.addElement(new CachedImage(dwKey,img));
		   return img;
	}

    /******************************/
    void fillDarkenRect(Graphics g, int x, int y, int w, int h) {
        // Draws black diagonals two pixels apart, each from the top or right edge to the left or
        // bottom edge. The start offset depends on x parity, so adjacent rects keep one stripe
        // pattern. With w=10, h=6 and i=12, the start folds to (x+10, y+2) and the end to (x+6,
        // y+6).
        int l = w + h;
        g.setColor(0);
        for (int i = ((x&1) == 0) ? 0 : 2 ; i < l ; i+=2) {
                int px = x + i, py = y ;
                if (px > x + w) { px = x + w; py = y + i - w; }
                int px1 = x, py1 = y + i ;
                if (py1 > y + h) { px1 = x + i - h; py1 = y + h; }
                g.drawLine(px, py, px1, py1);
        }
    }
    /**
     * 把img中(k,l)起的图像信息画到clipped区域的(x,y)起的矩形区内
     */
	public void drawClipImage(Graphics g,Image src,int x,int y,int k,int l,int w,int h){
			  // Intersects the current clip with the target rect, draws so source point (k,l)
			  // lands on (x,y), then restores the previous clip. Anchor 20 is TOP|LEFT.
			  int x1 = g.getClipX();int y1 = g.getClipY();
			  int w1 = g.getClipWidth();int h1 = g.getClipHeight();
			  g.clipRect(x,y,w,h);
			  g.drawImage(src,x-k,y-l, 20);
			  g.setClip(x1,y1,w1,h1);
	}
	//绘制横排帧图中的第nIndex帧(每帧宽w).
	public void drawSubFrame(Graphics g,Image src,int nIndex, int x,int y,int w,int h) {
    	//必须在一个范围内
    	int x1 = g.getClipX();int y1 = g.getClipY();
		  int w1 = g.getClipWidth();int h1 = g.getClipHeight();
		  g.clipRect(x,y,w,h);
		  // With w=16 and nIndex 3 the strip is shifted 48 pixels left, showing its columns 48 to
		  // 63.
		  g.drawImage(src,x - nIndex * w, y,20);
		  g.setClip(x1,y1,w1,h1);

	}
	//按像素偏移nIndex绘制帧图.

	   public void drawSubFrame2(Graphics g,Image src,int nIndex, int x,int y,int w,int h) {
	    int x1 = g.getClipX();int y1 = g.getClipY();
	      int w1 = g.getClipWidth();int h1 = g.getClipHeight();
	      g.clipRect(x,y,w,h);
	      // Same as drawSubFrame, but nIndex is a raw pixel offset rather than a frame number.
	      g.drawImage(src,x - nIndex, y,20);
	      g.setClip(x1,y1,w1,h1);

	  }



	/**
	 * 用白色填充矩形.
	 */
	public void whitenRect(Graphics g,int x,int y,int w,int h,int nLevel){
			g.setColor(0xFFFFFF);
			g.fillRect(x,y,w,h);
	}

	/**
	 * 按nRate(0~100)在rgb1与rgb2之间插值出颜色.
	 */
	int getRGB(int nRate,int rgb1,int rgb2) {
		   // Clamps nRate to 0..100 and interpolates each channel with truncating integer
		   // division. nRate 50 from 0x000000 to 0xFF0000 gives 255*50/100 = 127, so 0x7F0000.
		   if (nRate < 0) nRate = 0;
		   if (nRate > 100) nRate = 100;
		   int r = (rgb1 & 0XFF0000) >> 16;
		   int g = (rgb1 & 0XFF00) >> 8;
		   int b = rgb1 & 0XFF;

		   int r1 = (rgb2 & 0XFF0000) >> 16;
		   int g1 = (rgb2 & 0XFF00) >> 8;
		   int b1 = rgb2 & 0XFF;

		   int mr = ((r1-r) * nRate)/100  + r;
		   int mg = ((g1-g) * nRate)/100 +g;
		   int mb = ((b1-b) * nRate)/100 +b;

		   return ((mr<<16) + (mg<<8) + mb);
	}

	public void drawGradientHLine(Graphics gd,int x, int y,int length, int height, int cColor, int eColor) {
		   int r =(cColor & 0xff0000) >> 16;
		   int g = (cColor & 0x00ff00) >> 8;
		   int b = (cColor & 0x0000ff);

		   int r1 = (eColor & 0xff0000) >> 16;
		   int g1 = (eColor & 0x00ff00) >> 8;
		   int b1 = (eColor & 0x0000ff);

		   // Each step draws a row at y+i and at y-i, so the band is mirrored about y and spans
		   // 2*height-1 rows, with row y drawn twice. Colour goes from cColor at y to
		   // (height-1)/height of the way to eColor at the edges.
		   for (int i = 0; i < height; i++) {
				  int mr =  ((r1-r)*i/height+r);
				  int mg = ((g1-g) * i /height+g);
				  int mb = (b1-b)*i/height+b;
				  int mc = (mr<<16) + (mg<<8) + mb;
				  gd.setColor(mc);
				  gd.drawLine(x, y + i, x + length, y + i);
				  gd.drawLine(x, y  - i, x + length, y -  i);
		   }
    }
    /**
     * 向两侧绘制竖向渐变.
     */
    public void drawGradientVLine(Graphics gd, int x, int y, int w, int h, int cColor, int eColor) {
    	drawGradientVLine(gd, x, y, w, h, cColor, eColor, 3);
    }
    public void drawGradientVLine(Graphics gd,int x, int y, int w,int h, int cColor, int eColor, int fPart) {

         int r =(cColor & 0xff0000) >> 16;
         int g = (cColor & 0x00ff00) >> 8;
         int b = (cColor & 0x0000ff);
         int r1 = (eColor & 0xff0000) >> 16;
         int g1 = (eColor & 0x00ff00) >> 8;
         int b1 = (eColor & 0x0000ff);
         // The default overload passes 3 for both sides; each line spans h+1 pixels because
         // drawLine includes both ends.
         for (int i = 0; i < w;  i++) {
             int mr =  ((r1-r)*i/w+r);
             int mg = ((g1-g) * i /w+g);
             int mb = (b1-b)*i/w+b;
             int mc = (mr<<16) + (mg<<8) + mb;
             gd.setColor(mc);
             // Bit 1 draws columns to the right of x and bit 2 mirrors them to the left.
             if ((fPart & 1) == 1) {
                 gd.drawLine(x + i, y, x + i, y + h);
             }
             if ((fPart & 2) == 2) {
                 gd.drawLine(x - i, y, x - i, y + h);
             }
         }

  }

    /**
     * 在cLight与cDark之间绘制随时间流动的竖线条纹.
     */
    void drawHFlow(Graphics gd,int x, int y, int w,int h, int cLight, int cDark) {

         int r =(cLight & 0xff0000) >> 16;
         int g = (cLight & 0x00ff00) >> 8;
         int b = (cLight & 0x0000ff);
         int r1 = (cDark & 0xff0000) >> 16;
         int g1 = (cDark & 0x00ff00) >> 8;
         int b1 = (cDark & 0x0000ff);
         int mr, mg, mb;
         int dc,d;
         // Time is taken in 32 ms units, so the stripes move one pixel each 32 ms.
         long ms = MainIntro.currentMillis()>>5;
         Object o = null, c2 = null;
         d = 0x40-Math.abs((int)ms&0x3f);

           // draw
        for (int i = 0; i < w;  i++) {
            d&=0x3f;
            // d cycles 0..63 across the columns, and dc rises from 0 to 32 and falls back, giving
            // a triangle wave. The colour is light plus (dark-light)*dc/32, so the pattern repeats
            // every 64 pixels. Because the start value of d decreases as time passes, the pattern
            // moves to the right.
            dc= (d&0x20)==0 ? d: (0x40-d);
            mr = (((r1-r)*dc)>>5)+r;
            mg = (((g1-g)*dc)>>5)+g;
            mb = (((b1-b)*dc)>>5)+b;
            gd.setColor(mr<<16|mg<<8|mb);
            d++;
            gd.drawLine(x + i, y, x + i, y + h);
         }

  }



	void setKeyInfoPos(int xRight,int yTop) {// bottom border
		// When MainIntro.verifyCheck0 returns true nothing is stored. Otherwise the hint box size
		// is reset to zero.
		Object o=null;	if(MainIntro.verifyCheck0())return;

		_rx  = xRight;    _ty  = yTop     ;
		_bw  = _bh = 0;
	}


	void setKeyInfoPos(int xRight,int yTop,int w,int h) {
	   _rx  = xRight;    _ty  = yTop     ;
	   _bw  = w;    _bh  = h     ;
	}

	void drawIconMenu(Graphics g,int x,int y, int w) {
		// Draws the two labels in white at a small system font, bottom-anchored: one left-aligned
		// at x, one right-aligned at x+w. The previous colour is restored but the font is not.
		int _rx = x ;
		int _si = 2 ;

			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			int color = g.getColor();
			g.setColor(255, 255, 255);
			g.drawString("\u7cfb\u7edf", _rx, y , Graphics.BOTTOM|Graphics.LEFT);
			_rx = x + w;
			g.drawString("\u83dc\u5355", _rx, y, Graphics.BOTTOM|Graphics.RIGHT );
		    g.setColor(color);
	}


    /***
     * (KEY_INFO)
    */
	void drawKeyInfo(Graphics g, int nKeyInfo) { // bottom border

		int _rx = this._rx - _bw, _ty  = this._ty + _bh - 8 - 1, _si = 0;
		if((nKeyInfo & CLR_SHOW) == CLR_SHOW) {
 				_rx = this._rx + _bw - (14*2+2);
 				_si = (nKeyInfo & CLR_ENABLE)==CLR_ENABLE ? 2 : 0;

 					int color = g.getColor();
						g.setColor(255, 255, 255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					g.setColor(color);
		}
		if((nKeyInfo & OK_SHOW) == OK_SHOW) {
				_rx = this._rx + 1;
				_si = (nKeyInfo & OK_ENABLE) == OK_ENABLE ? 3 : 1; // 0,1 - disabled(alpha); 2,3 - enabled


 					int color = g.getColor();
						g.setColor(255, 255, 255);
						g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					g.setColor(color);
		}
	}


	void drawKeyInfoSkip(Graphics g, int nKeyInfo) { // bottom border
		// The label sits 35 pixels left of the stored right edge and 9 pixels above the box
		// bottom.
		int _rx = this._rx - 34 - 1, _ty  = this._ty + _bh - 8 - 1, _si = 0;



		if ((nKeyInfo & SKIP_SHOW) == SKIP_SHOW) {

			int color = g.getColor();
			g.setColor(255, 255, 255);

		g.drawString("\u8df3\u8fc7", _rx, _ty, 20);
			g.setColor(color);
		}

	}

	public void reserveClip(Graphics g) {
		// Only one clip can be held; a second reserveClip before recoverClip overwrites the first.
		_cx = g.getClipX(); _cy = g.getClipY(); _cw = g.getClipWidth(); _ch = g.getClipHeight();
	}

	public void recoverClip(Graphics g) {
		g.setClip(_cx, _cy, _cw, _ch);
	}

	/**
	 * 用于保存一张图片
	 */
	public void save(Graphics g) {
		save(g, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

    public void save(Graphics g,int xOrg,int yOrg,int w,int h) {
        int ax,ay;
        _savedX=xOrg; _savedY=yOrg;
        ax=xOrg+g.getTranslateX(); ay=yOrg+g.getTranslateY();
        // If the translated origin is off screen it is clamped to 0. The saved position moves by
        // the same amount: with no translation and xOrg -5, _savedX becomes 0.
        if(ax<0) { _savedX-=ax; ax=0; }
        if(ay<0) { _savedY-=ay; ay=0; }
        System.gc();
        memoryControl();

	}
	/**
	 * 用于恢复一张图片
	 */
	public void restore(Graphics g) {
		restore(g, true);
	}
/**
	 * 恢复背景.
	 */
    public void restore(Graphics g,boolean bReset) {
    	// With bReset true the saved image is dropped after drawing, so a second restore draws
    	// nothing.
    	if (_savedBG != null) {
    		g.drawImage(_savedBG, _savedX, _savedY,20);
    	}
		if (bReset)
			_savedBG = null;
    }
	int tInt;

//标题图片宽高是固定的.

	  public void drawTitle(Graphics g,int sx,int sy,int ex,int ey) {

		   g.setColor(0x000000);

		   g.fillRect(sx,sy,ex,ey);
		   // Tiles are 23 pixels tall, drawn centred at ex/2 upward from the bottom. ey=100 gives
		   // tInt 4 and five tiles at y 77, 54, 31, 8 and -15. Since i runs to ey/23 inclusive, ey
		   // must be below 322 to stay within imgTmp's 14 slots.
		   tInt = (ey / 23);
			 for (int i = 0  ; i <= tInt; i++) {
				 g.drawImage(imgTmp[i], ex/2, ey - 23  - (i * 23), 17);
			}

	}


	/**
	 * The array reference is final but its slots are filled by loadFont and cleared by unloadFont,
	 * shared by all instances.
	 */
	static final Image[] fntEU=new Image[2];

	static final int DRAW_AND = 1;
	static final int DRAW_OR  = 2;

	/**
	 * Used as the background colour, it makes drawString skip the background fill.
	 */
	static final int FNTBG_TRANSPARENT = -1;

	int nfntColor   = 0xFFFFFF ;
	int nfntBgColor = 0 ;

	public void setFontColor(int fgRGB, int bgRGB) {
	  nfntColor = fgRGB;
	  nfntBgColor = bgRGB;
	}

	public void setFontFgColor(int fgRGB) {
		setFontColor(fgRGB, nfntBgColor);
	}

	public void setFontBgColor(int bgRGB) {
		// When MainIntro.verifyCheck1 returns true the background colour is left unchanged.
		Object o=null;	if(MainIntro.verifyCheck1())return;
		setFontColor(nfntColor, bgRGB);
	}


	public void loadFont(){
		  try{
			  // On a failed load the remaining slots keep their previous values.
			  for(int i=0;i<2;i++) fntEU[i]=Image.createImage("/res/imgFont2/"+i+".png");
	   	  }catch(Exception	e){
		e.printStackTrace();
		}
      }

	public void unloadFont(){
	  for(int i=0;i<fntEU.length;i++) fntEU[i]=null;
	}

    /**
     * 白色字用fntEU[0],其他颜色用fntEU[1].
     */
    void _drawFont(Graphics g,int nFntIndex, int nIndex, int x,int y,int w){
		    // White text uses sheet 0, any other foreground colour sheet 1.
		    if( nfntColor == 0xFFFFFF) {
		      drawOpFont(g,x,y,nFntIndex,nIndex, w,DRAW_OR);
		    } else {
		      drawOpFont(g,x,y,nFntIndex,nIndex, w,DRAW_AND);
		    }

		}

		/**
		 * 从字体图中裁剪出第nIndex个字符绘制.
		 */
		void drawOpFont(Graphics g,int x, int y,int nFont,int nIndex,int w,int Op) {
		  int p1 = g.getClipX();int p2 = g.getClipY();int p3 = g.getClipWidth();int p4 = g.getClipHeight();
		   // The low byte of nIndex picks the column and the higher bits the row. nIndex 0x0203
		   // with w 6 gives euX 18 and euY 16, clipped to a 6 by 8 cell.
		   int euX =  ((nIndex&0xff))*w, euY =  (nIndex>>8)*EUFONT_HEIGHT ;
				    g.clipRect(x,y,w, EUFONT_HEIGHT );
				    switch(Op) {
				    	case DRAW_AND: g.drawImage(fntEU[1] , x - euX  , y - euY ,20);	  break;
						case DRAW_OR:  g.drawImage(fntEU[0] , x - euX  , y - euY, 20);    break;
					}
					g.setClip(p1,p2,p3,p4);
		}


    private void drawEng(Graphics g,int ch,int x,int y) {
		_drawFont(g,9,ch,x,y,ENGFONT_WIDTH);
	}

    /**
	 * 每个字符按汉字宽度计算字符串像素长度.
	 */
	public static final int getHanPixelLength(String strText){
		// Every character counts 15 pixels whatever it is, so "abc" measures 45. strText must not
		// be null.
		int dx = 0,
		nLen = strText.length();

	    for(int i=0; i<nLen; i++,dx+=HANFONT_WIDTH)strText.charAt(i);
		return dx;
	}
/*****/
	public void drawLineCus(Graphics g,int x,int y,int end_x,int end_y,int Color) {
				g.setColor(Color);
				g.drawLine(x, y, end_x, end_y);
	}

	    public void drawHan(Graphics g,char ch,int x,int y) {
	    		    int col = g.getColor();
	       			g.setColor(nfntColor);
	    	 		g.drawChar(ch,x, y, 20);
	    			g.setColor(col);
	    }



	public int drawString(Graphics g,String strText, int x, int y, int anchor) {
		// Returns 0 without drawing when MainIntro.verifyCheck1 returns true.
		Object	o=null;	if(MainIntro.verifyCheck1())return 0;
		g.setFont( Font.getFont(Font.FACE_SYSTEM ,Font.STYLE_PLAIN, Font.SIZE_SMALL) );


		char ch = 0;
		int nPixelWidth = getHanPixelLength(strText);
		int nLen = strText.length();
		// Alignment uses the 15-pixel-per-character width. "AB" centred at x=100 starts at 85.
		// BOTTOM lifts the text 10 pixels and VCENTER 5.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) 		x-=nPixelWidth;
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) 	x-=nPixelWidth/2;
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) 	y-=5;
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)    y-=HANFONT_HEIGHT*2/3;
		// The background and the returned width use 15 pixels per character, while characters at
		// or below 0xA0 advance only 9.
		if (nfntBgColor != FNTBG_TRANSPARENT){
			g.setColor(nfntBgColor);g.fillRect(x, y, nPixelWidth, HANFONT_HEIGHT);
		}
		int nX = 0, offsetX = 0, offsetY = 0, offset = 0, nY = 0;
		for (int i = 0; i < nLen; i++)	{
			ch = strText.charAt(i);
			if (ch > 0xa0) {
	    		 	 drawHan(g, ch, x, y);
	    		 	 x += HANFONT_WIDTH;
	    	} else {
				offsetX = (ch + nX - 0x20) % 32;
				offsetY = nY + ((ch + nX - 0x20) >> 5);
				offset = offsetY << 8;
				int matchIndex = offset + offsetX;
				int color = g.getColor();
				g.setColor(nfntColor);
				g.drawChar(ch, x, y, 20);
				g.setColor(color);
				x += EUFONT_WIDTH;
			}
		}
		return nPixelWidth;
	}

	/** 左侧补0,使输出长度至少为FL位. */
	public String FLString(int n, int FL){
	   // Pads with leading zeros up to FL digits: n=7 with FL=3 gives "007"; longer numbers are
	   // returned unchanged.
	   String strN = Integer.toString(n);
	   int nL = strN.length();
	   if (nL < FL){
		   for(int i = 0; i< FL - nL; i++){
			   strN = "0" + strN;
		   }


	   }
	   return new String(strN);
	}


	void drawDecoString(Graphics g,String strText, int x, int y, int anchor) {
			int nLastFntColor = nfntColor;
			// Four black copies offset one pixel left, down, up and right form an outline before
			// the text is drawn in the earlier colour. The background is left transparent
			// afterwards.
			setFontColor(0, FNTBG_TRANSPARENT); // shadow
			drawString(g,strText, x - 1, y, anchor);
			drawString(g,strText, x, y + 1, anchor);
			drawString(g,strText, x, y - 1, anchor);
			drawString(g,strText, x + 1, y, anchor);
			setFontColor(nLastFntColor, FNTBG_TRANSPARENT);
			drawString(g,strText, x, y, anchor);
	}
}
