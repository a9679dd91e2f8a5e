package raldefen.crosstalk.host;

import raldefen.crosstalk.CrossTalk;
import raldefen.crosstalk.packet.Packet;
import raldefen.crosstalk.packet.PacketType;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Host extends Thread {
	
	private static CopyOnWriteArrayList<HostToClientConnection> clients = new CopyOnWriteArrayList<HostToClientConnection>();
	public static ServerSocket serverSocket;
	public boolean active;
	private CrossTalk plugin;
	
	/**
	 * Creates a new Host thread
	 * 
	 * @param plugin the CrossTalk instance
	 */
	public Host(CrossTalk plugin) {
		this.plugin = plugin;
		this.start();
	}
	
	public void run() {
		try {
			Host.serverSocket = new ServerSocket(CrossTalk.hostPort);
			active = true;
		} catch (IOException e) {
			CrossTalk.consoleLogger.severe("[Host] Could not listen on port " + CrossTalk.hostPort + ": " + e.getMessage());
		}
		while (active) {
			try {
				Socket clientSocket = serverSocket.accept();
				if (CrossTalk.debug)
					CrossTalk.consoleLogger.info("[Host] New socket accepted");
				HostToClientConnection clientConnection = new HostToClientConnection(plugin, clientSocket);
				clientConnection.start();
				if (CrossTalk.debug)
					CrossTalk.consoleLogger.info("[Host] Connected ID " + clientConnection.getId() + " started");
			} catch (IOException e) {	}
		}
	}
	
	/**
	 * Adds a client connection to a list of all connected clients
	 * 
	 * @param hostConnection the client connection to add
	 */
	public static void addClient(HostToClientConnection hostConnection) {
		if (!clients.contains(hostConnection)) {
			clients.add(hostConnection);
			if (CrossTalk.debug)
				CrossTalk.consoleLogger.info("[Host] There are now " + clients.size() + " client(s) connected");
		}
	}
	
	/**
	 * Removes a client connection from a list of all connected clients
	 * 
	 * @param hostConnection the client connection to remove
	 */
	public static void removeClient(HostToClientConnection hostConnection) {
		if (clients.contains(hostConnection)) {
			clients.remove(hostConnection);
			Packet outPacket = new Packet(PacketType.CLIENT_DC, new String[] { hostConnection.clientName });
			sendToAllClients(hostConnection, outPacket);
			if (CrossTalk.debug)
				CrossTalk.consoleLogger.info("[Host] There are now " + clients.size() + " client(s) connected");
		}
	}
	
	/**
	 * Broadcasts a packet to all connected clients
	 * 
	 * @param hostConnection the host-to-client connection, prevents sending packet back to the sender
	 * @param packet a packet to send to all clients
	 */
	public static void sendToAllClients(HostToClientConnection hostConnection, Packet packet) {
		ArrayList<HostToClientConnection> tempClientList = new ArrayList<HostToClientConnection>(clients);
		for (HostToClientConnection clientConn : tempClientList) {
			if  (hostConnection != clientConn) {
				if (CrossTalk.debug)
					CrossTalk.consoleLogger.info("[Host] Sending packet to connection ID " + clientConn.getId());
				clientConn.sendPacket(packet);
			}
		}
		tempClientList.clear();
	}
	
	/**
	 * Closes all client connections
	 */
	public void closeAllConnections() {
		ArrayList<HostToClientConnection> tempClientList = new ArrayList<HostToClientConnection>(clients);
		for (HostToClientConnection clientConn : tempClientList)
			clientConn.closeConnection();
		tempClientList.clear();
	}
	
	/**
	 * Stops listening to inbound client connections
	 */
	public void stopHost() {
		try {
			if (CrossTalk.debug)
				CrossTalk.consoleLogger.info("[Host] Closing all connections..");
			active = false;
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {	}
	}
	
	/**
	 * Compiles and returns an array of data with CrossTalk statistics 
	 * 
	 * @param player The player name requesting statistics
	 * @return A String array with statistics
	 */
	public static String[] gatherStats(String player) {
		CrossTalk.consoleLogger.info("Clients size: " + clients.size());
		String[] stats = new String[clients.size() * 3 + 1];
		stats[0] = player;
		for (int i = 0; i < clients.size(); i++) {
			stats[i * 3 + 1] = clients.get(i).clientName;
			stats[i * 3 + 2] = clients.get(i).sentPackets + "";
			stats[i * 3 + 3] = clients.get(i).receivedPackets + "";
		}
		
		return stats;
	}
	
	/**
	 * @return the number of connected clients
	 */
	public int getClientCount() {
		return clients.size();
	}
}
