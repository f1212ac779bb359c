package com.jaldaren.fragment;

/**
 * Not written yet: the page lands in its least form so the tree compiles.
 */
public class FragmentFriendCircle3 extends FragmentBase {

}
