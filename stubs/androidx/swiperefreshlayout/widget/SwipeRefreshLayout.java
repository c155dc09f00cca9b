// Stand-in for androidx's SwipeRefreshLayout: the first version's stand-in (android.support.v4.widget) does the work;
// l = mRefreshing under the androidx build's name. OnRefreshListener is the inherited member type.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public boolean l;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        l = refreshing;
    }
}
