/*
 * Covers the account-facing server API: registration and login, profile and avatar changes, VIP
 * and score operations, payment orders, collections, history, comments, invites, shared galleries
 * and theme. Each method returns an Observable that sends its request only when subscribed. Many
 * collection and history calls take an isComic flag that chooses between comic and video records.
 * Where that flag is a Boolean, passing null makes Retrofit leave the parameter out. Form posts
 * carry their values in the body, but updateCollect also puts isComic in the query string.
 */
package info.zalbebex.pro.http.api.service;

import info.zalbebex.pro.mvp.model.entity.AliPayOrderInfo;
import info.zalbebex.pro.mvp.model.entity.BasePagingResult;
import info.zalbebex.pro.mvp.model.entity.BaseResp;
import info.zalbebex.pro.mvp.model.entity.CollectResult;
import info.zalbebex.pro.mvp.model.entity.Collection;
import info.zalbebex.pro.mvp.model.entity.Comment;
import info.zalbebex.pro.mvp.model.entity.GifAvatar;
import info.zalbebex.pro.mvp.model.entity.GiftCode;
import info.zalbebex.pro.mvp.model.entity.IsError;
import info.zalbebex.pro.mvp.model.entity.QnToken;
import info.zalbebex.pro.mvp.model.entity.ShareInfo;
import info.zalbebex.pro.mvp.model.entity.SharedGalleryResponse;
import info.zalbebex.pro.mvp.model.entity.UpdateAvatarResult;
import info.zalbebex.pro.mvp.model.entity.UseScoreCodeResult;
import info.zalbebex.pro.mvp.model.entity.UserInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getCollections, getCollectionsWithType and getCollectionsSortedByComic all GET account/collect
 * and differ only in which parameters they add to sortBy. In the last two, isComic is a primitive
 * boolean, so it is always sent. getComments takes a nullable Long maxId, and postComment takes
 * nullable replyId and replyUid. Leaving any of these null removes it from the request.
 */
public interface UserService {

    // 注册
    @FormUrlEncoded
    @POST("account/register")
    Observable<UserInfo> registerAccount(
            @Field("nickname") String nickname,
            @Field("email") String email,
            @Field("password") String password,
            @Field("inviteCode") String inviteCode
    );

    // 登录
    @FormUrlEncoded
    @POST("account/login")
    Observable<UserInfo> login(
            @Field("email") String email,
            @Field("password") String password
    );

    // 更新邮箱
    @FormUrlEncoded
    @POST("account/updateEmail")
    Observable<BaseResp> updateEmail(
            @Field("email") String email,
            @Field("password") String password
    );

    // 修改密码
    @FormUrlEncoded
    @POST("account/updatePassword")
    Observable<BaseResp> updatePassword(
            @Field("oldPw") String oldPassword,
            @Field("newPw") String newPassword
    );

    // 重置密码
    @FormUrlEncoded
    @POST("account/retrievePassword")
    Observable<BaseResp> retrievePassword(
            @Field("email") String email
    );

    // 获取错误配置
    @GET("error")
    Observable<IsError> checkError();

    // 获取七牛token
    @GET("account/getToken/v2")
    Observable<QnToken> getQnToken(
            @Query("uid") String uid,
            @Query("avatar") String avatar);

    // 更新头像
    @FormUrlEncoded
    @POST("account/avatar/v2")
    Observable<UserInfo> updateAvatar(
            @Field("key") String key
    );

    // 获取Gif头像
    @GET("getGifAvatar")
    Observable<List<GifAvatar>> getGifAvatars();

    // 更新Gif头像
    @FormUrlEncoded
    @POST("account/avatar/gif")
    Observable<UpdateAvatarResult> updateGifAvatar(
            @Field("url") String url
    );

    // 获取VIP信息
    @GET("account/vip")
    Observable<UserInfo> getVip();

    // 更新昵称
    @FormUrlEncoded
    @POST("account/nickname")
    Observable<BaseResp> updateNickname(
            @Field("uid") int uid,
            @Field("nickname") String nickName
    );

    // 更新签名
    @FormUrlEncoded
    @POST("account/sign")
    Observable<BaseResp> updateSignature(
            @Field("uid") int uid,
            @Field("sign") String sign
    );

    // 创建支付宝付款订单
    @FormUrlEncoded
    @POST("alipay")
    Observable<AliPayOrderInfo> createAlipayOrder(@Field("orderType") String type);

    // 获取所有收藏列表
    @GET("account/collect")
    Observable<BasePagingResult<Collection>> getCollections(@Query("sortBy") String sortBy);

    // 获取收藏列表
    @GET("account/collect")
    Observable<BasePagingResult<Collection>> getCollectionsWithType(@Query("sortBy") String sortBy, @Query("type") int type, @Query("isComic") boolean isComic);

