package com.yuntongxun.ecsdk.core.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.lantavik.bmp.AppTestBase;
import cn.lantavik.bmp.common.UrlConstant;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.core.SendResult;
import com.yuntongxun.ecsdk.core.client.ClientInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class NativeMessageApiTest extends AppTestBase {

    /** 登录云通讯 */
    private static void loginIm() throws Exception {
        ECDevice.initial(RuntimeEnvironment.getApplication(), new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
        ECInitParams params = ECInitParams.createParams();
        params.setUserid("S1001");
        params.setToken(server.issueToken("S1001"));
        params.setServer(UrlConstant.IM_SERVER);
        ECDevice.login(params);
        waitFor(new Condition() {
            @Override
            public boolean done() {
                return ClientInfo.getLinkId() != null;
            }
        });
    }

    /** 发文本、两种上传、下载、会话 id、AMR 编码 */
    @Test
    public void sendsUploadsDownloadsAndEncodes() throws Exception {
        assertTrue(NativeMessageApi.buildSessionId(NativeMessageApi.EncodeMode.MODE_2).matches("[0-9a-f]{32}"));
        loginIm();
        assertEquals(ClientInfo.getLinkId() + "|2", NativeMessageApi.buildSessionId(NativeMessageApi.EncodeMode.MODE_2));

        SendResult sent = NativeMessageApi.sendTextMessage("C001", "你好", "{\"type\":1}");
        assertEquals(200, sent.errorCode);
        assertNotNull(sent.msgId);

        File dir = Files.createTempDirectory("native").toFile();
        File voice = new File(dir, "voice.amr");
        Files.write(voice.toPath(), new byte[] {1, 2, 3, 4});
        String uploadUrl = server.url("im/upload");
        assertEquals(200, NativeMessageApi.uploadMsgFile(uploadUrl, voice.getPath(), null, null, 0).errorCode);
        SendResult uploaded = NativeMessageApi.uploadMsgFileWithCount(uploadUrl, voice.getPath(), null, null, 0, 1);
        assertEquals(200, uploaded.errorCode);
        assertEquals(200, NativeMessageApi.downloadFile(uploaded.url, dir.getPath(), "copy.amr", 0).errorCode);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, Files.readAllBytes(new File(dir, "copy.amr").toPath()));

        // 两帧 16 位 PCM 编成两帧 AMR
        byte[] pcm = new byte[640];
        byte[] amr = new byte[26];
        NativeMessageApi.initAmrEncoder();
        assertEquals(26, NativeMessageApi.amrNBEncode(pcm, pcm.length, amr));
    }
}
