package com.tencent.imsdk.zalvovan.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.kakao.KakaoStandIn;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.zalvovan.PluginTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The share plug-in: every share method posts only its text as a KakaoStory note.
 */
public class ZalvovanShareTest extends PluginTestBase {
    private ZalvovanShare share;

    @Before
    public void kakaoLinked() throws Exception {
        signIn();
        connectKakao();
        share = new ZalvovanShare();
        assertTrue(share.initialize(controller.get()));
        // Clearing the output here drops anything that sign-in, connection and initialize wrote,
        // so the later contains checks see only output from the share calls.
        out.reset();
    }

    @Test
    public void everyShareMethodPostsItsTextAsAStoryNote() throws Exception {
        JSONObject extra = new JSONObject("{\"templateID\":\"3001\"}");
        Uri uri = Uri.parse("file:///sdcard/shot.png");
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Answer<IMResult> answer = new Answer<>();
        share.shareText("https://game.example", "t1", extra, answer);
        // Only the first answer is awaited. The other seven calls are checked through the output
        // lines below.
        assertEquals(1, answer.await().result.retCode);
        share.shareTextDialog("https://game.example", "t2", null, new Answer<IMResult>());
        share.shareLink("https://game.example/e", "title", "t3", "https://game.example/e.png", extra, new Answer<IMResult>());
        share.shareLinkDialog("https://game.example/e", "title", "t4", null, extra, new Answer<IMResult>());
        share.shareImage(uri, "title", "t5", extra, new Answer<IMResult>());
        share.shareImageDialog(uri, "title", "t6", extra, new Answer<IMResult>());
        share.shareImage(bitmap, "title", "t7", extra, new Answer<IMResult>());
        share.shareImageDialog(bitmap, "title", "t8", extra, new Answer<IMResult>());
        // Notes are expected in call order, numbered 1 to 8, each quoting only the text argument.
        // For example, the fifth call, shareImage with a Uri, must produce "KakaoStory note 5
        // 't5'" whatever its link, title, image or extra.
        for (int i = 1; i <= 8; i++) {
            assertTrue(out.toString(), out.toString().contains("KakaoStory note " + i + " 't" + i + "'"));
        }
    }

    @Test
    public void anAccountWithoutKakaoStoryIsRefused() throws Exception {
        KakaoStandIn.storyUser(false);
        Answer<IMResult> answer = new Answer<>();
        share.shareText(null, "t1", null, answer);
        assertEquals(11, answer.await().error.imsdkRetCode);
        // await has already returned, so the error can be read straight from the answer.
        assertEquals(196610, answer.error.thirdRetCode);
    }
}
