package com.valradex.hichat.business.dao;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.model.AttachInfo;
import com.valradex.hichat.model.LocalMessageInfo;
import com.valradex.hichat.model.MessageInfo;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;

/**
 * Static helpers over the messages and chat_linkman tables in LocalStore. Every broadcast sent
 * here is limited to this app's own package by setPackage.
 */
public class DBUtils {
	public static final String _ID = "_id";

	public static final String MSG_CHAT_ID = "chat_id";
	public static final String MSG_FROM = "sender";
	public static final String MSG_TO = "receiver";
	public static final String MSG_UUID = "msg_uuid";
	public static final String MSG_SUBJECT = "subject";
	public static final String MSG_BODY = "body";
	public static final String MSG_TYPE = "msg_type";
	public static final String MSG_STATUS = "status";
	public static final String MSG_ATTACH_NAME = "attach_name";
	public static final String MSG_ATTACH_SIZE = "attach_size";
	public static final String MSG_ATTACH_TYPE = "attach_type";
	public static final String MSG_ATTACH_URL = "attach_url";
	public static final String MSG_ATTACH_MD5 = "attach_md5";
	public static final String MSG_ATTACH_PATH = "attachment";
	public static final String MSG_TIME = "update_time";
	public static final String MSG_USERID = "msg_userid";

	public static final String USST_USER_ACCOUNT = "user_account";
	public static final String USST_STATUS = "status";
	
	public static final String ACTION_NOTIFY_DATA_RECEIVE = "com.valradex.notifyDataReceiver";

	/**
	 * Lists the message columns without MSG_USERID, so rows read through it carry no owner id.
	 */
	public static final String[] MSG_PROJECTION = new String[] {
		_ID,
		MSG_CHAT_ID,
		MSG_FROM,
		MSG_TO,
		MSG_UUID,
		MSG_SUBJECT,
		MSG_BODY,
		MSG_TYPE,
		MSG_STATUS,
		MSG_ATTACH_NAME,
		MSG_ATTACH_SIZE,
		MSG_ATTACH_TYPE,
		MSG_ATTACH_URL,
		MSG_ATTACH_MD5,
		MSG_ATTACH_PATH,
		MSG_TIME
	};
	
	/**
	 * Codes put in the "msgType" extra of the new-message broadcast. It stays -1 when no rule
	 * matches.
	 */
	private static int MSG_TEXT = 1;
	private static int MSG_LOCATION = 2;
	private static int MSG_RESERVATION = 3;
	private static int MSG_PIC = 4;
	private static int MSG_AUDIO = 5;
	private static int MSG_VIDEO = 6;
	
	/**
	 * Stores the message under the current user id and returns the row id, or -1 if the insert
	 * fails. Because of unique(chat_id, msg_uuid), a second insert of the same message into the
	 * same chat fails and returns -1.
	 */
	public static Long insertMessage(MessageInfo msgInfo, int status) {
		ContentValues values = new ContentValues();
		values.put(MSG_USERID, MedPreference.getStaticMedUserid(HiChatSdk.mContext));
		values.put(MSG_CHAT_ID, msgInfo.getChatId());
		values.put(MSG_FROM, msgInfo.getFrom());
		values.put(MSG_TO, msgInfo.getTo());
		values.put(MSG_UUID, msgInfo.getMsgId());
		values.put(MSG_SUBJECT, msgInfo.getSubject());
		values.put(MSG_BODY, msgInfo.getBody());
		values.put(MSG_TYPE, msgInfo.getType());
		values.put(MSG_STATUS, status);
		AttachInfo attachInfo = msgInfo.getAttachInfo();
		// Only name, size, type and url are written. The md5 and local path columns stay null
		// until something else fills them.
		if (attachInfo != null) {
			values.put(MSG_ATTACH_NAME, attachInfo.getName());
			values.put(MSG_ATTACH_SIZE, attachInfo.getSize());
			values.put(MSG_ATTACH_TYPE, attachInfo.getType());
			values.put(MSG_ATTACH_URL, attachInfo.getUrl());
		}
			
		// 获得当前时间，单位：秒
		long currentTime = System.currentTimeMillis() / 1000;
		// Integer division drops the milliseconds, e.g. 1700000000999 ms is stored as 1700000000.
		values.put(MSG_TIME, currentTime);
		Long _id = LocalStore.instance().insert(LocalStore.TABLE_MESSAGES,
				null, values);
		// A failed or duplicate insert sends no refresh broadcast.
		if (_id >= 0) {
			 // Status 6 is the unread state that the unread queries count, so only such inserts
			 // can raise the new-message broadcast.
			 refreshUI(status == LocalMessageInfo.STATUS_FROM_UNREAD, msgInfo);
		}
		return _id;
	}
//聊天id对应的微信和联系方式
	public static Long insertChatLink(long chat_id, String wxlink, String tel) {
		// wxlink and tel are NOT NULL in the schema, so a null for either makes the insert return
		// -1. chat_id is not unique here, so repeated calls add more rows.
		ContentValues values = new ContentValues();
		values.put(MSG_CHAT_ID, chat_id);
		values.put("wxlink", wxlink);
		values.put("tel", tel);
 
		return LocalStore.instance().insert(LocalStore.TABLE_CHAT_LINK,
				null, values);
	}
	
