package raldefen.crosstalk.client;

import raldefen.crosstalk.CrossTalk;
import raldefen.crosstalk.packet.Packet;
import raldefen.crosstalk.packet.PacketType;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Reconnecting client thread. The outer loop runs until running is false; the inner loop reads
 * packets while the socket is open.
 */
public class Client extends Thread {
	
	// Client objects
	private Socket socket;
	/**
	 * Set only after the socket connects. If connecting fails, the inner loop is skipped and the
	 * outer loop tries again.
	 */
	private boolean socketOpen;
	private ObjectInputStream inStream;
	private ObjectOutputStream outStream;
	
	// Booleans for setting client state
	public boolean running;
	/**
	 * Becomes true only on a CONN_ACC reply, and is reset by disconnectClient.
	 */
	public boolean connected;
	
	
	/*
	 * Create client and start thread
	 */
	public Client() {
		// The thread starts as soon as the object is built, so each Client runs once.
		start();
	}
	
	@Override
	public void run() {
				
		// Set running = true
		running = true;
		
		// While running = true keep client running
		while(running) {
			
			// Open socket to host and request connection
			try {
				
				// Sleep for 2 seconds
				try {
					// Waiting before every attempt limits retries to one every 2 seconds while the
					// host is unreachable.
					sleep(2000);
				} catch (InterruptedException e) {
				}
				if(!running) break;
				
				// If debug = true tell console new client starting
				if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Opening new socket to host..");
				
				// Connect to Host
				socket = new Socket(CrossTalk.hostAddress, CrossTalk.hostPort);
				
				// If debug = true tell console socket open
				if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Socket opened");
				
				// Set socketOpen = true
				socketOpen = true;
				
				// Insert data into packet and send to Host
				sendPacket( new Packet(PacketType.CONN_REQ, new String[] { CrossTalk.clientName, CrossTalk.hostPassCode }));
				
			} catch (UnknownHostException e) {
			} catch (IOException e) {
			}
			
			// While socketOpen = true keep client running
			while(socketOpen) {
				
				// Wait for input from Host
				try {
					// Get input
					inStream = openPacketStream();
					// A new ObjectInputStream is built per packet because sendPacket writes a
					// fresh ObjectOutputStream, with its own stream header, for every packet.
					Packet packet = (Packet) inStream.readObject();
					
					// If debug = true tell console what packet was received
					if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Received packet type " + packet.getType());
					
					// Send packet for processing
					parsePacket(packet);
					
				} catch (IOException e) {
					// If debug = true tell console socket was closed
					if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Disconnecting client. " + e.getMessage());
					
					// Disconnect client and reset all variables
					disconnectClient();
					
					// Sleep for 2 seconds
					try {
						// Any IOException, including end of stream when the host closes, ends the
						// inner loop. The outer loop reconnects while running is true.
						sleep(2000);
					} catch (InterruptedException e1) {}
					
				} catch (ClassNotFoundException e) {
				}
			}
		}
	}
	
