/*
 * Shows a horizontal progress dialog for a file operation and ends it with a toast. Every public
 * method acts only when the mode given to the constructor is 40; in any other mode all calls do
 * nothing. initAndSetWorkingStrigsIDs must run first, because it stores the string resource ids
 * and builds the dialog. start then sets the maximum and shows the dialog, and setProgress updates
 * the bar, message and percentage title. stop or one of the cancel overloads shows a result toast
 * and dismisses the dialog. The dialog's cancel button reports back only through the handler,
 * using code 505 and the panel id.
 */
package com.lge.filemanager.multiwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.filemanager.MsgProvider;
import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;

public class FileOpView {

    private static final String TAG = FileOpView.class.getSimpleName();

    private Activity mActivity;
    private Handler mHandler;
    /**
     * Display mode; only 40, the progress panel mode, shows anything.
     */
    private int mProgressMode;
    /**
     * Sent as arg1 of the cancel message so the handler knows which panel was canceled.
     */
    private int mProgressPanelID;
    /**
     * Maximum set by start; used as the divisor for the percentage in setProgress.
     */
    private int mProgressTotal;

    //widgets
    private ProgressDialog mProgressDialog = null;

    //strings
    int mID_OperationStatic;
    /**
     * String resource ids filled by initAndSetWorkingStrigsIDs; the dynamic one is formatted with
     * a percentage, the processed one with a count.
     */
    int mID_OperationDynamic;
    int mID_OpearationFinished;
    int mID_OperationFail;
    int mID_OperationUnableToLabel;
    int mID_OperationProcessed;
    int mID_OperationCancel;
    int mID_OperationCanceled;

/***************************************************************************************************/
    protected FileOpView( Activity activity, Handler handler, int mode, int panelID ) {
        mHandler = handler;
        mActivity = activity;
        mProgressMode = mode;
        mProgressPanelID = panelID;
    }
/***************************************************************************************************/
    public void start( int totalWorks , String initWorkItem ) {
        // Stored before the mode check, so setProgress percentages use the total from the latest
        // start.
        mProgressTotal = totalWorks;

        // 40: progress panel mode
        if ( mProgressMode == 40 ) {
            Log.i( TAG, "start showing view. mProgressMode = " + mProgressMode );
            if ( mProgressDialog != null ) {
                mProgressDialog.setMax( mProgressTotal );
                mProgressDialog.setMessage( initWorkItem );

                try {
                    // Any exception from showing the dialog or restyling its message is logged and
                    // swallowed, so the operation carries on without the panel.
                    mProgressDialog.show();
                    TextView textObj = (TextView) mProgressDialog
                            .findViewById( FMUtils.getIdId( "message" ) );
                    // One line, truncated at the start, so long text keeps its end visible.
                    textObj.setSingleLine();
                    textObj.setEllipsize( TextUtils.TruncateAt.START );
                } catch ( Exception exptn ) {
                    Log.e( TAG, "Exception:" + exptn.toString() );
                }
            }
        }
    }
/***************************************************************************************************/
    public void stop( int finalProgress ) {
        if ( mProgressMode == 40 ) {
            Log.i( TAG, "stop showing view. mProgressMode = " + mProgressMode );

            // A value of -1 in either field skips the toast; e.g. stop(3) formats 3 into the
            // processed message.
            if ( mID_OperationProcessed != -1 && finalProgress != -1 ) {
                Log.i( TAG, "stop : " + mActivity.getString( mID_OperationProcessed ) );
                // When the formatted text reads "Deleted" in any letter case, the shared message
                // provider shows its own fixed string instead of a direct toast.
                if( mActivity.getString( mID_OperationProcessed, finalProgress ).equalsIgnoreCase( "Deleted" ) ) {
                    MsgProvider.getMsgProvider().showToastMsg( R.string.sp_Deleted_NORMAL, Toast.LENGTH_SHORT );
                } else {
                Toast.makeText( mActivity, mActivity.getString( mID_OperationProcessed, finalProgress ), Toast.LENGTH_SHORT ).show();
            }
            }
            // Dismiss failures are only logged, so the result toast is still shown and the method
            // returns normally.
            try {
                if ( null != mProgressDialog ) {
                    mProgressDialog.dismiss();
                }
            } catch ( Exception exptn ) {
                Log.e( TAG, "Exception:" + exptn.toString() );
            }
            Log.i( TAG, "stop showing view. mProgressMode = " + mProgressMode );
        }
    }
/***************************************************************************************************/
    public void cancel( boolean error ) {

        if ( mProgressMode == 40 ) {
            Log.i( TAG, "cancel fileOperator view. mProgressMode = " + mProgressMode );

            // error selects the failure string, otherwise the canceled string; both are resource
            // ids passed straight to Toast.
            if ( error ) {
                Toast.makeText( mActivity, mID_OperationFail, Toast.LENGTH_SHORT ).show();
            } else {
                Toast.makeText( mActivity, mID_OperationCanceled, Toast.LENGTH_SHORT )
                        .show();
            }

            try {
                if ( null != mProgressDialog ) {
                    mProgressDialog.dismiss();
                }
            } catch ( Exception exptn ) {
                Log.e( TAG, "Exception:" + exptn.toString() );
            }
            Log.i( TAG, "stop showing view. mProgressMode = " + mProgressMode );
        }
    }
/***************************************************************************************************/
    // copy/move cancel
    public void cancel( boolean error, String errMsg ) {
        if( mProgressMode == 40 ) {
             Log.i(TAG, "cancel fileOperator view. mProgressMode = " + mProgressMode);

             if( error ) {
            // A non-null errMsg replaces the generic failure string as the toast text.
            if( errMsg != null )
                 Toast.makeText( mActivity, errMsg, Toast.LENGTH_SHORT ).show();
                else
                     Toast.makeText( mActivity, mID_OperationFail, Toast.LENGTH_SHORT ).show();
             } else {
            Toast.makeText( mActivity, mID_OperationCanceled, Toast.LENGTH_SHORT ).show();
             }

             try {
            if ( null != mProgressDialog ) {
                    mProgressDialog.dismiss();
            }
             } catch ( Exception exptn ) {
            Log.e( TAG, "Exception:" + exptn.toString() );
             }
             Log.i( TAG, "stop showing view. mProgressMode = " + mProgressMode );
        }
    }
/***************************************************************************************************/
    // copy/move cancel
    public void cancel( boolean error, String errMsg, int errCount ) {
        if ( mProgressMode == 40 ) {
            // 14: no free space
            if ( errCount == 14 )
                Toast.makeText( mActivity, R.string.sp_Storage_full_NORMAL,
                        Toast.LENGTH_SHORT ).show();

            try {
                if ( null != mProgressDialog ) {
                    mProgressDialog.dismiss();
                }
            } catch ( Exception exptn ) {
                Log.e( TAG, "Exception:" + exptn.toString() );
            }
        }
    }
/***************************************************************************************************/
    public void setProgress( int progress, String workItem ) {
        if ( mProgressMode == 40 ) {
            if ( mProgressDialog != null ) {
            	// Progress is in the same units as the maximum given to start; the title turns it
            	// into a percentage.
            	mProgressDialog.setProgress( progress );
            	mProgressDialog.setMessage( workItem );
                mProgressDialog.setTitle(
                        mActivity.getString( mID_OperationDynamic, getPercentageIntValue( progress ) ) );
                // The cancel button label is rewritten on each update; setButton in
                // initFillViewOperator placed the button in the positive slot.
                mProgressDialog.getButton( DialogInterface.BUTTON_POSITIVE ).setText( mID_OperationCancel );
            }
        }
    }
/***************************************************************************************************/
     private int getPercentageIntValue( int progress ) {
        // Integer percentage capped at 100. E.g. a total of 250 and progress of 125 give 12500 /
        // 250 = 50, while progress of 300 gives 120, which is returned as 100.
        int value = progress * 100 / mProgressTotal;
        return ( value <= 100 ) ? value : 100;
    }
/***************************************************************************************************/
    public void initAndSetWorkingStrigsIDs( int idStaticText, int idDynamicText,
            int idFinishedText, int idFailText, int idOperationUnableToCopy, int idProgressedText,
            int idCancelText, int idCanceled, int idWithChild) {
        // set strings ids
        mID_OperationStatic = idStaticText;
        mID_OperationDynamic = idDynamicText;
        mID_OpearationFinished = idFinishedText;
        mID_OperationFail = idFailText;
        mID_OperationUnableToLabel = idOperationUnableToCopy;
        mID_OperationProcessed = idProgressedText;
        mID_OperationCancel = idCancelText;
        mID_OperationCanceled = idCanceled;
        // initialize
        initFillViewOperator();
    }
/***************************************************************************************************/
    private void initFillViewOperator() {
        if ( mProgressMode == 40 ) {
            mProgressDialog = new ProgressDialog( mActivity );
            mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
            // The title starts at 0 percent.
            mProgressDialog.setTitle( mActivity.getString( mID_OperationDynamic, 0 ) );
            mProgressDialog.setMessage( "" );
            // Not cancelable, so back or outside touches cannot close it; the cancel button is the
            // user's only exit.
            mProgressDialog.setCancelable( false );
            // Null formats hide the numeric count and percent labels under the bar; the percentage
            // appears in the title instead.
            mProgressDialog.setProgressNumberFormat( null );
            mProgressDialog.setProgressPercentFormat( null );
            mProgressDialog.setButton( mActivity.getString( mID_OperationCancel ),
                    new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int which ) {
                            // Posts code 505, the value FileOperator.setStatus reads as a cancel
                            // request, with arg1 set to this panel's id.
                            Message msg = new Message();
                            // 505: file operation thread canceled
                            msg.what = 505;
                            msg.arg1 = mProgressPanelID;// panel ID to update
                            mHandler.sendMessage( msg );

                        }
                    } );
       }
    }
/***************************************************************************************************/
}
