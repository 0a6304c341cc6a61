/*
 * Puts the given text and image into a `ChatData` object and serializes it to a JSON string with a
 * fresh `Gson` instance.
 */
package com.valradex.utils;

import com.google.gson.Gson;
import com.valradex.model.ChatData;

public class ToJsonUtils {
    public static String chatDataToJson(String text,String iamge){
        Gson gson = new Gson();

        ChatData chatData = new ChatData();
        chatData.setText(text);
        chatData.setImage(iamge);
        return gson.toJson(chatData);
    }
}
