/*
 * Response bean for the country calling-code request: data carries the server's data version and
 * the list of entries parsed from JSON.
 */
package com.lantalio.atom.attemper.pubdb.bean;

import com.lantalio.atom.attemper.BaseResult;

import java.util.ArrayList;

/**  * 获取国家区号实体类
 */
public class CountryPrenumResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	public CountryPrenumData data;

	public static class CountryPrenumData implements BaseData {

		private static final long serialVersionUID = 1L;

		public int ver;

		public ArrayList<CountryPreNum> countryPrenumInfos;
	}
}
