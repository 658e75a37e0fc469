// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.parsingframework.ifaces;

/**
 * An element of a parse tree: a fragment (met through its walker) or a token.
 */
public interface IParserObject {

    enum EnumParserObject {
        FRAGMENT_WALKER, TOKEN
    }

    EnumParserObject getObjectType();
}
