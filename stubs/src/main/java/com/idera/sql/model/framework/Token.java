// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.framework;

import com.idera.sql.parsingframework.ifaces.IToken;

/**
 * A name token.
 */
public final class Token implements IToken {

    private final String value;

    private Token(String value) {
        this.value = value;
    }

    /**
     * @return the token of the text, or null for no text
     */
    static Token of(String value) {
        return value == null ? null : new Token(value);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public EnumParserObject getObjectType() {
        return EnumParserObject.TOKEN;
    }

    @Override
    public String toString() {
        return value;
    }
}
