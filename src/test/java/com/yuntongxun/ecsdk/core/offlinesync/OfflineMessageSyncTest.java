package com.yuntongxun.ecsdk.core.offlinesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lantavik.bmp.AppTestBase;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.core.PushNotifyMessage;
import com.yuntongxun.ecsdk.core.SyncVersionManager;
import com.yuntongxun.ecsdk.core.bridge.NativeMessageApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OfflineMessageSyncTest extends AppTestBase {
    /** 交给应用的消息（userData），依次 */
    private final List<String> received = new ArrayList<String>();
    private int offlineCount = -1;
    private int completions;
    private SyncCallback sync;

    private final OnChatReceiveListener listener = new OnChatReceiveListener() {
        @Override
        public void onReceivedMessage(ECMessage message) {
            received.add(message.getUserData());
        }

        @Override
        public void onOfflineMessageCount(int count) {
            offlineCount = count;
        }

        @Override
        public int onGetOfflineMessage() {
            return -1;
        }

        @Override
        public void onReceiveOfflineMessageCompletion() {
            completions++;
        }
    };

    @Before
    public void createSync() {
        sync = OfflineSyncFactory.create(RuntimeEnvironment.getApplication(), new ChatListenerProvider() {
            @Override
            public OnChatReceiveListener getChatReceiveListener() {
                return listener;
            }
        });
    }

    /** 服务器上的消息，各占一个版本号 */
    private static void serverHas(String... userData) {
        for (String data : userData) {
            NativeMessageApi.sendTextMessage("C001", "text", data);
        }
    }

    /** 登录后同步缺的版本：报告条数，按序交给应用，同步完成；之后的新版本也取回 */
    @Test
    public void syncsMissingVersionsInOrder() {
        serverHas("u1", "u2", "u3");
        sync.setVersion(3, 0);
        assertEquals(3, offlineCount);
        idle();
        assertEquals(Arrays.asList("u1", "u2", "u3"), received);
        assertEquals(1, completions);
        assertEquals(3, SyncVersionManager.getInstance().getVersion());

        serverHas("u4");
        sync.onNewVersionNotify(4);
        idle();
        assertEquals(Arrays.asList("u1", "u2", "u3", "u4"), received);
        sync.release();
    }

    /** 同步中直接收到的版本确认到它本身，同步照样完成；先到的推送等前面的版本取回后按序交出 */
    @Test
    public void ackedAndEarlyMessagesKeepOrder() throws Exception {
        serverHas("u1", "u2");
        sync.setVersion(2, 0);
        assertTrue(sync.onMessageReceived(1, 11L));
        assertTrue(sync.onMessageReceived(2, 12L));
        idle();
        assertEquals(1, completions);
        assertTrue(received.isEmpty());
        assertEquals(2, SyncVersionManager.getInstance().getVersion());

        serverHas("u3", "u4");
        sync.onPushMsgNotifyDelayed(new PushNotifyMessage(4, ECMessage.fromJson(new JSONObject("{\"userData\":\"u4\"}"))));
        idle();
        assertEquals(Arrays.asList("u3", "u4"), received);
        assertEquals(4, SyncVersionManager.getInstance().getVersion());
    }

    /** 同步回复到达时另一个线程正开始一轮同步（已进入 tryStartSync）：两边都能走完，不互相等死 */
    @Test
    public void syncReplyWhileAnotherThreadStartsSync() throws Exception {
        serverHas("u1");
        sync.setVersion(1, 0);
        Field field = OfflineMessageSync.class.getDeclaredField("lock");
        field.setAccessible(true);
        Object lock = field.get(sync);
        Thread reply = new Thread(() -> sync.onSyncMessageCallback(200, "[]"));
        boolean stuck;
        synchronized (lock) {
            reply.start();
            while (reply.getState() != Thread.State.BLOCKED) {
                Thread.sleep(10);
            }
            // 开始同步的线程拿到 lock 后还要取同步请求的类锁
            Thread starter = new Thread(() -> {
                synchronized (OfflineMessageSync.class) {
                }
            });
            starter.start();
            starter.join(2000);
            stuck = starter.isAlive();
        }
        reply.join(2000);
        assertFalse(stuck);
        assertFalse(reply.isAlive());
    }
}
