/*
 * Builds and draws an isometric view of a Maze. run builds the maze, then fills _RM, a 256-by-256
 * grid of byte tile codes, one row at a time with makeRM, and finally stamps building doorways.
 * loadTileSet loads one tile image per call, so callers repeat it until it returns true. draw3D_BG
 * draws floors and wall tops, and the foreground methods draw wall pieces over them. Positive
 * codes are opaque pieces, negative codes are transparent wall pieces, and 0 is drawn black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Renderer
public class Renderer implements Runnable
{
	Maze map;
	TOB3 App;
	
	PNGList png;
	
	final static int TILE_ROCK=1;
	final static byte T_BLACK=0;
	final static byte T_BASE=1;
	final static byte T_LEFT=6;
	final static byte T_RIGHT=21;
	final static byte T_LTOP=36;
	final static byte T_RTOP=41;
	final static byte T_DOWN=46;
	final static byte T_UP=49;
	final static byte T_TOWN=52;
	/**
	 * 99 means no set loaded, -1 means a set is loading.
	 */
	int nTileType=99;
	
	Image imgTile[]=new Image[55];
	Image imgMask=null;
	Image imgMaskR=null;
	Image imgTmp=null;
	
	byte _RM[]=null;
	int _nCount;
	int nProgress;
	
	Renderer(TOB3 parent,Maze m)
	{
		this.App=parent;
		this.map=m;
		this.png=parent.png;
	}
	

	void releaseTile()
	{
		for(int i=0;i<imgTile.length;i++)
			imgTile[i]=null;
		nTileType=99;
		System.gc();
	}
	
