package raldefen.crosstalk.packet;

public class PacketType {
	
	// 0 - Client Name
	// 1 - Host Password
	public static int CONN_REQ = 1;
	// 0 - CONN_ACC or CONN_REJ
	public static int CONN_REQ_RESP = 2;
	// 0 - Client Name
	public static int CLIENT_CONN = 3;
	public static int MESSAGE = 4;
	// 0 - Client Name
	public static int CLIENT_DC = 5;
	// 0 - Player Name
	public static int STATS_REQ = 7;
	// 0 - Player Name
	// 1 - Host1
	// 2 - Host1 Data Sent
	// 3 - Host1 Data Received
	public static int STATS_REQ_RESP = 8;
	public static int ADMIN_MESSAGE = 9;

}
