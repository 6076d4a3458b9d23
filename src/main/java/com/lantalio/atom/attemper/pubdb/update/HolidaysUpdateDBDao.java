/*
 * Replaces the holidays table in temp.db with a given holiday list and records its version under
 * holidayVer, all in one transaction. insertAll drops and recreates the table, turns each holiday
 * into a row through getContentValues, then inserts or updates the version row. A null or empty
 * list writes nothing and returns false. Any exception rolls back the table and the version change
 * together and also returns false.
 */
package com.lantalio.atom.attemper.pubdb.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.atom.attemper.pubdb.bean.HolidaysResult;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

public class HolidaysUpdateDBDao {

	private static final String TABLENAME = "holidays";

	private static final String DATE = "date";
	private static final String TITLE = "title";
	private static final String DURATION = "duration";
	public static final String WILLREST = "willRest";
	public static final String WORKDAYS = "workdays";
	private static final String MAIN = "main";

	private static final String HOLIDAYVER = "holidayVer";

	public static final int JIA = 0;
	public static final int ZHEN = 1;

	public static boolean insertAll(HolidaysResult.HolidayData data) {
		boolean isOK = false;
		if (data != null && !ArrayUtils.isEmpty(data.holidays)) {
			SQLiteDatabase db = DBOpenUpdateHelper.getInstance().getWritableDatabase();
			if (db != null) {
				db.beginTransaction();

				Cursor cursor = null;
				try {
					{
						// The drop and create run inside the transaction, so a failed insert
						// leaves the previous table and its rows intact.
						db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
						String sql = "CREATE TABLE " + TABLENAME + " (" + DATE
								+ " text, " + TITLE + " text, " + DURATION
								+ " integer, " + WILLREST + " integer, " + WORKDAYS
								+ " text, " + MAIN + " text" + ")";
						db.execSQL(sql);
					}

					for (HolidaysResult.Holiday holiday : data.holidays) {
						db.insert(TABLENAME, null, getContentValues(holiday));
					}

					// A result of -1 means no holidayVer row exists. A found row's value is read
					// from column 1, which relies on the version table's column order of name,
					// then value.
					int verFromDB = -1;
					cursor = db.rawQuery("select * from version where name=?",
							new String[] { HOLIDAYVER });
					if (cursor.moveToFirst()) {
						verFromDB = cursor.getInt(1);
					}
					if (verFromDB == -1) {
						// The fixed name is joined into the SQL text, while ver is bound as a
						// parameter.
						db.execSQL("insert into version(name,value) values('"
								+ HOLIDAYVER + "',?)",
								new Object[] { data.ver });
					} else {
						db.execSQL(
								"update version set value=? where name=?",
								new Object[] { data.ver,
										HOLIDAYVER });
					}
					db.setTransactionSuccessful();
					isOK = true;
				} catch (Exception e) {
					isOK = false;
					QLog.e(e);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					db.endTransaction();
					// Closes the helper's shared connection. The next getWritableDatabase call
					// reopens it.
					db.close();
				}
			}
		}
		return isOK;

	}

	/**
	 * Maps one holiday to a row. willRest becomes 1 or 0 to fit its integer column, so true is
	 * stored as 1; the other fields are stored as they are.
	 */
	private static ContentValues getContentValues(HolidaysResult.Holiday holiday) {
		ContentValues values = new ContentValues();
		values.put(DATE, holiday.date);
		values.put(TITLE, holiday.title);
		values.put(DURATION, holiday.duration);
		values.put(MAIN, holiday.main);
		values.put(WILLREST, holiday.willRest ? 1 : 0);
		values.put(WORKDAYS, holiday.workdays);
		return values;
	}

}
