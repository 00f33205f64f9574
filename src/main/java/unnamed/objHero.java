/*
 * Drives the player hero: loading its frames, saving its stats, equipment images, movement, attack
 * swings and the on-screen tutorial. load(int) adds one of 48 shared hero frames per call; its
 * first call also loads the arrow and hit-effect images. save and load(RMS) keep HP, base AP, base
 * DP and weight in one fixed order. OnEvent picks a direction-based frame base, and doNextFrame
 * turns it into the current frame, exploring the maze while standing or walking. The second swing
 * step of an attack calls AttackM. draw paints the shadow, tutorial overlay, body and effect
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lantenor.MainIntro;

public class objHero extends obj2D {
	static Image[] frame;static int nCount=0;
	int nSwordPower, nShieldPower, nBaseAP, nBaseDP;
	String tips[]={"生命值","加血，按*键可用","爆破符文，按0键使用","空位","轰天雷,按1键释放","圣光弹，按7键释放","神圣风暴，按9键释放"};
	String Attacke[]={"5键攻击","2键向上","6键向右","8键向下","4键向左"};
	int Coordinate[]={50,272,87,272,107,272,130,272,150,272,170,272,190,272};
	int nTip;
	/**
	 * Holds three animation frames for each of four arrows, read at frameAct, +3, +6 and +9.
	 */
	Image arrow_Img[]=new Image[12];	
	int Num;
	objHero(TOB3 App, int nObjType) {super(App, nObjType);}
	boolean load(int nType) {
		// Resets the tutorial flags on every call, before the frames are checked.
		for(int i=0;i<App.gcMain.way.length;i++) App.gcMain.way[i]=false;
		super.load();
		if(frame!=null&&nCount==frame.length)return true;
		if(nCount==0){
			frame=new Image[48];			
			try{
				for(int i=0;i<arrow_Img.length;i++){
					arrow_Img[i]=Image.createImage("/res/arrow/"+i+".png");
				}
				for(int i=0;i<App.Ecffet.length;i++ ){
					App.Ecffet[i]=Image.createImage("/res/Ecffet/hit"+(i+1)+".png");	
				}
			}catch(Exception e){e.printStackTrace();}
		}
		try{
			frame[nCount]=Image.createImage("/res/hero/"+nCount+".png");
			if(nCount<frame.length)nCount++;
		}catch(Exception e){e.printStackTrace();}
		return nCount==frame.length;
	}
	
	/**
	 * Attack is base plus sword, and defense is base plus shield.
	 */
	void recalc(){nAP=nBaseAP+nSwordPower;nDP=nBaseDP+nShieldPower;}
	void equipSword(int nSwordPower){equipSword(nSwordPower, -1);}
	/**
	 * Sword image ids start at 1, and id n loads files 4n-4 to 4n-1 (2 loads 4..7). Power 0 clears
	 * the images and resets nLastSword so the next equip reloads them. An unchanged id skips
	 * loading.
	 */
	void equipSword(int nSwordPower, int nSwordImage){
		this.nSwordPower=nSwordPower;nAP=nBaseAP+nSwordPower;
		if(nSwordPower==0){
			for(int i=0;i<4;i++)imgSW[i]=null;nLastSword=-1;
		}
		else if(nLastSword!=nSwordImage){
			nLastSword=nSwordImage;
			nSwordImage=nSwordImage*4-4;
			try{
				for(int i=0;i<4;i++)imgSW[i]=Image.createImage("/res/imgESW/"+(nSwordImage+i)+".png");
			}catch(Exception e){e.printStackTrace();}
		}
	}
	void equipShield(int nShieldPower){equipShield(nShieldPower, -1);}
	/**
	 * Shield ids are offset by 100, so id 103 loads files 6 and 7.
	 */
	void equipShield(int nShieldPower, int nShieldImage){
		this.nShieldPower=nShieldPower;nDP=nBaseDP+nShieldPower;
		if(nShieldPower==0){
			imgSD[1]=imgSD[0]=null;nLastShield=-1;
		}
		else if(nLastShield!=nShieldImage){
			nLastShield=nShieldImage;
			nShieldImage=(nShieldImage-100)*2;
			try{
				imgSD[0]=Image.createImage("/res/imgESD/"+nShieldImage+".png");
				imgSD[1]=Image.createImage("/res/imgESD/"+(nShieldImage+1)+".png");
			}catch(Exception e){e.printStackTrace();}
		}
	}
	int nLastSword,nLastShield;static Image[] imgSW=new Image[4],imgSD=new Image[2];
	/**
	 * Write order must match the read order in load(RMS).
	 */
	void save(RMS rms){rms.writeInt(nHP);rms.writeInt(nBaseAP);rms.writeInt(nBaseDP);rms.writeInt(nWeight);}
	boolean load(RMS rms){
		// HP is zeroed before the base load. The timer is reset and bHold cleared so a restored
		// hero is not stuck mid-attack. The result is always false.
		nHP=0;super.load();
		_HP=nHP=rms.readInt();
		nBaseAP=nAP=rms.readInt();nBaseDP=nDP=rms.readInt();
		nWeight=rms.readInt();
		_Timer=0;
		bHold=false;
		return false;
	}
	/**
	 * Indexed by nEffectFrame-40, so they cover effect frames 40 to 47.
	 */
	final static int[] _EffectX={8, 20,-8,-20,-12,-12, 12, 12};
	final static int[] _EffectY={8,  4, 8,  4,-12, -2,-12,  0};
	/**
	 * Maps each motion frame (0..39) to the sword image index c used in draw.
	 */
	final static int[] _Direct={3,3,3,3,3,3,3,3,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,
								3,3,3,3,3,3,3,3,2,0,3,1,3,1,2,0};
	int x,y,frameAct;
	public void drawTutorial(Graphics g){
		// The overlay is skipped on the first call only.
		if(Num<1){
			Num++;
		}else{
			if(App.gcMain.visiber){			
			App.misc._drawPopupFrame0(g, 0, 0, App.gcMain.getWidth(), 30);	
			g.setColor(0xf8c731);
			obj2D.b_visiber=true;
			for(int i=0;i<App.gcMain.way.length;i++){
				if(!App.gcMain.way[i]||!App.gcMain.Know){
					g.drawString(tips[nTip],App.gcMain.getWidth()/2,20,33); 
				}
			}
			// Once only the attack flag remains, the first stage ends. Arrow slots 0..2 are
			// refilled from files 01..03.
			if(!App.gcMain.Know&&!App.gcMain.way[0]&&!App.gcMain.way[1]&&!App.gcMain.way[2]&&!App.gcMain.way[3]&&App.gcMain.way[4]){
				App.gcMain.Know=true;	
				App.gcMain.setLast=false;
				for(int i=0;i<App.gcMain.way.length;i++){arrow_Img[i]=null;	}
				try{
					for(int i=1;i<4;i++){arrow_Img[i-1]=Image.createImage("/res/arrow/0"+i+".png");
				}}catch(Exception e){e.printStackTrace();}					
			}else if(App.gcMain.Know&&App.gcMain.setLast){
				App.misc._drawPopupFrame0(g, 0, 0, App.gcMain.getWidth(), 65);
				g.setColor(0xf8c731);
				g.drawString("最下边三根能量槽从左",App.gcMain.getWidth()/2,20,33);
				g.drawString("至右分别表示：经验值",App.gcMain.getWidth()/2,37,33);
				g.drawString(",能量值，装备耐久度",App.gcMain.getWidth()/2,54,33);
			}
			// Each set direction flag draws its animated arrow and overwrites the banner with its
			// key hint. Later blocks win the banner.
			if(App.gcMain.way[3]&&arrow_Img[frameAct]!=null){			
				g.drawImage(arrow_Img[frameAct],x+30 , y+20, 33);
				g.setColor(0);g.fillRect(30, 5, App.gcMain.getWidth()-50, 20);
				g.setColor(0xf8c731);
				g.drawString(Attacke[2],App.gcMain.getWidth()/2,20,33); 
			}
			if(!App.gcMain.way[4]){
				g.setColor(0);g.fillRect(30, 5, App.gcMain.getWidth()-50, 20);
				g.setColor(0xf8c731);
				g.drawString(Attacke[0],App.gcMain.getWidth()/2,20,33); 
			}
			if(App.gcMain.way[1]&&arrow_Img[frameAct+3]!=null){			
				g.drawImage(arrow_Img[frameAct+3], x-30 , y+20, 33);
				g.setColor(0);g.fillRect(30, 5, App.gcMain.getWidth()-50, 20);
				g.setColor(0xf8c731);
				g.drawString(Attacke[3],App.gcMain.getWidth()/2,20,33); 
			}
			if(App.gcMain.way[0]&&arrow_Img[frameAct+6]!=null){			
				g.drawImage(arrow_Img[frameAct+6], x+30 , y-30, 33);
				g.setColor(0);g.fillRect(30, 5, App.gcMain.getWidth()-50, 20);
				g.setColor(0xf8c731);
				g.drawString(Attacke[1],App.gcMain.getWidth()/2,20,33); 
			}
			if(App.gcMain.way[2]&&arrow_Img[frameAct+9]!=null){			
				g.drawImage(arrow_Img[frameAct+9], x-30 , y-30, 33);				
				g.setColor(0);g.fillRect(30, 5, App.gcMain.getWidth()-50, 20);
				g.setColor(0xf8c731);
				g.drawString(Attacke[4], App.gcMain.getWidth()/2, 20, 33);
			}	
			}				
		}
	}
	void draw(Graphics g, int x, int y) {
		if(MainIntro.verifyCheck1()) return;
		this.x=x;this.y=y;
		int xE=0,yE=0,anchor=0;
		int c=_Direct[nCurrentMotionFrame];
		int d=0;
		switch(c){
		case 0:anchor=20;d=0;break;
		case 1:anchor=24;d=0;break;
		case 2:anchor=40;d=0;break;
		case 3:anchor=36;d=0;break;
		}
		d=nDDirection>1?1:0;
		if(imgSW[c]!=null){
			// Effect frames above 43 are drawn behind the body, and frames 40..43 after it.
			if(nEffectFrame>0){
				xE=x+_EffectX[nEffectFrame-40];
				yE=y+_EffectY[nEffectFrame-40];
			}
			if(nEffectFrame>43)
				g.drawImage(frame[nEffectFrame], xE, yE, 33);
		}
		g.setColor(0);
		g.fillArc(x-frame[nCurrentMotionFrame].getWidth()/2, y-5, 25, 6, 0, 360);
		// Cycles 0, 1, 2 once per draw to animate the arrows.
		frameAct=(frameAct+1)%3;
		drawTutorial(g);
		g.drawImage(frame[nCurrentMotionFrame], x, y, 33);
		if(imgSW[c]!=null&&nEffectFrame>0&&nEffectFrame<=43)
			g.drawImage(frame[nEffectFrame], xE, yE, 33);
	}
	int nEffectFrame=-1,nDDirection,_Swing;
	void doNextFrame() {
		super.doNextFrame();
		nEffectFrame=-1;
		nDDirection=nDirection;
		switch(nLastAction){
		case DO_STAND:
			// Standing cycles four frames, one step every three ticks; nTick 7 gives offset 2.
			nCurrentMotionFrame=nNextMotionFrame+((nTick/3)&3);
			Maze.explore(this);
		break;
		case DO_WALK:
			if(!App.MainDungeon.cmd.Go(this)){
				nCurrentMotionFrame=nNextMotionFrame;
				OnEvent(DO_STAND,-1);
			}else{
				nCurrentMotionFrame=nNextMotionFrame+(nTick&3);
				Maze.explore(this);
			}
			break;
		case DO_ATTACKM:
			getFrame();
			// For the first 4 ticks the wind-up pose is held. After that _Swing counts ticks; step
			// 1 shows effect base+8, and step 2 shows base+9, plays the sound and hits once.
			// Direction 0 gives effects 40 and 41.
			if(unSyncedTick<4){
				nCurrentMotionFrame=nNextMotionFrame;
				_Swing=0;
			}else{
				_Swing++;
				nCurrentMotionFrame=nNextMotionFrame+1;
			}
			if(_Swing==1)nEffectFrame=nNextMotionFrame+8;
			if(_Swing==2){
				nEffectFrame=nNextMotionFrame+9;
				App.playSonSound(App.sound.SND_ATTACK,false);
				App.MainDungeon.cmd.AttackM(this);
			}
			// bHold is cleared first so OnEvent can return the hero to standing.
			if(unSyncedTick>7&&_Swing>1){
				bHold=false;OnEvent(DO_STAND,-1);
			}
			break;
		}
		TransfromXY();
	}
	void OnEvent(int nType, int nNewDirection){
		// Direction updates even while held, so facing can change during an attack.
		if(nNewDirection>=0)nDirection=nNewDirection;
		if(bHold)return;
		// A repeated attack request does not restart the swing in progress.
		if(nLastAction==nType&&nType==DO_ATTACKM)
			return;
		nLastAction=nType;
		switch(nType){
		case DO_STAND:
			// Each direction owns 8 frames: walk uses dir*8 and stand uses dir*8+4. Attack poses
			// sit at 32+dir*2.
			nNextMotionFrame=4+nDirection*8;
		break;
		case DO_WALK:
			nNextMotionFrame=nDirection*8;
		break;
		case DO_ATTACKM:
			setTimer(nCoolTimeM);
			nNextMotionFrame=32+nDirection*2;
		break;
		}
		super.OnEvent(nType, nNewDirection);
		if(nType==DO_DEAD||nType==DO_GONE)
			App.playSonSound(App.sound.SND_DIE,false);
	}
}