    // 获取收藏列表（分类：comic/video）
    @GET("account/collect")
    Observable<BasePagingResult<Collection>> getCollectionsSortedByComic(@Query("sortBy") String sortBy, @Query("isComic") boolean isComic);

    // 搜索收藏
    @GET("account/collect/search")
    Observable<List<Collection>> searchCollections(@Query("keyword") String keyword, @Query("isComic") Boolean isComic);

    // 全部清空
    @DELETE("account/collect/delAll")
    Observable<BaseResp> deleteAllCollections(@Query("isComic") Boolean isComic);

    // 检查收藏
    @GET("account/isCollect")
    Observable<CollectResult> checkCollected(@Query("url") String url, @Query("isComic") Boolean isComic);

    // 添加收藏
    @FormUrlEncoded
    @POST("account/collect")
    Observable<BaseResp> addCollection(
            @Field("title") String title,
            @Field("cover") String cover,
            @Field("url") String url,
            @Field("isComic") Boolean isComic);

    // 更新收藏
    @FormUrlEncoded
    @POST("account/collect/update")
    Observable<BaseResp> updateCollect(@Field("url") String url, @Field("type") int type, @Query("isComic") Boolean isComic);

    // 删除收藏
    @DELETE("account/collect")
    Observable<BaseResp> deleteCollect(
            @Query("url") String url,
            @Query("isComic") Boolean isComic);

    // 获取记录列表
    @GET("account/history")
    Observable<BasePagingResult<Collection>> getHistory(@Query("lastCreateTime") String lastCreateTime, @Query("isComic") Boolean isComic);

    // 添加记录
    @FormUrlEncoded
    @POST("account/history")
    Observable<BaseResp> addHistory(
            @Field("title") String title,
            @Field("cover") String cover,
            @Field("url") String url,
            @Field("playTitle") String playTitle,
            @Field("playUrl") String playUrl,
            @Field("isComic") Boolean isComic);

    // 删除记录
    @DELETE("account/history")
    Observable<BaseResp> deleteHistory(
            @Query("playUrl") String playUrl,
            @Query("isComic") Boolean isComic);

    // 全部清空
    @DELETE("account/history/delAll")
    Observable<BaseResp> deleteAllHistory(@Query("isComic") Boolean isComic);

    // 发表评论
    @FormUrlEncoded
    @POST("comment")
    Observable<BaseResp> postComment(
            @Field("link") String link,
            @Field("content") String content,
            @Field("replyId") Long replyId,
            @Field("replyUid") Integer replyUid,
            @Field("isDetail") boolean isDetail,
            @Field("title") String title);

    // 获取评论列表
    @GET("comment")
    Observable<List<Comment>> getComments(@Query("link") String link, @Query("title") String title, @Query("maxId") Long maxId);

    // 删除评论
    @FormUrlEncoded
    @POST("comment/delete")
    Observable<BaseResp> deleteComment(@Field("id") Long id);

    /**
     * Fetches the ban list as plain strings through a parameterless GET on banList.
     */
    @GET("banList")
    Observable<List<String>> getBanList();

    // 记录开始播放
    @GET("startPlay")
    Observable<BaseResp> getStartPlay(
            @Query("startTime") Long startTime
    );

    // 举报评论
    @GET("account/reportComment")
    Observable<BaseResp> reportComment(@Query("commentId") long commentId);

    // 获取邀请码
    @GET("account/giftCode")
    Observable<GiftCode> getGiftCode();

    // 使用邀请码
    @GET("account/useCode")
    Observable<UserInfo> useInviteCode(@Query("code") String code, @Query("uid") int uid);

    // 获取我的邀请
    @GET("invite/info")
    Observable<ShareInfo> getInviteInfo();

    // 积分兑换码充值
    @GET("account/useScoreCode")
    Observable<UseScoreCodeResult> useScoreCode(@Query("code") String code);

    // 创建支付宝充值积分订单
    @FormUrlEncoded
    @POST("alipay/score")
    Observable<AliPayOrderInfo> createScoreAlipayOrder(@Field("amount") int amount);

    // 增加积分
    @GET("account/addScore")
    Observable<BaseResp<Integer>> addScore(@Query("type") String type);

    // 积分兑换
    @GET("account/scoreExchange")
    Observable<BaseResp> exchangeScore(@Query("type") String type);

    // 获取云盘数据
    @FormUrlEncoded
    @POST("getYunPanData")
    Observable<BaseResp> getYunPanData(@Field("url") String url);

    // 通过分享码获取共享图库
    @GET("getSharedGalleryByCode")
    Observable<SharedGalleryResponse> getSharedGallery(@Query("shareCode") String shareCode, @Query("isComic") boolean isComic);

    // 获取管理下的评论
    @GET("comment/manage")
    Observable<List<Comment>> getManagedComments(@Query("type") String type);

    // 设置主题
    @FormUrlEncoded
    @POST("setTheme")
    Observable<BaseResp> setTheme(@Field("theme") int theme);
}