	/**
	 * Returns wxlink and tel joined by "$$$$" from the first matching row, or "" when there is
	 * none.
	 */
	public static String getChatLink(long chat_id) {
		String ret="";
		StringBuilder selection = new StringBuilder(MSG_CHAT_ID + " = ");
		selection.append(chat_id);
		Cursor cursor = LocalStore.instance().query(
				LocalStore.TABLE_CHAT_LINK, null, selection.toString(),
				null, null, null, null);
		if (cursor != null) {
			// On a fresh cursor, moveToNext lands on the first row and is false when the result is
			// empty.
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				 ret = cursor.getString(cursor.getColumnIndex("wxlink"))+"$$$$"+cursor.getString(cursor.getColumnIndex("tel"));
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return ret;
	}
	
	
	/**
	 * The general refresh broadcast always goes out. The new-message broadcast needs unreadMark, a
	 * non-null msgInfo and getUnread() == 1.
	 */
	public static void refreshUI(boolean unreadMark,MessageInfo msgInfo) {
		Intent intent = new Intent( ACTION_NOTIFY_DATA_RECEIVE );		
		intent.setPackage(HiChatSdk.mContext.getPackageName());
		HiChatSdk.mContext.sendBroadcast(intent);
		if(unreadMark && msgInfo!=null){
			int msgType=-1;
			if(!msgInfo.isAttachmentMark()){
				// For messages without an attachment: an empty subject is text, the "[location]"
				// and "[order]" prefixes pick location and reservation, and any other subject
				// leaves -1.
				if (TextUtils.isEmpty(msgInfo.getSubject())) {
					msgType=MSG_TEXT;//普通文本消息
				}else{
					   
					if (msgInfo.getSubject().startsWith("[location]"))
					{
						msgType=MSG_LOCATION;//地点
					}else if (msgInfo.getSubject().startsWith("[order]"))
					{
						msgType=MSG_RESERVATION;//预约
					}				
				}
			}else{
				/** 附件的消息类型 */
				AttachInfo attachInfo = msgInfo.getAttachInfo();
				// When isAttachmentMark() is true, getAttachInfo() must be non-null here. Types
				// other than 1, 2 and 3 leave -1.
				if (attachInfo.getType() == 1)
				{
					msgType=MSG_PIC;//图片
				}else if (attachInfo.getType() == 2)
				{
					msgType=MSG_AUDIO;//语音
				}else if (attachInfo.getType() == 3)
				{
					msgType=MSG_VIDEO;//视频
				}
			}
			
			if(msgInfo.getUnread()==1){
				Intent intentrecevie=new Intent("chat.receive.newMsg.3.0");
				intentrecevie.putExtra("msgType", msgType);
				intentrecevie.putExtra("chatId", msgInfo.getChatId());
				intentrecevie.putExtra("docId", msgInfo.getFrom());
				intentrecevie.putExtra("msgContent", msgInfo.getBody());
				intentrecevie.setPackage(HiChatSdk.mContext.getPackageName());
				HiChatSdk.mContext.sendBroadcast(intentrecevie);
			}
			
		}
	}

	/**
	 * Matches on msg_uuid alone, so rows with that uuid in every chat are updated. The broadcast
	 * goes out only when at least one row changed.
	 */
	public static boolean updateMessageStatus(String msgUUID, int status) {
		ContentValues values = new ContentValues();
		values.put(MSG_STATUS, status);
		int iRet = LocalStore.instance().update(LocalStore.TABLE_MESSAGES,
				values, MSG_UUID + " = ?", new String[] { String.valueOf(msgUUID) });
		if (iRet > 0) {
			 refreshUI(false, null);
			return true;
		}
		return false;
	}
	
	/**
	 * Moves every unread (6) message of the chat to read (7). The unread-change broadcast is sent
	 * even when no row changed.
	 */
	public static int updateMessageReadByChatId(Long ChatId) {
		ContentValues values = new ContentValues();
		values.put(MSG_STATUS, LocalMessageInfo.STATUS_FROM_READ);
		int iRet = LocalStore.instance().update(LocalStore.TABLE_MESSAGES,
				values, MSG_CHAT_ID + " = '" + ChatId +"' and "+MSG_STATUS+" = '6' "   , null);

		MLog.info("updateMessageReadByChatId  chatId:"+ChatId+" count:"+iRet);
		
		//通知未读消息变化
		Intent intentrecevie=new Intent("chat.update.unreadmsg");
		intentrecevie.setPackage(HiChatSdk.mContext.getPackageName());
		HiChatSdk.mContext.sendBroadcast(intentrecevie);
		return iRet;
	}

	/**
	 * With isAll set, counts the current user's unread rows and ignores chatId apart from the log
	 * line. Otherwise counts unread rows of that chat for any user.
	 */
	public static int getMsgsUnReadCountByChatId( String chatId ,boolean isAll) {
		StringBuilder selection ;
		String[] selectionArgs = null;
		if(isAll)
		 selection = new StringBuilder(
				MSG_STATUS + " = '6 ' and "+MSG_USERID + " = '"+MedPreference.getStaticMedUserid(HiChatSdk.mContext)+"' ");
		else {
			 selection = new StringBuilder(
						MSG_CHAT_ID + " = ? and "+MSG_STATUS+" = '6' ");
			 selectionArgs = new String[] { String.valueOf(chatId) };
		}
		
		int ret=0;
		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				null, selection.toString(), selectionArgs, null, null, null);
		if (cursor != null) {
			// The count comes from the cursor's row count, and stays 0 if the query returns no
			// cursor.
			ret = cursor.getCount();
			cursor.close();
		}

		MLog.info("getMsgsUnReadCountByChatId   chatId:"+chatId+" count:"+ret);
		return ret;
	}
	
