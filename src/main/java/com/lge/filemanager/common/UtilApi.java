package com.lge.filemanager.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @interfacename UtilApi
 * @modulename Common Module
 * @description
 *              <ul>
 *              <li><b>Overall description:</b>
 *              Common level general util functions used by the files in Common module.
 *              </ul>
 *              <ul>
 *              <li><b>List of exported functions:</b><br>
 *              getParentDir(),<br>
 *              getFileSizeFormat(),<br>
 *              getFileExtension(),<br>
 *              getFileName(),<br>
 *              getFullFileName(),<br>
 *              makeFullPath(),<br>
 *              checkDirPathIsSlashEnd(),<br>
 *              isHiddenFile(),<br>
 *              getFileTimeFormat(),<br>
 *              getFileDateFormat(),<br>
 *              getFileDateTimeFormat(),<br>
 *              getFolderSize(),<br>
 *              isAvailableFile(),<br>
 *              isPathExist(),<br>
 *              getLocaleType()<br>
 *              </ul>
 */
public class UtilApi {

	/**
	 * @variablename TAG
	 * @type String
	 * @protection public
	 * @scope static
	 * @description <br>
	 *              <ul>
	 * <li> <b>Aim:</b>Helps to identify the log messages in Common module.
	 * </ul>
	 */
	public static final String TAG = UtilApi.class.getSimpleName();

	/**
	 * The character convertFileNameToValid and convertZipFileNameToValid use in place of each
	 * rejected character.
	 */
	private static final char REPLACEMENT_CHAR = '-';

	/**
	 * Public so that query code can name the same escape character that validateStringSQL inserts.
	 */
	public static final char SQL_ESCAPE_CHAR = '|';

	/**
	 * @constant ILLEGAL_CHARACTERS_EDITBOX
	 * @type Character Array
	 * @scope static
	 * @protection private
	 * @description <br>
	 *              <ul>
	 *              <li><b>Aim:</b> Signifies the characters which are not allowed while creating a file using edit text box</li>
	 *              <li><b>Impact:</b> File names containing any of these characters are treated as invalid</li>
	 *              </ul>
	 */
	private static final char[] ILLEGAL_CHARACTERS_EDITBOX = { '/', '\\', ':', '*', '?', '<', '>', '|', '"' };

	/**
	 * @constant ILLEGAL_CHARACTERS_SQL
	 * @type Character Array
	 * @scope static
	 * @protection private
	 * @description <br>
	 *              <ul>
	 *              <li><b>Aim:</b> Signifies the characters which have a special meaning while querying the database</li>
	 *              <li><b>Impact:</b> If any of these characters are used in query, they are prefixed with "|"</li>
	 *              </ul>
	 */
	private static final char[] ILLEGAL_CHARACTERS_SQL = { '%', '_', '?' };

	/**
	 * @variablename mToast
	 * @Type Toast
	 * @Scope static
	 * @Protection private
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Signifies the toast instance which may be used by the help messgae strings
	 *              </ul>
	 */
	private static Toast mToast = null;

	/**
	 * @variablename mMessage
	 * @Type String
	 * @Scope static
	 * @Protection private
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Signifies the toast message which may be present on the screen.
	 * 				 This holds the message and if another message is to be displayed same can be used for checking.
	 * 			     </ul>
	 */
	private static String mMessage = null;

	/**
	 * @constant MULTISELECTACTIONS
	 * @Description
	 *              <ul>
	 * 				<li><b>Aim:</b> Signifies the multi select actions
	 * 				</ul>
	 */
	private static final int[] MULTISELECTACTIONS = { 6, 4, 5, 9, 10, 13, 14, 17 };

	/**
	 * @constant FILEONLYSELECTION
	 * @Description
	 *              <ul>
	 * 				<li><b>Aim:</b> Signifies the actions which allow only file selection
	 * 				</ul>
	 */
	private static final int[] FILEONLYSELECTION = { 13, 14 };

	/*
	 * Input : File Path
	 *
	 * Ouput : ParentPath
	 *
	 * return String
	 */

	/**
	 * @Function getParentDir
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> return parent path of given file. </li>
	 *              <li><b>Impact:</b> Helps to get only the parent path and
	 *              not the full file path.</li>
	 *              </ul>
	 * @Parameter
	 *           <ul>
	 *           <li>path
	 *           <ul>
	 *           <li>Type String
	 *           <li>it can not be null
	 *           </li>
	 *           </li>
	 *           </ul>
	 *           </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} Parent path directory
	 *         </ul>
	 */
	public static String getParentDir(String path) {
		// Examples: "/a/b" gives "/a", "/x" gives "/", and "name" with no slash gives "".
		if (path.length() == 0) {
			return "";
		
		}
		int index = path.lastIndexOf("/");
		if (index < 0) {
			return "";
		}
		if (index == 0) {
			return "/";
		}
		// Handles a trailing slash by searching back from the character before it. For example,
		// "/a/b/" gives "/a" and "/a/" gives "/".
		if (index == path.length() - 1) {
			if (path.length() - 2 < 0) {
				return "";
			}
			index = path.lastIndexOf("/", path.length() - 2);
			if (index < 0) {
				return "";
			}
			if (index == 0) {
				return "/";
			}
		}

		String dir = path.substring(0, index);

		if (dir.length() <= 0) {
			return "";
		}

		return dir;
	}
	
