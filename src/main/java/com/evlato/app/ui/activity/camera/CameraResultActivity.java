package com.evlato.app.ui.activity.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.speech.ImageEngineManager;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 拍照识字: takes or picks a photo, sends it to the chosen OCR engine, shows the words and reads
 * them aloud.
 */
public class CameraResultActivity extends BaseActivity implements View.OnClickListener,
        ImageEngineManager.RecognitionCallback {

    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 2;

    /**
     * Indexed by the engine type of ImageEngineManager: 0 Baidu, 1 Aliyun, 2 Youtu.
     */
    private static final String[] ENGINE_NAMES = {"百度", "阿里云", "优图"};

    private ImageView photoView;
    private TextView resultView;
    private TextView engineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_result);
        ((TextView) findViewById(R.id.tv_title)).setText("拍照识字");
        findViewById(R.id.tv_back).setOnClickListener(this);
        engineView = (TextView) findViewById(R.id.tv_right);
        engineView.setVisibility(View.VISIBLE);
        engineView.setOnClickListener(this);
        engineView.setText(ENGINE_NAMES[ImageEngineManager.getInstance().getDefaultEngine()]);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_pick_photo).setOnClickListener(this);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        resultView = (TextView) findViewById(R.id.tv_result);
    }

    @Override
    public void onDestroy() {
        ImageEngineManager.getInstance().cancel();
        TtsEngine.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_right:
                engineView.setText(ENGINE_NAMES[ImageEngineManager.getInstance().cycleEngine()]);
                break;
            case R.id.tv_take_photo:
                // No output Uri is given, so the camera returns a thumbnail Bitmap in the "data"
                // extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                        REQUEST_CODE_GETIMAGE_BYCAMERA);
                break;
            case R.id.tv_pick_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GETIMAGE_BYSDCARD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            recognize(bitmap);
        }
    }

    /**
     * The engines take the photo as base64 JPEG data.
     */
    private void recognize(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
        resultView.setText("正在识别…");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        ImageEngineManager.getInstance().recognize(ImageEngineManager.getInstance().getDefaultEngine(),
                base64, this);
    }

    @Override
    public void onSuccess(int type, String content) {
        if (TextUtils.isEmpty(content)) {
            resultView.setText("没有识别到文字");
        } else {
            resultView.setText(content);
            TtsEngine.getInstance().speak(content);
        }
    }

    @Override
    public void onError(int type, String description) {
        resultView.setText("识别失败：" + description);
    }
}
