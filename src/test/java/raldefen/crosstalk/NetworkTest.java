package raldefen.crosstalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A host server A, with Alex a member, and a client server B, with Steve a member.
 */
class NetworkTest {
	
	@TempDir
	Path folder;
	
	private final int port;
	private ServerProcess host;
	private ServerProcess client;
	
	NetworkTest() throws Exception {
		// JUnit makes a new instance for each test, so each test gets its own port, which A and B
		// share so that B reaches A.
		port = ServerProcess.freePort();
	}
	
	/** Starts server A or B, with debug log lines; A is the host. */
	private ServerProcess start(String name, boolean townyChat, String... settings) throws Exception {
		// Settings passed by a test are added after these, so they replace the same keys; debug is
		// needed for the [Host] and [Client] lines some tests await.
		List<String> all = new ArrayList<>(List.of("isHost: " + name.equals("A"), "clientName: " + name, "hostPort: " + port, "debug: true"));
		all.addAll(List.of(settings));
		return new ServerProcess(folder.resolve(name), townyChat, all.toArray(new String[0]));
	}
	
	private void startHost(String... settings) throws Exception {
		host = start("A", false, settings);
		host.send("join Alex");
	}
	
	private void startClient(boolean townyChat, String... settings) throws Exception {
		client = start("B", townyChat, settings);
		client.send("join Steve");
	}
	
	/** Starts both servers and waits until both are connected. */
	private void startNetwork(String... hostSettings) throws Exception {
		startHost(hostSettings);
		// B starts only after A reports itself connected, and startNetwork returns once Steve on B
		// is told the same.
		host.await("[to Alex] This server is now connected to a CrossTalk network");
		startClient(false);
		client.await("[to Steve] This server is now connected to a CrossTalk network");
	}
	
	@AfterEach
	void stopServers() {
		if(host != null) host.close();
		if(client != null) client.close();
	}
	
	@Test
	void memberChatCrossesAndOtherChatStaysLocal() throws Exception {
		startNetwork("useDisplayNames: true");
		host.await("[to Alex] B joined the CrossTalk network");
		client.send("join Bob");
		client.send("chat Bob /crosstalk leave");
		// Bob left the network before chatting, so his line must not reach A; it is sent before
		// Steve's, so once Steve's line has arrived on A, the absence of secret means something.
		client.send("chat Bob secret");
		client.send("quit Steve");
		// Steve rejoins with the display name Stevie, which the relayed line shows because
		// useDisplayNames is set on A.
		client.send("join Steve Stevie");
		client.send("chat Steve hello");
		host.await("[to Alex] \u00a7r[B] Stevie: hello");
		assertFalse(host.printed("secret"));
		assertTrue(client.printed("Bukkit Listener Enabled"));
		assertFalse(client.printed("TownyChat Listener Enabled"));
	}
	
	@Test
	void statsListEveryServerForPlayersAndConsole() throws Exception {
		startNetwork();
		client.send("crosstalk stats");
		client.await("[CrossTalk] INFO: Server                      Sent    Received");
		// The server column is padded with spaces, so the trailing spaces keep this from matching
		// another line that merely contains B.
		client.await("[CrossTalk] INFO: B   ");
		client.send("chat Steve /crosstalk stats");
		client.await("[to Steve] A   ");
		client.await("[to Steve] B   ");
		// Stats replies and relayed chat written to one connection at once arrive whole.
		for(int i = 1; i <= 100; i++) {
			host.send("chat Alex m" + i);
			client.send("crosstalk stats");
		}
		client.await("[to Steve] \u00a7r[A] Alex: m100");
		assertFalse(client.printed("no longer connected"));
	}
	
	@Test
	void clientRetriesUntilTheHostIsUpAndTellsMembersWhenItIsDown() throws Exception {
		startClient(false);
		client.await("[Client] Opening new socket to host..");
		// Two attempt lines before A starts show that B retries rather than giving up after one
		// failure.
		client.await("[Client] Opening new socket to host..");
		startHost();
		client.await("[to Steve] This server is now connected to a CrossTalk network");
		host.send("stop");
		client.await("[to Steve] This server is no longer connected to a CrossTalk network");
	}
	
	@Test
	void hostRestartsAndClientsComeBack() throws Exception {
		startNetwork();
		client.send("crosstalk host start");
		client.await("This server is not configured to be a host");
		host.send("crosstalk host stop");
		host.await("Stopping CrossTalk host service..");
		client.await("[to Steve] This server is no longer connected to a CrossTalk network");
		host.send("crosstalk host start");
		host.await("Restarting CrossTalk host service..");
		client.await("[to Steve] This server is now connected to a CrossTalk network");
	}
	
	@Test
	void wrongPasscodeIsRejectedAndThatClientStops() throws Exception {
		startHost();
		startClient(false, "hostPassCode: wrong");
		client.await("[Client] Connection to host was rejected");
		client.await("[to Steve] This server is no longer connected to a CrossTalk network");
		client.send("crosstalk client stop");
		client.await("CrossTalk client service is already stopped");
	}
	
	@Test
	void silentConnectionIsClosedAfterFiveSeconds() throws Exception {
		startHost();
		// Waiting for A's own connection makes sure the host is listening before the raw socket
		// connects.
		host.await("[Host] Connected ID");
		try(Socket socket = new Socket("localhost", port)) {
			long start = System.nanoTime();
			InputStream in = socket.getInputStream();
			// The raw socket sends nothing; read blocks until A closes the connection and then
			// returns -1.
			assertEquals(-1, in.read());
			long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - start);
			// Four to eight seconds allows for timing slack around the five-second limit in the
			// test name.
			assertTrue(seconds >= 4 && seconds <= 8, seconds + " seconds");
		}
	}
	
	@Test
	void stopShutsDownTheClientAndOtherServersAreTold() throws Exception {
		startNetwork();
		client.send("stop");
		host.await("[to Alex] B left the CrossTalk network");
		assertEquals(0, client.process.waitFor());
		host.send("stop");
		// A also runs a client, which it stops before closing the host's connections.
		host.await("[Client] Stopping client");
		host.await("[Host] Closing all connections..");
		assertEquals(0, host.process.waitFor());
	}
	
	@Test
	void hostPortInUseIsReportedAndStopStillExits() throws Exception {
		try(ServerSocket taken = new ServerSocket(port)) {
			startHost();
			host.await("[Host] Could not listen on port " + port);
			host.send("stop");
			assertTrue(host.process.waitFor(10, TimeUnit.SECONDS));
		}
	}
	
	@Test
	void onlyGlobalChannelChatCrossesWithTownyChat() throws Exception {
		startHost();
		startClient(true);
		client.await("[to Steve] This server is now connected to a CrossTalk network");
		client.send("chat Steve /tc");
		client.send("chat Steve town talk");
		client.send("chat Steve /g");
		client.send("chat Steve global talk");
		// Steve's town-channel line was sent before the global one, so it must not have crossed by
		// the time the global line arrives.
		host.await("[to Alex] \u00a7r[B] Steve: global talk");
		assertFalse(host.printed("town talk"));
		assertTrue(client.printed("TownyChat Listener Enabled"));
		assertFalse(client.printed("Bukkit Listener Enabled"));
	}
	
	@Test
	void metricsReportTheConnectedClients() throws Exception {
		startNetwork();
		// The metrics line can take longer than the default fifteen seconds, so this waits up to
		// 75; Clients=2 counts B and A's own client.
		host.await("CrossTalk Stats: Hosts=1, Clients=2", 75);
	}
}
