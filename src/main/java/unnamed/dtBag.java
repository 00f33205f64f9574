/*
 * Keeps a 30-slot item bag where each int packs one item: the low 12 bits hold the item id, bits
 * 12–19 its icon, bits 20–27 a count and bit 28 an equipped flag. Ids below 200 are single gear
 * pieces whose count field holds a condition value, set to 100 when added. Higher ids stack up to
 * 99 per slot. Item names, icons and prices come from a text table that is read once and keyed by
 * the id. The add, remove and trim methods keep used slots sorted by id and packed at the front,
 * and countItemLeft and the full-bag check rely on that.
 */
package unnamed;

import lantenor.MainIntro;

public class dtBag {

    /**
     * Bag slots; a zero word is an empty slot.
     */
    int [] iBag = new int[30];
    static TextFile txtItemList = null;
    
    /**
     * Each flag is a distinct power of two, so the fCategory entries can combine them with | and
     * test them with &.
     */
    static final int ITEM_FIX = 32;
    static final int ITEM_USE = 16;
    static final int ITEM_SELL = 8;
    static final int ITEM_BELT = 4;
    static final int ITEM_EQUIP = 2;
    static final int ITEM_TEXT = 1;
    static final int [] fCategory = new int [] {
        ITEM_FIX|ITEM_SELL|ITEM_EQUIP,
        ITEM_FIX|ITEM_SELL|ITEM_EQUIP,
        ITEM_BELT|ITEM_TEXT,
        0,
        ITEM_USE|ITEM_SELL|ITEM_BELT|ITEM_TEXT,
        ITEM_SELL,
    };
        
    /**
     * Reads the item table only on first use; every lookup below calls this before readScene, so
     * the table is ready.
     */
    static void initItemDictionary(){
        if (txtItemList == null){
            txtItemList = new TextFile();
            txtItemList.read(TextFile.TYPE_MISC, 2);
            txtItemList.bQuickSearch = true;
        }
    }
    
    static String getItemName(int nItem){
        initItemDictionary();
        // Only the id bits select the entry, so a full packed bag word can be passed in.
        txtItemList.readScene(nItem & 0xfff);
        return txtItemList.readNextLine();
    }
    static int getItemIcon(int nItem){
        initItemDictionary();
        txtItemList.readScene(nItem & 0xfff);
        return txtItemList.getIntArg(0);
    }
    /**
     * Gear (id below 200) whose condition field is not 100 sells at half the table price scaled by
     * condition: price 300 at condition 50 gives 300/2*50/100 = 75. Stackables and full-condition
     * gear return the table price.
     */
    static int getItemPrice(int nItem){
        initItemDictionary();
        txtItemList.readScene(nItem & 0xfff);
        if ((nItem & 0xfff) < 200){
            int c = (nItem >> 20) & 0xff;
            if (c != 100)
                return (txtItemList.getIntArg(1) / 2 * c) / 100;
        }
        return txtItemList.getIntArg(1);    
    }
    int getItemBoxEmptyCount(){
        int iCnt = 0;
        for (int i = 0; i < iBag.length; i++) 
            if (iBag[i] == 0)
                iCnt++;
        return iCnt;
    }

    /**
     * Writes the packed slots as they are; load must read back into the same 30-slot array.
     */
    void save(RMS rms){
        rms.writeIntArray(iBag);
    }
    void load(RMS rms){
        rms.readIntArray(iBag);
    }

