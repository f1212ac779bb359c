/*
 * Defines the contract for a layout that keeps one of a fixed set of states, receives a pull scale
 * through onPull, and reports its content size.
 */
package com.jaldaren.custom.pulltorefresh;

public interface ILoadingLayout {

    public static enum State {

        /**
         * 啥都不存在的状态
         */
        NONE,

        RESET,

        PULL_TO_REFRESH,

        RELEASE_TO_REFRESH,

        REFRESHING,

        @Deprecated
        LOADING,

        NO_MORE_DATA

    }

    public State getState();

    public void setState(State state);

    public void onPull(float scaleOfLayout);

    public int getContentSize();

}
