/*
 * Keeps one shared SQLiteDatabase for the cache file at AppContext.getDatabasePath. It reopens the
 * database when the handle was closed or the file has gone, and makes sure the five cache tables
 * exist on every open.
 */
package com.rallaren.wealthmall.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * 本地缓存数据库：一个文件，一个共用的连接；文件被删除后重新创建
 */
public class SQLiteUtil {
	private static final String[] TABLES = {
		"CREATE TABLE IF NOT EXISTS data_financials (Code TEXT, Name TEXT, FinancialType TEXT)",
		"CREATE TABLE IF NOT EXISTS data_industries (Id TEXT, Pid TEXT, Name TEXT, Open TEXT)",
		"CREATE TABLE IF NOT EXISTS data_address (id TEXT, pid TEXT, name TEXT)",
		"CREATE TABLE IF NOT EXISTS data_certification (id TEXT, pid TEXT, name TEXT)",
		"CREATE TABLE IF NOT EXISTS data_expertcategory (Id TEXT, Pid TEXT, Name TEXT)" };
	private static SQLiteDatabase database;

	public static synchronized SQLiteDatabase openDatabase(Context ctx) throws IOException {
		File file = new File(AppContext.getDatabasePath());
		// The cached handle is reused only while it is open and its file still exists.
		// synchronized keeps two threads from opening separate connections.
		if (database != null && database.isOpen() && file.exists()) {
			return database;
		}
		if (database != null) {
			database.close();
		}
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir.getPath());
		}
		database = SQLiteDatabase.openOrCreateDatabase(file, null);
		// IF NOT EXISTS makes rerunning these statements on an existing file harmless. A recreated
		// file starts with empty tables.
		for (String sql : TABLES) {
			database.execSQL(sql);
		}
		return database;
	}
}
