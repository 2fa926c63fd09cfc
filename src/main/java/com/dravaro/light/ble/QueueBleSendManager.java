/*
 * Queues RGB requests and sends them one at a time through BlueToothManager.cmdRgb with force set,
 * so the 300 ms throttle never drops them; a Handler timer spaces the sends.
 */
package com.dravaro.light.ble;

import android.os.Handler;
import android.os.Message;

import com.dravaro.light.protocol.Protocol;

import java.util.LinkedList;

public class QueueBleSendManager {

    protected final String TAG = getClass().getSimpleName();
    private static QueueBleSendManager manager;
    public static QueueBleSendManager getInstance() {
        if (manager == null) {
            manager = new QueueBleSendManager();
        }
        return manager;
    }

    //待发送的RGB指令队列
    protected LinkedList<Protocol.RGBReq> queue;

    private final int Process_Msg = 0x1001;

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case Process_Msg:
                    processMsg();
                    break;
            }
            return true;
        }
    });

    public QueueBleSendManager() {
        queue = new LinkedList<>();
    }

    /**
     * Each add restarts the 300 ms delay, so sending begins only 300 ms after the most recent add.
     */
    public void addQueue(Protocol.RGBReq req) {
        queue.add(req);
        handler.removeMessages(Process_Msg);
        handler.sendEmptyMessageDelayed(Process_Msg, 300);
    }

    /**
     * Sends one request per run and reschedules while items remain. Example: three quick adds go
     * out at about 300, 600 and 900 ms after the last add.
     */
    protected void processMsg() {
        if (queue.size() > 0) {
            Protocol.RGBReq poll = queue.poll();
            if (poll != null) {
                BlueToothManager.getInstance().cmdRgb(poll, true);
            }
            if (queue.size() > 0) {
                handler.sendEmptyMessageDelayed(Process_Msg, 300);
            }
        }
    }
}
