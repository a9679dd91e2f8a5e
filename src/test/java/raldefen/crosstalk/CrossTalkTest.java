package raldefen.crosstalk;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Commands and membership on one server, with no host to reach.
 */
class CrossTalkTest {
	
	@TempDir
	Path folder;
	
	private ServerProcess start(String... settings) throws Exception {
		// The port setting goes last, and each server gets a port that was free when it was
		// picked, so tests running on one machine do not share a host port.
		String[] withPort = Arrays.copyOf(settings, settings.length + 1);
		withPort[settings.length] = "hostPort: " + ServerProcess.freePort();
		return new ServerProcess(folder, false, withPort);
	}
	
	@Test
	void firstStartWritesTheDefaultConfigAndReadsIt() throws Exception {
		// No settings are passed, so ServerProcess writes no config.yml and the file compared
		// below is the one the plug-in wrote on its first start.
		try(ServerProcess server = new ServerProcess(folder, false)) {
			server.await("Done");
			assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(folder.resolve("plugins/CrossTalk/config.yml")));
			server.send("join Steve");
			server.await("[to Steve] You joined the CrossTalk network");
		}
	}
	
	@Test
	void playersJoinAndLeaveTheNetwork() throws Exception {
		// With crossTalkOnJoin false, joining the server does not make Steve a member, so the
		// first /crosstalk join reports a join.
		try(ServerProcess server = start("crossTalkOnJoin: false")) {
			server.send("join Steve");
			server.send("chat Steve /crosstalk join");
			server.await("[to Steve] You joined the CrossTalk network");
			server.send("chat Steve /crosstalk join");
			server.await("[to Steve] You are already part of the CrossTalk network");
			server.send("chat Steve /crosstalk leave");
			server.await("[to Steve] You left the CrossTalk network");
			server.send("chat Steve /crosstalk leave");
			server.await("[to Steve] You are not part of the CrossTalk network");
			server.send("crosstalk join");
			server.await("This command can only be used by players");
		}
	}
	
	@Test
	void quitAndKickEndMembershipUntilTheNextAutoJoin() throws Exception {
		try(ServerProcess server = start()) {
			server.send("join Steve");
			server.await("[to Steve] You joined the CrossTalk network");
			// Each pass expects a new join line after the rejoin, because await only looks past
			// the previous match.
			for(String leave : new String[] { "quit Steve", "kick Steve" }) {
				server.send(leave);
				server.send("join Steve");
				server.await("[to Steve] You joined the CrossTalk network");
			}
		}
	}
	
	@Test
	void helpListsTheCommands() throws Exception {
		try(ServerProcess server = start()) {
			server.send("crosstalk help");
			server.await("/crosstalk join - Join the servers CrossTalk network");
			server.await("/crosstalk host start - Start the host service");
			// The expected text matches the help line as printed, with no space before the dash.
			server.await("/crosstalk host stop- Stop the host service");
		}
	}
	
	@Test
	void clientServiceStartsAndStopsForOperatorsOnly() throws Exception {
		try(ServerProcess server = start("connectOnStart: false")) {
			server.send("join Steve");
			server.send("chat Steve /crosstalk client start");
			server.await("[to Steve] You do not have the crosstalk.admin.client.start permission");
			server.send("op Steve");
			server.send("chat Steve /crosstalk client start");
			server.await("[to Steve] CrossTalk client service starting..");
			server.send("chat Steve /crosstalk client start");
			// With connectOnStart false and no host on the chosen port, the service runs but
			// cannot connect, so a second start reports that instead of starting again.
			server.await("[to Steve] CrossTalk client service is running but isn't able to connect");
			server.send("chat Steve /crosstalk client stop");
			server.await("[to Steve] Stopping CrossTalk client service..");
			server.send("crosstalk client stop");
			server.await("CrossTalk client service is not running");
		}
	}
	
	@Test
	void wrongUsageShowsTheUsage() throws Exception {
		try(ServerProcess server = start("isHost: true")) {
			String usage = "/crosstalk join|leave|help|stats|client start|client stop|host start|host stop";
			server.send("crosstalk foo");
			server.await(usage);
			server.send("crosstalk client");
			server.await(usage);
			server.send("crosstalk client go");
			server.await("Incorrect parameter, expected start/stop");
			server.send("crosstalk host go");
			server.await("Incorrect parameter, expected start/stop");
		}
	}
}
