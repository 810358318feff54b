/*
 * Supplies Reporter3 instances that record nothing. Each get() returns a new anonymous reporter
 * whose lifecycle callbacks are empty. Its reportEvent and reportTiming forward to ReportUtil,
 * whose methods here also have empty bodies.
 */
package app.player;

public class NoOpReporterProvider implements Reporter3.ReporterProvider {

  @Override public Reporter3 get() {
    return new Reporter3() {
      @Override public void onStart() {
      }

      @Override public void onClose() {
      }

      @Override public void onError(int code, String msg,
          Throwable error) {
      }

      @Override public void onMessage(String msg) {
      }

      @Override public void onBytes(byte[] cause,
          Throwable error) {
      }

      @Override public void onRequest(okhttp3.Call call) {
      }

      @Override public void onFailure(long elapsed, int code, Throwable error) {
      }

      @Override public void onComplete() {
      }

      @Override public void reportEvent(long level, int httpCode, String msg,
          String link,
          String strategy, Throwable cause) {
        // Passes itself as the reporter, so ReportUtil receives the calling instance along with
        // the event fields.
        ReportUtil.reportEvent(this, level, httpCode, msg, link, strategy, cause);
      }

      @Override public void reportTiming(String type, String name, long millis) {
        ReportUtil.reportTiming(this, type, name, millis);
      }
    };
  }

}
