package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android client's TagAliasCallback (see JPushInterface): the answer to
 * setAliasAndTags. code 0 means success.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);

}
