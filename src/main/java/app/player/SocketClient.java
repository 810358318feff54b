package app.player;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.SimpleChannelHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

/**
 * A TCP connection to the config's host and port, opened on its own thread: the handler hears the
 * channel's events (connected, data, closed) and writes go through connectFuture's channel. T is
 * the kind of message the subclass sends.
 */
public class SocketClient<T> extends Thread {
    protected final ConnectionConfig config;
    private final SimpleChannelHandler handler;
    private ClientBootstrap bootstrap;
    protected volatile ChannelFuture connectFuture;

    public SocketClient(ConnectionConfig config, SimpleChannelHandler handler) {
        super("socket " + config.host + ":" + config.port);
        this.config = config;
        this.handler = handler;
    }

    @Override
    public void run() {
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(handler);
            }
        });
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        connectFuture = bootstrap.connect(new InetSocketAddress(config.host, config.port));
        connectFuture.awaitUninterruptibly();
    }

    /** True while the channel is open and connected. */
    public boolean isConnected2() {
        ChannelFuture future = connectFuture;
        return future != null && future.getChannel() != null && future.getChannel().isConnected();
    }

    /** Closes the channel and frees the client's threads. */
    public void close2() {
        ChannelFuture future = connectFuture;
        if (future != null && future.getChannel() != null) {
            future.getChannel().close().awaitUninterruptibly();
        }
        if (bootstrap != null) {
            bootstrap.releaseExternalResources();
        }
    }
}
