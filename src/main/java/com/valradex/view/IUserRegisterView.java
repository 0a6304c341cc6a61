/*
 * Lets a registration caller read the phone number and verification code, show or hide progress,
 * and show or hide the user protocol details.
 */
package com.valradex.view;

public interface IUserRegisterView {
    String getPhoneNum();
    String getVerifyCode();
    void showRegisterProgress();
    void hiddenRegisterProgress();
    void showUserProtocolDetail();
    void hiddenUserProtocolDetail();
}
