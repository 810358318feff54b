/* Stand-in for the Oppo push SDK's alias/tag/account entry (not served), under the name the app imports; the app reads none of it. */
package app.player;

public class OppoSubscribeResult {
}
