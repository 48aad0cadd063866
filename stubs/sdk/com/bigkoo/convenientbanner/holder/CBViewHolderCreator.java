// Stand-in for ConvenientBanner (not served): the page views of a banner, by view type.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator<T> {
    /** The holder for a page inflated from getLayoutId(viewType); null leaves the page as inflated. */
    Holder createHolder(int viewType, View itemView);

    int getLayoutId(int viewType);

    int getItemViewType(T item);
}
