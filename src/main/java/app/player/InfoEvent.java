/*
 * Holds one player event as 19 string fields, filled in through create and turned into the
 * ordered, URL-encoded value array that PlayerInfoReporter reports. create's parameters, the
 * fields and encodeFields' array all follow the same order. The array carries no names, so
 * position alone identifies each value. Adding or moving a field means changing create,
 * encodeFields and toString together.
 */
package app.player;

import android.net.Uri;

public class InfoEvent {
    /**
     * The fields are public and mutable, so values can still change after create. Every value,
     * numbers included, is held as text because this class only encodes or prints it.
     */
    public String eventId;
    public String eventType;
    public String eventparam;
    public String args;
    public String playbackId;
    public String videotype;
    public String seasonid;
    public String epid;
    public String avid;
    public String cid;
    public String pname;
    public String danmuku;
    public String offline;
    public String status;
    public String playmethod;
    public String playertype;
    public String from;
    /**
     * Like every other field, progress is text, so a caller must convert a number before passing
     * it to create.
     */
    public String progress;
    public String state;

    /**
     * Private so that instances can come only from create.
     */
    private InfoEvent() {
    }

    /**
     * Copies each argument into the field of the same name without checks; empty strings and nulls
     * are stored as given.
     */
    public static InfoEvent create(String eventId,
                                      String eventType,
                                      String eventparam,
                                      String args,
                                      String playbackId,
                                      String videotype,
                                      String seasonid,
                                      String epid,
                                      String avid,
                                      String cid,
                                      String pname,
                                      String danmuku,
                                      String offline,
                                      String status,
                                      String playmethod,
                                      String playertype,
                                      String from,
                                      String progress,
                                      String state) {
        InfoEvent event = new InfoEvent();
        event.eventId = eventId;
        event.eventType = eventType;
        event.eventparam = eventparam;
        event.args = args;
        event.playbackId = playbackId;
        event.videotype = videotype;
        event.seasonid = seasonid;
        event.epid = epid;
        event.avid = avid;
        event.cid = cid;
        event.pname = pname;
        event.danmuku = danmuku;
        event.offline = offline;
        event.status = status;
        event.playmethod = playmethod;
        event.playertype = playertype;
        event.from = from;
        event.progress = progress;
        event.state = state;
        return event;
    }

    /**
     * Percent-encodes each field with Uri.encode. The array follows create's parameter order, from
     * eventId at index 0 to state at index 18.
     */
    public String[] encodeFields() {
        return new String[]{
                Uri.encode(eventId),
                Uri.encode(eventType),
                Uri.encode(eventparam),
                Uri.encode(args),
                Uri.encode(playbackId),
                Uri.encode(videotype),
                Uri.encode(seasonid),
                Uri.encode(epid),
                Uri.encode(avid),
                Uri.encode(cid),
                Uri.encode(pname),
                Uri.encode(danmuku),
                Uri.encode(offline),
                Uri.encode(status),
                Uri.encode(playmethod),
                Uri.encode(playertype),
                Uri.encode(from),
                Uri.encode(progress),
                Uri.encode(state)
        };
    }

    /**
     * Gives the debug text for PlayerInfoReporter's log line; values appear raw, before encoding,
     * under the label Event.
     */
    @Override
    public String toString() {
        return
                "Event{" +
                        "eventId='" + eventId + '\'' +
                        ", eventType='" + eventType + '\'' +
                        ", eventparam='" + eventparam + '\'' +
                        ", args='" + args + '\'' +
                        ", playbackId='" + playbackId + '\'' +
                        ", videotype='" + videotype + '\'' +
                        ", seasonid='" + seasonid + '\'' +
                        ", epid='" + epid + '\'' +
                        ", avid='" + avid + '\'' +
                        ", cid='" + cid + '\'' +
                        ", pname='" + pname + '\'' +
                        ", danmuku='" + danmuku + '\'' +
                        ", offline='" + offline + '\'' +
                        ", status='" + status + '\'' +
                        ", playmethod='" + playmethod + '\'' +
                        ", playertype='" + playertype + '\'' +
                        ", from='" + from + '\'' +
                        ", progress='" + progress + '\'' +
                        ", state='" + state + '\'' +
                        '}';
    }
}
