package com.jaldaren.activity;

/**
 * Not written yet: the screen lands in its least form so the tree compiles.
 */
public class ActivityShare extends ActivityBase {

}
