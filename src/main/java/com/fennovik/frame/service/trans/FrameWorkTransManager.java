/*
 * Manages transactions as a per-thread stack of MyBatis sessions: init must store the factory
 * before startTrans or getSeqId runs, startTrans pushes a new non-autocommit session, and
 * commitTrans or rollbackTrans pops the top one, finishes it and closes it. Calls must nest, with
 * each start matched by one commit or rollback on the same thread, because the pop always takes
 * the newest session. getSeqId bypasses the stack and uses its own connection from the data
 * source.
 */
package com.fennovik.frame.service.trans;

import com.fennovik.frame.exception.FrameWorkRuntimeException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;

/**
 * 事务管理：每个线程一个事务栈，栈顶的 SqlSession 即当前事务；startTrans 在当前事务之内开启一个独立的事务
 */
public class FrameWorkTransManager {

	private static SqlSessionFactory sqlSessionFactory;

	/**
	 * Each thread lazily gets its own deque, so one thread's sessions stay out of another's stack.
	 */
	private static final ThreadLocal<Deque<SqlSession>> SESSIONS = new ThreadLocal<Deque<SqlSession>>() {
		@Override
		protected Deque<SqlSession> initialValue() {
			return new ArrayDeque<SqlSession>();
		}
	};

	public static void init(SqlSessionFactory factory) {
		sqlSessionFactory = factory;
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	/** 当前线程的当前事务，没有时为 null */
	public static SqlSession getSession() {
		return SESSIONS.get().peek();
	}

	public static void startTrans() {
		SESSIONS.get().push(sqlSessionFactory.openSession(false));
	}

	public static void commitTrans() {
		// pop throws NoSuchElementException if this thread has no open transaction.
		SqlSession session = SESSIONS.get().pop();
		try {
			session.commit(true);
		} finally {
			session.close();
		}
	}

	public static void rollbackTrans() {
		SqlSession session = SESSIONS.get().pop();
		try {
			session.rollback(true);
		} finally {
			session.close();
		}
	}

	/** 序列 seq 的下一个值加前缀 prefix，不依赖当前事务，任意线程可用 */
	public static String getSeqId(String seq, String prefix) {
		try (Connection connection = sqlSessionFactory.getConfiguration().getEnvironment().getDataSource().getConnection();
				Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT " + seq + ".NEXTVAL FROM DUAL")) {
			rs.next();
			return (prefix == null ? "" : prefix) + rs.getLong(1);
		} catch (SQLException e) {
			throw new FrameWorkRuntimeException("-100002, 取序列【" + seq + "】失败：" + e.getMessage());
		}
	}
}
