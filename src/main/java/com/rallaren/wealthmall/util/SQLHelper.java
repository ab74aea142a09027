/*
 * Static helpers over the database returned by SQLiteUtil.openDatabase, which every call opens
 * afresh. query builds a SELECT with optional WHERE, ORDER BY and LIMIT clauses and maps each row
 * onto a new Financial, Industry or Area by column name. The write helpers return true once the
 * database opens and the call is made, and false when opening throws IOException.
 */
package com.rallaren.wealthmall.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rallaren.wealthmall.entities.Area;
import com.rallaren.wealthmall.entities.Financial;
import com.rallaren.wealthmall.entities.Industry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SQLHelper
{
	/**
	 * Returns the first column of the first row. The result is null when there is no row, the
	 * value is NULL, or the database fails to open.
	 */
	public static   String getFieldValue(Context ctx,String sqlString,String[] selectionArgs){
		Cursor cur=null;
		try {
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			cur = db.rawQuery(sqlString, selectionArgs);
			if (cur.moveToFirst()) return cur.getString(0);
		}catch (IOException e){	}
		finally {
			if (cur != null) cur.close();
		}
		return null;
	}

	public static List<Object> query(Context ctx, Class<?> entity,
			String tableName, String[] columns, String selection,
			String[] selectionArgs, String orderBy, int rowPerPage,int pageIndex) throws Exception
	{
		Cursor cur=null;
		List<Object> result;
		try
		{
			// Only selectionArgs are bound to ? placeholders in selection; tableName, selection
			// and orderBy go into the SQL as written.
			String sqlString="SELECT * FROM " + tableName;
			if(selection != null && !selection.equals("")) sqlString+=" WHERE "+selection;
			if(orderBy != null && !orderBy.equals("")) sqlString+=" ORDER BY "+orderBy;
			// Paging applies only when both values are nonzero, and pageIndex starts at 1, e.g.
			// rowPerPage 20 and pageIndex 3 give skip 40 and "LIMIT 40,20", which is rows 41 to
			// 60.
			if(rowPerPage != 0 && pageIndex != 0){//使用分页
				int skip=(pageIndex-1) * rowPerPage;
				sqlString+=String.format(" LIMIT %1$s,%2$s",skip,rowPerPage);
			}
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			cur =db.rawQuery(sqlString, selectionArgs);
			
			// Assigned before the first move, so an empty result returns an empty list rather than
			// null.
			result = new ArrayList<Object>();
			if (cur.moveToFirst())
			{
				do
				{
					// entity needs an accessible no-argument constructor for newInstance.
					Object newEntity = entity.newInstance();
					for (int i = 0; i < cur.getColumnCount(); i++)
					{
						String colName = cur.getColumnName(i);
						String value = cur.getString(i);
						// NULL columns are skipped, so those fields keep the entity's defaults.
						if (value == null) continue;
						// Matches exact classes only. Any other class, including subclasses, is
						// still added to the list, but with no fields set.
						if(newEntity.getClass()== Financial.class){
							if (colName.equals("Code"))
								((Financial) newEntity).setCode(value.toString());
							else if (colName.equals("Name"))
								((Financial) newEntity).setName(value.toString());
							else if (colName.equals("FinancialType"))
								((Financial) newEntity).setFinancialType(value.toString());
						}else if(newEntity.getClass()== Industry.class){
							if (colName.equals("Id"))
								((Industry) newEntity).setId(value.toString());
							else if (colName.equals("Pid"))
								((Industry) newEntity).setPid(value.toString());
							else if(colName.equals("Name"))
								((Industry) newEntity).setName(value.toString());
							else if(colName.equals("Open"))
								((Industry) newEntity).setOpen(value.toString());
						}else if(newEntity.getClass()== Area.class){
							// Area maps lowercase column names, and every name match here is
							// case-sensitive.
							if (colName.equals("id"))
								((Area) newEntity).setId(value.toString());
							else if (colName.equals("pid"))
								((Area) newEntity).setPid(value.toString());
							else if(colName.equals("name"))
								((Area) newEntity).setName(value.toString());
						}
					}
					result.add(newEntity);
				} while (cur.moveToNext());
				return result;
			}
		}catch (Exception e){	throw e; }
		finally	{
			if (cur != null) cur.close();
		}
		return result;
	}

	public static boolean insert(Context ctx,String tableName,String[] insertColumns,String[] insertValues){
		ContentValues values = new ContentValues();
		try {
			// insertValues must be at least as long as insertColumns, and every value is stored as
			// a string.
			for (int i = 0; i < insertColumns.length; i++)
				values.put(insertColumns[i], insertValues[i]);
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			// The row id that insert returns is not checked, so true means only that the call was
			// made.
			db.insert(tableName, null, values);
			return true;
		}catch (IOException e){	}
		return false;
	}
	
	public static boolean update(Context ctx,String tableName,
			String[] updateColumns, String[] updateValues, String whereClause,
			String[] whereArgs){
			ContentValues values = new ContentValues();
			try {
				for (int i = 0; i < updateColumns.length; i++)
					values.put(updateColumns[i], updateValues[i]);

				SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
				// A null whereClause updates every row in the table.
				db.update(tableName, values, whereClause, whereArgs);
				return true;
			}catch (IOException e){	}
			return false;
	}

	public static boolean delete(Context ctx, String tableName,
			String whereClause, String[] whereArgs){
		boolean result=false;
		try {
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			// A null whereClause deletes every row in the table.
			db.delete(tableName, whereClause, whereArgs);
			result=true;
		}catch (IOException e){	}
		return result;
	}
	
	public static boolean executeSQL(Context ctx, String sqlString){
		boolean result=false;
		try {
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			// Only IOException is caught here; an SQLException from execSQL, which is unchecked,
			// reaches the caller.
			db.execSQL(sqlString);
			result=true;
		}catch (IOException e){	}
		return result;
	}
	
	public static void vacuum(Context ctx){
		try {
			SQLiteDatabase db=SQLiteUtil.openDatabase(ctx);
			// VACUUM rebuilds the database file to reclaim unused space.
			db.execSQL("vacuum");
		}catch (IOException e){	}
	}
}
