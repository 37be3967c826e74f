/*
 * Finds the city for a number by matching the prefix against each parsed CityBean, then matching
 * the number's first character against that entry's children. Empty or null num returns "start";
 * no match returns null.
 */
package com.ralsanix;

import android.content.Context;

import com.bean.CityBean;
import com.bean.CityChild;

import java.util.List;

/**
 * 根据号码前缀和号码第一位获取当前号码所在城市
 * 
 * 
 * */
public final class CItyCodeUnit {

	public static String getCityName(String prefix, String num, Context cxt) {
		if (num == null || num.equals("")) {
			return "start";
		}
		List<CityBean> listbean = JsonUnit.parseraw(cxt);
		for (int i = 0; i < listbean.size(); i++) {
			if (listbean.get(i).getLsprefix().equals(prefix)) {
				List<CityChild> lchild = listbean.get(i).getmList();
				if (lchild != null && lchild.size() > 0) {
					for (int j = 0; j < lchild.size(); j++) {
						// Only the first character counts, so num "5123" matches a child whose
						// lsnum is "5".
						if (lchild.get(j).getLsnum().equals(num.substring(0, 1))) {
							return lchild.get(j).getCity();
						}
					}
				}
			}
		}
		return null;
	}
}
