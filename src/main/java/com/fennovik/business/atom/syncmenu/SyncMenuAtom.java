/*
 * Imports menu records read from a file and inserts them in one batch. Each record first gets a
 * new ID from a sequence and a new level. Its parent is then resolved from the level strings in
 * the file. The work runs in two passes over the same record list: the first pass must finish
 * before the second, because parents are found through a map filled during the first. Three maps
 * link original levels to new IDs, new levels and child counts, and they pass state between the
 * SyncMenuBiz helper calls.
 */
package com.fennovik.business.atom.syncmenu;

import com.fennovik.business.atom.param.biz.SysMenuBiz;
import com.fennovik.business.atom.syncmenu.biz.SyncMenuBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.exception.FrameWorkRuntimeException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.service.trans.FrameWorkTransManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 菜单同步
 */
public class SyncMenuAtom extends AtomAbstract {

	/**
	 * menuBiz is used only to read the current top-level menu level.
	 */
	private SysMenuBiz menuBiz 			= new SysMenuBiz();
	/**
	 * syncMenuBiz reads the file, computes the new levels and runs the batch insert.
	 */
	private SyncMenuBiz syncMenuBiz 	= new SyncMenuBiz();
	
	/**
	 * Expects the business data entries params, commParams and attr; params must hold FILENAME,
	 * and attr's first element names the sequence.
	 */
	public GenericResult batchSyncMenu(DataExchangeAssembly dataExchange) {
		
		try
		{
			int iRetCode = 0;
			@SuppressWarnings("unchecked")
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			@SuppressWarnings("unchecked")
			Map<String, Object> commParams = (Map<String, Object>) dataExchange.getBusinessData("commParams");
			@SuppressWarnings("unchecked")
			List<String> attr = (List<String>)dataExchange.getBusinessData("attr");
				
			String path = (String) params.get("FILENAME");	//文件路径
			//读取批量模板
			List<Map<String, String>> records = new ArrayList<Map<String, String>>();
			// Fills records in place; each map is one menu row, keyed by column names such as
			// MENU_LVL, MENU_ID and MENU_LINK.
			syncMenuBiz.getRecordsFromSqlFile(path, records);
			
			// An empty file stops the import before any sequence value is taken.
			if(records.size() == 0){
				throw new FrameWorkRuntimeException("-400121, 【原子业务层异常】:batchSyncMenu提交的文件没有数据或数据格式不对,请查看提交文件数据格式");
			}
			
			
					
			//查询按照当前级别下最后一个菜单的信息最大位数，基于这个基础后续再增量进行进行
			String lvl[] = new String[1];
			// lvl is a one-element out-array that receives the level under parent "0".
			iRetCode = menuBiz.getSysMenuLvl("0", lvl);
			if(iRetCode != 0){
				throw new FrameWorkRuntimeException("-400122, 【原子业务层异常】:batchSyncMenu取菜单等级务执行失败");
			}

			//如果一级菜单的等级位数已经达到了64位了，系统就无法进行菜单级别的增量
			if(lvl[0].length() > 64){
				// Reached only when that level is longer than 64 characters; exactly 64 is still
				// allowed.
				throw new FrameWorkRuntimeException("-400123, 【原子业务层异常】:batchSyncMenu建立菜单级别过大，无法建立此菜单");
			}
			
			
		
			Map<String, String> origLvl_sonLvlCount	= new HashMap<String, String>();//参考菜单对应的级别总数
			Map<String, String> origLvl_newLvl		= new HashMap<String, String>();//级别转换		原始菜单级别 与 自己生成的新级别所对应关系
			// The seeded entry carries the current top-level value into generatedNewLvl, so new
			// levels continue from the existing menus.
			origLvl_sonLvlCount.put("-999999999", lvl[0]);
			
			
			//一级菜单与二级菜单进行了关系确立后，基于此关系进行原始记录ID生成的取值工作
			Map<String, String> origLev_MenuIdMap = new HashMap<String, String>();//菜单等级和生成的菜单ID的对应关系表
			Iterator<Map<String, String>> iterator = records.iterator();
			while(iterator.hasNext()){
				
				Map<String, String> record = iterator.next();
				
				String menuId[] = new String[1];
				// Each sequence fetch is committed on its own, so IDs already taken stay consumed
				// if a later record or the insert fails.
				FrameWorkTransManager.startTrans();
				iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), menuId);
				FrameWorkTransManager.commitTrans();
				if(iRetCode != 0){
					throw new FrameWorkRuntimeException("-400124, 【原子业务层异常】:batchSyncMenu取菜单ID执行失败");
				}
				
				record.put("ID", menuId[0]);
				
				String recordLev = record.get("MENU_LVL");
				if(recordLev == null || recordLev.length() == 0){
					throw new FrameWorkRuntimeException("-400125, 【原子业务层异常】:batchSyncMenu批量同步菜单等级不允许为空");
				}
				// Keyed by the file's original level, so a duplicate level keeps only the last
				// record's ID as a parent target.
				origLev_MenuIdMap.put(recordLev, menuId[0]);
				
				//修改LINK内容中的菜单ID
				String ORigMenuLink	= record.get("MENU_LINK");//原始菜单链接
				String ORigMenuId	= record.get("MENU_ID");//上次原始菜单ID
				
				String regex		= "MENU_CODE=";
				// Only the exact text "MENU_CODE=" followed by the old MENU_ID is rewritten to
				// point at the new ID.
				if(ORigMenuLink.contains(regex + ORigMenuId)){
					ORigMenuLink = ORigMenuLink.replace(regex + ORigMenuId, regex + menuId[0]);
					record.put("MENU_LINK", ORigMenuLink);
				}
				
				
				syncMenuBiz.generatedNewLvl(origLvl_newLvl, origLvl_sonLvlCount, record);//计算当前记录的新级别，并保存到origLvl_newLvl中
					
			}
			
			// The second pass needs every ID from the first, because a child may appear before its
			// parent in the file.
			Iterator<Map<String, String>> iterator1 = records.iterator();
			while(iterator1.hasNext()){
				Map<String, String> record = iterator1.next();
				
				//根据级别确定父菜单
				String lev = record.get("MENU_LVL");
				if(lev == null || lev.length() == 0){
					throw new FrameWorkRuntimeException("-400125, 【原子业务层异常】:batchSyncMenu批量同步菜单等级不允许为空");
				}
				
				// The parent is found by dropping the last character of the level: "121" looks up
				// "12"; if no record had level "12", PAR_MENU becomes null.
				int length = lev.length();//获取级别长度
				//如果获取的级别为默认的1位级别，就保存为父菜单为0
				if(length == 1){
					// Single-character levels are top-level menus under parent "0".
					record.put("PAR_MENU", "0");
					
				}else{
					//否则就先寻找对应的菜单ID
					record.put("PAR_MENU", origLev_MenuIdMap.get(lev.substring(0, length - 1)));
				}
				
				
				//替换为新的级别
				record.put("MENU_LVL", syncMenuBiz.appendRecordLvlAndParentLvl(origLvl_newLvl, record.get("MENU_LVL")));
			}
			
			// All records go in together only after both passes, so a level error in either pass
			// stops the batch insert.
			int retCode = syncMenuBiz.batchInsert(params, commParams, records);
			if(retCode != 0){
				throw new FrameWorkRuntimeException("-400126, 【原子业务层异常】:batchSyncMenu批量同步菜单原子业务执行失败");
			}
			
			return new AtomResult("0", "菜单导入成功!", null);
		}catch(AtomException exception){
			// Only AtomException becomes an AtomResult here.
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}

	}

}
