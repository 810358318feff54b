/*
 * Declares TagParams as a TipStyle subclass with no members of its own.
 */
package app.player

class TagParams:TipStyle()
