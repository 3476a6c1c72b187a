/*
 * Holds one request-time row: its provider id, hour, minutes, days-of-week text, enable flag and
 * time. It implements Parcelable so the list activity can save the list in its instance state and
 * restore it. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order.
 */
package com.lge.band.settings.request;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationRequestListItem implements Parcelable {

  private long mId;
  private int mHour;
  private int mMinutes;
  private String mDaysOfWeek;
  private int mEnable;
  private long mTime;



  public LocationRequestListItem() {
  }

  /**
   * Reads the fields in the exact order writeToParcel writes them: long, int, int, string, int,
   * long. Any change to one method must be made to the other.
   */
  public LocationRequestListItem(Parcel in) {
    mId = in.readLong();
    mHour = in.readInt();
    mMinutes = in.readInt();
    mDaysOfWeek = in.readString();
    mEnable = in.readInt();
    mTime = in.readLong();
  }

  public LocationRequestListItem(long id, int hour, int minutes, String daysOfWeek, int enable,
      long time) {
    this.mId = id;
    this.mHour = hour;
    this.mMinutes = minutes;
    this.mDaysOfWeek = daysOfWeek;
    this.mEnable = enable;
    this.mTime = time;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(mId);
    out.writeInt(mHour);
    out.writeInt(mMinutes);
    out.writeString(mDaysOfWeek);
    out.writeInt(mEnable);
    out.writeLong(mTime);
  }

  public long getId() {
    return mId;
  }

  public int getHour() {
    return mHour;
  }

  public void setHour(int hour) {
    this.mHour = hour;
  }

  public int getMinutes() {
    return mMinutes;
  }

  public void setMinutes(int minutes) {
    this.mMinutes = minutes;
  }

  public String getDaysOfWeek() {
    return mDaysOfWeek;
  }

  public void setDaysOfWeek(String daysOfWeek) {
    this.mDaysOfWeek = daysOfWeek;
  }

  public int getEnable() {
    return mEnable;
  }

  public void setEnable(int enable) {
    this.mEnable = enable;
  }

  public long getTime() {
    return mTime;
  }

  public void setTime(long time) {
    this.mTime = time;
  }

  /**
   * Bundle.getParcelableArrayList uses this CREATOR to rebuild the saved items.
   */
  public static final Parcelable.Creator<Object> CREATOR = new Parcelable.Creator<Object>() {
    @Override
    public LocationRequestListItem createFromParcel(Parcel in) {
      return new LocationRequestListItem(in);
    }

    @Override
    public LocationRequestListItem[] newArray(int size) {
      return new LocationRequestListItem[size];
    }
  };
}
