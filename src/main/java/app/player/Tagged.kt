/*
 * Supplies the tag string that PacketDecoder passes to its LiveLog calls.
 */
package app.player

interface Tagged {
    val tag: String
}
