/*
 * Calls a remote JSON service over HTTP: sendPost and sendGet build a query string with
 * packageParam, pass it with the stored host URL to HttpRequest, and parse the returned text into
 * an ExecResult with Gson. The optional argument object is serialised to JSON and URL-encoded as
 * the data parameter, and the type and method parameters always follow it.
 */
package com.lorrito.datalayer.httppipe;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用来访问服务器
 */
public class HttpJsonAccessor {

    /**
     * Base URL; HttpRequest appends "?" and the query string to it on every call.
     */
    private String hostUrl;

    public HttpJsonAccessor(String url) {
        this.hostUrl = url;
    }

    /**
     * 对参数进行包装，得到合适的格式
     * @param method 服务器端的方法名
     */
    private String packageParam(String type, String method, Object param) {
        // Stays null when param is null, so the query then starts directly with the type
        // parameter.
        String params = null;
        if (param != null) {
            Gson gson = new Gson();
            String value = gson.toJson(param);
            String encoded = null;
            try {
                encoded = URLEncoder.encode(value, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params = "data=" + encoded;
        }

        // Example: param null gives "type=T&method=M"; a param serialising to {"a":1} gives
        // "data=%7B%22a%22%3A1%7D&type=T&method=M".
        if (params != null) {
            params += "&";
        } else {
            params = "";
        }

        try {
            params += "type=" + URLEncoder.encode(type, "utf8");
            params += "&method=" + URLEncoder.encode(method, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 发送 post 请求
     * @param type 服务器类名
     * @param method 服务器端的方法名
     * @param param 具体参数
     * @param attachment 附件
     */
    public ExecResult sendPost(String type, String method, Object param, byte[] attachment) throws IOException {
        // The same query-string layout is used for POST; the attachment bytes travel separately as
        // the request body.
        String params = packageParam(type, method, param);
        String result = HttpRequest.sendPost(hostUrl, params, attachment);
        // Gson maps the JSON keys Data, ExceptionType, Succeed and Seq onto ExecResult; an empty
        // response string makes fromJson return null.
        return new Gson().fromJson(result, ExecResult.class);
    }

    /**
     * 发送 get 请求
     * @param type  服务器端的类型
     * @param method    服务器端的方法
     * @param param 具体参数
     * @throws IOException
     */
    public ExecResult sendGet(String type, String method, Object param) throws IOException {
        String params = packageParam(type, method, param);
        String result = HttpRequest.sendGet(hostUrl, params);
        return new Gson().fromJson(result, ExecResult.class);
    }



    /**
     * 服务器端返回的 json 格式内容的抽象 可能会有【Data】 字段
     */
    public class ExecResult {
        /**
         * Declared as Object, so Gson fills it with generic values such as maps, lists, strings or
         * doubles rather than a specific class.
         */
        @SerializedName("Data")
        public Object data;

        @SerializedName("ExceptionType")
        public String exceptionType;

        /**
         * A primitive, so it reads false when the response has no Succeed key.
         */
        @SerializedName("Succeed")
        public boolean succeed;

        @SerializedName("Seq")
        public String seq;

    }



}
