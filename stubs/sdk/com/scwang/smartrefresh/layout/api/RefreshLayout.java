// Stand-in for SmartRefreshLayout 1.x: the layout type handed to the listener (implemented by SmartRefreshLayout).
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
