/*
 * Serves one accepted client socket on its own thread: run reads serialized packets and hands each
 * to parsePacket, which authenticates the client, relays messages or answers stats requests
 * through the static helpers of Host. A connection is registered with Host only after a CONN_REQ
 * whose second field matches the host pass code; until then clientName stays null, MESSAGE and
 * STATS_REQ are ignored, and a scheduled task closes it if still unnamed. closeConnection cancels
 * that task, unregisters the client and closes the streams and socket, which ends the read loop.
 */
package raldefen.crosstalk.host;

import raldefen.crosstalk.CrossTalk;
import raldefen.crosstalk.packet.Packet;
import raldefen.crosstalk.packet.PacketType;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.bukkit.scheduler.BukkitTask;

public class HostToClientConnection extends Thread {

	private Socket socket;
	private boolean connected;
	private ObjectInputStream inStream;
	private ObjectOutputStream outStream;
	public String clientName;
	public int sentPackets = 0;
	public int receivedPackets = 0;
	private BukkitTask checkConnTask;
	
	/**
	 * Creates a new HostToClientConnection from an inbound socket connection
	 * 
	 * @param plugin CrossTalk plugin instance 
	 * @param socket the client socket connection 
	 */
	public HostToClientConnection(CrossTalk plugin, Socket socket) {
		this.socket = socket;
		this.connected = true;
		// The delay is in server ticks: 5 * 20 = 100 ticks, about five seconds at Bukkit's nominal
		// 20 ticks per second.
		checkConnTask = plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {
			@Override
			public void run() {
				if (connected && clientName == null) {
					if (CrossTalk.debug)
						CrossTalk.consoleLogger.info("[HostConnection] Connection timeout on connection " + getId());
					closeConnection();
				}
				
			}
		}, 5 * 20L);
	}
	
	/**
	 * Reads and handles packets from the client until the connection is closed
	 */
	public void run() {
		while (connected) {
			try {
				// A new ObjectInputStream is built per packet, so each packet is read after its
				// own stream header; resolveClass admits only Packet, String[] and String, and
				// anything else fails with InvalidClassException.
				inStream = new ObjectInputStream(socket.getInputStream()) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!name.equals(Packet.class.getName())
								&& !name.equals(String[].class.getName())
								&& !name.equals(String.class.getName()))
							throw new InvalidClassException(name, "Unexpected class in packet stream");
						return super.resolveClass(desc);
					}
				};
				sentPackets++;
				Packet inPacket = (Packet) inStream.readObject();
				if (CrossTalk.debug)
					CrossTalk.consoleLogger.info("[HostConnection] Received packet type " + inPacket.getType());
				parsePacket(inPacket);
			} catch (IOException e) {
				// Any IOException, including a rejected class, end of stream or a closed socket,
				// closes the connection, which clears connected and ends the loop.
				closeConnection();
			} catch (ClassNotFoundException e) {	}
		}
	}
	
	/**
	 * Sends a packet to the client-side socket
	 * 
	 * @param packet the packet to send to the client-side socket
	 */
	public synchronized void sendPacket(Packet packet) {
		if (CrossTalk.debug)
			CrossTalk.consoleLogger.info("[HostConnection] Sending packet type " + packet.getType());
		try {
			// Each send writes a fresh stream header; the method is synchronized because relays
			// from other connection threads and this thread's own replies can write to the same
			// socket.
			outStream = new ObjectOutputStream(socket.getOutputStream());
			receivedPackets++;
			outStream.writeObject(packet);
		} catch (IOException e) {	}
	}
	
	/**
	 * Closes the client-side socket and I/O streams associated with this connection
	 */
	public void closeConnection() {
		checkConnTask.cancel();
		if (CrossTalk.debug)
			CrossTalk.consoleLogger.info("[HostConnection] Closing connection " + getId());
		// Host.removeClient broadcasts CLIENT_DC only for a registered connection, so an
		// unauthenticated or timed-out one leaves silently.
		Host.removeClient(this);
		try {
			connected = false;
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
			socket.close();
		} catch (IOException e) {	}
	}
	
	/**
	 * Parses an inbound packet sent from an associated client-side socket
	 * 
	 * @param packet the inbound packet
	 */
	private void parsePacket(Packet packet) {
		int packetType = packet.getType();
		String[] packetData = packet.getData();
		if (packetType == PacketType.CONN_REQ) {
			if (CrossTalk.hostPassCode.equals(packetData[1])) {
				clientName = packetData[0];
				Host.addClient(this);
				// The newcomer is announced to the others before its own acceptance is sent, since
				// sendToAllClients skips this connection.
				Host.sendToAllClients(this, new Packet(PacketType.CLIENT_CONN, new String[] { packetData[0] }));
				sendPacket(new Packet(PacketType.CONN_REQ_RESP, new String[] { "CONN_ACC" }));
			} else {
				sendPacket(new Packet(PacketType.CONN_REQ_RESP, new String[] { "CONN_REJ" }));
				closeConnection();
			}
		} else if (packetType == PacketType.MESSAGE && clientName != null)
			Host.sendToAllClients(this, packet);
		else if (packetType == PacketType.STATS_REQ && clientName != null) {
			// The result holds the requester name then three entries per client; with two clients
			// that is 7 entries: name, then name, sent and received for each.
			String[] stats = Host.gatherStats(packetData[0]);
			if (stats[0] != null)
				sendPacket(new Packet(PacketType.STATS_REQ_RESP, stats));
		}
	}
}
