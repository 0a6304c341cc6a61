/*
 * Same shape as MobileCodeResult but with its own Verfy inner class, so the two Verfy types are
 * distinct and not interchangeable. vcode starts at 0 and smsid at null.
 */
package com.valradex.bean;

public class MobileVerifyResult extends ResponseBean{
    private Verfy msg;

    public Verfy getMsg() {
        return msg;
    }

    public void setMsg(Verfy msg) {
        this.msg = msg;
    }

    public class Verfy{
        private int vcode;
        private String smsid;

        public int getVcode() {
            return vcode;
        }

        public void setVcode(int vcode) {
            this.vcode = vcode;
        }

        public String getSmsid() {
            return smsid;
        }

        public void setSmsid(String smsid) {
            this.smsid = smsid;
        }
    }
}
