// Stand-in for the SQL parser library, which can't be had here; parsing is handed on to JSqlParser.
package com.idera.sql.model.framework;

import com.idera.sql.model.ifaces.ISQLFragment;
import com.idera.sql.model.infrastructure.EnumFragmentType;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.EnumSQLTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import net.sf.jsqlparser.parser.ASTNodeAccess;

/**
 * A fragment over a part of JSqlParser's statement tree. Changes are made to that tree, so the
 * root's SQL, JSqlParser's rendering of the statement, shows them.
 */
public class SQLFragment implements ISQLFragment {

    private final EnumFragmentType type;
    private final Object node;
    private final List<SQLFragment> children = new ArrayList<SQLFragment>();
    private SQLFragment parent;
    private EnumParserVersion parserVersion;

    /**
     * @param node the JSqlParser object that this fragment renders, or null to render the children
     */
    public SQLFragment(EnumFragmentType type, Object node) {
        this.type = type;
        this.node = node;
    }

    <T extends SQLFragment> T add(T child) {
        ((SQLFragment) child).parent = this;
        children.add(child);
        return child;
    }

    /**
     * Removes a child, and its part of the statement.
     */
    public void remove(SQLFragment child) {
        child.removeFromStatement();
        children.remove(child);
    }

    /**
     * Takes this fragment's part out of the statement tree; the stand-in does so for chained
     * queries only.
     */
    void removeFromStatement() {
        throw new UnsupportedOperationException("Only chained queries can be removed");
    }

    List<SQLFragment> getChildren() {
        return children;
    }

    public EnumParserVersion getParserVersion() {
        return parent == null ? parserVersion : parent.getParserVersion();
    }

    void setParserVersion(EnumParserVersion parserVersion) {
        this.parserVersion = parserVersion;
    }

    @SuppressWarnings("unchecked")
    <T> T[] childrenOf(EnumFragmentType childType, T[] array) {
        List<Object> found = new ArrayList<Object>();
        for (SQLFragment child : children) {
            if (child.type == childType) {
                found.add(child);
            }
        }
        return (T[]) found.toArray(array);
    }

    @Override
    public EnumFragmentType getType() {
        return type;
    }

    @Override
    public ISQLFragment getParent() {
        return parent;
    }

    @Override
    public ISQLFragment[] getFragments(EnumFragmentType fragmentType) {
        List<ISQLFragment> found = new ArrayList<ISQLFragment>();
        collect(fragmentType, found);
        return found.toArray(new ISQLFragment[found.size()]);
    }

    private void collect(EnumFragmentType fragmentType, List<ISQLFragment> found) {
        for (SQLFragment child : children) {
            if (child.type == fragmentType) {
                found.add(child);
            }
            child.collect(fragmentType, found);
        }
    }

    @Override
    public ISQLFragment getFragment(EnumFragmentType fragmentType) {
        ISQLFragment[] found = childrenOf(fragmentType, new ISQLFragment[0]);
        return found.length == 0 ? null : found[0];
    }

    @Override
    public ISQLFragment[] getOwnedFragments() {
        return children.toArray(new ISQLFragment[children.size()]);
    }

    @Override
    public String getTokenByTypeValue(EnumSQLTypes tokenType) {
        return null;
    }

    /**
     * @return the offset of the fragment's first character in the parsed text, or -1
     */
    @Override
    public int getStart() {
        if (node instanceof ASTNodeAccess && ((ASTNodeAccess) node).getASTNode() != null) {
            return ((ASTNodeAccess) node).getASTNode().jjtGetFirstToken().absoluteBegin;
        }
        return children.isEmpty() ? -1 : children.get(0).getStart();
    }

    /**
     * @return the offset after the fragment's last character in the parsed text, or -1
     */
    @Override
    public int getEnd() {
        if (node instanceof ASTNodeAccess && ((ASTNodeAccess) node).getASTNode() != null) {
            return ((ASTNodeAccess) node).getASTNode().jjtGetLastToken().absoluteEnd;
        }
        return children.isEmpty() ? -1 : children.get(children.size() - 1).getEnd();
    }

    @Override
    public String getSQL() {
        if (node != null) {
            return node.toString();
        }
        StringJoiner sql = new StringJoiner(" ");
        for (SQLFragment child : children) {
            sql.add(child.getSQL());
        }
        return sql.toString();
    }

    @Override
    public String toString() {
        return getSQL();
    }
}