    /**
     * Adds nAddCount of nItem and returns how many could not be stored because the bag is full. It
     * first tops up existing stacks of the same stackable id that are below 99, then inserts new
     * slots at the sorted position, recursing for each further stack of 99. Example: 150 of id 205
     * into an empty bag inserts 99 at slot 0; the recursive call skips that full stack and inserts
     * 51 at slot 1.
     */
    int _addItem(int nItem, int nAddCount){
        int nInsertPoint = 0;
        if (nAddCount == 0)
            return 0;
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i] & 0xfff);
            int nCount = (iBag[i] >> 20)&0xff;
            // After a full pass without a break this is the last slot, which is used only if it is
            // empty.
            nInsertPoint = i;
            if ((nItem & 0xfff) < key || key == 0)
                break;
            else if ((nItem & 0xfff) == key && key >= 200 && (nCount < 99) ){
                nCount += nAddCount;
                if (nCount > 99){
                    nAddCount = nCount - 99;
                    nCount = 99;
                    // Carries the stack's word with its count cleared, so the new stack reuses its
                    // icon bits.
                    nItem = iBag[i] & 0xF00FFFFF;
                }else
                    nAddCount = 0;
                iBag[i] = (iBag[i] & 0xF00FFFFF) | ((nCount) << 20);
                if (nAddCount == 0)
                    return 0;
                
            }
        }
        // Slots are packed, so a used last slot means no free slot remains.
        if (iBag[iBag.length-1] > 0)
            return nAddCount;
        // A gear piece takes one slot at condition 100, whatever nAddCount is.
        if ((nItem & 0xfff) < 200){
            _insertItem(nInsertPoint, nItem, 100);
            return 0;
        }else{
            int d = nAddCount > 99 ? 99 : nAddCount;
            _insertItem(nInsertPoint, nItem, d);
            nAddCount -= d;
            return _addItem(nItem, nAddCount);
        }
    }
    /**
     * Shifts the slots from nPos one place right, dropping the last slot, which callers check is
     * empty. It then writes the packed word with icon and count.
     */
    void _insertItem(int nPos, int nItem, int nCount){
        System.arraycopy(iBag, nPos,
                         iBag, nPos+1, iBag.length - nPos - 1);
        iBag[nPos] = nItem | (getItemIcon(nItem)<<12) | (nCount<<20);
    }
    void _sellGear(int nIndex){
        iBag[nIndex] = 0;
        _trimBag();
    }
    /**
     * Removes from the highest matching slots first. A gear slot counts as the whole request, so
     * each call removes one gear piece. Stacks are emptied in turn until a partial one absorbs the
     * rest. Emptied slots are closed up by _trimBag.
     */
    boolean _removeItem(int nItem, int nRemoveCount){
        boolean bRefresh = false;
        nItem &= 0xfff;
        for (int i = iBag.length -1; i >= 0 && nRemoveCount > 0; i--){ 
            if ((iBag[i] & 0xfff) == nItem){
                int nCount = (iBag[i] >> 20)&0xff;
                if (nItem < 200)
                    nCount = nRemoveCount;
                if (nCount > nRemoveCount){
                    nCount -= nRemoveCount;
                    iBag[i] = (iBag[i] & 0xF00FFFFF) | ((nCount) << 20);
                    break;
                }else{
                    nRemoveCount -= nCount;
                    iBag[i] = 0;
                    bRefresh = true;
                }
            }
        }
        if (bRefresh)
            _trimBag();
        return false;
    }
    /**
     * Each pass moves everything after the last blank of a run down onto that blank, clears the
     * final slot and recurses until no used slot follows a blank. Each recursion closes one gap
     * slot: [A,0,0,B] becomes [A,0,B,0] and then [A,B,0,0].
     */
    void _trimBag(){
        int nStartBlank = -1;
        for (int i = 0; i < iBag.length; i++){ 
            if (nStartBlank >= 0 && iBag[i] > 0){
                System.arraycopy(iBag, i, iBag, nStartBlank, iBag.length - i);
                iBag[iBag.length-1] = 0;
                _trimBag();
                return;
            }
            if (iBag[i] == 0)
                nStartBlank = i;
        }
    }
    /**
     * Slots are sorted by id, so the scan stops at the first empty slot or at a higher id.
     */
    int countItemLeft(int nItem){
        int nTotalCount = 0;
        nItem &= 0xfff;
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i] & 0xfff);
            if (key == 0 || key > nItem)
                break;
            else if (key == nItem){
                int nCount = (iBag[i] >> 20)&0xff;
                nTotalCount += nCount;
            }
        }
        return nTotalCount;
    }
    /**
     * Sets or clears bit 28 on every slot whose id/100 equals nCategory and on slots with the same
     * id as nItem. Clearing keeps only the low 28 bits.
     */
    void _equip(int nItem, int nCategory, boolean bEquip){
        for (int i = 0; i < iBag.length; i++){
            if ((nCategory == (iBag[i]&0xfff)/100) || (nItem&0xfff)==(iBag[i]&0xfff))
            {
                if (bEquip)
                    iBag[i] |= ((1<<28));
                else
                    iBag[i] &= ((1<<28) - 1);
            }
        }
    }
    /**
     * The equipped slot of a category is the first one with bit 28 or higher set, and its count
     * field holds durability. nNewDuration is shifted in unmasked, so it must fit in 8 bits.
     */
    void setGearDur(int nType, int nNewDuration){
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i]&0xfff);
            if (iBag[i]> ((1<<28)-1) && key/100 == nType){
                iBag[i] = (iBag[i]&0xF00FFFFF) 
                                | ((nNewDuration) << 20);
                return;
            }
        }
    }
    int getGearDur(int nType){
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i]&0xfff);
            if (iBag[i]> ((1<<28)-1) && key/100 == nType){
                return (iBag[i] >> 20)&0xFF;
            }
        }
        return 0;
    }
    /**
     * Pours karma into stacks of ids 200, 201 and 202 in slot order, capping each stack at 99. One
     * karma fills four units of 200 or two of 201, and leftover units convert back with
     * truncation. For example, karma 30 into a 200 stack of 90 adds 120 units, the stack caps at
     * 99, and the 111 left over become 111>>2 = 27 karma for later stacks.
     */
    void addKarma(int nKarma){
        Object txtSIM = null;
        if (MainIntro.verifyCheck1()) return;
        
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i]&0xfff);
            switch(key){
                case 200:
                    nKarma = _addCount(i, nKarma<<2) >> 2;
                    break;
                case 201:
                    nKarma = _addCount(i, nKarma<<1) >> 1;
                    break;                    
                case 202:
                    nKarma = _addCount(i, nKarma);
                    break;
            }
        }
    }
    /**
     * Adds to slot i's count, caps it at 99 and returns the amount that did not fit.
     */
    int _addCount(int i, int nAdd){
        int nCount = (iBag[i] >> 20)&0xff;
        nCount += nAdd;
        if (nCount > 99){
            nAdd = nCount - 99;
            nCount = 99;
        }else
            nAdd = 0;
            
        iBag[i] = (iBag[i] & 0xF00FFFFF) | ((nCount) << 20);
        return nAdd; 
    }
    /**
     * Returns the slot index of the equipped item of category nType, or -1 if there is none.
     */
    int findEquipedGear(int nType){
        for (int i = 0; i < iBag.length; i++){ 
            int key = (iBag[i]&0xfff);
            if (iBag[i]> ((1<<28)-1) && key/100 == nType){
                return i;
            }
        }
        return -1;
    }
}
