package raldefen.crosstalk.packet;

import java.io.Serializable;

/**
 * A packet sent between client and host. The type is one of PacketType; the data layout for each
 * type is listed there. Only an int and a String[] are held, because both packet streams resolve
 * nothing but Packet, String and String[].
 */
public class Packet implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private int type;
	private String[] data;
	
	public Packet(int type, String[] data) {
		this.type = type;
		this.data = data;
	}
	
	public int getType() {
		return type;
	}
	
	public String[] getData() {
		return data;
	}
}
