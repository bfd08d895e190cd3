/*
 * Keeps a table's stored column model and the matching database table in step. Every database call
 * goes through doService, which sends a GenericRequest to the generatorDao bean; the request's
 * businessCode picks the operation, and raw SQL travels under KGE_ComExcuteSql.
 * compareExistTable2model checks that model columns match an existing table. copyExistTable2Model
 * reads the table's live columns and primary keys and rewrites the model from them. ValidateColumn
 * checks model columns, and createdTable runs CREATE TABLE and primary-key DDL built by Context.
 * Errors come back either as false with a prompt set on the caller's AtomResult, or as an
 * AtomResult flagged "9999".
 */
package com.fennovik.business.atom.generator.biz;

import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.exception.FrameWorkRuntimeException;
import com.fennovik.frame.generator.GenColumns;
import com.fennovik.frame.generator.GeneratorDao;
import com.fennovik.frame.generator.config.Context;
import com.fennovik.frame.generator.internal.util.GenUtil;
import com.fennovik.frame.service.model.GenericRequest;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.session.SqlSessionFactory;

public class GenAtomBiz {
	
	/**
	 * Returns true when the model holds no columns, and also when the database returns no columns
	 * for the table. Otherwise it returns false with a prompt at the first difference: column
	 * count first, then, per model column, a missing name, type, length, primary key, nullability
	 * and default, in that order.
	 */
	public boolean compareExistTable2model(String tableName ,
			AtomResult atomResult){
		GenericResult genericResult = this.getGenModelColumns(tableName);
		List<Map> genModelColumns = genericResult.getDataList();
		if(genModelColumns == null || genModelColumns.size() == 0){
			// 数据库中模型表不存在，直接可以建表
			return true;
		}
		List<GenColumns> existTableResult = this.getTableFromDB(tableName);
		String message="表【"+tableName + "】已存在，但与对象模型【"+ tableName +"】字段不一致,请先同步数据库表【"+tableName+"】中的字段到对象模型中来！";
		if(existTableResult!=null && existTableResult.size()>0){
			// A differing count means a column was added or removed on one side, so the general
			// message is used instead of a column-specific one.
			if(genModelColumns.size()!=existTableResult.size()){
				atomResult.setPrompt(message);
				return false;
			}
			
			// 表字段是否一致
			if (genModelColumns.size() == existTableResult.size()) {
				// 取出现有表的列名
				Map<String, GenColumns> existTableColsMap = new HashMap<String, GenColumns>();
				// Keys are the names exactly as the database query returns them. Model names are
				// upper-cased before lookup, so a model column "userName" is looked up as
				// "USERNAME".
				for (GenColumns genCol : existTableResult) {
					String colName = genCol.getColumnName();
					existTableColsMap.put(colName, genCol);
				}
				for (Map modelCol : genModelColumns) {
					String colName = (modelCol.get("colName") + "").toUpperCase();
					LogUtil.debug("====================比较的字段：" + colName);
					GenColumns genColumns = existTableColsMap.get(colName);
					if (null == genColumns || "null".equals(genColumns)) {
						atomResult.setPrompt(message);
						return false;
					}
					// Absent model attributes become empty strings, so each GenColumns comparison
					// gets a non-null argument.
					String dataType = modelCol.get("dataType") == null ? "": modelCol.get("dataType").toString();
					String dataLength = modelCol.get("dataLength") == null ? "": modelCol.get("dataLength").toString();
					String ispk = modelCol.get("ispk") == null ? "": modelCol.get("ispk").toString();
					String isnull = modelCol.get("isnull") == null ? "" : modelCol.get("isnull").toString();
					String colDefault = modelCol.get("colDefault") == null ? "": modelCol.get("colDefault").toString();
					if(!genColumns.IsEqualDataType(dataType)){
						message = "表【"+tableName + "】已存在，但与对象模型【"+ tableName +"表】"+colName+"【字段类型】不一致!";
						atomResult.setPrompt(message);
						return false;
					}
					if(!genColumns.IsEqualDataLength(dataLength)){
						message = "表【"+tableName + "】已存在，但与对象模型【"+ tableName +"表】"+colName+"【字段长度】不一致!";
						atomResult.setPrompt(message);
						return false;	
					}
					if(!genColumns.IsEqualPk(ispk)){
						message = "表【"+tableName + "】已存在，但与对象模型【"+ tableName +"表】"+colName+"【字段主键】不一致!";
						atomResult.setPrompt(message);
						return false;	
					}
					if(!genColumns.IsEqualNullAble(isnull)){
						message = "表【"+tableName + "】已存在，但与对象模型【"+ tableName +"表】"+colName+"【字段是否能为空】不一致!";
						atomResult.setPrompt(message);
						return false;	
					}
					if(!genColumns.IsEqualDataDefault(colDefault)){
						message = "表【"+tableName + "】已存在，但与对象模型【"+ tableName +"表】"+colName+"【字段默认值】不一致!";
						atomResult.setPrompt(message);
						return false;	
					}
				}
			}
		}
			return true;
	}


	
	
