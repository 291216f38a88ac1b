/*
 * Holds a three-part dotted version number and orders versions by major, then minor, then build.
 */
package gov.nih.nlm.wiser.utility.util

class Version : Comparable<Version> {
    private var majorVersion = 0

    private var minorVersion = 0

    private var buildVersion = 0

    constructor(majorVersion: Int, minorVersion: Int, buildVersion: Int) {
        this.majorVersion = majorVersion
        this.minorVersion = minorVersion
        this.buildVersion = buildVersion
    }

    /**
     * A string without exactly three dot-separated parts, such as "1.2", leaves the version at
     * 0.0.0, and a non-numeric part makes toInt throw.
     */
    constructor(versionString: String) {
        val split = versionString.split(".")
        if (split.size == 3) {
            majorVersion = split[0].toInt()
            minorVersion = split[1].toInt()
            buildVersion = split[2].toInt()
        }
    }

    override fun toString(): String {
        return "$majorVersion.$minorVersion.$buildVersion"
    }

    /**
     * Returns the first nonzero difference, so 2.1.0 compared with 1.9.9 gives 1.
     */
    override fun compareTo(other: Version): Int {
        if (majorVersion != other.majorVersion) {
            return majorVersion - other.majorVersion
        }
        if (minorVersion != other.minorVersion) {
            return minorVersion - other.minorVersion
        }
        return buildVersion - other.buildVersion
    }
}
