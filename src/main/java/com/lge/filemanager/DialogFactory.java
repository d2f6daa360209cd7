/*
 * Builds and shows AlertDialogs for one current Activity through a single shared instance. Each
 * show method builds a dialog, shows it and records it through setAlertDialog, so
 * dismissCurDialog, setEnableOKBtn and getAlertDialog act on the most recently shown one. Most
 * show methods build from getCurrentActivity, so setCurrentActivity must be called first.
 * showInputText attaches an EditTextWatcher to the name field; the watcher strips emoji and the
 * characters in INVALID_CHAR_LIST, caps the length at 50, updates the helper counter and error,
 * and toggles the Save button. setDialogFunction picks the variant that showUseMobileData builds,
 * and clearDialog drops the stored references.
 */
package com.lge.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HelperTextLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.emoji.EmojiUtil;
import com.lge.filemanager.common.FMSystem;
import com.lge.filemanager.common.UtilApi;

public class DialogFactory {
    /**
     * Codes stored through setDialogFunction; within this class only SHOW_DIALOG_USE_MOBILE_DATA,
     * CLOUD_USE_MOBILE_DATA and DETAIL change what a show method does.
     */
    public static final int CANCEL_DOWNLOAD_CONNECT_OTHER_DEVICE = 114;
    public static final int CANCEL_DOWNLOAD_DISCONNECT = 113;
    public static final int CANCEL_DOWNLOAD_EXIT = 115;
    public static final int CHANGE_EXTENSION = 106;
    public static final int CLOUD_USE_MOBILE_DATA = 117;
    public static final int DELETE_WARNING = 107;
    public static final int DETAIL = 102;
    public static final int NEW_FOLDER = 100;
    public static final int NONE = 0;
    public static final int OPERATION_FAILED = 108;
    public static final int OVERWRITE = 105;
    public static final int RENAME = 101;
    public static final int SERVICE_DOWNLOAD_FILE = 116;
    public static final int SHOW_DIALOG_USE_MOBILE_DATA = 111;
    public static final int SHOW_EXPLAIN_DATA = 112;
    public static final int SORT = 103;
    public static final int UNLOCK = 110;
    public static final int UNSUPPORTED_TYPE = 109;
    public static final int VIEWMODE = 104;
    /**
     * Created on the first getDialogFactory call and returned by every later call.
     */
    private static DialogFactory mDialogFactory = null;
    private String TAG = DialogFactory.class.getSimpleName();
    /**
     * Set by showInputText and nulled by clearDialog, together with helperTextLayout.
     */
    private EditText editText;
    private HelperTextLayout helperTextLayout;
    /**
     * End of the initial selection in showInputText: the base name without its extension for
     * files, or the whole text.
     */
    private int end;
    private Activity mCurrentActivity = null;
    /**
     * Replaced by each show call without dismissing the previous dialog, so only the latest dialog
     * can be dismissed or have its Save button toggled here.
     */
    private AlertDialog mAlertDialog = null;
    private int mDialogFunction = 0;
    /**
     * getInvalidStringIndex and replaceInvalidCharTo scan these nine strings from the last entry
     * to the first.
     */
    private final String[] INVALID_CHAR_LIST = new String[]{"\\", ":", "*", "?", "<", ">", "/", "|", "\""};

    /**
     * Rewrites the edited text whenever an edit brings in emoji or listed characters, or pushes it
     * past maxLength. It then puts the cleaned text back into ed and places the cursor after the
     * kept part of the insertion.
     */
    public final class EditTextWatcher implements TextWatcher {
        /**
         * Set just after the watcher rewrites the text, so that one following afterTextChanged
         * call is skipped and the error-styled counter from setCount(..., true) stays visible.
         */
        private boolean mIgnore = false;

        private final int INT_ONE = 1;
        /**
         * Also the length that showInputText trims the initial name to.
         */
        private int maxLength = 50;

        private String tail;
        EditText ed = null;
        /**
         * Filled as current/max, or as max/current for right-to-left languages.
         */
        String countFormat = "%d/%d";
        Activity activity;
        HelperTextLayout helperTextLayout;

