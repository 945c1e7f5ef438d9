/*
 * Holds the constants shared by the reader and guesses a text file's character set from its first
 * bytes. BookDef gathers preference keys, stored setting names with their defaults, and event and
 * layout numbers; classes implement it to use the names unqualified. getCharsetName reads up to
 * four bytes and matches them against byte order marks, falling back to GBK.
 */
package zenlanor.huizhong.bookreader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Book Utility.
 */
public class BookUtils {
    
    public interface BookDef {
        public static final boolean DBG = false;
        public static final String TAG = "Book";
        
        /**
         * Keys of the settings screen's entries, looked up with findPreference; the BOOK_ names
         * below are the keys under which BookConfig stores values.
         */
        public static final String KEY_AUTOSCROLL = "zenlanor.huizhong.KEY_AUTOSCROLL";
        public static final String KEY_INTERVALTIME = "zenlanor.huizhong.KEY_INTERVAL_TIME";
        public static final String KEY_FONTSIZE = "zenlanor.huizhong.KEY_FONT_SIZE";
        public static final String KEY_LINESPACE = "zenlanor.huizhong.KEY_LINE_SPACE";
        
        public static final String CHAR_TYPE_UTF8 = "UTF-8";
        public static final String CHAR_TYPE_UTF16LE = "UTF-16LE";
        public static final String CHAR_TYPE_UTF16BE = "UTF-16BE";
        public static final String CHAR_TYPE_GBK = "GBK";
        
        public static final String BOOK_AUTO_SCROLL = "auto_scroll";
        public static final short BOOK_AUTO_SCROLL_DEF = 0;
        
        /**
         * The settings dialog keeps this value between 500 and 20000.
         */
        public static final String BOOK_INTERVAL_TIME = "interval_time";
        public static final short BOOK_INTERVAL_TIME_DEF = 2000;   //2S
        
        /**
         * Font size and line spacing are stored as positions into the display arrays, not as
         * sizes.
         */
        public static final String BOOK_FONT_SIZE_POS = "font_size_pos";
        public static final short BOOK_FONT_SIZE_POS_DEF = 6;
        
        public static final String BOOK_LINE_SPACE_POS = "line_space_pos";
        public static final short BOOK_LINE_SPACE_POS_DEF = 0;
        
        public static final String BOOK_READ_POS = "pos";
        
        public static final String BOOK_MARK_POS = "bookmark";
        
        public static final short BOOK_BACK_COLOR_POS_DEF = 0;
        public static final short BOOK_FONT_COLOR_POS_DEF = 1;
        
        public static final short PROGRESSBAR_INTERVAL_LEFT = 20;
        public static final short PROGRESSBAR_INTERVAL_BOTTOM = 20;
        
        public static final short BOOK_EVENT_LEFT = 1;
        public static final short BOOK_EVENT_RIGHT = 2;
        public static final short BOOK_EVENT_UP = 3;
        public static final short BOOK_EVENT_DOWN = 4;
    }
    
    public static String getCharsetName(String filename) {
        // GBK is returned whenever no mark matches, including when the file cannot be opened or
        // read.
        String ret = BookDef.CHAR_TYPE_GBK;
        byte[] buffer = new byte[4];
        File myFile = new File(filename);
        FileInputStream fis = null;
        
        try {
            fis = new FileInputStream(myFile);
            // A file shorter than four bytes leaves the rest of the buffer zero, and zero never
            // starts a mark, so such a file falls through to GBK.
            fis.read(buffer);
            
            // EF BB BF is the UTF-8 byte order mark; FF FE and FE FF mark little and big endian
            // UTF-16.
            if(buffer[0] == (byte)0xef && buffer[1] == (byte)0xbb && buffer[2] == (byte)0xbf) {
                ret = BookDef.CHAR_TYPE_UTF8;
            }else if(buffer[0] == (byte)0xff && buffer[1] == (byte)0xfe){
                ret = BookDef.CHAR_TYPE_UTF16LE;
            }else if(buffer[0] == (byte)0xfe && buffer[1] == (byte)0xff) {
                ret = BookDef.CHAR_TYPE_UTF16BE;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(fis != null)
                    fis.close();
            }catch(IOException e) {
                e.printStackTrace();
            }
        }
        
        return ret;
    }
}
