/*
 * Declares the Retrofit endpoints of the meeting and message service under the vboard3 path. Each
 * one returns an RxJava Observable that emits the decoded response bean. Every call except
 * getTodayMeetings is a form-encoded POST, so its @Field values go in the request body. Where an
 * accessToken is taken, it travels as a URL query parameter instead. getTodayMeetings is a GET and
 * sends no parameters at all.
 */
package com.drarerex.ralsalio.network.api;

import com.drarerex.ralsalio.network.bean.AttendDaysByMeetingIdResult;
import com.drarerex.ralsalio.network.bean.AttendInfoResult;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingClashResult;
import com.drarerex.ralsalio.network.bean.MeetingContactBean;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.network.bean.MeetingListResultByMeetingId;
import com.drarerex.ralsalio.network.bean.MeetingScheduleAttendDayBean;
import com.drarerex.ralsalio.network.bean.PushResult;
import com.drarerex.ralsalio.network.bean.ScheduleMeetingResult;
import com.drarerex.ralsalio.network.bean.UploadContactResult;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.network.bean.VPanelResponseV3;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VpanelHttpApiV3 {

    /**
     * Sends the whole contact list as one pre-serialized string in the contacts field, with no
     * access token attached by this call.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/uploadContacts")
    Observable<UploadContactResult> uploadContacts(@Field("contacts") String contacts);

    /**
     * Mixes both parameter kinds: the token is appended to the URL query and the user name goes in
     * the form body.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/addContact")
    Observable<BaseRequstResultBeanV3> addContact(@Query("accessToken") String accessToken, @Field("userName") String username);

    @FormUrlEncoded
    @POST("vboard3/meeting/deleteContact")
    Observable<VPanelResponseV3> deleteContact(@Query("accessToken") String accessToken, @Field("userName") String username);

    /**
     * Same request shape as addContact, but decoded as UploadContactResult.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/getUsers")
    Observable<UploadContactResult> getUsers(@Query("accessToken") String accessToken, @Field("userName") String username);

    /**
     * pageIndex is declared as a String and pageSize as a long, and Retrofit writes both as text,
     * so a pageSize of 20 is sent as pageSize=20.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/getContacts")
    Observable<BaseRequstResultBeanV3<MeetingContactBean>> getContacts(@Query("accessToken") String accessToken, @Field("pageIndex") String page, @Field("pageSize") long pageSize);

    @GET("vboard3/meeting/getTodayMeetings")
    Observable<MeetingListResult> getTodayMeetings();

    /**
     * The dates are passed through unchanged, so the caller must supply whatever format the server
     * expects.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/getAttendDays")
    Observable<BaseRequstResultBeanV3<MeetingScheduleAttendDayBean>> getAttendDays(@Query("accessToken") String accessToken, @Field("startDate") String startDate, @Field("endDate") String endDate);

    /**
     * history is a boolean field and is sent as the text true or false.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/getMeetingsByDate")
    Observable<BaseRequstResultBeanV3<MeetingListResult.ResultBean>> getMeetingsByDate(@Query("accessToken") String accessToken, @Field("date") String date, @Field("history") boolean history);

    /**
     * Unlike the token-based lookups, this one identifies the meeting by meetingId and password
     * sent as form fields.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/getMeetingsByMeetingId")
    Observable<MeetingListResultByMeetingId> getMeetingsByMeetingId(@Field("meetingId") String meetingId, @Field("password") String password, @Field("date") String date);

    /**
     * duration is sent as a decimal number, the repeat flag goes out under the field name week,
     * and the whole invite list travels as one members string.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/attendMeeting")
    Observable<ScheduleMeetingResult> attendMeeting(@Field("theme") String theme, @Field("startTime") String startTime, @Field("duration") long duration,
                                                    @Field("meetingId") String meetingId, @Field("password") String password, @Field("week") boolean repeat, @Field("members") String inviteList);

    /**
     * Takes the same fields as attendMeeting plus sysId, which names the stored meeting to change.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/modifyMeeting")
    Observable<ScheduleMeetingResult> modifyMeeting(@Field("sysId") String id, @Field("theme") String theme, @Field("startTime") String startTime,
                                                    @Field("duration") long duration, @Field("meetingId") String meetingId, @Field("password") String password,
                                                    @Field("week") boolean repeat, @Field("members") String inviteList);

    /**
     * Only the proposed start time and duration are sent; the clash verdict comes back in
     * MeetingClashResult.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/checkMeetingClash")
    Observable<MeetingClashResult> checkMeetingClash(@Field("startTime") String startTime, @Field("duration") long duration);

    @FormUrlEncoded
    @POST("vboard3/meeting/remarksContact")
    Observable<BaseRequstResultBeanV3> remarksContact(@Query("accessToken") String accessToken, @Field("userName") String username, @Field("memoName") String memoName);

    /**
     * The response is typed only as Object, so callers get no bean-level fields from it.
     */
    @FormUrlEncoded
    @POST("vboard3/message/ackMessages")
    Observable<Object> ackMessages(@Field("messageIds") String id);

    @FormUrlEncoded
    @POST("vboard3/meeting/getAttendDaysByMeetingId")
    Observable<AttendDaysByMeetingIdResult> getAttendDaysByMeetingId(@Field("meetingId") String mid, @Field("startDate") String startDate, @Field("endDate") String endDate);

    /**
     * onlyOnce is sent as true or false alongside sysId and deleteDate.
     */
    @FormUrlEncoded
    @POST("vboard3/meeting/deleteMeeting")
    Observable<VPanelResponseV3> deleteMeeting(@Field("sysId") String sysId, @Field("onlyOnce") boolean onlyOnce, @Field("deleteDate") String date);

    @FormUrlEncoded
    @POST("vboard3/meeting/getAttendMeetingInfo")
    Observable<AttendInfoResult> getAttendMeetingInfo(@Field("sysId") String sysId);

    /**
     * Lives under the message path and wraps its result in VPanelResponse<PushResult>, unlike the
     * meeting calls.
     */
    @FormUrlEncoded
    @POST("vboard3/message/meetingInvite")
    Observable<VPanelResponse<PushResult>> meetingInvite(@Field("meetingId") String meetingId, @Field("members") String members);
}
