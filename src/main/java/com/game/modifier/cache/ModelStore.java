package com.game.modifier.cache;

import com.game.modifier.model.AppCacheModel;
import com.game.modifier.model.IDBModel;
import com.game.modifier.model.IDBModel.InputType;
import com.game.modifier.model.IDBModel.ModelType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ModelStore {
	
	private static ModelStore instance = null;
	
	public static synchronized ModelStore getInstance() {
		if (null == instance) {
			instance = new ModelStore();
		}
		return instance;
	}
	
	private ModelStore() {
	}
	
	/**
	 * Sets the input type and resets the model before any other check, so even a false return
	 * leaves the model reset. Returns false for unknown or database input, a model type with no
	 * file path, or a file that does not exist.
	 */
	public static boolean load(IDBModel model, InputType input) throws IOException {
		if (InputType.Input_Unknown == input) {
			return false;
		}
		model.setInputType(input);
		model.reset();
		if (InputType.Input_From_Database == input) {
			return false;
		} else {
			InputStream is = null;
			ModelType code = model.getModelType();
			String path = null;
			boolean isUsingFile = false;
			// Only file input sets a path. Resource input leaves is null and ends in a false
			// return.
			switch (code) {
			case Model_AppCache:
				if (model.getInputType() == InputType.Input_From_File) {
					path = CacheFiles.getCachePath(((AppCacheModel) model).getName());
					isUsingFile = true;
				}
				break;
			case Model_PushServiceID:
				if (model.getInputType() == InputType.Input_From_File) {
					path = CacheFiles.getPushServiceIdPath();
					isUsingFile = true;
				}
				break;
			}
			if (isUsingFile) {
				is = CacheFiles.openForRead(path);
			}
			if (null == is) {
				return false;
			}
			// Reads with the model's own format, so writeTo in save has to produce the same layout
			// for a round trip.
			DataInputStream dis = new DataInputStream(is);
			try {
				model.readFrom(dis);
			} finally {
				is.close();
				dis.close();
			}
		}
		return true;
	}
	
	/**
	 * Writes the model only when it was loaded from a file. Unknown and resource inputs return
	 * false, and any other input type returns true without writing.
	 */
	public static boolean save(IDBModel model) throws IOException {
		InputType input = model.getInputType();
		if (InputType.Input_Unknown == input) {
			return false;
		} else if (InputType.Input_From_Resource == input) {
			return false;
		} else if (InputType.Input_From_File == input) {
			OutputStream os = null;
			ModelType code = model.getModelType();
			switch (code) {
			case Model_AppCache:
				if (model.getInputType() == InputType.Input_From_File) {
					os = CacheFiles.openForWrite(CacheFiles
							.getCachePath(((AppCacheModel) model).getName()));
				}
				break;
			case Model_PushServiceID:
				if (model.getInputType() == InputType.Input_From_File) {
					os = CacheFiles.openForWrite(CacheFiles.getPushServiceIdPath());
				}
				break;
			}
			if (null == os) {
				return false;
			}
			// The file was opened without append, so the old content is already gone. An exception
			// in writeTo leaves a partly written file.
			DataOutputStream dos = new DataOutputStream(os);
			try {
				model.writeTo(dos);
				dos.flush();
			} finally {
				dos.close();
				os.close();
			}
		}
		return true;
	}
}
