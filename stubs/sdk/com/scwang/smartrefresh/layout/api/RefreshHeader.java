// Stand-in for SmartRefreshLayout 1.x: the header type (this replacement has no header: it only pulls up).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
