/*
 * Single-method callback that PbMessageConverter invokes last, after it has delivered a converted
 * batch.
 */
package app.player;

public interface Callback2 {
	public void onFinished();	
}
