// Stand-in for SmartRefreshLayout 1.x: the states of a pull-up.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullUpToLoad, ReleaseToLoad, LoadReleased
}
