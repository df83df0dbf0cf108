package velleren.updtsoft.softwareappgameupadate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Runs when a package is removed. When it is the package whose uninstall the details screen asked
 * for, it closes any open detail or update-list screen, removes the row saved in "packagepref" from
 * the matching table, then reopens that list so it shows current data.
 */
public class UninstallIntentReceiver extends BroadcastReceiver {

	String stringappsrc=null;

	DatabaseHelper myDb;

	@Override
	public void onReceive(Context context, Intent intent) {

		myDb=new DatabaseHelper(context);

		// Any other package's removal, or one that no uninstall asked for, is left alone.
		if (!intent.getData().getSchemeSpecificPart().equals(
				context.getSharedPreferences("packagepref", Context.MODE_PRIVATE).getString("pckname", null))) {
			return;
		}

		try {
			// Failures while finishing a screen are ignored so the cleanup below still runs.
			if (AppDetailsActivity.mAppDetailContext != null){
				((Activity)AppDetailsActivity.mAppDetailContext).finish();
			}
		}catch (Exception e){

		}

		try {
			if (PendingUpdatesActivity.mPendingUpdatesContext != null){
				((Activity)PendingUpdatesActivity.mPendingUpdatesContext).finish();
			}
		}catch (Exception e){

		}

		try {
			if (SystemAppsUpdateActivity.mSystemAppsUpdateContext != null){
				((Activity)SystemAppsUpdateActivity.mSystemAppsUpdateContext).finish();
			}
		}catch (Exception e){

		}

		final SharedPreferences packageprefrence = context.getSharedPreferences("packagepref", Context.MODE_PRIVATE);

		stringappsrc = packageprefrence.getString("appsrc", null);
		Log.e("stringappsrc",stringappsrc+"-");

		int mpckrecordid=packageprefrence.getInt("pckrecordid",-1);
		Log.e("mpckrecordid",mpckrecordid+"-");

		// -1 means no record was saved. Only "pending" and "systemapp" pick a table; any other
		// value deletes nothing.
		if (mpckrecordid>-1 && stringappsrc!=null){
			if (stringappsrc.equalsIgnoreCase("pending")){

				myDb.deleteUninstalledApp(mpckrecordid);

			}else
			if (stringappsrc.equalsIgnoreCase("systemapp")){

				myDb.deleteSystemUninstalledApp(mpckrecordid);

			}
		}
		// The request is used up, so a later removal of the same package is not taken for it.
		packageprefrence.edit().remove("pckrecordid").remove("pckname").commit();

		if (stringappsrc!=null){
			if (stringappsrc.equalsIgnoreCase("pending")){
				Intent listIntent = new Intent(context, PendingUpdatesActivity.class);
				// NEW_TASK is required because a receiver's context is not an activity.
				listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(listIntent);

			}else
			if (stringappsrc.equalsIgnoreCase("systemapp")){
				Intent listIntent = new Intent(context, SystemAppsUpdateActivity.class);
				listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(listIntent);
			}
		}


	}

}
