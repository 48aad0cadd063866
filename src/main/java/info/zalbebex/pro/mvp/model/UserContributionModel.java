/*
 * Loads user contribution data by calling the UserContributionService API obtained through
 * UseCase, returning its Observable for the caller to subscribe to.
 */
package info.zalbebex.pro.mvp.model;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.UserContributionService;
import info.zalbebex.pro.mvp.model.entity.UserContributionResult;

import io.reactivex.rxjava3.core.Observable;

public class UserContributionModel {

    public Observable<UserContributionResult> loadContributions() {
        return UseCase.get(UserContributionService.class).getUserContribution();
    }
}
