/*
 * Empty marker interface; ObserverHolder keeps a single instance of it.
 */
package app.player

interface Observer2
