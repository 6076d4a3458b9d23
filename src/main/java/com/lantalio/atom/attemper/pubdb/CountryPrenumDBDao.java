/*
 * Reads the stored data version of the country calling-code table from the shared database's
 * version table. It returns -1 when getReadableDatabase gives null, no row matches the key, or the
 * query throws.
 */
package com.lantalio.atom.attemper.pubdb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.tools.log.QLog;

public class CountryPrenumDBDao {
    public static final String VERSION = "prenumv";
    /**获取表的版本号*/
    public static int getTableVersion(){
        int res=-1;
        SQLiteDatabase db=DBOpenHelper.getInstance().getReadableDatabase();
        if(null!=db){
            Cursor c=null;
            try {
                c=db.rawQuery("select * from " + DBOpenHelper.VERSION_TABLE_NAME
                                + " where name=?"
                        , new String[]{VERSION});
                if(null!=c&& c.moveToFirst()){
                    // Column index 1 is the second column of select *, so the version table's
                    // value column must follow its name column.
                    res= c.getInt(1);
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
