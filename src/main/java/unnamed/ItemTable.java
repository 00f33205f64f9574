/*
 * Keeps a weighted drop list for one monster type as parallel item and rate arrays, built from a
 * text scene or restored from RMS, and rolls one entry per call by cumulative rate. addTable may
 * append entries after a constructor fills the arrays. save and load must use the same order:
 * type, length, items, rates.
 */
package unnamed;

/* 아이템 획득 테이블입니다.
   몬스터 특성에 따라 다양한 아이템을 드랍할수 있습니다.
   */
public class ItemTable {	
	int nMobType;
	/**
	 * Index i of nItem pairs with index i of nRate; both stay null when loadTable gets a negative
	 * type or finds no scene.
	 */
	int[] nItem = null, nRate = null;
	TOB3 App;
	
	ItemTable(TOB3 App, int nMobType) {
		this.App = App;
		loadTable(nMobType);
	}

	ItemTable(TOB3 App, RMS rms) {
		this.App = App;
		load(rms);
	}

	void save(RMS rms) {
		rms.writeInt(nMobType);
		rms.writeInt(nItem.length);
		rms.writeIntArray(nItem);
		rms.writeIntArray(nRate);
	}

	void load(RMS rms) {
		nMobType = rms.readInt();
		int nLength = rms.readInt();
		nItem = new int[nLength];
		nRate = new int[nLength];
		rms.readIntArray(nItem);
		rms.readIntArray(nRate);
	}
	
	void loadTable(int nMobType) {
		this.nMobType = nMobType;
		if (nMobType < 0) return;
	    App.txt.read(TextFile.TYPE_MISC, 0);
		// Quick search is on only while this table's scene is read, and it is switched off again
		// after.
		App.txt.bQuickSearch = true;
		
		if (App.txt.readScene(100 + nMobType))
			generateTable(App.txt);

		App.txt.bQuickSearch = false;
	}
	
	void generateTable(TextFile txt) {
		int nCount;
		// Arguments alternate item and rate, and counting stops at the first zero rate; for
		// 12,5,30,1,0,0 the count is 2.
		for (nCount=0; txt.getIntArg(nCount*2+1)!=0; nCount++);
		nItem = new int[nCount];
		nRate = new int[nCount];

		for (int i=0; i < nCount; i++) {
			nItem[i] = txt.getIntArg(i*2);
			nRate[i] = txt.getIntArg(i*2+1);
		}
	}

	void addTable(int nMobType, int item, int rate) {
		if (this.nMobType != nMobType) return;
		for (int i = 0; i< nItem.length; i++)
			if (item == nItem[i]) return; // 이미 아이템이 있을경우 아이템을 중첩해서 넣지 않는다.

		int[] newArray1 = new int[nItem.length+1];
		int[] newArray2 = new int[nRate.length+1];

		System.arraycopy(nItem, 0, newArray1, 0, nItem.length);
		System.arraycopy(nRate, 0, newArray2, 0, nRate.length);

		newArray1[nItem.length] = item;
		newArray2[nRate.length] = rate;

		nItem = newArray1;
		nRate = newArray2;
	}
	
	void pickOne(obj2D mob) {
		if (mob.nObjType != nMobType) return;
		int nSumRate = 0;
		int r;

		for (int i=0; i<nItem.length; i++)
			nSumRate+=nRate[i];
		
		int nPick = App.getRnd(nSumRate);
		int nAcc = 0;
		
		for (int i=0; i<nItem.length; i++) {
			nAcc += nRate[i];
			if (nPick <= nAcc) {
				mob.nDropItem = nItem[i];
				r = 100 * nRate[i] / nSumRate;
				// Level rises once if this entry's share is at most 20 percent and again at most
				// 5; rates 90 and 10 give the 10 a share of 10 and level 1. Type 15, items 506 and
				// up, and items 301 to 399 force level 2.
				mob.nItemLevel = 0;
				if (r <= 20) mob.nItemLevel++;
				if (r <= 5) mob.nItemLevel++;
				if (mob.nObjType == 15) mob.nItemLevel = 2;
				if (nItem[i] >= 506) mob.nItemLevel = 2;
				if (nItem[i] > 300 && nItem[i] < 400)  {
					nRate[i] = 0;					// 테이블에서 제거되어 다시 선택되지 않는다.
					nItem[i] = 0;
					mob.nItemLevel = 2;
				}
				break;
			}
		}
		
	}
	
	// 확률에 따라 아이템종류에 한개만 무작위로 선택한다.
	int pickOne() {
		int nSumRate = 0;

		for (int i=0; i<nItem.length; i++)
			nSumRate+=nRate[i];

		int nPick = App.getRnd(nSumRate);
		int nAcc = 0;
		
		for (int i=0; i<nItem.length; i++) {
			nAcc += nRate[i];
			if (nPick <= nAcc) {
				return nItem[i];
			}
		}

		return 0x00; // not found.
	}	
}
