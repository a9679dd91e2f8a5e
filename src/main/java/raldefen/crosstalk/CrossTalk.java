package raldefen.crosstalk;

import raldefen.crosstalk.client.Client;
import raldefen.crosstalk.client.PlayerListener;
import raldefen.crosstalk.client.TownyListener;
import raldefen.crosstalk.host.Host;

import com.palmergames.bukkit.TownyChat.Chat;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Settings and runtime state live in static fields so that Client and the
 * listeners can read them without holding a reference to the plugin.
 */
public class CrossTalk extends JavaPlugin {
	
	// Server
	public static CopyOnWriteArrayList<String> crossTalkPlayers;
	/**
	 * Read only from config. When false, every "host" subcommand is refused.
	 */
	private static boolean isHost;
	public static String hostAddress;
	public static int hostPort;
	public static String hostPassCode;
	
	// Client
	public static String clientName;
	/**
	 * Checked only in onEnable. Otherwise the client is started with "/crosstalk client start".
	 */
	private static boolean connectOnStart;
	public static boolean crossTalkOnJoin;
	public static boolean useDisplayNames;
	public static String serverJoins;
	public static String serverLeaves;
	public static String playerJoins;
	public static String playerLeaves;
	
	// Debug
	public static boolean debug;
	
	// Server runnables
	public static Host host;
	/**
	 * Null means no client is running. Commands and listeners test for null before use, and
	 * "client stop" sets it back to null.
	 */
	public static Client client;
	private static Metrics metrics;
	
	// Towny Chat api
	public static Chat townyChat;
	
	// Console logger
	public static Logger consoleLogger;
	
	/**
	 * Settings must load first, because every check below reads the static fields that
	 * loadSettings fills. Host, client, player list and metrics are created only while their field
	 * is still null, so an existing instance is kept rather than replaced.
	 */
	@Override
	public void onEnable() {
		// Set console logger
		consoleLogger = getLogger();
		
		// Load in settings from config file
		loadSettings();
		
		// Check for towny chat
		checkTownyChat();
		
		// If towny chat exists use its listener
		if(townyChat != null) {
			// Exactly one chat listener is registered. The Towny one forwards only global channel
			// chat; the Bukkit one forwards all chat from network members.
			if(debug) consoleLogger.info("TownyChat Listener Enabled");
			getServer().getPluginManager().registerEvents(new TownyListener(), this);
		}else{
			if(debug) consoleLogger.info("Bukkit Listener Enabled");
			getServer().getPluginManager().registerEvents(new PlayerListener(), this);
		}
		
		// If isHost start host
		if(isHost) {
			if(host == null) host = new Host(this);
		}
		
		// If onStart connect start client
		if(connectOnStart) {
			// The Client constructor starts its own thread, which connects and retries in the
			// background, so enabling does not block on the network.
			if(client == null) client = new Client();
		
		}
		
		// If this is the first start create new list
		if(crossTalkPlayers == null) {
			// Players already online when the plugin enables never fire a join event, so they are
			// added here. Later joiners are added by the listeners.
			crossTalkPlayers = new CopyOnWriteArrayList<String>();
			
			// If crossTalkOnJoin add all players to the list
			if(crossTalkOnJoin) {
				for(Player player : getServer().getOnlinePlayers()) {
					if(player.hasPermission("crosstalk.talk")) {
						crossTalkPlayers.add(player.getName());
					}
				}
				
			}
		}
		
		// Start Metrics if this is a host server
		if(metrics == null) {
			// Metrics start only on a host, because the Clients plotter calls
			// host.getClientCount() and needs a non-null host.
			if(host != null) startMetrics();
		}
	}
	
	/*
	 * Check if Towny Chat is enabled and if so set townyChat to the api
	 */
	private void checkTownyChat() {
		// Try to get TownyChat from plugin manager
		Plugin townyChatPlugin = getServer().getPluginManager().getPlugin("TownyChat");
		
		// If TownyChat exists and is enabled get its api
		if(townyChatPlugin != null && townyChatPlugin instanceof Chat && townyChatPlugin.isEnabled()) {
			// The instanceof check guards the cast, since any plugin could register under this
			// name.
			townyChat = (Chat) townyChatPlugin;
		}
	}
	
