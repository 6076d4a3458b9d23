package com.lantalio.atom.attemper;

import java.io.Serializable;

/**
 * Common part of every server answer: the business status block.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public BStatus bstatus;

    /**
     * Marker for the "data" blocks of the answers.
     */
    public interface BaseData extends Serializable {
    }

    public static class BStatus implements Serializable {
        private static final long serialVersionUID = 1L;
        public int code;
        public String des;
    }
}
