/*
 * Static helpers for file manager screens and media store work. sort orders a FileMetadata list by
 * one of four modes, each breaking ties through compareFileName, then stably moves folders ahead
 * of files. getSortQuery gives SQL ordering for the same mode numbers. incrementFolderCount
 * updates a folder's media store row, may call decrementParentCount for its parent depending on
 * the shared FMDef.sUP_CLICKED flag, and then clears that flag. The remaining helpers stand alone:
 * location bar path splitting, delete prompts, zip charset probing, notification channel setup,
 * keyboard, accessibility and drawer state, and share checks.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import com.lge.cloudhub.helper.AccountInfo;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMCloudUtil;
import com.lge.filemanager.common.FMDef;
import com.lge.filemanager.common.FMLog;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.PreferenceUtil;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.locationbar.LocBarMetaData;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.zip.ZipFile;

public class CommonUtilApi {

	private static final String TAG = "CommonUtilApi";

	public static final String NOTIFICATION_DEFAULT_CHANNEL_ID = "NOTIFICATION_DEFAULT_CHANNEL";

	/**
	 * Created once when the class loads. Being public and static, every caller shares these two
	 * list instances.
	 */
	public static ArrayList<FileMetadata> sCOPY_BIG_SRC_FILES;
	public static ArrayList<FileMetadata> sMOVE_BIG_SRC_FILES;

	static {
		sCOPY_BIG_SRC_FILES = new ArrayList<FileMetadata>();
		sMOVE_BIG_SRC_FILES = new ArrayList<FileMetadata>();
	}

	/**
	 * Acts only when CursorUtil finds a cursor for Folderpath. It then updates rows on the
	 * external files URI whose DATA equals the path, using an empty ContentValues. The parent step
	 * is skipped when the parent is FMSystem.getStartPath() or sUP_CLICKED is true. Exceptions are
	 * only logged.
	 */
	public static void incrementFolderCount(String Folderpath, Context mContext) {
		Cursor cur = null;
		try {
			cur = CursorUtil.getFileCursor(mContext, Folderpath);
			if (cur != null) {
				ContentValues values = new ContentValues();
				mContext.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, MediaStore.Files.FileColumns.DATA + "=?", new String[] { Folderpath });
				String parentFolder = UtilApi.getParentDir(Folderpath);
				if (!parentFolder.equals(FMSystem.getStartPath()) && !FMDef.sUP_CLICKED) {
					decrementParentCount(parentFolder, mContext);
				}
				// The flag is reset only on this cursor-found path, so it suppresses the parent
				// step for just one such call.
				FMDef.sUP_CLICKED = false;
				cur.close();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "fail to query caching job list due to SecurityException");
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Does the same lookup-then-update for one path, but touches no further parent and not the
	 * shared flag.
	 */
	static void decrementParentCount(String Folderpath, Context mContext) {
		Cursor cur = null;
		try {
			cur = CursorUtil.getFileCursor(mContext, Folderpath);
			if (cur != null) {
				ContentValues values = new ContentValues();
				mContext.getContentResolver().update(MediaStore.Files.getContentUri("external"), values, MediaStore.Files.FileColumns.DATA + "=?", new String[] { Folderpath });
				cur.close();
			}
		} catch (SecurityException e) {
			Log.w(TAG, "fail to query caching job list due to SecurityException");
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * Rebuilds locDirList with one entry per path segment, each holding the segment and the path
	 * up to it. Example: "/storage/emulated/0" splits into "", "storage", "emulated", "0". That
	 * gives a root entry, then ("storage", "/storage"), ("emulated", "/storage/emulated") and
	 * ("0", "/storage/emulated/0").
	 */
	public static void getLocationStoragePath(String locPath, ArrayList<LocBarMetaData> locDirList, int storageId) {
		locDirList.clear();

		String[] msplitLocPathArray = locPath.split("/");
		// split drops trailing empty strings, so "/" yields a zero-length array.
		if (msplitLocPathArray.length == 0) {
			locDirList.add(new LocBarMetaData(storageId, "/", "/", ""));
		} else {
			String dispLocalLoc = "";
			for (int i = 0; i < msplitLocPathArray.length; i++) {
				// An empty segment adds a root entry and leaves dispLocalLoc unchanged.
				if (msplitLocPathArray[i].equals("") || msplitLocPathArray[i].isEmpty()) {
					locDirList.add(new LocBarMetaData(storageId, "/", "/", ""));
				}else {
					dispLocalLoc = dispLocalLoc + "/" + msplitLocPathArray[i];
					locDirList.add(new LocBarMetaData(storageId, msplitLocPathArray[i], dispLocalLoc, ""));
				}
			}
		}

		// For right-to-left languages the list is reversed, so the root ends up last.
		if (UtilApi.isRTLLanguage()) {
			if (null != locDirList) {
				Collections.reverse(locDirList);
			}
		}
	}

	public static boolean isServicesEnabled(Context context) {
		if (FMCloudUtil.isCloudHubInstalled(context)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Type -1 leaves the list untouched, without even the folder grouping. A type outside 0 to 3
	 * skips the first pass but still groups folders.
	 */
	public static void sort(ArrayList<FileMetadata> list, int type) {
		Log.i(TAG, "Sort FileMetaData sort STARTED");
		if (type == -1) {
			return;
		}
		Log.i(TAG, "Sort FileSort Start" + type);
		switch (type) {
		case 0:
			sort_Name(list);
			break;
		case 1:
			sort_Size(list);
			break;
		case 2:
			sort_Time(list);
			break;
		case 3:
			sort_Type(list);
			break;

		}
		Log.i(TAG, "Sort FileSort End");
		Log.i(TAG, "Sort FolderSort Start");
		// folders first, keeping the previous order within each group
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				// Returning 0 within a group relies on Collections.sort being guaranteed stable.
				boolean directory1 = ((FileMetadata) o1).getIsDir();
				boolean directory2 = ((FileMetadata) o2).getIsDir();
				if (directory1 == directory2) {
					return 0;
				}
				if ((directory1 == true) && (directory2 == false)) {
					return -1;
				}
				if ((directory1 == false) && (directory2 == true)) {
					return 1;
				}
				return 0;
			}
		});
		Log.i(TAG, "Sort FolderSort End");
		Log.i(TAG, "Sort FileMetaData sort End");
	}

	private static void sort_Name(ArrayList<FileMetadata> list) {
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				return compareFileName(((FileMetadata) o1), ((FileMetadata) o2));
			}
		});
	}

	/**
	 * Largest first. Equal sizes fall back to name order.
	 */
	private static void sort_Size(ArrayList<FileMetadata> list) {
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				long size1 = ((FileMetadata) o1).getSize();
				long size2 = ((FileMetadata) o2).getSize();
				if (size1 > size2) {
					return -1;
				}
				if (size1 < size2) {
					return 1;
				}
				return compareFileName(((FileMetadata) o1), ((FileMetadata) o2));
			}
		});
	}

	/**
	 * Newest getDate() first, with ties ordered by name.
	 */
	private static void sort_Time(ArrayList<FileMetadata> list) {
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				long modifiedtime1 = ((FileMetadata) o1).getDate();
				long modifiedtime2 = ((FileMetadata) o2).getDate();
				if (modifiedtime1 > modifiedtime2) {
					return -1;
				}
				if (modifiedtime1 < modifiedtime2) {
					return 1;
				}
				return compareFileName(((FileMetadata) o1), ((FileMetadata) o2));
			}
		});
	}

	/**
	 * Compares the lowercase text after the last dot, ascending. A name without a dot has an empty
	 * extension and comes first. Example: "b.PDF" and "a.txt" compare "pdf" with "txt", so b.PDF
	 * comes first.
	 */
	private static void sort_Type(ArrayList<FileMetadata> list) {
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				String str1 = ((FileMetadata) o1).getName().toLowerCase();
				String str2 = ((FileMetadata) o2).getName().toLowerCase();
				String ext1 = (str1.lastIndexOf(".") != -1) ? str1.substring(str1.lastIndexOf(".") + 1) : "";
				String ext2 = (str2.lastIndexOf(".") != -1) ? str2.substring(str2.lastIndexOf(".") + 1) : "";
				int ret = ext1.compareTo(ext2);
				if (ret == 0) {
					ret = compareFileName(((FileMetadata) o1), ((FileMetadata) o2));
				}
				return ret;
			}
		});
	}

	/**
	 * Compares names ignoring case. Extensions are cut only when both entries are files and both
	 * names contain a dot. Example: "Report.pdf" and "report2.doc" compare "Report" with
	 * "report2", which is negative. A folder compared with a file uses the full names.
	 */
	private static int compareFileName(FileMetadata f1, FileMetadata f2) {
		int lowIndex1, lowIndex2;
		lowIndex1 = -1;
		lowIndex2 = -1;
		String str1 = f1.getName();
		String str2 = f2.getName();
		boolean is_f1_folder = f1.getIsDir();
		boolean is_f2_folder = f2.getIsDir();
		if (!is_f1_folder && !is_f2_folder) {
			lowIndex1 = str1.lastIndexOf('.');
			lowIndex2 = str2.lastIndexOf('.');
			if ((lowIndex1 != -1) && (lowIndex2 != -1)) {
				str1 = str1.substring(0, lowIndex1);
				str2 = str2.substring(0, lowIndex2);
			}
		}
		return str1.compareToIgnoreCase(str2);
	}

	/**
	 * Picks a confirmation string resource. One item gets folder or file wording. Otherwise the
	 * directories are counted: all, none or mixed. Example: three items with one folder give count
	 * 1, so the mixed string is chosen. An empty list has count 0, equal to size 0, and takes the
	 * all-folders branch.
	 */
	public static int getDeleteMessage(ArrayList<FileMetadata> list) {
		int ret = -1;
		int size = list.size();
		if (size == 1) {
			if (list.get(0).getIsDir()) {
				ret = R.string.sp_Delete_this_folder_NORMAL;
			} else {
				ret = R.string.sp_delete_this_file_NORMAL;
			}
		} else {
			int count = 0;
			Iterator<FileMetadata> it = list.iterator();
			while (it.hasNext()) {
				if (it.next().getIsDir()) {
					count++;
				}
			}
			if (count == size) {
				ret = R.string.sp_Delete_the_selected_folders_normal;
			} else if (count == 0) {
				ret = R.string.sp_delete_select_file_NORMAL;
			} else {
				ret = R.string.delete_the_selected_items;
			}
		}
		return ret;
	}

	/**
	 * An id of -1 triggers one loadMetadataFromDB attempt. The file counts as scanned only if its
	 * id has changed afterwards.
	 */
	public static boolean isScanDone(FileMetadata file) {
		if (file == null) {
			return false;
		}
		if (file.getId() == -1) {
			file.loadMetadataFromDB();
			if (file.getId() == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps fontLanguage to a Windows code page name, using the JVM default for unlisted codes, and
	 * checks that the archive opens with it. Returns that name on success and "invalid" after a
	 * ZipException. Returns "UTF-8" for a null path or any other IOException.
	 */
	public static String getANSICharSet(int fontLanguage, String zippath) {
		String encode = "UTF-8";
		if (zippath == null) {
			Log.i(TAG, "getANSICharSet zipPath is null");
			return "UTF-8";
		}
		String charSet = null;
		switch (fontLanguage) {
		case 1:
			charSet = new String("windows-949");
			break;
		case 2:
		case 14:
		case 25:
		case 43:
		case 45:
			charSet = new String("windows-1251");
			break;
		case 3:
		case 4:
		case 11:
		case 16:
		case 18:
		case 19:
		case 20:
		case 21:
			charSet = new String("windows-950");
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 12:
		case 13:
		case 15:
		case 17:
		case 22:
		case 23:
		case 31:
		case 32:
		case 33:
		case 35:
		case 39:
		case 40:
		case 41:
		case 42:
			charSet = new String("windows-1252");
			break;
		case 10:
			charSet = new String("windows-1253");
			break;
		case 24:
			charSet = new String("windows-1254");
			break;
		case 26:
			charSet = new String("windows-1256");
			break;
		case 27:
			charSet = new String("windows-1255");
			break;
		case 28:
			charSet = new String("windows-936");
			break;
		case 29:
		case 30:
			charSet = new String("windows-950");
			break;
		case 44:
			charSet = new String("windows-932");
			break;
		case 46:
		case 47:
		case 48:
			charSet = new String("windows-1257");
			break;
		case 49:
			charSet = new String("windows-1258");
			break;
		default:
			charSet = Charset.defaultCharset().displayName();
			break;
		}
		if (charSet != null) {
			FileInputStream fis = null;
			try {
				// opening the archive with the charset checks that it can be read
				if (!StorageUtilApi.isCNASPath(zippath)) {
					// The commons-compress ZipFile constructor reads the archive's directory, so
					// opening and closing it is the whole probe.
					ZipFile zip = new ZipFile(zippath, charSet);
					zip.close();
				} else {
					// ZipInputStream reads no entry here, so this branch only fails if the file
					// cannot be opened. The catch then retries with ZipFile. fis is closed in
					// finally.
					fis = new FileInputStream(zippath);
					ZipInputStream zipinputstream = new ZipInputStream(fis, Charset.forName(charSet));
				}
				encode = charSet;
			} catch (IOException exception) {
				Log.d(TAG, "getANSICharSet:" + exception.toString());
				if (StorageUtilApi.isCNASPath(zippath)) {
					try {
						ZipFile zip = new ZipFile(zippath, charSet);
						zip.close();
						encode = charSet;
					} catch (IOException e) {
						Log.d(TAG, "IOException:" + exception.toString());
						if (e instanceof ZipException) {
							encode = "invalid";
						}
					}
				} else if (exception instanceof ZipException) {
					encode = "invalid";
				}
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		FMLog.showFileInfo(TAG, "getANSICharSet locale = " + fontLanguage + "  zipPath = " + zippath + "  charSet = " + encode);
		return encode;
	}

	/**
	 * Creates the channel only when the lookup by NOTIFICATION_DEFAULT_CHANNEL_ID finds none. It
	 * gets the sp_general_NORMAL label, default importance and no badge. NotificationChannel needs
	 * API level 26.
	 */
	public static void createNotificationChannelIfNeeded(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID);

		if (notificationChannel != null) {
			Log.i(TAG, "createNotificationChannelIfNeeded - Channel Exist");
			return;
		} else {
			Log.i(TAG, "createNotificationChannelIfNeeded - Created Channel");
		}

		notificationChannel = new NotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID, context.getString(R.string.sp_general_NORMAL), NotificationManager.IMPORTANCE_DEFAULT);

		// notificationChannel.setHideChannel(true); vendor-only member, not in the platform: the channel stays listed in Settings.
		notificationChannel.setShowBadge(false);

		notificationManager.createNotificationChannel(notificationChannel);
	}

	/**
	 * Uses the focused view's window token, then clears that focus. With no focused view nothing
	 * happens.
	 */
	public static void hideKeyBoard(Activity activity) {
		Log.i(TAG, "hideKeyBoard: ");
		if (activity == null) {
			return;
		}
		try {
			View v = activity.getCurrentFocus();
			if (null != v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				v.clearFocus();
			}
		} catch (Exception e) {
			Log.i(TAG, "hideKeyBoard: " + e.getMessage());
		}
	}

	/**
	 * Defaults to true when no account is found for cloudId.
	 */
	public static boolean showCloudInFileManager(Context context, long cloudId) {
		boolean result = true;
		AccountInfo info = AccountInfo.get(context, cloudId);
		if (info != null) {
			result = info.showAtFile();
		}
		Log.i(TAG, "showCloudInFileManager: " + result);
		return result;

	}

	/**
	 * Same mode numbers as sort(): 0 path ascending, 1 size descending, 2 modification time
	 * descending, 3 MIME type ascending. Under IS_OPERATOR_RGS, LOWER makes the path order ignore
	 * case. Any other mode, including -1, orders by TITLE, ascending by SQL default.
	 */
	public static String getSortQuery(int sortmode) {
		String sort;
		switch (sortmode) {
		case 0:
			if (ConfigUtil.IS_OPERATOR_RGS) {
				sort = "LOWER(" + MediaStore.Files.FileColumns.DATA + ") ASC ";
			} else {
				sort = MediaStore.Files.FileColumns.DATA + " ASC ";
			}
			break;
		case 1:
			sort = MediaStore.Files.FileColumns.SIZE + " DESC ";
			break;
		case 2:
			sort = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ";
			break;
		case 3:
			sort = MediaStore.Files.FileColumns.MIME_TYPE + " ASC ";
			break;
		default:
			sort = MediaStore.MediaColumns.TITLE;
			break;
		}
		return sort;
	}

	/**
	 * A stored GroupId of -2 is kept and any other value is rewritten as 1. selected_item takes
	 * the path's storage id, or keeps its stored value when that id is -1. Example: GroupId 3 and
	 * storage id 2 store 1 and 2.
	 */
	public static void setDrawerMenuSelection(Context context, String curFilePath) {
		int preGroupID = PreferenceUtil.getIntOnSharedPreferences(context, "GroupId");
		int preSelectItemId = PreferenceUtil.getIntOnSharedPreferences(context, "selected_item");
		int groupId = preGroupID;
		int selectItemId;
		if (groupId != -2) {
			groupId = 1;
		}
		selectItemId = StorageUtilApi.getStorageIdbyFolderPath(curFilePath);
		if (selectItemId == -1) {
			selectItemId = preSelectItemId;
		}
		if (groupId != -2)
			PreferenceUtil.putIntOnSharedPreferences(context, "GroupId", groupId);
		PreferenceUtil.putIntOnSharedPreferences(context, "selected_item", selectItemId);
	}

	/**
	 * Sends one announcement, the app name and no-files text joined by " , ", only while
	 * accessibility is enabled.
	 */
	public static void announceNoContentsTalkBack(Context context) {

		AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Activity.ACCESSIBILITY_SERVICE);
		if (manager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain();
			event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			String appName = context.getString(R.string.sp_App_name_NORMAL);
			String noContentsMsg = context.getString(R.string.sp_No_files_NORMAL);
			event.getText().add(appName + " , " + noContentsMsg);

			manager.sendAccessibilityEvent(event);
		}
	}

	/**
	 * Returns true when the file must not be shared. The DrmHelper action check runs only when
	 * isForShare is set. A DMB capture MIME type makes the file protected whatever isForShare is.
	 */
	public static boolean isProtectedFile(Context context, boolean isForShare,
			String filePath, String fileMimeType) {
		boolean isProtectedFile = false;
		if (isForShare) {
			if (DrmHelper.DrmSession.create(filePath, context).isSupportedAction(1)) {
				isProtectedFile = false;
			} else {
				FMLog.showFileInfo(TAG, "isProtectedFile Can NOT share. DRM file is included : " + filePath);
				isProtectedFile = true;
			}
		}
		if (!isProtectedFile && UtilApi.isDMBCapture(fileMimeType)) {
			isProtectedFile = true;
			FMLog.showFileInfo(TAG, "isProtectedFile Can NOT share. DMB file is included : " + filePath);
		}
		return isProtectedFile;
	}

}