	/*
	 * Input : File Path/ Context
	 *
	 * Ouput : File Size Format
	 *
	 * return File Size Format in xxxx byte/KB/MB
	 */
	/**
	 * @Function getFileSizeFormat
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Provides the file size in a format suitable
	 *              for displaying to the user
	 *              ex: 2048 byte, 2KB, 2MB</li>
	 *              </ul>
	 * @Parameter
	 *            <ul>
	 *            <li>lSize
	 *            <ul>
	 *            <li>Type long
	 *            <li>It can not be negative nor beyond the max value for long
	 *            data type
	 *            </li>
	 *            </li>
	 *            <li>context
	 *            <ul>
	 *            <li>Type Context
	 *            <li>If null, the plain number of bytes is returned
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} string to be displayed on screen about the file size
	 *         </ul>
	 */
	public static String getFileSizeFormat(long lSize, Context context) {
		// Without a context there is no unit formatting, so the plain byte count is returned. For
		// example, 2048 returns "2048".
		if (context == null) {
			return BigInteger.valueOf(lSize).toString();
		}

		String strFileSize = Formatter.formatFileSize(context, lSize);

		// For Hebrew ("iw"), the size is wrapped in LEFT-TO-RIGHT EMBEDDING and POP DIRECTIONAL
		// FORMATTING, so the number and unit keep their order inside right-to-left text.
		if ("iw".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			strFileSize = '\u202A' + strFileSize + '\u202C';
		}

		return strFileSize;
	}

	/*
	 * Input : File Path
	 *
	 * Ouput : File Extension
	 *
	 * return File Extension
	 */

	/**
	 * @Function getFileExtension
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Give the file extension</li>
	 *              <li><b>Impact:</b> If extension is not found returns ""</li>
	 * 			    </ul>
	 * @Parameter
	 *            <ul>
	 *            <li>path
	 *            <ul>
	 *            <li>Type String
	 *            <li>It can not be null
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} extension of file
	 *         </ul>
	 */
	public static String getFileExtension(String path) {
		// Takes the text after the last dot anywhere in the path. For example, "a.tar.gz" gives
		// "gz", and a name ending in "." gives "".
		if (path.lastIndexOf(".") == -1) {
			return "";
		}
		if (path.lastIndexOf(".") == path.length() - 1) {
			return "";
		}
		String fileName = path.substring(path.lastIndexOf(".") + 1,
				path.length());
		return fileName;
	}

	/*
	 * Input : File Path
	 *
	 * Ouput : File name without extension
	 *
	 * return File name (Excluding Extension)
	 */

	/**
	 * @Function getFileName
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Provides the file name excluding the extension
	 *              from given file path</li>
	 *              <li><b>Impact:</b> Extension gets removed from the file</li>
	 * 				</ul>
	 * @Parameter
	 *            <ul>
	 *            <li>path <ul>
	 *            <li>Type String <li>It can not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} Only File name excluding extension
	 *         </ul>
	 */
	public static String getFileName(String path) {
		int endDot = path.lastIndexOf(".");
		int endSlash = path.lastIndexOf("/");

		if (endDot == -1) {
			if (endSlash == -1) {
				return path;
			}
			return path.substring(endSlash + 1, path.length());
		}

		// A bare name that starts with a dot, such as ".nomedia", gives "".
		if (endSlash == -1) {
			return path.substring(0, endDot);
		}

		// A dot in a folder name is not an extension. For example, "/sd/a.b/file" gives "file",
		// while "/sd/pic.jpg" gives "pic".
		if (endDot <= endSlash) {
			endDot = path.length();
		}
		return path.substring(endSlash + 1, endDot);
	}

	public static boolean isDMBCapture(String path) {
		String extension = getFileExtension(path);
		return extension.equalsIgnoreCase("dci") || extension.equalsIgnoreCase("dmb");
	}

	/*
	 * Input : File Path
	 *
	 * Ouput : File name with extension
	 *
	 * return File name (Include Extension)
	 */

	/**
	 * @Function getFullFileName
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Provides the File name including the extension
	 *              from given file path</li>
	 *              </ul>
	 * @Parameter
	 *              <ul>
	 *              <li>path <ul>
	 *              <li>Type String <li>It can not be null</li>
	 *              </li>
	 *              </ul>
	 *              </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} Only File name including Extension
	 *         </ul>
	 */
	public static String getFullFileName(String path) {
		int endSlash = path.lastIndexOf("/");

		if (endSlash == -1) {
			return path;
		}

		int nLen = path.length();
		return path.substring(endSlash + 1, nLen);
	}

	/*
	 * Input : File Dir, File Name
	 *
	 * Ouput : File Path
	 *
	 * return File Path
	 */

	/**
	 * @Function makeFullPath
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Generate a full path of new file named to be created and gives
	 *              back its full path.</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>strFilePath
	 *            <ul>
	 *            <li>Type String
	 *            <li>It is the full file path and it can not be null
	 *            </li>
	 *            </li>
	 *            <li>strFileName
	 *            <ul>
	 *            <li>Type String
	 *            <li>It is the name of the file to be created in the given file path
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>
	 *         <li>{@link String} full file path of the new file to be created
	 *         </ul>
	 */
	public static String makeFullPath(String strFilePath, String strFileName) {
		int nLen = strFilePath.length();

		if (nLen == 0) {
			return strFileName;
		}

		// Adds a separator only when the directory does not already end with one. For example,
		// "/sd" and "/sd/" both give "/sd/a" with "a", and an empty directory gives "a".
		int nEndOfSlash = strFilePath.lastIndexOf("/");
		if (nEndOfSlash == -1) {
			return strFilePath + "/" + strFileName;
		}

		nLen--;
		if (nEndOfSlash == nLen) {
			return strFilePath + strFileName;
		}
		return strFilePath + "/" + strFileName;
	}

