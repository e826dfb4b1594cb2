package com.dralevo.squaredance.paiwu.bean;

/**
 * Sorts by pinyin; an entry whose own pinyin is null is always placed before the other one.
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
			return pinyin.compareTo(another.pinyin);
		else
			return -1;
	}
}
