/*
 * Tracks one quest's goals and progress for a Dungeon: the setup comes from a quest text resource,
 * progress per goal slot lives in nCParam, and completion sets trigger nTriggerIndex+100 on the
 * dungeon. A quest is built either from an index, for a new quest, or from an RMS reader, to
 * restore a saved one. Game events reach it through the Done_* methods, which update progress for
 * the matching quest types and then re-run _isDone. Done_Reward pays out, takes the collected
 * items and sets the index to -1.
 */
package unnamed;

public class Quest
{
	
	int nTriggerIndex;	//任务编号
	int nQuestType;		//类型
	boolean bDone;		//已经完成
	
	/**
	 * nParam1 holds the target mob or item id per slot, nParam2 the required count, nParam3 extra
	 * drop or trigger arguments, and nCParam the current count; _isDone checks all three slots.
	 */
	int[] nParam1=new int[3];
	int[] nParam2=new int[3];
	int[] nParam3=new int[3];
	int[] nCParam=new int[3];
	String[] sParam=null;
	String[] sCParam=null;
	
	String strTitle;
	
	int nRewardGold;
	int nRewardItem;
	int nRewardItemCount;
	
	static final int QST_KILL=1;//到处杀怪
	static final int QST_HUNT=2;//到处挖矿
	static final int QST_DROP=3;//到处杀某种怪打矿
	static final int QST_DHL=4;	//制作东西
	static final int QST_TRG=5;	//触发指定的回调
	
	Dungeon dg;
	
	Quest(Dungeon _dg,int nIndex) 
	{ 
		dg=_dg; 
		bDone=false;
		loadQuest(nIndex);
	}
	
	Quest(Dungeon _dg,RMS rs)
	{ 
		dg=_dg; 
		bDone=false;
		_load(rs);
	}
	
	void save(RMS rs)
	{
		rs.writeInt(nTriggerIndex);
		rs.writeIntArray(nCParam);
		rs.writeBool(bDone);
	}
	
	void _load(RMS rs)
	{
		nTriggerIndex=rs.readInt();
		
		// loadQuest resets nCParam and may recount it from the bag, so the saved progress and done
		// flag read next overwrite that; the order must match save: index, progress array, done
		// flag.
		loadQuest(nTriggerIndex);
		
		rs.readIntArray(nCParam);
		bDone=rs.readBool();		
		
	}
	
	//读取某一条任务的配置
	void loadQuest(int nIndex)
	{
		this.nTriggerIndex=nIndex;
		
		//每行的读取都有固定含义
		/*
		0分支：nQuestType, nRewardGold, nRewardItem,nRewardItemCount, strTitle
		1分支：mob_type, mob_count
		2分支：item_type, item_count
		3分支：mob_type, ore_type, ore_percent
		20-22分支：触发类任务每一项的描述
		*/
		TextFile qst= new TextFile();
		qst.read(TextFile.TYPE_QUEST,nIndex);
		qst.readScene(0);
		nQuestType=qst.getIntArg(0);
		nRewardGold=qst.getIntArg(1);
		nRewardItem=qst.getIntArg(2);
		nRewardItemCount=qst.getIntArg(3);
		//读下一行的title
		strTitle=qst.readNextLine();
		//然后读对应的描述
		//nQuestType 1表示 kill，其它都走hunt/drop模板
		qst.readScene(nQuestType==QST_KILL?1:2);
		// Three id/count pairs are packed as args 0/1, 2/3 and 4/5; for example "7 10 0 0 0 0"
		// asks for 10 of id 7 in slot 0 and leaves two slots needing 0, which count as already
		// met.
		for(int i=0;i<3;i++)
		{
			nParam1[i]=qst.getIntArg(i*2);
			nParam2[i]=qst.getIntArg(i*2+1);
			nCParam[i]=0;
		}
		
		// Drop and trigger quests read a third scene, numbered by the type itself (3 or 5).
		if(nQuestType==QST_DROP||nQuestType==QST_TRG)
		{
			qst.readScene(nQuestType);
			for(int i=0;i<3;i++)
			{
				nParam3[i]=qst.getIntArg(i);
			}
			if(nQuestType==QST_TRG)
			{
				sParam=new String[3];
				sCParam=new String[3];
				// Each trigger slot's text comes from scene 20+i; sCParam shows it once that
				// trigger is set, and "---" until then.
				for(int i=0;i<3;i++)
					if(qst.readScene(20+i))
					{
						sParam[i]=qst.readNextLine();
						sCParam[i]=dg.isTriggered(nParam3[i])?sParam[i]:"---";
					}
			}
		}
	
		if(QST_KILL!=nQuestType)
		{
			//hl模式，要在此步骤完成以往配置的恢复
			if(nQuestType==QST_DHL)
			{
				// For type 4, when the bag holds fewer than needed, _addItem is called with the
				// full required count.
				for(int i=0;i<3;i++)
					if(dg.iBag.countItemLeft(nParam1[i])<nParam2[i])
					{
						dg.iBag._addItem(nParam1[i],nParam2[i]);
					}
			}
			
			// Progress for non-kill quests is the bag count, capped at the goal: holding 8 of a
			// required 5 stores 5.
			for(int i=0;i<3;i++)
			{
				if(nCParam[i]<nParam2[i])
				{
					nCParam[i]=dg.iBag.countItemLeft(nParam1[i]);
					if(nCParam[i]>nParam2[i]) nCParam[i]=nParam2[i];
				}
			}
			
			_isDone();
		}	
			
		qst=null;
	}
	
