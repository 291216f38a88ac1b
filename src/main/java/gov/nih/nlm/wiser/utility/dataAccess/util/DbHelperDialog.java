package gov.nih.nlm.wiser.utility.dataAccess.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import gov.nih.nlm.wiser.utility.R;

/**
 * This class deals with dialogs pertaining to DatabaseHelper.
 */
public class DbHelperDialog {
	private ProgressDialog initDialog;
	private Context mCtx;
	
	/**
	 * Constructor which sets the application context.
	 * @param ctx	context of application
	 */
	public DbHelperDialog(Context ctx){
		mCtx = ctx;
	}
	
	/**
	 * This method shows dialogs depending on the input {@link DatabaseHelper.DbInitStatus} value.
	 * @param status {@link DatabaseHelper.DbInitStatus}
	 */
	public void showDialog(DatabaseHelper.DbInitStatus status){
		switch(status){
		case FIRST_INIT:
			// The dialog is indeterminate and cannot be cancelled, so the user cannot back out
			// while the database is being extracted.
			initDialog = ProgressDialog.show(mCtx,
					mCtx.getString(R.string.DbInit_Msg_Title),
					mCtx.getString(R.string.DbInit_Msg_FirstExtract), true, false);
			break;
		case OVERWRITE:
			initDialog = ProgressDialog.show(mCtx,
					mCtx.getString(R.string.DbInit_Msg_Title),
					mCtx.getString(R.string.DbInit_Msg_RewriteExtract), true, false);
			break;
		case VALID:
			break;
		// Any status other than FIRST_INIT, OVERWRITE or VALID is treated as an initialization
		// failure.
		default:
			AlertDialog alertDialog = new AlertDialog.Builder(mCtx)
			.setTitle(mCtx.getString(R.string.DbInit_Error_Title))
			.setMessage(mCtx.getString(R.string.DbInit_Error_Msg)).create();
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mCtx
					.getString(R.string.DbInit_Error_Button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Closing the error dialog ends the whole process, because the app
							// cannot continue without a usable database.
							System.exit(0);
						}
					});
			alertDialog.show();
			break;
		}
	}
	
	/**
	 * Dismisses the initialization dialog.
	 */
	public void dismiss(){
		// Call this only after showDialog with FIRST_INIT or OVERWRITE, since nothing else assigns
		// initDialog.
		initDialog.dismiss();
	}
	
}
