/*
 * Serves component transactions: each public method reads "params" and "commParams" (and, for
 * writes, "attr") from the DataExchangeAssembly, calls ComponentBiz and PermBiz, and wraps the
 * outcome in an AtomResult. Two read transactions load a user's menu components and then filter
 * them by the user's component permissions. executeSyncComp reconciles permission rows that have
 * PERM_TYPE 3 and PAR_PERM 3 with the COMP_TYPE dictionary and the component list. The cascade
 * methods add or rename one component's permission under its type's parent permission. Any nonzero
 * biz return code becomes an AtomException, which each public method catches and returns as an
 * error AtomResult instead of throwing.
 */
package com.fennovik.business.atom.component;

import com.fennovik.business.atom.component.biz.ComponentBiz;
import com.fennovik.business.atom.perm.biz.PermBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.bizcomm.BizCommAtom;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one ComponentBiz and one PermBiz per instance, created with the object and shared by every
 * transaction and helper. No other state is kept between calls.
 */
public class ComponentAtom extends AtomAbstract {
    private ComponentBiz biz = new ComponentBiz();
    private PermBiz permBiz = new PermBiz();

    /* 交易名：查询用户菜单组件
    * */
    @SuppressWarnings("unchecked")
    public GenericResult getUserMenuComp(DataExchangeAssembly dataExchange) {
        // Loads the menu components first. User codes "1" and "8888" get them unfiltered; any
        // other user keeps only components whose COMP_ID appears among the PERM_VAL values
        // returned by getUserCompPerm.
        try {
            Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
            // 获取公共参数
            Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
            GenericResult result = new GenericResult();
            // The biz call fills result in place, and a return code of 0 is the only success
            // value.
            int iRetCode = biz.getUserMenuComp(params, commParams, result);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:getUserMenuComp查询用户菜单组件原子业务执行失败", "4");
            }
            // 如果是管理员 直接返回所有组件信息
            String userCode = (String) params.get("USER_CODE");
            // Calling equals on the literals is null-safe, so a missing USER_CODE falls through to
            // permission filtering instead of failing.
            if ("1".equals(userCode) || "8888".equals(userCode)) {
                return new AtomResult(result);
            }

            // 2.校验用户是否有该功能的权限
            GenericResult permResult = new GenericResult();
            iRetCode = biz.getUserCompPerm(params, commParams, permResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:getUserMenuComp查询用户菜单组件原子业务执行失败", "4");
            }
            // PERM_VAL values are turned into strings so they compare with String.valueOf(COMP_ID)
            // whether the ids arrive as numbers or text. Rows with a null PERM_VAL are skipped,
            // and duplicates do no harm to the contains check.
            List<String> compIds = new ArrayList<>();
            for (Map perm : permResult.getDataList()) {
                if (perm.get("PERM_VAL") != null) {
                    compIds.add(String.valueOf(perm.get("PERM_VAL")));
                }
            }


            List<Map> dataList = new ArrayList<>();
            for (Map comp : result.getDataList()) {
                String compId = String.valueOf(comp.get("COMP_ID"));
                // A component is dropped only when it has a COMP_ID that is not in compIds, so a
                // component with no COMP_ID is kept. Example: compIds ["A1"] and components A1, B2
                // and one without an id leave A1 and the id-less one.
                if (!compIds.contains(compId) && comp.get("COMP_ID") != null) {
                    continue;
                } else {
                    dataList.add(comp);
                }
            }
            // Replaces the list inside result so the AtomResult wraps only the filtered
            // components.
            result.setDataList(dataList);

            return new AtomResult(result);
        } catch (AtomException exception) {
            // The exception's error code and message become the returned result; the caller
            // receives no exception.
            return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
    }

