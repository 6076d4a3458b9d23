/*
 * Looks up the holiday table's data version in the shared database's version table by the
 * holidayVer row name.
 */
package com.lantalio.atom.attemper.pubdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.tools.log.QLog;

public class HolidaysDBDao {
	private static final String HOLIDAYVER = "holidayVer";
	/**获取表的版本号*/
	public static int getTableVersion(){
		int res=-1;
		SQLiteDatabase db=DBOpenHelper.getInstance().getReadableDatabase();
		if(null!=db){
			Cursor c=null;
			try {
				c=db.rawQuery("select * from " + DBOpenHelper.VERSION_TABLE_NAME
								+ " where name=?"
						, new String[]{HOLIDAYVER});
				if(null!=c&&c.moveToFirst()){
					// This is the second column of select *, the value column. res stays -1 if no
					// row matches or the query throws.
					res=c.getInt(1);
				}
			} catch (Exception e) {
				QLog.e(e);
			} finally{
				if(null!=c){
					c.close();
				}
				db.close();
			}
		}
		return res;
	}
}
