/*
 * Tests the udpsx window by finding its AWT components and calling its actionPerformed directly
 * with ActionEvents, while a loopback DatagramSocket on a free port plays the board. Most tests
 * build a window with targetBoard, which types the host and the socket's port into the two text
 * fields. They then press buttons, read the datagram the window sends and search the log text
 * area. Every frame a test makes goes into frames, and close disposes them all along with the
 * socket after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the udpsx window through its own components; the board's side is a socket of the test's
 * own on 127.0.0.1.
 */
public class udpsxTest {

  /**
   * Collected so close can dispose every window, including the one main opens.
   */
  private final List<Frame> frames = new ArrayList<>();
  private DatagramSocket board;

  @Before
  public void openBoard() throws Exception {
    // Port 0 lets the system pick a free port, which the tests then type into the window's Port
    // field.
    board = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    // A missing datagram makes receive throw after 5 seconds instead of hanging the test.
    board.setSoTimeout(5000);
  }

  @After
  public void close() {
    board.close();
    frames.forEach(Frame::dispose);
  }

  @Test
  public void mainOpensTheWindow() throws Exception {
    // main runs on a daemon thread because it stays waiting for packets, as the last assert
    // checks, and the JVM must still be able to exit.
    Thread start = new Thread(() -> udpsx.main(new String[0]));
    start.setDaemon(true);
    start.start();
    // Polls up to 100 times at 50 ms, about 5 seconds, for the window to appear.
    for (int i = 0; i < 100 && window() == null; i++) Thread.sleep(50);
    Frame frame = window();
    assertTrue("window is shown", frame != null);
    frames.add(frame);
    List<Button> buttons = all(frame, Button.class);
    assertEquals(9, buttons.size());
    for (Button button : buttons) {
      assertTrue(button.getLabel() + " fits in the window",
          button.getY() + button.getHeight() <= button.getParent().getHeight());
    }
    assertEquals(2, all(frame, TextField.class).size());
    assertTrue("main goes on to wait for packets", start.isAlive());
  }

  @Test
  public void bitButtonSendsOnlyThatBit() throws Exception {
    udpsx app = targetBoard("127.0.0.1");
    press(app, "bit 5");
    // Bit 5 gives 1 << 5 = 0x20. getData returns the whole two-byte buffer, so a one-byte datagram
    // would also match with the trailing 0.
    assertArrayEquals(new byte[] {0x20, 0}, receive().getData());
    press(app, "bit 7");
    assertArrayEquals(new byte[] {(byte) 0x80, 0}, receive().getData());
    String log = log(app);
    assertTrue(log, log.contains("HOST set to    --> 127.0.0.1"));
    assertTrue(log, log.contains("Port set to    --> " + board.getLocalPort()));
    // 0x80 is logged unsigned, as 128.
    assertTrue(log, log.contains("Data set to 128"));
    assertTrue(log, log.contains("Packet sent"));
  }

  @Test
  public void refreshSendsZero() throws Exception {
    udpsx app = targetBoard("127.0.0.1");
    press(app, "bit 3");
    // Drains the bit 3 datagram so the next receive gets the Refresh one.
    receive();
    press(app, "Refresh");
    assertArrayEquals(new byte[] {0, 0}, receive().getData());
    assertTrue(log(app), log(app).contains("Data set to 0"));
  }

  @Test
  public void replyTurnsSetBitsRedAndClearBitsGreen() throws Exception {
    udpsx app = targetBoard("127.0.0.1");
    // waitForPackets blocks, so it gets its own daemon thread.
    Thread listener = new Thread(app::waitForPackets);
    listener.setDaemon(true);
    listener.start();
    press(app, "Refresh");
    DatagramPacket request = receive();
    // The reply goes to the request's source address, which is the window's socket. 0xF0 = 240
    // sets bits 4 to 7.
    board.send(new DatagramPacket(new byte[] {(byte) 0xF0}, 1, request.getSocketAddress()));
    // bit 0 is the last button that set_bits colours.
    for (int i = 0; i < 100 && button(app, "bit 0").getBackground() != Color.green; i++) {
      Thread.sleep(50);
    }
    assertTrue(log(app), log(app).contains("Length: 1\nContaining:240"));
    for (int bit = 0; bit < 8; bit++) {
      // 0xF0 sets bits 4 to 7, so those buttons turn red and bits 0 to 3 turn green.
      Color expected = bit >= 4 ? Color.red : Color.green;
      assertEquals("bit " + bit, expected, button(app, "bit " + bit).getBackground());
    }
  }

  @Test
  public void badHostOrPortIsLoggedAndWindowGoesOn() throws Exception {
    // The reserved .invalid domain never resolves, so sending fails with UnknownHostException.
    udpsx app = targetBoard("no-such-host.invalid");
    press(app, "bit 1");
    assertTrue(log(app), log(app).contains("UnknownHostException"));
    type(app, 0, "127.0.0.1");
    type(app, 1, "abc");
    press(app, "bit 1");
    assertTrue(log(app), log(app).contains("NumberFormatException"));
    type(app, 1, String.valueOf(board.getLocalPort()));
    press(app, "bit 1");
    // Bit 1 gives 2, which shows the window still sends after both errors.
    assertArrayEquals(new byte[] {2, 0}, receive().getData());
  }

  /** A new window whose IP and Port fields are set, each followed by Enter, as a user does. */
  private udpsx targetBoard(String host) {
    udpsx app = new udpsx();
    frames.add(app);
    type(app, 0, host);
    type(app, 1, String.valueOf(board.getLocalPort()));
    return app;
  }

  /** Types text in the window's field at index 0 (IP) or 1 (Port) and presses Enter. */
  private static void type(udpsx app, int index, String text) {
    TextField field = all(app, TextField.class).get(index);
    field.setText(text);
    // An ActionEvent whose source is the field stands in for Enter. It runs synchronously on the
    // test thread.
    app.actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, ""));
  }

  private DatagramPacket receive() throws Exception {
    // A datagram longer than two bytes is cut to this two-byte buffer.
    DatagramPacket packet = new DatagramPacket(new byte[2], 2);
    board.receive(packet);
    return packet;
  }

  private static void press(udpsx app, String label) {
    app.actionPerformed(new ActionEvent(button(app, label), ActionEvent.ACTION_PERFORMED, label));
  }

  private static Button button(udpsx app, String label) {
    // get throws NoSuchElementException when no button has the label.
    return all(app, Button.class).stream()
        .filter(button -> button.getLabel().equals(label)).findFirst().get();
  }

  private static String log(udpsx app) {
    return all(app, TextArea.class).get(0).getText();
  }

  private static Frame window() {
    for (Frame frame : Frame.getFrames()) {
      // Only showing frames count, and the title is matched after trimming.
      if (frame.isShowing() && frame.getTitle().trim().equals("SX Ethernet UDP Demo")) return frame;
    }
    return null;
  }

  private static <T extends Component> List<T> all(Container parent, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : parent.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      // Depth-first in component order, which is what makes index 0 the IP field and index 1 the
      // Port field.
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }
}
