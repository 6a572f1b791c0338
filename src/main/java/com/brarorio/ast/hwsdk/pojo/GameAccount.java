/*
 * Holds one stored login record (type, userId, username, password, token) and lets it pass between
 * Android components as a Parcel. toString gives the colon-joined line that GameUtils stores and
 * parses. equals and hashCode look only at username, so GameUtils list checks treat two records
 * with the same username as one account.
 */
package com.brarorio.ast.hwsdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarorio.ast.hwsdk.util.GameUtils;

/**
 * 用户账号
 */
public class GameAccount implements Parcelable {

    /**
     * GameUtils singles out this type value: saveAccountInfo keeps only one record of it, and
     * getAccounts can filter it out.
     */
    public static final int QUICK = 0;

    public static final int COMMON = 1;

    private String userId;

    private String username;

    private String password;

    private String token;

    private int type;

    public GameAccount() {
    }

    public GameAccount(int type, String userId, String username, String password, String token) {
        super();
        this.setType(type);
        this.setUsername(username);
        this.setPassword(password);
        this.setToken(token);
        this.setUserId(userId);
    }

    public static final Creator<GameAccount> CREATOR = new Creator<GameAccount>() {

        @Override
        public GameAccount createFromParcel(Parcel source) {

            return new GameAccount(source);
        }

        @Override
        public GameAccount[] newArray(int size) {

            // A negative size is clamped to 0, so array creation does not throw.
            return new GameAccount[Math.max(size, 0)];
        }
    };

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields go out as one int and then four strings. The Parcel constructor must read them
        // back in this same order, or values land in the wrong fields.
        dest.writeInt(this.getType());
        dest.writeString(this.getUserId());
        dest.writeString(this.getUsername());
        dest.writeString(this.getPassword());
        dest.writeString(this.getToken());
    }

    public GameAccount(Parcel in) {

        this.setType(in.readInt());
        this.setUserId(in.readString());
        this.setUsername(in.readString());
        this.setPassword(in.readString());
        this.setToken(in.readString());
    }

    public String getUsername() {

        return username;
    }

    public void setUsername(String username) {

        this.username = username;
    }

    public String getPassword() {

        return password;
    }

    public void setPassword(String password) {

        this.password = password;
    }

    public String getToken() {

        return token;
    }

    public void setToken(String token) {

        this.token = token;
    }

    /**
     * @return type
     */

    public int getType() {

        return type;
    }

    /**
     * @param type 要设置的 type
     */

    public void setType(int type) {

        this.type = type;
    }

    /**
     * @return userId
     */

    public String getUserId() {

        return userId;
    }

    /**
     * @param userId 要设置的 userId
     */

    public void setUserId(String userId) {

        this.userId = userId;
    }

    @Override
    public String toString() {

        // Example: type 1, userId "42", username "abc", password "p w" and a null token give
        // "1:42:abc:p+w:null". The password is URL-encoded, and a null token becomes the text
        // "null".
        return GameUtils.getAccountInfo(this.type, userId, username, password, token);
    }

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + ((username == null) ? 0 : username.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameAccount other = (GameAccount) obj;
        // Records with the same username are equal even when their userId, type or token differ;
        // two null usernames also match.
        if (username == null) {
            if (other.username != null)
                return false;
        } else if (!username.equals(other.username))
            return false;
        return true;
    }
}
