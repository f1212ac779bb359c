package com.jaldaren.utile;

import com.jaldaren.entity.EntityFriend;

import java.util.Comparator;

/**
 * Orders friends by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparatorFriend implements Comparator<EntityFriend> {

	@Override
	public int compare(EntityFriend o1, EntityFriend o2) {
		if (o1.sortLetters.equals(o2.sortLetters)) {
			return 0;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}

}
