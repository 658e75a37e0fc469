// Stand-in for the host platform's server version; the platform itself can't be had here.
package com.lanronia.dbconnection;

/**
 * A server version as major and minor number, parsed from text such as "9.0" or "15".
 */
public final class ServerVersion implements Comparable<ServerVersion> {

    /** SQL Server 2005. */
    public static final ServerVersion V9_0 = new ServerVersion(9, 0);

    private final int major;
    private final int minor;

    public ServerVersion(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /**
     * @param text the version as "major[.minor[...]]"; null or empty gives 0.0
     */
    public static ServerVersion parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new ServerVersion(0, 0);
        }
        String[] parts = text.trim().split("\\.");
        return new ServerVersion(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }

    @Override
    public int compareTo(ServerVersion other) {
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }
}
