/*
 * Holds the floating-layer reply; the receiver shows the overlay only when showStatus is 1, with
 * floatName as its label.
 */
package com.lantalio.atom.attemper.adbacktoast;

import com.lantalio.atom.attemper.BaseResult;

/**
 * @Description: 服务端画浮层 返回的数据
 */
public class AdFloatViewResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public AdFloatViewData data;

	public static class AdFloatViewData implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		public int showStatus;
		public String floatName; // 浮层的标题
	}
}