	/*
	 * Open an object stream on the host socket that only resolves packet classes
	 */
	private ObjectInputStream openPacketStream() throws IOException {
		// Only Packet, String and String[] are resolved. Any other class throws
		// InvalidClassException, an IOException, which disconnects the client.
		return new ObjectInputStream(socket.getInputStream()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if(!name.equals(Packet.class.getName()) && !name.equals(String.class.getName()) && !name.equals(String[].class.getName())) {
					throw new InvalidClassException(name, "Unexpected class in packet stream");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/*
	 * Take in packet object and send to host socket
	 */
	public synchronized void sendPacket(Packet packet) {
		// If debug = true tell console ready to send packet
		if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Sending packet type " + packet.getType());
		
		// Send packet
		try {
			outStream = new ObjectOutputStream(socket.getOutputStream());
			outStream.writeObject(packet);
			
		} catch (IOException e) {
		}
	}
	
	/*
	 * Analyze packet and take action based on packet type
	 */
	private void parsePacket(Packet packet) {
		// Gather packet data to be parsed
		int packetType = packet.getType();
		String[] packetData = packet.getData();
		
		// If packet is a conection response
		if(packetType == PacketType.CONN_REQ_RESP) {
			// CONN_ACC - Connection Accepted
			if(packetData[0].equals("CONN_ACC")) {
				// If debug = true tell console
				if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Connected to CrossTalk network");
				// Set connected = true
				connected = true;
				// Message players that they are connected to CrossTalk
				sendMessageToPlayers("This server is now connected to a CrossTalk network");
				
			// CONN_REJ - Connection Rejected
			}else if(packetData[0].equals("CONN_REJ")) {
				// If debug = true tell console
				if(CrossTalk.debug) CrossTalk.consoleLogger.severe("[Client] Connection to host was rejected");
				// Close connection to Host
				closeConnection();
			}
		// If packet is message to be sent to CrossTalk players
		}else if(packetType == PacketType.MESSAGE) {
			// Data is [server, "name:displayName", text] as built by packageMessage. For example,
			// "Steve:~Steve" gives index 0 "Steve" and index 1 "~Steve".
			String playerNames[] = packetData[1].split(":");
			
			// Build message to send to players
			String message = ChatColor.RESET + "[" + packetData[0] + "] " + (CrossTalk.useDisplayNames ? playerNames[1] : playerNames[0]) + ": " + packetData[2];
			
			// Send message to players
			sendMessageToPlayers(message);
			
			
		// If packet is stats response
		}else if(packetType == PacketType.STATS_REQ_RESP) {
			
			// Set up display structure
			String messageFormat = "%-28s%-8s%-8s";
			
			// Get player
			Player player = Bukkit.getPlayerExact(packetData[0]);
			
			// If packetData[0] = "CONSOLE" use console logger else use player
			if(packetData[0].equals("CONSOLE")) {
				
				// Send stats to console
				CrossTalk.consoleLogger.info("------------------ SuperChat Stats ------------------");
				CrossTalk.consoleLogger.info(String.format(messageFormat, "Server", "Sent", "Received"));
						
				// Get stats for each server and format stats for console
				for(int i = 1; i < packetData.length; i+=3) {
					// Data is [requester, then server/sent/received triples]. With length 7, rows
					// print at i=1 and i=4. The columns are padded to 28, 8 and 8 characters.
					CrossTalk.consoleLogger.info(String.format(messageFormat, packetData[i], packetData[i+1], packetData[i+2]));
				}
			}else{
				// Send stats to player
				if(player != null) {
					player.sendMessage("------------------ SuperChat Stats ------------------");
					player.sendMessage(String.format(messageFormat, "Server", "Sent", "Received"));
					
					// Get stats for each server and format stats for player
					for(int i = 1; i < packetData.length; i+=3) {
						player.sendMessage(String.format(messageFormat, packetData[i], packetData[i+1], packetData[i+2]));
					}
				}
			}
		// If packet is client connection alert
		}else if(packetType == PacketType.CLIENT_CONN) {
			// Build message to send to players
			String message = CrossTalk.serverJoins.replace("{server}", packetData[0]);
			
			// Send message to players
			sendMessageToPlayers(message);
			
		// If packet is client disconnect alert
		}else if(packetType == PacketType.CLIENT_DC) {
			// Build message to send to players
			String message = CrossTalk.serverLeaves.replace("{server}", packetData[0]);
					
			// Send message to players
			sendMessageToPlayers(message);
		}
	}
	
	/*
	 * Send message to all players on the CrossTalk network
	 * Dynamically check if player is still online and send to only online players
	 */
	private void sendMessageToPlayers(String message) {
		// Copy crossTalkPlayers list for processing
		ArrayList<String> tempPlayerList = new ArrayList<>(CrossTalk.crossTalkPlayers);
		
		// Loop through list of players
		for(String playerName : tempPlayerList) {
			// Get player by there name
			Player player = Bukkit.getPlayerExact(playerName);
			
			// If player is online then send message
			if(player != null) {
				player.sendMessage(message);
			}
		}
		tempPlayerList.clear();
	}
	
	/*
	 * Request server stats from host
	 */
	public void requestStats(String player) {
		// Ignored while not connected; no reply will come.
		if(connected) {
			sendPacket( new Packet(PacketType.STATS_REQ, new String[] { player }));
			
		}
	}
	
	/*
	 * Disconnect client and reset all variables
	 */
	public void disconnectClient() {
		try {
			// Flags are cleared first so that the read loop exits even if a close throws. Players
			// are told only when the socket was still open, so repeated calls do not repeat the
			// message.
			connected = false;
			socketOpen = false;
			if(socket != null) {
				if(!socket.isClosed()) {
					sendMessageToPlayers("This server is no longer connected to a CrossTalk network");
					socket.close();
				}
			}
			if(inStream != null) inStream.close();
			if(outStream != null) outStream.close();
		} catch (IOException e) {
		}
	}
	
	/*
	 * Completely close connection to host and stop client
	 */
	public void closeConnection() {
		if(CrossTalk.debug) CrossTalk.consoleLogger.info("[Client] Stopping client");
		if(connected) {
			// The host is told only while a connection was accepted, and before the socket closes.
			sendPacket( new Packet(PacketType.CLIENT_DC, null));
		}
		// Cleared before disconnecting so the outer loop does not reconnect.
		running = false;
		disconnectClient();
	}
	/*
	 * Package message packet and forward to host for CrossTalk network
	 */
	public void packageMessage(String playerName, String playerDisplayName, String message) {
		// Name and display name are joined with ':' and split back apart on receipt.
		Packet packet = new Packet(PacketType.MESSAGE, new String[] { CrossTalk.clientName, playerName + ":" + playerDisplayName, message });
		sendPacket(packet);
	}
}
