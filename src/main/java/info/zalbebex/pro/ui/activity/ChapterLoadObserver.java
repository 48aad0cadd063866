/*
 * Turns the first parsed chapter into the reader's opening state. It records the chapter, starts
 * image prefetch, fills the list, appends the next-chapter hint and reveals content after a delay,
 * or shows the failure view on error.
 */
package info.zalbebex.pro.ui.activity;

import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;

class ChapterLoadObserver extends BaseObserve<PlayDetail> {
    ImageListActivity activity;

    @Override
    public void onNext(PlayDetail playDetail) {
        activity.detailList.add(playDetail);
        activity.currentDetail = playDetail;
        ImageListActivity.startPrefetch(activity, playDetail.getEpisodes().get(0), 0);
        activity.readerAdapter.replaceData(activity.currentDetail.getEpisodes().get(0));
        activity.mRecyclerView.scrollToPosition(0);
        ImageListActivity.addNextChapterHint(activity, activity.currentDetail);
        // Row 0 is marked read and frees one prefetch attempt only when its number is 1.
        ImageListActivity.selectEpisode(activity, 0);
        activity.showContentDelayed();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        activity.postLoadFailed();
    }
}
