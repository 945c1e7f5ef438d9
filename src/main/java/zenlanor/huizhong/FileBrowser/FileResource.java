/*
 * Builds process-wide lookup tables for the file browser and keeps them in static fields. The
 * tables hold drawable ids for folder, up-level, background and list-item images, resolved color
 * values, extension-to-icon ids, and two extension-to-MIME-type maps. initResource stores the
 * Context and fills each table once. After that, every getter reads the tables directly, so a call
 * made before initResource finds them empty and falls back to 0, R.drawable.none, an empty string
 * or a default color. Index getters return 0 past the end of a list, while name lookups scan the
 * map keys for one the lowercased file name ends with.
 */
package zenlanor.huizhong.FileBrowser;

import android.content.Context;

import zenlanor.huizhong.configs.ConfigDefs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, so all callers share one set of tables and there is no per-instance
 * state to create or release.
 */
public class FileResource implements ConfigDefs{
	
	/**
	 * Set by initResource and read by initColor and the string-keyed init methods. getColor also
	 * treats null here as the sign that the tables were never filled.
	 */
	private static Context mContext = null;
	
	/**
	 * Each of these three lists holds four drawable ids after init, valid at indices 0 to 3. All
	 * three are read with the same bounds rule, where an index at or past the size gives 0.
	 */
	private static List<Integer> mFolderType = new ArrayList<Integer>();
	private static List<Integer> mFolderHasFile = new ArrayList<Integer>();
	private static List<Integer> mFolderUpLevel = new ArrayList<Integer>();
	/**
	 * Unlike the other lists, this holds color values already resolved through Resources rather
	 * than resource ids. getColor can therefore return a value ready to paint without another
	 * lookup.
	 */
	private static List<Integer> mListColor = new ArrayList<Integer>();
	/**
	 * Holds eleven drawable ids after init, valid at indices 0 to 10.
	 */
	private static List<Integer> mListItem = new ArrayList<Integer>();
	/**
	 * Holds six drawable ids after init. Index 5 holds the same drawable as index 0.
	 */
	private static List<Integer> mListPicture = new ArrayList<Integer>();
	/**
	 * Keys are texts read from string resources and values are drawable ids. Several keys share
	 * one icon, and a key put twice keeps only its last value.
	 */
	private static HashMap<String, Integer> mListExt = new HashMap<String, Integer>();
	/**
	 * Maps extension texts from string resources to MIME type strings; getFileType scans it.
	 */
	private static HashMap<String, String> mListFileType = new HashMap<String, String>();
	/**
	 * A second, smaller extension-to-MIME map scanned only by getFileTypeAgain. Its keys all also
	 * appear in mListFileType, but with different type strings.
	 */
	private static HashMap<String, String> mListFileType2 = new HashMap<String, String>();
	
	/**
	 * Must run before any getter returns real data. Calling it again adds nothing, because each
	 * init method skips a table that already has entries. Tables filled earlier keep the values
	 * read through the first context, even though mContext is replaced on every call.
	 */
	public static void initResource( Context context )
	{
		// Assigned before the init calls because initColor, initExtIcon, initFileType and
		// initFileType2 read resources through it. A null context would throw a
		// NullPointerException in initColor when its list is still empty.
		mContext = context;
		
		// The tables do not depend on one another, so the order of these calls does not matter
		// once mContext is set.
		initFolderType();
		initFolderHasFile();
		initFolderUpLevel();
		initColor();
		initItemColor();
		initBkgPicture();
		initExtIcon();
		initFileType();
		initFileType2();
	}
	
	private static void initFolderType()
	{
		// The size check is the only guard: a list that already has entries is left untouched,
		// which keeps repeated initResource calls from appending the same ids again.
		if( mFolderType.size() <= 0 )
		{
			mFolderType.add( new Integer(R.drawable.folder) );
			mFolderType.add( new Integer(R.drawable.folder1) );
			mFolderType.add( new Integer(R.drawable.folder2) );
			mFolderType.add( new Integer(R.drawable.folder3) );
		}
	}
	
	/**
	 * Same fill-once rule as initFolderType; index i here pairs with index i in the other folder
	 * lists only by position.
	 */
	private static void initFolderHasFile()
	{
		if( mFolderHasFile.size() <= 0 )
		{
			mFolderHasFile.add( new Integer(R.drawable.folder_has_files) );
			mFolderHasFile.add( new Integer(R.drawable.folder_has_files1) );
			mFolderHasFile.add( new Integer(R.drawable.folder_has_files2) );
			mFolderHasFile.add( new Integer(R.drawable.folder_has_files3) );
		}
	}
	
	/**
	 * Same fill-once rule; four entries, indices 0 to 3.
	 */
	private static void initFolderUpLevel()
	{
		if( mFolderUpLevel.size() <= 0 )
		{
			mFolderUpLevel.add( new Integer(R.drawable.uponelevel) );
			mFolderUpLevel.add( new Integer(R.drawable.uponelevel1) );
			mFolderUpLevel.add( new Integer(R.drawable.uponelevel2) );
			mFolderUpLevel.add( new Integer(R.drawable.uponelevel3) );
		}
	}
	
