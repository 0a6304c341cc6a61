/*
 * Fetches a user's chat lists from two backends and asks the server to hide a chat, all through
 * the shared Volley request queue. Each method builds a URL from MedUrl constants (SwtUtil.URL for
 * the SWT load), adds one request tagged with the caller's Context, and returns at once. Load
 * results reach the caller later, through the given listener's success or failed callback. The
 * POST loads send a string map through GeneralPostRequest and pass the response text to a JsonUtil
 * parser. The SWT load issues a GET and wraps each returned item. removeChat takes no listener and
 * only logs the outcome.
 */
package com.valradex.business.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valradex.Data.MedUrl;
import com.valradex.app.MyVolley;
import com.valradex.business.interfaces.IUserChatListBiz;
import com.valradex.business.listener.OnUserAllChatListListener;
import com.valradex.business.listener.OnUserChatListListener;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.ChatSWTList;
import com.valradex.model.UserAllChatList;
import com.valradex.model.UserAllChatListItem;
import com.valradex.model.UserChatList;
import com.valradex.model.UserChatListItem;
import com.valradex.preference.MedPreference;
import com.valradex.utils.JsonUtil;
import com.solvelix.swt.SwtUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserChatListBiz implements IUserChatListBiz {


    @Override
    public void loadingUserChatList(Context context, String userId,
            final OnUserChatListListener listener) {

        // The URL joins the namespace, the POST path, the chat-list endpoint and a version-code
        // suffix; the user id goes in the POST body, not in the URL.
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_USERCHATLIST
                + MedUrl.GET_IMAGE_VERSION_CODE;

        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);

        // 发送一个请求来获取用户的聊天内容
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        // GeneralPostRequest takes the context, URL, success and error listeners and the parameter
        // map, and delivers the response body as a String.
        Request<String> request = new GeneralPostRequest(context,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.toString();
                        UserChatList userChatList = JsonUtil.parseUserChatListFromJson(result);
                        // Success needs a non-null parse with a true result flag. A null parse and
                        // a false flag both send the raw response text to userChatListFailed, so
                        // the caller gets the server body as the failure message.
                        if (userChatList!=null && userChatList.isResult()) {
                            listener.userChatListSuccess(userChatList);
                        } else {
                            listener.userChatListFailed(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors reach the caller as the VolleyError's toString,
                        // not as a response body.
                        listener.userChatListFailed(error.toString());
                    }
                }, map);
        // Tagging with the context lets Volley's cancelAll(tag) cancel every request started from
        // that context in one call.
        request.setTag(context);
        mRequestQueue.add(request);

    }

    @Override
    public void loadingUserChatListFromSWT(Context context, String userId,
                                           final OnUserChatListListener listener) {
        // The user id is the last path segment: for user id 42 the URL is SwtUtil.URL plus the
        // my-chats path plus "/42".
        String url = SwtUtil.URL+MedUrl.URL_SWT_MYCHATS+"/"+userId;
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        // The (String) null cast picks the JsonObjectRequest constructor that takes a String body,
        // so the GET sends no body; a bare null would match more than one overload.
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET,
                url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result = response.toString();
                        MLog.info(" response"+result);
                        UserChatList userChatList = new UserChatList();
                        List<UserChatListItem> userChatListItemList = new ArrayList<>();
                        ChatSWTList chatSWTList = JsonUtil.parseChatSWTListFromJson(result);
                        // Success needs a parsed list, err equal to 0 and at least one item. An
                        // empty data list with err 0 is reported as a failure carrying the raw
                        // JSON.
                        if (chatSWTList!=null && chatSWTList.getErr()==0 && chatSWTList.getData().size()>0) {
                            for (int i=0;i<chatSWTList.getData().size();i++){
                                UserChatListItem userChatListItem = new UserChatListItem();
                                // Each SWT item is stored unchanged on a new UserChatListItem with
                                // chat type 1, in the server's order.
                                userChatListItem.setChatType(1);
                                userChatListItem.setChatItemSWT(chatSWTList.getData().get(i));
                                userChatListItemList.add(userChatListItem);
                            }
                            userChatList.setMsg(userChatListItemList);
                            listener.userChatListSuccess(userChatList);
                        } else {
                            listener.userChatListFailed(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.info("error"+error.getMessage());
                        // Unlike the POST loads, the failure text here is getMessage() rather than
                        // toString().
                        listener.userChatListFailed(error.getMessage());
                    }
                });
        r.setTag(context);
        mRequestQueue.add(r);
    }

    @Override
    public void loadingUserAllChatList(Context context, String userId, String swtUserId,
            final OnUserAllChatListListener listener) {

        // Uses the same namespace, POST path and version suffix as loadingUserChatList, with the
        // all-chats endpoint.
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_USERALLCHATLIST
                + MedUrl.GET_IMAGE_VERSION_CODE;

        RequestQueue mRequestQueue = MyVolley.getRequestQueue();

        // Both ids go in the POST body, under the keys userid and swtuserid.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", userId);
        map.put("swtuserid", swtUserId);

        MLog.info("loadingUserAllChatList  "+url+"  userid:"+userId+" swtuserid:"+swtUserId);

        Request<String> request = new GeneralPostRequest(context,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String result = response.toString();
                        UserAllChatList userAllChatList = JsonUtil.parseUserAllChatListFromJson(result);
                        // Uses the same rule as loadingUserChatList: a null parse or a false
                        // result flag passes the raw text to the failed callback.
                        if (userAllChatList!=null && userAllChatList.isResult()) {
                            listener.userAllChatListSuccess(userAllChatList);
                        } else {
                            listener.userAllChatListFailed(result);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.userAllChatListFailed(error.toString());
                    }
                }, map);
        request.setTag(context);
        mRequestQueue.add(request);
    }

    @Override
    public void removeChat(Context context,UserAllChatListItem chatItem) {
        // This URL has no version-code suffix, unlike the two list loads.
        String url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_USER_ALL_CHATLIST_HIDE;
        RequestQueue mRequestQueue = MyVolley.getRequestQueue();
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns the chat item's ids into form text; chattype is already a String
        // and is put unchanged.
        map.put("chatid",String.valueOf(chatItem.getChatid()));
        // The user id comes from MedPreference for this context, not from the chat item.
        map.put("userid",String.valueOf(MedPreference.getMedUserId(context)));
        map.put("questionid",String.valueOf(chatItem.getQuestionid()));
        map.put("chattype",chatItem.getChattype());
        // Both callbacks only log. The method returns before the request completes, and the caller
        // never learns the result.
        Request<String> request = new GeneralPostRequest(context, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                MLog.info("UserChatListBiz removeChat"+s.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MLog.info("UserChatListBiz removeChat error"+volleyError.toString());
            }
        }, map);
        request.setTag(context);
        mRequestQueue.add(request);
    }

}
