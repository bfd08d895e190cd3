/*
 * Turns an uploaded SQL menu export into menu records and prepares them for a batch insert.
 * getRecordsFromSqlFile resolves a file under the web application's upload folder and reads it
 * line by line. It hands each line to parseData, which pulls the values of an "insert ... values
 * (...);" statement into a map keyed by menu column names and appends it to the caller's list.
 * generatedNewLvl fills two caller-owned maps with four-digit segments for each level prefix, and
 * appendRecordLvlAndParentLvl concatenates those segments, so every prefix of a level must already
 * be processed. batchInsert passes the finished list to the "sysMenubatchSync" call.
 */
package com.fennovik.business.atom.syncmenu.biz;

import com.fennovik.frame.business.atom.basic.FrameDao;
import com.fennovik.frame.exception.FrameWorkRuntimeException;
import com.fennovik.frame.service.model.GenericResult;
import com.fennovik.frame.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 与SyncMenuAtom配套使用，执行一些简单业务
 */
public class SyncMenuBiz {

	/**
	 * 从SQL文件中解析出每条数据
	 */
	public void getRecordsFromSqlFile(String path, List<Map<String,String>> records) {
		//定位上传目录
		String url = URI.create(SyncMenuBiz.class.getClassLoader().getResource("").toString()).getPath();
		// The base path starts as the class-path root; when "WEB-INF/" appears past its start,
		// everything from there is replaced so the base becomes the upload/upload/ folder beside
		// WEB-INF, otherwise the class-path root itself stays the base.
		if(StringUtils.isNotEmpty(url)) {
			int index = url.indexOf("WEB-INF/");
			if(index >0){
				url = url.substring(0, index) + "upload/upload/";
			}
		}
		
		BufferedReader br = null;
		try {
			//读入SQL菜单文件
			File sqlFile = new File(url+path);
			// The requested path is appended to the base and must still resolve under it, so a
			// path such as "../x.sql" is rejected before anything is read.
			if(!isInsideFolder(new File(url), sqlFile)) {
				throw new IOException("文件不在上传目录内：" + path);
			}
			br = new BufferedReader(  
					new InputStreamReader( new FileInputStream( sqlFile)) 
					);
			String sql = null;
			// Each line is parsed on its own; lines without a values list add nothing, and records
			// reach the caller's list as they are read.
			while((sql = br.readLine())!=null){
				//解析数据
				parseData(sql,records);
			}
		}catch(Exception e){
			//上传菜单SQL文件异常
			LogUtil.info("读取SQL文件出异常！");
			LogUtil.info(e.getMessage());
			// Any failure, including a rejected path or a line that cannot be parsed, surfaces as
			// this one runtime exception after logging.
			throw new FrameWorkRuntimeException("-400120, 【原子业务层异常】:batchSyncMenu提交的文件不存在");
		}finally{
			try{
				if(br!=null)br.close();
			}catch(Exception e){
				LogUtil.error(e.getMessage());
			}
		}

	}
	/**
	 * 判断文件是否位于指定目录之下
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		// Canonical paths resolve ".." and links before comparing; the separator is appended so a
		// base "/srv/upload" does not accept "/srv/upload2/a.sql".
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * 解析SQL文件中的每一条数据
	 * 数据格式：
	 * insert into T5001_USER_MENU values ('业务14.1.5.1','充值回单','1','03','Z0200','Z02','/forward/authboss','','M','01','0');
	 * @param sql
	 * @param list
	 * @return
	 */
	private List<Map<String, String>> parseData(String sql, List<Map<String, String>> list) {
		// For "values ('a','b');" the substring starts 9 characters after the match, skipping
		// "values (" and the opening quote, and ends one before ");", dropping the closing quote,
		// which gives "a','b".
		int beginIndex = sql.indexOf("values (");
		int endIndex = sql.indexOf(");");
		String datastr;
		if(sql!=null && beginIndex>=0 && endIndex>beginIndex){
			datastr = sql.substring(beginIndex+9, endIndex-1);
			datastr = replaceAllSingleQuote2Semicolon(datastr);
			// Fields are positional: 0 id, 1 name, 2 type, 3 level, 6 link, 7 icon, 9 platform; a
			// line with fewer than ten fields makes the indexing throw, which the caller reports
			// as a file error.
			String[] data = datastr.split(";");

			//创建一条数据
			Map<String, String> dataMap = new HashMap<String, String>();
			//对力度进行转换
			String lev = data[3];
			// A level such as "Y01@" loses its trailing "@" and is stored as "Y01".
			if(lev!=null && lev.startsWith("Y")&&lev.endsWith("@")) {
				lev = lev.substring(0, lev.length()-1);
			}
			//添加数据
			dataMap.put("MENU_ID", data[0]);
			dataMap.put("MENU_NAME", data[1]);
			dataMap.put("MENU_TYPE", data[2]);
			dataMap.put("PAR_MENU", "");//暂不导入导航目录
			dataMap.put("MENU_LVL", lev);
			dataMap.put("MENU_PUR", "2");
			dataMap.put("MENU_LINK", data[6]);
			dataMap.put("MENU_ICO", data[7]);
			dataMap.put("MENU_PLAT", data[9]);
			dataMap.put("MENU_STA", "1");
			dataMap.put("MENU_DOTIME", "");//暂不导入菜单鉴权删除时间
			dataMap.put("MENU_VERIFY_PWD", "");//暂不导入菜单密码
			
			list.add(dataMap);
		}
		return list;
	}


