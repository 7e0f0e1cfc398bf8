/*
 * Wraps one DatagramSocket that both sends framed heartbeat messages to a fixed server port and
 * receives short pushed packets from that server. A receive thread loops while start is true,
 * keeps only datagrams whose sender address string equals SERVER_HOST, and posts their text to the
 * Handler as what 33. Each send runs on its own thread and posts a status text as what 0. close
 * ends the loop by clearing start and closing the socket; a closed socket cannot be reused.
 */
package com.example.sunstar.tool.copy;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPClient {
    private Thread send_thres;
    private Thread rec_thres;
    private DatagramSocket dSocket = null;
    /**
     * Shared by the receive loop, the send threads and callers; ServiceMonitor also reads it to
     * decide whether the receiver is running.
     */
    public boolean start=true;
    /**
     * Datagrams longer than 40 bytes are cut to 40, because DatagramSocket discards whatever does
     * not fit the packet buffer.
     */
    private static final int MAX_DATA_PACKET_LENGTH = 40;
    private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
    private static final int SERVER_PORT=19567;
    /**
     * Can be overridden through the sunstar.server system property. It is used both to resolve the
     * destination and, as a string, to filter received packets.
     */
    private static final String SERVER_HOST=System.getProperty("sunstar.server", "203.0.113.10");
    private Handler handler;

    public UDPClient(Handler hander) {
        handler=hander;
    }

    public void init(){
        try {
            // On failure dSocket stays null, and the receive thread started next ends at its first
            // receive through the catch branch.
            dSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        start_rec_thread();
    }
   public void start_rec_thread() {
       rec_thres = new Thread() {
           @Override
           public void run() {
               // One packet object and one buffer are reused for every receive, so the text is
               // copied into a String before the next receive overwrites it.
               DatagramPacket recivedata=new DatagramPacket(buffer, MAX_DATA_PACKET_LENGTH);
               while (start) {
                   try {

                   dSocket.receive(recivedata);
                   } catch (Exception e) {
                       e.printStackTrace();
                       break;//套接字已关闭或不可用: 不再重发上一个包
                   }
                   // Empty datagrams and datagrams from any other address are dropped without
                   // notice.
                   if(recivedata.getLength()!=0 && is_server_packet(recivedata)){
                       String codeString = new String(buffer,0, recivedata.getLength());
                       Message msg = new Message();
                       msg.what=33;
                       msg.obj=codeString;
                       handler.sendMessage(msg);
                   }

               }
           }
       };
       // Set just before start so the new loop runs even after close cleared the flag.
       start = true;
       rec_thres.start();
   }
    private static boolean is_server_packet(DatagramPacket packet) {
        InetAddress from = packet.getAddress();
        // Compares textual addresses, so SERVER_HOST matches only when it is an IP literal in the
        // same form getHostAddress returns; a host name never matches.
        return from != null && SERVER_HOST.equals(from.getHostAddress());
    }
    public void send_xintiaobao(final String msg) {
        send_thres = new Thread() {
            @Override
            public void run() {
                InetAddress ipAddress = null;
                int port = SERVER_PORT;
                start = true;
                StringBuilder sb = new StringBuilder();
                try {
                    ipAddress = InetAddress.getByName(SERVER_HOST);
                    sb.append("已找到服务器,连接中...").append("\n");
                } catch (UnknownHostException e) {
                    sb.append("未找到服务器.").append("\n");
                    e.printStackTrace();
                }
                byte[] data = null;
                byte[] mb = null;
                byte[] fb = {1};
                // Frame layout: one byte 1, then a four-byte big-endian total length that includes
                // these 5 header bytes, then the message bytes in the default charset.
                // "0_test13010" is 11 bytes, so the length is 16 and the header is 1,0,0,0,16.
                int length=msg.getBytes().length+5;
                data= new byte[length];
                System.arraycopy(fb, 0, data, 0, 1);
                System.arraycopy(integerToByteArray(length), 0, data, 1, 4);
                mb = msg.getBytes();//将msg转换成byte[]
                System.arraycopy(mb, 0, data, 5, msg.getBytes().length);
                if(msg!= null){
                    int len = msg.length();
                }
                DatagramPacket dPacket = new DatagramPacket(data,
                        data.length, ipAddress, port);
                try {
                    dSocket.send(dPacket);
                    sb.append("消息发送成功!").append("\n");
                } catch (IOException e) {
                    e.printStackTrace();
                    sb.append("消息发送失败.").append("\n");
                }
                // The status lines gathered in sb reach the Handler as what 0, where
                // ServiceMonitor only logs them.
                Message msg = new Message();
                msg.what=0;
                msg.obj=sb.toString();
                handler.sendMessage(msg);
            }
        };
        send_thres.start();
    }

    public void close(){
        if(send_thres!=null){
            send_thres.interrupt();
            send_thres=null;
        }

        if(rec_thres!=null){
            rec_thres.interrupt();
            rec_thres=null;
        }
        start=false;
        //interrupt不能唤醒receive, 关闭套接字才能结束接收线程
        if(dSocket!=null){
            dSocket.close();
        }
    }
    // byte[]转int
    public static int byteArrayToInteger(byte[] data) {
        int temp = 0;
        for (int i = 0; i < data.length; i++) {
            // Big-endian: index 0 is the high byte, so {0,0,1,2} gives 1*256 + 2 = 258. Masking
            // with 0xFF keeps bytes above 127 from turning negative.
            temp += (data[i] & 0xFF) << ((3 - i) * 8);
        }
        return temp;
    }
    // int到byte[] 由高位到低位（获取指定位上的十六进制）
    public static byte[] integerToByteArray(int data) {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Inverse of byteArrayToInteger for four bytes: 258 becomes {0,0,1,2}.
            temp[i] = (byte) ((data >> ((3 - i) * 8)) & 0xFF);
        }
        return temp;
    }
}
