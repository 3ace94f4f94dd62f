/*
 * Shows and edits one person's profile, loaded through DatabaseManager by the "PersonId" extra:
 * the TTS voice entry, the avatar and the chat background, and it can delete chat records. Avatar
 * changes go through a choice dialog: a built-in avatar screen (request 31), a gallery pick (34)
 * or a camera capture (33). Gallery and camera images are passed to cropImage, whose result comes
 * back as request 75 (API 19 and later, read from cropUri) or as request 3 (bitmap in the extras).
 * Each saved avatar goes into personRecord and the database, and showPersonInfo then reloads
 * personInfo for display. The avatarChanged and backgroundChanged flags and the background link
 * are returned to the caller by saveResult, which runs on back, on OK and after chat records are
 * cleared.
 */
package com.evlato.app.ui.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.app.ui.dialog.SingleChoiceDialog;
import com.evlato.db.DatabaseManager;
import com.evlato.info.PersonInfo;
import com.evlato.app.speech.TtsQueueHelper;
import com.evlato.util.BitmapUtils;
import com.evlato.util.DialogHelper;
import com.evlato.util.ImageLoader;
import com.evlato.util.Logger;
import com.evlato.util.PrefsUtils;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;

/**
 * 用户信息界面,设置个人头像,聊天背景等
 */