	/*
	 * Enable Metrics for this plugin
	 */
	private void startMetrics() {
		try {
	        metrics = new Metrics(this);
	        Metrics.Graph stats = metrics.createGraph("CrossTalk Stats");
	        stats.addPlotter(new Metrics.Plotter("Hosts") {
	            @Override
	            public int getValue() {
	                return 1;
	            }
	        });
	        stats.addPlotter(new Metrics.Plotter("Clients") {
	            @Override
	            public int getValue() {
	                return host.getClientCount();
	            }
	        });
	        metrics.start();
	    } catch (IOException e) {
	    	
	    }
	}
	
	/**
	 * Listeners and tasks are removed before the network is shut down, so nothing new is queued
	 * while connections close.
	 */
	@Override
	public void onDisable() {
		// Unregister listeners
		HandlerList.unregisterAll(this);
		
		// Cancel any scheduled tasks
		getServer().getScheduler().cancelTasks(this);
		
		// Stop any clients or host processes running
		if(client != null) client.closeConnection();
		if(isHost && host != null) host.stopHost();
		// Dropped so that enabling again builds a fresh client and host.
		client = null;
		host = null;
	}
	
	/**
	 * Returns false only when the first argument is unknown, or when client/host is given with a
	 * number of arguments other than 2. Bukkit then shows the command usage. Empty args return
	 * true with no message.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only evaluate arguments if args is set
		if(args.length > 0) {
			
			// args[0] == join
			if(args[0].toLowerCase().equals("join")) {
				
				// Membership is keyed by player name, so only players can join or leave.
				if(sender instanceof Player) {
					if(sender.hasPermission("crosstalk.talk")) {
						
						// Add to CrossTalk players
						if(!crossTalkPlayers.contains(sender.getName())) {
							// The contains check keeps names unique. List.remove drops only
							// the first match, so a duplicate would survive a leave.
							addCrossTalkPlayers(sender.getName());
							sender.sendMessage(CrossTalk.playerJoins);
							
						}else{
							sender.sendMessage("You are already part of the CrossTalk network");
							
						}
						
					}else{
						sender.sendMessage("You do not have the crosstalk.talk permission");
						
					}
				}else{
					sender.sendMessage("This command can only be used by players");
					
				}
				
			// args[0] == leave
			}else if(args[0].toLowerCase().equals("leave")) {
				
				if(sender instanceof Player) {
					if(sender.hasPermission("crosstalk.talk")) {
						
						// Remove from CrossTalk players
						if(crossTalkPlayers.contains(sender.getName())) {
							removeCrossTalkPlayers(sender.getName());
							sender.sendMessage(CrossTalk.playerLeaves);
							
						}else{
							sender.sendMessage("You are not part of the CrossTalk network");
							
						}
						
					}else{
						sender.sendMessage("You do not have the crosstalk.talk permission");
						
					}
				}else{
					sender.sendMessage("This command can only be used by players");
					
				}
				
			// args[0] == help
			}else if(args[0].toLowerCase().equals("help")) {
				
				if(sender.hasPermission("crosstalk.help")) {
					sender.sendMessage("-------------- CrossTalk Command Help --------------");
					sender.sendMessage("/crosstalk join - Join the servers CrossTalk network");
					sender.sendMessage("/crosstalk leave - Leave the servers CrossTalk network");
					sender.sendMessage("/crosstalk help - CrossTalk commands");
					sender.sendMessage("/crosstalk stats - CrossTalk network stats");
					sender.sendMessage("/crosstalk client start - Start the client service");
					sender.sendMessage("/crosstalk client stop - Stop the client service");
					sender.sendMessage("/crosstalk host start - Start the host service");
					sender.sendMessage("/crosstalk host stop- Stop the host service");
					
				}else{
					sender.sendMessage("You do not have the crosstalk.help permission");
					
				}
			// args[0] == stats
			}else if(args[0].toLowerCase().equals("stats")) {
				
				if(sender.hasPermission("crosstalk.stats")) {
					if(client != null) {
						if(client.connected) {
							// The reply arrives later as STATS_REQ_RESP, addressed by this name. A
							// console sender's name is "CONSOLE", which Client routes to the
							// logger.
							client.requestStats(sender.getName());
							
						}else{
							sender.sendMessage("CrossTalk client service is running but isn't able to connect to a CrossTalk network. If this continues for me than a few minutes please contact your nearest server admin.");
							
						}
					}else{
						sender.sendMessage("CrossTalk client service is not running");
						
					}
				}else{
					sender.sendMessage("You do not have the crosstalk.stats permission");
					
				}
			// args[0] == client
			}else if(args[0].toLowerCase().equals("client") && args.length == 2) {
			
				// args[1] == start
				if(args[1].toLowerCase().equals("start")) {
					if(sender.hasPermission("crosstalk.admin.client.start")) {
						if(client == null) {
							sender.sendMessage("CrossTalk client service starting..");
							client = new Client();
							
						}else if(client.connected) {
							sender.sendMessage("CrossTalk client service is connected to a CrossTalk network");
							
						}else{
							sender.sendMessage("CrossTalk client service is running but isn't able to connect to a CrossTalk network. If this continues for me than a few minutes please contact your nearest server admin.");
							
						}
						
					}else{
						sender.sendMessage("You do not have the crosstalk.admin.client.start permission");
						
					}
					
				// args[1] == stop
				}else if(args[1].toLowerCase().equals("stop")) {
					if(sender.hasPermission("crosstalk.admin.client.stop")) {
						if(client == null) {
							sender.sendMessage("CrossTalk client service is not running");
							
						}else if(client.running) {
							sender.sendMessage("Stopping CrossTalk client service..");
							client.closeConnection();
							// Dropping the reference lets "client start" build a fresh Client,
							// because a Thread cannot be started twice.
							client = null;
							
						}else if(!client.running) {
							sender.sendMessage("CrossTalk client service is already stopped");
						}
					}else{
						sender.sendMessage("You do not have the crosstalk.admin.client.stop permission");
					}
				}else{
					sender.sendMessage("Incorrect parameter, expected start/stop");
				}
			}else if(args[0].toLowerCase().equals("host") && args.length == 2) {
				
				// Only run if this server is configured to be a host
				if(isHost) {
					
					// args[1] == start
					if(args[1].toLowerCase().equals("start")) {
						if(sender.hasPermission("crosstalk.admin.host.start")) {
							
							// If host is set to null start host
							if(host == null) {
								sender.sendMessage("Starting CrossTalk host service..");
								host = new Host(this);
								
							// If host isn't running active restart host
							}else if(!host.active) {
								sender.sendMessage("Restarting CrossTalk host service..");
								host = new Host(this);
								
							// If host is already running tell player
							}else if(host.active) {
								sender.sendMessage("CrossTalk host service is active and awaiting connections");
							}
						}else{
							sender.sendMessage("You do not have the crosstalk.admin.host.start permission");
						}
						
					// args[1] == stop
					}else if(args[1].toLowerCase().equals("stop")) {
						if(sender.hasPermission("crosstalk.admin.host.stop")) {
							// If host doesn't exist tell the player
							if(host == null) {
								sender.sendMessage("CrossTalk host service is not running");
							
							// If host exists and is running stop host
							}else if(host.active) {
								sender.sendMessage("Stopping CrossTalk host service..");
								host.closeAllConnections();
								host.stopHost();
							}
						}else{
							sender.sendMessage("You do not have the crosstalk.admin.host.stop permission");
						}
					}else{
						sender.sendMessage("Incorrect parameter, expected start/stop");
					}
				}else{
					sender.sendMessage("This server is not configured to be a host");
				}
			}else{
				return false;
			}
		}
		return true;
	}
	
	/*
	 * Load settings from config file into static variables
	 */
	private void loadSettings() {
		// Save default config file if no file exists
		saveDefaultConfig();
		
		// Get config file
		FileConfiguration config = getConfig();
		
		// Get server settings
		isHost = config.getBoolean("host.isHost");
		// saveDefaultConfig writes the bundled file only when none exists, so edited values are
		// kept.
		hostAddress = config.getString("host.hostAddress");
		hostPort = config.getInt("host.hostPort");
		hostPassCode = config.getString("host.hostPassCode");
		
		// Get client settings
		clientName = config.getString("client.clientName");
		connectOnStart = config.getBoolean("client.connectOnStart");
		crossTalkOnJoin = config.getBoolean("client.crossTalkOnJoin");
		useDisplayNames = config.getBoolean("client.useDisplayNames");
		// The server messages are templates whose "{server}" is replaced with the server name in
		// Client.
		serverJoins = config.getString("client.messages.serverJoins");
		serverLeaves = config.getString("client.messages.serverLeaves");
		playerJoins = config.getString("client.messages.playerJoins");
		playerLeaves = config.getString("client.messages.playerLeaves");
		
		// Get debug value
		debug = config.getBoolean("debug");
	}
	
	/**
	 * No duplicate check is made here; callers test contains first.
	 */
	public static void addCrossTalkPlayers(String player) {
		crossTalkPlayers.add(player);
	}
	
	/**
	 * Removes the first matching name. Does nothing if the name is absent.
	 */
	public static void removeCrossTalkPlayers(String player) {
		crossTalkPlayers.remove(player);
	}
}