    /* 交易名：查询用户菜单容器组件
    * */
    @SuppressWarnings("unchecked")
    public GenericResult getUserMenuContComp(DataExchangeAssembly dataExchange) {
        // Follows the same flow as getUserMenuComp but loads container components and applies a
        // stricter filter.
        try {
            Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
            // 获取公共参数
            Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
            GenericResult result = new GenericResult();
            int iRetCode = biz.getUserMenuContComp(params, commParams, result);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:getUserMenuComp查询用户菜单容器组件原子业务执行失败", "4");
            }

            String userCode = (String) params.get("USER_CODE");
            if ("1".equals(userCode) || "8888".equals(userCode)) {
                return new AtomResult(result);
            }
            // 校验用户是否有该功能的权限
            GenericResult permResult = new GenericResult();
            iRetCode = biz.getUserCompPerm(params, commParams, permResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:getUserMenuComp查询用户菜单容器组件原子业务执行失败", "4");
            }
            List<String> compIds = new ArrayList<>();
            for (Map perm : permResult.getDataList()) {
                if (perm.get("PERM_VAL") != null) {
                    compIds.add(String.valueOf(perm.get("PERM_VAL")));
                }
            }
            List<Map> dataList = new ArrayList<>();
            for (Map comp : result.getDataList()) {
                String compId = String.valueOf(comp.get("COMP_ID"));
                // Unlike getUserMenuComp, a component with no COMP_ID becomes the string "null"
                // here and is normally dropped, since compIds holds only non-null PERM_VAL values.
                if (compIds.contains(compId)) {
                    dataList.add(comp);
                }
            }
            result.setDataList(dataList);

            return new AtomResult(result);
        } catch (AtomException exception) {
            return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
    }

