/*
 * Reshapes chat records and supplies small string helpers. addChatInfoToHistory and limitChat both
 * edit the history list inside the given Chat and return that same object. md5Encode and
 * pinAddrdetail build strings from their arguments alone.
 */
package com.valradex.utils;

import com.valradex.hichat.util.MLog;
import com.valradex.model.Chat;
import com.valradex.model.ChatDetailsHistoryItem;
import com.valradex.model.ChatDetailsInfoItem;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AlgorithmUtils {

    /**
     * Puts the first two entries of the chat's info list at the front of its history as items
     * tagged with the chat id, and keeps the old history after them. The info list needs at least
     * two entries, or get(1) throws. When the result has six or more items, a closing item from
     * "end" with a privacy notice is appended. Three old items give 5 and no notice, while four
     * give 6 plus the notice, for 7.
     */
    public static Chat addChatInfoToHistory(Chat chat, boolean isMyself) {

        List<ChatDetailsHistoryItem> endItems =  new ArrayList<ChatDetailsHistoryItem>();
        ChatDetailsHistoryItem lastChatItem = new ChatDetailsHistoryItem();
        ChatDetailsHistoryItem nextChatItem = new ChatDetailsHistoryItem();

        lastChatItem.setChat_id(String.valueOf(chat.getMsg().getChatid()));
        lastChatItem.setFrom(chat.getMsg().getInfo().get(0).getFrom());
        lastChatItem.setTo(chat.getMsg().getInfo().get(0).getTo());
        lastChatItem.setTime(String.valueOf(chat.getMsg().getInfo().get(0).getTime()));
        lastChatItem.setData(ToJsonUtils.chatDataToJson(chat.getMsg().getInfo().get(0)
                .getData(), ""));

        nextChatItem.setChat_id(String.valueOf(chat.getMsg().getChatid()));
        nextChatItem.setFrom(chat.getMsg().getInfo().get(1).getFrom());
        nextChatItem.setTo(chat.getMsg().getInfo().get(1).getTo());
        nextChatItem.setTime(String.valueOf(chat.getMsg().getInfo().get(1).getTime()));
        nextChatItem.setData(ToJsonUtils.chatDataToJson(chat.getMsg().getInfo().get(1)
                .getData(), ""));

        List<ChatDetailsHistoryItem> history = chat.getMsg().getHistory().getMsg();

        endItems.add(lastChatItem);
        endItems.add(nextChatItem);

        if (history.size() == 0) {
        } else {
            for (int i = 0; i < history.size(); i++) {
                endItems.add(history.get(i));
            }
        }

        if (endItems.size() >= 6) {
            ChatDetailsHistoryItem securityItem = new ChatDetailsHistoryItem();
            securityItem.setChat_id(String.valueOf(chat.getMsg().getChatid()));
            securityItem.setFrom("end");
            securityItem.setTo(chat.getMsg().getInfo().get(1).getTo());
            securityItem.setTime(String.valueOf(chat.getMsg().getInfo().get(1).getTime()));
            securityItem.setData(ToJsonUtils.chatDataToJson("由于隐私原因，隐藏剩余对话。", ""));

            endItems.add(securityItem);
        }

        // Replaces the history list, so the caller's chat is modified in place as well as
        // returned.
        chat.getMsg().getHistory().setMsg(endItems);

        return chat;

    }

    /**
     * Removes, in place, every history item whose parsed data has a non-empty image.
     */
    public static Chat limitChat(Chat chat) {
        // 筛除含图片的聊天记录
        for (int i = 0; i < chat.getMsg().getHistory().getMsg().size(); i++) {
            if (!JsonUtil.parseChatDataFromJson(chat.getMsg().getHistory().getMsg().get(i).getData())
                    .getImage().equalsIgnoreCase("")) {
                chat.getMsg().getHistory().getMsg().remove(i);
                // Steps back after a removal because later items shift down by one. With [text,
                // image, image], removing index 1 moves the second image to index 1, which is then
                // checked again.
                i--;
            }
        }
        return chat;
    }

    /***
     * md5 加密
     * @param string
     * @return
     */
    public static String md5Encode(String string) {
        // Returns the MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, or an empty
        // string when no MD5 digest is available.
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        byte[] byteArray = new byte[0];
        try {
            byteArray = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
       byte[] md5Bytes = messageDigest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns a signed byte into 0..255, so byte -1 becomes 255 and prints
            // as "ff". Values below 16 get a leading zero, so 10 becomes "0a" and each byte yields
            // exactly two digits.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * 详细地址的转换
     * @return
     */
    public static String pinAddrdetail(String country,String province,String city,String district,String street,String community,String detail){

        // Joins the seven parts in order with commas and no spaces. A null part appears as the
        // text "null", and the result is logged before it is returned.
        StringBuffer sb = new StringBuffer();
        sb.append(country).append(",").append(province).append(",").append(city).append(",")
                .append(district).append(",")
                .append(street).append(",").append(community).append(",").append(detail);

        MLog.info(sb.toString());
        return sb.toString();


    }
}
