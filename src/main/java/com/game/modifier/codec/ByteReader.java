/*
 * Reads UTF-8 strings of given byte lengths from a byte array, one after another, moving a shared
 * cursor forward.
 */
package com.game.modifier.codec;

import com.game.modifier.dialog.Logger;

import java.io.UnsupportedEncodingException;

public final class ByteReader
{
	private byte data[] ;
	private int position ;
	public ByteReader( byte[] data )
	{
		this.data = data ;
		this.position = 0 ;
	}

	public final String readString( int len )
	{
		String s = null ;
		// A negative or too-long length returns null and leaves the position unchanged; for
		// example, 3 bytes left and len 5 gives null.
		if( len >= 0 && this.data.length - this.position >= len )
		{
			this.position += len ;
			try
			{
				s = new String( this.data, this.position - len, len, "UTF-8" ) ;
			}
			catch( UnsupportedEncodingException e )
			{
				Logger.error( "DecodeHelper", e ) ;
				s = null ;
			}
		}
		return s ;
	}
}