    /* 交易名：同步组件权限
     * */
    @SuppressWarnings("unchecked")
    public GenericResult executeSyncComp(DataExchangeAssembly dataExchange) {
        // Runs in four steps: read the dictionary types, update or insert the matching type and
        // component permissions, delete permissions of components whose type left the dictionary,
        // then delete type-level permissions with no dictionary entry. The first failing biz call
        // ends the whole run with an error result.
        try {
            List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
            Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
            // 获取公共参数
            Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
            GenericResult typeResult = new GenericResult();
            //1.查询数据字典中的COMP_TYPE数据
            int iRetCode = biz.queryCompType(params, commParams, typeResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
            }

            //2.拿到功能树中的组件权限作比较
            GenericResult permResult = new GenericResult();
            // Copies params so the request map is not changed, then narrows the lookup to rows
            // with PERM_TYPE 3 under PAR_PERM 3. These are the same values insertCompTypePerm
            // writes for new parent rows.
            Map<String, Object> permParams = new HashMap<>();
            permParams.putAll(params);
            permParams.put("PERM_TYPE", "3");
            permParams.put("PAR_PERM", "3");
            iRetCode = biz.getComponentPermission(permParams, commParams, permResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
            }
            List<Map> componentTypes = typeResult.getDataList();
            List<String> typeIds = new ArrayList<>();
            Map<String, Map> compTypes = new HashMap<>();
            for (Map type : componentTypes) {
                // 3.如果权限表中没有的那就同步数据
                String itemId = String.valueOf(type.get("ITEM_ID"));
                // compTypes, keyed by ITEM_ID, drives the final deletion pass. typeIds collects
                // the DICT_ITEM values used to find components whose COMP_TYPE is no longer in the
                // dictionary.
                compTypes.put(itemId, type);
                typeIds.add(String.valueOf(type.get("DICT_ITEM")));
                String dictName = String.valueOf(type.get("DICT_ITEM_NAME"));

                boolean hasPermission = false;
                for (Map permission : permResult.getDataList()) {
                    // itemId.equals only matches a PERM_VAL that is a String with the same text.
                    // Example: type T1 "Buttons" with a permission row T1 "Btn" takes the else
                    // branch, is renamed, and counts as present, so nothing is inserted for it.
                    if (itemId.equals(permission.get("PERM_VAL")) && dictName.equals(permission.get("PERM_NAME"))) {
                        hasPermission = true;
                        break;
                    } else if (itemId.equals(permission.get("PERM_VAL")) && !dictName.equals(permission.get("PERM_NAME"))) {
                        // 名称不一致时更新
                        GenericResult result = new GenericResult();
                        Map<String, Object> realParams = new HashMap<>();
                        realParams.put("COMP_NAME", dictName);
                        realParams.put("COMP_ID", itemId);
                        // Only COMP_NAME and COMP_ID are passed to updateCompPerm, with ITEM_ID
                        // sent as the COMP_ID.
                        iRetCode = biz.updateCompPerm(realParams, commParams, result);
                        if (iRetCode != 0) {
                            throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
                        }
                        hasPermission = true;
                        break;
                    }
                }

                if (!hasPermission) {
                    //  3.2 没有相关的数据的话直接就插入1条新的数据
                    Map<String, Object> realParams = new HashMap<>();
                    // Merges the request params with the dictionary row so DICT_ITEM,
                    // DICT_ITEM_NAME and ITEM_ID reach the helpers. Row values override request
                    // keys of the same name, and both helpers share and change this map and the
                    // result.
                    realParams.putAll(params);
                    realParams.putAll(type);
                    // insertCompTypePerm must run first, because it stores the new parent ID under
                    // "permId" in realParams and insertCompPerm reads it back as PAR_PERM.
                    GenericResult result = new GenericResult();
                    // 新增组件父权限
                    insertCompTypePerm(dataExchange, realParams, commParams, result);

                    // 新增组件权限
                    insertCompPerm(dataExchange, realParams, commParams, result);
                }

            }

            //  4.同步组件权限
            GenericResult compResult = new GenericResult();
            // 获取组件列表
            iRetCode = biz.getComponents(params, commParams, compResult);
            // compResult lists the components matched by the request params; these are checked
            // against typeIds below.
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
            }
            // 获取要被删除的组件类别
            Map<String, Map> delCompTypes = new HashMap<>();
            // Any component whose COMP_TYPE is not a current DICT_ITEM marks that type for
            // deletion. The map is keyed by COMP_TYPE, so each obsolete type appears once.
            for (Map comp : compResult.getDataList()) {
                String compType = String.valueOf(comp.get("COMP_TYPE"));
                if (!typeIds.contains(compType)) {
                    delCompTypes.put(comp.get("COMP_TYPE").toString(), comp);
                }
            }
            // 删除旧权限
            for (Map comp : compResult.getDataList()) {
                String compType = String.valueOf(comp.get("COMP_TYPE"));

                // Every component of an obsolete type has its permission deleted by COMP_ID, one
                // biz call per component.
                if (!delCompTypes.keySet().contains(compType)) {
                    continue;
                } else {
                    GenericResult result = new GenericResult();
                    Map<String, Object> realParams = new HashMap<>();
                    realParams.put("COMP_ID", comp.get("COMP_ID"));
                    iRetCode = biz.deleteComponentPermission(realParams, commParams, result);
                    if (iRetCode != 0) {
                        throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
                    }
                }
            }

            // 最后删除树枝点
            for (Map permission : permResult.getDataList()) {
                // permResult was read before any inserts or updates, so parent rows created in
                // this run are not in it. A row whose PERM_VAL is no longer an ITEM_ID is deleted
                // by passing PERM_VAL as COMP_ID. Example: ITEM_IDs {T1, T2} and rows T1, T3
                // delete only T3.
                String typeId = String.valueOf(permission.get("PERM_VAL"));
                if (!compTypes.keySet().contains(typeId)) {
                    GenericResult result = new GenericResult();
                    Map<String, Object> realParams = new HashMap<>();
                    realParams.put("COMP_ID", typeId);
                    iRetCode = biz.deleteComponentPermission(realParams, commParams, result);
                    if (iRetCode != 0) {
                        throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
                    }
                }
            }
            // Returns the dictionary rows read in step 1, not a count of the changes made.
            return new AtomResult(typeResult);
        } catch (AtomException exception) {
            return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
    }

