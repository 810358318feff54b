/*
 * Builds an InfocRecord protocol buffer from a NeuronEvent and serializes it for
 * EventBatchEncoder. The record combines the event's own fields, app details from the
 * ConfigManager material info, and device details from the event's header. It also takes one
 * subtype-specific sub-message chosen by the event's runtime class, plus the event's extras as
 * attributes. New builders are created on every call, so the mapper keeps no state between events.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.infoc.protobuf.InfocProto;
import com.bilibili.lib.neuron.internal.model.ClickEvent;
import com.bilibili.lib.neuron.internal.model.ExposureEvent;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.internal.model.PageViewEvent;
import com.bilibili.lib.neuron.internal.model.PlayerEvent;
import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.neuron.model.material.MaterialInfo;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * neuron 数据转化器，将 NeuronEvent 转化为 protocol buffer。
 */
public class EventProtoMapper {

    /**
     * Called by EventBatchEncoder once per event; the bytes returned become that event's
     * PayloadWriter trailer.
     */
    public byte[] toBytes(@NonNull NeuronEvent event) {
        return toProto(event).Y();
    }

    private InfocProto.InfocRecord toProto(@NonNull NeuronEvent event) {
        InfocProto.InfocRecord.Builder builder = InfocProto.InfocRecord.newBuilder();
        // The send time carries the serial number assigned by EventProducer, and the receive time
        // carries its wall-clock stamp. The cost value is read from the clock here at mapping
        // time, so mapping one event twice gives different records.
        builder.setReportId(event.eventName)
                .setAppInfo(materialProto())
                .setClientInfo(toHeaderProto(event))
                .setPageName(event.header.pageName)
                .setEventTime(event.timestamp)
                .setPageId(event.category)
                .setSequence(event.getState())
                .setDuration(event.getSendTime())
                .setUploadBytes(event.getReceiveTime())
                .setCostMs(System.currentTimeMillis())
                .setCategory(event.getEventType())
                .setRetryCount(event.getPriority());
        addPayload(builder, event);
        builder.putAllAttributes(event.extras);
        return builder.e();
    }

    /**
     * Device details come from the event's own header, so each record reports the header captured
     * with that event; the numeric app version is turned into a string.
     */
    private InfocProto.DeviceInfo2 toHeaderProto(NeuronEvent event) {
        PublicHeader header = event.header;
        InfocProto.DeviceInfo2.Builder builder = InfocProto.DeviceInfo2.newBuilder();
        builder.setManufacturer(header.manufacturer)
                .setOsVersion(header.osVersion)
                .setAppVersion(String.valueOf(header.appVersion))
                .setCarrier(header.carrier)
                .setNetworkType(header.networkType)
                .setLanguage(header.language)
                .setTimezone(header.timezone);
        return builder.e();
    }

    /**
     * At most one sub-message is set per record; an event that is none of the four subclasses gets
     * no sub-message at all.
     */
    private void addPayload(@NonNull InfocProto.InfocRecord.Builder builder, @NonNull NeuronEvent event) {
        // The checks run in this order, so an event matching more than one of these types takes
        // the first matching branch.
        if (event instanceof ClickEvent) {
            builder.setPayload(clickProto((ClickEvent) event));
        } else if (event instanceof ExposureEvent) {
            builder.setEvents(exposureProto((ExposureEvent) event));
        } else if (event instanceof PageViewEvent) {
            builder.setTiming(pageViewProto((PageViewEvent) event));
        } else if (event instanceof PlayerEvent) {
            builder.setCommonInfo(playerProto((PlayerEvent) event));
        }
    }

    @NonNull
    private InfocProto.SessionInfo pageViewProto(@NonNull PageViewEvent event) {
        return InfocProto.SessionInfo.newBuilder()
                .setLabel(event.getPageName())
                .setLevel(event.getPageIndex())
                .setStartTime(event.getEnterTime())
                .setEndTime(event.getLeaveTime())
                .setDuration(event.getDuration())
                .e();
    }

    @NonNull
    private InfocProto.EventList exposureProto(@NonNull ExposureEvent event) {
        InfocProto.EventList.Builder builder = InfocProto.EventList.newBuilder();

        // Each exposure content becomes one entry with its content id and extras; an empty content
        // list gives an empty item list.
        List<InfocProto.EventList.EventEntry> entries = new ArrayList<>();
        List<ExposureContent> contents = event.getContents();
        for (ExposureContent content : contents) {
            entries.add(InfocProto.EventList.EventEntry.newBuilder()
                    .setEventName(content.getContentId())
                    .putAllExtras(content.getExtras())
                    .e());
        }
        builder.addAllItems(entries);
        return builder.e();
    }

    @NonNull
    private InfocProto.EmptyMessage clickProto(@NonNull ClickEvent event) {
        return InfocProto.EmptyMessage.newBuilder().e();
    }

    @NonNull
    private InfocProto.EventInfo playerProto(@NonNull PlayerEvent event) {
        InfocProto.EventInfo.Builder builder = InfocProto.EventInfo.newBuilder();
        builder.setAppKey(event.videoId)
                .setChannel(event.partId)
                .setPlatform(event.progress)
                .setDuration(event.duration)
                .setSampleRate(event.playMode)
                .setDeviceModel(event.resolution)
                .setOsVersion(event.codec)
                .setNetOperator(event.cdn)
                .setBufferCount(event.bufferCount)
                .setRetryCount(event.bufferTime)
                .setBatchSize(event.seekCount)
                .setPriority(event.errorCode)
                .setTimeout(event.dropFrames)
                .setUserAgent(event.errorMessage)
                .setSessionToken(event.network)
                .setExtra(event.device)
                .setDurationMs(event.width)
                .setSequence(event.height);
        return builder.e();
    }

    @NonNull
    private InfocProto.AppInfo2 materialProto() {
        // Material info is read from ConfigManager for every event, so a change there applies to
        // all records mapped afterwards.
        MaterialInfo materialInfo = ConfigManager.getInstance().getMaterialInfo();
        return InfocProto.AppInfo2.newBuilder()
                .setPackageName(materialInfo.packageName)
                .setAppName(materialInfo.appName)
                .setPlatformType(materialInfo.platformType)
                .setUserId(materialInfo.userId)
                .setBuildNumber(materialInfo.buildNumber)
                .setBuildType(materialInfo.buildType)
                .setLaunchCount(materialInfo.launchCount)
                .setChannelId(materialInfo.channelId)
                .setVersionName(materialInfo.versionName)
                .setInstallTime(materialInfo.installTime)
                .setSignature(materialInfo.signature)
                .setInstallSource(materialInfo.installSource)
                .setDeviceBrand(materialInfo.deviceBrand)
                .setDeviceName(materialInfo.deviceName)
                .e();
    }

}
