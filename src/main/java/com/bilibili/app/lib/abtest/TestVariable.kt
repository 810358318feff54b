/*
 * Describes one experiment variable by name, value, group and force, with equality over all four
 * fields and a name=value string used in merge logging.
 */
package com.bilibili.app.lib.abtest

class TestVariable(val name: String, var value: String, val group: String?, val force: Int?) {
    override fun toString(): String = "$name=$value"

    /**
     * Group and force count toward equality, so the same name and value with a different group are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TestVariable) return false
        if (name != other.name) return false
        if (value != other.value) return false
        if (group != other.group) return false
        if (force != other.force) return false
        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (group?.hashCode() ?: 0)
        result = 31 * result + (force?.hashCode() ?: 0)
        return result
    }
}
