/*
 * Fetches a play page's details for a link from the PlayService API through UseCase and returns
 * the Observable without subscribing.
 */
package info.zalbebex.pro.mvp.model;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.PlayService;
import info.zalbebex.pro.mvp.model.entity.PlayDetail;

import io.reactivex.rxjava3.core.Observable;

public class PlayModel {

    public Observable<PlayDetail> loadPlayDetail(String link) {
        return UseCase.get(PlayService.class).getAnimePlay(link);
    }
}
