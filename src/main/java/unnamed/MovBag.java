/*
 * Shows the bag as a 6-by-5 grid of 30 cells under a title bar with the gold total, plus a text
 * strip with the selected item's name and price. prepare loads three UI images and does a full
 * draw. After that, dispatch runs each frame: it restores the previously selected cell, shows the
 * item text after a short delay and draws a pulsing frame around the selection. Bag is the array
 * held by iBag, so changes made through either one are seen by both. Each item int packs several
 * fields: the low 12 bits are the id (category is id/100), bits 12-19 are the icon, bits 20-27 the
 * count and bits 28-31 a flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MovBag extends MovBase{
	int nSelect=0;
	int nLastSelect=0;
	Dungeon dg;
	dtBag iBag;
	int[] Bag;
	String strTitleTop,strTitle;
	MovBag(Dungeon  dg,String strTitle,dtBag iBag){
		super(dg.App);
		this.dg=dg;
		this.iBag=iBag;
		this.Bag=iBag.iBag;
		// A title of the form "Shop|Buy" yields strTitleTop "Shop" and strTitle "Buy". Without a
		// '|', strTitleTop stays null and no second title line is drawn.
		int si=strTitle.indexOf('|');
		if(si>-1){
			strTitleTop=strTitle.substring(0,si).trim();
			this.strTitle=strTitle.substring(si+1).trim();
		} else 
			this.strTitle=strTitle.trim();		
						
	}
	
	void prepare(Graphics g,int x,int y,int w, int h) {//初始化
		_x=x;_y=y;_w=w;_h=h;
		// imgTmp is filled only here, so prepare must run before any draw method. If an image
		// fails to load, its slot stays null and only a stack trace is printed.
		imgTmp=new Image[3];
		try{
			for (int i=0;i<3;i++){ 
				imgTmp[i]=Image.createImage("/res/UI/"+(i+3)+".png");
			}
		}catch (Exception e){e.printStackTrace();}
		fulldraw(g);
		syncAnimation(10);
		
	}

	void fulldraw(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(_x-7-1, _y-1, 130, 149);
	
		_drawMoney(g);
		strText=null;
		strTextPrice=null;
		for(int i=0;i<30;i++)
		_drawCell(g,i);
		_drawText(g);
	}
	void _drawMoney(Graphics g) {
		g.drawImage(imgTmp[0], _x-7, _y+9, Graphics.TOP|Graphics.LEFT);
		g.drawImage(imgTmp[0], _x-7, _y, Graphics.TOP|Graphics.LEFT);
		png.setFontColor(0xffffff, -1);
		if(strTitleTop!=null)
		 png.drawString(g, strTitleTop,_x+4,_y+15,Graphics.TOP|Graphics.LEFT);
		 png.drawString(g, strTitle,_x-7+4,_y+4,Graphics.TOP|Graphics.LEFT);
		 png.setFontColor(0xffffff, -1);
		 png.drawString(g, dg.nGold+" G",_x+_w+7-4,_y+4,Graphics.TOP|Graphics.RIGHT);
		
		

		
	}
	
	String strText=null;
	String strTextPrice=null;
	void _drawText(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(_x-7-1, _y+24+100, 130, 24);
	
		g.drawImage(imgTmp[1], _x-7, _y+24+100, Graphics.TOP|Graphics.LEFT);
		g.drawImage(imgTmp[1], _x-7, _y+24+100+8, Graphics.TOP|Graphics.LEFT);
		g.setColor(0x00000000);
		g.fillRect(_x-7+4, _y+24+100+1, 122, 40);
		if(strText!=null)
		{
			png.setFontColor(0xffffff, -1);
			png.drawString(g, strText,_x-7+4,_y+24+100+2,Graphics.TOP|Graphics.LEFT);
			 if(strTextPrice!=null)
			 png.drawString(g, strTextPrice,_x-7+_w,_y+24+100+2,Graphics.TOP|Graphics.HCENTER);
		}
		png.drawString(g, "OK",_x+10,_y+24+100+2+15,Graphics.TOP|Graphics.HCENTER);
		 png.drawString(g, "返回",_x-10+_w,_y+24+100+2+15,Graphics.TOP|Graphics.HCENTER);
		
	}
	int getSelectItem(){
		return Bag[nSelect];
	}
	int getItemBoxEmptyCount(){
		int iCnt=0;
		for (int i=0;i<Bag.length;i++){
			if(Bag[i]==0){
				iCnt++;
			}
		}
		return iCnt;
	}
	boolean dispatch(Graphics g) {
		// Key presses move nSelect by up to ±6 without bounds, and this wraps it back into 0..29.
		// Examples: 0 minus 1 gives 29, 26 plus 6 gives 2.
		nSelect=(nSelect+30)%30;
		if(nSelect!=nLastSelect){
			_drawCell(g,nLastSelect);
			nLastSelect=nSelect;
			syncAnimation(10);
			strText=null;
			strTextPrice=null;
			_drawText(g);
		}
		// The selection change above calls syncAnimation(10), which restarts the clock. The name
		// therefore appears once getRealTime passes 209 units, which is about 210 ms at normal
		// speed.
		int t=getRealTime()/10;
		if(t>20){
			if((strText==null)&&(Bag[nSelect]>0)){
				
			
			int nPrice=iBag.getItemPrice(Bag[nSelect]);
			// The name is the next line read from iBag.txtItemList, right after getItemPrice.
			// Because strText stays set, this runs once per selection. An empty cell (0) never
			// gets text.
			strText=iBag.txtItemList.readNextLine();
			if(nPrice>0){
			strTextPrice="("+Integer.toString(nPrice)+"G)";
			}
			_drawText(g);
			}
		}
		_drawCell(g,nSelect);
		// The blend index t%100 repeats every 100 steps, which makes the selection frame pulse.
		g.setColor(png.getRGB(t%100, 0xffd900, 0));
		// Cells are 19 px wide and 20 px tall, and the grid starts 24 px below _y. For example,
		// index 13 is column 1, row 2, at (_x+19, _y+64).
		int x=(nSelect%6)*19+_x;
		int y=(nSelect/6)*20+_y+24;
		g.drawRect(x, y, 19, 19);
		return false;
	}
	void drawItem(Graphics g,int nItem){
		// Ids below 200 (categories 0 and 1) redraw every cell whose id is below 200, and that
		// includes empty cells. Any other id redraws only the cells holding that same id.
		nItem&=0xfff;
		if(nItem<200){ 
			for (int i=0;i<Bag.length;i++){//fill items
				if((Bag[i]&0xfff)<200){
					_drawCell(g,i);
				}
			}
		} else {
			for (int i=0;i<Bag.length;i++){//fill items
				if(nItem==(Bag[i]&0xfff)){
					_drawCell(g,i);
				}
			}
		} 
	}
	void _drawCell(Graphics g,int nIndex){
		int item = Bag[nIndex];
		int x=(nIndex%6)*19+_x;
		int y=(nIndex/6)*20+_y+24;
		
		g.drawImage(imgTmp[2], x, y, Graphics.TOP|Graphics.LEFT);
		if( item == 0 ) return ;
		int nCategory=(item&0xfff)/100;//Category
		int nCount = (item>>20)&0xff;
		int nIcon=(item>>12)&0xff;
		int nFlag=(item>>28)&0xf;
		// Category 2 items with icon 0..2 get a backing square. A count of exactly 99 gets the
		// flowing gold fill and any other count gets a dark gold one.
		if(nCategory==2&&
				nIcon<3){//搞个级别![0,2]
			if(nCount==99){
				this.png.drawHFlow(g,x+2, y+2,16,15,0xffd900,0);
			}else {
			g.setColor(0x867200);
			g.fillRect(x+2, y+2, 16, 16);
			}
	
		}
		png.drawGeneralImage(g,7+nCategory, nIcon, x+2, y+2,Graphics.TOP|Graphics.LEFT);
		// Category 0 and 1 items with a count of zero get a red outline.
		if(nCategory<2&&nCount==0){
			g.setColor(0xff0000);
			g.drawRect(x+2, y+2, 15, 15);	
		}
		if(nFlag>0) {
			g.setColor((nCategory>1)?0x00ff00:0x0080ff);
			g.drawRect(x+1, y+1, 17, 17);	
		}
		// A count badge is shown only for category 3 and above, and only when the count is over 1.
		if(nCategory>2&& nCount>1){
			g.setColor(0);
			g.fillRect(x+10, y+11, 8, 7);
			dg._draw3x5Number(g, x+11, y+12, nCount);
		}	
	}
	
	void keyPress(MainBase focused,int keyCode) {
		// Keys are handled only while focused.nScene is 1. Fire sets scene 2, and cancel sets
		// scene 999 and resets dg.initScene.
		if(focused.nScene==1){
			if(TOB3.CHEAT){
				switch(keyCode){				
				case def.KEY_NUM0:dg.nGold+=100;dg.repaintFlag=true;break;
				default:break;
				}
			}
			switch(keyCode){
			case def.KEY_UP:case def.KEY_NUM2:nSelect-=6;break;	
			case def.KEY_DOWN:case def.KEY_NUM8:nSelect+=6;break;
			case def.KEY_LEFT:case def.KEY_NUM4:nSelect--;break;
			case def.KEY_RIGHT:case def.KEY_NUM6:nSelect++;break;
			case def.KEY_FIRE:case def.KEY_COML:
				 focused.nScene=2;break;
			case def.KEY_CLR:case def.KEY_COMR:
				focused.nScene=999;dg.initScene=0;break;
			default:break;
			}
		}
	}
}