	/**
	 * Looks up by row _id and returns -1 when no row matches.
	 */
	public static int getMessageStatusViaMsgId(int msgId) {
		String[] projection = new String[] { _ID, MSG_STATUS };
		StringBuilder selection = new StringBuilder(_ID + " = '");
		selection.append(msgId);
		selection.append("'");
		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				projection, selection.toString(), null, null, null, null);
		int status = -1;
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				status = cursor.getInt(cursor.getColumnIndex(MSG_STATUS));
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return status;
	}

	
	/**
	 * True when any message row exists, whichever user owns it.
	 */
	public static boolean IsMessageExist() {
		boolean ret=false;
		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				ret = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return ret;
	}
	
	/**
	 * 判断指定聊天是否有消息
	 */
	public static boolean IsChatExist(long chatId) {
		boolean ret=false;
		StringBuilder selection = new StringBuilder(MSG_CHAT_ID+ " = ");
		selection.append(chatId);
		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				null, selection.toString(), null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				ret = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return ret;
	}
	
	/**
	 * Checks for a row in the chat with exactly this body. The body is bound as an argument;
	 * chat_id is inlined.
	 */
	public static boolean IsChatMsgExist(long chat_id,String body){
		boolean ret=false;
		StringBuilder selection = new StringBuilder(
				MSG_CHAT_ID + " = '" + chat_id+" ' and "+MSG_BODY+" = ? ");
		
		Log.i("zlf", "IsChatMsgExist   selection:"+selection.toString());
		
		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				null, selection.toString(), new String[] { String.valueOf(body) }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				ret = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}
		
		Log.i("zlf", "IsChatMsgExist   ret:"+ret);

		return ret;
		
	}

	/**
	 * msgId is the row _id, not the uuid. Returns the row or null, and deletes the row from the
	 * table.
	 */
	public static LocalMessageInfo getDraftMessageAndDelete(String msgId) {
		String[] projection = new String[] { _ID, MSG_CHAT_ID, MSG_FROM,
				MSG_TO, MSG_UUID, MSG_SUBJECT, MSG_BODY, MSG_TYPE,
				MSG_STATUS, MSG_ATTACH_NAME, MSG_ATTACH_SIZE, MSG_ATTACH_TYPE,
				MSG_ATTACH_URL, MSG_ATTACH_MD5, MSG_ATTACH_PATH, MSG_TIME };
		StringBuilder selection = new StringBuilder(_ID + " = ?");

		Cursor cursor = LocalStore.instance().query(LocalStore.TABLE_MESSAGES,
				projection, selection.toString(), new String[] { String.valueOf(msgId) }, null, null, null);
		LocalMessageInfo msgInfo = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				msgInfo = getMsgViaCursor(cursor);
			}
			cursor.close();
		}
		if (msgInfo != null) {
			deleteMsgViaId(msgId);
		}

		return msgInfo;
	}

	/**
	 * Reads the row the cursor is already on; the caller positions and closes the cursor. The
	 * message type is taken from attach_type, and a null attach_type reads as 0, so no AttachInfo
	 * is built.
	 */
	public static LocalMessageInfo getMsgViaCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		LocalMessageInfo msgInfo = new LocalMessageInfo();
		// The row _id is stored as the message id, not msg_uuid.
		msgInfo.setMsgId(cursor.getString(cursor.getColumnIndex(_ID)));
		msgInfo.setTime(cursor.getLong(cursor.getColumnIndex(MSG_TIME)));
		msgInfo.setChatId(cursor.getLong(cursor.getColumnIndex(MSG_CHAT_ID)));
		msgInfo.setStatus(cursor.getInt(cursor.getColumnIndex(MSG_STATUS)));
		msgInfo.setTo(cursor.getString(cursor.getColumnIndex(MSG_TO)));
		msgInfo.setFrom(cursor.getString(cursor.getColumnIndex(MSG_FROM)));
		msgInfo.setSubject(cursor.getString(cursor.getColumnIndex(MSG_SUBJECT)));
		msgInfo.setBody(cursor.getString(cursor.getColumnIndex(MSG_BODY)));
		int attachType = cursor.getInt(cursor.getColumnIndex(MSG_ATTACH_TYPE));
		msgInfo.setType(attachType);
		if (attachType > 0) {
			AttachInfo attachInfo = new AttachInfo();
			attachInfo.setType(attachType);
			attachInfo.setMd5(cursor.getString(cursor
					.getColumnIndex(MSG_ATTACH_MD5)));
			attachInfo.setName(cursor.getString(cursor
					.getColumnIndex(MSG_ATTACH_NAME)));
			attachInfo.setSize(cursor.getLong(cursor
					.getColumnIndex(MSG_ATTACH_SIZE)));
			attachInfo.setUrl(cursor.getString(cursor
					.getColumnIndex(MSG_ATTACH_URL)));
			attachInfo.setAttachment(cursor.getString(cursor
					.getColumnIndex(MSG_ATTACH_PATH)));
			msgInfo.setAttachInfo(attachInfo);
		}

		return msgInfo;
	}

	/**
	 * Deletes one row by _id.
	 */
	public static void deleteMsgViaId(String msgId) {
		LocalStore.instance().del(LocalStore.TABLE_MESSAGES, msgId);
	}
	
	/**
	 * Deletes every message of the chat.
	 */
	public static void deleteMsgViaChatId(String chatId) {
		LocalStore.instance().delelte(LocalStore.TABLE_MESSAGES, chatId);
	}
}
