package raldefen.crosstalk;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in server started as the README starts one, in its own folder and process, and driven
 * through its console.
 */
class ServerProcess implements AutoCloseable {
	
	final Process process;
	private final PrintWriter console;
	private final List<String> lines = new CopyOnWriteArrayList<>();
	private int cursor;
	
	/**
	 * Starts a server in the folder with the plug-in (and TownyChat if asked) in its plugins/. With
	 * settings, its config.yml is the bundled one with each "key: value" put in place.
	 */
	ServerProcess(Path folder, boolean townyChat, String... settings) throws IOException {
		Path plugins = Files.createDirectories(folder.resolve("plugins"));
		Files.copy(Path.of("target/CrossTalk.jar"), plugins.resolve("CrossTalk.jar"));
		if(townyChat) Files.copy(Path.of("stubs/townychat/target/TownyChat.jar"), plugins.resolve("TownyChat.jar"));
		if(settings.length > 0) {
			String config = Files.readString(Path.of("src/main/resources/config.yml"));
			for(String setting : settings) config = config.replaceAll("(?m)^( *)" + setting.split(":")[0] + ":.*$", "$1" + setting);
			Files.writeString(Files.createDirectories(plugins.resolve("CrossTalk")).resolve("config.yml"), config);
		}
		process = new ProcessBuilder("java", "-jar", Path.of("stubs/bukkit/target/bukkit.jar").toAbsolutePath().toString())
				.directory(folder.toFile()).redirectErrorStream(true).start();
		console = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try {
				new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(lines::add);
			} catch(UncheckedIOException e) {
				// The server was stopped.
			}
		});
		reader.setDaemon(true);
		reader.start();
	}
	
	static int freePort() throws IOException {
		try(ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
	
	void send(String line) {
		console.println(line);
	}
	
	/**
	 * Waits for a line, after the last one awaited, that contains the text, and returns it.
	 */
	String await(String text, int seconds) throws InterruptedException {
		for(long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for(int i = cursor; i < lines.size(); i++) {
				if(lines.get(i).contains(text)) {
					cursor = i + 1;
					return lines.get(i);
				}
			}
		}
		return fail("No line with \"" + text + "\" in:\n" + String.join("\n", lines));
	}
	
	String await(String text) throws InterruptedException {
		return await(text, 15);
	}
	
	boolean printed(String text) {
		return lines.stream().anyMatch(line -> line.contains(text));
	}
	
	@Override
	public void close() {
		process.destroy();
	}
}
