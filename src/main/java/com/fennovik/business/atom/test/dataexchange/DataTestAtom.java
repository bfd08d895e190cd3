/*
 * Two atoms pass data through a shared exchange: DataExchangeTest1 stores a one-entry list tagged
 * with the current thread's name under "list", and DataExchangeTest2, run later on the same
 * exchange, reads it back and prints it, so concurrent runs show whether each thread sees only its
 * own data.
 */
package com.fennovik.business.atom.test.dataexchange;

import com.fennovik.frame.business.atom.AtomResult;
import com.fennovik.frame.business.atom.exchange.DataExchangeAssembly;
import com.fennovik.frame.service.model.GenericResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * function:多线程不同参数不影响
 *
 */
public class DataTestAtom{
	
	public GenericResult DataExchangeTest1(DataExchangeAssembly dataExchange) {
		
		List list = new ArrayList();
		
		Map map = new HashMap();
		
		map.put("col1", "test1");
		map.put("col2", "test2");
		
		String name = Thread.currentThread().getName();
		
		map.put("name", name);
		
		list.add(map);
		
		// 写入交换区，供后续原子读取
		dataExchange.setServiceData("list", list);
		
		System.out.println("name:" + name + ", data:" + list);
		
		return new AtomResult("0", "菜单导入成功!",
				null);
		
		
	}

	public GenericResult DataExchangeTest2(DataExchangeAssembly dataExchange) {
		
		// Null means nothing was stored under "list" in this exchange; the method still returns a
		// success result.
		List list = (List)dataExchange.getServiceData("list");
		if(list == null){
			System.out.println("交换区数据问题！！！！！！！！！！！");
		}
		
		System.out.println("end name:" + Thread.currentThread().getName() + "data:" + dataExchange.getServiceData("list"));
		
		return new AtomResult("0", "菜单导入成功!",
				null);
		
	}
}
