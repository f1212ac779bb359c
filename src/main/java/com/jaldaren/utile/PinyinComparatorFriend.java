package com.jaldaren.utile;

import com.jaldaren.entity.EntityFriend;

import java.util.Comparator;

/**
 * Orders friends by sortLetters, A to Z, with "#" last.
 */
public class PinyinComparatorFriend implements Comparator<EntityFriend> {

	@Override
	public int compare(EntityFriend o1, EntityFriend o2) {
		return PinyinComparator.compareLetters(o1.sortLetters, o2.sortLetters);
	}

}