	//	触发任务完成状态，成功之后直接设置对应trigger nTriggerIndex+100
	boolean _isDone()
	{
		//所有动作全部完成则判断成功完成
		for(int i=0;i<3;i++)
		{
			// Trigger quests test live triggers and the other types compare counters; the first
			// unmet slot returns false and leaves bDone untouched.
			if(nQuestType==QST_TRG)
			{
				if(!dg.isTriggered(nParam3[i])) return false;
			}
			else
			{
				if(nCParam[i]<nParam2[i]) return false;
			}
		}
		
		// For example, quest 12 sets trigger 112.
		dg.setTrigger(nTriggerIndex+100,true);
		bDone=true;
		return true;
	}
	
	/** 
	kill模板的杀怪检查. 
	若判断成功则修改相关参数.
	若动作全部完成则判断成功完成.
	**/
	void Done_Kill(obj2D mob)
	{
		//if this quest is finished yet do nothing.
		if(bDone) return;
		
		System.out.println("任务的完成Quest.Done_kill---------------nQuestType="+nQuestType);
		
		switch(nQuestType)
		{
		case QST_KILL:
			for(int i=0;i<3;i++)
			{
				// A kill counts toward the first slot whose mob type matches and is not yet full,
				// then returns, so one kill advances at most one slot.
				if(mob.nObjType==nParam1[i]&&nCParam[i]<nParam2[i])
				{
					nCParam[i]++;
					dg.movQuest.addLine(mob.strName+" "+nCParam[i]+"/"+nParam2[i]);
					_isDone();
					return;
				}
			}
			break;
		}
	}
	
	/** 
	drop模板：对指定怪物的掉落表追加任务物品.
	**/
	void Done_AddItemTable(ItemTable iTable)
	{
		switch(nQuestType)
		{
		case QST_DROP:
			// Only the drop table of the mob type in nParam3[0] gets the extra entry built from
			// nParam3[0..2].
			if(iTable.nMobType==nParam3[0])
			{
				iTable.addTable(nParam3[0],nParam3[1],nParam3[2]);				
			}
			break;
		}
	}
	
	//	触发器变化时检查
	void Done_Trigger()
	{
		if(nQuestType==QST_TRG)
		{
			for(int i=0;i<3;i++)
			{
				sCParam[i]=dg.isTriggered(nParam3[i])?sParam[i]:"---";
			}
			_isDone();
		}
	}
	
	//	getItem时候检查
	void Done_GetItem(int nItem)
	{
		//if this quest is finished yet do nothing.
		if(bDone) return;
		
		// Only the low 12 bits name the item; 0x1007 becomes 7.
		nItem&=0xFFF;
		
		switch(nQuestType)
		{
		case QST_HUNT:
		case QST_DROP:
		case QST_DHL:
			for(int i=0;i<3;i++)
				if(nItem==nParam1[i]&&nCParam[i]<nParam2[i])
				{
					// Progress is recounted from the bag rather than incremented, so picking up a
					// stack counts all of it.
					nCParam[i]=dg.iBag.countItemLeft(nItem);
					if(nCParam[i]>nParam2[i]) nCParam[i]=nParam2[i];
					if(dg.movQuest!=null)
						dg.movQuest.addLine(dg.iBag.getItemName(nItem)+" "+nCParam[i]+"/"+nParam2[i]);
					_isDone();
					return;
				}
			break;
		}
	}
	
	//	卖东西的时候检查
	void Done_SellItem(int nItem)
	{
		nItem&=0xFFF;
		
		switch(nQuestType)
		{
		case QST_HUNT:
		case QST_DROP:
			for(int i=0;i<3;i++)
				if(nItem==nParam1[i])
				{
					int nLeft=dg.iBag.countItemLeft(nItem);
					// Selling below the recorded progress lowers it and undoes completion: needing
					// 5 with 5 counted, a bag left with 3 stores 3 and clears trigger and bDone;
					// surplus sales change nothing.
					if(nCParam[i]>nLeft) 
					{
						nCParam[i]=nLeft;
						dg.setTrigger(nTriggerIndex+100,false);
						bDone=false;
					}
					return;
				}
			break;
		}
	}
	
	//	完成各种奖励
	void Done_Reward()
	{
		// Index -1 marks the quest as finished and rewarded.
		this.nTriggerIndex=-1;
		
		dg.nGold+=nRewardGold;
		if(nRewardItemCount>0)
		{
			// Reward items 200, 201 and 202 also set nBerserkLevel[0], [1] or [2] to 1.
			if(nRewardItem==200||nRewardItem==201||nRewardItem==202)
				dg.nBerserkLevel[nRewardItem%200]=1;
			dg.addItem(nRewardItem,nRewardItemCount);
		}
		
		switch(nQuestType)
		{
		case QST_HUNT:
		case QST_DROP:
		case QST_DHL:
			// Collection types take the required amounts out of the inventory.
			for(int i=0;i<3;i++)
				dg.removeItem(nParam1[i],nParam2[i]);
			break;
		}		
	}
}
