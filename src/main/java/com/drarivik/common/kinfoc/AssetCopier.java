/*
 * Copies two bundled assets, kfmt.dat and kctrl.dat, into the app's private files directory so
 * they can be read from disk. copyConfigFiles builds each target path and passes it to copyAsset.
 * copyAsset first checks what is already at that path: an identical regular file is kept, a
 * differing file is deleted and a directory is removed. It then streams the asset over in
 * 4096-byte chunks, using FileHashUtil hashes so that a file is rewritten only when its content
 * differs.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetCopier {
	public static boolean copyConfigFiles(Context context) {
		boolean result = false;
		if (context != null) {
			File filesDir = context.getFilesDir();
			if (filesDir != null) {
				// Both copies are attempted even if the first fails, because each result is stored
				// before they are combined; a null context or files directory gives false.
				boolean formatCopied = copyAsset(context, "kfmt.dat", (new StringBuilder()).append(filesDir.getAbsolutePath()).append(File.separatorChar).append("kfmt.dat").toString());
				boolean controlCopied = copyAsset(context, "kctrl.dat", (new StringBuilder()).append(context.getFilesDir().getAbsolutePath()).append(File.separatorChar).append("kctrl.dat").toString());
				
				if (formatCopied && controlCopied)
					result = true;
			}
		}
		
		return result;
	}
	
	// Copies an asset to the target path unless an identical file is already there.
	private static boolean copyAsset(Context context, String assetName, String targetPath)
    {
        FileOutputStream out = null;
        boolean result = true;
        
        InputStream inStrm = null;
        if ((context == null) || (targetPath == null) || (assetName == null)) 
        {
            result = false;
        }
        else 
        {
            boolean bExists = false;
            AssetManager assetManager;

            try
            {
                // Any exception while checking or clearing the existing target ends the method
                // with false before copying starts.
                assetManager = context.getAssets();
                File file = new File(targetPath);
                bExists = file.exists();
                if (bExists) 
                {
                    if (file.isFile()) 
                    {
                        String fileHash = FileHashUtil.computeHash(file);
                        try 
                        {
                            inStrm = assetManager.open(assetName);
                        }catch (IOException e)
                        {
                            inStrm = null;
                        }
                        
                        String assetHash = FileHashUtil.computeHash(inStrm);
                        // Matching hashes mean the file already holds the asset, so the stream is
                        // closed and true is returned without rewriting.
                        if (fileHash.equals(assetHash)) 
                        {
                            if (inStrm != null) 
                            {
                                inStrm.close();
                            }
                            return result;
                        }
                        
                        if (inStrm != null) 
                        {
                            inStrm.close();
                        }
                        file.delete();
                    }
                    else
                    {
                        // A directory at the target path would prevent opening an output file
                        // there, so it is removed first.
                        FileUtil.deleteDirectory(targetPath);
                    }
                }
            }
            catch (Exception e) 
            {
                result = false;
                return result;
            }
            
            try
            {
                // The asset is opened afresh, since any stream used for hashing has been closed.
                inStrm = null;
                try
                {
                    inStrm = assetManager.open(assetName);
                    out = new FileOutputStream(targetPath);
                }catch (IOException e)
                {
                    out = null;
                }

                byte[] data = new byte[4096];

                while (true) 
                {
                    // read returns -1 at end of stream, ending the loop; if either open failed,
                    // the null stream makes read, write or flush throw, which the catch below
                    // turns into false.
                    int read = inStrm.read(data);
                    if (read <= 0) 
                    {
                        break;
                    }
                    out.write(data, 0, read);
                }
                inStrm.close();
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                result = false;
            }
        }
        return result;
    }
}
