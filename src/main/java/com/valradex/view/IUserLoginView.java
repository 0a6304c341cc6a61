/*
 * Lets a login caller read the entered user name and password, show or hide login progress, and
 * close the page.
 */
package com.valradex.view;

public interface IUserLoginView {
    String getUserName();
    String getPassword();
    void showLoginProgress();
    void hiddenLoginProgress();
    void pageFinish();
}
