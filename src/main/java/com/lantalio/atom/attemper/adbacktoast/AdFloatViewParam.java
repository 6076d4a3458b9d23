package com.lantalio.atom.attemper.adbacktoast;

/**
 * @Description: 请求 服务端画浮层 的入参
 */
public class AdFloatViewParam implements java.io.Serializable {
	public static final long serialVersionUID = 1L;
	public String channelApp; // 第三方APP的名字
	public String partnerLink;
}
