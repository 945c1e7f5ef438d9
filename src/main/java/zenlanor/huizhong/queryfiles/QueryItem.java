/*
 * Parcelable record of one search result, which the service builds and bound clients receive
 * across the binder. It holds two display lines, the path, an icon resource, the type (1 file, 2
 * folder), date, size and a permission string.
 */
package zenlanor.huizhong.queryfiles;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryItem implements Parcelable {
    
    public String line1;
    public String line2;
    public String path;
    public int nResId;
    public int mFileType;
    public long mFileDate;
    public long mFileSize;
    public String mPermission;
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order here must match the constructor argument order read back in
     * createFromParcel; any change to one needs the same change to the other.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(path);
        dest.writeInt(nResId);
        dest.writeInt(mFileType);
        dest.writeLong(mFileDate);
        dest.writeLong(mFileSize);
        dest.writeString(mPermission);
    }
    
    public QueryItem() {/* Empty. */}
    
    
    public QueryItem(String gLine1, String gLine2, String gPath,
            int gResId, int gFileType, long gFileDate,
            long gFileSize, String gPermission) {
        super();
        line1 = gLine1;
        line2 = gLine2;
        path = gPath;
        nResId = gResId;
        mFileType = gFileType;
        mFileDate = gFileDate;
        mFileSize = gFileSize;
        mPermission = gPermission;
    }
    
    public static final Parcelable.Creator<QueryItem> CREATOR =
        new Parcelable.Creator<QueryItem>() {
        
        // Java evaluates arguments left to right, so these reads run in write order and line up
        // with the constructor parameters.
        public QueryItem createFromParcel(Parcel p) {
            return new QueryItem(
                    p.readString(),
                    p.readString(),
                    p.readString(),
                    p.readInt(),
                    p.readInt(),
                    p.readLong(),
                    p.readLong(),
                    p.readString());
        }
        
        public QueryItem[] newArray(int size) {
            return new QueryItem[size];
        }
    };
}
