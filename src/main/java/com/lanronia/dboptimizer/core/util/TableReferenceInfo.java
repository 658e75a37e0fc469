/*
 * Pairs a table alias with the SQL fragment it came from. Equality and hashing use the alias and
 * the fragment's start and end positions, not the fragment object itself.
 */
package com.lanronia.dboptimizer.core.util;

import com.idera.sql.model.ifaces.ISQLFragment;

/**
 * Class to hold TableReference Information
 *
 */
public final class TableReferenceInfo {
    private final String alias;
    private final ISQLFragment frag;
    
    public TableReferenceInfo(String alias, ISQLFragment frag){
        this.alias = alias;
        this.frag = frag;
    }
    
    public String getAlias() {
        return alias;
    }

    public ISQLFragment getFrag() {
        return frag;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TableReferenceInfo){
            TableReferenceInfo other = (TableReferenceInfo) obj;
            // Two fragment objects covering the same span count as equal. A null alias or fragment
            // causes a NullPointerException here.
            if (this.alias.equals(other.alias) &&
                this.frag.getStart() == other.frag.getStart() &&
                this.frag.getEnd() == other.frag.getEnd()){
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 3;
        // For example, with alias hash h, start 10 and end 20, the result is ((57 + h) * 19 + 10)
        // * 19 + 20, which is 20787 + 361h.
        result = 19 * result + alias.hashCode();
        result = 19 * result + frag.getStart();
        result = 19 * result + frag.getEnd();
        return result;
    }
    
    
}
