package com.bilibili.comm.bbc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bilibili.comm.bbc.Node;
import com.bilibili.comm.bbc.NodeList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import apiserver.ApiServer;
import app.player.HttpClientHolder;

/** The broadcast client's server list, fetched through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NodeListRepositoryImplTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File servers;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        servers = new File(data, "x/resource/broadcast/servers.json");
        servers.getParentFile().mkdirs();
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private NodeList fetch(String body) throws Exception {
        Files.write(servers.toPath(), body.getBytes(StandardCharsets.UTF_8));
        final NodeListRepositoryImpl repository = new NodeListRepositoryImpl();
        // fetchData refuses the main thread
        return Executors.newSingleThreadExecutor().submit(new Callable<NodeList>() {
            @Override
            public NodeList call() throws Exception {
                return repository.fetchData();
            }
        }).get();
    }

    @Test
    public void eachAddressBecomesANodeOnTheTcpPortWithTheHeartbeat() throws Exception {
        NodeList nodes = fetch("{\"code\":0,\"data\":{\"domain\":\"bc.example\",\"tcp_port\":7821,\"heartbeat\":20,"
                + "\"nodes\":[\"10.0.0.1\",\"10.0.0.2\"]}}");
        Iterator<Node> it = nodes.iterator();
        assertEquals(new Node("10.0.0.1", 7821, 20), it.next());
        assertEquals(new Node("10.0.0.2", 7821, 20), it.next());
    }

    @Test
    public void aFailedCodeOrNoNodesFailsTheFetch() throws Exception {
        assertFetchFails("{\"code\":-500,\"message\":\"busy\"}", IllegalStateException.class);
        assertFetchFails("{\"code\":0,\"data\":{\"tcp_port\":7821,\"nodes\":[]}}", NullPointerException.class);
    }

    private void assertFetchFails(String body, Class<?> type) throws Exception {
        try {
            fetch(body);
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), type.isInstance(e.getCause()));
            return;
        }
        throw new AssertionError("fetched " + body);
    }
}
