/*
 * A user record that Firebase fills through the no-argument constructor and setters, Gson stores
 * as JSON, and Android passes between components as a Parcelable. The Parcel constructor and
 * writeToParcel must keep their fields in the same order.
 */
package com.galvotec.ztube.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as stored under users/&lt;uid&gt;.
 */
public class User implements Parcelable {
    private String id;
    private String name;
    private String image;
    private String status;
    private boolean online;

    /**
     * FetchMyUsersService builds users through this constructor and the setters when it calls
     * getValue(User.class).
     */
    public User() {
    }

    /**
     * Reads id, name, image, status and then online, the same order writeToParcel writes them.
     * Changing one order without the other shifts every later field.
     */
    protected User(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        status = in.readString();
        // online travels as one byte. Any nonzero byte reads as true, and writeToParcel writes 1
        // or 0.
        online = in.readByte() != 0;
    }

    /**
     * Parcel rebuilds users through CREATOR, for example for the ArrayList that
     * FetchMyUsersService puts into its broadcast.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(status);
        dest.writeByte((byte) (online ? 1 : 0));
    }
}
