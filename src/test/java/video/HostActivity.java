package video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvitix.video.INTLVideoSdk;
import com.unity3d.player.UnityPlayer;

/** Until the main activity builds: hosts the engine and hands results on as it will. */
public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(new UnityPlayer(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        INTLVideoSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        INTLVideoSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
