/*
 * Orders dial entries by higher dialWeight first, then by the upper-cased first letter of
 * dialPinyin, then by the natural order of dialName. An entry with empty pinyin sorts after one
 * that has pinyin.
 */
package cn.com.mirarex.exchange.client.bean;

import java.util.Comparator;

public class DialDataComparator implements Comparator<DialDataModel> {
	public int compare(DialDataModel object1, DialDataModel object2) {
		int rs = 1;
		try {
			int weight1 = object1.dialWeight;
			int weight2 = object2.dialWeight;
			if(weight1 != weight2) {
				// Example: weights 130 and 0 give 0 - 130 = -130, so the weight-130 entry sorts
				// first.
				rs = weight2 - weight1;
			} else {
				String name1 = object1.dialPinyin;
				String name2 = object2.dialPinyin;
				if(name1.length() > 0 && name2.length() > 0) {
					int p1 = Character.toUpperCase(name1.charAt(0));
					int p2 = Character.toUpperCase(name2.charAt(0));
					if(p1 != p2) {
						rs = p1 - p2;
					} else {
						name1 = object1.dialName;
						name2 = object2.dialName;
						rs = name1.compareTo(name2);
					}
				} else {
					// Example: empty name1 and a 3-letter name2 give 3 - 0 = 3, which puts object1
					// after object2. If both are empty, the result is 0.
					rs = name2.length() - name1.length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

}
