/*
 * A field-less concrete subclass of LiveBaseEvent.
 */
package app.player

class LiveGenericEvent : LiveBaseEvent()
