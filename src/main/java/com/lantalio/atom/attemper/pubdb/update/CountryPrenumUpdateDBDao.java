/*
 * Rebuilds the prenum table in temp.db from a given country list and stores that list's version,
 * all in one transaction. insertAll takes a writable database from DBOpenUpdateHelper, drops and
 * recreates the table, inserts one row per entry, then inserts or updates the prenumv row of the
 * version table. The version table is not created here, so it must already exist in temp.db.
 */
package com.lantalio.atom.attemper.pubdb.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.atom.attemper.pubdb.bean.CountryPreNum;
import com.lantalio.atom.attemper.pubdb.bean.CountryPrenumResult;
import com.lantalio.tools.ArrayUtils;
import com.lantalio.tools.log.QLog;

public class CountryPrenumUpdateDBDao {

	public static final String TABLENAME = "prenum";
	public static final String CNAME = "cname";
	public static final String ENAME = "ename";
	public static final String PINYIN = "pinyin";
	public static final String PRENUM = "prenum";
	public static final String ISHOT = "ishot";
	public static final String VERSION = "prenumv";

	public static boolean insertAll(CountryPrenumResult.CountryPrenumData data) {
		boolean isOK = false;
		if (data != null && !ArrayUtils.isEmpty(data.countryPrenumInfos)) {
			SQLiteDatabase db = DBOpenUpdateHelper.getInstance()
					.getWritableDatabase();
			if (db != null) {
				db.beginTransaction();

				Cursor cursor = null;
				try {
					{
						// Dropping inside the transaction means a later failure restores the
						// previous table along with its rows.
						db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
						String sql = "CREATE TABLE " + TABLENAME + " (" + CNAME
								+ " text, " + ENAME + " text, " + PINYIN + " text, "
								+ PRENUM + " text, " + ISHOT + " boolean" + ")";
						db.execSQL(sql);
					}

					for (CountryPreNum countryPrenumInfo : data.countryPrenumInfos) {
						ContentValues values = new ContentValues();
						values.put(CNAME, countryPrenumInfo.cname);
						values.put(ENAME, countryPrenumInfo.ename);
						values.put(PINYIN, countryPrenumInfo.pinyin);
						values.put(PRENUM, countryPrenumInfo.prenum);
						values.put(ISHOT, countryPrenumInfo.ishot);
						db.insert(TABLENAME, null, values);
					}

					// A result of -1 means no prenumv row exists yet. Otherwise the value is read
					// from column 1, which relies on the version table's columns being name and
					// then value.
					int verFromDB = -1;
					cursor = db.rawQuery(
							"select * from version where name=?",
							new String[] { VERSION });
					if (cursor.moveToFirst()) {
						verFromDB = cursor.getInt(1);
					}
					if (verFromDB == -1) {
						db.execSQL(
								"insert into version(name,value) values('"
										+ VERSION + "',?)",
								new Object[] { data.ver });
					} else {
						db.execSQL(
								"update version set value=? where name=?",
								new Object[] { data.ver,
										VERSION });
					}
					// Without this mark, endTransaction rolls back every statement above,
					// including the drop.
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
					// This closes the connection that the helper singleton hands out. The next
					// getWritableDatabase call reopens it.
					db.close();
				}
			}
		}
		return isOK;
	}

}
