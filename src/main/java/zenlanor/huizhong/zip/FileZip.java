/*
 * Lists, browses, extracts and builds zip archives with java.util.zip. A path that runs into an
 * archive is split by findZipPath and findZipInPath into the archive file and the folder inside
 * it. The Context form of getFileList then builds browser rows for that folder's direct children
 * through addItem. UpZip opens one entry as a stream, UnZipFolder extracts every entry under a
 * folder checked by resolveEntry, and ZipFolder writes a file or folder tree by recursing through
 * ZipFiles.
 */
package zenlanor.huizhong.zip;

import android.content.Context;

import zenlanor.huizhong.FileBrowser.FileBrowserBase;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileZip implements FileBrowserUtils.Defs {
	public static final int BUFFER_LEN = 1024;
	public static final int BUFFER_LEN_BIG = 1024 * 4;
	private static final String TAG = "FileZip";
	private static final boolean DBG = false;
	
	/**
	 * The test ignores case in the name only: the name is lowercased, and the fzip string resource
	 * is compared exactly as stored.
	 */
	public static boolean isZipFile(Context context, String fileName){
		return fileName.toLowerCase().endsWith(context.getString(R.string.fzip));
	}

	/**
	 * Cuts the path just after the first fzip match, or after the first frar match when there is
	 * no fzip match, and returns the path whole when neither occurs. For example, a match at index
	 * 10 of a 4-character suffix gives the first 14 characters.
	 */
	public static String findZipPath(Context context, String zipFileName){
		int pos = zipFileName.length();
    	int pos1 = zipFileName.toLowerCase().indexOf(context.getString(R.string.fzip));
    	int pos2 = zipFileName.toLowerCase().indexOf(context.getString(R.string.frar));
    	if(pos1 != -1){
    		pos = pos1 + context.getString(R.string.fzip).length();
    	}
    	else if(pos2 != -1){
    		pos = pos2 + context.getString(R.string.frar).length();
    	}
    	
    	return zipFileName.substring(0, pos);
	}
	
	public static String findZipInPath(Context context, String zipFileName){
		int pos = -1;
		String path = null;
		int pos1 = zipFileName.toLowerCase().indexOf(context.getString(R.string.fzip));
		int pos2 = zipFileName.toLowerCase().indexOf(context.getString(R.string.frar));
		
		if(pos1 != -1){
			// The extra 1 skips the separator after the archive name, so a match at index 10 of a
			// 4-character suffix starts the inner path at index 15.
			pos = pos1 + context.getString(R.string.fzip).length() + 1;
    	}
    	else if(pos2 != -1){
    		pos = pos2 + context.getString(R.string.frar).length() + 1; 
    	}
		
		// Null means nothing follows the archive name, and addItem reads null as the archive's top
		// level.
		if(pos != -1 && pos < zipFileName.length()){
			path = zipFileName.substring(pos);
		}
	
		return path;
	}
	
	//从Zip中获取文件列表，可选含文件夹和文件，文件夹名去掉结尾的斜杠
    public static List<File> getFileList(String zipFileName, boolean bFolder 
    		, boolean bFile) throws Exception{
    	List<File> fileList = new ArrayList<File>();
    	
    	ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileName));
    	ZipEntry zipEntry = null;
    	String szName = "";
    	while((zipEntry = inZip.getNextEntry()) != null){
    		szName = zipEntry.getName();
    		if(zipEntry.isDirectory()){
    			//get the folder name
    			szName = szName.substring(0, szName.length()-1);
    			File folder = new File(szName);
    			if(bFolder){
    				fileList.add(folder);
    			}
    		}
    		else{
    			File file = new File(szName);
    			if(bFile){
    				fileList.add(file);
    			}
    		}
    	}
    	inZip.close();   	
		return fileList;
    }
    
    public static void getFileList(Context context, List<FileBrowserBase.RecordItem> lists, String zipFileName) 
	throws Exception{
    	// zipPath is the archive file to open, and zipInPath is the folder inside it, or null for
    	// the top level.
    	String zipPath = findZipPath(context, zipFileName);
		String zipInPath = findZipInPath(context, zipFileName);
    	
    	ZipFile zipFile = new ZipFile(zipPath);
    	Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
    	
    	while (zipEntries.hasMoreElements()) {
			final ZipEntry zipEntry = zipEntries.nextElement();
			
			final FileBrowserBase.RecordItem record = addItem(context, zipInPath, zipEntry);
			
			if(record != null){
				lists.add(record);
				// The list is sorted again after each added row, so it stays ordered while entries
				// are still being read.
				FileBrowserBase.sortCollection(lists, 0, true);
			}
			
				try {
					// A 1 ms pause separates entries, and an interrupt only ends the pause early.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
		}
		zipFile.close();
	}
    
    private static FileBrowserBase.RecordItem addItem(Context context, String zipInPath,
			ZipEntry zipEntry){
    	//取出子目录路径和名，生成合适的RecordItem
    	String szName = zipEntry.getName();
    	File file = new File(szName);
    	final String pathParent = file.getParent();
    	szName = file.getName();
    	
    	//去掉结尾的斜杠
    	if(szName.substring(szName.length()-1).equals("/")){
        	szName = szName.substring(0, szName.length() - 1);
    	}
    	
    	FileBrowserBase.RecordItem item = null;
    	
    	// Only direct children of zipInPath pass. At the top level, entries with a parent folder
    	// are skipped. Inside a folder, an entry is kept only when its parent path equals
    	// zipInPath exactly, so deeper entries are left out.
    	if(zipInPath == null && pathParent != null){
    		return null;
    	}
    	
    	if(zipInPath != null && pathParent == null){
			return null;
		}
	
		if(zipInPath != null && !zipInPath.equals(pathParent)){
			return null;
		}
		
		item = new FileBrowserBase.RecordItem();
    	if (zipEntry.isDirectory()) {
    		String sDateTime = Datetime.longToDateString("yyyy/MM/dd"
    				, zipEntry.getTime());
        	// Type 2 marks a folder row, whose second line shows the entry date. Type 1 below
        	// marks a file row, which shows the size and keeps the entry time in mFileDate.
        	item.mFileType = 2;
        	item.nResId = FileResource.getFolderHasFile(
    				FileBrowserConfig.getFolderType());
        	item.line1 = szName;
        	item.line2 = sDateTime;
		}
    	else{
    		item.mFileType = 1;
    		item.nResId = FileResource.getFileIcon(file);
    		item.line1 = szName;
    		item.line2 = FileBrowserUtils.funcGetFileSize(zipEntry.getSize());
    		item.mFileDate = zipEntry.getTime();
    	}
    	return item;
    }
	//解压
    public static InputStream UpZip(String zipFileName, String fileString) throws Exception{
    	// The ZipFile stays open while the returned stream is in use; closing it here would
    	// invalidate the stream.
    	// Closing the returned stream closes the ZipFile too.
    	ZipFile zipFile = new ZipFile(zipFileName);
    	ZipEntry zipEntry = zipFile.getEntry(fileString);
    	return new FilterInputStream(zipFile.getInputStream(zipEntry)) {
    		@Override
    		public void close() throws IOException {
    			super.close();
    			zipFile.close();
    		}
    	};
    }
    
    public static void UnZipFolder(String zipFileName, String outPathString)
    throws Exception{
    	ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileName));
    	ZipEntry zipEntry = null;
    	String szName = "";

    	// Each entry name passes through resolveEntry before anything is written for it. An entry
    	// that resolves outside outPathString therefore stops the extraction with an IOException,
    	// and entries already written stay in place.
    	while ((zipEntry = inZip.getNextEntry()) != null) {
    		szName = zipEntry.getName();
    		if (zipEntry.isDirectory()) {
    			//get the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = resolveEntry(outPathString, szName);
				folder.mkdirs();
            } 
    		else {
                File file = resolveEntry(outPathString, szName);
                // An entry may come without entries for its folders.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[BUFFER_LEN];
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer))!= -1) {
                	// write (len) byte from buffer at the position 0
                  out.write(buffer, 0, len);
                  out.flush();
                }
                out.close();
            }
        }
    	inZip.close();
    }	
    
    /**
     * Canonicalizes both the output folder and the joined entry path, then requires the target to
     * equal the folder or start with it plus a separator. The separator keeps a sibling such as
     * "out2" from matching "out". The joined path, not its canonical form, is returned.
     */
    private static File resolveEntry(String outPathString, String szName) throws IOException{
    	File base = new File(outPathString + File.separator).getCanonicalFile();
    	File target = new File(outPathString + File.separator + szName);
    	String basePath = base.getPath();
    	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    	String targetPath = target.getCanonicalPath();
    	if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
    		throw new IOException("Zip entry is outside of the target folder: " + szName);
    	}
    	return target;
    }
    
    //压缩
  //zipFileString--全路径
    public static void ZipFolder(String srcFileName, String zipFileString) 
    throws Exception{
    	ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
    	File file = new File(srcFileName);
    	// The parent path with a trailing separator becomes the base, so entry names start at the
    	// source's own name. For example, zipping folder /a/b stores its entries under "b".
    	ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
    	outZip.finish();
    	outZip.close();
    }
	  
    public static void ZipFiles(String folderString, String fileString, 
    		ZipOutputStream zipOutputStream) throws Exception{
    	if(zipOutputStream == null) 
    		return;
    	File file = new File(folderString + fileString);
    	// A file becomes one entry named by its path below folderString, and anything else is
    	// treated as a folder and listed.
    	if (file.isFile()) {
    		ZipEntry zipEntry =  new ZipEntry(fileString);
    		FileInputStream inputStream = new FileInputStream(file);
    		zipOutputStream.putNextEntry(zipEntry);
    		int len = 0;
    		byte[] buffer = new byte[BUFFER_LEN_BIG];
    		while((len = inputStream.read(buffer)) != -1){
    			zipOutputStream.write(buffer, 0, len);
    		}
    		inputStream.close();
    		zipOutputStream.closeEntry();
    	} 
    	else {
    		//文件夹
    		String fileList[] = file.list();
    		//没有子文件和压缩
    		if (fileList.length <= 0) {
    			// An empty folder would otherwise leave nothing in the archive, so it gets its own
    			// entry whose name ends in the separator, marking it as a folder.
    			ZipEntry zipEntry =  new ZipEntry(fileString + File.separator);
    			zipOutputStream.putNextEntry(zipEntry);
    			zipOutputStream.closeEntry();
    		}
    		//子文件和递归
    		for (int i = 0; i < fileList.length; i++) {
    			// Children keep the same base folder, so entry names grow by one path segment per
    			// level, as in "b/c/d.txt".
    			ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputStream);
    		}
    	}
    	}   
}
