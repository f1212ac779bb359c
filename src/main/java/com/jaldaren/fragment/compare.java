/*
 * Declares an empty fragment that adds nothing to FragmentBase.
 */
package com.jaldaren.fragment;

public class compare extends FragmentBase{

}
