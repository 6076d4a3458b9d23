/*
 * Response bean for the holidays request, parsed from JSON by the update handler. data holds the
 * server data version and a list of holiday entries.
 */
package com.lantalio.atom.attemper.pubdb.bean;

import com.lantalio.atom.attemper.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取节假日实体类
 */
public class HolidaysResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public HolidayData data;

    /**
     * One holiday as sent by the server; date and workdays are kept as strings, not parsed.
     */
    public static class Holiday implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;

        // 节日日期
        public String date;

        // 几天假
        public int duration;

        // 在本节假日之前，需要上班的几天
        public String workdays;

        // 周六、周日，是否将在本节假日，正常放假
        public boolean willRest;

        //当前年份的主假期
        public String main;
    }

    public static class HolidayData implements BaseData {

        private static final long serialVersionUID = 1L;

        public int ver;

        public ArrayList<Holiday> holidays;
    }
}
