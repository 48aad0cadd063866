/*
 * Sends play-related requests bound to the view's lifecycle: recording a play, loading play
 * details behind a loading indicator, and running a restartable 3-second timer that reports a play
 * error.
 */
package info.zalbebex.pro.mvp.presenter;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.PlayService;
import info.zalbebex.pro.init.BaseObserve;
import info.zalbebex.pro.mvp.contract.PlayContract;
import info.zalbebex.pro.mvp.model.PlayModel;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;
import info.zalbebex.pro.util.ToastComponent;

import io.reactivex.rxjava3.core.Observable;

import java.util.concurrent.TimeUnit;

public class PlayPresenter extends BasePresenter<PlayContract.View> {

    PlayModel model = new PlayModel();
    /**
     * The pending timer's observer; subscribeWith returns it, so the timer can be disposed and
     * restarted.
     */
    BaseObserve<Long> timerSubscriber;

    public PlayPresenter(PlayContract.View view) {
        super(view);
    }

    public void submitPlayRecord(String animeUrl, String episodeUrl, String playUrl) {
        // Fire-and-forget: the reply is ignored and no loading state is shown.
        UseCase.get(PlayService.class).savePlay(animeUrl, episodeUrl, playUrl)
                .compose(bindLifecycle())
                .subscribe(new BaseObserve<BaseResp>() {
                    @Override
                    public void onNext(BaseResp data) {

                    }
                });
    }

    public void loadPlayDetail(String playUrl) {
        view.showLoading();
        model.loadPlayDetail(playUrl)
                .compose(bindLifecycle())
                .subscribe(new BaseObserve<PlayDetail>() {
                    @Override
                    public void onNext(PlayDetail data) {
                        // Details are shown before loading is hidden; on error, only the loading
                        // state and a toast change.
                        view.showPlayDetail(data);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        view.hideLoading();
                        ToastComponent.showError("数据获取失败，请稍后重试！");
                    }
                });
    }

    public void scheduleDelayedAction() {
        // Disposing the previous timer keeps at most one pending, so each call restarts the
        // 3-second count.
        if (timerSubscriber != null && !timerSubscriber.isDisposed())
            timerSubscriber.dispose();
        timerSubscriber = Observable.timer(3, TimeUnit.SECONDS)
                .compose(bindLifecycle())
                .subscribeWith(new BaseObserve<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        // Guards against a view that is gone when the timer fires.
                        if (view == null) return;
                        view.showPlayError();
                    }
                });
    }
}
