/*
 * Controls eight output bits on a remote device over UDP and shows the device's input byte as
 * eight coloured buttons. Pressing a bit button sends a two-byte datagram whose first byte has
 * only that bit set. Refresh sends a zero first byte, and the IP and Port fields change where
 * later sends go. After showing the window, main blocks for good in waitForPackets. Each reply's
 * first byte is logged and decoded into button colours. Sends run on the AWT event thread,
 * receives on the main thread, and both share one socket and the text log.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.BitSet;

public class udpsx extends Frame implements ActionListener{

  private DatagramPacket sendPacket, receivePacket;
  private DatagramSocket socket;
  private String Host="10.1.1.20";
  private String Port="1025";
  private String Addr="007";
  private String Cmd="     ";
  private BitSet PortC_Map=new BitSet(8);
  private int BitNum=0;
  /**
   * Both bytes are sent in every datagram, but only index 0 is ever written, so the second byte
   * stays zero.
   */
  private byte[] OutData  = new byte[2];
  private Button 
		 b0 = new Button("bit 0"),
		 b1 = new Button("bit 1"),
		 b2 = new Button("bit 2"),
		 b3 = new Button("bit 3"),
		 b4 = new Button("bit 4"),
		 b5 = new Button("bit 5"),
		 b6 = new Button("bit 6"),
		 b7 = new Button("bit 7"),
		 b8 = new Button("Refresh"); 
  private TextArea ta0;
  private TextField tf1;
  private TextField tf2;
  private static int OutValue=0;
  private static int InValue=0;
   

  /**
   * Decodes InValue, expected in 0..255, from the highest place value down: a bit whose value
   * still fits is marked red and subtracted, otherwise it is marked green. For example, 5 leaves
   * b7 to b3 green, takes 4 for b2 (red, 1 left), leaves b1 green and takes 1 for b0. InValue is
   * used up and ends at 0.
   */
  private void set_bits(){
    if ((InValue - 128)>=0) { 
        b7.setBackground(Color.red); InValue-=128;
    } else {
        b7.setBackground(Color.green);
    }
    
    if ((InValue - 64)>=0) { 
        b6.setBackground(Color.red); InValue-=64;
    } else {
        b6.setBackground(Color.green);
    }

    if ((InValue - 32)>=0) { 
        b5.setBackground(Color.red); InValue-=32;
    } else {
        b5.setBackground(Color.green);
    }

    if ((InValue - 16)>=0) { 
        b4.setBackground(Color.red); InValue-=16;
    } else {
        b4.setBackground(Color.green);
    }

    if ((InValue - 8)>=0) { 
        b3.setBackground(Color.red); InValue-=8;
    } else {
        b3.setBackground(Color.green);
    }

    if ((InValue - 4)>=0) { 
        b2.setBackground(Color.red); InValue-=4;
    } else {
        b2.setBackground(Color.green);
    }



    if ((InValue - 2)>=0) { 
        b1.setBackground(Color.red); InValue-=2;
    } else {
        b1.setBackground(Color.green);
    }
 
    if ((InValue - 1)>=0) { 
        b0.setBackground(Color.red); InValue-=1;
    } else {
        b0.setBackground(Color.green);
    }
   } 

 private void btn_callBack(Button ButtonRef){
     // Sets exactly one bit, replacing any earlier value rather than adding to it. For BitNum 7
     // this gives 128, which the byte cast turns into -128 while keeping the bit pattern that is
     // sent.
     OutValue=(int)Math.pow(2.0,BitNum);
     ta0.append("\n Data set to "+OutValue);
     OutData[0]=(byte)OutValue; 
     command_send();
  }


	
  public udpsx (){

	
	addWindowListener (new DWAdapter (this));
        b0.addActionListener(this);
        b1.addActionListener(this);
        b2.addActionListener(this);
        b3.addActionListener(this);
        b4.addActionListener(this);
        b5.addActionListener(this);
        b6.addActionListener(this);
        b7.addActionListener(this);
        b8.addActionListener(this);
	
	tf1=new TextField(Host,10);
	tf2=new TextField(Port,2);
  	tf1.addActionListener(this);
  	tf2.addActionListener(this);
	Label label1 = new Label("IP");
	Label label2 = new Label("Port");
        Container panel1 = new Panel();
        Container panel2 = new Panel();
	setTitle(" SX Ethernet UDP Demo ");
	panel1.setLayout( new FlowLayout() );
	panel2.setLayout( new FlowLayout() );
        b0.setBackground(Color.gray);
        b1.setBackground(Color.gray);
        b2.setBackground(Color.gray);
        b3.setBackground(Color.gray);
        b4.setBackground(Color.gray);
        b5.setBackground(Color.gray);
        b6.setBackground(Color.gray);
        b7.setBackground(Color.gray);
        b7.setBackground(Color.white);
	panel2.add(b0);
        panel2.add(b1);
	panel2.add(b2);
        panel2.add(b3);
	panel2.add(b4);
        panel2.add(b5);
	panel2.add(b6);
        panel2.add(b7);
        panel2.add(b8);
	panel1.add(label1);
        panel1.add(tf1);
	panel1.add(label2);
        panel1.add(tf2);
	// A Frame lays out with BorderLayout by default, so the string names the region each panel
	// fills.
	add("South", panel1);
	add("North", panel2);
        ta0 = new TextArea(8,30);
	add("Center", ta0);
     
    //create DatagramSocket for sending and receiving packets
      try {
         // With no port given, the system picks a free local port, and this same socket carries
         // both sends and receives, so the device's replies must come back to it.
         socket = new DatagramSocket();
      } // end try

      catch ( SocketException socketException )
      {
         socketException.printStackTrace();
         // Without a socket no send or receive can work, so the program ends here.
         System.exit( 1 );
      } // end catch

  
  }

