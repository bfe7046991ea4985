/*
 * Declares the backend calls as a Retrofit interface that Network.getApi turns into a working
 * object. Each method returns an RxJava 2 Observable, which Network's call adapter supports, and
 * Gson converts the body into the declared type, mostly VPanelResponse with a String type
 * argument. @Query values go in the URL and @Field values into a form-encoded body, so methods
 * mixing both send the token in the URL and the rest in the body. Since Network's base URL has no
 * path, relative paths with and without a leading slash resolve to the same address.
 */
package com.drarerex.ralsalio.network.api;

import com.drarerex.ralsalio.network.bean.CompleteDecodeVPanelResponse;
import com.drarerex.ralsalio.network.bean.GetAliyunOssTokenResult;
import com.drarerex.ralsalio.network.bean.GetMeetingSummaryBean;
import com.drarerex.ralsalio.network.bean.NullableBean;
import com.drarerex.ralsalio.network.bean.VPanelResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface VpanelHttpApi {


	/**
	 * This token goes in the query string, apart from the accessToken header the interceptor adds
	 * while logged in.
	 */
	@GET("/vboard/security/getPermissions")
	Observable<VPanelResponse<String>> getPermissions(@Query("accessToken") String accessToken);
	@FormUrlEncoded
	@POST("/vboard/score/meetingScore")
	Observable<VPanelResponse<String>> submitMeetingScore(@Field("meetingSysId") String meetingSysId,

														  @Field("audioScore") int audioScore,
														  @Field("videoScore") int videoScore,
														  @Field("writeScore") int writeScore,
														  @Field("collaborativeScore") int collaborativeScore,
														  @Field("feedback") String feedback);

	@GET("/vboard/user/email/isExist")
	Observable<VPanelResponse<String>> isEmailExist(@Query("email") String emailAddress);

	/**
	 * phoneNumber is a String here, while getPhoneVerifyCode and the phone login, registration and
	 * check calls take a long.
	 */
	@GET("/vboard/user/phone/isExist")
	Observable<VPanelResponse<String>> isPhoneExist(@Query("phoneNumber") String phoneNumber);

	@GET("/vboard/security/isUserIdExist")
	Observable<VPanelResponse<String>> isUserIdExist(@Query("userId") String userId);

	@GET("/vboard/user/email/getVerifyCode")
	Observable<VPanelResponse<String>> getEmailVerifyCode(@Query("email") String email, @Query("type") int type);

	/**
	 * The long is written in decimal, so 123456789L goes out as 123456789.
	 */
	@GET("/vboard/user/phone/getVerifyCode")
	Observable<VPanelResponse<String>> getPhoneVerifyCode(@Query("phoneNumber") long phoneNumber, @Query("type") int type);

	// 账号密码登录
	@FormUrlEncoded
	@POST("vboard/user/account/login")
	Observable<VPanelResponse<String>> loginByAccount(@Field("account") String userId,
													  @Field("password") String password,
													  @Field("deviceType") String deviceType);

	/**
	 * Differs from loginByPhone in path, in naming the code field verificationCode and in sending
	 * no deviceType.
	 */
	@FormUrlEncoded
	@POST("/vboard/security/login")
	Observable<VPanelResponse<String>> loginWithVerificationCode(@Field("phoneNumber") long phoneNumber, @Field("verificationCode") String verificationCode);

	// 手机验证码登录
	@FormUrlEncoded
	@POST("/vboard/user/phone/login")
	Observable<VPanelResponse<String>> loginByPhone(@Field("phoneNumber") long phoneNumber, @Field("code") String verificationCode, @Field("deviceType") String deviceType);

	@Streaming
	@GET
	Observable<ResponseBody> downloadStream(@Url String fileUrl);

	/**
	 * Declared the same way as downloadStream.
	 */
	@Streaming
	@GET
	Observable<ResponseBody> downloadStreamByUrl(@Url String fileUrl);

	/**
	 * isPermissionOpen is a String, so it is sent exactly as the caller spells it.
	 */
	@FormUrlEncoded
	@POST("vboard/security/createVideoMeeting")
	Observable<VPanelResponse<String>> createVideoMeeting(@Field("name") String name, @Field("password") String password, @Field("isPermissionOpen") String isPermissionOpen);

	@FormUrlEncoded
	@POST("/vboard/qr/setGroupPassword")
	Observable<VPanelResponse<String>> setGroupPassword(@Field("groupSysId") String groupSysId, @Field("oldPassword") String oldPassword, @Field("password") String password);

	@GET("vboard/audio/getSIPAccount")
	Observable<VPanelResponse<String>> getSipAccount();

	/**
	 * Takes the same three fields as createVideoMeeting, on a different path.
	 */
	@FormUrlEncoded
	@POST("vboard/security/createMeeting")
	Observable<VPanelResponse<String>> createMeeting(@Field("name") String name, @Field("password") String password, @Field("isPermissionOpen") String isPermissionOpen
	);

	@FormUrlEncoded
	@POST("vboard/security/getVideoMeetingId")
	Observable<VPanelResponse<String>> getVideoMeetingId(@Field("meetingId") String meetingId);

	@FormUrlEncoded
	@POST("vboard/security/bindVideoMeetingId")
	Observable<VPanelResponse> bindVideoMeetingId(@Field("meetingId") String meetingId, @Field("videoMeetingId") String videoMeetingId);

	@FormUrlEncoded
	@POST("vboard/security/lockMeeting")
	Observable<VPanelResponse<String>> lockMeeting(@Field("isLocked") String isLocked);

	/**
	 * The token to refresh goes in the query string, separate from the header the interceptor
	 * adds.
	 */
	@GET("vboard/security/refreshToken")
	Observable<VPanelResponse<String>> refreshToken(@Query("accessToken") String accessToken);

	/**
	 * accessToken travels in the URL, while both passwords go in the form body.
	 */
	@FormUrlEncoded
	@POST("/vboard/security/changePassword")
	Observable<VPanelResponse<String>> changePassword(@Query("accessToken") String accessToken, @Field("password") String password,
													  @Field("oldPassword") String oldPassword);

	@FormUrlEncoded
	@POST("/vboard/security/updateUserInfo")
	Observable<VPanelResponse<String>> updateUserInfo(@Query("accessToken") String accessToken, @Field("userName") String userName,
													  @Field("displayName") String displayName);

	@FormUrlEncoded
	@POST("vboard/security/biometric/checkPassword")
	Observable<VPanelResponse<String>> checkBiometricPassword(@Query("accessToken") String accessToken, @Field("password") String password);

	/**
	 * Retrofit accepts only Void as the result of a HEAD method, since such a response has no
	 * body.
	 */
	@HEAD
	Observable<Void> headResource(@Url String url);

	@FormUrlEncoded
	@POST("vboard/security/getInvitationCode")
	Observable<VPanelResponse<String>> getInvitationCode(@Field("meetingId") String meetingId);

	@POST("vboard/security/removeToken")
	Observable<VPanelResponse<String>> removeToken(@Query("accessToken") String accessToken);

	// 退出会议
	@FormUrlEncoded
	@POST("vboard/security/exitMeeting")
	Observable<VPanelResponse<String>> exitMeeting(@Field("meetingId") String meetingId);

	// 邮箱设置新密码
	@FormUrlEncoded
	@POST("/vboard/user/email/restPassword")
	Observable<VPanelResponse<String>> resetEmailPassword(@Query("email") String email, @Field("password") String password, @Field("code") String code, @Field("deviceType") String deviceType);

	// 手机验证码设置新密码
	@FormUrlEncoded
	@POST("/vboard/user/phone/restPassword")
	Observable<VPanelResponse<String>> resetPasswordByPhone(@Query("phoneNumber") String phoneNumber, @Field("password") String password, @Field("code") String code, @Field("deviceType") String deviceType);

	// 手机号注册
	@FormUrlEncoded
	@POST("/vboard/user/phone/reg")
	Observable<VPanelResponse<String>> registerByPhone(@Field("phoneNumber") long phoneNumber, @Field("userName") String userName,
													   @Field("displayName") String displayName, @Field("password") String password,
													   @Field("code") String code, @Field("deviceType") String deviceType);

	// 邮箱注册
	@FormUrlEncoded
	@POST("/vboard/user/email/reg")
	Observable<VPanelResponse<String>> registerByEmail(@Field("email") String email, @Field("password") String password,
													   @Field("code") String code,@Field("deviceType") String deviceType);

	// 校验邮箱验证码是是否匹配
	@FormUrlEncoded
	@POST("/vboard/email/checkVerificationCode")
	Observable<VPanelResponse<String>> checkEmailVerificationCode(@Field("email") String email,
																  @Field("verificationCode") String verificationCode);

	// 设置邮箱
	@FormUrlEncoded
	@POST("/vboard/email/resetEmail")
	Observable<VPanelResponse<String>> resetEmail(@Query("accessToken") String accessToken,
												  @Field("email") String email, @Field("verificationCode") String verificationCode);

	// 校验手机验证码是是否匹配
	@FormUrlEncoded
	@POST("/vboard/security/checkVerificationCode2")
	Observable<VPanelResponse<String>> checkPhoneVerificationCode(@Field("phoneNumber") long phoneNumber,
																  @Field("verificationCode") String verificationCode);

	/**
	 * Same fields as checkPhoneVerificationCode on a different path; phoneNumber again goes out as
	 * a long.
	 */
	@FormUrlEncoded
	@POST("/vboard/security/resetPhoneNumber")
	Observable<VPanelResponse<String>> resetPhoneNumber(@Field("phoneNumber") long phoneNumber,
														@Field("verificationCode") String verificationCode);

	// 关闭会议
	@FormUrlEncoded
	@POST("/vboard/security/closeMeeting")
	Observable<VPanelResponse<String>> closeMeeting(@Field("meetingId") String meetingId);

	@FormUrlEncoded
	@POST("vboard/qr/applyGroupSysId")
	Observable<VPanelResponse<String>> applyGroupSysId(@Field("deviceId") String deviceID);

	/**
	 * Size, chunk size and page index are Strings, so the caller formats the numbers; the hash
	 * travels under the upper-case form name MD5.
	 */
	@FormUrlEncoded
	@POST("vboard/qr/applyFileId")
	Observable<VPanelResponse<String>> applyQrFileId(@Field("fileName") String fileName,
													 @Field("MD5") String md5,
													 @Field("size") String size,
													 @Field("chunkSize") String chunkSize,
													 @Field("groupSysId") String groupSysId,
													 @Field("pageIndex") String pageIndex);
	@Multipart
	@POST("vboard/qr/upload")
	Observable<VPanelResponse<String>> uploadQrChunk(@Query("fileId") String fileId, @Query("chunk") String chunk,
													 @Part MultipartBody.Part file);

	/**
	 * Takes no parameters, as do getSipAccount, getScoreConfig and keepAlive.
	 */
	@GET("vboard/audio/createAudioRoom")
	Observable<VPanelResponse<String>> createAudioRoom();

	@FormUrlEncoded
	@POST("/vboard/zego/getTempToken")
	Observable<VPanelResponse<String>> getZegoTempToken(@Field("roomId") String roomID);

	@GET("/vboard/score/getScoreConfig")
	Observable<VPanelResponse<String>> getScoreConfig();

	@FormUrlEncoded
	@POST("vboard/security/joinMeetingVip")
	Observable<VPanelResponse<String>> joinMeetingVip(@Query("accessToken") String accessToken,
													  @Field("meetingId") String meetingId,
													  @Field("password") String password,
													  @Field("name") String name,
													  @Field("displayName") String displayName,
													  @Field("isAudioOn") boolean isAudioOn,
													  @Field("isVideoOn") boolean isVideoOn,
													  @Field("version") String version);

	/**
	 * Takes no token parameter, so while logged in the interceptor's header is the only token
	 * sent.
	 */
	@FormUrlEncoded
	@POST("vboard/security/joinMeeting")
	Observable<VPanelResponse<String>> joinMeeting(@Field("meetingId") String meetingId,
												   @Field("password") String password,
												   @Field("displayName") String displayName,
												   @Field("isAudioOn") boolean isAudioOn,
												   @Field("isVideoOn") boolean isVideoOn,
												   @Field("version") String version);

	@GET("vboard/security/getUserExperience")
	Observable<VPanelResponse<String>> getUserExperience(@Query("accessToken") String token);

	/**
	 * With no parameters, the only user-specific part of the request is the accessToken header the
	 * interceptor adds when logged in; when logged out, it goes without one.
	 */
	@GET("vboard/security/keepAlive")
	Observable<VPanelResponse<String>> keepAlive();

	@FormUrlEncoded
	@POST("vboard/security/kickMeetingMember")
	Observable<VPanelResponse<String>> kickMeetingMember(@Field("meetingId") String meetingId, @Field("userId") String userId);

	/**
	 * Same shape as uploadQrChunk, sent to the convert upload path.
	 */
	@Multipart
	@POST("vboard/convert/upload")
	Observable<VPanelResponse<String>> uploadConvertChunk(@Query("fileId") String fileId, @Query("chunk") String chunk,
														  @Part MultipartBody.Part file);

	/**
	 * Like applyQrFileId without groupSysId and pageIndex.
	 */
	@FormUrlEncoded
	@POST("vboard/convert/applyFileId")
	Observable<VPanelResponse<String>> applyConvertFileId(@Field("fileName") String fileName,
														  @Field("MD5") String md5,
														  @Field("size") String size,
														  @Field("chunkSize") String chunkSize);

	/**
	 * fileId goes in the query string; getThumbs sends it the same way.
	 */
	@GET("vboard/convert/getFileUrl")
	Observable<VPanelResponse<String>> getFileUrl(@Query("fileId") String fileId);

	@GET("vboard/convert/getThumbs2")
	Observable<VPanelResponse<String>> getThumbs(@Query("fileId") String fileId);

	/**
	 * Typed with a result bean rather than String, like the two summary calls below, and the only
	 * fixed path outside vboard.
	 */
	@FormUrlEncoded
	@POST("api/oss/security/getToken")
	Observable<CompleteDecodeVPanelResponse<GetAliyunOssTokenResult>> getOssToken(@Field("rolename") String rolename, @Field("type") String type);

	@FormUrlEncoded
	@POST("/vboard/sign/getMeetingSummary")
	Observable<CompleteDecodeVPanelResponse<GetMeetingSummaryBean>> getMeetingSummary(@Field("meetingSysId") String meetingSysId);

	@FormUrlEncoded
	@POST("/vboard/sign/modifyMeetingSummary")
	Observable<CompleteDecodeVPanelResponse<NullableBean>> modifyMeetingSummary(@Field("meetingSysId") String meetingSysId,
																				@Field("absenceList") String absenceList,
																				@Field("room") String room,
																				@Field("summary") String summary,
																				@Field("note") String note,
																				@Field("theme") String theme);
}
