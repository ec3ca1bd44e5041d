package com.almevel.android.ywy.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * <p>
 * Title: VolleyErrorHelper
 * </p>
 * Description: 将Volley错误转换为提示信息
 */
public class VolleyErrorHelper {

    private static String gencricServerDown = "服务器内部异常！";
    private static String noInternetError = "请检查网络是否连接！";
    private static String genericError = "请求错误，请稍后再试！";
    private static String timeoutError = "网络不给力，请稍后再试！";

    public static String getMessage(Object error) {
        if (isServerProblem(error)) {
            return handleServerError(error);
        }
        else if (isTimeoutProblem(error)) {
            return timeoutError;
        }
        else if (isNetworkProblem(error)) {
            return noInternetError;
        }
        else {
            return genericError;
        }
    }

    /**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     * @param error
     * @return
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    public static boolean isTimeoutProblem(Object error) {
        return error instanceof TimeoutError;
    }

    /**
     * Handles the server error, tries to determine whether to show a stock message or to show a message retrieved from the server.
     * @param err
     * @return
     */
    private static String handleServerError(Object err) {
        VolleyError error = (VolleyError) err;
        String message;
        NetworkResponse response = error.networkResponse;

        if (response != null) {
            switch (response.statusCode) {
                case 404:
                case 422:
                case 401:
                    try {
                        // Server might return error like this { "error": "Some error occured" }
                        Gson gson = new Gson();
                        Map<String, String> result = gson.fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>() {
                                }.getType());

                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                        }
                        else {
                            message = error.getMessage();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        message = error.getMessage();
                    }

                    break;
                default:
                    message = gencricServerDown;
                    break;
            }
        }
        else {
            message = genericError;
        }
        return message;
    }

}
