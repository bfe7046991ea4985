/*
 * Performs blocking HTTP calls through java.net.URLConnection and returns the response body as one
 * string. Both methods join the already-encoded query to the URL after a "?", set a 5000 ms
 * connect timeout, read the body line by line and close their streams in finally blocks. sendPost
 * also writes the raw attachment bytes as the request body. IOExceptions from connecting or
 * reading reach the caller.
 */
package com.lorrito.datalayer.httppipe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * 处理 http 请求
 */
class HttpRequest {

    /**
     * @param url 服务器地址
     * @return  得到服务器返回的内容 是 String 格式
     * @throws IOException
     */
    public static String sendGet(String url, String params) throws IOException {
        BufferedReader in = null;
        String result = "";
        try {
            // params must already be URL-encoded; it is joined unchanged, so url U with
            // "type=T&method=M" becomes "U?type=T&method=M".
            url = url + "?" + params;
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            // Connecting and each read are both limited to 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.connect();

            // Prints every response header name and its values to standard output before the body
            // is read.
            Map<String, List<String>> map = connection.getHeaderFields();
            for (String key : map.keySet())
                System.out.println(key + "--->" + map.get(key));

            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line;
            // readLine drops line terminators, so a multi-line body comes back with its lines
            // joined without separators.
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } finally {
            // Close failures are printed and swallowed, so they cannot replace the returned result
            // or an exception already thrown in the try block.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return result;
    }

    /**
     * @param url 服务器地址
     * @param data  需要发送给服务器的附件
     * @return  返回服务器 http 响应值
     * @throws IOException
     */
    public static String sendPost(String url, String params, byte[] data) throws IOException {
        OutputStream out = null;
        BufferedReader in = null;
        String result = "";
        try {
            // Parameters go in the URL even for POST; the body carries only the attachment.
            url = url + "?" + params;
            URL realUrl = new URL(url);
            URLConnection connection = realUrl.openConnection();
            // Only the connect timeout is set here; reads use the connection's default read
            // timeout.
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // doOutput must be true before getOutputStream is called; for HTTP URLs writing output
            // also turns the request into a POST.
            connection.setDoOutput(true);
            connection.setDoInput(true);
            out = connection.getOutputStream();
            // A null attachment throws NullPointerException here, which propagates to the caller
            // after the finally block runs.
            out.write(data);
            out.flush();

            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } finally {
            // Streams are closed whether or not the request succeeded; IOExceptions from closing
            // are printed, not thrown.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
