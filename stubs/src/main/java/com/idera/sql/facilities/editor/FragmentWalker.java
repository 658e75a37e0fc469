// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.facilities.editor;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.parsingframework.ifaces.IParserObject;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Walks the direct children of a fragment, each met as a walker of its own.
 */
public class FragmentWalker implements IParserObject {

    private final ISQLFragment fragment;
    private final Iterator<ISQLFragment> children;

    FragmentWalker(ISQLFragment fragment) {
        this.fragment = fragment;
        this.children = Arrays.asList(fragment.getOwnedFragments()).iterator();
    }

    public ISQLFragment getFragment() {
        return fragment;
    }

    /**
     * @return the walker of the next child, or null after the last one
     */
    public IParserObject getNextObject() {
        return children.hasNext() ? new FragmentWalker(children.next()) : null;
    }

    @Override
    public EnumParserObject getObjectType() {
        return EnumParserObject.FRAGMENT_WALKER;
    }
}
