/*
 * Holds one input-panel check: a message paired with a regex string.
 */
package com.norraria.norraria.liveweb.callhandler

class ValidateRule(val message: String, val regex: String)
