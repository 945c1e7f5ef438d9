/*
 * Holds one remote file listing entry (name, path, type, size, hidden flag, permissions, date text
 * and a resource id) and passes it between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and CREATOR reads them back in that same order through the
 * full constructor, so the two must change together.
 */
package com.net.ftp;

import android.os.Parcel;
import android.os.Parcelable;

public class FtpEntry implements Parcelable {
	/**
	 * Public, so callers can set it directly without going through setResId.
	 */
	public int nResId;

	private String mName;
	private String mPath;
	private int mType;
	private long mLength;
	private int mHidden;
	private int mPermissions;
	private String mPermissionString;
	private String dateTime;

	public FtpEntry() {
	}

	/**
	 * The parameter order matches the order writeToParcel writes fields, which createFromParcel
	 * depends on.
	 */
	public FtpEntry(int resId, String name, String path, int type, long length, int hidden,
			int permission, String permissionString, String dateTime) {
		super();
		setResId(resId);
		setName(name);
		setPath(path);
		setType(type);
		setLength(length);
		setHidden(hidden);
		setPermission(permission);
		setPermissionString(permissionString);
		setDateTime(dateTime);
	}

	public int getResId() {
		return nResId;
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public int getType() {
		return mType;
	}

	public long getLength() {
		return mLength;
	}

	public int getHidden() {
		return mHidden;
	}

	public int getPermission() {
		return mPermissions;
	}

	public String getPermissionString() {
		return mPermissionString;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setResId(int resId) {
		this.nResId = resId;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public void setLength(long length) {
		this.mLength = length;
	}

	public void setHidden(int hidden) {
		this.mHidden = hidden;
	}

	public void setPermission(int permission) {
		this.mPermissions = permission;
	}

	public void setPermissionString(String permissionString) {
		this.mPermissionString = permissionString;
	}

	public void setDateTime(String dataTime) {
		this.dateTime = dataTime;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order is int, two strings, int, long, two ints, two strings; reordering a
		// field here without changing createFromParcel shifts every later value.
		dest.writeInt(nResId);
		dest.writeString(mName);
		dest.writeString(mPath);
		dest.writeInt(mType);
		dest.writeLong(mLength);
		dest.writeInt(mHidden);
		dest.writeInt(mPermissions);
		dest.writeString(mPermissionString);
		dest.writeString(dateTime);
	}

	public static final Parcelable.Creator<FtpEntry> CREATOR = new Parcelable.Creator<FtpEntry>() {
		public FtpEntry createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow exactly the order
			// writeToParcel used.
			return new FtpEntry(in.readInt(), in.readString(), in.readString(), in.readInt(),
					in.readLong(), in.readInt(), in.readInt(), in.readString(), in.readString());
		}

		public FtpEntry[] newArray(int size) {
			return new FtpEntry[size];
		}
	};
}
