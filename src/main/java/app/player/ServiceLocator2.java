package app.player;

/**
 * The download module's services, one instance a process: where files go, the danmaku file's URL,
 * the network rules and the resolvers come from the default implementations; the optional listeners, the
 * grouping stay unset (null), which their callers allow.
 */
public class ServiceLocator2 {
    private static volatile ServiceLocator2 instance;
    private static volatile ServiceConfig config;

    private final StorageLocator storageLocator = new DefaultStorageLocator();
    private final CommentUrlSource commentUrlSource = new CommentUrlProvider();
    private final NetworkChecker2 networkChecker = new DefaultNetworkChecker();
    private final ResolverFactory2 resolverFactory = new DownloadResolverFactory();
    private GroupClassProvider groupClassProvider;
    private NotificationListener notificationListener;
    private ServiceTaskHandler serviceTaskHandler;
    private DownloadEventListener downloadEventListener;

    /** Keeps the process's service config (AppInitializer installs it once a process). */
    public static void install(ServiceConfig serviceConfig) {
        config = serviceConfig;
    }

    public static ServiceLocator2 getInstance() {
        if (instance == null) {
            synchronized (ServiceLocator2.class) {
                if (instance == null) {
                    instance = new ServiceLocator2();
                }
            }
        }
        return instance;
    }

    public StorageLocator getStorageLocator() {
        return storageLocator;
    }

    public CommentUrlSource getCommentUrlSource() {
        return commentUrlSource;
    }

    public NetworkChecker2 getNetworkChecker() {
        return networkChecker;
    }

    public ResolverFactory2 getResolverFactory() {
        return resolverFactory;
    }

    public GroupClassProvider getGroupClassProvider() {
        return groupClassProvider;
    }

    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public ServiceTaskHandler getServiceTaskHandler() {
        return serviceTaskHandler;
    }

    public DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }
}