	/**
	 * Runs after mContext is set, since every entry is resolved through mContext.getResources().
	 */
	private static void initColor()
	{
		if( mListColor.size() <= 0 )
		{
			// The order of these calls fixes the meaning of each index: index 0 is the value from
			// clr_black and index 17, the last of 18 entries, is the value from Gray.
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.clr_black)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.clr_white)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.red)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.blue)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.green)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Pink)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Violet)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Purple)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.DarkBlue)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Cyan)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.LawnGreen)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Olive)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.LemonChiffon)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Cornislk)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Orange)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Chocolate)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.DarkRed)) );
			mListColor.add( new Integer(mContext.getResources().getColor(R.drawable.Gray)) );
		}
	}
	
	/**
	 * Same fill-once rule as the other image lists.
	 */
	private static void initBkgPicture()
	{
		if( mListPicture.size() <= 0 )
		{
			// Six entries in all. The drawable added first is added again last, so getPicture(0)
			// and getPicture(5) return the same id.
			mListPicture.add( new Integer(R.drawable.background) );
			mListPicture.add( new Integer(R.drawable.background1) );
			mListPicture.add( new Integer(R.drawable.background2) );
			mListPicture.add( new Integer(R.drawable.background3) );
			mListPicture.add( new Integer(R.drawable.background4) );
			mListPicture.add( new Integer(R.drawable.background) );
		}
	}
	
	/**
	 * Same fill-once rule; the eleven items occupy indices 0 to 10 in the order added.
	 */
	private static void initItemColor()
	{
		if( mListItem.size() <= 0 )
		{
			mListItem.add( new Integer(R.drawable.item) );
			mListItem.add( new Integer(R.drawable.item1) );
			mListItem.add( new Integer(R.drawable.item2) );
			mListItem.add( new Integer(R.drawable.item3) );
			mListItem.add( new Integer(R.drawable.item4) );
			mListItem.add( new Integer(R.drawable.item5) );
			mListItem.add( new Integer(R.drawable.item6) );
			mListItem.add( new Integer(R.drawable.item7) );
			mListItem.add( new Integer(R.drawable.item8) );
			mListItem.add( new Integer(R.drawable.item9) );
			mListItem.add( new Integer(R.drawable.item10) );
		}
	}
	
	/**
	 * Each key is the text of a string resource, so a lookup matches whatever text that resource
	 * holds. Two resources with the same text would collapse into one key.
	 */
	private static void initExtIcon()
	{
		if( mListExt.size() <= 0 )
		{
			// Several keys share a drawable. f3gp, f3gpp, f3g2 and f3gpp2 all map to
			// R.drawable.f3gp. Further down, fsvcd uses fvcd, and frc2 and fico use frc.
			mListExt.put( mContext.getString(R.string.f3gp), R.drawable.f3gp );
			mListExt.put( mContext.getString(R.string.f3gpp), R.drawable.f3gp );
			mListExt.put( mContext.getString(R.string.f3g2), R.drawable.f3gp );
			mListExt.put( mContext.getString(R.string.f3gpp2), R.drawable.f3gp );
			mListExt.put( mContext.getString(R.string.f7zip), R.drawable.f7zip );
			mListExt.put( mContext.getString(R.string.faac), R.drawable.faac );
			mListExt.put( mContext.getString(R.string.faiff), R.drawable.faiff );
			mListExt.put( mContext.getString(R.string.farj), R.drawable.farj );
			mListExt.put( mContext.getString(R.string.fasf), R.drawable.fasf );
			mListExt.put( mContext.getString(R.string.fasp), R.drawable.fasp );
			mListExt.put( mContext.getString(R.string.favi), R.drawable.favi );
			mListExt.put( mContext.getString(R.string.fbmp), R.drawable.fbmp );
			mListExt.put( mContext.getString(R.string.fcab), R.drawable.fcab );
			mListExt.put( mContext.getString(R.string.fcgi), R.drawable.fcgi );
			mListExt.put( mContext.getString(R.string.fcss), R.drawable.fcss );
			mListExt.put( mContext.getString(R.string.fdat), R.drawable.fdat );
			mListExt.put( mContext.getString(R.string.fdoc), R.drawable.fdoc );
			mListExt.put( mContext.getString(R.string.fflac), R.drawable.fflac );
			mListExt.put( mContext.getString(R.string.fgif), R.drawable.fgif );
			mListExt.put( mContext.getString(R.string.fgzip), R.drawable.fgzip );
			mListExt.put( mContext.getString(R.string.fhtml), R.drawable.fhtml );
			mListExt.put( mContext.getString(R.string.fjpg), R.drawable.fjpg );
			mListExt.put( mContext.getString(R.string.fjs), R.drawable.fjs );
			mListExt.put( mContext.getString(R.string.fmov), R.drawable.fmov );
			mListExt.put( mContext.getString(R.string.fmp3), R.drawable.fmp3 );
			mListExt.put( mContext.getString(R.string.fmp4), R.drawable.fmp4 );
			mListExt.put( mContext.getString(R.string.fmpeg), R.drawable.fmpeg );
			mListExt.put( mContext.getString(R.string.fmpeg4), R.drawable.fmpeg4 );
			mListExt.put( mContext.getString(R.string.fogg), R.drawable.fogg );
			mListExt.put( mContext.getString(R.string.fpdf), R.drawable.fpdf );
			mListExt.put( mContext.getString(R.string.fphp), R.drawable.fphp );
			mListExt.put( mContext.getString(R.string.fpng), R.drawable.fpng );
			mListExt.put( mContext.getString(R.string.fpsd), R.drawable.fpsd );
			mListExt.put( mContext.getString(R.string.frar), R.drawable.frar );
			mListExt.put( mContext.getString(R.string.freg), R.drawable.freg );
			mListExt.put( mContext.getString(R.string.frm), R.drawable.frm );
			mListExt.put( mContext.getString(R.string.frmvb), R.drawable.frmvb );
			mListExt.put( mContext.getString(R.string.frtf), R.drawable.frtf );
			mListExt.put( mContext.getString(R.string.fsvcd), R.drawable.fvcd );
			mListExt.put( mContext.getString(R.string.fswf), R.drawable.fswf );
			mListExt.put( mContext.getString(R.string.ftar), R.drawable.ftar );
			mListExt.put( mContext.getString(R.string.ftga), R.drawable.ftga );
			mListExt.put( mContext.getString(R.string.ftiff), R.drawable.ftiff );
			mListExt.put( mContext.getString(R.string.ftxt), R.drawable.ftxt );
			mListExt.put( mContext.getString(R.string.fchm), R.drawable.fchm );
			mListExt.put( mContext.getString(R.string.fvcd), R.drawable.fvcd );
			mListExt.put( mContext.getString(R.string.fvob), R.drawable.fvob );
			mListExt.put( mContext.getString(R.string.fvqf), R.drawable.fvqf );
			mListExt.put( mContext.getString(R.string.fwav), R.drawable.fwav );
			mListExt.put( mContext.getString(R.string.fwma), R.drawable.fwma );
			mListExt.put( mContext.getString(R.string.fwmv), R.drawable.fwmv );
			mListExt.put( mContext.getString(R.string.fwpd), R.drawable.fwpd );
			mListExt.put( mContext.getString(R.string.fxhtml), R.drawable.fxhtml );
			mListExt.put( mContext.getString(R.string.fxml), R.drawable.fxml );
			mListExt.put( mContext.getString(R.string.fzip), R.drawable.fzip );
			mListExt.put( mContext.getString(R.string.ftmp), R.drawable.ftmp );
			mListExt.put( mContext.getString(R.string.frc), R.drawable.frc );
			mListExt.put( mContext.getString(R.string.frc2), R.drawable.frc );
			mListExt.put( mContext.getString(R.string.fico), R.drawable.frc );
			
			mListExt.put( mContext.getString(R.string.fexe), R.drawable.fexe );
			mListExt.put( mContext.getString(R.string.fdll), R.drawable.fdll );
			mListExt.put( mContext.getString(R.string.fapk), R.drawable.fapk );
			
			mListExt.put( mContext.getString(R.string.fmht), R.drawable.fxhtml );  // share with fxhtml
			mListExt.put( mContext.getString(R.string.fhtm), R.drawable.fxhtml );	// share with fxhtml
			
			mListExt.put( mContext.getString(R.string.fc), R.drawable.fc );
			mListExt.put( mContext.getString(R.string.fh), R.drawable.fh );
			mListExt.put( mContext.getString(R.string.fcpp), R.drawable.fcpp );
			mListExt.put( mContext.getString(R.string.fdb), R.drawable.fdb );
			mListExt.put( mContext.getString(R.string.fhcr), R.drawable.fhcr );
			mListExt.put( mContext.getString(R.string.fxls), R.drawable.fxls );
			mListExt.put( mContext.getString(R.string.fppt), R.drawable.fppt );
		}
	}
	
	/**
	 * Filled independently of mListExt, though many of the same string resources serve as keys in
	 * both.
	 */
	private static void initFileType()
	{
		if( mListFileType.size() <= 0 )
		{
			// When the same key is put twice, the later put replaces the earlier value. The final
			// value for a key is therefore whichever put for it comes last in this method.
			mListFileType.put( mContext.getString(R.string.fstl), "application/SLA" );
			mListFileType.put( mContext.getString(R.string.fstep), "application/STEP" );
			mListFileType.put( mContext.getString(R.string.fstp), "application/STEP" );
			mListFileType.put( mContext.getString(R.string.fdwg), "application/acad" );
			mListFileType.put( mContext.getString(R.string.fez), "application/andrew-inset" );
			mListFileType.put( mContext.getString(R.string.fccad), "application/clariscad" );
			mListFileType.put( mContext.getString(R.string.fdrw), "application/drafting" );
			mListFileType.put( mContext.getString(R.string.fdxf), "application/dxf" );
			mListFileType.put( mContext.getString(R.string.fxls), "application/vnd.ms-excel" );
			mListFileType.put( mContext.getString(R.string.funv), "application/i-deas" );
			mListFileType.put( mContext.getString(R.string.fjar), "application/java-archive" );
			mListFileType.put( mContext.getString(R.string.fhqx), "application/mac-binhex40" );
			mListFileType.put( mContext.getString(R.string.fcpt), "application/mac-compactpro" );
			mListFileType.put( mContext.getString(R.string.fpot), "application/vnd.ms-powerpoint" );
			mListFileType.put( mContext.getString(R.string.fpps), "application/vnd.ms-powerpoint" );
			mListFileType.put( mContext.getString(R.string.fppt), "application/vnd.ms-powerpoint" );
			mListFileType.put( mContext.getString(R.string.fppz), "application/vnd.ms-powerpoint" );
			mListFileType.put( mContext.getString(R.string.fdoc), "application/msword" );
			mListFileType.put( mContext.getString(R.string.fbin), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.fclass), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.fdms), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.fexe), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.flha), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.flzh), "application/octet-stream" );
			mListFileType.put( mContext.getString(R.string.foda), "application/oda" );
			mListFileType.put( mContext.getString(R.string.fogg), "application/ogg" );
			mListFileType.put( mContext.getString(R.string.fogm), "application/ogg" );
			mListFileType.put( mContext.getString(R.string.fpdf), "application/pdf" );
			mListFileType.put( mContext.getString(R.string.fpgp), "application/pgp" );
			mListFileType.put( mContext.getString(R.string.fai), "application/postscript" );
			mListFileType.put( mContext.getString(R.string.feps), "application/postscript" );
			mListFileType.put( mContext.getString(R.string.fps), "application/postscript" );
			mListFileType.put( mContext.getString(R.string.fprt), "application/pro_eng" );
			mListFileType.put( mContext.getString(R.string.frtf), "application/rtf" );
			mListFileType.put( mContext.getString(R.string.fset), "application/set" );
			mListFileType.put( mContext.getString(R.string.fsmi), "application/smil" );
			mListFileType.put( mContext.getString(R.string.fsmil), "application/smil" );
			mListFileType.put( mContext.getString(R.string.fsol), "application/solids" );
			mListFileType.put( mContext.getString(R.string.fvda), "application/vda" );
			mListFileType.put( mContext.getString(R.string.fmif), "application/vnd.mif" );
			mListFileType.put( mContext.getString(R.string.fxlc), "application/vnd.ms-excel" );
			mListFileType.put( mContext.getString(R.string.fxll), "application/vnd.ms-excel" );
			mListFileType.put( mContext.getString(R.string.fxlm), "application/vnd.ms-excel" );
			mListFileType.put( mContext.getString(R.string.fxlw), "application/vnd.ms-excel" );
			mListFileType.put( mContext.getString(R.string.fcod), "application/vnd.rim.cod" );
			mListFileType.put( mContext.getString(R.string.farj), "application/x-arj-compressed" );
			mListFileType.put( mContext.getString(R.string.fbcpio), "application/x-bcpio" );
			mListFileType.put( mContext.getString(R.string.fvcd), "application/x-cdlink" );
			mListFileType.put( mContext.getString(R.string.fpgn), "application/x-chess-pgn" );
			mListFileType.put( mContext.getString(R.string.fcsh), "application/x-csh" );
			mListFileType.put( mContext.getString(R.string.fdeb), "application/x-debian-package" );
			mListFileType.put( mContext.getString(R.string.fdcr), "application/x-director" );
			mListFileType.put( mContext.getString(R.string.fdir), "application/x-director" );
			mListFileType.put( mContext.getString(R.string.fdxr), "application/x-director" );
			mListFileType.put( mContext.getString(R.string.fdvi), "application/x-dvi" );
			mListFileType.put( mContext.getString(R.string.fpre), "application/x-freelance" );
			mListFileType.put( mContext.getString(R.string.fspl), "application/x-futuresplash" );
			mListFileType.put( mContext.getString(R.string.fgtar), "application/x-gtar" );
			mListFileType.put( mContext.getString(R.string.fgz), "application/x-gunzip" );
			mListFileType.put( mContext.getString(R.string.fhdf), "application/x-hdf" );
			mListFileType.put( mContext.getString(R.string.fipx), "application/x-ipix" );
			mListFileType.put( mContext.getString(R.string.fips), "application/x-ipscript" );
			mListFileType.put( mContext.getString(R.string.fjs), "application/x-javascript" );
			mListFileType.put( mContext.getString(R.string.fskd), "application/x-koan" );
			mListFileType.put( mContext.getString(R.string.fskm), "application/x-koan" );
			mListFileType.put( mContext.getString(R.string.fskp), "application/x-koan" );
			mListFileType.put( mContext.getString(R.string.fskt), "application/x-koan" );
			mListFileType.put( mContext.getString(R.string.flatex), "application/x-latex" );
			mListFileType.put( mContext.getString(R.string.flsp), "application/x-lisp" );
			mListFileType.put( mContext.getString(R.string.fscm), "application/x-lotusscreencam" );
			mListFileType.put( mContext.getString(R.string.fbat), "application/x-msdos-program" );
			mListFileType.put( mContext.getString(R.string.fcom), "application/x-msdos-program" );
			mListFileType.put( mContext.getString(R.string.fcdf), "application/x-netcdf" );
			mListFileType.put( mContext.getString(R.string.fnc), "application/x-netcdf" );
			mListFileType.put( mContext.getString(R.string.fpl), "application/x-perl" );
			mListFileType.put( mContext.getString(R.string.fpm), "application/x-perl" );
			mListFileType.put( mContext.getString(R.string.frar), "application/x-rar-compressed" );
			mListFileType.put( mContext.getString(R.string.fsh), "application/x-sh" );
			mListFileType.put( mContext.getString(R.string.fshar), "application/x-shar" );
			mListFileType.put( mContext.getString(R.string.fswf), "application/x-shockwave-flash" );
			mListFileType.put( mContext.getString(R.string.fsit), "application/x-stuffit" );
			mListFileType.put( mContext.getString(R.string.fsv4cpio), "application/x-sv4cpio" );
			mListFileType.put( mContext.getString(R.string.fsv4crc), "application/x-sv4crc" );
			mListFileType.put( mContext.getString(R.string.ftar_gz), "application/x-tar-gz" );
			mListFileType.put( mContext.getString(R.string.ftgz), "application/x-tar-gz" );
			mListFileType.put( mContext.getString(R.string.ftar), "application/x-tar" );
			mListFileType.put( mContext.getString(R.string.ftcl), "application/x-tcl" );
			mListFileType.put( mContext.getString(R.string.ftex), "application/x-tex" );
			mListFileType.put( mContext.getString(R.string.ftexi), "application/x-texinfo" );
			mListFileType.put( mContext.getString(R.string.ftexinfo), "application/x-texinfo" );
			mListFileType.put( mContext.getString(R.string.fman), "application/x-troff-man" );
			mListFileType.put( mContext.getString(R.string.fme), "application/x-troff-me" );
			mListFileType.put( mContext.getString(R.string.fms), "application/x-troff-ms" );
			mListFileType.put( mContext.getString(R.string.froff), "application/x-troff" );
			mListFileType.put( mContext.getString(R.string.ft), "application/x-troff" );
			mListFileType.put( mContext.getString(R.string.ftr), "application/x-troff" );
			mListFileType.put( mContext.getString(R.string.fustar), "application/x-ustar" );
			mListFileType.put( mContext.getString(R.string.fsrc), "application/x-wais-source" );
			mListFileType.put( mContext.getString(R.string.fzip), "application/x-zip-compressed" );
			
			mListFileType.put( mContext.getString(R.string.fwav), "audio/x-wav" );
			mListFileType.put( mContext.getString(R.string.famr), "audio/amr" );
			mListFileType.put( mContext.getString(R.string.fawb), "audio/amr-wb" );
			mListFileType.put( mContext.getString(R.string.fqcp), "audio/qcp" );
			mListFileType.put( mContext.getString(R.string.foga), "application/ogg" );
			mListFileType.put( mContext.getString(R.string.faac), "audio/aac" );
			mListFileType.put( mContext.getString(R.string.fwma), "audio/x-ms-wma" );
			mListFileType.put( mContext.getString(R.string.fogg), "audio/*" );
			mListFileType.put( mContext.getString(R.string.fape), "audio/*" );
			mListFileType.put( mContext.getString(R.string.facc), "audio/*" );
			mListFileType.put( mContext.getString(R.string.fau), "audio/ulaw" );
			mListFileType.put( mContext.getString(R.string.frmf), "audio/*" );
			mListFileType.put( mContext.getString(R.string.fm4a), "audio/mp4" );
			mListFileType.put( mContext.getString(R.string.ftsi), "audio/TSP-audio" );
			mListFileType.put( mContext.getString(R.string.fsnd), "audio/basic" );
			mListFileType.put( mContext.getString(R.string.fkar), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.fmid), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.fmidi), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.fxmf), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.frtx), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.fota), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.frtttl), "audio/midi" );
			mListFileType.put( mContext.getString(R.string.fmxmf), "audio/mobile-xmf" );
			mListFileType.put( mContext.getString(R.string.fsmf), "audio/sp-midi" );
			mListFileType.put( mContext.getString(R.string.fimy), "audio/imelody" );
			mListFileType.put( mContext.getString(R.string.fmp2), "audio/mpeg" );
			mListFileType.put( mContext.getString(R.string.fmp3), "audio/mpeg" );
			mListFileType.put( mContext.getString(R.string.fmpga), "audio/mpeg" );
			mListFileType.put( mContext.getString(R.string.faif), "audio/x-aiff" );
			mListFileType.put( mContext.getString(R.string.faifc), "audio/x-aiff" );
			mListFileType.put( mContext.getString(R.string.faiff), "audio/x-aiff" );
			mListFileType.put( mContext.getString(R.string.fm3u), "audio/x-mpegurl" );
			mListFileType.put( mContext.getString(R.string.fwax), "audio/x-ms-wax" );
			mListFileType.put( mContext.getString(R.string.frpm), "audio/x-pn-realaudio-plugin" );
			mListFileType.put( mContext.getString(R.string.fram), "audio/x-pn-realaudio" );
			mListFileType.put( mContext.getString(R.string.frm), "audio/x-pn-realaudio" );
			mListFileType.put( mContext.getString(R.string.fra), "audio/x-realaudio" );
			
			mListFileType.put( mContext.getString(R.string.fpdb), "chemical/x-pdb" );
			mListFileType.put( mContext.getString(R.string.fxyz), "chemical/x-pdb" );
			
			mListFileType.put( mContext.getString(R.string.fras), "image/cmu-raster" );
			mListFileType.put( mContext.getString(R.string.fgif), "image/gif" );
			mListFileType.put( mContext.getString(R.string.fief), "image/ief" );
			mListFileType.put( mContext.getString(R.string.fico), "image/*" );
			mListFileType.put( mContext.getString(R.string.fjpe), "image/jpeg" );
			mListFileType.put( mContext.getString(R.string.fjpeg), "image/jpeg" );
			mListFileType.put( mContext.getString(R.string.fjpg), "image/jpeg" );
			mListFileType.put( mContext.getString(R.string.fpng), "image/png" );
			mListFileType.put( mContext.getString(R.string.fbmp), "image/bmp" );
			mListFileType.put( mContext.getString(R.string.ftif), "image/tiff" );
			mListFileType.put( mContext.getString(R.string.ftiff), "image/tiff" );
			mListFileType.put( mContext.getString(R.string.fpnm), "image/x-portable-anymap" );
			mListFileType.put( mContext.getString(R.string.fpbm), "image/x-portable-bitmap" );
			mListFileType.put( mContext.getString(R.string.fpgm), "image/x-portable-graymap" );
			mListFileType.put( mContext.getString(R.string.fppm), "image/x-portable-pixmap" );
			mListFileType.put( mContext.getString(R.string.frgb), "image/x-rgb" );
			mListFileType.put( mContext.getString(R.string.fxbm), "image/x-xbitmap" );
			mListFileType.put( mContext.getString(R.string.fxpm), "image/x-xpixmap" );
			mListFileType.put( mContext.getString(R.string.fxwd), "image/x-xwindowdump" );
			mListFileType.put( mContext.getString(R.string.fpcx), "image/*" );
			mListFileType.put( mContext.getString(R.string.fcgm), "image/*" );
			mListFileType.put( mContext.getString(R.string.fcdr), "image/*" );
			mListFileType.put( mContext.getString(R.string.fwmf), "image/*" );
			mListFileType.put( mContext.getString(R.string.femf), "image/*" );
			mListFileType.put( mContext.getString(R.string.fpict), "image/*" );
			
			mListFileType.put( mContext.getString(R.string.figes), "model/iges" );
			mListFileType.put( mContext.getString(R.string.figs), "model/iges" );
			mListFileType.put( mContext.getString(R.string.fmesh), "model/mesh" );
			mListFileType.put( mContext.getString(R.string.fmsh), "model/mesh" );
			mListFileType.put( mContext.getString(R.string.fsilo), "model/mesh" );
			mListFileType.put( mContext.getString(R.string.fvrml), "model/vrml" );
			mListFileType.put( mContext.getString(R.string.fwrl), "model/vrml" ); 
			
			mListFileType.put( mContext.getString(R.string.fcss), "text/css" );
			mListFileType.put( mContext.getString(R.string.fhtm), "text/html" );
			mListFileType.put( mContext.getString(R.string.fhtml), "text/html" );
			mListFileType.put( mContext.getString(R.string.fasc), "text/plain" );
			mListFileType.put( mContext.getString(R.string.ftxt), "text/plain" );
			mListFileType.put( mContext.getString(R.string.flrc), "text/plain" );
			mListFileType.put( mContext.getString(R.string.flog), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fini), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fcpp), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fjava), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fh), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fc), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fcc), "text/plain" );
			mListFileType.put( mContext.getString(R.string.ff90), "text/plain" );
			mListFileType.put( mContext.getString(R.string.ff), "text/plain" );
			// fh was already put above with this same value, so this put leaves the map unchanged.
			mListFileType.put( mContext.getString(R.string.fh), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fhh), "text/plain" );
			mListFileType.put( mContext.getString(R.string.fm), "text/plain" );
			
			mListFileType.put( mContext.getString(R.string.fsgm), "text/sgml" );
			mListFileType.put( mContext.getString(R.string.fsgml), "text/sgml" );
			mListFileType.put( mContext.getString(R.string.ftsv), "text/tab-separated-values" );
			mListFileType.put( mContext.getString(R.string.fjad), "text/vnd.sun.j2me.app-descriptor" );
			mListFileType.put( mContext.getString(R.string.fetx), "text/x-setext" );
			mListFileType.put( mContext.getString(R.string.fxml), "text/xml" );
			
			mListFileType.put( mContext.getString(R.string.fdl), "video/dl" );
			mListFileType.put( mContext.getString(R.string.ffli), "video/fli" );
			mListFileType.put( mContext.getString(R.string.fflv), "video/flv" );
			mListFileType.put( mContext.getString(R.string.fgl), "video/gl" );
			mListFileType.put( mContext.getString(R.string.fmp4), "video/mp4" );
			mListFileType.put( mContext.getString(R.string.fm4v), "video/mp4" );
			mListFileType.put( mContext.getString(R.string.fmpe), "video/mpeg" );
			mListFileType.put( mContext.getString(R.string.fmpeg), "video/mpeg" );
			mListFileType.put( mContext.getString(R.string.fmpg), "video/mpeg" );
			mListFileType.put( mContext.getString(R.string.f3gp), "video/3gpp" );
			mListFileType.put( mContext.getString(R.string.f3gpp), "video/3gpp" );
			mListFileType.put( mContext.getString(R.string.f3g2), "video/3gpp2" );
			mListFileType.put( mContext.getString(R.string.f3gpp2), "video/3gpp2" );
			mListFileType.put( mContext.getString(R.string.fmov), "video/quicktime" );
			mListFileType.put( mContext.getString(R.string.fqt), "video/quicktime" );
			mListFileType.put( mContext.getString(R.string.fviv), "video/vnd.vivo" );
			mListFileType.put( mContext.getString(R.string.fvivo), "video/vnd.vivo" );
			mListFileType.put( mContext.getString(R.string.fasf), "video/x-ms-asf" );
			mListFileType.put( mContext.getString(R.string.fasx), "video/x-ms-asx" );
			mListFileType.put( mContext.getString(R.string.fwmv), "video/x-ms-wmv" );
			mListFileType.put( mContext.getString(R.string.fwmx), "video/x-ms-wmx" );
			mListFileType.put( mContext.getString(R.string.fwvx), "video/x-ms-wvx" );
			mListFileType.put( mContext.getString(R.string.favi), "video/x-msvideo" );
			mListFileType.put( mContext.getString(R.string.fmovie), "video/x-sgi-movie" );
			mListFileType.put( mContext.getString(R.string.fmime), "www/mime" );
			mListFileType.put( mContext.getString(R.string.fice), "x-conference/x-cooltalk" );
			mListFileType.put( mContext.getString(R.string.fvrm), "x-world/x-vrml" );
			
			// fxwd is already in the map with this value, so these four puts leave the map as it
			// was.
			mListFileType.put( mContext.getString(R.string.fxwd), "image/x-xwindowdump" );
			mListFileType.put( mContext.getString(R.string.fxwd), "image/x-xwindowdump" );
			mListFileType.put( mContext.getString(R.string.fxwd), "image/x-xwindowdump" );
			mListFileType.put( mContext.getString(R.string.fxwd), "image/x-xwindowdump" );
			
			mListFileType.put( mContext.getString(R.string.fhcr), "application/backup" );
		}
	}
	
	/**
	 * Every key here also appears in mListFileType with a different value. For example, fxls gives
	 * application/vnd.ms-excel there and application/excel here, and fmp2 gives audio/mpeg there
	 * and video/mpeg here.
	 */
	private static void initFileType2()
	{
		if( mListFileType2.size() <= 0 )
		{
			mListFileType2.put( mContext.getString(R.string.fxls), "application/excel" );
			mListFileType2.put( mContext.getString(R.string.fmif), "application/x-mif" );
			mListFileType2.put( mContext.getString(R.string.fexe), "application/x-msdos-program" );
			mListFileType2.put( mContext.getString(R.string.frtf), "text/rtf" );
			mListFileType2.put( mContext.getString(R.string.fmp2), "video/mpeg" );
			mListFileType2.put( mContext.getString(R.string.ffli), "video/x-fli" );
			mListFileType2.put( mContext.getString(R.string.fvrml), "x-world/x-vrml" );
		}
	}
	
	/**
	 * Returns the drawable id at index, or 0 when index is at or past the end. That covers index 4
	 * with the four loaded entries, and any index before initResource. A negative index passes the
	 * check, and List.get then throws IndexOutOfBoundsException.
	 */
	public static int getFolderType( int index )
	{
		if( mFolderType.size() <= index )
			return 0;
		
		return mFolderType.get(index).intValue();
	}
	
	/**
	 * Same bounds rule as getFolderType: 0 for an index at or past the size, and an exception for
	 * a negative one.
	 */
	public static int getFolderHasFile( int index )
	{
		if( mFolderHasFile.size() <= index )
			return 0;
		
		return mFolderHasFile.get(index).intValue();
	}
	
	/**
	 * Same bounds rule as getFolderType, over the four up-level ids.
	 */
	public static int getFolderUpLevel( int index )
	{
		if( mFolderUpLevel.size() <= index )
			return 0;
		
		return mFolderUpLevel.get(index).intValue();
	}
	
	/**
	 * bFont only chooses the fallback. For text the fallback is -1, with all bits set, which is
	 * opaque white in Android's ARGB form; otherwise it is 0xff000000, opaque black. With the 18
	 * loaded colors, getColor(17, true) returns the value resolved from Gray, while getColor(18,
	 * true) returns -1. A negative index reaches List.get and throws.
	 */
	public static int getColor( int index, boolean bFont )
	{
		int nRet = 0;
		// A null context means initResource never ran, so the list is known to be empty and the
		// fallback is used without reading it.
		if( mContext != null )
		{
			if( mListColor.size() > index )
				nRet = mListColor.get( index ).intValue();
			else
			{
				// Index past the loaded colors: the same fallback as the no-context branch.
				if( bFont )
					nRet = -1;
				else nRet = 0xff000000;
			}
		}
		else
		{
			if( bFont )
				nRet = -1;
			else nRet = 0xff000000;
		}
		
		return nRet;
	}
	
	/**
	 * Returns the background drawable id at index, or 0 at or past the size. A negative index
	 * throws from List.get.
	 */
	public static int getPicture( int index )
	{
		if( mListPicture.size() <= index )
			return 0;
		
		return mListPicture.get( index ).intValue();
	}
	
	/**
	 * Returns 6 after initResource and 0 before it, so valid getPicture indices are 0 to size - 1.
	 */
	public static int getPictureSize()
	{
		return mListPicture.size();
	}
	
	/**
	 * Returns the item drawable id at index, or 0 at or past the eleven loaded entries.
	 */
	public static int getItemColor( int index )
	{
		if( mListItem.size() <= index )
			return 0;
		
		return mListItem.get( index ).intValue();
	}
	
	/**
	 * Compares index against the number of extension keys and returns R.drawable.none when index
	 * is not below it.
	 */
	public static int getFileIcon( int index )
	{
		if( mListExt.size() <= index )
			return R.drawable.none;
		
		// The map is keyed by extension strings, so an integer key finds nothing
		Integer icon = mListExt.get( Integer.valueOf(index) );
		if( icon == null )
			return R.drawable.none;
		
		return icon.intValue();
	}
	
	/**
	 * Scans the keys in HashMap iteration order and returns the icon for the first key the
	 * lowercased name ends with. That order is unspecified, so when two keys both match one name,
	 * which icon comes back is not fixed by this code. Returns R.drawable.none when nothing
	 * matches, including before initResource while the map is empty.
	 */
	public static int getFileIcon( String fileName )
	{
		for( String strExt : mListExt.keySet() )
		{
			if( checkExt(fileName, strExt) )
			{
				// Returns inside the loop, so the first matching key wins and later keys are not
				// checked.
				return mListExt.get(strExt).intValue();
			}
		}
		
		return R.drawable.none;
	}
	
	/**
	 * Matches on the name only, not on the path. Unlike getFileType there is no null check, so
	 * file must not be null.
	 */
	public static int getFileIcon( File file )
	{
		return getFileIcon( file.getName() );
	}
	
	/**
	 * Returns "" for a null file, before initResource, or when no key matches; otherwise it
	 * returns the MIME string of the first matching key. For a hypothetical key "txt" mapped to
	 * text/plain, a file named Notes.TXT lowercases to notes.txt, ends with txt, and yields
	 * text/plain.
	 */
	public static String getFileType( File file )
	{
		String strType = "";
		
		// Returning the empty string here lets callers test the result the same way as for an
		// unmatched name.
		if( file == null )
			return strType;
		
		String fileName = file.getName();

		// Iteration follows HashMap order, so if more than one key is a suffix of the same name,
		// the chosen type depends on that order.
		Iterator<String> iter = mListFileType.keySet().iterator();
		while( iter.hasNext() )
		{
			String strExt = iter.next();
			if( checkExt(fileName, strExt) )
			{
	    		// The break keeps the first match; without it a later matching key would overwrite
	    		// strType.
	    		strType = mListFileType.get(strExt);
	    		break;
			}
		}
		
		return strType;
	}
	
	/**
	 * Same search as getFileType but over mListFileType2, so it returns the alternate type for one
	 * of that table's seven keys. For any other name, a null file, or before init, it returns "".
	 */
	public static String getFileTypeAgain( File file )
	{
		String strType = "";
		
		if( file == null )
			return strType;
		
		String fileName = file.getName();

		// The second map is searched in its own HashMap order with the same first-match rule.
		Iterator<String> iter = mListFileType2.keySet().iterator();
		while( iter.hasNext() )
		{
			String strExt = iter.next();
			if( checkExt(fileName, strExt) )
			{
	    		strType = mListFileType2.get(strExt);
	    		break;
			}
		}
		
		return strType;
	}
	
	/**
	 * Lowercases only the file name. The key is compared exactly as stored, so a key containing
	 * uppercase letters never matches. It is a plain suffix test with no dot required, so a
	 * hypothetical key "c" would match both a.c and music. A null fileName throws a
	 * NullPointerException.
	 */
	private static boolean checkExt( String fileName, String stringExt )
	{
		if( fileName.toLowerCase().endsWith(stringExt) )
			return true;
		
		return false;
	}
}
