/*
 * Shows the signed-in user's profile settings and lets each row open a screen that changes one
 * part of the account. On each resume the stored phone and password go to doLogon, and afterLogin
 * is the only place here that replaces data and refreshes the nickname and cover. Picking a new
 * cover runs a two-step chain: the compressed picture is posted to an upload endpoint, the
 * returned path is posted to an update endpoint, and on success the cached user JSON gets the new
 * Cover value.
 */
package com.lanterix.tanghulu.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpFile;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.lanterix.tanghulu.JRToneBaseActivity;
import com.lanterix.tanghulu.R;
import com.lanterix.tanghulu.entity.UserInfor;
import com.lanterix.tanghulu.utils.PictureUtil;
import com.lanterix.tanghulu.utils.VIImagePicker;
import com.lanterix.tanghulu.widget.viewpager.CircularImage;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

/**
 * @功能描述：个人信息
 */
public class PersonalActivity extends JRToneBaseActivity implements View.OnClickListener {

    private CircularImage image;
    private TextView tv_nickname;

    /**
     * Account fields from the last afterLogin call; empty until then, and handed as the data extra
     * to the bank card and address screens.
     */
    PathMap data = new PathMap();

    @Override
    public int bindLayout() {
        return R.layout.activity_personal;
    }

    @Override
    public void findViews(View view) {
        // Delegates to the private no-argument overload, which wires the click rows and caches the
        // two views that setText writes to.
        findViews();
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    public String getHeadTitle() {
        return "个人设置";
    }

    @Override
    public void getBundle(Bundle bundle) {

    }

    @Override
    protected void afterLogin(PathMap data) {
        // Replaces the held account map before setText reads NickName and Cover from it.
        this.data = data;
        setText();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the login with the stored phone and password is issued
        // each time the screen comes back to the front, including on return from the nickname,
        // bank or address screens.
        doLogon(UserInfor.getInstance().getUserTele(this), UserInfor.getInstance().getUserPwd(this));
        super.onResume();
    }

    private void setText() {
        tv_nickname.setText(data.getString("NickName"));
        setImage(data.getString("Cover"), image);
    }

    private void findViews() {
        showBackBtn();
        findViewById(R.id.relative_thumb).setOnClickListener(this);
        findViewById(R.id.linear_nickname).setOnClickListener(this);
        findViewById(R.id.linear_auth).setOnClickListener(this);
        findViewById(R.id.linear_change_pwd).setOnClickListener(this);
        findViewById(R.id.linear_bank).setOnClickListener(this);
        findViewById(R.id.linear_address).setOnClickListener(this);

        // These lookups must happen before setText runs; tv_nickname and image stay null until
        // then.
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        image = (CircularImage) findViewById(R.id.image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_thumb: {
                // The picker shows the layout_image_select chooser and calls complete with the
                // chosen bitmap and its file path; a null bitmap means nothing is shown or
                // uploaded.
                getPicker().start(this, R.layout.layout_image_select, new VIImagePicker.DoComplete() {
                    @Override
                    public void complete(Bitmap b, String imgPath) {
                        if (b != null) {
                            // The picked image is shown at once, before the upload finishes, so
                            // the preview stays even if the upload fails.
                            image.setImageBitmap(b);
                            //二进制方式
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-reads the picture from imgPath through getSmallBitmap and encodes
                            // it as PNG; PNG is lossless, so the quality value 100 has no effect
                            // and the byte count depends only on the scaled bitmap.
                            PictureUtil.getSmallBitmap(imgPath).compress(Bitmap.CompressFormat.PNG, 100, baos);
                            byte[] bb = baos.toByteArray();
                            HttpFile file = HttpFile.getInstance(bb, getApplicationContext());
                            UploadImage(file);
                        }
                    }
                });
            }
            break;
            case R.id.linear_nickname: {
                // Passes the nickname as currently shown, under the name extra, so the editor can
                // prefill it.
                startActivity(new Intent(getApplicationContext(), NickNameActivity.class).putExtra("name", tv_nickname.getText().toString()));
            }
            break;
            case R.id.linear_auth: {
                startActivity(new Intent(getApplicationContext(), AuthActivity.class));
            }
            break;
            case R.id.linear_bank: {
                startActivity(new Intent(getApplicationContext(), ChangePostCardActivity.class).putExtra("data", data));
            }
            break;
            case R.id.linear_address: {
                startActivity(new Intent(getApplicationContext(), MyAddressActivity.class).putExtra("data", data));
            }
            break;
            case R.id.linear_change_pwd: {
                // Changing the password first asks the server to send a code to the stored phone;
                // ResetPwdActivity opens only after that request succeeds.
                sendCode();
            }
            break;
            default:
                break;
        }

    }


    /**
     * First step of the cover change: posts the bytes under the file key with the POST base args
     * and header, then hands Data/Path from the response to submitInfor.
     */
    private void UploadImage(HttpFile file) {
        PathMap params = getPostArgs();
        params.put("file", file);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Upload/CoverUpload", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                submitInfor(result.getString("Data/Path"));
            }

            @Override
            public void fail(HttpError error) {
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Second step: sends the uploaded path as cover. On success the toast shows first, then the
     * cached user JSON is updated; a JSONException there is only printed, leaving the cache with
     * its old Cover.
     */
    protected void submitInfor(String cover) {
        PathMap params = getPostArgs();
        params.put("cover", cover);
        HttpKit.create(HttpKit.PLATFORM.OTHER).setHeader(getHeader()).post(this, "/Account/UpdateCover", params, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                showToast("修改成功");
                //设置用户信息
                try {
                    PathMap json = UserInfor.getInstance().getUserInforJson(getApplicationContext());
                    // Stores the response's Data value, not the path that was sent, so the cache
                    // holds whatever form the server returns.
                    json.put("Cover", result.getString("Data"));
                    UserInfor.getInstance().setUserInforJson(getApplicationContext(), json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(HttpError error) {
                showToast(error.getMessage());
            }
        });
    }

    protected void sendCode() {
        // Final so the success callback can pass the same number to ResetPwdActivity under the
        // tele extra.
        final String tele = UserInfor.getInstance().getUserTele(this);
        final PathMap args = getArgs();
        args.put("phone", tele);
        // Sent as GET with plain args and no custom header, unlike the two upload calls.
        HttpKit.create(HttpKit.PLATFORM.OTHER).get(this, "/Phone/SendPhoneCode", args, new HttpPathMapResp() {

            @Override
            public void success(PathMap result) {
                startActivity(new Intent(getApplicationContext(), ResetPwdActivity.class).putExtra("tele", tele));
            }

            @Override
            public void fail(HttpError error) {
                showToast(error);
            }
        });
    }
}