	/*
	 * Input : File Path
	 *
	 * Ouput : File Path end check
	 *
	 * return true or false
	 */

	/**
	 * @Function checkDirPathIsSlashEnd
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Checks whether the given path ends with "/".</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>strPath
	 *            <ul>
	 *            <li>Type String
	 *            <li>The path which we need to check for "/" at the end</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true if "/" available at end of the path else false.
	 *         </ul>
	 */
	public static boolean checkDirPathIsSlashEnd(String strPath) {
		if (strPath.length() == 0) {
			return false;
		}

		if (strPath.lastIndexOf("/") != (strPath.length() - 1)) {
			return false;
		}
		return true;
	}

	/*
	 * Input : File Path
	 *
	 * Output : Hidden file check
	 *
	 * return true or false
	 */

	/**
	 * @Function isHiddenFile
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Check for hidden file</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>strPath
	 *            <ul>
	 *            <li>Type String
	 *            <li>can not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true if hidden file is found
	 *         </ul>
	 */
	public static boolean isHiddenFile(String strPath) {
		// Any path segment that begins with "." or "_." makes the whole path hidden. For example,
		// "/sd/.thumbs/a.jpg" is hidden. A bare ".x" with no slash is not.
		return strPath.indexOf("/.") != -1 || strPath.indexOf("/_.") != -1;
	}

	/*
	 * Input : File total time
	 *
	 * Output : time format
	 *
	 * return String with time format
	 */

	/**
	 * @Function getFileTimeFormat
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Give the file time</li>
	 *              <li><b>Impact:</>If hours are not greater than 0 information about hours
	 *              is not stored in the returned string</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>lTotalTime
	 *            <ul>
	 *            <li>Type long
	 *            <li>time not less than zero and not beyond the max value for long
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} A string making information about time
	 *         </ul>
	 */
	public static String getFileTimeFormat(long lTotalTime) {
		final int MAX_TIME_LENGTH = 2;
		StringBuilder builder = new StringBuilder();

		// Milliseconds are truncated to whole seconds before the split. For example, 3,725,000 ms
		// is 3725 s, which is 1 h, 2 min and 5 s.
		long nTemp = lTotalTime/1000;

		int nTotalHour = (int) (nTemp / 3600);
		int nTotalMin = (int) ((nTemp % 3600) / 60);
		int nTotalSec = (int) nTemp % 60;

		// zero digit in the current locale, used for padding the localized values
		String enZero = String.format(Locale.getDefault(), "%d",0);

		String enHour = Integer.toString(nTotalHour);
		String enHourCur = String.format(Locale.getDefault(), "%d",nTotalHour);

		String enMin = Integer.toString(nTotalMin);
		String enMinCur = String.format(Locale.getDefault(), "%d",nTotalMin);

		String enSec = Integer.toString(nTotalSec);
		String enSecCur = String.format(Locale.getDefault(), "%d",nTotalSec);

		// Two passes pad each field to at least two digits. Values of 10 or more are left as they
		// are, and an hour count above 99 keeps all its digits.
		for (int nCnt = 0; nCnt < MAX_TIME_LENGTH; nCnt++) {
			if (enHour.length() < MAX_TIME_LENGTH) {
				enHour = "0" + enHour;
				enHourCur = enZero+enHourCur;
			}
			if (enMin.length() < MAX_TIME_LENGTH) {
				enMin = "0" + enMin;
				enMinCur = enZero + enMinCur;
			}
			if (enSec.length() < MAX_TIME_LENGTH) {
				enSec = "0" + enSec;
				enSecCur = enZero+enSecCur;
			}
		}

		// The hour field is left out when it is zero. For example, 65,000 ms gives "01:05" and
		// 3,725,000 ms gives "01:02:05".
		if (!enHour.equals("00")) {
			builder.append(enHourCur);
			builder.append(":");
		}
		builder.append(enMinCur);
		builder.append(":");
		builder.append(enSecCur);
		return builder.toString();
	}

	/*
	 * Input : Date last modified time
	 *
	 * Output : Date format
	 *
	 * return String in Date format
	 */

	/**
	 * @Function getFileDateFormat
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Get the format in which the date should be shown to the
	 *              user based on the country settings</li>
	 *              </ul>
	 * @Parameter
	 *            <ul>
	 *            <li>lModifiedTime
	 *            <ul>
	 *            <li>Type long
	 *            <li>time should not be less than zero and beyond the max value of long data type
	 *            </li>
	 *            </li>
	 *            <li>context
	 *            <ul>
	 *            <li>Type Context
	 *            <li>If null, the default date string is returned
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} time in the particular format like mdY or dMy
	 *         </ul>
	 */
	public static String getFileDateFormat(long lModifiedTime, Context context) {
		// Without a context, Date.toString() is returned in its fixed default form, not the user's
		// date setting.
		Date date = new Date(lModifiedTime);

		if (context == null) {
			return date.toString();
		}

		String strDate = null;
		try {
			strDate = DateFormat.getDateFormat(context).format(date);
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
		}

		if (strDate == null) {
			date = new Date(lModifiedTime);
			strDate = DateFormat.getDateFormat(context).format(date);

		}
		return strDate;
	}

	/*
	 * Input : Date last modified time
	 *
	 * Output : Date + Time format
	 *
	 * return String in Date + Time format
	 */

