/*
 * Keeps the live objects of one dungeon floor and resolves their movement, sight, AI and combat.
 * objArray holds the hero in slot 0 and every spawned mob, bomb and missile. Each nextFrame() runs
 * AI and animation for objects near the hero, copies them into tmpArray and sorts that array by
 * z-order. Melee hits, karma attacks and hero collision read tmpArray, so they see the set built
 * by the most recent nextFrame(). Positions are world units in which each maze cell is 64 units
 * square, and Maze.maze is indexed as column + row * 64. Per-type ItemTables drive drops and are
 * saved and loaded through RMS.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import lantenor.MainIntro;

public class CommandCenter {
	/**
	 * Size of both object arrays; add() writes at nCount with no bound check, so callers must keep
	 * the count at or below this.
	 */
	static final int MAX_MOB = 32;
	Dungeon dg;
	/**
	 * Slots filled by add(), counting the hero in slot 0; addBomb and addMissile fill any null
	 * slot without changing it, so loops bounded by nCount can miss those objects.
	 */
	int	nCount;
	obj2D[] objArray = new obj2D[MAX_MOB];
	/**
	 * Hero plus the objects processed within range in the last nextFrame(), sorted by z-order;
	 * only the first nTmpCount entries are current, and later entries can hold objects from
	 * earlier frames.
	 */
	obj2D[] tmpArray = new obj2D[MAX_MOB];
	int nTmpCount;
	/**
	 * Last ten distinct cells the hero entered, newest at index 0, each keyed as column + (row <<
	 * 8); chasing mobs use it as a trail.
	 */
	int[] heroPath = new int[10];
	/**
	 * One birth animation shared by every mob that relocateMOB respawns.
	 */
	MovLoading movBirth = null;
	/**
	 * At most one ItemTable per mob type, in registration order.
	 */
	Vector ItemTables = new Vector();

	CommandCenter(Dungeon dg) {
		this.dg = dg;
		// Slot 0 is reserved for the hero, so mobs added later start at index 1.
		nCount = 1;
		objArray[0] = dg.hero;
		movBirth = new MovLoading(dg.App, true);
		movBirth.syncAnimation(3);
	}

	/**
	 * If a table for this type already exists, the method returns at once, so a later spawn of the
	 * same type with a higher nBonus adds nothing. Otherwise nBonus selects the entries: 0 adds
	 * none, 1 adds two, 2 adds a third that depends on the floor, and any other value, negatives
	 * included, adds a fourth. For example, on floor 3 with nBonus 2 the entries are (400, 6),
	 * (401, 6) and (4, 1).
	 */
	void RegisterItemTable(obj2D obj, int nBonus) {
		for (Enumeration e = ItemTables.elements();e.hasMoreElements();) {
			if (((ItemTable)e.nextElement()).nMobType == obj.nObjType) return;
		}
		ItemTable it = new ItemTable(dg.App, obj.nObjType);
		switch (nBonus) {
		case 0: break;
		case 1: it.addTable(obj.nObjType, 400, 5);
			it.addTable(obj.nObjType, 401, 5); break;// Equipment
		case 2: it.addTable(obj.nObjType, 400, 6);
			it.addTable(obj.nObjType, 401, 6); 
			it.addTable(obj.nObjType, 1+dg.nFloor, 1); break;// Equipment
		default:it.addTable(obj.nObjType, 400, 8);
			it.addTable(obj.nObjType, 401, 8); 
			it.addTable(obj.nObjType, 1+dg.nFloor, 2); 
			it.addTable(obj.nObjType, 100+dg.nFloor, 1); break;// Equipment
		}
		// let every quest add its items to the table
		for (Enumeration e1 = dg.Quests.elements();e1.hasMoreElements();) {
			((Quest)e1.nextElement()).Done_AddItemTable(it);
		}
		ItemTables.addElement(it);
	}

	/**
	 * Every registered table gets pickOne with this object, whatever its type; how each table
	 * matches the object is decided inside pickOne.
	 */
	void turn2Item(obj2D obj) {
		for (Enumeration e1 = ItemTables.elements();e1.hasMoreElements();) {
			((ItemTable)e1.nextElement()).pickOne(obj);
		}
	}

	void saveItemTable(RMS rms) {
		// The count is written first so loadItemTable knows how many tables to read back.
		rms.writeInt(ItemTables.size());
		for (Enumeration e1 = ItemTables.elements();e1.hasMoreElements();) {
			((ItemTable)e1.nextElement()).save(rms);
		}
	}

	void loadItemTable(RMS rms) {
		// The list is cleared first so a second load replaces the tables instead of adding to
		// them.
		ItemTables.removeAllElements();
		int n = rms.readInt();
		for (int i = 0;i < n;i++) {
			ItemTables.addElement(new ItemTable(dg.App, rms));
		}
	}

	/**
	 * Maps a spawn code to an object class. Several codes share a class: 3 becomes a worm of type
	 * 2, 6 and 7 make the same ghost as 8, 18 builds type 9, 11 builds type 10, and 17 builds type
	 * 12. A code that is not listed leaves obj null, and that null still reaches add() and
	 * RegisterItemTable.
	 */
	void add(int nType, int nBonus) {
		obj2D obj = null;
		switch (nType) {
		case 1: obj = new objRat(dg.App, 1); break;
		case 2:
		case 3: nType = 2;obj = new objWorm(dg.App, 2); break;
		case 4: obj = new objSnake(dg.App, 4); break;
		case 5: obj = new objGhost(dg.App, 5); break;
		case 6:
		case 7: obj = new objGhost(dg.App, 8); break;
		case 8: obj = new objGhost(dg.App, 8); break;
		case 9: 
		case 18: obj = new objWired(dg.App, 9, 0); break;
		case 10:
		case 11: nType = 10;obj = new objWired(dg.App, 10, 1); break;
		case 12: 
		case 17: obj = new objWired(dg.App, 12, 2); break;
		case 13: obj = new objRobotMk2(dg.App, 13); break;
		case 14: obj = new objWired(dg.App, 14, 3); break;
		case 15: obj = new objWired(dg.App, 15, 0); 
			// Each boss type clears dg.bBoss once it is spawned.
			dg.bBoss = false;
			break;
		case 16: obj = new objBoss(dg.App, 16); 
			dg.bBoss = false;
			break;
		case 20: obj = new objBoss(dg.App, 17); 
			dg.bBoss = false;
			break;
		case 21: obj = new objBoss(dg.App, 18); 
			dg.bBoss = false;
			break;
		case 26: obj = new objBoss(dg.App, 19); 
			dg.bBoss = false;
			break;
		}
		// The object is stored before its type is registered for drops.
		add(obj);
		RegisterItemTable(obj, nBonus);
	}

	/**
	 * Takes the first free slot anywhere in objArray, which may lie past nCount, and places the
	 * bomb one unit east of the hero. It returns false only when all 32 slots are full. Type 99
	 * makes nextFrame advance the bomb at any distance.
	 */
	boolean addBomb(int nPower) {
		for (int i = 0;i < objArray.length;i++) {
			if (objArray[i] == null) {
				objBomb bomb = new objBomb(dg.App, 99, nPower);
				bomb.xLoc = dg.hero.xLoc + 1;
				bomb.yLoc = dg.hero.yLoc;
				bomb.setTimer(5000);
				objArray[i] = bomb;
				return true;
			}
		}
		return false;
	}

	boolean addMissile(obj2D vol) {
		for (int i = 0;i < objArray.length;i++) {
			if (objArray[i] == null) {
				objArray[i] = vol;
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the first matching slot is cleared and nCount is unchanged, so removing an object below
	 * nCount leaves a null hole that add() will not refill.
	 */
	void destroyObj(obj2D obj) {
		for (int i = 0;i < objArray.length;i++) {
			if (objArray[i] == obj) {
				objArray[i] = null;
				return;
			}
		}
	}

	/**
	 * Sweeps all four facings, using the bomb's hDirection as the blast radius. inSight's four
	 * direction sectors do not overlap, so each target is hit at most once. Only the first nCount
	 * slots are scanned, and those slots are read without a null check. With bEnd set, every slot
	 * holding the bomb is cleared.
	 */
	void doneExplode(objBomb bomb, boolean bEnd) {
		bomb.nDirection = 0;
		while (bomb.nDirection < 4) {
			for (int i = 0; i < nCount;i++) {
				if (objArray[i].nLastAction <= 8 && inSight(objArray[i], bomb, bomb.hDirection)) {
					_Damage(objArray[i], bomb);
				}
			}
			bomb.nDirection++;
		}
		if (bEnd) {
			for (int i = 0;i < objArray.length;i++) {
				if (objArray[i] == bomb) {
					objArray[i] = null;
				}
			}
		}
	}

	/**
	 * Here the hero is the victim and objects of type 18 are the attackers. In case 0 and case 1
	 * the attacker's own facing decides the hit, because the attacker is the watcher passed to
	 * inNarrowSight. Case 2 hits the hero once from every type-18 entry in tmpArray, wherever it
	 * stands. _HP is raised to at least 1 before the cases run.
	 */
	void BossKarmaAttack(objHero hero, int nType) {
		int nOldDirection = hero.nDirection;
		int nWeight = hero.nWeight;
		if (hero._HP <= 0) hero._HP = 1;
		switch (nType) {
		case 0:
			for (int i = 0;i < nCount;i++) {
				if (objArray[i] != null && (objArray[i].nObjType == 18) && inNarrowSight(hero, objArray[i], 128, 32)) {
					_Damage(hero, objArray[i]);
				}
			}
			break;
		case 1:
			for (int i = 0;i < tmpArray.length;i++) {
				if (tmpArray[i] != null && (tmpArray[i].nObjType == 18) && 
					tmpArray[i].nLastAction <= 8 && inNarrowSight(hero, tmpArray[i], 128, 32)) {
					_Damage(hero, tmpArray[i]);
				}
			}
			break;
		case 2:
			for (int i = 0;i < tmpArray.length;i++) {
				if (tmpArray[i] != null && (tmpArray[i] != hero) && (tmpArray[i].nObjType == 18)) {
					_Damage(hero, tmpArray[i]);
				}
			}
			break;
		}
		hero.nDirection = nOldDirection;
		hero.nWeight = nWeight;
		hero.recalc();
	}

	/**
	 * The hero attacks. nWeight is set to 1 for the duration, which in _Damage makes the critical
	 * chance mob.nWeight*5 and the evasion chance 5/mob.nWeight. _HP is clamped to at least 1,
	 * which keeps the nHP/_HP division defined. Example for case 0 at berserk level 0 with nHP
	 * 100, _HP 50 and nAP 20: (100/50*10 + 20 + 100)/3 = 46, so nAP becomes 76. This method does
	 * not restore nAP; recalc() runs at the end.
	 */
	void doneKarmaAttack(objHero hero, int nType) {
		int nOldDirection = hero.nDirection;
		int nWeight = hero.nWeight;
		hero.nWeight = 1;

		if (hero._HP <= 0) hero._HP = 1;
		switch (nType) {
		case 0:
			hero.nAP = 30 + (dg.nBerserkLevel[nType] + 1) * (hero.nHP / hero._HP * 10 + hero.nAP + hero.nHP)/3;
			hero.nDirection = 0;
			while (hero.nDirection < 4) {
				for (int i = 0; i < nCount;i++) {
					if (objArray[i].nLastAction <= 8 && inSight(objArray[i], hero, 48)) {
						_Damage(objArray[i], hero);
					}
				}
				hero.nDirection++;
			}
			break;
		case 1:
			hero.nAP = 30 + (dg.nBerserkLevel[nType] + 1) * (hero.nHP / hero._HP * 10 + hero.nAP + hero.nHP)/3;
			for (int i = 0;i < tmpArray.length;i++) {
				if (tmpArray[i] != null && tmpArray[i].nLastAction <= 8 && inNarrowSight(tmpArray[i], hero, 128, 32)) {
					_Damage(tmpArray[i], hero);
				}
			}
			break;
		// Case 2 has no position test, so each tmpArray entry other than the hero takes four hits,
		// one per facing pass. Because _Damage compares facings, how much each hit is reduced can
		// change from pass to pass.
		case 2:
			hero.nAP = 30 + (dg.nBerserkLevel[nType] + 1) * (hero.nHP / hero._HP * 10 + hero.nAP + hero.nBaseDP)/4;
			hero.nDirection = 0;
			while (hero.nDirection < 4) {
				for (int i = 0; i < tmpArray.length;i++) {
					if (tmpArray[i] != null && tmpArray[i] != hero && tmpArray[i].nLastAction <= 8) {
						_Damage(tmpArray[i], hero);
					}
				}
				hero.nDirection++;
			}
			break;
		}
		hero.nDirection = nOldDirection;
		hero.nWeight = nWeight;
		hero.recalc();
	}

	/**
	 * The object must lie within radius r of the watcher and inside a strip narrower than w on the
	 * side the watcher faces. Example with the watcher facing 0, r 128 and w 32: an offset of
	 * (100, 20) gives 10400, which is at most 16384, and x is positive and 20 < 32, so the result
	 * is true. No wall test is made here.
	 */
	boolean inNarrowSight(obj2D obj, obj2D watcher, int r, int w) {
		int x = obj.xLoc - watcher.xLoc;
		int y = obj.yLoc - watcher.yLoc;
		if (x * x + y * y > r * r) return false;
		switch (watcher.nDirection) {
		case 0: if (x > 0 && w > Math.abs(y)) return true; break;
		case 1: if (y > 0 && w > Math.abs(x)) return true; break;
		case 2: if (x < 0 && w > Math.abs(y)) return true; break;
		case 3: if (y < 0 && w > Math.abs(x)) return true; break;
		}
		return false;
	}

	void relocateMOBs() {
		for (int i = 0; i < nCount;i++) {
			if ((objArray[i] != dg.hero) && (objArray[i] != null)) {
				relocateMOB(objArray[i]);
			}
		}
	}

	/**
	 * With the hero as the argument, this fires the demise event and then respawns every mob of
	 * type 15 to 19 near the hero, each with a reset and the birth animation. For any other
	 * object, only types outside 15 to 19 are reset and get the birth animation; those five types
	 * are moved only.
	 */
	void relocateMOB(obj2D obj) {
		if (obj == dg.hero) {
			dg.OnDungeonEvent(Dungeon.DGE_DEMISE, null, 0);
			for (int i = 0; i < nCount;i++) {
				if ((objArray[i] != dg.hero) && (objArray[i] != null)) {
					if (objArray[i].nObjType == 15 ||
						objArray[i].nObjType == 16 || 
						objArray[i].nObjType == 17 || 
						objArray[i].nObjType == 18 || 
						objArray[i].nObjType == 19)
					for (;;) {
						// random open cell near the hero
						int x = dg.App.getRnd(16) - 8;
						int y = dg.App.getRnd(16) - 8;
						// The ±1 step moves the offset away from zero, since x > 0 becomes x + 1
						// and x <= 0 becomes x - 1. The target cell therefore never shares the
						// hero's column or row.
						x += ((x > 0)?1:-1) + (dg.hero.xLoc >> 6);
						y += ((y > 0)?1:-1) + (dg.hero.yLoc >> 6);
						// Cells outside columns 0 to 60 or rows 1 to 60 are rejected; the loop
						// keeps drawing until it finds an open cell and has no attempt limit.
						if (x < 0 || y <= 0 || x > 60 || y > 60) continue;
						if ((Maze.maze[x + (y << 6)] & 3) == 3) { 
							// The offset inside the cell is hDirection plus getRnd(64 -
							// 2*hDirection), which keeps the object's half-size inside the 64-unit
							// cell.
							objArray[i].xLoc = (x << 6) + dg.App.getRnd((64 - objArray[i].hDirection * 2)) + objArray[i].hDirection;
							objArray[i].yLoc = (y << 6) + dg.App.getRnd((64 - objArray[i].hDirection * 2)) + objArray[i].hDirection;
							objArray[i].reset();
							objArray[i].OnEvent(obj2D.DO_BIRTH, -1);
							objArray[i].mov = movBirth;
							objArray[i].doNextFrame();
							break;
						}
					}
				}
			}
			return;
		}
		for (;;) {
			// random open cell near the hero
			int x = dg.App.getRnd(16) - 8;
			int y = dg.App.getRnd(16) - 8;
			x += ((x > 0)?1:-1) + (dg.hero.xLoc >> 6);
			y += ((y > 0)?1:-1) + (dg.hero.yLoc >> 6);
			// Same cell search as the hero case above.
			if (x < 0 || y <= 0 || x > 60 || y > 60) continue;
			if ((Maze.maze[x + (y << 6)] & 3) == 3) {
				obj.xLoc = (x << 6) + dg.App.getRnd((64 - obj.hDirection * 2)) + obj.hDirection;
				obj.yLoc = (y << 6) + dg.App.getRnd((64 - obj.hDirection * 2)) + obj.hDirection;
				if (obj.nObjType == 15 ||
						obj.nObjType == 16 || 
						obj.nObjType == 17 || 
						obj.nObjType == 18 || 
						obj.nObjType == 19) break;
				obj.reset();
				obj.OnEvent(obj2D.DO_BIRTH, -1);
				obj.mov = movBirth;
				obj.doNextFrame();
				break;
			}
		}

	}

	void add(obj2D obj) {
		objArray[nCount++] = obj;
	}

	/**
	 * Clears tmpArray, unloads each non-hero object among the first nCount slots and drops the
	 * item tables. It then puts the hero back in slot 0 and resets _tmpCount, so loadImage()
	 * starts again from slot 0.
	 */
	void release() {
		for (int i = 0;i < tmpArray.length;i++) tmpArray[i] = null;
		for (int i = 0;i < nCount;i++) {
			if (objArray[i] != dg.hero && objArray[i] != null) {
				objArray[i].unload();
			}
			objArray[i] = null;
		}
		ItemTables.removeAllElements();
		objArray[0] = dg.hero;
		_tmpCount = 0;
		nCount = 1;
		System.gc();
	}

	/**
	 * Loads images slot by slot from _tmpCount and recurses after each successful load(). It stops
	 * at the first load() that returns false and returns true only once every slot up to nCount is
	 * loaded. Callers repeat the call, since progress is kept in _tmpCount. If
	 * MainIntro.verifyCheck0() is true, it returns false without loading.
	 */
	boolean loadImage() {
		Object o = null;
		if (MainIntro.verifyCheck0()) return false;
		if (_tmpCount < nCount) if (objArray[_tmpCount].load()) {
			_tmpCount++;
			loadImage();
		}
		return (nCount == _tmpCount);
	}
	
	/**
	 * Number of leading objArray slots whose load() has succeeded.
	 */
	int _tmpCount = 0;
	
	void saveHeroMovement() {// 셀이 바뀔 때마다 기록
		// Example: the hero at (200, 130) is in column 3, row 2, giving key 3 + (2 << 8) = 515.
		int nKey = (dg.hero.xLoc >> 6) + ((dg.hero.yLoc >> 6) << 8);
		if (nKey != heroPath[0]) {
			// Shifts entries 0 to 8 up by one, dropping the oldest.
			System.arraycopy(heroPath, 0, heroPath, 1, 9);
			heroPath[0] = nKey;
		}
	}

	/**
	 * Objects within 160 units on both axes, and every bomb of type 99, get AI and a frame and are
	 * collected into tmpArray. Chasing objects farther away still move but are not collected.
	 * Objects that are not chasing and are 640 or more units away on either axis are relocated.
	 * Objects in between are frozen. The hero is advanced after all mobs, and its path is recorded
	 * before the sort.
	 */
	void nextFrame() {
		nTmpCount = 1;
		tmpArray[0] = dg.hero;
		for (int i = 0;i < objArray.length;i++) {
			if (objArray[i] != null && dg.hero != objArray[i]) { // hero를 제외하고
				if (inRange(dg.hero, objArray[i], 160, 160) || objArray[i].nObjType == 99) {
					aiMove(dg.hero, objArray[i]);
					objArray[i].doNextFrame();
					tmpArray[nTmpCount++] = objArray[i]; // tmpArray에 등록한다
				} else if (objArray[i].bChasing) {
					aiMove(dg.hero, objArray[i]);
					objArray[i].doNextFrame();
				} else if (!inRange(dg.hero, objArray[i], 640, 640)) {
					relocateMOB(objArray[i]); // 멀리 있으면 다시 배치
				}
			}
		}
		dg.hero.doNextFrame();
		saveHeroMovement();
		qksort(0, nTmpCount - 1);
	}

	/**
	 * Three-way partition: [ilo, ieq) holds keys below the pivot, [ieq, ulo) keys equal to it and
	 * (uhi, ihi] keys above it. Only the outer two ranges are sorted again, so runs of equal keys
	 * end the recursion. The method returns at once if MainIntro.verifyCheck1() is true.
	 */
	void qksort(int ilo, int ihi) {// getZOrder()가 작은게 앞에 간다.
		Object o = null;
		if (MainIntro.verifyCheck1()) return;
		if (ilo >= ihi) return;
		int pivot = tmpArray[(ilo + ihi) / 2].getZOrder();
		int ulo = ilo;
		int ieq = ilo;
		int uhi = ihi;
		obj2D tempEntry;
		while (ulo <= uhi) {
			if (tmpArray[uhi].getZOrder() > pivot)
				uhi--;
			else {
				tempEntry = tmpArray[ulo];
				tmpArray[ulo] = tmpArray[uhi];
				tmpArray[uhi] = tempEntry;
				if (tmpArray[ulo].getZOrder() < pivot) {
					tempEntry = tmpArray[ieq];
					tmpArray[ieq] = tmpArray[ulo];
					tmpArray[ulo] = tempEntry;
					ieq++;
				}
				ulo++;
			}
		}
		qksort(ilo, ieq - 1);
		qksort(uhi + 1, ihi);
	}

	/**
	 * Damage is nAP scaled by 80 to 119 percent. When the two facings differ, the defender's nDP
	 * reduces it, then the result is floored at 1, a critical hit doubles it and evasion may zero
	 * it. nCoL and nEoL are percent chances from the weight ratio, and both weights must be
	 * nonzero. Example: nAP 50 at 100 percent against nDP 20 gives nR = 20 and damage 40; damage
	 * 40 against nDP 80 gives nR = 25 and damage 10. The method returns true when the defender
	 * dies.
	 */
	boolean _Damage(obj2D mob, obj2D atk) {
		boolean bCritical = false;
		int nDamage = atk.nAP * (dg.App.getRnd(40) + 80)/100;
		int nCoL = mob.nWeight * 5 / atk.nWeight;
		int nEoL = atk.nWeight * 5 / mob.nWeight;
		if (atk.nObjType == 18 && nEoL > 50) nEoL = 0;
		if (mob.nDirection != atk.nDirection) { // 대미지 감소
			if (nDamage > mob.nDP) {
				int nR = mob.nDP * 50 / nDamage;
				nDamage = nDamage * (100 - nR) / 100; // DP 는 아무리 커봤자 공격력절반만 차단
			} else { 
				int nR = nDamage * 50 / mob.nDP;
				nDamage = nDamage * nR / 100;
			}
		}
		if (nDamage <= 0) nDamage = 1;
		if (dg.App.getRnd(100) < nCoL) {
			bCritical = true;
			if (mob == dg.hero) dg.OnDungeonEvent(Dungeon.DGE_CRITICAL_DAM, mob, 0);
			if (atk == dg.hero) dg.OnDungeonEvent(Dungeon.DGE_CRITICAL_HIT, atk, 0);
			nDamage <<= 1;
		}
		if (dg.App.getRnd(100) < nEoL) nDamage = 0;
		// Hits from type 18 are capped at 100, after any doubling.
		if (atk.nObjType == 18 && nDamage > 100) nDamage = 100;
		mob._HP -= nDamage;
		// A MovHit already pending on the defender adds this hit's damage to its total; otherwise
		// a new MovHit is attached.
		if (mob.postMov != null && mob.postMov.nMovType == 1) { 
			((MovHit)mob.postMov).nDamage += nDamage;
		} else {
			mob.postMov = new MovHit(dg.App, true);
			mob.postMov.syncAnimation(50);
		}
		// This changes only the value passed to initParam; HP has already been reduced.
		if (nEoL > 100) nDamage = -1;
		((MovHit)mob.postMov).initParam(bCritical, nDamage, mob);
		if (mob._HP <= 0) {
			mob.bHold = false;
			mob.OnEvent(obj2D.DO_DEAD, -1);
			dg.App.doVibration();
			if (mob != dg.hero) dg.OnDungeonEvent(Dungeon.DGE_KILL, mob, 0);
			return true;
		}
		return false;
	}

	/**
	 * The hero is hit when it lies within a circle of radius obj.hDirection around obj, and only
	 * while the hero's nLastAction is below 9. The method returns false if
	 * MainIntro.verifyCheck1() is true.
	 */
	boolean AttackR(obj2D obj) {
		Object o = null;
		if (MainIntro.verifyCheck1()) return false;

		if (dg.hero.nLastAction >= 9) return false;
		int x = obj.xLoc - dg.hero.xLoc;
		int y = obj.yLoc - dg.hero.yLoc;
		int r = obj.hDirection;
		if (x * x + y * y > (r * r)) return false;
		_Damage(dg.hero, obj);
		return true;
	}

	/**
	 * Builds a hit box in front of the attacker. It reaches hDirection ahead, is 32 units thick
	 * along the facing axis and hDirection wide across it. A non-hero attacker tests only
	 * tmpArray[0], returns true on its first hit, and tests nothing at all while TOB3.CHEAT is
	 * set. The hero tests every current tmpArray entry and halves its nAP after each hit, so later
	 * targets take less damage; recalc() follows.
	 */
	boolean AttackM(obj2D obj) {
		int xLoc = obj.xLoc;
		int yLoc = obj.yLoc;
		int hLoc, wLoc = hLoc = obj.hDirection;

		switch (obj.nDirection) {
		case 0:xLoc += obj.hDirection;wLoc = 32;break;
		case 1:yLoc += obj.hDirection;hLoc = 32;break;
		case 2:xLoc -= obj.hDirection;wLoc = 32;break;
		case 3:yLoc -= obj.hDirection;hLoc = 32;break;
		}

		int i = 0;
		int l = 1;
		// hero가 공격할 때는 tmpArray 전체와 비교한다.
		if (obj == dg.hero) {
			i = 0;
			l = nTmpCount;
		}
		for (;i < l;i++) {
			if (obj != dg.hero && TOB3.CHEAT) break;
			if ((tmpArray[i] != obj) && 
				tmpArray[i].nLastAction < 9 &&
				tmpArray[i].xLoc <= (xLoc + wLoc) &&
				(tmpArray[i].xLoc + tmpArray[i].hDirection) >= xLoc &&
				tmpArray[i].yLoc <= (yLoc + hLoc) &&
				(tmpArray[i].yLoc + tmpArray[i].hDirection) >= yLoc) {
				_Damage(tmpArray[i], obj);
				tmpArray[i].bChasing = true;
				if (obj.nObjType != 0) return true;
				obj.nAP /=2;
			}
		}
		if (obj.nObjType == 0) ((objHero)obj).recalc();
		return false;
	}
	
	/**
	 * Returns false when nCoolTimeM is 0, so objects without a melee cooldown never count as in
	 * melee range. Otherwise it tests an hDirection-sized box shifted hDirection units ahead for
	 * overlap with the target's box.
	 */
	boolean inMAttackRange(obj2D obj, obj2D objTarget) {// chance to collide
		if (obj.nCoolTimeM == 0) return false;
		int xLoc = obj.xLoc;
		int yLoc = obj.yLoc;
		int hLoc, wLoc = hLoc = obj.hDirection;

		switch (obj.nDirection) {
		case 0:xLoc += obj.hDirection;break;
		case 1:yLoc += obj.hDirection;break;
		case 2:xLoc -= obj.hDirection;break;
		case 3:yLoc -= obj.hDirection;break;
		}
		if ((objTarget.xLoc) <= (xLoc + wLoc) &&
			(objTarget.xLoc + objTarget.hDirection) >= xLoc &&
			objTarget.yLoc <= (yLoc + hLoc) &&
			(objTarget.yLoc+ objTarget.hDirection) >= yLoc) {
			return true;
		}
		return false;
	}

	/**
	 * Tries facings 0 to 3 and leaves obj turned to the first one whose 16-unit strip within
	 * rRange contains the target. The old facing is restored only when none matches.
	 */
	boolean inRAttackRange(obj2D obj, obj2D objTarget) { // 조준: 맞는 방향이면 그 방향을 유지
		int nLastDirection = obj.nDirection;
		obj.nDirection = 0;
		while (obj.nDirection < 4) {
			if (inNarrowSight(objTarget, obj, obj.rRange, 16)) return true;

			obj.nDirection++;
		}
		obj.nDirection = nLastDirection;
		return false;
	}

	/**
	 * Moves nV units, with non-hero objects at half speed unless chasing. The probe point is nV +
	 * hDirection ahead, the leading edge. When it is blocked, the object snaps flush to the cell
	 * wall instead. Example facing east with x 100 and hDirection 10: (100 & -64) + 64 - 10 = 118.
	 * Afterwards the cross axis is clamped so the object stays inside its corridor. The return
	 * value is false when the object was blocked or the hero bumped an object.
	 */
	boolean Go(obj2D obj) {
		Object o = null;
		if (MainIntro.verifyCheck0()) return false;

		boolean bCanGo = true;

		int xLoc = obj.xLoc;
		int yLoc = obj.yLoc;
		// Reduce speed to half, when not chasing.
		int nV = obj.bChasing || obj.nObjType == 0? obj.nSpeed : obj.nSpeed / 2;
		int nM = nV + obj.hDirection;

		switch (obj.nDirection) {
		case 0:if (!(bCanGo = isSpace(xLoc + nM, yLoc))) xLoc = (xLoc & -64) + 64 - obj.hDirection;
			else xLoc += nV; break;
		case 1:if (!(bCanGo = isSpace(xLoc, yLoc + nM))) yLoc = (yLoc & -64) + 64 - obj.hDirection;
			else yLoc += nV; break;
		case 2:if (!(bCanGo = isSpace(xLoc - nM, yLoc))) xLoc = (xLoc & -64) + obj.hDirection;
			else xLoc -= nV; break;
		case 3:if (!(bCanGo = isSpace(xLoc, yLoc - nM))) yLoc = (yLoc & -64) + obj.hDirection;
			else yLoc -= nV; break;
		}

		if (obj == dg.hero) {
			if (bCanGo) {
				// An item drop in the way is picked up and does not block; it is marked
				// DO_RELOCATE only if the inventory accepts it. Any other close object stops the
				// hero before its position is written.
				for (int i = 1; i < nTmpCount;i++) { // Collision Check
					if ((tmpArray[i].nLastAction <= obj2D.DO_ATTACKKED || tmpArray[i].nLastAction == obj2D.DO_BOOTY) && 
							inMAttackRange(obj, tmpArray[i])) {
						if (tmpArray[i].nDropItem <= 0) {
							return false;
						}
						if (dg.addItem(tmpArray[i].nDropItem, 1)) {
							tmpArray[i].nLastAction = obj2D.DO_RELOCATE;
						}
					}
				}
			} else { // Location Check
				// A hero blocked by a wall checks the point 32 units ahead for a building
				// entrance.
				switch (obj.nDirection) {
				case 0:checkPlace(obj.xLoc + 32, obj.yLoc);break;
				case 1:checkPlace(obj.xLoc, obj.yLoc + 32);break;
				case 2:checkPlace(obj.xLoc - 32, obj.yLoc);break;
				case 3:checkPlace(obj.xLoc, obj.yLoc - 32);break;
				}
			}
		}
		if (obj.nDirection == 0 || obj.nDirection == 2) {
			if (!isSpace(xLoc, yLoc - obj.hDirection)) yLoc = (yLoc & -64) + obj.hDirection;
			if (!isSpace(xLoc, yLoc + obj.hDirection)) yLoc = (yLoc & -64) + 64 - obj.hDirection;
		} else {
			if (!isSpace(xLoc - obj.hDirection, yLoc)) xLoc = (xLoc & -64) + obj.hDirection;
			if (!isSpace(xLoc + obj.hDirection, yLoc)) xLoc = (xLoc & -64) + 64 - obj.hDirection;
		}
		obj.xLoc = xLoc;
		obj.yLoc = yLoc;
		return bCanGo;
	}

	/**
	 * True when any current tmpArray entry after index 0 is closer in Manhattan distance than the
	 * hero's size plus its own.
	 */
	boolean isBlocked(int xLoc, int yLoc) {
		for (int i = 1;i < nTmpCount;i++) {
			if ((Math.abs(xLoc - tmpArray[i].xLoc) + Math.abs(yLoc - tmpArray[i].yLoc)) < (dg.hero.hDirection + tmpArray[i].hDirection)) return true;
		}
		return false;
	}

	/**
	 * Works in 32-unit tiles. Each of the first three building entries packs the column in its low
	 * 8 bits and the row above them; for example, 0x0A05 means column 5, row 10. A match fires
	 * DGE_ENTER with the building index.
	 */
	void checkPlace(int xLoc, int yLoc) {
		xLoc >>= 5;
		yLoc >>= 5;
		for (int i = 0;i < 3;i++) {
			int pxLoc = dg.map.building[i] & 255;
			int pyLoc = dg.map.building[i] >> 8;
			if (xLoc == pxLoc && yLoc == pyLoc) {
				dg.OnDungeonEvent(Dungeon.DGE_ENTER, null, i);
				return;
			}
		}
	}

	/**
	 * xLoc >> 6 is the column and yLoc & -64 equals row * 64, so their sum is the same index as
	 * column + (row << 6). Example: (130, 200) gives 2 + 192 = 194. A cell is open when both low
	 * bits are set.
	 */
	boolean isSpace(int xLoc, int yLoc) {
		xLoc >>= 6;
		yLoc &= -64;
		return (Maze.maze[(xLoc + yLoc)] & 3) == 3;
	}

	boolean inRange(obj2D hero, obj2D mob, int dx, int dy) {
		return Math.abs(hero.xLoc - mob.xLoc) < dx && Math.abs(hero.yLoc - mob.yLoc) < dy;
	}

	/**
	 * The target must lie within radius r and inside the 90-degree sector the watcher faces. For
	 * west and north the arguments are swapped, so the wall walk always steps in a positive
	 * direction.
	 */
	boolean inSight(obj2D obj, obj2D watcher, int r) {
		int x = obj.xLoc - watcher.xLoc;
		int y = obj.yLoc - watcher.yLoc;
		if (x * x + y * y > r * r) return false;
		switch (watcher.nDirection) {
		case 0:if (x > 0 && x > Math.abs(y)) return _canHSeeThrough(watcher, obj); break;
		case 1:if (y > 0 && y > Math.abs(x)) return _canVSeeThrough(watcher, obj); break;
		case 2:if (x < 0 && (-x) > Math.abs(y)) return _canHSeeThrough(obj, watcher); break;
		case 3:if (y < 0 && (-y) > Math.abs(x)) return _canVSeeThrough(obj, watcher); break;
		}
		return false;
	}

	/**
	 * Samples every 16 units along x and interpolates y with integer division; the end point
	 * itself is not tested.
	 */
	boolean _canHSeeThrough(obj2D mob1, obj2D mob2) {
		int x1 = mob1.xLoc;
		int y1 = mob1.yLoc;
		int dx = mob2.xLoc - x1;
		int dy = mob2.yLoc - y1;
		int x, y;
		for (x = 0;x < dx;x += 16) {
			y = x * dy / dx;
			if (!isSpace(x + x1, y + y1)) return false;
		}
		return true;
	}

	boolean _canVSeeThrough(obj2D mob1, obj2D mob2) {
		int x1 = mob1.xLoc;
		int y1 = mob1.yLoc;
		int dx = mob2.xLoc - x1;
		int dy = mob2.yLoc - y1;
		int x, y;
		for (y = 0;y < dy;y += 16) {
			x = y * dx / dy;
			if (!isSpace(x + x1, y + y1)) return false;
		}
		return true;
	}

	/**
	 * Collects every direction that reduces the distance on either axis. A standing mob picks one
	 * at random. A moving mob keeps its heading if it is already a candidate. If the positions are
	 * equal there are no candidates and the chase ends.
	 */
	void shortChase(obj2D mob, int dxLoc, int dyLoc) {
		int avail = 0;
		if (dxLoc > mob.xLoc) que[avail++] = obj2D.TO_EAST;
		if (dxLoc < mob.xLoc) que[avail++] = obj2D.TO_WEST;
		if (dyLoc > mob.yLoc) que[avail++] = obj2D.TO_SOUTH;
		if (dyLoc < mob.yLoc) que[avail++] = obj2D.TO_NORTH;

		if (avail > 0) {
			if (mob.nLastAction == obj2D.DO_STAND) {
				mob.OnEvent(obj2D.DO_WALK, que[dg.App.getRnd(avail)]);
			} else {
				for (int i = 0;i < avail;i++) if (mob.nDirection == que[i]) return; // 이미 맞는 방향이면 유지
				mob.OnEvent(obj2D.DO_WALK, que[dg.App.getRnd(avail)]);
			}
		} else mob.bChasing = false; // Cancel Hunt
		return;
	}

	void shortChaseR(obj2D mob, int dxLoc, int dyLoc) {
		int avail = 0;
		// Closes the axis with the shorter distance, to line up with the target.
		if (Math.abs(dxLoc - mob.xLoc) < Math.abs(dyLoc - mob.yLoc)) {
			if (dxLoc > mob.xLoc) que[avail++] = obj2D.TO_EAST;
			if (dxLoc < mob.xLoc) que[avail++] = obj2D.TO_WEST;
		} else {
			if (dyLoc > mob.yLoc) que[avail++] = obj2D.TO_SOUTH;
			if (dyLoc < mob.yLoc) que[avail++] = obj2D.TO_NORTH;
		}

		if (avail > 0) {
			if (mob.nLastAction == obj2D.DO_STAND) {
				mob.OnEvent(obj2D.DO_WALK, que[dg.App.getRnd(avail)]);
			} else {
				for (int i = 0;i < avail;i++) if (mob.nDirection == que[i]) return; // 이미 맞는 방향이면 유지
				mob.OnEvent(obj2D.DO_WALK, que[dg.App.getRnd(avail)]);
			}
		} else mob.bChasing = false; // Cancel Hunt
		return;
	}

	/**
	 * Moves the mob along its facing axis so it touches the hero, at a distance equal to their
	 * summed sizes; the cross axis is unchanged. The move happens only if the new point's cell is
	 * open.
	 */
	void alignPosition(obj2D hero, obj2D mob) {
		int d = hero.hDirection + mob.hDirection;
		int xLoc = mob.xLoc;
		int yLoc = mob.yLoc;
		switch (mob.nDirection) {
		case obj2D.TO_EAST:xLoc = hero.xLoc - d;break;
		case obj2D.TO_SOUTH:yLoc = hero.yLoc - d;break;
		case obj2D.TO_WEST:xLoc = hero.xLoc + d;break;
		case obj2D.TO_NORTH:yLoc = hero.yLoc + d;break;
		}
		if (isSpace(xLoc, yLoc)) {
			mob.xLoc = xLoc;
			mob.yLoc = yLoc;
		}
	}

	/**
	 * Scratch list shared by shortChase and shortChaseR and refilled on each call.
	 */
	int[] que = new int[4];

	/**
	 * Bombs and mobs whose nLastAction is above 5 are skipped. A chasing mob tries, in order:
	 * melee, ranged attack, a short chase within 64 units, waiting while nDoing > 0, following the
	 * hero's trail, then walking while the hero is in sight; otherwise it gives up. A mob that is
	 * not chasing starts when it sees the hero, or wanders when nDoing < 0.
	 */
	void aiMove(obj2D hero, obj2D mob) {
		if (mob.nObjType == 99 || mob.nLastAction > 5) {
			return;
		} else

		if (mob.bChasing) {
			if (inMAttackRange(mob, hero)) {
				switch (mob.nLastAction) {
				case 0:alignPosition(hero, mob);mob.OnEvent(obj2D.DO_ATTACKM, -1);break;// inMAttackRange에서 정렬만은 수행될 수 있도록
				case 1:mob.bHold = false;mob.OnEvent(obj2D.DO_STAND, -1);break;// Don't include Attacking. change direction on next idle.
				}
				return;
			} else
			if (mob.nCoolTimeR > 0 && inRAttackRange(mob, hero)) {
				switch (mob.nLastAction) {
				case 0:mob.OnEvent(obj2D.DO_ATTACKR, -1);break;
				case 1:mob.bHold = false;mob.OnEvent(obj2D.DO_STAND, -1);break;// Don't include Attacking. change direction on next idle.
				}
				return;
			}

			if (inRange(hero, mob, 64, 64)) {
				if (mob.nCoolTimeR > 0) shortChaseR(mob, hero.xLoc, hero.yLoc);
				else shortChase(mob, hero.xLoc, hero.yLoc);
				return;
			}

			if (mob.nDoing > 0) return;

			int mx = mob.xLoc >> 6;
			int my = mob.yLoc >> 6;
			int mobKey = mx + (my << 8);
			int nNewDirection = -1;
			// Index 0 is skipped because the step taken is toward heroPath[i - 1], the cell the
			// hero entered next. A change on the y axis overrides one on the x axis, because it is
			// assigned last.
			for (int i = 1;i < 10;i++) {
				if (heroPath[i] == mobKey) {
					int nx = heroPath[i - 1] & 255;
					int ny = heroPath[i - 1] >> 8;
					if (nx > mx) nNewDirection = 0;
					if (nx < mx) nNewDirection = 2;
					if (ny > my) nNewDirection = 1;
					if (ny < my) nNewDirection = 3;
					mob.OnEvent(obj2D.DO_WALK, nNewDirection);
					return;
				}
			}
			if (inSight(hero, mob, mob.rRange))
				mob.OnEvent(obj2D.DO_WALK, -1);
			else mob.bChasing = false; // Cancel Hunt
		} else
		if (inSight(hero, mob, mob.rRange)) {
			mob.bChasing = true;
			mob.bHold = false;
			mob.nDoing = 0; // Cancel current Going path
			shortChase(mob, hero.xLoc, hero.yLoc);
			return;
		} else if (mob.nDoing < 0) {
			switch (mob.nLastAction) {
			case 0:
				// Adding 1 plus getRnd(3) and masking with 3 gives a direction other than the
				// current one whenever getRnd(3) returns 0 to 2.
				mob.OnEvent(obj2D.DO_WALK, ((mob.nDirection + dg.App.getRnd(3) + 1) & 3)); // Rnd 탐색 방향
				break;
			default:
				mob.OnEvent(obj2D.DO_STAND, -1);
				break;
			}
			return;
		}
	}
}
