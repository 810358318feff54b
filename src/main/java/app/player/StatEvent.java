/*
 * Tracking record built through its Builder and read field by field by StatTracker. The Builder
 * can set only eventId, pageTab, msg and args, so the other fields stay null.
 */
package app.player;

public class StatEvent {
  String eventId;
  String origType;
  String origName;
  String origId;
  String dynamicType;
  String dynamicId;
  String pageTab;
  String status;
  String mark;
  /**
   * The only public field; the rest are package-private and are read by StatTracker in the same
   * package.
   */
  public String msg;
  String args;
  String args1;
  String args2;
  String args3;

  @Override
  public String toString() {
    // Prints every field in declaration order, each inside single quotes; unset fields print as
    // null.
    return "BplusTraceEvent{"
        + "eventId='"
        + eventId
        + '\''
        + ", origType='"
        + origType
        + '\''
        + ", origName='"
        + origName
        + '\''
        + ", origId='"
        + origId
        + '\''
        + ", dynamicType='"
        + dynamicType
        + '\''
        + ", dynamicId='"
        + dynamicId
        + '\''
        + ", pageTab='"
        + pageTab
        + '\''
        + ", status='"
        + status
        + '\''
        + ", mark='"
        + mark
        + '\''
        + ", msg='"
        + msg
        + '\''
        + ", args='"
        + args
        + '\''
        + ", args1='"
        + args1
        + '\''
        + ", args2='"
        + args2
        + '\''
        + ", args3='"
        + args3
        + '\''
        + '}';
  }

  /**
   * Private, so events come only from Builder.build, which copies every field at that moment.
   */
  private StatEvent(Builder builder) {
    eventId = builder.eventId;
    origType = builder.origType;
    origName = builder.origName;
    origId = builder.origId;
    dynamicType = builder.dynamicType;
    dynamicId = builder.dynamicId;
    pageTab = builder.pageTab;
    status = builder.status;
    mark = builder.mark;
    msg = builder.msg;
    args = builder.args;
    args1 = builder.args1;
    args2 = builder.args2;
    args3 = builder.args3;
  }

  public static final class Builder {
    private String eventId;
    private String origType;
    private String origName;
    private String origId;
    private String dynamicType;
    private String dynamicId;
    private String pageTab;
    private String status;
    private String mark;
    private String msg;
    private String args;
    private String args1;
    private String args2;
    private String args3;

    /**
     * eventId is the one value the builder requires; each setter returns the builder for chaining.
     */
    public Builder(String eventId) {
      this.eventId = eventId;
    }

    public Builder pageTab(String val) {
      pageTab = val;
      return this;
    }

    public Builder msg(String val) {
      msg = val;
      return this;
    }

    public Builder args(String val) {
      args = val;
      return this;
    }

    /**
     * Each call creates a new event, so changing the builder afterwards leaves events already
     * built as they were.
     */
    public StatEvent build() {
      return new StatEvent(this);
    }
  }
}
