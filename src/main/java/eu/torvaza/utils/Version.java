/*
 * Parses dotted version strings into numbers and orders them part by part; AppUtils uses it to
 * compare the installed version with a required one.
 */
package eu.torvaza.utils;

public class Version implements Comparable<Version> {

    private final int[] mParts;

    public Version(String version) {
        // A null string gives no parts, which compares equal to "0".
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // only the leading digits count ("3-debug" is 3)
            int n = 0;
            for (char c : parts[i].toCharArray()) {
                if (c < '0' || c > '9') {
                    break;
                }
                n = n * 10 + (c - '0');
            }
            mParts[i] = n;
        }
    }

    @Override
    public int compareTo(Version other) {
        // Missing parts count as zero, so "1.2" equals "1.2.0", and "1.10" ranks above "1.9".
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int a = i < mParts.length ? mParts[i] : 0;
            int b = i < other.mParts.length ? other.mParts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
