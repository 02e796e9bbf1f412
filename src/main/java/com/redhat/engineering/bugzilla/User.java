/*
 * Holds one user's id, naming fields and login settings; every field starts null and no setter
 * checks its value.
 */
package com.redhat.engineering.bugzilla;

/**
 * A Bugzilla user.
 */
public class User {

    private Integer id;
    /**
     * Name, email and loginName are three separate strings, and nothing here derives one from
     * another.
     */
    private String name;
    private String email;
    private String realName;
    private String loginName;
    /**
     * canLogin and emailEnabled are Boolean wrappers, so null means unset and is distinct from
     * false.
     */
    private Boolean canLogin;
    private Boolean emailEnabled;
    /**
     * A free-text string, kept apart from canLogin with no check that the two agree.
     */
    private String loginDeniedText;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Boolean getCanLogin() {
        return canLogin;
    }

    public void setCanLogin(Boolean canLogin) {
        this.canLogin = canLogin;
    }

    public Boolean getEmailEnabled() {
        return emailEnabled;
    }

    public void setEmailEnabled(Boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }

    public String getLoginDeniedText() {
        return loginDeniedText;
    }

    public void setLoginDeniedText(String loginDeniedText) {
        this.loginDeniedText = loginDeniedText;
    }
}
