/*
 * Turns server JSON strings into model objects and response beans with Gson. Most typed parsers
 * first call isGoodJson, which checks that the text is well-formed JSON and then binds it to
 * RootResultModel to require a true result flag; only then is the whole text bound to the target
 * class. A few parsers skip that check and bind directly. Failures inside the try blocks come back
 * as null, sometimes logged through MLog, so callers must null-check. parseBusinessJson, parse200
 * and parseBusinessJsonIgnoreResult fill ResponseBean types picked through the caller's base
 * argument.
 */
package com.valradex.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.valradex.bean.MobileCodeResult;
import com.valradex.bean.MobileVerifyResult;
import com.valradex.bean.ResponseBean;
import com.valradex.hichat.util.MLog;
import com.valradex.model.Chat;
import com.valradex.model.ChatData;
import com.valradex.model.ChatSWTList;
import com.valradex.model.HealthInfos;
import com.valradex.model.HidenLocAddrs;
import com.valradex.model.Login;
import com.valradex.model.Offices;
import com.valradex.model.QuestionList;
import com.valradex.model.ReconnectSwt;
import com.valradex.model.Register;
import com.valradex.model.ResponseMessage;
import com.valradex.model.RootResultModel;
import com.valradex.model.UserAllChatList;
import com.valradex.model.UserChatList;

import org.json.JSONObject;

/**
 * 处理需要进行多次JSON解析的问题 先从一次解析后的result解析，如果此值为true那么进行下面的解析，否则使用msg的值
 */
public class JsonUtil {
    public static final String TAG = "JsonUtil";

    public JsonUtil() {

    }