	/**
	 * 替换单引号为分号，同时去掉前空格与后空格
	 * @param str
	 * @return
	 */
	private String replaceAllSingleQuote2Semicolon(String str) {
		if(str==null || "".equals(str)) return str;
		// Splits on quote-comma-quote with optional spaces, or on a lone quote-comma or
		// comma-quote, so "a', 'b','','c" becomes "a;b;;c" and an empty quoted value stays an
		// empty field.
		String[] strArray = str.split("([']\\s*[,]\\s*['])|([']\\s*[,])|([,]\\s*['])");
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<strArray.length; i++) {
			sb.append(strArray[i]).append(";");
		}
		// Drops the separator appended after the last piece.
		if(sb.length()>0 && sb.lastIndexOf(";")==sb.length()-1) {
			return sb.substring(0, sb.length()-1);
		}
		return sb.toString();
	}
	
	
	/**
	 * 插入数据库
	 * @param params 业务数据
	 * @param commParams 通用数据
	 * @param records 业务数据
	 */
	public int batchInsert(Map<String, Object> params, Map<String,Object> commParams, List<Map<String, String>> records){
		// Stores the records in the caller's params map under "list", so that map is changed; the
		// int code from the call is returned as is.
		GenericResult genericResult = new GenericResult();
		//设置业务数据
		params.put("list", records);
		//执行存储过程 
		return FrameDao.doBexCall("sysMenubatchSync", params, commParams, genericResult);
	}
	
		
	/**
	 * 生成新的力度
	 * @params origLvl_newLvl 原菜单至新力度的对应associate array
	 * @params origLvl_sonLvlCount 各级菜单子力度的总数统计的associate array
	 * @params record 一条记录的力度
	 */
	public void generatedNewLvl(Map<String, String> origLvl_newLvl, Map<String, String> origLvl_sonLvlCount, Map<String, String> record) {
		// Keys of origLvl_newLvl are prefixes of the original level; origLvl_sonLvlCount holds the
		// last child segment issued under each prefix, with "-999999999" counting top-level
		// segments. For "03" then "04" on empty maps, "0" gets "0001", "03" gets "0001" and "04"
		// gets "0002".
		String sonLvlCount=null;
		final int newLvlLen = 4;
		
		//原业务表力度
		String lvl = record.get("MENU_LVL");
		//生成新力度
		int parent = lvl.length()-1;
		String toPrentLvl = origLvl_newLvl.get(lvl.substring(0, 1));
		// newLvl parent 不存在
		if(toPrentLvl == null) {
			sonLvlCount = origLvl_sonLvlCount.get(lvl);
			if(sonLvlCount==null || sonLvlCount.length()==0) {
				sonLvlCount = origLvl_sonLvlCount.get("-999999999");
				
				//将子力度往后累加一位并赋予当前的力度位
				sonLvlCount = getMaxLvlByLvl(sonLvlCount,newLvlLen);
				//因为parent无子位，所以需将子力度统计数转存，后期parent的子进行累加
				origLvl_sonLvlCount.put("-999999999", sonLvlCount);
				origLvl_newLvl.put(lvl.substring(0, 1), sonLvlCount);
			}
		}
		
		// A one-character level gets only the top-level segment; a longer level takes the next
		// number under its parent prefix, which is the level minus its last character.
		if(lvl.length()>1) {
			//确定子位最大数
			sonLvlCount = origLvl_sonLvlCount.get(lvl.substring(0, parent));
			sonLvlCount = getMaxLvlByLvl(sonLvlCount, newLvlLen);
			origLvl_sonLvlCount.put(lvl.substring(0, parent), sonLvlCount);
			//保存新菜单的新力度
			origLvl_newLvl.put(lvl, sonLvlCount);
		}

	}
	
	/**
	 * maxLvl不能大于Integer.maxValue，否则会溢出解析异常
	 * @param maxLvl
	 * @param newLvlLen
	 * @return
	 */
	private String getMaxLvlByLvl(String maxLvl,int newLvlLen) {
		// A null count starts at "0"; the value is incremented, left-padded with zeros and cut to
		// its last newLvlLen characters, so "0009" gives "0010". A non-numeric value makes
		// parseInt throw.
		maxLvl = maxLvl==null ? "0": maxLvl;
		String pattern = "0000000000000000000000";
		int iMax = Integer.parseInt(maxLvl);
		pattern += ++iMax;
		//取出指定的力度长度
		return pattern.substring(pattern.length()-newLvlLen, pattern.length());
	}
	
	/**
	 * 追加菜单新力度
	 * @param origLvl_newLvl
	 * @param lvl
	 * @return 追加菜单新力度
	 */
	public String appendRecordLvlAndParentLvl(Map<String, String> origLvl_newLvl,String lvl) {
		// Joins the segment of each prefix, shortest first, so with "0"→"0001" and "04"→"0002",
		// level "04" yields "00010002".
		String newMenuLvl = "";
		for(int i=1; i<=lvl.length(); i++) {
			newMenuLvl = newMenuLvl+origLvl_newLvl.get("" + lvl.substring(0, i));
		}
		// With four-character segments, 64 characters allows at most sixteen levels.
		if(newMenuLvl.length()>64) throw new FrameWorkRuntimeException("-400123, 【原子业务层异常】:batchSyncMenu建立菜单级别过大，无法建立此菜单");
		return newMenuLvl;
	}

}
