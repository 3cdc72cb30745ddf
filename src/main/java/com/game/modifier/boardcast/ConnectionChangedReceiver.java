/*
 * Tracks the device's network type on each connectivity broadcast, sets the static bufferSize from
 * it, and tells registered listeners when the type changes. getNetworkType does the classifying,
 * and isSlowSubtype splits mobile links into slow and other. updateBufferSize is a separate path
 * that sets bufferSize straight from the active network without notifying anyone. The listener
 * list, bufferSize and lastNetworkType are static, so every receiver instance shares them.
 */
package com.game.modifier.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.game.modifier.dialog.NetUtil;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver
{
	/**
	 * Shared by all instances; addListener skips a listener that is already present, so each one
	 * is called once per change.
	 */
	private static ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>() ;
	public static int bufferSize = 1024;
	// network types: 1 slow mobile, 2 other mobile, 3 wifi, 4 not connected or other, 0 unknown
	public static int lastNetworkType = 4 ;
	private static int initialType = 4 ;
	private int mode = 0 ;

	public ConnectionChangedReceiver()
	{
		super() ;
		mode = 0 ;
	}

	public ConnectionChangedReceiver( int mode )
	{
		super() ;
		// Any other value leaves mode at 0, so the instance behaves like one built with no
		// argument.
		if( 0 == mode || 1 == mode )
			this.mode = mode ;
	}

	public static void addListener( NetworkChangeListener listener )
	{
		if( !listeners.contains( listener ) )
			listeners.add( listener ) ;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		try
		{
			KInfocHelper.reportLaunch();

			int newType = getNetworkType( context ) ;
			if( 0 == mode  )
			{
				// Types 4 and 0 fall to default and keep the previous size; for example, a drop
				// from wifi to disconnected leaves bufferSize at 100 KB.
				switch( newType )
				{
				case 1:
					bufferSize = 1024 * 5;
					break;
				case 2:
					bufferSize = 1024 * 30;
					break;
				case 3:
					bufferSize = 1024 * 100;
					break;
				default:
					break;
				}
			}
			else
				return ;

			// Listeners hear only of a real change; because lastNetworkType starts at 4, a first
			// broadcast that reports 4 is silent.
			if( newType != lastNetworkType )
			{
				lastNetworkType = newType ;
				for( NetworkChangeListener listener : listeners )
					listener.onNetworkTypeChanged( newType ) ;
			}
		}
		catch( Exception exception )
		{
			return ;
		}
	}

	private static boolean isSlowSubtype(int subtype)
	{
		switch (subtype)
		{
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return true;

		default:
			break;
		}

		return false;
	}

	public static int updateBufferSize( Context context )
	{		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// With no active network, bufferSize keeps its last value and that value is returned.
		if (null != info)
		{
			/*是wifi网络*/
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				bufferSize = 100 * 1024;
			}
			else
			{
				/*是2g、3g网络下*/
				if( isSlowSubtype( info.getSubtype() ) )
				{
					/*2g网络情况下*/
					bufferSize = 5 * 1024;
				}
				else
				{
					/*3g网络*/
					bufferSize = 30 * 1024;
				}
			}
		}

		return bufferSize;
	}

	public static int getNetworkType( Context context )
	{
		if( null == context )
			return 0 ;
		try
		{
			ConnectivityManager cm = ( ConnectivityManager )( context.getSystemService( Context.CONNECTIVITY_SERVICE ) ) ;
			NetworkInfo info = cm.getActiveNetworkInfo() ;
			// A network that exists but is not connected counts as 4, the same as having no
			// network.
			if( null == info || !info.isConnected() )
				return 4 ;

			switch( info.getType() )
			{
			case ConnectivityManager.TYPE_WIFI:			
				// Wifi gives 3 only when NetUtil.isWifi agrees, otherwise 4; every non-wifi type,
				// not only mobile, falls through to the subtype check.
				return NetUtil.isWifi(context) ? 3 : 4;
			}
			
			if( isSlowSubtype( info.getSubtype() ) )
				return 1 ;
			else
				return 2 ;

		}
		catch( Exception exception )
		{
			return 0 ;
		}
	}

}