public class PersonInfoActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Falls back to 1 when no extra is passed; an id of 1 selects the robot's TTS index and any
     * other id selects the user's.
     */
    private long personId = 1;
    /**
     * Named request codes for the API 19+ crop result (75), the gallery pick (34) and the camera
     * capture (33); onActivityResult also checks the literal codes 31, 35, 3, 1 and 37.
     */
    private static final int REQUEST_CODE_GETIMAGE_BYCROP = 75;
    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 34;
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 33;

    private TextView avatarIconView;
    private TextView nameView, sexView, locationView, languageView;


    private PersonInfo personInfo;
    private PersonInfo personRecord;

    /**
     * The order matters: dialog positions 0, 1 and 2 in the avatar handler map to these three
     * entries.
     */
    private String[] avatarOptions = new String[] { "从系统中选择", "从相册中选择", "拍一张" };

    /**
     * Both flags only go to the caller through saveResult's result intent.
     */
    private boolean avatarChanged = false;
    private boolean backgroundChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_info);
        ((TextView) findViewById(R.id.tv_title)).setText("个人信息");

        // 初始化传递过来的联系人ID
        Intent intent = getIntent();
        personId = intent.getLongExtra("PersonId", 1);

        avatarIconView = (TextView) findViewById(R.id.textView_avatar_icon);
        nameView = (TextView) findViewById(R.id.textView_person_name);
        sexView = (TextView) findViewById(R.id.textView_person_sex);
        locationView = (TextView) findViewById(R.id.text_view_person_location_info);
        languageView = (TextView) findViewById(R.id.text_view_person_language_info);

        findViewById(R.id.ll_yuyan).setOnClickListener(this);
        findViewById(R.id.dialog_ok_button).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.text_view_person_chat_bg).setOnClickListener(this);
        findViewById(R.id.text_view_person_chat_list_clear).setOnClickListener(this);

        findViewById(R.id.layout_person_name).setOnClickListener(this);
        findViewById(R.id.layout_person_avatar).setOnClickListener(this);
        findViewById(R.id.layout_person_sex).setOnClickListener(this);

        // personRecord is loaded once and is the copy that avatar changes are written to; a new
        // background link is set on it too. personInfo is reloaded by showPersonInfo.
        personRecord = DatabaseManager.getInstance().getPerson(personId);
        showPersonInfo();
    }

    private void showPersonInfo() {
        // Re-reads the person on every call, so fields set on personInfo earlier are replaced by
        // what the database now holds.
        personInfo = DatabaseManager.getInstance().getPerson(personId);

        // The cover file path and the drawable id kept in the progress field (written by the
        // request-31 branch) both go to ImageLoader.
        Drawable defaultDrawable = ImageLoader.loadDrawableOrDefault(personInfo.getCoverUrl(), SpeechApplication.getContext(), personInfo.getProgress());
        ViewUtils.setDrawable(avatarIconView, defaultDrawable);
        locationView.setText(personInfo.getSummary());
        String[] languageLists = getResources().getStringArray(R.array.tts_person_list_name);
        // The same person-id rule as in onClick picks the robot or the user voice index.
        int index;
        if (personId == 1) {
            index = TtsQueueHelper.getInstance().getRobotIndex();
        } else {
            index = TtsQueueHelper.getInstance().getMyIndex();
        }
        // Only the upper bound is checked; with three names and an index of 3, the label keeps its
        // previous text.
        if (languageLists != null && languageLists.length > index) {
            languageView.setText(languageLists[index]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK and back both set the result before finishing, so the caller gets the flags
            // either way.
            case R.id.dialog_ok_button:
            case R.id.tv_back:
                saveResult();
                finish();
                break;
            case R.id.ll_yuyan:
                final String[] languageLists = getResources().getStringArray(R.array.tts_person_list_name);
                int index;
                if (personId == 1) {
                    index = TtsQueueHelper.getInstance().getRobotIndex();
                } else {
                    index = TtsQueueHelper.getInstance().getMyIndex();
                }
                if (languageLists != null && languageLists.length > index) {
                    // The dialog preselects the current entry; picking one stores its position as
                    // the new index and redraws the label.
                    SingleChoiceDialog.show(this, languageLists, languageLists[index], new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (personId == 1) {
                                TtsQueueHelper.getInstance().setRobotIndex(position);
                            } else {
                                TtsQueueHelper.getInstance().setMyIndex(position);
                            }
                            showPersonInfo();
                        }
                    });
                }
                break;
            case R.id.textView_avatar_icon:
                if (!TextUtils.isEmpty(personRecord.getCoverUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + personRecord.getCoverUrl()), "image/*");
                    startActivity(intent);
                }
                break;
            case R.id.layout_person_avatar:
                SingleChoiceDialog.show(this, avatarOptions, "从系统中选择", new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 opens the built-in avatar screen; its result returns as
                        // request 31.
                        if (position == 0) {
                            Intent intent = new Intent(PersonInfoActivity.this,
                                    AvatarChoseActivity.class);
                            intent.putExtra("PersonId", personId);
                            startActivityForResult(intent, 31);
                        }
                        // 从相册中选择
                        else if (position == 1) {
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
                        }
                        // 拍一张
                        else if (position == 2) {
                            // 通过系统拍照
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent,
                                    REQUEST_CODE_GETIMAGE_BYCAMERA);
                        }
                    }
                });
                break;
            case R.id.text_view_person_chat_bg:
                // 选择聊天背景图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image comes back as request 37 and is handled by the background
                // branch.
                startActivityForResult(intent, 37);
                break;
            case R.id.text_view_person_chat_list_clear:
                DialogHelper.showConfirmDialog(this, "确定删除聊天记录吗？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing records sets the avatar flag and sets the result at once, but
                        // the activity stays open.
                        avatarChanged = true;
                        DatabaseManager.getInstance().deleteChatRecords(1L);
                        saveResult();
                    }
                });
                break;
        }
    }

    private void saveResult() {
        Intent intent = new Intent();
        intent.putExtra("mBackgroudChanged", backgroundChanged);
        intent.putExtra("mIsAvatarChanged", avatarChanged);
        // The link is read from personInfo, the copy that the background branch writes and
        // showPersonInfo reloads.
        intent.putExtra("backGroundUrl", personInfo.getLink());
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        saveResult();
        super.onBackPressed();
    }

    /**
     * Set only by cropImage on API 19+, and read back by the request-75 branch to find the cropped
     * file.
     */
    private Uri cropUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统中选择一张头像
        if (requestCode == 31 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The avatar screen's own flag replaces avatarChanged here, so a false result
                // clears an earlier change; the cover path is then emptied so that only the
                // returned drawable id is used.
                avatarChanged = bundle.getBoolean("mIsAvatarChanged", false);
                int drawableId = bundle.getInt("iconDrawable");
                if (avatarChanged) {
                    // 更新到数据库中
                    personRecord.setCoverUrl("");
                    personRecord.setProgress(drawableId);
                    DatabaseManager.getInstance().updatePerson(personRecord);
                    showPersonInfo();
                }
            }
        } else if ((requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD || requestCode == 35)
                && resultCode == RESULT_OK && data != null) {
            // Resolves the picked image's file path through the DATA column; the path is only
            // logged, and only request 34 goes on to cropping, using the original URI.
            Uri originalUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(originalUri, proj,
                    null, null, null);
            cursor.moveToFirst();
            String picturePath = cursor.getString(cursor
                    .getColumnIndex(proj[0]));
            cursor.close();
            Log.d("picturePath", "picturePath" + picturePath);
            if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
                cropImage(originalUri);
            }
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA && resultCode == RESULT_OK) {
            // 拍照
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            String picturePath = BitmapUtils.save(bitmap,"to_edit_camera.jpg");
            Uri uri = Uri.parse("file://" + picturePath);
            cropImage(uri);
        } else if (requestCode == 3) {
            // 取得裁剪后的图片
            if (data != null) {
                /**
                 * 非空，保存裁剪后的图片
                 */
                Bundle extras = data.getExtras();
                // Request 3 is the pre-API-19 crop result, which holds the bitmap in its "data"
                // extra; the result code is not checked, only that data and extras are present.
                Logger.d("PersonInfoActivity", "extras=" + extras);
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    // The file name comes from the person id, e.g. person 1 gives 1camera.jpg; the
                    // same name is used by the request-75 branch.
                    String picturePath = BitmapUtils.save(bitmap, personId + "camera.jpg");
                    Logger.d("PersonInfoActivity", "picturePath="+picturePath);
                    if (!TextUtils.isEmpty(picturePath)) {
                        //更新到数据库中
                        personRecord.setCoverUrl(picturePath);
                        DatabaseManager.getInstance().updatePerson(personRecord);
                        avatarChanged = true;
                        showPersonInfo();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP && resultCode == RESULT_OK) {
            // 取得裁剪后的图片
            try {
                // Decodes the file that the crop activity wrote to cropUri; any failure here,
                // including a null cropUri, is caught and only printed.
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));// 将其解析成bitmap对象
                /**
                 * 非空，保存裁剪后的图片
                 */
                String picturePath = BitmapUtils.save(bitmap, personId + "camera.jpg");
                Logger.d("PersonInfoActivity", "picturePath=" + picturePath);
                if (!TextUtils.isEmpty(picturePath)) {
                    //更新到数据库中
                    personRecord.setCoverUrl(picturePath);
                    DatabaseManager.getInstance().updatePerson(personRecord);
                    avatarChanged = true;
                    showPersonInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1) {
            // A RESULT_OK result leaves everything unchanged; any other code reloads the view, and
            // an odd one marks the avatar as changed (3 & 1 = 1 sets it, 2 & 1 = 0 does not).
            if (resultCode != RESULT_OK) {
                showPersonInfo();
                if ((resultCode & 0x1) == 1) {
                    avatarChanged = true;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 37) {
            // The picked background's file path is set on both copies, saved to the database
            // through personInfo, and also stored under the ChatBGPath preference.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            // 保存背景图片到数据库
            personInfo.setLink(picturePath);
            personRecord.setLink(picturePath);
            DatabaseManager.getInstance().updatePerson(personInfo);
            backgroundChanged = true;
            PrefsUtils.putString("ChatBGPath", picturePath);
            ToastUtils.show("设置聊天背景成功");
        }
    }

    // 裁剪图片
    public void cropImage(Uri uri) {
        // Requests a square 1:1 crop scaled to 200 by 200 pixels from the system crop activity.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        // 输出图片大小
        intent.putExtra("outputY", 200);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);// 去黑边
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        // On API 19+ the crop is written to small.jpg on external storage and comes back as
        // request 75; older versions return the bitmap in the intent as request 3.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.putExtra("output", cropUri = Uri.parse("file:///"
                    + Environment.getExternalStorageDirectory().getPath() + "/small.jpg"));// 设置输出Uri(裁剪后Uri)
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }
}