public void paint (Graphics g)
{
	Font f = new Font ("Dialog", Font.BOLD, 14);
	g.setColor (Color.yellow);
	g.setFont (f);
	g.drawString (" External Control ", 75, 250);
}

 /**
  * Runs only when Enter is pressed in a field, and the text is stored without checks. A bad host
  * or port shows up later as an exception logged by command_send.
  */
 private void textCallBack(TextField tfRef){
     if (tfRef==tf1) {
        Host=tf1.getText();
        ta0.append("\n HOST set to    --> "+Host);
     }
     if (tfRef==tf2) {
        Port=tf2.getText();
        ta0.append("\n Port set to    --> "+Port);
     }
  }
	
public static void main (String args[])
{
	udpsx app = new udpsx ();
	app.setBackground (Color.lightGray);
	app.setSize (480, 300);
	app.show ();
        // Never returns, so the main thread stays in the receive loop until the window is closed.
        app.waitForPackets();
}

   public void actionPerformed (ActionEvent e) {
      Object o = e.getSource ();

      if (o.equals(b0)) {
            BitNum=0;
            btn_callBack ((Button) o);
      }else if (o.equals(b1)) {
            BitNum=1;
            btn_callBack ((Button) o);
      }else if (o.equals(b2)) {
            BitNum=2;
            btn_callBack ((Button) o);
      }else if (o.equals(b3)) {
            BitNum=3;
            btn_callBack ((Button) o);
      }else if (o.equals(b4)) {
            BitNum=4;
            btn_callBack ((Button) o);
      }else if (o.equals(b5)) {
            BitNum=5;
            btn_callBack ((Button) o);
      }else if (o.equals(b6)) {
            BitNum=6;
            btn_callBack ((Button) o);
      }else if (o.equals(b7)) {
            BitNum=7;
            btn_callBack ((Button) o);
      }else if (o.equals(b8)) {
            // Refresh clears the output byte to zero and sends it, without touching BitNum.
            OutValue=0;
            ta0.append("\n Data set to "+OutValue);
            OutData[0]=(byte)OutValue;
            command_send();
      }else if ((o==tf1) || (o==tf2)) {
         textCallBack ((TextField) o);
      }

      repaint();
   }

  public void waitForPackets()
   {
      while ( true )
      {
         try
         {
            // With a one-byte buffer, a longer datagram is cut down to its first byte, though
            // getLength then reports 1.
            byte data[] = new byte[ 1 ];
            receivePacket =
               new DatagramPacket( data, data.length );
	    socket.receive( receivePacket ); // wait for packet
    	    // The host shown is the Host field, not the sender's address from the packet.
    	    ta0.append( "\nPacket received:" +
            "\nFrom host: " + Host + 
               "\nHost port: " +
               receivePacket.getPort() + "\nLength: " + 
               receivePacket.getLength() + "\nContaining:" );

            InValue = data[0]; 
            // Java bytes are signed, so 0xFF reads as -1 and adding 256 brings it back to 255,
            // which is the range set_bits expects.
            if (InValue<0)  InValue+=256;
            ta0.append(InValue+" \n");
             set_bits();

         } // end try

         catch ( IOException ioException )
         {
            // After a failed receive the loop simply waits for the next packet.
            ta0.append(ioException.toString() + "\n" );
            ioException.printStackTrace();
         } // end catch
      } // end while
   } // end method waitForPackets

  /**
   * Resolves Host and parses Port again on every send, so a field edit takes effect at the next
   * button press.
   */
  private  void command_send(){
         try
         {
            ta0.append( "\nSending packet requesting "+ Cmd + "\n" );
	    // create sendPacket
            sendPacket = new DatagramPacket( OutData, OutData.length,
               InetAddress.getByName( Host),
               Integer.parseInt(Port) );
    	    socket.send( sendPacket ); // send packet
            ta0.append( "Packet sent\n" );
         } // end try

         // A Port that is not a number, or out of 0..65535, throws IllegalArgumentException.
         catch ( IOException | IllegalArgumentException exception )
         {
            ta0.append(exception.toString() + "\n" );
            exception.printStackTrace();
         } // end catch

  }

  static class DWAdapter extends WindowAdapter {
		udpsx outer;

		DWAdapter (udpsx o) {
			outer = o;
		}

		/**
		 * Ending the process is also the only way out of the endless receive loop in
		 * waitForPackets.
		 */
		public void windowClosing (WindowEvent e) {
			System.exit (0);
		}
	}

} // end class udpsx
