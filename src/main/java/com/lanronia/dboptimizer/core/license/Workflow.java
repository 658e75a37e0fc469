package com.lanronia.dboptimizer.core.license;

/**
 * The Enum Workflow.
 */
public enum Workflow
{
    /**
     * Zero means no trial uses unless a higher count is already stored.
     */
    PROFILE(0),
    
    /**
     * Ten trial uses before the stored counter reaches zero.
     */
    TUNE(10);

    private int maximumUsagecount;

    /**
     * Instantiates a new workflow.
     * 
     * @param maximumUsagecount
     *            the maximum usagecount
     */
    private Workflow(int maximumUsagecount)
    {
        this.maximumUsagecount = maximumUsagecount;
    }
    
    /**
     * Gets the maximum usage count.
     * 
     * @return the maximum usage count
     */
    public int getMaximumUsageCount()
    {
        return maximumUsagecount;
    }
}