    /* 交易名：新增组件权限
     * */
    @SuppressWarnings("unchecked")
    public GenericResult addCascadeComponent(DataExchangeAssembly dataExchange) {
        // Creates one permission for an existing component. Its parent is the type-level
        // permission whose PERM_VAL is the ITEM_ID of the requested COMP_TYPE, so executeSyncComp
        // must have created that parent first.
        try {
            List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
            Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
            Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");
            // 1.在组件类别选择框中选择组件类别
            String compType = String.valueOf(params.get("COMP_TYPE"));
            //  根据组件类别获取父节点ID（子ID）
            Map<String, Object> typeParams = new HashMap<>();
            // Copies params and adds DICT_ITEM so queryCompType is limited to the requested
            // component type.
            typeParams.putAll(params);
            typeParams.put("DICT_ITEM", compType);

            GenericResult typeResult = new GenericResult();
            int iRetCode = biz.queryCompType(typeParams, commParams, typeResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");
            }

            // The first row's ITEM_ID is the PERM_VAL of the type's parent permission. An empty
            // result raises IndexOutOfBoundsException, which is not an AtomException and so is not
            // turned into a result by the catch below.
            String permVal = typeResult.getDataList().get(0).get("ITEM_ID").toString();

            //  获取父权限ID
            GenericResult permResult = new GenericResult();
            Map<String, Object> permParams = new HashMap<>();
            permParams.putAll(params);
            permParams.put("PERM_TYPE", "3");
            permParams.put("PERM_VAL", permVal);
            iRetCode = biz.getComponentPermission(permParams, commParams, permResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");
            }
            String parentId = null;
            // Keeps the PERM_ID of the last row whose PERM_VAL equals permVal as a String; a row
            // with a PERM_VAL of another type never matches.
            for (Map parent : permResult.getDataList()) {
                if (permVal.equals(parent.get("PERM_VAL"))) {
                    parentId = String.valueOf(parent.get("PERM_ID"));
                }
            }

            // A null parentId means no type-level row exists for this type, and the message asks
            // for a permission sync first.
            if (parentId == null) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent找不到父类组件权限，需要先做同步权限处理", "4");
            }

            //  4.获取perId
            String[] permId = new String[1];
            // permId[0] is seeded with parentId before the sequence call, which uses attr.get(0),
            // so attr must have at least one element. Whatever the call leaves in permId[0]
            // becomes the new row's ID.
            permId[0] = parentId;
            iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), permId);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");
            }


            // 5.校验菜单级别是否过大

            String[] ret1 = new String[1];
            // The level comes from the parent id, and a level longer than 32 characters is
            // rejected with -500011 before anything is written.
            iRetCode = permBiz.getPermLvl(parentId, ret1);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");

            }
            String permLvl = ret1[0];
            if (permLvl.length() > 32) {
                throw new AtomException(dataExchange, -500011, "建立菜单级别过大，无法建立此菜单", "4");
            }

            //   查询组件信息
            GenericResult compResult = new GenericResult();
            // The first component row returned here supplies the COMP_ID that becomes the new
            // PERM_VAL.
            iRetCode = biz.queryComponent(params, commParams, compResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");

            }


            //  6.新增组件权限信息
            params.put("ID", permId[0]);
            // The permission fields are written into params itself before addPermission. PERM_NAME
            // comes from the request's COMP_NAME, while PERM_VAL comes from the queried component.
            params.put("PERM_NAME", params.get("COMP_NAME"));
            params.put("PAR_PERM", parentId);
            params.put("PERM_TYPE", "3");
            params.put("PERM_STA", "1");
            params.put("PERM_VAL", compResult.getDataList().get(0).get("COMP_ID"));
            params.put("PERM_LVL", permLvl);
            GenericResult result = new GenericResult();
            iRetCode = biz.addPermission(params, commParams, result);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:addCascadeComponent组件新增到权限表中失败", "4");

            }

            // Wraps the result filled by addPermission.
            return new AtomResult(result);
        } catch (AtomException exception) {
            return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
    }


    /* 交易名：更新组件权限
     * */
    @SuppressWarnings("unchecked")
    public GenericResult updateCascadeComponent(DataExchangeAssembly dataExchange) {
        // Finds the type's parent permission the same way addCascadeComponent does, then passes
        // the component's name, parent and looked-up COMP_ID to updateCompPerm.
        try {
            Map<String, Object> params = (Map<String, Object>) dataExchange.getBusinessData("params");
            // 获取公共参数
            Map<String, String> commParams = (Map<String, String>) dataExchange.getBusinessData("commParams");

            //  1.校验原始组件类别下是否有对应的COMP_ID,且没有对应的父类信息，需要先同步权限
            String compType = String.valueOf(params.get("COMP_TYPE"));
            //  根据组件类别获取父节点ID（子ID）
            Map<String, Object> typeParams = new HashMap<>();
            typeParams.putAll(params);
            typeParams.put("DICT_ITEM", compType);

            GenericResult typeResult = new GenericResult();
            int iRetCode = biz.queryCompType(typeParams, commParams, typeResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:updateCascadeComponent组件新增到权限表中失败", "4");
            }

            // As in addCascadeComponent, an empty type lookup raises IndexOutOfBoundsException
            // outside the AtomException catch.
            String permVal = typeResult.getDataList().get(0).get("ITEM_ID").toString();

            //  获取父权限ID
            GenericResult permResult = new GenericResult();
            Map<String, Object> permParams = new HashMap<>();
            permParams.putAll(params);
            permParams.put("PERM_TYPE", "3");
            permParams.put("PERM_VAL", permVal);
            iRetCode = biz.getComponentPermission(permParams, commParams, permResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:updateCascadeComponent组件新增到权限表中失败", "4");
            }
            String parentId = null;
            for (Map parent : permResult.getDataList()) {
                if (permVal.equals(parent.get("PERM_VAL"))) {
                    parentId = String.valueOf(parent.get("PERM_ID"));
                }
            }

            // A missing parent row stops the update with a message asking for a permission sync
            // first.
            if (parentId == null) {
                throw new AtomException(-500001, "【原子业务层异常】:updateCascadeComponent找不到父类组件权限，需要先做同步权限处理", "4");
            }
            //  2.更新原始组件名为目标组件名
            GenericResult compResult = new GenericResult();

            iRetCode = biz.queryComponent(params, commParams, compResult);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:updateCascadeComponent组件新增到权限表中失败", "4");

            }
            params.put("COMP_NAME", params.get("COMP_NAME"));
            // params carries PAR_PERM, set to the type's parent, and the COMP_ID of the first
            // queried component into updateCompPerm together with the request fields.
            params.put("PAR_PERM", parentId);
            params.put("COMP_ID", compResult.getDataList().get(0).get("COMP_ID"));
            GenericResult result = new GenericResult();
            iRetCode = biz.updateCompPerm(params, commParams, result);

            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:updateCascadeComponent组件新增到权限表中失败", "4");

            }
            // Wraps whatever updateCompPerm placed in result.
            return new AtomResult(result);
        } catch (AtomException exception) {
            return new AtomResult(exception.getErrorCode(), exception.getMessage());
        }
    }


    /**
     * 新增组件权限
     */
    private void insertCompPerm(DataExchangeAssembly dataExchange, Map<String, Object> params, Map<String, String> commParams, GenericResult result) {
        // Sets COMP_TYPE from DICT_ITEM so getComponents returns that type's components. Each
        // component then gets one permission row with its own sequence ID, parented to the
        // "permId" left in params by insertCompTypePerm.
        GenericResult typeResult = new GenericResult();
        params.put("COMP_TYPE", params.get("DICT_ITEM"));
        int iRetCode = biz.getComponents(params, commParams, typeResult);
        if (iRetCode != 0) {
            throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
        }
        List<Map> complist = typeResult.getDataList();
        for (Map compMap : complist) {
            String[] permId = new String[1];
            // attr is read again on each pass and must hold at least one element for the sequence
            // call.
            List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
            iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), permId);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
            }
            String[] ret1 = new String[1];
            // "permId" is set by insertCompTypePerm. If it were absent, String.valueOf would yield
            // "null" as the parent.
            String parPerm = String.valueOf(params.get("permId"));
            // The parent stays the same for every component, so each pass computes the same level.
            iRetCode = permBiz.getPermLvl(parPerm, ret1);
            if (iRetCode != 0) {
                throw new AtomException(dataExchange, -500051, "【原子业务层异常】:getPermLvl得到权限级别原子业务执行失败", "4");

            }
            String permLvl = ret1[0];
            if (permLvl.length() > 32) {
                throw new AtomException(dataExchange, -500011, "建立菜单级别过大，无法建立此菜单", "4");

            }
            // The shared params map is overwritten on each pass, and the same result object
            // receives every addPermission call.
            params.put("ID", permId[0]);
            params.put("PERM_NAME", compMap.get("COMP_NAME"));
            params.put("PAR_PERM", parPerm);
            params.put("PERM_TYPE", "3");
            params.put("PERM_STA", "1");
            params.put("PERM_VAL", compMap.get("COMP_ID"));
            params.put("PERM_LVL", permLvl);
            iRetCode = biz.addPermission(params, commParams, result);
            if (iRetCode != 0) {
                throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
            }
        }
    }

    /**
     * 新增组件父权限
     */
    private void insertCompTypePerm(DataExchangeAssembly dataExchange, Map<String, Object> params, Map<String, String> commParams, GenericResult result) {
        // Creates the type-level permission for one dictionary row, fixed under parent "3", and
        // records its new ID in params for insertCompPerm.
        String[] permId = new String[1];
        List<String> attr = (List<String>) dataExchange.getBusinessData("attr");
        int iRetCode = BizCommAtom.KUI_SEQNEXTVAL(params, attr.get(0), permId);
        // The new ID is stored under "permId" so insertCompPerm can use it as PAR_PERM.
        params.put("permId", permId[0]);
        if (iRetCode != 0) {
            throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
        }
        String[] ret1 = new String[1];
        // The fixed parent "3" matches the PAR_PERM filter that executeSyncComp uses when reading
        // type-level rows.
        String parPerm = "3";
        iRetCode = permBiz.getPermLvl(parPerm, ret1);
        if (iRetCode != 0) {
            throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
        }
        String permLvl = ret1[0];
        if (permLvl.length() > 32) {
            throw new AtomException(dataExchange, -500011, "建立菜单级别过大，无法建立此菜单", "4");
        }
        params.put("ID", permId[0]);
        // PERM_NAME comes from DICT_ITEM_NAME and PERM_VAL from ITEM_ID, which are the two fields
        // executeSyncComp later compares against existing rows.
        params.put("PERM_NAME", params.get("DICT_ITEM_NAME"));
        params.put("PAR_PERM", "3");
        params.put("PERM_TYPE", "3");
        params.put("PERM_STA", "1");
        params.put("PERM_VAL", params.get("ITEM_ID"));
        params.put("PERM_LVL", permLvl);
        iRetCode = biz.addPermission(params, commParams, result);
        if (iRetCode != 0) {
            throw new AtomException(-500001, "【原子业务层异常】:executeSyncComp同步组件权限原子业务执行失败", "4");
        }
    }
}
