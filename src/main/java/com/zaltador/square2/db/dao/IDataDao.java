/*
 * Contract for reading and storing JSON text keyed by request URL and parameters.
 */
package com.zaltador.square2.db.dao;

public interface IDataDao {
	
	String getJson(String url,String params);

	void saveJson(String url, String params, String json);
	
}
