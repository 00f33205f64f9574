/*
 * Plays MIDI sound clips through the MMAPI on a background thread. initialize() sets defaults and
 * starts the worker that runs run(). play(), on the caller's thread, stops the current player,
 * records loop count, priority and volume, and loads a new Player from an MMF buffer. It then sets
 * isPlaying and notifies, and run() wakes to apply volume and loop count and start playback.
 * isPrior() lets callers skip a sound while a higher-priority one was accepted less than a second
 * ago. Without initialize() or createThread(), nothing starts the loaded player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import lantenor.MainIntro;

public class Sound extends Thread implements PlayerListener{
	
	boolean bLoop =false;
	/**
	 * Loop count handed to Player.setLoopCount: -1 repeats without end and 1 plays once. Every
	 * setter keeps it in step with bLoop.
	 */
	int isLoop=-1; 
	
	int nMaxVolume;
	
	int nCurVolume;		/** 0~nMaxVolume **/
	/** current playing priority. The higher prior than lower **/
	int nCurPriority;	
	/**
	 * Time of the last accepted sound. A value of 0 marks a looping background sound, whose
	 * priority isPrior() then never times out.
	 */
	long _lt;

	MMF[] mmf;
	public Player playerSound ;
	
	/**
	 * The flag of the MMF currently loaded into playerSound, or -1 when none is loaded; -1 makes
	 * play() load the next buffer.
	 */
	int currentSnd=-1;

	static int SND_ATTACK 	=0;
	static int SND_DIE 		=1;
	static int SND_BG 		=2;
	static int SND_SETUP 	=3;
	static int SND_HIT_SOFT =4;
	static int SND_HIT_HARD =5;
	static int SND_HIT_CRIT =6;
	static int SND_GET_ITEM =7;
	static int SND_BGT 		=8;
	
	public Sound()	{
	}

	public void initialize() {
		nMaxVolume = 99;
		nCurPriority =0;
		_lt = MainIntro.currentMillis();
		nCurVolume = 0;
		
		createThread();	// 사운드 쓰레드 작동
	}

	/**
	 * Only reads and resets the priority; play() is what sets nCurPriority. Example: with _lt 5000
	 * and nCurPriority 3, a priority-2 request at 5800 returns false, while at 6200 the priority
	 * drops to 0 and it returns true. An equal priority always passes.
	 */
	boolean isPrior(int nPriority) {
		long curTime = MainIntro.currentMillis();
		
		if (_lt!=0 && curTime > (_lt+1000))		// 1초 이상 지나면 우선순위를 해제함.
			nCurPriority = 0;

		if (nCurPriority > nPriority) return false;		// 현재 재생 중인 사운드의 우선순위가 더 높으면 건너뜀.

		_lt = curTime;
		return true;
	}

	/**
	 * Plays entry id of mmf once, whatever bLoop holds. It does nothing while the volume is zero
	 * or below, or when id is past the end.
	 */
	public void playCache( int id ) {
		if ( nCurVolume <= 0 ) 		return;
		
		if( id >=mmf.length)
			return;
		
		play(mmf[id], nCurVolume,false); 
	}
	/**
	 * Repeats mb only if bLoop was already set, for example by setPlayBackLoop().
	 */
	public void play( MMF mb ) {
		if ( nCurVolume <= 0 ) return;
		play(mb, nCurVolume,bLoop);	
	}
	public void updateVolume( ) {
		setVolumeLevel(nCurVolume);
	}
		
	/* 여기선 MMAPI API를 사용하기 위한 함수. */
	public synchronized void play( MMF mb, int nVolume, boolean isbgSound ) {
		// Stops and deallocates any current player first. When a player existed, this also resets
		// currentSnd to -1, so the new buffer is loaded below.
		stop_2();

		if ( isbgSound ) 		_lt = 0;	// 반복 재생이면 우선순위가 시간 경과로 풀리지 않도록 0으로 설정.
	
		isLoop =( isbgSound ) ? -1: 1;
		bLoop  =  isbgSound;
		
		nCurPriority = mb.nPriority;
		
		setVolumeLevel(nVolume);

		try {
			if(currentSnd == -1)
				loadSoundData(mb);
		
			// Hands the start over to run(), whose worker waits on this object until isPlaying
			// turns true. The nested lock is the same one play() already holds.
			isPlaying = true;
				
			synchronized (this) {
	            this.notify();
	        }
				
		}
		catch ( Exception me ) {
		}
	}

	public void loadSoundData(MMF mb)	{
		try {
			// The previous player is closed to free its resources before a new one is created from
			// mb.buffer.
			if ( playerSound != null )  {
				playerSound.close();
				playerSound = null;
			}
	
			// Set before the player is created, and cleared again if creation or realize fails,
			// so the next play loads the sound anew.
			currentSnd = mb.flag;
			
			playerSound = Manager.createPlayer( new ByteArrayInputStream(mb.buffer), "audio/midi" );
			playerSound.realize();
		}catch ( Exception me ) {
			currentSnd = -1;
		}
	}

	public boolean isLoopSound(int curSND){
	
		if(curSND ==SND_BG ||
				curSND ==SND_BGT){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the flag of the sound that was loaded, or -1 if there was no player. The next play
	 * then reloads the sound from its buffer.
	 */
	public int stop_2() { // 음악을 종료함.
		int reCurrentSnd = -1;
		bLoop  = false;
		isLoop =( bLoop ) ? -1: 1;
		reCurrentSnd = _stop();
		return reCurrentSnd;
	}


	public int _stop() {
		int reCurrentSnd = -1;
		
		try {
			if(playerSound != null)
			{
				reCurrentSnd = currentSnd;
					
				playerSound.stop();
				playerSound.deallocate();

				currentSnd = -1;
			}
		} catch ( Exception me ) {
		}
		
		return reCurrentSnd;
	}

	public void setPlayBackLoop( boolean bLoop ){ // 다음 반복값을 설정
		this.bLoop 	= bLoop;
		isLoop 		=( bLoop ) ? -1: 1;
	}

	public void setVolumeLevel(int nLevel) { // 소리크기 설정.
		if(MainIntro.verifyCheck1())
			return;
		
		// Only the upper bound is clamped. A level of zero or below makes playCache() and
		// play(MMF) return without playing.
		if (nLevel > nMaxVolume) nLevel = nMaxVolume;
		nCurVolume = nLevel;
	}
	
	public boolean isPlaying = false;
	public int iRealVolume;
	private VolumeControl volumeControl;
	public void createThread ( )
	{
		soundThread  = new Thread(this);
		soundThread.start();
	}
	Thread soundThread ;
	public void run() {
	
        while ( true )
        {
        	
            try
            {
                synchronized (this)
                {
                    // The loop keeps waiting through any wakeup that comes before play() has set
                    // isPlaying.
                    while ( !isPlaying )
                    {
                        this.wait();
                    }
                }
            }
            catch ( Exception e )
            {
            }
            
            try
            {
            	synchronized (this)
                {
                	// Cleared under the lock, so each play() call starts the player once. Volume
                	// and loop count are applied before prefetch() and start().
                	isPlaying = false;
                	if ( playerSound != null )  {
                		changeVolume(nCurVolume);
                	
                		playerSound.setLoopCount(isLoop);
                		
                		playerSound.prefetch();
                		playerSound.start();
                	}
                }
            }
            catch ( Exception ex )
            {
            }
        }
	}
	
	public void playerUpdate(Player player, String event, Object eventData) {
	}
	
	public void changeVolume(int i){    
		try	{   
			volumeControl=(VolumeControl)playerSound.getControl("VolumeControl");
			if(volumeControl!=null){        
				iRealVolume = i;
				// A level above nMaxVolume plays silent rather than at the top level. setLevel
				// returns the level the device actually applied, which is kept in iRealVolume.
				if( iRealVolume > nMaxVolume ) {
					iRealVolume = 0;
				}
				
				iRealVolume=volumeControl.setLevel(iRealVolume);
			}
		}
		catch(Exception e)	{
		}
	} 
}
