/*
 * Response to a login request. It adds a message, counters, identifiers and a nested chat server
 * record to ResponseBean's result flag, and toString() prints some of these together. Both inner
 * classes are non-static, so creating one needs an enclosing LoginResult instance.
 */
package com.valradex.bean;

public class LoginResult extends ResponseBean {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public class Chatservers {
        @Override
        public String toString() {
            // Values are joined with no separator: server "host" with ports 80 and 81 prints as "
            // chatservers:host8081".
            return " chatservers:" + getChatserver() + getChatport() + getChatnport();
        }

        String chatserver;
        String chatport;
        String chatnport;

        public String getChatserver() {
            return chatserver;
        }

        public void setChatserver(String chatserver) {
            this.chatserver = chatserver;
        }

        public String getChatport() {
            return chatport;
        }

        public void setChatport(String chatport) {
            this.chatport = chatport;
        }

        public String getChatnport() {
            return chatnport;
        }

        public void setChatnport(String chatnport) {
            this.chatnport = chatnport;
        }

    }

    /**
     * Counter group of three ints that default to 0. The unreadcount field below is a plain int,
     * not this type.
     */
    public class Unreadcount {

        @Override
        public String toString() {
            // Counts run together: 2, 0 and 5 print as " unreadcount:205".
            return " unreadcount:" + getReplycount() + getChannelcount() + getChatcount();

        }

        public int getReplycount() {
            return replycount;
        }

        public void setReplycount(int replycount) {
            this.replycount = replycount;
        }

        public int getChannelcount() {
            return channelcount;
        }

        public void setChannelcount(int channelcount) {
            this.channelcount = channelcount;
        }

        public int getChatcount() {
            return chatcount;
        }

        public void setChatcount(int chatcount) {
            this.chatcount = chatcount;
        }

        int replycount;
        int channelcount;
        int chatcount;

    }

    /**
     * Plain int, 0 until set, and separate from the Unreadcount inner class.
     */
    private int unreadcount;
    private int bookingcount;
    private String swtuid;
    private String deviceid;
    /**
     * Null until set, and toString() then prints it as "null" through string concatenation.
     */
    private Chatservers chatservers;

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getSwtuid() {
        return swtuid;
    }

    public void setSwtuid(String swtuid) {
        this.swtuid = swtuid;
    }

    public int getBookingcount() {
        return bookingcount;
    }

    public void setBookingcount(int bookingcount) {
        this.bookingcount = bookingcount;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public Chatservers getChatservers() {
        return chatservers;
    }

    public void setChatservers(Chatservers chatservers) {
        this.chatservers = chatservers;
    }

    @Override
    public String toString() {
        // Prints the result flag from ResponseBean, msg, chatservers through its own toString(),
        // and unreadcount. It leaves out bookingcount, swtuid and deviceid.
        return "toString :" + isResult() + "  " + getMsg() + " " + getChatservers() + getUnreadcount();
    }

}
