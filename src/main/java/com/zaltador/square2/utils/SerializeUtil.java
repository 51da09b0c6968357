/*
 * Writes one Serializable object to a file with Java object streams and reads it back. The file
 * name is path followed directly by a simple class name, with no separator inserted. Every error
 * is printed and swallowed, so serialize then writes nothing and deserialize returns null.
 */
package com.zaltador.square2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtil<T extends Serializable> {

	private String path;

	public SerializeUtil(String path){
		this.path = path;
	}
	
	public SerializeUtil(){}

	public void serialize(T obj) {
		try {
			String name = obj.getClass().getSimpleName();
			if (path == null) {
				throw new IllegalArgumentException(
						"path is null, please use constructor with param");
			}
			File file = new File(path + name);
			if(!file.exists()){
				file.createNewFile();
			}
			// This uses Java object serialization and replaces any previous content.
			FileOutputStream fs = new FileOutputStream(file);
			serialize(obj, fs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void serialize(T obj, FileOutputStream fs) {
		try {
			// Closing the ObjectOutputStream also closes fs, so the caller's stream can't be used
			// afterwards.
			ObjectOutputStream os = new ObjectOutputStream(fs);
			os.writeObject(obj);
			os.flush();
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	
	public T deserialize(String ObjectName){
		T obj = null;
		try{
			FileInputStream fis = new FileInputStream(path+ObjectName);
			obj = deserialize(fis);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * The unchecked cast doesn't verify the type, so a file holding another class fails later
	 * where T is used rather than here.
	 */
	@SuppressWarnings("unchecked")
	public T deserialize(FileInputStream fis){
		T obj = null;
		try{
			ObjectInputStream is = new ObjectInputStream(fis);
			obj = (T) is.readObject();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return obj;
	}

}
