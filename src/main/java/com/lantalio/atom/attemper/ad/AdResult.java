/*
 * Holds the parsed splash ad reply, a nested data object with the click, image and GIF URLs and
 * the start and end dates, all strings.
 */
package com.lantalio.atom.attemper.ad;

import com.lantalio.atom.attemper.BaseResult;

import java.io.Serializable;

/**
 * @Description: 启动页广告接口返回的结果
 */
public class AdResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    public AdData data;

    public static class AdData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String clickUrl; // 点击跳转的地址
        public String imgUrl; // 图片地址
        public String startDate; // 开始日期
        public String endDate; // 结束日期
        public String gifUrl;// gif动图的地址
    }
}
