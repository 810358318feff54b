/*
 * Subclasses BaseAudioAdapter without overrides, keeping every base behavior unchanged.
 */
package app.player

class AudioEmptyPresenter : BaseAudioAdapter()
