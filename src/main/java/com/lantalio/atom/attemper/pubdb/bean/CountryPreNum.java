/*
 * Holds one country's calling-code entry and matches it against typed search text for a suggestion
 * list. like() tries the Chinese name, then the code, then the pinyin, and returns the first hit
 * as an item whose description wraps the matched text in a blue font tag. It returns null when
 * nothing matches or the input is empty.
 */
package com.lantalio.atom.attemper.pubdb.bean;

import android.text.TextUtils;

import com.lantalio.framework.suggestion.SuggestListItem;
import com.lantalio.tools.TextUtil;

import java.io.Serializable;

public class CountryPreNum implements Serializable{
    public static final String PRE_NUM_ZH = "86";
    public static final String TAG = CountryPreNum.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    public String cname; //中文名
    public String ename; //英文简写
    public String prenum; //区号
    public boolean ishot; //是否是热门区号
    public String pinyin;

    public CountryPreNum() {

    }

    /**
     * Fallback entry for China with code 86, not marked hot.
     */
    public static CountryPreNum getDefault(){
        CountryPreNum bean=new CountryPreNum();
        bean.cname="中国";
        bean.ename="CN";
        bean.prenum=PRE_NUM_ZH;
        bean.pinyin="zhongguo";
        bean.ishot=false;
        return bean;
    }

    public CharSequence getDisplay() {
        // The display text is the name followed by "  +" and the code, formatted through
        // TextUtil.toSize.
        return TextUtil.toSize(cname, "  +" + prenum,null,20,true);
    }

    /**
     * Only the string "1" marks the entry as hot; null or any other value clears it.
     */
    public void setIshot(String hot) {
        if ("1".equals(hot)) {
            this.ishot = true;
        } else {
            this.ishot = false;
        }
    }

    public SuggestListItem<CountryPreNum> like(String input) {
        SuggestListItem<CountryPreNum> data = null;
        if (!TextUtils.isEmpty(input)) {
            String colorText= "<font color=#0000FF>" + input + "</font>";
            if (!TextUtils.isEmpty(cname)) {
                int start = cname.toLowerCase().indexOf(input);
                if (start != -1) {
                    data = new SuggestListItem<CountryPreNum>();
                    data.describe = cname.substring(0, start) + colorText
                            + cname.substring(input.length() + start);
                    // extra records which field matched.
                    data.extra = "cname";
                    data.targetField = this;
                    return data;
                }
            }
            // 数据
            if (!TextUtils.isEmpty(prenum)) {
                int start = prenum.toLowerCase().indexOf(input);
                if (start != -1) {
                    data = new SuggestListItem<CountryPreNum>();
                    // The description is rebuilt as prefix, highlighted input, suffix. For
                    // example, prenum "852" with input "5" gives start 1, so the result is "8",
                    // the tagged "5", then "2".
                    data.describe = prenum.substring(0, start) + colorText
                            + prenum.substring(input.length() + start);
                    data.targetField = this;
                    data.extra = "prenum";
                    return data;
                }
            }
            // 拼音
            if (!TextUtils.isEmpty(pinyin)) {
                String tempPinyin = pinyin.toLowerCase();
                int pinyinStart = tempPinyin.indexOf(input);
                if (pinyinStart != -1) {
                    data = new SuggestListItem<CountryPreNum>();
                    // A pinyin hit keeps the plain name and shows the highlighted lowercase pinyin
                    // in parentheses. Unlike the earlier branches, it falls through to the final
                    // return.
                    data.describe = cname + "("
                            + tempPinyin.substring(0, pinyinStart) + colorText
                            + tempPinyin.substring(input.length() + pinyinStart)
                            + ")";
                    data.extra = "pinyin";
                    data.targetField = this;
                }
            }
        }
        return data;
    }
}
