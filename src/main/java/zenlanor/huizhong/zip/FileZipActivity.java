/*
 * Browses the contents of a zip archive named by a file URI, lists the entries of the current
 * folder inside it as a list or a grid, and opens a file entry by extracting it to a temporary
 * folder; a menu item extracts the whole archive beside it. mZipPath holds the archive and
 * mZipInPath the folder inside it (null at the root), and every listing rebuilds the shared mLists
 * that MyAdapter draws. Worker runnables do the extraction, while progress and completion arrive
 * as broadcasts on three actions that mZipReceiver turns into progress dialog, title spinner and
 * file opening updates. onCreate must register the receiver and create the runnables before the
 * first listing, and onDestroy undoes both only when that setup happened.
 */
package zenlanor.huizhong.zip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zenlanor.huizhong.FileBrowser.FileBrowserBase.RecordItem;
import zenlanor.huizhong.FileBrowser.FileBrowserBase.ViewHolders;
import zenlanor.huizhong.FileBrowser.FileBrowserUtils;
import zenlanor.huizhong.FileBrowser.FileResource;
import zenlanor.huizhong.FileBrowser.R;
import zenlanor.huizhong.configs.FileBrowserConfig;
import zenlanor.huizhong.datetime.Datetime;
import zenlanor.huizhong.dialog.DialogOpenWarning;
import zenlanor.huizhong.dialog.ScanProgressDialog;
import zenlanor.huizhong.sqlite.MySQLiteHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileZipActivity extends DialogOpenWarning 
implements OnCreateContextMenuListener, OnClickListener, FileBrowserUtils.Defs
{
	private static final boolean DBG = true;
	private static final String TAG = "FileZipActivity";

	/**
	 * Extra key whose value is one of the COMMAND_ strings below, read by mZipReceiver for every
	 * action.
	 */
	public final static String ZIP_COMMAND = "command";

	public final static String COMMAND_START = "zenlanor.huizhong.zip_start";
	public final static String COMMAND_FINISH = "zenlanor.huizhong.zip_finish";
	public final static String COMMAND_CANCEL = "zenlanor.huizhong.zip_cancel";
	public final static String COMMAND_PROGRESS = "zenlanor.huizhong.zip_progress";
	
	/**
	 * Actions registered in onCreate; openZipFile also sends ACTION_UNZIP_OPEN itself when the
	 * extracted file is already on disk.
	 */
	public final static String ACTION_ZIP = "zenlanor.huizhong.zip";
	public final static String ACTION_UNZIP = "zenlanor.huizhong.unzip";
	public final static String ACTION_UNZIP_OPEN = "zenlanor.huizhong.unzip.open";

	/**
	 * Progress extras: ZIP_PROGRESS is the bar position, the others the current entry name and the
	 * counts shown as "current/total".
	 */
	public final static String ZIP_PROGRESS = "zip_progress";
	public final static String ZIP_CURRENT_NAME = "zip_current_name";
	public final static String ZIP_CURRENT_VALUE = "zip_current_value";
	public final static String ZIP_TOTAL_VALUE = "zip_total_value";
	
	/**
	 * Bar position the receiver uses for finish, cancel and unknown commands, i.e. a full bar.
	 */
	public final static int MAX_PROGRESSBAR = 1000;
	public final static int TITLE_BAR_PROGRESSBAR_IN = 1;
	public final static int TITLE_BAR_PROGRESSBAR_OUT = 2;

	/**
	 * Filesystem path of the archive from zipPath(); null only before onCreate finishes the
	 * activity.
	 */
	private String mZipPath = null;
	/**
	 * Folder inside the archive, null at its root; each click on a folder appends "/" plus its
	 * name, and upOneLevel removes the last segment again.
	 */
	private String mZipInPath = null;

	private GridView mGridView = null;
	private ListView mListView = null;
	private MyAdapter mAdapter = null;
	/**
	 * Rows shown by MyAdapter; index 0 is always the up-one-level row added by addUpOneLevel, and
	 * click ids index it directly because getItemId returns the position.
	 */
	private List<RecordItem> mLists = new ArrayList<RecordItem>();
	/**
	 * Used for whole-archive extraction and stopped by the dialog buttons; mUnZipRun extracts one
	 * entry to the temporary file.
	 */
	private FileZipRunnable mRunnable = null;
	private FileUnZipRunnable mUnZipRun = null;
	private ScanProgressDialog m_ScanDialog = null; 

	/**
	 * Temporary file of the last entry opened; the receiver opens it when ACTION_UNZIP_OPEN
	 * finishes.
	 */
	private String mUnzipPathName = null;
	private LinearLayout mLayoutMain = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(DBG) Log.v(TAG, "onCreate()");
		
		/** 初始化SQLite数据库 */
		MySQLiteHelper.hasInstance(this);
		
		/** 初始化资源 */
		FileResource.initResource(this);
		
		/** 初始化配置 */
		FileBrowserConfig.hasPreferences(this);

        /** 标题栏显示进度圈 */ 
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		/** 初始化布局文件 */
		setContentView(R.layout.listview_main);
		// Container in which switchView replaces the ListView with a GridView.
		mLayoutMain = (LinearLayout)findViewById(R.id.id_main);

		/** 初始化适配器 */
		mAdapter = new MyAdapter(this);

		/** 初始化进度条 */
		m_ScanDialog = new ScanProgressDialog(this, 
				mDialogScanProgressListener, 
				android.R.style.Theme_Dialog, 
				(String)getText(R.string.zip_name));

		/** 获取Intent内容 */
		mZipPath = zipPath(getIntent().getData());
		// A non-file URI or a decode failure yields null, so the activity closes without
		// registering the receiver or creating runnables, which onDestroy detects through
		// mRunnable being null.
		if(mZipPath == null)
		{
			/** 退出程序 */
			finish();
		}
		else
		{
			/** 设置ListView */
			mListView = getListView();
			mListView.setOnCreateContextMenuListener(this);
			mListView.setTextFilterEnabled(true);
			
			/** 初始化工作子线程 */
			mRunnable = new FileZipRunnable();
			// Created before switchView and listZip because the first click on a file entry
			// already needs mUnZipRun.
			mUnZipRun = new FileUnZipRunnable();

			/** 初始化显示 */
			switchView(FileBrowserConfig.getViewType());
			
			/** 注册Intent */
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_ZIP);
			filter.addAction(ACTION_UNZIP);
			filter.addAction(ACTION_UNZIP_OPEN);
			// Registered once here and unregistered in onDestroy under the same mRunnable != null
			// test, so the pair stays balanced.
			registerReceiver(mZipReceiver, filter);
			
			/** 初始化路径 */
			listZip(true);
		}
	}

	@Override  
	protected void onDestroy() 
	{
		super.onDestroy();
		if(DBG) Log.v(TAG, "onDestroy()");

		/** 清理临时目录 */
		FileBrowserUtils.mkdirUnZipAndClear();
		
		/** 未初始化时（路径无效）没有注册也没有子线程 */
		if(mRunnable != null)
		{
			/** 注销Intent */
			unregisterReceiver(mZipReceiver);

			/** 请求停止子线程 */
			mRunnable.stop();
			// mUnZipRun is created together with mRunnable, so it is non-null here too.
			mUnZipRun.stop();
		}

		/** 清理列表 */
		mLists.clear();
	}

	/**
	 * Saves the path of the currently opened archive.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Stores mZipPath under "FilePath" before the superclass saves its view state.
		outState.putString("FilePath", mZipPath);
		super.onSaveInstanceState(outState);
	}


	/**
	 * Item ids 0, 21, 4, 3 and 16 must match the cases in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		menu.add(0, 0, 0, R.string.menu_updown)
		.setIcon(R.drawable.ic_menu_revert);
		menu.add(0, 21, 0, R.string.menu_unzip)
		.setIcon(R.drawable.ic_menu_unzip);
		menu.add(0, 4, 0, R.string.menu_partner)
		.setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, 3, 0, R.string.menu_about)
		.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 16, 0, R.string.menu_exit)
		.setIcon(R.drawable.ic_menu_close_cancel);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case 0:
			upOneLevel();
			return true;

		case 19:
			FileBrowserUtils.funcHelp(this);
			return true;

		case 2:
			FileBrowserUtils.settings(this);
			return true;

		case 4:
			FileBrowserUtils.funcPartner(this);
			return true;

		case 3:
			FileBrowserUtils.funcAbout(this, R.drawable.icon_zip, getString(R.string.zip_name));
			return true;

		case 16:
			finish();
			return true;

		case 21:
			// Output folder is the archive path without its last extension, e.g.
			// "/sdcard/docs/a.zip" gives "/sdcard/docs/a"; with no dot the whole path is used.
			String strOut = mZipPath;
			int nPos = mZipPath.lastIndexOf(".");
			if(nPos != -1)
			{
				strOut = mZipPath.substring(0, nPos);
			}

			File boxFile = new File(strOut);
			if(!boxFile.exists())
			{
				// Creates the folder and any missing parents before the runnable writes into it.
				boxFile.mkdirs();
			}
			// Type, source and output are set before start(); showProcessDialog then clears the
			// dialog so the first progress broadcast starts from an empty message.
			mRunnable.setZipType(FileZipRunnable.FILE_UNZIP);
			mRunnable.setZipFileName(mZipPath);
			mRunnable.setSrcOutPath(strOut);
			mRunnable.start(this);
			showProcessDialog();
			return true;

		default:
			return false;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) 
	{
		super.onListItemClick(listView, view, position, id);

		/** 获取列表名称 */
		int nSelItemId = (int)id;		
		// The up-one-level row is recognised by its label, so any entry whose name equals that
		// string takes the same branch.
		String sFileName = mLists.get(nSelItemId).line1;
		if(DBG) Log.v(TAG, "onListItemClick(), sFileName: " + sFileName);

		if(sFileName.equals(getString(R.string.up_one_level)))
		{
			/** 上一级 */
			upOneLevel();
		}
		else
		{
			/** 点击压缩文件进入 */
			String temp = sFileName;
			// Entry name relative to the archive root: the clicked name alone at the root,
			// otherwise e.g. "docs" and "a.txt" give "docs/a.txt".
			if(mZipInPath != null)
			{
				temp = new StringBuilder()
				.append(mZipInPath)
				.append("/")
				.append(sFileName)
				.toString();
			}
			
			/** 判断名称是否文件 */
			try {
				// The archive is opened only to look the entry up and is closed at once; a file
				// entry is opened, while a directory, a name with no entry of its own, or an
				// IOException falls through to descending.
				ZipFile zipFile = new ZipFile(mZipPath);
				ZipEntry zipEntry = zipFile.getEntry(temp);
				zipFile.close();
				if((zipEntry != null)
						&& (!zipEntry.isDirectory()))
				{
					/** 展开压缩文件 */
					openZipFile(temp, sFileName);
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			/** 进入下一级路径 */
			mZipInPath = temp; 
			listZip(true);
		}
	}
	
	private void switchView(int nViewType)
	{
		switch(nViewType)
		{
        // View type 3 is the grid; the ListView is removed from mLayoutMain and the inflated
        // GridView placed at index 0 with the same adapter.
        case 3:
        	mListView = getListView();
        	
        	/** 初始化Girdview */
        	mLayoutMain.removeView(mListView);
        	View contentView = LayoutInflater.from(this).inflate(R.layout.girdview_list, null);
        	mGridView = (GridView)contentView.findViewById(R.id.gridview);
        	// addView throws IllegalStateException when the GridView already has a parent; the
        	// catch ignores it and setup continues.
        	try
        	{
        		mLayoutMain.addView(mGridView, 0);
        	}
        	catch(IllegalStateException e)
        	{
        		
        	}
        	mGridView.setOnCreateContextMenuListener(this);
        	mGridView.setTextFilterEnabled(true);
        	mGridView.setOnItemClickListener(mGridListener);
        	mGridView.setAdapter(mAdapter);
        	
        	/** 更新风格 */
			FileBrowserUtils.updateColor(this, mLayoutMain, mGridView);
        	break;
		default:
			// Any other view type keeps the ListView and attaches the shared adapter.
			mListView = getListView();
			mListView.setOnCreateContextMenuListener(this);
			mListView.setTextFilterEnabled(true);
			setListAdapter(mAdapter);
			
			/** 更新风格 */
			FileBrowserUtils.updateColor(this, mListView);
			break;
		}
	}

	public void onClick(View v) 
	{
		switch(v.getId())
		{
		// The cancel button stops only mRunnable; single-entry extraction keeps running.
		case R.id.CancelScanButton:
			mRunnable.stop();
			break;
		}
	}
	
	/**
	 * Message, count and position are reset before the dialog thread starts, so no text from an
	 * earlier run shows.
	 */
	private void showProcessDialog()
	{
		/** 显示进度条 */
		m_ScanDialog.setDialogMessage("");
		m_ScanDialog.setDialogCurrentTotal("");
		m_ScanDialog.setDialogPositionNull();
		m_ScanDialog.startThread();
		m_ScanDialog.show();
	}

	private String zipPath(Uri myUri)
	{
		// Only a "file" URI yields a path; the URL-decoded path is kept when a file with that name
		// exists, otherwise the getPath() result is used, and a decode exception gives null.
		if(DBG) Log.v(TAG, "zipPath(), myUri: " + myUri.toString());

		String pathname = null;
		String scheme = myUri.getScheme();
		if("file".equals(scheme) == false)
		{
			pathname = null;
		}
		else
		{
			String path = myUri.getPath();
			try
			{
				pathname = 
					URLDecoder.decode(path, "UTF-8");
				File file = new File(pathname);
				if(file.exists() == false)
				{
					pathname = myUri.getPath();
				}
			}
			catch(UnsupportedEncodingException uee) 
			{
				uee.printStackTrace();
				pathname = null;
			}
		}

		return pathname;
	}


	private void addUpOneLevel()
	{
		if(DBG) Log.v(TAG, "addUpOneLevel()");
		
		// Clearing here makes every listing start with the header row at index 0.
		mLists.clear();
		
		String sUpward; 
		// Label for the current place: the last segment of the inner folder, or at the root the
		// archive name, e.g. parent "/sdcard/docs" (12 chars) makes substring(13) of
		// "/sdcard/docs/a.zip" give "a.zip".
		if(mZipInPath != null)
		{
			/** 如果本层路径不为空，就只显示末尾的路径 */
			File file = new File(mZipInPath);
			sUpward = file.getName();
		}
		else
		{
			/** 显示压缩文件名 */
			File file = new File(mZipPath);
			sUpward = mZipPath.substring(file.getParent().length()+1);
		}
		
		/** 添加上一级属性 */
		RecordItem item = new RecordItem();
		item.line1 = getString(R.string.up_one_level);
		item.line2 = sUpward;
		item.nResId = FileResource.getFolderUpLevel(FileBrowserConfig.getFolderType());
		
		/** 设置文件属性 */
		item.mFileType = 3;
		
		/** 添加到链表中 */
		mLists.add(item);
	}
	private void upOneLevel()
	{
		// At the archive root, going up closes the activity; otherwise File.getParent drops one
		// segment, e.g. "docs/sub" to "docs" and "docs" to null, the root.
		if(mZipInPath == null)
		{
			finish();
		}
		else
		{
			File path = new File(mZipInPath);
			mZipInPath = path.getParent();
			listZip(true);
		}
	}
	private void listZip(boolean bRefresh)
	{
		if(DBG) Log.v(TAG, "listZip(), bRefresh: " + bRefresh);
		
		/** 显示进度条 */
		setProgressBarIndeterminateVisibility(true);
		// Path passed on is archive plus inner folder, e.g. "/sdcard/a.zip/docs", or just the
		// archive at the root.
		String path = mZipPath;
		if(mZipInPath != null)
		{
			path = new StringBuilder()
			.append(mZipPath)
			.append("/")
			.append(mZipInPath)
			.toString();
		}
		
		/** 列举列表 */
		addUpOneLevel();
		// A failing listing is only printed, leaving mLists with just the header row.
		try {
			FileZip.getFileList(this,
					mLists, 
					path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/** 刷新列表 */
		if(bRefresh)
		{
			// Reassigning the adapter to whichever view is active makes it redraw the rebuilt
			// mLists.
			if(FileBrowserConfig.getViewType() != 3)
			{
				setListAdapter(mAdapter);
			}
			else
			{
				mGridView.setAdapter(mAdapter);
			}
		}
		setProgressBarIndeterminateVisibility(false);
	}
	private void openZipFile(String fileName, String selectName)
	{
		if(DBG) Log.v(TAG, "openZipFile(), fileName: " + fileName);
		// selectName is appended to the temporary folder path, so a name with a ".." segment would
		// land outside it; such names are logged and skipped before the spinner starts.
		if(hasParentSegment(selectName))
		{
			Log.w(TAG, "openZipFile(), invalid entry name: " + selectName);
			return;
		}
		setProgressBarIndeterminateVisibility(true);
		
		/** 计算文件路径名 */
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The temporary folder under the storage root that mkdirUnZipAndClear makes and clears.
		// Entries with the same name from different folders map to the same file.
		mUnzipPathName = 
			sdcard 
			+ FileBrowserUtils.UNZIP_PATH 
			+ selectName;
		
		/** 判断文件是否存在 */
		File file = new File(mUnzipPathName);
		// An already extracted file is not written again: the same finish broadcast that ends an
		// extraction makes the receiver open it.
		if(file.exists() && file.isFile())
		{
			/** 跳转到打开文件的界面 */
			Intent intent = new Intent(FileZipActivity.ACTION_UNZIP_OPEN);
			intent.putExtra(FileZipActivity.ZIP_COMMAND, 
					FileZipActivity.COMMAND_FINISH);
			sendBroadcast(intent);
		}
		else
		{
			try 
			{
				/** 释放压缩文件到临时路径 */
				InputStream input = 
					FileZip.UpZip(mZipPath, fileName);
				mUnZipRun.start(this, mUnzipPathName, input);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Splits on both slash and backslash and returns true only for a whole ".." segment, so
	 * "a/../b" gives true and "a..b" false.
	 */
	private static boolean hasParentSegment(String name)
	{
		for(String part : name.split("[/\\\\]"))
		{
			if("..".equals(part))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Grid counterpart of onListItemClick with the same up, open and descend steps.
	 */
	AdapterView.OnItemClickListener mGridListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			/** 获取列表名称 */
			int nSelItemId = (int)id;
			String sFileName = mLists.get(nSelItemId).line1;
			if(DBG) Log.v(TAG, "onItemClick(), sFileName: " + sFileName);

			if(sFileName.equals(getString(R.string.up_one_level)))
			{
				/** 上一级 */
				upOneLevel();
			}
			else
			{
				/** 点击压缩文件进入 */
				String temp = sFileName;
				if(mZipInPath != null)
				{
					temp = new StringBuilder()
					.append(mZipInPath)
					.append("/")
					.append(sFileName)
					.toString();
				}
				
				/** 判断名称是否文件 */
				try {
					ZipFile zipFile = new ZipFile(mZipPath);
					ZipEntry zipEntry = zipFile.getEntry(temp);
					zipFile.close();
					if((zipEntry != null)
							&& (!zipEntry.isDirectory()))
					{
						/** 展开压缩文件 */
						openZipFile(temp, sFileName);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				/** 进入下一级路径 */
				mZipInPath = temp;
				listZip(true);
			}
		}
	};

	/**
	 * The dialog's OK button cancels whole-archive extraction through mRunnable.
	 */
	private ScanProgressDialog.OnDialogScanProgressListener mDialogScanProgressListener = new ScanProgressDialog.OnDialogScanProgressListener()
	{
		public void onClickOk(View view)
		{
			mRunnable.stop();
		}
	};

	/**
	 * Draws mLists rows; getItem returns null, so callers index mLists with the position, which
	 * getItemId returns unchanged.
	 */
	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Context mcontext = null;

		public MyAdapter(Context context)
		{
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
		}

		public int getCount()
		{
			return mLists.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			RecordItem list = mLists.get(position);
			if(list == null)
			{
				return null;
			}

			ViewHolders holder;
			// A new row picks its layout by view type (3 is the grid) and size setting (0 small, 2
			// large, anything else normal) and caches its views in a ViewHolders tag; recycled
			// rows reuse that tag.
			if(convertView == null)
			{
				holder = new ViewHolders();
				if(FileBrowserConfig.getViewType() == 3)
				{
					if(FileBrowserConfig.getChangeSize() == 0)
					{
						convertView = inflater.inflate(R.layout.girdview_picker_item_small, null);
					}
					else if(FileBrowserConfig.getChangeSize() == 2)
					{
						convertView = inflater.inflate(R.layout.girdview_picker_item_large, null);
					}
					else
					{
						convertView = inflater.inflate(R.layout.girdview_picker_item, null);
					}
					holder.image = (ImageView) convertView.findViewById(R.id.pictures);
					holder.line1 = (TextView) convertView.findViewById(R.id.line1);
					holder.line2 = (TextView) convertView.findViewById(R.id.line2);
				}
				else
				{
					if(FileBrowserConfig.getChangeSize() == 0)
					{
						convertView = inflater.inflate(R.layout.task_picker_item_small, null);
					}
					else if(FileBrowserConfig.getChangeSize() == 2)
					{
						convertView = inflater.inflate(R.layout.task_picker_item_large, null);
					}
					else
					{
						convertView = inflater.inflate(R.layout.task_picker_item, null);
					}
					holder.image = (ImageView) convertView.findViewById(R.id.pictures);
					holder.line1 = (TextView) convertView.findViewById(R.id.line1);
					holder.line2 = (TextView) convertView.findViewById(R.id.line2);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolders)convertView.getTag();
			}

			/** 赋值 */
			holder.image.setImageDrawable(getResources().getDrawable(list.nResId));
			// Removes the first "/" found in the name, e.g. "docs/" shows as "docs".
			holder.line1.setText(list.line1.replaceFirst("/", ""));
			holder.line1.setTextColor(FileBrowserUtils.mFontColor);
			if(FileBrowserConfig.getViewType() == 3)
			{
				/** 3D显示 */
				holder.line2.setVisibility(View.GONE);
			}
			else
			{
				/** 2D显示 */
				if(FileBrowserConfig.getViewType() == 1)
				{
					/** 普通文件附加日期 */
					if(list.mFileType == 1)
					{
						String sDateTime = Datetime.longToDateString(
								"yyyy/MM/dd",  
								list.mFileDate); 
						holder.line2.setText(list.line2
								+ " | "
								+sDateTime);
					}
					else
					{
						holder.line2.setText(list.line2);							
					}
				}
				else
				{
					holder.line2.setText(list.line2);
				}
				holder.line2.setVisibility(View.VISIBLE);
				if(FileBrowserConfig.getSecondLineFontColor())
				{
					holder.line2.setTextColor(Color.GRAY);         /* 设置为灰色 */
				}
				else
				{
					holder.line2.setTextColor(FileBrowserUtils.mFontColor);
				}
			}
			return convertView;
		}
	}
	
	public BroadcastReceiver mZipReceiver = new BroadcastReceiver() 
	{
        public void onReceive(Context context, Intent intent) 
        {
            String action = intent.getAction();
            String command = intent.getStringExtra(ZIP_COMMAND);
            if(DBG) Log.v(TAG, "mZipReceiver::onReceive(), action: " + action + ", command: " + command);

            // ACTION_ZIP and ACTION_UNZIP are handled alike: start turns the spinner on with
            // position 0, finish shows zip_success with the archive's file name and stops it,
            // cancel stops it, progress shows name, position and counts.
            if(action.equals(ACTION_ZIP))
            {
            	String zipname = "";
            	int position = FileZipActivity.MAX_PROGRESSBAR;
            	if(COMMAND_START.equals(command))
            	{
            		FileZipActivity.this.setProgressBarIndeterminateVisibility(true);
            		position = 0;
            	}
            	else if(COMMAND_FINISH.equals(command))
            	{
            		zipname = mZipPath;
            		// Keeps only the archive's file name, e.g. "/sdcard/a.zip" gives "a.zip".
            		int pos = mZipPath.lastIndexOf("/");
            		if(pos != -1)
            		{
            			zipname = mZipPath.substring(pos + 1);
            		}
            		zipname = context.getString(R.string.zip_success, zipname);
            		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
            	}
            	else if(COMMAND_CANCEL.equals(command))
            	{
            		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
            	}
            	else if(COMMAND_PROGRESS.equals(command))
            	{
            		zipname = intent.getStringExtra(ZIP_CURRENT_NAME);
                	position = intent.getIntExtra(ZIP_PROGRESS, 0);
                	int current = intent.getIntExtra(ZIP_CURRENT_VALUE, 0);
                	// A missing total defaults to 1 so the count still shows, and a total of 0
                	// skips the count text.
                	int total = intent.getIntExtra(ZIP_TOTAL_VALUE, 1);
                	if(total != 0)
                	{
                		if(m_ScanDialog != null)
                			m_ScanDialog.setDialogCurrentTotal(current + "/" + total);
                	}
            	}
            	
            	// For ACTION_ZIP every command, start included, sets position and message, so
            	// start resets the bar to 0 with an empty message.
            	if(m_ScanDialog != null)
            	{
            		m_ScanDialog.setDialogPosition(position);
                	m_ScanDialog.setDialogMessage(zipname);
            	}
            }
            else if(action.equals(ACTION_UNZIP))
            {
	            String zipname = "";
	        	int position = FileZipActivity.MAX_PROGRESSBAR;
	        	if(COMMAND_START.equals(command))
	        	{
	        		FileZipActivity.this.setProgressBarIndeterminateVisibility(true);
	        		position = 0;
	        	}
	        	else if(COMMAND_FINISH.equals(command))
	        	{
	        		zipname = mZipPath;
	        		int pos = mZipPath.lastIndexOf("/");
	        		if(pos != -1)
	        		{
	        			zipname = mZipPath.substring(pos + 1);
	        		}
	        		zipname = context.getString(R.string.zip_success, zipname);
	        		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
	        	}
	        	else if(COMMAND_CANCEL.equals(command))
	        	{
	        		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
	        	}
	        	else if(COMMAND_PROGRESS.equals(command))
	        	{
	        		zipname = intent.getStringExtra(ZIP_CURRENT_NAME);
	            	position = intent.getIntExtra(ZIP_PROGRESS, 0);
	            	int current = intent.getIntExtra(ZIP_CURRENT_VALUE, 0);
	            	int total = intent.getIntExtra(ZIP_TOTAL_VALUE, 1);
	            	if(total != 0)
	            	{
	            		if(m_ScanDialog != null)
	            			m_ScanDialog.setDialogCurrentTotal(current + "/" + total);
	            	}
	        	}
	        
	        	// For ACTION_UNZIP, start changes only the spinner and leaves the dialog as
	        	// showProcessDialog reset it.
	        	if(!COMMAND_START.equals(command))
	        	{
		        	if(m_ScanDialog != null)
		        	{
		        		m_ScanDialog.setDialogPosition(position);
		            	m_ScanDialog.setDialogMessage(zipname);
		        	}
	        	}
            }
            else if(action.equals(ACTION_UNZIP_OPEN))
            {
            	// Finish opens the temporary file named by mUnzipPathName; any exception from
            	// opening is printed and ignored.
            	if(COMMAND_FINISH.equals(command))
            	{
            		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
            		try
            		{
            			if(mUnzipPathName != null)
            			{
            				File file = new File(mUnzipPathName);
            				FileZipActivity.this.openFiles(file);
            			}
            		}
            		catch(Exception e)
            		{
            			e.printStackTrace();
            		}
            	}
            	else if(COMMAND_CANCEL.equals(command))
            	{
            		FileZipActivity.this.setProgressBarIndeterminateVisibility(false);
            	}
            }
        }
    };
}
