/*
 * Menu-tree maintenance runs here as atom methods. Each method reads "params" and "commParams"
 * from the exchange's business data, calls SysMenuBiz steps in a fixed order, and turns any
 * non-zero return code into an AtomException. The method's own catch converts that exception into
 * an AtomResult. Biz outputs come back through one-element arrays. executeMoveMenu also passes
 * intermediate values (old and new levels, current ids) through the shared params map, so later
 * biz calls read keys that earlier steps wrote. A menu's position is held in its MENU_LVL string.
 */
package com.fennovik.business.atom.param;

import com.fennovik.business.atom.param.biz.SysMenuBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysMenuAtom extends AtomAbstract {

	
	//执行菜单管理方法
	private SysMenuBiz menuBiz= new SysMenuBiz();

	public SysMenuAtom() {
		super();
	}

	/**
	 * Inserts a menu under PAR_MENU in four steps: compute its level, check that a non-empty
	 * MENU_BPM_FORM is not already linked, draw an id from the sequence named by attr's first
	 * entry, then write the row. MENU_ID and MENU_LVL are also stored as service data.
	 */
	@SuppressWarnings("unchecked")
	public GenericResult executeInsertMenu(DataExchangeAssembly dataExchange) {
		try {
			Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
			Map<String, Object> commParams = (Map<String, Object>) dataExchange.getBusinessData("commParams");
			List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
			int iRetCode = 0;
			
			// getSysMenuLvl fills lvl[0] with the level string for a new child of PAR_MENU; the
			// array serves as an out-parameter.
			String[] lvl = new String[1];
			iRetCode = menuBiz.getSysMenuLvl((String) (params.get("PAR_MENU")),lvl);
			
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeInsertMenu新增菜单原子业务执行失败", "4");
			}

			// Levels are capped at 64 characters, and a longer string rejects the insert before
			// the sequence is drawn or any row is written.
			if (lvl[0].length()>64) {
				throw new AtomException(dataExchange, -500011, "建立菜单级别过大，无法建立此菜单", "4");
			}
			
			//判断表单模板是否已经存在，只有在有表单模板的情况下才去判断
			if(params.get("MENU_BPM_FORM")!=null&&!params.get("MENU_BPM_FORM").equals("")){
				GenericResult queryResult = new GenericResult();
				Map<String, Object> queryParam = new HashMap<String, Object>();
				queryParam.put("MENU_BPM_FORM", params.get("MENU_BPM_FORM"));
				// FRONT_MENU "-1" is added to the form filter; if any row comes back, the form
				// template is already used and the insert is refused.
				queryParam.put("FRONT_MENU", "-1");
				menuBiz.querySysMenu(queryParam,commParams,queryResult);
				if(queryResult.getDataList().size()>0){
					throw new AtomException(dataExchange, -500011, "该表单模板已经存在", "4");
				}
			}
			
			// MENU_LVL is put into params only after every check has passed.
			params.put("MENU_LVL", lvl[0]);

			String[] menuId = new String[1];
			// KUI_SEQNEXTVAL writes the next value of the sequence named attr.get(0) into
			// menuId[0]. An empty attr list throws IndexOutOfBoundsException here, which leaves
			// the method because only AtomException is caught.
			iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), menuId);
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeInsertRelPlat新增平台原子业务执行失败", "4");
			}
			params.put("MENU_ID", menuId[0]);

			iRetCode = menuBiz.insertSysMenu(params, commParams,menuId);
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeInsertMenu新增菜单原子业务执行失败", "4");
			}
			dataExchange.setServiceData("MENU_ID", menuId[0]);
			dataExchange.setServiceData("MENU_LVL", lvl[0]);
			// The returned data comes from buildIdRetData with the new MENU_ID.
			return new AtomResult("0", "菜单新增成功!", buildIdRetData("MENU_ID", menuId[0]));
		} catch (AtomException exception) {
			// Failures come back as a result holding the exception's code and message rather than
			// being thrown, so callers must check the code; steps that already ran are not
			// reversed here.
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * Deletes the menu described by params through delSysMenu. The biz return code alone decides
	 * success, and a success result carries no data.
	 */
	@SuppressWarnings("unchecked")
	public GenericResult executeDelMenu(DataExchangeAssembly dataExchange){
		try{
			Map<String, String> params = (Map<String, String>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			int iRetCode = 0;
			iRetCode = menuBiz.delSysMenu(params, commParams);
			if (iRetCode != 0) {
				throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeDelMenu删除菜单原子业务执行失败", "4");
			}
			return new AtomResult("0", "菜单删除成功!", null);
		}catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}
	
	/**
	 * Moves menu P_MENU relative to target P_TARGET according to P_POINT. "append" re-levels the
	 * menu under the target and changes its parent. "top" gives the menu the target's old level
	 * and shifts the target and later siblings. "bottom" shifts only the siblings after the
	 * target. Any other point value skips all three branches but still runs the permission and
	 * button syncs.
	 */
	@SuppressWarnings("unchecked")
	public GenericResult executeMoveMenu(DataExchangeAssembly dataExchange){
		try{
			Map<String, String> params = (Map<String, String>) dataExchange.getBusinessData("params");
			Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
			String menu=params.get("P_MENU");
			String target=params.get("P_TARGET");
			String point=params.get("P_POINT");
			int iRetCode = 0;
			String[] oldMenuLvl= new String[1];
			// OLD_MENU_LVL and its length are stored in params so that later biz calls that
			// rewrite levels can read them.
			iRetCode = menuBiz.getMenulvl(params, commParams,oldMenuLvl);
			if (iRetCode != 0) {
				throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到menu的menulvl失败", "4");
			}
			params.put("OLD_MENU_LVL", oldMenuLvl[0]);
			int oldMenuLvlLength=oldMenuLvl[0].length();
			params.put("OLD_MENU_LVL_LENGTH", String.valueOf(oldMenuLvlLength));
			String[] oldTargetLvl= new String[1];
			iRetCode = menuBiz.getTargetlvl(params, commParams,oldTargetLvl);
			if (iRetCode != 0) {
				throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到target的menulvl失败", "4");
			}
			// OLD_TARGET_LVL is captured here, before any shifting, so it still holds the target's
			// original level when the top and bottom branches assign it to the menu.
			params.put("OLD_TARGET_LVL", oldTargetLvl[0]);
			
			BigDecimal[] num= new BigDecimal[1];
			// num[0] is the target's child count. Zero selects getOneMenulvl for the new level;
			// otherwise getSysMenuLvl on P_TARGET is used, the same routine that insert uses for a
			// new child's level.
			iRetCode = menuBiz.getTargetChildNum(params, commParams,num);
			if (iRetCode != 0) {
				throw new AtomException(-500011, "【原子业务层异常】:executeMoveMenu得到target目标节点的子节点个数失败", "4");
			}
			
			if("append".equals(point)){
				String[] newMenuLvl= new String[1];
				//如果目标节点是叶子节点
				if(BigDecimal.ZERO.equals(num[0])){
					iRetCode = menuBiz.getOneMenulvl(params, commParams,newMenuLvl);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到menu的新级别失败", "4");
					}
					params.put("NEW_MENU_LVL", newMenuLvl[0]);
				}else{
					iRetCode = menuBiz.getSysMenuLvl(params.get("P_TARGET"),newMenuLvl);
					if (iRetCode != 0) {
						throw new AtomException(dataExchange, -500011, "【原子业务层异常】:executeMoveMenu得到menu的新级别失败", "4");
					}
					params.put("NEW_MENU_LVL", newMenuLvl[0]);
				}
				// Levels are updated before the parent link. Both calls read NEW_MENU_LVL and the
				// OLD_* keys set above.
				iRetCode = menuBiz.updateMenuLvl(params, commParams);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新menu以及其下面子节点的menu_lvl失败", "4");
				}
				iRetCode = menuBiz.updateMenuPar(params, commParams);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu append情况更新原节点的父节点失败", "4");
				}
			}
			
			if("top".equals(point)){
				// The menu's parent is set first, so the menu sits among the target's siblings
				// before any levels are shifted.
				iRetCode = menuBiz.updateMenuParToTargetPar(params, commParams);//update menu set par_menu=par_target
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu把menu的par_menu设置为target的par_menu失败", "4");
				}
				
				GenericResult[] targetResult= new GenericResult[1];
				iRetCode = menuBiz.getTargetSamelvl(params, commParams,targetResult);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到target和target后面所有的同级的节点失败", "4");
				}
				
				String[] newTargetLvl= new String[1];
				
				// For each sibling, its level and id are copied into NOW_TARGET_* before
				// getTargetPlusOne fills newTargetLvl[0] with that level plus one. For example, a
				// sibling whose level has length 6 gets OLD_TARGET_LVL_LENGTH "6", and
				// updateTargetLvl then rewrites that sibling and its children. The same
				// newTargetLvl slot is reused on every pass.
				for(int i=0;i<targetResult[0].getDataList().size();i++){
					params.put("NOW_TARGET_LVL", targetResult[0].getDataList().get(i).get("MENU_LVL").toString());
					params.put("NOW_TARGET_ID", targetResult[0].getDataList().get(i).get("MENU_ID").toString());
					
					iRetCode = menuBiz.getTargetPlusOne(params, commParams,newTargetLvl);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到target和target后面所有的同级的节点为原来的menu_lvl+1失败", "4");
					}
					
					params.put("OLD_TARGET_LVL_LENGTH", String.valueOf(params.get("NOW_TARGET_LVL").length()));
					params.put("NEW_TARGET_LVL", newTargetLvl[0]);
					iRetCode = menuBiz.updateTargetLvl(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新此时遍历到的target以及其下面所有子节点的menu_lvl失败", "4");
					}
				}
				
				// The menu takes the level the target held before it was shifted.
				params.put("NEW_MENU_LVL", params.get("OLD_TARGET_LVL"));
				iRetCode = menuBiz.updateMenu(params, commParams);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新menu的menu_lvl失败", "4");
				}
				
				GenericResult[] menuResult= new GenericResult[1];
				iRetCode = menuBiz.getMenuChildLvl(params, commParams,menuResult);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到menu和menu后面所有的同级的节点失败", "4");
				}
				
				// Each row from getMenuChildLvl is re-leveled one at a time, keyed through
				// NOW_MENU_ID.
				for(int i=0;i<menuResult[0].getDataList().size();i++){
					params.put("NOW_MENU_ID", menuResult[0].getDataList().get(i).get("MENU_ID").toString());
					
					iRetCode = menuBiz.updateMenuOneLvl(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新menu下面子节点的menu_lvl失败", "4");
					}
				}
				
			}
			
			// Follows the same order as "top", but getTargetLaterlvl leaves out the target itself,
			// and the menu and its children go through updateBotMenu and updateBotMenuOneLvl.
			if("bottom".equals(point)){
				iRetCode = menuBiz.updateMenuParToTargetPar(params, commParams);//update menu set par_menu=par_target
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu把menu的par_menu设置为target的par_menu失败", "4");
				}
				
				GenericResult[] targetResult= new GenericResult[1];
				iRetCode = menuBiz.getTargetLaterlvl(params, commParams,targetResult);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到target后面所有的同级的节点失败", "4");
				}
				
				String[] newTargetLvl= new String[1];
				
				for(int i=0;i<targetResult[0].getDataList().size();i++){
					params.put("NOW_TARGET_LVL", targetResult[0].getDataList().get(i).get("MENU_LVL").toString());
					params.put("NOW_TARGET_ID", targetResult[0].getDataList().get(i).get("MENU_ID").toString());
					
					iRetCode = menuBiz.getTargetPlusOne(params, commParams,newTargetLvl);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到target后面所有的同级的节点为原来的menu_lvl+1失败", "4");
					}
					
					params.put("OLD_TARGET_LVL_LENGTH", String.valueOf(params.get("NOW_TARGET_LVL").length()));
					params.put("NEW_TARGET_LVL", newTargetLvl[0]);
					iRetCode = menuBiz.updateTargetLvl(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新此时遍历到的target以及其下面所有子节点的menu_lvl失败", "4");
					}
				}
				
				params.put("NEW_MENU_LVL", params.get("OLD_TARGET_LVL"));
				iRetCode = menuBiz.updateBotMenu(params, commParams);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新menu的menu_lvl失败", "4");
				}
				
				GenericResult[] menuResult= new GenericResult[1];
				iRetCode = menuBiz.getMenuChildLvl(params, commParams,menuResult);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到menu和menu后面所有的同级的节点失败", "4");
				}
				
				for(int i=0;i<menuResult[0].getDataList().size();i++){
					params.put("NOW_MENU_ID", menuResult[0].getDataList().get(i).get("MENU_ID").toString());
					
					iRetCode = menuBiz.updateBotMenuOneLvl(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu更新menu下面子节点的menu_lvl失败", "4");
					}
				}
			}
			
			// After any move, permission rows are re-synced. For each PERM_VAL, getParMenu sets
			// flag[0]. Flag "0" with type "1" uses updateGPerm, flag "0" with type "2" uses
			// updateYPerm, and every other combination uses updateParPerm.
			GenericResult[] permResult= new GenericResult[1];
			iRetCode = menuBiz.getPerm(params, commParams,permResult);
			if (iRetCode != 0) {
				throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到权限信息表中类型为1和2的数据失败", "4");
			}
			
			String[] flag= new String[1];
			for(int i=0;i<permResult[0].getDataList().size();i++){
				// Calling toString on PERM_VAL and PERM_TYPE requires both to be non-null in every
				// returned row.
				params.put("PERM_VAL", permResult[0].getDataList().get(i).get("PERM_VAL").toString());
				
				iRetCode = menuBiz.getParMenu(params, commParams, flag);
				if (iRetCode != 0) {
					throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu得到遍历到的权限信息表行对应菜单表中的par_menu失败", "4");
				}
				
				if("0".equals(flag[0])&&"1".equals(permResult[0].getDataList().get(i).get("PERM_TYPE").toString())){
					iRetCode=menuBiz.updateGPerm(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu同步更新权限信息表失败", "4");
					}
				}else if("0".equals(flag[0])&&"2".equals(permResult[0].getDataList().get(i).get("PERM_TYPE").toString())){
					iRetCode=menuBiz.updateYPerm(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu同步更新权限信息表失败", "4");
					}
				}else{
					iRetCode=menuBiz.updateParPerm(params, commParams);
					if (iRetCode != 0) {
						throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu同步更新权限信息表失败", "4");
					}
				}
			}
			
			//更新按钮信息表
			iRetCode=menuBiz.updateBut(params, commParams);
			if (iRetCode != 0) {
				throw new AtomException( -500011, "【原子业务层异常】:executeMoveMenu同步更新按钮的perm_lvl失败", "4");
			}
			
			return new AtomResult("0", "移动菜单成功!", null);
		}catch (AtomException exception) {
			return new AtomResult(exception.getErrorCode(), exception.getMessage());
		}
	}

}