	/***
	 * 查找数据库表存在的字段
	 * 
	 * @param tableName
	 * @return
	 */
	public List<GenColumns> getTableFromDB(String tableName) {
		// Runs KGE_GetExistTableCols and returns its rows as GenColumns. A failed request throws
		// FrameWorkRuntimeException instead of returning an empty list, so callers see no rows
		// only when the table has none.
		GenericRequest request = new GenericRequest();
		Map params = new HashMap();
		params.put("businessCode", "KGE_GetExistTableCols");
		params.put("tabName", tableName);
		request.setRequestParams(params);
		GenericResult genericResult = doService(request);
		if (!genericResult.isSuccess()) {
			throw new FrameWorkRuntimeException("查询数据库表【" + tableName + "】下的所有字段操作过程出错！");
		}
		List list = genericResult.getDataList();
		return list;
	}
	
	
	
	/**
	 * 找出表的主键信息
	 * 
	 * @param tableName
	 * @return
	 */
	public Map getExistTablePkMap(String tableName) {
		Map pkMaps = new HashMap();
		// 表名拼入sql字面量，单引号需转义
		String safeTableName = tableName == null ? null : tableName.replace("'", "''");
		// Joins the constraint views on constraint name and keeps type 'P', which gives one row
		// per primary-key column. The table name is compared upper-cased.
		String statementPk = " select a.constraint_name,  a.column_name  from user_cons_columns a, user_constraints b "
				+ "where a.constraint_name = b.constraint_name  and b.constraint_type = 'P' and a.table_name =upper('"
				+ safeTableName + "')";
		GenericResult genericResultpk = invokeSqlCommand(statementPk);
		List<Map> pks = genericResultpk.getDataList();
		// Key and value are both the column name as a string. A two-column key gives two entries,
		// and callers only test membership.
		for (Map pk : pks) {
			pkMaps.put(pk.get("COLUMN_NAME") + "", pk.get("COLUMN_NAME") + "");
		}
		return pkMaps;
	}

