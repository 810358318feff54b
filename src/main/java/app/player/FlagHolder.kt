/*
 * Abstract base that gives each subclass one mutable boolean flag, initially false.
 */
package app.player

abstract class FlagHolder {
    var flag:Boolean=false

    companion object
}