    /**
     * 解析JSON字符串成Register对像
     */
    public static Register parseRegisterFromJson(String jsonData) {
        // Returns null both when isGoodJson rejects the text and when Gson throws, so a caller
        // cannot tell a false result flag from malformed input.
        try {
            if (isGoodJson(jsonData)) { // 先解析result
                Gson gson = new Gson();
                return gson.fromJson(jsonData, Register.class);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 解析JSON字符串成Login对像
     */
    public static Login parseLoginFromJson(String jsonData) {
        try {
            if (isGoodJson(jsonData)) { // 先解析result
                Gson gson = new Gson();
                return gson.fromJson(jsonData, Login.class);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 解析JSON字符串成QuestionList对像
     */
    public static QuestionList parseQuestionListFromJson(String jsonData) {
        try {
            if (isGoodJson(jsonData)) { // 先解析result
                Gson gson = new Gson();
                return gson.fromJson(jsonData, QuestionList.class);
            }
            // Reached when isGoodJson rejects the text; only exceptions thrown while parsing are
            // logged, together with the raw text.
            return null;
        } catch (Exception e) {
            MLog.info("parseQuestionListFromJson" + "jsonData" + jsonData);
        }
        return null;
    }

    /**
     * 解析JSON字符串成HealthInfos对像
     */
    public static HealthInfos parseHealthListFromJson(String jsonData) {
        try {
            // No result-flag check here: any JSON that Gson can bind becomes a HealthInfos, even a
            // response whose result is false.
            Gson gson = new Gson();
            return gson.fromJson(jsonData, HealthInfos.class);
        } catch (Exception e) {
            MLog.info("parseHealthListFromJson" + "jsonData" + jsonData);
        }
        return null;
    }


    /**
     * 聊天列表
     */
    public static UserChatList parseUserChatListFromJson(String jsonData) {

        try {
            if (isGoodJson(jsonData)) { // 先解析result

                Gson gson = new Gson();
                return gson.fromJson(jsonData, UserChatList.class);

            }
            return null;
        } catch (Exception e) {
            MLog.info("parseUserChatListFromJson" + "jsonData" + jsonData);
        }
        return null;

    }

    /**
     * 聊天列表
     */
    public static UserAllChatList parseUserAllChatListFromJson(String jsonData) {

        try {
            if (isGoodJson(jsonData)) { // 先解析result

                Gson gson = new Gson();
                return gson.fromJson(jsonData, UserAllChatList.class);

            }
            return null;
        } catch (Exception e) {
            MLog.info("parseUserAllChatListFromJson" + "jsonData" + jsonData);
        }
        return null;

    }

    /**
     * 解析JSON字符串成ChatSWTList对像
     */
    public static ChatSWTList parseChatSWTListFromJson(String jsonData) {

        try {

            // Like the health parser, this binds without the result gate, so a failure response
            // still yields an object with whatever fields match.
            Gson gson = new Gson();
            return gson.fromJson(jsonData, ChatSWTList.class);

        } catch (Exception e) {
            MLog.info("parseChatSWTListFromJson" + "jsonData" + jsonData);
        }
        return null;
    }

    /**
     * 解析JSON字符串成Chat对像
     */
    public static Chat parseChatFromJson(String jsonData) {

        try {
            if (isGoodJson(jsonData)) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, Chat.class);
            }
            return null;
        } catch (Exception e) {
            MLog.info("parseChatFromJson" + "jsonData" + jsonData);
        }
        return null;
    }

    /**
     * 解析JSON字符串成ChatData对象
     */
    public static ChatData parseChatDataFromJson(String jsonData) {
        try {
            // Ungated and silent: any exception is swallowed without logging and null comes back.
            Gson gson = new Gson();
            return gson.fromJson(jsonData, ChatData.class);
        } catch (Exception e) {

        }
        return null;
    }


    /**
     * 解析JSON字符串成Offices对像
     */
    public static Offices parseOfficesFromJson(String jsonData) {

        try {
            if (isGoodJson(jsonData)) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, Offices.class);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 解析JSON字符串成ResponseMessage对像
     */
    public static ResponseMessage parseResponseMessageFromJson(String jsonData) {
        try {
            if (isGoodJson(jsonData)) { // 先解析result
                Gson gson = new Gson();
                return gson.fromJson(jsonData, ResponseMessage.class);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 解析JSON字符串成RootResultModel对像
     */
    public static RootResultModel parseRootResultModelFromJson(String jsonData) {
        // Unlike the other parsers there is no try here, so a JsonSyntaxException reaches the
        // caller; isGoodJson relies on that to return false.
        Gson gson = new Gson();
        return gson.fromJson(jsonData, RootResultModel.class);
    }

    /**
     * 判断JSON通讯是否成功，即{"result":true,"errorcode":"","msg":""}中result的值
     */
    public static boolean isGoodJson(String jsonData) {
        try {
            if (jsonData == null) return false;
            JsonParser parser = new JsonParser();
            // The parse result is discarded; the call serves only to throw JsonParseException on
            // malformed text, which returns false before any binding.
            parser.parse(jsonData); // 先校验是否为JSON格式的字符串
            // Only isResult of the bound RootResultModel decides, e.g. {"result":false,"msg":"x"}
            // is valid JSON but gives false, so every gated parser returns null for it.
            if (parseRootResultModelFromJson(jsonData).isResult()) { // 再解析result
                return true;
            } else {
                return false;
            }
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Binding to Object accepts any JSON value Gson can read; only a JsonSyntaxException marks the
     * text invalid.
     */
    public final static boolean isJSONValid(String jsonInString) {
        Gson gson = new Gson();
        try {
            gson.fromJson(jsonInString, Object.class);
            return true;
        } catch (JsonSyntaxException ex) {
            return false;
        }
    }


    /**
     * 判断是否Json
     */
    public static boolean isJsonFormat(String jsonData) {
        // Same syntax check as isGoodJson without the result flag; the three ResponseBean parsers
        // below use it as their gate.
        try {
            if (jsonData == null) return false;
            JsonParser parser = new JsonParser();
            parser.parse(jsonData); // 先校验是否为JSON格式的字符串
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * 各个业务请求的公共解析方法
     */
    public static ResponseBean parseBusinessJson(ResponseBean base, String jsonData, int classType) {
        try {
            if (isJsonFormat(jsonData)) {
                ResponseBean responseBean = null;
                Gson gson = new Gson();
                JSONObject jsonObject = new JSONObject(jsonData);
                // org.json getBoolean throws when result is missing or not boolean-like, which
                // lands in the catch and yields null.
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    // The whole text is bound to the runtime class of base, so passing a subclass
                    // instance selects the target type; base itself is not filled.
                    responseBean = gson.fromJson(jsonData, base.getClass());
                } else {
                    // On failure a plain ResponseBean carries only the flag and the msg text,
                    // whatever subclass base was.
                    responseBean = new ResponseBean();
                    responseBean.setResult(result);
                    responseBean.setErrorMsg(jsonObject.getString("msg"));
                }
                // classType is stamped on both outcomes so the caller can tell which request this
                // bean answers.
                responseBean.setResultType(classType);
                return responseBean;
            } else {
                return null;
            }
        } catch (Exception e) {
            MLog.error(" parseFromJson      Exception:" + e.toString() + jsonData);
            return null;
        }
    }

    /**
     * For responses whose result is an integer status where 200 means success; unlike
     * parseBusinessJson it fills and returns the caller's own base object rather than a new one.
     */
    public static ResponseBean parse200(ResponseBean base, String jsonData, int classType) {
        try {
            MLog.error(" parseFromJson      jsonData:" + jsonData);
            if (isJsonFormat(jsonData)) {
                JSONObject jsonObject = new JSONObject(jsonData);
                int result = jsonObject.getInt("result");
                if (result == 200) {
                    base.setResult(result == 200);
                    // classType 0 expects base to be a MobileCodeResult and 3 a
                    // MobileVerifyResult; a cast to the wrong type throws and the catch returns
                    // null, while other codes set only the flag.
                    if (classType == 0) {
                        MobileCodeResult mobileCodeResult = new MobileCodeResult();
                        // Verfy is an inner class, so an outer MobileCodeResult instance is needed
                        // just to construct it.
                        MobileCodeResult.Verfy verify = mobileCodeResult.new Verfy();
                        // Without a msg field base keeps its existing msg; with one, a missing or
                        // non-integer vcode throws and the method returns null.
                        if (jsonObject.has("msg")) {
                            JSONObject json = jsonObject.getJSONObject("msg");
                            verify.setVcode(json.getInt("vcode"));
                            ((MobileCodeResult) base).setMsg(verify);
                        }
                    } else if (classType == 3) {
                        MobileVerifyResult mobileVerifyResult = new MobileVerifyResult();
                        MobileVerifyResult.Verfy verify = mobileVerifyResult.new Verfy();
                        if (jsonObject.has("msg")) {
                            JSONObject json = jsonObject.getJSONObject("msg");
                            verify.setVcode(json.getInt("vcode"));
                            ((MobileVerifyResult) base).setMsg(verify);
                        }
                    }
                } else {
                    // Here the comparison is always false, e.g. result 500 sets false and copies
                    // msg as the error text; a missing msg throws and gives null.
                    base.setResult(result == 200);
                    base.setErrorMsg(jsonObject.getString("msg"));
                }
                return base;
            } else {
                return null;
            }
        } catch (Exception e) {
            MLog.error(" parseFromJson      Exception:" + e.toString() + jsonData);
            return null;
        }
    }

    /**
     * 各个业务请求的公共解析方法，不检查result
     */
    public static ResponseBean parseBusinessJsonIgnoreResult(ResponseBean base, String jsonData) {
        // base supplies the target class through getClass, so a null base is rejected before any
        // parsing.
        if (base == null) {
            MLog.error(" parseBusinessJsonIgnoreResult      base:" + base);
            return null;
        }
        try {
            if (isJsonFormat(jsonData)) {
                Gson gson = new Gson();
                // No result check: a failure response is bound too, filling whatever fields match
                // the class.
                return gson.fromJson(jsonData, base.getClass());
            } else {
                return null;
            }
        } catch (Exception e) {
            MLog.error(" parseBusinessJsonIgnoreResult      Exception:" + e.toString() + jsonData);
            return null;
        }
    }

    /**
     * hiddenmap info
     */
    public static HidenLocAddrs parseHidenLocAddrsFromJson(String jsonData) {
        try {
            // Gated like the others and silent on exceptions, so null covers both a false result
            // and a parse error.
            if (isGoodJson(jsonData)) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, HidenLocAddrs.class);

            }
        } catch (Exception e) {

        }
        return null;
    }

    public static ReconnectSwt parseReconnectSwtFromJson(String jsonData) {
        try {
            if (isGoodJson(jsonData)) {
                Gson gson = new Gson();
                return gson.fromJson(jsonData, ReconnectSwt.class);

            }
        } catch (Exception e) {

        }
        return null;
    }

}