	/**
	 * 将数据库的现有的一个表结构包括表的字段、表字段属性同步到表配置中
	 * 
	 * @param tableName
	 * @param commParams
	 * @param atomResult
	 * @return
	 */
	public boolean copyExistTable2Model(String tableName, Map commParams,
			AtomResult atomResult) {
		// Primary keys are read before the model columns are deleted. Each inserted column is then
		// flagged from this map.
		Map pkMaps = getExistTablePkMap(tableName);
		List<GenColumns> list = getTableFromDB(tableName);
		if (list == null || list.size() == 0) {
			atomResult.setPrompt("数据库不存在表【"+tableName+" 】,无法进行同步！");
			return false;// 数据库不存在表，无法进行同步，给出提示
		} else {
			// 原有的表存在，先删除表中已有的字段信息，再进行重写
			if(!this.deleteAllColsByTableName(tableName,atomResult)){
				return false;
			}
			// 增加字段
			int num = 0;
			for (GenColumns col : list) {
				// num counts columns from 1. It is appended to the timestamp so that ids created
				// within the same second differ, for example T_ followed by the 14 timestamp
				// digits and then 3 for the third column of table T.
				num++;
				Map params = new HashMap();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String date = sdf.format(new Date()) + num;
				params.put("colId", tableName + "_" + date);
				params.put("tabName", tableName);
				params.put("colName", col.getColumnName());
				params.put("colCname", col.getColumnName());
				int datatype = GenUtil.getColumnDataType(col.getDataType());
				params.put("dataType", datatype);
				// NUMBER columns with precision 0 and scale 0 are stored as INTEGER with no
				// length. Scale 0 stores the precision alone, for example 10. Otherwise
				// "precision,scale" is stored, so 12 and 2 give "12,2".
				switch (datatype) {
				case java.sql.Types.DECIMAL:
				case java.sql.Types.NUMERIC:
					int precision = col.getDataPrecision();
					int scale = col.getDataScale();
					if (precision == 0 && scale == 0) {
						params.put("dataType", java.sql.Types.INTEGER);
						params.put("dataLength", "");
					} else {
						if (scale == 0) {
							params.put("dataLength", precision);
						} else {
							params.put("dataLength", precision + "," + scale);
						}
					}
					break;
				case java.sql.Types.CLOB:
				case java.sql.Types.BLOB:	
				case java.sql.Types.DATE:
				case java.sql.Types.TIMESTAMP:
				case java.sql.Types.TIME:
					params.put("dataLength", "");	//大字段，日期类型及blob类型长度不需要列举出来
					break;
				default:
					// Other types, such as character columns, keep the database's data length.
					params.put("dataLength", col.getDataLength());
					break;
				}

				// The model encodes yes as "1" and no as "2". Nullable "Y" gives "1"; any other
				// value, including null, gives "2".
				params.put("isnull", "Y".equals(col.getNullAble()) ? "1" : "2");
				
				// The default comes back as bytes. It is decoded as UTF-8 and then passed through
				// GenUtil.defaultStringFilter, and a column with no default stores "".
				byte [] colDefalut = col.getDataDefault();
				String colDefalutStringVal = "";
				try {
					if(null !=colDefalut){
						colDefalutStringVal = new String(colDefalut, "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.error(e);
				}
				String defalutVal = (colDefalut == null ? "":GenUtil.defaultStringFilter(colDefalutStringVal));
				if("null".equals(defalutVal)) defalutVal=""; //空值统一处理
				params.put("colDefault", defalutVal);
				if (pkMaps.get(col.getColumnName()) != null) {
					params.put("ispk", "1");
				} else {
					params.put("ispk", "2");
				}
				// The database column id becomes orderNo, so the model keeps the table's column
				// order.
				params.put("orderNo", col.getColumnId());
				String lastUpdateUser = commParams.get("USER_CODE") == null ? "" : commParams.get("USER_CODE") + "";
				params.put("lastUpdateUser", lastUpdateUser==null?"":lastUpdateUser);
				GenericRequest request = new GenericRequest();
				params.put("businessCode", "KGE_TAB_COLSInsert");
				request.setCommParams(commParams);
				request.setRequestParams(params);
				// The first failed insert stops the loop and passes the service prompt to the
				// caller.
				GenericResult insetColResult = doService(request);
				if (!insetColResult.isSuccess()) {
					atomResult.setPrompt(insetColResult.getPrompt());
					return false;
				}
			}// end for
		}
		return true;
	}

	/***
	 * 通用服务请求器，根据sql语句执行相应操作
	 * 
	 * @param statement
	 * @return
	 */
	public GenericResult invokeSqlCommand(String statement) {
		// Sends any SQL text, DDL or query, under KGE_ComExcuteSql. It is used for CREATE TABLE,
		// ADD CONSTRAINT and the primary-key lookup.
		LogUtil.debug("===============根据sql语句创建记录表start===================");
		GenericRequest request = new GenericRequest();
		Map params = new HashMap();
		params.put("businessCode", "KGE_ComExcuteSql");
		params.put("sql", statement);
		request.setRequestParams(params);
		return doService(request);
	}
	
	public AtomResult atomResult(String errCode,String errMsg, List<Map> datalist) {
		// 返回结果
		return new AtomResult(errCode, errMsg, datalist);
	}
	
	/**
	 * Context.getcreatedSql turns the model columns into a column-definition fragment
	 * ("createdSql") and a key column list ("createdPk"). A "flag" of "9999" there stops the work
	 * before any DDL runs.
	 */
	public AtomResult createdTable(String tableName,Map tableparams,List<Map> genModelColumns)
			throws SQLException {
		GenericResult daoResult = new GenericResult();
		LogUtil.debug("================开始创建记录表" + tableName);
		Map sqlMaps = Context.getcreatedSql(genModelColumns);
		if ("9999".equals(sqlMaps.get("flag"))) {
			LogUtil.error("验证表字段" + tableName +"失败！");
			return atomResult("9999", sqlMaps.get("prompt")+"",null);
		}
		String createSql = sqlMaps.get("createdSql") == null?"":sqlMaps.get("createdSql").toString();
		String createdPk =  sqlMaps.get("createdPk")==null?"":sqlMaps.get("createdPk").toString();
		// An empty fragment skips CREATE TABLE, but the primary-key step below still runs.
		if(StringUtils.isNotEmpty(createSql)){
			createSql = "create table " + tableName + "(" + createSql + ")";
			daoResult = this.invokeSqlCommand(createSql);
			if (!daoResult.isSuccess()) {
				LogUtil.error("创建表失败!");
				return atomResult("9999", sqlMaps.get("prompt")+"",null);
			}
		}
		// The constraint is named PK_ plus the table name when that name has at most 27
		// characters, so ORDERS gives PK_ORDERS. Longer names use the table name itself as the
		// constraint name.
		if (StringUtils.isNotEmpty(createdPk) && !"null".equals(createdPk)) {
			String keyRefName = tableName;
			if (tableName.length() <= 27) {
				keyRefName = new StringBuffer(" PK_").append(tableName).toString();
			}
			String sqlpks = " alter table " + tableName
					+ " add constraint " + keyRefName + " primary key ("
					+ createdPk + ")";
			LogUtil.debug("生成表主键 的sql:" + sqlpks);
			daoResult = invokeSqlCommand(sqlpks.toString());
			if (!daoResult.isSuccess()) {
				LogUtil.error("创建表主键失败!");
				return atomResult("9999", sqlMaps.get("prompt")+"",null);
			}
		}
		return atomResult("0", "建表成功!", null);
	}


	/**
	 * A null list passes. Each column goes through GenUtil.ValidateColumn, and the first non-empty
	 * message returns "9999" with that message. Primary keys are counted as columns are read, so
	 * two columns with ispk "1" end with "9999" even if each column is valid.
	 */
	public AtomResult ValidateColumn(List<Map> genModelColumnsList) throws SQLException {
		AtomResult atomResult = new AtomResult("0", "字段验证通过!", null);
		if(genModelColumnsList==null) {
			return atomResult;
		}
		Iterator<Map> iter = genModelColumnsList.iterator();
		int pkCounts = 0;
		while (iter.hasNext()) {
			Map columnPro = iter.next();
			String validateMsg = GenUtil.ValidateColumn(columnPro);
			String ispk = (columnPro.get("ispk")==null?"":columnPro.get("ispk").toString());
			if(StringUtils.isNotEmpty(ispk)&&"1".equals(ispk)){
				pkCounts++;
			}
			if (StringUtils.isNotEmpty(validateMsg)) {
				LogUtil.error("验证表失败！");
				atomResult.setFlag("9999");
				atomResult.setPrompt(validateMsg);
				return atomResult;
			}
		
		}
		if(pkCounts>1){
			LogUtil.error("验证表失败！");
			atomResult.setFlag("9999");
			atomResult.setPrompt("表存在多个主键！(不支持多主键)");
			return atomResult;
		}
		return atomResult;
	}
	
	
	/**
	 * True only when KGE_CheckedTabelExist returns at least one row. A null or empty list gives
	 * false.
	 */
	public boolean checkIsExist(String tableName){
		boolean isExist = false;
		GenericRequest request = new GenericRequest();
		Map param = new HashMap();
		param.put("tabName", tableName);
		param.put("businessCode", "KGE_CheckedTabelExist");
		request.setRequestParams(param);
		GenericResult genericResult = doService(request);
		List list = genericResult.getDataList();
		if(list!=null && list.size()>0){
			isExist = true;
		}
		return isExist;
	}

	/**
	 * The generatorDao bean is looked up on every call. A failure is only logged at debug level
	 * together with the businessCode, and the result is returned unchanged so each caller decides
	 * how to react.
	 */
	public GenericResult doService(GenericRequest genericServiceRequest){
		GeneratorDao gdao= (GeneratorDao)GeneratorDao.getBean("generatorDao");
		GenericResult genericResult = gdao.doBusiness(genericServiceRequest);
		String businessCode = (String)genericServiceRequest.getRequestParams().get("businessCode");

		if(!genericResult.isSuccess()){
			String promptMsg = "执行写入表详细信息：business执行失败，失败business号【"+businessCode+"】";
			LogUtil.debug(promptMsg);
		}
		 return genericResult;
	}
	

	/**
	 * Reads the stored model rows for one table. compareExistTable2model and reGetTableInfo read
	 * them through this method.
	 */
	public GenericResult getGenModelColumns(String tableName ){
		Map param = new HashMap();
		param.put("tabName", tableName);
		param.put("businessCode", "KGE_TAB_COLSQuery");
		GenericRequest request = new GenericRequest();
		request.setRequestParams(param);
		return doService(request);
	}
	/**
	 * Uses the same query as getGenModelColumns, narrowed to ispk "1". It returns true when at
	 * least one key column row comes back.
	 */
	public boolean hasPKColumns(String tableName){
		Map param = new HashMap();
		param.put("tabName", tableName);
		param.put("ispk", "1");
		param.put("businessCode", "KGE_TAB_COLSQuery");
		GenericRequest request = new GenericRequest();
		request.setRequestParams(param);
		GenericResult genericResult = doService(request);
		if(genericResult!=null&&genericResult.getDataList() !=null && genericResult.getDataList().size()>0){
			return true;
		}

		return false;
	}
	
	/**
	 * 表更新完成
	 * 
	 * @param tableparams
	 * @return
	 */
	public GenericResult updateTableState(Map tableparams) {
		// Updates the table record chosen by tabId through KGE_TABSUpdate, with status set to 2.
		Map param = new HashMap();
		param.put("status", 2);
		param.put("tabId", tableparams.get("tabId"));
		param.put("businessCode", "KGE_TABSUpdate");
		GenericRequest request = new GenericRequest();
		request.setRequestParams(param);
		return doService(request);
	}
	
	
	/**
	 * 更新后重新取数数据库对应的表字段信息
	 * @param tableparams
	 */
	public void reGetTableInfo(Map tableparams ){
		// Changes the caller's map in place by storing the fresh model rows under "cols", then
		// passes the whole map to Context.setTableInfo.
		GenericResult daoResult;
		daoResult = getGenModelColumns(tableparams.get("tabName")+"");
		tableparams.put("cols", daoResult.getDataList());
		Context.setTableInfo(tableparams);
	}
	
	/**
	 * Removes every stored model column of the table. copyExistTable2Model calls this before it
	 * re-inserts the columns, and the service prompt reaches the caller's AtomResult on failure.
	 */
	public boolean deleteAllColsByTableName(String tableName,AtomResult atomResult){
		// 原来存在表，说明更新，更新时，先删除原先的字段数据，然后新增最新的字段信息
		GenericRequest request = new GenericRequest();
		Map<String, Object> params = new HashMap();
		params.put("tabName", tableName);
		params.put("businessCode", "KGE_TAB_COLSDeleteAll");
		request.setRequestParams(params);
		GenericResult insetColResult = doService(request);
		if (!insetColResult.isSuccess()) {
			atomResult.setPrompt(insetColResult.getPrompt());
			return false;
		}
		return true;
	}
	
	
	/**
	 * 将数据源工厂缓存到本地
	 */
	public void setSqlSessionFactoryInfo(){
		// Fetches the "sqlSessionFactory0" bean and hands it to Context, which keeps it for later
		// use.
		SqlSessionFactory sqlSessionFactory = (SqlSessionFactory)GeneratorDao.getBean("sqlSessionFactory0");
		Context.setSqlSessionFactoryInfo(sqlSessionFactory);
	}
}
