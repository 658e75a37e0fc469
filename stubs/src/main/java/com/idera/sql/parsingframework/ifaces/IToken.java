// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.parsingframework.ifaces;

/**
 * A name token; its value and its text are the name as written, delimiters included.
 */
public interface IToken extends IParserObject {

    String getValue();
}
