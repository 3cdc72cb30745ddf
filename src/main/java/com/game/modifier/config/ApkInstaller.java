/*
 * Opens the system package installer for an APK given as a URI string or a plain file path, and
 * returns false if that activity could not be started.
 */
package com.game.modifier.config;

import android.content.Intent;
import android.net.Uri;

import com.game.modifier.DaemonApplication;
import com.game.modifier.dialog.Logger;

import java.io.File;

public final class ApkInstaller
{
	public static boolean installApk( String packStr )
	{
		Intent installIntent = new Intent() ;
		installIntent.setAction(Intent.ACTION_VIEW);
		boolean isOk = true ;	
		Uri fileUri = Uri.parse( packStr );
		String scheme = fileUri.getScheme();
		// A string with no scheme, such as a bare path, is turned into a file URI.
		if(scheme == null) {
			File file = new File( packStr );
			fileUri = Uri.fromFile( file );
		}
		installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		// Needed because startActivity is called on the application context, not on an activity.
		installIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) ;
		try
		{
			DaemonApplication.appContext.startActivity( installIntent ) ;
		}
		catch( Exception exception )
		{
			Logger.error( "CAppTask", exception ) ;
			isOk = false ;
		}

		return isOk ;
	}
}
