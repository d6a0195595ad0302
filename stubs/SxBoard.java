// Stand-in for the SX Ethernet board, not the board's firmware: it holds an 8-bit output port on
// 127.0.0.1, sets it to the first byte of each datagram and answers with the port's value.
// Start: java stubs/SxBoard.java [port]   (1025 when no port is given)
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SxBoard {

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 1025;
    int outputPort = 0;
    try (DatagramSocket socket = new DatagramSocket(port, InetAddress.getLoopbackAddress())) {
      System.out.println("SX board stand-in listening on 127.0.0.1:" + port);
      byte[] buffer = new byte[64];
      while (true) {
        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
        socket.receive(request);
        boolean empty = request.getLength() == 0;
        if (!empty) outputPort = buffer[0] & 0xFF;
        byte[] reply = {(byte) outputPort};
        socket.send(new DatagramPacket(reply, 1, request.getSocketAddress()));
        System.out.println("from " + request.getSocketAddress() + ": " + request.getLength()
            + " bytes, first " + (empty ? "none" : outputPort) + "; replied " + outputPort);
      }
    }
  }
}
