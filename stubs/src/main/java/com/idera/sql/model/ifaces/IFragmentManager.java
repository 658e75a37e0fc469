// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.ifaces;

import com.idera.sql.model.infrastructure.ParseInfo;

import java.io.IOException;

/**
 * Parses statements of one dialect.
 */
public interface IFragmentManager {

    ParseInfo parse(String statement) throws IOException;
}