        /**
         * onTextChanged and setCount call helperTextLayout and activity directly, so both must be
         * non-null before text changes arrive.
         */
        public EditTextWatcher(EditText editText, Activity activity, HelperTextLayout helperTextLayout) {
            ed = editText;
            this.activity = activity;
            this.helperTextLayout = helperTextLayout;
        }

        public EditTextWatcher() {

        }

        /**
         * True only when the chars at cursor and cursor+1 form a surrogate pair; a cursor that is
         * negative or at the last index returns false because there is no second char.
         */
        private boolean isSurrogatePair(CharSequence s, int cursor) {
            if (cursor < 0 || cursor + INT_ONE >= s.length())
                return false;
                
            return Character.isSurrogatePair(s.charAt(cursor), s.charAt(cursor + INT_ONE));    
            }

            /**
             * Up to 50 chars the counter is refreshed without error styling; above that it is left
             * as onTextChanged set it.
             */
            public void afterTextChanged(Editable s) {
        if (mIgnore) {
                mIgnore = false;
                return;
            }
            int curLength = s.length();
            Log.d(TAG, "afterTextChanged : curLength:" + curLength);
            if (curLength <= maxLength) {
                setCount(curLength, maxLength, false);
            }
        }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Works on a copy of the text: removes the offending input, trims any overflow, and counts
         * the removed chars in the local tail; only a non-zero tail causes the field to be
         * rewritten.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.d(TAG, "onTextChanged: source:" + s + " start:" + start + " before:" + before + " count:" + count);
            boolean isInputInvalid = false;
            int tail = 0;
            String newInput = s.toString();

            // If an emoji appears anywhere, the whole inserted segment s[start, start+count) is
            // removed. String.replace removes every occurrence of that segment, while a pure
            // deletion (count 0) gives an empty segment and leaves the text as it was.
            if (EmojiUtil.hasEmoji(newInput)) {
                String strCheckEmoji = newInput.substring(start, (start + count));
                newInput = newInput.replace(strCheckEmoji, "");
                isInputInvalid = true;
            }
            // The index only serves as a presence test; replaceInvalidCharTo then strips all nine
            // characters.
            int invalidIdx = getInvalidStringIndex(newInput);
            if (invalidIdx != -1) {
                isInputInvalid = true;
                newInput = replaceInvalidCharTo(newInput, "");
            }
            if (newInput == null) return;
            // Save is enabled only while the cleaned text is non-empty; this acts on whatever
            // dialog getAlertDialog holds at this moment.
            if (newInput.length() == 0) {
                setEnableOKBtn(false);
            } else {
                setEnableOKBtn(true);
            }
            if (isInputInvalid) {
                // For example, s "ab:c" cleans to "abc", giving a tail of 1.
                tail = s.length() - newInput.length();
                Log.i(TAG, "Invalid characters are removed : " + newInput);
            }
            // Example with 48 chars and 5 pasted at start 48: s length 53, overLength 3,
            // deletedCursor 5-0-3=2. this.tail is the substring from 53, which is empty, newInput
            // becomes its first 50 chars, and tail becomes 3.
            if (newInput.length() > maxLength) {
                // Cut the overflowing part out of the newly inserted text, keeping the text after it
                int overLength = newInput.length() - maxLength;
                int deletedCursor = count - tail - overLength;
                int countMosterTail = 0;
                if (deletedCursor < 0) {
                    Log.w(TAG, "offset is wrong.");
                }
                // Checks positions in s. If the cut point would split a surrogate pair, the cut
                // moves one char earlier so the high surrogate is dropped too.
                if (isSurrogatePair(s, start + deletedCursor - 1)) {
                    countMosterTail = -1;
                }
                // The text after the overflowing part of the insertion, kept and appended after
                // the cut.
                this.tail = newInput.substring(start + deletedCursor + overLength);
                newInput = newInput.substring(0, (start + deletedCursor + countMosterTail)).concat(this.tail);
                tail = s.length() - newInput.length();
                Log.d(TAG, "onTextChanged : Tail and deleted length:" + this.tail + ":" + tail);

            }
            // setText re-enters this method with clean text, which reaches the else branch and
            // clears the error. setCount(..., true) and the invalid-character message therefore
            // run after setText so that their error is the one left showing.
            if (tail != 0) {
                // Continuing the example: 48 + 5 - (53 - 50) = 50, the end of the kept insertion.
                int end = start + count - (s.length() - newInput.length());
                if (ed != null) {
                    // Exceptions here, such as setSelection with an out-of-range index, are logged
                    // and dropped, and mIgnore then stays false.
                    try {
                        ed.setText(newInput);
                        ed.setSelection(end);
                        setCount(newInput.length(), maxLength, true);
                        mIgnore = true;
                    } catch (Exception e) {
                        Log.e(TAG, "onTextChanged" + e.toString());
                    }
                }
                // Replaces the no-more-letters error that setCount has just set, so invalid input
                // takes priority in the message.
                if (isInputInvalid) {
                    helperTextLayout.setError(activity.getString(R.string.sp_Invalid_character));
                }
            } else {
                helperTextLayout.setError("");
            }
        }

