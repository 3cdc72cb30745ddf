/*
 * Callback that is handed the new type code when ConnectionChangedReceiver sees the network type
 * change.
 */
package com.game.modifier.boardcast;

public interface NetworkChangeListener
{
	public void onNetworkTypeChanged( int networkType ) ;
}
