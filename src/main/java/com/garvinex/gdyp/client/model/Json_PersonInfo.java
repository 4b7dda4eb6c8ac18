/*
 * Holds a person's profile (mobile, nickname, address, referral code, count and texts) and can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor are
 * a pair that must handle fields in the same fixed order, with recdcount as the only int among
 * strings. Only nickname and address can be changed after creation.
 */
package com.garvinex.gdyp.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人信息：出错时有 success 与 message
 */
public class Json_PersonInfo implements Parcelable {
    private String success;
    private String message;
    private String mobile;
    private String nickname;
    private String address;
    private String recdcode;// 推荐码
    private int recdcount;// 推荐成功人数
    private String recdmsg;// 推荐说明
    private String sharemsg;// 分享内容

    public Json_PersonInfo() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them. Adding, removing or
     * reordering a field in only one of the two methods shifts every later value; recdcount, for
     * example, would then be read from a string slot.
     */
    protected Json_PersonInfo(Parcel in) {
        success = in.readString();
        message = in.readString();
        mobile = in.readString();
        nickname = in.readString();
        address = in.readString();
        recdcode = in.readString();
        recdcount = in.readInt();
        recdmsg = in.readString();
        sharemsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(success);
        dest.writeString(message);
        dest.writeString(mobile);
        dest.writeString(nickname);
        dest.writeString(address);
        dest.writeString(recdcode);
        dest.writeInt(recdcount);
        dest.writeString(recdmsg);
        dest.writeString(sharemsg);
    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel; it hands the parcel
     * to the protected constructor.
     */
    public static final Creator<Json_PersonInfo> CREATOR = new Creator<Json_PersonInfo>() {
        @Override
        public Json_PersonInfo createFromParcel(Parcel in) {
            return new Json_PersonInfo(in);
        }

        @Override
        public Json_PersonInfo[] newArray(int size) {
            return new Json_PersonInfo[size];
        }
    };

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRecdcode() {
        return recdcode;
    }

    public int getRecdcount() {
        return recdcount;
    }

    public String getRecdmsg() {
        return recdmsg;
    }

    public String getSharemsg() {
        return sharemsg;
    }
}
