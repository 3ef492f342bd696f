/*
 * Returns true when two values differ: the same reference, including two nulls, counts as equal,
 * exactly one null counts as unequal, and otherwise equals decides.
 */
package com.alipay.guardian.client.util.compare;

/**
 * 不相等逻辑
 *
 */
public class NotEqualsCompare implements Compare {

	public <T> boolean compare(T one, T another) {
		if (one == another) {
			return false;
		}
		if(one == null || another == null) {
			return true;
		}
		return !one.equals(another);
	}

}
