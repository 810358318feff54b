/*
 * Converts neuron events to and from the NeuronEvent2 protobuf message used for storage. Every
 * serializer starts from toInfoBuilder, which copies the fields shared by all events and the
 * public header, then adds one subtype part: an event list for exposures, timing info for page
 * views, or event info for player events. parseEvent reverses this, but it picks the subtype from
 * the stored category rather than from the Java class, so an event comes back as its own subtype
 * only when its getEventType maps to the category whose branch reads the part its serializer
 * wrote.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;

import com.bilibili.lib.neuron.internal.model.ClickEvent;
import com.bilibili.lib.neuron.internal.model.ExposureEvent;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.internal.model.PageViewEvent;
import com.bilibili.lib.neuron.internal.model.PlayerEvent;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.ClientInfo;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.EventCategory;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.EventInfo;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.EventList;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.NeuronEvent2;
import com.bilibili.lib.neuron.internal.storage.InfoRawProto.TimingInfo;
import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.neuron.model.material.PublicHeader;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class EventProtoCodec {
    /**
     * Dispatches on the runtime class of the event. Click events carry no extra part and are
     * written exactly like a plain event, as is any class not listed here.
     */
    public static byte[] toBytes(@NonNull NeuronEvent event) {
        if (event instanceof PageViewEvent) {
            return serializePageView((PageViewEvent) event);
        }
        if (event instanceof ExposureEvent) {
            return serializeExposure((ExposureEvent) event);
        }
        if (event instanceof ClickEvent) {
            return toBaseBytes(event);
        }
        if (event instanceof PlayerEvent) {
            return serializePlayer((PlayerEvent) event);
        }
        return toBaseBytes(event);
    }

    /**
     * Returns null when the bytes are not a valid NeuronEvent2 message, after passing the
     * exception to ErrorReporter2; otherwise returns a new event of the class chosen by the stored
     * category.
     */
    @Nullable
    public static NeuronEvent parseEvent(byte[] data) {
        NeuronEvent event;
        try {
            NeuronEvent2 info = NeuronEvent2.parseFrom(data);
            ClientInfo ci = info.getClientInfo();
            // The OS version is read back with Integer.parseInt because toInfoBuilder stores the
            // int header value as a string through String.valueOf.
            PublicHeader header = new PublicHeader(info.getSessionName(),
                    ci.getOsName(),
                    Integer.parseInt(ci.getOsVersion()),
                    ci.getNetworkType(),
                    ci.getModel(),
                    ci.getCarrier(),
                    ci.getLocale());
            EventCategory category = info.getCategory();
            // CLICK and any unlisted category get no subtype data; only EXPOSURE, PAGEVIEW and
            // PLAYER read their extra message part.
            switch (category) {
                case EXPOSURE:
                    event = parseExposure(info, header);
                    break;
                case PAGEVIEW:
                    event = parsePageView(info, header);
                    break;
                case CLICK:
                    event = new ClickEvent(info.isImportant(), info.getGroup(),
                            info.getEventId(), info.getExtras(), info.getTimestamp(),
                            info.getCategoryValue(), header, info.getPriority());
                    break;
                case PLAYER:
                    event = parsePlayer(info, header);
                    break;
                default:
                    event = new NeuronEvent(info.isImportant(), info.getGroup(),
                            info.getEventId(), info.getExtras(), info.getTimestamp(),
                            info.getCategoryValue(), header, info.getPriority());
            }
            // The constructors do not take this state, so it is restored afterwards. The stored
            // names differ from the event's: the retry count holds state, elapsed holds send time,
            // latency holds receive time and page name holds the session id, mirroring
            // toInfoBuilder.
            event.setState(info.getRetryCount());
            event.setSendTime(info.getElapsed());
            event.setReceiveTime(info.getLatency());
            event.setSessionId(info.getPageName());
        } catch (InvalidProtocolBufferException e) {
            ErrorReporter2.report(e);
            event = null;
        }
        return event;
    }

    /**
     * Fills a fresh builder with the base fields and the client info taken from the header;
     * callers add their subtype part before build. The event's category goes into group and
     * getEventType into category, and parseEvent hands group and the category value back to the
     * constructors in the same pairing.
     */
    private static NeuronEvent2.NeuronEventBuilder toInfoBuilder(NeuronEvent event) {
        NeuronEvent2.NeuronEventBuilder builder = NeuronEvent2.newBuilder();
        builder.setElapsed(event.getSendTime())
                .setLatency(event.getReceiveTime())
                .setImportant(event.realtime)
                .setTimestamp(event.timestamp)
                .setGroup(event.category)
                .setRetryCount(event.getState())
                .putAllExtras(event.extras)
                .setPageName(event.getSessionId())
                .setEventId(event.eventName)
                .setSessionName(event.header.sessionName)
                .setClientInfo(ClientInfo.newBuilder()
                        .setNetworkType(event.header.networkType)
                        .setModel(event.header.model)
                        .setOsName(event.header.osName)
                        .setOsVersion(String.valueOf(event.header.osVersion))
                        .setAppVersion(event.header.appVersion)
                        .setCarrier(event.header.carrier)
                        .setLocale(event.header.locale))
                .setCategory(EventCategory.forNumber(event.getEventType()))
                .setPriority(event.getPriority());
        return builder;
    }

    /**
     * Used for click events and for any event without a subtype part: only the base fields are
     * written.
     */
    private static byte[] toBaseBytes(NeuronEvent event) {
        NeuronEvent2.NeuronEventBuilder builder = toInfoBuilder(event);
        return builder.build().toByteArray();
    }

    /**
     * Writes one EventEntry per exposure content, in list order, with the content id stored as the
     * entry type; an event with no contents still gets an empty event list.
     */
    private static byte[] serializeExposure(ExposureEvent event) {
        EventList.EventListBuilder listBuilder = EventList.newBuilder();
        for (ExposureContent content : event.getContents()) {
            EventList.EventEntry entry = EventList.EventEntry.newBuilder()
                    .setType(content.getContentId())
                    .putAllExtras(content.getExtras())
                    .build();
            listBuilder.addEvents(entry);
        }
        NeuronEvent2.NeuronEventBuilder builder = toInfoBuilder(event);
        builder.setEventList(listBuilder.build());
        return builder.build().toByteArray();
    }

    /**
     * Stores the page visit as timing info: enter and leave times as start and end millis, page
     * name as label and page index as level; parsePageView reads them back by the same pairing.
     */
    private static byte[] serializePageView(PageViewEvent event) {
        TimingInfo timingInfo = TimingInfo.newBuilder()
                .setStartMillis(event.getEnterTime())
                .setLabel(event.getPageName())
                .setLevel(event.getPageIndex())
                .setEndMillis(event.getLeaveTime())
                .setDurationMillis(event.getDuration())
                .build();
        NeuronEvent2.NeuronEventBuilder builder = toInfoBuilder(event);
        builder.setTiming(timingInfo);
        return builder.build().toByteArray();
    }

    private static byte[] serializePlayer(@NonNull PlayerEvent event) {
        // Every PlayerEvent field is copied here and read back one-for-one in parsePlayer, each into
        // the EventInfo field of its number (1 to 18 in this order). Both lists must change together.
        EventInfo eventInfo = EventInfo.newBuilder()
                .setName(event.videoId)
                .setAction(event.partId)
                .setCount(event.progress)
                .setDuration(event.duration)
                .setUrl(event.playMode)
                .setPage(event.resolution)
                .setReferrer(event.codec)
                .setTitle(event.cdn)
                .setViewWidth(event.bufferCount)
                .setViewHeight(event.bufferTime)
                .setScreenX(event.seekCount)
                .setScreenY(event.errorCode)
                .setPageIndex(event.dropFrames)
                .setSessionId(event.errorMessage)
                .setDeviceId(event.network)
                .setUserId(event.device)
                .setStartTime(event.width)
                .setEndTime(event.height)
                .build();
        NeuronEvent2.NeuronEventBuilder builder = toInfoBuilder(event);
        builder.setEventInfo(eventInfo);
        return builder.build().toByteArray();
    }

    /**
     * Rebuilds one ExposureContent per stored entry in stored order, turning each entry type back
     * into a content id.
     */
    private static ExposureEvent parseExposure(NeuronEvent2 info, PublicHeader header) {
        EventList list = info.getEventList();
        List<ExposureContent> contents = new ArrayList<>();
        for (EventList.EventEntry item : list.getEvents()) {
            contents.add(new ExposureContent(item.getType(), item.getExtras()));
        }
        return new ExposureEvent(info.isImportant(), info.getGroup(), info.getEventId(),
                info.getExtras(), info.getTimestamp(), info.getCategoryValue(), header,
                contents, info.getPriority());
    }

    /**
     * Builds the page view from the base fields first, then copies each timing value back through
     * its setter, the inverse of serializePageView.
     */
    private static PageViewEvent parsePageView(NeuronEvent2 info, PublicHeader header) {
        PageViewEvent event = new PageViewEvent(info.isImportant(), info.getGroup(),
                info.getEventId(), info.getExtras(), info.getTimestamp(),
                info.getCategoryValue(), header, info.getPriority());
        TimingInfo timingInfo = info.getTiming();
        event.setEnterTime(timingInfo.getStartMillis());
        event.setPageName(timingInfo.getLabel());
        event.setPageIndex(timingInfo.getLevel());
        event.setLeaveTime(timingInfo.getEndMillis());
        event.setDuration(timingInfo.getDurationMillis());
        return event;
    }

    /**
     * Creates the player event from the base fields, then assigns each public metric field from
     * the EventInfo field that serializePlayer wrote it into.
     */
    private static PlayerEvent parsePlayer(NeuronEvent2 info, PublicHeader header) {
        EventInfo eventInfo = info.getEventInfo();
        PlayerEvent event = new PlayerEvent(info.isImportant(), info.getGroup(),
                info.getEventId(), info.getExtras(), info.getTimestamp(),
                info.getCategoryValue(), header, info.getPriority());
        event.videoId = eventInfo.getName();
        event.partId = eventInfo.getAction();
        event.progress = eventInfo.getCount();
        event.duration = eventInfo.getDuration();
        event.playMode = eventInfo.getUrl();
        event.resolution = eventInfo.getPage();
        event.codec = eventInfo.getReferrer();
        event.cdn = eventInfo.getTitle();
        event.bufferCount = eventInfo.getViewWidth();
        event.bufferTime = eventInfo.getViewHeight();
        event.seekCount = eventInfo.getScreenX();
        event.errorCode = eventInfo.getScreenY();
        event.dropFrames = eventInfo.getPageIndex();
        event.errorMessage = eventInfo.getSessionId();
        event.network = eventInfo.getDeviceId();
        event.device = eventInfo.getUserId();
        event.width = eventInfo.getStartTime();
        event.height = eventInfo.getEndTime();
        return event;
    }
}
