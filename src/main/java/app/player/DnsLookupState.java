/*
 * Declares no fields or methods; each DnsLookupTask creates one instance.
 */
package app.player;

public class DnsLookupState {

}
