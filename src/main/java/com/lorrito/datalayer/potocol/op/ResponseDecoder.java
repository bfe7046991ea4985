/*
 * Routes an instruct Response to the matching callback on an InstructClientDecodeListener by
 * comparing its method name against a fixed list. dispatch tries each name in turn through a
 * BagCreator. The first case-insensitive match parses response.result from JSON with Gson into the
 * given class, calls one listener method and returns. If no name matches, the listener is not
 * called. A single static instance does the work, and each call builds its own BagCreator, so no
 * parsed state is kept between calls.
 */
package com.lorrito.datalayer.potocol.op;

import com.google.gson.Gson;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.lorrito.datalayer.potocol.instructFormat.Response;
import com.lorrito.datalayer.potocol.instructFormat.response.ChangePasswordResult;
import com.lorrito.datalayer.potocol.instructFormat.response.CreateMeetingResult;
import com.lorrito.datalayer.potocol.instructFormat.response.EditProfileResult;
import com.lorrito.datalayer.potocol.instructFormat.response.JoinMeetingResult;

/**
 * Parses instruct responses and forwards the results to a decode listener.
 */
class ResponseDecoder {

    static ResponseDecoder instance = new ResponseDecoder();
    private ResponseDecoder() {}

    /**
     * Static entry point. Callers never construct the decoder; they go through the shared
     * instance.
     */
    public static void decode(Response response, InstructClientDecodeListener decodeListener) {
        instance.dispatch(response, decodeListener);
    }

    private void dispatch(Response response, InstructClientDecodeListener decodeListener) {
        // The order of the checks below is the order of precedence; each one returns on its match,
        // so at most one listener method runs per response.
        BagCreator bagCreator = new BagCreator(response);
        Bag bag = null;

        // 命令响应结果解析
        bag = bagCreator.createBag("Login2", JoinMeetingResult.class);
        if (bag.matched) {
            decodeListener.onJoinMeetingResult(response, (JoinMeetingResult) bag.value);
            return;
        }

        // The result is still parsed as a String when matched, but only the raw response is
        // forwarded, through onBaseResponse.
        bag = bagCreator.createBag("KeepAlive", String.class);
        if (bag.matched) {
            decodeListener.onBaseResponse(response);
            return;
        }
        bag = bagCreator.createBag("JoinMeeting", JoinMeetingResult.class);
        if (bag.matched) {
            decodeListener.onJoinMeetingResult(response, (JoinMeetingResult) bag.value);
            return;
        }

        // 命令响应结果解析
        bag = bagCreator.createBag("ChangePassword", ChangePasswordResult.class);
        if (bag.matched) {
            decodeListener.onChangePasswordResult(response, (ChangePasswordResult) bag.value);
            return;
        }

        bag = bagCreator.createBag("EditProfile", EditProfileResult.class);
        if (bag.matched) {
            decodeListener.onEditProfileResult(response, (EditProfileResult) bag.value);
            return;
        }

        bag = bagCreator.createBag("CreateMeeting", CreateMeetingResult.class);
        if (bag.matched) {
            decodeListener.onCreateMeetingResult(response, (CreateMeetingResult) bag.value);
            return;
        }

    }

    private class BagCreator {
        Response response;
        Gson gson = new Gson();

        public BagCreator(Response response) {
            this.response = response;
        }

        /**
         * Requires response.method to be non-null, because equalsIgnoreCase is called on it. On a
         * match, for example method "joinmeeting" against "JoinMeeting", the JSON in
         * response.result is parsed into classOfT. A failure inside Gson propagates out of decode.
         */
        public <T> Bag createBag(String instruct, Class<T> classOfT) {
            Bag bag = new Bag();
            bag.matched = false;

            if (response.method.equalsIgnoreCase(instruct)) {
                LogUtil.printDebug("InstructClientPipe", "###messageReceived ------ " + instruct);
                bag.value = gson.fromJson(response.result, classOfT);
                bag.matched = true;
            }

            return bag;
        }
    }

    /**
     * matched separates "this instruct was the one" from the parsed value, so a matching response
     * is still handled even if value came out null.
     */
    private class Bag {
        public boolean matched = false;
        public Object value = null;
    }
}
