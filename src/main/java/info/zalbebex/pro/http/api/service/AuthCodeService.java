/*
 * Declares the authorization-code endpoints: create a code, list all codes, log in with a code,
 * read VIP data for a code, and reset a code. Each call returns an Observable that sends its
 * request when subscribed. Login and reset send the code as a form field, while getVip sends it in
 * the query string.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.AuthCode;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.UserInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthCodeService {

    // 创建授权码
    @POST("auth/create")
    Observable<AuthCode> create();

    // 获取全部授权码
    @GET("auth/list")
    Observable<List<AuthCode>> getAll();

    // 授权码登录
    @FormUrlEncoded
    @POST("auth/login")
    Observable<UserInfo> loginWithAuthCode(@Field("authCode") String authCode);

    // 通过授权码获取VIP信息
    @GET("auth/vip")
    Observable<UserInfo> getVip(@Query("authCode") String authCode);

    // 重置授权码
    @FormUrlEncoded
    @POST("auth/resetCode")
    Observable<BaseResp<String>> resetAuthCode(@Field("authCode") String authCode);
}
