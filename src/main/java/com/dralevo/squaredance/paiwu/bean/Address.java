package com.dralevo.squaredance.paiwu.bean;

/**
 * Sorts by pinyin; an entry whose pinyin is null is placed before one that has a pinyin, and two
 * such entries are equal.
 */
public class Address implements Comparable<Address> {
	public String name;
	public String pinyin;

	public Address() {
	}

	public Address(String name) {
		this.name = name;
	}

	public Address(String name, String pinyin) {
		this.name = name;
		this.pinyin = pinyin;
	}

	@Override
	public int compareTo(Address another) {
		if (pinyin != null)
			return another.pinyin != null ? pinyin.compareTo(another.pinyin) : 1;
		else
			return another.pinyin != null ? -1 : 0;
	}
}