        /**
         * With 12 chars the counter reads "12/50", or "50/12" for right-to-left languages; isError
         * also passes the error styling on to the counter.
         */
        private void setCount(int curLength, int maxLength, boolean isError) {
            if (isError) {
                helperTextLayout.setError(activity.getString(R.string.sp_no_more_letters_NORMAL));
            }
            if (UtilApi.isRTLLanguage()) {
                helperTextLayout.setCounter(String.format(countFormat, maxLength, curLength), isError);
            } else {
                helperTextLayout.setCounter(String.format(countFormat, curLength, maxLength), isError);
            }
        }
    }

    private DialogFactory() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DialogFactory getDialogFactory() {
        if (mDialogFactory == null) {
            mDialogFactory = new DialogFactory();
        }
        return mDialogFactory;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }

    /**
     * Every show path goes through here, so tapping outside cancels a dialog unless the caller
     * changes it afterwards. Always returns true.
     */
    private boolean setAlertDialog(AlertDialog dialog) {
        mAlertDialog = dialog;
        mAlertDialog.setCanceledOnTouchOutside(true);
        return true;
    }

    /**
     * Dismisses only a dialog that is showing and keeps the reference. Exceptions from dismiss are
     * logged, and the result is always true.
     */
    public boolean dismissCurDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            try {
                mAlertDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, "dismissCurDialog - AlertDialog dismiss makes exception:" + e.toString());
            }
        }
        return true;
    }

    public int getDialogFunction() {
        return mDialogFunction;
    }

    public void setDialogFunction(int mDialogFunction) {
        this.mDialogFunction = mDialogFunction;
    }

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    public void showNotifyNoTilte(int textId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        LayoutInflater mInflater = (LayoutInflater) getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mInflater.inflate(R.layout.notilte_popup,
                        null);
        TextView popupLabel = (TextView) layout.findViewById(R.id.popupLabel);
        popupLabel.setText(textId);
        builder.setView(layout);
        builder.setPositiveButton(R.string.sp_OK_NORMAL, null);
        setAlertDialog(builder.show());
    }

    /**
     * After show, the dialog is made cancelable again despite the builder setting. On a destroyed
     * activity nothing is shown and the previously recorded dialog stays in place.
     */
    public void showWarning(int titleId, int messageId, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(false);
        builder.setTitle(getCurrentActivity().getString(titleId));
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sp_OK_NORMAL, listener);
        if (!getCurrentActivity().isDestroyed()) {
            setAlertDialog(builder.show());
            getAlertDialog().setCancelable(true);
            getAlertDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public void showRemoveWarning(int messageId, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(true);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sp_Remove_NORMAL, listener);
        builder.setNegativeButton(R.string.sp_cancel_button, listener);
        setAlertDialog(builder.show());
    }

    /**
     * Builds on the given context, so this variant does not depend on setCurrentActivity.
     */
    public void showRemoveWarning(Context context, int messageId, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sp_Remove_NORMAL, listener);
        builder.setNegativeButton(R.string.sp_cancel_button, listener);
        setAlertDialog(builder.show());
    }
    
    public void showUnLock(int messageId, OnClickListener listener) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.sp_unlock_SHORT);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sp_Yes_NORMAL, listener);
        builder.setNegativeButton(R.string.sp_No_NORMAL, listener);
        setAlertDialog(builder.show());
    }

    /**
     * The content depends on mDialogFunction; any other value shows a dialog with no title,
     * message or buttons.
     */
    public void showUseMobileData(int messageId, final OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(true);

        String title;
        switch (mDialogFunction) {
            case SHOW_DIALOG_USE_MOBILE_DATA:
                builder.setTitle(R.string.sp_mobile_data_NORMAL);
                builder.setMessage(messageId);
                builder.setPositiveButton(R.string.sp_use_NORMAL, listener);
                builder.setNegativeButton(R.string.sp_cancel_button_NORMAL, listener);
                break;

            case CLOUD_USE_MOBILE_DATA:
                title = getCurrentActivity().getString(R.string.sp_allow_NORMAL);
                builder.setTitle(R.string.sp_mobile_networks_title);
                builder.setMessage(messageId);
                // The allow label is upper-cased with String.toUpperCase in the default locale
                // before being used as the button text.
                builder.setPositiveButton(title.toUpperCase(), listener);
                builder.setNegativeButton(R.string.sp_cancel_button_NORMAL, listener);
                break;

            default:
                break;
        }
        setAlertDialog(builder.show());
    }

    /**
     * The Close button reports through listener; touch-outside cancelling is already turned on by
     * setAlertDialog.
     */
    public void showNotification(String title, String message, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.sp_Close_NORMAL, listener);
        setAlertDialog(builder.show());
        if (getDialogFunction() == DETAIL) {
            getAlertDialog().setCanceledOnTouchOutside(true);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Returns the inflated layout. The field and its watcher are also kept in editText and
     * helperTextLayout for getEditText and clearDialog.
     */
    public LinearLayout showInputText(int titleId, String editString, final OnClickListener listener, boolean isFolder) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(getCurrentActivity(), R.layout.dialog_inputtext, null);
        // Names over 50 chars with a dot after position 0 keep their extension. For example, 56
        // x's plus ".txt": the base is cut to 46 chars plus ".txt", giving 50. Since the name has
        // at least 51 chars, the base always has enough chars for this substring.
        if (editString.length() > 50) {
            if (editString.lastIndexOf(".") > 0) {
                String mDisplayNameTemp = editString.substring(0, editString.lastIndexOf(".") - 1);
                String mExtNameTemp = editString.substring(editString.lastIndexOf(".") + 1, editString.length());
                if (mExtNameTemp.length() < 50) {
                    mDisplayNameTemp = mDisplayNameTemp.substring(0, 50 - (mExtNameTemp.length() + 1));
                    mDisplayNameTemp += "." + mExtNameTemp;
                    editString = mDisplayNameTemp;
                }
            }
            // Covers names with no usable dot or an extension of 50 chars or more: the name is
            // simply cut to its first 50 chars.
            if (editString.length() > 50) {
                editString = editString.substring(0, 50);
            }
        }
        helperTextLayout = linearLayout.findViewById(R.id.helperText);
        helperTextLayout.setErrorEnabled(true);
        helperTextLayout.setCounterEnabled(true);
        editText = (EditText) linearLayout.findViewById(R.id.editText);
        editText.setSingleLine();
        editText.setTypeface(null, 0);
        // The watcher is added before setText, so the initial name is cleaned and counted too. At
        // that moment the new dialog is not shown yet, so its Save button is set at the end of
        // this method.
        EditTextWatcher textWatcher = new EditTextWatcher(getEditText(), getCurrentActivity(), helperTextLayout);
        editText.addTextChangedListener(textWatcher);
        editText.setText(editString);
        if (isFolder) {
            editText.setHint(getCurrentActivity().getString(R.string.sp_Folder_name_NORMAL));
        } else {
            editText.setHint(getCurrentActivity().getString(R.string.sp_File_Name_NORMAL));
        }
        // Installed after the initial setText, so the initial text does not pass through these
        // filters.
        editText.setFilters(UtilApi.FileInputFilter.getInstance().getFilters());
        CharSequence text = editText.getText();
        String mCurrentText = text.toString();
        // The text ends up empty when the initial name is empty or was stripped by the watcher.
        // For example, a name with an emoji such as "😀photo.jpg" is removed entirely, and for
        // files only ".jpg" is restored.
        if (mCurrentText.isEmpty()) {
           if(!isFolder && editString.lastIndexOf(".") != -1){
            String ext = editString.substring(editString.lastIndexOf("."));
            editText.setText(ext);
           }
        } else {
            // For "report.pdf" the selection covers 0..6 ("report"), so typing replaces only the
            // base name; folders select everything.
            if (!isFolder && mCurrentText.lastIndexOf(".") != -1) {
                end = mCurrentText.substring(0, mCurrentText.lastIndexOf(".")).length();
            } else {
                end = mCurrentText.length();
            }
            editText.setSelection(0, end);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setView(linearLayout);
        builder.setTitle(getCurrentActivity().getString(titleId));
        builder.setNegativeButton(R.string.sp_Cancel_NORMAL, listener);
        builder.setPositiveButton(R.string.sp_Save, listener);
        setAlertDialog(builder.show());

        // Shows the keyboard 200 ms later, once the dialog window has focus; flag 1 is
        // SHOW_IMPLICIT. The activity and editText fields are read when the Runnable runs.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getCurrentActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 1);
            }
        }, 200);
        // The watcher's setEnableOKBtn call ran before this dialog was showing, so an empty field
        // disables Save here.
        if (mCurrentText.isEmpty()) {
            setEnableOKBtn(false);
        }
        return linearLayout;
    }
    
    /**
     * Returns false without change when no dialog is recorded, it is not showing, or it has no
     * positive button; returns true only after the button state is applied.
     */
    public boolean setEnableOKBtn(boolean enable) {
        if (getAlertDialog() == null) {
            Log.w(TAG, "setEnableOKBtn - Alert dialog is null");
            return false;
        }
        if (!getAlertDialog().isShowing()) {
            Log.w(TAG, "setEnableOKBtn - Alert dialog is showing false");
            return false;
        }
        if (getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) == null) {
            Log.w(TAG, "setEnableOKBtn - Alert positive button is null");
            return false;
        }
        getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);

        return true;
    }

    /**
     * Replaces the button View listeners of the shown dialog, so the default AlertDialog handling,
     * which dismisses the dialog after a click, no longer runs. The dialog stays open until the
     * caller dismisses it, for example after rejecting a name.
     */
    public LinearLayout showInputTextEx(int titleId, String editString, final OnClickListener listener, boolean isFolder) {

        final LinearLayout layout = showInputText(titleId, editString, listener, isFolder);
        final AlertDialog dialog = getAlertDialog();

        // Outside multi-window mode the keyboard is forced visible for this dialog.
        if (!FMSystem.isInMultiWindow()) {
            Window wm = dialog.getWindow();
            wm.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });

        getAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });

        return layout;
    }

    /**
     * Item taps report the item index as which, and Cancel reports BUTTON_NEGATIVE to the same
     * listener; selection marks the pre-checked item, with -1 for none.
     */
    public void showChooseMenu(int id, String[] strings, int selection, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(getCurrentActivity().getString(id));
        builder.setSingleChoiceItems(strings, selection, listener);
        builder.setNegativeButton(R.string.sp_Cancel_NORMAL, listener);
        setAlertDialog(builder.show());
    }

    /**
     * A titleId of 0 leaves the dialog without a title.
     */
    public void showTwoMenus(int titleId, String message, String positive, String negative, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        if (titleId != 0) {
            builder.setTitle(getCurrentActivity().getString(titleId));
        }
        builder.setMessage(message);
        builder.setPositiveButton(positive, listener);
        builder.setNegativeButton(negative, listener);
        setAlertDialog(builder.show());
    }

    public void showTwoMenuWarning(int titleId, int messageId, int ok, int cancel, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(getCurrentActivity().getString(titleId));
        builder.setMessage(messageId);
        builder.setPositiveButton(ok, listener);
        builder.setNegativeButton(cancel, listener);
        setAlertDialog(builder.show());
    }

    /**
     * The message is the messageId format filled with object. The layout is returned so the caller
     * can read the check box state when a button is clicked.
     */
    public LinearLayout showCheckBoxTwoMenus(int titleId, int checkStringId, int messageId, String object, int ok, int cancel, OnClickListener listener) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(getCurrentActivity(), R.layout.dialog_check_box, null);
        CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.dialogCheckBox);
        TextView messageView = (TextView) linearLayout.findViewById(R.id.dialogMessage);
        checkBox.setText(checkStringId);
        checkBox.setTypeface(null, 0);
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setView(linearLayout);
        builder.setCancelable(true);
        builder.setTitle(titleId);
        messageView.setText(getCurrentActivity().getString(messageId, object));
        builder.setPositiveButton(ok, listener);
        builder.setNegativeButton(cancel, listener);
        setAlertDialog(builder.show());
        return linearLayout;
    }
    
    /**
     * layoutId must contain a CheckBox with id chkId; a messageId of 0 or less shows no message.
     */
    public LinearLayout showCheckBoxOneMenus(int titleId, int checkStringId, 
                                                        int messageId, int ok, OnClickListener listener,
                                                        View.OnClickListener checkClickListener, int layoutId, int chkId) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(getCurrentActivity(), layoutId, null);
        CheckBox checkBox = (CheckBox) linearLayout.findViewById(chkId);
        checkBox.setTypeface(null, 0);
        checkBox.setText(checkStringId);
        checkBox.setOnClickListener(checkClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setView(linearLayout);
        builder.setCancelable(false);
        builder.setTitle(getCurrentActivity().getString(titleId));
        if (messageId > 0) {
            builder.setMessage(messageId);
        }
        builder.setPositiveButton(ok, listener);
        setAlertDialog(builder.show());
        // setAlertDialog's setCanceledOnTouchOutside(true) also makes the dialog cancelable, so
        // this call turns cancelling off again and the dialog closes only through its button.
        getAlertDialog().setCancelable(false);
        return linearLayout;
    }

    /**
     * OK and Cancel both report to listener, which tells them apart by the which argument.
     */
    public void showDownloadcancelMsg(int messageId, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(true);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.sp_OK_NORMAL, listener);
        builder.setNegativeButton(R.string.sp_cancel_button_NORMAL, listener);
        setAlertDialog(builder.show());
    }

    /**
     * The message is the given display name, shown as is, with Download and Cancel buttons.
     */
    public void showDownloadFileMsg(String mDisplayName, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setCancelable(true);
        builder.setMessage(mDisplayName);
        builder.setPositiveButton(R.string.sp_Download_NORMAL, listener);
        builder.setNegativeButton(R.string.sp_cancel_button_NORMAL, listener);
        setAlertDialog(builder.show());
    }

    private final String[] getInvalidCharList() {
        return INVALID_CHAR_LIST;
    }

    /**
     * Returns the index in INVALID_CHAR_LIST of the last-listed character found, not the first in
     * the text. For example, "a:b|c" gives 7 for "|" rather than 1 for ":"; null or clean input
     * gives -1.
     */
    public final int getInvalidStringIndex(String s) {
        if (s == null) {
            return -1;
        }

        final String[] charList = getInvalidCharList();
        for (int i = charList.length - 1; i >= 0; i--) {
            if (s.indexOf(charList[i]) != -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces every occurrence of each listed character; "a:b?c" with "" gives "abc". A null s
     * returns null, and a null replace returns s unchanged.
     */
    public final String replaceInvalidCharTo(String s, String replace) {
        if (s == null) {
            return null;
        }
        if (replace == null) {
            return s;
        }

        final String[] charList = getInvalidCharList();
        for (int i = charList.length - 1; i >= 0; i--) {
            if (s.indexOf(charList[i]) != -1) {
                s = s.replace(charList[i], replace);
            }
        }
        return s;
    }

    /**
     * Drops the references without dismissing anything; afterwards setEnableOKBtn returns false
     * until another dialog is shown.
     */
    public void clearDialog() {
        editText = null;
        helperTextLayout = null;
        mAlertDialog = null;
    }
}