	/**
	 * @Function getFileDateTimeFormat
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Get the format in which the date and time should be shown to the
	 *              user based on the country settings</li>
	 *              </ul>
	 * @Parameter
	 *            <ul>
	 *            <li>lModifiedTime
	 *            <ul>
	 *            <li>Type long
	 *            <li>should not be beyond the max value for long and less than zero
	 *            </li>
	 *            </li>
	 *            <li>context
	 *            <ul>
	 *            <li>Type Context
	 *            <li>If null, the default date string is returned
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} date information in particular format
	 *         </ul>
	 */
	public static String getFileDateTimeFormat(long lModifiedTime, Context context) {
		Date date = new Date(lModifiedTime);
		String strTime = null;
		String strDate = null;

		if (context == null) {
			return date.toString();
		}

		String strLang = Locale.getDefault().getLanguage();
		try {
			strDate = DateFormat.getDateFormat(context).format(date);
			strTime = DateFormat.getTimeFormat(context).format(date);
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.toString());
		}

		if (strDate == null) {
			date = new Date(lModifiedTime);
			strDate = DateFormat.getDateFormat(context).format(date);
			strTime = DateFormat.getTimeFormat(context).format(date);

		}

		// Same bidi wrapping as getFileSizeFormat, applied to the time part only, for Hebrew and
		// Kurdish, so the time's digits and separators keep left-to-right order next to the date.
		if ("iw".equalsIgnoreCase(strLang) || "ku".equalsIgnoreCase(strLang)) {
			strDate += " " + '\u202A' + strTime + '\u202C';
		} else {
			strDate += " " + strTime;
		}
		return strDate;
	}

	/*
	 * Input : File path
	 *
	 * Output : Folder Size
	 *
	 * return Size of the folder (in byte)
	 */

	/**
	 * @Function getFolderSize
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Give the size of folder</li>
	 *              <li><b>Impact:</b> if encounter a directory it recursively calls the
	 *              function to get the size of that particular folder</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>Dir
	 *            <ul>
	 *            <li>Type File
	 *            <li>It can not be null
	 *            </li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link long}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link long} Folder length
	 *         </ul>
	 */
	public static long getFolderSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}

		long foldersize = 0;
		File filelist[] = dir.listFiles();

		// listFiles() gives null when the path is not a directory, does not exist, or cannot be
		// read. Such a folder adds 0 to the total and its path is logged.
		if (filelist == null) {
			FMLog.showFileInfo(TAG, "getFolderSize : Can't access child files : " + dir.getAbsolutePath());
			return 0;
		}

		// Files add their length and folders are summed recursively, so the result is the total
		// bytes of all readable files below dir.
		for (int i = 0; i < filelist.length; i++) {
			if (filelist[i].isFile()) {
				foldersize += filelist[i].length();
			} else {
				foldersize += getFolderSize(filelist[i]);
			}
		}
		return foldersize;
	}

	/*
	 * Input : File path
	 *
	 * Output : If file Exist or not
	 *
	 * return true(Exist)/false(Not Exist)
	 */

	/**
	 * @Function isAvailableFile
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Checks whether the given file exists or not</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>path
	 *            <ul>
	 *            <li>Type File
	 *            <li>it can not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true is found
	 *         <li>false if not found
	 *         </ul>
	 */
	public static boolean isAvailableFile(File file) {
		if (!file.exists()) {
			return false;
		}

		return true;
	}

	/*
	 * Input : Dir path
	 *
	 * Output : true(Exist)/false(Not Exist)
	 *
	 * return
	 */

	/**
	 * @Function isPathExist
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>Checks whether the given path exists or not</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>path
	 *            <ul>
	 *            <li>Type File
	 *            <li>It can not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>flag (true or false)
	 *         <li>{@link boolean} true if its children can be listed else false
	 *         </ul>
	 */
	public static boolean isPathExist(File path) {
		// listFiles() is null for a non-directory or unreadable path, so the result is true only
		// for a directory whose children can be listed.
		File[] files = path.listFiles();

		if (files == null) {
			return false;
		}

		if (path.exists()) {
		}
		return true;
	}

	/*
	 * Input : locale information
	 *
	 * Output : local type( KOREAN / CHINESE /JAPANESE?.)
	 *
	 * return locale type value
	 */

	/**
	 * @Function getLocaleType
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>This function give locale information of the device</li>
	 *              <ul>
	 * @Parameter
	 *            <ul>
	 *            <li>locale
	 *            <ul>
	 *            <li>Type Locale
	 *            <li>It should not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link int}
	 * @Return
	 *         <ul>
	 *         <li>Locale information like KOREAN / CHINESE /JAPANESE..
	 *         <li>0 for english and unknown locales
	 *         </ul>
	 */
	public static int getLocaleType(Locale locale) {
		int lc = 0;
		String strLocale = locale.toString();

		if (strLocale != null) {
			// Only the first two characters of Locale.toString() select the language group. The
			// full string is compared only where a country changes the code.
			strLocale = strLocale.substring(0, 2);
			if (strLocale.compareToIgnoreCase("ko") == 0) {
				lc = 1;
			} else if (strLocale.compareToIgnoreCase("zh") == 0) {
				if (locale.toString().compareToIgnoreCase("zh_TW") == 0) {
					lc = 29;
				} else if (locale.toString().compareToIgnoreCase("zh_HK") == 0) {
					lc = 30;
				} else {
					lc = 28;
				}
			} else if (strLocale.compareToIgnoreCase("pt") == 0) {
				if (locale.toString().compareToIgnoreCase("pt_BR") == 0) {
					lc = 31;
				} else {
					lc = 17;
				}
			} else if (strLocale.compareToIgnoreCase("es") == 0) {
				if (locale.toString().compareToIgnoreCase("es_MX") == 0) {
					lc = 32;
				} else if (locale.toString().compareToIgnoreCase("es_SA") == 0) {
					lc = 56;
				} else {
					lc = 22;
				}
			} else if (strLocale.compareToIgnoreCase("fr") == 0) {
				if (locale.toString().compareToIgnoreCase("fr_CA") == 0) {
					lc = 33;
				} else if (locale.toString().compareToIgnoreCase("fr_CH") == 0) {
					lc = 39;
				} else if (locale.toString().compareToIgnoreCase("fr_BE") == 0) {
					lc = 40;
				} else {
					lc = 8;
				}
			} else if (strLocale.compareToIgnoreCase("nl") == 0) {
				if (locale.toString().compareToIgnoreCase("nl_BE") == 0) {
					lc = 35;
				} else {
					lc = 6;
				}
			} else if (strLocale.compareToIgnoreCase("de") == 0) {
				if (locale.toString().compareToIgnoreCase("de_CH") == 0) {
					lc = 41;
				} else {
					lc = 9;
				}
			} else if (strLocale.compareToIgnoreCase("it") == 0) {
				if (locale.toString().compareToIgnoreCase("it_CH") == 0) {
					lc = 42;
				} else {
					lc = 13;
				}
			} else if (strLocale.compareToIgnoreCase("ru") == 0) {
				if (locale.toString().compareToIgnoreCase("ru_IL") == 0) {
					lc = 43;
				} else {
					lc = 25;
				}
			} else if (strLocale.compareToIgnoreCase("en") == 0) {
				if (locale.toString().compareToIgnoreCase("en_US") == 0) {
					lc = 34;
				} else if (locale.toString().compareToIgnoreCase("en_AU") == 0) {
					lc = 36;
				} else if (locale.toString().compareToIgnoreCase("en_CA") == 0) {
					lc = 37;
				} else if (locale.toString().compareToIgnoreCase("en_IE") == 0) {
					lc = 38;
				} else {
					lc = 0;
				}
			} else if (strLocale.compareToIgnoreCase("ja") == 0) {
				lc = 44;
			} else if (strLocale.compareToIgnoreCase("bg") == 0) {
				lc = 2;
			} else if (strLocale.compareToIgnoreCase("hr") == 0) {
				lc = 3;
			} else if (strLocale.compareToIgnoreCase("cs") == 0) {
				lc = 4;
			} else if (strLocale.compareToIgnoreCase("da") == 0) {
				lc = 5;
			} else if (strLocale.compareToIgnoreCase("fi") == 0) {
				lc = 7;
			} else if (strLocale.compareToIgnoreCase("el") == 0) {
				lc = 10;
			} else if (strLocale.compareToIgnoreCase("hu") == 0) {
				lc = 11;
			} else if (strLocale.compareToIgnoreCase("is") == 0) {
				lc = 12;
			} else if (strLocale.compareToIgnoreCase("mk") == 0) {
				lc = 14;
			} else if (strLocale.compareToIgnoreCase("no") == 0) {
				lc = 15;
			} else if (strLocale.compareToIgnoreCase("pl") == 0) {
				lc = 16;
			} else if (strLocale.compareToIgnoreCase("sr") == 0) {
				lc = 19;
			} else if (strLocale.compareToIgnoreCase("sk") == 0) {
				lc = 20;
			} else if (strLocale.compareToIgnoreCase("sl") == 0) {
				lc = 21;
			} else if (strLocale.compareToIgnoreCase("sv") == 0) {
				lc = 23;
			} else if (strLocale.compareToIgnoreCase("tr") == 0) {
				lc = 24;
			} else if (strLocale.compareToIgnoreCase("ar") == 0) {
				lc = 26;
			} else if (strLocale.compareToIgnoreCase("iw") == 0) {
				lc = 27;
			} else if (strLocale.compareToIgnoreCase("kk") == 0) {
				lc = 45;
			} else if (strLocale.compareToIgnoreCase("lt") == 0) {
				lc = 46;
			} else if (strLocale.compareToIgnoreCase("lv") == 0) {
				lc = 47;
			} else if (strLocale.compareToIgnoreCase("et") == 0) {
				lc = 48;
			} else if (strLocale.compareToIgnoreCase("vi") == 0) {
				lc = 49;
			} else if (strLocale.compareToIgnoreCase("he") == 0) {
				lc = 50;
			} else if (strLocale.compareToIgnoreCase("th") == 0) {
				lc = 51;
			} else if (strLocale.compareToIgnoreCase("in") == 0 || strLocale.compareToIgnoreCase("id") == 0) {
				lc = 52;
			} else if (strLocale.compareToIgnoreCase("ms") == 0) {
				lc = 53;
			} else if (strLocale.compareToIgnoreCase("fa") == 0) {
				lc = 54;
			} else if (strLocale.compareToIgnoreCase("uk") == 0) {
				lc = 55;
			} else if (strLocale.compareToIgnoreCase("ro") == 0) {
				lc = 18;
			} else {
				lc = 0;
			}
		}
		return lc;
	}

	/*
	 * Input : locale information
	 *
	 * Output : RTL check
	 *
	 * return flag
	 */
	/**
	 * @Function isRTLLanguage
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>This function give us information about the reading
	 *              direction of the default language by checking Right To Left(RTL) format</li>
	 *              <ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true or false
	 *         <li>{@link boolean} True if RTL format else false
	 *         </ul>
	 */
	public static boolean isRTLLanguage() {
		String lang = Locale.getDefault().getLanguage();
		// language exception RTL check
		if (lang == null || lang.length() < 2)
			return false;
		// Only the first two letters are compared, so a longer language code counts as the
		// two-letter code it starts with.
		lang = lang.substring(0, 2);
		if (lang.equals("ar") || lang.equals("fa") || lang.equals("iw") || lang.equals("ku")) {
			return true;
		}
		return false;
	}

	/*
	 * Input : locale information
	 *
	 * Output : RTL check
	 *
	 * return flag
	 */
	/**
	 * @Function isArabicLanguage
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>This function tells us if language is arabic or not</li>
	 *              </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true or false
	 *         <li>{@link boolean} True if arabic format else false
	 *         </ul>
	 */
	public static boolean isArabicLanguage() {
		String lang = Locale.getDefault().getLanguage();
		// language exception RTL check
		if (lang == null || lang.length() < 2)
			return false;
		lang = lang.substring(0, 2);
		if (lang.equals("ar")) {
			return true;
		}
		return false;
	}

	/*
	 * Input : locale information
	 *
	 * Output : RTL check
	 *
	 * return flag
	 */
	/**
	 * @Function isArabFarsiLanguage
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>This function tells us if language is arabic or farsi or not</li>
	 *              </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true or false
	 *         <li>{@link boolean} True if arabic or farsi else false
	 *         </ul>
	 */
	public static boolean isArabFarsiLanguage() {
		String lang = Locale.getDefault().getLanguage();

		if (lang == null || lang.length() < 2)
			return false;
		lang = lang.substring(0, 2);
		if (lang.equals("ar") || lang.equals("fa")) {
			return true;
		}
		return false;
	}

	/*
	 * Input : File name
	 *
	 * Output : replace special character instead of alphabet
	 *
	 * return replaced string.
	 */
	/**
	 * @Function convertFileNameToValid
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b> Replaces the characters not allowed in a file name with "-"
	 *              and "\" with "/"</li>
	 *              </ul>
	 * @Parameter
	 *            <ul>
	 *            <li>filename
	 *            <ul>
	 *            <li>Type String
	 *            <li>should not be null</li>
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link String}
	 * @Return
	 *         <ul>
	 *         <li>not null
	 *         <li>{@link String} string after that checks
	 *         </ul>
	 */
	public static String convertFileNameToValid(String strFileName) {
		StringBuilder builder = new StringBuilder();

		for (int nIdx = 0; nIdx < strFileName.length(); nIdx++) {
			char ch = strFileName.charAt(nIdx);
			// '/' becomes '-' but '\\' becomes '/'. The output is built in one pass, so a slash
			// produced from a backslash is not replaced again. For example, "a\\b:c" gives
			// "a/b-c".
			switch (ch) {
			case '\"':
			case '*':
			case '/':
			case ':':
			case '<':
				builder.append(REPLACEMENT_CHAR);
				break;
			case '\\':
				builder.append('/');
				break;
			case '|':
			case '>':
			case '?':
				builder.append(REPLACEMENT_CHAR);
				break;
			default:
				builder.append(strFileName.charAt(nIdx));
			}
		}
		return builder.toString();
	}

	/**
	 * @Function convertZipFileNameToValid
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Same as convertFileNameToValid, but "/" is kept
	 * 				so that paths inside a zip entry name stay as they are
	 * 				</li>
	 * @param strFileName
	 * @return the converted name
	 */
	public static String convertZipFileNameToValid(String strFileName) {
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < strFileName.length(); index++) {
			char ch = strFileName.charAt(index);
			// Same mapping as convertFileNameToValid except that '/' falls through to the default,
			// so folder separators inside an entry name survive.
			switch (ch) {
			case '\"':
			case '*':
			case ':':
			case '<':
				builder.append(REPLACEMENT_CHAR);
				break;
			case '\\':
				builder.append('/');
				break;
			case '|':
			case '>':
			case '?':
				builder.append(REPLACEMENT_CHAR);
				break;
			default:
				builder.append(strFileName.charAt(index));
			}
		}
		return builder.toString();
	}

	/*
	 * Input : File size,buffer size
	 *
	 * Output : step percentage
	 *
	 * return step percentage.
	 */
	/**
	 * @Function getProgressUpdateStepBasedOnFilesSizeAndBuffer
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>This function used to find the appropriate percentage update step
	 *              for the giving input(filesize,buffer).</li>
	 *              <li><b>Return:</b>pair where first valus is step where as second value is block</li>
	 *              </ul>
	 * @Parameters
	 *            <ul>
	 *            <li>lFileSize
	 *            <ul>
	 *            <li>Type long
	 *            <li>Filesize should be lessthan-equal-to Long.MaxValue and
	 *            greaterthan-equal-to zero
	 *            </li>
	 *            <li>lBufferSize
	 *            <ul>
	 *            <li>Type int
	 *            <li>lBufferSize should be greaterthan zero
	 *            </li>
	 *            </ul> <br>
	 *            </ul>
	 * @Return {@link Pair}
	 * @Return
	 *         <ul>
	 *         <li>if found
	 *         <li>{@link Pair
	 *         <Integer, Integer>} - Pari of step value and block
	 *         </ul>
	 */
	public static Pair<Integer, Integer> getProgressUpdateStepBasedOnFilesSizeAndBuffer(long lFileSize,
			int lBufferSize) {
		int progressBlock = 1;
		int blockSize = 1;
		while (true) {
			// Counts how many progress updates one pass over the file would give when each update
			// covers lBufferSize * blockSize bytes.
			progressBlock = (int) (lFileSize / (lBufferSize * blockSize)); // No of update for the file with the block size
			// Grows the block until there are fewer than 50 updates. For example, a
			// 10,000,000-byte file with an 8192-byte buffer gives 50 updates at blockSize 24 and
			// 48 at blockSize 25, so the result is (48, 25).
			if (progressBlock < 50) // 50=(100/2)
			{
				// A file smaller than one block gives 0 updates, which is raised to 1. For
				// example, a 1000-byte file with an 8192-byte buffer returns (1, 1).
				progressBlock = progressBlock <= 0 ? 1 : progressBlock; // In case file size very less than buffer
				break;
			}
			blockSize++;// block size multiplier
		}
		// first step precentage
		// second block size
		return new Pair<Integer, Integer>(progressBlock, blockSize);
	}

	/*
	 * Input :character
	 *
	 * Output :whether 'c' is a valid character
	 *
	 * return false - not a valid character
	 * true - valid character
	 */
	/**
	 * @Function isCharValid
	 * @Description
	 *              <ul>
	 *              <li><b>Aim:</b>To check whether for the given character the file can be
	 *              created or not,as there are certain characters which are not supported
	 *              in creating a file name in android</li>
	 *              <ul>
	 * @Parameters
	 *            <ul>
	 *            <li>c
	 *            <ul>
	 *            <li>Type char
	 *            <li>{@link char}
	 *            </li>
	 *            </ul>
	 *            </ul>
	 * @Return {@link boolean}
	 * @Return
	 *         <ul>
	 *         <li>true if valid or false if not
	 *         </ul>
	 */
	public static boolean isCharValid(char c) {
		// A character is valid only when it is absent from ILLEGAL_CHARACTERS_EDITBOX. This is the
		// same list isFileNameValid checks.
		for (char illegal : ILLEGAL_CHARACTERS_EDITBOX) {
			if (illegal == c) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @Function isFileNameValid
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Checks whether the file name contains none of the illegal characters
	 * 				</li>
	 * @param strFileName
	 * @return true if the name is valid
	 */
	public static boolean isFileNameValid(String strFileName)
	{
		//this consition is used to check whether a given string contains any one of the charater
		//present in ILLEGAL_CHARACTERS_EDITBOX or not
		for(char c : ILLEGAL_CHARACTERS_EDITBOX )
		{
			// One illegal character anywhere in the name makes the name invalid. An empty name
			// passes.
			if(strFileName.contains(Character.toString(c)))
			{
				return false;
			}
		}
		return true;
	}

	/*
	 * Input: Context,message string
	 *
	 * Ouput:to display help message for user
	 *
	 */
	public static void toastMsg(Context context, String message) {
		String recentSelected = "null";

		Log.d(TAG, "toastMsg(context, " + message + ")");

		if (null == context) {
			Log.e(TAG, "null == context");
			return;
		}

		// An empty or null message shows nothing and leaves the cached toast and message
		// unchanged.
		if (null == message || 0 >= message.length()) {
			Log.d(TAG, "null == message");
			return;
		} else {
			recentSelected = message;
		}

		// One Toast is kept across calls. Its text is replaced only when the message changes, and
		// show() runs every time, so repeating a message re-shows the same toast.
		if (null == mToast) {
			mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			mMessage = message;
		} else if (!recentSelected.equals(mMessage)) {
			mToast.setText(message);
			mMessage = message;
		}

		if (null != mToast) {
			mToast.show();
		}
	}

	/**
	 * @Function validateStringSQL
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Prefixes each character of ILLEGAL_CHARACTERS_SQL with SQL_ESCAPE_CHAR
	 * 				</li>
	 * @param str
	 * @return the escaped string
	 */
	public static String validateStringSQL(String str) {
		StringBuilder result = new StringBuilder();
		str = str.replace("'", "'");
		// Puts SQL_ESCAPE_CHAR before each '%', '_' or '?'. For example, "50%_off" gives
		// "50|%|_off".
		for (int i = 0; i < str.length(); i++) {
			for (char ch : ILLEGAL_CHARACTERS_SQL) {
				if (str.charAt(i) == ch) {
					result.append(SQL_ESCAPE_CHAR);
					break;
				}
			}
			result.append(str.charAt(i));
		}
		return result.toString();
	}

	/**
	 * @Function getDocsMimeTypes
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Gives the list of document file extensions
	 * 				</li>
	 * @return list of extensions
	 */
	public static ArrayList<String> getDocsMimeTypes()
    {
		// Each entry keeps its leading dot, so matching must compare against a dotted suffix, not
		// the bare text from getFileExtension.
		ArrayList<String> extensions = new ArrayList<String>();
        extensions.add(".doc");
        extensions.add(".docx");
        extensions.add(".xls");
        extensions.add(".xlsx");
        extensions.add(".ppt");
        extensions.add(".pptx");
        extensions.add(".pdf");
        extensions.add(".txt");
        extensions.add(".hwp");
        extensions.add(".zip");
        extensions.add(".rtf");
        extensions.add(".pps");
        extensions.add(".ppsx");
        extensions.add(".pot");
        extensions.add(".potx");
        extensions.add(".xlt");
        extensions.add(".xltx");
        extensions.add(".csv");
        extensions.add(".dot");
        extensions.add(".dotx");
        return extensions;

    }

	/**
	 * @Function isMultiSelectAction
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Checks whether the action is one of MULTISELECTACTIONS
	 * 				</li>
	 * @param action
	 * @return true if found
	 */
	public static boolean isMultiSelectAction(int action)
	{
		// A plain membership test against MULTISELECTACTIONS. Any action code not in that array
		// returns false.
		boolean flag=false;
		for(int i=0;i<MULTISELECTACTIONS.length;i++)
		{
			if(MULTISELECTACTIONS[i]==action)
			{
				flag=true;
				break;
			}
		}
		return flag;

	}

	/**
	 * @Function isFileOnlySelection
	 * @Description
	 * 				<ul>
	 * 				<li><b>Aim:</b> Checks whether the action is one of FILEONLYSELECTION
	 * 				</li>
	 * @param action
	 * @return true if found
	 */
	public static boolean isFileOnlySelection(int action)
	{
		boolean flag=false;
		for(int i=0;i<FILEONLYSELECTION.length;i++)
		{
			if(FILEONLYSELECTION[i]==action)
			{
				flag=true;
				break;
			}
		}
		return flag;

	}
	 /**
     * @Function resetToast
     * @Description
     * 				<ul>
     * 				<li><b>Aim:</b> Clears the cached toast and its message
     * 				</li>
     * 				</ul>
     */
	 public static void resetToast(){
		 // After this, the next toastMsg call creates a new Toast from the context it is given.
		 mToast = null;
 		 mMessage = "";
	 }

	 /**
	  * @Function locationPathForRTL
	  * @Description
	  * 			<ul>
	  * 			<li>
	  * 			<b>Aim:</b> Puts a right-to-left mark before each "/" of the path
	  * 			</li>
	  * 			</ul>
	  * @param path
	  * @return the path for RTL display
	  */
	 public static String locationPathForRTL(String path)
	 {
		 String tempPath = "";
		 // String.split drops trailing empty strings. For example, "/sd/a" splits into "", "sd"
		 // and "a", and a trailing slash is lost.
		 String[] arrStr = path.split("/");
		 if (arrStr.length == 0) {
			 return path;
		 }
		 for (int i = 1; i < arrStr.length; i++)
		 {
			 // Puts a RIGHT-TO-LEFT MARK before every separator after the first segment, so each
			 // "/" keeps its place between segments in RTL display.
			 tempPath += '\u200F' + "/" + arrStr[i];
		 }
		 // The first segment is put back without a mark. It is empty for an absolute path, so
		 // "/sd/a" becomes a path that starts with a mark and "/".
		 tempPath = arrStr[0] +  tempPath;
		 return tempPath;
	  }

	 /**
	  * @Function isTalkBackEnabled
	  * @Description
	  * 			<ul>
	  * 			<li>
	  * 			<b>Aim:</b>Function helps to identify whether the talk back is enabled or not for the application
	  * 			</li>
	  * 			</ul>
	  * @param mContext
	  * @return true if enabled
	  */
	 public static boolean isTalkBackEnabled(Context mContext) {

	    	if (mContext == null)
	    		return false;

	    	AccessibilityManager mgr = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

	    	// TalkBack is treated as on only when accessibility is enabled and touch exploration
	    	// is active, not when some other accessibility service alone is running.
	    	if (mgr == null)
	    		return false;
	    	// check if it is enabled
	    	if (mgr.isEnabled() && mgr.isTouchExplorationEnabled())
	    		return true;

	    	return false;
	    }



	 /**
	  * Builds the single InputFilter for file-name edit boxes. It takes the input as it is, but
	  * for a line break: DialogFactory's EditTextWatcher strips the characters that isCharValid
	  * rejects and caps the length at maxLength (50), with an error text for each.
	  */
	 public static class FileInputFilter {
		 private int maxLength = 50;
		 private InputFilter[] filters = new InputFilter[1];

		 private FileInputFilter() {
			 filters[0] = new InputFilter() {
				 @Override
				 public CharSequence filter(CharSequence source, int start,
						 int end, Spanned dest, int dstart, int dend) {
					 // Room left in the field after the selected range dstart..dend is replaced,
					 // with a cap of maxLength characters. For example, dest of length 48 with 2
					 // characters selected gives keep = 50 - (48 - 2) = 4.
					 int keep = maxLength - (dest.length() - (dend - dstart));
					 if (keep < 0) {
						 return null;
					 } else {
						 int len = 0;
						 len = end - start;
						 String text = "";
						 if (len > 0) {
							 // Collects the characters that isCharValid accepts; they are returned
							 // only at a line break, and otherwise the input is taken as it is.
							 for (int i = start; i < start + len; i++) {
								 if (UtilApi.isCharValid(source.charAt(i))) {
									 text += source.charAt(i);
								 }
								 // A line feed or carriage return passes isCharValid, so it is
								 // already in text here. The scan stops at it and returns the
								 // valid characters up to and including the break.
								 if (UtilApi.isCarriageReturn(source.charAt(i))) {
									 return text;
								 }
							 }
						 }
						 return null;

					 }
				 }
			 };
		 }

		 public InputFilter[] getFilters() {
			 return filters;
		 }

		 /**
		  * Each call builds a new instance with its own filter array, so callers never share
		  * filter state.
		  */
		 public static FileInputFilter getInstance() {
			 return new FileInputFilter();
		 }
	 }

	 public static boolean isCarriageReturn(char source) {
		 boolean rCharacter = false;
		 switch (source) {
		 // Line feed (0xA) and carriage return (0xD) both count as a line break here.
		 case 0xA:
		 case 0xD:
			 rCharacter = true;
			 break;
		 default:
			 rCharacter = false;
			 break;
		 }
		 return rCharacter;
	 }
}
