// Stand-in for the early kotlinx.serialization runtime: a class descriptor, its element names in
// order.
package kotlinx.serialization.internal

import kotlinx.serialization.KSerialClassDesc

open class SerialClassDescImpl(override val name: String) : KSerialClassDesc {
    private val names = ArrayList<String>()

    fun addElement(name: String) {
        names.add(name)
    }

    override val associatedFieldsCount: Int get() = names.size
    override fun getElementName(index: Int): String = names[index]
    override fun getElementIndex(name: String): Int = names.indexOf(name)
}
