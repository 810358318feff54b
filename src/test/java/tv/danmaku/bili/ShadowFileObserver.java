package tv.danmaku.bili;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

import android.os.FileObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The phone's file watching (inotify) that {@link FileObserver} rests on, for the tests: every
 * observer of the run shares one watch service and one thread that hands each event to the
 * observers of its folder. (Robolectric's own shadow opens a watch service, an inotify instance of
 * the machine's user, for each observer and never closes it, so a run that builds many players
 * reaches the user's limit.)
 */
@Implements(FileObserver.class)
public class ShadowFileObserver {
    private static WatchService service;
    /** the observers of each watched folder, with the file each watches (null: the whole folder) */
    private static final Map<WatchKey, Map<ShadowFileObserver, String>> watching = new HashMap<>();

    @RealObject private FileObserver realObserver;
    private List<File> files;
    private int mask;
    private final List<WatchKey> keys = new ArrayList<>();

    @Implementation
    protected void __constructor__(String path, int mask) {
        __constructor__(Collections.singletonList(new File(path)), mask);
    }

    @Implementation
    protected void __constructor__(List<File> files, int mask) {
        this.files = files;
        this.mask = mask;
    }

    @Implementation
    protected void startWatching() throws IOException {
        synchronized (watching) {
            if (service == null) {
                service = FileSystems.getDefault().newWatchService();
                Thread thread = new Thread(ShadowFileObserver::dispatch, "FileObserver");
                thread.setDaemon(true);
                thread.start();
            }
            for (File file : files) {
                boolean folder = file.isDirectory();
                Path dir = folder ? file.toPath() : file.getAbsoluteFile().toPath().getParent();
                WatchKey key = dir.register(service, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY);
                keys.add(key);
                watching.computeIfAbsent(key, k -> new HashMap<>()).put(this, folder ? null : file.getName());
            }
        }
    }

    @Implementation
    protected void stopWatching() {
        synchronized (watching) {
            for (WatchKey key : keys) {
                Map<ShadowFileObserver, String> observers = watching.get(key);
                if (observers == null) {
                    continue;
                }
                observers.remove(this);
                if (observers.isEmpty()) {
                    watching.remove(key);
                    key.cancel();
                }
            }
            keys.clear();
        }
    }

    private static void dispatch() {
        while (true) {
            WatchKey key;
            try {
                key = service.take();
            } catch (InterruptedException e) {
                return;
            }
            for (WatchEvent<?> event : key.pollEvents()) {
                int kind = event.kind() == ENTRY_CREATE ? FileObserver.CREATE
                        : event.kind() == ENTRY_DELETE ? FileObserver.DELETE
                        : event.kind() == ENTRY_MODIFY ? FileObserver.MODIFY : 0;
                String name = String.valueOf(event.context());
                Map<ShadowFileObserver, String> observers;
                synchronized (watching) {
                    observers = new HashMap<>(watching.getOrDefault(key, Collections.emptyMap()));
                }
                for (Map.Entry<ShadowFileObserver, String> observer : observers.entrySet()) {
                    if ((observer.getKey().mask & kind) != 0
                            && (observer.getValue() == null || observer.getValue().equals(name))) {
                        observer.getKey().realObserver.onEvent(kind, name);
                    }
                }
            }
            key.reset();
        }
    }
}
