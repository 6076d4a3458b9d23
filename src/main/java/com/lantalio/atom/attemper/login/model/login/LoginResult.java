package com.lantalio.atom.attemper.login.model.login;

import com.lantalio.atom.attemper.BaseResult;

import java.io.Serializable;

/**
 * 登录接口返回的结果
 */
public class LoginResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    public LoginData data;

    public static class LoginData implements Serializable {
        private static final long serialVersionUID = 1L;
        public int prenumVer; // 国家区号数据版本
        public int hdver; // 节假日数据版本
        public UpgradeInfo upgradeInfo;
        public Log log;
    }

    public static class UpgradeInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public int upgradeFlag;
        public boolean force;
        public String md5;
        public String patchUrl;
        public String upgradeUrl;
        public String nversion;
        public String upgradeNote;
    }

    /**
     * UE log upload policy handed to QAV.setLogC.
     */
    public static class Log implements Serializable {
        private static final long serialVersionUID = 1L;
        public int min;
        public int maxUp;
    }
}
