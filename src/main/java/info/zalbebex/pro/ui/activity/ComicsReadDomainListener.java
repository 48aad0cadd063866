/*
 * Applies a chosen domain to a ComicsReadActivity's reader by swapping the reader's base URL.
 */
package info.zalbebex.pro.ui.activity;

import info.zalbebex.pro.mvp.model.entity.DomainInfo;
import info.zalbebex.pro.ui.adapter.ComicsReaderAdapter;
import info.zalbebex.pro.ui.adapter.DomainAdapter;

class ComicsReadDomainListener implements DomainAdapter.OnDomainClickListener {
    final ComicsReadActivity activity;

    ComicsReadDomainListener(ComicsReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDomainClick(DomainInfo d, int p) {
        // readerAdapter is read at click time, so a click before it exists does nothing. The
        // position argument is not used.
        ComicsReaderAdapter readerAdapter = activity.readerAdapter;
        if (readerAdapter != null) {
            readerAdapter.replaceBaseUrl(d.getUrl());
        }
    }
}
