/*
 * Keeps a short scrolling caption. addLine pushes a new string into slot 0, and scroll shifts the
 * slots down and restarts the timer. dispatch draws slots 0 and 1 upward from the given point,
 * rising with elapsed time and scrolling once that time passes 12. An added line stays for two
 * scroll periods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 各種アクション結果の文字表示
 */
public class MovQuest extends MovBase{
    String[] strQuest = new String[3];
    int nLine=0;
    boolean bQuest;

    MovQuest( TOB3 App , boolean bQuest){
        super(App);for(int i=0;i<3;i++)strQuest[i]=null;
        this.bQuest = bQuest;
        syncAnimation(10);
    }

    void addLine( String strAdd ){
        scroll();
        strQuest[0] = strAdd;
        nLine = 2;
    }

    void scroll(){
        System.arraycopy( strQuest , 0 , strQuest , 1 , 2);
        syncAnimation(10);
        strQuest[0] = null;if( nLine>0)nLine--;
    }

    boolean dispatch( Graphics g ,int xOrg,int yOrg){
        // nLine 0 means nothing is left to show; true is returned either way.
        if( nLine==0 ) return true;
        int t = getRealTime()>>5;
        if( t>12 ) { t=0;scroll(); }
        yOrg -= t ;
        for(int i=0;i<2;i++){
            if( strQuest[i]!=null ){
                App.png.setFontColor(0xFFFFFF,-1);
                App.png.drawString( g , strQuest[i] , xOrg , yOrg , Graphics.BOTTOM|Graphics.HCENTER  );
            }
            yOrg -= 12;
        }
        return true;
    }
}
