package com.lanronia.dboptimizer.core.tunermanager;

/**
 * The interface like Bind Varible object
 *
 */
public interface ISimpleBindVariable {
	/**
	 * Read-only view of a bind variable that is handed to the tuner with the statements.
	 */
	String getName();
	String getType();
	Object getValue();
	int getPosition();
}
