/*
 * Shares the selected files by texting cloud links for them to phone numbers the user picks.
 * executeQuickShareAction first requires a cloud service and a network connection.
 * startCloudPersonalQuickShare then stores a service and a result listener in static fields of
 * OAuthActivity and launches that activity. The listener later receives numbers in a Bundle, sends
 * each file's details to the cloud service under "qshare-link" on a background thread, reads back
 * link strings and passes them, joined, to sendMessageForQuickShareByMms. The menu item is told
 * the action finished as soon as the activity is started, not after the message is sent.
 */
package com.lge.filemanager.contents.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.internal.telephony.SmsApplication;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.R;
import com.lge.filemanager.cloud.CloudPersonal;
import com.lge.filemanager.cloud.CloudResultListener;
import com.lge.filemanager.cloud.CloudService;
import com.lge.filemanager.cloud.OAuthActivity;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.NetworkHelper;
import com.lge.filemanager.common.UtilApi;
import com.lge.filemanager.contents.abstracts.MenuItem;

import java.util.ArrayList;
import java.util.HashSet;

public class QuickShareAction {
	private static final String TAG = QuickShareAction.class.getSimpleName();
	private Context mContext = null;
	private ArrayList<FileMetadata> mSelectedFiles = null;

	private CloudService mCloudService = null;

	protected MenuItem mMenuItem;

	public QuickShareAction(Context context, ArrayList<FileMetadata> selectedFiles, MenuItem menuItem) {
		this.mContext = context;
		this.mSelectedFiles = selectedFiles;
		this.mMenuItem = menuItem;
		// The cloud service is read once, here, from the menu item's fragment, so menuItem must be
		// non-null even though actionFinish checks it for null.
		mCloudService = mMenuItem.getFragment().getCloudService();
	}

	public void executeQuickShareAction() {
		if (mCloudService == null) {
			Log.i(TAG, "executeQuickShareAction: No cloudService");
			return;
		}

		// Without a connection the user gets a toast and the menu item is still released through
		// actionFinish.
		if(!NetworkHelper.checkInternetConnection(mContext)) {
			UtilApi.toastMsg(mContext, mContext.getString(R.string.sp_Network_unavailable_NORMAL));
			actionFinish();
			return;
		}

		startCloudPersonalQuickShare();
		actionFinish();
	}

	private void startCloudPersonalQuickShare() {
		// These static fields are read by OAuthActivity, so they must be set before the activity
		// is started below. A second quick share started before the first returns replaces both.
		OAuthActivity.requestCloudService = new CloudPersonal(mContext, 16);
		OAuthActivity.requestCloudServiceListener = new CloudResultListener() {
			@Override
			public void onCloudResult(int aResultCode, Bundle aResultData) {
				if (aResultData == null) {
					return;
				}

				// A non-empty "PhonebookNumbers" list takes priority; a single "PhonebookNumber"
				// is wrapped in a one-element list only when that list is missing or empty.
				ArrayList<String> phonebookNumbers = aResultData.getStringArrayList("PhonebookNumbers");
				if (phonebookNumbers == null || phonebookNumbers.size() == 0) {
					String phonebookNumber = aResultData.getString("PhonebookNumber");
					if (phonebookNumber != null) {
						phonebookNumbers = new ArrayList<String>();
						phonebookNumbers.add(phonebookNumber);
					}
				}

				if (phonebookNumbers != null && phonebookNumbers.size() > 0) {
					if (mSelectedFiles != null && mSelectedFiles.size() > 0) {
						final ArrayList<String> numbers = phonebookNumbers;
						// The push and pop round trip runs off the calling thread, and the SMS
						// activity is also started from this thread.
						Thread t = new Thread() {
							@Override
							public void run() {
								Bundle extra = new Bundle();
								// Each file's values are keyed by its index, so the second file
								// becomes "path1", "fileId1", "fileType1" and "cloudFileId1".
								for (int i = 0; i < mSelectedFiles.size(); i++) {
									FileMetadata file = mSelectedFiles.get(i);
									extra.putString("path" + i,
											file.getFullPath());
									extra.putLong("fileId" + i,
											file.getcId());
									extra.putBoolean("fileType" + i,
											file.getIsDir());
									extra.putString("cloudFileId" + i,
											file.getCloudFileId());
								}

								mCloudService.pushExtraInfo("qshare-link", extra);
								Bundle resultExtra = mCloudService.popExtraInfo("qshare-link");
								if (resultExtra != null) {
									String value = null;
									String link = "";
									// Links are read as "link0", "link1" and so on until the first
									// missing key, then joined with newlines: links "a" and "b"
									// give "a\nb". A gap in the numbering ends the loop early.
									int count = 0;
									value = resultExtra.getString("link" + count);
									while (value != null) {
										link = link + value;

										count++;
										value = resultExtra.getString("link" + count);
										if (value != null) {
											link = link + "\n";
										}
									}

									// If no "link0" came back, link stays empty and no message is
									// sent.
									if (link.length() > 0) {
										sendMessageForQuickShareByMms(mContext, numbers, mContext.getString(R.string.send_message_for_file_link, link));
									}
								}
							}
						};
						t.start();
					}
				}
			}
		};

		Intent intent = new Intent(mContext, OAuthActivity.class);
		mContext.startActivity(intent);
	}

	protected void actionFinish() {
		if (mMenuItem != null) {
			mMenuItem.onActionFinished();
		}
	}

	public static boolean sendMessageForQuickShareByMms(Context context, ArrayList<String> contactAddresses,
			String body) {
		boolean ret = true;

		// Duplicate numbers are dropped through a HashSet, which does not keep the picked order.
		ArrayList<String> numbers = new ArrayList<String>(new HashSet(contactAddresses));
		Uri uri = Uri.parse("smsto:" + getContactAddresses(numbers));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The intent is aimed at the default send-to SMS application, with the link text as its
		// body.
		intent.setComponent(SmsApplication.getDefaultSendToApplication(context, false));
		intent.putExtra("sms_body", body);
		intent.putExtra("exit_on_sent", true);
		// Returns false and logs instead of throwing if startActivity fails.
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			ret = false;
			Log.e(TAG, "Exception:" + ex.toString());
		}

		return ret;
	}

	private static String getContactAddresses(ArrayList<String> contacts) {
		String contactAddresses = "";
		// With IS_OPERATOR_KDDI the numbers are joined with ";" and no trailing separator ("1;2").
		// Otherwise every number is followed by ";" ("1;2;").
		if (ConfigUtil.IS_OPERATOR_KDDI) {
			boolean isFirstStr = true;
			for (String str : contacts) {
				if (isFirstStr) {
					isFirstStr = false;
					contactAddresses += str;
				} else {
					contactAddresses += ";" + str;
				}
			}
		} else {
			for (String str : contacts) {
				contactAddresses += str + ";";
			}
		}
		return contactAddresses;
	}

}
