// Stand-in for the SmartRefreshLayout library's RefreshLayout interface (not served by any registry here).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setRefreshHeader(View header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh that a pull started. */
    RefreshLayout finishRefresh();
}
