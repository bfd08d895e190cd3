/*
 * Models one table, named by the tabName parameter, and generates code for it from a generator
 * configuration parsed off the classpath. One of three paths runs: copy an existing database table
 * into the model, report whether the table has a primary key, or validate the model columns and go
 * on to generation. On the generation path the code creates the table if needed, updates its
 * description, then generates the mapping XML and object files. Helper failures are returned
 * directly, and checked exceptions are rethrown as AtomException codes -400101 to -400106.
 */
package com.fennovik.business.atom.generator;

import com.fennovik.business.atom.generator.biz.GenAtomBiz;
import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.basic.AtomAbstract;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.exception.AtomException;
import com.fennovik.frame.generator.api.MyBatisGenerator;
import com.fennovik.frame.generator.config.Configuration;
import com.fennovik.frame.generator.config.Context;
import com.fennovik.frame.generator.config.xml.ConfigurationParser;
import com.fennovik.frame.generator.exception.InvalidConfigurationException;
import com.fennovik.frame.generator.exception.XMLParserException;
import com.fennovik.frame.generator.internal.DefaultShellCallback;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: GeneratorAtom
 * @Description: 描述对象模型，
 */
public class GeneratorAtom extends AtomAbstract {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public GenericResult doAtomGenerator(DataExchangeAssembly dataExchangeAssembly)
			throws AtomException {
		LogUtil.debug("=============进入对象模型功能==================");
		Map<String, Object> params = (Map<String, Object>) dataExchangeAssembly.getBusinessData("params");
		Map<String, String> commParams = (Map<String, String>) dataExchangeAssembly.getBusinessData("commParams");
		Map tableparams = new HashMap();
		// params must be non-null: putAll of null throws NullPointerException, and because this
		// runs before the try, that exception is not wrapped.
		tableparams.putAll(params);
		// Concatenation means tableName is never Java null; a missing tabName becomes the text
		// "null".
		String tableName = tableparams.get("tabName") + "";

		GenAtomBiz genAtomBiz = new GenAtomBiz();
		AtomResult atomResult;
		List<String> warnings = new ArrayList<String>();
		List list;
		Map record;
		GenericResult genericResult;
		List<Map> genModelColums;
		boolean overwrite = true;

		InputStream configurationStream = GeneratorAtom.class.getClassLoader()
				.getResourceAsStream(
						"com/fennovik/frame/generator/generatorConfig.xml");
		ConfigurationParser cp = new ConfigurationParser(warnings);
		Configuration config;

		try {
			config = cp.parseConfiguration(configurationStream);
			DefaultShellCallback callback = new DefaultShellCallback(overwrite);
			MyBatisGenerator myBatisGenerator = new MyBatisGenerator(config,
					callback, warnings);
			// 1.同步表至对象模型的参数
			String createdConfOnly = (String) tableparams.get("createdConfOnly");
			// 复制物理数据至对象模型
			String copyConf = (String) tableparams.get("copyConf");
			// Pre-filled as a 9999 failure, and the copy and compare helpers receive this same
			// object. When the copy helper returns false, the object is returned in whatever state
			// the helper left it.
			atomResult = genAtomBiz.atomResult("9999",
					"对象模型的字段为空,请先同步表【" + tableName + "】中字段到对象模型中来！", null);
			if ("true".equals(copyConf)) {// 复制数据库表至对象模型
				boolean flag = genAtomBiz.copyExistTable2Model(tableName, commParams, atomResult);
				if (!flag) {// 如果复制出问题，直接退出后续操作
					return atomResult;
				}
				atomResult.setFlag("0");
				atomResult.setPrompt("同步成功！");
				return atomResult;
			} else {
				list = new ArrayList();
				record = new HashMap();
				String checkPk = (String) tableparams.get("checkPk");
				// Only the exact value "checkPk" selects this probe. It returns code 0 with an
				// empty list when a key exists, or with one row whose genMesg is nonpk when none
				// does.
				if ("checkPk".equals(checkPk)) {// 检测该表主键 无主键不描述
					String pkMes = "";
					if (!genAtomBiz.hasPKColumns(tableName)) {
						record.put("genMesg", "nonpk");
						list.add(record);
						pkMes = "主键不存在！";
					} else {
						pkMes = "主键存在！";
					}
					return genAtomBiz.atomResult("0", "【" + tableName + "】" + pkMes, list);
				}
				// Columns are read and validated on both remaining paths, createdConfOnly
				// included, so an invalid model stops here before any table is created.
				genericResult = genAtomBiz.getGenModelColumns(tableName);
				genModelColums = genericResult.getDataList();
				AtomResult validateColumnResult = genAtomBiz.ValidateColumn(genModelColums);
				if (!validateColumnResult.isSuccess())
					return validateColumnResult;
				// Any value other than the string "true", an absent key included, takes the
				// create-table path.
				if (!"true".equals(createdConfOnly)) { 
					// 配置表不需要描述，需要重新生成xml和class文件
					// 验证该表是否已经存在
					boolean exist = genAtomBiz.checkIsExist(tableName);
					// An existing table always ends the request with code 0 and no generation. Its
					// genMesg is the compare helper's prompt when that helper returns false, or
					// "exist" when it returns true.
					if (exist) {// 存在，比较数据表与对象模型的区别
						boolean comflag = genAtomBiz
								.compareExistTable2model(tableName, atomResult);
						if (!comflag) {
							record.put("genMesg", atomResult.getPrompt());
							list.add(record);
							return genAtomBiz.atomResult("0",
									"【" + tableName + "】已经存在!", list);
						} else {
							record.put("genMesg", "exist");
							list.add(record);
							return genAtomBiz.atomResult("0",
									"【" + tableName + "】已经存在!", list);
						}
					}
	
					// This empty-column check runs only on the create path, after the existence
					// check.
					if (genModelColums == null || genModelColums.size() == 0) {
						return genAtomBiz.atomResult("9999",
								" 对象模型的表【" + tableName + "】中缺少字段，请添加字段。", null);
					}
	
					AtomResult createTableResult = genAtomBiz.createdTable(
							tableName, tableparams, genModelColums);
					if (!createTableResult.isSuccess()) {
						return createTableResult;
					}
				}
				// 更新表的描述信息
				genericResult = genAtomBiz.updateTableState(tableparams);
				if (!genericResult.isSuccess()) {
					return genAtomBiz.atomResult("9999", genericResult.getPrompt(),null);
				}
				// 设置生成对象的Configuration信息
				genAtomBiz.setSqlSessionFactoryInfo();
				genAtomBiz.reGetTableInfo(tableparams);
				myBatisGenerator.addTable2Configuration(tableparams);
				// 生成xml和对象文件
				myBatisGenerator.generate(null);
			}
		} catch (IOException e) {
			LogUtil.error(e);
			throw new AtomException(-400101, "【原子业务层异常】:doAtomGenerator生成配置的源文件读取失败！", "4");
		} catch (XMLParserException e1) {
			LogUtil.error(e1);
			throw new AtomException(-400102, "【原子业务层异常】:doAtomGenerator配置文件解释失败！", "4");
		} catch (InvalidConfigurationException e1) {
			LogUtil.error(e1);
			throw new AtomException(-400103, "【原子业务层异常】:doAtomGenerator配置文件验证失败！", "4");
		} catch (SQLException e1) {
			LogUtil.error(e1);
			throw new AtomException(-400104, "【原子业务层异常】:doAtomGenerator生成配置的数据库操作失败！", "4");
		} catch (InterruptedException e1) {
			LogUtil.error(e1);
			throw new AtomException(-400105, "【原子业务层异常】:doAtomGenerator中断生成配置操作！", "4");
		} catch (Exception e) {
			LogUtil.error(e.getMessage(), e);
			throw new AtomException(-400106, "【原子业务层异常】:doAtomGenerator生成配置文件过程出错!", "4");
		} finally {
			// Runs on every exit, early returns and exceptions alike.
			Context.removeThreadContext();
		}
		
		// Reached only after generate completes; the copy, primary-key and existing-table cases
		// all return earlier.
		return genAtomBiz.atomResult("0", "系统建模成功！", null);
	}

}
