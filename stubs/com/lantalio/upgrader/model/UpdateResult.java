// Stand-in for the maker's upgrader library (not served by any registry): the platform upgrade description.
package com.lantalio.upgrader.model;

import java.io.Serializable;

public class UpdateResult implements Serializable {
    private static final long serialVersionUID = 1L;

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
}
