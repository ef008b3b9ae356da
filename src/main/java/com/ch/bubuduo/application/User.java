/*
 * Holds the signed-in account and persists it through Pref, keyed by the class name, so one record
 * exists at a time. load restores it or returns an empty instance. login and the setters fill the
 * fields, and a non-empty user id also binds push and tags crash reports. logout wipes the fields
 * and deletes the stored record; the show methods copy fields into views.
 */
package com.ch.bubuduo.application;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.helper.Pref;
import com.android.base.util.StringUtils;
import com.ch.bubuduo.config.ImageUtils;
import com.meltezo.pushsdk.core.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;

public class User implements Pref.Rememberable {
    private String userId;
    private String mobile;
    private String nickName;
    private String photoUrl;
    private String accessKey;
    private String wxCode;

    private long createTime;

    private User() {
    }

    /**
     * The private constructor leaves this method and Pref as the only sources of instances.
     */
    static User load() {
        User user = Pref.get(User.class);
        return user == null ? new User() : user;
    }

    /**
     * With no "_" in accessKey, index 1 throws ArrayIndexOutOfBoundsException before any field
     * changes. Otherwise all fields are set, push is bound and the record is saved.
     */
    public void login(String accessKey, String mobile, String photoUrl, String nickName, long createTime) {
        // the user id is the part after the first "_" of the access key
        String id = accessKey.split("_")[1];
        this.userId = id;
        this.nickName = nickName;
        this.mobile = mobile;
        this.photoUrl = photoUrl;
        this.accessKey = accessKey;
        this.createTime = createTime;

        if (StringUtils.isNotEmpty(id)) {
            CrashReport.setUserId(id);
        }

        bindPush();

        Pref.save(this);
    }

    public void logout() {
        clear();
        Pref.delete(this);
    }

    /**
     * Leaves mobile and createTime unchanged and saves nothing; logout follows it with
     * Pref.delete.
     */
    public void clear() {
        userId = null;
        accessKey = null;

        photoUrl = null;
        nickName = null;
        wxCode = null;
    }

    public User setUserId(String userId) {
        this.userId = userId;
        if (StringUtils.isNotEmpty(userId)) {
            bindPush();
            CrashReport.setUserId(userId);
        }
        return this;
    }

    public User setAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public User setWxCode(String wxCode) {
        this.wxCode = wxCode;
        return this;
    }

    public User setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        return this;
    }

    public User setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public User setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public User setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public User showInviteCode(TextView view) {
        // A null userId is formatted as the text "null".
        String inviteCodeText = String.format(
                Locale.CHINA, "邀请码: %s",
                userId
        );
        view.setText(inviteCodeText);
        return this;
    }

    public User showNickName(TextView view) {
        view.setText(nickName);
        return this;
    }

    public User showPhoto(ImageView view) {
        if (StringUtils.isNotEmpty(photoUrl)) {
            ImageUtils.loadImage(view.getContext(), photoUrl, view, false);
        }
        return this;
    }

    public Pref.Rememberable save() {
        return Pref.save(this);
    }

    @Override
    public String key() {
        return getClass().getName();
    }

    public void bindPush() {
        PushManager.bindAll(App.instance(), userId, "1.1.1");
    }
}