//	加载某一种类型的地图
	boolean loadTileSet(int nNewTile)
	{
		// Set numbers above 2 fall back to set 0.
		if(nNewTile>2) nNewTile=0;
		
		//已经准备就绪
		if(nTileType>=0)
		{
			if(nNewTile==nTileType) return true;
			//开始准备下一个
			if(imgMask==null)
			{
				try{
					imgMask=Image.createImage("/res/UI/6.png");
					imgMaskR=Image.createImage("/res/UI/7.png");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// A new set starts at image 0; later calls carry on from _nCount, and after 55
			// successful loads nTileType is set and the method returns true.
			nTileType=-1;
			_nCount=0;
		}
		
		if(nNewTile==0)
		{
			try{
				imgTile[_nCount]=Image.createImage("/res/imgTile0/"+_nCount+".png");
				if(_nCount<imgTile.length) _nCount++;
			}catch (Exception e) {
				System.out.println("加载地图资源出错");
			}
		}
		else
		{
			try{
				imgTile[_nCount]=Image.createImage("/res/imgTile"+nNewTile+"/"+(_nCount++)+".png");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(_nCount==imgTile.length) nTileType=nNewTile;
		return (nTileType==nNewTile);
	}
	
	public void run()
	{
		nProgress=2;
		map.build2DMaze();
		App.MainDungeon.postMazeBuild();
		
		// Each of the 256 rows of 256 cells is overwritten with a copy of row 0.
		if(_RM==null) _RM=new byte[256<<8];
		
		//init 0 == copy of the 0.
		for(int i=0;i<256;i++)
			System.arraycopy(_RM,0, _RM, i<<8, 256);
				
		// nProgress counts finished grid rows, 2 to 119, which cover the maze doubled in both
		// directions.
		while(nProgress<120)
		{
			makeRM(nProgress);
			nProgress++;
		}
		
		makeRM4Building();
	}
	
	boolean _isSpace(int y,int x)
	{	
		// Halving maps the doubled grid onto the 64-wide maze; cell value 3 is open floor, so
		// (y=5, x=9) reads maze[4+2*64].
		y>>=1;
		x>>=1;
		return (map.maze[x+(y<<6)]==3);
	}
	

	//生成某一行的RM渲染信息
	void makeRM(int y)
	{
		int x=2;
		
		// Grid (x,y) goes to column x-y+119 and row x+y-2; x=2, y=2 gives pos 2*256+119=631, and
		// each x step adds 257, one column right and one row down.
		int pos=x-y+119+(((x+y-2)<<8));
		
		for(;x<120;x++)
		{
			if(_isSpace(y,x))	//SPACE，判断四个边
			{
				// A floor neighbour gives a floor cell; otherwise a three-cell wall face is
				// written, transparent when the cell above already holds a top piece.
				if(_isSpace(y,x-1)) 	_setTile(pos,T_BASE);
				else					_setSTile(pos,T_RIGHT,(_RM[pos-256]>=T_LTOP));
				if(_isSpace(y-1,x))		_setTile(pos+1,T_BASE);
				else					_setSTile(pos+1,T_LEFT,(_RM[pos-255]>=T_LTOP));
			}
			else			//ROCK判断两个边
			{
				// Rock beside floor gets a top edge, and the cell below it is reset to black.
				if(_isSpace(y,x-1))		{ _setTile(pos,T_LTOP);_RM[pos+256]=T_BLACK;} 
				if(_isSpace(y-1,x))		{ _setTile(pos+1,T_RTOP);_RM[pos+257]=T_BLACK;} 
			}
			
			pos+=257;
		}
	}
	
	//生存building的相关信息。
	void makeRM4Building()
	{
		//最多三个建筑的出入口标志
		for (int i=0;i<3;i++)
		{
			if(map.building[i]>0)
			{
				// The low byte of the building word is x and the high byte y; slots 0, 1 and 2 get
				// codes 46, 49 and 52.
				_setBSTile(map.building[i]&0xFF,map.building[i]>>8,T_DOWN+i*3);
			}
		}
	}
	
	void _setBSTile(int x,int y,int nType)
	{
		// Three cells stacked downward; the T_DOWN doorway sits one column further left than the
		// others.
		int ix=x-y+((nType==T_DOWN)?119:120);
		int iy=x+y-1;
		for(int i=0;i<3;i++)
			_RM[ix+((iy+i)<<8)]=(byte)(nType+i);
	}
	
	void _setSTile(int pos,byte nType,boolean b)
	{
		// One of five variants spaced 3 apart: T_RIGHT 21 can become 21, 24, ..., 33. Transparent
		// walls store negatives, so 24 fills rows top to bottom with -24, -25, -26.
		nType+=App.getRnd(5)*3;
		if(b)
		{
			//透明，从下往上渲染
			nType=(byte)-nType;
			for(int i=0;i<3;i++)
			{
				_RM[pos]=nType;
				pos+=256;
				nType--;
			}
		}
		else
		{
			//不透明，从上往下渲染
			for(int i=0;i<3;i++)
			{
				_RM[pos]=nType;
				pos+=256;
				nType++;
			}
		}
	}
	
	
	//地面瓦片的随机偏移表
	byte _r_tile[]={0,1,0,2,0,1,4,0,0,0,1,0,0,2,3,0};
	
	Graphics g1;
	
	void _setTile(int pos,byte nType)
	{
		if(nType==T_BASE)
		{
			//防重复
			if(_RM[pos]!=0) return;
			 // The offset table values 0 to 4 make base floor codes 1 to 5.
			 nType+=_r_tile[App.getRnd(15)];
		}
		else
		{
			nType+=App.getRnd(5);
		}
		_RM[pos]=nType;
	}
	
	//world渲染背景代码
	void draw3D_BG(Graphics g,int xReal,int yReal,int w,int h)
	{
		// Tiles are 32 by 16 pixels; xReal=70 starts at column 2 with x at -6.
		int ix=xReal>>5;
		int iy=yReal>>4;
		int y=-(yReal&0xF);
		
		for(int i=0;i<h;i++)
		{
			int x=-(xReal&0x1F);
			int pos=ix+((iy+i)<<8);
			for(int j=0;j<w;j++)
			{
				int c=_RM[pos];
				// Top pieces 36 to 45 get a floor drawn under them, taken from the wall piece
				// above when its code is a multiple of 3 and at least 6.
				if(c>=T_LTOP&&c<T_DOWN)
				{
					int c1=_RM[pos-256];
					if(T_LEFT<=c1&&c1%3==0)
						g.drawImage(imgTile[c1+1],x,y,Graphics.TOP|Graphics.LEFT);
					else
						g.drawImage(imgTile[1],x,y,Graphics.TOP|Graphics.LEFT);
					
					//绘制墙壁特效
					if(App.bWallEffect)
						g.drawImage(imgTile[c],x,y,Graphics.TOP|Graphics.LEFT);	
				}
				else
				{
					if(c>0&&imgTile[c]!=null) g.drawImage(imgTile[c],x,y,Graphics.TOP|Graphics.LEFT);
					//绘制墙壁特效
					if(App.bWallEffect)
					{
						if(c==0)
						{
							g.setColor(0);
							g.fillRect(x,y,32,16);
						}
						if(c< 0)
							g.drawImage(imgTile[-c],x,y,Graphics.TOP|Graphics.LEFT);	
					}
				}
				
				x+=32;
				pos++;
			}
			y+=16;
		}
	}
	
	//world渲染前景代码
	void draw3D_LayeredFG(Graphics g,int xReal,int yReal,int w,int hLo,int hHi)
	{
		// With the wall effect on, the variant below draws tops from frames of imgTile[0] with a
		// mask.
		if(App.bWallEffect)
		{
			draw3D_LayeredFGx(g,xReal,yReal,w,hLo,hHi);
			return;
		}
		
		int ix=xReal>>5;
		int iy=yReal>>4;
		int y=-(yReal&0xF)+(hLo<<4);
		
		for(int i=hLo;i<=hHi;i++)
		{
			int x=-(xReal&0x1F);
			for(int j=0;j<w;j++)
			{
				int pos=ix+j+((iy+i)<<8);
				int c;
				//画对行
				c=_RM[pos];
				// Working from a wall's bottom row, code mod 3 picks the piece for each offset:
				// -26 at this row, -25 one row up, -24 two rows up, so the whole wall is drawn
				// over what stands in front.
				if(c<0&&(c%3==-2))//right
					g.drawImage(imgTile[-c],x,y,Graphics.TOP|Graphics.LEFT);	
				c=_RM[pos-256];
				if(c<0&&(c%3==-1))//right,bottom
					g.drawImage(imgTile[-c],x,y-16,Graphics.TOP|Graphics.LEFT);
				c=_RM[pos-512];
				if(c<0&&(c%3==0))//left,right,bottom
					g.drawImage(imgTile[-c],x,y-32,Graphics.TOP|Graphics.LEFT);
				// c now holds the cell three rows up, which also decides the black fill.
				c=_RM[pos-768];
				if(c>=T_LTOP&&c<T_DOWN)//ltop,rtop,left,right,bottom
					g.drawImage(imgTile[c],x,y-48,Graphics.TOP|Graphics.LEFT);
				if(c==0)
				{
					g.setColor(0);
					g.fillRect(x,y-48,32,16);
				}
				x+=32;
			}
			y+=16;
		}
	}
	
	void draw3D_LayeredFGx(Graphics g,int xReal,int yReal,int w,int hLo,int hHi)
	{
		int ix=xReal>>5;
		int iy=yReal>>4;
		int y=-(yReal&0xF)+(hLo<<4);
		
		for(int i=hLo;i<=hHi;i++)
		{
			int x=-(xReal&0x1F);
			for(int j=0;j<w;j++)
			{
				int pos=ix+j+((iy+i)<<8);
				int c;
				//画对行
				c=_RM[pos];
				if(c<0&&(c%3==-2))//right
					g.drawImage(imgTile[-c],x,y,Graphics.TOP|Graphics.LEFT);	
				c=_RM[pos-256];
				if(c<0&&(c%3==-1))//right,bottom
					g.drawImage(imgTile[-c],x,y-16,Graphics.TOP|Graphics.LEFT);
				int c1=_RM[pos-512];
				if(c1<0&&(c1%3==0))//left,right,bottom
					g.drawImage(imgTile[-c1],x,y-32,Graphics.TOP|Graphics.LEFT);
				int c2=_RM[pos-768];
				if(c2>=T_LTOP&&c2<T_DOWN)//ltop,rtop,left,right,bottom
				{
					// Frame index c2-36 runs from 0 to 9.
					png.drawSubFrame(g,imgTile[0],c2-T_LTOP,x,y-48,32,16);
					if(c1==0)//LTOP=right,base obscure left
						g.drawImage(imgMaskR,x,y-32,Graphics.TOP|Graphics.LEFT);
					if(c==0)//RTOP=right,base obscure bottom
						g.drawImage(imgMaskR,x,y-16,Graphics.TOP|Graphics.LEFT);
				}
				x+=32;
			}
			y+=16;
		}
	}
	
//	带遮罩绘制一个图
	void drawShadowImage(Graphics g,Image img,int x,int y)
	{
		// The 32-by-16 scratch image is made once and reused; imgMask is only loaded by
		// loadTileSet when it switches away from a set that was ready.
		if(imgTmp==null)
		{
			imgTmp=Image.createImage(32, 16);
			g1=imgTmp.getGraphics();
		}
		g1.drawImage(img,0,0,Graphics.LEFT|Graphics.TOP);
		g1.drawImage(imgMask,0,0,Graphics.LEFT|Graphics.TOP);
		g.drawImage(imgTmp,x,y,Graphics.LEFT|Graphics.TOP);
		g.setColor(0);
	}
	
}
