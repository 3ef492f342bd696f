package com.alipay.guardian.client.util.compare;

/**
 * 相等逻辑
 *
 */
public class EqualsCompare implements Compare {

	/**
	 * Same reference, or both null, counts as equal; exactly one null gives false without calling
	 * equals.
	 */
	public <T> boolean compare(T one, T another) {
		if (one == another) {
			return true;
		}
		if(one == null || another == null) {
			return false;
		}
		return one.equals(another);
	}

}
