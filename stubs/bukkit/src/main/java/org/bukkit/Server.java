// Stand-in for a Bukkit server program (the real one can't be had here). Started in a server folder,
// it enables the plug-in jars in plugins/, ticks the scheduler and reads console lines:
//   join NAME [DISPLAYNAME] | op NAME | chat NAME TEXT (a TEXT starting with / runs a command)
//   quit NAME | kick NAME | stop | anything else is a command run by the console (CONSOLE).
// A message a player gets is printed as "[to NAME] TEXT".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final Map<String, Player> players = new ConcurrentHashMap<>();
	private final Set<String> operators = ConcurrentHashMap.newKeySet();
	private final PluginManager pluginManager = new PluginManager(this);
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new Sender("CONSOLE");

	/** The console: it holds every permission, and what it is sent is printed as it is. */
	private class Sender implements CommandSender {
		private final String name;

		Sender(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	}

	private class OnlinePlayer extends Sender implements Player {
		private final String displayName;

		OnlinePlayer(String name, String displayName) {
			super(name);
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("[to " + getName() + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			String value = pluginManager.getPermissionDefault(permission);
			// Only the defaults true, false and op are handled here; Bukkit also has a not-op
			// default, which grants the permission to non-operators, but this stub gives false for
			// it.
			return value.equals("true") || value.equals("op") && operators.contains(getName());
		}
	}

	public static void main(String[] args) throws Exception {
		System.setErr(System.out);
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
		Server server = new Server();
		Bukkit.setServer(server);
		server.pluginManager.loadPlugins(new File("plugins"));
		System.out.println("Done");
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for(String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
			} catch(IOException e) {
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long start = System.nanoTime();
		while(true) {
			String line = lines.poll(10, TimeUnit.MILLISECONDS);
			try {
				if(line != null) server.handle(line.trim());
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
			server.scheduler.tickUntil((System.nanoTime() - start) / 50_000_000L);
		}
	}

	private void handle(String line) {
		String[] words = line.split(" ", 3);
		Player player = words.length > 1 ? players.get(words[1]) : null;
		if(words[0].equals("stop")) {
			pluginManager.disablePlugins();
			System.exit(0);
		} else if(words[0].equals("op") && words.length > 1) {
			operators.add(words[1]);
		} else if(words[0].equals("join") && words.length > 1) {
			if(player != null) return;
			player = new OnlinePlayer(words[1], words.length > 2 ? words[2] : words[1]);
			players.put(words[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if(words[0].matches("chat|quit|kick") && words.length > 1) {
			if(player == null) {
				System.out.println(words[1] + " is not online");
			} else if(words[0].equals("chat")) {
				String text = words.length > 2 ? words[2] : "";
				if(text.startsWith("/")) dispatchCommand(player, text.substring(1));
				else {
					System.out.println("<" + player.getDisplayName() + "> " + text);
					// The chat event is called on the console-reading main loop here, whereas
					// Bukkit usually fires AsyncPlayerChatEvent off the main thread.
					pluginManager.callEvent(new AsyncPlayerChatEvent(player, text));
				}
			} else {
				// A kick calls only the kick event in this stub; in Bukkit a kicked player also
				// causes a PlayerQuitEvent.
				pluginManager.callEvent(words[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
				players.remove(words[1]);
			}
		} else {
			dispatchCommand(console, line);
		}
	}

	private void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		Command command = pluginManager.getCommand(words[0]);
		if(command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
		} else if(!command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.getUsage().replace("<command>", words[0]));
		}
	}

	public Player getPlayerExact(String name) {
		// The lookup is case-sensitive here, unlike Bukkit's getPlayerExact, which ignores case.
		return players.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
