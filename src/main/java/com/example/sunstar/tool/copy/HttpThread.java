/*
 * Runs one request per start_http call on a new background thread. The stored params and id go
 * through xml_packet.main, and the resulting text is written as the request body to a fixed
 * endpoint. The whole response is then read back. The caller learns the outcome only through the
 * Handler: on success what is id and obj is the body, and on any exception what is 0 and obj is
 * "error".
 */
package com.example.sunstar.tool.copy;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpThread {
    private Thread http_thres;
    private Map params;
    private Handler handler;
    /**
     * Used both as the request code given to xml_packet.main and as msg.what on success, so a
     * caller using id 0 cannot tell a reply from the error message.
     */
    private int id;

    public HttpThread(Map net_params,Handler hander,int net_id) {
        params = net_params;
        handler=hander;
        id=net_id;
    }

    public void start_http(){
        http_thres = new Thread() {
            @Override
            public void run() {
                String result = "";
                PrintWriter out=null;
                BufferedReader in = null;
                HttpURLConnection connection = null;
                try {
                    String  json_params= xml_packet.main(String.valueOf(id),params);
                    URL url = new URL("http://www.tracker.example:8088/AppServer/server.do");
                    //建立HttpURLConnection联接
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("connection", "Keep-Alive");
                    connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
                    // Output must be enabled before getOutputStream is called, and enabling it
                    // also makes the request a POST.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    // Both limits are 60 seconds; a stalled connect or read ends in the catch
                    // branch and posts the error message.
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);
                    out = new PrintWriter(connection.getOutputStream());
                    out.print(json_params);
                    out.flush();

                    // Reading starts only after the body has been flushed. An error status makes
                    // getInputStream throw, so such responses also land in the catch branch.
                    in=new BufferedReader( new InputStreamReader(connection.getInputStream()));
                    String line="";
                    while ((line=in.readLine())!=null) {
                        // Lines are joined without separators, so a body of the two lines "a" and
                        // "b" arrives as "ab".
                        result+=line;
                    }
                    Message msg = new Message();
                    msg.what=id;
                    msg.obj=result;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what=0;
                    msg.obj="error";
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
                finally {
                    try{
                        if(out!=null)
                        {
                            out.close();
                        }
                        if(in!=null)
                        {
                            in.close();
                        }

                    }catch(IOException ex){
                        ex.printStackTrace();
                    }
                    //出错时(如错误状态码)也释放连接
                    if(connection!=null){
                        connection.disconnect();
                    }
                }
            }
        };
        http_thres.start();
    }

    /**
     * Only interrupts the thread and drops the reference. run never checks the interrupt flag, so
     * a request already in flight still finishes or times out and may still post its message.
     */
    public void http_thread_close(){
        if(http_thres!=null){
            http_thres.interrupt();
            http_thres=null;
        }

    }
}
