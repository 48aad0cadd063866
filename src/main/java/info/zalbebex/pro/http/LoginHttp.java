package info.zalbebex.pro.http;

import com.privenix.core.http.cases.base.UseCase;

import info.zalbebex.pro.http.api.service.UserService;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.UserInfo;
import info.zalbebex.pro.util.cache.UserCache;
import io.reactivex.rxjava3.core.Observable;

/**
 * Account requests of the login screen. A successful login or registration saves the user, so the
 * rest of the app sees it at once.
 */
public class LoginHttp {

    public static Observable<UserInfo> login(String email, String password) {
        return UseCase.get(UserService.class).login(email, password)
                .doOnNext(UserCache::saveUser);
    }

    public static Observable<UserInfo> register(String nickname, String email, String password, String inviteCode) {
        return UseCase.get(UserService.class).registerAccount(nickname, email, password, inviteCode)
                .doOnNext(UserCache::saveUser);
    }

    @SuppressWarnings("unchecked")
    public static Observable<BaseResp<?>> retrievePassword(String email) {
        return (Observable<BaseResp<?>>) (Observable<?>) UseCase.get(UserService.class).retrievePassword(email);
    }
}
