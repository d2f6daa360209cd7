/*
 * Lists, uploads to, deletes from and downloads from a personal cloud that a separate peer service
 * serves. The file list lives in filelist.xml on external storage, where each list element holds
 * one FileMetadata written with Java serialization and then Base64-encoded. Type 14 edits its own
 * list in memory and rewrites the file. Type 15 sends startService requests to the peer service
 * and polls the disk until the service writes the list or download.tmp. jumpToOAuth picks a
 * contact, login takes the chosen name and number, and file access locks on this instance.
 */
package com.lge.filemanager.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Base64;
import android.util.Log;

import com.lge.filemanager.FileMetaDataBase;
import com.lge.filemanager.FileMetadata;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.filemanager.common.FMSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CloudPersonal extends CloudBase {
    private final String TAG = CloudPersonal.class.getSimpleName();
    /**
     * Number of the peer whose cloud is opened; set by login and, when still null, filled from
     * getUserId() before each peer-service request.
     */
    private String phonebookNumber = null;
    private String phonebookName = null;
    /**
     * Time of the last successful list reload in milliseconds; it starts at 0, so the first
     * doGetFolderFiles call always reloads.
     */
    private long lastElapsed = 0;
    /**
     * Entries read from or to be written to filelist.xml; loadFileList clears it first, while
     * doUploadFiles and doDeleteFile change it before saveFileList writes it out.
     */
    private ArrayList<FileMetadata> currentFileList = new ArrayList<FileMetadata>();
    private Context mContext = null;
    /**
     * True only after loadFileList got through without an exception; doGetFolderFiles checks it
     * right after the call.
     */
    private boolean fileListLoaded = false;

    /**
     * Every type except 16 asks the peer service to initialise. Type 14 is given the My Personal
     * Cloud names and any other non-16 type the Others Personal Cloud names; type 16 sets no names
     * here.
     */
    public CloudPersonal(Context context, int type) {
        super(context, type);
        mContext = context;

        if (type != 16) {
            Intent intent = new Intent("com.lge.filemanager.PEER_SERVICE");
            intent.putExtra("req-cmd", "init-peer-service");
            context.startService(intent);

            if (14 == type) {
                setCloudName("My Personal Cloud");
                setName("My Personal Cloud");
            } else {
                setCloudName("Others Personal Cloud");
                setName("Others Personal Cloud");
            }
        }
    }

    @Override
    public void jumpToOAuth(final Context context) {
        final OAuthActivity oauthActivity = (OAuthActivity)context;

        if (getType() == 15 || getType() == 16) {
            // Registered before startActivityForResult so the picker's answer reaches it; data is
            // filled only for request code 101 with RESULT_OK, and a cancel leaves it untouched.
            oauthActivity.setActivityResultListener(new OAuthActivity.ActivityResultListener() {
                @Override
                public void onActivityResultForFinish(Bundle data, int requestCode,
                        int resultCode, Intent intent) {
                    if (getType() == 15) {
                        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                            loadPhoneNumber(false, oauthActivity, intent, data);
                        }
                    } else {
                        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                            // Fall back to a single contact lookup when no number list came back
                            if (!loadPhoneNumber(true, oauthActivity, intent, data)) {
                                loadPhoneNumber(false, oauthActivity, intent, data);
                            }
                        }
                    }
                }
            });

            Intent intent = null;
            if (getType() == 15) {
                intent = makeContactsIntent(false);
            } else {
                // Type 16 prefers the multi-recipient picker but falls back to the plain phone
                // picker when no installed activity resolves it, since starting an unresolved
                // intent would throw ActivityNotFoundException.
                intent = makeContactsIntent(true);
                List<ResolveInfo> resolveInfo = FMSystem.getRunningActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (resolveInfo == null || resolveInfo.size() == 0) {
                    intent = makeContactsIntent(false);
                }
            }

            try {
                oauthActivity.startActivityForResult(intent, 101);
            } catch (Exception e) {
                // A picker that fails to start is only logged, so no contact comes back.
                Log.e(TAG, "Exception" + e.toString());

            }

        } else {
            // With no listener registered no login happens, but the activity is finished either
            // way; the listener's id from setListener travels in the login Bundle under
            // ListenerId.
            if (OAuthActivity.requestCloudServiceListener != null) {
                Bundle data = new Bundle();
                int listenerId = setListener(OAuthActivity.requestCloudServiceListener);
                data.putInt("ListenerId", listenerId);
                login(data);
            }
            oauthActivity.finish();
        }
    }

    /**
     * pickMode true builds a contacts request for phone recipients without e-mail, capped at one
     * recipient when the operator flag in ConfigUtil is set. pickMode false builds the standard
     * ACTION_PICK over phone data rows, whose result URI ends with the row id that loadPhoneNumber
     * queries.
     */
    private Intent makeContactsIntent(boolean pickMode) {
        Intent intent = null;
        if (pickMode == true) {
            intent = new Intent("com.android.contacts.action.GET_CONTENTS");
            intent.setType(CommonDataKinds.Phone.CONTENT_TYPE);
            if (ConfigUtil.IS_OPERATOR_KDDI) {
                intent.putExtra("com.android.contacts.extra.MAX_RECIPENTS",
                        1);
            }
            intent.putExtra("com.android.contacts.extra.FUNC_CODE", "getRecipient");
            intent.putExtra("with_email", false);
            intent.putExtra("caller", "message");
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setData(CommonDataKinds.Phone.CONTENT_URI);
        }
        return intent;
    }

    /**
     * Writes the picked contact into data and reports whether it did. In pick mode it returns true
     * only when the number-list extra is present, storing it under PhonebookNumbers. Otherwise it
     * queries the phone row whose _ID is the last segment of the returned URI and returns true
     * even when no row matched, leaving name and number null. Any exception, such as a null intent
     * or cursor, gives false along with whatever was read before it.
     */
    private boolean loadPhoneNumber(boolean pickMode, OAuthActivity oauthActivity, Intent intent, Bundle data) {
        boolean ret = false;
        String number = null;
        String name = null;
        Cursor phones = null;
        try {
            if (pickMode == true) {
                if (intent != null) {
                    ArrayList<String> phoneNumbers = intent.getStringArrayListExtra("com.android.contacts.extra.numberList");
                    if (phoneNumbers != null) {
                        data.putStringArrayList("PhonebookNumbers", phoneNumbers);
                        ret = true;
                    }
                }
            } else {
                Uri contactData = intent.getData();
                phones = oauthActivity.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone._ID+"=?", new String[]{contactData.getLastPathSegment()}, null);
                int phoneNumberIdx = phones.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                int phoneNameIdx = phones.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
                if (phones.moveToFirst()) {
                    name = phones.getString(phoneNameIdx);
                    number = phones.getString(phoneNumberIdx);
                    // Keeps digits only, so "(02) 123-4567" becomes "021234567"; a null number
                    // throws here and ends in the catch.
                    number = number.replaceAll("\\D", "");
                }
                ret = true;
                data.putString("PhonebookName", name);
                data.putString("PhonebookNumber", number);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
            // Whatever was read before the failure is still handed back
            data.putString("PhonebookName", name);
            data.putString("PhonebookNumber", number);
        } finally {
            if (phones != null) {
                phones.close();
            }
        }
        return ret;
    }

    /**
     * Returns filelist.xml under external storage in PersonalCloud/MyCloud for type 14 and
     * PersonalCloud/OtherCloud for every other type, creating the folders if missing; the file
     * itself is not opened.
     */
    private synchronized File readFileList() {
        String rootPath = null;
        File rootDir = null;
        rootDir = Environment.getExternalStorageDirectory();
        String cloudDir = "/PersonalCloud";
        if (getType() == 14) {
            cloudDir += "/MyCloud";
        } else {
            cloudDir += "/OtherCloud";
        }
        rootPath = rootDir.getAbsolutePath() + cloudDir;
        File rootPathFile = new File(rootPath);
        rootPathFile.mkdirs();
        return new File(rootPathFile, "filelist.xml");
    }

    /**
     * Fills currentFileList from filelist.xml. For type 15 it first deletes the old file so a
     * stale list is never taken as the new one, asks the peer service for a list and polls up to
     * 50 times at 300 ms, about 15 seconds. fileListLoaded turns true when parsing ends, or when a
     * non-15 type has no file yet, which counts as an empty list. If type 15 still has no file,
     * FileInputStream throws, the catch logs it and fileListLoaded stays false.
     */
    private void loadFileList() {
        fileListLoaded = false;
        try {
            currentFileList.clear();

            if (getType() == 15) {
                synchronized (this) {
                    File fileListFile = readFileList();
                    fileListFile.delete();
                }

                Intent intent = new Intent("com.lge.filemanager.PEER_SERVICE");
                intent.putExtra("req-cmd", "req-get-file-list");
                if (phonebookNumber == null) {
                    phonebookNumber = getUserId();
                }
                intent.putExtra("param-arg-0", phonebookNumber);
                mContext.startService(intent);

                // Wait for the peer service to write the file list
                for (int i = 0; i < 50; i++) {
                    // Only the existence check holds the lock; sleeping outside it lets
                    // saveFileList and the other locked methods run meanwhile.
                    synchronized (this) {
                        File fileListFile = readFileList();
                        if (fileListFile.exists() == true) {
                            break;
                        }
                    }
                    Thread.sleep(300);
                }
            }

            synchronized (this) {
                File file = readFileList();
                if (getType() != 15 && file.exists() == false) {
                    fileListLoaded = true;
                    return;
                }
                FileInputStream fis = new FileInputStream(file);
                InputStreamReader isr = new InputStreamReader(fis);
                try {
                    XmlPullParserFactory factory = XmlPullParserFactory
                            .newInstance();
                    XmlPullParser xrp = factory.newPullParser();
                    xrp.setInput(isr);

                    String tagName = "";
                    int eventType = xrp.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // tagName is not reset at end tags, so text after a closing list
                            // element is also handed to fromString; it does not decode, comes back
                            // null and is skipped.
                            tagName = xrp.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if (tagName.equals("list")) {
                                String str = xrp.getText();
                                FileMetadata metadata = fromString(str);
                                if (metadata != null) {
                                    currentFileList.add(metadata);
                                }
                            }
                            break;
                        }
                        eventType = xrp.next();
                    }
                } finally {
                    // Closed in finally so a parse error does not leave the file open.
                    fis.close();
                }

            }
            fileListLoaded = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
    }

    /**
     * Serializes one entry and returns it as Base64 text. Base64.DEFAULT wraps lines, so the text
     * can contain newlines, which the DEFAULT decoder in fromString ignores.
     */
    private String toString(FileMetadata metadata) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outputStream;
        try {
            outputStream = new ObjectOutputStream(byteArrayOutputStream);
            outputStream.writeObject(metadata);
            outputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }

        byte[] data = byteArrayOutputStream.toByteArray();
        return new String(Base64.encodeToString(data, Base64.DEFAULT));
    }

    /**
     * Returns the decoded entry, or null when the text is not valid Base64, is not an object
     * stream or names a class outside the accepted set; each failure is logged and swallowed.
     */
    private FileMetadata fromString(String str) {
        FileMetadata metadata = null;
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    new ByteArrayInputStream(data)) {
                // The list file can be written by others, so only the classes that a saved
                // FileMetadata holds are built; any other class is refused before it is made.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals(FileMetadata.class.getName())
                            && !name.equals(FileMetaDataBase.class.getName())
                            && !name.equals(Long.class.getName())
                            && !name.equals(Number.class.getName())) {
                        throw new InvalidClassException(name, "not part of a file entry");
                    }
                    return super.resolveClass(desc);
                }
            };
            metadata = (FileMetadata) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }

        return metadata;
    }

    /**
     * Rewrites filelist.xml from currentFileList with one list element per entry. Base64 output
     * holds only letters, digits, plus, slash, equals and newlines, so no XML escaping is needed.
     * Entries that encode to empty text are left out, an empty list still writes an empty filelist
     * element, and write errors are only logged.
     */
    private synchronized void saveFileList() {
        String output = "<?xml version=\"1.0\" encoding=\"utf-8\"?><filelist>";
        for (FileMetadata fm : currentFileList) {
            String fmString = toString(fm);
            if (fmString != null && fmString.length() > 0) {
                output += "<list>" + fmString + "</list>";
            }
        }
        output += "</filelist>";

        try {
            File fileListFile = readFileList();
            FileWriter fileWriter = new FileWriter(fileListFile);
            try {
                fileWriter.write(output);
            } finally {
                fileWriter.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
    }

    @Override
    public Bundle doGetFolderFiles(Bundle resultParam) {
        long elapsed = System.currentTimeMillis();
        if (elapsed - lastElapsed > 2000) {
            loadFileList();
            if (!fileListLoaded) {
                resultParam.putInt("Result", 12);
                return resultParam;
            }
            updateFileList(mFileList, currentFileList);
            lastElapsed = elapsed;
        }
        resultParam.putInt("Result", 13);
        return resultParam;
    }

    @Override
    public Bundle doGetSearchFiles(Bundle resultParam) {
        // Search is not offered here; the result is always 12.
        resultParam.putInt("Result", 12);
        return resultParam;
    }

    @Override
    public boolean login(Bundle loginParam) {
        if (getType() == 16) {
            if (OAuthActivity.requestCloudServiceListener != null) {
                OAuthActivity.requestCloudServiceListener.onCloudResult(-1, loginParam);
                return true;
            }
            return false;
        } else {
            phonebookName = loginParam.getString("PhonebookName");
            phonebookNumber = loginParam.getString("PhonebookNumber");

            if (phonebookName != null && phonebookNumber != null) {
                setAccount(phonebookNumber, "");
                setName(phonebookName + "'s Cloud");
            }

            File fileListFile = readFileList();
            fileListFile.delete();
            return super.login(loginParam);
        }
    }

    @Override
    public Bundle doLogin(Bundle loginParam) {
        loginParam.putInt("Result", 13);
        return loginParam;
    }

    @Override
    public Bundle doDeleteFile(Bundle cloudParam) {
        // Only type 14 removes an entry, matching its full path against mSrcFilePath; other types
        // change nothing and still report 13.
        if (getType() == 14) {
            for (FileMetadata metadata : currentFileList) {
                String fullpath = metadata.getFullPath();
                if (fullpath.equals(mSrcFilePath)) {
                    // The break right after remove is required, because continuing the for-each
                    // after a removal would throw ConcurrentModificationException; only the first
                    // match goes.
                    currentFileList.remove(metadata);
                    break;
                }
            }
            saveFileList();
        }

        cloudParam.putInt("Result", 13);
        return cloudParam;
    }

    @Override
    public Bundle doUploadFiles(Bundle cloudParam) {
        // Only mSrcFile's metadata is recorded, with no duplicate check, so uploading the same
        // file twice lists it twice.
        if (getType() == 14) {
            currentFileList.add(mSrcFile);
            saveFileList();
        }

        cloudParam.putInt("Result", 13);
        return cloudParam;
    }

    @Override
    public Bundle doDownloadFiles(Bundle cloudParam) {
        int err = 13;

        if (getType() == 15) {
            // Avoids a double slash: destination "/" with a.jpg gives "/a.jpg", while
            // "/sdcard/Download" gives "/sdcard/Download/a.jpg".
            int compare = mDestFilePath.compareTo("/");
            String localPath = (compare == 0) ? mDestFilePath
                    + mSrcFile.getName() : mDestFilePath + "/"
                    + mSrcFile.getName();
            Intent intent = new Intent("com.lge.filemanager.PEER_SERVICE");
            intent.putExtra("req-cmd", "req-get-file");
            if (phonebookNumber == null) {
                phonebookNumber = getUserId();
            }
            intent.putExtra("param-arg-0", "file://" + mSrcFile.getFullPath());
            intent.putExtra("param-arg-1", phonebookNumber);
            // Removing an old download.tmp first keeps a leftover from an earlier transfer from
            // being taken as this one.
            new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/PersonalCloud/OtherCloud", "download.tmp").delete();
            mContext.startService(intent);

            // Wait for the peer service to deliver the downloaded file, for five minutes at most
            File tmpFile = null;
            // Up to 300 checks one second apart; the folders are recreated on each pass, and
            // tmpFile is reset to null when missing, so a timeout leaves it null.
            for (int i = 0; i < 300; i++) {
                String rootPath = null;
                File rootDir = null;
                rootDir = Environment.getExternalStorageDirectory();
                rootPath = rootDir.getAbsolutePath() + "/PersonalCloud/OtherCloud";

                File rootPathFile = new File(rootPath);
                rootPathFile.mkdirs();
                tmpFile = new File(rootPathFile, "download.tmp");
                if (tmpFile.exists() == true) {
                    break;
                } else {
                    tmpFile = null;
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Log.e(TAG, "Exception" + e.toString());
                }
            }

            if (tmpFile != null && tmpFile.exists() == true) {
                File dstFile = new File(localPath);
                // renameTo signals failure by returning false rather than throwing, for example
                // when the destination is on another file system; that gives 12, as does a
                // timeout.
                if (!tmpFile.renameTo(dstFile)) {
                    err = 12;
                }
            } else {
                err = 12;
            }
        }

        cloudParam.putInt("Result", err);
        return cloudParam;
    }

    @Override
    public Bundle popExtraInfo(String path) {
        // No extra info is kept for this cloud, so callers get null.
        return null;
    }

    @Override
    public void pushExtraInfo(String path, Bundle accountField) {
    }
}
