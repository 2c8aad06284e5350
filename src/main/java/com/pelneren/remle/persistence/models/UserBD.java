/*
 * Realm model for the single stored user, with user and password set together by loadInfo or the
 * password alone by setPassword; RealmHelper keeps at most one such row.
 */
package com.pelneren.remle.persistence.models;

import io.realm.RealmObject;

public class UserBD extends RealmObject {
    public static final String COL_USER = "user";
    public static final String COL_PASSWORD = "password";

    public String user, password;

    public void loadInfo(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /* GETTERS */

    public String getUser() {
        return this.user;
    }

    public String getPassword() {
        return this.password;
    }

    /* SETTERS */
    public void setPassword(String password) {
        this.password = password;
    }
}
