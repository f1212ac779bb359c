package com.jaldaren.utile;

import com.jaldaren.entity.EntitySortModel;

import java.util.Comparator;

/**
 * Orders contacts by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<EntitySortModel> {

	@Override
	public int compare(EntitySortModel o1, EntitySortModel o2) {
		return compareLetters(o1.sortLetters, o2.sortLetters);
	}

	/**
	 * A to Z, with "#" last; PinyinComparatorFriend orders friends the same way.
	 */
	static int compareLetters(String letters1, String letters2) {
		if (letters1.equals(letters2)) {
			return 0;
		} else if (letters1.equals("#")) {
			return 1;
		} else if (letters2.equals("#")) {
			return -1;
		} else {
			return letters1.compareTo(letters2);
		}
	}

}
