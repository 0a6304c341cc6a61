/*
 * Holds one registration or message result from the push service in public fields. Callers may
 * read the fields directly or use the getters, whose names differ from the fields (regstr through
 * getRegId, messageid through getMsgId). appid and code have getters but no setters. Instances can
 * be written by Java serialization.
 */
package com.torlazo.hpe.struct;

import java.io.Serializable;

public class SHpnsRegInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int appid; // 应用标示
	public int code; // 服务器返回码
	public String regstr;// 注册标识
	public int messageid; // 消息标识
	public int expire; // 通知生命周期
	public String payload; // 透传数据

	public int getAppId() {
		return appid;
	}

	public int getCode() {
		return code;
	}

	public String getRegId() {
		return regstr;
	}

	public void setRegId(String regstr) {
		this.regstr = regstr;
	}

	public int getMsgId() {
		return messageid;
	}

	public void setMsgId(int messageid) {
		this.messageid = messageid;
	}

	public int getExpire() {
		return expire;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public String getPayLoad() {
		return payload;
	}

	public void setPayLoad(String payload) {
		this.payload = payload;
	}
}
