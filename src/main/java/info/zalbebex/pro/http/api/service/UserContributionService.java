/*
 * Fetches a UserContributionResult from mobile/userContribution with a parameterless GET.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.UserContributionResult;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.GET;

public interface UserContributionService {

    @GET("mobile/userContribution")
    Observable<UserContributionResult> getUserContribution();
}
