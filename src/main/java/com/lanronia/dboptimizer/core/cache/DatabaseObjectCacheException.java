package com.lanronia.dboptimizer.core.cache;

/**
 * Exception that will be thrown when something goes wrong in the database object cache.
 * 
 */
public class DatabaseObjectCacheException extends Exception {
	
	/**
	 * Exception is Serializable, so the version ID is fixed explicitly.
	 */
	private static final long serialVersionUID = 1L;

	/***
	 * Constructor that simply calls its parent.
	 * 
	 * @param message description describing the exception
	 */
	public DatabaseObjectCacheException(String message) {
		// The message is passed to Exception unchanged.
		super(message);
	}

}
